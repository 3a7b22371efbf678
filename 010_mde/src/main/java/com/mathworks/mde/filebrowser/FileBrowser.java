package com.mathworks.mde.filebrowser;

import com.mathworks.jmi.MatlabPath;
import com.mathworks.mde.desk.MLDesktop;
import com.mathworks.mde.find.FindFiles;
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

/**
 * Defines the MATLAB Current Directory browser.
 */

public class FileBrowser extends DTClientBase
{
    // Some constants
    public static final int RUN_M_FILE = 10;
   
    // Preference strings 
    static final String SHOW_FILE_TYPES = "ShowFileTypes";
    
    static final int FINDINFILES = 2;
    
    // Preference key suffixes, appended to "FileBrowser".
    private static String VIEWMODE = "ViewMode";
    private static String COLUMN_ORDER = "ColumnOrder";
    
    /**
     * These values are stored in the FileBrowserViewMode preference.
     */
    private static int FILE_VIEW = 0;
    private static int FILE_HTML_VIEW = 1;
    
    // Localizable titles.
    static ResourceBundle sRes = ResourceBundle.getBundle("com.mathworks.mde.filebrowser.resources.RES_CurrentDirectory");
    private static FileBrowser sFileBrowser = null;
    static final String sTITLE = sRes.getString("CurrentDirectory");

    private FileView fFileView;
    private FileHTMLView fHTMLView;
    private FileViewInterface fCurrentView;
    
    // Variables.
    private boolean fIsVisible = false;
    private int fOptions = 0;
    private int fSavedView = 0;
    /**
     * Both column arrays hold exactly four entries, one per column.
     */
    private int fColumnWidth[] = new int[4];
    private int fColumnOrder[] = new int[4];
    
    // Toolbar.
    private FileBrowserToolbar fToolbar;
    
    // Listener for changes of the MATLAB current directory.
    private PathAction fPathAction = null;
    
    // Current font.
    private Font fFont;
    
    // Current title.
    private String fTitle = sTITLE;
    
    public FileBrowser()
    {
        super();
        // The static instance is set first. Static helpers and setTitle below go through
        // sFileBrowser, and the last constructed browser replaces any earlier one.
        sFileBrowser = this;
        this.setLayout(new BorderLayout());        
        
        // Get the user preferences.
        loadPrefs();
    
        // Create the file view.
        fFileView = new FileView(null, fOptions, fColumnWidth, fColumnOrder);
        fFileView.addFileFilterChangedListener(new FileFilterChangedListener());
        fFileView.addLoadThreadListener(new LoadThreadListener());
        fFileView.setAlwaysShowMatlabCwd(true);
        fCurrentView = fFileView;
        this.add(fFileView, BorderLayout.CENTER);
        
        // Set the menu.
        setMenuBar(fCurrentView.getFileBrowserMenubar());
        
        // Register to listen for changes in CWD
        fPathAction = new PathAction();
        MatlabPath.addActionListener(fPathAction);
        
        // Get the global font.
        this.setFont(FontPrefs.getFontForComponent(sTITLE));
        FontPrefs.addFontListener(sTITLE, new FileBrowserFontListener());
        
        // Update highlight colors
        setFileBrowserColors();
        
        // Identify the windw as the File Browser.
        String currentDir = System.getProperty("user.dir");
        // The directory is appended to the title only when user.dir is set and non-empty.
        if((currentDir != null) && (!currentDir.equals("")))
            this.fTitle = sTITLE + " - " + currentDir;
        this.setShortTitle(sTITLE);
        sFileBrowser.setTitle(this.fTitle);
        // The +3 covers the " - " separator placed between the title and the directory.
        this.setTitleTrimmer(new SimpleStringTrimmer(2, sTITLE.length()+3));
        this.setName("Current Directory"); // do not localize!
        this.getAccessibleContext().setAccessibleName(sTITLE);
        
        // We can now dock the File Browser.
        MLDesktop.getInstance().addClient(this, "Current Directory");  // never localize
        // Registering the client listener is queued on the event thread, so it runs after
        // addClient above has completed.
        SwingUtilities.invokeLater(new DTCLientListener(this));
    }

    private void setFileBrowserColors()
    {
        setFileBrowserBgColor();
        setFileBrowserFgColor();
    }

    private void setFileBrowserFgColor()
    {
        fCurrentView.setForeground(ColorPrefs.getTextColor());
    }

