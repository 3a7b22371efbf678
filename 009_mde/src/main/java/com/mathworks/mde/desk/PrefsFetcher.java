/*
 * Serves the list of contributed preference panels to a JavaScript desktop over a message-service
 * channel. subscribe runs when the connector starts; it listens on the channel and unsubscribes at
 * global shutdown. A publishPreferenceList request loads the contributed tools asynchronously,
 * turns each preference panel into a map of strings with a localized label and a keyword entry,
 * and publishes the list back on the same channel. subscribe must have run before
 * publishPreferenceList, which publishes through the message service it stores.
 */
package com.mathworks.mde.desk;

import com.mathworks.fl.i18n.XMLMessageSystem;
import com.mathworks.matlabserver.connector.api.ConnectorLifecycle;
import com.mathworks.messageservice.Message;
import com.mathworks.messageservice.MessageService;
import com.mathworks.messageservice.MessageServiceFactory;
import com.mathworks.messageservice.Subscriber;
import com.mathworks.util.Log;
import com.mathworks.util.event.GlobalEventListener;
import com.mathworks.util.event.GlobalEventManager;
import com.mathworks.widgets.desk.PreferencePanel;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;

public class PrefsFetcher {
    private static final String PREFS_CHANNEL = "/jsdesktop/PrefsChannel";
    private static final String PREFS_CODE_TYPE = "JavaScript";
    /**
     * Set by subscribe and used by publishPreferenceList; it stays null until subscribe has run.
     */
    private static MessageService fMessageService = null;
        
    private static Subscriber createPreferenceSubscriber() {
        return new Subscriber() {
            public void handle(Message message) {
                String msg_data = (String) message.getData();

                // Only this exact string triggers a publish; other string messages on the channel
                // are ignored.
                if (msg_data.equals("publishPreferenceList")) {
                    publishPreferenceList();
                } 
            }
        };
    }
    
    @ConnectorLifecycle(value=ConnectorLifecycle.Phase.CONNECTOR_STARTED)
    public static void subscribe() {
        final Subscriber preferenceSubscriber = createPreferenceSubscriber();
        fMessageService = MessageServiceFactory.getMessageService();
        fMessageService.subscribe(PREFS_CHANNEL, preferenceSubscriber);

        // The shutdown listener captures the same subscriber instance, so unsubscribe removes
        // exactly the one that was subscribed.
        GlobalEventManager.addListener("shutdown", new GlobalEventListener() {
            public void actionPerformed(String e) {
                fMessageService.unsubscribe(PREFS_CHANNEL, preferenceSubscriber);
            }
        });
    }
    
    public static void publishPreferenceList() {
        PrefsFetcher.getPreferenceList(new PrefsFetcher.Handler() {
            public void handlePreferenceList(List<Map<String,String>> list) {
                fMessageService.publish(PREFS_CHANNEL, list);
            }
        });
    }
    
    public static interface Handler {
        public void handlePreferenceList(List<Map<String, String>>  tools);
    }
    
    /**
     * Returns at once; the list reaches the handler only when ContributedToolsLoader reports that
     * loading is done.
     */
    public static void getPreferenceList(final PrefsFetcher.Handler handler) {
        ContributedToolsLoader.load(new ContributedToolsLoader.DoneListener() {
            public void loadingDone(ContributedTools contributedTools) {
                List<Map<String, String>> preferenceList = buildPreferenceList(contributedTools);
                handler.handlePreferenceList(preferenceList);
            }
        });        
    }

    public static List<Map<String, String>> buildPreferenceList(ContributedTools contributedTools) {
        List<PreferencePanel.Tool> preferences = contributedTools.getPreferencePanels();
        List<Map<String, String>> toolList = new ArrayList<Map<String, String>>();
        
        for (PreferencePanel.Tool t : preferences) {
            Map<String, String> toolMap = new HashMap<String, String>();
            
            // label and id both receive the localized label from processLabel, not the raw id, and
            // each call loads the bundle separately.
            toolMap.put("label", processLabel(t));
            toolMap.put("source", t.getiSource());
            toolMap.put("id", processLabel(t));
            toolMap.put("codeType", t.getiCodeType());
            toolMap.put("parent", t.getiParentLabel());
            // This entry holds the raw i18n path; the resolved keyword text goes into an extra
            // entry keyed by the tool's id.
            toolMap.put("keywords", t.getiI18nPath());
            toolMap.put("hasChildren", t.getiHasChildren());
            toolMap.put("type", t.getiType());
            toolMap.put("showByDefault", t.getiShowByDefault());
            toolMap.put("help", t.getiHelp());

            if (t.getiI18nPath() != null) {   
                String i18nPath = t.getiI18nPath().trim();
               
                if (!i18nPath.isEmpty()) {
                    // JavaScript tools, compared case-insensitively, get the trimmed path itself
                    // as their id entry. Other tools have the path's first character upper-cased,
                    // so that myPrefs becomes MyPrefs, and get every value in that bundle, joined,
                    // as keywords.
                    if (t.getiCodeType() != null && t.getiCodeType().toLowerCase().equals(PREFS_CODE_TYPE.toLowerCase())) {
                        toolMap.put(t.getiId(), i18nPath);
                    } else {

                        i18nPath = i18nPath.substring(0, 1).toUpperCase(Locale.ROOT) + i18nPath.substring(1);
                        try {
                            ResourceBundle keywords = XMLMessageSystem.getBundle(i18nPath);
                            String keywordsStr = getResourceBundleContents(keywords, keywords.getKeys());
                            toolMap.put(t.getiId(), keywordsStr);
                        } catch (Exception e) {
                            Log.logException(e);
                        }
                    }
                }
            }
            
            toolList.add(toolMap);
            
        }
        return toolList;        
    }
    
    /**
     * Each value is followed by one space, so values a and b give "a b "; an empty enumeration
     * gives an empty string. Values appear in the order the enumeration returns the keys.
     */
    public static String getResourceBundleContents(ResourceBundle resourceBundle, Enumeration<String> keysEnum) {
        StringBuilder keywords = new StringBuilder("");
        
        while (keysEnum.hasMoreElements()) {
            String k = keysEnum.nextElement();
            keywords.append(resourceBundle.getString(k));
            keywords.append(" ");
        }
        
        return keywords.toString();
    }
    
    /**
     * Falls back to the raw id for JavaScript tools, for tools with no i18n path, when the
     * bundle cannot be loaded, or when the bundle lacks the id. Here the path is used untrimmed
     * and without the capitalization applied in buildPreferenceList.
     */
    public static String processLabel(PreferencePanel.Tool t) {
        String id = t.getiId();
        String label = t.getiId();
        String i18nPath = t.getiI18nPath();
        
        // A null code type counts as non-JavaScript, as in buildPreferenceList.
        if (i18nPath != null && (t.getiCodeType() == null || !t.getiCodeType().toLowerCase().equals(PREFS_CODE_TYPE.toLowerCase()))) { 
            // A failure here is logged and the raw id is kept as the label.
            try {
                ResourceBundle keywords = XMLMessageSystem.getBundle(i18nPath);
                // containsKey avoids the MissingResourceException that getString throws for an
                // absent key.
                if (keywords.containsKey(id)) {
                    label = keywords.getString(id);
                }
            } catch (Exception e) {
                Log.logException(e);
            }
        }
        
        return label;
    }
}
