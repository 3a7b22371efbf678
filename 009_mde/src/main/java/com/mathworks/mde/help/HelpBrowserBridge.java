/*
 * Forwards every MLHelpBrowser call to one HelpBrowserHandler and adds no logic of its own. A
 * single instance is created when the class loads, and its constructor fixes the handler as a
 * DocCenterBrowserHandler, so all callers of getInstance share that handler. Each public method
 * fetches the handler through the synchronized getHelpBrowserHandler and passes its arguments
 * through unchanged, returning the handler's result where there is one.
 */
package com.mathworks.mde.help;

import com.mathworks.html.Url;

/**
 * Delegates all MLHelpBrowser calls to a HelpBrowserHandler.
 */
final class HelpBrowserBridge implements com.mathworks.mlservices.MLHelpBrowser
{
    //singleton
    private static HelpBrowserBridge sSingleton = new HelpBrowserBridge();
    
    /**
     * Assigned only in the constructor. All reads go through getHelpBrowserHandler.
     */
    private HelpBrowserHandler fHelpBrowserHandler;    // delegation target
    
    private HelpBrowserBridge()
    {
        fHelpBrowserHandler = new DocCenterBrowserHandler();
    }
    
    /**
     * @return Bridge singleton
     */
    static HelpBrowserBridge getInstance()
    {
        return sSingleton;
    }

    public void invoke()
    {
        getHelpBrowserHandler().invoke();
    }

    public void setCurrentLocation(String url)
    {
        getHelpBrowserHandler().setCurrentLocation(url);
    }
    
    public void setCurrentLocationAndHighlightKeywords(String url,
                                                       String[] keywords)
    {
        getHelpBrowserHandler().setCurrentLocationAndHighlightKeywords(url, keywords);
    }


    public void showHelpPage(String helpLocation, String selectedTopic)
    {
        getHelpBrowserHandler().showHelpPage(helpLocation, selectedTopic);      
    }

    public void showHelpPageAndHighlightKeywords(String helpLocation,
                                                 String selectedTopic,
                                                 String[] keywords)
    {
        getHelpBrowserHandler().showHelpPageAndHighlightKeywords(helpLocation,
                                                                 selectedTopic,
                                                                 keywords);
    }

    /**
     * Returns the handler's boolean unchanged.
     */
    public boolean showProductPage(String productNameFragment)
    {
        return getHelpBrowserHandler().showProductPage(productNameFragment);
    }

    /**
     * detailedRef becomes the handler's second argument, which the handler interface names
     * exactMatch.
     */
    public boolean showReferencePage(String referenceNameFragment, boolean detailedRef)
    {
        return getHelpBrowserHandler().showReferencePage(referenceNameFragment, detailedRef);
    }

    public String getCurrentLocation()
    {
        return getHelpBrowserHandler().getCurrentLocation();
    }

    public void setHtmlText(String htmlText)
    {
        getHelpBrowserHandler().setHtmlText(htmlText);
    }
    
    public void setHtmlTextAndHighlightKeywords(String htmlText,
                                                String[] keywords)
    {
        getHelpBrowserHandler().setHtmlTextAndHighlightKeywords(htmlText, keywords);
    }

    public String getHtmlText()
    {
        return getHelpBrowserHandler().getHtmlText();
    }

    public void setDemoText(String demoText)
    {
        getHelpBrowserHandler().setDemoText(demoText);
    }
    
    public void docSearch(String searchstring)
    {
        getHelpBrowserHandler().docSearch(searchstring);
    }

    public void showDemos()
    {
        getHelpBrowserHandler().showDemos();
    }

    public void showDemos(String s1)
    {
        getHelpBrowserHandler().showDemos(s1);
    }

    public void showDemos(String s1, String s2)
    {
        getHelpBrowserHandler().showDemos(s1, s2);
    }

    public void displayTopic(String helpLocation, String topic)
    {
        getHelpBrowserHandler().displayTopic(helpLocation, topic);      
    }

    public void openInCurrentBrowser(Url url)
    {
        getHelpBrowserHandler().openInCurrentBrowser(url);
    }
    
    /**
     * The one-argument form always passes true as the second argument.
     */
    public void openInNewBrowser(Url url)
    {
        openInNewBrowser(url, /*newAppWindow*/true);
    }
    
    public void openInNewBrowser(Url url, boolean newAppWindow)
    {
        getHelpBrowserHandler().openInNewBrowser(url, newAppWindow);
    }
    
    /**
     * Synchronized on the bridge instance, so every caller reads the handler field under the same
     * lock.
     */
    private synchronized HelpBrowserHandler getHelpBrowserHandler()
    {
        return fHelpBrowserHandler;
    }
}
