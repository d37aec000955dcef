/*
 * Builds a stamped photo in steps. The stamp's lines come from a JSON object and its text size is
 * scaled to the photo. A tile of faint, turned text is repeated over a copy of the photo, and a
 * stamp bitmap is drawn into one corner of another copy. Each drawing step copies its input into a
 * mutable ARGB_8888 bitmap, so the steps can be chained, and a null photo gives null.
 */
package com.galvetor.camera;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Shader;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

/**
 * The pieces of a stamped photo: the stamp's lines and text size, scaling, the security background
 * and the stamp in a corner. Drawing returns a new bitmap and leaves its inputs as they are.
 */
public class ImageUtil {

    /**
     * The stamp's text size, in px on a saved photo whose shorter side is 900 px, when the signature
     * gives none.
     */
    private static final int DEFAULT_TEXT_SIZE = 24;

    /**
     * The values of the signature's "contnet" entries, one stamp line each, in their order.
     */
    public static List<String> getContentLines(JSONObject content) {
        List<String> lines = new ArrayList<>();
        // Lines follow the object's key order; optString gives a number or boolean value as its
        // text.
        Iterator<String> keys = content.keys();
        while (keys.hasNext()) {
            lines.add(content.optString(keys.next()));
        }
        return lines;
    }

    /**
     * The text size (sp) to render the stamp at for this photo: size px, or the default, on a photo
     * whose shorter side is 900 px, grown in step with the photo, as the rendered stamp is scaled
     * with the photo down to that size.
     */
    public static float getBitmapTextSize(Context context, Bitmap bitmap, int size) {
        // A size of zero or less falls back to the default.
        int px = size > 0 ? size : DEFAULT_TEXT_SIZE;
        int shorter = Math.min(bitmap.getWidth(), bitmap.getHeight());
        // Dividing by scaledDensity turns px into sp. For example, a 3000 x 4000 photo with no
        // size given, on a screen with scaledDensity 3, gives 24 * 3000 / 900 / 3 = 26.7 sp.
        return px * shorter / 900f / context.getResources().getDisplayMetrics().scaledDensity;
    }

    public static Bitmap scaleWithWH(Bitmap src, double w, double h) {
        if (src == null) {
            return null;
        }
        // Sizes are rounded and kept at least 1 px, because createScaledBitmap rejects a zero
        // size; a width of 0.4 becomes 1.
        return Bitmap.createScaledBitmap(src, Math.max(1, (int) Math.round(w)), Math.max(1, (int) Math.round(h)), true);
    }

    /**
     * A transparent w x h tile with the text drawn across its centre, turned by degrees.
     */
    public static Bitmap getSyBgBitmap(Context context, int w, int h, int textSize, int degrees, String text) {
        Bitmap tile = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(tile);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // An alpha of 90 out of 255 lets the photo show through the text.
        paint.setColor(Color.argb(90, 160, 160, 160));
        paint.setTextSize(textSize);
        paint.setTextAlign(Paint.Align.CENTER);
        // The canvas turns about the tile's centre before drawing, so the centred text turns in
        // place instead of swinging off the tile.
        canvas.rotate(degrees, w / 2f, h / 2f);
        canvas.drawText(text, w / 2f, h / 2f, paint);
        return tile;
    }

    /**
     * A copy of the photo with the tile repeated over all of it.
     */
    public static Bitmap drawBgBitmap(Bitmap photo, Bitmap tile) {
        if (photo == null) {
            return null;
        }
        Bitmap out = photo.copy(Bitmap.Config.ARGB_8888, true);
        Paint paint = new Paint();
        // REPEAT on both axes tiles from the photo's top-left corner across the whole rectangle.
        paint.setShader(new BitmapShader(tile, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT));
        new Canvas(out).drawRect(0, 0, out.getWidth(), out.getHeight(), paint);
        return out;
    }

    /**
     * The four corner methods differ only in which edges the padding is measured from.
     */
    public static Bitmap createWaterMaskLeftTop(Context context, Bitmap src, Bitmap mark, int paddingLeft, int paddingTop) {
        return createWaterMask(src, mark, paddingLeft, paddingTop, false, false);
    }

    public static Bitmap createWaterMaskLeftBottom(Context context, Bitmap src, Bitmap mark, int paddingLeft, int paddingBottom) {
        return createWaterMask(src, mark, paddingLeft, paddingBottom, false, true);
    }

    public static Bitmap createWaterMaskRightTop(Context context, Bitmap src, Bitmap mark, int paddingRight, int paddingTop) {
        return createWaterMask(src, mark, paddingRight, paddingTop, true, false);
    }

    public static Bitmap createWaterMaskRightBottom(Context context, Bitmap src, Bitmap mark, int paddingRight, int paddingBottom) {
        return createWaterMask(src, mark, paddingRight, paddingBottom, true, true);
    }

    /**
     * A copy of src with mark drawn paddingX px from its left or right edge and paddingY px from
     * its top or bottom edge.
     */
    private static Bitmap createWaterMask(Bitmap src, Bitmap mark, int paddingX, int paddingY, boolean right, boolean bottom) {
        if (src == null || mark == null) {
            return null;
        }
        Bitmap out = src.copy(Bitmap.Config.ARGB_8888, true);
        // For the right edge the mark's own width is taken off as well: a 1000 px photo, a 300 px
        // mark and 20 px padding give x = 680. A mark larger than the photo gets a negative offset
        // and is clipped.
        int x = right ? out.getWidth() - mark.getWidth() - paddingX : paddingX;
        int y = bottom ? out.getHeight() - mark.getHeight() - paddingY : paddingY;
        new Canvas(out).drawBitmap(mark, x, y, null);
        return out;
    }
}
