package com.mathworks.toolbox.eml;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Objects;
import java.util.Vector;

//------------------------------------------------------------------------------------------------
//------------------------------------------------------------------------------------------------

// Each machine controls its related window documents.
// UI state codes: 0 hidden, 1 idle, 2 running, 3 building,
// 4 run paused, 5 debug paused, 6 build paused.
final class EMLMachineApi
{
    private final Integer   fId;
    private final boolean   fScript;
    private final boolean   fLibrary;
    private boolean         fDebuggable;
    private boolean         fDirty;
    private int             fUIState;
    // Debuggable (256), dirty (64) and UI state (16) change masks combined
    private final int       ALL_MACHINE_CHANGES = 336;
    
    // Active (non-library, descendant EMLDocumentApi's maintained here)
    private Vector      fActiveDocuments;
    
    // Library children
    private Vector      fChildDocuments;
    
    // For editor options
    private Map         fOptions;
    
//------------------------------------------------------------------------------------------------

    // All changes should be reflected in machine properties so
    // updates to a window can be delayed until visible.
    // UI elements (especially menus and context menus) need up-to-date information.
    private void notifyDocumentOfChange(EMLDocumentApi doc, int whatChanged)
    {
        // Make sure it's there.  There is no solid guarantee
        // that library/activation/destruction processes conspire 
        // against a simple brute force check at the point of notification
        // (they didn't).
        if (doc == null)
            return;
        
        EMLState state = doc.state();
        
        // NB: There are synch issues with the debug arrow when the Editor
        // is merely active vs. being Actively being debugged.  An editor
        // can switch from active to inactive under various conditions,
        // during which the debug arrow doesn't move.  When the Editor is
        // merely "active", the arrow ends up tracking the library code.
        // We want to let the arrow get updated, only while programmatically
        // being debugged.
        if (!state.inDebugging()
        && state.setDebugArrowSilent(0, 0))
            whatChanged |= 0x200;
        
        // 0x200 is added only when not debugging and setDebugArrowSilent(0, 0) returns true.
        state.fireMachineChange(whatChanged);
    }    
    
    // Iterate over the immediate (non-library) documents
    void notifyDocumentsOfChange(int whatChanged)
    {
        Iterator     i;
        
        // active immediate docs
        for (i = fActiveDocuments.iterator(); i.hasNext();) {
            // Only active documents are notified; library children in fChildDocuments receive
            // nothing.
            notifyDocumentOfChange((EMLDocumentApi)i.next(), whatChanged);
        }
    }

    // On-demand allocation
    Map getOptions()
    {
        // Created on first use; callers get the live map, so their changes go straight into the
        // machine's options.
        if (fOptions == null)
            clearOptions();
        
        return fOptions;
    }
    
    void clearOptions()
    {
        if (fOptions == null)
            fOptions = new HashMap();
        
        // Creates the map if needed, then empties it, so it never leaves fOptions null.
        fOptions.clear();
    }
    
    void updateOption(String key, Object value)
    {
        if (fOptions == null)
            clearOptions();
        
        fOptions.put(key, value);
    }
    
    
    Integer id() {
        return fId;
    }
    boolean isScript() {
        return fScript;
    }
    boolean isLibrary() {
        return fLibrary;
    }
    int getUIState() {
        return fUIState;
    }
    
    // Avoid tightly coupling Machine and EMLMachineHandle
    // by accepting the state as a String.
    void setUIState(String newStateName)
    {
        // An unrecognised name leaves 0, the hidden state. "debug_pause" becomes 6 while building
        // (3) and 5 otherwise.
        int newUIState = 0;
        
        if (newStateName.equals("idle"))
            newUIState = 1;
            
        else if (newStateName.equals("build"))
            newUIState = 3;
        
        else if (newStateName.equals("run"))
            newUIState = 2;

        else if (newStateName.equals("debug_pause"))
            newUIState = (fUIState == 3 ? 6 : 5);

        else if (newStateName.equals("run_pause"))
            newUIState = 4;
        
        else if (newStateName.equals("build_pause"))
            newUIState = 6;
        
        // Documents are notified only on an actual change; repeating the current state fires
        // nothing.
        if (fUIState != newUIState)
        {
            fUIState = newUIState;
            notifyDocumentsOfChange(16);
        }
    }
    
    void setDebuggable(boolean debuggable)
    {
        if (fDebuggable != debuggable)
        {
            fDebuggable = debuggable;
            notifyDocumentsOfChange(256);
        }
    }

