package com.mathworks.mde.help;

import com.mathworks.jmi.Matlab;
import com.mathworks.mwswing.MJFrame;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJStartup;
import com.mathworks.mwswing.window.WindowActivator;
import com.mathworks.services.ColorPrefs;
import com.mathworks.services.PrefEvent;
import com.mathworks.services.PrefListener;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;

/**
 * Panel for the help search toolbar. It contains the search input panel and
 * follows the text and background color preferences.
 */
public class SearchToolbarPanel extends MJPanel {
    private SearchFileList fSearchFileList;
    private SearchInputPanel fInputPanel;

    /**
     * Set only by placeComponentInFrame; null until then.
     */
    private MJFrame fFrame = null;

    public static void main(String[] args)
    {
        // Built before MJStartup runs outside MATLAB, so the constructor must not depend on that
        // startup.
        SearchToolbarPanel searchToolbarPanel = new SearchToolbarPanel();

        if (!Matlab.isMatlabAvailable())
            new MJStartup(); // startup when running outside MATLAB

        MJFrame frame = new MJFrame();
        frame.getContentPane().setLayout(new BorderLayout());
        frame.getContentPane().add(searchToolbarPanel, BorderLayout.CENTER);
        frame.setSize(250, 50);
        frame.setLocation(20, 40);
        frame.setVisible(true);
        frame.setTitle(searchToolbarPanel.getName());
    }

    public SearchToolbarPanel() {
        this.setLayout(new BorderLayout(3, 3));
        this.setName("Help Search Toolbar Panel");

        // Set up the input panel with the combo box and the Go button.
        fInputPanel = new SearchInputPanel();

        // Set the listener on the fInputPanel.  This gets triggered when the user
        // hits enter or clicks on the search button.
        fInputPanel.addActionListener( new SearchActionListener());
        
        // Initialize the UI color scheme.
        setBackground(ColorPrefs.getBackgroundColor());
        // Both calls go through the overrides below, so the input panel, already created, gets the
        // colors too.
        setForeground(ColorPrefs.getTextColor());
        
        // Place the input panel.
        this.add(fInputPanel, BorderLayout.CENTER);
        
        // Listen for text and background color preference changes.
        SearchColorListener colorListener = new SearchColorListener();
        // These keys must match the ones compared in SearchColorListener.prefChanged, or a change
        // is ignored.
        ColorPrefs.addColorListener("ColorsText", colorListener);
        ColorPrefs.addColorListener("ColorsBackground", colorListener);
    }
    
    /**
     * This is the private class that is called for when the user either clicks on the search
     * button, or triggers the search using the Enter key
     */
    private class SearchActionListener implements ActionListener {
        /**
         * The action command is the search text from the input panel; it may be empty.
         */
        public void actionPerformed(ActionEvent e) {
            // Real search is triggered here.
            HelpBrowser.docSearch(e.getActionCommand());
        }
    }

    /**
     * This is the prefrences listener that makes sure that if you
     * change the text color and/or background color you will see the
     * change.
     */
    private class SearchColorListener implements PrefListener {
        public void prefChanged(PrefEvent prefEvent) {
	        // Any other key is ignored; only the two keys registered in the constructor arrive
	        // here.
	        if (prefEvent.getPrefKey().equals("ColorsText"))
         		setTextColor();
         	else if (prefEvent.getPrefKey().equals("ColorsBackground"))
         		setBackgroundColor();
        }
    }
    
    /**
     * Sets the background color everywhere
     */
	private void setBackgroundColor() {
    	setBackground(ColorPrefs.getBackgroundColor());
    }

    /**
     * Sets the text color everywhere
     */
    private void setTextColor() {
    	setForeground(ColorPrefs.getTextColor());
    }

    /**
     * Pass setFont through so each component in the UI 
     * gets its font set.
     */ 
    public void setFont(Font font) {
        // Done first, so this panel's font is set even when no file list exists.
        super.setFont(font);

        if (fSearchFileList != null)
            fSearchFileList.setFont(font);
    }

    /***
     * Pass setBackground through so each component in the UI 
     * gets its background color set.
     */ 
    public void setBackground(Color color) {
        // Swing's component setup can call this before the fields are assigned, so the child
        // references may still be null.
        super.setBackground(color);

        if (fInputPanel != null)
            fInputPanel.setBackground(color);
        if (fSearchFileList != null)
            fSearchFileList.setBackground(color);
    }

    /***
     * Pass setForeground through so each component in the UI 
     * gets its foreground color set.
     */   
    public void setForeground(Color color) {
        // Same null checks as setBackground, for the same reason.
        super.setForeground(color);

        if (fInputPanel != null)
            fInputPanel.setForeground(color);
        if (fSearchFileList != null)
            fSearchFileList.setForeground(color);
    }

    /***
     * Have the search file list close the databases that it has open.
     */
    void closeDatabases() {
        if (fSearchFileList != null)
            fSearchFileList.closeDatabases();
    }

    /**
     * This is used to set the mouse cursor between normal and busy.
     */
    private void setBusyState(boolean isBusy) {
        if (isBusy)
            setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        else
            setCursor(Cursor.getDefaultCursor());
    }

    /**
     * Shows the given panel in its own frame.
     */
    private void placeComponentInFrame(MJPanel panel)
    {
        // Startup must come before any frame is created.
        if (!Matlab.isMatlabAvailable())
            new MJStartup(); // startup when running outside MATLAB

        fFrame = new MJFrame();
        fFrame.getContentPane().setLayout(new BorderLayout());
        fFrame.getContentPane().add(panel, BorderLayout.CENTER);
        fFrame.setSize(600, 400);
        fFrame.setLocation(100, 100);
        fFrame.setVisible(true);
        fFrame.setTitle(panel.getName());
        // Closing then hides the frame instead of leaving it to the default close behavior.
        fFrame.addWindowListener(new MyWindowActivator(this, fFrame));
    }
  
    /**
     * Window listener that hides the frame when it is being closed.
     */
    private static class MyWindowActivator extends WindowActivator
    {
        private final SearchToolbarPanel searchToolbarPanel;

        public MyWindowActivator(SearchToolbarPanel searchToolbarPanel, Frame frame) {
            super(frame);
            this.searchToolbarPanel = searchToolbarPanel;
        }

        /**
         * Reads fFrame when the close happens, so after a second placeComponentInFrame call it
         * hides the newest frame, not necessarily the one being closed.
         */
        public void windowClosing(WindowEvent e) {
            searchToolbarPanel.fFrame.setVisible(false);
        }
    }
}
