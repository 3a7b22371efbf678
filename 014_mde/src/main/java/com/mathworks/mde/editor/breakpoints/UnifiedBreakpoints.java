/*
 * Keeps a static per-file cache of breakpoints that merges what MATLAB reports with what open
 * editor displays hold, plus a sorted map of stop-if condition entries. The first listener
 * registration hooks a MATLAB debug observer, an editor breakpoint listener and a file listener,
 * then evaluates projgetbp; its callback seeds the cache, reads the stop-if states, overlays the
 * editor's breakpoints and notifies listeners. Removing the last listener unhooks all three and
 * clears both caches. Between those points, MATLAB events and editor actions update the cache and
 * fire breakpointsChanged or allCleared, while user actions such as enable, clear or set condition
 * go either to the file's BreakpointDisplay or straight to MATLAB. Readers get a snapshot from
 * getBreakpoints, ordered by file name and then by line and anonymous index.
 */
package com.mathworks.mde.editor.breakpoints;

import com.mathworks.jmi.MatlabEvent;
import com.mathworks.jmi.MatlabListener;
import com.mathworks.mde.editor.BreakpointDisplay;
import com.mathworks.mde.editor.EditorUtils;
import com.mathworks.mde.editor.IDEEditor;
import com.mathworks.mlservices.MLEditorServices;
import com.mathworks.mlservices.MatlabDebugAdapter;
import com.mathworks.mlservices.MatlabDebugObserver;
import com.mathworks.mlservices.MatlabDebugServices;
import com.mathworks.services.FileEvent;
import com.mathworks.services.FileListener;
import com.mathworks.util.FileUtils;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.TreeMap;

/**
 * Class cached some data.
 */
public final class UnifiedBreakpoints {
    /**
     * Labels looked up once; they also serve as key prefixes in sStateBreakpoints, where a
     * per-identifier entry is stored as the label, a space and the identifier.
     */
    private static final String STOP_ERROR = EditorUtils.lookup("breakpointplugin.stopIfError");
    private static final String STOP_CAUGHT_ERROR = EditorUtils.lookup("breakpointplugin.stopIfCaughtError");
    private static final String STOP_WARNING = EditorUtils.lookup("breakpointplugin.stopIfWarning");
    private static final String STOP_NANINF = EditorUtils.lookup("breakpointplugin.stopIfNan");
       
    /**
     * TreeMap keeps the keys sorted, so all entries for one stop-if condition sit next to each
     * other.
     */
    private static final Map<String, Breakpoint> sStateBreakpoints = new TreeMap<String, Breakpoint>();    
    /**
     * Keys are normalized by correctFilename in addBreakpoint, setEditorBreakpoints and
     * addBreakpointsFromMATLABObserver, but setBreakpoints, removeBreakpoints and
     * revertToMatlabBreakpoints use the name exactly as passed, so callers must pass the same
     * form.
     */
    private static final Map<String, BreakpointLists> sBreakpoints = new TreeMap<String, BreakpointLists>();
    /**
     * Whether this collection is empty decides if the observers are hooked up; see
     * initializeBreakpoints and removeBreakpointListener.
     */
    private static final Collection<UnifiedBreakpointsListener> sListeners = new ArrayList<UnifiedBreakpointsListener>();
    private static final MatlabDebugObserver sMatlabObserver = new MatlabObserver();
    private static final EditorBreakpointListener sEditorObserver = new EditorBreakpointListener();
    private static final EditorFileListener sFileListener = new EditorFileListener();
    /**
     * Mirrors all stop-if states read from MATLAB so removeStateBreakpoint can change one
     * condition and send the full set back with sendToMATLAB.
     */
    private static final MatlabDebugServices.MatlabStopIf sStopIfConditions = new MatlabDebugServices.MatlabStopIf();
    /**
     * Identifier arrays are only filled for state 2; getStopIfStates sets them to null for state 1
     * (all identifiers) and state 0 (none).
     */
    private static String[] sErrorIDs = null;
    private static String[] sCaughtErrorIDs = null;
    private static String[] sWarningIDs = null;
    /**
     * When sTesting is true, addBreakpointsFromMATLABObserver uses sTestingOpenInEditor instead of
     * asking EditorBreakpoints whether the file is open.
     */
    private static boolean sTestingOpenInEditor = false;
    private static boolean sTesting = false;
    
