/*
 * Shows the rows of a GroupingTableModel in a JIDE TreeTable, installing itself into that model
 * and delegating grouping, sorting, filtering, column visibility and selection queries to it.
 * Mouse listeners on the body and header build popup menus whose actions call the model's group,
 * ungroup, collapseAll, hide and show, and a left click on a header sorts by that column. Each
 * selection-model change is forwarded to registered listeners as the model's list of selected
 * items. Press, release and drag handling keeps a multi-row selection intact so it can be dragged,
 * and cut, copy and paste go through a TransferController. When appearance focus is lost, the
 * selection colours switch to unfocused ones, and they are restored when it is gained.
 */
package com.mathworks.mde.explorer.widgets.grouptable;

import com.jidesoft.grid.TreeExpandablePanel;
import com.jidesoft.grid.TreeTable;
import com.jidesoft.grid.TreeTableCellRenderer;
import com.jidesoft.plaf.UIDefaultsLookup;
import com.mathworks.mde.explorer.ExplorerResources;
import com.mathworks.mde.explorer.widgets.grouptable.transfer.ReceiveHandler;
import com.mathworks.mde.explorer.widgets.grouptable.transfer.SendHandler;
import com.mathworks.mde.explorer.widgets.grouptable.transfer.TransferController;
import com.mathworks.mwswing.AppearanceFocusDispatcher;
import com.mathworks.mwswing.AppearanceFocusEvent;
import com.mathworks.mwswing.AppearanceFocusListener;
import com.mathworks.mwswing.ColorUtils;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJCheckBoxMenuItem;
import com.mathworks.mwswing.MJMenuItem;
import com.mathworks.mwswing.MJPopupMenu;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.mwswing.MouseUtils;
import com.mathworks.mwswing.table.SortedTable;
import com.mathworks.util.PlatformInfo;
import com.mathworks.util.Predicate;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.dnd.MouseDragGestureRecognizer;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.text.MessageFormat;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JViewport;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

/**
 * Custom table which expects to be backed by a GroupingTableModel (or a
 * subclass of)
 */
public class GroupingTable<T> extends TreeTable implements SortedTable
{
    /**
     * Backing model: row contents, header detection (a null item), sorting, grouping and selected
     * items all come from it.
     */
    private final GroupingTableModel<T> fModel;
    /**
     * Receives the model's selected items on every selection-model change; notification iterates
     * over a copy, so a listener may add or remove listeners while being notified.
     */
    private final List<GroupingTableSelectionListener<T>> fSelectionListeners;
    private final GroupingTableLayoutManager<T> fLayoutManager;
    /**
     * Does all cut, copy and paste work; the send and receive handlers added through this table
     * are registered on it.
     */
    private final TransferController fTransferController;

    /**
     * Single cell editor shared by every column, built lazily by getDefaultEditor; it stays null
     * until that method finds a column with an editor, and getEditorTextField depends on it being
     * set.
     */
    private PairingEditorWrapper fEditor;

    /**
     * Original selection colours, saved while the table lacks appearance focus; a non-null value
     * means the unfocused colours are currently applied.
     */
    private Color fSaveSelectionBackground;
    private Color fSaveSelectionForeground;
    /**
     * Most recently added drag gesture recognizer; left-button drag events are handed to it
     * directly instead of going through normal motion dispatch.
     */
    private MouseDragGestureRecognizer fDragListener;
    /**
     * True only while processMouseEvent dispatches a press on an already selected row of a
     * multi-row selection; changeSelection ignores every change while it is set.
     */
    private boolean fIsSelectionLocked;
    /**
     * Row whose selection change was suppressed on press, applied on the following release; -1
     * means nothing is pending.
     */
    private int fSuppressedIndex = -1;

