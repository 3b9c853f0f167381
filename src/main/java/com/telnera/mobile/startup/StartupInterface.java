/*
 * Page JavaScript uses this object to turn the launching intent into the route to open first. A
 * fix action for the detected variant gives /Fix/serial/vin/dtc, and a crash action gives
 * /Crash/serial. Any other intent can supply a ready-made route in the "link" extra. Otherwise, or
 * when required extras are missing, the result is "/". The action strings that count as fix or
 * crash depend on which variant class AppUtil can load.
 */
package com.telnera.mobile.startup;

import android.content.Intent;
import android.os.Bundle;
import android.webkit.JavascriptInterface;

import com.telnera.mobile.util.AppUtil;

/*
 * Interface to process Javascript object interaction upon startup
 */
public class StartupInterface 
{
	/**
	 * The intent is captured once at construction, so intents delivered later are not seen here.
	 */
	private Intent intent;
	
	// Version specific actions
	public static final String ACTION_STARTMAXFIX_MDMAX3 = "com.telnera.mobile.diagnostic.mdmax3.ACTION_STARTMAXFIX";
	public static final String ACTION_STARTMAXFIX_MDMAXFLEX = "com.telnera.mobile.diagnostic.mdmaxflex.ACTION_STARTMAXFIX";
	public static final String ACTION_STARTMAXFIX_MDMAXLITE = "com.telnera.mobile.diagnostic.mdmaxlite.ACTION_STARTMAXFIX";
	public static final String ACTION_STARTMAXFIX_MDMAX4 = "com.telnera.mobile.diagnostic.mdmax4.ACTION_STARTMAXFIX";

	public static final String ACTION_STARTMAXCRASH_MDMAX3 = "com.telnera.mobile.diagnostic.mdmax3.ACTION_STARTMAXCRASH";
	public static final String ACTION_STARTMAXCRASH_MDMAXFLEX = "com.telnera.mobile.diagnostic.mdmaxflex.ACTION_STARTMAXCRASH";
	public static final String ACTION_STARTMAXCRASH_MDMAXLITE = "com.telnera.mobile.diagnostic.mdmaxlite.ACTION_STARTMAXCRASH";
	
	public static final String EXTRA_SERIALNUMBER = "serialNo";
	public static final String EXTRA_DTC = "dtc";
	public static final String EXTRA_VIN = "vin";
	public static final String EXTRA_LINK = "link";
	
	public StartupInterface(Intent intent)
	{
		this.intent = intent;
	}
	
    /**
     * WebView calls this from its own thread, not the UI thread, and the method reads only the
     * captured intent.
     */
    @JavascriptInterface
    public String getStartupLink() 
    {
    	String startupLink = "/";
    	    	
		if (intent != null)
		{
			Bundle extras = intent.getExtras();
		
			if (extras != null)
			{
				String action = intent.getAction();				
				// The fix action is checked before the crash action, and a null action skips both
				// checks.
				if (action != null && action.equals(getStartMaxFixAction()))
				{
					String dtc = extras.getString(EXTRA_DTC);
					String vin = extras.getString(EXTRA_VIN);
					String serialNumber = extras.getString(EXTRA_SERIALNUMBER);
					
					// Use placeholders for missing DTC or VIN
					if (dtc == null || dtc.trim().equals(""))
						dtc = "NULL";
					if (vin == null || vin.trim().equals(""))
						vin = "NULL";
					
					// Only a missing serial number can still fall back to "/" here. For example,
					// serial 9812, a blank VIN and DTC P0300 give /Fix/9812/NULL/P0300.
					if (dtc != null && vin != null && serialNumber != null)
					{
						startupLink = "/Fix/" + serialNumber + "/" + vin + "/" + dtc;
					}
				}
				else if (action != null && action.equals(getStartMaxCrashAction()))
				{
					String serialNumber = extras.getString(EXTRA_SERIALNUMBER);
					if (serialNumber != null)
					{
						startupLink = "/Crash/" + serialNumber;
					}
				}
				else
				{
					// Any other action, including a null one, uses the "link" extra, which
					// ShowMessage sets from the notification's message.
					String screenLink = extras.getString(EXTRA_LINK);
					if (screenLink != null)
					{
						startupLink = screenLink;
					}
				}
			}
		}
    	
    	return startupLink;
    } 
    
    /**
     * Returns the fix action of the first variant class found, checked in the order MAX3, MAXFLEX,
     * MAXLITE, MAX4, or an empty string if none loads.
     */
    private String getStartMaxFixAction()
    {
    	String maxFixAction = "";
    	
    	if (AppUtil.isMax3App())
    	{
    		maxFixAction = ACTION_STARTMAXFIX_MDMAX3;
    	}
    	else if (AppUtil.isMaxFlexApp())
    	{
    		maxFixAction = ACTION_STARTMAXFIX_MDMAXFLEX;
    	}
    	else if (AppUtil.isMaxLiteApp())
    	{
    		maxFixAction = ACTION_STARTMAXFIX_MDMAXLITE;
    	}
    	else if (AppUtil.isMax4App())
    	{
    		maxFixAction = ACTION_STARTMAXFIX_MDMAX4;
    	}
    	
    	return maxFixAction;
    }
    
    /**
     * Does the same lookup for crash actions, covering only MAX3, MAXFLEX and MAXLITE. Any other
     * variant gets an empty string.
     */
    private String getStartMaxCrashAction()
    {
    	String maxCrashAction = "";
    	
    	if (AppUtil.isMax3App())
    	{
    		maxCrashAction = ACTION_STARTMAXCRASH_MDMAX3;
    	}
    	else if (AppUtil.isMaxFlexApp())
    	{
    		maxCrashAction = ACTION_STARTMAXCRASH_MDMAXFLEX;
    	}
    	else if (AppUtil.isMaxLiteApp())
    	{
    		maxCrashAction = ACTION_STARTMAXCRASH_MDMAXLITE;
    	}
    	
    	return maxCrashAction;
    }
}