    /**
     * Holds the breakpoints of one file: the combined list shown to the user
     * and the list of breakpoints reported by MATLAB.
     */
    public static class BreakpointLists {

        /**
         * Returned to readers by getCombinedBreakpoints; while a file is open it may be replaced
         * wholesale by the editor's list.
         */
        private List<Breakpoint> fCombinedBreakpoints;
        /**
         * Holds only what MATLAB reported, so closing the file can rebuild the combined list from
         * it.
         */
        private List<Breakpoint> fMatlabBreakpoints;

        private BreakpointLists() {
            fCombinedBreakpoints = new ArrayList<Breakpoint>();
            fMatlabBreakpoints = new ArrayList<Breakpoint>();
        }

        /**
         * Two separate copies, so later edits to one list change neither the other nor the
         * caller's list.
         */
        private BreakpointLists(List<Breakpoint> bpts) {
            fCombinedBreakpoints = new ArrayList<Breakpoint>(bpts);
            fMatlabBreakpoints = new ArrayList<Breakpoint>(bpts);
        }

        private void add(Breakpoint bpt) {
            fCombinedBreakpoints.add(bpt);
            fMatlabBreakpoints.add(bpt);
        }

        /**
         * Sorts in place by line then anonymous index before wrapping, so the unmodifiable view
         * shows the live list until the field is reassigned.
         */
        private List<Breakpoint> getCombinedBreakpoints() {
            Collections.sort(fCombinedBreakpoints, new BreakpointComparator());
            return Collections.unmodifiableList(fCombinedBreakpoints);
        }
        
        /**
         * Copies rather than aliases, so later additions to the combined list leave the MATLAB
         * list unchanged.
         */
        private void revertToMatlabBreakpoints() {
            fCombinedBreakpoints = new ArrayList<Breakpoint>(fMatlabBreakpoints);
        }
        
        private void setEditorBreakpoints(List<Breakpoint> bpts) {
            fCombinedBreakpoints = new ArrayList<Breakpoint>(bpts);
        }
        
        /**
         * Drops every breakpoint on any listed line, whatever its anonymous index, from both
         * lists; true means both are empty and the caller can drop the file entry.
         */
        private boolean remove(int[] lineNumbers) {
            removeBreakpointsFromLines(fCombinedBreakpoints, lineNumbers);
            removeBreakpointsFromLines(fMatlabBreakpoints, lineNumbers);
            return fCombinedBreakpoints.isEmpty() && fMatlabBreakpoints.isEmpty();
        }
        
        /**
         * A null list is skipped; the iterator's remove is used so entries can be deleted while
         * traversing.
         */
        private static void removeBreakpointsFromLines(List<Breakpoint> bpts, int[] lineNumbers) {
            if (bpts  != null) {
                Iterator<Breakpoint> itr = bpts.iterator();
                while (itr.hasNext()) {
                    if (lineNumberArrayContainsLine(lineNumbers, itr.next().getLineNumber())) {
                        itr.remove();
	                }
	            }
	        }
        }

        /**
         * When the file is open in the editor, the combined list comes from the editor through
         * setEditorBreakpoints, so MATLAB's report only updates the MATLAB list.
         */
        private void add(List<MatlabDebugServices.BreakpointInfo> bpts, boolean inEditor) {
            if (inEditor == false) {
                addBreakpoints(bpts, fCombinedBreakpoints);
            }
            addBreakpoints(bpts, fMatlabBreakpoints);
        }

        /**
         * A breakpoint is identified by line and anonymous index; a new entry is enabled only if
         * the condition lacks the disabled marker, and that marker is stripped from the stored
         * condition.
         */
        private static void addBreakpoints(List<MatlabDebugServices.BreakpointInfo> bpts, List<Breakpoint> breakpoints) {
            for (MatlabDebugServices.BreakpointInfo bpt : bpts) {
                if (listContainsBreakpoint(bpt, breakpoints) == false) {
                    breakpoints.add(new Breakpoint(bpt.getLineNumber(),
                                                   !MatlabBreakpointUtils.expressionIncludesDisabled(bpt.getCondition()),
                                                   MatlabBreakpointUtils.stripDisabled(bpt.getCondition()),
                                                   bpt.getAnonIndex()));
                } else {
                    setBreakpointConditionAndStateIfNecessary(bpt, breakpoints);
                }
            }
        }

