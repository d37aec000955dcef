/*
 * Exercises several helpers under Robolectric with native graphics, so bitmaps are really drawn
 * and read back. It covers ImageUtil's stamps, text sizes, tiled background and scaling; OSUtils'
 * tap debouncing and URI handling; Exif orientation; CameraProxy rotation and flash modes;
 * EmptyService's foreground notification; and NetworkUtils.
 */
package com.galvetor.camera;

import android.app.Notification;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Camera;
import android.net.ConnectivityManager;
import android.net.Uri;

import com.galvetor.camera.bea.EmptyService;
import com.galvetor.camera.camera.CameraProxy;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowCamera;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PartsTest {

    private final Context app = RuntimeEnvironment.getApplication();

    /**
     * Passing 0 as the colour leaves every pixel fully transparent.
     */
    private static Bitmap filled(int width, int height, int color) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return bitmap;
    }

    @Test
    public void stampsAreBuiltAndPlacedInTheirCorners() throws Exception {
        JSONObject content = new JSONObject().put("unit", "Team 3").put("officer", "").put("case", "C-1");
        // The lines come back in the order the keys were put, and the empty officer value is kept
        // as an empty line rather than dropped.
        assertEquals(Arrays.asList("Team 3", "", "C-1"), ImageUtil.getContentLines(content));

        float scaled = app.getResources().getDisplayMetrics().scaledDensity;
        // Dividing by scaledDensity turns the expected 24 and 60 pixels into sp, so the checks
        // hold whatever density the test device has.
        assertEquals(24 / scaled, ImageUtil.getBitmapTextSize(app, filled(900, 1200, 0), 0), 0.01);
        assertEquals(60 / scaled, ImageUtil.getBitmapTextSize(app, filled(2400, 1800, 0), 30), 0.01);

        Bitmap photo = filled(200, 100, Color.GRAY);
        Bitmap stamp = filled(20, 10, Color.RED);
        // The photo is 200x100, the stamp 20x10 and both offsets 10. The stamp therefore spans x
        // 10-29 in the left corners and x 170-189 in the right ones (200-10-20). It spans y 10-19
        // at the top and y 80-89 at the bottom (100-10-10), so each probed pixel is a stamp
        // corner.
        assertEquals(Color.RED, ImageUtil.createWaterMaskLeftTop(app, photo, stamp, 10, 10).getPixel(10, 10));
        assertEquals(Color.RED, ImageUtil.createWaterMaskLeftBottom(app, photo, stamp, 10, 10).getPixel(10, 89));
        assertEquals(Color.RED, ImageUtil.createWaterMaskRightTop(app, photo, stamp, 10, 10).getPixel(189, 10));
        Bitmap rightBottom = ImageUtil.createWaterMaskRightBottom(app, photo, stamp, 10, 10);
        assertEquals(Color.RED, rightBottom.getPixel(189, 89));
        // Pixel x 169 lies just left of the right-bottom stamp, and the untouched photo shows each
        // call draws on a new bitmap.
        assertEquals(Color.GRAY, rightBottom.getPixel(169, 89));
        assertEquals(Color.GRAY, photo.getPixel(10, 10));

        Bitmap tile = ImageUtil.getSyBgBitmap(app, 450, 450, 30, -45, "CONFIDENTIAL");
        assertEquals(0, Color.alpha(tile.getPixel(0, 0)));
        Bitmap covered = ImageUtil.drawBgBitmap(filled(1000, 1000, Color.BLACK), tile);
        // A single unscaled 450-pixel tile at the origin would change nothing in the bottom-right
        // square. Changes there show the pattern reaches both ends of the 1000-pixel background.
        assertTrue(countChanged(covered, 0, 500) > 0);
        assertTrue(countChanged(covered, 500, 1000) > 0);
        // 100.4 becoming 100 and 49.6 becoming 50 shows the sizes are rounded to the nearest
        // pixel; truncation would give a height of 49.
        Bitmap half = ImageUtil.scaleWithWH(photo, 100.4, 49.6);
        assertEquals(100, half.getWidth());
        assertEquals(50, half.getHeight());
    }

    /**
     * Samples every second pixel both ways over the square from (from, from) to (to, to), so 0 to
     * 500 reads 62,500 pixels.
     */
    private static int countChanged(Bitmap bitmap, int from, int to) {
        int changed = 0;
        for (int x = from; x < to; x += 2) {
            for (int y = from; y < to; y += 2) {
                changed += bitmap.getPixel(x, y) == Color.BLACK ? 0 : 1;
            }
        }
        return changed;
    }

    @Test
    public void oneTapTakesOnePicture() throws Exception {
        Device.freshApp();
        assertFalse(OSUtils.isDoubleClick());
        assertTrue(OSUtils.isDoubleClick());
        // Robolectric's clock moves with the looper, so 1100 ms later the window has passed. The
        // second call came at the same instant as the first.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1100));
        assertFalse(OSUtils.isDoubleClick());
    }

    @Test
    public void pickedUrisBecomeFiles() throws Exception {
        File file = File.createTempFile("pick", ".jpg");
        // A file URI maps back to the same file, and an https URI gives null. A content URI is
        // read through the content resolver and copied into the app's cache directory.
        assertEquals(file, OSUtils.uriToFile(Uri.fromFile(file), app));
        assertNull(OSUtils.uriToFile(Uri.parse("https://example.com/a.jpg"), app));
        Uri content = Uri.parse("content://media/external/images/media/3");
        shadowOf(app.getContentResolver()).registerInputStream(content, new ByteArrayInputStream(new byte[]{1, 2, 3}));
        File copy = OSUtils.uriToFile(content, app);
        assertArrayEquals(new byte[]{1, 2, 3}, Files.readAllBytes(copy.toPath()));
        assertTrue(copy.getPath().startsWith(app.getCacheDir().getPath()));
    }

    @Test
    public void exifOrientationIsReadFromTheJpeg() throws Exception {
        assertEquals(90, Exif.getOrientation(Device.jpeg(40, 30, 90)));
        assertEquals(0, Exif.getOrientation(Device.jpeg(40, 30, 0)));
        assertEquals(0, Exif.getOrientation(new byte[]{1, 2, 3}));
    }

    @Test
    public void cameraProxyTurnsPicturesByMountingAndFacing() {
        Device.cameras();
        CameraProxy proxy = new CameraProxy(app);
        proxy.openCamera();
        assertEquals(90, proxy.getLatestRotation());
        assertEquals("off", proxy.getFlash());
        proxy.setFlash(0);
        assertEquals("on", proxy.getFlash());
        proxy.setFlash(2);
        assertEquals("auto", proxy.getFlash());
        proxy.switchCamera();
        assertEquals(Camera.CameraInfo.CAMERA_FACING_FRONT, ShadowCamera.getLastOpenedCameraId());
        assertEquals(270, proxy.getLatestRotation());
        proxy.releaseCamera();
        assertFalse(proxy.isStart);
    }

    @Test
    public void emptyServiceGoesForegroundWithItsNotification() {
        ServiceController<EmptyService> controller = Robolectric.buildService(EmptyService.class).create();
        // create runs onCreate, by which time the service must be in the foreground with the
        // empty_notify strings; destroy must then stop the foreground state.
        Notification notification = shadowOf(controller.get()).getLastForegroundNotification();
        assertEquals(app.getString(R.string.empty_notify_title), shadowOf(notification).getContentTitle());
        assertEquals(app.getString(R.string.empty_notify_content), shadowOf(notification).getContentText());
        controller.destroy();
        assertTrue(shadowOf(controller.get()).isForegroundStopped());
    }

    @Test
    public void theNetworkIsReadFromTheActiveConnection() {
        // Robolectric starts with a connected active network; clearing it makes the check false.
        assertTrue(NetworkUtils.isNetWorkAvailable(app));
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertFalse(NetworkUtils.isNetWorkAvailable(app));
    }
}
