/*
 * Holds a tap guard that all screens share through one static timestamp. It also finds a local
 * file for a picked picture's Uri, trying the path directly, then the media store, then a copy of
 * the content.
 */
package com.galvetor.camera;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class OSUtils {

    private static final long DOUBLE_CLICK_MILLIS = 1000;
    /**
     * Starts a full window back, so the first tap always counts: at elapsedRealtime 0, 0 - (-1000)
     * = 1000 is not under 1000.
     */
    private static long lastClickTime = -DOUBLE_CLICK_MILLIS;

    /**
     * True for a tap within a second of the last one that counted, so one tap takes one picture.
     */
    public static boolean isDoubleClick() {
        long now = SystemClock.elapsedRealtime();
        // Only counted taps move the window: taps at 0, 600 and 1100 ms give false, true, false,
        // because 1100 is measured from 0.
        if (now - lastClickTime < DOUBLE_CLICK_MILLIS) {
            return true;
        }
        lastClickTime = now;
        return false;
    }

    /**
     * The file behind a picked picture: a file Uri's path, a content Uri's file in the media store,
     * else a copy of its content in the cache; null when none can be had.
     */
    public static File uriToFile(Uri uri, Context context) {
        // A file Uri's path is returned without checking that the file exists.
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return new File(uri.getPath());
        }
        if (!ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            return null;
        }
        ContentResolver resolver = context.getContentResolver();
        // A provider may refuse the DATA column or return no row; both cases fall through to
        // copying.
        try (Cursor cursor = resolver.query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst() && cursor.getString(0) != null) {
                File file = new File(cursor.getString(0));
                // A recorded path that no longer exists is not returned.
                if (file.exists()) {
                    return file;
                }
            }
        } catch (RuntimeException e) {
            // no file path in the media store: the content is copied below
        }
        try (InputStream in = resolver.openInputStream(uri)) {
            if (in == null) {
                return null;
            }
            // The copy goes to the cache with a .jpg name whatever the content is, and it is not
            // deleted here.
            File copy = File.createTempFile("picked", ".jpg", context.getCacheDir());
            try (OutputStream out = new FileOutputStream(copy)) {
                byte[] buffer = new byte[8192];
                // read returns -1 at the end of the stream, which ends the loop.
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
            }
            return copy;
        } catch (IOException | SecurityException e) {
            // A Uri that cannot be read, or that the app may not open, gives null; a copy already
            // begun stays in the cache.
            return null;
        }
    }
}