        /**
         * Compares each matching entry's stored condition with MATLAB's condition text; on any
         * difference the entry is replaced by one built exactly as in addBreakpoints.
         */
        private static void setBreakpointConditionAndStateIfNecessary(MatlabDebugServices.BreakpointInfo bpt, List<Breakpoint> inList) {
            for (int i = 0; i < inList.size(); ++i) {
                if ((inList.get(i).getLineNumber() == bpt.getLineNumber()) && (inList.get(i).getAnonymousIndex() == bpt.getAnonIndex())) {
                    if (inList.get(i).getCondition().equals(bpt.getCondition()) == false) {
                        Breakpoint  newBpt;
                        newBpt = new Breakpoint(bpt.getLineNumber(),
                                                !MatlabBreakpointUtils.expressionIncludesDisabled(bpt.getCondition()),
                                                MatlabBreakpointUtils.stripDisabled(bpt.getCondition()),
                                                bpt.getAnonIndex());
                        inList.set(i, newBpt);
                    }
                }
            }
        }
    }

    /**
     * Linear scan; an empty array matches no line.
     */
    private static boolean lineNumberArrayContainsLine(int[] lineNumbers, int lineNumber) {
        for (int n : lineNumbers) {
            if (n == lineNumber) {
                return true;
            }
        }
        return false;
    }

    /**
     * Uses the same identity as BreakpointComparator: equal line number and equal anonymous index.
     */
    private static boolean listContainsBreakpoint(MatlabDebugServices.BreakpointInfo bpt, List<Breakpoint> bptList) {
        for (Breakpoint next : bptList) {
            if ((next.getLineNumber() == bpt.getLineNumber()) && (next.getAnonymousIndex() == bpt.getAnonIndex())) {
                return true;
            }
        }
        return false;
    }

    private UnifiedBreakpoints() { }

    /**
     * Hands condition editing to the file's editor display; when the file has no display, nothing
     * happens.
     */
    static void setCondition(String fileName, Breakpoint breakPoint, Frame frame) {
        BreakpointDisplay bpDisplay = IDEEditor.getBreakpointDisplay(fileName);
        if (bpDisplay != null) {
            bpDisplay.addCondition(breakPoint.getLineNumber(),
                                   breakPoint.getAnonymousIndex());
        }
    }

    static void enableDisableBreakpoint(String fileName, Breakpoint breakPoint, boolean enable) {
        BreakpointDisplay bpDisplay = IDEEditor.getBreakpointDisplay(fileName);
        
        // The breakpoint's current condition is resent with the new enabled flag; only when a
        // display exists and is not listening to MATLAB is the line toggled locally instead.
        if ((bpDisplay == null) || (bpDisplay.isListeningToMatlab())) {
            // If bpDisplay is listening to MATLAB, that means that the intent
            // of the enable/disable break must be relayed to MATLAB directly.
            EditorBreakpointUtils.setBreakpointConditionInMatlab(breakPoint.getCondition(),
                                                                 enable,
                                                                 fileName,
                                                                 breakPoint.getLineNumber(),
                                                                 breakPoint.getAnonymousIndex(),
                                                                 null);
        } else { // (bpDisplay != null)
            bpDisplay.toggleEnabledState(breakPoint.getLineNumber());
        }
    }

    static void removeFileBreakpoint(String fileName, Breakpoint breakPoint) {
        BreakpointDisplay bpDisplay = IDEEditor.getBreakpointDisplay(fileName);
        // If there is no display or EditorBreakpoints doesn't own the file,
        // the clear break is relayed to MATLAB directly.
        if ((bpDisplay == null) ||
            (EditorBreakpoints.getInstance().getFiles().contains(new File(fileName)) == false)) {
            EditorBreakpointUtils.clearFileBreakpoint(fileName, breakPoint.getLineNumber(), breakPoint.getAnonymousIndex());
        } else { // (bpDisplay != null)
            bpDisplay.clearBreakpoint(breakPoint.getLineNumber(), breakPoint.getAnonymousIndex());
        }
    }

