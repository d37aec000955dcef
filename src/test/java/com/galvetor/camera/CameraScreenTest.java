/*
 * Exercises CameraActivityNew opened through initCamera with routeType 0. A shot from the shadowed
 * camera is turned by the camera's mounting angle, scaled, stamped and saved under the case
 * number, and with saveAlbum it is also copied into the public Pictures folder. Tests read saved
 * entries back through getDate or SPUtil and walk the slot strip. They also check the flash,
 * camera switching, the loading dialog and the service that starts and stops with the screen. The
 * picture has no EXIF turn, so the upright result comes only from the back camera's 90 degrees set
 * by Device.cameras().
 */
package com.galvetor.camera;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galvetor.camera.bea.EmptyService;
import com.galvetor.camera.glsurfaceview.CameraGLSurfaceView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaScannerConnection;

import java.io.File;

import example.Engine;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {Device.CameraWithPicture.class, Device.GeocoderWithAddress.class})
public class CameraScreenTest {

    // With position "03", the first test finds red stamps in the top-left and bottom-right corners
    // and none in the top-right.
    static final String SIGNATURE = "{\"securityName\":\"CONFIDENTIAL\",\"contnet\":{\"name\":\"Zhang\"},"
            + "\"color\":\"#FF0000\",\"size\":30,\"position\":\"03\"}";
    // Two filled slots with http images. The tests open them at index 1, 3 or 9 to reach the first
    // slot, the trailing slot or a place past the list.
    static final String TWO_HTTP_SLOTS = "[{\"id\":1,\"img\":\"http://example.com/a.jpg\",\"name\":\"Front\",\"type\":1},"
            + "{\"id\":2,\"img\":\"http://example.com/b.jpg\",\"name\":\"Side\",\"type\":1}]";

    private Engine engine;
    // Kept as a field rather than using the constant directly, so a test can change it before
    // calling open, as the colourless test does.
    private String signature = SIGNATURE;

    @Before
    public void cameras() throws Exception {
        Device.freshApp();
        engine = new Engine();
        Device.cameras();
        // Landscape with EXIF 0, so any turn has to come from the camera's own orientation.
        Device.CameraWithPicture.picture = Device.jpeg(1600, 1200, 0);
    }

    private CameraActivityNew open(String images, int index) throws Exception {
        JSONObject params = new JSONObject().put("routeType", 0).put("caseNo", "C-1").put("title", "Scene")
                .put("index", index).put("pageUrl", "https://example.com/case").put("images", images)
                .put("signature", signature).put("signatureFlag", true).put("quality", 90)
                .put("saveAlbum", true).put("qualityAlbum", 80);
        engine.call("PhotoModel", "initCamera", params.toString());
        // Idling runs the screen's posted setup before the test looks it up and touches it.
        shadowOf(getMainLooper()).idle();
        return engine.screen(CameraActivityNew.class);
    }

