package com.mathworks.widgets.text;

import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJScrollPane;

import java.awt.BorderLayout;
import java.awt.Component;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.event.ChangeEvent;
import javax.swing.text.JTextComponent;

import org.netbeans.editor.GlyphGutter;
import org.netbeans.editor.PopupManager;
import org.netbeans.editor.StatusBar;
import org.netbeans.editor.ext.ExtEditorUI;
import org.netbeans.editor.ext.ToolTipSupport;

public class MWEditorUI extends ExtEditorUI {
    
    private JPanel fLeftPanel = new MJPanel(new BorderLayout());
    
    public MWEditorUI() {
	super();
    }
    
    /**
     * Moves the glyph gutter into fLeftPanel and rewraps the text view in an MJScrollPane, keeping
     * the row header, minimum size and lower-left corner.
     */
    protected JComponent createExtComponent() {
	JComponent ponent = super.createExtComponent();
	
	// Gutter cleanup
	Component[] ponents = ponent.getComponents();
	// getComponents returns a copy, so removing and adding the scroll pane below does not disturb
	// this loop or revisit the new pane.
	for (int i=0; i!=ponents.length; i++) {
	    if (ponents[i] instanceof JScrollPane) {
		JScrollPane scrollPane = (JScrollPane)ponents[i];
		
		
		Component[] gutterPo = scrollPane.getRowHeader().getComponents();	
		for (int g=0; g!=gutterPo.length; g++) {
		    if (gutterPo[g] instanceof GlyphGutter) {
			GlyphGutter gutter = (GlyphGutter)gutterPo[g];
			java.util.ResourceBundle res = java.util.ResourceBundle.getBundle("com.mathworks.widgets.text.resources.RES_text");
			gutter.getAccessibleContext().setAccessibleName(res.getString("acc.lineNumberDisplay"));
			gutter.setName("LineNumberPanel");
			scrollPane.getRowHeader().remove(gutter);
			fLeftPanel.add(gutter, BorderLayout.WEST);
			scrollPane.setRowHeaderView(fLeftPanel);

		    
			// Stop after the first gutter; fLeftPanel holds a single WEST component.
			break;
		    }
		}
		ponent.remove(scrollPane);
		MJScrollPane mjscrollPane = new MJScrollPane(scrollPane.getViewport().getView());
		mjscrollPane.getViewport().setMinimumSize(scrollPane.getViewport().getMinimumSize());
		mjscrollPane.setViewportBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));	
		// Carries over the row header, which is fLeftPanel once a gutter was moved, so the gutter
		// stays beside the text.
		mjscrollPane.setRowHeaderView(scrollPane.getRowHeader().getView());
		mjscrollPane.setCorner("LOWER_LEFT_CORNER", scrollPane.getCorner("LOWER_LEFT_CORNER"));
		ponent.add(mjscrollPane, BorderLayout.CENTER);	
	    }
	}
	
	return ponent;
    }
    
    /**
     * We manually add the left gutter components to the fLeftPanel and
     * set that as the row header of the scrollpane so that we can have
     * additional components on the left side.
     */
    public void setLeftPanel(JPanel panel) {
	// EAST places the panel between the line-number gutter and the text.
	fLeftPanel.add(panel, BorderLayout.EAST);    
    }
    
    public void stateChanged(ChangeEvent evt) {
      // do not process change events
    }
    
    
    
    protected MWStatusBar statusBar;
    
    /**
     * Create the status-bar for this UI.
     * @return status-bar instance
     */
    public StatusBar getStatusBar(){
	if(statusBar==null)
	    statusBar = new MWStatusBar(this);
	return statusBar;
    }
	
    
    
    
    /**
     * Reimplementation of getToolTipSupport() to return a MWToolTipSupport object
     */
    public ToolTipSupport getToolTipSupport() {
	if(toolTipSupport==null)
	    toolTipSupport=new MWToolTipSupport(this);
	return toolTipSupport;
    }

    
    
    
    /**
     * Reimplementation of getPopupManager() to return a MWPopupmanager object
     */
    public PopupManager getPopupManager(){
	if(popupManager==null) {
	    synchronized (getComponentLock()) {
		if (getComponent()!=null){
		    // Stays null while no component is installed; a later call tries again.
		    popupManager = new MWPopupManager(getComponent());
		}
	    }
	}
	return popupManager;
    }
    
    /** Uninstall the UI from specified text component */
    protected void uninstallUI(JTextComponent c) {
	super.uninstallUI(c);
	
	if (popupManager!=null && popupManager instanceof MWPopupManager) {
	    ((MWPopupManager)popupManager).cleanup();
	    // Cleared so the next getPopupManager call builds a new manager for the next installed
	    // component.
	    popupManager = null;
	}
    }    
}
