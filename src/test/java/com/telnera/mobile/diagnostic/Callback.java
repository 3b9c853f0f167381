package com.telnera.mobile.diagnostic;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.PluginResult;

/* Keeps the result a plugin sends back instead of handing it to the page */
public class Callback extends CallbackContext
{
	public PluginResult result;

	public Callback()
	{
		super("1", null);
	}

	@Override
	public void sendPluginResult(PluginResult pluginResult)
	{
		// Keeps only the latest result; each send replaces the one before.
		result = pluginResult;
	}

	public boolean ok()
	{
		return result.getStatus() == PluginResult.Status.OK.ordinal();
	}
}
