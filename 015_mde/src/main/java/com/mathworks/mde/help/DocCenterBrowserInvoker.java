/*
 * Single shared entry point for opening the documentation center browser. Each public method first
 * asks HelpPrefs whether the browser is supported, then forwards to the one handler or prints a
 * localized not-supported message to standard output. The singleton and the handler it owns are
 * created eagerly when the class loads.
 */
package com.mathworks.mde.help;

import com.mathworks.mlwidgets.help.HelpPrefs;

import java.util.ResourceBundle;

public final class DocCenterBrowserInvoker
{
    private static final ResourceBundle sResHelpInfo = 
        ResourceBundle.getBundle("com.mathworks.mlwidgets.help.resources.RES_HelpInfo");   

    private static DocCenterBrowserInvoker sSingleton = new DocCenterBrowserInvoker();

    private final HelpBrowserHandler fDocCenterHandler;
    
    private DocCenterBrowserInvoker()
    {
        fDocCenterHandler = new DocCenterBrowserHandler();
    }
    
    public static DocCenterBrowserInvoker getInstance()
    {
        return sSingleton;
    }
    
    public void invoke()
    {
        if (HelpPrefs.isDocCenterBrowserSupported()) {
            fDocCenterHandler.invoke();    
        } else {
            displayNotSupportedMessage();
        }
    }
    
    public void invoke(String root)
    {
        if (HelpPrefs.isDocCenterBrowserSupported()) {
            // The root preference is written before the handler is invoked, so it is already in
            // place when invoke runs.
            HelpPrefs.setDocCenterRoot(root);
            fDocCenterHandler.invoke();
        } else {
            displayNotSupportedMessage();
        }
    }
    
    public void setCurrentLocation(String location)
    {
        if (HelpPrefs.isDocCenterBrowserSupported()) {
            fDocCenterHandler.setCurrentLocation(location);
        } else {
            displayNotSupportedMessage();
        }
    }
    
    private void displayNotSupportedMessage()
    {
        System.out.println(sResHelpInfo.getString("doccenter.not.supported"));
    }
}