    private void setFileBrowserBgColor()
    {
        fCurrentView.setBackground(ColorPrefs.getBackgroundColor());
    }
    
    public void showHTMLView()
    {
        this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        if(fHTMLView == null)
        {
            fHTMLView = new FileHTMLView();
            // fToolbar must already exist the first time the HTML view is created. addNotify
            // builds the toolbar before it calls this method.
            fHTMLView.addSwapViewMenuItem(fToolbar.getSwapAction(false));
            fHTMLView.addReportItemsToViewMenu(fToolbar.getReportMenuStrings(),
                                               fToolbar.getReportActions());
        }
        // The swap runs immediately only on the event thread. Otherwise it is queued, and the
        // repaint below may run before the swap. The wait cursor is reset at the end of
        // swapViewMode.
        if(SwingUtilities.isEventDispatchThread())
            swapViewMode(false);
        else
            SwingUtilities.invokeLater(new SetViewAction(false));    
        this.repaint();
        this.revalidate();
    }
    
    void swapView(int type)
    {
        if(type == FileBrowser.FILE_VIEW)
            this.showClassicView();
        else
            this.showHTMLView();
    }
    
    public void showClassicView()
    {
        this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        if(fFileView == null)
            fFileView = new FileView();
        if(SwingUtilities.isEventDispatchThread())
            swapViewMode(true);
        else
            SwingUtilities.invokeLater(new SetViewAction(true));
        this.repaint();
        this.revalidate();
    }

    // Either way (html or class), swapViewMode is briefly on the EWT 
    private void swapViewMode(boolean isClassAction)
    {       
        String dirName = fCurrentView.getCurrentDirectory();
        this.fToolbar.enableDisableNewAction(isClassAction);
        /*
         * Another view action could have been invoked.  We need to know to
         * know if this view should have focus.  It will have it if the last
         * component that was focused was on the FileBrowser or its root
         * pane container.
         */
        Component focusedComponent = KeyboardFocusManager.
            getCurrentKeyboardFocusManager().getFocusOwner();
        // A focused JRootPane also counts, so focus sitting on the container still moves to the
        // new view.
        boolean hadFocus = (focusedComponent != null && 
            (focusedComponent instanceof JRootPane
            ||  SwingUtilities.isDescendingFrom(focusedComponent, this)));
        // This calls the inherited requestFocus, because the override would forward focus to the
        // view about to be removed.
        if(hadFocus)
            super.requestFocus();
        if(isClassAction)
        {
            // The timer on the outgoing view is stopped before fCurrentView is reassigned; after
            // that, the old view is no longer reachable through fCurrentView.
            if(CurrentDirectoryPrefs.isAutoRefreshEnabled())
                fCurrentView.stopTimerThread();
            fCurrentView = this.fFileView;
            
            /* 
             * fHTMLView could have been created without ever having the HTML
             * view actually shown.  Therefore it may be in a different directory
             * than fileview.
             */
            if(!fCurrentView.getCurrentDirectory().equals(dirName))
                fCurrentView.changeDirectory(dirName);
            
            sFileBrowser.remove(this.fHTMLView);
            setFileBrowserColors();
            // sFileBrowser is this instance, set in the constructor.
            sFileBrowser.add(this.fFileView);
            // setFont forwards only to the current view, so the stored font is reapplied once the
            // file view is current again.
            this.setFont(fFont);
            if(CurrentDirectoryPrefs.isAutoRefreshEnabled())
                fCurrentView.startTimerThread();
            // The saved view is written to the ViewMode preference by savePrefs and restored by
            // addNotify.
            fSavedView = FILE_VIEW;
        }
        else
        {
            if(CurrentDirectoryPrefs.isAutoRefreshEnabled())
                fCurrentView.stopTimerThread();
            
            fCurrentView = this.fHTMLView;
            
            /*
             * fCurrentView could have been created without ever brought to the
             * front of the FileBrowser.  Therefore it may be in a different
             * directory then fHTMLView.
             */
            if(!fCurrentView.getCurrentDirectory().equals(dirName))
                fCurrentView.changeDirectory(dirName);
           
            sFileBrowser.remove(this.fFileView);
            sFileBrowser.add(this.fHTMLView);
            if(CurrentDirectoryPrefs.isAutoRefreshEnabled())
                fCurrentView.startTimerThread();
            
            fSavedView = FILE_HTML_VIEW;
        }
        // fCurrentView now points at the new view, so the overridden requestFocus moves focus into
        // it.
        if(hadFocus)
            requestFocus();
        setMenuBar(fCurrentView.getFileBrowserMenubar());    
        this.setCursor(Cursor.getDefaultCursor());
    }