    private static String text(CameraActivityNew screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void takesStampedPhotosIntoTheSlotsAndReturnsThem() throws Exception {
        // The saved entry's lat comes from this fix and is compared as the string "39.9".
        Device.fix(39.9, 116.3, 1000, 5);
        // A real temporary file plays a slot that already holds a local photo; the second shot
        // later replaces it with a formbackup path.
        File local = File.createTempFile("old", ".jpg");
        CameraActivityNew screen = open("[{\"id\":1,\"img\":\"http://example.com/a.jpg\",\"name\":\"Front\",\"type\":1},"
                + "{\"id\":2,\"img\":\"" + local + "\",\"name\":\"Side\",\"type\":1},"
                + "{\"id\":3,\"img\":\"\",\"name\":\"Back\",\"type\":1}]", 1);

        // Index 1 puts the shot into the first slot, replacing its http image. getDate then
        // returns the saved list as the first reply.
        Device.tap(screen.findViewById(R.id.add_btn));
        engine.call("PhotoModel", "getDate", "{\"caseNo\":\"C-1\"}");
        JSONArray stored = new JSONArray(engine.replies.get(0).getString("result"));
        String first = stored.getJSONObject(0).getString("img");
        Bitmap photo = BitmapFactory.decodeFile(first);
        assertTrue(first.contains("formbackup"));
        // The 1600x1200 shot is turned upright by the back camera's 90 degrees, then scaled.
        assertEquals(900, photo.getWidth());
        assertEquals(1200, photo.getHeight());
        // The stamp checks use 300x300 corners: the top-left and bottom-right hold red and the
        // top-right holds none.
        assertTrue(Device.red(photo, 0, 0, 300, 300) > 50);
        assertTrue(Device.red(photo, 600, 900, 900, 1200) > 50);
        assertEquals(0, Device.red(photo, 600, 0, 900, 300));
        JSONObject where = stored.getJSONObject(0).getJSONObject("disconnectionData");
        assertEquals("39.9", where.getString("lat"));
        assertEquals(Device.ADDRESS, where.getString("address"));
        assertEquals("Scene 3/3", text(screen, R.id.photo_title));
        // With saveAlbum true, a copy is handed to the media scanner, and its path lies under the
        // public Pictures directory.
        String copy = ShadowMediaScannerConnection.getSavedPaths().iterator().next();
        assertTrue(copy.startsWith(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getPath()));

        RecyclerView strip = screen.findViewById(R.id.recyclerview);
        // Tapping a filled slot shows its stored photo in bg_image and relabels add_btn.
        Device.tap(strip.findViewHolderForAdapterPosition(0).itemView);
        assertEquals("重拍", text(screen, R.id.add_btn));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.bg_image).getVisibility());
        // Slot 1 holds the temporary local file, so its stored photo is shown instead of the
        // preview.
        Device.tap(strip.findViewHolderForAdapterPosition(1).itemView);
        // The first tap on a stored photo brings the preview back, the second one shoots.
        Device.tap(screen.findViewById(R.id.add_btn));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.camera_view).getVisibility());
        Device.tap(screen.findViewById(R.id.add_btn));
        // Back followed by finishScreens delivers the list as the second reply, after getDate's.
        // Its three entries match what SPUtil holds for C-1.
        screen.findViewById(R.id.back).performClick();
        engine.finishScreens();
        JSONArray returned = new JSONArray(engine.replies.get(1).getString("result"));
        assertEquals(3, returned.length());
        assertEquals(first, returned.getJSONObject(0).getString("img"));
        assertTrue(returned.getJSONObject(1).getString("img").contains("formbackup"));
        assertEquals(returned.toString(), new JSONArray(new SPUtil(screen).getString("C-1", "")).toString());
    }

    @Test
    public void aShotIntoTheTrailingSlotAppendsANewOne() throws Exception {
        // Index 3 is the trailing slot after the two stored ones. The shot fills it and a new
        // trailing slot appears, so the strip grows from 3 to 4 items and the store from 2 to 3
        // entries, with the new entry named by the screen.
        CameraActivityNew screen = open(TWO_HTTP_SLOTS, 3);
        Device.tap(screen.findViewById(R.id.add_btn));
        RecyclerView strip = screen.findViewById(R.id.recyclerview);
        assertEquals(4, strip.getAdapter().getItemCount());
        assertEquals("新增", text(screen, R.id.add_btn));
        JSONArray stored = new JSONArray(new SPUtil(screen).getString("C-1", ""));
        assertEquals(3, stored.length());
        assertEquals("新增照片", stored.getJSONObject(2).getString("name"));
    }

    @Test
    public void anIndexPastTheListOpensWithNothingSelectedAndAShotFillsTheTrailingSlot() throws Exception {
        // Index 9 selects no slot, so the preview shows and the title counts 0 of the two slots. A
        // shot still goes into a third entry.
        CameraActivityNew screen = open(TWO_HTTP_SLOTS, 9);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.camera_view).getVisibility());
        assertEquals("Scene 0/2", text(screen, R.id.photo_title));
        Device.tap(screen.findViewById(R.id.add_btn));
        JSONArray stored = new JSONArray(new SPUtil(screen).getString("C-1", ""));
        assertTrue(stored.getJSONObject(2).getString("img").contains("formbackup"));
    }

    @Test
    public void withoutImagesOrAColourAShotTakesANewSlot() throws Exception {
        // Only a position, with no colour, and then an empty images string.
        signature = "{\"position\":\"0\"}";
        CameraActivityNew screen = open("", 1);
        Device.tap(screen.findViewById(R.id.add_btn));
        JSONArray stored = new JSONArray(new SPUtil(screen).getString("C-1", ""));
        assertEquals(1, stored.length());
        assertTrue(stored.getJSONObject(0).getString("img").contains("formbackup"));
    }

    @Test
    public void withoutAnAddressTheStampsGoOnTheScaledPhoto() throws Exception {
        // No Device.fix runs here, so the address freshApp cleared stays empty. The scaled,
        // 900-wide photo still gets its red top-left stamp.
        CameraActivityNew screen = open(TWO_HTTP_SLOTS, 1);
        Device.tap(screen.findViewById(R.id.add_btn));
        Bitmap photo = BitmapFactory.decodeFile(new JSONArray(new SPUtil(screen).getString("C-1", "")).getJSONObject(0).getString("img"));
        assertEquals(900, photo.getWidth());
        assertTrue(Device.red(photo, 0, 0, 300, 300) > 50);
    }

    @Test
    public void theScreensControlsDriveTheCamera() throws Exception {
        CameraActivityNew screen = open(TWO_HTTP_SLOTS, 1);
        // The screen starts EmptyService when it opens and stops it once it finishes, which is
        // checked at the end.
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(EmptyService.class.getName(), service.getComponent().getClassName());
        CameraGLSurfaceView preview = screen.findViewById(R.id.camera_view);
        ImageView flash = screen.findViewById(R.id.light_camera);

        Device.tap(flash);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.sw_ll).getVisibility());
        // Each flash choice updates the show_info label and the camera proxy's flash mode, and
        // here the button image too. Choosing turn hides sw_ll.
        Device.tap(screen.findViewById(R.id.turn_off));
        assertEquals("开启", text(screen, R.id.show_info));
        assertEquals("on", preview.getCameraProxy().getFlash());
        assertEquals(R.mipmap.flash_on, shadowOf(flash.getDrawable()).getCreatedFromResId());
        Device.tap(screen.findViewById(R.id.lin_ll));
        Device.tap(screen.findViewById(R.id.turn_auto));
        assertEquals("auto", preview.getCameraProxy().getFlash());
        Device.tap(flash);
        Device.tap(screen.findViewById(R.id.turn));
        assertEquals("关闭", text(screen, R.id.show_info));
        assertEquals(View.GONE, screen.findViewById(R.id.sw_ll).getVisibility());

        // swtich_camera and swtich_ll each switch cameras, back to front and then front to back,
        // as the last opened camera id shows.
        Device.tap(screen.findViewById(R.id.swtich_camera));
        assertEquals(Camera.CameraInfo.CAMERA_FACING_FRONT, ShadowCamera.getLastOpenedCameraId());
        Device.tap(screen.findViewById(R.id.swtich_ll));
        assertEquals(Camera.CameraInfo.CAMERA_FACING_BACK, ShadowCamera.getLastOpenedCameraId());

        RecyclerView strip = screen.findViewById(R.id.recyclerview);
        // Position 2 is the trailing slot after the two stored ones, so add_btn takes the label
        // for a new shot.
        Device.tap(strip.findViewHolderForAdapterPosition(2).itemView);
        assertEquals("新增", text(screen, R.id.add_btn));

        // With no picture ready the shot waits. The loading dialog stays up until deliver hands
        // over the JPEG and the screen has processed it.
        Device.CameraWithPicture.picture = null;
        Device.tap(screen.findViewById(R.id.add_btn));
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        Device.CameraWithPicture.deliver(Device.jpeg(1600, 1200, 0));
        assertFalse(loading.isShowing());

        // Pressing back finishes the screen. After finishScreens the service has been stopped and
        // engine.screen finds no CameraActivityNew.
        screen.onBackPressed();
        engine.finishScreens();
        assertEquals(EmptyService.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getComponent().getClassName());
        assertNull(engine.screen(CameraActivityNew.class));
    }
}
