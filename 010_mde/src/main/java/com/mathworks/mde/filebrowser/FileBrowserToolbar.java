/*
 * Builds the File Browser toolbar and the actions behind its buttons and menus. The left slot
 * holds either a go-up button or a current-folder display panel, followed by new-folder,
 * find-files, a view-swap toggle and a report picker. Report actions run MATLAB report commands
 * asynchronously through one shared Matlab instance and completion observer, which set and then
 * clear a wait cursor on the file browser. The swap toggle and the swap menu action share labels
 * and selection, so getSwapAction must have created the menu action before the toggle is first
 * used.
 */
package com.mathworks.mde.filebrowser;

import com.mathworks.jmi.Matlab;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Icon;

class FileBrowserToolbar extends com.mathworks.mwswing.MJToolBar {
    
    private FileView fFileView;
    private FileBrowser fFileBrowser;
    private com.mathworks.mwswing.MJAbstractAction fGoUpAction;
    private com.mathworks.mwswing.MJAbstractAction fNewDirAction;
    private com.mathworks.mwswing.MJAbstractAction fFindAction;
    private SwapViewAction fSwapAction;
    private SwapViewMenuAction fSwapMenuAction;
    private com.mathworks.widgets.PickerButton fPickerButton;
    private javax.swing.JToggleButton fVisDirToggleButton;
    /**
     * fMenuItems, fCallbacks and fMenuIcons are parallel arrays: index i in each describes the
     * same report, so index 0 pairs the report.mlint label with "mlintrpt" and mlint_check.gif.
     * Reordering one array without the others mismatches labels, icons and commands.
     */
    private String[] fMenuItems = { FileBrowser.sRes.getString("report.mlint"),
                                    FileBrowser.sRes.getString("report.todo"),
                                    FileBrowser.sRes.getString("report.help"),
                                    FileBrowser.sRes.getString("report.contents"),
                                    FileBrowser.sRes.getString("report.depen"),
                                    FileBrowser.sRes.getString("report.diff"),
                                    FileBrowser.sRes.getString("report.cov") };
    private String[] fCallbacks = { "mlintrpt",
                                    "dofixrpt",
                                    "helprpt",
                                    "contentsrpt",
                                    "deprpt",
                                    "diffrpt",
                                    "coveragerpt" };
    private Icon[] fMenuIcons = {
                                  new javax.swing.ImageIcon(getClass().getResource("/com/mathworks/mde/filebrowser/resources/mlint_check.gif")), 
                                  new javax.swing.ImageIcon(getClass().getResource("/com/mathworks/mde/filebrowser/resources/todo_fixme.gif")), 
                                  new javax.swing.ImageIcon(getClass().getResource("/com/mathworks/mde/filebrowser/resources/help.gif")), 
                                  new javax.swing.ImageIcon(getClass().getResource("/com/mathworks/mde/filebrowser/resources/contents.gif")), 
                                  new javax.swing.ImageIcon(getClass().getResource("/com/mathworks/mde/filebrowser/resources/dependency.gif")), 
                                  new javax.swing.ImageIcon(getClass().getResource("/com/mathworks/mde/filebrowser/resources/compare.gif")),
                                  new javax.swing.ImageIcon(getClass().getResource("/com/mathworks/mde/filebrowser/resources/coverage.gif"))
                                };
    private Matlab fMatlab;
    private MyCompletionObserver fObserver;
    private com.mathworks.mlwidgets.cwd.CwdDisplayPanel fCwdDisplayPanel;
    /**
     * Java runs field initializers in textual order, so this array must stay below the three
     * arrays it reads. Placed above them, it would see null arrays and fail during construction.
     */
    private MyAction[] fActions = { new MyAction(this, fCallbacks[0], fMenuItems[0], fMenuIcons[0]),
                                    new MyAction(this, fCallbacks[1], fMenuItems[1], fMenuIcons[1]),
                                    new MyAction(this, fCallbacks[2], fMenuItems[2], fMenuIcons[2]),
                                    new MyAction(this, fCallbacks[3], fMenuItems[3], fMenuIcons[3]),
                                    new MyAction(this, fCallbacks[4], fMenuItems[4], fMenuIcons[4]),
                                    new MyAction(this, fCallbacks[5], fMenuItems[5], fMenuIcons[5]),
                                    new MyAction(this, fCallbacks[6], fMenuItems[6], fMenuIcons[6])
                                  };	