    private class SetViewAction implements Runnable
    {
        boolean fClassicMode;
        public SetViewAction(boolean classic)
        {
            fClassicMode = classic;
        }
        
        public void run()
        {
            swapViewMode(fClassicMode);
        }
        
    }

    /**
     * Reads the given URL and copies its contents to standard output.
     */
    public static void setPathToUrl(String url) 
    {
        try
        {
            URL dirURL = new URL(url);
            URLConnection con = dirURL.openConnection();
            con.connect();
            InputStream inputstream = con.getInputStream();
            // The URL body goes to standard output. Any IOException is silently ignored.
            try
            {
                FileUtils.copyStream(inputstream, System.out);
            }
            finally
            {
                inputstream.close();
            }
        }
        catch(IOException p)
        {   
        }    
    }
    
    public void requestFocus()
    {
        fCurrentView.requestFocus();
    }
    
    static void setStatusBarMessage(String message)
    {
        // sFileBrowser must be non-null before this is called.
        if(sFileBrowser.getParentDesktop()!= null)
            sFileBrowser.getParentDesktop().setStatusText(message);
    }

    /**
     * Get the File Browser.
     *
     * @return the File Browser.
     */
    public static FileBrowser getFileBrowser()
    {
        return sFileBrowser;
    }

    /**
     * Get the file view.
     *
     * @return the file view.
     */
    public FileView getFileView()
    {
        return fFileView;
    }

    public FileViewInterface getCurrentView()
    {
        return fCurrentView;
    }
    
    /**    
     * Get all of the selected files.
     *
     * @return all of the selected files.
     */
    public Object[] getSelectedFiles()
    {
        return fFileView.getSelectedFiles();
    }

    /**
     * Get the current directory.
     *
     * @return the current directory.
     */
    public String getCurrentDirectory()
    {
        return fCurrentView.getCurrentDirectory();
    }
    
    /**
     * Start refresh thread when File Browser is "shown".
     */
    public void addNotify()
    {
        super.addNotify();
        fIsVisible = true;
        if(CurrentDirectoryPrefs.isAutoRefreshEnabled())
            fCurrentView.startTimerThread();
        // The constructor registers the first listener, so this runs only after removeNotify has
        // cleared it.
        if (fPathAction == null)
        {
            fPathAction = new PathAction();
            MatlabPath.addActionListener(fPathAction);
        }
        
        // The toolbar is built only on the first addNotify. The saved HTML view is restored here
        // rather than in the constructor, because it needs the toolbar.
        if(fToolbar == null)
        {
            fToolbar = new FileBrowserToolbar(MLDesktop.getInstance().isClientDocked(this));
            fToolbar.setFloatable(false);
            this.setToolBar(fToolbar);
            // The argument is true when the saved view is classic and false when it is HTML.
            fFileView.addSwapViewMenuItem(fToolbar.getSwapAction(fSavedView == FILE_HTML_VIEW ? false : true));
            fFileView.addReportItemsToViewMenu(fToolbar.getReportMenuStrings(), fToolbar.getReportActions());
            if(fSavedView == FILE_HTML_VIEW)
            {
                fToolbar.selectSwapToggle(true);
                showHTMLView();
            }
        }
    }
    
    /**
     * Shutdown refresh thread and event listeners when File Browser is hidden.
     */
    public void removeNotify()
    {
        super.removeNotify();
        fIsVisible = false;
        // The timer is stopped whether or not auto-refresh is enabled, while addNotify starts it
        // only when it is enabled.
        fCurrentView.stopTimerThread();
        // The listener is removed and nulled so the next addNotify registers a single new one
        // instead of a duplicate.
        MatlabPath.removeActionListener(fPathAction);
        fPathAction = null;
    }

