package com.mathworks.mde.filebrowser;

import com.mathworks.jmi.CompletionObserver;
import com.mathworks.jmi.Matlab;
import com.mathworks.jmi.MatlabPath;
import com.mathworks.mde.desk.MLDesktop;
import com.mathworks.mlwidgets.html.HTMLRenderer;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJMenu;
import com.mathworks.mwswing.MJMenuBar;
import com.mathworks.mwswing.MJMenuItem;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.mwswing.desk.DTMenuMergeTag;
import com.mathworks.util.Timer;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetListener;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ResourceBundle;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * The HTML-based FileView.
 */
public class FileHTMLView extends MJPanel implements FileViewInterface {

    //// Vars ////////////////////////////////////////////////

    private static FileHTMLView sHTMLView;

    /**
     * Resource bundle for the strings used by this view.
     */
    static ResourceBundle sRes = ResourceBundle.getBundle("com.mathworks.mde.filebrowser.resources.RES_CurrentDirectory"); //$NON-NLS-1$

    /**
     * 
     * Directories with this many files or more are not auto-refreshed.
     */
    private final static int FILE_LIMIT = 1000;

    /*
     * File List Component
     */
    private HTMLRenderer fRenderer;
    private Matlab fMatlab;
    private String fCurrentDirectory;
    private MJMenuBar fMenubar;
    private MJAbstractAction fCopyAction;
    private MJMenu fViewMenu;
    private boolean fActionsInitialized = false;
    /**
     * 
     * Don't use the timer thread if we have FILE_LIMIT files or more
     */
    private int fNumFilesInCurrentDir = 0;

    private DropTargetListener fDropTargetListener = null;
    static Timer sTimer;

    //// Constructors ////////////////////////////////////////

    public FileHTMLView() {
    	// Configure our environment.
    	if ( Matlab.isMatlabAvailable() )
    	    fMatlab = new Matlab();

    	// Static handle used by the off-EDT branch of setWaitCursorOnEventThread; the most
    	// recently constructed view replaces any earlier one.
    	sHTMLView = this;

    	this.setLayout(new BorderLayout());
    	this.setBorder(BorderFactory.createEtchedBorder());

    	// Create renderer and disable certain browsing features.
    	fRenderer = new HTMLRenderer();
    	fRenderer.disableNavigation();
    	fRenderer.setHtmlText(sRes.getString("msg.Loading")); //$NON-NLS-1$
    	fRenderer.getAccessibleContext().setAccessibleName(sRes.getString("acc.FileBrowserDescription")); //$NON-NLS-1$
    	fRenderer.setName("HTML_Renderer"); //$NON-NLS-1$
    	fRenderer.addMouseOverLinkListener(new MouseLinkListener());

    	// Add the renderer to the HTML viewer panel.
    	sHTMLView.add(fRenderer,BorderLayout.CENTER);

    	// Add custom refresh listener.
    	fRenderer.setReloadActionListener(new MyReloadListener());

    	// Get current directory and visualize it
    	fCurrentDirectory = MatlabPath.getCWD();
    	String[] items = (fCurrentDirectory != null) ? new File(fCurrentDirectory).list() : null;
    	fNumFilesInCurrentDir = (items != null) ? items.length : 0;
    	// The listing arrives asynchronously, so the renderer keeps showing the loading message
    	// until VisdirCompletionObserver runs. fNumFilesInCurrentDir is set above, so that
    	// first completion respects the file limit.
    	callVisdir(fCurrentDirectory);

    	// The timer is static and created only once, so its UpdateListener stays bound to the
    	// first view constructed.
    	if (sTimer == null) {
    	    // repeating timer
    	    sTimer = new Timer(2000, new UpdateListener(), 1, "File View state monitor"); //$NON-NLS-1$
    	}

    	// Set dragdrop listener
    	fDropTargetListener = FileViewDragDropImpl.getInstance(FileBrowser.getFileBrowser().getFileView());
    	// Drops on the HTML view go to the shared drag-and-drop singleton bound to the browser's
    	// FileView, not to this panel.
    	new DropTarget(fRenderer, fDropTargetListener);
    }

    /**
     * The timer is stopped before switching so no poll compares the old directory against the new
     * one. VisdirCompletionObserver restarts it once the new listing has arrived.
     */
    public void changeDirectory(String directory) {
	// Stop the timer thread.
	stopTimerThread();

	// Update the internal current directory.
	fCurrentDirectory = directory;

	// Update the #files in new dir
	String[] items = new File(fCurrentDirectory).list();
	// File.list() returns null for a missing or unreadable directory. That counts as 0 files, so
	// auto-refresh stays allowed.
	fNumFilesInCurrentDir = (items != null) ? items.length : 0;

	callVisdir(fCurrentDirectory);

    }

     /*
      * Reload the directory listing on the EDT.
      */
    public void refreshView() {
	// May be called from the timer's thread. The visdir call is posted to the EDT and reads
	// fCurrentDirectory when it runs, not when it is posted.
	SwingUtilities.invokeLater(new Runnable() {
		public void run() {
		    callVisdir(fCurrentDirectory);	
		}
	    });
    }


