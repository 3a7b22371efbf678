/*
 * Mirrors breakpoints held in a shared peer-model store keyed by file path, and tells registered
 * listeners which breakpoints were added or removed. The constructor gets the store's manager,
 * makes sure a root node exists, enables syncing and attaches one property listener to the root.
 * Each root property is a map whose "breakpoints" entry holds an array of maps, and each map is
 * parsed into a MatlabBreakpoint; reads and change events share this layout. On a property change
 * the old and new lists are diffed with equals, removals are reported before additions, and files
 * flagged "areBreakpointsDirty" are skipped. dispose detaches the root listener and drops all
 * listeners.
 */
package com.mathworks.mde.liveeditor.debug;

import com.mathworks.mde.editor.breakpoints.MatlabBreakpoint;
import com.mathworks.mde.editor.breakpoints.MatlabBreakpointUtils;
import com.mathworks.peermodel.PeerModelManager;
import com.mathworks.peermodel.PeerModelManagers;
import com.mathworks.peermodel.PeerNode;
import com.mathworks.peermodel.events.Event;
import com.mathworks.peermodel.events.PeerNodeAdapter;
import com.mathworks.peermodel.events.PeerNodeEvent;

import java.io.File;
import java.util.ArrayList;
import java.util.EventListener;
import java.util.List;
import java.util.Map;

public class PeerModelBreakpointDataStoreService {

    /**
     * Manager for the "/matlabbreakpointsdatastore" store; every read, and the change listener, go
     * through its root node.
     */
    private final PeerModelManager fBreakpointsDataStore;

    /**
     * Notified in registration order; a listener added twice is kept twice and gets each
     * notification twice.
     */
    private List<PeerModelBreakpointListener> listeners;

    /**
     * Held so dispose can remove the same adapter instance that was added to the root.
     */
    private PeerNodeAdapter rootNodeListener = null;

    public PeerModelBreakpointDataStoreService() {

        fBreakpointsDataStore =  PeerModelManagers.getInstance("/matlabbreakpointsdatastore");
        listeners = new ArrayList<>();
        // Runs after listeners is created, because the root listener reads that list on every
        // event.
        initializePeerModelManager();
    }

    /**
     * Read breakpoints that have been stored in PeerModel
     * @param lineStatusesFile The file for the breakpoints that should be read
     * @return Breakpoints
     */
    public List<MatlabBreakpoint> getBreakpointsInPeerModelForFile(File lineStatusesFile) {

        List<MatlabBreakpoint> storedBreakpoints = new ArrayList<>();

        // The property name is File.getPath as given, so one file reached through two different
        // path strings (relative and absolute) has two separate entries.
        Map<String, Object[]> peerModelEntry = (Map<String, Object[]>) fBreakpointsDataStore.getRoot().getProperty(lineStatusesFile.getPath());

        // If there is no entry, there are also no stored breakpoints
        if (peerModelEntry == null) {
            return storedBreakpoints;
        }

        // Example: an entry whose "breakpoints" array holds two maps yields two parsed
        // breakpoints, in array order.
        Object[] breakpoints = peerModelEntry.get("breakpoints");

        for (Object breakpoint : breakpoints) {
            Map<String, Object> map = (Map<String, Object>) breakpoint;
            storedBreakpoints.add(MatlabBreakpointUtils.parseClientMessageContentToBreakpoint(map));
        }

        return storedBreakpoints;
    }

    /**
     * Checks if PeerModel contains an entry for the given file
     * @param lineStatusesFile The file to be checked
     * @return true if an entry exists for the file
     */
    public boolean hasPeerModelEntry(File lineStatusesFile) {

        // An entry whose breakpoints array is empty still counts as present.
        Map<String, Object[]> peerModelEntry = (Map<String, Object[]>) fBreakpointsDataStore.getRoot().getProperty(lineStatusesFile.getPath());
        return (peerModelEntry != null);
    }

    /**
     * Interface used to alert listeners about breakpoint changes in Peer Model
     */
    public interface PeerModelBreakpointListener extends EventListener {

        void breakpointsRemoved(String filePath, List<MatlabBreakpoint> removedBreakpoints);
        void breakpointsAdded(String filePath, List<MatlabBreakpoint> addedBreakpoints);
    }

    public void addListener(PeerModelBreakpointListener listener) {
        listeners.add(listener);
    }

    public void removeListener(PeerModelBreakpointListener listener) {
        listeners.remove(listener);
    }

