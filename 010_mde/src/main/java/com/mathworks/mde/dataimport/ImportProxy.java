/*
 * Relays requests from the import wizard's UI to registered handlers and routes their answers
 * back. Package-level request methods wrap their arguments in event objects and fire them to one
 * of four listener lists. Handlers reply through the public report methods, which pass the results
 * on to the ImportWizardContents given to the constructor. Each listener list is copy-on-write:
 * add and remove build a new Vector under the object's lock, and the fire methods iterate a
 * snapshot. Variable preview events wait in a queue until registrationCompleted is called, and
 * cleanup drops every list and the contents reference.
 */
package com.mathworks.mde.dataimport;

import java.io.File;
import java.util.Vector;

public class ImportProxy 
{
    /** Public Constants
     */
    public static final int NUMERIC_PREVIEW_LIMIT = 1024;

    /** Private data elements
     */
    private transient Vector fFilePreviewListeners;
    /**
     * Serves three kinds of events: plain variable list requests, delimiter-based variable list
     * requests and variable preview requests.
     */
    private transient Vector fVariableListListeners;
    private transient Vector fImportCompletionListeners;
    private transient Vector fMultimediaListeners;
    /**
     * Holds variable preview events fired before registrationCompleted, kept in firing order for
     * replay.
     */
    private transient Vector fQueuedVPEs;
    private ImportWizardContents fIWC;
    /**
     * Starts false and is set only by registrationCompleted; while it is false, variable preview
     * events are queued instead of delivered.
     */
    private transient boolean fRegistrationCompleted;
    
    public synchronized void removeFilePreviewListener(FilePreviewListener fpl) {
        if (fFilePreviewListeners != null && 
            fFilePreviewListeners.contains(fpl)) 
        {
            // Removal swaps in a modified copy instead of editing the Vector in place, so any
            // Vector already read by another thread stays unchanged; removing an absent listener
            // does nothing.
            Vector v = (Vector)fFilePreviewListeners.clone();
            v.removeElement(fpl);
            fFilePreviewListeners = v;
        }
    }

    public synchronized void addFilePreviewListener(FilePreviewListener fpl) {
        Vector v = (fFilePreviewListeners == null) ? 
                    new Vector(2) : 
                    (Vector) fFilePreviewListeners.clone();
        // Adding a listener that is already present is a no-op and leaves the field untouched; the
        // first add creates a Vector with room for two.
        if (!v.contains(fpl)) {
            v.addElement(fpl);
            fFilePreviewListeners = v;
        }
    }

    protected void fireFilePreviewEvent(FilePreviewEvent fpe) {
        if (fFilePreviewListeners != null) {
            // Fire methods are not synchronized: they copy the current list and dispatch outside
            // the lock, in registration order. A listener added or removed during dispatch does
            // not affect this pass.
            Vector listeners = (Vector) (fFilePreviewListeners).clone();
            int cnt = listeners.size();
            for (int i = 0; i < cnt; i++) {
                ((FilePreviewListener)listeners.elementAt(i)).filePreviewEvent(fpe);
            }
        }
    }

    public synchronized void removeVariableListListener(VariableListListener vll) {
        if (fVariableListListeners != null && 
            fVariableListListeners.contains(vll)) 
        {
            Vector v = (Vector)fVariableListListeners.clone();
            v.removeElement(vll);
            fVariableListListeners = v;
        }
    }

    public synchronized void addVariableListListener(VariableListListener vll) {
        Vector v = (fVariableListListeners == null) ? 
                    new Vector(2) : 
                    (Vector) fVariableListListeners.clone();
        if (!v.contains(vll)) {
            v.addElement(vll);
            fVariableListListeners = v;
        }
    }

    protected void fireVariableListEvent(VariableListEvent vle) {
        if (fVariableListListeners != null) {
            Vector listeners = (Vector) (fVariableListListeners).clone();
            int cnt = listeners.size();
            for (int i = 0; i < cnt; i++) {
                ((VariableListListener)listeners.elementAt(i)).variableListEvent(vle);
            }
        }
    }

