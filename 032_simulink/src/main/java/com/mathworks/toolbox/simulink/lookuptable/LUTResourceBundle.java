package com.mathworks.toolbox.simulink.lookuptable;

import java.util.ResourceBundle;

/**
 * Static access to the lookup table resource bundle
 *
 */
class LUTResourceBundle
{
	static ResourceBundle bundle = null;

	static
	{
		// The bundle loads once at class initialisation. If it is missing,
		// MissingResourceException surfaces as ExceptionInInitializerError on first use.
		bundle = ResourceBundle.getBundle("com.mathworks.toolbox.simulink.lookuptable.resources.RES_lut");
	}

	/*
	* Private constructor, no instances
	*/
	private LUTResourceBundle() {}

	/**
	 * Fetch the bundle (for internationalisation)
	 *
	 * @param	bname is the name of the bundle (not used)
	 *
	 * @return	ResourceBundle is the lookup table ResourceBundle
	 */
	public static ResourceBundle getLUTBundle(String bname)
	{
		return bundle;
	}

	/**
	 * Get the strings (for internationalisation)
	 *
	 * @param	key is the bundle key of the resource
	 *
	 * @return	String is the requested string (or a missing resource string)
	 */
	public static String getString(String key)
	{
		String string = null;
		// A missing key yields a "MISSING RESOURCE" text instead of null, so callers can use the
		// result directly.
		try	{
			string = bundle.getString(key);
		}
		catch(Exception e) {
			string = "MISSING RESOURCE: " + key;
		}
		return string;
	}

}
