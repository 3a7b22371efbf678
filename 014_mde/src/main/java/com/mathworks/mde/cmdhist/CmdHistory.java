package com.mathworks.mde.cmdhist;

import java.io.File;
import java.util.ListIterator;
import java.util.Vector;

/**
 * A class responsible for the state of the history.
 */
public class CmdHistory {
    /**
     * The index of the command most recently returned from the history.
     * -1 positions the iterator at the end of the history, -2 at the top.
     *
     */
    private int fMostRecent = -1;

    /**
     * The history command list.
     *
     */
    private Vector fList = new Vector(25, 10);

    /**
     * An iterator to allow users to iterate the contents of the history.
     *
     */
    private ListIterator fListIterator = null;

    /**
     * A counter that tracks the number of commands recently added to the list
     * via add(). It is used to determine whether or not it is time to save the
     * state of the history.
     *
     */
    private int fCommandsAddedSinceLastSave = -1;

    /**
     * A boolean set to true if more commands were added to the history than the
     * user wants to save at one time, but they did not come from the command
     * prompt. The next command from the command prompt then triggers a save.
     * Kind of a "catch-up" flag.
     *
     */
    private boolean fSavePending = false;

    /**
     * The last command added to the history. Used to determine whether or not
     * the command should be added when preserve duplicates is false.
     *
     */
    private String fLastCommand = "";

    /**
     * The sole instance of this CmdHistory.
     *
     */
    private static CmdHistory sHistory;

    /**
     * A handle to the history callback object, used to notify the view of
     * changes to the history.
     *
     */
    private HistoryChangedListener fListener;

    /**
     * Whether or not the history is currently being loaded.
     *
     */
    private static boolean sHistoryLoading = false;

    /**
     * A constant used internally to return the error value.
     *
     */
    private static int ERROR = -3;

    static {
        // Create the history and initialize the local variables.
        sHistory = new CmdHistory();

        // Load the history file
        load(CmdHistoryIO.getCurrentSaveFile());
    }

    /**
     * While sHistoryLoading is set, add() skips auto-saving and the navigation methods return
     * false, null or ERROR. The iterator is rebuilt afterwards because the list changed underneath
     * it.
     */
    public static void load(File file) {
        sHistoryLoading = true;
        CmdHistoryIO.loadHistory(file);
        sHistoryLoading = false;

        // Reposition the iterator for the freshly loaded history.
        sHistory.reset();
        sHistory.resetIterator();
    }

    public static void save(File file) {
    }

    /**
     * The private constructor ensuring that only one CmdHistory will ever be created. It
     * creates a new history and intializes local variables.
     */
    private CmdHistory() {
        // fMostRecent starts at -1, so navigation begins at the end of the history and the first
        // previous() returns the newest command.
        reset();
    }

    /**
     * Returns the vector representing the history command list.
     *
     * @return Vector representing the history command list.
     */
    Vector getHistoryCommands() {
        // Returns the live list, not a copy. Changes made through it bypass fLastCommand and
        // listener notifications.
        return fList;
    }

    /**
     * Return an array of commands registered in the current command history session!
     *
     * @return String[].
     */
    String[] getSessionHistory() {
        // Collects the commands after the last line starting with "%--", oldest first, without
        // that line. With no such line it collects the whole list. Example: [a, %-- s, b, c] gives
        // [b, c].
        Vector sessionCommands = new Vector();
        for (int index = fList.size() - 1; index >= 0; index--) {
            String command = (String) fList.elementAt(index);
            if (command.startsWith("%--")) {
                break;
            }

            // Inserting at 0 while walking backward keeps the chronological order.
            sessionCommands.insertElementAt(command, 0);
        }

        return (String[]) sessionCommands.toArray(new String[sessionCommands.size()]);
    }

    /**
     * Return an array of commands registered in the entire command history!
     *
     * @return String[].
     */
    String[] getAllHistory() {
        // The array is sized exactly, so toArray fills it rather than allocating another.
        String[] toReturn = new String[fList.size()];
        return (String[]) fList.toArray(toReturn);
    }

    /**
     * Save the fList to file
     */
    void save() {
        // -1 means history is never saved. The counter is then not reset either.
        if (CmdHistoryPrefs.getNumCommandsToSave() != -1) {
            CmdHistoryIO.saveHistory();
            fCommandsAddedSinceLastSave = 0;
        }
    }

    /**
     * Allows other objects to listen for changes to the history. Will call the
     * commandAdded() method for the view of the history.
     *
     * @param callback The new callback to listen to.
     */
    void addHistoryChangedListener(HistoryChangedListener callback) {
        fListener = callback;
    }

