package com.mathworks.mde.editor;

import com.mathworks.jmi.CompletionObserver;
import com.mathworks.jmi.Matlab;
import com.mathworks.mlwidgets.mlservices.scc.MWSccManager;
import com.mathworks.mlwidgets.stack.StackComboBoxPanel;
import com.mathworks.mwswing.MJMenu;
import com.mathworks.mwswing.MJMenuBar;
import com.mathworks.mwswing.MJToolBar;
import com.mathworks.mwswing.SimpleElement;
import com.mathworks.mwswing.desk.DTClientBase;
import com.mathworks.mwswing.desk.DTRecoverable;
import com.mathworks.mwswing.desk.DTUnableToOpenException;
import com.mathworks.services.FileListener;
import com.mathworks.services.PrefEvent;
import com.mathworks.services.PrefListener;
import com.mathworks.services.Prefs;
import com.mathworks.util.PlatformInfo;
import com.mathworks.widgets.SyntaxTextPane;
import com.mathworks.widgets.find.FindParentListener;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.util.ResourceBundle;

import javax.swing.JMenu;
import javax.swing.SwingUtilities;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 *
 * Allows the DTClientBase container to reuse code while ensuring the container
 * is an instance of an actual Swing container. Also, delegates service calls
 * to the EditorView object.
 *
 */
