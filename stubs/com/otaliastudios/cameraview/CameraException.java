// Stand-in for CameraView 1.x (only 2.x is served, with another API): the camera could not be used.
package com.otaliastudios.cameraview;

public class CameraException extends RuntimeException {

    public CameraException(Throwable cause) {
        super(cause);
    }
}