    /**
     * Add the command at the end of this lastCommand.
     *
     * @param newCommand          The new command to add at the end of the command.
     * @param fromCommandPrompt The new command is coming from the command window
     *                            so this should be added to the list right away
     */
    public void add(Object newCommand, boolean fromCommandPrompt) {
        // Don't add the command if it is an adjacent duplicate only when
        // the preference is set that way and it is not the "end" command
        if (!CmdHistoryPrefs.getSaveDuplicates() && fLastCommand.equals(newCommand)
            && !newCommand.toString().trim().equals("end")) {
            // The duplicate test compares against the untrimmed previous argument, so "x "
            // followed by "x" is not a duplicate, though both are stored as "x". Repeated "end"
            // lines are always kept.
            return;
        }

        // Don't add the command if it is exit or quit only
        // when the preference is set not to save them
        if (!CmdHistoryPrefs.getSaveExitQuit() && (newCommand.equals("exit") || newCommand.equals("quit"))) {
            // The exact, untrimmed comparison means " exit" is still added when exit/quit are not
            // saved.
            return;
        }

        // Use trim() to discard leading and trailing white space.
        fList.add(newCommand.toString().trim());
        // The counter starts at -1, so with 5 commands to save the first save comes on the 6th
        // add. After a save it restarts at 0 and the 5th add saves.
        fCommandsAddedSinceLastSave++;
        // The cast requires newCommand to be a String despite the Object parameter. The untrimmed
        // value is kept for the duplicate test.
        fLastCommand = (String) newCommand;

        // Only save the history if one was not just loaded.
        if (sHistoryLoading == false) {
            // Set up some handy local variables.
            int numCommandsToSave = CmdHistoryPrefs.getNumCommandsToSave();

            // Save the history file
            if (numCommandsToSave >= 0) {
                // If we are saving incrementally and the number of commands we
                // have to save has been reached, then save the file.
                // NOTE: Auto-incremental saving should only start if the command
                // added was from the command window or there was a recent save
                // pending.
                if (fromCommandPrompt && ((fCommandsAddedSinceLastSave >= numCommandsToSave) || fSavePending)) {
                    // Tell the history to save the newly added command
                    // and reset the counter tracking commands added
                    // since the last save
                    save();
                    // Only commands from the prompt save. When other sources reach the count,
                    // fSavePending makes the next prompt command save, whatever the count is by
                    // then. The save just done covers that pending one. With 0 to save, every
                    // prompt command saves.
                    fSavePending = false;
                } else if ((fCommandsAddedSinceLastSave >= numCommandsToSave) && !fromCommandPrompt) {
                    // Set a flag indicating that the history needs
                    // to be saved
                    fSavePending = true;
                }
            }
        }

        // If a listener is listening for additions to the history,
        // tell it that the new command was added to the history.
        if (fListener != null) {
            // Add the newly added command into the window.
            fListener.commandAdded(fList.size() - 1, fromCommandPrompt);
        }
    }

    /**
     * Add the command at the end of this lastCommand assuming it's from the command prompt.
     *
     * @param newCommand The new command to add at the end of the command.
     */
    public void add(Object newCommand) {
        // Treated as a prompt command, so it can trigger an incremental save.
        add(newCommand, true);
    }

    /**
     * The static public method for retrieving the sole instance of CmdHistory.
     *
     * @return CmdHistory containing the sole instance of CmdHistory.
     */
    public static CmdHistory getInstance() {
        // The instance is built by the static initializer, which also loads the current save file.
        // The first use of this class therefore reads the history.
        return sHistory;
    }

    /**
     * Returns true if there is a command after the current iterator position.
     * Returns false if the most recently returned command is the last one in
     * the history or the history is being loaded.
     *
     * @return true if there is another command or false otherwise.
     */
    public boolean hasNext() {
        // resetIterator() is false only while loading.
        if (!resetIterator()) {
            return false;
        }

        // After previous() returned the last command, the iterator sits before it and still
        // reports a next element. This check stops next() from returning it again.
        if (fMostRecent == (fList.size() - 1)) {
          return false;
        }

        return fListIterator.hasNext();
    }

    /**
     * Returns true if there is another command before the current iterator
     * index of the history, false otherwise.
     *
     * @return true if there is a previous item in the history, false otherwise.
     */
    public boolean hasPrevious() {
        if (!resetIterator()) {
            return false;
        }

        return fListIterator.hasPrevious();
    }