    /**
     * exciseAmpersand strips the mnemonic marker so the resource text can serve as a tooltip. The
     * HTML tooltip is shown while the classic view is active, and the classic tooltip while the
     * HTML view is active.
     */
    private String fSwapToClassicTooltip = com.mathworks.mwswing.MJUtilities.exciseAmpersand(FileBrowser.sRes.getString("action.SwapToClassic"));
    private String fSwapToHTMLTooltip = com.mathworks.mwswing.MJUtilities.exciseAmpersand(FileBrowser.sRes.getString("action.SwapView"));

    /**
     * Default Constructor.
     * @param showGoUpButton, True if the goUpButton is to be visible.
     */
    FileBrowserToolbar(boolean showGoUpButton){
        // These handles are read by the nested actions each time they fire.
        fFileView = FileView.getFileView();
        fFileBrowser = FileBrowser.getFileBrowser(); // Handle to the enclosing FileBrowser class.
        fMatlab = new Matlab();
        fObserver = new MyCompletionObserver();

        addComponentsToToolbar(showGoUpButton);
    }

    /**
     * Returns the same Action objects the picker button uses. A menu built from them shares their
     * enabled state and handlers.
     */
    AbstractAction [] getReportActions(){
        return fActions;
    }

    String [] getReportMenuStrings(){
        return fMenuItems;
    }

    /**
     * Creates the menu action only on the first call, and isHTMLView only chooses its first label.
     * Later calls return the cached instance whatever the argument. From then on,
     * SwapViewAction.actionPerformed keeps its label in step with the toggle.
     */
    AbstractAction getSwapAction(boolean isHTMLView){
        if (fSwapMenuAction==null) {            
            String s;
            if (isHTMLView)  s = FileBrowser.sRes.getString("action.SwapView");
            else s = FileBrowser.sRes.getString("action.SwapToClassic");
            fSwapMenuAction = new SwapViewMenuAction(this, s);
        }
        return fSwapMenuAction;
    }
    /**
     * Guarded because the action may not exist yet. The call is ignored until
     * addComponentsToToolbar has created it.
     */
    void enableDisableNewAction(boolean bIt){
	if(fNewDirAction != null)
	    fNewDirAction.setEnabled(bIt);
    }

    /**
     * fGoUpAction stays null when the toolbar was only ever built without the go-up button, so the
     * call then does nothing.
     */
    void enableDisableGoUpAction(boolean bIt){
	if(fGoUpAction != null)
	    fGoUpAction.setEnabled(bIt);
    }

    /**
     * Updates only the toggle's selection and tooltip. The view itself, the menu action's label
     * and the accessible name are left unchanged. true means the HTML view is showing, so the
     * tooltip offers the switch back to classic.
     */
    void selectSwapToggle(boolean bIt){
        fSwapAction.setSelected(bIt);

        if (bIt){
            fSwapAction.setTip(fSwapToClassicTooltip);
        } else {
            fSwapAction.setTip(fSwapToHTMLTooltip);
        }
    }

