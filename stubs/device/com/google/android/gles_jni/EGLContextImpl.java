// Stand-in for Android's EGL context handle, which Robolectric cannot load (its GLImpl has a native
// static init). Compiled to the test output, which stands before android-all on the class path.
package com.google.android.gles_jni;

import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.opengles.GL;

public class EGLContextImpl extends EGLContext {
    final long handle;

    public EGLContextImpl(long handle) {
        this.handle = handle;
    }

    @Override
    public GL getGL() {
        return null;
    }
}
