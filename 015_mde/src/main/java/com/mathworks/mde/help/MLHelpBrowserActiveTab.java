package com.mathworks.mde.help;

import com.mathworks.help.helpui.HelpBrowserUtils;
import com.mathworks.html.Url;

import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.Stack;

import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Static registry of open tabs, the active tab and the URLs of closed tabs. The mutators lock on
 * the class. The sets are synchronized wrappers, so adding or removing listeners does not take the
 * class lock.
 */
class MLHelpBrowserActiveTab
{
    /**
     * The active Help Browser tab
     */
    private static MLHelpBrowser sActiveHelpBrowserTab = null; // Initially null

    /**
     * Stack with all closed Help Browser URLs
     */
    private static Stack<Url> sClosedHelpBrowserUrls = new Stack<Url>();

    /**
     * Set with all open Help Browser tabs
     */
    private static Set<MLHelpBrowser> sHelpBrowserTabs =
        Collections.synchronizedSet(new LinkedHashSet<MLHelpBrowser>());

    /**
     * Listeners notified when the active tab is set
     */
    private static Set<ChangeListener> sListeners = Collections.synchronizedSet(new HashSet<ChangeListener>());

    private MLHelpBrowserActiveTab()
    {
        /**
         * empty constructor
         */
    }

    /**
     * Add a new Help Browser tab
     * @param newHelpBrowser
     */
    static synchronized void addHelpBrowserTab(final MLHelpBrowser newHelpBrowser)
    {
        sHelpBrowserTabs.add(newHelpBrowser);
    }

    /**
     * Removes an open Help Browser tab
     * @param removeHelpBrowser
     */
    static synchronized void removeHelpBrowserTab(final MLHelpBrowser removeHelpBrowser)
    {
        sHelpBrowserTabs.remove(removeHelpBrowser);

        // If there are no more HelpBrowser tabs left, then clear out the active tab
        if (sHelpBrowserTabs.isEmpty()){
            // The active tab is cleared only when the last tab closes. The closed tab's location
            // is still pushed afterwards, so the tab must still answer getCurrentLocation.
            setActiveHelpBrowserTab(null);
        }

        // Add the URL to the closed stack
        pushClosedHelpBrowserUrl(removeHelpBrowser.getCurrentLocation());
    }

    /**
     * Sets the active help browser tab
     * @param helpBrowser
     */
    static synchronized void setActiveHelpBrowserTab(final MLHelpBrowser helpBrowser)
    {
        // Listeners fire only when the tab name changes, compared ignoring case. Re-activating the
        // same tab is no event. Passing null always fires, even when the active tab is already
        // null.
        if (sActiveHelpBrowserTab == null || helpBrowser == null
            || !sActiveHelpBrowserTab.getName().equalsIgnoreCase(helpBrowser.getName())){
            sActiveHelpBrowserTab = helpBrowser;
            notifyListeners();
        }
    }

    /**
     * Pushes a Help Browser URL to the closed stack
     * @param urlString
     */
    private synchronized static void pushClosedHelpBrowserUrl(final String urlString)
    {
        // Locations that cannot be parsed are dropped silently, so the stack holds only parsed
        // Urls.
        final Url url = Url.parseSilently(urlString);
        if (url != null){
            sClosedHelpBrowserUrls.push(url);
        }
    }

    /**
     * Returns the last Help Browser URL that was closed
     */
    synchronized static Url popLastClosedHelpBrowserUrl()
    {
        // An empty stack yields null instead of throwing EmptyStackException.
        if (!sClosedHelpBrowserUrls.empty()){
            return sClosedHelpBrowserUrls.pop();
        }
        else {
            return null;
        }
    }

    /**
     * Look at the last Help Browser URL that was closed, but don't remove it from the stack
     */
    synchronized static Url peekLastClosedHelpBrowserUrl()
    {
        if (!sClosedHelpBrowserUrls.empty()){
            return sClosedHelpBrowserUrls.peek();
        }
        else {
            return null;
        }
    }

    /**
     * Returns the active Help Browser tab
     */
    synchronized static MLHelpBrowser getActiveHelpBrowserTab()
    {
        return sActiveHelpBrowserTab;
    }

    /**
     * Returns the total number of Help Browser tabs
     */
    synchronized static int getNumberHelpBrowserTabs()
    {
        return sHelpBrowserTabs.size();
    }

    /**
     * Returns the help browser tab showing the URL specified by urlString or null if no tab is
     * showing it.
     *
     * @param urlString  A URL a tab may be showing. The comparisons are done ignoring the release
     * part of the path of web URLs.
     */
    synchronized static MLHelpBrowser getHelpBrowserTabShowingUrl(final String urlString)
    {
        if (urlString == null) {
            return null;
        }

        // Web URLs are compared without their release segment, so the same page under another
        // release still matches. File URLs are compared unchanged.
        String comparisonUrlString = removeReleaseFromPathIfNecessary(urlString);

        Url comparisonUrl;
        try {
            comparisonUrl = Url.parse(comparisonUrlString);
        } catch (MalformedURLException e) {
            // A string that cannot be parsed matches no tab.
            return null;
        }

        // Search starting with the active tab
        if (getActiveHelpBrowserTab() != null) {
            // The active tab is checked first, so when several tabs show the page, the active one
            // is returned.
            Url activeTabUrl = Url.parseSilently(removeReleaseFromPathIfNecessary(getActiveHelpBrowserTab().getCurrentLocation()));
            if (activeTabUrl != null && activeTabUrl.equals(comparisonUrl)) {
                return getActiveHelpBrowserTab();
            }
        }

        // Search through all other tabs.
        // Make a copy of the list of HelpBrowsers so we don't run into a ConcurrentModificationException
        // if a tab gets closed
        final List<MLHelpBrowser> helpBrowserList = new ArrayList<MLHelpBrowser>(sHelpBrowserTabs);

        for (MLHelpBrowser tab : helpBrowserList){
            Url currentHelpBrowserUrl = Url.parseSilently(removeReleaseFromPathIfNecessary(tab.getCurrentLocation()));

            if (currentHelpBrowserUrl != null && currentHelpBrowserUrl.equals(comparisonUrl)){
                return tab;
            }
        }

        return null;
    }

    /**
     * Null and non-web strings are returned unchanged.
     */
    private static String removeReleaseFromPathIfNecessary(String url){
        if (url != null && HelpBrowserUtils.isWebAddress(url)){
            url = ReferenceDataUtils.removeReleaseFromPath(url);
        }

        return url;
    }

    /**
     * Add the ChangeListener.
     * @param listener
     */
    static void addListener(ChangeListener listener)
    {
        sListeners.add(listener);
    }

    /**
     * Remove the ChangeListener.
     * @param listener
     */
    static void removeListener(ChangeListener listener)
    {
        sListeners.remove(listener);
    }

    /**
     * Notify listeners.
     */
    private static void notifyListeners()
    {
        final Runnable runnable = new Runnable() {
            public void run() {
                // A copy is iterated so that a listener may add or remove listeners during
                // dispatch. The event source is this Runnable, not the tab or this class.
                final List<ChangeListener> listeners = new ArrayList<ChangeListener>(sListeners);
                for (ChangeListener listener : listeners) {
                    listener.stateChanged(new ChangeEvent(this));
                }
            }
        };

        // Listeners always run on the EDT: inline when already on it, otherwise queued. A queued
        // listener may therefore see a later active tab than the one that triggered it.
        if (SwingUtilities.isEventDispatchThread()) {
            runnable.run();
        }
        else {
            SwingUtilities.invokeLater(runnable);
        }
    }
}