    /**
     * Guarded so that repeated calls create only one CopyAction.
     */
    private void createActions() {
	if (!fActionsInitialized) {
	    fActionsInitialized = true;
	    fCopyAction = new CopyAction(this);
	}
    }

    /*
     * FileBrowser background color
     */
    public void setBackground(Color background) {
    }

    /*
     * FileBrowser foreground color
     */
    public void setForeground(Color foreground) {
    }

    /*
     * FileBrowser font.
     */
    public void setFileViewFont(Font font) {
    }

    /**
     * Obtain the FileBrowser menubar
     */
    public MJMenuBar getFileBrowserMenubar() {
	// Built once, and the same bar is returned afterwards. The View menu additions below therefore
	// all land in this one fViewMenu.
	if (fMenubar == null) {

	    if (!fActionsInitialized)
		createActions();

	    fMenubar = new MJMenuBar();
        MJMenu editMenu = new MJMenu();
        DTMenuMergeTag.EDIT.setTag(editMenu);
	    fMenubar.add(editMenu);
        MJMenuItem copyItem = new MJMenuItem(fCopyAction);
        DTMenuMergeTag.COPY.setTag(copyItem);
	    // Copy starts disabled, and nothing in this class enables it.
	    fCopyAction.setEnabled(false);
	    editMenu.add(copyItem);

	    // The View menu is populated later by addReportItemsToViewMenu and addSwapViewMenuItem.
	    fViewMenu = new MJMenu(MJUtilities.intlString("menu.View")); //$NON-NLS-1$
	    fViewMenu.setName("File Browser View Menu"); //$NON-NLS-1$
	    fMenubar.add(fViewMenu);
	}
	return fMenubar;
    }
   

    /**
     * Add the view modes to the view menu of the menu bar, and set the text as well.
     */
    void addReportItemsToViewMenu(String[] text_array, AbstractAction[] action_array) {

	// Guarantees that fViewMenu is non-null before it is used.
	if (fMenubar == null)
	    getFileBrowserMenubar(); // create the menu if it doesn't already exist

    	// Each call adds its own separator and submenu, so calling it twice yields two report
    	// submenus.
    	fViewMenu.addSeparator();
    	
	// create a new Menu (submenu) for all the report type actions
	MJMenu subMenu = new MJMenu(sRes.getString("report.tooltip")); //$NON-NLS-1$
	fViewMenu.add(subMenu);

	// text_array must have at least as many entries as action_array, or the loop throws
	// ArrayIndexOutOfBoundsException. Extra texts are ignored.
	for (int i = 0; i < action_array.length; i++) // add report views
	    subMenu.add(action_array[i]).setText(text_array[i]);
    }

    void addSwapViewMenuItem(Action action) {
	
	if (fMenubar == null)
	    getFileBrowserMenubar(); // create the menu if it doesn't already exist
	
	// Items appear in call order, after anything added by addReportItemsToViewMenu before this
	// call.
	fViewMenu.add(action);
	
    }

    /**
     * call visdir
     */
    private void callVisdir(String fCurrentDirectory) {

	// The wait cursor is cleared only in VisdirCompletionObserver.completed.
	setWaitCursorOnEventThread(true);

	// The parameter shadows the field of the same name; the argument passed in is what visdir
	// receives.
	Object[] fevalArgs = new Object[1];
	fevalArgs[0] = fCurrentDirectory;

	/* make feval call to MATLAB */
	if (fMatlab != null)
	    fMatlab.feval("visdir", fevalArgs, 1, new VisdirCompletionObserver()); //$NON-NLS-1$

    }

    /**
     * <B>Summary:</B><BR>
     * Changes the cursor for the view depending on the value of
     * <code>boolean</code>.<DT><B>Description:</B><DD>
     * 
     * @param state,
     *            <code>boolean</code>, when <code>true</code>, sets the
     *            cursor for the view to
     *            <code>Cursor.WAIT_CURSOR</code>, otherwise
     *            sets the cursor to <code>Cursor.DEFAULT_CURSOR</code>
     */
    private void setWaitCursorOnEventThread(final boolean state) {
	// Swing components must be changed on the EDT. Callers on other threads post the change, which
	// then targets sHTMLView rather than this.
	if (SwingUtilities.isEventDispatchThread()) {
	    if (state) {
		setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
	    } else {
		setCursor(Cursor.getDefaultCursor());
	    }
	} else {
	    SwingUtilities.invokeLater(new Runnable() {
		public void run() {
		    if (state) {
			sHTMLView.setCursor(Cursor
				.getPredefinedCursor(Cursor.WAIT_CURSOR));
		    } else {
			sHTMLView.setCursor(Cursor.getDefaultCursor());
		    }
		}
	    });
	}
    }

    /**
     * Completion observer so that we know when visdir returns.
     */
    private class VisdirCompletionObserver implements CompletionObserver {