    /**
     * Clears the toolbar before adding anything, so rebuilding does not duplicate buttons. Actions
     * and components are cached in fields and reused, so enabled and selected states survive a
     * rebuild that switches between the go-up button and the folder panel.
     */
    void addComponentsToToolbar(boolean showGoUpButton)
    {
	this.removeAll();
	if(showGoUpButton){
	    if (fGoUpAction ==null){
		fGoUpAction = new GoUpAction(this);		
	    }
	    // add(Action) returns the JButton it created. The component name allows lookup by name,
	    // and the accessible name comes from the resource bundle.
	    javax.swing.JButton b = add(fGoUpAction);
	    b.setName("Go Up Button");
	    b.getAccessibleContext().setAccessibleName(FileBrowser.sRes.getString("action.GoUpaDirectory"));
	    add(b);
	} else {
	    if (fCwdDisplayPanel==null){
		fCwdDisplayPanel = new com.mathworks.mlwidgets.cwd.CwdDisplayPanel(false);
	    }
	    add(fCwdDisplayPanel);
	}
	
	if (fNewDirAction ==null){
	    fNewDirAction = new NewAction(this);		
	}
	javax.swing.JButton b = add(fNewDirAction);
	b.setName("New Folder Button");
	b.getAccessibleContext().setAccessibleName(FileBrowser.sRes.getString("action.NewDirectory"));

	if (fFindAction==null){
	    fFindAction = new FindAction(this);		
	}
	b = add(fFindAction);
	b.setName("Find Files Button");
	b.getAccessibleContext().setAccessibleName(FileBrowser.sRes.getString("action.FindinFiles"));

	if (fSwapAction==null){
	    fSwapAction = new SwapViewAction(this);		
	}
        // The toggle is kept in a field because SwapViewMenuAction clicks it and SwapViewAction
        // rewrites its accessible name.
        fVisDirToggleButton = addToggle(fSwapAction);
	fVisDirToggleButton.setName("VisDir Button");
	fVisDirToggleButton.getAccessibleContext().setAccessibleName(FileBrowser.sRes.getString("action.SwapView"));
        addSeparator();

	if (fPickerButton==null){
	    // Built once from the parallel label and icon arrays and the matching fActions, so its
	    // entries line up index by index.
	    fPickerButton = new com.mathworks.widgets.PickerButton(fMenuItems, fActions, fMenuIcons, FileBrowser.sRes.getString("report.tooltip"));
	}
	add(fPickerButton);
    }

    static class GoUpAction extends com.mathworks.mwswing.MJAbstractAction {
        private final FileBrowserToolbar toolbar;
	
	public GoUpAction(FileBrowserToolbar toolbar){
	    super(FileBrowser.sRes.getString("action.GoUpaDirectory"));
	    this.toolbar = toolbar;
	    setButtonOnlyIcon(new javax.swing.ImageIcon(getClass().getResource("/com/mathworks/mwswing/resources/upfolder.gif")));	    
	    setTip(FileBrowser.sRes.getString("action.GoUpaDirectory"));
	}

	public void actionPerformed(ActionEvent e){
	    toolbar.fFileBrowser.goUpDir();
	}
    }

    static class NewAction extends com.mathworks.mwswing.MJAbstractAction {
        private final FileBrowserToolbar toolbar;
	
	public NewAction(FileBrowserToolbar toolbar) {
	    super(FileBrowser.sRes.getString("action.NewDirectory"));
            this.toolbar = toolbar;
	    setButtonOnlyIcon(new javax.swing.ImageIcon(getClass().getResource("/com/mathworks/mwswing/resources/newdir.gif")));	    
	    setTip(FileBrowser.sRes.getString("action.NewDirectory"));
	}

	public void actionPerformed(ActionEvent e){
	    // let the file view create a new directory
	    toolbar.fFileView.createNewDirectory();
	}
    }

    static class FindAction extends com.mathworks.mwswing.MJAbstractAction {
        private final FileBrowserToolbar toolbar;
	
	public FindAction(FileBrowserToolbar toolbar) {
	    super(FileBrowser.sRes.getString("action.FindinFiles"));
            this.toolbar = toolbar;
	    setButtonOnlyIcon(new javax.swing.ImageIcon(getClass().getResource("/com/mathworks/mwswing/resources/find_files.gif")));	    
	    setTip(FileBrowser.sRes.getString("action.FindinFiles"));
	}

	public void actionPerformed(ActionEvent e){
	    // let the file browser start a find in files
	    toolbar.fFileBrowser.doFind();
	}
    }

    static class RefreshAction extends com.mathworks.mwswing.MJAbstractAction {
        private final FileBrowserToolbar toolbar;
	
	public RefreshAction(FileBrowserToolbar toolbar) {
	    super(FileBrowser.sRes.getString("action.Refresh"));
            this.toolbar = toolbar;
	    setButtonOnlyIcon(new javax.swing.ImageIcon(getClass().getResource("/com/mathworks/mlwidgets/html/resources/reload.gif")));	    
	    setTip(FileBrowser.sRes.getString("action.Refresh"));
	}

	public void actionPerformed(ActionEvent e){
	    FileBrowser.refresh();
	}
    }

    /**
     * Drives the view switch. Selected means the HTML view and unselected means the classic view.
     */
    static class SwapViewAction extends com.mathworks.mwswing.MJAbstractAction {
        private final FileBrowserToolbar toolbar;
	