public class EditorViewContainer extends DTClientBase implements
    DTRecoverable {

    /**
     * With no file name, the container holds an untitled buffer.
     */
    public EditorViewContainer() throws IOException {
        this((String) null); // requires no file
    }
    
    public EditorViewContainer(String name) throws IOException {
        setLayout(new BorderLayout());
        setOpaque(false);
        setName("EditorViewContainer");
        // The document must exist before autosave starts, before its view is added and before the
        // toolbar, menu bar and status bar are built, since all of these use it.
        fEditorDocument = new EditorDocument(this, sMatlab, name);

        // start the autosave
        EditorAutoSave.initializeAutoSave(this);

        add(fEditorDocument.getEditorView(), BorderLayout.CENTER);

        // Let the IDEEditor know that this document is now open.
        IDEEditor.addDocument(this);
        initFromSyntaxTextPane();
        setMultipleInstances(true);
        setGroup(EditorGroup.getInstance());
        // The debug listener exists only when a Matlab instance is present. closeWindow removes it
        // only when it is non-null.
        if (EditorViewContainer.sMatlab != null) {
            fDebugStateListener = new DebugStateListener();
            EditorApplication.addDebugStateListener(fDebugStateListener);
        }
        // The listener only reports later changes, so the current debug state is applied here.
        enableDebugDependentCommands(EditorApplication.getInDebugMode());
        updateTitle();
    }

    public EditorViewContainer(SimpleElement e) 
        throws IOException, DTUnableToOpenException {
        this(e.getAttribute(FILENAME));
        
        if (fEditorDocument.getFile() != null &&
            fEditorDocument.getFile().exists()) {
            // Registering the client listener and the open event run on a later event-queue turn,
            // after this constructor has returned.
            SwingUtilities.invokeLater(new ConstructorCompletedUponRestore(this));
        }
        else {
            String filename = fEditorDocument.getPathname();
            // This container is already registered with IDEEditor, so it is torn down before the
            // throw. The desktop then skips this file on restore.
            closeWindow();
            throw new DTUnableToOpenException("File " + filename + " no longer exists.");
        }
    }

    private class ConstructorCompletedUponRestore implements Runnable {
        EditorViewContainer fEVC;
        ConstructorCompletedUponRestore(EditorViewContainer evc) {
            fEVC = evc;
        }

        public void run() {
            // Add the client listener.
            getParentDesktop().addClientListener(fEVC, 
                                                                    IDEEditor.getDTClientListener());
            IDEEditor.startFileListenerForDesktopRestore(fEVC);
            // Perform a normal file-open operation.
            fEditorDocument.fileOpenEvent();
        }
    }

    public void saveState(Document doc, Element e) {
        // The file name is only saved when files are reopened on start.
        if (EditorOptions.isReopenFilesUponStart())
            e.setAttribute(FILENAME, getLongName());
    }

    public void restoreState(SimpleElement simpleElement) {
    }
    
    /**
     * Creates the toolbar, menu bar and status bar of this client.
     */
    void initFromSyntaxTextPane() {
        createToolbar();
        createMenuBar();
        createStatusBar();
    }

    BreakpointDisplay getBreakpointDisplay() {
        return fEditorDocument.getEditorView().getBreakpointDisplay();
    }

    /**
     * Returns null when there is no last active document or that document has been closed.
     */
    static EditorView getActiveEditorView() {
        EditorViewContainer doc = IDEEditor.getLastActiveDocument();
        if (doc != null && doc.fEditorDocument != null) 
            return doc.fEditorDocument.getEditorView();
        else return null;
    }
    
    void goToLine(int lineNo) {
        fEditorDocument.getEditorView().goToLine(lineNo);
    }
    
    public void requestFocus() {
        fEditorDocument.getEditorView().requestFocus();
    }

    void showLine(int line) {
        // Default highlight: token offset 0, length 1, no PC or EIP marker.
        showLine(line, 0, 1, false);
    }

	void showLine(int line, int tokenOffset, int tokenLength, boolean showPCOrEIP) {	
        // A negative line number is treated as its absolute value, so -12 shows line 12.
        fEditorDocument.getEditorView().goToLine(Math.abs(line), 
                                                 tokenOffset, tokenLength, 
                                                 showPCOrEIP);
	}

    void showFunction(String functionName, String typeName) {
        fEditorDocument.getEditorView().goToFunction(functionName, typeName);
    }

    void setContents(String buffer) {
        fEditorDocument.getEditorView().setContents(buffer);
    }
    
    // Called when the client is dropped into the Desktop.
    void setIsDockedInDesktop(boolean docked) {
        fIsDocked = docked;
        FindParentListener findListener = fEditorDocument.getEditorView().getFindListener();
        if (findListener != null) {
            if (docked) {
                findListener.docked(fEditorDocument.getEditorView());
            } else {
                findListener.undocked(fEditorDocument.getEditorView());
            }
        }
    }
    
    // Return whether this client is currently docked in the Desktop.
    boolean isDockedInDesktop() {
        return fIsDocked;
    }

    boolean isBuffer() {
        return fEditorDocument.isBuffer();
    }

    /**
     * @param functionName Function to check stack for.
     * @return true if the module is on the stack; false otherwise.
     */
    boolean isFunctionOnStack(String functionName) {
        // Returns false in standalone mode, where no stack panel is created, and after close.
        if (fStackDisplay == null) return false;
        return fStackDisplay.isFunctionOnStack(functionName);
    }
    
    /**
     * Used by the IDEEditor to find out if we are ready to close.
     *
     * @return true if there are unsaved changes
     */
    boolean isDirty() {
        return fEditorDocument.isDirty();
    }

    /**
     * Used by the IDEEditor to find out if we are ready to close
     *
     * @return true if the file can be closed without losing changes
     */
    boolean okToClose() {
        // fCloseNoPrompt skips both the disk check and the dirty test.
        if (fCloseNoPrompt) return true;
        // Changes on disk are picked up before the dirty state is read.
        fEditorDocument.reloadFileIfChanged(false);
        return !fEditorDocument.isDirty();
    }

    /**
     * Prompt user to save unsaved changes
     */
    void promptToSave(Runnable onYes, Runnable onNo) {
        fEditorDocument.promptToSave(onYes, onNo);
    }
    
    /**
     * To be called when the client is going to go away.  Disconnects
     * the tiddly-bits.
     */
    void closeWindow() {
        // A second call does nothing. After close, most fields are null and the other methods must
        // not be called.
        if (fEditorDocument == null) return;

        // This needs the pathname, so it runs before the document is cleaned up.
        if (isBuffer()) IDEEditor.getInstance().untitledBufferClosed(fEditorDocument.getPathname());
        
        IDEEditor.removeDocument(this);
        remove(fEditorDocument.getEditorView());
        setStatusBar(null);
        fStatusBar.cleanup();
        fStatusBar = null;
        fEditorDocument.cleanup();
        fActionManager.cleanup();
        fActionManager = null;
        // This needs fMenuBar, so it must run before the menu bar is disposed and cleared.
        removeSourceControl();
        
        fMenuBar.dispose();
        fMenuBar = null;
        
        if (fStackDisplay != null) {
            // The stack panel is detached before the toolbar is disposed.
            fEditorToolbar.remove(fStackDisplay);
            fStackDisplay = null;
        }
        fEditorToolbar.dispose();
        fEditorToolbar = null;
        
        if (fCodepadToolbar != null) {
            fCodepadToolbar = null;
        }
        
        if (fDebugStateListener != null) {
            EditorApplication.removeDebugStateListener(fDebugStateListener);
            fDebugStateListener = null;
        }
        
        // The GC on java heap will clean up.
        fEditorDocument = null;
    }
    
    /**
     * To be called when the client is given the focus, recalculates the title
     * and reloads the file if it has changed on disk.
     */
    void setActive() {
        updateTitle();
        
        fEditorDocument.reloadFileIfChanged(!SwingUtilities.isEventDispatchThread());
        
        fEditorDocument.getEditorView().setActive();
        // Recording the last active document makes getActiveEditorView return this view.
        IDEEditor.setLastActiveDocument(this);
        IDEEditor.getInstance().fileSelectionChanged();
        IDEEditor.enableSaveAll();
    }
    
    /**
     * Retrieve long filename
     *
     * @return Fully-qualified filename
     */
    String getLongName() {
        return fEditorDocument.getPathname();
    }
    
    /**
     * Save file in current location.
     */
    boolean save() {
        return fEditorDocument.saveFile();
    } 

    void saveAsync(Runnable onSave, Runnable onError) {
        fEditorDocument.saveFileAsync(onSave, onError);
    }

    /**
     * Reload contents of file from disk.
     *
     * @param prompt T or F to prompt/don't-prompt the user about the reloading when we check 
     */
    void reloadFile(boolean prompt) {
        if (prompt)
            fEditorDocument.reloadFileIfChanged(true);
        else
            fEditorDocument.reloadFileIfChangedNoPrompt();
    }

    //
    // Following are wrappers for the app-level classes that want to listen to
    // the autoSaveFired and other events

    void addFileListener(FileListener listener) {
        fEditorDocument.addFileListener(listener);
    }
    
    void removeFileListener(FileListener listener) {
        fEditorDocument.removeFileListener(listener);
    }       

    void fileOpenEvent() {
        fEditorDocument.fileOpenEvent();
    }

    void addFindListener() {
        fEditorDocument.getEditorView().addFindListener();
    }

    private void resetRunLabels() {
        // The Go label depends on both debug mode and dirty state, so it is refreshed when either
        // changes.
        fActionManager.setGoMenuLabel(EditorApplication.getInDebugMode(), isDirty());
    }

    /**
     * Updates the title, labels and actions after the dirty state changes.
     *
     * @param isDirty whether the document has unsaved changes
     */
    void dirtyStatusChanged(boolean isDirty) {
        updateTitle();
        resetRunLabels();
        fActionManager.setDirtyDependentLabels(isDirty);
        IDEEditor.enableSaveAll();
        fActionManager.enableDirtyDependentActions(isDirty);
    }

    public String getTitle() {
        // The read-only suffix comes before the dirty marker, e.g. path + " " + read-only label +
        // "*". The marker is added only when the appearance is not 0.
        String label = makeTitleReadOnly(fEditorDocument.getPathOrUntitledName());
        if (fEditorDocument.isDirty()) {
            if (PlatformInfo.getAppearance() != 0)
                label += "*";
        }
        return label;
    }

    private void updateTitle() {
        setTitle(getTitle());
        // The short title uses the bare file name and never shows the read-only suffix.
        String label = fEditorDocument.getFilename();
        if (fEditorDocument.isDirty()) {
            if (PlatformInfo.getAppearance() != 0)
                label += "*";
        }
        setShortTitle(label);
    }

    private String makeTitleReadOnly(String label) {
        if (fEditorDocument.isFileReadOnly()) {
            label += " " + sRes.getString("label.ReadOnly");
        }
        return label;
    }

    /**
     * File name has changed...
     * update tab label 
     *
     * @param filename New file name, or null to keep the current one.
     */
    void fileNameChange(String filename) {
        if (filename != null)
            fEditorDocument.setFilename(filename);
        updateTitle();
    }
  
    private void createStatusBar() {
        // The old status bar is cleaned up first, so repeated calls leave only one live status
        // bar.
        if (fStatusBar != null) fStatusBar.cleanup();
        fStatusBar = new EditorStatusBar(fEditorDocument.getEditorView());
        setStatusBar(fStatusBar);
    }

    private void createToolbar() {
        // The stack panel is only built outside standalone mode. It is created once and reused
        // each time the toolbar is rebuilt.
        if (!EditorApplication.isStandalone() && fStackDisplay == null)
            fStackDisplay = new StackComboBoxPanel();
        
        if (fEditorToolbar != null)
            fEditorToolbar.dispose();
        fEditorToolbar = fActionManager.createToolbar(fStackDisplay);
        // When present, the Codepad toolbar always sits after the editor toolbar.
        if (fCodepadToolbar == null)
            setToolBar(fEditorToolbar);
        else
            setToolBars(new MJToolBar[] { fEditorToolbar, fCodepadToolbar});
    }

    /**
     * indicate that codepad is docked/undocked.  Update toolbar properly.
     *
     * @param fCodepadToolbar The new Codepad Toolbar
     */
    void addCodepadToolbar(MJToolBar fCodepadToolbar) {
        // The parameter shadows the field. If the editor toolbar does not exist yet, createToolbar
        // picks up the Codepad toolbar later.
        this.fCodepadToolbar = fCodepadToolbar;
        if (fEditorToolbar != null)
            setToolBars(new MJToolBar[] { fEditorToolbar, this.fCodepadToolbar});
    }

    void removeCodepadToolbar(MJToolBar fCodepadToolbar) {
        // The argument is ignored, and the Codepad toolbar is cleared regardless.
        this.fCodepadToolbar = null;
        if (fEditorToolbar != null)
            setToolBar(fEditorToolbar);
    }

    /**
     * puts stuff on the gray-out lists or off the gray-out lists based on if the 
     * editor is in debug mode.
     *
     * @param inDebugMode Are we in debug mode now?
     */    
    private void enableDebugDependentCommands(boolean inDebugMode) {
        fActionManager.enableDebugDependentActions(inDebugMode);
        fEditorDocument.getEditorView().setDataTipsEnabled(inDebugMode);
        resetRunLabels();
    }
    
    private class DebugStateListener implements ActionListener {
        public void actionPerformed(ActionEvent e) {
            // Only "DebugStateChanged" commands refresh the debug-dependent state.
            if (e.getActionCommand().equals("DebugStateChanged"))
                enableDebugDependentCommands(EditorApplication.getInDebugMode());
        }
    }

    static void doExit() {
        // Sends dbquit without a completion observer, so the caller does not wait for it.
        EditorViewContainer.sMatlab.eval("dbquit", (CompletionObserver) null, 1024);
    }
    
    private void createMenuBar() {
        MJMenu sourceCtrlMenu = null;
        // The previous source-control menu is detached before the menu bar is rebuilt.
        if (fMenuBar != null && fOldSourceCtrlMenu != null)
            removeSourceControl();
        
        if (!EditorApplication.isStandalone()) {
            // Any exception here is swallowed, and the menu bar is built without a source-control
            // menu.
            try {
                sourceCtrlMenu = MWSccManager.getSccMenu(IDEEditor.getInstance(),
                    fEditorDocument.getPathname());
                fOldSourceCtrlMenu = sourceCtrlMenu;
            } catch (Exception e) {}
        }
        if (fMenuBar != null) fMenuBar.dispose();
        fMenuBar = fActionManager.createMenuBar(sourceCtrlMenu);
        setMenuBar(fMenuBar);
    }

    /**
     * @param autosaveOn - The value of the check box
     * @param promptOnAutosave - The value of the check box
     * @param autosaveIntervalStr - The value of the text field
     * @param needsNewName - Is this a new name?
     * @param newName - The new filename
     */
    void setAutoSaveOptions(boolean autosaveOn, boolean promptOnAutosave, 
                            String autosaveIntervalStr, boolean needsNewName, 
                            String newName) {
        fEditorDocument.setAutoSaveOptions(autosaveOn, promptOnAutosave,
            autosaveIntervalStr, needsNewName, newName);
    }

    /**
     * @return File written to by the autosave
     */
    File autoSave() {
        return fEditorDocument.autoSave();
    }

    void appendText(String text) {
        // Null or empty text is ignored. An empty selection at the end means the text is appended
        // and nothing is replaced.
        if (text == null || text.length() == 0) return;
        SyntaxTextPane pane = fEditorDocument.getEditorView().getSyntaxTextPane();
        int len = pane.getLength();
        pane.select(len, len);
        pane.replaceSelection(text);
    }

    String getDocumentText() {
        // An empty document returns null rather than an empty string.
        if (fEditorDocument.getEditorView().getSyntaxTextPane().getLength() == 0) {
            return null;
        }
        return fEditorDocument.getEditorView().getSyntaxTextPane().getText();
    }

    ActionManager getActionManager() { return fActionManager; }

    /** Sets the status bar string. */
    void setStatusText(final String text) {
        fStatusBar.setText(text);
    }

    private void removeSourceControl() {
        if (fMenuBar == null || fOldSourceCtrlMenu == null)
            return;
        
        // Only menus directly on the bar are searched. The first match is removed and the field
        // cleared. If there is no match, the field keeps its value.
        Component[] comps = fMenuBar.getComponents();
        for (int i=0; i!=comps.length; i++) {
            //If this is a JMenu and the source control menu is contained within it,
            //delete it...
            if (comps[i] instanceof JMenu) {
                Component[] subcomps = ((JMenu)comps[i]).getMenuComponents();
                for (int j=0; j!=subcomps.length; j++) {
                    if (subcomps[j] == fOldSourceCtrlMenu) {
                        ((JMenu)comps[i]).remove(fOldSourceCtrlMenu);
                        fOldSourceCtrlMenu = null;
                        return;
                    }
                }
            }
        }
    }

    /** Tell this editor that it need not prompt the user before closing. */
    void setCloseNoPrompt(boolean closeWithoutPrompt) {
        fCloseNoPrompt = closeWithoutPrompt;
    }
    
    /** Call DTClientBase deferClose */
    void deferClientClose() {
        deferClose();
    }
    
    /** Call DTClientBase approveClose */
    void approveClientClose(Object window) {
        approveClose(window);
    }
    
    /** Call DTClientBase vetoClose */
    void vetoClientClose(Object window) {
        vetoClose(window);
    }
    
    // Matlab instance used to execute commands
    private static Matlab sMatlab;
    
    // status bar of this client
    private EditorStatusBar fStatusBar;
    
    // the EditorDocument holds the model and the EditorView holds the views.
    private EditorDocument fEditorDocument;

    private MJMenuBar fMenuBar;
    private MJToolBar fEditorToolbar;
    private MJToolBar fCodepadToolbar;
    
    // listens for debug state changes to enable and disable commands
    private DebugStateListener fDebugStateListener;
    
    // There is one action manager per editor container
    private ActionManager fActionManager = new ActionManager();
    
    // Attribute name used to save/restore the file name in the session file.
    private static final String FILENAME = "EditorFileName";
    
    // Is this client docked in the desktop?
    private boolean fIsDocked = false;
    
    // stack display shown in the toolbar
    private StackComboBoxPanel fStackDisplay = null;
    
    // source control menu added to the menu bar
    private JMenu fOldSourceCtrlMenu;

    // resource bundle
    private static ResourceBundle sRes = EditorApplication.getSRes();

    // When true, does not prompt the user to save this Untitled Buffer before
    // closing.
    private boolean fCloseNoPrompt = false;
    
    static { 
        // The EEI editor is loaded before the Matlab instance is fetched. Key bindings reload for
        // all containers when the binding-scheme preference changes.
        if (EditorServices.sEEIEditor == null)
            EditorServices.loadEEIEditor();
        sMatlab = EditorApplication.getMatlab();

        Prefs.addListener(new PrefListener() {
            public void prefChanged(PrefEvent e) {
                if (e.getPrefKey().equals("EditorKeyBindingScheme"))
                    ActionManager.loadKeyBindings();
            }
        }, "EditorKeyBindingScheme");
    }
}