	/**
	 *  
	 * @see com.mathworks.jmi.CompletionObserver#completed(int, java.lang.Object)
	 **/
	public void completed(int arg0, Object arg1) {
	    /* check against error */
	    if (arg1 == null) {
		// A null result is treated as a visdir failure. An error dialog is shown, and the renderer
		// is blanked rather than left showing a stale listing.
		String err_msg = sRes.getString("error.UnexpectedVisdirError"); //$NON-NLS-1$
		String err_title = sRes.getString("error.UnexpectedErrorTitle"); //$NON-NLS-1$
		JOptionPane.showMessageDialog(fRenderer, err_msg, err_title,
			JOptionPane.ERROR_MESSAGE);
		fRenderer.setHtmlText(""); //$NON-NLS-1$
	    }
	    /*
	     * Set the visdir output in the renderer
	     */
	    else {
		// visdir output is expected to be an HTML string; any other type throws
		// ClassCastException.
		String visdir_out = (String) arg1;
		fRenderer.setHtmlText(visdir_out);
	    }
	    setWaitCursorOnEventThread(false);
	    // Directories with FILE_LIMIT (1000) or more entries are never auto-refreshed.
	    // startTimerThread repeats this check and also tests the user preference.
	    if (fNumFilesInCurrentDir < FILE_LIMIT)
		startTimerThread();
	}
    }

    /**
     * Stop the refresh timer.
     */
    public void stopTimerThread() {
	if (sTimer != null)
	    sTimer.stop();
    }

    /**
     * Start the refresh timer.
     */
    public void startTimerThread() {
	// All three must hold: the timer exists, the auto-refresh preference is on, and the directory
	// has fewer than 1000 entries.
	if (sTimer != null
		&& CurrentDirectoryPrefs.isAutoRefreshEnabled()
		&& fNumFilesInCurrentDir < FILE_LIMIT)
	    sTimer.start();
    }

    public String getCurrentDirectory() {
	return fCurrentDirectory;
    }

    /**
     * Requires MATLAB to be available, because fMatlab is only set in that case.
     */
    public void goUpDir() {
	// CD up one dir.
	fMatlab.evalConsoleOutput("cd .."); //$NON-NLS-1$
    }

    public void doCopy() {
	System.out.println("copy not inplemented yet.");
    }

    // Copy action for the Edit menu
    static class CopyAction extends MJAbstractAction {
	private final FileHTMLView view;

	public CopyAction(FileHTMLView view) {
	    super(sRes.getString("action.Copy")); //$NON-NLS-1$
	    this.view = view;
	}

	public void actionPerformed(ActionEvent e) {
	    view.doCopy();
	}
    }

    /**
     * Put focus on the renderer of the FileBrowser.
     */
    public void requestFocus() { // request focus on the FileBrowser objects
	fRenderer.requestFocus();
    }
    
    /*
     * 
     * Show links in status bar..
     */
    private static class MouseLinkListener implements ActionListener {
	public void actionPerformed(ActionEvent e) {
	    String actionCommand = e.getActionCommand();
	    MLDesktop.getInstance().setStatusText(actionCommand);
	}
    }

    /**
     * Watch for changes to the current directory and update the listing when
     * necessary.
     */
    private class UpdateListener implements ActionListener {
	// The number of files in the directory we're watching
	private int fNumItems = 0;
	// the timestamp when the current directory was last touched
	private long fTimeStamp = 0;
	// the previous value of fCurrentDirectory
	private String fLastCurrentDirectory = "initialDirectory";//$NON-NLS-1$

	public void actionPerformed(ActionEvent e) {
	    // Runs the check synchronously on the thread the timer fires on. refreshView then moves
	    // the reload to the EDT.
	    updateThread.run();
	}

	private Runnable updateThread = new Runnable() {
	    public void run() {
		// Work on a local copy of the current directory.
		String currentDirectory = fCurrentDirectory;
		if (currentDirectory != null) {
		    File curDir = new File(currentDirectory);

		    if (curDir.exists()) {
			// Get the time stamp
			long timeStamp = curDir.lastModified();

			// Count the items in the directory
			String[] items = curDir.list();
			int numItems = 0; // no listing, then there are no items
			if (items != null)
			    numItems = items.length;

			// if we haven't changed directories in between runs,
			// look at timestamps and numItems
			if (fLastCurrentDirectory.equals(currentDirectory)) {
			    if (fNumItems != numItems
				    || fTimeStamp != timeStamp) {
				// A change in either value triggers a reload. For example, a rename keeps the
				// count but changes the directory timestamp.
				refreshView();
				fNumItems = numItems;
				fTimeStamp = curDir.lastModified();
			    }
			} else if (fLastCurrentDirectory != currentDirectory) {
			    fLastCurrentDirectory = currentDirectory;
			    fTimeStamp = timeStamp;
			    fNumItems = numItems;
			}
		    }// endif
		}// endif
	    } // end run
	}; // end updateThread

    } // end UpdateListener

    /*
     * Reload Action for refreshing current directory.
     */
    private class MyReloadListener implements ActionListener {

	public void actionPerformed(ActionEvent e) {
	    // The renderer's reload goes through the same asynchronous visdir path as the timer.
	    refreshView();
	}
    }

}
