/*
 * Shows a file set as a Swing MJTree over a FileSetTreeModel with a hidden root, and passes almost
 * every FileSetTree call straight to the JTree. Overrides of mouse and key handling compare the
 * selection before and after Swing processes an event and move the editor group's selection into
 * this editor. Entity-instance rows can be renamed in place through a validating text field that
 * refuses to commit invalid text. Expanding or collapsing resets the visible row count to the
 * current row count. A mouse-motion listener shows a hand cursor over the control part of
 * EntityControls rows. dispose undoes the model, right-click handler, data-transfer and tooltip
 * setup.
 */
package com.mathworks.mde.deploytool.filesetui;

import com.mathworks.mde.deploytool.DataTransferSupport;
import com.mathworks.mde.deploytool.model.EntityInstance;
import com.mathworks.mwswing.MJTree;
import com.mathworks.mwswing.validation.ValidatableTextField;
import com.mathworks.mwswing.validation.Validity;
import com.mathworks.widgets.grouptable.RightClickSelectionHandler;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.io.File;
import java.util.Arrays;

import javax.swing.DefaultCellEditor;
import javax.swing.JComponent;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.ToolTipManager;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.event.TreeSelectionListener;
import javax.swing.plaf.basic.BasicTreeUI;
import javax.swing.tree.DefaultTreeCellEditor;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreeCellEditor;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

/**
 * FileSetTree that shows the file set as a plain tree, without custom data for files.
 */
public class DefaultFileSetTree implements FileSetTree {
    private final FileSetEditor fEditor;
    private final FileSetTreeModel fModel;
    private final FileSetEditorGroup fGroup;
    private final MJTree fTree;
    private final RightClickSelectionHandler fRightClickSelectionHandler;

