/*
 * Hosts a desktop panel that shows the current directory in one of two views: a table view built
 * at construction and an HTML view built on first use. One static instance, reached through invoke
 * and getFileBrowser, forwards most commands to whichever view is current. A MatlabPath listener
 * moves that view to the new working directory and updates the title and the go-up toolbar action.
 * loadPrefs must run before the table view is built, because it fills the option bits and column
 * arrays the view is built from; savePrefs writes column widths and order back when the client
 * closes. Preference listeners push color, comment-block, description and timer-interval changes
 * to the views.
 */
package com.mathworks.mde.filebrowser;

import com.mathworks.jmi.MatlabPath;
import com.mathworks.mde.desk.MLDesktop;
import com.mathworks.mde.find.FindFilesLauncher;
import com.mathworks.mwswing.SimpleStringTrimmer;
import com.mathworks.mwswing.desk.DTClientAdapter;
import com.mathworks.mwswing.desk.DTClientBase;
import com.mathworks.mwswing.desk.DTClientEvent;
import com.mathworks.services.ColorPrefs;
import com.mathworks.services.FontListener;
import com.mathworks.services.FontPrefs;
import com.mathworks.services.PrefEvent;
import com.mathworks.services.PrefListener;
import com.mathworks.services.Prefs;
import com.mathworks.util.FileUtils;
import com.mathworks.util.PlatformInfo;
import com.mathworks.util.StringUtils;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.KeyboardFocusManager;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ResourceBundle;
import java.util.StringTokenizer;

import javax.swing.JRootPane;
import javax.swing.SwingUtilities;

public class FileBrowser extends DTClientBase {
    public static final int RUN_M_FILE = 10;
    static final String SHOW_FILE_TYPES = "ShowFileTypes";
    static final String SHOW_FILE_SIZES = "ShowFileSizes";
    static final int FINDINFILES = 2;

    private static String VIEWMODE = "ViewMode";
    /**
     * Appended to "FileBrowser" to form the preference key "FileBrowserFiveColumnOrder", which is
     * used both when loading and when saving.
     */
    private static String FIVE_COLUMN_ORDER = "FiveColumnOrder";

    /**
     * The values swapView takes and fSavedView records; swapView treats any value other than
     * FILE_VIEW as the HTML view.
     */
    private static int FILE_VIEW = 0;
    private static int FILE_HTML_VIEW = 1;

    static ResourceBundle sRes = ResourceBundle.getBundle("com.mathworks.mde.filebrowser.resources.RES_CurrentDirectory");
    /**
     * Set by the constructor. setStatusBarMessage and setAutoRefreshPreference dereference it
     * without a null check, so an instance must exist before they are called.
     */
    private static FileBrowser sFileBrowser = null;

    static final String NAME = "Current Directory";
    static final String TITLE = ResourceBundle.getBundle("com.mathworks.mde.desk.resources.RES_Desktop").getString("title.CurrentDirectory"); //$NON-NLS-1$ //$NON-NLS-2$

    private FileView fFileView;
    private FileHTMLView fHTMLView;
    
    /**
     * Always refers to fFileView or fHTMLView; swapViewMode is the only place that changes it
     * after construction.
     */
    private FileViewInterface fCurrentView;
    /**
     * Set by addNotify and cleared by removeNotify; isVisible returns it in place of the
     * component's own visibility.
     */
    private boolean fIsVisible = false;
    
    /**
     * Bit flags built by loadPrefs from the show-column preferences and the stored filter value,
     * then passed to the FileView constructor.
     */
    private int fOptions = 0;
    private int fSavedView = 0;
    
    /**
     * Filled by loadPrefs from a bracketed, space-separated preference string; entries with no
     * stored value stay 0.
     */
    private int[] fColumnWidth = new int[5];
    private int[] fColumnOrder = new int[5]; // Display order of the table columns
    /**
     * Created on the first addNotify, so it is null until the panel is first added. PathAction and
     * enableDisableNewDirToolbarAction check for null, but showHTMLView, swapViewMode and the dock
     * listeners use it directly.
     */
    private FileBrowserToolbar fToolbar;
    private PathAction fPathAction = null;
    /**
     * Holds the last font set so that swapping back to the table view can reapply it.
     */
    private Font fFont;
    private String fTitle = TITLE;