    // type: 1 = error, 8 = NaN/Inf, 2 = warning; state 0 turns the condition off
    static void removeStateBreakpoint(int type, boolean isCaughtError, String error_id) {
        // With an identifier and a cached array, the identifier is dropped and the condition
        // resent with state 0 and the remaining IDs; otherwise the cached IDs are sent unchanged.
        // Every branch, and any other type, ends in sendToMATLAB, which pushes all stored
        // conditions.
        if (type == 1) {
            if (isCaughtError) {
                if ((error_id != null) && (sCaughtErrorIDs != null)) {
                    sCaughtErrorIDs = removeIDFromArray(sCaughtErrorIDs, error_id);
                }
                sStopIfConditions.setStopIfCaughtError(0, sCaughtErrorIDs);
            } else {
                if ((error_id != null) && (sErrorIDs != null)) {
                    sErrorIDs = removeIDFromArray(sErrorIDs, error_id);
                }
                sStopIfConditions.setStopIfError(0, sErrorIDs);
            }
        } else if (type == 8) {
            sStopIfConditions.setStopIfNanInf(0);
        } else if (type == 2) {
            if ((error_id != null) && (sWarningIDs != null)) {
                sWarningIDs = removeIDFromArray(sWarningIDs, error_id);
            }
            sStopIfConditions.setStopIfWarning(0, sWarningIDs);
        }
        sStopIfConditions.sendToMATLAB();
    }

    /**
     * The result length is fixed at input.length - 1, so the caller must pass an identifier that
     * occurs exactly once; for example {"a:b", "c:d"} minus "a:b" gives {"c:d"}.
     */
    private static String[] removeIDFromArray(String[] input, String idToRemove) {
        String[] output = new String[input.length - 1];
        int index = 0;
        for (String curr_id : input) {
            if(!curr_id.equals(idToRemove)) {
                output[index++] = curr_id;
            }
        }
        return output;
    }

    /**
     * Returns a freshly built snapshot; see getBreakpoints.
     */
    public static Map<String, List<Breakpoint>> getBreakpointsPerFile() {
        return getBreakpoints();
    }
    
    /**
     * Returns the live map itself, so callers see later updates made by getStopIfStates and the
     * clear paths.
     */
    public static Map<String, Breakpoint> getStateBreakpoints() {
        return sStateBreakpoints;
    }
    
    /**
     * @param listener the listener to notify.  If this is null, then notify
     * all known listeners of the change.
     */
    private static void notifyInitialized(final UnifiedBreakpointsListener listener) {
        // A null listener makes every registered listener get breakpointsChanged rather than
        // initialized.
        if (listener == null) {
            notifyBreakpointsChanged();
        } else {
            listener.initialized();
        }
    }

