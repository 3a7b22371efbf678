/*
 * Represents one open editor document, holding its flags, titles, the two machines it belongs to,
 * and an EMLState that its syntax pane, breakpoint display and view all listen to. The constructor
 * wires these together in a fixed order. It builds the state first, then the syntax pane on the
 * Swing thread, then the breakpoint display and view that wrap the pane. It then registers the
 * listeners and both machines, loads the text without dirtying it, and finally signals the state
 * that setup is done. Pane operations that callers may trigger off the event thread are posted
 * with invokeLater. Dirty and clean changes go through the state and, for non-script parent
 * machines, also reach the model through EMLMan and the active machine.
 */
package com.mathworks.toolbox.eml;

import com.mathworks.jmi.AWTUtilities;
import com.mathworks.util.Log;

import javax.swing.SwingUtilities;

final class EMLDocumentApi {
    static final int INVALID_ID = -1;


    // Machine Related Methods
    private EMLMachineApi fActiveMachine;
    private EMLMachineApi fParentMachine;
    
    EMLMachineApi activeMachine() {
        return fActiveMachine;
    }
    
    EMLMachineApi parentMachine() {
        return fParentMachine;
    }
    
    // Document Related Methods
    EMLEditorSyntaxPane getSyntaxPane() {
        return fSyntaxPane;
    }

    // Breakpoint related attributes
    private EMLEditorBreakpointDisplay fBreakpoints;
    
    // 0 clears the debug arrow; a negative index marks a break in another window
    void  debuggerStopAt(int index) {
        if (index==0) {
            fState.setDebugArrow(0, 0);
        }
        else if (index < 0) {
            fState.setDebugArrow(3, -index);
        } else {
            fState.setDebugArrow(1, index);
        }
    }
    
    /**
     * Returns null when no breakpoint display exists, so callers must handle a null array.
     */
    int[] getRunBreakpoints() {
        int[] tmp = null;
        if (fBreakpoints!=null) {
            tmp = fBreakpoints.getBreakpointArray();
        }
        return tmp;
    }
    
    void setRunBreakpoints(int[] breakpointArray) {
        if (fBreakpoints!=null) {
            // Passes 0 here and 1 in setBuildBreakpoints, so one display holds both run and build
            // breakpoint sets; the getters read them back separately.
            fBreakpoints.setBreakpointArray(breakpointArray,
                0);
        } else {
                System.out.println("Warning: Unable to set breakpoints: " + fId);
        }
    }

    int[] getBuildBreakpoints() {
        int[] tmp = null;
        if (fBreakpoints!=null) {
            tmp = fBreakpoints.getBuildTimeBreakpointArray();
        }
        return tmp;
    }
    
    void setBuildBreakpoints(int[] breakpointArray) {
        if (fBreakpoints!=null) {
            fBreakpoints.setBreakpointArray(breakpointArray,
                1);
        } else {
                System.out.println("Warning: Unable to set breakpoints: " + fId);
        }
    }


    // These attributes are completely unclassified
    private Integer fId;
    private boolean fIsBlock;
    private boolean fIsDESVariant;
    // True for Library M-files
    private boolean fIsLibraryMFile;
    private String fTitle;
    private String fShortname;

    private EMLEditorViewContainer fView;
    private EMLEditorSyntaxPane fSyntaxPane;
	private EMLState fState;
	
    // -----------------------------------------------------------


    EMLDocumentApi(final EMLMachineApi activeMachine,
                   final EMLMachineApi parentMachine,
                   final int id,
                   final boolean isBlock,
                   final boolean isDESVariant,
                   final String title,
                   final String shortname,
                   final String text,
                   final int[] layout) {
        fActiveMachine = activeMachine;
        fParentMachine = parentMachine;
        // The boxed id is what EMLEditorApi uses as this document's map key.
        fId = new Integer(id);
        fIsBlock = isBlock;
        fIsDESVariant = isDESVariant;
        fIsLibraryMFile = false;
        fTitle = title;
        fShortname = shortname;
        
        // Updates the static desk position shared by every document before any UI is built; the
        // array must have at least four entries, and setLayout ignores out-of-range values.
        setLayout(layout[0], layout[1], layout[2], layout[3]);

        // State must exist before listeners are added and before setText, which may reach dirty()
        // and fState.
        fState = new EMLState(this);
        
        final EMLActionManager tmpMgr = new EMLActionManager(this);

        try {
            // Builds the pane on the Swing event thread and blocks until that finishes; any
            // failure is only logged and construction carries on.
            AWTUtilities.invokeAndWait(new Runnable() {
                public void run() {
                    fSyntaxPane = new EMLEditorSyntaxPane(EMLDocumentApi.this, tmpMgr);
                }
            });
        } catch (Throwable ex) {
            Log.logThrowable(ex);
        }
        // Breakpoint display and view both take the pane, so they must be created after it.
        fBreakpoints = new EMLEditorBreakpointDisplay(fSyntaxPane, this, tmpMgr);
        fView = new EMLEditorViewContainer(this, tmpMgr, fSyntaxPane, fBreakpoints);
        
        // From here, state changes such as title, lock or debug-arrow updates reach all three UI
        // parts.
        fState.addListener(fSyntaxPane);
        fState.addListener(fBreakpoints);
        fState.addListener(fView);

        fActiveMachine.addDocument(this);
        fParentMachine.addChildDocument(this);

        // Loads the initial text with markDirty false so a new document starts clean, then drops
        // undo history so the load itself cannot be undone.
        setText(text, false);
        fSyntaxPane.discardAllUndoEdits();

        fState.initialization_complete();
    }

