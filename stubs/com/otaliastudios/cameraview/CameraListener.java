// Stand-in for CameraView 1.x (only 2.x is served, with another API): the events of a CameraView,
// each doing nothing until overridden.
package com.otaliastudios.cameraview;

public abstract class CameraListener {

    public void onPictureTaken(byte[] jpeg) {
    }

    public void onCameraError(CameraException exception) {
    }
}
