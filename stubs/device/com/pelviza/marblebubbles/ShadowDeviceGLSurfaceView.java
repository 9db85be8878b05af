// Stand-in for the GL thread, which never gets a surface under Robolectric: between onResume and
// onPause, once the view is attached, the renderer is run on the main looper, a frame every 16 ms.
package com.pelviza.marblebubbles;

import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Looper;
import java.lang.reflect.Proxy;
import javax.microedition.khronos.opengles.GL10;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowGLSurfaceView;

@Implements(GLSurfaceView.class)
public class ShadowDeviceGLSurfaceView extends ShadowGLSurfaceView {
    private static final GL10 GL = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] {GL10.class},
            (proxy, method, args) -> method.getName().equals("glGetString") ? GLES20.glGetString((Integer) args[0]) : null);

    @RealObject private GLSurfaceView view;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private GLSurfaceView.Renderer renderer;
    private boolean running, surfaceCreated;

    private final Runnable frame = new Runnable() {
        @Override
        public void run() {
            if (!running) {
                return;
            }
            if (view.isAttachedToWindow()) {
                if (!surfaceCreated) {
                    surfaceCreated = true;
                    renderer.onSurfaceCreated(GL, null);
                    renderer.onSurfaceChanged(GL, view.getWidth(), view.getHeight());
                }
                renderer.onDrawFrame(GL);
            }
            mainHandler.postDelayed(this, 16);
        }
    };

    @Implementation
    protected void setRenderer(GLSurfaceView.Renderer renderer) {
        this.renderer = renderer;
    }

    @Implementation
    protected void setRenderMode(int renderMode) {
    }

    @Implementation
    protected void requestRender() {
    }

    /**
     * The event is dropped, unlike GLSurfaceView, which runs a queued Runnable on its GL thread;
     * frames come only from the 16 ms loop.
     */
    @Implementation
    protected void queueEvent(Runnable event) {
    }

    @Implementation
    @Override
    protected void onResume() {
        running = true;
        mainHandler.removeCallbacks(frame);
        mainHandler.post(frame);
    }

    @Implementation
    @Override
    protected void onPause() {
        running = false;
    }
}
