/*
 * Keeps static, process-wide state for the JavaScript help browser: the open clients in insertion
 * order, the active one, a stack of URLs from closed tabs, and ChangeListeners told when the
 * active tab changes. The state methods synchronize on the class, the tab and listener sets are
 * also synchronized wrappers, and both are copied before iteration. getHelpBrowserTabShowingUrl
 * compares URLs only after normalising both sides the same way. For web addresses, that strips the
 * release from the path and passes the result through the rule handler built from the two
 * navigation rules.
 */
package com.mathworks.mde.help;

import com.mathworks.help.helpui.DocConfig;
import com.mathworks.help.helpui.DocUrlNavigationRuleHandler;
import com.mathworks.help.helpui.DocUrlType;
import com.mathworks.help.helpui.HelpBrowserUtils;
import com.mathworks.html.Url;
import com.mathworks.mlwidgets.help.DocCenterDocConfig;
import com.mathworks.mlwidgets.help.OverloadFunctionNavigationRule;
import com.mathworks.mlwidgets.help.messages.HelpConnectorNonceNavigationRule;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.Stack;

import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

class JsHelpBrowserActiveTab {
    private static JsHelpBrowserClient sActiveHelpBrowserTab = null;
    private static Stack<Url> sClosedHelpBrowserUrls = new Stack<Url>();
    private static Set<JsHelpBrowserClient> sHelpBrowserTabs =
        Collections.synchronizedSet(new LinkedHashSet<JsHelpBrowserClient>());
    private static Set<ChangeListener> sListeners = Collections.synchronizedSet(new HashSet<ChangeListener>());
    private static DocUrlNavigationRuleHandler sRuleHandler;

    static {
        // The handler is built once, when the class is loaded, and shared by every URL comparison.
        Collection rules = new ArrayList();
        rules.add(new OverloadFunctionNavigationRule());
        rules.add(new HelpConnectorNonceNavigationRule());
        sRuleHandler = new DocUrlNavigationRuleHandler(rules);
    }

    private JsHelpBrowserActiveTab() {
    }

    static synchronized void addHelpBrowserTab(JsHelpBrowserClient helpBrowser){
        sHelpBrowserTabs.add(helpBrowser);
    }

    static synchronized void removeHelpBrowserTab(JsHelpBrowserClient helpBrowser){
        sHelpBrowserTabs.remove(helpBrowser);
        // The active tab is cleared only when the last tab goes; otherwise it is left as it was.
        if (sHelpBrowserTabs.isEmpty()) {
            // Update the active tab to null if there are no open tabs.
            setActiveHelpBrowserTab(null);
        }
        // The closed tab's location is pushed after removal, so pop and peek return the most
        // recently closed tab's URL first.
        pushClosedHelpBrowserUrl(helpBrowser.getCurrentLocation());
    }
    
    static synchronized void setActiveHelpBrowserTab(JsHelpBrowserClient helpBrowserTab) {
        // If the current and new tabs have the same name, ignoring case, nothing changes and no
        // listener is notified. A null on either side always replaces the active tab and notifies.
        if ((sActiveHelpBrowserTab != null) && (helpBrowserTab != null)) {
            String currentName = sActiveHelpBrowserTab.getName();
            String newName = helpBrowserTab.getName();
            if (currentName.equalsIgnoreCase(newName)) {
                return;
            }
        }
        sActiveHelpBrowserTab = helpBrowserTab;
        notifyListeners();
    }

    private static synchronized void pushClosedHelpBrowserUrl(String url) {
        // Locations that do not parse are not recorded.
        Url connUrl = Url.parseSilently(url);
        if (connUrl != null) {
            sClosedHelpBrowserUrls.push(connUrl);
        }
    }

    /**
     * Returns null on an empty stack instead of throwing.
     */
    static synchronized Url popLastClosedHelpBrowserUrl() {
        if (!sClosedHelpBrowserUrls.empty()) {
            return sClosedHelpBrowserUrls.pop();
        }
        return null;
    }
    
    static synchronized Url peekLastClosedHelpBrowserUrl() {
        if (!sClosedHelpBrowserUrls.empty()) {
            return sClosedHelpBrowserUrls.peek();
        }
        return null;
    }
    
    static synchronized JsHelpBrowserClient getActiveHelpBrowserTab() {
        return sActiveHelpBrowserTab;
    }
    
    static synchronized int getNumberHelpBrowserTabs() {
        return sHelpBrowserTabs.size();
    }
    
    static synchronized JsHelpBrowserClient getHelpBrowserTabShowingUrl(Url url) {
        if (url == null) {
            return null;
        }
        
        // The requested URL is normalised with the doc center configuration, and each tab's
        // location with JsHelpBrowserClient's configuration, before comparing with equals.
        Url compareUrl = getUrlForPath(url.toString(), DocCenterDocConfig.getInstance());
        if(compareUrl == null){
            return null;
        }

        //Check first for the last active tab to prevent iteration.
        JsHelpBrowserClient activeTab = getActiveHelpBrowserTab();
        // The active tab is checked first; after that, tabs are checked in the order they were
        // added and the first match wins.
        if (activeTab != null) { 
            String activeTabUrl = activeTab.getCurrentLocation();
            Url matchUrl = getUrlForPath(activeTabUrl, JsHelpBrowserClient.getDocConfig());
            if ((matchUrl != null) && matchUrl.equals(compareUrl)) {
                return activeTab;
            }
        }

        //Wrap the set of tabs, this prevents comodification exceptions by iterating over a stale copy.
        Collection<JsHelpBrowserClient> tabs = new ArrayList<JsHelpBrowserClient>(sHelpBrowserTabs);
        
        //Slowly iterate over the tabs looking for the requested Url.
        for (JsHelpBrowserClient tab : tabs) {
            String currUrl = tab.getCurrentLocation();
            Url matchUrl = getUrlForPath(currUrl, JsHelpBrowserClient.getDocConfig());
            if ((matchUrl != null) && matchUrl.equals(compareUrl)) {
                return tab;
            }
        }       
        
        return null;
    }
    
    private static Url getUrlForPath(String urlString, DocConfig<? extends Url> docConfig){
        // The release is removed before parsing; then the URL type, taken from the doc root,
        // decides how the rule handler rewrites the URL.
        Url oneUrl = Url.parseSilently(removeReleaseFromPathIfNecessary(urlString));
        if(oneUrl != null){
            //Properly format the Url based on the type of Url.
            DocUrlType docUrlType =  docConfig.getDocRoot().getDocUrlType(oneUrl);
            return sRuleHandler.removeRules(oneUrl.toUrlBuilder(), docUrlType);
        }
        return null;
    }
    
    private static String removeReleaseFromPathIfNecessary(String url){
        if(url != null && HelpBrowserUtils.isWebAddress(url)){
            url = ReferenceDataUtils.removeReleaseFromPath(url);
        }
        return url;
    }

    static void addListener(ChangeListener listener){
        sListeners.add(listener);
    }

    static void removeListener(ChangeListener listener){
        sListeners.remove(listener);
    }

    private static void notifyListeners(){
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // Copies the set so listeners may add or remove themselves during notification;
                // each event's source is this Runnable, not a tab.
                Collection<ChangeListener> listeners = new ArrayList<ChangeListener>(sListeners);
                for (ChangeListener listener : listeners) {
                    listener.stateChanged(new ChangeEvent(this));
                }
            }
        };
        // Listeners always run on the event dispatch thread, directly when already on it.
        if (SwingUtilities.isEventDispatchThread()) {
            runnable.run();
        } else {
            SwingUtilities.invokeLater(runnable);
        }
    }
}
