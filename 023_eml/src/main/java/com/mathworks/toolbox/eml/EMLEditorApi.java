/*
 * A single shared registry maps integer ids to open machines and documents and is the public entry
 * point of the editor. Most public methods are synchronized on this instance. They look up the
 * target by id and forward to EMLMachineApi or EMLDocumentApi, returning false, null or INVALID_ID
 * when the id is unknown. Machines must be opened with machineOpen before documentOpen can create
 * a document in them. documentClose removes the document and may then close its machine and the
 * desktop. A counter records pending debugger focus grabs that debugger-driven calls consume one
 * at a time, and the library M-file editability flag is broadcast to all machines when it changes.
 */
package com.mathworks.toolbox.eml;

import com.mathworks.mde.desk.MLDesktop;

import java.awt.Component;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.SwingUtilities;

public class EMLEditorApi implements EMLEditorApiInterface {
    static final boolean DEBUG_EDITOR = false;
    static final int INVALID_ID = -1;


    // Machine related method
    private EMLMachineApi machine(int id) {
        // Boxes the id for lookup; Integer compares by value, so a fresh instance finds the stored
        // key. Returns null when the id is absent.
        return (EMLMachineApi)fIdMachineMap.get(new Integer(id));
    }

    // Document related methods
    private EMLDocumentApi document(int id) {
        return (EMLDocumentApi)fIdDocumentMap.get(new Integer(id));
    }

    /**
     * Both fields are set together in editorHandle and refer to the same object.
     */
    static EMLEditorApi sEditor = null;
    static EMLEditorApiInterface sEditorInterface = null;
	
    /**
     * Creates the singleton on first use through editorHandle.
     */
    static EMLEditorApi getInstance() {
        if (sEditor == null) editorHandle();
        return sEditor;
    }

	/**
	 * Document and machine maps are keyed by Integer id; fMachines keeps machines in opening order
	 * for enumeration.
	 */
	private Map fIdDocumentMap;
    private Map fIdMachineMap;
    private Vector fMachines;

    
    // Count of pending requests to grab focus while debugging
    private int fGrabFocusInDebugging;

    /**
     * Each prepare adds one and each clear removes one without going below zero; two prepares
     * followed by three clears leave 0.
     */
    boolean isGrabFocusInDebugging() {
        return fGrabFocusInDebugging > 0;
    }
    void prepareGrabFocusInDebugging() {
        fGrabFocusInDebugging += 1;
    }
    void clearGrabFocusInDebugging() {
        if (fGrabFocusInDebugging > 0) {
            fGrabFocusInDebugging -= 1;
        }
    }


    public boolean isLibraryMFilesEditable() {
        return fLibraryMFilesEditable;
    }



    /**
     * The first call constructs the singleton; every call returns it through its interface type.
     */
    public static EMLEditorApiInterface editorHandle() {
        if (sEditor == null)  {
            sEditor = new EMLEditorApi ();
            sEditorInterface = sEditor;
        }

        return sEditorInterface;
    }


    /**
     * Termination closes every machine and then the desktop.
     */
    public synchronized void editorTerminate() {
        close();
    }

    /**
     * Works in two passes. The first sums activeSize over all machines to size the array. The
     * second hands each machine the array and the current index and continues from the index it
     * returns. With sizes 2 and 3 the array holds 5 ids.
     */
    public synchronized int[] editorCachedObjectIds() {
        int size = 0;

        Enumeration e = fMachines.elements();

        while (e.hasMoreElements()) {
            EMLMachineApi inst = (EMLMachineApi)e.nextElement();
            size += inst.activeSize();
        }

        int[] ids = new int[size];

        int idx = 0;

        e = fMachines.elements();
        while (e.hasMoreElements()) {
            idx = ((EMLMachineApi)e.nextElement()).cachedIds(ids, idx);
        }

        return ids;
    }

    private boolean fLibraryMFilesEditable = false;

    /**
     * Only a real change is stored and pushed to every machine's documents.
     */
    public synchronized void editorSetLibraryMFilesEditable(boolean value) {
        if (fLibraryMFilesEditable != value) {
            fLibraryMFilesEditable = value;
            notifyMachinesOfChange();
        }
    }

