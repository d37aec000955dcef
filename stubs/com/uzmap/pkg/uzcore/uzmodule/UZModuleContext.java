// Stand-in for the APICloud engine's UZModuleContext (the engine is not served): one page call's
// JSON parameters, read as org.json reads them, and the page's callback that success() answers.
package com.uzmap.pkg.uzcore.uzmodule;

import org.json.JSONException;
import org.json.JSONObject;

public class UZModuleContext extends JSONObject {

    public interface Callback {
        void onReply(JSONObject ret);
    }

    private final Callback callback;

    public UZModuleContext(String params, Callback callback) throws JSONException {
        super(params);
        this.callback = callback;
    }

    /**
     * The delete flag is ignored in this stub; in APICloud, true drops the page's callback after
     * this reply.
     */
    public void success(JSONObject ret, boolean delete) {
        callback.onReply(ret);
    }
}
