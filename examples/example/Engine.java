/*
 * Runs page calls against app modules inside a Robolectric test. The constructor creates the
 * manifest's content providers and a resumed host activity. module() builds each module once by
 * reflection and caches it. call() invokes a jsmethod_ with a UZModuleContext whose callback
 * collects the replies, then startScreens() turns every activity started for a result into a real
 * screen. The caller runs the main looper and then finishScreens(), which closes the screens that
 * finished and passes their request code, result code and result intent to the web view.
 */
package example;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;

import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.uzmodule.UZModule;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

/**
 * Plays the APICloud engine's part for a page, under Robolectric: builds each module once on a host
 * activity, calls its jsmethod_ methods with the page's parameters, prints every reply, starts the
 * screens a module asks for and hands a finished screen's result to the module that started it.
 */
public class Engine {

    /**
     * Maps the name a page passes to api.require to a module class; with a name not listed here,
     * Class.forName gets null and module() fails.
     */
    private static final Map<String, String> MODULES = new HashMap<>();

    static {
        MODULES.put("PhotoModel", "com.galvetor.camera.PhotoModel");
        MODULES.put("BaiduTrace", "com.dorrobex.btrace.BaiduTrace");
    }

    private final Activity host;
    private final UZWebView webView;
    private final Map<String, UZModule> modules = new HashMap<>();
    /**
     * Open screens, each with the request code it was started with; insertion order makes screen()
     * and finishScreens() work through them from the oldest.
     */
    private final Map<ActivityController<? extends Activity>, Integer> screens = new LinkedHashMap<>();
    /** Every reply, in the order the modules sent them. */
    public final List<JSONObject> replies = new ArrayList<>();

    public Engine() throws Exception {
        // Android creates the content providers of the app's manifest as the app starts;
        // Robolectric leaves that to the test, so the host does it.
        Context app = RuntimeEnvironment.getApplication();
        // Each provider named in the manifest is loaded by class name, so one missing from the
        // classpath makes the constructor throw ClassNotFoundException.
        for (ProviderInfo provider : app.getPackageManager().getPackageInfo(app.getPackageName(),
                PackageManager.GET_PROVIDERS).providers) {
            Robolectric.buildContentProvider(Class.forName(provider.name).asSubclass(ContentProvider.class)).create(provider);
        }
        // setup() takes the host through create, start and resume, so modules can start screens
        // from it.
        host = Robolectric.buildActivity(Activity.class).setup().get();
        webView = new UZWebView(host);
    }

    /**
     * A module is built once per Engine and reused, so whatever it keeps between calls carries
     * over from one page call to the next.
     */
    public UZModule module(String name) throws Exception {
        UZModule module = modules.get(name);
        if (module == null) {
            // The module class needs a public constructor that takes the UZWebView.
            module = (UZModule) Class.forName(MODULES.get(name)).getConstructor(UZWebView.class).newInstance(webView);
            modules.put(name, module);
        }
        return module;
    }

    /** The page's api.require(module).method(params, callback). */
    public void call(final String module, final String method, String params) throws Exception {
        UZModule target = module(module);
        UZModuleContext context = new UZModuleContext(params, new UZModuleContext.Callback() {
            @Override
            public void onReply(JSONObject ret) {
                replies.add(ret);
                System.out.println(module + "." + method + " -> " + ret);
            }
        });
        // The method is found with getMethod, so it must be public; an exception the module throws
        // reaches the caller wrapped in InvocationTargetException.
        target.getClass().getMethod("jsmethod_" + method, UZModuleContext.class).invoke(target, context);
        // Runs after the method returns, so it sees the screens the module started synchronously;
        // screens started later from posted work wait for the next call.
        startScreens();
    }

    private void startScreens() throws ClassNotFoundException {
        ShadowActivity shadow = shadowOf(host);
        // Each pass takes the next pending start off the host's queue, so the loop ends once every
        // pending start has become a screen.
        for (ShadowActivity.IntentForResult asked; (asked = shadow.getNextStartedActivityForResult()) != null; ) {
            Intent intent = asked.intent;
            Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            // The screen is created and resumed with the module's own intent, and its request code
            // is kept for the result.
            screens.put(Robolectric.buildActivity(screen, intent).setup(), asked.requestCode);
            System.out.println("started " + screen.getSimpleName());
        }
    }

    /** The open screen of that class, as the user sees it. */
    public <T extends Activity> T screen(Class<T> type) {
        for (ActivityController<? extends Activity> screen : screens.keySet()) {
            if (type.isInstance(screen.get())) {
                return type.cast(screen.get());
            }
        }
        return null;
    }

    /** Closes the screens that finished and hands their results on. */
    public void finishScreens() {
        for (Iterator<Map.Entry<ActivityController<? extends Activity>, Integer>> it = screens.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry<ActivityController<? extends Activity>, Integer> screen = it.next();
            Activity activity = screen.getKey().get();
            // Screens that have not called finish stay open for later page calls.
            if (activity.isFinishing()) {
                it.remove();
                screen.getKey().pause().stop().destroy();
                System.out.println("finished " + activity.getClass().getSimpleName());
                // The result goes on only after the screen has been removed and destroyed, with
                // the request code saved when it was started.
                webView.onActivityResult(screen.getValue(), shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
            }
        }
    }
}