    /**
     * An already open id returns false and leaves the existing machine, including its library
     * flag, unchanged. A new machine is added to both the map and the ordered list.
     */
    public synchronized boolean machineOpen(final int activeId, final boolean isLibrary) {

        EMLMachineApi i = (EMLMachineApi)fIdMachineMap.get(new Integer(activeId));

        if (i != null) {
            return false;
        }
        i = new EMLMachineApi (activeId, isLibrary);

        fIdMachineMap .put(i.id(), i);
        fMachines.add (i);

        return true;
    }
    
    public synchronized boolean machineIsOpen(final int activeid) {
        return machine(activeid) != null;

    }
    
    public synchronized boolean machineIsLibrary(final int activeid) {
        EMLMachineApi i = machine(activeid);
        
        if (i == null) return false;
        
        return i.isLibrary();
    }

    public synchronized boolean machineSetUIState(final int activeid,
                                                  final String uiState) {
        EMLMachineApi i = machine(activeid);

        if (i == null) return false;

        i.setUIState(uiState);
        return true;
    }

    public synchronized boolean machineSetDebuggable(final int activeId,
		     				   final boolean debuggable) {
        EMLMachineApi i = machine(activeId);

        if (i == null) return false;

        i.setDebuggable(debuggable);

		return true;
    }

    /**
     * true dirties the machine, false cleans it; false is returned only for an unknown id.
     */
    public synchronized boolean machineSetDirty(final int activeId,
                                                final boolean dirty) {
        EMLMachineApi i = machine(activeId);

        if (i == null) return false;

        if (dirty) {
            i.dirty();
        } else {
            i.clean();
        }

        return true;
    }

    /**
     * Returns INVALID_ID when either the machine or a document with that title is missing.
     */
    public synchronized int machineDocumentByTitle(final int activeId,
                                                   final String name) {

        EMLMachineApi i = machine(activeId);
        if (i == null) return INVALID_ID;

        EMLDocumentApi d = i.documentByTitle(name);
        if (d == null) return INVALID_ID;

        return d.id().intValue();
    }

    public synchronized void machineClearOptions(final int activeId) {
        EMLMachineApi i = machine(activeId);

        if (i != null) {
            i.clearOptions();
        }
    }
    
    /**
     * Null for an unknown machine.
     */
    public synchronized Map machineGetOptions(final int activeId) {
        EMLMachineApi i = machine(activeId);

        if (i != null) {
            return i.getOptions();
        }
        
        return null;
    }

    public synchronized void machineUpdateOption(final int activeId,
                                                 final String key,
                                                 final Object value) {
        EMLMachineApi i = machine(activeId);

        if (i != null) {
            i.updateOption(key, value);
            
            // For this key the value must be a Double; any nonzero value makes the machine
            // debuggable and zero clears it.
            if (key.equals("sfun.codeFlags.debug")) {
            	boolean debug = ((Double)value).doubleValue() != 0;
                i.setDebuggable(debug);
            }
        }
    }

    /**
     * Opens a document on behalf of the debugger, consuming one pending
     * focus-grab request if there is one.
     */

    public synchronized boolean documentOpenFromDebugger(final int activeId,
                                                         final int parentId,
                                                         final int id,
                                                         final boolean isBlock,
                                                         final boolean isDESVariant,
                                                         final String title,
                                                         final String shortname,
                                                         final String text,
                                                         final int x,
                                                         final int y,
                                                         final int w,
                                                         final int h) {
        // Consumes one pending focus grab, if any, before delegating to documentOpen.
        if(isGrabFocusInDebugging()) {
            clearGrabFocusInDebugging();
        }
        return documentOpen( activeId, parentId,
                             id, isBlock, isDESVariant,  title,  shortname,
                             text,  x,  y,  w,  h);
    }