    // Initialize breakpoints when the listener is added(only when the listener is added for the first time)
    private static synchronized void initializeBreakpoints() {
        // Setup runs only for the first listener, because addBreakpointListener calls this before
        // adding its listener.
        if (sListeners.isEmpty()) {
            MatlabDebugServices.addDefaultObserverListener(sMatlabObserver);
            
            EditorBreakpoints.getInstance().addListener(sEditorObserver);
            MLEditorServices.builtinAddFileListener(sFileListener, null);
            
            // The reply is handled in the MatlabListener callback; a non-array result skips
            // parsing but still refreshes stop-if states and editor breakpoints and notifies.
            EditorUtils.getMatlab().feval("projgetbp", new Object[0], 1, new MatlabListener() {
                    public void matlabEvent(MatlabEvent event) {
                        if (event.getResult() instanceof Object[]) {
                            Object result = event.getResult();
                            String bpList = (String) ((Object[]) result)[0];
                            
                            // StringTokenizer treats each character of "##" as a separator, so any
                            // run of '#' splits records and empty records are skipped.
                            StringTokenizer topTokens = new StringTokenizer(bpList, "##");
                            while (topTokens.hasMoreElements()) {
                                String currToken = (String) topTokens.nextElement();
                                // Tokens without a semicolon are ignored; others must hold four
                                // semicolon-terminated fields: file name, line list, anonymous
                                // index and condition list.
                                if (currToken.indexOf(';') != -1) {
                                    int firstSC = currToken.indexOf(';');
                                    int secondSC = currToken.indexOf(';', firstSC + 1);
                                    int thirdSC = currToken.indexOf(';', secondSC + 1);
                                    int fourthSC = currToken.indexOf(';', thirdSC + 1);
                                    String bpPart1 = currToken.substring(0, firstSC);
                                    String bpPart2 = currToken.substring(firstSC + 1, secondSC);
                                    String bpPart3 = currToken.substring(secondSC + 1, thirdSC);
                                    String bpPart4 = currToken.substring(thirdSC + 1, fourthSC);
                                    int lineNum = -1;
                                    int anonIndex = 0;
                                    // Both lists split on the literal two-character sequence "/s";
                                    // the -1 limit keeps trailing empty conditions so conds lines
                                    // up index by index with nums.
                                    String[] nums = bpPart2.split("/s");
                                    String[] conds = bpPart4.split("/s", -1);
                                    for (int i = 0; i < nums .length; ++i) {
                                        if (nums[i].length() > 0) {
                                            // Lines from MATLAB are 1-based and are stored
                                            // 0-based, so "12" becomes 11; an empty entry reuses
                                            // the previous line number, or -1 before any was
                                            // parsed.
                                            lineNum = Integer.parseInt(nums[i]) - 1;
                                        }
                                        // The anonymous index is one value per record and applies
                                        // to every line in it.
                                        if (bpPart3.length() > 0) {
                                            anonIndex = Integer.parseInt(bpPart3);
                                        }
                                        boolean bptEnabled = (MatlabBreakpointUtils.expressionIncludesDisabled(conds[i]) == false);
                                        String conditionText = MatlabBreakpointUtils.stripDisabled(conds[i]);
                                        // Records with an empty file name are parsed but not
                                        // stored.
                                        if (bpPart1.length() > 0) {
                                            addBreakpoint(bpPart1, new Breakpoint(lineNum, bptEnabled,
                                                                                  conditionText, anonIndex));
                                        }
                                    }
                                }
                            }
                        }
                        
                        // Order matters: stop-if states and MATLAB breakpoints are in place before
                        // the editor's lists overwrite the combined view, and listeners are told
                        // only after both.
                        getStopIfStates();

                        refreshEditorBreakpoints();

                        notifyBreakpointsChanged();
                    }
                });
        }
    }

    // Send notification of breakpoint change
    private static synchronized void notifyBreakpointsChanged() {
        // Runs under the class lock, so listener callbacks must not wait on another thread that
        // needs this lock.
        for (UnifiedBreakpointsListener next : sListeners) {
			next.breakpointsChanged();
        }
    }

    // Send notification of breakpoint being cleared
    private static synchronized void notifyCleared() {
        for (UnifiedBreakpointsListener next : sListeners) {
			next.allCleared();
        }
    }

    /**
     * Add a listener and notify it about current breakpoints.
     * 
     * @param listener the listener to add
     */
    public static synchronized void addBreakpointListener(UnifiedBreakpointsListener listener) {
        // Initialization comes before the add so the first call still sees an empty collection;
        // the new listener gets initialized at once, while the projgetbp results reach it later
        // through breakpointsChanged.
        initializeBreakpoints();
        sListeners.add(listener);
        notifyInitialized(listener);
    }

    /**
     * Remove a listener
     * 
     * @param listener the listener to remove
     */
    public static synchronized void removeBreakpointListener(UnifiedBreakpointsListener listener) {
        // Once no listener remains, all observers are unhooked and both caches cleared, so the
        // next addBreakpointListener reloads everything from MATLAB.
        sListeners.remove(listener);
        if (sListeners.size() == 0) {
            MatlabDebugServices.removeDefaultObserverListener(sMatlabObserver);
            EditorBreakpoints.getInstance().removeListener(sEditorObserver);
            MLEditorServices.builtinRemoveFileListener(sFileListener, null);
            UnifiedBreakpoints.clearAll();
            sStateBreakpoints.clear();
        }
    }
    
    private static class EditorFileListener implements FileListener {
        
        public void fileChanged(FileEvent event) {
        }
        
        /**
         * Closing a file discards the editor's combined list and restores MATLAB's; the event's
         * file name is used as the key without normalization.
         */
        public void fileClosed(FileEvent event) {
            revertToMatlabBreakpoints(event.getFilename());
        }
        
        public void fileDeleted(FileEvent event) {
        }
        
