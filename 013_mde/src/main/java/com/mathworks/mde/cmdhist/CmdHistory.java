/*
 * Holds one shared, ordered list of command strings and a cursor for walking backward and forward
 * through it, with optional prefix matching. The static initializer builds the single instance and
 * loads the stored history through CmdHistoryIO while sHistoryLoading is set; during loading, add
 * does not auto-save and the navigation methods return false, null or ERROR. fMostRecent holds the
 * index of the command last returned, or -1 for the end after the newest and -2 for the start, and
 * resetIterator turns these two markers into a fresh fListIterator. add filters, trims and appends
 * a command, counts it toward the save threshold and tells the one listener.
 */
package com.mathworks.mde.cmdhist;

import java.util.ListIterator;
import java.util.Vector;

public class CmdHistory implements ListIterator
{
    private int                 fMostRecent;
    private Vector              fList;
    private ListIterator        fListIterator;
    private int                 fCommandsAddedSinceLastSave;
    private String              fLastCommand;
    private static CmdHistory   sHistory;
    private HistoryChangedListener fListener;
    private static boolean          sHistoryLoading = false;

    /**
     * -3 differs from the markers -1 and -2 and from every valid index; nextIndex and
     * previousIndex return it while loading.
     */
    private static int ERROR = -3;

    static
    {
        // Initialize the command history
        sHistory = new CmdHistory();
        // The flag is set around the load so that add calls made by the loader don't trigger saves
        // and the iterator isn't built over a half-loaded list.
        sHistoryLoading = true;
        CmdHistoryIO.loadHistory();
        sHistoryLoading = false;
        sHistory.resetIterator();
    }

    private CmdHistory()
    {
        fMostRecent = -1;
        fList = new Vector(25, 10);
        fListIterator = null;
        // Starts at -1, so after n commands are loaded the counter reads n-1 until the first save
        // sets it to 0.
        fCommandsAddedSinceLastSave = -1;
        fLastCommand = "";

        reset();

    }


    Vector getHistoryCommands()
    {
        return fList;
    }

    /**
     * Method getSessionHistory
     * Get the current session's history commands only
     *
     * @return String[]
     */
    String[] getSessionHistory()
    {
        String currentCommand;

        Vector sessionHistoryCommands = new Vector();
        // Walks back from the newest command and stops at the first line starting with "%--",
        // which marks a session start; inserting at 0 keeps the original order, e.g. [a, %-- s, b,
        // c] gives [b, c], and with no marker the whole list comes back.
        for (int i = fList.size() - 1; i >= 0; i--) {
            currentCommand = ((String)fList.elementAt(i));
            if (currentCommand.startsWith("%--")) break;
            sessionHistoryCommands.insertElementAt(currentCommand, 0);
        }

        return (String[])sessionHistoryCommands.toArray(
                new String[sessionHistoryCommands.size()]);
    }


    /**
     * Method getAllHistory
     * Get all commands in the current command history
     *
     * @return String[]
     */
    String[] getAllHistory()
    {
        String[] ar = new String[fList.size()];
        return (String[])fList.toArray(ar);
    }


    /**
     * A limit of -1 turns saving off, and the counter is reset only when a save happens.
     */
    void save()
    {
        // If -1 is not specified for the length to in the preferences,
        // then save the history

        if (CmdHistoryPrefs.getNumCommandsToSave() != -1)
        {
            CmdHistoryIO.saveHistory();
            fCommandsAddedSinceLastSave = 0;
        }
    }

    /**
     * Keeps one listener only; a later call replaces an earlier one.
     */
    void addHistoryChangedListener(HistoryChangedListener l)
    {
        fListener = l;
    }

    public void add(Object o)
    {
        // A repeat of the previous raw input is dropped unless duplicates are saved, but "end" is
        // always kept.
        if ( !CmdHistoryPrefs.getSaveDuplicates()
             && fLastCommand.equals(o)
             && ! o.toString().trim().equals("end"))
            return;

        if ( ! CmdHistoryPrefs.getSaveExitQuit()
             && (o.equals("exit") || o.equals("quit")))
            return;

        // The list stores the trimmed text, while fLastCommand keeps the raw input (o must be a
        // String), so the duplicate check compares raw inputs.
        fList.add(o.toString().trim());
        fCommandsAddedSinceLastSave++;
        fLastCommand = (String)o;

        if ( ! sHistoryLoading)
        {
            int len = CmdHistoryPrefs.getNumCommandsToSave();

            // if it is -1, then don't save
            if ((len >= 0))
            {
                // Check if command take us to the file save point
                if (fCommandsAddedSinceLastSave >= len)
                {
                    save();
                }
            }
        }

        if (fListener != null)
        {
            fListener.commandAdded(fList.size() - 1);
        }
    }

    public static CmdHistory getInstance()
    {
        return sHistory;
    }

    /**
     * Reports no next element once the newest command, at the last index, was the one last
     * returned.
     */
    public boolean hasNext()
    {
        if (resetIterator() == false)
        {
            return false;
        }

        if(fMostRecent == fList.size()-1)
            return false;
        else
            return fListIterator.hasNext();
    }

    public boolean hasPrevious()
    {
        if (resetIterator() == false)
        {
            return false;
        }

        return fListIterator.hasPrevious();

    }



