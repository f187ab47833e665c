/*
 * Declares the native entry points that the activity and view call, backed by the C3DRemoteServer
 * library, which the static block loads the first time the class is used. The activity uses only
 * the five-argument touch overload.
 */
package com.alraro.remote_server;

public class GL2JNILib {
	static {
		System.loadLibrary("C3DRemoteServer");
	}

	public static native void forceExit();
	public static native void changeDir(String path);
	public static native void onContextLost();
	public static native void init();
	public static native void layoutChanged(int x, int y, int width, int height);
	public static native void sensorAccelerate(float x, float y, float z);
	public static native void step();
	public static native void touch(int count, int id, int action, int x, int y);
	public static native void touch(int id, int action, int x, int y);
	public static native void key(int keyCode, int action);
}
