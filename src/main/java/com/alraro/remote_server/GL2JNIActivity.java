/*
 * Unpacks the bundled assets into the cache directory, hands that directory to the native library
 * and shows the GL view that the native code draws into. Unpacking happens when preferences show
 * no successful install, or when the stored version name differs from the package's; a changed
 * version first deletes the top-level cache entries. Between onResume and onPause the
 * accelerometer is registered, and each reading is remapped to the display rotation before it goes
 * to native code. Touch and key events are translated and sent to the native library as well, and
 * onDestroy calls forceExit.
 */
package com.alraro.remote_server;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.Window;
import android.view.WindowManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class GL2JNIActivity extends Activity implements SensorEventListener {
	GL2JNIView mView;
	private SensorManager mSensorManager;
	private Sensor mAccelerometer;
	private Display mDisplay;
	/**
	 * Set by ProcessAssets when an IOException ends a level of the copy; onCreate reads it to
	 * decide whether to record the install, and nothing resets it.
	 */
	private boolean mAssetsFailed;

	/**
	 * Copies every asset under rootpath into the cache directory, keeping the folder layout. The
	 * catch is outside the loop, so one IOException stops the rest of this level; it is logged
	 * and sets mAssetsFailed.
	 */
	private void ProcessAssets(AssetManager mgr, String rootpath) {
		try {
			// Process all assets:
			String list[] = mgr.list(rootpath);
			for (String assetfilename : list) {
				String fullpath;
				if (rootpath.length() > 0) // iterate subdirectory?
					fullpath = rootpath + "/" + assetfilename;
				else
					fullpath = assetfilename;

				System.out.println(fullpath);
				InputStream is = null;
				// open throws for a folder, so is stays null and the else branch below creates the
				// folder instead of copying.
				try {
					is = mgr.open(fullpath);
				} catch (Exception ownException) {
					// Is a folder, not a regular file. Skip
				}

				String filepath = getCacheDir().getAbsolutePath() + "/"
						+ fullpath;
				if (is != null) {
					// Is regular file. Read and Write file
					new File(filepath).getParentFile().mkdirs();
					// Both streams close even when a write fails, and that IOException reaches the
					// outer catch; a 250 KiB asset copies in chunks of 100, 100 and 50 KiB.
					try (InputStream in = is; FileOutputStream fos = new FileOutputStream(filepath)) {
						byte[] buffer = new byte[100 * 1024];
						int size;
						while ((size = in.read(buffer)) > 0) {
							fos.write(buffer, 0, size);
						}
					}
				} else {
					// Is a folder, not a file.
					// Make that new folder
					new File(filepath).mkdir();
				}

				// Folders are recursed here. If it was no folder, no files will
				// be found.
				ProcessAssets(mgr, fullpath);
			}
		} catch (IOException ex) {
			System.out
					.println("Exception while accessing assets: " + ex.toString());
			ex.printStackTrace();
			mAssetsFailed = true;
		}
	}

	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		Log.d("GL2JNIActivity", "Activity.onCreate()");
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
						 WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		mSensorManager = (SensorManager)getSystemService(Context.SENSOR_SERVICE);
        mAccelerometer = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        mDisplay = getWindowManager().getDefaultDisplay();
		
        // The rotation is only logged here; onSensorChanged reads it again for every event, so
        // later rotations are applied.
        int rot = mDisplay.getRotation();
        if (rot == Surface.ROTATION_0)
        	Log.d("GL2JNIActivity","ROTATION_0");
        else if (rot == Surface.ROTATION_90)
			Log.d("GL2JNIActivity","ROTATION_90");
        else if (rot == Surface.ROTATION_180)
			Log.d("GL2JNIActivity","ROTATION_180");
        else if (rot == Surface.ROTATION_270)
			Log.d("GL2JNIActivity","ROTATION_270");
        
		SharedPreferences settings = getPreferences(Context.MODE_PRIVATE);
		boolean contentInstalled = settings.getBoolean("installed", false);
		String contentInstalledVersion = settings.getString("installedVersionName", "uninstalled");
		
		String currentVersion;
		try {
			currentVersion = getPackageManager().getPackageInfo("com.alraro.remote_server", 0).versionName;
        } catch (PackageManager.NameNotFoundException e1) {
        	// On lookup failure this fallback is compared and stored like any real version name.
        	currentVersion = "unknown.package.name";
        }
		
		// First launch: installed is false and the stored name is "uninstalled", so assets unpack
		// with no clearing; installed with "1.0" stored and "1.1" current clears the cache first.
		if (!contentInstalled || !currentVersion.equals(contentInstalledVersion))
		{
			if (contentInstalled) {
				System.out.println("Cache already written, clearing first...");
		        // listFiles returns only the top-level entries of the cache directory.
		        for (File f : getCacheDir().listFiles()) {
		        	System.out.println("Deleting from cache: " + f.getAbsolutePath());
		            f.delete();
		        }
			}
			System.out.println("Unpacking assets...");
			System.out.println("Current Version: " + currentVersion);
			System.out.println("Cache Version: " + contentInstalledVersion);
			System.out.println("Assets:");
			ProcessAssets(getResources().getAssets(), "");
			// The flags are written only after an unpacking without errors. A process killed
			// mid-unpack, or a failed copy, therefore unpacks again on the next start.
			if (!mAssetsFailed) {
				SharedPreferences.Editor editor = settings.edit();
				editor.putBoolean("installed", true);
				editor.putString("installedVersionName", currentVersion);
				editor.commit();
			}
		}
		
        // Runs after unpacking and before the view exists, so the native side has its directory
        // before the renderer calls init.
        GL2JNILib.changeDir(getCacheDir().getAbsolutePath());

        mView = new GL2JNIView(getApplication());
        setContentView(mView);
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onResume() {
        Log.w("GL2JNIActivity", "onResume!");
		super.onResume();
		if (mView != null)
			mView.onResume();
        Log.w("GL2JNIActivity", "onResume done!");
        // Paired with unregisterListener in onPause, so sensor events reach native code only while
        // the activity is in the foreground.
        mSensorManager.registerListener(this, mAccelerometer, SensorManager.SENSOR_DELAY_GAME);
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (mView != null)
			mView.onPause();
		mSensorManager.unregisterListener(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The native side is told to exit only when the activity is destroyed, not on pause or
		// stop.
		GL2JNILib.forceExit();
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		// Remaps device axes to screen axes: with ROTATION_90, values (1, 2, 9.8) are sent as (2,
		// -1, 9.8); z always passes through unchanged.
		int rot = mDisplay.getRotation();
		if (rot == Surface.ROTATION_0)
			GL2JNILib.sensorAccelerate(-event.values[0], -event.values[1], event.values[2]);
		else if (rot == Surface.ROTATION_90)
			GL2JNILib.sensorAccelerate(event.values[1], -event.values[0], event.values[2]);
		else if (rot == Surface.ROTATION_180)
			GL2JNILib.sensorAccelerate(event.values[0], event.values[1], event.values[2]);
		else if (rot == Surface.ROTATION_270)
			GL2JNILib.sensorAccelerate(-event.values[1], event.values[0], event.values[2]);
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		final int pointerCount = event.getPointerCount();
		// A zero-pointer event is still reported as one call with count 0 and all other arguments
		// 0.
		if (pointerCount == 0) {
			GL2JNILib.touch(pointerCount, 0, 0, 0, 0);
			return true;
		}
		// Codes sent to native code: 1 for down, 0 for up or cancel, 2 for move; any other action
		// is consumed without a call.
		int actionCode = 0;
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_POINTER_DOWN:
			actionCode = 1;
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_POINTER_UP:
			actionCode = 0;
			break;
		case MotionEvent.ACTION_MOVE:
			actionCode = 2;
			break;
		case MotionEvent.ACTION_OUTSIDE:
			return true;
		default:
			return true;
		}
		// One call per pointer, each carrying the full count. On pointer-down and pointer-up only
		// the pointer at the action index takes that action; the others report 2 (move).
		boolean onePointer = event.getActionMasked() == MotionEvent.ACTION_POINTER_DOWN
				|| event.getActionMasked() == MotionEvent.ACTION_POINTER_UP;
		for (int i = 0; i < pointerCount; i++) {
			GL2JNILib.touch(pointerCount, event.getPointerId(i),
					onePointer && i != event.getActionIndex() ? 2 : actionCode, (int) event.getX(i),
					(int) event.getY(i));
		}
		// super is never called, so touches never reach the view hierarchy; native code is their
		// only receiver.
		return true;
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		GL2JNILib.key(event.getKeyCode(), event.getAction());
		// Every key action is forwarded, then the normal dispatch still runs, so system handling
		// of keys such as back continues.
		return super.dispatchKeyEvent(event);
	}

}