        public void fileOpened(FileEvent event) {
        }
        
        public void fileRenamed(FileEvent event) {
        }
        
        public void fileSaved(FileEvent event) {
        }  
    }

    private static void refreshEditorBreakpoints() {
        // For each file EditorBreakpoints tracks, the combined list is replaced by the editor's,
        // under the same normalized path correctFilename produces.
        for (File fileItem : EditorBreakpoints.getInstance().getFiles()) {
            List<Breakpoint> bpByFile = EditorBreakpoints.getInstance().getAllBreakpoints(fileItem);
            setEditorBreakpoints(FileUtils.absolutePathname(fileItem.getAbsolutePath()), bpByFile);
        }
    }
    
    private static class EditorBreakpointListener implements ActionListener {
        
        /**
         * Any editor breakpoint action resyncs every tracked file before listeners are told.
         */
        public void actionPerformed(ActionEvent e) {
            refreshEditorBreakpoints();
            
            notifyBreakpointsChanged();
        }
    }
    
    private static class MatlabObserver extends MatlabDebugAdapter {
        /**
         * Clears file and stop-if caches; listeners get allCleared rather than breakpointsChanged.
         */
        public void doDBClearAll() {
            UnifiedBreakpoints.clearAll();
            sStateBreakpoints.clear();
            notifyCleared();
        }
        
        public void doSetBreakpoints(String fileName, List<MatlabDebugServices.BreakpointInfo> bps) {
            UnifiedBreakpoints.addBreakpointsFromMATLABObserver(fileName, bps);
            notifyBreakpointsChanged();
        }

        /**
         * The file name is used as given for the lookup, not normalized.
         */
        public void doRemoveBreakpoints(String fileName,  int[] lineNumbers) {    
            UnifiedBreakpoints.removeBreakpoints(fileName, lineNumbers);
            notifyBreakpointsChanged();
        }

        /**
         * All four stop-if conditions are re-read whatever state is passed.
         */
        public void doStopConditions(int state) {
            getStopIfStates(); // Get state information and possibly error and warning IDs
            notifyBreakpointsChanged();
        }
    }

