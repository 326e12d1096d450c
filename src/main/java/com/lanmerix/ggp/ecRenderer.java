package com.lanmerix.ggp;

import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Renderer of ecGLSurfaceView. Every callback runs on the GL thread and is handed to the engine.
 */
class ecRenderer implements GLSurfaceView.Renderer {
    // Cleared while the activity is paused or exiting, so no frame is drawn then.
    public static boolean isAppRunning = false;

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        nativeInit();
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        nativeResize(width, height);
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        if (isAppRunning) {
            nativeRender();
        }
    }

    public void onTouch(int action, float x, float y, int first) {
        nativeOnTouch(action, x, y, first);
    }

    private static native void nativeInit();

    private static native void nativeResize(int width, int height);

    private static native void nativeRender();

    private static native void nativeOnTouch(int action, float x, float y, int first);
}
