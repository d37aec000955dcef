// Stand-in for CameraView 1.x (only 2.x is served, with another API): what a mapped gesture does.
package com.otaliastudios.cameraview;

public enum GestureAction {
    /**
     * Only ZOOM here; CameraView 1.x also defines focus, capture and exposure actions.
     */
    ZOOM
}
