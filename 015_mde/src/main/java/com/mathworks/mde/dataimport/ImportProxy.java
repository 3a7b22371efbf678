/*
 * Connects the import wizard's panels with the code that produces previews and performs the
 * import. Request methods wrap their arguments in an event and pass it to a fire method. That
 * method delivers the event to the matching listener list once fRegistrationCompleted is set, and
 * otherwise appends it to one of seven per-kind queues. Variable-list, delimiter and
 * variable-preview events all go to the VariableListListener list, and finish and cancel events
 * share the ImportCompletionListener list. Results come back through the report methods and are
 * forwarded to ImportWizardContents unless cleanup has already started.
 */
package com.mathworks.mde.dataimport;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

// This class knows about the events which can occur as part of the
// import process, allowing various objects to register to listen
// for them.
//
// Most of these events have queueing mechanisms associated with
// them so that events are not lost as the listeners register one
// at a time.  After all the listeners have been registered - via
// the registrationCompleted() method - the listeners receive any
// events they may have missed between the creation of the ImportProxy
// and the completion of listener registration.
public class ImportProxy { 
    
    public static final int NUMERIC_PREVIEW_LIMIT = 256;
    /**
     * DataSourceSelectionPanel passes this value as both the row and the column selection when it
     * builds a tab's viewer.
     */
    public static final int COLON = -1;
    
    // the lists of listeners that this guy knows about
    private final List<FilePreviewListener> fFilePreviewListeners;
    /**
     * Four listener lists serve seven event kinds; this list receives variable-list, delimiter and
     * variable-preview events.
     */
    private final List<VariableListListener> fVariableListListeners;
    private final List<ImportCompletionListener> fImportCompletionListeners;
    private final List<MultimediaListener> fMultimediaListeners;

    /**
     * Target of the report methods; cleanup sets it to null.
     */
    private ImportWizardContents fIWC;

    // the lists of events queued until listener registration is completed
    private final List<FilePreviewEvent> fFilePreviewListenersQ = new ArrayList<FilePreviewEvent>();
    /**
     * Each queue holds events of one kind in arrival order until registrationCompleted drains it.
     */
    private final List<VariablePreviewEvent> fVariablePreviewListenersQ = new ArrayList<VariablePreviewEvent>();
    private final List<VariableListEvent> fVariableListListenersQ = new ArrayList<VariableListEvent>();
    private final List<VariableListDelimiterEvent> fVariableListDelimiterListenersQ = new ArrayList<VariableListDelimiterEvent>();
    private final List<FinishEvent> fFinishListenersQ = new ArrayList<FinishEvent>();
    private final List<CancelEvent> fCancelListenersQ = new ArrayList<CancelEvent>();
    private final List<MultimediaEvent> fMultimediaListenersQ = new ArrayList<MultimediaEvent>();
    
    /**
     * Starts false and is set to true only by registrationCompleted, which decides whether the
     * fire methods deliver or queue.
     */
    private boolean fRegistrationCompleted;
    /**
     * Once set by cleanup, the report methods ignore further results, so nothing is forwarded to
     * the nulled fIWC.
     */
    private boolean fCleanupInitiated;
    
    // event listener housekeeping
    
    public void removeFilePreviewListener(FilePreviewListener l) {
        synchronized(fFilePreviewListeners) {
            if(fFilePreviewListeners.contains(l)) {
                fFilePreviewListeners.remove(l);
            }
        }
    }
    
    public void addFilePreviewListener(FilePreviewListener l) {
        synchronized(fFilePreviewListeners) {
            // A listener that is already present is not added again, so it receives each event
            // only once.
            if(!fFilePreviewListeners.contains(l)) {
                fFilePreviewListeners.add(l);
            }
        }
    }
    
    /**
     * Before registration completes the event is queued instead of delivered, so no listener
     * misses it.
     */
    protected void fireFilePreviewEvent(FilePreviewEvent e) {
        
        if(fRegistrationCompleted) {
            
            for (FilePreviewListener listener : fFilePreviewListeners)
                listener.filePreviewEvent(e);
        }
        else {
            fFilePreviewListenersQ.add(e);
        }
    }
    
    public synchronized void removeVariableListListener(VariableListListener l) {
        synchronized(fVariableListListeners) {
            if(fVariableListListeners.contains(l)) {
                fVariableListListeners.remove(l);
            }
        }
    }
    
