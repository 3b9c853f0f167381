/*
 * Cordova plugin that answers four page requests: whether a package is installed, that package's
 * version name and code, the device serial number, and the Android ID. The two package queries
 * share getAppInfo, which turns an unknown package into null. The serial number is the name of a
 * directory under external storage, and its parent folder depends on which variant AppUtil
 * detects. Each request reports through the callback with success or error, and unknown actions
 * return false.
 */
package com.telnera.mobile.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.provider.Settings;

import java.io.File;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * Cordova plugin to retrieve device information
 */
public class DeviceInfoPlugin extends CordovaPlugin {
		
	private String DIR_LAUNCH_MDMAXLITE = "cnlaunch/MaxLite/";
	private String DIR_LAUNCH_MDMAXFLEX = "cnlaunch/MaxFlex/";
	private String DIR_LAUNCH_MDMAX3 	= "cnlaunch/Maximus3.0/";
	private String DIR_LAUNCH_MDMAX3HD 	= "cnlaunch/Maximus3.0/";
	private String DIR_LAUNCH_MDMAX4 	= "cnlaunch/Maximus4.0/";
	private String DIR_LAUNCH_MDMAXME 	= "cnlaunch/maxme/";
	/**
	 * A subdirectory counts as a serial number only if its name starts with this prefix.
	 */
	private String DIR_SN_PREFIX		= "98";
	
	
	@Override
	public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException 
	{
		boolean retVal = false;
		
		if (action.equals("getAppAvailability")) 
		{
			// args.getString(0) throws JSONException when no package name is passed, before
			// anything is reported.
			getAppAvailability(args.getString(0), callbackContext);	
			retVal = true;
		}
		else if (action.equals("getAppVersionInfo")) 
		{
			getAppVersionInfo(args.getString(0), callbackContext);
			retVal = true;
		}
		else if (action.equals("getDeviceSerialNumber")) 
		{
			getDeviceSerialNumber(callbackContext);
			retVal = true;
		}
		else if (action.equals("getDeviceUniqueID")) 
		{
			getDeviceUniqueID(callbackContext);
			retVal = true;
		}
		
		return retVal;
	}	
	/*
	 * Check if an application is included in current device
	 */
	private void getAppAvailability(String uri, CallbackContext callbackContext) 
	{
		// get the application info
		PackageInfo pi = getAppInfo(uri);

		// If the application info is found, then success is called. Otherwise, error.
		if (pi != null) 
		{
			callbackContext.success();
		}
		else 
		{
			callbackContext.error("App " + uri + " not found");
		}
	}
	/*
	 * Return application version info
	 */
	private void getAppVersionInfo(String uri, CallbackContext callbackContext) 
	{
		// get the application info
		PackageInfo pi = getAppInfo(uri);

		// If the application info is found, then success is called. Otherwise, error.
		if (pi != null)
		{
			JSONObject versionInfoObject = new JSONObject();
			try 
			{
				versionInfoObject.put("versionName", pi.versionName);
				// versionCode goes in as a JSON number. A null versionName removes the key instead
				// of storing null.
				versionInfoObject.put("versionCode", pi.versionCode);
				
				callbackContext.success(versionInfoObject);
			} 
			catch (JSONException e) 
			{
				callbackContext.error("Unable to retrieve version info for app " + uri);
			}
		}
		else
		{
			callbackContext.error("Unable to locate app " + uri);
		}
	}
	
	/*
	 * Returns the device serial number based on device directory structure
	 */
	private void getDeviceSerialNumber(CallbackContext callbackContext)
	{
		String dirLaunch = null, serialNumber = null;
		
		// Variants are tried in a fixed order and the first match wins. MAX3 and MAX3HD map to the
		// same directory.
		if (AppUtil.isMax3App())
		{
			dirLaunch = DIR_LAUNCH_MDMAX3;
		}
		else if (AppUtil.isMax3HDApp())
		{
			dirLaunch = DIR_LAUNCH_MDMAX3HD;
		}
		else if (AppUtil.isMax4App())
		{
			dirLaunch = DIR_LAUNCH_MDMAX4;
		}
		else if (AppUtil.isMaxFlexApp())
		{
			dirLaunch = DIR_LAUNCH_MDMAXFLEX;
		}
		else if (AppUtil.isMaxLiteApp())
		{
			dirLaunch = DIR_LAUNCH_MDMAXLITE;
		}
		else if (AppUtil.isMaxMeApp())
		{
			dirLaunch = DIR_LAUNCH_MDMAXME;
		}
		
		if (dirLaunch != null)
		{
			// The path is the external storage root plus the variant folder. For example, with
			// root /sdcard the MaxLite path is /sdcard/cnlaunch/MaxLite/.
			String sdCardDir = Environment.getExternalStorageDirectory().getPath();
			String serialNoDir = sdCardDir + "/" + dirLaunch;
			int i;
		
			File dirLaunchFile = new File(serialNoDir);
			// listFiles returns null when the path is missing or is not a directory. serialNumber
			// then stays null and the error reply is sent.
			File[] dirLaunchFiles = dirLaunchFile.listFiles();
			
			if (dirLaunchFiles != null) 
			{  
				// listFiles guarantees no order, so when several directories match, the first one
				// listed is returned.
				for (i = 0; i < dirLaunchFiles.length; i++) 
				{  			
					if (dirLaunchFiles[i].isDirectory()) // we only expect directory names for serial numbers
					{
						String fileName = dirLaunchFiles[i].getName();
						// indexOf == 0 means the name starts with the prefix. "98A1" matches, but
						// "1983" does not.
						if (fileName.indexOf(DIR_SN_PREFIX) == 0)
						{
							serialNumber = fileName;
							break;
						}
					}
				}  
			} 
		}
		
		// An error is sent if no variant was detected, the folder is absent, or no subdirectory
		// matched.
		if (serialNumber != null && !serialNumber.trim().equals(""))
		{
			callbackContext.success(serialNumber);
		}
		else
		{
			callbackContext.error("Unable to locate serial number on device");
		}
	}
	
	/*
	 * Returns the device unique ID
	 */
	private void getDeviceUniqueID(CallbackContext callbackContext)
	{
		Context context = cordova.getActivity().getApplicationContext();
		String uniqueId = Settings.Secure.getString(context.getContentResolver(),Settings.Secure.ANDROID_ID); 
		
		// A null or blank Android ID is reported as an error rather than returned.
		if (uniqueId != null && !uniqueId.trim().equals(""))
		{
			callbackContext.success(uniqueId);
		}
		else
		{
			callbackContext.error("Unable to locate unique ID on device");
		}
	}
	
	private PackageInfo getAppInfo(String uri)
	{
		Context ctx = cordova.getActivity().getApplicationContext();
		PackageManager pm = ctx.getPackageManager();
		PackageInfo pi = null;
		
		try
		{
			// An unknown package throws NameNotFoundException. Mapping it to null makes both
			// callers send their error reply.
			pi = pm.getPackageInfo(uri, PackageManager.GET_ACTIVITIES);
		} 
		catch (PackageManager.NameNotFoundException e) 
		{
			pi = null;
		}
		return pi;
	}
}