    /**
     * Returns "" when stepping past the newest command, which leaves an empty entry, and null
     * while loading.
     */
    public Object next()
    {
        if (resetIteratorForNext() == false)
        {
            return null;
        }

        if(fListIterator.hasNext() == false)
        {
            return "";
        }

        // The index is read before the iterator moves, so fMostRecent becomes the index of the
        // element returned.
        int mostRecent = nextIndex();
        if(mostRecent != ERROR)
            fMostRecent = mostRecent;
        return fListIterator.next();
    }

    /**
     * Searches forward for the first command starting with prefix and returns null if none
     * matches, leaving the iterator at the end with fMostRecent unchanged.
     */
    public Object next(String prefix)
    {
        if(prefix.equals(""))
            return next();

        if (resetIteratorForNext() == false)
        {
            return null;
        }

        boolean match = false;
        String  command = "";

        while(!match && fListIterator.hasNext())
        {
            command = (String)fListIterator.next();

            if(command.startsWith(prefix))
                match = true;
        }

        if(!match)
            command = null;
        else
        {
            // Stepping back puts nextIndex on the match, so fMostRecent records the matched
            // command's index.
            fListIterator.previous();
            int mostRecent = nextIndex();
            if(mostRecent != ERROR)
                fMostRecent = mostRecent;
        }

        return command;

    }

    public int nextIndex()
    {
        if (resetIterator() == false)
        {
            return ERROR;
        }
        return fListIterator.nextIndex();
    }

    /**
     * Returns null at the oldest command or while loading.
     */
    public Object previous()
    {
        if(resetIteratorForPrevious() == false)
            return null;

        if(fListIterator.hasPrevious() == false)
            return null;
                
        int mostRecent = previousIndex();
        if(mostRecent != ERROR)
            fMostRecent = mostRecent;
        return fListIterator.previous();
    }

    /**
     * Searches backward for the nearest older command starting with prefix; on a match it steps
     * forward once so that previousIndex equals the matched index.
     */
    public Object previous(String prefix)
    {
        if(prefix.equals(""))
            return previous();

        if(resetIteratorForPrevious() == false)
            return null;

        boolean match = false;
        String  command = "";

        while(!match && fListIterator.hasPrevious())
        {
            command = (String)fListIterator.previous();
            if(command.startsWith(prefix))
                match = true;
        }

        if(!match)
            command = null;
        else
        {
            fListIterator.next();
            int mostRecent = previousIndex();
            if(mostRecent != ERROR)
                fMostRecent = mostRecent;
        }

        return command;
    }


    public int previousIndex()
    {

        if (resetIterator() == false)
        {
            return ERROR;
        }

        return fListIterator.previousIndex();
    }


    public void remove()
    {
        throw (new UnsupportedOperationException("Unsupported"));
    }


    /**
     * Rebuilds the iterator so that it still points at the same element; e.g. with nextIndex 5,
     * removing index 2 gives a new iterator at 4, and removing index 7 keeps 5.
     */
    public void remove(int index)
    {
        if (resetIterator() == false)
        {
            return;
        }
        int currentPointer = fListIterator.nextIndex();

        fList.removeElementAt(index);

        // Do this after removing the element to make sure the value
        // of currentPointer is in bounds, i.e. 0 to historylength
        if(index < currentPointer)
            currentPointer--;
        fListIterator = fList.listIterator(currentPointer);
        if (fListener != null)
        {
            fListener.commandRemoved(index);
        }
    }


    /**
     * After clearing, reset makes the next navigation call start at the end of the empty list.
     */
    public void removeAll()
    {
        if (resetIterator() == false)
        {
            return;
        }

        fList.removeAllElements();
        reset();

        if (fListener != null)
        {
            fListener.allCommandsRemoved();
        }
    }

    /**
     * -1 puts the cursor after the newest command on the next navigation call.
     */
    public void reset()
    {
        fMostRecent = -1;
    }

    /**
     * -2 puts the cursor before the oldest command on the next navigation call.
     */
    void resetAtTop()
    {
        fMostRecent = -2;
    }

    public void set(Object o)
    {
        throw (new UnsupportedOperationException("Unsupported"));
    }

    /****************************************************************************
     *                          Helper Functions                                *
     ****************************************************************************/

    /**
     * resetIteratorForNext
     * This method reset the fListIterator to a position which allows
     * calling of next on the list iterator.
     * @return boolean
     */
    private boolean resetIteratorForNext()
    {

        // After previous returns index k, nextIndex is k, equal to fMostRecent, so the step below
        // skips it; e.g. previous returned 3, and next then returns 4 rather than 3 again.
        if (resetIterator() == false)
        {
            return false;
        }

        // Step past the most recently returned command
        if(fMostRecent == fListIterator.nextIndex() && fListIterator.hasNext())
            fListIterator.next();

        return true;
    }

    private boolean resetIteratorForPrevious()
    {
        if (resetIterator() == false)
        {
            return false;
        }


        // After next returns index k, previousIndex is k, so stepping back once makes previous
        // return k-1; there is no step when fMostRecent is 0.
        if(fMostRecent == previousIndex() && fMostRecent > 0)
            fListIterator.previous();


        return true;
    }


    /**
     * resetIterator
     * Private helper method to reset fListIterator
     */
    private boolean resetIterator()
    {
        if (sHistoryLoading)
        {
            return false;
        }
        else
        {
            // Only the two markers rebuild the iterator; a real index keeps the current iterator
            // so that its position carries over between calls.
            if (fMostRecent == -1)
            {
                fListIterator = fList.listIterator(fList.size());
            }
            else if (fMostRecent == -2)
            {
                fListIterator = fList.listIterator();
            }

            return true;
        }
    }
}