    public void addVariableListListener(VariableListListener l) {
        synchronized(fVariableListListeners) {
            if(!fVariableListListeners.contains(l)) {
                fVariableListListeners.add(l);
            }
        }
    }
    
    protected void fireVariableListEvent(VariableListEvent v) {
        
        if(fRegistrationCompleted) {
            
            for (VariableListListener listener : fVariableListListeners)
                listener.variableListEvent(v);
        }
        else {
            fVariableListListenersQ.add(v);
        }
    }   

    
    /**
     * Delimiter events are delivered to the same VariableListListener list, through
     * variableListDelimiterEvent.
     */
    protected void fireVariableListDelimiterEvent(VariableListDelimiterEvent v) {
        
        if(fRegistrationCompleted) {
            
            for (VariableListListener listener : fVariableListListeners)
                listener.variableListDelimiterEvent(v);
        }
        else {
            fVariableListDelimiterListenersQ.add(v);
        }
    }   

    
    /**
     * Variable preview events also go to VariableListListener, through variablePreviewEvent.
     */
    protected void fireVariablePreviewEvent(VariablePreviewEvent v) {
        
        if(fRegistrationCompleted) {
            
            for (VariableListListener listener : fVariableListListeners)
                listener.variablePreviewEvent(v);
        }
        else {
            fVariablePreviewListenersQ.add(v);
        }
    }   
    
    // sends out all the events that were queued up
    // until listener registration was completed

    public void registrationCompleted() {
        
        // The flag must be set before the queues are drained, so that the fire calls below deliver
        // directly instead of appending to the queue being iterated.
        fRegistrationCompleted = true;
        
        // Queues are drained one kind at a time in this fixed order, so the original order between
        // different kinds is not kept. For example, a queued VariableListEvent is still delivered
        // after every queued FilePreviewEvent.
        synchronized(fFilePreviewListenersQ) {
            
            if (!fFilePreviewListenersQ.isEmpty()) {
                for (FilePreviewEvent e : fFilePreviewListenersQ) {
                    fireFilePreviewEvent(e);
                }
                fFilePreviewListenersQ.clear();
            }
        }
        
        synchronized(fVariablePreviewListenersQ) {
            
            if(!fVariablePreviewListenersQ.isEmpty()) {
                for (VariablePreviewEvent e : fVariablePreviewListenersQ) {
                    fireVariablePreviewEvent(e);
                }
                fVariablePreviewListenersQ.clear();
            }
        }
        
        synchronized(fVariableListListenersQ) {
            
            if(!fVariableListListenersQ.isEmpty()) {
                for (VariableListEvent e : fVariableListListenersQ) {
                    fireVariableListEvent(e);
                }
                fVariableListListenersQ.clear();
            }
        }
        
        synchronized(fVariableListDelimiterListenersQ) {
            
            if(!fVariableListDelimiterListenersQ.isEmpty()) {
                for (VariableListDelimiterEvent e : fVariableListDelimiterListenersQ) {
                    fireVariableListDelimiterEvent(e);
                }
                fVariableListDelimiterListenersQ.clear();
            }
        }
        
        synchronized(fFinishListenersQ) {
            
            if(!fFinishListenersQ.isEmpty()) {
                for (FinishEvent e : fFinishListenersQ) {
                    fireFinishEvent(e);
                }
                fFinishListenersQ.clear();
            }
        }
        
        synchronized(fCancelListenersQ) {
            
            if(!fCancelListenersQ.isEmpty()) {
                for (CancelEvent e : fCancelListenersQ) {
                    fireCancelEvent(e);
                }
                fCancelListenersQ.clear();
            }
        }
        
        synchronized(fMultimediaListenersQ) {
            
            if(!fMultimediaListenersQ.isEmpty()) {
                for (MultimediaEvent e : fMultimediaListenersQ) {
                    fireMultimediaEvent(e);
                }
                fMultimediaListenersQ.clear();
            }
        }
    }
    
    public void removeImportCompletionListener(ImportCompletionListener l) {
        synchronized(fImportCompletionListeners) {
            if(fImportCompletionListeners.contains(l)) {
                fImportCompletionListeners.remove(l);
            }
        }
    }
    
