/*
 * Checks the SelfUpdater plugin against a local HTTP server on a temporary folder, whose address
 * is put in the updates.site property. For a known package name, the plugin requests that
 * package's apk under a fixed path, saves it in the app's files folder and starts the package
 * installer on it. A path the server lacks gives an error message ending in (102). An unknown
 * package makes no request and gets no callback.
 */
package com.telnera.mobile.util;

import static com.telnera.mobile.diagnostic.Launcher.launch;
import static com.telnera.mobile.diagnostic.Launcher.launcherIntent;
import static com.telnera.mobile.diagnostic.Launcher.plugin;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import com.telnera.mobile.diagnostic.Callback;

import java.io.File;
import java.nio.file.Files;

import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import sites.SiteServer;

@RunWith(RobolectricTestRunner.class)
public class SelfUpdaterPluginTest
{
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	private SiteServer site;
	private CordovaPlugin updater;
	private Callback callback = new Callback();

	@Before
	public void start() throws Exception
	{
		site = new SiteServer(folder.getRoot());
		System.setProperty("updates.site", site.url());
		updater = plugin(launch(launcherIntent()), "SelfUpdater");
	}

	@After
	public void stop()
	{
		site.close();
		System.clearProperty("updates.site");
	}

	@Test
	public void downloadsOwnApkAndStartsInstaller() throws Exception
	{
		File apk = new File(folder.getRoot(), "mobile/maxme/downloads/apps/matco/MatcoDiagnostic.apk");
		apk.getParentFile().mkdirs();
		// 20000 bytes of i * 31 cut to a byte (i = 9 gives 279, stored as 23), so a byte-for-byte
		// compare catches a short or reordered copy.
		byte[] bytes = new byte[20000];
		for (int i = 0; i < bytes.length; i++)
		{
			bytes[i] = (byte) (i * 31);
		}
		Files.write(apk.toPath(), bytes);

		updater.execute("update", new JSONArray().put("com.telnera.mobile.diagnostic"), callback);

		// The download is saved in getFilesDir under the apk's own file name.
		File saved = new File(RuntimeEnvironment.getApplication().getFilesDir(), "MatcoDiagnostic.apk");
		assertArrayEquals(bytes, Files.readAllBytes(saved.toPath()));
		Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals(Uri.fromFile(saved), install.getData());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertTrue(callback.ok());
		assertTrue(callback.result.getStrMessage().startsWith("Update has been successfully downloaded."));
	}

	@Test
	public void apkMissingFromSiteSendsError() throws Exception
	{
		updater.execute("update", new JSONArray().put("com.cnlaunch.MaxMe"), callback);

		// The first path requested; nothing exists under the folder, so the server answers 404.
		assertEquals("/mobile/maxme/downloads/apps/launch/MaxMe.apk", site.requests.get(0));
		assertTrue(callback.result.getStrMessage().endsWith("(102)"));
	}

	@Test
	public void unknownAppSendsNoCallback() throws Exception
	{
		updater.execute("update", new JSONArray().put("com.example.unknown"), callback);

		// result stays null because sendPluginResult was never called.
		assertNull(callback.result);
		assertEquals(0, site.requests.size());
	}
}