    boolean isLibraryMFile() {
        return fIsLibraryMFile;
    }

    void setLibraryMFile(final boolean isLibraryMFile) {

        fIsLibraryMFile = isLibraryMFile;

        // A library M-file is locked unless the editor allows editing library M-files; clearing
        // the flag always unlocks.
        if (fIsLibraryMFile &&
            !EMLEditorApi.editorHandle().isLibraryMFilesEditable()) {
            fState.lock();
        } else {
            fState.unlock();
        }
    }

    Integer id() {
        return fId;
    }

    boolean isBlock() {
        return fIsBlock;
    }

    boolean isDESVariant() {
        return fIsDESVariant;
    }

    /**
     * When no title was given, falls back to a resource-bundle default and caches it.
     */
    String getTitle() {
        if (fTitle == null)
            fTitle = EMLEditorApi.getResourceString("editor.title");
        return fTitle;
    }

    void setTitle(final String title) {
        // Fires changeTitle only on an actual change; a null current title counts as a change.
        if (fTitle == null || !fTitle.equals(title)) {
            fTitle = title;
            fState.changeTitle();
        }
    }

    String getShortName() {
        if (fShortname == null) {
            fShortname =EMLEditorApi.getResourceString("editor.shorttitle");
        }
        return fShortname;
    }

    void setShortName(final String shortname) {
        if (fShortname == null || !fShortname.equals(shortname)) {
            fShortname = shortname;
            fState.changeTitle();
        }
    }

    /**
     * Null when the pane was never built.
     */
    String getText() {
        if (fSyntaxPane != null)
            return fSyntaxPane.myGetText();
        return null;
    }

    /**
     * Sets the text for this document.
     * @param text the new text
     * @param markDirty whether the document and model are marked dirty
     */
    void setText(final String text, boolean markDirty) {
        // The document and model are dirtied before the text changes. A dirty set goes through
        // mySetText, while a clean set calls nonDirtySetText only if the text differs, so
        // identical reloads are skipped.
        if (markDirty) {
            dirty();
        }
        if (markDirty) {
            fSyntaxPane.mySetText(text);
        } else {
            String s = getText();
            if ((s == null) || !s.equals(text))
                fSyntaxPane.nonDirtySetText(text);

        }
    }

    void toFront(final boolean grabFocus) {
        if (fSyntaxPane != null) {
						// Raises the view within its desktop group, then shows it, taking focus
						// only when grabFocus is true.
						EMLDesktop desk = EMLDesktop.getInstance();
						desk.toFrontOfGroup(fView);
						desk.showClient(fView, null, grabFocus);
        }
    }
    