    public GroupingTable(GroupingTableModel<T> model,  GroupingTableLayoutManager<T> layoutManager)
    {
        super(model);
        fLayoutManager = layoutManager;
        fSelectionListeners = new LinkedList<GroupingTableSelectionListener<T>>();

        fModel = model;
        fModel.install(this);

        setShowHorizontalLines(false);
        setGridColor(new Color(239, 239, 239));
        setShowTreeLines(false);
        // No per-level indent; paintFocus and paintBackground compute their x offset as level
        // times getIndent(), so with this setting both always start at x 0.
        setIndent(0);
        setAutoscrolls(true);

        // Sorting is driven by the model instead: a left click on the header calls fModel.sort,
        // and getSortColumn/getSortDirection read it back.
        setSortable(false);

        fTransferController  = new TransferController<T>(this);

        addMouseListener(new MouseAdapter()
        {
            public void mouseClicked(final MouseEvent e)
            {
                // Double clicks are ignored here, so neither header-row branch below acts on them.
                if (MouseUtils.isDoubleClickEvent(e))
                {
                    return;
                }

                // Keys of getGroupRows are the row indices of group header rows; each header's hit
                // area starts at column 0's rectangle and runs the full table width, so a click in
                // any column of that row counts. Example: a header at row 3 with cell rect x=0,
                // y=60, height 20 gives the area (0, 60, getWidth(), 20).
                for (Map.Entry rowColumnEntry : fModel.getGroupRows().entrySet())
                {
                    Rectangle groupHeaderRect = getCellRect((Integer) rowColumnEntry.getKey(), 0, true);
                    Rectangle checkArea = new Rectangle((int) groupHeaderRect.getX(), (int) groupHeaderRect.getY(), getWidth(), (int) groupHeaderRect.getHeight());
                    if (checkArea.contains(e.getPoint()))
                    {
                        if (SwingUtilities.isRightMouseButton(e))
                        {
                            MJPopupMenu popup = new MJPopupMenu();

                            popup.add(new MJAbstractAction(ExplorerResources.getString("table.collapseAll")) {
                                public void actionPerformed(final ActionEvent e)
                                {
                                    fModel.collapseAll();
                                }});

                            popup.add(new MJAbstractAction(ExplorerResources.getString("table.stopGrouping")) {
                                public void actionPerformed(final ActionEvent e)
                                {
                                    fModel.ungroup();
                                }});

                            popup.addSeparator();

                             // Adds one checkbox per grouping mode of every column, with the
                             // active mode checked.
                             for (final Component menuItem : getGroupingMenuItems())
                             {
                                 popup.add(menuItem);
                             }

                             popup.show(GroupingTable.this, e.getX(), e.getY());
                             return;
                        }
                        else if (SwingUtilities.isLeftMouseButton(e))
                        {
                            // A left click on a header row only ends the loop; no further rows are
                            // checked.
                            return;
                        }
                    }
                }
            }
        });

        getSelectionModel().setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);

        getSelectionModel().addListSelectionListener(new ListSelectionListener()
        {
            public void valueChanged(final ListSelectionEvent e)
            {
                // Fetched once per event and shared by all listeners, so each listener sees the
                // same list.
                List<T> selectedObjects = fModel.getSelectedItems();

                for (GroupingTableSelectionListener<T> listener : new Vector<GroupingTableSelectionListener<T>>(fSelectionListeners))
                {
                    listener.valueChanged(selectedObjects);
                }
            }
        });