    public FileBrowser() {
        super();
        // Assigned first so that static helpers reached during construction already see this
        // instance.
        sFileBrowser = this;
        this.setLayout(new java.awt.BorderLayout());
        // Must come before the FileView is built, because it fills fOptions, fColumnWidth and
        // fColumnOrder.
        this.loadPrefs();
        
        //
        // Set up the filebrowser view
        //
        fFileView = new FileView(null, fOptions, fColumnWidth, fColumnOrder);
        fFileView.addFileFilterChangedListener(new FileFilterChangedListener());
        fFileView.addLoadThreadListener(new LoadThreadListener());
        fCurrentView = fFileView;
        add(fFileView, BorderLayout.CENTER);
        // The menu bar belongs to the current view; swapViewMode replaces it on every swap.
        setMenuBar(fCurrentView.getFileBrowserMenubar());
        // Registered here as well as in addNotify; addNotify only adds a listener when
        // removeNotify has cleared this field.
        fPathAction = new PathAction();
        MatlabPath.addActionListener(fPathAction);
        
        //
        // Set up the fonts
        //
        setFont(FontPrefs.getFontForComponent(NAME));
        // The font listener calls setFont, which reaches the view only because fCurrentView has
        // already been assigned.
        FontPrefs.addFontListener(NAME, new FileBrowserFontListener());
        setFileBrowserColors();
        
        // When user.dir is "/work", the title becomes TITLE + " - /work"; an empty or missing
        // property leaves the bare TITLE.
        String curDir = System.getProperty("user.dir");
        if(curDir != null && !curDir.equals("")) {
            fTitle += (" - " + curDir);
        }
        this.setClientName(NAME);
        this.setShortTitle(TITLE);
        this.setTitle(fTitle);
        this.setTitleTrimmer(new SimpleStringTrimmer(2, TITLE.length() + 3)); // + 3 for " - "
        this.setName(NAME);
        this.getAccessibleContext().setAccessibleName(TITLE);
        
        MLDesktop.getInstance().addClient(this, NAME);
        // Adding the desktop client listener is deferred to a later event; its run() calls
        // getParentDesktop(), so it runs after the constructor and addClient have returned.
        SwingUtilities.invokeLater(new DTCLientListener());
    }
    
    private void setFileBrowserColors() {
        setFileBrowserBgColor();
        setFileBrowserFgColor();
    }
    
    private void setFileBrowserFgColor() {
        fCurrentView.setForeground(ColorPrefs.getTextColor());
    }
    
    private void setFileBrowserBgColor() {
        fCurrentView.setBackground(ColorPrefs.getBackgroundColor());
    }

    /**
     * Builds the HTML view on first use, taking its swap and report menu items from the toolbar,
     * so addNotify must already have run. The wait cursor set here is reset to the default at the
     * end of swapViewMode.
     */
    public void showHTMLView() {
        this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        if (fHTMLView == null ) {
            fHTMLView = new FileHTMLView();
            fHTMLView.addSwapViewMenuItem(fToolbar.getSwapAction(false));
            fHTMLView.addReportItemsToViewMenu(fToolbar.getReportMenuStrings(), fToolbar.getReportActions());
        }
        if (SwingUtilities.isEventDispatchThread())
            swapViewMode(false);
        else
            SwingUtilities.invokeLater(new SetViewAction(false));
        this.repaint();
        this.revalidate();
    }
    
    void swapView(int viewMode) {
        if (viewMode == FILE_VIEW) {
            showClassicView();
        } else {
            showHTMLView();
        }
    }

