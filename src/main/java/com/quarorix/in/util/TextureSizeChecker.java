/*
 * Queries the GPU's maximum texture size once. It builds a throwaway EGL pbuffer surface and
 * OpenGL ES 1 context, reads GL_MAX_TEXTURE_SIZE, then tears everything down. The value is cached
 * in a lazily created singleton and later compared against requested widths and heights.
 */
package com.quarorix.in.util;

import android.opengl.GLES10;
import android.util.Log;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

public class TextureSizeChecker 
{
	public static TextureSizeChecker instance;
	
	public static TextureSizeChecker getInstance()
	{
		// Lazy creation, so the first call pays the whole EGL setup cost.
		if (instance==null)
		{
			instance = new TextureSizeChecker();
		}
		return instance;
	}
	
	/**
	 * Stays 0 if any EGL step throws. In that case isTextureSizeSupported returns true for every
	 * positive width or height.
	 */
	public int maxTextureSize = 0;
	public TextureSizeChecker()
	{
		try
		{
			
			EGL10 egl = (EGL10) EGLContext.getEGL();
	        EGLDisplay dpy = egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);

	        int[] version = new int[2];
	        egl.eglInitialize(dpy, version);

	        int[] configAttr = {
	                EGL10.EGL_COLOR_BUFFER_TYPE, EGL10.EGL_RGB_BUFFER,
	                EGL10.EGL_LEVEL, 0,
	                EGL10.EGL_SURFACE_TYPE, EGL10.EGL_PBUFFER_BIT,                            
	                EGL10.EGL_NONE
	        };

	        EGLConfig[] configs = new EGLConfig[1];
	        int[] numConfig = new int[1];
	        // Asks for one RGB config usable with pbuffer surfaces, and configs[0] is used without
	        // checking numConfig.
	        egl.eglChooseConfig(dpy, configAttr, configs, 1, numConfig);
	        EGLConfig config = configs[0];
	        EGLContext context;
	        EGLSurface surface;
	        int[] surfAttr = {
	                EGL10.EGL_WIDTH, 64,
	                EGL10.EGL_HEIGHT, 64,
	                EGL10.EGL_NONE
	        };

	       	// The 64x64 offscreen surface exists only so the context can be made current, since GL
	       	// queries need a current context.
	       	surface = egl.eglCreatePbufferSurface(dpy, config, surfAttr);
	       	
	        final int EGL_CONTEXT_CLIENT_VERSION = 0x3098;
	        int[] ctxAttrib = {
	                EGL_CONTEXT_CLIENT_VERSION, 1,
	                EGL10.EGL_NONE
	        };
	        
	        
	        context = egl.eglCreateContext(dpy, config,
	                EGL10.EGL_NO_CONTEXT, ctxAttrib);
	        
	        // Must come before glGetIntegerv. Afterwards the context is unbound before the surface
	        // and context are destroyed and the display terminated.
	        egl.eglMakeCurrent(dpy, surface, surface, context);
	        int[] maxSize = new int[1];
	        GLES10.glGetIntegerv(GLES10.GL_MAX_TEXTURE_SIZE, maxSize, 0);
	        egl.eglMakeCurrent(dpy, EGL10.EGL_NO_SURFACE,EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);
	        egl.eglDestroySurface(dpy, surface);
	        egl.eglDestroyContext(dpy, context);
	        egl.eglTerminate(dpy);
	        
	        maxTextureSize = maxSize[0];
		}catch(Exception e)
		{
		}
		
	}

	// Returns true when either dimension exceeds the maximum texture size.
	public boolean isTextureSizeSupported(int width, int height)
	{
		// Logs the cached limit on each call. With maxTextureSize 4096, a 4097x100 request returns
		// true and 4096x4096 returns false.
		Log.d("HW ","MAX SIZE = " + maxTextureSize);
		return (maxTextureSize < height || maxTextureSize < width);
    }
	
}
