/*
 * Polls for messages. On each broadcast, onReceive builds a per-device message URL from the
 * Android ID and hands it to an UpdateTask. setRepeat schedules that same broadcast to this
 * receiver every five minutes, so the two methods together form the polling loop.
 */
package com.telnera.mobile.messaging;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

public class MessageReceiverManager extends BroadcastReceiver 
{
	public static final String PATH_SITE = "https://www.diag-vendor.example";
	public static final String PATH_MSG = 
		"/ws/diag-ws-root/Diagnostic/Applications/App/Info/Messages";
	
	public MessageReceiverManager()
	{
	}
	
	@Override
	public void onReceive(Context context, Intent intent) 
	{
		String clientId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		String clientType = "MATCO";
		
		if (clientId != null)
		{
			// The host can be overridden through the "messages.site" system property. The URL then
			// ends in the device's Android ID followed by the fixed client type.
			String urlString = System.getProperty("messages.site", PATH_SITE) + PATH_MSG + "/" + clientId + "/" + clientType;
			
			UpdateTask updater = new UpdateTask(context);
		    updater.execute(urlString);
		}
		
	}

	public void setRepeat(Context context) 
	{
		int INTERVAL = 1000 * 60 * 5; // 5 minutes
		
		AlarmManager am=(AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
		Intent i=new Intent(context, MessageReceiverManager.class);
		// Request code 0 and an identical intent give the same PendingIntent on every call, so
		// setRepeating replaces the earlier alarm instead of adding a second one.
		PendingIntent pi=PendingIntent.getBroadcast(context, 0, i, 0);
		
		// The first alarm fires at once (the current time), and RTC_WAKEUP wakes the device for
		// each later one.
		am.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(), 
			INTERVAL, pi);
	}
	
}
