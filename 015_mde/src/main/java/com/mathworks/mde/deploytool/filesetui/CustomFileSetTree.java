/*
 * Presents a file set as a JIDE HierarchicalTable. Each row's column-0 value stands for a
 * two-level TreePath of {root, value}, so callers written against FileSetTree (paths, bounds,
 * selection) can work with a flat table. Expanding a File row makes the component factory build a
 * CustomDataWrapper, which hosts a per-file widget whose class name comes from the file set
 * definition and writes the widget's data back to the file set as XML. The File-to-wrapper map is
 * shared by the factory, fileChanged and dispose. Expansion state is read from the file set at
 * construction and written back on every later expand or collapse.
 */
package com.mathworks.mde.deploytool.filesetui;

import com.jidesoft.grid.HierarchicalTable;
import com.jidesoft.grid.HierarchicalTableComponentFactory;
import com.mathworks.matlab.api.deploytool.FileDataWidget;
import com.mathworks.matlab.api.deploytool.ProjectComponentWithSelection;
import com.mathworks.matlab.api.deploytool.XmlReader;
import com.mathworks.mde.deploytool.DataTransferSupport;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.util.Converter;
import com.mathworks.widgets.grouptable.RightClickSelectionHandler;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

public class CustomFileSetTree implements FileSetTree {
    private final FileSetEditor fEditor;
    private final FileSetEditorGroup fGroup;
    private final HierarchicalTable fTable;
    private final FileSetTreeModel fTreeModel;
    private final SelectionModelAdapter fSelectionModelAdapter;
    private final RightClickSelectionHandler fRightClickSelectionHandler;
    /**
     * Holds wrappers only for rows whose child component currently exists: the factory adds an
     * entry and destroyChildComponent removes it. fileChanged and dispose read this map inside
     * Runnables passed to runOnEventDispatchThread.
     */
    private final Map<File, CustomDataWrapper> fCustomDataWrappers;
    
    public CustomFileSetTree(final FileSetEditorGroup group,
                             final FileSetEditor editor) {
        fEditor = editor;
        fGroup = group;
        fTreeModel = new FileSetTreeModel(editor);
        fCustomDataWrappers = new HashMap<File, CustomDataWrapper>();
        
        fTable = new HierarchicalTable(new TableAdapter(fTreeModel)) {
            // Rows are at least the font height plus 6 pixels. For example, a requested height of
            // 0 with a 16-pixel font gives 22. If the font or its metrics are not yet available,
            // the requested value is used as is.
            public void setRowHeight(int rowHeight) {
                final Font font = this.getFont();
                if (font != null) { 
                    final FontMetrics fm = this.getFontMetrics(font);
                    if (fm != null) {
                        super.setRowHeight(Math.max(rowHeight, fm.getHeight() + 6));
                        return;
                    }
                }
                super.setRowHeight(rowHeight);
            }
            // Force the table to update the group when a row is clicked on with the mouse.
            protected void processMouseEvent(MouseEvent me) {
                // Selection rows are read before and after the table handles the event, so the
                // change the click made can be detected.
                int[] rowsBefore = CustomFileSetTree.this.getSelectionModel().getSelectionRows();
                super.processMouseEvent(me);
                int[] rowsAfter = CustomFileSetTree.this.getSelectionModel().getSelectionRows();
                
                // The XOR catches the case where exactly one snapshot is null. The next line
                // catches different rows, and any left-button click forces a refresh even when the
                // selection is unchanged. A right click on an already selected row {2} leaves {2},
                // so it does not refresh.
                boolean refreshSelection = rowsBefore == null ^ rowsAfter == null;
                refreshSelection |= rowsBefore != null && !Arrays.equals(rowsBefore, rowsAfter);
                refreshSelection |= SwingUtilities.isLeftMouseButton(me);
                
                if (refreshSelection) {
                    // Ctrl and Shift clicks extend the selection, so the group is not told to move
                    // its selection to this editor.
                    if (!me.isControlDown() && !me.isShiftDown()) {
                        group.toggleSelectionInto(fEditor);
                    }
                }
            }
        };
        
        fTable.setName(fEditor.getFileSet().getDefinition().getKey() + ".tree");
        fTable.setPaintMarginBackground(false);
        // A height of 0 goes through the override above, so the row height becomes exactly the
        // font height plus 6 once metrics exist.
        fTable.setRowHeight(0);
        
        fTable.setDefaultCellRenderer(new FileSetCellRenderer(group,
                                                              editor.getFileSet(),
                                                              fTable).getTableAdapter());
        fTable.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);

        fTable.setHierarchicalColumn(0);
        fTable.setSingleExpansion(true);

