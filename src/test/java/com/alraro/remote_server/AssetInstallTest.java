/*
 * Checks, under Robolectric, how launching GL2JNIActivity copies the app's assets into the cache
 * directory, using the "GL2JNIActivity" shared preferences as the install record. Each test first
 * seeds those preferences, and sometimes the cache, then builds the activity through setup and
 * inspects the cache files and stored keys. Together the tests cover a first install, a start with
 * the same version that copies nothing, a version change that clears stale files, and a failed
 * copy that must not be recorded.
 */
package com.alraro.remote_server;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class AssetInstallTest {
	private Application app;
	private SharedPreferences preferences;
	private String version;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		preferences = app.getSharedPreferences("GL2JNIActivity", Context.MODE_PRIVATE);
		// The expected version comes from the package manager, so the assertions follow whatever
		// versionName the build under test carries.
		version = app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName;
	}

	private void recordInstalled(String versionName) {
		// commit writes synchronously, so the record is in place before the activity reads it at
		// setup.
		preferences.edit().putBoolean("installed", true).putString("installedVersionName", versionName).commit();
	}

	private void assertAllAssetsCopied() throws Exception {
		AssetManager assets = app.getAssets();
		// list("") gives only the top level of the assets, and the length check keeps the loop
		// below from passing on an empty list.
		String[] names = assets.list("");
		assertTrue(names.length > 0);
		for (String name : names) {
			try (InputStream in = assets.open(name)) {
				// Each asset must match, byte for byte, the file of the same name in the cache
				// directory; the name is the failure message.
				assertArrayEquals(name, in.readAllBytes(), Files.readAllBytes(new File(app.getCacheDir(), name).toPath()));
			}
		}
		assertTrue(preferences.getBoolean("installed", false));
		assertEquals(version, preferences.getString("installedVersionName", null));
	}

	@Test
	public void firstStartCopiesEveryAsset() throws Exception {
		Robolectric.buildActivity(GL2JNIActivity.class).setup();
		assertAllAssetsCopied();
	}

	@Test
	public void startWithTheSameVersionCopiesNothing() {
		recordInstalled(version);
		Robolectric.buildActivity(GL2JNIActivity.class).setup();
		// The cache directory starts empty in each test, so any file here would mean a copy ran
		// despite the matching version.
		assertEquals(0, app.getCacheDir().list().length);
	}

	@Test
	public void startWithAnotherVersionClearsTheCacheAndCopiesAgain() throws Exception {
		// Any version name other than the current one should count as an older install.
		recordInstalled("0.9");
		File stale = new File(app.getCacheDir(), "stale.txt");
		assertTrue(stale.createNewFile());
		Robolectric.buildActivity(GL2JNIActivity.class).setup();
		assertFalse(stale.exists());
		assertAllAssetsCopied();
	}

	@Test
	public void failedCopyIsNotRecordedAsInstalled() throws Exception {
		// A directory at the path of the first asset blocks writing that file, so the copy fails
		// and the "installed" key must stay absent.
		assertTrue(new File(app.getCacheDir(), app.getAssets().list("")[0]).mkdirs());
		Robolectric.buildActivity(GL2JNIActivity.class).setup();
		assertFalse(preferences.contains("installed"));
	}
}