    // Get stop-if states from MLDebug services; state 1 = all, 2 = some identifiers, 0 = none
    private static void getStopIfStates() {
        // Handles error, caught error and warning the same way: state 1 gives a single label
        // entry, state 2 one entry per identifier, state 0 removes all entries for that label.
        int state;
        Breakpoint states;
        
        // Get STOP_IF_ERROR state
        state = MatlabDebugServices.getStopIfErrorState();
        // Every STOP_ERROR-prefixed key is removed before the new entries are put, because
        // per-identifier keys share that prefix.
        states = Breakpoint.createStateBreakpoint(1);
        if (state == 1) { // All error identifiers
            sErrorIDs = null;
            removeAllBreakpointsForState(STOP_ERROR);
            sStateBreakpoints.put(STOP_ERROR, states);
            sStopIfConditions.setStopIfError(state, null);
        } else if (state == 2) { // Some error identifiers
            // In state 2, identifier "a:b" is stored under STOP_ERROR + " a:b"; the old entries
            // are removed first so identifiers MATLAB no longer reports disappear.
            sErrorIDs = MatlabDebugServices.getStopIfErrorIdentifiers();
            sStopIfConditions.setStopIfError(state, sErrorIDs);
            removeAllBreakpointsForState(STOP_ERROR);
            for (String errorID : sErrorIDs) {
                Breakpoint states2 = Breakpoint.createStateBreakpoint(1, errorID);
                sStateBreakpoints.put(STOP_ERROR + " " + errorID, states2);
            }
        } else if (state == 0) { // no identifiers
            sErrorIDs = null;
            sStopIfConditions.setStopIfError(state, null);
            removeAllBreakpointsForState(STOP_ERROR);
        }
        // Get STOP_IF_CAUGHT_ERROR state
        states = Breakpoint.createCaughtStateBreakpoint(1);
        // Same handling as for errors, using caught-error state breakpoints and their own label
        // and identifier array.
        state = MatlabDebugServices.getStopIfCaughtErrorState();
        if (state == 1) { // All error identifiers
            sCaughtErrorIDs = null;
            removeAllBreakpointsForState(STOP_CAUGHT_ERROR);
            sStopIfConditions.setStopIfCaughtError(state, null);
            sStateBreakpoints.put(STOP_CAUGHT_ERROR, states);
            
        } else if (state == 2) { // Some error identifiers
            sCaughtErrorIDs = MatlabDebugServices.getStopIfCaughtErrorIdentifiers();
            sStopIfConditions.setStopIfCaughtError(state, sCaughtErrorIDs);
            removeAllBreakpointsForState(STOP_CAUGHT_ERROR);
            for (String caughtErrorID : sCaughtErrorIDs) {
                Breakpoint states2 = Breakpoint.createCaughtStateBreakpoint(1, caughtErrorID);
                sStateBreakpoints.put(STOP_CAUGHT_ERROR + " " + caughtErrorID, states2);
            }
        } else if (state == 0) { // no identifiers
            sCaughtErrorIDs = null;
            sStopIfConditions.setStopIfCaughtError(state, null);
            removeAllBreakpointsForState(STOP_CAUGHT_ERROR);
        }
        
        // Get STOP_IF_NAN_INF state
        states = Breakpoint.createStateBreakpoint(8);
        // NaN/Inf has no identifiers: one key is added on state 1 and removed on state 0; any
        // other state leaves the map unchanged.
        state = MatlabDebugServices.getStopIfNanInfState();
        sStopIfConditions.setStopIfNanInf(state);
        if (state == 1) { // on
            sStateBreakpoints.put(STOP_NANINF, states);
        } else if (state == 0) { // off
            sStateBreakpoints.remove(STOP_NANINF);
        }
        
        // Get STOP_IF_WARNING state
        state = MatlabDebugServices.getStopIfWarningState();
        states = Breakpoint.createStateBreakpoint(2);
        // Warnings follow the error pattern with state breakpoint type 2 and the warning label.
        if (state == 1) { // All warning identifiers
            sWarningIDs = null;
            removeAllBreakpointsForState(STOP_WARNING);
            sStateBreakpoints.put(STOP_WARNING, states);
            sStopIfConditions.setStopIfWarning(state, null);
        } else if (state == 2) { // Some warning identifiers
            sWarningIDs = MatlabDebugServices.getStopIfWarningIdentifiers();
            sStopIfConditions.setStopIfWarning(state, sWarningIDs);
            removeAllBreakpointsForState(STOP_WARNING);
            for (String warningID : sWarningIDs) {
                Breakpoint states2 = Breakpoint.createStateBreakpoint(2, warningID);
                sStateBreakpoints.put(STOP_WARNING + " " + warningID, states2);
            }
        } else if (state == 0) { // no identifiers
            sWarningIDs = null;
            sStopIfConditions.setStopIfWarning(state, null);
            removeAllBreakpointsForState(STOP_WARNING);
        }
    }

    /**
     * Prefix match removes the label's own entry and every "label identifier" entry built from it.
     */
    private static void removeAllBreakpointsForState(String toRemove) {
        Iterator<String> itr = sStateBreakpoints.keySet().iterator();
        while (itr.hasNext()) {
            String testString = itr.next();
            if (testString.startsWith(toRemove)) {
                itr.remove();
            }
        }
    }

    // Breakpoint comparator
    private static class BreakpointComparator implements Comparator<Breakpoint> {
        /**
         * Orders by line, then anonymous index, so (5,0) precedes (5,2), which precedes (7,0).
         */
        public int compare(Breakpoint o1, Breakpoint o2) {
            if (o1.getLineNumber() == o2.getLineNumber()) {
                if (o1.getAnonymousIndex() ==  o2.getAnonymousIndex()) {
                    return 0;
                } else {
                    return o1.getAnonymousIndex() - o2.getAnonymousIndex();
                }
            } else {
                return o1.getLineNumber() - o2.getLineNumber();
            }
        }
    }

    // File comparator
    private static class FileComparator implements Comparator<String> {
        /**
         * Orders by base file name first, so "/b/a.m" comes before "/a/z.m"; only equal names fall
         * back to comparing absolute files.
         */
        public int compare(String o1, String o2) {
            File file1 = new File(o1);
            File file2 = new File(o2);
            if (file1.getName().compareTo(file2.getName()) == 0) {
                return FileUtils.absoluteFile(file1).compareTo(FileUtils.absoluteFile(file2));
            }
            return file1.getName().compareTo(file2.getName());
        }
    }
    
