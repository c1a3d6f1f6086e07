// Stand-in for the device's EGL (com.google.android.gles_jni.EGLImpl, what EGLContext.getEGL()
// gives); there is no GL on this host, and the platform's class needs the native library. The EGL10
// classes are javax.*, which Robolectric never loads in its sandbox, so no shadow reaches them; this
// class, ahead of android-all on the class path, takes the platform's place. A pbuffer display,
// config, surface and context that always succeed; the rest of EGL10 is not stood in.
package com.google.android.gles_jni;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

public class EGLImpl implements EGL10 {

    private final EGLDisplay display = new EGLDisplayImpl(1);

    @Override
    public EGLDisplay eglGetDisplay(Object displayId) {
        return display;
    }

    @Override
    public boolean eglInitialize(EGLDisplay display, int[] majorMinor) {
        if (majorMinor != null) {
            // The version is fixed at 1.4 here, where the platform reports the driver's own.
            majorMinor[0] = 1;
            majorMinor[1] = 4;
        }
        return true;
    }

    @Override
    public boolean eglChooseConfig(EGLDisplay display, int[] attribList, EGLConfig[] configs, int configSize, int[] numConfig) {
        // attribList is ignored and one config is always reported, even with configs null, where
        // the platform counts only the configs that match the attributes.
        if (configs != null && configSize > 0) {
            configs[0] = new EGLConfigImpl(1);
        }
        numConfig[0] = 1;
        return true;
    }

    @Override
    public EGLSurface eglCreatePbufferSurface(EGLDisplay display, EGLConfig config, int[] attribList) {
        // The attribute list, such as the pbuffer's size, is ignored and no pixel buffer exists.
        return new EGLSurfaceImpl(1);
    }

    @Override
    public EGLContext eglCreateContext(EGLDisplay display, EGLConfig config, EGLContext shareContext, int[] attribList) {
        // shareContext and attribList are ignored, so a requested client version changes nothing.
        return new EGLContextImpl(1);
    }

    @Override
    public boolean eglMakeCurrent(EGLDisplay display, EGLSurface draw, EGLSurface read, EGLContext context) {
        // Binds nothing to the calling thread, where the platform makes the context current.
        return true;
    }

    @Override
    public boolean eglDestroySurface(EGLDisplay display, EGLSurface surface) {
        return true;
    }

    @Override
    public boolean eglDestroyContext(EGLDisplay display, EGLContext context) {
        return true;
    }

    @Override
    public boolean eglTerminate(EGLDisplay display) {
        return true;
    }

    @Override
    public boolean eglCopyBuffers(EGLDisplay display, EGLSurface surface, Object nativePixmap) {
        throw new UnsupportedOperationException("no GL on this host");
    }

    @Override
    public EGLSurface eglCreatePixmapSurface(EGLDisplay display, EGLConfig config, Object nativePixmap, int[] attribList) {
        throw new UnsupportedOperationException("no GL on this host");
    }

    @Override
    public EGLSurface eglCreateWindowSurface(EGLDisplay display, EGLConfig config, Object nativeWindow, int[] attribList) {
        throw new UnsupportedOperationException("no GL on this host");
    }

    @Override
    public boolean eglGetConfigAttrib(EGLDisplay display, EGLConfig config, int attribute, int[] value) {
        throw new UnsupportedOperationException("no GL on this host");
    }

    @Override
    public boolean eglGetConfigs(EGLDisplay display, EGLConfig[] configs, int configSize, int[] numConfig) {
        throw new UnsupportedOperationException("no GL on this host");
    }

    @Override
    public EGLContext eglGetCurrentContext() {
        throw new UnsupportedOperationException("no GL on this host");
    }

    @Override
    public EGLDisplay eglGetCurrentDisplay() {
        throw new UnsupportedOperationException("no GL on this host");
    }

    @Override
    public EGLSurface eglGetCurrentSurface(int readdraw) {
        throw new UnsupportedOperationException("no GL on this host");
    }

    @Override
    public int eglGetError() {
        throw new UnsupportedOperationException("no GL on this host");
    }

    @Override
    public boolean eglQueryContext(EGLDisplay display, EGLContext context, int attribute, int[] value) {
        throw new UnsupportedOperationException("no GL on this host");
    }

    @Override
    public String eglQueryString(EGLDisplay display, int name) {
        throw new UnsupportedOperationException("no GL on this host");
    }

    @Override
    public boolean eglQuerySurface(EGLDisplay display, EGLSurface surface, int attribute, int[] value) {
        throw new UnsupportedOperationException("no GL on this host");
    }

    @Override
    public boolean eglReleaseThread() {
        throw new UnsupportedOperationException("no GL on this host");
    }

    @Override
    public boolean eglSwapBuffers(EGLDisplay display, EGLSurface surface) {
        throw new UnsupportedOperationException("no GL on this host");
    }

    @Override
    public boolean eglWaitGL() {
        throw new UnsupportedOperationException("no GL on this host");
    }

    @Override
    public boolean eglWaitNative(int engine, Object bindTarget) {
        throw new UnsupportedOperationException("no GL on this host");
    }
}