    public void addImportCompletionListener(ImportCompletionListener l) {
        synchronized(fImportCompletionListeners) {
            if(!fImportCompletionListeners.contains(l)) {
                fImportCompletionListeners.add(l);
            }
        }
    }
    
    /**
     * Finish and cancel events share the ImportCompletionListener list and differ only in the
     * callback used.
     */
    protected void fireFinishEvent(FinishEvent f) {
        
        if(fRegistrationCompleted) {
            
            for (ImportCompletionListener listener : fImportCompletionListeners)
                listener.finishEvent(f);
        }
        else {
            fFinishListenersQ.add(f);
        }
    }
    
    protected void fireCancelEvent(CancelEvent c) {
        
        if(fRegistrationCompleted) {
            
            for (ImportCompletionListener listener : fImportCompletionListeners)
                listener.cancelEvent(c);
        }
        else {
            fCancelListenersQ.add(c);
        }
    }
    
    /**
     * Every listener list starts empty and registration is incomplete, so each event fired before
     * registrationCompleted is queued.
     */
    ImportProxy(ImportWizardContents iwc) {
        
        fFilePreviewListeners = new ArrayList<FilePreviewListener>(2);
        fVariableListListeners = new ArrayList<VariableListListener>(2);
        fImportCompletionListeners = new ArrayList<ImportCompletionListener>(2);
        fMultimediaListeners = new ArrayList<MultimediaListener>(2);
        
        fCleanupInitiated = false;
        
        fIWC = iwc;
        fRegistrationCompleted = false;
    }
    
    // ImportProxy essentially serves as a 'pass-through' from the DataSourceSelectionPanel
    // to the ImportWizardContents
    
    void requestFilePreview(File f) {
        
        // f is null for a clipboard preview.
        FilePreviewEvent e = new FilePreviewEvent(this, f);
        fireFilePreviewEvent(e);
    }
    
    void requestVariableList(String worksheetname) {
        
        VariableListEvent e = new VariableListEvent(this,worksheetname);
        fireVariableListEvent(e);
    }

    void requestVariableListDelimiter(String worksheetname, int rowskip) {
        
        VariableListDelimiterEvent e = new VariableListDelimiterEvent(this,worksheetname,rowskip);
        fireVariableListDelimiterEvent(e);
    }
    
    /**
     * All finish arguments travel in a single FinishEvent, which is queued like the others until
     * registration completes.
     */
    void requestFinish(int multimediaCode, String worksheetname, String[] tableNames, String[] lastRowVariableNames, String[] lastColumnVariableNames, boolean importToWorkspace) {

        FinishEvent e =
            new FinishEvent (this, worksheetname, multimediaCode, tableNames, lastRowVariableNames, lastColumnVariableNames, importToWorkspace);
        
        fireFinishEvent(e);
    }
    
    void requestCancel() {
        fireCancelEvent(new CancelEvent(this));
    }
    
    /**
     * Results flow back to ImportWizardContents here; after cleanup they are dropped.
     */
    public void reportFilePreview(String previewData, int multimediaCode, String worksheetname, String[] protectedNames) {        
    
        if(!fCleanupInitiated) {
            fIWC.setPreviewTextContents(previewData, multimediaCode, worksheetname, protectedNames);
        }
    }
    
    /**
     * The arguments are forwarded to setPreviewTabList in the same order they arrive.
     */
    public void reportVariableList(int fileTypeCode, String[] tabList, String[] rowHeaders, long[] variableSizeList, String[] columnHeaderNamesToPreserve, String[] rowHeaderNamesToPreserve, String[] colHeaders, String[] rowHeadersAvailable, String[] rowVariableTexts, String worksheetname) {
        if(!fCleanupInitiated) {
            fIWC.setPreviewTabList(fileTypeCode, tabList, rowHeaders, variableSizeList, columnHeaderNamesToPreserve,
                rowHeaderNamesToPreserve, colHeaders, rowHeadersAvailable, rowVariableTexts, worksheetname);
        }
    }

