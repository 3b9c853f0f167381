/*
 * Calls Cordova plugins directly through the launched activity's plugin manager, with a Callback
 * that keeps the last result for checking. execute wraps the arguments in a JSON array, the same
 * shape they would have when sent from JavaScript. Started services are cleared after launch, so
 * the AppControl test sees only the service the plugin starts. The tests cover starting the
 * message service and launching another app with extras and pipe-split lists. They also cover
 * looking up app availability and versions, and reading the serial-number folder and the unique
 * id.
 */
package com.telnera.mobile.util;

import static com.telnera.mobile.diagnostic.Launcher.launch;
import static com.telnera.mobile.diagnostic.Launcher.launcherIntent;
import static com.telnera.mobile.diagnostic.Launcher.plugin;
import static com.telnera.mobile.diagnostic.Launcher.setAndroidId;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;

import com.telnera.mobile.diagnostic.Callback;
import com.telnera.mobile.diagnostic.MatcoDiagnostic;
import com.telnera.mobile.messaging.MessageReceiverService;

import java.io.File;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PluginsTest
{
	private MatcoDiagnostic activity;
	/**
	 * One Callback is shared across a test's calls, so each check reads the result of the latest
	 * execute.
	 */
	private Callback callback = new Callback();

	@Before
	public void start()
	{
		activity = launch(launcherIntent());
		// Launch itself requests the message service; clearing it makes the next started service
		// the one the plugin requests.
		shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();
	}

	private boolean execute(String plugin, String action, Object... args) throws Exception
	{
		// The varargs become one JSONArray element per argument; with no arguments the array is
		// empty.
		return plugin(activity, plugin).execute(action, new JSONArray(Arrays.asList(args)), callback);
	}

	@Test
	public void appControlStartsMessageService() throws Exception
	{
		assertTrue(execute("AppControl", "startMessageService"));

		assertEquals(MessageReceiverService.class.getName(),
			shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
		assertEquals("Message service started successfully", callback.result.getStrMessage());
	}

	@Test
	public void appLauncherStartsIntentWithExtrasAndLists() throws Exception
	{
		JSONObject args = new JSONObject().put("package", "com.example.tool").put("class", "com.example.tool.Main")
			.put("action", "com.example.tool.START")
			.put("extras", new JSONObject().put("vin", "1FT"))
			.put("lists", new JSONObject().put("dtcs", "P0100|P0200").put("none", ""));

		assertTrue(execute("AppLauncher", "launch", args));

		Intent intent = shadowOf(activity).getNextStartedActivity();
		// The short form is package/.Main because the class name begins with the package name.
		assertEquals("com.example.tool/.Main", intent.getComponent().flattenToShortString());
		assertEquals("com.example.tool.START", intent.getAction());
		assertEquals("1FT", intent.getStringExtra("vin"));
		// The list value P0100|P0200 is split on | into a two-entry string list, while the empty
		// value none adds no list extra.
		assertEquals(Arrays.asList("P0100", "P0200"), intent.getStringArrayListExtra("dtcs"));
		assertEquals(null, intent.getStringArrayListExtra("none"));
		// With no arguments, the launch action returns false.
		assertFalse(execute("AppLauncher", "launch"));
	}

	@Test
	public void deviceInfoFindsAppsAndTheirVersions() throws Exception
	{
		assertTrue(execute("DeviceInfo", "getAppAvailability", "com.telnera.mobile.diagnostic"));
		assertTrue(callback.ok());

		execute("DeviceInfo", "getAppVersionInfo", "com.telnera.mobile.diagnostic");
		assertEquals("{\"versionName\":\"1.0.0\",\"versionCode\":1}", callback.result.getMessage());

		execute("DeviceInfo", "getAppAvailability", "com.example.absent");
		assertEquals("App com.example.absent not found", callback.result.getStrMessage());
		execute("DeviceInfo", "getAppVersionInfo", "com.example.absent");
		assertEquals("Unable to locate app com.example.absent", callback.result.getStrMessage());
	}

	@Test
	public void deviceInfoReadsSerialNumberFolder() throws Exception
	{
		File dir = new File(Environment.getExternalStorageDirectory(), "cnlaunch/maxme");
		new File(dir, "readme").mkdirs();
		// Neither readme nor the eight-digit folder 12345678 is returned as a serial number, so
		// the lookup fails; the twelve-digit folder added next is returned.
		new File(dir, "12345678").mkdirs();

		execute("DeviceInfo", "getDeviceSerialNumber");
		assertEquals("Unable to locate serial number on device", callback.result.getStrMessage());

		new File(dir, "988123456789").mkdirs();
		execute("DeviceInfo", "getDeviceSerialNumber");
		assertTrue(callback.ok());
		assertEquals("988123456789", callback.result.getStrMessage());
	}

	@Test
	public void deviceInfoReadsUniqueId() throws Exception
	{
		// With a null id, the lookup answers with an error message.
		setAndroidId(null);
		execute("DeviceInfo", "getDeviceUniqueID");
		assertEquals("Unable to locate unique ID on device", callback.result.getStrMessage());

		setAndroidId("a1b2c3");
		execute("DeviceInfo", "getDeviceUniqueID");
		assertTrue(callback.ok());
		assertEquals("a1b2c3", callback.result.getStrMessage());
	}
}
