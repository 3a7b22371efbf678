/*
 * Implements HelpBrowserHandler by delegating to static methods of HelpBrowser. Most display
 * methods first call HelpBrowser.showHelpBrowser() and then the matching HelpBrowser content or
 * navigation call, passing true as the trailing flag wherever that call takes one. The Url
 * overloads convert to strings and delegate to the String versions. Both openInNewBrowser variants
 * reuse the current browser. The product and reference lookups ask HelpInfo first and report
 * through their boolean result whether a page was found.
 */
package com.mathworks.mde.help;

import com.mathworks.html.Url;
import com.mathworks.mlwidgets.help.HelpInfo;

/**
 * A <tt>HelpBrowserHandler</tt> implemented by the classic help browser.
 */
public class ClassicHelpBrowserHandler implements HelpBrowserHandler {
    
    public ClassicHelpBrowserHandler() {
        super();
    }
    
    public void invoke() {
        HelpBrowser.invoke();
    }
    
    // HelpBrowserHandler implementation
    
    public void setCurrentLocation(final String locationURL) {
        HelpBrowser.showHelpBrowser();
        // The browser is shown before navigating, so the new location loads into a visible window.
        HelpBrowser.setCurrentLocation(locationURL, true);
    }
    
    public void setCurrentLocationAndHighlightKeywords(final String locationURL, final String[] keywords) {
        HelpBrowser.showHelpBrowser();
        HelpBrowser.setCurrentLocationAndHighlightKeywords(locationURL, keywords, true);
    }
    
    public void openInCurrentBrowser(final Url url) {
        // Routes through setCurrentLocation, so the browser is shown before the URL string is
        // loaded.
        setCurrentLocation(url.toString());
    }
    
    public void openInNewBrowser(final String locationURL, final boolean runToCompletion) {
        // The runToCompletion flag is not read on this path, so both overloads behave exactly like
        // setCurrentLocation.
        setCurrentLocation(locationURL);    // Opens in the current browser.
    }
    
    public void openInNewBrowser(final Url url, final boolean runToCompletion) {
        // Converts the Url to its string form and defers to the String overload, keeping a single
        // code path.
        openInNewBrowser(url.toString(), runToCompletion);
    }
    
    public void showHelpPage(final String documentTitle, final String productName) {
        HelpBrowser.showHelpBrowser();
        HelpBrowser.showHelpPage(documentTitle, productName, true);
    }
    
    public void showHelpPageAndHighlightKeywords(final String documentTitle,
                                                 final String productName,
                                                 final String[] keywords) {
        HelpBrowser.showHelpBrowser();
        HelpBrowser.showHelpPageAndHighlightKeywords(documentTitle, productName, keywords, true);
    }
    
    public boolean showProductPage(final String shortProductName) {
        // A null, empty or whitespace-only name always succeeds by showing the first product page.
        // For example "  " trims to "" and takes this branch.
        if (shortProductName == null || shortProductName.trim().isEmpty()) {
            // No product name specified -- make best effort to display a product page.
            HelpBrowser.showHelpBrowser();
            HelpBrowser.showFirstProductPage();
            return true;
        } else {
            // Try to map short product name to a page location.
            final String productPage = HelpInfo.getProductPageForShortName(shortProductName);
            // An unknown short name returns false without showing the browser at all.
            if (productPage != null) {
                // setCurrentLocation shows the browser before loading the mapped product page.
                setCurrentLocation(productPage);
                return true;
            }
            return false;            
        }
    }
    
    public boolean showReferencePage(final String functionName, boolean forceLucy) {
        // The URL is looked up only to test that it exists. When HelpInfo has no reference page
        // for this function and forceLucy pair, the method returns false and the browser is not
        // opened.
        if (HelpInfo.getReferencePageUrl(functionName, forceLucy) != null) {
            HelpBrowser.showHelpBrowser();
            // The same function name and forceLucy value are passed on, so the page shown matches
            // the one just looked up.
            HelpBrowser.showReferencePage(functionName, forceLucy);
            return true;
        }
        return false;
    }
    
    public String getCurrentLocation() {
        // A read-only query, so unlike the display methods it does not show the browser first.
        return HelpBrowser.getCurrentLocation();
    }
    
    public void setHtmlText(final String htmlText) {
        HelpBrowser.showHelpBrowser();
        HelpBrowser.setHtmlText(htmlText);
    }
    
    public void setHtmlTextAndHighlightKeywords(final String htmlText, final String[] keywords) {
        HelpBrowser.showHelpBrowser();
        HelpBrowser.setHtmlTextAndHighlightKeywords(htmlText, keywords);
    }
    
    public String getHtmlText() {
        // A read-only query like getCurrentLocation, so the browser is not shown first.
        return HelpBrowser.getHtmlText();
    }
    
    public void setDemoText(final String demoText) {
        HelpBrowser.showHelpBrowser();
        HelpBrowser.setDemoText(demoText);        
    }
    
    public void docSearch(final String keyword) {
        HelpBrowser.showHelpBrowser();
        HelpBrowser.docSearch(keyword);
    }
    
    public void showDemos() {
        HelpBrowser.showHelpBrowser();
        HelpBrowser.showDemos();
    }
    
    public void showDemos(final String demoName) {
        HelpBrowser.showHelpBrowser();
        HelpBrowser.showDemos(demoName);
    }
    
    public void showDemos(final String categoryOrProductName,
                          final String subCategoryName) {
        HelpBrowser.showHelpBrowser();
        HelpBrowser.showDemos(categoryOrProductName, subCategoryName);
    }
    
    public void displayTopic(final String topic, final String mapFile) {
        HelpBrowser.showHelpBrowser();
        // The same topic and map file are passed straight through, with the same trailing true
        // flag as the other navigation calls.
        HelpBrowser.displayTopic(topic, mapFile, true);
    }
    
}
