package com.mathworks.mde.desk;

import com.mathworks.fl.i18n.XMLMessageSystem;
import com.mathworks.messageservice.Message;
import com.mathworks.messageservice.MessageService;
import com.mathworks.messageservice.Subscriber;
import com.mathworks.util.Log;
import com.mathworks.widgets.desk.PreferencePanel;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;

/**
 * Gathers the preference search data programmatically to be used 
 * for the JS runtime search
 */
public class SearchPreferences {
	// channel used to transmit preference data
	public static final String PREFS_SEARCH_CHANNEL = "/jsdesktop/PrefsSearchChannel";
	/**
	 * Channel whose published messages make each instance rebuild the search data.
	 */
	public static final String PREFS_SEARCH_DATA_CHANNEL = "/jsdesktop/PrefsSearchDataChannel";
	
	private final Subscriber fPreferenceSubscriber;

    private static MessageService message;
    
    /**
     * Representation of the preference code type being JavaScript
     */
	public static final String PREFS_CODE_TYPE = "JavaScript";
	
	/**
	 * Private constructor used to subscribe to the preferences search data
	 * channel, such that the search data is rebuilt every time the
	 * publisher publishes more data.
	 */
	private SearchPreferences()
	{
		// The subscriber must exist before subscribe is called, so these two steps stay in this
		// order.
		fPreferenceSubscriber = preferenceSubscriber();
		message.subscribe(PREFS_SEARCH_DATA_CHANNEL, fPreferenceSubscriber);
	}

	private Subscriber preferenceSubscriber()
	{
        return new Subscriber()
        {
            public void handle(Message messageRef)
            {
            	//Make method call to rebuild the map storing the new search data
            	getSearchData();
            }
        };
	}

	/**
	 * Method which returns the preferences search data
	 * @return Map of the preferences search data with tool id as the key,
	 * and the search data as the corresponding value.
	 */
	public static Map<String, String> getSearchData()
	{  
		// A new ContributedTools is built on every call, so each rebuild sees the current set of
		// preference panels.
		ContributedTools tools = new ContributedTools();
		List<PreferencePanel.Tool> pTools = tools.getPreferencePanels();
		Map<String, String> helpIdToDescription = new HashMap<String, String>();
		for (PreferencePanel.Tool tool : pTools)
		{
			String iI18nPath = tool.getiI18nPath();
			// Tools with a null or blank i18n path add no entry to the map.
			if(iI18nPath != null && !iI18nPath.trim().isEmpty())
			{
				iI18nPath = iI18nPath.trim();
				// The code type is compared case-insensitively, so "javascript" and "JAVASCRIPT"
				// also match. The trimmed path itself is stored as the search text.
				if(tool.getiCodeType() != null && tool.getiCodeType().toLowerCase().equals(PREFS_CODE_TYPE.toLowerCase()))
				{
					// JavaScript tools supply their search text directly
					helpIdToDescription.put(tool.getiId(), iI18nPath);
				}
				else
				{
					// Must get string from resource bundle
					// Note class files of resource bundles begin with a capital letter by convention so ensure this is the case
					String bundleName = iI18nPath.substring(0, 1).toUpperCase(Locale.ROOT) + iI18nPath.substring(1);
					try
					{
						// A bundle that fails to load is logged and that tool is left out. The
						// other tools are still processed.
						ResourceBundle bundle = XMLMessageSystem.getBundle(bundleName);
						Enumeration<String> bndlKeys = bundle.getKeys();
						String bndlValues = getResourceBundleContents(bundle, bndlKeys);					
						// If two tools share an id, the later one replaces the earlier entry.
						helpIdToDescription.put(tool.getiId(), bndlValues);
					}
					catch(Exception ex)
					{
						Log.logException(ex);
					}
				}
			}
		}
					
		return helpIdToDescription;
	}

	/**
	 * Joins every value the enumeration yields and puts a space after each one. For example, the
	 * values "Font" and "Size" give "Font Size ". An empty enumeration gives "". The enumeration
	 * is used up by this call.
	 */
	public static String getResourceBundleContents(ResourceBundle bundle, Enumeration<String> bndlKeys)
	{
		StringBuilder bndlValues = new StringBuilder("");
		while(bndlKeys.hasMoreElements())
		{
			String key = bndlKeys.nextElement();
			bndlValues.append(bundle.getString(key));
			bndlValues.append(" ");
		}
		return bndlValues.toString();
	}
}
