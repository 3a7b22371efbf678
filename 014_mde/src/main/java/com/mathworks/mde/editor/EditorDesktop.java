/*
 * A standalone editor's desktop, built only once, that assembles its own menu bar of File, Edit,
 * optional Desktop, Window and Help menus. Each command's action is created lazily by a private
 * getter, cached in a field and tagged with a merge tag that fixes its place when menus merge. The
 * help and preferences actions first point help services at the documentation under the install
 * root, and do so only once. Closing an undocked frame ends the process unless the unit-testing
 * flag is set.
 */
package com.mathworks.mde.editor;

import com.mathworks.mde.desk.MLMenuMergeTag;
import com.mathworks.mde.find.FindFiles;
import com.mathworks.mlservices.MLHelpServices;
import com.mathworks.mlservices.MLPrefsDialogServices;
import com.mathworks.mlwidgets.html.HTMLRenderer;
import com.mathworks.mlwidgets.util.productinfo.ProductInfoUtils;
import com.mathworks.mwswing.ChildAction;
import com.mathworks.mwswing.GlobalCursor;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.desk.DTClient;
import com.mathworks.mwswing.desk.DTFrame;
import com.mathworks.mwswing.desk.DTGroup;
import com.mathworks.mwswing.desk.DTMenu;
import com.mathworks.mwswing.desk.DTMenuBar;
import com.mathworks.mwswing.desk.DTMenuMergeTag;
import com.mathworks.mwswing.desk.DTMultipleClientFrame;
import com.mathworks.mwswing.desk.Desktop;
import com.mathworks.services.binding.MatlabKeyBindings;
import com.mathworks.util.LanguageUtils;
import com.mathworks.util.PlatformInfo;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.text.MessageFormat;
import java.util.ResourceBundle;

import javax.swing.Action;
import javax.swing.JMenuItem;

public class EditorDesktop extends Desktop
{
    // Action Storage
    private Action fNewMFileAction;
    /**
     * Each of these fields stays null until its getter below first runs. The getter then builds
     * the action, tags it where needed and hands back that same object on every later call, so
     * menus rebuilt for other frames share one action per command.
     */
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

    // Resource bundles for menu and print strings.
    static ResourceBundle sMLRes = ResourceBundle.getBundle("com.mathworks.mde.desk.resources.RES_Desktop");
    /**
     * Labels for Page Setup, Print and Print Selection come from this bundle; the other menu
     * labels come from sMLRes or the base Desktop bundle.
     */
    static ResourceBundle sPrintRes = ResourceBundle.getBundle("com.mathworks.mwswing.resources.RES_mwswing"); 

    // Singletonize the desktop.
    static EditorDesktop sInstance;

    /**
     * Stays null until seedMLDocRoot sees a non-null install root; once set it is never
     * recomputed.
     */
    private static String sDocRoot = null;

    // Token that guards the private constructor.
    private static final Object sCOK = new Object();

    // Unit testing flag which causes the System.exit() call to be turned off.
    private static boolean sUnitTesting = false;

    /**
     * Java runs the super call first, so the base Desktop is built before the token check can
     * throw; any caller without the private token gets IllegalArgumentException.
     */
    private EditorDesktop(Object token)
    {
        super("MATLAB Editor", false);
        if(token != sCOK)
            throw new IllegalArgumentException("EditorDesktop is a singleton.");
        
        // Warm up the Editor.
        IDEEditor.getInstance();
    }
    
    /**
     * Synchronized so that two threads racing on the first call cannot each build a desktop; every
     * call after the first returns the same object.
     */
    public static synchronized EditorDesktop getInstance()
    {
        if(sInstance == null)
            sInstance = new EditorDesktop(sCOK);
        return sInstance;
    }

    /**
     * Close the Editor application.
     */
    public void close()
    {
        // Shutdown the help client
        DTClient helpClient = getSingleton("Help");
        // getSingleton may find no help client, so it is closed only when present and always
        // before the base close.
        if(helpClient != null)
            helpClient.close();

        super.close();
    }

