/*
 * Checks what a launch of the activity does. It requests the message service and loads the bundled
 * index page. It reports a startup link that defaults to / and otherwise echoes a link extra. A
 * cdvStartInBackground extra moves the task to the back.
 */
package com.telnera.mobile.diagnostic;

import static com.telnera.mobile.diagnostic.Launcher.launch;
import static com.telnera.mobile.diagnostic.Launcher.launcherIntent;
import static com.telnera.mobile.diagnostic.Launcher.startupLink;
import static com.telnera.mobile.diagnostic.Launcher.webView;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.telnera.mobile.messaging.MessageReceiverService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MatcoDiagnosticTest
{
	@Test
	public void startsServiceLoadsLaunchPageAndAnswersStartupLink()
	{
		MatcoDiagnostic activity = launch(launcherIntent());

		assertEquals(MessageReceiverService.class.getName(),
			shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
		assertEquals("file:///android_asset/www/index.html", shadowOf(webView(activity)).getLastLoadedUrl());
		assertEquals("/", startupLink(activity));
		// A second launch, carrying a link extra, shows that the extra replaces the default /.
		assertEquals("/Messages/7", startupLink(launch(launcherIntent().putExtra("link", "/Messages/7"))));
	}

	@Test
	public void startInBackgroundMovesTaskToBack()
	{
		MatcoDiagnostic activity = launch(launcherIntent().putExtra("cdvStartInBackground", true));

		assertTrue(shadowOf(activity).isTaskMovedToBack());
	}
}
