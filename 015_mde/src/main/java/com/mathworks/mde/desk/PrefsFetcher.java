/*
 * Gathers the preference panels contributed to the desktop and turns each into a flat map of
 * string properties, which go either to a caller-supplied Handler or onto PREFS_CHANNEL through
 * the message service. Loading is asynchronous: getPreferenceList waits for ContributedToolsLoader
 * and builds the list in its completion callback. buildPreferenceList uses processLabel for
 * localized labels, processHelpData for documentation links and getResourceBundleContents for
 * searchable keyword text.
 */
package com.mathworks.mde.desk;

import com.mathworks.fl.i18n.XMLMessageSystem;
import com.mathworks.help.helpui.DocPage;
import com.mathworks.help.helpui.DocRoot;
import com.mathworks.help.helpui.DocUrlParser;
import com.mathworks.html.Url;
import com.mathworks.messageservice.MessageServiceFactory;
import com.mathworks.mlwidgets.help.CSHelpTopicMap;
import com.mathworks.mlwidgets.help.DocCenterDocConfig;
import com.mathworks.util.Log;
import com.mathworks.widgets.desk.PreferencePanel;

import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;

public class PrefsFetcher {

    public static final String PREFS_CHANNEL = "/jsdesktop/PrefsChannel";
    /**
     * Code type whose panels keep their resource bundle name as is; it is compared
     * case-insensitively.
     */
    public static final String PREFS_CODE_TYPE = "JavaScript";

    public static interface Handler {

        void handlePreferenceList(List<Map<String,String>> panels);

    }

    /**
     * Builds the list asynchronously and publishes it on PREFS_CHANNEL once the contributed tools
     * have loaded.
     */
    public static void publishPreferenceList() {
        getPreferenceList(new Handler() {
            @Override
            public void handlePreferenceList(List<Map<String, String>> panels) {
                MessageServiceFactory.getMessageService().publish(PREFS_CHANNEL, panels);
            }
        });
    }

    /**
     * Returns at once; the handler runs later from the loader's callback with the finished list.
     */
    public static void getPreferenceList(final Handler handler) {

        ContributedToolsLoader.load(new ContributedToolsLoader.DoneListener() {
            @Override
            public void loadingDone(ContributedTools tools) {
                handler.handlePreferenceList(buildPreferenceList(tools));
            }
        });

    }


    /**
     * Builds one map per panel in the tools' order; getters returning null leave null values,
     * which HashMap accepts.
     */
    public static List<Map<String, String>> buildPreferenceList(ContributedTools tools) {

        //Get PreferencesPanels List
        List<PreferencePanel.Tool> panelsList = tools.getPreferencePanels();
        List<Map<String, String>> mList = new ArrayList<Map<String, String>>();

        for (PreferencePanel.Tool panel: panelsList) {
            //Create a hashmap object for every panel
            //To ensure every panel is having its own hashmap
            Map<String, String> mMap = new HashMap<String, String>();

            mMap.put("label", processLabel(panel));
            mMap.put("source", panel.getiSource());
            // The id entry holds the same localized label as label, not the raw panel id.
            mMap.put("id", processLabel(panel));

            mMap.put("codeType", panel.getiCodeType());
            mMap.put("parent", panel.getiParentLabel());
            mMap.put("keywords", panel.getiI18nPath());
            mMap.put("hasChildren", panel.getiHasChildren());
            mMap.put("type", panel.getiType());
            mMap.put("showByDefault", panel.getiShowByDefault());
            mMap.put("help", processHelpData(panel));

            // A blank or missing i18n path adds no entry under the panel id.
            if(panel.getiI18nPath() != null) {
                String resourceBundleName = panel.getiI18nPath().trim();
                if(!resourceBundleName.isEmpty()) {
                    // JavaScript panels store the trimmed bundle name under the panel id, leaving
                    // lookup to their own code.
                    if (panel.getiCodeType() != null && (panel.getiCodeType().toLowerCase().equals(PrefsFetcher.PREFS_CODE_TYPE.toLowerCase()))) {
                        mMap.put(panel.getiId(), resourceBundleName);
                    } else {

                        // Capitalizes the first character before loading, so a path of " myPrefs "
                        // becomes "MyPrefs".
                        String i18nPath = resourceBundleName.substring(0,1).toUpperCase(Locale.getDefault()) + resourceBundleName.substring(1);
                        try {
                            ResourceBundle labelsBundle = XMLMessageSystem.getBundle(i18nPath);
                            String resourceBundleContent = getResourceBundleContents(labelsBundle, labelsBundle.getKeys());
                            mMap.put(panel.getiId(), resourceBundleContent);
                        } catch (Exception e) {
                            Log.logException(e);
                        }

                    }
                }
            }

            //Add each hashmap to arraylist
            //For every panel a hashmap is added which will have its respective values
            mList.add(mMap);
        }
        return mList;
    }

