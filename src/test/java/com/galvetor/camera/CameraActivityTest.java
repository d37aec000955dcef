/*
 * Exercises CameraActivity started directly by an Intent, not through Engine. Its extras carry the
 * slots, case number, page URL and signature, and its result comes back through the activity's
 * result intent. The shadowed camera returns a landscape JPEG whose EXIF asks for a 90-degree
 * turn. The tests check the saved upright, stamped file, the slot strip, the standard-page link,
 * the deletion of an added photo and the flash menu. setup() and an idle main looper come before
 * any view is looked up.
 */
package com.galvetor.camera;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.otaliastudios.cameraview.CameraView;
import com.otaliastudios.cameraview.Flash;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {Device.CameraWithPicture.class, Device.GeocoderWithAddress.class})
public class CameraActivityTest {

    private CameraActivity screen;

    @Before
    public void open() throws Exception {
        Device.freshApp();
        // The fix and the shadowed geocoder give the returned entry its address, which the first
        // test checks at the end.
        Device.fix(22.5, 114.1, 1000, 5);
        // Camera info for both facings is registered before the activity is built, so it is there
        // when the screen opens a camera.
        Device.cameras();
        // The sensor's landscape shot, with the EXIF orientation that turns it upright.
        Device.CameraWithPicture.picture = Device.jpeg(1600, 1200, 90);
        // Three slots with an empty img each. With colour red and position "2", the stamp lands
        // where the first test finds it, in the top-right corner.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CameraActivity.class)
                .putExtra("images", "[{\"id\":1,\"img\":\"\",\"name\":\"Front\",\"type\":1},"
                        + "{\"id\":2,\"img\":\"\",\"name\":\"Side\",\"type\":1},{\"id\":3,\"img\":\"\",\"name\":\"Back\",\"type\":1}]")
                .putExtra("caseNo", "B-2").putExtra("pageUrl", "https://example.com/case").putExtra("signatureFlag", true)
                .putExtra("signature", "{\"color\":\"#FF0000\",\"position\":\"2\",\"contnet\":{\"unit\":\"Team 3\"}}");
        // Confirms the intent resolves to a declared activity before the activity is built.
        assertNotNull(RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0));
        screen = Robolectric.buildActivity(CameraActivity.class, intent).setup().get();
        // Idling runs the work the activity posted during setup, so the views and the strip are
        // ready.
        shadowOf(getMainLooper()).idle();
    }

    private String text(int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private void tapSlot(int position) {
        RecyclerView strip = screen.findViewById(R.id.recyclerview);
        // Adapter positions are 0-based. The strip must already be laid out, or
        // findViewHolderForAdapterPosition returns null.
        Device.tap(strip.findViewHolderForAdapterPosition(position).itemView);
    }

    @Test
    public void takesUprightStampedPhotosAndReturnsThem() throws Exception {
        // Exactly one file in screen.dirpath shows that the shot was written once.
        Device.tap(screen.findViewById(R.id.add_btn));
        File[] saved = new File(screen.dirpath).listFiles();
        assertEquals(1, saved.length);
        Bitmap photo = BitmapFactory.decodeFile(saved[0].getPath());
        // Turned upright, the 1600x1200 shot is a portrait 1200 high. Its top-right 300x300 holds
        // red stamp pixels and its bottom-left 300x300 holds none.
        assertEquals(1200, photo.getHeight());
        assertTrue(photo.getWidth() < photo.getHeight());
        assertTrue(Device.red(photo, photo.getWidth() - 300, 0, photo.getWidth(), 300) > 50);
        assertEquals(0, Device.red(photo, 0, 900, 300, 1200));
        assertEquals("现场拍照 3/3", text(R.id.photo_title));

        tapSlot(0);
        // On a filled slot, gf shows its label and opens StartBiActivity with the page URL plus
        // "#standard" and 1 for the first slot.
        assertEquals("规范", text(R.id.gf));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.gf).getVisibility());
        Device.tap(screen.findViewById(R.id.gf));
        Intent standard = shadowOf(screen).getNextStartedActivity();
        assertEquals(StartBiActivity.class.getName(), standard.getComponent().getClassName());
        assertEquals("https://example.com/case#standard1", standard.getStringExtra("url"));

        screen.findViewById(R.id.back).performClick();
        // The result code is 0, RESULT_CANCELED, yet the result intent still carries the JSON
        // slots, with the saved path and the geocoder's address under disconnectionData.
        assertEquals(0, shadowOf(screen).getResultCode());
        JSONArray returned = new JSONArray(shadowOf(screen).getResultIntent().getStringExtra("result"));
        assertEquals(saved[0].getPath(), returned.getJSONObject(0).getString("img"));
        assertEquals(Device.ADDRESS, returned.getJSONObject(0).getJSONObject("disconnectionData").getString("address"));
    }

    @Test
    public void withoutImagesOrAColourAShotTakesANewSlot() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CameraActivity.class)
                .putExtra("signatureFlag", true).putExtra("signature", "{\"position\":\"2\"}");
        screen = Robolectric.buildActivity(CameraActivity.class, intent).setup().get();
        // With no images extra and a signature without a colour, one shot still makes one entry in
        // the returned list.
        Device.tap(screen.findViewById(R.id.add_btn));
        screen.findViewById(R.id.back).performClick();
        assertEquals(1, new JSONArray(shadowOf(screen).getResultIntent().getStringExtra("result")).length());
    }

    @Test
    public void anAddedPhotoCanBeDeleted() {
        // Three slots give four strip items, and the trailing one sits at position 3. A shot there
        // adds an item, making five. Tapping that slot again relabels gf, and gf then removes the
        // item, leaving four.
        tapSlot(3);
        Device.tap(screen.findViewById(R.id.add_btn));
        RecyclerView strip = screen.findViewById(R.id.recyclerview);
        assertEquals(5, strip.getAdapter().getItemCount());
        tapSlot(3);
        assertEquals("删除", text(R.id.gf));
        Device.tap(screen.findViewById(R.id.gf));
        assertEquals(4, strip.getAdapter().getItemCount());
    }

    @Test
    public void theFlashMenuSetsTheCamerasFlash() {
        // The CameraView is found by position, as the second child of R.id.content.
        CameraView camera = (CameraView) ((ViewGroup) screen.findViewById(R.id.content)).getChildAt(1);
        // Before any choice the label holds its first text. Choosing turn_auto sets Flash.AUTO on
        // the view, changes the label and swaps the button image to flash_auto.
        assertEquals("关闭", text(R.id.show_info));
        Device.tap(screen.findViewById(R.id.light_camera));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.sw_ll).getVisibility());
        Device.tap(screen.findViewById(R.id.turn_auto));
        assertEquals(Flash.AUTO, camera.getFlash());
        assertEquals("自动", text(R.id.show_info));
        assertEquals(R.mipmap.flash_auto, shadowOf(((android.widget.ImageView) screen.findViewById(R.id.light_camera))
                .getDrawable()).getCreatedFromResId());
    }
}
