/*
 * Shows the camera preview through OpenGL ES 2.0. The constructor opens the camera. When the GL
 * surface is created, onSurfaceCreated makes an external texture, builds the shader program and
 * wraps the texture in a SurfaceTexture, then posts to the UI thread to publish it and start the
 * preview into it. Each new camera frame calls onFrameAvailable, which asks for a render.
 * onDrawFrame then latches the frame and draws it as a quad over the whole view, using the
 * SurfaceTexture's transform matrix.
 */
package com.galvetor.camera.glsurfaceview;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;

import com.galvetor.camera.camera.CameraProxy;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * The live preview of CameraActivityNew: the camera is opened with the view, and its frames come
 * through an external OES texture's SurfaceTexture that is drawn over the whole view. Taking a
 * picture goes to the CameraProxy and does not wait for the renderer.
 */
public class CameraGLSurfaceView extends GLSurfaceView implements GLSurfaceView.Renderer,
        SurfaceTexture.OnFrameAvailableListener {

    /**
     * Passes each corner through unchanged and transforms its texture coordinate by the
     * SurfaceTexture's matrix, which carries the frame's orientation and crop.
     */
    private static final String VERTEX_SHADER = "attribute vec4 aPosition;\n"
            + "attribute vec4 aTexCoord;\n"
            + "uniform mat4 uTexMatrix;\n"
            + "varying vec2 vTexCoord;\n"
            + "void main() {\n"
            + "    gl_Position = aPosition;\n"
            + "    vTexCoord = (uTexMatrix * aTexCoord).xy;\n"
            + "}\n";
    /**
     * Camera frames live in an external texture, which needs this extension and a
     * samplerExternalOES sampler instead of sampler2D.
     */
    private static final String FRAGMENT_SHADER = "#extension GL_OES_EGL_image_external : require\n"
            + "precision mediump float;\n"
            + "varying vec2 vTexCoord;\n"
            + "uniform samplerExternalOES sTexture;\n"
            + "void main() {\n"
            + "    gl_FragColor = texture2D(sTexture, vTexCoord);\n"
            + "}\n";
    /**
     * Corners in triangle-strip order (bottom-left, bottom-right, top-left, top-right) covering
     * the whole view; TEX_COORDS pairs the same corners with 0 and 1.
     */
    private static final float[] POSITIONS = {-1, -1, 1, -1, -1, 1, 1, 1};
    private static final float[] TEX_COORDS = {0, 0, 1, 0, 0, 1, 1, 1};

    private final CameraProxy mCameraProxy;
    private final float[] mTexMatrix = new float[16];
    private final FloatBuffer mPositions = floats(POSITIONS);
    private final FloatBuffer mTexCoords = floats(TEX_COORDS);
    /**
     * Volatile because the UI thread sets it in the posted runnable and the GL thread reads it in
     * onDrawFrame.
     */
    private volatile SurfaceTexture mSurfaceTexture;
    private int mProgram;

    public CameraGLSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mCameraProxy = new CameraProxy(context);
        // The camera opens before any GL surface exists; its preview starts only once
        // onSurfaceCreated has made a texture to receive it.
        mCameraProxy.openCamera();
        setEGLContextClientVersion(2);
        setRenderer(this);
        // Frames are drawn only when requested, which onFrameAvailable does for each camera frame.
        setRenderMode(RENDERMODE_WHEN_DIRTY);
    }

    public CameraProxy getCameraProxy() {
        return mCameraProxy;
    }

    public SurfaceTexture getSurfaceTexture() {
        // Null until the runnable posted from onSurfaceCreated has run.
        return mSurfaceTexture;
    }

    private static FloatBuffer floats(float[] values) {
        // GL reads vertex data from a direct buffer in native byte order, 4 bytes per float; the
        // position is reset to 0 so reading starts at the first value.
        FloatBuffer buffer = ByteBuffer.allocateDirect(values.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        buffer.put(values).position(0);
        return buffer;
    }

    private static int shader(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        return shader;
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        int[] textures = new int[1];
        GLES20.glGenTextures(1, textures, 0);
        // Bound to the external target, as a SurfaceTexture requires for the texture it writes
        // camera frames into.
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textures[0]);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        mProgram = GLES20.glCreateProgram();
        GLES20.glAttachShader(mProgram, shader(GLES20.GL_VERTEX_SHADER, VERTEX_SHADER));
        GLES20.glAttachShader(mProgram, shader(GLES20.GL_FRAGMENT_SHADER, FRAGMENT_SHADER));
        GLES20.glLinkProgram(mProgram);
        // GLSurfaceView calls onSurfaceCreated again whenever it rebuilds its EGL context, which
        // makes a new texture and SurfaceTexture and restarts the preview into them.
        final SurfaceTexture surfaceTexture = new SurfaceTexture(textures[0]);
        surfaceTexture.setOnFrameAvailableListener(this);
        // The camera belongs to the UI thread, which starts its preview into the new texture.
        post(new Runnable() {
            @Override
            public void run() {
                mSurfaceTexture = surfaceTexture;
                mCameraProxy.startPreview(surfaceTexture);
            }
        });
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        GLES20.glViewport(0, 0, width, height);
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        SurfaceTexture surfaceTexture = mSurfaceTexture;
        // Until the posted runnable has run, only the clear is drawn.
        if (surfaceTexture == null) {
            return;
        }
        // Must run on the GL thread with this context current; it latches the newest camera frame
        // into the texture.
        surfaceTexture.updateTexImage();
        surfaceTexture.getTransformMatrix(mTexMatrix);
        GLES20.glUseProgram(mProgram);
        // Attribute locations are looked up again on every frame from the linked program.
        int position = GLES20.glGetAttribLocation(mProgram, "aPosition");
        int texCoord = GLES20.glGetAttribLocation(mProgram, "aTexCoord");
        GLES20.glEnableVertexAttribArray(position);
        GLES20.glVertexAttribPointer(position, 2, GLES20.GL_FLOAT, false, 0, mPositions);
        GLES20.glEnableVertexAttribArray(texCoord);
        GLES20.glVertexAttribPointer(texCoord, 2, GLES20.GL_FLOAT, false, 0, mTexCoords);
        GLES20.glUniformMatrix4fv(GLES20.glGetUniformLocation(mProgram, "uTexMatrix"), 1, false, mTexMatrix, 0);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
    }

    @Override
    public void onFrameAvailable(SurfaceTexture surfaceTexture) {
        // May be called on any thread; requestRender only wakes the GL thread to run onDrawFrame.
        requestRender();
    }
}
