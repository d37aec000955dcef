/*
 * Exercises the album route, where initCamera with routeType 1 opens PhotoSelectActivity. A pick
 * is answered through the gallery intent, and the picked picture is turned by its EXIF
 * orientation, scaled, stamped and saved under the case number. Each test opens the screen with
 * open(), picks with pick() and reads the saved list back with stored(). The caller's reply
 * arrives only after the screens finish. The fix in @Before and the shadowed geocoder supply the
 * location the screen sees.
 */
package com.galvetor.camera;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.widget.ImageView;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;

import example.Engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = Device.GeocoderWithAddress.class)
public class AlbumScreenTest {

    private Engine engine;
    private PhotoSelectActivity screen;

    /**
     * Both slots start with an empty img, and with index 1 the first pick fills the first entry.
     */
    static final String TWO_SLOTS = "[{\"id\":1,\"img\":\"\",\"name\":\"Front\",\"type\":1},{\"id\":2,\"img\":\"\",\"name\":\"Side\",\"type\":1}]";

    @Before
    public void openAlbum() throws Exception {
        // freshApp runs first so that the static click time and location left by an earlier test
        // do not carry into this one.
        Device.freshApp();
        Device.fix(31.2, 121.5, 1000, 5);
        engine = new Engine();
        open(TWO_SLOTS, 1, "{\"securityName\":\"CONFIDENTIAL\",\"color\":\"#FF0000\",\"position\":\"1\"}", true);
    }

    private void open(String images, int index, String signature, boolean signatureFlag) throws Exception {
        // routeType 1 selects PhotoSelectActivity, while CameraScreenTest uses 0 for
        // CameraActivityNew. The index is 1-based, caseNo is the key the pictures are saved under,
        // and images and signature are passed as JSON strings nested in the parameters.
        JSONObject params = new JSONObject().put("routeType", 1).put("caseNo", "A-7").put("title", "Album")
                .put("index", index).put("pageUrl", "https://example.com/case").put("quality", 90)
                .put("images", images).put("signature", signature).put("signatureFlag", signatureFlag);
        engine.call("PhotoModel", "initCamera", params.toString());
        screen = engine.screen(PhotoSelectActivity.class);
    }

    /** The user taps add_btn and the gallery answers with that content. */
    private void pick(String id, byte[] content) {
        // The tap must lead to an ACTION_PICK request. That request is answered with RESULT_OK and
        // a content URI whose bytes were registered on the resolver first, so the screen reads
        // exactly the given content.
        Device.tap(screen.findViewById(R.id.add_btn));
        ShadowActivity.IntentForResult asked = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, asked.intent.getAction());
        Uri picked = Uri.parse("content://media/external/images/media/" + id);
        shadowOf(screen.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(content));
        shadowOf(screen).receiveResult(asked.intent, Activity.RESULT_OK, new Intent().setData(picked));
    }

    private JSONArray stored() throws Exception {
        // Saved entries are read by case number, and the default "[]" lets an empty store still
        // parse as a list.
        return new JSONArray(new SPUtil(screen).getString("A-7", "[]"));
    }

    @Test
    public void picksTurnsStampsAndReturnsPictures() throws Exception {
        // The 1200x1600 picture with EXIF 90 turns upright to 1600x1200 and is scaled by 0.75 to
        // 1200x900. With position "1", the red stamp appears in the bottom-left 500x300 and none
        // appears in the top-left.
        pick("7", Device.jpeg(1200, 1600, 90));
        String first = stored().getJSONObject(0).getString("img");
        Bitmap photo = BitmapFactory.decodeFile(first);
        assertEquals(1200, photo.getWidth());
        assertEquals(900, photo.getHeight());
        assertTrue(Device.red(photo, 0, 600, 500, 900) > 50);
        assertEquals(0, Device.red(photo, 0, 0, 500, 300));
        assertNotNull(((ImageView) screen.findViewById(R.id.bg_image)).getDrawable());
        assertEquals("Album 2/2", ((TextView) screen.findViewById(R.id.photo_title)).getText().toString());

        // A picture without EXIF needs no turn, and it is saved to a path containing formbackup.
        pick("8", Device.jpeg(1200, 1600, 0));
        assertTrue(stored().getJSONObject(1).getString("img").contains("formbackup"));

        // The result reaches the caller only after finishScreens, as the first reply, and it
        // carries the same path that the store holds.
        screen.findViewById(R.id.back).performClick();
        engine.finishScreens();
        JSONArray returned = new JSONArray(engine.replies.get(0).getString("result"));
        assertEquals(first, returned.getJSONObject(0).getString("img"));
        assertEquals(2, returned.length());
    }

    @Test
    public void aWideTurnedPictureIsScaledWhole() throws Exception {
        // Turned upright, the 5200x2600 picture becomes 2600x5200. Scaling its shorter side to 900
        // gives 900x1800, so the whole picture is kept. Its blue tenth is now the bottom 180 rows,
        // which include row 1790.
        pick("4", Device.jpeg(5200, 2600, 90));
        Bitmap photo = BitmapFactory.decodeFile(stored().getJSONObject(0).getString("img"));
        assertEquals(900, photo.getWidth());
        assertEquals(1800, photo.getHeight());
        // The picture's blue right edge, turned to the bottom, is kept.
        assertTrue(Device.blue(photo.getPixel(800, 1790)));
    }

    @Test
    public void withoutImagesOrTheStampFlagAPickIsScaledIntoANewSlot() throws Exception {
        // A new Engine replaces the one from @Before, so this test's initCamera call and its
        // replies start on their own.
        engine = new Engine();
        // With empty images and signatureFlag false, the pick becomes the only entry, scaled from
        // 1200x1600 by 0.75 to 900 wide.
        open("", 1, "{\"position\":\"1\"}", false);
        pick("5", Device.jpeg(1200, 1600, 0));
        assertEquals(1, stored().length());
        assertEquals(900, BitmapFactory.decodeFile(stored().getJSONObject(0).getString("img")).getWidth());
    }

    @Test
    public void withoutAColourAPickPastTheListIsStampedIntoTheTrailingSlot() throws Exception {
        engine = new Engine();
        // Index 9 lies past the two slots and the signature has no colour. The pick still goes
        // into a third, trailing entry whose path contains formbackup.
        open(TWO_SLOTS, 9, "{\"position\":\"1\"}", true);
        pick("6", Device.jpeg(1200, 1600, 0));
        assertEquals(3, stored().length());
        assertTrue(stored().getJSONObject(2).getString("img").contains("formbackup"));
    }

    @Test
    public void somethingThatIsNotAPictureIsRefused() throws Exception {
        // Bytes that do not decode as a picture are refused with a toast and nothing is saved, so
        // the store still reads as an empty list.
        pick("9", "not a picture".getBytes());
        assertEquals("数据异常", ShadowToast.getTextOfLatestToast());
        assertEquals(0, stored().length());
    }
}
