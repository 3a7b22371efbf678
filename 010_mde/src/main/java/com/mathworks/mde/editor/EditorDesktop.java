package com.mathworks.mde.editor;

import com.mathworks.mde.desk.MLMenuMergeTag;
import com.mathworks.mde.find.FindFilesLauncher;
import com.mathworks.mlservices.MLHelpServices;
import com.mathworks.mlwidgets.help.HelpPrefs;
import com.mathworks.mlwidgets.util.productinfo.ProductInfoUtils;
import com.mathworks.mwswing.ChildAction;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.desk.DTClient;
import com.mathworks.mwswing.desk.DTFrame;
import com.mathworks.mwswing.desk.DTGroup;
import com.mathworks.mwswing.desk.DTMenu;
import com.mathworks.mwswing.desk.DTMenuBar;
import com.mathworks.mwswing.desk.DTMenuMergeTag;
import com.mathworks.mwswing.desk.DTMultipleClientFrame;
import com.mathworks.mwswing.desk.Desktop;

import java.awt.Cursor;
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
 * Desktop for the standalone editor. It never has a main frame, so each group opens in its own
 * undocked frame, and closing any such frame ends the process.
 */
public class EditorDesktop extends Desktop
{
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

    static ResourceBundle sMLRes
        = ResourceBundle.getBundle("com.mathworks.mde.desk.resources.RES_Desktop");
    static ResourceBundle sPrintRes
        = ResourceBundle.getBundle("com.mathworks.mwswing.resources.RES_mwswing");

    static EditorDesktop sInstance;

    private EditorDesktop()
    {
	// Set default application name "MATLAB Editor"
	super("MATLAB Editor", false);

        // Ensure the editor is initialized first
        IDEEditor.getInstance();
        // With no desktop to register them, the editor's preference panels are registered here.
        IDEEditor.registerPrefsPanels(EditorPrefsLanguagePanel.sPrefsRes.getString("area.editordebugger"));
    }

    /**
     * Creates the single instance on first use. It is synchronized so that concurrent first calls
     * construct it only once, because the constructor also initializes IDEEditor.
     */
    public static synchronized EditorDesktop getInstance()
    {
        if (sInstance == null)
            sInstance = new EditorDesktop();
        return sInstance;
    }

    /** Create a frame not attached to the main frame window "standalone". */
    protected DTMultipleClientFrame createUndockedFrame(DTGroup group)
    {
        DTMultipleClientFrame frame = super.createUndockedFrame(group);
        // windowClosed fires after the frame is disposed. Exiting here ends the whole JVM, even if
        // other undocked frames are still open.
        frame.addWindowListener(new WindowAdapter() {
                public void windowClosed(WindowEvent e) {
                    System.exit(0);
                }
            });
        return frame;
    }

    protected DTMenuBar createMenuBar(DTFrame frame,
				      DTClient client,
				      DTGroup group)
    {
	// The same desktop is passed as both the EditorDesktop argument and the Desktop argument.
	return new EditorMenuBar(this, this, frame, client, group);
    }

    /**
     * Returning false means there is no shared main window for groups to dock into.
     */
    public boolean canHaveMainFrame() { return false; }

    static class FindFilesAction extends MJAbstractAction
    {
	FindFilesAction()
	{
	    super(sMLRes.getString("menuitem.FindFiles"));
	    setComponentName("FindFiles");

	    // Set MergeTag to put in Find Files after Find...
	    MLMenuMergeTag.FIND_FILES.setTag(this);
	}

        public void actionPerformed(ActionEvent ae)
        {
            Frame frame = MJAbstractAction.getFrame(ae);
            // The wait cursor covers only the Find Files launch. The default cursor is
            // restored once it returns.
            frame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            FindFilesLauncher.launch();
            frame.setCursor(Cursor.getDefaultCursor());
        }
    }

    static class EditorHelpAction extends MJAbstractAction
    {
        EditorHelpAction()
        {
            // The "menuitem.UsingThis" pattern receives "M-file Editor" as its {0} argument.
            setName(MessageFormat.format(sMLRes.getString("menuitem.UsingThis"), "M-file Editor"));
            setComponentName("UsingEditorHelp");
        }

