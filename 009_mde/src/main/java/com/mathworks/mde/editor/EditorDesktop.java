/*
 * Builds the desktop frame for the standalone editor as a lazily created singleton guarded by a
 * private token, and defines its menus. Construction initializes IDEEditor and adds the editor
 * group with a drop-target listener. createMenuBar returns an EditorMenuBar whose File, Edit and
 * Help menus take their actions from lazily cached getters on the singleton. Undocked frames end
 * the process when closed unless the unit-testing flag is set, and help and preferences seed the
 * documentation root from the MATLAB root before first use.
 */
package com.mathworks.mde.editor;

import com.mathworks.mde.desk.MLMenuMergeTag;
import com.mathworks.mde.find.FindFiles;
import com.mathworks.mlservices.MLHelpServices;
import com.mathworks.mlwidgets.util.productinfo.ProductInfoUtils;
import com.mathworks.mwswing.ChildAction;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.mwswing.desk.DTClient;
import com.mathworks.mwswing.desk.DTFrame;
import com.mathworks.mwswing.desk.DTGroup;
import com.mathworks.mwswing.desk.DTMenu;
import com.mathworks.mwswing.desk.DTMenuBar;
import com.mathworks.mwswing.desk.DTMenuMergeTag;
import com.mathworks.mwswing.desk.DTMultipleClientFrame;
import com.mathworks.mwswing.desk.Desktop;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.text.MessageFormat;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.swing.Action;
import javax.swing.JMenuItem;

/** 
  * The EditorDesktop class is the mainframe for the MATLAB Editor when running as 
  * a standalone product. It is also the class that handles the construction of
  * Actions used as the menu items.
  *
  */
public class EditorDesktop extends Desktop { 
   // The singleton instance of EditorDesktop.
    static EditorDesktop sInstance;
    
    // Resource bundle for MATLAB
    static ResourceBundle sMLRes = ResourceBundle.getBundle("com.mathworks.mde.desk.resources.RES_Desktop");

    // Resource bundle for Printing Resources
    static ResourceBundle sPrintRes = ResourceBundle.getBundle("com.mathworks.mwswing.resources.RES_mwswing");

    /**
     * Each Action field starts null and is filled on first request by its getter, so repeated menu
     * population reuses the same Action objects.
     */
    private Action fNewMFileAction;
    private Action fOpenAction;
    private Action fPreferencesAction;
    private Action fPageSetupAction;
    private Action fPrintAction;
    private Action fPrintSelectionAction;
    private Action fDeleteAction;
    private Action fFindAction;
    private Action fFindFilesAction;
    private Action fEditorHelpAction;
    private Action fAboutAction;
    
    /**
     * Documentation root computed once by seedMLDocRoot; null means it has not been seeded yet.
     */
    private static String sDocRoot;
    
    // /Constructors//////////////////////////////////////////////////////////
    private static final Object sCOK = new Object();
    
     /**
       * Private constructor; the token ensures only the singleton is created.
       */
    private EditorDesktop( Object token )
    {
        super("MATLAB Editor", false);

	// Any token other than sCOK is rejected, and only this class can reach sCOK, so getInstance is
	// the only path that completes construction.
	if ( token != sCOK )
	    throw new IllegalArgumentException("EditorDesktop is a singleton." );
        
        // Initialize the Editor
        IDEEditor.getInstance();
        
        // IDEEditor is initialized before the group is added under EditorGroup's title; the group
        // returned by addGroup receives the standalone drop-target listener.
        addGroup(EditorGroup.getInstance().getTitle()).addDropTargetListener(new EditorStandaloneDropTargetListener());
    }



    /**
      * returns a handle to the singleton instance of EditorDesktop.
      *
      * @return         The singleton instance of EditorDesktop
      */
    public static synchronized EditorDesktop getInstance()
    {
        // Being synchronized makes the null check and construction one step, so concurrent first
        // calls still produce a single instance.
        if ( sInstance == null )
            sInstance = new EditorDesktop( sCOK );
        return sInstance;
    }