    /**
     * fFileView is set by the constructor; if it were ever null, this would build one with the
     * no-argument constructor, without the loaded options.
     */
    public void showClassicView() {
        this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        if (fFileView == null)
            fFileView = new FileView();
        if (SwingUtilities.isEventDispatchThread())
            swapViewMode(true);
        else
            SwingUtilities.invokeLater(new SetViewAction(true));
        this.repaint();
        this.revalidate();
    }
       
    /**
     * Carries the requested mode to the event thread when a swap is asked for from another thread.
     */
    private class SetViewAction implements Runnable {
        boolean fClassicMode;

        public SetViewAction(boolean classicMode) {
            fClassicMode = classicMode;
        }

        public void run() {
            swapViewMode(fClassicMode);
        }
    }  
    
    /**
     * Captures the outgoing view's directory first, so the incoming view can be moved there. Its
     * timer thread is stopped before the swap and started on the new view after it when auto
     * refresh is on.
     */
    private void swapViewMode(boolean isClassicView) 
    {        
        boolean mustRestoreFocus = false;

        String currentDir = fCurrentView.getCurrentDirectory();
        fToolbar.enableDisableNewAction(isClassicView);

        // If focus is inside this panel or on a root pane, it is parked on the panel itself while
        // the views are swapped; the overridden requestFocus later forwards it to the new view.
        Component currentFocusOwner = KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner();
        if (currentFocusOwner != null &&
            ((currentFocusOwner instanceof JRootPane) ||
             SwingUtilities.isDescendingFrom(currentFocusOwner, this)))
        {
            // Park the focus here while the views are swapped
            mustRestoreFocus = true;
            // Calls super here because this class's requestFocus forwards to fCurrentView, which
            // is about to be replaced.
            super.requestFocus();
        }

        if (isClassicView) {
            
            if(CurrentDirectoryPrefs.isAutoRefreshEnabled())
            {
                fCurrentView.stopTimerThread();
            }
            fCurrentView = fFileView;
            
        	// changeDirectory is called only when the directories differ, so a view already
        	// showing the right directory is not moved again.
        	if (!fCurrentView.getCurrentDirectory().equals(currentDir)) {
        		fCurrentView.changeDirectory(currentDir);
            }
            
            sFileBrowser.remove(fHTMLView);
            // setFileBrowserColors colors fCurrentView, so it must run after the reassignment
            // above. Only this branch reapplies colors and the font.
            setFileBrowserColors();
            sFileBrowser.add(fFileView);
            setFont(fFont);
            
            if(CurrentDirectoryPrefs.isAutoRefreshEnabled())
            {
                fCurrentView.startTimerThread();
            }

            fSavedView = FILE_VIEW;
        } else {
            
            if(CurrentDirectoryPrefs.isAutoRefreshEnabled())
            {
                fCurrentView.stopTimerThread();
            }
            
            fCurrentView = fHTMLView;
        	if (!fCurrentView.getCurrentDirectory().equals(currentDir)) {
        		fCurrentView.changeDirectory(currentDir);
            }
            
            sFileBrowser.remove(fFileView);
            sFileBrowser.add(fHTMLView);
            
            if(CurrentDirectoryPrefs.isAutoRefreshEnabled())
            {
                fCurrentView.startTimerThread();
            }
            
            fSavedView = FILE_HTML_VIEW;
        }
        if (mustRestoreFocus)
            requestFocus();
        // Installs the menu bar of the view that is now current and drops the wait cursor set by
        // showHTMLView or showClassicView.
        setMenuBar(fCurrentView.getFileBrowserMenubar());
        this.setCursor(Cursor.getDefaultCursor());
    }

    /**
     * Despite its name, it changes no directory. It opens the URL, copies the response to
     * System.out and closes the stream in the finally block. Any IOException, including a
     * malformed URL, is ignored and nothing is printed.
     */
    public static void setPathToUrl(String urlPathName) 
    {
        try {         
            URL url = new URL(urlPathName);
            URLConnection urlc = url.openConnection();
            urlc.connect();
            InputStream  lis = urlc.getInputStream();
            try {
                FileUtils.copyStream(lis, System.out);
            } finally {
                lis.close();
            }

        } catch (IOException e) {}   
    }
    