        /** Display the help for the Editor.
            @param event An ActionEvent.
        */
        public void actionPerformed(ActionEvent event)
        {
            // Set the docroot in the preferences
            seedMLDocRoot();
            // The doc root and the standalone root are set again on every invocation, before any
            // topic is shown, so help resolves against the editor's MATLAB root.
            HelpPrefs.setDocRoot(sDocRoot);
            // Set the standalone MATLAB root for product info
            ProductInfoUtils.setStandaloneMatlabRoot(EditorStandalone.matlabRoot());
            Frame frame = MJAbstractAction.getFrame(event);
            try {
                frame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                MLHelpServices.displayTopic(
                    MLHelpServices.getMapfileName("matlab", "matlab_env"),
                    "matlabenvironment_editordebugger");
            } finally {
                // This runs even if displayTopic throws, so the frame does not keep the wait
                // cursor.
                frame.setCursor(Cursor.getDefaultCursor());
            }
        }
    }

    /**
     * seedMLDocRoot computes this once and then reuses it. Null means it has not been computed
     * yet.
     */
    private static String sDocRoot = null;
    private static void seedMLDocRoot() {
        if (sDocRoot == null) {
            //
            // Establish ML help location, relative to MATLABROOT.
            //
            String matlabRoot = EditorStandalone.matlabRoot();

            // The locale is read only on the first call, so a later change of default locale keeps
            // the first choice. For a root R this gives R, the separator, then "jhelp" under
            // Japanese, and R, the separator, then "help" otherwise.
            if (Locale.getDefault().getLanguage().equals("ja")) {
                sDocRoot = new StringBuffer().append(matlabRoot).append(File.separator).append("jhelp").toString();
            } else {
                sDocRoot = new StringBuffer().append(matlabRoot).append(File.separator).append("help").toString();
            }
        }
    }

    static class AboutAction extends MJAbstractAction
    {
        AboutAction()
        {
            super(sMLRes.getString("menuitem.AboutMATLAB"));
            setComponentName("AboutMATLAB");

            // Have the dialog always displayed at the end of the HELP menu,
            // regardless of other menu items added by other components.
            DTMenuMergeTag.ABOUT.setTag(this);
        }

        public void actionPerformed(ActionEvent e)
        {
            String verNo = EditorStandalone.getVerNo();
            String relNo = EditorStandalone.getRelNo();
            String buildYear = EditorStandalone.getBuildYear();
            String javaVersion = System.getProperty("java.version");
            // Order matters: msg.AboutBoxText receives the version as {0}, the release as {1}, the
            // build year as {2} and the Java version as {3}.
            Object[] params = {verNo, relNo, buildYear, javaVersion};

            String aboutText = MessageFormat.format(EditorApplication.intlString("msg.AboutBoxText"), params);

            DialogFactory.showAboutDialog(MJAbstractAction.getFrame(e),
                                          aboutText,
                                          IDEEditor.getIconName());
        }
    }

    // ---- Actions From ML ----

    Action getNewMFileAction()
    {
        // Each getter below creates its action on first use and caches it. Every menu built from
        // these getters therefore shares one Action, and its merge tag is set only once.
        if (fNewMFileAction == null)
        {
            fNewMFileAction = ActionManager.getNewFileAction();

	    // Set MergeTag to put <NewMFile> under NEW
	    MLMenuMergeTag.NEW_MFILE.setTag(fNewMFileAction);
	}
        return fNewMFileAction;
    }

    Action getOpenAction()
    {
        if (fOpenAction == null)
        {
            fOpenAction = ActionManager.getOpenAction();

	    // Set MergeTag to put <OPEN> after <NEW>
	    DTMenuMergeTag.OPEN.setTag(fOpenAction);
	}
        return fOpenAction;
    }

