/*
 * Test helpers and a runnable test that drive the app under Robolectric. launch builds and sets up
 * the activity from an intent, then runs queued main-looper work; the other helpers reach the
 * resulting web view, its plugins and its startup interface. runStartedService and fireAlarm act
 * as the system: the first starts the service the app asked for, the second fires its scheduled
 * alarm with async tasks run inline. The start test prints what a launch produces. When a site
 * folder is given, it also serves that folder over HTTP, fires the alarm once and prints each
 * request and each posted notification.
 */
package com.telnera.mobile.diagnostic;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.service.notification.StatusBarNotification;
import android.webkit.WebView;

import com.telnera.mobile.startup.StartupInterface;

import java.io.File;

import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.engine.SystemWebView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import sites.SiteServer;

/*
 * Plays the Android launcher's part under Robolectric, and the system's part for the message polling.
 * mvn test -Dtest=Launcher [-Dlink=/some/link] [-Dsite=folder served as the messages web service]
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher
{
	/**
	 * Fixed device id put into secure settings before the alarm fires in start; MessagesTest shows
	 * the polled path depends on this id.
	 */
	public static final String ANDROID_ID = "a1b2c3d4e5f60718";

	public static Intent launcherIntent()
	{
		return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
			.setClass(RuntimeEnvironment.getApplication(), MatcoDiagnostic.class);
	}

	public static MatcoDiagnostic launch(Intent intent)
	{
		MatcoDiagnostic activity = Robolectric.buildActivity(MatcoDiagnostic.class, intent).setup().get();
		// Idling runs any work posted to the main looper during setup, so callers see its effects.
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	public static WebView webView(MatcoDiagnostic activity)
	{
		// Finds the web view by view id 100; findViewById gives null if no view has that id.
		return activity.findViewById(100);
	}

	public static String startupLink(MatcoDiagnostic activity)
	{
		// Reads the link through the Java object registered under the JavaScript name startup.
		return ((StartupInterface) shadowOf(webView(activity)).getJavascriptInterface("startup")).getStartupLink();
	}

	public static CordovaPlugin plugin(MatcoDiagnostic activity, String name)
	{
		return ((SystemWebView) webView(activity)).getCordovaWebView().getPluginManager().getPlugin(name);
	}

	public static void setAndroidId(String id)
	{
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, id);
	}

	/* Starts the next service that the app asked for, as the system does */
	public static Service runStartedService() throws ClassNotFoundException
	{
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		// If no service was requested, intent is null and this throws; asSubclass throws if the
		// named class is not a Service.
		Class<? extends Service> service = Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
		// onCreate runs first, then onStartCommand once, with flags 0 and start id 1.
		return Robolectric.buildService(service, intent).create().startCommand(0, 1).get();
	}

	public static ShadowAlarmManager alarms()
	{
		return shadowOf((AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE));
	}

	/* Fires the alarm that falls due and lets the work it starts run to its end */
	public static void fireAlarm()
	{
		// Async tasks run on the calling thread, so their background work finishes inside
		// fireAlarm; the idle below then runs their posted results.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		alarms().fireAlarm(alarms().peekNextScheduledAlarm());
		shadowOf(Looper.getMainLooper()).idle();
	}

	public static StatusBarNotification[] notifications()
	{
		return RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class).getActiveNotifications();
	}

	public static String tapLink(Notification notification)
	{
		return shadowOf(notification.contentIntent).getSavedIntent().getStringExtra("link");
	}

	@Test
	public void start() throws Exception
	{
		Intent intent = launcherIntent();
		if (System.getProperty("link") != null)
		{
			intent.putExtra("link", System.getProperty("link"));
		}
		MatcoDiagnostic activity = launch(intent);
		System.out.println("page loaded: " + shadowOf(webView(activity)).getLastLoadedUrl());
		System.out.println("startup.getStartupLink(): " + startupLink(activity));
		System.out.println("service started: " + runStartedService().getClass().getName());

		if (System.getProperty("site") != null)
		{
			try (SiteServer site = new SiteServer(new File(System.getProperty("site"))))
			{
				setAndroidId(ANDROID_ID);
				// Set before the alarm fires so the polling reads this server's address.
				System.setProperty("messages.site", site.url());
				fireAlarm();
				System.out.println("requested: " + site.requests);
			}
			// Notifications are read after the server closes because they were already posted
			// during fireAlarm.
			for (StatusBarNotification posted : notifications())
			{
				Notification n = posted.getNotification();
				System.out.println("notification " + posted.getId() + ": " + n.extras.getCharSequence(Notification.EXTRA_TITLE)
					+ " | " + n.extras.getCharSequence(Notification.EXTRA_TEXT) + " | link " + tapLink(n));
			}
		}
	}
}