	public SwapViewAction(FileBrowserToolbar toolbar) {
	    super(FileBrowser.sRes.getString("action.SwapView"));
            this.toolbar = toolbar;
	    setButtonOnlyIcon(new javax.swing.ImageIcon(getClass().getResource("/com/mathworks/mde/filebrowser/resources/dir_vis.gif")));	    
	    setTip(toolbar.fSwapToHTMLTooltip);
	}

	public void actionPerformed(ActionEvent e){
	    // isSelected already holds the toggle's new state when this runs. Each branch relabels the
	    // toolbar action, the menu action and the toggle's accessible name so that all three offer
	    // the opposite view. fSwapMenuAction must already exist, which only getSwapAction ensures.
	    if (isSelected()){
		toolbar.fFileBrowser.showHTMLView();
		setTip(toolbar.fSwapToClassicTooltip);
		toolbar.fSwapMenuAction.setTip(FileBrowser.sRes.getString("action.SwapToClassic"));
		setName(FileBrowser.sRes.getString("action.SwapToClassic"));
		toolbar.fSwapMenuAction.setName(FileBrowser.sRes.getString("action.SwapToClassic"));
		toolbar.fVisDirToggleButton.getAccessibleContext().setAccessibleName(FileBrowser.sRes.getString("action.SwapToClassic"));
	    } else {
		toolbar.fFileBrowser.showClassicView();
		setTip(toolbar.fSwapToHTMLTooltip);
		setName(FileBrowser.sRes.getString("action.SwapView"));
		toolbar.fSwapMenuAction.setTip(toolbar.fSwapToHTMLTooltip);
		toolbar.fSwapMenuAction.setName(FileBrowser.sRes.getString("action.SwapView"));
		toolbar.fVisDirToggleButton.getAccessibleContext().setAccessibleName(FileBrowser.sRes.getString("action.SwapView"));
	    }
	}
    }


    private static class SwapViewMenuAction extends com.mathworks.mwswing.MJAbstractAction {
        private final FileBrowserToolbar toolbar;
	
	public SwapViewMenuAction(FileBrowserToolbar toolbar, String s) {
	    super(s);
            this.toolbar = toolbar;
	    setButtonOnlyIcon(new javax.swing.ImageIcon(getClass().getResource("/com/mathworks/mde/filebrowser/resources/dir_vis.gif")));	    
	    setTip(com.mathworks.mwswing.MJUtilities.exciseAmpersand(s));
	}
	
	public void actionPerformed(ActionEvent e){
            // Clicking the real toggle flips its selection and fires SwapViewAction. The menu
            // therefore follows the same path as the toolbar, and the toggle's pressed state stays
            // correct.
            toolbar.fVisDirToggleButton.doClick();
	}
    }
    
    private static class MyAction extends com.mathworks.mwswing.MJAbstractAction {
        private final FileBrowserToolbar toolbar;
	private String fCallback;	

	public MyAction(FileBrowserToolbar toolbar, String callback, String menu, Icon icon) {
	    super(menu, icon);
            this.toolbar = toolbar;
	    // Wraps the report name in a MATLAB call, so "mlintrpt" becomes runreport('mlintrpt').
	    fCallback = new StringBuffer("runreport('").append(callback).append("')").toString();
	}
	
	public void actionPerformed(ActionEvent e){
	    // The wait cursor is set before the asynchronous eval, and the shared observer restores it
	    // on completion. If eval never reports completion, the cursor stays as a wait cursor.
	    toolbar.fFileBrowser.setCursor(java.awt.Cursor.getPredefinedCursor(java.awt.Cursor.WAIT_CURSOR));
	    toolbar.fMatlab.eval(fCallback, toolbar.fObserver);
	}
    }
    
    /**
     * Non-static so that it can reach fFileBrowser. The completion code and result are ignored,
     * and only the cursor is reset.
     */
    private class MyCompletionObserver implements com.mathworks.jmi.CompletionObserver {
	public MyCompletionObserver() {
	}
	
	public void completed(int arg, Object result) {
            fFileBrowser.setCursor(java.awt.Cursor.getDefaultCursor());
        }
    }
}
