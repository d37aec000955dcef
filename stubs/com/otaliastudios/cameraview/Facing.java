// Stand-in for CameraView 1.x (only 2.x is served, with another API): which camera a CameraView opens.
package com.otaliastudios.cameraview;

public enum Facing {
    BACK, FRONT
}
