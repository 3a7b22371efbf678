package com.mathworks.mde.liveeditor.debug;

import com.mathworks.jmi.Matlab;
import com.mathworks.mlservices.MatlabDebugServices;
import com.mathworks.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Removes frames whose filename contains one of the paths below, and remaps the current frame and
 * navigation deltas to match. prune stores the state that getDeltaForPrunedStack reads, so prune
 * must run first.
 */
public class LiveEditorDebugStackPruner implements MatlabDebugServices.DebugStackPruner {

    /**
     * Built once from matlabRoot when the class loads, then matched as substrings of full
     * filenames.
     */
    private static String[] pathsToPrune = new String[]{
            Matlab.matlabRoot() + File.separator + "toolbox" + File.separator + "matlab"+File.separator+"codetools"+File.separator+"embeddedoutputs"+File.separator+"+matlab"+File.separator+"+internal"+File.separator+"+editor",
            Matlab.matlabRoot() + File.separator + "toolbox" + File.separator + "matlab"+File.separator+"general"+File.separator+"onCleanup"
    };

    private List<Integer> indicesToPrune = new ArrayList<>();
    private MatlabDebugServices.StackInfo latestStackInfo = null;

    @Override
    public MatlabDebugServices.StackInfo prune(MatlabDebugServices.StackInfo originalStackInfo) {
        generateIndicesToPrune(originalStackInfo.getFullFilenames());
        try {
            String[] newFullFilenames = pruneIndices(originalStackInfo.getFullFilenames(), indicesToPrune);
            String[] newWorkspaceNames = pruneIndices(originalStackInfo.getWorkspaceNames(), indicesToPrune);
            // Workspace names are cut to the number of remaining filenames. Example: 5 filenames
            // and 6 names with indices {1, 3} leave 3 and 4 entries, and only the first 3 names
            // are kept. A shorter names array makes arraycopy throw.
            String[] newWorkspaceNamesTruncated = new String[newFullFilenames.length];
            System.arraycopy(newWorkspaceNames, 0, newWorkspaceNamesTruncated, 0, newFullFilenames.length);
            int[] newLineNumbers = pruneIndices(originalStackInfo.getLineNumbers(), indicesToPrune);
            int newEntryIndex = getCurrentIndexAfterPruning(originalStackInfo.getCurrentEntryIndex(), indicesToPrune);

            // If the current entry index is now out of bounds, we pruned off the current frame. Go back to -1.
            if (newEntryIndex == newFullFilenames.length){
                newEntryIndex = -1;
            }
            
            latestStackInfo = new MatlabDebugServices.StackInfo(newFullFilenames, newWorkspaceNamesTruncated, newLineNumbers, newEntryIndex);
            return latestStackInfo;
        } catch (Exception e) {
            Log.logException(e);
            return null;
        }
    }

    @Override
    public boolean shouldFilenameBePruned(String filename) {
        for (String prunePath : pathsToPrune) {
            if (filename.contains(prunePath)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public int getDeltaForPrunedStack(int delta) {
        int adjustedDelta = delta;
        // Measured on the pruned stack. Example: 4 remaining frames, 2 pruned, current 3: delta -1
        // becomes -3. From current 1, delta 2 lands on frame 3 and becomes 4.
        boolean currentFrameIsLast = (latestStackInfo.getCurrentEntryIndex() == latestStackInfo.getWorkspaceNames().length - 1);
        boolean deltaTakesFrameToLast = (latestStackInfo.getCurrentEntryIndex() + delta == latestStackInfo.getWorkspaceNames().length - 1);
        if (currentFrameIsLast && delta < 0) {
            adjustedDelta -= indicesToPrune.size();
        } else if (deltaTakesFrameToLast && delta > 0) {
            adjustedDelta += indicesToPrune.size();
        }
        return adjustedDelta;
    }

    /**
     * Generate the indices to go from an original stack to a pruned stack
     * @param fullFilenames The IDE filenames of the original stack
     */
    private void generateIndicesToPrune(String[] fullFilenames) {
        // Cleared on each call, so the list always matches the last stack given to prune. The
        // indices are unique and ascending.
        indicesToPrune.clear();
        for (int fileID = 0; fileID < fullFilenames.length; fileID++) {
            if (shouldFilenameBePruned(fullFilenames[fileID])) {
                indicesToPrune.add(fileID);
            }
        }
    }

    /**
     * Retrieve the index the current selected frame should be on after pruning
     * @param originalFrameIndex The current frame index before pruning
     * @param indices The indices being pruned
     * @return The frame index after pruning
     */
    private int getCurrentIndexAfterPruning(int originalFrameIndex, List<Integer> indices){
        // Example: pruning {1, 3} with current 4 gives 2. A pruned current frame maps to the next
        // kept frame, or past the end if no frame follows it.
        int newIndex = originalFrameIndex;
        for(Integer index : indices){
            if (index < originalFrameIndex){
                newIndex--;
            }
        }
        return newIndex;
    }

    /**
     * Prune out the given indices from an array. Throws an exception if the array is shorter than
     * the number of indices to prune
     *
     * @param array An array of strings
     * @param indices A list of indices to prune off
     * @return A pruned string array
     */
    private String[] pruneIndices(String[] array, List<Integer> indices) throws Exception {
        try {
            // The result length is the array length minus the number of indices, so each index
            // must be unique and in range. A negative size throws and is rethrown with the array
            // and indices in the message.
            String[] prunedArray = new String[array.length - indices.size()];
            int arrayIndex = 0;
            for (int i = 0; i < array.length; i++) {
                if (!indices.contains(i)) {
                    prunedArray[arrayIndex] = array[i];
                    arrayIndex++;
                }
            }
            return prunedArray;
        } catch (Exception e) {
            throw new Exception("Array: " + Arrays.asList(array).toString() + "\n Indices: " + indices.toString() + "\n", e);
        }
    }

    /**
     * Prune out the given indices from an array
     *
     * @param array An array of ints
     * @param indices A list of indices to prune off
     * @return A pruned int array
     */
    private int[] pruneIndices(int[] array, List<Integer> indices) {
        // Unlike the String version, failures here are not wrapped and reach prune's catch as they
        // are.
        int[] prunedArray = new int[array.length - indices.size()];
        int arrayIndex = 0;
        for (int i = 0; i < array.length; i++) {
            if (!indices.contains(i)) {
                prunedArray[arrayIndex] = array[i];
                arrayIndex++;
            }
        }
        return prunedArray;
    }
}
