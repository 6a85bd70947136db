/*
 * Probes the device's GL stack by building a throwaway EGL context on the given surface, reading
 * the vendor, renderer and version strings, and storing them both in GlInfo and in the private
 * "hardware" shared preferences. detectGlCapabilities goes through initialize, choose config,
 * create context, create window surface and make current in that order. On any failure it releases
 * what exists so far through releaseGl and returns the EGL error code, and success returns 0. The
 * ES level comes from the ActivityManager's declared requirement, not from the context made here.
 */
package com.drarivik.common.device;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ConfigurationInfo;
import android.view.SurfaceHolder;

import com.drarivik.common.utils.LogUtils;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;
import javax.microedition.khronos.opengles.GL10;

public class HardwareDetector {
	private final static String TAG = HardwareDetector.class.getSimpleName(); 
	/**
	 * Needs a holder whose surface can back a window surface; the result is 0 on success,
	 * otherwise the eglGetError code of the first step that failed.
	 */
	public static int detectGlCapabilities(SurfaceHolder holder, Context context) {
		EGL10 egl = (EGL10) EGLContext.getEGL();
		EGLDisplay dpy = egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);
		int[] version = new int[2];
		// EGL treats these sizes as lower bounds, so 4 bits per color admits both RGB565 and
		// RGBA8888 configs; index 1, the stencil size, is the only value changed on retry.
		int[] configSpec = new int[]{
			EGL10.EGL_STENCIL_SIZE, 1,
			
			EGL10.EGL_RED_SIZE, 4,
            EGL10.EGL_GREEN_SIZE, 4,
            EGL10.EGL_BLUE_SIZE, 4,
            
			EGL10.EGL_ALPHA_SIZE, 0,
			EGL10.EGL_DEPTH_SIZE, 0,
			EGL10.EGL_NONE
		};
		if (!egl.eglInitialize(dpy, version)) {
			return egl.eglGetError();
		}
		int[] num_config = new int[1];
		// Passing a null array only counts the matching configs into num_config[0].
		egl.eglChooseConfig(dpy, configSpec, null, 0, num_config);
		if (num_config[0] == 0) {
			// retry without requiring a stencil buffer
			configSpec[1] = 0;
			egl.eglChooseConfig(dpy, configSpec, null, 0, num_config);
		}
		int numConfigs = num_config[0];
		// If the retry also finds nothing, the array is empty, the loop below picks nothing and
		// config stays null.
		EGLConfig[] configs = new EGLConfig[numConfigs];
		if (!egl.eglChooseConfig(dpy, configSpec, configs, numConfigs, num_config)) {
			int error = egl.eglGetError();
			releaseGl(egl, dpy, null, null);
			return error;
		}
		EGLConfig config = null;
		// Scores each config by its distance from RGB565 with no alpha or depth and an 8-bit
		// stencil. For example, RGBA8888 with depth 16 and stencil 8 scores 3+2+3+8+16+0 = 32,
		// while an exact RGB565 config with stencil 8 scores 0. On a tie the first config wins,
		// and a config scoring 1000 or more is never chosen.
		int minDiff = 1000;
		for (EGLConfig con : configs) {
			int r = getConfigAttrib(egl, dpy, con, EGL10.EGL_RED_SIZE);
			int g = getConfigAttrib(egl, dpy, con, EGL10.EGL_GREEN_SIZE);
			int b = getConfigAttrib(egl, dpy, con, EGL10.EGL_BLUE_SIZE);
			int a = getConfigAttrib(egl, dpy, con, EGL10.EGL_ALPHA_SIZE);
			int d = getConfigAttrib(egl, dpy, con, EGL10.EGL_DEPTH_SIZE);
			int s = getConfigAttrib(egl, dpy, con, EGL10.EGL_STENCIL_SIZE);
			int diff = Math.abs(r - 5) + Math.abs(g - 6) + Math.abs(b - 5) + Math.abs(a - 0) + Math.abs(d - 0) + Math.abs(s - 8);
			if (diff < minDiff) {
				minDiff = diff;
				config = con;
			}
		}
		// A null attribute list requests EGL's default client version, which is ES 1.x; that is
		// enough to read the GL strings.
		EGLContext context2 = egl.eglCreateContext(dpy, config, EGL10.EGL_NO_CONTEXT, null);
		if (context2 == null) {
			int error = egl.eglGetError();
			releaseGl(egl, dpy, null, null);
			return error;
		}
		EGLSurface surface = egl.eglCreateWindowSurface(dpy, config, holder, null);
		if (surface == null) {
			int error = egl.eglGetError();
			releaseGl(egl, dpy, null, context2);
			return error;
		}
		if (!egl.eglMakeCurrent(dpy, surface, surface, context2)) {
			int error = egl.eglGetError();
			releaseGl(egl, dpy, surface, context2);
			return error;
		}
		GL10 gl = (GL10) context2.getGL();
		if (gl == null) {
			int error = egl.eglGetError();
			releaseGl(egl, dpy, surface, context2);
			return error;
		}
		int contextVer = 0;
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		ConfigurationInfo info = am.getDeviceConfigurationInfo();
		// reqGlEsVersion stores the major version in its upper 16 bits, so 0x20000 means ES 2.0.
		if (info.reqGlEsVersion >= 0x20000) {
			contextVer = 2;
		} else {
			contextVer = 1;
		}
		SharedPreferences pref = context.getSharedPreferences("hardware", Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = pref.edit();
		GlInfo.setVendor(gl.glGetString(GL10.GL_VENDOR));
		edit.putString("glVendor", gl.glGetString(GL10.GL_VENDOR));
		GlInfo.setRenderer(gl.glGetString(GL10.GL_RENDERER));
		edit.putString("glRenderer", gl.glGetString(GL10.GL_RENDERER));
		// On ES 2 devices the stored version is a fixed string rather than this ES 1.x context's
		// own GL_VERSION.
		if (contextVer == 2) {
			GlInfo.setGlEs2(true);
			GlInfo.setVersion("OpenGL ES 2.0");
			edit.putString("glVersion", "OpenGL ES 2.0");
		} else {
			GlInfo.setGlEs2(false);
			GlInfo.setVersion(gl.glGetString(GL10.GL_VERSION));
			edit.putString("glVersion", gl.glGetString(GL10.GL_VERSION));
		}
		
		LogUtils.debug(TAG, "GL_VENDOR: " + GlInfo.getVendor() + 
										" GL_RENDERER: " + GlInfo.getRenderer() +
										" GL_VERSION: " + GlInfo.getVersion());
		// commit writes synchronously, so the values are saved before the context is torn down.
		edit.commit();
		releaseGl(egl, dpy, surface, context2);
		return 0;
	}

	/**
	 * Unbinds first so the surface and context can be destroyed, skips null or EGL_NO_* handles,
	 * then terminates the display; each failure path passes only the handles created up to that
	 * point.
	 */
	private static void releaseGl(EGL10 egl, EGLDisplay dpy, EGLSurface surface, EGLContext ctx) {
		egl.eglMakeCurrent(dpy, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);
		if (surface != null && surface != EGL10.EGL_NO_SURFACE) {
			egl.eglDestroySurface(dpy, surface);
		}
		if (ctx != null && ctx != EGL10.EGL_NO_CONTEXT) {
			egl.eglDestroyContext(dpy, ctx);
		}
		egl.eglTerminate(dpy);
	}
	
	/**
	 * A failed query returns 0, so it counts as a zero-sized channel in the config score.
	 */
	private static int getConfigAttrib(EGL10 egl_instance, EGLDisplay display, EGLConfig config, int attribute) {
		int[] results = new int[1];
		if (egl_instance.eglGetConfigAttrib(display, config, attribute, results)) {
			return results[0];
		}
		return 0;
	}
}
