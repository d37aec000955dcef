// Stand-in for CameraView 1.x (only 2.x is served, with another API): the flash mode of a CameraView.
package com.otaliastudios.cameraview;

public enum Flash {
    OFF, ON, AUTO, TORCH
}