    public synchronized boolean documentOpen(final int activeId,
                                             final int parentId,
                                             final int id,
                                             final boolean isBlock,
                                             final boolean isDESVariant,
                                             final String title,
                                             final String shortname,
                                             final String text,
                                             final int x,
                                             final int y,
                                             final int w,
                                             final int h) {

        // A duplicate document id returns false without creating anything.
        EMLDocumentApi d = (EMLDocumentApi)(fIdDocumentMap.get(new Integer(id)));

        if (d != null) {
            return false;
        }


        EMLMachineApi active = machine(activeId);
        EMLMachineApi parent = machine(parentId);

        // Both machines must already be open; otherwise nothing is created.
        if ((active == null)||(parent == null)) {
            return false;
			  }

			// Captures the desktop's current selection before the document is constructed, so it
			// can be restored afterwards.
			final Component selectedClient = MLDesktop.getInstance().getSelected();
			final int tmpX = x;
			final int tmpY = y;
			final int tmpWidth = w;
			final int tmpHeight = h;

        // Packs x, y, width and height into indexes 0 to 3, which the document constructor passes
        // to setLayout.
        int[] layout = new int [4];
			layout[0] = tmpX;
			layout[1] = tmpY;
			layout[2] = tmpWidth;
			layout[3] = tmpHeight;
			
        EMLDocumentApi doc = new EMLDocumentApi(active, parent, id, isBlock, isDESVariant,
        		title, shortname, text, layout);

        // Restore the previously selected desktop client
        if (selectedClient != null) {

        	javax.swing.SwingUtilities.invokeLater(
        			new Runnable() {
        				public void run() {
        					MLDesktop.getInstance().setClientSelected(selectedClient, true);
        				}
        			}
        	);
        }

        // Registered only after construction returns; the constructor has already added the
        // document to both machines.
        fIdDocumentMap .put(doc.id(), doc);

        return true;
    }

    /**
     * True when any machine reports itself active; null entries are skipped.
     */
    private boolean isActive()
    {
    	Enumeration e = fMachines.elements();
    	while (e.hasMoreElements()) {
    		EMLMachineApi ma = (EMLMachineApi)e.nextElement();
    		if (ma != null && ma.isActive())
    			return true;
    	}

    	return false;
    }


    private void notifyMachinesOfChange()
    {
        Enumeration e = fMachines.elements();
        while (e.hasMoreElements()) {
            ((EMLMachineApi)e.nextElement()).notifyDocumentsOfChange (0);
        }
    }


    static void prln(String s) {
    }

    /**
     * Closes the document of the given id.
     *
     * Closes the machine associated with this document only when
     * the document was the last one in this Machine.
     *
     */
    public synchronized void documentClose(final int id) {

        // An unknown id is a no-op.
        EMLDocumentApi doc = document(id);

        if (doc == null) return;

        // The active machine is captured before close, because close detaches the document from
        // it.
        EMLMachineApi activeInst = doc.activeMachine();
        doc.close();

        // The machine is closed only when it is empty and no open document anywhere is a script.
        if (activeInst.isEmpty() && !localHasScripts()) {
        	    activeInst.close();
        }

        // Checked even when the machine stays open, so the desktop closes once no machine is
        // active.
        if (!isActive()) {
        	// No active machines remain, so close the desktop
        	EMLMan.manage_emldesktop("close");
        }
    }

    public synchronized boolean documentIsOpen(final int id) {
        return document(id) != null;
    }
    
    public synchronized boolean documentDebuggerStopAt(final int id, final int line) {
        EMLDocumentApi doc = document(id);
        if (doc == null) return false;

        // 0 clears the arrow, and a negative value marks a break elsewhere.
        doc.debuggerStopAt(line);
        return true;
    }

    public synchronized int[] documentGetRunBreakpoints(final int id) {
        EMLDocumentApi doc = document(id);
        // Null for an unknown id, and also when the document has no breakpoint display.
        if (doc == null) return null;

        return doc.getRunBreakpoints();
    }

    public synchronized boolean documentSetRunBreakpoints(final int id,
                                                          final int[] bkpts) {
        EMLDocumentApi doc = document(id);
        if (doc == null) return false;

        doc.setRunBreakpoints(bkpts);
        return true;
    }

    public synchronized int[] documentGetBuildBreakpoints(final int id) {
        EMLDocumentApi doc = document(id);
        if (doc == null) return null;

        return doc.getBuildBreakpoints();
    }

    public synchronized boolean documentSetBuildBreakpoints(final int id,
                                                            final int[] bkpts) {
        EMLDocumentApi doc = document(id);
        if (doc == null) return false;

        doc.setBuildBreakpoints(bkpts);
        return true;
    }

    public synchronized int documentActiveMachine(final int id) {
        EMLDocumentApi doc = document(id);
        if (doc == null) return INVALID_ID;

        return doc.activeMachine().id().intValue();
    }