       getTableHeader().addMouseListener(new MouseAdapter()
        {
            public void mouseReleased(final MouseEvent event)
           {
                // Restores the column dragging that a popup-triggering press turned off.
                getTableHeader().setReorderingAllowed(true);
            }

            public void mousePressed(final MouseEvent event)
            {
                // getColumnIndexAtX gives -1 when x is beyond the last column, and
                // convertColumnIndexToModel passes a negative index through unchanged, so -1 means
                // the press missed every column.
                int index = convertColumnIndexToModel(getColumnModel().getColumnIndexAtX(event.getX()));
                if (index != -1)
                {
                    final GroupingTableColumn<T> column = fModel.getColumn(index);

                    // On the Mac the platform popup trigger decides; on other platforms any
                    // right-button press opens the menu.
                    if (MJUtilities.isMacintoshPopupTrigger(event) || (!PlatformInfo.isMacintosh() && SwingUtilities.isRightMouseButton(event)))
                    {
                        // Disables reordering and clears the dragged column so this right-button
                        // press cannot start a column drag while the popup is open; mouseReleased
                        // turns reordering back on.
                        getTableHeader().setReorderingAllowed(false);
                        getTableHeader().setDraggedColumn(null);

                        MJPopupMenu popupMenu = new MJPopupMenu();

                        for (GroupingMode groupingMode : column.getGroupingModes())
                        {
                            // Skips the mode this column is already grouped by, compared by key;
                            // the null check keeps this from calling equals with no grouping
                            // active.
                            if (fModel.getGroupColumn() != null && column.equals(fModel.getGroupColumn()) && fModel.getGroupMode().getKey().equals(groupingMode.getKey()))
                            {
                                continue;
                            }

                            popupMenu.add(new MJAbstractAction(MessageFormat.format(ExplorerResources.getString("table.groupBy"), groupingMode.getName())) {
                                public void actionPerformed(final ActionEvent e)
                                {
                                    fModel.group(column, groupingMode);
                                }});
                        }

                        // A column with no grouping modes still shows a disabled "group by" entry,
                        // labelled with the column name instead of a mode name.
                        if (column.getGroupingModes().size() == 0)
                        {
                            MJMenuItem noGroupItem = new MJMenuItem(MessageFormat.format(ExplorerResources.getString("table.groupBy"), column.getName()));
                            noGroupItem.setEnabled(false);
                            popupMenu.add(noGroupItem);
                        }

                        // Stop grouping is offered only while some column is grouped.
                        if (fModel.getGroupColumn() != null)
                        {
                            popupMenu.add(new MJAbstractAction(ExplorerResources.getString("table.stopGrouping")) {
                                public void actionPerformed(final ActionEvent e)
                                {
                                    fModel.ungroup();
                                }});
                        }

                        popupMenu.addSeparator();

                        // One checkbox per column shows its visibility; the action reads the
                        // model's visibility at click time rather than the checkbox state, so it
                        // always toggles the column's current state.
                        for (final GroupingTableColumn columnToHide : fModel.getAllColumns())
                        {
                            MJCheckBoxMenuItem hideColumn = new MJCheckBoxMenuItem(columnToHide.getName());
                            hideColumn.setSelected(fModel.isColumnVisible(columnToHide));
                            hideColumn.addActionListener(new ActionListener()
                            {
                                public void actionPerformed(ActionEvent e)
                                {
                                    if (fModel.isColumnVisible(columnToHide))
                                    {
                                        fModel.hide(columnToHide);
                                    }
                                    else
                                    {
                                        fModel.show(columnToHide);
                                    }
                                }
                            });
                            popupMenu.add(hideColumn);
                        }

                        Point eventPoint = new Point(event.getPoint());
                        popupMenu.show(event.getComponent(), (int) eventPoint.getX(), (int) eventPoint.getY());
                    }
                }
            }

            public void mouseClicked(final MouseEvent event)
            {
                int index = convertColumnIndexToModel(getColumnModel().getColumnIndexAtX(event.getX()));
                // The popup trigger is excluded so a Mac control-click, which opens the menu, does
                // not also sort.
                if (index != -1 && SwingUtilities.isLeftMouseButton(event) && !MJUtilities.isMacintoshPopupTrigger(event))
                {
                    fModel.sort(fModel.getColumn(index));
                }
            }
        });

