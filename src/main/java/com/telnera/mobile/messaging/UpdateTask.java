/*
 * Downloads a JSON array of messages off the main thread and posts one notification per message
 * back on it. doInBackground reads the whole body from the first URL and turns each array element
 * into a Message. It hands the list to onPostExecute, which calls ShowMessage.sendNotification for
 * each one with the stored context. Any failure yields an empty list, so nothing is posted.
 */
package com.telnera.mobile.messaging;

import android.content.Context;
import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.apache.cordova.LOG;
import org.json.JSONArray;
import org.json.JSONObject;

/*
 * Fetches the client's messages from the messages web service and posts a notification for each
 */
public class UpdateTask extends AsyncTask<String, Void, List<Message>> 
{
	private static final String TAG = "UpdateTask";

	private Context context;

	public UpdateTask(Context context)
	{
		this.context = context;
	}

	@Override
	protected List<Message> doInBackground(String... urls)
	{
		List<Message> messages = new ArrayList<Message>();

		try
		{
			HttpURLConnection connection = (HttpURLConnection) new URL(urls[0]).openConnection();
			ByteArrayOutputStream body = new ByteArrayOutputStream();

			try (InputStream in = connection.getInputStream())
			{
				byte[] bytes = new byte[8192];
				// read returns -1 at end of stream, and only the n bytes actually read are copied.
				for (int n = in.read(bytes); n != -1; n = in.read(bytes))
				{
					body.write(bytes, 0, n);
				}
			}
			finally
			{
				connection.disconnect();
			}

			JSONArray array = new JSONArray(body.toString("UTF-8"));
			for (int i = 0; i < array.length(); i++)
			{
				JSONObject obj = array.getJSONObject(i);
				messages.add(new Message(obj.getInt("id"), obj.getString("title"),
					obj.getString("description"), obj.getString("link")));
			}
		}
		catch (Exception e)
		{
			LOG.e(TAG, "Unable to read messages from " + urls[0], e);
			// Clearing drops messages parsed before the failure, so a bad element at index 3 also
			// stops elements 0 to 2 from being posted.
			messages.clear();
		}

		return messages;
	}

	@Override
	protected void onPostExecute(List<Message> messages)
	{
		for (Message message : messages)
		{
			new ShowMessage().sendNotification(message, context);
		}
	}
}