    protected DTMultipleClientFrame createUndockedFrame(final DTGroup group)
    {
        // Closing any undocked group frame exits the JVM with status 0, so the editor does not
        // linger with no window.
        DTMultipleClientFrame frame = super.createUndockedFrame(group);
        frame.addWindowListener(new WindowAdapter() {
            public void windowClosed(WindowEvent e) {
                if (!sUnitTesting){
                    // Ensure that we quit the editor goshdarnit! 
                    System.exit(0);
                }
                else{
                    // Under the unit-testing flag the process stays alive and this message is
                    // printed in place of the exit.
                    System.out.println("Did not do system exit because of unit test");
                }
            }
        });
        return frame;
    }
    
    // Create the menubar.
    protected DTMenuBar createMenuBar(DTFrame frame, DTClient firstClient, DTGroup group)
    {
        // Uses the inner EditorMenuBar, which needs this enclosing desktop to reach the cached
        // actions and the group close action.
        return new EditorMenuBar(this, frame, firstClient, group);
    }

    public boolean canHaveMainFrame()
    {
        return false;
    }
    
    private static class FindFilesAction extends MJAbstractAction
    {
        private FindFilesAction()
        {
            // The merge tag places the item when menus merge; the key binding is registered under
            // the "MATLABEditor" context with the name "find-files".
            MLMenuMergeTag.FIND_FILES.setTag(this);
            addKeyBindingAndActionInfo("MATLABEditor", "find-files", MatlabKeyBindings.getManager());
        }
        
        public void actionPerformed(ActionEvent ev)
        {
            Frame frame = getFrame(ev);
            try
            {
                // The wait cursor is set before the search opens and cleared in finally, so an
                // exception from FindFiles.invoke still restores the cursor.
                GlobalCursor.setWait(frame);
                FindFiles.invoke();
            }
            finally
            {
                GlobalCursor.clear(frame);
            }
        }
    }

    private static class EditorHelpAction extends MJAbstractAction
    {
        private EditorHelpAction()
        {
            setName(sMLRes.getString("menuitem.UsingEditor"));
            setComponentName("UsingEditorHelp");
        }
        
        public void actionPerformed(ActionEvent ev)
        {
            // Seeding first ensures the help services know the documentation root before the topic
            // is looked up.
            seedMLDocRoot();
            Frame frame = getFrame(ev);
            try{
                GlobalCursor.setWait(frame);
                MLHelpServices.displayTopic(MLHelpServices.getMapfileName("matlab","matlab_env"), "matlabenvironment_editordebugger");
            }finally{
                GlobalCursor.clear(frame);
            }
        }
    }

    private static void seedMLDocRoot()
    {
        // If matlabRoot returns null nothing is set, and the next help or preferences action tries
        // again. Example: a Japanese locale with root "/opt/ml" on Unix gives "/opt/ml/jhelp"; any
        // other locale gives "/opt/ml/help".
        String root =EditorStandalone.matlabRoot();
        if(sDocRoot == null && root != null)  
        {
            if(LanguageUtils.isJapanese())        
                sDocRoot = root + File.separator + "jhelp";
            else
                sDocRoot = root + File.separator + "help";
            
            MLHelpServices.setDocRoot(sDocRoot);
            // The same install root is passed on to product info and HTML rendering so they
            // resolve files against it.
            ProductInfoUtils.setStandaloneMatlabRoot(EditorStandalone.matlabRoot());
            HTMLRenderer.setMatlabRoot(EditorStandalone.matlabRoot());
        }
    }
    
    private static class AboutAction extends MJAbstractAction
    {
        private AboutAction()
        {
            super(EditorUtils.lookup("msg.AboutBoxTitle"));
            setComponentName("AboutMATLAB");
            DTMenuMergeTag.ABOUT.setTag(this);
        }

        public void actionPerformed(ActionEvent ev)
        {
            String version = EditorStandalone.getVerNo();
            String release = EditorStandalone.getRelNo();
            String date = EditorStandalone.getBuildYear();
            String javaVer = System.getProperty("java.version");
            // MessageFormat fills {0} to {3} in this order: version, release, build year and the
            // running Java version, so the "msg.AboutBoxText" resource must use those indices.
            Object[] args = {version, release, date, javaVer};
            String aboutBoxString = EditorUtils.lookup("msg.AboutBoxText");
            String text = MessageFormat.format(aboutBoxString, args);
            DialogFactory.showAboutDialog(getFrame(ev), text);
        }
    }
    
