/*
 * Checks message polling end to end. Each test starts a local HTTP server on a temporary folder
 * and points the messages.site property at it. It then launches the app and runs the service it
 * requests, which schedules the alarm. Tests then write or leave out the messages file, set the
 * device id and fire the alarm. They check the paths requested and the notifications posted. After
 * each test the server stops and the property is cleared.
 */
package com.telnera.mobile.messaging;

import static com.telnera.mobile.diagnostic.Launcher.alarms;
import static com.telnera.mobile.diagnostic.Launcher.fireAlarm;
import static com.telnera.mobile.diagnostic.Launcher.launch;
import static com.telnera.mobile.diagnostic.Launcher.launcherIntent;
import static com.telnera.mobile.diagnostic.Launcher.notifications;
import static com.telnera.mobile.diagnostic.Launcher.runStartedService;
import static com.telnera.mobile.diagnostic.Launcher.setAndroidId;
import static com.telnera.mobile.diagnostic.Launcher.startupLink;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Intent;
import android.os.Looper;
import android.service.notification.StatusBarNotification;

import com.telnera.mobile.diagnostic.MatcoDiagnostic;
import com.telnera.mobile.diagnostic.R;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;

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
public class MessagesTest
{
	/**
	 * Path polled for device id a1b2; the test writes the file here and expects the server to see
	 * exactly this path.
	 */
	private static final String PATH = MessageReceiverManager.PATH_MSG + "/a1b2/MATCO";

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	private SiteServer site;

	@Before
	public void start() throws Exception
	{
		site = new SiteServer(folder.getRoot());
		System.setProperty("messages.site", site.url());
		launch(launcherIntent());
		// Running the service that launch requested is what schedules the alarm the tests fire.
		runStartedService();
	}

	@After
	public void stop()
	{
		site.close();
		System.clearProperty("messages.site");
	}

	@Test
	public void alarmEveryFiveMinutesPostsEachMessage() throws Exception
	{
		File messages = new File(folder.getRoot(), PATH);
		messages.getParentFile().mkdirs();
		Files.write(messages.toPath(), ("[{\"id\": 4, \"title\": \"Update\", \"description\": \"New version\", \"link\": \"/Updates\"},"
			+ "{\"id\": 9, \"title\": \"Service\", \"description\": \"Tool due\", \"link\": \"/Service/9\"}]").getBytes("UTF-8"));
		setAndroidId("a1b2");

		// 5 × 60 × 1000 = 300000 ms, a five-minute repeat.
		assertEquals(5 * 60 * 1000, alarms().peekNextScheduledAlarm().interval);
		fireAlarm();

		assertEquals(Collections.singletonList(PATH), site.requests);
		StatusBarNotification[] posted = notifications();
		// Sorted by id so the checks don't depend on the order of active notifications; the
		// notification ids equal the message ids 4 and 9.
		Arrays.sort(posted, (a, b) -> a.getId() - b.getId());
		assertEquals(2, posted.length);
		Notification second = posted[1].getNotification();
		assertEquals(4, posted[0].getId());
		assertEquals("Update", posted[0].getNotification().extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals(9, posted[1].getId());
		assertEquals("Service", second.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("Tool due", second.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertEquals(R.drawable.ic_notification, second.getSmallIcon().getResId());

		// Sending the content intent and then idling starts the activity, which is relaunched with
		// that intent to read its link /Service/9.
		second.contentIntent.send();
		shadowOf(Looper.getMainLooper()).idle();
		Intent tap = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(MatcoDiagnostic.class.getName(), tap.getComponent().getClassName());
		assertEquals("/Service/9", startupLink(launch(tap)));
	}

	@Test
	public void noAndroidIdRequestsNothing()
	{
		// With no device id, firing the alarm makes no request at all.
		setAndroidId(null);
		fireAlarm();

		assertEquals(Collections.emptyList(), site.requests);
	}

	@Test
	public void missingMessagesPostNothing()
	{
		setAndroidId("a1b2");
		// No file was written, so the server answers 404; the request is still made, but nothing
		// is posted.
		fireAlarm();

		assertEquals(Collections.singletonList(PATH), site.requests);
		assertEquals(0, notifications().length);
	}
}
