package com.mathworks.mde.cmdhist;

/**
 * Interface HistoryChangedListener
 * This interface defines the callback methods need to notify listeners
 * of changes in the command history.
 */
public interface HistoryChangedListener
{
    /**
     * index is the new command's list position, always the last.
     */
    public void commandAdded(int index, boolean loading);

    public void commandRemoved(int index);

    public void allCommandsRemoved();
}