    Action getPreferencesAction()
    {
        if (fPreferencesAction == null)
        {
            fPreferencesAction = ActionManager.getPreferencesAction();

	    // Set MergeTag to put Preferences after <CLOSE>
            MLMenuMergeTag.PREFERENCES.setTag(fPreferencesAction);
	}
        return fPreferencesAction;
    }

    Action getPageSetupAction()
    {
        if (fPageSetupAction == null)
        {
	    // The placeholder carries only a label and the merge tag that fixes its position in the
	    // File menu.
	    fPageSetupAction =
		new DTMenuBar.PlaceHolderAction(sPrintRes.getString("menuitem.PageSetup"),
						MLMenuMergeTag.PAGE_SETUP);
	}
        return fPageSetupAction;
    }

    Action getPrintAction()
    {
        if (fPrintAction == null)
        {
	    fPrintAction =
		new DTMenuBar.PlaceHolderAction(sPrintRes.getString("menuitem.Print"),
						DTMenuMergeTag.PRINT);
	}
        return fPrintAction;
    }

    Action getPrintSelectionAction()
    {
        if (fPrintSelectionAction == null)
        {
	    fPrintSelectionAction =
		new DTMenuBar.PlaceHolderAction(sPrintRes.getString("menuitem.PrintSelection"),
						MLMenuMergeTag.PRINT_SELECTION);
	}
        return fPrintSelectionAction;
    }

    Action getDeleteAction()
    {
        if (fDeleteAction == null)
        {
	    // This is a placeholder like the print entries, positioned by MLMenuMergeTag.DELETE.
	    fDeleteAction = new DTMenuBar.PlaceHolderAction(sMLRes.getString("menuitem.Delete"),
                                                            MLMenuMergeTag.DELETE);
	}
        return fDeleteAction;
    }

    Action getFindAction()
    {
        if (fFindAction == null)
        {
	    fFindAction =	
		new DTMenuBar.PlaceHolderAction(sMLRes.getString("menuitem.Find"),
						MLMenuMergeTag.FIND);
	}
        return fFindAction;
    }

    Action getFindFilesAction()
    {
        // Unlike the actions taken from ActionManager or built as placeholders, these three are
        // local classes that set their own name in their constructors.
        if (fFindFilesAction == null)
           fFindFilesAction = new FindFilesAction();
        return fFindFilesAction;
    }

    Action getEditorHelpAction()
    {
        if (fEditorHelpAction == null)
            fEditorHelpAction = new EditorHelpAction();
        return fEditorHelpAction;
    }

    Action getAboutAction()
    {
        if (fAboutAction == null)
           fAboutAction = new AboutAction();
        return fAboutAction;
    }

    // ---- End of Actions From ML ----

    /**
     * Class to handle Editor Menu Bar
     */
    public static class EditorMenuBar extends DTMenuBar
    {
	private final EditorDesktop editorDesktop;

	public EditorMenuBar(EditorDesktop editorDesktop,
			     Desktop desk,
			     DTFrame frame,
			     DTClient client,
			     DTGroup group)
	{
	    super(desk, frame, client, group);
	    this.editorDesktop = editorDesktop;
	}

	protected void populate()
	{
	    // Menus are added in display order: File, Edit, then the frame's own Desktop and Window
	    // menus, then Help.
	    add(new FileMenu(this));
	    add(new EditMenu(this));

	    add(fFrame.getDesktopMenu());
	    add(fFrame.getWindowMenu());

	    add(new HelpMenu(this));
	}

	/** This class represents the File menu of the Editor.
	 */
	static class FileMenu extends DTMenu
		
	{
	    private final EditorMenuBar menuBar;

	    /**
	     * Construct the FileMenu.
	     *
	     * @param	dtMenuBar	A reference to the menu bar this menu
	     *				is located.
	     */
	    FileMenu(EditorMenuBar dtMenuBar)
	    {
		super(Desktop.sRes.getString("menu.File"), true);
		menuBar = dtMenuBar;
		// The File menu is filled here, during construction and before its merge tag is set. Edit
		// and Help do not call this in their constructors.
		populateIfNecessary();

		// Set MergeTag to put FILE first
		DTMenuMergeTag.FILE.setTag(this);
	    }

