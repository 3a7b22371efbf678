package com.mathworks.mde.explorer.actions;

import com.mathworks.mde.explorer.Explorer;
import com.mathworks.mde.explorer.ExplorerView;
import com.mathworks.mde.explorer.model.Document;
import com.mathworks.mde.explorer.model.DocumentContext;
import com.mathworks.mde.explorer.widgets.doctable.DocumentTable;

import java.util.List;
import java.util.Vector;

/**
 * One instance of this class contains a snapshot of Explorer state at a given time. The
 * state includes references to the Explorer components that are relevant to actions
 * (the current {@link ExplorerView view}, current {@link DocumentTable table}, etc) and
 * copies of transient states such as the current {@link #getSelection selection}.
 *
 */
final class ActionInput
{
    /**
     * The constructors fill these once, so later selection changes in the table are not seen. The
     * getters hand out copies, so callers cannot alter the snapshot.
     */
    private final List<Document> fSelection;
    private final int[] fSelectedRows;
    private final DocumentContext fContext;
    private final ExplorerView fView;

    /**
     * Snapshots whatever view is current in Explorer, together with Explorer's current context.
     */
    ActionInput()
    {
        final Explorer explorer = Explorer.getInstance();
        fContext = explorer.getCurrentContext();
        fView = explorer.getCurrentView();
        // A null row array is stored as empty, so getSelectedRows never returns null.
        fSelectedRows = fView.getTable().getSelectedRows() == null ? new int[0] : fView.getTable().getSelectedRows();
        fSelection = fView.getTable().getSelectedItems();
    }

    /**
     * Snapshots the given view. The context comes from that view's table rather than from
     * Explorer's current context.
     */
    ActionInput(ExplorerView view)
    {
        fContext = view.getTable().getContext();
        fView = view;
        fSelectedRows = fView.getTable().getSelectedRows() == null ? new int[0] : fView.getTable().getSelectedRows();
        fSelection = fView.getTable().getSelectedItems();
    }
    
    /**
     * Copies another snapshot. Its getters return copies, so the two do not share the selection
     * list or the row array.
     */
    ActionInput(ActionInput callingActionInput)
    {
        fContext = callingActionInput.getContext();
        fView = callingActionInput.getView();
        fSelectedRows = callingActionInput.getSelectedRows();
        fSelection = callingActionInput.getSelection();
    }

    /**
     * Returns the documents that were selected in the table. Notice that the returned list is a <em>copy</em> of the
     * selection; should the selection change, the returned list still reflects the selection at the time the method
     * was called.
     * 
     * @return returns a fresh (not backed by something else) modifiable list
     */
    public List<Document> getSelection()
    {
        return new Vector<Document>(fSelection);
    }

    public Document[] getSelectionArray()
    {
        final Document[] arr = new Document[fSelection.size()];
        fSelection.toArray(arr);
        return arr;
    }

    public int[] getSelectedRows()
    {
        return fSelectedRows.clone();
    }

    /**
     * @return filesystem backing for selected document(s)
     */
    public DocumentContext getContext()
    {
        return fContext;
    }

    /**
     * @return UI containing the selected document(s)
     */
    public ExplorerView getView()
    {
        return fView;
    }

    /**
     * @return visual representation of the selected document(s)'s backing filesystem
     */
    public DocumentTable getTable()
    {
        return fView.getTable();
    }

    /**
     * Unlike the fields, the open project is read at call time, not at snapshot time. The project
     * view counts as open only while a project is current; otherwise isProjectListView holds.
     */
    public boolean isOpenProjectView()
    {
        return getView().equals(Explorer.getInstance().getProjectView()) && Explorer.getInstance().getCurrentProject() != null;
    }

    public boolean isProjectListView()
    {
        return getView().equals(Explorer.getInstance().getProjectView()) && Explorer.getInstance().getCurrentProject() == null;
    }

    public boolean isCurrentFolderView()
    {
        return getView().equals(Explorer.getInstance().getCurrentDirectoryView());
    }
}