    private Action getNewMFileAction()
    {
        if(fNewMFileAction == null)
        {
            // The action comes from the shared ActionManager and is tagged NEW_MFILE;
            // getOpenAction below does the same with the OPEN tag.
            fNewMFileAction = ActionManager.getNewFileAction();
            MLMenuMergeTag.NEW_MFILE.setTag(fNewMFileAction);
        }
        return fNewMFileAction;
    }

    private Action getOpenAction()
    {
        if(fOpenAction == null)
        {
            fOpenAction = ActionManager.getOpenAction();
            DTMenuMergeTag.OPEN.setTag(fOpenAction);
        }
        return fOpenAction;
    }

    private Action getPreferencesAction()
    {
        if (fPreferencesAction == null)
            fPreferencesAction = new EditorPreferencesAction();
        return fPreferencesAction;
    }
    /**
     * Package-private and created only through getPreferencesAction, which caches one instance.
     */
    private static class EditorPreferencesAction extends MJAbstractAction
    {
        EditorPreferencesAction()
        {
            MLMenuMergeTag.PREFERENCES.setTag(this);
            addKeyBindingAndActionInfo("MATLABEditor", "show-preferences", MatlabKeyBindings.getManager());
        }

        public void actionPerformed(ActionEvent e)
        {
            // Seeded first so the preferences dialog, like help, has the documentation root set.
            seedMLDocRoot();
        
            // Open the preferences dialog on the editor/debugger area.
            MLPrefsDialogServices.showPrefsDialog(EditorPrefsLanguagePanel.sPrefsRes.getString("area.editordebugger"), 1);
        }
    }

    
    private Action getPageSetupAction()
    {
        if(fPageSetupAction == null)
            fPageSetupAction = new DTMenuBar.PlaceHolderAction(sPrintRes.getString("menuitem.PageSetup"), MLMenuMergeTag.PAGE_SETUP);
        return fPageSetupAction;
    }

    private Action getPrintAction()
    {
        if(fPrintAction == null)
            fPrintAction = new DTMenuBar.PlaceHolderAction(sPrintRes.getString("menuitem.Print"), DTMenuMergeTag.PRINT);
        return fPrintAction;
    }

    private Action getPrintSelectionAction()
    {
        if(fPrintSelectionAction == null)
            fPrintSelectionAction = new DTMenuBar.PlaceHolderAction(sPrintRes.getString("menuitem.PrintSelection"), MLMenuMergeTag.PRINT_SELECTION);
        return fPrintSelectionAction;
    }

    private Action getDeleteAction()
    {
        if(fDeleteAction == null)
            fDeleteAction = new DTMenuBar.PlaceHolderAction(sMLRes.getString("menuitem.Delete"), MLMenuMergeTag.DELETE);
        return fDeleteAction;
    }
    private Action getFindAction()
    {
        if(fFindAction == null)
            fFindAction = new DTMenuBar.PlaceHolderAction(sMLRes.getString("menuitem.Find"), MLMenuMergeTag.FIND);
        return fFindAction;
    }
    private Action getFindFilesAction()
    {
        if(fFindFilesAction == null)
            fFindFilesAction = new FindFilesAction();
        return fFindFilesAction;
    }
    private Action getEditorHelpAction()
    {
        if(fEditorHelpAction == null)
            fEditorHelpAction = new EditorHelpAction();
        return fEditorHelpAction;
    }

    private Action getAboutAction()
    {
        if(fAboutAction == null)
            fAboutAction = new AboutAction();
        return fAboutAction;
    }

    /**
     * Non-static, so its menus can call EditorDesktop.this for the group close action.
     */
    private class EditorMenuBar extends DTMenuBar
    {
        private EditorMenuBar(Desktop desktop, DTFrame frame, DTClient firstClient, DTGroup group)
        {
            super(desktop, frame, firstClient, group);
        }

        // All of the menus that go on the menu bar.
        protected void populate()
        {
            add(new FileMenu());
            add(new EditMenu());
            // The Desktop menu is added only for a DTMultipleClientFrame; the Window menu is added
            // for every frame.
            if (fFrame instanceof DTMultipleClientFrame)     // i.e. we're not docked.
                add(fFrame.getDesktopMenu());
            add(fFrame.getWindowMenu());
            add(new HelpMenu());
        }

        ///////////////////////////////////////////////////////////////////////
        /// Menu bar submenu definitions. /////////////////////////////////////
        ///////////////////////////////////////////////////////////////////////

