/*
 * Stand-in for the native engine libC3DRemoteServer, which can't be had here: a Robolectric shadow
 * of GL2JNILib. It renders nothing; each call prints one line, the method and its arguments in
 * order, and is kept in calls.
 */
package stubs;

import com.alraro.remote_server.GL2JNILib;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;

@Implements(GL2JNILib.class)
public class ShadowGL2JNILib {
	public static final List<String> calls = new ArrayList<>();

	private static void call(String method, Object... args) {
		StringBuilder line = new StringBuilder(method).append('(');
		for (int i = 0; i < args.length; i++)
			line.append(i > 0 ? ", " : "").append(args[i]);
		System.out.println(line.append(')'));
		calls.add(line.toString());
	}

	@Implementation
	protected static void forceExit() { call("forceExit"); }

	@Implementation
	protected static void changeDir(String path) { call("changeDir", path); }

	@Implementation
	protected static void onContextLost() { call("onContextLost"); }

	@Implementation
	protected static void init() { call("init"); }

	@Implementation
	protected static void layoutChanged(int x, int y, int width, int height) {
		call("layoutChanged", x, y, width, height);
	}

	@Implementation
	protected static void sensorAccelerate(float x, float y, float z) { call("sensorAccelerate", x, y, z); }

	@Implementation
	protected static void step() { call("step"); }

	@Implementation
	protected static void touch(int count, int id, int action, int x, int y) {
		call("touch", count, id, action, x, y);
	}

	@Implementation
	protected static void key(int keyCode, int action) { call("key", keyCode, action); }
}