        // The dispatcher turns the table's focus events into appearance focus events, which
        // TableAppearanceFocusListener handles by swapping selection colours.
        AppearanceFocusDispatcher dispatcher = new AppearanceFocusDispatcher();
        dispatcher.addAppearanceFocusListener(new TableAppearanceFocusListener());
        addFocusListener(dispatcher);
    }

    public void addSendHandler(final SendHandler<T> sendHandler)
    {
        fTransferController.addSendHandler(sendHandler);
    }

    public void addReceiveHandler(final ReceiveHandler<T> receiveHandler)
    {
        fTransferController.addReceiveHandler(receiveHandler);
    }

    public GroupingTableLayoutManager<T> getLayoutManager()
    {
        return fLayoutManager;
    }

    public JTextField getEditorTextField()
    {
        return fEditor.getTextField();
    }

    // Close the editor once editing stops.
    public void setEditingRow(final int row)
    {
        super.setEditingRow(row);
        if (row == -1 && fEditor != null)
        {
            fEditor.close();
            // Refresh layout and paint once the editor has been closed.
            revalidate();
            repaint();
        }
    }

    public void addMouseListener(final MouseListener l)
    {
        super.addMouseListener(l);
        // Every MouseDragGestureRecognizer added is remembered, and a later one replaces an
        // earlier one.
        if (l instanceof MouseDragGestureRecognizer)
        {
            fDragListener = (MouseDragGestureRecognizer)l;
        }
    }

    public void removeMouseListener(final MouseListener l)
    {
        super.removeMouseListener(l);
        // Forgets the recognizer only when that exact listener is removed.
        if (l == fDragListener)
        {
            fDragListener = null;
        }
    }

    protected void processMouseMotionEvent(final MouseEvent event)
    {
        // Left-button drags bypass super, so registered mouse motion listeners never see them; all
        // other motion events are dispatched normally.
        if (fDragListener != null
            && event.getID() == MouseEvent.MOUSE_DRAGGED
            && SwingUtilities.isLeftMouseButton(event))
        {
            fDragListener.mouseDragged(event);
        }
        else
        {
            super.processMouseMotionEvent(event);
        }
    }

    public void changeSelection(int rowIndex,
                                int columnIndex,
                                boolean toggle,
                                boolean extend)
    {
        // While a press on a selected row is in progress the change is dropped, leaving the
        // existing multi-row selection as it is.
        if (!fIsSelectionLocked)
        {
            super.changeSelection(rowIndex, columnIndex, toggle, extend);
        }
    }

    protected void processMouseEvent(final MouseEvent event)
    {
        if (fDragListener != null){
            int id = event.getID();
            if (id == MouseEvent.MOUSE_PRESSED)
            {
                // Keep a multi-row selection intact when pressing on an already selected row,
                // so that it can be dragged.
                int rowIndex = rowAtPoint(new Point(event.getX(), event.getY()));
                // Example: rows 2, 3 and 5 are selected and the left button is pressed on row 3,
                // so the selection is locked and 3 is remembered; a press on row 4 is not on a
                // selected row, so it selects normally.
                if ((event.getModifiers() & MouseEvent.BUTTON1_MASK) != 0 && getSelectedRows().length > 1 && isRowSelected(rowIndex))
                {
                    fIsSelectionLocked = true;
                    fSuppressedIndex = rowIndex;
                }
                else
                {
                    fSuppressedIndex = -1;
                }
            }
            else if (id == MouseEvent.MOUSE_RELEASED && fSuppressedIndex != -1)
            {
                // Apply the selection change that was suppressed on press.
                MJUtilities.handleMouseReleased(event,
                    fSuppressedIndex,
                    getSelectionModel());
                fSuppressedIndex = -1;
            }
        }

        // Listeners run with the lock still set, so any selection change they request on this
        // press is ignored; the lock is cleared right after, so it only affects this one event.
        super.processMouseEvent(event);
        fIsSelectionLocked = false;
    }

    /**
     * The column class is ignored and the same editor is returned for every class. The loop checks
     * all columns, so if several have editors the last one wins and the editors created before it
     * are dropped. The result is null when no column has an editor.
     */
    public synchronized TableCellEditor getDefaultEditor(final Class<?> columnClass)
    {
        // The editors are only looked up once; a single editor is expected,
        // which the PairingEditorWrapper takes care of.
        if (fEditor == null)
        {
            for (GroupingTableColumn<T> column : fModel.getAllColumns())
            {
                if (column.getEditor() != null)
                {
                    CloseableEditor theEditor = column.getEditor().createCellEditor(this);
                    fEditor = new PairingEditorWrapper(this, theEditor);
                }
            }
        }
        return fEditor;
    }

    public GroupingTableColumn<T> getActualEditingColumn()
    {
        // Paired columns share one model index; for a pair, the first column is returned if it has
        // an editor, otherwise the second.
        int index = convertColumnIndexToModel(getEditingColumn());
        GroupingTablePair<T> pair = fModel.getPair(index);
        if (pair != null)
        {
            return pair.getFirstColumn().getEditor() != null
                ? pair.getFirstColumn()
                : pair.getSecondColumn();

        }
        else
        {
            // With no editing column the index is -1 and null is returned.
            return index == -1
                ? null
                : fModel.getColumn(index);
        }
    }

    /**
     * Returns a renderer that wraps cells in a tree expandable panel, painting group header rows
     * with a gradient strip and plain item rows without the tree wrapper.
     */
    protected TableCellRenderer createCellRenderer()
    {
        return new TreeTableCellRenderer()
        {
            // Set for each cell by getTableCellRendererComponent and read by the panel's paint
            // methods during that same cell's painting.
            private boolean fSelected;
            private boolean fPaintAsHeader;
            private boolean fIsHeader;

            {
                _cellRenderer = new TreeExpandablePanel(GroupingTable.this,
                    GroupingTable.this.getExpandedIcon(),
                    GroupingTable.this.getCollapsedIcon(),
                    GroupingTable.this.getDisabledBackground(),
                    GroupingTable.this.getDisabledForeground())
                {
                    public void paintComponent(final Graphics g,
                                               final Component rendererComponent,
                                               final Container container,
                                               final int x,
                                               final int y,
                                               final int w,
                                               final int h,
                                               final boolean paintFocus)
                    {
                        // The foreground is always Label.foreground, whether or not the row is
                        // selected.
                        Color foregroundColor = UIManager.getColor("Label.foreground");
                        setForeground(foregroundColor);
                        // The actual renderer might not use the foreground of the wrapper, so set it directly.
                        _actualRenderer.setForeground(foregroundColor);

                        // Shift the X location only in the case of the actual renderer component.
                        if (rendererComponent == _actualRenderer && !fPaintAsHeader && (!fSelected || !fIsHeader))
                        {
                            // fPaintAsHeader always equals fIsHeader, so this condition holds
                            // exactly for item rows: their content is drawn 16 pixels further
                            // left, for example x=16 becomes 0.
                            super.paintComponent(g, rendererComponent, container, x - 16, y, w, h, paintFocus);
                        }
                        else
                        {
                            super.paintComponent(g, rendererComponent, container, x, y, w, h, paintFocus);
                        }
                    }

                    protected void paintFocus(final Graphics g)
                    {
                        // A selected cell gets the table's selection background before the focus
                        // border is drawn; otherwise the current background is set again
                        // unchanged.
                        Color tmp = super.getBackground();
                        if (isSelected())
                        {
                            super.setBackground(_table.getSelectionBackground());
                        }
                        else
                        {
                            super.setBackground(tmp);
                        }

                        if (isHasFocus())
                        {
                            // With the indent of 0 set in the constructor, the focus border starts
                            // at x 0 for every level.
                            int indent = _node.getLevel() * GroupingTable.this.getIndent();   // this determines the x location to draw this particular focus box.
                            Border b = UIDefaultsLookup.getBorder("Table.focusCellHighlightBorder");
                            if (b != null)
                            {
                                b.paintBorder(this, g, indent, 0, getWidth(), getHeight());
                            }
                        }
                    }

                    public void paintBackground(final Graphics g)
                    {
                        // Item rows keep the normal background; header rows get only a gradient
                        // strip 20 pixels wide at the level indent, sized to the row height.
                        if (!fPaintAsHeader)
                        {
                            super.paintBackground(g);
                        }
                        else
                        {
                            int indent = _node.getLevel() * GroupingTable.this.getIndent();
                            Rectangle backgroundRect = new Rectangle(indent, 0, 20, getHeight());
                            Graphics2D g2d = (Graphics2D)g;
                            g2d.setPaint(GroupingTableUtils.getGroupHeaderGradient(backgroundRect));
                            g2d.fill(backgroundRect);
                        }
                    }
                };
            }

            public Component getTableCellRendererComponent(final JTable table,
                                                           final Object value,
                                                           final boolean isSelected,
                                                           final boolean hasFocus,
                                                           final int row,
                                                           final int column)
            {

                fSelected = isSelected;
                // A row is a group header when the model has no item for it.
                fIsHeader = GroupingTable.this.get(row) == null;

                fPaintAsHeader = fIsHeader;

                // Header rows, and every row of a hierarchical model, go through the tree wrapper
                // with its expand icons; item rows of a flat model use the actual renderer
                // directly.
                if (GroupingTable.this.get(row) == null || fModel.isHierarchical())
                {
                    return super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
                }
                else
                {
                    return _actualCellRenderer.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
                }
            }
        };
    }

    public GroupingTableModel<T> getGroupingModel()
    {
        return fModel;
    }

     public T getItem(final int index)
     {
         return fModel.get(index);
     }

    public void setFilter(final Predicate<T> filter)
    {
        fModel.filter(filter);
    }

    public void addSelectionListener(final GroupingTableSelectionListener<T> selectionListener)
    {
        fSelectionListeners.add(selectionListener);
    }

    public void removeSelectionListener(final GroupingTableSelectionListener<T> listener)
    {
        fSelectionListeners.remove(listener);
    }

    public List<T> getSelectedItems()
    {
        return fModel.getSelectedItems();
    }

    public int getSortColumn()
    {
        return fModel.getSortColumnIndex();
    }

    public int getSortDirection()
    {
        // Reports 1 for descending and 0 for any other state.
        return fModel.isSortedDescending()
            ? 1
            : 0;
    }

    public T get(final int index)
    {
        return fModel.get(index);
    }

    public void sort(final GroupingTableColumn<T> column)
    {
        fModel.sort(column);
    }

    public boolean getScrollableTracksViewportHeight()
    {
        Container parent = getParent();

        // When the rows are shorter than the viewport, the table stretches to the viewport height
        // instead of leaving viewport background below the last row.
        return parent instanceof JViewport
            && getPreferredSize().height < parent.getHeight();
    }

    /**
     * The clipboard checks and actions below all delegate to the transfer controller.
     */
    public boolean canCut()
    {
        return fTransferController.canCut();
    }

    public boolean canCopy()
    {
        return fTransferController.canCopy();
    }

    public boolean canPaste()
    {
        return fTransferController.canPaste();
    }

    public void cut()
    {
        fTransferController.cut();
    }

    public void copy()
    {
        fTransferController.copy();
    }

    public void paste()
    {
        fTransferController.paste();
    }

    /**
     * Builds one checkbox per grouping mode of every column, matching column and mode by identity.
     * An item for the current group column calls ungroup, and its active mode is checked; an item
     * for any other column groups by that column and mode.
     */
    private List<Component> getGroupingMenuItems()
    {
        List<Component> items = new Vector<Component>();

        for (final GroupingTableColumn<T> column : fModel.getAllColumns())
        {
            for (final GroupingMode groupingMode : column.getGroupingModes())
            {
                MJCheckBoxMenuItem groupByItem = new MJCheckBoxMenuItem(groupingMode.getName());

                if (column == fModel.getGroupColumn())
                {
                    if (groupingMode == fModel.getGroupMode())
                    {
                        groupByItem.setSelected(true);
                    }

                    groupByItem.addActionListener(new ActionListener()
                    {
                        public void actionPerformed(final ActionEvent e)
                        {
                            fModel.ungroup();
                        }
                    });
                }
                else
                {
                    groupByItem.addActionListener(new ActionListener()
                    {
                        public void actionPerformed(final ActionEvent e)
                        {
                            fModel.group(column, groupingMode);
                        }
                    });
                }

                items.add(groupByItem);
            }
        }

        return items;
    }

    /**
     * Swaps the selection colours on appearance focus changes so that a selection without focus is
     * drawn in the unfocused colours.
     */
    private class TableAppearanceFocusListener implements AppearanceFocusListener
    {
        public void appearanceFocusLost(final AppearanceFocusEvent e)
        {
            // Saves only if nothing is saved yet, so repeated losses cannot overwrite the original
            // colour with the unfocused one. The original is read before the unfocused colour is
            // applied.
            if (fSaveSelectionBackground == null)
            {
                Color selBackground = getSelectionBackground();
                setSelectionBackground(ColorUtils.getUnfocusedSelectionBackgroundColor(GroupingTable.this));
                fSaveSelectionBackground = selBackground;
            }

            if (fSaveSelectionForeground == null)
            {
                Color selForeground = getSelectionForeground();
                setSelectionForeground(ColorUtils.getUnfocusedSelectionForegroundColor(GroupingTable.this));
                fSaveSelectionForeground = selForeground;
            }

            repaint();
        }

        public void appearanceFocusGained(final AppearanceFocusEvent e)
        {
            // Clears the saved colour before restoring it, so the next focus loss saves again.
            if (fSaveSelectionBackground != null)
            {
                Color selBackground = fSaveSelectionBackground;
                fSaveSelectionBackground = null;
                setSelectionBackground(selBackground);
            }

            if (fSaveSelectionForeground != null)
            {
                Color selForeground = fSaveSelectionForeground;
                fSaveSelectionForeground = null;
                setSelectionForeground(selForeground);
            }

            repaint();
        }
    }
}