    public void close() {
	// A registered Help client is closed before the desktop's own close runs; if none is
	// registered, only the desktop closes.
	DTClient c = getSingleton("Help");
	if ( c != null )
	    c.close();
	super.close();
    }
    
    protected DTMultipleClientFrame createUndockedFrame(DTGroup newGroup) {
        DTMultipleClientFrame undockedFrame = super.createUndockedFrame(newGroup);
        // Closing any undocked frame ends the JVM with status 0; when sUnitTesting is true, a
        // message is printed instead so tests keep running.
        undockedFrame.addWindowListener(new WindowAdapter() {
            public void windowClosed(WindowEvent e) {
                if (!EditorDesktop.sUnitTesting) {
                    System.exit(0);
                } else {
                    System.out.println("Did not do system exit because of unit test");
                }
            }
        });
        return undockedFrame;
    }

    protected DTMenuBar createMenuBar(DTFrame frame, DTClient client, DTGroup group) {
        return new EditorDesktop.EditorMenuBar(this, frame, client, group);
    }
        
    /** The standalone Editor never has a main frame, so we return false.
      */
    public boolean canHaveMainFrame() {
        return false;
    }


    /**
      * FindFilesAction is the MJAbstractAction for the Find Files menu item.
      */
    static class FindFilesAction extends MJAbstractAction {
        FindFilesAction() {
            super( sMLRes.getString("menuitem.FindFiles") );
            // The component name and the FIND_FILES merge tag are both set in the constructor, so
            // every instance is tagged.
            setComponentName( "FindFiles" );
            MLMenuMergeTag.FIND_FILES.setTag(this);
        }

        public void actionPerformed( ActionEvent e ) {
            // The wait cursor is set on the event's frame and cleared in finally, even if
            // FindFiles.invoke throws.
            Frame frame = getFrame(e);
            try {
                MJUtilities.setGlobalWaitCursor(frame);
                FindFiles.invoke();
            } finally {
                MJUtilities.clearGlobalCursor(frame);
            }
        }
    }


    /** 
      * EditorHelpAction is the MJAbstractAction that shows the Editor help topic.
      */
    static class EditorHelpAction extends MJAbstractAction {
        EditorHelpAction() {
            String usingEditor =  "M-file Editor";

            // The fixed editor name fills the single argument of the localized UsingThis pattern
            // through MessageFormat.
            setName(MessageFormat.format(sMLRes.getString("menuitem.UsingThis"),  
                    new Object[] { usingEditor }));
            setComponentName("UsingEditorHelp");
        }
        
        public void actionPerformed( ActionEvent e ) {
            // Seeding runs before the topic lookup, so the help services have a doc root on first
            // use.
            seedMLDocRoot();
            Frame frame = getFrame(e);
            try {
                MJUtilities.setGlobalWaitCursor(frame);
                MLHelpServices.displayTopic(MLHelpServices.getMapfileName("matlab", "matlab_env"), 
                                    "matlabenvironment_editordebugger");
            } finally {
                MJUtilities.clearGlobalCursor(frame);
            }
        }
    }

    /**
     * Acts only while sDocRoot is null. It builds the matlabRoot path plus jhelp for a Japanese
     * default locale, or plus help otherwise, passes it to MLHelpServices and records the MATLAB
     * root for product info. Example: with root /opt/ml and an English locale on a system using /
     * as separator, the result is /opt/ml/help.
     */
    private static void seedMLDocRoot() {
        /*
         * We need to set the Document Root if it hasn't been done.
         * We cache it for later use.
         */
        if (sDocRoot == null) {
            String mlRoot  = EditorStandalone.matlabRoot();
            if (Locale.getDefault().getLanguage().equals("ja")) {
                sDocRoot = new StringBuffer().append(mlRoot).append(File.separator).
                append("jhelp").toString();
            } else {
                sDocRoot = new StringBuffer().append(mlRoot).append(File.separator).
                append("help").toString();
            }
            MLHelpServices.setDocRoot(sDocRoot);
            
            ProductInfoUtils.setStandaloneMatlabRoot(EditorStandalone.matlabRoot());
        }
    }

