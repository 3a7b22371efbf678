/*
 * Adapts the MLCSHelpViewer service interface onto CSHelpViewer. One instance is created eagerly
 * and the constructor is private, so getInstance() is the only way to obtain it. It keeps no state
 * of its own: each call looks up CSHelpViewer.getInstance() afresh and forwards its arguments
 * unchanged.
 */
package com.mathworks.mde.help;

import com.mathworks.mlservices.MLCSHelpViewer;

final class CSHelpViewerBridge implements MLCSHelpViewer
{
    /**
     * Created when the class initialises, so every caller of getInstance() shares this one object.
     */
    private static final CSHelpViewerBridge sSingleton = new CSHelpViewerBridge();

    private CSHelpViewerBridge() {}
    
    static CSHelpViewerBridge getInstance()
    {
        return sSingleton;
    }

    public void displayTopic(final String topic, final String mapFile)
    {
        CSHelpViewer.getInstance().displayTopic(topic, mapFile);
    }

    public void displayTopic(final Object target, final String topic, final String mapFile)
    {
        // The overload with a target passes that object through untouched; what it is used for is
        // decided by CSHelpViewer.
        CSHelpViewer.getInstance().displayTopic(target,topic, mapFile);
    }

    public void displayFile(final String classHtml)
    {
        CSHelpViewer.getInstance().displayFile(classHtml);
    }

    public void displayFile(final Object target, final String classHtml)
    {
        CSHelpViewer.getInstance().displayFile(target, classHtml);
    }
    
    public void setLocation(final int x, final int y)
    {
        CSHelpViewer.getInstance().setLocation(x, y);
    }

    public void setSize(final int width, final int height)
    {
        CSHelpViewer.getInstance().setSize(width, height);
    }

    public void close()
    {
        CSHelpViewer.getInstance().close();
    }

    public String getHtmlText()
    {
        return CSHelpViewer.getInstance().getHtmlText();
    }

    /**
     * The service names this getCSHLocation, but the value comes from the viewer's
     * getCurrentLocation().
     */
    public String getCSHLocation()
    {
        return CSHelpViewer.getInstance().getCurrentLocation();
    }
}