    /**
     * A class that listens for MATLAB path changes, and does the right thing.
     */
    private class PathAction implements ActionListener
    {
        public void actionPerformed(ActionEvent event)
        {
            String cmd = event.getActionCommand();
            String cwd = MatlabPath.getCWD();
            // The directory and title change only for "CWD_CHANGE". Other commands only update the
            // Go Up state.
            if (cmd != null && cmd.equals("CWD_CHANGE"))
            {
                fCurrentView.changeDirectory(cwd);
                fTitle = sTITLE + " - " + cwd;
                sFileBrowser.setTitle(fTitle);
            }
            if(fToolbar != null)
            {
                // cwd is read for every path event, not only CWD_CHANGE, so Go Up is re-evaluated
                // on each one.
                if(PlatformInfo.isUnix() && cwd.equals("/"))
                    fToolbar.enableDisableGoUpAction(false);
                else if(PlatformInfo.isWindows())
                {
                    // Disable at a drive root such as C:\ or at the top
                    // of a UNC path.
                    if((cwd.length() == 3 && cwd.endsWith(":\\")) ||
                        (isTopOfUNCPath(cwd)))
                    {
                        fToolbar.enableDisableGoUpAction(false);
                    }
                    else
                        fToolbar.enableDisableGoUpAction(true);
                }
                else
                    fToolbar.enableDisableGoUpAction(true);
            }
        }
        
        // returns true if the String looks like a top level UNC path
        // like \\machine\share and nothing more.  If it's truly at the
        // machine\share level, then changing up will be impossible.
        private boolean isTopOfUNCPath(String path)
        {
            if(!path.startsWith("\\\\"))
                return false;
            // if there is another slash after the machine \\machine\
            return path.indexOf("\\",path.indexOf("\\",2)+1) == -1;
        }
    }
    
    /**
     * Get the user preferences.
     */
    public void loadPrefs()
    {
        // Get the show file type preference.
        if (CurrentDirectoryPrefs.getShowFileTypes())
             fOptions |= 0x200;
        
        // Get the show last modified preference.
        if (CurrentDirectoryPrefs.getShowLastModified())
             fOptions |= 0x40;

        // Get the show Descriptions preference.
        if (CurrentDirectoryPrefs.getShowDescriptions())
             fOptions |= 0x80;

        // Get the show Comment preference.
        if (CurrentDirectoryPrefs.getShowCommentBlock())
             fOptions |= 0x100;  
        
        // Get the view mode preference.
        fSavedView = Prefs.getIntegerPref("FileBrowser"+VIEWMODE, FILE_VIEW);
        
        // Get the file filter.
        fOptions |= Prefs.getIntegerPref("FileBrowserFilter", 48);

        // Get the column widths.
        String columnWidthStr = Prefs.getStringPref("FileBrowserColumnWidths", "[150 100 150 400]");
        String columnOrderStr = Prefs.getStringPref("FileBrowser"+COLUMN_ORDER, "[0 1 2 3]");
        // Get each column width.
        int count2 = 0;
        int pos1 = 1;
        // The loop starts at 1 and pos1 starts at 1 to skip the leading "[". Widths must be
        // separated by exactly one space, because each space closes a token.
        for (int i=1; i < columnWidthStr.length(); ++i)
        {
            if (columnWidthStr.charAt(i) == ' ')
            {
                int width = (new Integer(columnWidthStr.substring(pos1,i))).intValue();
                fColumnWidth[count2++] = width;
                pos1 = i+1;
            }
        }
        // The last width runs from after the final space up to length()-1, which drops the closing
        // "]". With "[150 100 150 400]" the loop stores 150, 100 and 150, and this step stores 400
        // at index 3.
        int width = (new Integer(columnWidthStr.substring(pos1,columnWidthStr.length()-1))).intValue();
        fColumnWidth[count2] = width;
        // When only three widths are stored, count2 ends at 2. The entries are shifted up and 100
        // is put at index 1, so "[150 150 400]" becomes {150, 100, 150, 400}.
        if (count2 == 2)
        {
            // Only three widths stored: insert the default width for the second column
            fColumnWidth[3] = fColumnWidth[2];
            fColumnWidth[2] = fColumnWidth[1];
            fColumnWidth[1] = 100;
        }
        
        // Get column order.
        String columnOrderStr1 = StringUtils.replaceAllStrings(columnOrderStr, "[", "");
        String columnOrderStr2 = StringUtils.replaceAllStrings(columnOrderStr1, "]", "");
        StringTokenizer tokens = new StringTokenizer(columnOrderStr2);
        count2 = 0;
        while(tokens.hasMoreTokens())
        {
            // The width variable is reused to hold each column index.
            width = (new Integer((String)tokens.nextElement())).intValue();
            fColumnOrder[count2++] = width;
        }
        
        PrefsListener prefsListener = new PrefsListener();
        ColorPrefs.addColorListener("ColorsText", prefsListener);
        ColorPrefs.addColorListener("ColorsBackground", prefsListener);
        
        Prefs.addListener(prefsListener, "FileBrowser" + CurrentDirectoryPrefs.TIMER_INTERVAL);
    }
  