    public DefaultFileSetTree(final FileSetEditorGroup group, final FileSetEditor editor) {
        fEditor = editor;
        fGroup = group;
        fModel = new FileSetTreeModel(editor);
        fTree = new MJTree(fModel) {
            // A layout that honours minimum sizes therefore never shrinks the tree below the size
            // its rows ask for.
            public Dimension getMinimumSize() {
                // The minimum size is the preferred size.
                return getPreferredSize();
            }
            // Make sure that row heights are tall enough to accomodate any platform font.
            public void setRowHeight(int rowHeight) {
                // Row height is at least the font height plus 6 pixels. A font or its metrics that
                // are still null fall back to the requested height.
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
            
            // Only entity instances can be edited.
            public boolean isPathEditable(final TreePath path) {
                // Together with setEditable(true), this limits in-place renaming to EntityInstance
                // nodes. The editor's cast to EntityInstance relies on it.
                return path.getLastPathComponent() instanceof EntityInstance;
            }

            // Force the tree to update the group when a row is clicked on with the mouse.
            protected void processMouseEvent(MouseEvent me) {
                int[] rowsBefore = fTree.getSelectionModel().getSelectionRows();
                super.processMouseEvent(me);
                int[] rowsAfter = fTree.getSelectionModel().getSelectionRows();

                boolean refreshSelection = rowsBefore == null ^ rowsAfter == null;
                refreshSelection |= rowsBefore != null && !Arrays.equals(rowsBefore, rowsAfter);
                // Any left-button click refreshes, even if the selection did not change. Different
                // or differently-null selections refresh for any button.
                refreshSelection |= SwingUtilities.isLeftMouseButton(me);
                
                if (refreshSelection) {
                    if (!me.isControlDown() && !me.isShiftDown()) {
                        group.toggleSelectionInto(fEditor);
                    }
                }
            }
            
            // Force the tree to update the group when a row is selected with the keyboard.
            protected void processKeyEvent(KeyEvent ke) {
                // Unlike the mouse path, this one refreshes only when the selection actually
                // changed. Arrays.equals treats two null snapshots as equal, so those cause no
                // refresh.
                int[] rowsBefore = fTree.getSelectionModel().getSelectionRows();
                super.processKeyEvent(ke);
                int[] rowsAfter = fTree.getSelectionModel().getSelectionRows();
                
                if (rowsBefore == null ^ rowsAfter == null || !Arrays.equals(rowsBefore, rowsAfter)) {
                    // Meta is excluded as well as Ctrl and Shift, so keyboard selection that
                    // extends or toggles rows leaves the group's selection where it is.
                    if (!ke.isControlDown() && !ke.isMetaDown() && !ke.isShiftDown()) {
                        group.toggleSelectionInto(fEditor);
                    }
                }
            }
        };
        
        // Use a BasicTreeUI that paints no connecting lines.
        fTree.setUI(new BasicTreeUI() {
            protected void paintVerticalLine(Graphics g, JComponent c, int x, int top, int bottom) { /* NO OP */ }
            protected void paintHorizontalLine(Graphics g, JComponent c, int y, int left, int right) { /* NO OP */ }
        });

        // Registration lets the tree's renderer supply tooltips. dispose unregisters it.
        ToolTipManager.sharedInstance().registerComponent(fTree);

        fTree.setName(fEditor.getFileSet().getDefinition().getKey() + ".tree");
        // For example, a current row height of 18 asks for (int) 23.4 = 23. The override raises
        // this only if the font height plus 6 is larger.
        fTree.setRowHeight((int) (fTree.getRowHeight() * 1.3));
        fTree.setBorder(null);
        // With the root hidden, the model's top-level children become the first visible rows.
        fTree.setRootVisible(false);

        // Install the cell renderer and the cell editor.
        fTree.setCellRenderer(new FileSetCellRenderer(group, fEditor.getFileSet(), fTree).getTreeAdapter());
        // The editor's constructor casts the tree's current renderer to DefaultTreeCellRenderer,
        // so the renderer must be installed first.
        fTree.setCellEditor(new FileSetCellEditor());
        
        // In this mode, the tree allows editing on selected nodes that are editable.
        fTree.setEditable(true);
        // Interrupting an edit, for example by selecting another node, calls stopCellEditing
        // instead of cancelling. The validity check there then decides whether the edit is kept.
        fTree.setInvokesStopCellEditing(true);

        // Right click selection handler.
        fRightClickSelectionHandler = new RightClickSelectionHandler(fTree);
        
        // We must be able to both drop stuff onto and drag stuff out of nodes in the tree view.
        DataTransferSupport.installDragSupport(fEditor, fTree);
        // Drag support is installed on the tree, while drop support is installed only on the
        // editor.
        DataTransferSupport.installDropSupport(fEditor);

        // React to expansion/collapsing of folders so that we can adjust the
        // visibleRowCount of the tree appropriately.
        fTree.addTreeExpansionListener(new TreeExpansionListener() {
            public void treeExpanded(TreeExpansionEvent arg0) {
                // Matching the visible row count to the row count makes the tree's preferred
                // scrollable viewport cover every row currently shown.
                fTree.setVisibleRowCount(fTree.getRowCount());
            }

            public void treeCollapsed(TreeExpansionEvent arg0) {
                fTree.setVisibleRowCount(fTree.getRowCount());
            }
        });
        
        // Show a hand cursor while the mouse is over the entity controls of a row.
        fTree.addMouseMotionListener(new MouseMotionAdapter() {
            public void mouseMoved(final MouseEvent me) {
                Point p = me.getPoint();
                TreePath path = fTree.getPathForLocation((int) p.getX(), (int) p.getY());
                if (path != null && path.getLastPathComponent() instanceof EntityControls) {
                    EntityControls controls = (EntityControls) path.getLastPathComponent();
                    Rectangle bounds = fTree.getRowBounds(fTree.getRowForPath(path));
                    // The hand cursor covers only the part of the row from its left edge to the
                    // controls' preferred width. With bounds at x 20 and controls 60 wide, x
                    // values below 80 get the hand.
                    if (p.getX() < bounds.getX() + controls.getComponent().getPreferredSize().getWidth()) {
                        fTree.setCursor(java.awt.Cursor.getPredefinedCursor(java.awt.Cursor.HAND_CURSOR));
                    } else {
                        fTree.setCursor(java.awt.Cursor.getPredefinedCursor(java.awt.Cursor.DEFAULT_CURSOR));
                    }
                } else {
                    fTree.setCursor(java.awt.Cursor.getPredefinedCursor(java.awt.Cursor.DEFAULT_CURSOR));
                }
            }
        });
    }

    public void dispose() {
        // Each step undoes something the constructor set up, so none of these registrations
        // outlive the tree.
        fModel.dispose();
        fRightClickSelectionHandler.destroy();
        
        DataTransferSupport.uninstall(fTree);
        ToolTipManager.sharedInstance().unregisterComponent(fTree);
    }

    public JComponent getComponent() {
        return fTree;
    }

    public void addModelChangeListener(final ChangeListener listener) {
        // All four kinds of model change become one ChangeEvent. Because `this` here is the
        // anonymous listener, the event's source is that listener, not this FileSetTree.
        fModel.addTreeModelListener(new TreeModelListener() {
            public void treeNodesChanged(TreeModelEvent treeModelEvent) {
                listener.stateChanged(new ChangeEvent(this));
            }
    
            public void treeNodesInserted(TreeModelEvent treeModelEvent) {
                listener.stateChanged(new ChangeEvent(this));
            }
    
            public void treeNodesRemoved(TreeModelEvent treeModelEvent) {
                listener.stateChanged(new ChangeEvent(this));
            }
    
            public void treeStructureChanged(TreeModelEvent treeModelEvent) {
                listener.stateChanged(new ChangeEvent(this));
            }
        });
    }

    // FileSetTree interface
    public Object getRoot() {
        return fModel.getRoot();
    }

    public TreePath getPathForLocation(int x, int y) {
        // From here on the interface methods forward directly to the JTree or the model, so the
        // results follow standard JTree row and path rules.
        return fTree.getPathForLocation(x, y);
    }

    public int getRowForPath(final TreePath path) {
        return fTree.getRowForPath(path);
    }

    public TreePath getPathForRow(final int row) {
        return fTree.getPathForRow(row);
    }

    public Rectangle getRowBounds(final int row) {
        return fTree.getRowBounds(row);
    }
    
    public Rectangle getPathBounds(final TreePath path) {
        return fTree.getPathBounds(path);
    }

    public void startEditingAtPath(final TreePath path) {
        fTree.startEditingAtPath(path);
    }

    public void expandPath(final TreePath path) {
        fTree.expandPath(path);
    }

    public TreeSelectionModel getSelectionModel() {
        return fTree.getSelectionModel();
    }

    public int getChildCount(final Object parent) {
        return fModel.getChildCount(parent);
    }
    
    public int getRowCount() {
        return fTree.getRowCount();
    }

    public void setVisibleRowCount(final int visibleRowCount) {
        fTree.setVisibleRowCount(visibleRowCount);
    }

    public Object getChild(final Object parent, final int index) {
        return fModel.getChild(parent, index);
    }

    /**
     * This view has no per-file custom data widgets, so there is nothing to tell about a file
     * change.
     */
    public void fileChanged(final File file) {
    }
    
    public void addTreeSelectionListener(final TreeSelectionListener listener) {
        // Listeners attached here receive the JTree's own TreeSelectionEvents, including paths
        // under the hidden root.
        fTree.addTreeSelectionListener(listener);
    }
    
    /**
     * Tree cell editor that edits entities in a validating text field.
     */
    private class FileSetCellEditor extends DefaultTreeCellEditor {
        private DefaultEntityValidatable fValidatable;
        private ValidatableTextField fTextField;
        
        FileSetCellEditor() {
            // Swing's DefaultTreeCellEditor constructor calls createTreeCellEditor, so
            // fValidatable and fTextField are assigned during this super call. Because the two
            // fields have no initializers, those values are not overwritten afterwards.
            super(fTree, (DefaultTreeCellRenderer) fTree.getCellRenderer());
        }
        
        public Component getTreeCellEditorComponent(final JTree tree, final Object value,
                                                    final boolean selected, final boolean expanded, 
                                                    final boolean leaf, final int row) {
            // The row's node, not the passed value, selects the entity. The cast is backed by
            // isPathEditable allowing only EntityInstance paths.
            EntityInstance entity = (EntityInstance) fTree.getPathForRow(row).getLastPathComponent();
            // Set the entity ahead of time so the Validatable knows which entity we're editing.
            fValidatable.setEntityBeingEdited(entity);
            Component component = super.getTreeCellEditorComponent(tree, value, selected, expanded, leaf, row);
            // Show the entity's own icon while editing.
            editingIcon = entity.getDefinition().getIcon();
            return component;
        }
    
        protected TreeCellEditor createTreeCellEditor() {
            Border border = UIManager.getBorder("Tree.editorBorder");
            // The validatable is built against this editor's file set, and
            // getTreeCellEditorComponent tells it which entity is being edited before each edit
            // starts.
            fValidatable = new DefaultEntityValidatable(fEditor.getFileSet());
            fTextField = new ValidatableTextField(fValidatable);
            fTextField.setIconPaintingEnabled(false);
            fTextField.setBorder(border);
            DefaultCellEditor editor = new DefaultCellEditor(fTextField) {
                {
                    // Replace the default action so that enter only stops editing
                    // when the field is not invalid.
                    fTextField.removeActionListener(delegate);
                    fTextField.addActionListener(new ActionListener() {
                        public void actionPerformed(ActionEvent e) {
                            if (fTextField.getValidity() != Validity.INVALID) {
                                stopCellEditing();
                            }
                        }
                    });
                }
            };
            
            // A single click on an editable node is enough to start editing.
            editor.setClickCountToStart(1);
            
            return editor;
        }
        
        public boolean stopCellEditing() {
            // Only stop editing when the field is not invalid.
            return fTextField != null && fTextField.getValidity() != Validity.INVALID && super.stopCellEditing();
        }
    }
}
