package com.mathworks.toolbox.simulink.selectiondialog.customcomponents;

/**
 * A view of the items of a navigation list (a list of rows, or a grid of names): it is filled with the
 * data the engine sends, shows a wait state meanwhile, hands its selection over by item ids, finds the
 * first item whose name starts with what was typed, and sends its item command when the selection changes.
 */
public interface CustomListWidget {
    void populate(Object backEndData);

    int[] getSelectionData();

    void setSelectionData(int[] selection);

    void setWaitingState();

    void clearWaitingState();

    void locateMatchedSequence(String matchSequence);

    boolean isInColumnResizeMode(int x, int y);

    int[] getColumnWidthData();

    void setColumnWidthData(int[] widths);

    void setItemCommand(int command);
}