    public void reportVariableListDelimiter(String[] tabList, String[] rowHeaders, long[] variableSizeList, String[] columnHeaderNamesToPreserve, String[] rowHeaderNamesToPreserve, String[] colHeaders, String[] rowHeadersAvailable, String[] rowVariableTexts) {
        if(!fCleanupInitiated) {
            fIWC.setPreviewTabListDelimiter(tabList, rowHeaders, variableSizeList, columnHeaderNamesToPreserve, rowHeaderNamesToPreserve, colHeaders, rowHeadersAvailable, rowVariableTexts);
        }
    }

    /**
     * The tab name, selection and server variable name are rebuilt into a ValueSpecification, so
     * the owner can match the reply to the key it cached under.
     */
    public void reportVariablePreview(IVariableContentsOwner iborv,
                                      String currentTab, int rowSelection, int columnSelection,
                                      String serverVariableName, 
                                      String previewText, String worksheetname)
    {
        if(!fCleanupInitiated)
            ImportWizardContents.addVariablePreviewData(iborv, new ValueSpecification(currentTab, rowSelection, columnSelection, serverVariableName), previewText);
    }
    
    public void reportVariablePreview(IVariableContentsOwner iborv, 
                                      String currentTab, int rowSelection, int columnSelection,
                                      String serverVariableName, 
                                      double[][] realn, double[][] imagn)
    {
            if(!fCleanupInitiated) {
                ImportWizardContents.addVariablePreviewData(iborv, new ValueSpecification(currentTab, rowSelection, columnSelection, serverVariableName), realn, imagn);
            }
    }
    
    public void reportVariablePreview(IVariableContentsOwner iborv, 
            String currentTab, int rowSelection, int columnSelection,
            String serverVariableName, 
            int[][] realn, int[][] imagn)
	{
		if(!fCleanupInitiated) {
		ImportWizardContents.addVariablePreviewData(iborv, new ValueSpecification(currentTab, rowSelection, columnSelection, serverVariableName), realn, imagn);
		}
	}
    
    /**
     * The requesting owner rides in the event, so the reply can be routed back to it through a
     * reportVariablePreview overload.
     */
    void requestVariablePreviewData(IVariableContentsOwner iborv, ValueSpecification valueSpec) {
        fireVariablePreviewEvent(new VariablePreviewEvent(this, iborv, valueSpec));
    }
    
    public void removeMultimediaListener(MultimediaListener l) {
        synchronized(fMultimediaListeners) {
            if(fMultimediaListeners.contains(l)) {
                fMultimediaListeners.remove(l);
            }
        }
    }
    
    public void addMultimediaListener(MultimediaListener l) {
        synchronized(fMultimediaListeners) {
            if(!fMultimediaListeners.contains(l)) {
                fMultimediaListeners.add(l);
            }
        }
    }
    
    /**
     * Multimedia events are queued before registration completes, like every other kind.
     */
    protected void fireMultimediaEvent(MultimediaEvent m) {
        
        if(fRegistrationCompleted) {
            
            for (MultimediaListener listener : fMultimediaListeners)
                listener.multimediaEvent(m);
        }
        else {
            fMultimediaListenersQ.add(m);
        }
    }        

    // multimedia type codes: 1 movie, 2 image, 3 sound
    void requestImagePreview(File f){
    	fireMultimediaEvent(new MultimediaEvent(this, f, 2));
    }
    
    void requestMoviePreview(File f) {
        fireMultimediaEvent(new MultimediaEvent(this, f, 1));
    }
    
    void requestSoundPreview(File f) {
        fireMultimediaEvent(new MultimediaEvent(this, f, 3));
    }
    
    /**
     * The flag is set first so the report methods stop forwarding. Then all listener lists and
     * queues are emptied, and fIWC is released.
     */
    public void cleanup() {
        
        fCleanupInitiated = true;
        
        // get rid of  everything
        fFilePreviewListeners.clear();
        fVariableListListeners.clear();
        fImportCompletionListeners.clear();
        fMultimediaListeners.clear();    
        
        fFilePreviewListenersQ.clear();
        fVariablePreviewListenersQ.clear();
        fVariableListListenersQ.clear();
        fVariableListDelimiterListenersQ.clear();
        fFinishListenersQ.clear(); 
        fCancelListenersQ.clear();
        fMultimediaListenersQ.clear();
        
        // fRegistrationCompleted is left unchanged, so a later fire either reaches the now empty
        // lists or queues again.
        fIWC = null;
    }
}
