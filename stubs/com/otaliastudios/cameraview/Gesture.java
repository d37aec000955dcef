// Stand-in for CameraView 1.x (only 2.x is served, with another API): a touch gesture a CameraView can map.
package com.otaliastudios.cameraview;

public enum Gesture {
    /**
     * Only PINCH here; CameraView 1.x also defines tap, long-tap and scroll gestures.
     */
    PINCH
}