    public void requestFocus() {
        fCurrentView.requestFocus();
    }
    
    static void setStatusBarMessage(String message)
    {
        setStatusBarMessage(message, false);
    }
    
    /**
     * When the panel has no parent desktop yet, the message is dropped.
     */
    static void setStatusBarMessage(String message, boolean isImportant)
    {
        if(FileBrowser.getFileBrowser().getParentDesktop() != null)
        {
            FileBrowser.getFileBrowser().getParentDesktop().setStatusText(message, isImportant);
        }
    }
        
    public static FileBrowser getFileBrowser() {
        return sFileBrowser;
    }
    
    public FileView getFileView() {
        return this.fFileView;
    }

    public FileViewInterface getCurrentView()
    {
        return this.fCurrentView;
    }

    /**
     * Always asks the table view, even while the HTML view is showing.
     */
    public Object[] getSelectedFiles() {
        return this.fFileView.getSelectedFiles();
    }

    public String getCurrentDirectory() {
        return this.fCurrentView.getCurrentDirectory();
    }

    /**
     * Runs each time the panel is added to a container. It starts the timer when auto refresh is
     * on and registers the path listener again if removeNotify dropped it. On the first add it
     * builds the toolbar, using the docked state, and adds the report items to the table view's
     * menu.
     */
    public void addNotify() {
        super.addNotify();
        fIsVisible = true;
        if(CurrentDirectoryPrefs.isAutoRefreshEnabled())
        {
            fCurrentView.startTimerThread();
        }
        if (fPathAction == null) {
            fPathAction = new PathAction();
            MatlabPath.addActionListener(fPathAction);
        }

        if (fToolbar == null) 
        {
            fToolbar = new FileBrowserToolbar(MLDesktop.getInstance().isClientDocked(this));
            fToolbar.setFloatable(false);
            setToolBar(fToolbar);                        
            fFileView.addReportItemsToViewMenu(fToolbar.getReportMenuStrings(), fToolbar.getReportActions());
        }
    }

    /**
     * Stops the timer whatever the auto-refresh preference is, and clears fPathAction so the next
     * addNotify registers a new listener.
     */
    public void removeNotify() {
        super.removeNotify();
        fIsVisible = false;
        fCurrentView.stopTimerThread();
        MatlabPath.removeActionListener(fPathAction);
        fPathAction = null;
    }

    /**
     * Only the "CWD_CHANGE" command moves the view and retitles the panel. Every event, whatever
     * its command, updates the go-up toolbar action from the MatlabPath working directory.
     */
    private class PathAction implements ActionListener {

        public void actionPerformed(ActionEvent e) {

            String action = e.getActionCommand();
            String cwd = MatlabPath.getCWD();
            if (action != null && action.equals("CWD_CHANGE")) {
                fCurrentView.changeDirectory(cwd);
                fTitle = TITLE + " - " + cwd;
                sFileBrowser.setTitle(fTitle);
            }
            if (fToolbar != null)
            {
                //
                // Only enable goUp if we are not at the top of the Unix or the PC file system
                //
                if (PlatformInfo.isUnix() && cwd.equals("/")) {
                    fToolbar.enableDisableGoUpAction(false);
                } else if (PlatformInfo.isWindows() && ((cwd.length() == 3 && cwd.endsWith(":\\")) || isTopOfUNCPath(cwd))) { 
                    fToolbar.enableDisableGoUpAction(false);
                } else {
                    fToolbar.enableDisableGoUpAction(true);
                }
            }
        }
    
        /**
         * For "\\srv\share", the backslash after index 2 is at 5 and no other follows, so this
         * returns true. "\\srv\share\dir" has one more backslash and returns false. For "\\srv",
         * index is -1, and the search from 0 finds the leading backslash, so it also returns
         * false.
         */
        private boolean isTopOfUNCPath(String path) {
            boolean retValue = false;
            if (!path.startsWith("\\\\")) return false;
            int index = path.indexOf("\\", 2);
            if (path.indexOf("\\", index+1) == -1) {
                retValue = true;
            }
            return retValue;
        }     
    }