    public synchronized int documentParentMachine(final int id) {
        EMLDocumentApi doc = document(id);
        if (doc == null) return INVALID_ID;

        return doc.parentMachine().id().intValue();
    }

    public synchronized String documentGetTitle(final int id) {
        EMLDocumentApi doc = document(id);
        if (doc == null) return null;

        return doc.getTitle();
    }

    public synchronized boolean documentSetTitle(final int id, final String value) {
        EMLDocumentApi doc = document(id);
        if (doc == null) return false;

        doc.setTitle(value);
        return true;
    }

    public synchronized String documentGetShortName(final int id) {
        EMLDocumentApi doc = document(id);
        if (doc == null) return null;

        return doc.getShortName();
    }

    public synchronized boolean documentSetShortName(final int id,
                                                     final String value) {
        EMLDocumentApi doc = document(id);
        if (doc == null) return false;

        doc.setShortName(value);
        return true;
    }

    public synchronized String documentGetText(final int id) {
        EMLDocumentApi doc = document(id);
        if (doc == null) return null;
        return doc.getText();
    }

    public synchronized boolean documentSetText(final int id,
                                                final String value,
                                                final boolean dirty) {
        EMLDocumentApi doc = document(id);
        if (doc == null) return false;

        doc.setText(value, dirty);
        return true;
    }

    public synchronized boolean documentToFront(final int id,
                                                final boolean forceWindow) {
        EMLDocumentApi doc = document(id);
        if (doc == null) return false;

        doc.toFront(forceWindow);

        return true;
    }

    public synchronized boolean documentToFrontFromDebugger(final int id) {
        // Focus is grabbed only while a request is pending, and one request is then consumed.
        boolean rc = documentToFront(id, isGrabFocusInDebugging());

        if (isGrabFocusInDebugging()) {
            clearGrabFocusInDebugging();
        }
        return rc;
    }

    /**
     * The layout is shared by all documents, so the id is only checked for existence; the stored
     * array itself is returned, not a copy.
     */
    public synchronized int[] documentLayout(final int id) {
        if (document(id) == null) {
            return null;
        }
        return EMLDocumentApi.layout();
    }
    
    public synchronized boolean documentSymbolChecked(final int id, final String dataName){

    		EMLDocumentApi doc = document(id);
        if (doc == null) return false;
    	
    		doc.symbolChecked(dataName);
            return true;
    }
    
    public synchronized boolean documentGotoSymbolFirstExistence(final int id,
    		                                          final String symbol){
    	
    		EMLDocumentApi doc = document(id);
        if (doc == null) return false;
    	
    		doc.gotoSymbolFirstExistence(symbol);
            return true;
    }
    
    public synchronized boolean documentHighlightError(final int id,
                                                       final int posStart,
                                                       final int posEnd) {
        EMLDocumentApi doc = document(id);
        if (doc == null) return false;

        doc.highlightError(posStart, posEnd);

        return true;
    }

    public synchronized boolean documentUpdateSubstring(final int id,
                                                        final int posStart,
                                                        final int posEnd,
                                                        final String newString) {
        EMLDocumentApi doc = document(id);
        if (doc == null) return false;

        doc.updateSubstring(posStart, posEnd, newString);

        return true;
    }

    public synchronized boolean documentDisplayTooltipSymbol(final int id,
                                                            final Object symbol) {
        EMLDocumentApi doc = document(id);
        if (doc == null) return false;

        doc.displayTooltipSymbol(symbol);

        return true;
    }

    public synchronized boolean documentSetLock(final int id,
                                                final boolean value) {
        EMLDocumentApi doc = document(id);
        if (doc == null) return false;

        // unlock may be refused by the document for script machines.
        if (value) {
            doc.lock();
        } else {
            doc.unlock();
        }

        return true;
    }

    public synchronized boolean documentSetDebuggableChart(final int id,
                                                           final boolean value) {
        EMLDocumentApi doc = document(id);
        if (doc == null) return false;

        doc.setDebuggableChart(value);

        return true;
    }

    public synchronized boolean documentChangeActiveInstance(final int id,
                                                             final int instanceId) {
        EMLDocumentApi doc = document(id);
        EMLMachineApi newInst = machine(instanceId);
        // Both the document and the target machine must exist.
        if ((doc == null)||(newInst == null)) return false;

        doc.changeActiveInstance(newInst);

        return true;
    }