        ////////
        // File
        ////////
        private class FileMenu extends DTMenu
        {
            private FileMenu()
            {
                super(Desktop.sRes.getString("menu.File"), true);
                // Unlike the Edit and Help menus, the File menu fills itself right in its
                // constructor, before its merge tag is set.
                populateIfNecessary();
                DTMenuMergeTag.FILE.setTag(this);
            }

            protected void populate()
            {
                // [New]
                add(EditorDesktop.getInstance().getNewMFileAction());
        
                // [Open]
                add(EditorDesktop.getInstance().getOpenAction());
        
                // [Close] (file) or [Close Group]
                if (fGroup != null)
                {
                    // When both a group and a single client are set, both close items are added,
                    // the group one first.
                    add(EditorDesktop.this.getGroupCloseSelectAction(fGroup));
                }
                // Close (file) for a single client
                if (fClient != null)
                {
                    // The client's close action is wrapped in a ChildAction so the menu-only icon
                    // change does not touch the original action.
                    ChildAction ca = new ChildAction(fClient.getCloseAction());
                    ca.putValue(Action.SMALL_ICON, ChildAction.NULL_VALUE);
            
                    JMenuItem closeItem = add(ca);
                    // The CLOSE tag goes on the menu item, not the action, so merging matches this
                    // item alone.
                    DTMenuMergeTag.CLOSE.setTag(closeItem);
                }
        
                addSeparator();
        
                // [Preferences]
                add(EditorDesktop.getInstance().getPreferencesAction());
        
                addSeparator();

                // [Page setup]
                add(EditorDesktop.getInstance().getPageSetupAction());
        
                // [Print]
                add(EditorDesktop.getInstance().getPrintAction());
        
                // Print selection
                add(EditorDesktop.getInstance().getPrintSelectionAction());
        
                addSeparator();
        
                // The file history.
                EditorMRUFiles.addToMenu(this);
        
                // On non-mac platforms, put on an exit item.
                if(!PlatformInfo.isMacintosh())
                {
                    // Separator (only if MRU list is non-empty)
                    if(EditorMRUFiles.getNum() > 0)
                        addSeparator();
        
                    // [Exit MATLAB]
                    add(fExitAction);
                }
            }
        } // End of File Menu class definition.

        ////////
        // Edit
        ////////
        private class EditMenu extends DTMenu
        {
            private EditMenu()
            {
                super(Desktop.sRes.getString("menu.Edit"), true);
                DTMenuMergeTag.EDIT.setTag(this);
            }

            /**
             * Undo, redo, clipboard and select-all use static actions shared across desktops,
             * while Delete, Find and Find Files come from this desktop's cached getters.
             */
            protected void populate()
            {
                // Undo / Redo
                add(sUndoAction);
                add(sRedoAction);
                addSeparator();
                // Cut / Copy / Paste
                add(sCutAction);
                add(sCopyAction);
                add(sPasteAction);
                addSeparator();
                //Select All
                add(sSelectAllAction);
                // [Delete]
                add(EditorDesktop.getInstance().getDeleteAction());

                addSeparator();

                // [Find]
                add(EditorDesktop.getInstance().getFindAction());
                // [Find Files]
                add(EditorDesktop.getInstance().getFindFilesAction());             
            }
        } // End of Edit Menu class definition.

        ////////
        // Help
        ////////
        private class HelpMenu extends DTMenu
        {
            private HelpMenu()
            {
                super(sMLRes.getString("menu.Help"), true);
                DTMenuMergeTag.HELP.setTag(this);
            }

            protected void populate()
            {
                // [Using the Editor]
                add(EditorDesktop.getInstance().getEditorHelpAction());

                // About box (except on Mac)
                if(!PlatformInfo.isMacintosh())
                {
                    // Left off the Mac menu, matching the File menu, which drops Exit there.
                    add(EditorDesktop.getInstance().getAboutAction());
                }
            }
        } // End of HelpMenu class definition.        
    } // End EditorMenuBar class definition.
    

    /** This is used to turn off system exit calls during unit testing.  It should not
        be used in production code. */
    private static void setUnitTesting(boolean b){
        // While true, closing an undocked frame prints a message in place of calling System.exit.
        sUnitTesting = b;
    }
}