    /**
     * Save the current preferences.
     */
    private void savePrefs()
    {
        // Save the view mode
        Prefs.setIntegerPref("FileBrowser"+VIEWMODE, fSavedView);
        
        // Save the column widths.
        int[] widths = fFileView.getColumnWidths();
        // This writes the bracketed, single-space format that loadPrefs parses back into
        // fColumnWidth.
        String widthStr = "[" + widths[0] + " " + widths[1] + " " + widths[2] + " " + widths[3] + "]"; 
        Prefs.setStringPref("FileBrowserColumnWidths", widthStr);  
        
        // Save the column orders.
        int[] order = fFileView.getColumnOrder();
        String orderStr = "[" + order[0] + " " + order[1] + " " + order[2] + " " + order[3] + "]"; 
        Prefs.setStringPref("FileBrowser"+COLUMN_ORDER, orderStr);                
    }
    
    /**
     * Update the font when the user specifies a new global font.
     */
    private class FileBrowserFontListener implements FontListener
    {
        public void fontChanged(Font font)
        {
            setFont(font); 
        }
    }
    
    public void setFont(Font font)
    {
        super.setFont(font);
        // The font is kept so swapViewMode can reapply it after a view change.
        fFont = font;
        // fCurrentView stays null until the constructor assigns it, so a font set before then is
        // only stored.
        if(this.fCurrentView != null)
            fCurrentView.setFileViewFont(font);
    }
    
    
    /**
     * Save the relevant preferences.
     */
    public void setPrefs()
    {
        // Save the file filter.
        Prefs.setIntegerPref("FileBrowserFilter", fFileView.getFileFilter());
    }

    /**
     * Set the path name for the file viewer.
     *
     * @param name of the path.
     */
    void setPathName(String name)
    {
        fCurrentView.changeDirectory(name);
    }


    /**
     * INTERNAL METHOD: Set the path name for the file viewer without changing the CWD.
     *
     * @param name the path.
     */
    void setPathNameWithoutChangingCWD(String name)
    {
        fFileView.setPathNameWithoutChangingCWD(name);
    }

    /**
     * Is the File Browser showing.
     *
     * @return true the File Browser is showing, otherwise false.
     */
    public boolean isVisible()
    {
        return fIsVisible;
    }

    /**
     * Go up one directory.
     */
    void goUpDir()
    {
        fCurrentView.goUpDir();
    }

    /**
     * enable the New Dir button
     */
    void enableDisableNewDirToolbarAction(boolean enable)
    {
        if(fToolbar != null)
            fToolbar.enableDisableNewAction(enable);
    }
    
    static void setAutoRefreshPreference(boolean fresh) 
    {
        // sFileBrowser must be non-null here. On enable, the view refreshes at once instead of
        // waiting for the first timer tick.
        if(sFileBrowser.fCurrentView != null)
        {
            if (fresh)
            {
                sFileBrowser.fCurrentView.startTimerThread();                  
                sFileBrowser.fCurrentView.refreshView();
            }
            else
                    sFileBrowser.fCurrentView.stopTimerThread();
        }
        
        // The preference is stored even when there is no current view.
        CurrentDirectoryPrefs.setAutofresh(fresh);
    }
    
    /**
     * Launch the Find Files tool.
     */
    public void doFind()
    {
        this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        FindFiles.invoke();
        this.setCursor(Cursor.getDefaultCursor());
    }
    
    /**
     * Cut a selection of files.
     */
    public void doCut()
    {
       fFileView.cut();
       fFileView.enableEditCommands();
    }
    
    /**
     * Copy a selection of files.
     */
    public void doCopy()
    {
       fCurrentView.doCopy();
       fFileView.enableEditCommands();
    }
    
    /**
     * Paste a selection of copied files to the current file node 
     */
    public void doPaste()
    {
        fFileView.paste(true);
    }
    
    /**
     * Select all files.
     */
    public void selectAllFiles()
    {
        fFileView.selectAllFiles();
    }
    
    /**
     * Listener to set prefs when the file filter changes
     */
    private class FileFilterChangedListener implements ActionListener
    {
        public void actionPerformed(ActionEvent evt)
        {
            setPrefs();
        }
    }
        
