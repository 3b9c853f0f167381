/*
 * Cordova plugin with one action, "startMessageService", which starts the message service from
 * page JavaScript and reports success. Any other action returns false.
 */
package com.telnera.mobile.util;

import android.content.Context;
import android.content.Intent;

import com.telnera.mobile.messaging.MessageReceiverService;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

/*
 * Cordova plugin to support starting message service programatically
 */
public class AppControlPlugin extends CordovaPlugin {

	@Override
	public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException 
	{
 		boolean retVal = false;
		
		if (action.equals("startMessageService"))
		{
			startMessageService(callbackContext);
			// Returning true tells Cordova the action was handled. False makes Cordova report an
			// invalid action to the JavaScript caller.
			retVal = true;
		}
		
		return retVal;
	}
	/*
	 * Start messaging service from JavaScript code
	 */
	public void startMessageService(CallbackContext callbackContext)
	{
		Context context = cordova.getActivity().getApplicationContext();
		Intent i = new Intent(context.getApplicationContext(), MessageReceiverService.class);
		context.startService(i); 
		
		// Success is reported as soon as startService returns, not when the service is actually
		// running.
		callbackContext.success("Message service started successfully");
	}

}