        fTable.setComponentFactory(new HierarchicalTableComponentFactory() {
            public Component createChildComponent(HierarchicalTable table, Object item, int row) {
                // The row is resolved through getPathForRow, and the cast assumes only File rows
                // are expanded. expandPath and the restore loop below only expand rows found from
                // File values.
                File file = (File) getPathForRow(row).getLastPathComponent();
                CustomDataWrapper wrapper = new CustomDataWrapper(file);
                fCustomDataWrappers.put(file, wrapper);
                return wrapper;
            }

            public void destroyChildComponent(HierarchicalTable table, Component component, int row) {
                // The map entry is removed by the wrapper's file before the wrapper is disposed,
                // so fileChanged can no longer reach a disposed widget.
                fCustomDataWrappers.remove(((CustomDataWrapper) component).getFile());
                ((CustomDataWrapper) component).dispose();
            }
        });
        
        // The adapter exposes the table's row-based ListSelectionModel as a TreeSelectionModel.
        // Each conversion goes through the linear scan in getRowForPath or through getPathForRow.
        fSelectionModelAdapter = new SelectionModelAdapter(fTable.getSelectionModel(),
                                                           new Converter<TreePath, Integer>() {
                                                                public Integer convert(TreePath input) {
                                                                    return getRowForPath(input);
                                                                }
                                                           },
                                                           new Converter<Integer, TreePath>()  {
                                                                public TreePath convert(Integer input) {
                                                                    return getPathForRow(input);
                                                                }
                                                           }
        );
        
        // We must be able to both drop stuff onto and drag stuff out of nodes in the tree view.
        DataTransferSupport.installDragSupport(fEditor, this);
        DataTransferSupport.installDropSupport(fEditor);
        // Drop support is installed both on the editor and on the table itself.
        DataTransferSupport.installDropSupport(fEditor, fTable);

        // Restore the expansion state of the custom data rows.
        for (File file : editor.getFileSet().getFiles()) {
            if (editor.getFileSet().isCustomDataExpanded(file)) {
                int row = getRowForPath(new TreePath(new Object[]{file}));
                if (row > -1) {
                    fTable.expandRow(row);
                }
            }
        }

        fTable.addTreeExpansionListener(new TreeExpansionListener() {
            public void treeExpanded(TreeExpansionEvent event) {
                toggle(event, true);
            }

            public void treeCollapsed(TreeExpansionEvent event) {
                toggle(event, false);
            }
            
            private void toggle(TreeExpansionEvent event, boolean expand) {
                // The event's path may hold a row number instead of the actual path.
                TreePath path = event.getPath();
                // The row number is mapped back to a real {root, value} path. Only File values
                // have their expansion flag stored.
                if (path.getLastPathComponent() instanceof Integer) {
                    int row = (Integer) event.getPath().getLastPathComponent();
                    path = getPathForRow(row);
                }
                if (path.getLastPathComponent() instanceof File) {
                    fEditor.getFileSet().setCustomDataExpanded((File) path.getLastPathComponent(), expand);
                }
            }
        });