    static class AboutAction extends MJAbstractAction {
        AboutAction() {
            super(EditorDesktop.sMLRes.getString("menuitem.AboutMATLAB"));
            setComponentName("AboutMATLAB");
            DTMenuMergeTag.ABOUT.setTag(this);
        }
        
        /**
         * Fills the localized about-box pattern with version, release, build year and the running
         * JVM's java.version, in that argument order, then shows the dialog over the event's frame
         * with the editor icon.
         */
        public void actionPerformed( ActionEvent e ) { 
            String verNo = EditorStandalone.getVerNo();
            String relNo = EditorStandalone.getRelNo();
            String buildYear = EditorStandalone.getBuildYear();
            String javaVersionNo = System.getProperty("java.version");
            Object[] args = new Object[] {verNo, relNo, buildYear, javaVersionNo};
            String messageText = MessageFormat.format(EditorApplication.intlString("msg.AboutBoxText"), args);
            DialogFactory.showAboutDialog( getFrame(e), messageText, IDEEditor.getIconName());            
        }
    }


    /**
     * Each getter creates its action on the first call and applies its merge tag then; later calls
     * return the cached object without tagging again.
     */
    Action getNewMFileAction() {
        if (fNewMFileAction == null)  {
            fNewMFileAction = ActionManager.getNewFileAction(); 
           MLMenuMergeTag.NEW_MFILE.setTag(fNewMFileAction); 
        }
        return fNewMFileAction;
    }
    
    Action getOpenAction() {
        if (fOpenAction == null)  {
            fOpenAction = ActionManager.getOpenAction(); 
           DTMenuMergeTag.OPEN.setTag(fOpenAction); 
        }
        return fOpenAction;
    }
    
    Action getPreferencesAction() {
        // Seeding happens on every call, before the cache check, so fetching preferences always
        // ensures the doc root is set; after the first call it does nothing.
        seedMLDocRoot();
        if (fPreferencesAction == null)  {
            fPreferencesAction = ActionManager.getPreferencesAction(); 
            MLMenuMergeTag.PREFERENCES.setTag(fPreferencesAction); 
        }
        return fPreferencesAction;
    }
    
    Action getPageSetupAction() {
        if (fPageSetupAction == null)  {
            // Page setup, print, print selection, delete and find are DTMenuBar.PlaceHolderActions
            // built from only a resource label and a merge tag.
            fPageSetupAction = new DTMenuBar.PlaceHolderAction(sPrintRes.getString("menuitem.PageSetup"), MLMenuMergeTag.PAGE_SETUP);
        }
        return fPageSetupAction;
    }
    
    Action getPrintAction() {
        if (fPrintAction == null)  {
            fPrintAction = new DTMenuBar.PlaceHolderAction(sPrintRes.getString("menuitem.Print"), DTMenuMergeTag.PRINT);
        }
        return fPrintAction;
    }
    
    Action getPrintSelectionAction() {
        if (fPrintSelectionAction == null)  {
            fPrintSelectionAction = new DTMenuBar.PlaceHolderAction(sPrintRes.getString("menuitem.PrintSelection"), 
                                                                               MLMenuMergeTag.PRINT_SELECTION);
           
        }
        return fPrintSelectionAction;
    }
    
    Action getDeleteAction() {
        if (fDeleteAction == null)
            fDeleteAction = new DTMenuBar.PlaceHolderAction(sMLRes.getString("menuitem.Delete"), 
                                                                           MLMenuMergeTag.DELETE);
        return fDeleteAction;
    }
    
    Action getFindAction() {
        if (fFindAction == null) 
            fFindAction = new DTMenuBar.PlaceHolderAction(sMLRes.getString("menuitem.Find"), 
                                                                     MLMenuMergeTag.FIND);
        return fFindAction;
    }
    
    Action getFindFilesAction() {
        if (fFindFilesAction == null) 
            fFindFilesAction = new FindFilesAction();
        return fFindFilesAction;
    }
    
    Action getEditorHelpAction() {
        if (fEditorHelpAction == null) 
            fEditorHelpAction = new EditorHelpAction();
        return fEditorHelpAction;
    }

    Action getAboutAction() {
        if (fAboutAction == null) 
            fAboutAction = new AboutAction();
        return fAboutAction;
    }
    
