package com.mathworks.mde.liveeditor.debug;

import com.mathworks.mde.editor.breakpoints.MatlabBreakpoint;
import com.mathworks.mde.editor.breakpoints.MatlabBreakpointUtils;
import com.mathworks.mde.editor.breakpoints.MatlabDebugger;
import com.mathworks.mlservices.MatlabDebugAdapter;
import com.mathworks.mlservices.MatlabDebugServices;
import com.mathworks.services.message.MWMessage;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.FilenameUtils;

/**
 * LiveEditorDebugEventTranslator
 * -------------------------------
 * This class translates debug events and breakpoints between original files and their peer model files.
 */
public class LiveEditorDebugEventTranslator extends MatlabDebugAdapter implements MatlabDebugServices.DebugEventTranslator {

    // Original file -> peer file, and peer file -> original file.
    private Map<File, File> filesToTranslateEvents = new HashMap<>();
    private Map<File, File> filesToTranslateBreakpoints = new HashMap<>();

    private MatlabDebugger fDebugger = MatlabBreakpointUtils.getDebugger();

    private PeerModelBreakpointDataStoreService fPeerModelBreakpointService = new PeerModelBreakpointDataStoreService();
    /**
     * Mirrors breakpoint changes in the peer model store onto mapped files until dispose removes
     * it.
     */
    private PeerModelBreakpointDataStoreService.PeerModelBreakpointListener peerModelBreakpointListener = createUnsavedBreakpointsListener();

    public LiveEditorDebugEventTranslator() {
        fPeerModelBreakpointService.addListener(peerModelBreakpointListener);
    }

    /**
     * Begins forwarding and swapping events for a peer model file with the original file.
     *
     * @param file     The original file to swap and translate on.
     * @param peerFile The new peer model file.
     */
    public void beginForwarding(File file, File peerFile) {
        // If this is the first file we're translating, register this translator with MatlabDebugServices.
        if (filesToTranslateEvents.isEmpty()) {
            MatlabDebugServices.addDefaultObserverListener(this);
        }

        // Copy the breakpoints of the peer file onto the original file.
        transferBreakpoints(peerFile, file);

        // Store the mappings in both directions
        filesToTranslateEvents.put(file, peerFile);
        // Calling again for the same file replaces its event mapping. Registration happens only
        // once, because the map is no longer empty.
        filesToTranslateBreakpoints.put(peerFile, file);
    }

    /**
     * Concludes forwarding for a peer file. Removes the file from the translation maps and unregisters this
     * translator when no files remain.
     *
     * @param file     The original file.
     * @param peerFile The peer model file.
     */
    public void endForwarding(File file, File peerFile) {
        // Remove the translations
        filesToTranslateEvents.remove(file);
        filesToTranslateBreakpoints.remove(peerFile);

        // If no more files need to be translated, unregister this translator
        if (filesToTranslateEvents.isEmpty()) {
            MatlabDebugServices.removeDefaultObserverListener(this);
        }

        // Clear all breakpoints on the original file.
        MatlabDebugServices.debugCommandOnTheFly("dbclear", new Object[]{"-completenames", file.getAbsolutePath()}, false, null);
    }

    /**
     * Translate the data of a debug event message.
     *
     * @param mwMessage The initial message being translated.
     * @return The message, with its file path translated if a mapping is given.
     */
    public MWMessage translate(MWMessage mwMessage) {
        // Get the event ID
        Integer eventID = (Integer) mwMessage.get("eventid");

        // Get out as early as possible if there's no event ID
        if (eventID == null) {
            // Returning here also keeps the switch below from unboxing a null Integer, which would
            // throw NullPointerException.
            return mwMessage;
        }

        // Only these two event IDs carry a file path to translate
        switch (eventID) {
            case 16777216:
            case 67108864:
                return translatePathInMessage(mwMessage);
            default:
                return mwMessage;
        }
    }

    /**
     * Swap the target path for the translated path.
     *
     * If no filesToTranslate mapping is given, we return the input path unchanged.
     *
     * @param path The original path on the file system.
     * @return The translated path if a mapping is given, otherwise the same path.
     */
    public String translatePath(String path) {
        // File keys compare by path string. A relative path or another spelling of the same file
        // does not match and is returned unchanged.
        if (filesToTranslateEvents.containsKey(new File(path))) {
            return filesToTranslateEvents.get(new File(path)).getPath();
        }
        return path;
    }

    /**
     * Translate the workspace name for events that happen in files we've mapped.
     *
     * @param path          The path of the file being stopped on.
     * @param workspaceName The workspace name as given by the M-Code handler.
     * @return The translated workspaceName of the file, if a mapping is given, otherwise the same workspaceName.
     */
    public String translateWorkspaceName(String path, String workspaceName) {
        // Only a workspace name equal to the base name of path is swapped. Example: with /a/foo.m
        // mapped to /b/bar.mlx, workspace foo becomes bar, while foo>sub stays as it is.
        File newFile = filesToTranslateEvents.get(new File(path));

        if (newFile != null) {
            String commitedFileName = FilenameUtils.getBaseName(new File(path).getAbsolutePath());
            String originalFileName = FilenameUtils.getBaseName(newFile.getPath());
            if (commitedFileName.equals(workspaceName)) {
                return originalFileName;
            }
        }
        return workspaceName;
    }

