/*
 * GL view that owns a renderer and forwards touches to it. Each touch's coordinates are copied
 * into final locals and queued with queueEvent, so renderer onTouch calls run on the GL thread in
 * arrival order. The last onTouch argument is 1 only for the first finger down. OUTSIDE and
 * secondary pointer events are mapped onto DOWN and UP.
 */
package com.lanmerix.ggp;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;

class ecGLSurfaceView extends GLSurfaceView {

    ecRenderer mRenderer;

    public ecGLSurfaceView(Context context) {
        this(context, null);
    }

    public ecGLSurfaceView(Context context, AttributeSet attrs){
        super(context, attrs);
        init();
    }

    // Setup the renderer, with an RGBA8888 config on emulators
    private void init() {
        // On emulators, requests 8 bits per RGBA channel, a 16-bit depth buffer and no stencil;
        // devices keep the default configuration.
        if(isAndroidEmulator()) setEGLConfigChooser(8, 8, 8, 8, 16, 0);
        mRenderer = new ecRenderer();
        this.setRenderer(mRenderer);
    }

    /**
     * True when Build.PRODUCT is exactly "sdk" or contains "_sdk" or "sdk_", so "sdk_gphone_x86"
     * matches. A null product gives false.
     */
    public static boolean isAndroidEmulator() {
        String product = Build.PRODUCT;
        boolean isEmulator = false;
        if (product != null) {
            isEmulator = product.equals("sdk") || product.contains("_sdk") || product.contains("sdk_");
        }
        return isEmulator;
    }

    @Override
    public boolean performClick() {
        // Calls the super implementation, which generates an AccessibilityEvent
        // and calls the onClick() listener on the view, if any
        return super.performClick();
    }

    @Override
    public boolean onTouchEvent(MotionEvent evt) {
        // There is no guarantee the main thread and renderer thread call back on Touch in the same order
        // so make sure the events are passed back to the renderer in the same thread

        int mask = evt.getAction() & MotionEvent.ACTION_MASK;
        int pointerCount = evt.getPointerCount();
        // Pointer index from the action's upper bits: action 0x0105, a second finger down, shifted
        // right by 8 gives index 1.
        final int pointerIndex = evt.getAction() >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        switch (mask) {
            case MotionEvent.ACTION_DOWN:
                performClick();
                final float down_x = evt.getX(0);
                final float down_y = evt.getY(0);
                queueEvent(new Runnable() {
                    @Override
                    public void run() {
                        mRenderer.onTouch(MotionEvent.ACTION_DOWN, down_x, down_y, 1);
                    }
                });
                break;

            case MotionEvent.ACTION_MOVE:
                performClick();
                // One ACTION_MOVE is queued per pointer, with no pointer id, so the renderer gets
                // each finger's position as a separate move.
                for(int idx = 0; idx<pointerCount; idx++)
                {
                    final float move_x = evt.getX(idx);
                    final float move_y = evt.getY(idx);
                    queueEvent(new Runnable() {
                        @Override
                        public void run() {
                            mRenderer.onTouch(MotionEvent.ACTION_MOVE, move_x, move_y, 0);
                        }
                    });
                }
                break;

            case MotionEvent.ACTION_UP:
                performClick();
                final float up_x = evt.getX(0);
                final float up_y = evt.getY(0);
                queueEvent(new Runnable() {
                    @Override
                    public void run() {
                        mRenderer.onTouch(MotionEvent.ACTION_UP, up_x, up_y, 0);
                    }
                });
                break;

            // A touch outside the view is reported to the renderer as ACTION_UP.
            case MotionEvent.ACTION_OUTSIDE:
                performClick();
                final float outside_x = evt.getX(pointerIndex);
                final float outside_y = evt.getY(pointerIndex);
                queueEvent(new Runnable() {
                    @Override
                    public void run() {
                        mRenderer.onTouch(MotionEvent.ACTION_UP, outside_x, outside_y, 0);
                    }
                });
                break;

            case MotionEvent.ACTION_POINTER_DOWN:
                performClick();
                final float another_down_x = evt.getX(pointerIndex);
                final float another_down_y = evt.getY(pointerIndex);
                queueEvent(new Runnable() {
                    @Override
                    public void run() {
                        // Extra fingers go down as ACTION_DOWN with a final argument of 0, which
                        // sets them apart from the first finger's 1.
                        mRenderer.onTouch(MotionEvent.ACTION_DOWN, another_down_x, another_down_y, 0);
                    }
                });
                break;

            case MotionEvent.ACTION_POINTER_UP:
                performClick();
                final float another_up_x = evt.getX(pointerIndex);
                final float another_up_y = evt.getY(pointerIndex);
                queueEvent(new Runnable() {
                    @Override
                    public void run() {
                        mRenderer.onTouch(MotionEvent.ACTION_UP, another_up_x, another_up_y, 0);
                    }
                });
                break;
        }
        // Returns true for every action, including ones not handled above such as CANCEL, so the
        // view keeps receiving the rest of the gesture.
        return true;
    }
}