    /**
     * Normalizes the name and appends to both lists without checking for an existing breakpoint on
     * that line.
     */
    static void addBreakpoint(String fileName, Breakpoint bpt) {
        BreakpointLists bpl = getOrCreateBreakpoints(correctFilename(fileName));
        bpl.add(bpt);
    }
    
    /**
     * Makes the path absolute, then applies FileUtils.absolutePathname, the same step
     * refreshEditorBreakpoints uses, so keys from MATLAB and from the editor match.
     */
    private static String correctFilename(String fileName) {
        return FileUtils.absolutePathname(new File(fileName).getAbsolutePath());
    }

    /**
     * Creates and stores an empty entry on first use, so callers always get a list object to
     * update.
     */
    private static BreakpointLists getOrCreateBreakpoints(String fileName) {
        BreakpointLists listToUpdate = sBreakpoints.get(fileName);        
        if (listToUpdate == null) {
            listToUpdate = new BreakpointLists();
            sBreakpoints.put(fileName, listToUpdate);
        }
        return listToUpdate;
    }

    static void clearAll() {
        sBreakpoints.clear();
    }
    
    /**
     * Replaces any existing entry under the name as given, with both lists copied from bpt.
     */
    static void setBreakpoints(String fileName, List<Breakpoint> bpt) {
        BreakpointLists originalList = new BreakpointLists(bpt);
        sBreakpoints.put(fileName, originalList);
    }

    static void setEditorBreakpoints(String fileName, List<Breakpoint> bpt) {
        BreakpointLists listToUpdate = getOrCreateBreakpoints(correctFilename(fileName));    
        listToUpdate.setEditorBreakpoints(bpt);
    }

    static void removeBreakpoints(String fileName, int[] lineNumbers) {
        BreakpointLists listToUpdate = sBreakpoints.get(fileName);
        if (listToUpdate != null) {
            // The file's entry is dropped once both lists are empty, so getBreakpoints stops
            // listing it.
            if (listToUpdate.remove(lineNumbers)) {
                // Remove any breakpoint lists that are empty.
                sBreakpoints.remove(fileName);
            }
        }
    }
    
    static void revertToMatlabBreakpoints(String fileName) {
        BreakpointLists listToUpdate = sBreakpoints.get(fileName);
        if (listToUpdate != null) {
            listToUpdate.revertToMatlabBreakpoints();
        }
    }

    static Map<String, List<Breakpoint>> getBreakpoints() {
        // A new map per call, sorted by FileComparator; each value is an unmodifiable view of a
        // live combined list.
        Map<String, List<Breakpoint>> results = new TreeMap<String, List<Breakpoint>>(new FileComparator());
        for (String fileName : sBreakpoints.keySet()) {
            results.put(fileName, sBreakpoints.get(fileName).getCombinedBreakpoints());
        }
        return results;
    }

    static void addBreakpointsFromMATLABObserver(String fileName, List<MatlabDebugServices.BreakpointInfo> bpInfo) {
        String corrected = correctFilename(fileName);
        BreakpointLists bpl = getOrCreateBreakpoints(corrected);
        
        // Whether the file is open decides if MATLAB's report also goes into the combined list;
        // the test override replaces that check.
        boolean inEditor = EditorBreakpoints.getInstance().isFileOpen(new File(corrected));
        if (sTesting) {
            inEditor = sTestingOpenInEditor;
        }
        bpl.add(bpInfo, inEditor);
    }
    
    private static void setFileOpenInEditorForTesting(boolean openInEditor) {
        sTestingOpenInEditor = openInEditor;
    }
    
    private static void setTestingOn(boolean testing) {
        sTesting = testing;
    }
    

    /**
     * Callbacks are invoked while the class lock is held, from addBreakpointListener, the
     * projgetbp callback and the observers.
     */
    public interface UnifiedBreakpointsListener {
        /**
         * Indicate that the listener is added and the breakpoints can be read
         */
        void initialized();

        /**
         * Indicate changes in breakpoints
         */
        void breakpointsChanged();

        /**
         * Indicate that all breakpoints were cleared
         */
        void allCleared();
    }
}