    /**
     * Returns contents of the resource bundle as a single long string.
     * Caveat is that this is a very brute force way of accessing content.
     * Used from all preferences of a tab when i18nPath is specified for the tab.
     * Crude form of fetching all potential keywords for a tab.
     */
    public static String getResourceBundleContents(ResourceBundle labelsBundle, Enumeration<String> keys) {
        // iterate over all of the keys

        StringBuilder nmbr = new StringBuilder("");

        // Joins every value with a trailing space; values "Font" and "Size" give "Font Size ", and
        // an empty enumeration gives "".
        while (keys.hasMoreElements()) {
            // get the key
            String key = keys.nextElement();
            nmbr.append(labelsBundle.getString(key));
            nmbr.append(" ");
        }
        return nmbr.toString();
    }

    /**
     * Returns the panel id unless a non-JavaScript panel has an i18n path whose bundle holds a key
     * equal to that id, in which case the bundle's text is used; here the path is neither trimmed
     * nor capitalized.
     */
    public static String processLabel(PreferencePanel.Tool panel) {
        String myId = panel.getiId();
        String returnVal = panel.getiId();

        String resourceBundleName = panel.getiI18nPath();

        if (resourceBundleName != null) {
            if (panel.getiCodeType() == null || !panel.getiCodeType().toLowerCase().equals(PrefsFetcher.PREFS_CODE_TYPE.toLowerCase())) {
                ResourceBundle labelsBundle = XMLMessageSystem.getBundle(resourceBundleName);
                if (labelsBundle.containsKey(myId) == true) {
                    returnVal = labelsBundle.getString(myId);

                }
            }
        }

        return returnVal;
    }

    /**
     * Returns "" when there is no help value, when it does not split into exactly three
     * comma-separated parts, or when the mapped id cannot be parsed as a URL.
     */
    public static String processHelpData(PreferencePanel.Tool panel) {
        String helpmapid = panel.getiHelp();
        String helplink = "";

        if (helpmapid != null) {
            List<String> tokens = Arrays.asList(helpmapid.split(","));
            if (!tokens.isEmpty() && tokens.size() == 3) {
                // The first two parts build the topic map and the third is the topic looked up in
                // it, so "a,b,c" maps topic c.
                helpmapid = (new CSHelpTopicMap(tokens.get(0), tokens.get(1))).mapID(tokens.get(2));

                DocUrlParser dup = DocCenterDocConfig.getInstance().getDocUrlParser();

                try {
                    // Resolves the mapped id to a documentation page and builds its link from the
                    // web configuration's doc root.
                    DocPage page = dup.resolve(Url.parse(helpmapid));
                    DocRoot root = DocCenterDocConfig.getWebConfig().getDocRoot();
                    root.buildDocPageUrl(page);
                    helplink = root.buildDocPageUrl(page).toString();
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                }
            }
        }

        return helplink;
    }

}
