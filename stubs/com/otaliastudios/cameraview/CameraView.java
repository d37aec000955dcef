// Stand-in for CameraView 1.x (only 2.x is served, with another API): a view that shows the preview
// of android.hardware.Camera, takes JPEG pictures for its listeners, and zooms on a pinch.
package com.otaliastudios.cameraview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.support.media.ExifInterface;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class CameraView extends SurfaceView implements SurfaceHolder.Callback {

    private final List<CameraListener> listeners = new ArrayList<>();
    private final ScaleGestureDetector pinch;
    private Camera camera;
    private Facing facing = Facing.BACK;
    private Flash flash = Flash.OFF;
    private int jpegQuality = 80;
    private boolean cropOutput;
    private boolean zoomOnPinch;
    private boolean surfaceReady;
    private float zoom;

    public CameraView(Context context) {
        super(context);
        getHolder().addCallback(this);
        pinch = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                if (camera == null || !camera.getParameters().isZoomSupported()) {
                    return false;
                }
                Camera.Parameters parameters = camera.getParameters();
                int max = parameters.getMaxZoom();
                zoom = Math.max(0, Math.min(max, zoom + (detector.getScaleFactor() - 1) * max));
                parameters.setZoom(Math.round(zoom));
                camera.setParameters(parameters);
                return true;
            }
        });
    }

    /**
     * Opens the camera at once on the calling thread and never checks the camera permission;
     * CameraView 1.x opens it on its own worker thread and, when the permission has not been
     * granted, asks the activity for it instead of opening the camera.
     */
    public void start() {
        if (camera != null) {
            return;
        }
        int wanted = facing == Facing.FRONT ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK;
        int id = 0;
        int mounting = 0;
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == wanted) {
                id = i;
                mounting = info.orientation;
                break;
            }
        }
        try {
            camera = Camera.open(id);
            Camera.Parameters parameters = camera.getParameters();
            parameters.setJpegQuality(jpegQuality);
            // The picture carries the mounting angle in its EXIF orientation, as the screen is
            // held upright.
            parameters.setRotation(mounting);
            camera.setParameters(parameters);
            setFlash(flash);
            zoom = 0;
            if (surfaceReady) {
                preview();
            }
        } catch (RuntimeException e) {
            camera = null;
            for (CameraListener listener : listeners) {
                listener.onCameraError(new CameraException(e));
            }
        }
    }

    private void preview() {
        try {
            camera.setPreviewDisplay(getHolder());
            camera.startPreview();
        } catch (IOException e) {
            for (CameraListener listener : listeners) {
                listener.onCameraError(new CameraException(e));
            }
        }
    }

    public void stop() {
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    public void destroy() {
        stop();
        listeners.clear();
    }

    public boolean isStarted() {
        return camera != null;
    }

    public void setFacing(Facing facing) {
        if (this.facing != facing) {
            this.facing = facing;
            if (isStarted()) {
                stop();
                start();
            }
        }
    }

    public Facing getFacing() {
        return facing;
    }

    public void setFlash(Flash flash) {
        this.flash = flash;
        if (camera != null) {
            Camera.Parameters parameters = camera.getParameters();
            String mode = flash.name().toLowerCase();
            List<String> supported = parameters.getSupportedFlashModes();
            if (supported != null && supported.contains(mode)) {
                parameters.setFlashMode(mode);
                camera.setParameters(parameters);
            }
        }
    }

    public Flash getFlash() {
        return flash;
    }

    public void setJpegQuality(int quality) {
        jpegQuality = quality;
        if (camera != null) {
            Camera.Parameters parameters = camera.getParameters();
            parameters.setJpegQuality(quality);
            camera.setParameters(parameters);
        }
    }

    public void setCropOutput(boolean crop) {
        cropOutput = crop;
    }

    /**
     * Only a PINCH-to-ZOOM mapping has any effect here, and each call replaces it, so mapping any
     * other gesture or action turns pinch zoom off; in CameraView each gesture keeps its own
     * action, and TAP, LONG_TAP and the scroll gestures can be mapped as well.
     */
    public void mapGesture(Gesture gesture, GestureAction action) {
        zoomOnPinch = gesture == Gesture.PINCH && action == GestureAction.ZOOM;
    }

    public void addCameraListener(CameraListener listener) {
        listeners.add(listener);
    }

    public void capturePicture() {
        if (camera == null) {
            return;
        }
        camera.takePicture(null, null, new Camera.PictureCallback() {
            @Override
            public void onPictureTaken(byte[] data, Camera taken) {
                taken.startPreview();
                byte[] jpeg = cropOutput ? crop(data) : data;
                for (CameraListener listener : new ArrayList<>(listeners)) {
                    listener.onPictureTaken(jpeg);
                }
            }
        });
    }

    /**
     * The picture turned upright by its EXIF orientation and cut, about its centre, to this view's
     * aspect ratio; the picture as it came when it can't be decoded or the view has no size yet.
     */
    private byte[] crop(byte[] data) {
        Bitmap picture = BitmapFactory.decodeByteArray(data, 0, data.length);
        if (picture == null || getWidth() == 0 || getHeight() == 0) {
            return data;
        }
        int degrees = 0;
        try {
            degrees = new ExifInterface(new ByteArrayInputStream(data)).getRotationDegrees();
        } catch (IOException e) {
            // no EXIF: taken as upright
        }
        float aspect = degrees % 180 == 0 ? (float) getWidth() / getHeight() : (float) getHeight() / getWidth();
        int width = picture.getWidth();
        int height = picture.getHeight();
        if (width > height * aspect) {
            width = Math.round(height * aspect);
        } else {
            height = Math.round(width / aspect);
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        Bitmap cropped = Bitmap.createBitmap(picture, (picture.getWidth() - width) / 2,
                (picture.getHeight() - height) / 2, width, height, matrix, true);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        cropped.compress(Bitmap.CompressFormat.JPEG, jpegQuality, out);
        return out.toByteArray();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return zoomOnPinch ? pinch.onTouchEvent(event) : super.onTouchEvent(event);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceReady = true;
        if (camera != null) {
            preview();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        surfaceReady = false;
        if (camera != null) {
            camera.stopPreview();
        }
    }
}
