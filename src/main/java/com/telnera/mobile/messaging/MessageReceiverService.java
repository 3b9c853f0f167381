package com.telnera.mobile.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/*
 * Service that sets the repeating alarm polling for messages
 */
public class MessageReceiverService extends Service 
{
	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		new MessageReceiverManager().setRepeat(this);
		// START_STICKY has the system recreate a killed service, which sets the alarm again.
		return START_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent)
	{
		return null;
	}
}
