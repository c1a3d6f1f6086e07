// Stand-in for the device's EGL context (com.google.android.gles_jni.EGLContextImpl, also behind
// EGL10.EGL_NO_CONTEXT); there is no GL on this host. The platform's makes a GLImpl, whose class needs
// the native GL library; this one keeps only the handle and has no GL. Like EGLImpl, it takes the
// platform's place ahead of android-all on the class path.
package com.google.android.gles_jni;

import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.opengles.GL;

public class EGLContextImpl extends EGLContext {

    long mEGLContext;

    public EGLContextImpl(long ctx) {
        mEGLContext = ctx;
    }

    @Override
    public GL getGL() {
        return null;
    }
}