    /**
     * Bits are OR-ed into fOptions and listeners are added on every call, so a second call would
     * keep old bits and register duplicate listeners.
     */
    public void loadPrefs() {

        if (CurrentDirectoryPrefs.getShowFileTypes()) {
            fOptions |= 0x200;
        }
        if (CurrentDirectoryPrefs.getShowFileSizes()) {
            fOptions |= 0x8000;
        }
        if (CurrentDirectoryPrefs.getShowLastModified()) {
            fOptions |= 0x40;
        }
        if (CurrentDirectoryPrefs.getShowDescriptions()) {
            fOptions |= 0x80;
        }
        if (CurrentDirectoryPrefs.getShowCommentBlock()) {
            fOptions |= 0x100;
        }

        fSavedView = FileBrowser.FILE_VIEW;
        
        // Get the options for file filtering
        fOptions |= Prefs.getIntegerPref("FileBrowserFilter", 48);

        // Get the column widths
        String s = Prefs.getStringPref("FileBrowserFiveColumnWidths", "[150 100 75 150 400]");

        // Get the column order
        String order = Prefs.getStringPref("FileBrowser" + FIVE_COLUMN_ORDER, "[0 1 2 3 4]");
        
        // Each space ends one number. For "[150 100 75 150 400]", the loop stores four widths, and
        // the last is cut before the closing bracket, leaving index at 4. Two spaces in a row give
        // an empty substring and a NumberFormatException, and more than five numbers overrun the
        // array.
        int index = 0;
        int vstart = 1;
        for (int i=1; i<s.length(); i++) {
            char c = s.charAt(i);
            if (c == ' ') {
                String sub = s.substring(vstart, i);
                Integer Ival = new Integer(sub);
                int wd = Ival.intValue();
                fColumnWidth[index++] = wd;
                vstart = i+1;
            }
        }
        Integer Ival = new Integer(s.substring(vstart, s.length()-1));
        int wd = Ival.intValue();
        fColumnWidth[index] = wd;
        
        // To handle old prefs (3 column view) 
        if (index==2) {
            // A three-width string "[150 75 200]" leaves index 2 and becomes [150, 100, 75, 200,
            // 0]. The last width stays 0 because nothing fills it.
            fColumnWidth[3] = fColumnWidth[2];
            fColumnWidth[2] = fColumnWidth[1]; 
            fColumnWidth[1] = 100;
        }

        // To handle old prefs (4 column view) 
        if (index==3) {
            // A four-width string "[150 75 200 400]" becomes [150, 100, 75, 200, 400], with 100
            // inserted as the second width.
            fColumnWidth[4] = fColumnWidth[3];
            fColumnWidth[3] = fColumnWidth[2];
            fColumnWidth[2] = fColumnWidth[1]; 
            fColumnWidth[1] = 100;
        }
        
        // Get the column order
        String tempOrder = StringUtils.replaceAllStrings(order, "[", "");
        tempOrder = StringUtils.replaceAllStrings(tempOrder, "]", "");
        StringTokenizer st = new StringTokenizer(tempOrder);
        index = 0;
        while (st.hasMoreTokens()) {
            Integer IVal = new Integer((String)st.nextElement());
            fColumnOrder[index++] = IVal.intValue();
        }
        
        //
        // Add listeners
        //
        PrefsListener prefsListener = new PrefsListener();
        ColorPrefs.addColorListener("ColorsText", prefsListener);
        ColorPrefs.addColorListener("ColorsBackground", prefsListener);
        Prefs.addListener(prefsListener, "FileBrowser" + CurrentDirectoryPrefs.TIMER_INTERVAL);
        Prefs.addListener(prefsListener, "FileBrowserShowCommentBlock");
        Prefs.addListener(prefsListener, "FileBrowserShowDescriptions");
    }