    /**
     * Perform the actual translation of the original file to the translated file.
     *
     * @param mwMessage The message to translate.
     * @return An updated MWMessage
     */
    private MWMessage translatePathInMessage(MWMessage mwMessage) {
        // The path is carried under the key "string". The message is changed in place and the same
        // object is returned.
        String filePath = (String) mwMessage.get("string");

        if (filePath == null || filePath.isEmpty()) {
            return mwMessage;
        }

        File fileBeingStoppedInFirst = new File(filePath);
        if (filesToTranslateEvents.containsKey(fileBeingStoppedInFirst)) {
            mwMessage.put("string", filesToTranslateEvents.get(fileBeingStoppedInFirst).getPath());
        }

        return mwMessage;
    }

    /**
     * Each breakpoint is re-created on destFile. This method leaves the breakpoints of fromFile in
     * place.
     */
    private void transferBreakpoints(File fromFile, File destFile) {
        List<MatlabBreakpoint> breakpoints = getBreakpointsForFile(fromFile);
        for (MatlabBreakpoint breakpoint : breakpoints) {
            MatlabBreakpoint breakpointFromPeerModel = breakpoint.deriveBreakpoint(destFile);
            breakpointFromPeerModel.set(null);
        }
    }

    /**
     * Entries in the peer model store take precedence over the debugger's breakpoints for the
     * file.
     */
    private List<MatlabBreakpoint> getBreakpointsForFile(File file) {
        if (fPeerModelBreakpointService.hasPeerModelEntry(file)) {
            return fPeerModelBreakpointService.getBreakpointsInPeerModelForFile(file);
        } else {
            return fDebugger.getBreakpoints(file);
        }
    }

    /**
     * Set the translated breakpoints for a mapped peer file.
     *
     * @param filename The name of the originating file.
     * @param savedBreakpoints A list of breakpoints which came from the originating file.
     */
    public void doSetBreakpoints(String filename,
                                 List<MatlabDebugServices.BreakpointInfo> savedBreakpoints) {
        // Only keys of filesToTranslateBreakpoints are handled, and the breakpoints are re-created
        // on the mapped file. Other files are ignored.
        File file = new File(filename);
        if (filesToTranslateBreakpoints.containsKey(file)) {
            for (MatlabDebugServices.BreakpointInfo breakpoint : savedBreakpoints) {
                if (breakpoint.getLineNumber() < 0) {
                    continue; // Skip breakpoints with negative line numbers.
                }

                MatlabBreakpoint breakpointToCreate = createTranslatedBreakpointFromInfo(breakpoint, file);
                breakpointToCreate.set(null);
            }
        }
    }

    /**
     * Remove breakpoints from the set of translated files.
     *
     * @param filename The originating file.
     * @param lines    The line numbers of the breakpoints to remove.
     */
    public void doRemoveBreakpoints(String filename, int[] lines) {
        // Clears by line number only, on the mapped file. Unmapped files are ignored.
        File file = new File(filename);

        if (filesToTranslateBreakpoints.containsKey(file)) {
            for (int line : lines) {
                if (line < 0) {
                    continue; // Skip negative line numbers.
                }

                MatlabBreakpoint breakpointToClear = MatlabBreakpoint.create(line, filesToTranslateBreakpoints.get(file));
                breakpointToClear.clear(null);
            }
        }
    }

    private MatlabBreakpoint createTranslatedBreakpointFromInfo(MatlabDebugServices.BreakpointInfo info, File file) {
        MatlabBreakpoint toCreate;
        // A nonzero anon index selects the anonymous conditional form. Both forms keep the
        // condition and target the mapped file.
        if (info.getAnonIndex() != 0) {
            toCreate = MatlabBreakpoint.createAnonymousConditional(info.getLineNumber(), info.getAnonIndex(), info.getCondition(), filesToTranslateBreakpoints.get(file));
        } else {
            toCreate = MatlabBreakpoint.createConditional(info.getLineNumber(), info.getCondition(), filesToTranslateBreakpoints.get(file));
        }
        return toCreate;
    }

    /**
     * The listener's originalFile is looked up among the keys of filesToTranslateBreakpoints.
     * Changes to any other file are ignored.
     */
    private PeerModelBreakpointDataStoreService.PeerModelBreakpointListener createUnsavedBreakpointsListener() {
        return new PeerModelBreakpointDataStoreService.PeerModelBreakpointListener() {
            @Override
            public void breakpointsRemoved(String originalFile, List<MatlabBreakpoint> breakpoints) {
                File originalFileFile = new File(originalFile);
                if (filesToTranslateBreakpoints.containsKey(originalFileFile)) {
                    File translatedFile = filesToTranslateBreakpoints.get(originalFileFile);
                    for (MatlabBreakpoint breakpoint : breakpoints) {
                        MatlabBreakpoint breakpointFromPeerModel = breakpoint.deriveBreakpoint(translatedFile);
                        breakpointFromPeerModel.clear(null);
                    }
                }
            }

            @Override
            public void breakpointsAdded(String originalFile, List<MatlabBreakpoint> breakpoints) {
                File originalFileFile = new File(originalFile);
                if (filesToTranslateBreakpoints.containsKey(originalFileFile)) {
                    File translatedFile = filesToTranslateBreakpoints.get(originalFileFile);
                    for (MatlabBreakpoint breakpoint : breakpoints) {
                        MatlabBreakpoint breakpointFromPeerModel = breakpoint.deriveBreakpoint(translatedFile);
                        breakpointFromPeerModel.set(null);
                    }
                }
            }
        };
    }

    /**
     * Only the peer model listener and store are released here. Forwarding mappings and the debug
     * services registration are not touched.
     */
    public void dispose() {
        fPeerModelBreakpointService.removeListener(peerModelBreakpointListener);
        fPeerModelBreakpointService.dispose();
    }
}
