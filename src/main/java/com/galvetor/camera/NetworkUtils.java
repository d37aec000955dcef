/*
 * Checks whether a network is connected, and saves bitmaps as JPEG files into the shared Pictures
 * folder, where the gallery can find them.
 */
package com.galvetor.camera;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class NetworkUtils {

    public static boolean isNetWorkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service or no active network counts as unavailable.
        NetworkInfo network = manager == null ? null : manager.getActiveNetworkInfo();
        return network != null && network.isConnected();
    }

    /**
     * Writes the bitmap as a JPEG of that quality to the public Pictures folder and makes it known
     * to the media scanner, so the gallery shows it.
     */
    public static void saveImageToGallery(Context context, Bitmap bitmap, int quality) {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        // If the folder cannot be made, opening the file fails and the IOException branch ends the
        // save.
        dir.mkdirs();
        File file = new File(dir, System.currentTimeMillis() + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        } catch (IOException e) {
            // On a write failure the error is logged and nothing is scanned.
            Log.e("saveImageToGallery", e.getMessage());
            return;
        }
        // Runs after try-with-resources has closed the stream, so the scanner reads a complete
        // file.
        MediaScannerConnection.scanFile(context, new String[]{file.getPath()}, new String[]{"image/jpeg"}, null);
    }
}