    protected void fireVariableListDelimiterEvent(VariableListDelimiterEvent vlde) {
        if (fVariableListListeners != null) {
            Vector listeners = (Vector) (fVariableListListeners).clone();
            int cnt = listeners.size();
            for (int i = 0; i < cnt; i++) {
                ((VariableListListener)listeners.elementAt(i)).variableListDelimiterEvent(vlde);
            }
        }
    }

    protected void fireVariablePreviewEvent(VariablePreviewEvent vpe) {
        // Before registration the event is only stored; registrationCompleted delivers it later
        // through this same method.
        if (fRegistrationCompleted) {
            if (fVariableListListeners != null) {
                Vector listeners = (Vector) (fVariableListListeners).clone();
                int cnt = listeners.size();
                for (int i = 0; i < cnt; i++) {
                    ((VariableListListener)listeners.elementAt(i)).variablePreviewEvent(vpe);
                }
            }
        } else {
            fQueuedVPEs.add(vpe);
        }
    }

    public void registrationCompleted() {
        // The flag is set before the replay so that each fireVariablePreviewEvent call below goes
        // to the listeners instead of being appended to the queue that is being iterated.
        fRegistrationCompleted = true;
        if (fQueuedVPEs.size() > 0) {
            for (int i=0; i < fQueuedVPEs.size(); i++) {
                VariablePreviewEvent vpe = (VariablePreviewEvent) fQueuedVPEs.elementAt(i);
                fireVariablePreviewEvent(vpe);
            }
            // A fresh empty queue replaces the replayed one; when nothing was queued, the existing
            // empty queue is kept.
            fQueuedVPEs = new Vector();
        }
    }
    public synchronized void removeImportCompletionListener(ImportCompletionListener icl) {
        if (fImportCompletionListeners != null && 
            fImportCompletionListeners.contains(icl)) 
        {
            Vector v = (Vector)fImportCompletionListeners.clone();
            v.removeElement(icl);
            fImportCompletionListeners = v;
        }
    }

    public synchronized void addImportCompletionListener(ImportCompletionListener icl) {
        Vector v = (fImportCompletionListeners == null) ? 
                    new Vector(2) : 
                    (Vector) fImportCompletionListeners.clone();
        if (!v.contains(icl)) {
            v.addElement(icl);
            fImportCompletionListeners = v;
        }
    }

    protected void fireFinishEvent(FinishEvent fe) {
        if (fImportCompletionListeners != null) {
            Vector listeners = (Vector) (fImportCompletionListeners).clone();
            int cnt = listeners.size();
            for (int i = 0; i < cnt; i++) {
                ((ImportCompletionListener)listeners.elementAt(i)).finishEvent(fe);
            }
        }
    }

    protected void fireCancelEvent(CancelEvent ce) {
        if (fImportCompletionListeners != null) {
            Vector listeners = (Vector) (fImportCompletionListeners).clone();
            int cnt = listeners.size();
            for (int i = 0; i < cnt; i++) {
                ((ImportCompletionListener)listeners.elementAt(i)).cancelEvent(ce);
            }
        }
    }


    /**
     * Package-private. The queue must exist before any variable preview request, because requests
     * made before registrationCompleted are added to it.
     */
    ImportProxy(ImportWizardContents iwc) {
        super();
        fIWC = iwc;
        fQueuedVPEs = new Vector();
        fRegistrationCompleted = false;
    }

    /** Requests the contents of the file located at the given file.
     */
    void requestFilePreview(File location) {
        // Dispatch is synchronous, so every file preview listener has already run when this
        // returns.
        fireFilePreviewEvent(new FilePreviewEvent(this,location));
    }

    /** Requests the variables in the file currently being previewed.
     */
    void requestVariableList() {
        fireVariableListEvent(new VariableListEvent(this));
    }
    
    /** Requests the variables given the delimiter specified in the 
     * Preview Tab.
     */
    void requestVariableListDelimiter(String fileDelimiter, int columnNum) {
        fireVariableListDelimiterEvent(new VariableListDelimiterEvent(this, 
                                                                      fileDelimiter, 
                                                                      columnNum));
    }

    /** Requests the ImportWizard to finish.
     */
    void requestFinish(int columnNum, String[] mNames, String[] newNames, String[] classNames){
        // The three name arrays are placed in the event by reference, not copied, so changing them
        // afterwards changes what the listeners see.
        fireFinishEvent(new FinishEvent(this, columnNum, mNames, newNames, classNames));
    }