    void clean()
    {
        // Only active documents whose parent is this machine are cleaned before the dirty change
        // (64) fires.
        if (fDirty)
        {
            fDirty = false;
            EMLDocumentApi doc;
            for (Iterator i = fActiveDocuments.iterator(); i.hasNext();)
            {
                doc = (EMLDocumentApi)i.next();
                if (doc.parentMachine() == this)
                    doc.clean();
            }
            notifyDocumentsOfChange(64);
        }
    }
    
    void dirty()
    {
        if (!fDirty)
        {
            fDirty = true;
            notifyDocumentsOfChange(64);
        }
    }
    
    boolean isDirty() {
        return fDirty;
    }
    boolean isDebuggable() {
        return fDebuggable;
    }
    
    void addDocument(EMLDocumentApi doc)
    {
        fActiveDocuments.add(doc);
        notifyDocumentOfChange(doc, ALL_MACHINE_CHANGES);
    }
    
    // Do NOT notify, as this usually applies to newly
    // created, and not-yet-used documents.  If we
    // have to add children, then a deeper redesign of
    // state notification is required.
    void addChildDocument(EMLDocumentApi doc)
    {
        fChildDocuments.add(doc);
    }
    
    void removeDocument(EMLDocumentApi doc)
    {
        fActiveDocuments.remove(doc);
    }
    
    void removeChildDocument(EMLDocumentApi doc)
    {
        fChildDocuments.remove(doc);
    }
    
    boolean isEmpty()
    {
        return (fActiveDocuments.isEmpty() && fChildDocuments.isEmpty());
    }
    
    boolean isActive()
    {
        return (!fActiveDocuments.isEmpty());
    }
    
    int activeSize()
    {
        return fActiveDocuments.size();
    }
    
    // Copies the active document ids into ids starting at offset; returns the next free offset.
    int cachedIds(int[] ids, int offset)
    {
        // ids must hold offset + activeSize() entries, e.g. offset 2 with three documents fills
        // 2..4 and returns 5.
        EMLDocumentApi doc;
        for (Iterator i = fActiveDocuments.iterator(); i.hasNext(); offset++) 
        {
            doc = (EMLDocumentApi)i.next();
            ids[offset] = doc.id().intValue();
        }
        
        return offset;
    }
    
    // Close the active documents first, then the library children,
    // and finally remove this machine.
    void close() {
        EMLDocumentApi doc;
        // Iterating over clones keeps the loops unaffected if closing a document changes either
        // vector.
        for(Iterator i = ((Collection)fActiveDocuments.clone()).iterator();
            i.hasNext();) {
            doc = (EMLDocumentApi)i.next();
            if (doc != null)
                doc.close();
        }
        
        // Library children still open
        for(Iterator i = ((Collection)fChildDocuments.clone()).iterator();
            i.hasNext();) {
            doc = (EMLDocumentApi)i.next();
            if (doc != null)
                doc.close();
        }
         
        // The machine is removed only after every active and child document has been asked to
        // close.
        EMLEditorApi.getInstance().localCloseMachine(this);
    }
    
    EMLDocumentApi document(int id)
    {
        EMLDocumentApi candidate;
        
        // The document may be among the active
        
        for (Iterator i = fActiveDocuments.iterator(); i.hasNext();) {
            candidate = (EMLDocumentApi)i.next();
            // Linear search of active documents only; child documents are not found here.
            if (candidate.id().intValue() == id)
                return candidate;
        }
        
        // Not found
        return null;
    }
    
    EMLDocumentApi documentByTitle(String title) 
    {
        // The document may be among the active
        EMLDocumentApi candidate;
        for (Iterator i = fActiveDocuments.iterator(); i.hasNext();) {
            candidate = (EMLDocumentApi)i.next();
            // Objects.equals lets a null title match a document whose title is null.
            if (Objects.equals(candidate.getTitle(), title)) {
                return candidate;
            }
        }       
        // Not found
        return null;
    }

        
//------------------------------------------------------------------------------------------------
//------------------------------------------------------------------------------------------------

    EMLMachineApi(int id, boolean library)
    {
        fId = new Integer(id);
        fLibrary = library;
        fUIState = 0;
        // A negative id marks a script machine.
        fScript = (id < 0);
        fActiveDocuments = new Vector();
        fChildDocuments = new Vector();
        fDebuggable = false;
    }
}
