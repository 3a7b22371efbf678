/*
 * Forwards each MLCSHelpViewer call to the shared CSHelpViewer from CSHelpViewer.getInstance(),
 * which creates that viewer on first use. Most forwarded calls are queued on the event dispatch
 * thread by CSHelpViewer and return at once.
 */
package com.mathworks.mde.help;

import com.mathworks.mlservices.MLCSHelpViewer;

final class CSHelpViewerBridge implements MLCSHelpViewer {
    
    /**
     * Built once when the class loads; the private constructor keeps this the only instance.
     */
    private static final CSHelpViewerBridge sSingleton = new CSHelpViewerBridge();

    private CSHelpViewerBridge() {  
    }

    static CSHelpViewerBridge getInstance() {
        return sSingleton;
    }
    
    public void displayTopic(String mapFilename, String topicKey) {
        CSHelpViewer.getInstance().displayTopic(mapFilename, topicKey);
    }

    public void displayTopic(Object owner, String mapFilename, String topicKey) {
        CSHelpViewer.getInstance().displayTopic(owner, mapFilename, topicKey);
    }

    public void displayFile(String filename) {
        CSHelpViewer.getInstance().displayFile(filename);
    }

    public void displayFile(Object owner, String filename) {
        CSHelpViewer.getInstance().displayFile(owner, filename);
    }

    public void setLocation(int x, int y) {
        CSHelpViewer.getInstance().setLocation(x, y);
    }

    public void setSize(int width, int height) {
        CSHelpViewer.getInstance().setSize(width, height);
    }

    public void close() {
        CSHelpViewer.getInstance().close();
    }
    
    /**
     * Even though the target method is static, getInstance() still runs here and creates the
     * viewer if none exists yet.
     */
    public String getHtmlText() {
        return CSHelpViewer.getInstance().getHtmlText();
    }
}