    /**
     * Returns the command after the current iterator index of the history and
     * makes it the most recently returned command. Returns an empty string if
     * the end of the history has been reached, and null while the history is
     * being loaded.
     *
     * @returns Object the object containing the next command in the command list.
     */
    public Object next() {
        // Return null while the history is loading
        if (!resetIteratorForNext()) {
            // next() returns "" at the end but null while loading. previous() returns null at the
            // top.
            return null;
        }

        // At the end of the history return an empty string, otherwise
        // return the next element
        if (fListIterator.hasNext() != true) {
            return "";
        }

        // Check to make sure it is allowed to change who is the most recent index of the list.
        int index = nextIndex();
        if (index != ERROR) {
            // Recorded before advancing, so fMostRecent is the index of the element returned.
            // Example: with the iterator before index 3, fMostRecent becomes 3 and element 3 is
            // returned. Leaving -1/-2 keeps resetIterator() from rebuilding the iterator on later
            // calls.
            fMostRecent = index;
        }

        // Advance the index+1 and return the command there.
        return fListIterator.next();
    }

    /**
     * Searches forward from the current iterator index of the history for the next
     * command that starts with the string parameter. If text is empty this behaves
     * like next().
     *
     * @param text Search string to match in the history
     * @return the matching history item or null
     */
    public Object next(String text) {
        // if text is empty then get the next history item
        if (text.equals("")) {
            // An empty text matches everything, so plain next() is used.
            return next();
        }

        // Return null while the history is loading
        if (!resetIteratorForNext()) {
            return null;
        }

        // Search forward for a match to text
        boolean foundMatch = false;
        String storage = "";
        // The scan starts where resetIteratorForNext() left the iterator, which is past the last
        // returned command.
        while (foundMatch == false && fListIterator.hasNext()) {
            storage = (String) fListIterator.next();
            if (storage.startsWith(text)) {
                foundMatch = true;
            }
        }

        // If there was no match, return null
        if (!foundMatch) {
            // With no match the iterator is left at the end of the list and fMostRecent is
            // unchanged.
            storage = null;
        }
        // Otherwise return the matching item and make it the most recent one.
        else {
            // Step back so the iterator points at the matched item.
            fListIterator.previous();
            // Assign the most recently selected command.
            int index = nextIndex();
            if (index != ERROR) {
                // After stepping back, nextIndex() is the matched item's index. The next call's
                // resetIteratorForNext() steps past it.
                fMostRecent = index;
            }
        }
        // Return the history item
        return storage;
    }

    /**
     * Returns index of next history command.
     *
     * @returns index into the command history vector of the next command.
     */
    public int nextIndex() {
        if (!resetIterator()) {
            // ERROR (-3) cannot clash with valid indices or the -1/-2 position markers.
            return ERROR;
        }

        return fListIterator.nextIndex();
    }

    /**
     * Returns the command before the current iterator index of the history, if any, and
     * makes it the most recently returned command. Returns null at the top of the
     * history or while the history is being loaded.
     *
     * @returns Object the object containing the command before the
     *          current command in the command list.
     */
    public Object previous() {
        // Return null while the history is loading
        if (!resetIteratorForPrevious()) {
            return null;
        }

        // At the top of the history return null, otherwise
        // return the previous element
        if (fListIterator.hasPrevious() != true) {
            // previous() returns null at the top, unlike next(), which returns "" at the end.
            return null;
        }

        // Check to make sure it is allowed to change who is the most recent index of the list.
        int index = previousIndex();
        if (index != ERROR) {
            // Taken before moving back, so it is the index of the element about to be returned.
            fMostRecent = index;
        }

        // Set the index to be one less than the current location
        return fListIterator.previous();
    }

    /**
     * Searches backward from the current iterator index of the history for the
     * previous command that starts with the string parameter. If text is empty
     * this behaves like previous().
     *
     * @param text Search string to match in the history
     * @return the matching history item or null
     */
    public Object previous(String text) {
        // if text is empty then get the previous history item
        if (text.equals("")) {
            // An empty text matches everything, so plain previous() is used.
            return previous();
        }

        // Return null while the history is loading
        if (!resetIteratorForPrevious()) {
            return null;
        }

        // Search backward for a string that matches the characters in text
        boolean foundMatch = false;
        String storage = "";
        while (foundMatch == false && fListIterator.hasPrevious()) {
            // Goes through previous() rather than the raw iterator, so fMostRecent follows each
            // scanned command and ends on the match.
            storage = (String) previous();
            if (storage.startsWith(text)) {
                foundMatch = true;
            }
        }

        // If there was no match, return null (and reset the next()/previous() iterator)
        if (!foundMatch) {
            storage = null;
            // With no match, the next navigation starts again from the end of the history.
            fMostRecent = -1;
        }

        // Return the matching history item

        return storage;
    }

    /**
     * Returns index of previous history command.
     *
     * @returns index into the command history vector of the previous command.
     */
    public int previousIndex() {
        if (!resetIterator()) {
            return ERROR;
        }

        return fListIterator.previousIndex();
    }

    /**
     * Not implemented! Throws an UnsupportedOperationException.
     */
    public void remove() {
        throw new UnsupportedOperationException("Unsupported");
    }

