/*
 * A GLSurfaceView that asks for an OpenGL ES 2 context and hands all drawing to the native
 * library. Every new surface calls onContextLost; every size change is sent through layoutChanged,
 * and the first size change in the process also calls init. After that, each frame calls step.
 * View layout passes also report the view's bounds to native code.
 */
package com.alraro.remote_server;

import android.content.Context;
import android.graphics.PixelFormat;
import android.opengl.GLSurfaceView;
import android.util.Log;
import android.view.SurfaceHolder;
import android.widget.FrameLayout;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

class GL2JNIView extends GLSurfaceView implements SurfaceHolder.Callback {
	private static String TAG = "GL2JNIView";
	private static final boolean DEBUG = true;

	public GL2JNIView(Context context) {
		super(context);
		setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
		init(false, 0, 0);
	}

	public GL2JNIView(Context context, boolean translucent, int depth, int stencil) {
		super(context);
		init(translucent, depth, stencil);
	}
	
	@Override
	protected void onLayout (boolean changed, int left, int top, int right, int bottom) {
		// right and bottom go into the width and height parameters, which equal the real size only
		// when left and top are zero.
		GL2JNILib.layoutChanged(left, top, right, bottom);
	}

	private void init(boolean translucent, int depth, int stencil) {
		if (translucent) {
			Log.w(TAG, "Setting view translucent...");
			this.getHolder().setFormat(PixelFormat.TRANSLUCENT);
		}
		setEGLContextClientVersion(2);
		// true asks the default chooser for a config with a depth buffer.
		setEGLConfigChooser(true);
		setRenderer(new Renderer());
	}

	private static class Renderer implements GLSurfaceView.Renderer {
		/**
		 * Static, so it outlives views and activities: init runs once per process, while
		 * onContextLost runs for every new surface.
		 */
		private static boolean firstInit = true;
		
		public void onDrawFrame(GL10 gl) {
			GL2JNILib.step();
		}

		public void onSurfaceChanged(GL10 gl, int width, int height) {
			Log.w(TAG, " Lecker Surface changed!");
			Log.w(TAG, " Width: " + width + " x Height: " + height);
			GL2JNILib.layoutChanged(0, 0, width, height);
			if (firstInit) {
				Log.w(TAG, " First Init!");
				GL2JNILib.init();
				firstInit = false;
			}
		}

		public void onSurfaceCreated(GL10 gl, EGLConfig config) {
			Log.w(TAG, "Lecker Surface created!");
			Log.w(TAG, config.toString());
			GL2JNILib.onContextLost();
		}
	}

	private static void checkEglError(String prompt, EGL10 egl) {
		int error;
		while ((error = egl.eglGetError()) != EGL10.EGL_SUCCESS) {
			Log.e(TAG, String.format("%s: EGL error: 0x%x", prompt, error));
		}
	}
}
