/*
 * Supplies the tests' device input: JPEGs built in memory with a chosen EXIF turn, pixel checks
 * for the red stamp and the blue edge, GPS fixes pushed through the shadowed LocationManager,
 * camera info, taps spaced in time, and a reset of the app's static state. Two Robolectric
 * shadows, named in each test's @Config, replace the camera's takePicture and the geocoder's
 * lookup. Tests call freshApp first, then cameras and fix as needed, before they open a screen.
 */
package com.galvetor.camera;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.hardware.Camera;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.support.media.ExifInterface;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/** The device's input for the tests: pictures, location fixes with their address, time. */
public class Device {

    /**
     * Every geocoder lookup returns this single line, so tests compare saved addresses against it.
     */
    public static final String ADDRESS = "Haidian Street 1";
    /**
     * Static, so its value keeps rising across all the tests in one run.
     */
    private static long fixNanos;

    /** A grey JPEG of that size, its right tenth blue, whose EXIF orientation asks for that turn (0 or 90). */
    public static byte[] jpeg(int width, int height, int degrees) throws Exception {
        // The blue band runs from 0.9·width to width, so a 1200-wide picture is blue in columns
        // 1080 to 1199.
        Bitmap picture = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.GRAY);
        Paint blue = new Paint();
        blue.setColor(Color.BLUE);
        new Canvas(picture).drawRect(width * 0.9f, 0, width, height, blue);
        File file = File.createTempFile("shot", ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // Only 90 writes an orientation tag; any other value adds none.
        if (degrees == 90) {
            ExifInterface exif = new ExifInterface(file.getPath());
            exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
            exif.saveAttributes();
        }
        // The bytes are read after saveAttributes, so they include the tag.
        return Files.readAllBytes(file.toPath());
    }

    /** How many pixels of the rectangle are clearly red (the stamps' colour). */
    public static int red(Bitmap bitmap, int left, int top, int right, int bottom) {
        int count = 0;
        // Right and bottom are exclusive, so the rectangle 0, 0, 300, 300 checks 90000 pixels.
        for (int x = left; x < right; x++) {
            for (int y = top; y < bottom; y++) {
                int pixel = bitmap.getPixel(x, y);
                // A pixel counts as red only when red is above 170 and green and blue are below
                // 110. This leaves out the grey background, at 136 in each channel, and the blue
                // band.
                if (Color.red(pixel) > 170 && Color.green(pixel) < 110 && Color.blue(pixel) < 110) {
                    count++;
                }
            }
        }
        return count;
    }

    /** Whether the pixel is clearly blue (the pictures' right edge). */
    public static boolean blue(int pixel) {
        return Color.blue(pixel) > 170 && Color.red(pixel) < 110 && Color.green(pixel) < 110;
    }

    /** A location fix from the GPS, delivered as the device would. */
    public static void fix(double lat, double lon, long timeSeconds, float accuracy) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lon);
        // Times are passed in seconds and stored in milliseconds, so 1000 becomes 1000000.
        location.setTime(timeSeconds * 1000);
        location.setAccuracy(accuracy);
        fixNanos += Duration.ofMinutes(1).toNanos();
        // Each fix is given an elapsed-realtime one minute later than the one before, so every fix
        // is newer than the last.
        location.setElapsedRealtimeNanos(fixNanos);
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).simulateLocation(location);
        // Idling runs the work the location update posted on the main looper before fix returns.
        shadowOf(getMainLooper()).idle();
    }

    /**
     * Robolectric starts each test's clock anew but keeps the app's static state: this gives the
     * test the state of a freshly started app, as a device would.
     */
    public static void freshApp() throws Exception {
        // lastClickTime is private and static, so it is reached by reflection with a null target.
        // It is reset to -1000 so that the value from the previous test does not carry over.
        Field lastClick = OSUtils.class.getDeclaredField("lastClickTime");
        lastClick.setAccessible(true);
        lastClick.setLong(null, -1000);
        // The location and address are static too. Clearing the address lets a test without a fix
        // see an empty one.
        Applications.lat = 0;
        Applications.lon = 0;
        Applications.address = "";
    }

    /** The device's back camera, mounted at 90 degrees, and its front camera, at 270. */
    public static void cameras() {
        for (int facing = 0; facing < 2; facing++) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            info.facing = facing;
            // CAMERA_FACING_BACK is 0 and CAMERA_FACING_FRONT is 1, so the loop registers both.
            // The back camera's 90 degrees is the turn that CameraScreenTest's upright photos
            // depend on.
            info.orientation = facing == Camera.CameraInfo.CAMERA_FACING_BACK ? 90 : 270;
            ShadowCamera.addCameraInfo(facing, info);
        }
    }

    /** A user's tap, a few seconds after the last. */
    public static void tap(android.view.View view) {
        // Three idle seconds before each click keep taps apart on the looper's clock, and idling
        // afterwards runs whatever the click posted.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));
        view.performClick();
        shadowOf(getMainLooper()).idle();
    }

    /** The camera, handing back the JPEG a test gives it. */
    @Implements(Camera.class)
    public static class CameraWithPicture extends ShadowCamera {

        /** The picture of the next shot; without one the shot waits for deliver(). */
        public static byte[] picture;
        private static Runnable waiting;

        @RealObject
        private Camera camera;

        @Implementation
        @Override
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, final Camera.PictureCallback jpeg) {
            // The callback reads picture when it runs, not when the shot is taken, so the argument
            // given to deliver is what the screen receives.
            waiting = () -> jpeg.onPictureTaken(picture, camera);
            // A null picture leaves the shot pending until deliver is called.
            if (picture != null) {
                deliver(picture);
            }
        }

        /**
         * Needs a takePicture first, because waiting is set only there. The picture stays set
         * afterwards, so later shots are delivered at once.
         */
        public static void deliver(byte[] shot) {
            picture = shot;
            waiting.run();
        }
    }

    /** The geocoder's answer for any position. */
    @Implements(Geocoder.class)
    public static class GeocoderWithAddress {

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            // Any coordinates and any maxResults give this one address.
            Address address = new Address(Locale.CHINA);
            address.setAddressLine(0, ADDRESS);
            return Collections.singletonList(address);
        }
    }
}
