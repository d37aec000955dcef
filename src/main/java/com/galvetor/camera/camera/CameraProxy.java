/*
 * Keeps at most one open Camera, along with the facing, flash mode and device rotation, which
 * outlive it. openCamera picks the first camera of the wanted facing, sets its display orientation
 * and flash, and starts following the device's rotation. startPreview feeds a SurfaceTexture, and
 * releaseCamera undoes all of that. Switching facing releases the camera and reopens it, after
 * which the preview must be started again. The camera methods do nothing while no camera is open.
 */
package com.galvetor.camera.camera;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.util.Log;
import android.view.OrientationEventListener;

import java.io.IOException;
import java.util.List;

/**
 * Drives android.hardware.Camera for CameraGLSurfaceView: the back or front camera, its preview
 * into a SurfaceTexture, the flash and the pictures, with the angle that turns a picture upright.
 */
public class CameraProxy {

    private static final String TAG = "CameraProxy";
    /**
     * Ordered to match setFlash's index; an index outside 0 to 2 throws
     * ArrayIndexOutOfBoundsException.
     */
    private static final String[] FLASH_MODES = {Camera.Parameters.FLASH_MODE_ON,
            Camera.Parameters.FLASH_MODE_OFF, Camera.Parameters.FLASH_MODE_AUTO};

    private Camera mCamera;
    private int mFacing = Camera.CameraInfo.CAMERA_FACING_BACK;
    /**
     * Filled while openCamera searches, so it describes the camera last looked at;
     * getLatestRotation reads its facing and mounting angle.
     */
    private final Camera.CameraInfo mCameraInfo = new Camera.CameraInfo();
    /**
     * Kept while the camera is closed and applied again on every open, since a newly opened camera
     * starts from its own parameters.
     */
    private String mFlashMode = Camera.Parameters.FLASH_MODE_OFF;
    private int mDeviceOrientation;
    private final OrientationEventListener mOrientationListener;
    /**
     * True from a successful startPreview until releaseCamera.
     */
    public boolean isStart;

    public CameraProxy(Context context) {
        mOrientationListener = new OrientationEventListener(context) {
            @Override
            public void onOrientationChanged(int orientation) {
                if (orientation != ORIENTATION_UNKNOWN) {
                    // Snaps to the nearest quarter turn: 44 gives 0, 46 gives 90, and 350 gives
                    // 395 / 90 * 90 = 360, which wraps to 0.
                    mDeviceOrientation = (orientation + 45) / 90 * 90 % 360;
                }
            }
        };
    }

    public void openCamera() {
        if (mCamera != null) {
            return;
        }
        int id = 0;
        // The first camera with the wanted facing is chosen; if there is none, id stays 0.
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, mCameraInfo);
            if (mCameraInfo.facing == mFacing) {
                id = i;
                break;
            }
        }
        try {
            // Camera.open throws a RuntimeException when the camera is busy or missing, which is
            // caught below. For a front sensor mounted at 270, the display orientation is (360 -
            // 270) % 360 = 90.
            mCamera = Camera.open(id);
            // The preview is turned (and mirrored, for the front camera) for a screen held upright.
            mCamera.setDisplayOrientation(mCameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT
                    ? (360 - mCameraInfo.orientation) % 360 : mCameraInfo.orientation);
            applyFlash();
            // The device's rotation is followed only while the camera is open.
            if (mOrientationListener.canDetectOrientation()) {
                mOrientationListener.enable();
            }
        } catch (RuntimeException e) {
            Log.e(TAG, "open camera " + id + ": " + e.getMessage());
            // Left null, so the camera methods do nothing until a later open succeeds.
            mCamera = null;
        }
    }

    public void releaseCamera() {
        if (mCamera != null) {
            // The preview is stopped before the camera is released.
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
        // Disabled even when no camera was open, so rotation is never followed while the camera is
        // closed.
        mOrientationListener.disable();
        isStart = false;
    }

    public void startPreview(SurfaceTexture surfaceTexture) {
        if (mCamera == null) {
            return;
        }
        try {
            mCamera.setPreviewTexture(surfaceTexture);
            mCamera.startPreview();
            isStart = true;
        } catch (IOException e) {
            Log.e(TAG, "preview: " + e.getMessage());
        }
    }

    public void takePicture(Camera.PictureCallback pictureCallback) {
        if (mCamera != null) {
            mCamera.takePicture(null, null, pictureCallback);
        }
    }

    public void switchCamera() {
        mFacing = mFacing == Camera.CameraInfo.CAMERA_FACING_BACK
                ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK;
        // Releasing drops the preview and clears isStart, so the caller starts the preview again
        // on the reopened camera, for example with CameraGLSurfaceView's SurfaceTexture.
        releaseCamera();
        openCamera();
    }

    /**
     * 0 on, 1 off, 2 auto.
     */
    public void setFlash(int flash) {
        mFlashMode = FLASH_MODES[flash];
        applyFlash();
    }

    public String getFlash() {
        return mFlashMode;
    }

    private void applyFlash() {
        if (mCamera == null) {
            return;
        }
        Camera.Parameters parameters = mCamera.getParameters();
        List<String> supported = parameters.getSupportedFlashModes();
        // A mode the camera does not support is left unset, while getFlash still reports the
        // chosen mode.
        if (supported != null && supported.contains(mFlashMode)) {
            parameters.setFlashMode(mFlashMode);
            mCamera.setParameters(parameters);
        }
    }

    /**
     * The clockwise angle that turns the camera's picture upright: the sensor's mounting angle,
     * with the device's rotation added for the back camera and taken off for the front one.
     */
    public int getLatestRotation() {
        if (mCameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            // For example, a front sensor at 270 with the device turned 90 gives 180, and a back
            // sensor at 90 with the device at 270 gives 0.
            return (mCameraInfo.orientation - mDeviceOrientation + 360) % 360;
        }
        return (mCameraInfo.orientation + mDeviceOrientation) % 360;
    }
}
