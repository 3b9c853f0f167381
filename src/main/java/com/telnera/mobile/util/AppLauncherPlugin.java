/*
 * Cordova plugin whose "launch" action opens an activity of another app. The first argument is a
 * JSON object naming the package, class and intent action. Its optional "extras" map is copied as
 * string extras, and its optional "lists" map of pipe-separated strings becomes string-list
 * extras. Success is sent only after startActivity returns. Failures inside the launch block are
 * printed and return false without answering the callback.
 */
package com.telnera.mobile.util;

import android.content.ComponentName;
import android.content.Intent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppLauncherPlugin extends CordovaPlugin 
{
    private static final String ACTION_LAUNCH = "launch";
    private static final String ARG_ACTION 	= "action";
    private static final String ARG_CLASS 	= "class";
    private static final String ARG_PACKAGE = "package";
    private static final String ARG_EXTRAS  = "extras";
    private static final String ARG_LISTS  = "lists";
    /**
     * This is a regex for String.split, and the pipe is escaped because a bare | means
     * alternation.
     */
    private static final String DELIM_LIST  = "\\|";
    
	@Override
	public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException 
	{
		boolean retVal = false;
		JSONObject extrasObj = null, listsObj = null;
		
		System.out.println("in execute");
		
		// Null or empty args, or any action other than "launch", return false without touching the
		// callback.
		if (args != null && args.length() > 0)
		{		
			if (action.equals(ACTION_LAUNCH))
			{
				JSONObject argsObj  = args.getJSONObject(0);
				
				// extract extra parameters
				if (argsObj.has(ARG_EXTRAS))
				{
					extrasObj  = argsObj.getJSONObject(ARG_EXTRAS);
				}
				
				// extract list parameters
				if (argsObj.has(ARG_LISTS))
				{
					listsObj  = argsObj.getJSONObject(ARG_LISTS);
				}
				
				// All three keys are required. getString throws JSONException when one is missing,
				// and that exception leaves execute because these calls sit outside the try.
				String argAction  = argsObj.getString(ARG_ACTION);
				String argPackage = argsObj.getString(ARG_PACKAGE);
				String argClass   = argsObj.getString(ARG_CLASS);
				
				try
				{

					Intent intent = new Intent();
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.setComponent(new ComponentName(argPackage, argClass));
					intent.setAction(argAction);
					
					if (AppUtil.isMax3App())
					{
						
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					}
					
					if (AppUtil.isMax4App())
					{
						
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					}
					
					// add extra parameters
					if (extrasObj != null)
					{
						Iterator<String> extrasItr = extrasObj.keys();
						
						while (extrasItr.hasNext())
						{
							String key = extrasItr.next();
							// getString converts numbers and booleans to text, so every extra
							// arrives as a String.
							String value = extrasObj.getString(key);
							intent.putExtra(key, value);
							
					    	System.out.println("key = " + key);
					    	System.out.println("value = " + value);
						}
					}
					
					// add list parameters
					if (listsObj != null)
					{
						Iterator<String> listsItr = listsObj.keys();
						
						while (listsItr.hasNext())
						{
							String key = listsItr.next();
							String value = listsObj.getString(key);
							ArrayList<String> list = null;
							
							// For example, "a|b|c" becomes [a, b, c], and "a|b|" becomes [a, b]
							// because split drops trailing empties. An empty string leaves the
							// list null, and null is what gets stored under the key.
							if (value != null && !value.equals(""))
							{
								list = new ArrayList<String>(Arrays.asList(value.split(DELIM_LIST)));
							}
							
							intent.putStringArrayListExtra(key, list);

					    	System.out.println("key = " + key);
					    	System.out.println("value = " + intent.getStringArrayListExtra(key));
						}
					}
					
					cordova.getActivity().startActivity(intent);
					callbackContext.success();
					retVal = true;
					
				} catch (Exception e) {
					// Any failure here, such as no matching activity, is only printed. retVal
					// stays false and the callback gets no reply.
					e.printStackTrace();
				}
			}
		}
		
		return retVal;
	}

}