    // Given a symbol, move the text cursor to the first
    // definition of that symbol
    void gotoSymbolFirstExistence(final String symbol){
        if (fSyntaxPane != null) {
        	// Posted with invokeLater, so the caller returns before the cursor moves.
        	SwingUtilities.invokeLater(
        	  new Runnable() {
        	    public void run() {
        	      fSyntaxPane.gotoFirstDefinition(symbol);
        	    }
        	  }
        	);
        }
    }
    void symbolChecked(final String dataName){
        if (fSyntaxPane != null) {
          SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                fSyntaxPane.symbolChecked(dataName);
            }
          });
        }
    }
    void dataScopeChangeReply(final String dataName, final String dataScope){
        if (fSyntaxPane != null) {
          SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                fSyntaxPane.dataScopeChangeReply(dataName, dataScope);
            }
          });
        }
    }
    
    void highlightError(final int posStart, final int posEnd) {
        if (fSyntaxPane != null) {
        	SwingUtilities.invokeLater(
        	  new Runnable() {
        	    public void run() {
        	      fSyntaxPane.setHighlightArea(posStart, posEnd);
        	    }
        	  }
        	);
        }
    }
    
    // Updates the editor substring by removing a substring that spans from
    // 'posStart' to 'posEnd', and then inserting 'newString' into the editor.
    void updateSubstring(final int posStart, final int posEnd, final String newString) {
        // Dirtying happens even when there is no pane to update.
        dirty();
        if (fSyntaxPane != null) {
            fSyntaxPane.updateSubstring(posStart, posEnd, newString);
        }
    }

    /**
     * Static, so one position is shared by all documents: x 10, y 5, width 700, height 500 by
     * default.
     */
    private static int[] sDeskPos = {10, 5, 700, 500};

    static int[] layout() {
        return sDeskPos;
    }
    /**
     * Only a positive x or y and a width or height of at least 20 overwrite; from the defaults,
     * setLayout(0, 40, 10, 300) gives {10, 40, 700, 300}.
     */
    static void setLayout(int x, int y, int w, int h) {
        if (x > 0) sDeskPos[0] = x;
        if (y > 0) sDeskPos[1] = y;
        if (w >= 20) sDeskPos[2] = w;
        if (h >= 20) sDeskPos[3] = h;
    }

    /**
     * A null symbol is ignored; otherwise its toString() text becomes the tooltip.
     */
    void displayTooltipSymbol(final Object symboli) {
        if (fSyntaxPane != null && symboli!=null)
            fSyntaxPane.setEMLTooltip(symboli.toString());
    }

    // ---------------------------------------------------------------------------

    // Forces model syncing
    void save() {
        EMLMan.save_model(id().intValue());
    }

    // Forces document clean, and updates model to reflect so
    void discardChanges() {
        // Local state is cleaned first, then EMLMan is asked to refresh this editor by id.
        clean();
        EMLMan.refresh_editor(id().intValue());
    }

    /**
     * Listeners are removed first so no further notifications reach the UI. The document then
     * leaves the editor map and both machines, and its view closes last.
     */
    void close() {
        if (fState != null)
            fState.removeAllListeners();

        EMLEditorApi.getInstance().localCloseDocument(this);

        fParentMachine.removeChildDocument (this);
        fActiveMachine.removeDocument (this);

        fView.close();
    }
    
    boolean isScript(){
    		return state().isScript();
    }
    
    // Neither a block nor a script
    boolean isInStateflow(){
    		return !isBlock() && !(isScript());
    }
    
    EMLState state() {
        return fState;
    }

    void lock() {
        fState.lock();
    }

    void unlock() {
        // Unlock is refused while the parent machine is a script and library M-files are not
        // editable; otherwise the state unlocks.
        if (parentMachine().isScript() &&
            !EMLEditorApi.editorHandle().isLibraryMFilesEditable()) {
            return;
        }
        fState.unlock();
    }

    boolean isDebuggableChart() {
        return fState.isDebuggableChart();
    }

    void setDebuggableChart(final boolean isDebuggableChart) {
        fState.setDebuggableChart(isDebuggableChart);
    }


    /**
     * Compares by reference; the same machine is a no-op, otherwise the document moves from the
     * old active machine to the new one.
     */
    void changeActiveInstance(final EMLMachineApi inst) {

        final EMLMachineApi old_active = activeMachine();
        if (old_active == inst) {
            return;
        }

        old_active.removeDocument(this);
        fActiveMachine = inst;
        inst.addDocument(this);
    }

    /**
     * Updates the state of the document to reflect that
     * the document is clean.
     *
     */
    void clean() {
        fState.makeDocumentClean();
    }

    /**
     * Updates the state of the document to reflect that
     * the document is dirty.
     *
     */
    void dirty() {
        dirty(true);
    }
    
    
    /**
     * Model notification applies only when the parent is not a script and modelDirty is set.
     * EMLMan hears only the first transition, while the active machine is dirtied every time. The
     * document state becomes dirty in all cases.
     */
    void dirty(boolean modelDirty)
    {
    	if (!parentMachine().isScript() && modelDirty) {
    		if (!fState.isModelDirty()) {
    			EMLMan.model_dirty(id().intValue());
    		}
            activeMachine().dirty();
    	}
        fState.makeDocumentDirty();
    }

    boolean isDirty() {
        // A document without state is reported as dirty.
        return (fState == null) || fState.isDocumentDirty();
    }

    
    void clearHighlight() {
        if (fSyntaxPane != null) {
        	SwingUtilities.invokeLater(
        	  new Runnable() {
        	    public void run() {
        	      // Clears the highlight by moving the caret to offset 0, asynchronously.
        	      fSyntaxPane.setCaretPosition(0);
        	    }
        	  }
        	);
        }
    }
    	
    int getCurrentLine() {
    	if (fSyntaxPane != null) {
    		return fSyntaxPane.getCurrentLine();
    	}
    	// Returns -1 when there is no pane.
    	return -1;
    }
}
