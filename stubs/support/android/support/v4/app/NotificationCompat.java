/*
 * Stand-in for the Android support library's NotificationCompat, which no registry here serves with the members the
 * app calls: only those members, building a real android.app.Notification.
 */
package android.support.v4.app;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.net.Uri;

public class NotificationCompat
{
	public static class Builder
	{
		private final Notification.Builder builder;

		public Builder(Context context)
		{
			builder = new Notification.Builder(context);
		}

		public Builder setSmallIcon(int icon)
		{
			builder.setSmallIcon(icon);
			return this;
		}

		public Builder setContentTitle(CharSequence title)
		{
			builder.setContentTitle(title);
			return this;
		}

		public Builder setContentText(CharSequence text)
		{
			builder.setContentText(text);
			return this;
		}

		public Builder setAutoCancel(boolean autoCancel)
		{
			builder.setAutoCancel(autoCancel);
			return this;
		}

		public Builder setSound(Uri sound)
		{
			builder.setSound(sound);
			return this;
		}

		public Builder setContentIntent(PendingIntent intent)
		{
			builder.setContentIntent(intent);
			return this;
		}

		/**
		 * Passed straight to the platform; the support library drops color below API 21.
		 */
		public Builder setColor(int argb)
		{
			builder.setColor(argb);
			return this;
		}

		public Notification build()
		{
			return builder.build();
		}
	}
}
