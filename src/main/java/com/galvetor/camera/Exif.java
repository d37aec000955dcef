/*
 * Works out how far to turn a captured JPEG from the orientation tag in its bytes.
 */
package com.galvetor.camera;

import android.support.media.ExifInterface;

import java.io.ByteArrayInputStream;
import java.io.IOException;

/**
 * Reads a JPEG's EXIF orientation.
 */
public class Exif {

    /**
     * The clockwise degrees (0, 90, 180 or 270) that the JPEG's orientation tag asks for; 0 without
     * one.
     */
    public static int getOrientation(byte[] jpeg) {
        try {
            return new ExifInterface(new ByteArrayInputStream(jpeg)).getRotationDegrees();
        } catch (IOException e) {
            // Bytes whose EXIF cannot be read give 0, so the picture is left unturned instead of
            // the call failing.
            return 0;
        }
    }
}