    /**
     * Listener that disables the New Directory (and perhaps other) commands
     * while we are already loading a directory in a thread.
     */
    private class LoadThreadListener implements ActionListener
    {
        public void actionPerformed(ActionEvent evt)
        {
            // Only "thread started" disables New Dir. Any other command enables it again.
            boolean aquireLock = evt.getActionCommand().equals("thread started");
            // only allow the "new dir" command button if the thread isn't working
            fFileView.enableNewDirCommand(!aquireLock);
        }
    }
    
    /**
     * preferences listener class.
     */
    private class PrefsListener implements PrefListener
    {
        /**
         * preferences have changed so update the table.
         */
        public void prefChanged(PrefEvent event)
        {
            String prefKey = event.getPrefKey();            
            if (prefKey.equals("FileBrowserShowCommentBlock"))               //$NON-NLS-1$
            {
                fFileView.showCommentBlock(Prefs.getBooleanPref(prefKey));
            } else if (event.getPrefKey().equals("ColorsText"))
            {
                setFileBrowserFgColor();
            } else if (event.getPrefKey().equals("ColorsBackground"))
            {
                setFileBrowserBgColor();     
            } else if (event.getPrefKey().equals("FileBrowser" + CurrentDirectoryPrefs.TIMER_INTERVAL))
            {
                changeTimerInterval();            
            }
        }
    }
    
    private void changeTimerInterval() 
    {
        // Restarting the timer is how a new interval from the preference takes effect.
        fCurrentView.stopTimerThread();
        fCurrentView.startTimerThread();              
    }
    
    /**
     * Launch the File Browser.
     * 
     * @param name the directory viewed.
     */
    public static void invoke(String name)
    {
        // An existing browser is only shown. Otherwise the constructor creates it and adds it to
        // the desktop. Either way, a non-null name then changes its directory.
        if(sFileBrowser != null)
            MLDesktop.getInstance().showClient(sFileBrowser, null, true);
        else
            sFileBrowser = new FileBrowser();

        if(name != null)
            sFileBrowser.setPathName(name);    
    }
    
    static void setDisplayedColumns(final boolean date, 
                                     final boolean size,
                                     final boolean types)
    {
        if(sFileBrowser != null)
            sFileBrowser.fFileView.setDisplayedColumns(date, size, types);
    }

    /*
     * Refresh user's current directory view if File Browser is opened
     */
    public static void refresh()
    {
        if(sFileBrowser != null)
            sFileBrowser.refreshDirectory();
    }

    /*
     * Refresh user's current directory view  for a specifc directory if File 
     * Browser is opened
     */
    public static void refresh(String dirName)
    {
        if(sFileBrowser == null || dirName == null)
            return;
        else if(sFileBrowser.fCurrentView.getCurrentDirectory().equals(dirName))
            sFileBrowser.refreshDirectory();
    }

    private void refreshDirectory()
    {
        fCurrentView.refreshView();
    }

    private static class InvokeFilebrowserLater implements Runnable
    {
        public InvokeFilebrowserLater()
        {
        }
        
        public void run()
        {
            FileBrowser.invoke(null);
        }
    }
    
    /**
     * Launch the File Browser.
     */
    public static void invoke()
    {
        // Off the event thread, creation and display are queued onto it.
        if(SwingUtilities.isEventDispatchThread())
            FileBrowser.invoke(null);
        else
            SwingUtilities.invokeLater(new InvokeFilebrowserLater());
    }
    
    /**
     * Launch the File Browser.
     */
    public static void main(String[] args)
    {
        invoke();
    }
  
    static class DTCLientListener extends DTClientAdapter implements Runnable
    {
        private final FileBrowser fileBrowser;
        DTCLientListener(FileBrowser fileBrowser)
        {
            this.fileBrowser = fileBrowser;
        }
        
        public void clientClosing(DTClientEvent event)
        {
            fileBrowser.savePrefs();
        }

        public void clientDocked(DTClientEvent event)
        {
            // fToolbar is assumed to exist by the time the client is docked or undocked.
            fileBrowser.fToolbar.addComponentsToToolbar(true);
        }

        public void clientUndocked(DTClientEvent event)
        {
             fileBrowser.fToolbar.addComponentsToToolbar(false);
        }
        
        // put on EWT
        public void run()
        {
             fileBrowser.getParentDesktop().addClientListener(fileBrowser, this);
        }
    }
}