    public synchronized boolean documentIsDirty(final int id) {
        EMLDocumentApi doc = document(id);
        // An unknown id reports dirty (true), unlike the other lookups, which report false.
        if (doc == null) return true;

        return doc.isDirty();
    }

    public synchronized boolean documentSetDirty(final int id,
                                                 final boolean value) {
        EMLDocumentApi doc = document(id);
        if (doc == null) return false;

        if (value) {
            doc.dirty();
        } else {
            doc.clean();
        }

        return true;
    }
    
    public synchronized boolean documentDataScopeChangeReply(final int id,
    		                                          final String dataName, final String dataScope){
    	
    		EMLDocumentApi doc = document(id);
        if (doc == null) return false;
    	
    		doc.dataScopeChangeReply(dataName, dataScope);
            return true;
    }
    
    public synchronized boolean documentSetLibraryMFile(final int id,
            final boolean value) {
        EMLDocumentApi doc = document(id);
        if (doc == null) return false;

        doc.setLibraryMFile(value);

        return true;
    }

    public synchronized boolean documentIsLibraryMFile(final int id) {
        EMLDocumentApi doc = document(id);
        if (doc == null) return false;

        return doc.isLibraryMFile();
    }
    
    public synchronized void clearHighlight(final int id) {
        EMLDocumentApi doc = document(id);
        if (doc == null) return ;

        doc.clearHighlight();

    }
    
    public synchronized int getCurrentLine(final int id) {
        EMLDocumentApi doc = document(id);
        if (doc == null) return INVALID_ID;

        return doc.getCurrentLine();

    }
    // ---------------------------------------------------------------------------
    // The following methods are used internally within this class to manage emleditor desktop

    /**
     * Returns whether any document is open.
     *
     */
    boolean localHasDocuments() {
        // True while at least one document is registered.
        return !fIdDocumentMap.isEmpty();
    }

    /**
     * Returns whether any open document is a script.
     *
     */
    boolean localHasScripts() {
        // Scans every open document and stops at the first script.
        Iterator iter = fIdDocumentMap.values().iterator();
        EMLDocumentApi doc;

        while (iter.hasNext()) {
            if ((doc = (EMLDocumentApi)iter.next()).isScript()) {
                return true;
            }
        }
        return false;
    }


    /**
     * This method is used by EMLDocument class to remove a document
     *
     */
    void localCloseDocument (EMLDocumentApi doc) {
        // Called from EMLDocumentApi.close to drop the document from the id map.
        fIdDocumentMap.remove (doc.id());
    }

    /**
     * This method is used by EMLMachine class to remove a machine
     *
     */
    void localCloseMachine (EMLMachineApi inst) {
        // Removes the machine from both the map and the ordered list so the two stay consistent.
        fIdMachineMap .remove (inst.id());
        fMachines.remove(inst);
    }


    /**
     * Private; the only instance comes from editorHandle.
     */
    private EMLEditorApi() {
        fIdDocumentMap = new Hashtable();
        fIdMachineMap = new Hashtable();
        fMachines = new Vector();
        fGrabFocusInDebugging = 0;
    }

    private void close() {
        // Iterates over a copy of the list, so changes to fMachines while machines close do not
        // affect the loop.
        Vector ms = (Vector)fMachines.clone();

        Enumeration e = ms.elements();
        while (e.hasMoreElements()) {
            ((EMLMachineApi)e.nextElement()).close();
        }

        EMLDesktop.getInstance().doClose();
    }

    /**
     * Loads the bundle on each call; an unknown key throws MissingResourceException.
     */
    static String getResourceString(String key) {
        ResourceBundle res =
            ResourceBundle.getBundle("com.mathworks.toolbox.eml.resources.RES_eML");

        return res.getString(key);
    }

	 public boolean closeAllScripts() {
    	// Copies the documents first, because document.close removes each one from fIdDocumentMap
    	// through localCloseDocument. Unlike documentClose, this does not close machines or the
    	// desktop, and it returns true in every case.
    	Vector documentsToRemove = new Vector(fIdDocumentMap.values());
    	for (Enumeration e = documentsToRemove.elements(); e.hasMoreElements();) {
    		EMLDocumentApi document = (EMLDocumentApi)e.nextElement();
    		if (document.isScript()) {
    			document.close(); 
    		}
    	}
		return true;
    }
}
