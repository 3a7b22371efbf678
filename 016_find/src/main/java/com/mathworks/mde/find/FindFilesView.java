/*
 * Defines the calls a running Find Files search uses to update its user interface: errors, begin
 * and finish, result rows, labels, cursor and button resets, and Look In choices.
 */
package com.mathworks.mde.find;

import java.util.Vector;

public interface FindFilesView {
    public void showError(String errorMessage);

    public void beginFind();

    public void addToResultsTable(String[] searchResult);

    public void setSearchLabel(String searchLabelText);

    public void setResultsLabel(String resultsLabelText, Vector<Object> foldersSearched);

    public void finishFind();

    public void setMouseCursorToDefault();

    public void replaceStopButtonWithFindButton();

    public void addToLookInComboBox(String lookInChoice, boolean swapPanels);

    public void adjustEditorLookIns(boolean includeEditorOptions);

}