    /**
     * Removes the element at the specified position in this list.
     * Shifts any subsequent elements to the left (subtracts one from their indices).
     *
     * @param index the index of the element to removed.
     */
    public void remove(int index) {
        // Do nothing while the history is loading
        if (!resetIterator()) {
            // Does nothing while loading, so the list and the loader never change it at the same
            // time.
            return;
        }

        // If the last command is going to be removed reset fLastCommand to the
        // command before the last command.
        if (index == (fList.size() - 1)) {
            if (fList.size() > 1) {
                // Keeps duplicate suppression comparing against the new last entry. Example:
                // removing index 2 of [a, b, c] makes fLastCommand "b".
                fLastCommand = (String) fList.get(fList.size() - 2);
            } else {
                // Removing the only command leaves nothing to compare against.
                fLastCommand = "";
            }
        }

        // Remember the iterator position so it can be restored after the removal.
        int currentIndex = fListIterator.nextIndex();

        // Take the command from the list.
        fList.removeElementAt(index);
        // If the command that was removed is before the current index,
        // subtract 1 from the current index. Otherwise keep it the same.
        if (index < currentIndex) {
            // Keeps the same command next in line. Example: iterator before index 4, removing
            // index 2, new position 3.
            currentIndex--;
        }
        if (index < fMostRecent) {
            fMostRecent--;
        }
        // The old iterator cannot be reused after the Vector itself changed, so a new one is made
        // at the adjusted position.
        fListIterator = fList.listIterator(currentIndex);

        // If a listener is listening for removals from the history,
        // tell it that the command was removed from the history.
        if (fListener != null) {
            // Notify the listener of the removal.
            fListener.commandRemoved(index);
        }
    }

    /**
     * Removes all of the elements from this list.
     * The list will be empty after this call returns.
     */
    public void removeAll() {
        // Do nothing while the history is loading
        if (!resetIterator()) {
            return;
        }

        fLastCommand = "";
        fList.removeAllElements();
        // Sets fMostRecent to -1, so the next navigation builds a fresh iterator on the empty
        // list.
        reset();

        // If a listener is listening for removals from the history,
        // tell it that the commands were removed from the history.
        if (fListener != null) {
            // Notify the listener of the removal.
            fListener.allCommandsRemoved();
        }
    }

    //***************
    //* Iterator Methods
    //***************

    /**
     * Resets the ListIterator to the most recent item in the history.
     */
    public void reset() {
        // Only the marker changes; resetIterator() rebuilds the iterator on the next navigation
        // call.
        fMostRecent = -1;
    }

    /**
     * Resets the ListIterator to the top of the history, preparing it to traverse
     * the list from the top and going forward.
     * <p/>
     * NOTE: Useful in cases where the last entry in history is part of a multi line command.
     */
    void resetAtTop() {
        // -2 makes resetIterator() start the next traversal from index 0.
        fMostRecent = -2;
    }

    /**
     * Not implemented! Throws an UnsupportedOperationException.
     */
    public void set(Object o) {
        throw new UnsupportedOperationException("Unsupported");
    }

    //**********
    //* Private Helper Methods
    //**********
    private boolean resetIteratorForNext() {
        // Return false while the history is loading
        if (!resetIterator()) {
            // Returns false only while loading.
            return false;
        }

        // Check if the current command was the command last chosen from the history
        if ((fMostRecent == fListIterator.nextIndex()) && fListIterator.hasNext()) {
            // If so, step past it
            fListIterator.next();
        }
        // At this point the ListIterator should be set to the correct position.
        return true;
    }

    /**
     * After next() returned element k, the iterator is past k with previousIndex() == k. Stepping
     * back makes previous() return k-1 instead of k again.
     */
    private boolean resetIteratorForPrevious() {
        if (!resetIterator()) {
            return false;
        }

        // Check if the current item was the item last chosen from the history
        if ((fMostRecent == previousIndex()) && (fMostRecent >= 0)) {
            // If so, step back before it
            fListIterator.previous();
        }

        // At this point the ListIterator should be set to the correct position.
        return true;
    }

    /**
     * Only the -1 and -2 markers rebuild the iterator; any other fMostRecent keeps the current
     * position. Returns false only while loading.
     */
    private boolean resetIterator() {
        // Don't allow getting the iterator if the history is loading
        if (sHistoryLoading) {
            return false;
        }

        if (fMostRecent == -1) {
            // No recent selection, position the ListIterator at the end of the history
            fListIterator = fList.listIterator(fList.size());
        }

        else if (fMostRecent == -2) {
            // Reset the iterator to the front of the history
            fListIterator = fList.listIterator();
        }

        // At this point the ListIterator should be set to the correct position.
        return true;
    }
}