	    protected void populate()  
	    {
		add(EditorDesktop.getInstance().getNewMFileAction());
		add(EditorDesktop.getInstance().getOpenAction());

		// Close is added only when the frame has a client. The client's close action is wrapped in
		// a ChildAction whose icon is cleared, so the menu item shows no icon.
		if ((menuBar.fClient != null))
		{
		    Action action = new ChildAction(menuBar.fClient.getCloseAction());
		    action.putValue(Action.SMALL_ICON, ChildAction.NULL_VALUE);
		    JMenuItem closeItem = add(action);

		    // group the Close option with Close All
		    DTMenuMergeTag.CLOSE.setTag(closeItem);
		}

		addSeparator();

		// Will bring up the Preferences Dialog
		add(EditorDesktop.getInstance().getPreferencesAction());

		addSeparator();

		// Page Setup ...
		add(EditorDesktop.getInstance().getPageSetupAction());

		// Print ...
		add(EditorDesktop.getInstance().getPrintAction());

		// Print Selection ...
		add(EditorDesktop.getInstance().getPrintSelectionAction());

		// Separator between Print and MRU file list and Exit
		addSeparator();

		// Add the Most Recently Used files
                EditorMRUFiles.addToMenu(this);

		// Separator between MRU file list and Exit
		if(EditorMRUFiles.getNum() > 0){
		    // This is added only when the MRU list is non-empty. Otherwise the separator before
		    // the list already divides Print from Exit, and a second one would leave two in a row.
		    addSeparator();
		}

		// Exit comes from the menu bar and is always the last item.
		add(menuBar.fExitAction);
	    }

	}
	
	/**
	 * Edit - Undo, Redo, Cut, Copy, Paste, Select All, Delete, Find, Find Files
	 */
	static class EditMenu extends DTMenu
	{
	    private final EditorMenuBar menuBar;

	    EditMenu(EditorMenuBar dtMenuBar)
	    {
		super(Desktop.sRes.getString("menu.Edit"), true);
		menuBar =dtMenuBar;
		
		// Set MergeTag to put Edit after File.
		DTMenuMergeTag.EDIT.setTag(this);
	    }

	    /**
	     * Undo, Redo, the clipboard actions and Select All are shared static DTMenuBar actions.
	     * Only Delete, Find and Find Files come from this desktop.
	     */
	    protected void populate()
	    {
	        // Undo ...
		add(DTMenuBar.sUndoAction);

	        // Redo ...
		add(DTMenuBar.sRedoAction);

		// Separator between Undo, Redo and Cut, Copy, Paste, Clear, Etc.
		addSeparator();

		// Cut
		add(DTMenuBar.sCutAction);  

		// Copy
		add(DTMenuBar.sCopyAction);  

		// Paste
		add(DTMenuBar.sPasteAction);  

		// Separator between Clipboard ops and Selection ops
		addSeparator();
		
		// Select All
		add(DTMenuBar.sSelectAllAction);

		// Delete Text
		add(EditorDesktop.getInstance().getDeleteAction());

		// Separator between Selection and Find ops
		addSeparator();

		// Find ...
		add(EditorDesktop.getInstance().getFindAction());

		// Find Files ...
		add(EditorDesktop.getInstance().getFindFilesAction());
		
	    }
	}
	
	/**
	 * The HelpMenu class
	 */
	static class HelpMenu extends DTMenu
	{
	    private final EditorMenuBar menuBar;

	    HelpMenu(EditorMenuBar dtMenuBar)
	    {
		// The title comes from sMLRes, while File and Edit use Desktop.sRes.
		super(sMLRes.getString("menu.Help"), true);

		menuBar =dtMenuBar;

		// Set MergeTag to put Help at the end
		DTMenuMergeTag.HELP.setTag(this);
	    }

	    protected void populate()
	    {
		// About ...creates the menu item with the dialog
		add(EditorDesktop.getInstance().getAboutAction());
	    }
	}
    }     
}
