package com.mathworks.mde.filebrowser;

import com.mathworks.jmi.CompletionObserver;
import com.mathworks.jmi.Matlab;

import java.awt.Color;
import java.awt.Font;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetListener;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ResourceBundle;

import javax.swing.AbstractAction;
import javax.swing.Action;

/** 
 * <p>
 * The HTML File View in the File Browser.
 * This class generates an HTML browser for files and directories.  
 * </p>
 * <p>
 * Example: Step 1:
 * <p>
 *      <code> 
 *          fFileView = FileView.getFileView();
 *     </code>
 * </p>     
 * <p>
 *         Step 2: 
 *          <ul>
 *          <li>To call the visdir M-file, which in turn will fill the HTML with
 *          directory or file contents, use:</li>
 *          <code>
 *          fHTMLView.changeDirectory(fileName); fileName is the full path to the directory that
 *          you want to view. 
 *          <p>
 *          For more information on the visdir function, type  'help visdir' in the console window.
 *          </p>
 *          </code> 
 *          </ul>
 *  </p>
 */
public class FileHTMLView extends com.mathworks.mwswing.MJPanel
    implements FileViewInterface{

    private com.mathworks.mlwidgets.html.HTMLRenderer fRenderer;
    private com.mathworks.jmi.Matlab fMatlab;
    private String fCurrentDirectory;
    private com.mathworks.mwswing.MJMenuBar fMenubar;
    private com.mathworks.mwswing.MJAbstractAction fCopyAction;
    private com.mathworks.mwswing.MJMenu fViewMenu;
    private boolean fActionsInitialized=false;
    private int fNumFilesInCurrentDir=0;
    private static FileHTMLView sHTMLView;

    // Directories with at least this many files are not refreshed automatically.
    private static final int FILE_LIMIT = 1000;
    private static java.util.Timer sTimer ;
    private DropTargetListener fDropTargetListener = null;
    static ResourceBundle sRes = ResourceBundle.getBundle("com.mathworks.mde.filebrowser.resources.RES_CurrentDirectory");
   
    /**
     * Constructs an HTMLRenderer instance
     */
    public FileHTMLView(){
        // Without MATLAB, fMatlab stays null and callVisdir sends no request, so the renderer
        // keeps its loading text.
        if (Matlab.isMatlabAvailable()) {
            fMatlab = new com.mathworks.jmi.Matlab();
        }
	// The static reference is the most recently built view; cursor updates posted from other
	// threads and the static timer act through it.
	sHTMLView = this;
	// set a Border layout
	setLayout(new java.awt.BorderLayout());
	// set an Etched border around the view
	this.setBorder(javax.swing.BorderFactory.createEtchedBorder());
	
	// create an instance of the HTMLRenderer class
	fRenderer = new com.mathworks.mlwidgets.html.HTMLRenderer();
	// disable navigation
	fRenderer.disableNavigation();
	// set an initial text
	fRenderer.setHtmlText(sRes.getString("msg.Loading"));
        fRenderer.getAccessibleContext().setAccessibleName(sRes.getString("acc.FileBrowserDescription"));

        fRenderer.setName("HTML_Renderer");
	// add a MouseOver listener
        fRenderer.addMouseOverLinkListener(new MouseLinkListener());
        
        // add the renderer to the panel
        sHTMLView.add(fRenderer, java.awt.BorderLayout.CENTER);
       
	fRenderer.setReloadActionListener(new MyReloadListener());

	// get the current directory the app is in.
	fCurrentDirectory = com.mathworks.jmi.MatlabPath.getCWD();
	String[] items = fCurrentDirectory != null ? new File(fCurrentDirectory).list() : null;
	fNumFilesInCurrentDir = items != null ? items.length : 0;
	// call visdir
	callVisdir(fCurrentDirectory);
        // start update timer if it is not already started
	startTimerThread();
        fDropTargetListener = FileViewDragDropImpl.getInstance(FileBrowser.getFileBrowser().getFileView());
        new DropTarget(fRenderer, fDropTargetListener);
    }

    /**
     * Changes the current directory being viewed to the specified directory, 
     * calls visdir to display the current directory in HTML.
     * @param dir, the full path to the directory to  
     * update the FileView to show in the current view.
     */
    public void changeDirectory(String dir){
 	// The timer is stopped before switching folders and is restarted only after visdir completes.
 	// A folder with FILE_LIMIT or more entries, such as 1500, then gets no automatic refresh.
 	stopTimerThread();
	fCurrentDirectory = dir;
	File curFile = new File(dir);
	String[] items = curFile.list();
	// list() returns null when the path is not a readable directory; that counts as zero entries.
	fNumFilesInCurrentDir = items != null ? items.length : 0;
	// call visDir with fCurrentDirectory
	callVisdir(fCurrentDirectory);
    }

    public void refreshView(){
        // Timer and reload callers run off the event thread, so the visdir call is posted; it
        // reads fCurrentDirectory at run time, not at posting time.
        javax.swing.SwingUtilities.invokeLater(new Runnable(){
                public void run(){
                    callVisdir(fCurrentDirectory);
                }
                });
    }   

    /**
     * Creates the Actions used by the menu bar for this view
     */
    private void createActions(){
	if (!fActionsInitialized){
	    fActionsInitialized=true;

            fCopyAction = new CopyAction(this);
	}
    }

    /**
     * Intentionally does nothing.
     */
    public void setBackground(Color color){
    }

    /**
     * Intentionally does nothing.
     */
    public void setForeground(Color color){
    }

    /**
     * Intentionally does nothing.
     * @param font, the new font
     */
    public void setFileViewFont(Font font){
	
    }

    /**
     * Returns the menubar to be installed by the enclosing FileBrowser
     */
    public com.mathworks.mwswing.MJMenuBar getFileBrowserMenubar(){
	if (fMenubar==null){
	    if (!fActionsInitialized){
		createActions();
	    }

	    // create Menu Bar
	    fMenubar = new com.mathworks.mwswing.MJMenuBar();
	    // create Edit Menu
	    com.mathworks.mwswing.MJMenu m = new com.mathworks.mwswing.MJMenu();
            com.mathworks.mwswing.desk.DTMenuMergeTag.EDIT.setTag(m);
	    fMenubar.add(m);
	    // fill edit menu
            com.mathworks.mwswing.MJMenuItem item = new com.mathworks.mwswing.MJMenuItem(fCopyAction);
            com.mathworks.mwswing.desk.DTMenuMergeTag.COPY.setTag(item);

	    fCopyAction.setEnabled(false);
	    m.add(item);

	    // create View Menu
	    fViewMenu = new com.mathworks.mwswing.MJMenu(com.mathworks.mwswing.MJUtilities.intlString("menu.View"));
            // assign a name to this menu
            fViewMenu.setName("File Browser View Menu");
	    fMenubar.add(fViewMenu);
	}
	return fMenubar;
    }

    void addReportItemsToViewMenu(String[] strings, AbstractAction[] actions){
	if(fMenubar == null)
	    getFileBrowserMenubar();
	// Precondition: strings has at least as many entries as actions. Each item's text is replaced
	// by the matching string.
	fViewMenu.addSeparator();
	com.mathworks.mwswing.MJMenu reportMenu = new com.mathworks.mwswing.MJMenu(sRes.getString("report.tooltip"));
	fViewMenu.add(reportMenu);
        
	for(int i=0;i<actions.length; i++){
	    javax.swing.JMenuItem mi = reportMenu.add(actions[i]);
	    mi.setText(strings[i]);
	}
    }

    void addSwapViewMenuItem(Action action){
	if(fMenubar == null)
	    getFileBrowserMenubar();
	fViewMenu.add(action);
    }

    private void callVisdir(String currDirectory){

	// The wait cursor is turned on before the asynchronous call, and VisdirCompletionObserver
	// turns it off when the result arrives. Without MATLAB no call is made, so the cursor stays default.
	setWaitCursorOnEventThread(fMatlab != null);

	// call the M-file with a CompletionObserver. 
	Object[] dir = new Object[1];
	dir[0] = currDirectory;
	
        if (fMatlab != null) {
            fMatlab.feval("visdir", dir, 1, new VisdirCompletionObserver());
        }
    }
    
    // turns wait cursors on or off
    private void setWaitCursorOnEventThread(final boolean on){
	if (javax.swing.SwingUtilities.isEventDispatchThread()){
	    if(on){
                FileHTMLView.this.setCursor(java.awt.Cursor.getPredefinedCursor(java.awt.Cursor.WAIT_CURSOR));
	    }
	    else{
                FileHTMLView.this.setCursor(java.awt.Cursor.getDefaultCursor());
	    }
	}
	else {
	    javax.swing.SwingUtilities.invokeLater(new Runnable(){
		public void run(){
		    if(on){
			sHTMLView.setCursor(java.awt.Cursor.getPredefinedCursor(java.awt.Cursor.WAIT_CURSOR));
		    }
		    else{
			sHTMLView.setCursor(java.awt.Cursor.getDefaultCursor());
		    }
		}
	    });
	}
    }
    
    
    // Completion observer class for async calls to visdir
    private class VisdirCompletionObserver implements CompletionObserver{
	/**
	 * A null result means visdir returned no HTML: the error is shown and the renderer is emptied
	 * instead of keeping the previous folder.
	 */
	public void completed(int arg, Object result) {
	    if (result==null){    
                //Popup Message box
		javax.swing.JOptionPane.showMessageDialog(fRenderer, 
                        sRes.getString("error.UnexpectedVisdirError"), sRes.getString("error.UnexpectedErrorTitle"), 
                                                          javax.swing.JOptionPane.ERROR_MESSAGE);		
		fRenderer.setHtmlText(""); 
	    }else{
		// set the html text into the renderer
		String html  = (String) result;
		fRenderer.setHtmlText(html); 
	    }
	    setWaitCursorOnEventThread(false);
 	    if(fNumFilesInCurrentDir < FILE_LIMIT)
		startTimerThread();
	}
    }
    

    public void stopTimerThread(){
        if(sTimer != null){
            // A cancelled java.util.Timer cannot schedule again, so it is dropped and
            // startTimerThread creates a new one.
            sTimer.cancel();
            sTimer = null;
        }
    }

    public void startTimerThread(){
	// If the Timer has been stopped, restart it.
	if(sTimer == null && CurrentDirectoryPrefs.isAutoRefreshEnabled() && fNumFilesInCurrentDir < FILE_LIMIT){
	    sTimer = new java.util.Timer();
	    sTimer.scheduleAtFixedRate(new UpdateListener(this), CurrentDirectoryPrefs.getTimerSize()*1000, CurrentDirectoryPrefs.getTimerSize()*1000);
	}
    }

    // Shows the link under the mouse in the desktop status bar
    private static class MouseLinkListener implements ActionListener{
	public void actionPerformed(ActionEvent e){
	    String command = e.getActionCommand();
	    com.mathworks.mde.desk.MLDesktop.getInstance().setStatusText(command);
	}
    }

    
    /**
     * A new task is made per timer, so its baseline restarts each time the timer is restarted.
     * iIsRefreshing skips a run while the previous one is still working.
     */
    private static class UpdateListener extends java.util.TimerTask{
        private int iNumItems;
	private long iTimeStamp;
	private String iLastCurrentDirectory;
	private boolean iIsRefreshing;
        private final FileHTMLView view;

        private UpdateListener(FileHTMLView view){
            this.view = view;
	    iNumItems = 0;
	    iTimeStamp = 0L;
	    // This placeholder differs from any real folder, so the first run only records a baseline
	    // and does not refresh.
	    iLastCurrentDirectory = "initialDirectory";
	    iIsRefreshing = false;
	}

	public void run(){
	    if(!iIsRefreshing){
		iIsRefreshing = true;
                String tempCurrDir = view.fCurrentDirectory;
                if(tempCurrDir != null){
		    File curDir = new File(tempCurrDir);
		    if(curDir.exists()){

			long time = curDir.lastModified();
			String[] items = curDir.list();

			int newNumItems = 0;
			
			if(items != null){
			    newNumItems = items.length;
			}

			// A refresh happens only when the folder is unchanged since the last run and its entry
			// count or modification time has changed.
			if(iLastCurrentDirectory.equals(tempCurrDir) && (iNumItems != newNumItems || iTimeStamp != time)){
			    view.refreshView();
			    iNumItems = newNumItems;
			    iTimeStamp = curDir.lastModified();
			}
			else if(iLastCurrentDirectory != tempCurrDir){
			    iLastCurrentDirectory = tempCurrDir;
			    iTimeStamp = time;
			    iNumItems = newNumItems;
			}
		    }
		}
		iIsRefreshing = false;
	    }
	}
    }

    private class MyReloadListener implements ActionListener{
        public void actionPerformed(ActionEvent e){
            refreshView();
	}
    }
    
    public String getCurrentDirectory(){
	return fCurrentDirectory;
    }
	
    public void goUpDir(){
	if (fMatlab != null) {
	    fMatlab.evalConsoleOutput("cd ..");
	}
    }

    public void doCopy(){
	System.out.println("copy not inplemented yet.");
    }

    static class CopyAction extends com.mathworks.mwswing.MJAbstractAction {
        private final FileHTMLView view;
	
	public CopyAction(FileHTMLView view) {
	    super(sRes.getString("action.Copy"));
            this.view = view;
	}
	
	public void actionPerformed(ActionEvent e){
            view.doCopy();
	}
    }

    /**
     *  Takes keyboard focus
     */
    public void requestFocus(){
	fRenderer.requestFocus();
    }
}