        // Kept in a field so dispose can destroy it.
        fRightClickSelectionHandler = new RightClickSelectionHandler(fTable);
    }

    public void dispose() {
        // Dispose of the CustomDataWrapper instances on the EDT.
        MJUtilities.runOnEventDispatchThread(new Runnable() {
            public void run() {
                fRightClickSelectionHandler.destroy();
                DataTransferSupport.uninstall(fEditor.getComponent());
                
                for (Iterator i = fCustomDataWrappers.values().iterator(); i.hasNext(); ) {
                    CustomDataWrapper wrapper = (CustomDataWrapper) i.next();
                    wrapper.dispose();
                }
                fCustomDataWrappers.clear();
                DataTransferSupport.uninstall(fTable);
                DataTransferSupport.uninstall(fEditor.getComponent());
            }
        });
    }

    public JComponent getComponent() {
        return fTable;
    }

    public void addModelChangeListener(final ChangeListener listener) {
        // Every kind of model event becomes one ChangeEvent whose source is this tree. Nothing
        // from the TreeModelEvent is passed on.
        fTreeModel.addTreeModelListener(new TreeModelListener() {
            public void treeNodesChanged(TreeModelEvent e) {
                listener.stateChanged(new ChangeEvent(CustomFileSetTree.this));
            }

            public void treeNodesInserted(TreeModelEvent e) {
                listener.stateChanged(new ChangeEvent(CustomFileSetTree.this));
            }

            public void treeNodesRemoved(TreeModelEvent e) {
                listener.stateChanged(new ChangeEvent(CustomFileSetTree.this));
            }

            public void treeStructureChanged(TreeModelEvent e) {
                listener.stateChanged(new ChangeEvent(CustomFileSetTree.this));
            }
        });
    }

    // FileSetTree interface
    public Object getRoot() {
        return fTreeModel.getRoot();
    }

    /**
     * Any column counts as a hit, not only the hierarchical one. The returned path holds that
     * cell's value, and the result is null when the point is outside every row or column.
     */
    public TreePath getPathForLocation(int x, int y) {
        Point location = new Point(x, y);
        
        int rowIndex = fTable.rowAtPoint(location);
        int columnIndex = fTable.columnAtPoint(location);

        if (rowIndex != -1 && columnIndex != -1) {
            Object cell = fTable.getValueAt(rowIndex, columnIndex);
            return new TreePath(new Object[] {getRoot(), cell});
        }
        
        return null;
    }

    public int getRowForPath(final TreePath path) {
        // A linear scan compares each row's column-0 value with the path's last component. The
        // first equal row wins, and -1 means no row matched.
        for (int i = 0; i < fTable.getRowCount(); i++) {
            if (((Object) fTable.getValueAt(i, 0)).equals(path.getLastPathComponent())) {
                return i;
            }
        }
        
        return -1;
    }

    public TreePath getPathForRow(final int row) {
        // For -1 or a row past the end the result is null. Any other row becomes {root, column-0
        // value}.
        if (row == -1 || row >= getRowCount()) {
            return null;
        }
        
        return new TreePath(new Object[] {getRoot(), fTable.getValueAt(row, 0)});
    }
    
    public Rectangle getRowBounds(final int row) {
        // The bounds come from the column-0 cell, including intercell spacing. Negative rows, such
        // as -1 from getRowForPath, give null.
        return row < 0 ? null : fTable.getCellRect(row, 0, true);
    }

    public Rectangle getPathBounds(final TreePath path) {
        return getRowBounds(getRowForPath(path));
    }

    public void startEditingAtPath(TreePath path) {
        // In-place editing is not offered by this view, so callers must not start it.
        throw new UnsupportedOperationException();
    }

    public void expandPath(final TreePath path) {
        // Only File paths are expanded, because only those rows get a custom data child component.
        if (path.getLastPathComponent() instanceof File) {
            final int row = getRowForPath(path);

            if (row > -1) {
                fTable.expandRow(row);
            }
        }
    }

    public TreeSelectionModel getSelectionModel() {
        return fSelectionModelAdapter;
    }

    public int getChildCount(Object entity) {
        return fTreeModel.getChildCount(entity);
    }

    public int getRowCount() {
        return fTable.getRowCount();
    }

    public void setVisibleRowCount(int rowCount) {
        // No-op
    }

    public Object getChild(Object entityInstance, int i) {
        return fTreeModel.getChild(entityInstance, i);
    }

    public void fileChanged(final File file) {
        // The call is forwarded on the event dispatch thread, and only if the file's row currently
        // has a wrapper.
        MJUtilities.runOnEventDispatchThread(new Runnable() {
            public void run() {
                CustomDataWrapper wrapper = fCustomDataWrappers.get(file);
                if (wrapper != null) {
                    wrapper.fileChanged();
                }
            }
        });
    }
    
    /**
     * Hosts a <code>FileDataWidget</code> and stores its data in the file set whenever it changes.
     */
    private class CustomDataWrapper extends MJPanel {
        private final File iFile;
        private FileDataWidget iWidget;
        private ChangeListener iListener;
        
        CustomDataWrapper(File file) {
            iFile = file;
            
            // The widget is created by reflection: the named class must implement FileDataWidget
            // and have a public constructor taking a File. Any failure, including a missing class,
            // a missing constructor or a failed cast, is rethrown as IllegalStateException with
            // the cause attached.
            String clazz = fEditor.getFileSet().getDefinition().getCustomDataWidgetClassName();
            try {
                iWidget = (FileDataWidget) Class.forName(clazz).getConstructor(File.class).newInstance(file);
                
                if (iWidget instanceof ProjectComponentWithSelection) {
                    // Widgets that carry their own selection join the editor's group. dispose
                    // removes them again.
                    fGroup.addChild(fEditor, (ProjectComponentWithSelection) iWidget);
                }
                
                iListener = new ChangeListener() {
                    public void stateChanged(ChangeEvent e) {
                        // Every widget change replaces the file's stored custom data with the
                        // widget's XML. The cast assumes getData returns an XmlReader.
                        fEditor.getFileSet().setCustomData(file, ((XmlReader) iWidget.getData()).getXML());
                    }
                };
                iWidget.addChangeListener(iListener);
                
                // The listener is attached before the stored data is loaded, so any change event
                // fired while loading also writes the data back. Null stored data leaves the
                // widget in its initial state.
                XmlReader data = fEditor.getFileSet().getCustomData(file);
                if (data != null) {
                    iWidget.setData(data);
                }
                
                setLayout(new BorderLayout(0, 0));
                add(iWidget.getComponent());
            } catch (Exception e) {
                throw new IllegalStateException("Could not instantiate custom data widget class: '" + clazz + "'. Please " +
                                                "ensure that it is a public class implementing " + FileDataWidget.class.getSimpleName() + " and has a " +
                                                "public constructor that takes a " + File.class.getSimpleName() + " parameter.", e);
            }
        }
        
        File getFile() {
            return iFile;
        }
        
        void fileChanged() {
            iWidget.fileChanged();
        }
        
        public void dispose() {
            // Registration steps from the constructor are undone before the widget itself is
            // disposed.
            if (iWidget instanceof ProjectComponentWithSelection) {
                fGroup.removeChild(fEditor, (ProjectComponentWithSelection) iWidget);
            }
            iWidget.removeChangeListener(iListener);
            iWidget.dispose();
        }
    }
}
