package com.telnera.mobile.util;

import android.os.Build;

/**
 * Utility class for the application
 *
 */
public class AppUtil 
{
	// Package level classes representing base classes of each version of the runtime application
	private static final String BASE_CLASS_MDMAXLITE  = "com.telnera.mobile.diagnostic.mdmaxlite.MatcoDiagnosticMAXLITE";
	private static final String BASE_CLASS_MDMAXFLEX  = "com.telnera.mobile.diagnostic.mdmaxflex.MatcoDiagnosticMAXFLEX";
	private static final String BASE_CLASS_MDMAX3     = "com.telnera.mobile.diagnostic.mdmax3.MatcoDiagnosticMAX3";
	private static final String BASE_CLASS_MDMAX4     = "com.telnera.mobile.diagnostic.mdmax4.MatcoDiagnosticMAX4";
	private static final String BASE_CLASS_MDMAX3HD   = "com.telnera.mobile.diagnostic.mdmax3hd.MatcoDiagnosticMAX3HD";
	private static final String BASE_CLASS_MDMAXME    = "com.telnera.mobile.diagnostic.MatcoDiagnostic";
	
	/**
	 * Determines the base class at runtime by attempting to load the class loader 
	 * on all known runtime application versions
	 * 
	 * @return Class the specific base class of the running application
	 *
	 */
	public static Class getBaseClass()
	{
		Class baseClass = null;
					
		// baseClass is always null here, so the MAX3 probe always runs.
		if (baseClass == null)
		{
			baseClass = getMax3BaseClass();
		}
		
		if (baseClass == null)
		{
			baseClass = getMax3HDBaseClass();
		}

		if (baseClass == null)
		{			
			baseClass = getMax4BaseClass();
		}
		
		if (baseClass == null)
		{			
			baseClass = getMaxFlexBaseClass();
		}
		
		if (baseClass == null)
		{			
			baseClass = getMaxLiteBaseClass();
		}
		
		if (baseClass == null)
		{			
			baseClass = getMaxMeBaseClass();
		}

		return baseClass;
	}

	/**
	 * Returns true if running application version is MAX3
	 * 
	 * @return boolean true if running application version is MAX3, false otherwise
	 *
	 */
	public static boolean isMax3App()
	{
		// Each isXxxApp check loads its class by name on every call. More than one can be true if
		// several variant classes are present.
		return (getMax3BaseClass() != null) ? true : false ;
	}

	/**
	 * Returns true if running application version is MAX3HD
	 * 
	 * @return boolean true if running application version is MAX3HD, false otherwise
	 *
	 */
	public static boolean isMax3HDApp()
	{
		return (getMax3HDBaseClass() != null) ? true : false ;
	}

	/**
	 * Returns true if running application version is MAX4
	 * 
	 * @return boolean true if running application version is MAX4, false otherwise
	 *
	 */
	public static boolean isMax4App()
	{
		return (getMax4BaseClass() != null) ? true : false ;
	}
	
	/**
	 * Returns true if running application version is MAXFLEX
	 * 
	 * @return boolean true if running application version is MAXFLEX, false otherwise
	 *
	 */
	public static boolean isMaxFlexApp()
	{
		return (getMaxFlexBaseClass() != null) ? true : false ;
	}

	/**
	 * Returns true if running application version is MAXLITE
	 * 
	 * @return boolean true if running application version is MAXLITE, false otherwise
	 *
	 */
	public static boolean isMaxLiteApp()
	{
		return (getMaxLiteBaseClass() != null) ? true : false ;
	}

	/**
	 * Returns true if running application version is MAXME
	 * 
	 * @return boolean true if running application version is MAXME, false otherwise
	 *
	 */
	public static boolean isMaxMeApp()
	{
		return (getMaxMeBaseClass() != null) ? true : false ;
	}
	
	/*
	 * Attempts to get MAX3 base class
	 */
	private static Class getMax3BaseClass()
	{
		return getClassById(BASE_CLASS_MDMAX3);
	}
	
	/*
	 * Attempts to get MAX3HD base class
	 */
	private static Class getMax3HDBaseClass()
	{
		return getClassById(BASE_CLASS_MDMAX3HD);
	}
	
	/* 
	 * Attempts to get MAX4 base class
	 */
	private static Class getMax4BaseClass()
	{
		return getClassById(BASE_CLASS_MDMAX4);
	}
	
	/*
	 * Attempts to get MAXFLEX base class
	 */
	private static Class getMaxFlexBaseClass()
	{
		return getClassById(BASE_CLASS_MDMAXFLEX);
	}
	
	/* 
	 * Attempts to get MAXLITE base class
	 */
	private static Class getMaxLiteBaseClass()
	{
		return getClassById(BASE_CLASS_MDMAXLITE);
	}
	
	/* 
	 * Attempts to get MAXME base class
	 */
	private static Class getMaxMeBaseClass()
	{
		return getClassById(BASE_CLASS_MDMAXME);
	}
	
	/*
	 * Attempts to get base class
	 */
	private static Class getClassById(String id)
	{
		Class idClass = null;
		
		try
		{
			// Class.forName also initializes the class. Any Exception means "not this variant".
			// Linkage problems are Errors, not Exceptions, so they propagate.
			idClass = Class.forName(id);
		}
		catch (Exception ex)
		{
			// do nothing. we do not expect any of the classes to load on all devices 
		}
		
		return idClass;
	}
	
	/**
	 * Returns true if the minimum OS version is Lollipop
	 * 
	 * @return boolean true if the os version is Lollipop or higher
	 *
	 */
	public static boolean isMinOSLollipop()
	{
		// Lollipop is API level 21.
		return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) ? true : false ;
	}
}
