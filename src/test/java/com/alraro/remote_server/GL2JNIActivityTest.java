/*
 * Drives GL2JNIActivity under Robolectric with GL2JNILib shadowed by ShadowGL2JNILib, whose static
 * calls list records every engine call as one text line. start() registers a fake accelerometer,
 * empties that list and builds the activity up to resumed, so each test sees the calls made from
 * launch onward. Tests that care only about later calls clear the list again. Assertions compare
 * the recorded lines, window flags, log output and sensor listeners against what surface, sensor,
 * touch, key and lifecycle events should produce.
 */
package com.alraro.remote_server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.opengl.GLSurfaceView;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;

import javax.microedition.khronos.egl.EGLConfig;

import stubs.ShadowGL2JNILib;

@RunWith(RobolectricTestRunner.class)
public class GL2JNIActivityTest {
	/**
	 * The list is static in the shadow and shared by every test, which is why start() clears it
	 * before building the activity.
	 */
	private final List<String> calls = ShadowGL2JNILib.calls;
	private ShadowSensorManager sensors;
	private Sensor accelerometer;
	private ActivityController<GL2JNIActivity> controller;
	private GL2JNIActivity activity;

	@Before
	public void start() {
		SensorManager manager = (SensorManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.SENSOR_SERVICE);
		accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		sensors = shadowOf(manager);
		// The sensor must be added before the activity is built, so that the activity finds an
		// accelerometer when it registers its listener.
		sensors.addSensor(accelerometer);
		calls.clear();
		controller = Robolectric.buildActivity(GL2JNIActivity.class).setup();
		activity = controller.get();
	}

	@Test
	public void launchGoesFullscreenAndShowsTheGlView() {
		Window window = activity.getWindow();
		assertTrue(window.hasFeature(Window.FEATURE_NO_TITLE));
		assertTrue((window.getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
		ViewGroup content = activity.findViewById(android.R.id.content);
		assertTrue(content.getChildAt(0) instanceof GL2JNIView);
		// The first engine call after launch must be changeDir with the cache directory's absolute
		// path.
		assertEquals("changeDir(" + activity.getCacheDir().getAbsolutePath() + ")", calls.get(0));
		// The second log line under the "GL2JNIActivity" tag must name the default display
		// rotation, which is ROTATION_0.
		assertEquals("ROTATION_0", ShadowLog.getLogsForTag("GL2JNIActivity").get(1).msg);
	}

	@Test
	public void rendererDrivesTheEngine() throws Exception {
		// The renderer sits in GLSurfaceView's private mRenderer field, and reflection lets the
		// test call its callbacks directly on the test thread.
		Field field = GLSurfaceView.class.getDeclaredField("mRenderer");
		field.setAccessible(true);
		GLSurfaceView.Renderer renderer = (GLSurfaceView.Renderer) field.get(activity.mView);
		calls.clear();
		renderer.onSurfaceCreated(null, new EGLConfig() {});
		renderer.onSurfaceChanged(null, 640, 480);
		renderer.onSurfaceChanged(null, 480, 640);
		renderer.onDrawFrame(null);
		activity.mView.layout(10, 20, 330, 490);
		// onSurfaceCreated gives onContextLost, and the first surface change gives layoutChanged
		// and then init, while the second gives only layoutChanged, so init runs once. The view
		// laid out from (10, 20) to (330, 490) reports 10, 20, 330, 490, its right and bottom
		// edges, not a width and height of 320 by 470.
		assertEquals(Arrays.asList("onContextLost()", "layoutChanged(0, 0, 640, 480)", "init()",
				"layoutChanged(0, 0, 480, 640)", "step()", "layoutChanged(10, 20, 330, 490)"), calls);
	}

	@Test
	public void accelerometerFollowsRotationWhileResumed() {
		assertTrue(sensors.hasListener(activity, accelerometer));
		int[] rotations = {Surface.ROTATION_0, Surface.ROTATION_90, Surface.ROTATION_180,
				Surface.ROTATION_270};
		for (int rotation : rotations) {
			shadowOf(activity.getWindowManager().getDefaultDisplay()).setRotation(rotation);
			sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer)
					.setValues(new float[] {1, 2, 9.8f}).build());
		}
		// With values (1, 2, 9.8), ROTATION_0 gives (-x, -y), 90 gives (y, -x), 180 gives (x, y)
		// and 270 gives (-y, x), and z is always passed unchanged. Only the last four lines are
		// checked, because launch has already added other calls.
		assertEquals(Arrays.asList("sensorAccelerate(-1.0, -2.0, 9.8)", "sensorAccelerate(2.0, -1.0, 9.8)",
				"sensorAccelerate(1.0, 2.0, 9.8)", "sensorAccelerate(-2.0, 1.0, 9.8)"),
				calls.subList(calls.size() - 4, calls.size()));
		// Pausing must unregister the activity's sensor listener.
		controller.pause();
		assertFalse(sensors.hasListener(activity));
	}

	/**
	 * Builds an event with two pointers, ids 0 and 1, at (40, 60) and (140, 60).
	 */
	private static MotionEvent twoPointers(int action) {
		MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[2];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[2];
		for (int i = 0; i < 2; i++) {
			properties[i] = new MotionEvent.PointerProperties();
			properties[i].id = i;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = 40 + 100 * i;
			coords[i].y = 60;
		}
		return MotionEvent.obtain(0, 0, action, 2, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
	}

	@Test
	public void touchesAreForwardedPerPointer() {
		calls.clear();
		assertTrue(activity.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 40, 60, 0)));
		assertTrue(activity.dispatchTouchEvent(twoPointers(MotionEvent.ACTION_MOVE)));
		// Pointer index 1 is shifted into the action, so pointer 1 is the one going up while
		// pointer 0 stays down.
		assertTrue(activity.dispatchTouchEvent(twoPointers(MotionEvent.ACTION_POINTER_UP
				| 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT)));
		assertTrue(activity.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_HOVER_MOVE, 40, 60, 0)));
		// Each line reads touch(count, id, action, x, y), with 1 for down, 2 for a pointer still
		// down and 0 for the pointer lifting. The hover move is still reported as handled but adds
		// no line.
		assertEquals(Arrays.asList("touch(1, 0, 1, 40, 60)", "touch(2, 0, 2, 40, 60)", "touch(2, 1, 2, 140, 60)",
				"touch(2, 0, 2, 40, 60)", "touch(2, 1, 0, 140, 60)"), calls);
	}

	@Test
	public void keysReachTheEngineAndTheActivity() {
		calls.clear();
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		// 4 is KEYCODE_BACK, and 0 and 1 are KeyEvent's down and up actions, passed through
		// unchanged.
		assertEquals(Arrays.asList("key(4, 0)", "key(4, 1)"), calls);
		// The back key reaches the engine and also finishes the activity.
		assertTrue(activity.isFinishing());
	}

	@Test
	public void destroyForcesTheEngineToExit() {
		controller.pause().stop().destroy();
		// forceExit must be the last engine call once the activity is destroyed.
		assertEquals("forceExit()", calls.get(calls.size() - 1));
	}
}
