package com.mathworks.toolbox.simulink.sfunbuilder;

import java.util.ResourceBundle;

/**
 *  SfunBuilderResourceBundle is used internally by SfunBuilder to retrieve
 *  message strings based on message ids.
 */
 
class SfunBuilderResourceBundle
{
    static ResourceBundle bundle = null;

    static {
        // Loaded once per class load. If the bundle is missing, getBundle throws and class
        // initialization fails.
        bundle = ResourceBundle.getBundle("com.mathworks.toolbox.simulink.sfunbuilder.resources.RES_SfunBuilder");
    }

    private SfunBuilderResourceBundle(){
    }

    public static ResourceBundle getSfunBuilderBundle(String messageFlags) {
        // Always returns the single shared bundle.
        return bundle;
    }
    
    // Message table look-up.
	public static String getString(String key)
	{
		String message = null;
                try { message = bundle.getString(key);}
                catch (Exception e) { message = "MISSING RESOURCE: " + key; }

                return message;
	}

}