    public class EditorMenuBar extends DTMenuBar {
        public EditorMenuBar(Desktop parent, DTFrame frame, DTClient client, DTGroup group) {
            super(parent, frame, client, group);
        }
        
        /**
         * Menu order is File, Edit, an optional Desktop menu, Window, then Help; the Desktop menu
         * appears only when the frame is a DTMultipleClientFrame.
         */
        protected void populate() {
            add( new FileMenu());
            add( new EditMenu());
            //If a high end container, we need the Desktop menu item
            if (fFrame instanceof DTMultipleClientFrame) {
                add(fFrame.getDesktopMenu());
            }
            add(fFrame.getWindowMenu());
            add( new HelpMenu());
        }
        
        /**
          * FileMenu is the menu for File->.    
          */
        class FileMenu extends DTMenu {
            FileMenu() {
                super(Desktop.sRes.getString("menu.File"), true);
                // Only FileMenu calls populateIfNecessary in its constructor; EditMenu and
                // HelpMenu do not.
                populateIfNecessary();
                DTMenuMergeTag.FILE.setTag(this);
            }

            protected void populate() {
                add(EditorDesktop.getInstance().getNewMFileAction());
                add(EditorDesktop.getInstance().getOpenAction());
                
                // Close Action Set
                if (fClient != null) { 
                    
                    // Wrap the client's close action and turn off its small icon for the menu
                    Action action = new ChildAction(fClient.getCloseAction());
                    // This step runs only when the menu has a client; without one, no Close item
                    // is added.
                    action.putValue(Action.SMALL_ICON, ChildAction.NULL_VALUE);

                    // Now add the ChildAction to the Menu and tag it
                    JMenuItem closeItem = add(action);
                    // The CLOSE tag goes on the menu item itself, while the other entries are
                    // tagged on their actions.
                    DTMenuMergeTag.CLOSE.setTag(closeItem);
                }
                addSeparator();
                add(EditorDesktop.getInstance().getPreferencesAction());
                addSeparator();
                add(EditorDesktop.getInstance().getPageSetupAction());
                add(EditorDesktop.getInstance().getPrintAction());
                add(EditorDesktop.getInstance().getPrintSelectionAction());
                addSeparator();
                // Recent files go in after the print group. A second separator is added only when
                // the list is non-empty, so Exit never follows two separators in a row.
                EditorMRUFiles.addToMenu(this);
                if (EditorMRUFiles.getNum() > 0) {
                    addSeparator();
                }
                add(fExitAction);    
            }
        }
        
        /**
          * EditMenu is the menu for Edit->.    
          */
        class EditMenu extends DTMenu {
            EditMenu() {
                super(Desktop.sRes.getString("menu.Edit"), true);
                DTMenuMergeTag.EDIT.setTag(this);
            }

            protected void populate() {
                // Undo, redo, cut, copy, paste and select-all are shared static actions, while
                // delete, find and find files come from the EditorDesktop singleton.
                add(sUndoAction);
                add(sRedoAction);
                addSeparator();
                add(sCutAction);
                add(sCopyAction);
                add(sPasteAction);
                addSeparator();
                add(sSelectAllAction);
                add(EditorDesktop.getInstance().getDeleteAction());
                addSeparator();
                add(EditorDesktop.getInstance().getFindAction());
                add(EditorDesktop.getInstance().getFindFilesAction());
            }
        }
        
        /**
          * HelpMenu is the menu for help.    
          */
        class HelpMenu extends DTMenu {
            HelpMenu() {
                super(EditorDesktop.sMLRes.getString("menu.Help"), true);
                DTMenuMergeTag.HELP.setTag(this);
            }
            
            protected void populate() {
                add(EditorDesktop.getInstance().getEditorHelpAction());
                add(EditorDesktop.getInstance().getAboutAction());
            }
        }    
        
    }
    /**
     * When true, closing an undocked frame prints a message instead of calling System.exit; it
     * changes only through the private setUnitTesting.
     */
    private static boolean sUnitTesting = false;
    
    private static void setUnitTesting(boolean b) {
        sUnitTesting = b;
    }
}
