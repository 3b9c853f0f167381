/*
 * Builds and posts a system notification for a message. Tapping it opens the activity class that
 * AppUtil finds for the running variant, with the message link in the "link" extra, which
 * StartupInterface turns into the start page.
 */
package com.telnera.mobile.messaging;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;

import com.telnera.mobile.diagnostic.R;
import com.telnera.mobile.util.AppUtil;

import org.apache.cordova.LOG;

public class ShowMessage extends Message 
{
	private static final String TAG = "Testing";

	protected int getSmallIconId() 
	{
		// Lollipop and later use the dedicated notification drawable, and older versions use the
		// launcher icon.
		return AppUtil.isMinOSLollipop() ? R.drawable.ic_notification : R.mipmap.icon;
	}

	/*
	 * Create and send the notification
	 */
	public void sendNotification(Message message, Context baseContext)
	{	
		// AppUtil resolves this by trying to load each known variant activity class in a fixed
		// order, and the first one that loads is used.
		Class baseClass = AppUtil.getBaseClass();
		  
		Intent intent = new Intent(baseContext, baseClass);
		intent.putExtra("link", message.getLink());
		LOG.d(TAG, message.getLink());

		// If the activity is already in the task, CLEAR_TOP removes the activities above it and
		// delivers the intent to it, instead of stacking a new copy.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	    
		// The message ID is both the request code and the notification ID. Each message therefore
		// gets its own PendingIntent and notification, and a message with a repeated ID replaces
		// the earlier one. ONE_SHOT lets the intent fire only once.
		PendingIntent pendingIntent = PendingIntent.getActivity(baseContext, message.getId(),
		  intent, PendingIntent.FLAG_ONE_SHOT);

		Uri defaultSoundUri= RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

		NotificationCompat.Builder notificationBuilder = 
			new NotificationCompat.Builder(baseContext)
			.setSmallIcon(getSmallIconId())
			.setContentTitle(message.getTitle())
			.setContentText(message.getDescription())
			.setAutoCancel(true)
			.setSound(defaultSoundUri)
			.setContentIntent(pendingIntent);

		if (AppUtil.isMinOSLollipop())
		{
			// The accent colour is set only where the Lollipop-style icon above is used.
			notificationBuilder.setColor(Color.BLACK);					
		}
		    
		NotificationManager notificationManager = 
			(NotificationManager) baseContext.getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.notify(message.getId(), notificationBuilder.build());
	}
}