    /**
     * Called from clientClosing. It writes the same bracketed five-value format that loadPrefs
     * parses, always taken from the table view.
     */
    private void savePrefs() {
        //
        // Get the column widths.
        //
        int[] colWidths = fFileView.getColumnWidths();

        Prefs.setStringPref("FileBrowserFiveColumnWidths", "[" + colWidths[0] + " " + colWidths[1] + " " + colWidths[2]
                + " " + colWidths[3] + " " + colWidths[4] + "]");

        // Get the column order.
        int[] colOrder = fFileView.getColumnOrder();
        String strOrder = "[" + colOrder[0] + " " + colOrder[1] + " " + colOrder[2] + " " + colOrder[3]
                + " " + colOrder[4] + "]";

        Prefs.setStringPref("FileBrowser" + FIVE_COLUMN_ORDER, strOrder);
    }

    private class FileBrowserFontListener implements FontListener {
        public void fontChanged(Font font) {
            FileBrowser.this.setFont(font);
        }
    }
    
    /**
     * Stores the font for later swaps. The null check covers calls made before the constructor
     * assigns fCurrentView.
     */
    public void setFont(Font font) {
        super.setFont(font);
        fFont = font;
        if (fCurrentView != null)
            fCurrentView.setFileViewFont(font); 
    }

    /**
     * Persists the table view's filter under the key that loadPrefs reads;
     * FileFilterChangedListener calls it whenever the filter changes.
     */
    public void setPrefs() {
        Prefs.setIntegerPref("FileBrowserFilter", fFileView.getFileFilter());
    }

    void setPathName(String name) {
        this.fCurrentView.changeDirectory(name);
    }

    /**
     * Sets the current directory without sending a cd request to Matlab.
     */
    void setPathNameWithoutChangingCWD(String name) {
        // Always targets the table view, whichever view is current.
        this.fFileView.setPathNameWithoutChangingCWD(name);
    }

    public boolean isVisible() {
        return fIsVisible;
    }

    void goUpDir() {
        this.fCurrentView.goUpDir();
    }

    void enableDisableNewDirToolbarAction(boolean b) {
        if (fToolbar != null)
            fToolbar.enableDisableNewAction(b);
    }

    /**
     * Turning auto refresh on starts the current view's timer and refreshes it at once; turning it
     * off only stops the timer. The preference is stored in both cases.
     */
    static void setAutoRefreshPreference(boolean prefAutofreshEnabled) 
    {
        if (FileBrowser.sFileBrowser.fCurrentView != null)
        {
            if (prefAutofreshEnabled)
            {
                FileBrowser.sFileBrowser.fCurrentView.startTimerThread();
                FileBrowser.sFileBrowser.fCurrentView.refreshView();
            }
            else
            {
                FileBrowser.sFileBrowser.fCurrentView.stopTimerThread();
            }
        }
        CurrentDirectoryPrefs.setAutofresh(prefAutofreshEnabled);

    }
    
    public void doFind() {
        // The wait cursor lasts only for the launch call itself.
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        FindFilesLauncher.launch();
        setCursor(Cursor.getDefaultCursor());
    }

    public void doCut() {
        // Cut, paste and select-all act only on the table view, while copy goes to the current
        // view; both cut and copy then refresh the table view's edit commands.
        fFileView.cut();
        fFileView.enableEditCommands();
    }
    
    public void doCopy() {
        fCurrentView.doCopy();
        fFileView.enableEditCommands();
    }

    public void doPaste() {
        fFileView.paste(true);
    }
    
    public void selectAllFiles() {
        fFileView.selectAllFiles();
    }

    private class FileFilterChangedListener implements ActionListener {
        public void actionPerformed(ActionEvent e) {
            FileBrowser.this.setPrefs();
        }
    }
    
    private class LoadThreadListener implements ActionListener {
        public void actionPerformed(ActionEvent e) {
            // Any command other than "thread started" counts as a finished load and enables the
            // new-folder command again.
            boolean bIsLoading = e.getActionCommand().equals("thread started");
            
            fFileView.enableNewDirCommand(!bIsLoading);
        }
    }
    