    /** Requests the ImportWizard to cancel.
     */
    void requestCancel() {
        fireCancelEvent(new CancelEvent(this));
    }



    public void reportFilePreview(String filename, int linesRead, String contents) {
        // This is the answer path for file previews, and it writes straight into the wizard
        // through fIWC. It must be called before cleanup, which sets fIWC to null.
        fIWC.setPreviewTextContents(filename, linesRead, contents);
    }

    public void reportVariableList(int columnNum, String[] names, String[] sizes, 
                                   long[] byteSizes, String[] classNames,
                                   String[] rs, String[] cs, 
                                   String[] is) 
    {
        // Unlike the delimiter variant below, this variant also passes the column number through
        // to the wizard's preview tab.
        fIWC.setPreviewTabList(columnNum, names, sizes, byteSizes, classNames, rs, cs, is);
    }

    public void reportVariableListDelimiter(String[] names, String[] sizes, 
                                            long[] byteSizes, String[] classNames,
                                            String[] rs, String[] cs, 
                                            String[] is) 
    {
        fIWC.setPreviewTabListDelimiter(names, sizes, byteSizes, classNames, rs, cs, is);
    }

    public void reportVariablePreview(IVariableContentsOwner owner,
                                      String filename, String contents, String delimiter
                                      )
    {
        // The three overloads deliver preview contents as text, as paired real and imaginary
        // double matrices, or as paired int matrices. Each one forwards the requesting owner
        // together with the data.
        fIWC.addVariablePreviewData(owner, filename, contents);
    }

        public void reportVariablePreview(IVariableContentsOwner owner,
                                           String filename, double[][] contents, double[][] icontents
                                           )
    {
        fIWC.addVariablePreviewData(owner, filename, contents, icontents);
    }

        public void reportVariablePreview(IVariableContentsOwner owner,
                                           String filename, int[][] contents, int[][] icontents
                                           )
    {
        fIWC.addVariablePreviewData(owner, filename, contents, icontents);
    }

    void requestVariablePreviewData(IVariableContentsOwner owner, String varname) {
        // This request goes through the registration gate in fireVariablePreviewEvent, so a
        // request made before registrationCompleted is delivered only after that call.
        fireVariablePreviewEvent(new VariablePreviewEvent(this, owner, varname));
    }


/** End : Variable Preview Data model listeners
      */



    public synchronized void removeMultimediaListener(MultimediaListener ml) {
        if (fMultimediaListeners != null && 
            fMultimediaListeners.contains(ml)) 
        {
            Vector v = (Vector)fMultimediaListeners.clone();
            v.removeElement(ml);
            fMultimediaListeners = v;
        }
    }

    public synchronized void addMultimediaListener(MultimediaListener ml) {
        Vector v = (fMultimediaListeners == null) ? 
                    new Vector(2) : 
                    (Vector) fMultimediaListeners.clone();
        if (!v.contains(ml)) {
            v.addElement(ml);
            fMultimediaListeners = v;
        }
    }

    protected void fireMultimediaEvent(MultimediaEvent me) {
        if (fMultimediaListeners != null) {
            Vector listeners = (Vector) (fMultimediaListeners).clone();
            int cnt = listeners.size();
            for (int i = 0; i < cnt; i++) {
                ((MultimediaListener)listeners.elementAt(i)).multimediaEvent(me);
            }
        }
    }

    // preview type codes: 1 = movie, 2 = image, 3 = sound
    void requestImagePreview(File location) {
        fireMultimediaEvent(new MultimediaEvent(this, location, 
                                                2));    
    }
    void requestMoviePreview(File location) {
        fireMultimediaEvent(new MultimediaEvent(this, location, 
                                                1));    
    }

    void requestSoundPreview(File location) {
        fireMultimediaEvent(new MultimediaEvent(this, location, 
                                                3));    
    }


    public void cleanup() {
        // Afterwards the fire methods find null lists and dispatch nothing, and a later add starts
        // a new list.
        fFilePreviewListeners = null;
        fVariableListListeners = null;
        fImportCompletionListeners = null;
        fMultimediaListeners = null;
        fQueuedVPEs = null;
        fIWC = null;
    }

}
