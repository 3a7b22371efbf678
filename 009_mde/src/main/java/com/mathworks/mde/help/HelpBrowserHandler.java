package com.mathworks.mde.help;

import com.mathworks.html.Url;

/**
 * Performs the help browser operations delegated by HelpBrowserBridge.
 */
public interface HelpBrowserHandler
{
    /**
     * Method to cause help browser to be displayed including creating it, if necessary.
     */
    public void invoke();

    /**
     * Load the given URL in the help browser. HelpBrowserBridge forwards its own
     * setCurrentLocation here with the string unchanged.
     */
    public void setCurrentLocation(String url);

	/** 
     * Load the given URL and highlight any instances of the keywords in it.
     */
    public void setCurrentLocationAndHighlightKeywords(String url, String[] keywords);

    /**
     * Open the given location in a new help browser.
     */
    public void openInNewBrowser(String helpLocation, boolean showHelpBrowser);
    
    /** 
     * Open the given Url in a help browser, optionally ensuring a new tab is used.
     * 
     * @param url
     * @param newTab
     */
    public void openInNewBrowser(Url url, boolean newTab);

    /**
     * Show the named help page of the given product.
     */
    public void showHelpPage(String productLocation, String helpPage);

    /** 
     * Show the named help page of the given product and highlight any instances of the
     * keywords in it.
     */
    public void showHelpPageAndHighlightKeywords(String productLocation, 
    												String helpPage,
    												String[] keywords);

    /**
     * Show Help Browser on a page corresponding to the product named by the fragment.
     */
    public boolean showProductPage(String productNameFragment);

    /**
     * Show the reference page matching the given name fragment.
     * If exactMatch is true, only an exact match is accepted.
     */
    public boolean showReferencePage(String pageNameFragment, boolean exactMatch);
    
    /**
     * Return current URL in the Help browser.
     */
    public String getCurrentLocation();

    /**
     * Display the supplied html-formatted text.
     */
    public void setHtmlText(String htmlText);
    
    /**
     * Set the browser to render and highlight, as per setHtmlText(String htmlText) above
     */
    public void setHtmlTextAndHighlightKeywords(String htmlText,
                                                String[] keywords);
    /**
     * Obtain the text of the current browser page.
     */
    public String getHtmlText();

    /**
     * Called with the text passed to HelpBrowserBridge.setDemoText, unchanged.
     */
    public void setDemoText(String demoText);

    /**
     * Place the Help Browser in Docsearch state and instigate a keyword search.
     */
    public void docSearch(String searchString);

    /**
     * Show the "toplevel" demo page that shows all of the installed products' demos.
     */
    public void showDemos();

	/**
     * Show the demo page for the given product.
	 */
    public void showDemos(String productNameOrInstallDir);
    
    /**
     * Show the demo page for the given product and relative path.
	 */
    public void showDemos(String productNameOrInstallDir,
                           String relPathFromProductRootOrCounter);
    
    /**
     * Display the given topic file in the preferred locale.
     */
    public void displayTopic( String baseTopicFile,
    						  String preferredLocale ) ;

    /** 
     * Open a URL in the current Help Browser.
     */
    public void openInCurrentBrowser(Url url);
}