    private class PrefsListener implements PrefListener{
        public void prefChanged(PrefEvent event) {
            
            String changedPref = event.getPrefKey();

            // Dispatches on the preference key: comment-block and description changes go to the
            // table view, color changes to the current view, and an interval change restarts its
            // timer.
            if (changedPref.equals("FileBrowserShowCommentBlock")) {
                fFileView.showCommentBlock(Prefs.getBooleanPref(changedPref));
            } else if (event.getPrefKey().equals("ColorsText")) {
                setFileBrowserFgColor();
            } else if (event.getPrefKey().equals("ColorsBackground")) {
                setFileBrowserBgColor();
            } 
            else if (event.getPrefKey().equals("FileBrowser" + CurrentDirectoryPrefs.TIMER_INTERVAL)) {
                
                changeTimerInterval();
            }
            else if (event.getPrefKey().equals("FileBrowserShowDescriptions")) {
                fFileView.setShowHelp(Prefs.getBooleanPref(changedPref));
            }
        }          
    }       
    
    /**
     * Stops and then starts the current view's timer thread after the interval preference changes.
     */
    private void changeTimerInterval()
    {
        fCurrentView.stopTimerThread();
        fCurrentView.startTimerThread();
    }

    /**
     * The first call builds the browser, whose constructor adds it to the desktop; later calls
     * show the existing client instead. A non-null path is applied in either case.
     */
    private static void getInstance(String initialPath) {
        if (sFileBrowser != null) {
            MLDesktop.getInstance().showClient(sFileBrowser, null, true);
        } else {
            sFileBrowser = new FileBrowser();
        }
        if (initialPath != null) {
            sFileBrowser.setPathName(initialPath);
        }
    }
    
    /**
     * Does nothing until an instance exists.
     */
    static void setDisplayedColumns(boolean showType, boolean showSize, boolean showLastModified, boolean showComment) {
        if (sFileBrowser != null) {
            sFileBrowser.fFileView.setDisplayedColumns(showType, showSize, showLastModified, showComment);
        }
    }
    public static void refresh() {
        if (sFileBrowser != null) {
            sFileBrowser.refreshDirectory();
        }
    }

    /**
     * Call refresh on the file browser, but only if it is browsing the directory 
     * specified by the path parameter. 
     * @param path
     */
    public static void refresh(String path) {
        if(sFileBrowser == null || path == null) 
        {
            return;
        }
        if(sFileBrowser.fCurrentView.getCurrentDirectory().equals(path)) 
        {
            sFileBrowser.refreshDirectory();
        }
    }

    private void refreshDirectory() {
        fCurrentView.refreshView();
    }

    public static void invoke() {
        invoke(null);
    }

    /**
     * getInstance always runs on the event thread: directly when already on it, otherwise queued
     * with invokeLater.
     */
    public static void invoke(final String initialPath) {
        if (SwingUtilities.isEventDispatchThread()) {
            getInstance(initialPath);
        } else {
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    getInstance(initialPath);
                }
            });
        }
    }
    
    public static void main(String[] arg) {
        invoke();
    }

    /**
     * Runs once through invokeLater to attach itself to the parent desktop. After that, closing
     * the client saves the column preferences, and docking or undocking rebuilds the toolbar,
     * which addNotify must already have created.
     */
    class DTCLientListener extends DTClientAdapter implements Runnable {
        
        public void clientClosing(DTClientEvent e)
        {
            savePrefs();
        }
        
        public void clientDocked(DTClientEvent e)
        {
            fToolbar.addComponentsToToolbar(true);
        }
            
        public void clientUndocked(DTClientEvent e)
        {
            fToolbar.addComponentsToToolbar(false);
        }
    
        public void run()
        {
            FileBrowser.this.getParentDesktop().addClientListener(FileBrowser.this, this);
        }   
    }
}