    private void initializePeerModelManager() {

        // The root is created only when the store has none, so a root already present is kept
        // along with its properties.
        if (!fBreakpointsDataStore.hasRoot()) {
            fBreakpointsDataStore.setRoot("matlab_editor_breakpoint_store");
        }

        fBreakpointsDataStore.setSyncEnabled(true);

        final PeerNode root = fBreakpointsDataStore.getRoot();

        rootNodeListener = createPeerNodeAdapter();

        root.addPeerNodeListener(rootNodeListener);
    }

    /**
     * Creates an adapter to listen to the changes to the new breakpoints
     */
    private PeerNodeAdapter createPeerNodeAdapter() {

        return new PeerNodeAdapter() {
            public void propertySet(final PeerNodeEvent evt) {
                Event event = (Event) evt;
                // The event data carries "key" (the file path), "oldValue" and "newValue"; both
                // values use the stored-entry layout.
                Map<String, Object> data = (Map<String, Object>)event.getData();

                if (data != null) {

                    String filename = (String) data.get("key");

                    // Skip files whose stored breakpoints are marked dirty
                    if (areBreakpointsDirty(filename)) {
                        return;
                    }

                    List<MatlabBreakpoint> oldBreakpoints = new ArrayList<>();

                    // If there weren't previously breakpoints set for this file, old breakpoints remains empty
                    Map<String, Object[]> oldValue = (Map<String, Object[]>) data.get("oldValue");

                    // A null oldValue means the file had no entry before, so every new breakpoint
                    // counts as added.
                    if (oldValue != null) {
                        oldBreakpoints = createMatlabBreakpointListFromEventDataValue(oldValue);
                    }

                    List<MatlabBreakpoint> newBreakpoints = createMatlabBreakpointListFromEventDataValue((Map<String, Object[]>)data.get("newValue"));

                    // Example: old {A,B} and new {B,C} give removed {A} and added {C}.
                    List<MatlabBreakpoint> removedBreakpoints = findRemovedBreakpoints(oldBreakpoints, newBreakpoints);

                    List<MatlabBreakpoint> addedBreakpoints = findAddedBreakpoints(oldBreakpoints, newBreakpoints);

                    // Removals go out before additions, every listener receives the same list
                    // instance, and empty lists are never sent.
                    if (!removedBreakpoints.isEmpty()) {
                        for (PeerModelBreakpointListener listener : listeners) {
                            listener.breakpointsRemoved(filename, removedBreakpoints);
                        }
                    }

                    if (!addedBreakpoints.isEmpty()) {
                        for (PeerModelBreakpointListener listener : listeners) {
                            listener.breakpointsAdded(filename, addedBreakpoints);
                        }
                    }
                }
            }
        };
    }

    private boolean areBreakpointsDirty(String filePath) {

        Map<String, Object> data = (Map<String, Object>) fBreakpointsDataStore.getRoot().getProperty(filePath);

        // Only a true "areBreakpointsDirty" flag counts; a file with no property returns false.
        if (data != null && ((Boolean) data.get("areBreakpointsDirty"))) {
            return true;
        }

        return false;
    }

    private List<MatlabBreakpoint> createMatlabBreakpointListFromEventDataValue(Map<String, Object[]> eventValue) {

        Object[] breakPointObjectList = eventValue.get("breakpoints");

        List<MatlabBreakpoint> breakpoints = new ArrayList<>();
        for (Object breakpointObject : breakPointObjectList) {
            Map<String, Object> breakpointObjectMap = (Map<String, Object>) breakpointObject;
            breakpoints.add(MatlabBreakpointUtils.parseClientMessageContentToBreakpoint(breakpointObjectMap));
        }

        return breakpoints;
    }

    /**
     * Copies original, then removeAll drops every element equal to any element of changed,
     * duplicates included: [A,A,B] minus [A] gives [B].
     */
    private List<MatlabBreakpoint> findRemovedBreakpoints(List<MatlabBreakpoint> original, List<MatlabBreakpoint> changed) {
        List<MatlabBreakpoint> removedBreakpoints = new ArrayList<>(original);
        removedBreakpoints.removeAll(changed);

        return removedBreakpoints;
    }

    /**
     * The mirror of findRemovedBreakpoints: changed minus original, so [A,B] to [B,C,C] gives
     * [C,C].
     */
    private List<MatlabBreakpoint> findAddedBreakpoints(List<MatlabBreakpoint> original, List<MatlabBreakpoint> changed) {
        List<MatlabBreakpoint> addedBreakpoints = new ArrayList<>(changed);
        addedBreakpoints.removeAll(original);

        return addedBreakpoints;
    }

    /**
     * After this the instance receives no root events, and any event already underway notifies
     * nobody because the list is cleared.
     */
    public void dispose() {
        final PeerNode root = fBreakpointsDataStore.getRoot();
        root.removePeerNodeListener(rootNodeListener);
        rootNodeListener = null;
        listeners.clear();
    }
}
