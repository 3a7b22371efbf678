// Stand-in for the maker's older toolkit table, on a JTable: its cells hold the values of its TableData, each
// drawn and clicked by the Cell registered for the value's class (text, check box, labelled image), with the
// style of the cell, row, column or table. Clicking a check box cell or editing a text cell whose style is
// editable changes the value and tells the value listeners; a change of the selection tells the item listeners
// (a press's at its release, or at a change of the data while it is held, and when that change dropped it the
// release selects the cell under it again; a change of the data keeps the selection and tells none, and keeps an
// edit unless rows or columns come or go; when rows come or go, a selected row stays selected at the row that
// now shows its item, a tree's item or another table's values, and one whose item no longer shows is dropped and
// they are told), a double click or Enter the action listeners. Rows and columns are counted from 0; -1 is the
// header, -2 none. Mouse events reach the table's own listeners with the table as their source; a press on a
// tree's expander selects nothing.
package com.mathworks.mwt;

import com.mathworks.mwt.table.Cell;
import com.mathworks.mwt.table.CellMWCheckbox;
import com.mathworks.mwt.table.CellText;
import com.mathworks.mwt.table.DynamicEnumWithState;
import com.mathworks.mwt.table.LabeledImageResource;
import com.mathworks.mwt.table.MixedState;
import com.mathworks.mwt.table.Style;
import com.mathworks.mwt.table.Table;
import com.mathworks.mwt.table.TableData;
import com.mathworks.mwt.table.ValueEvent;
import com.mathworks.mwt.table.ValueListener;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.ItemSelectable;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

public class MWTable extends Table implements ItemSelectable {

    /** Column header and sizes. */
    public class ColumnOptions {
        private int fDefaultWidth = 75;
        private boolean fHeaderSelectable;

        public int getDefaultWidth() {
            return fDefaultWidth;
        }

        public void setDefaultWidth(int width) {
            fDefaultWidth = width;
            applyColumns();
        }

        public void setDefaultSize(int width) {
            setDefaultWidth(width);
        }

        public void setHeaderVisible(boolean visible) {
            fScroll.setColumnHeaderView(visible ? fTable.getTableHeader() : null);
        }

        public void setResizable(boolean resizable) {
            fTable.getTableHeader().setResizingAllowed(resizable);
        }

        public void setHeaderSelectable(boolean selectable) {
            fHeaderSelectable = selectable;
        }
    }

    /** Row header and sizes. */
    public class RowOptions {
        public void setHeaderVisible(boolean visible) {
            // the table has no row header
        }

        public int getDefaultHeight() {
            return fTable.getRowHeight();
        }
    }

    /** Selection mode (0 and 1 one row or cell, 2 one range, 3 any) and unit (0 cells, 1 rows). */
    public class SelectionOptions {
        public void setMode(int mode) {
            fTable.setSelectionMode(mode == 3 ? ListSelectionModel.MULTIPLE_INTERVAL_SELECTION
                    : mode == 2 ? ListSelectionModel.SINGLE_INTERVAL_SELECTION
                    : ListSelectionModel.SINGLE_SELECTION);
        }

        public void setSelectBy(int unit) {
            fTable.setCellSelectionEnabled(unit == 0);
            fTable.setRowSelectionAllowed(true);
            fTable.setColumnSelectionAllowed(unit == 0);
        }
    }

    /** A scroll bar: visibility 0 never, 1 as needed, 2 always. */
    public class ScrollbarOptions {
        private final boolean fHorizontal;
        private int fMode;
        private boolean fOverlappingHeader;

        ScrollbarOptions(boolean horizontal) {
            fHorizontal = horizontal;
        }

        public void setVisibility(int visibility) {
            if (fHorizontal) {
                fScroll.setHorizontalScrollBarPolicy(visibility == 0 ? ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER
                        : visibility == 2 ? ScrollPaneConstants.HORIZONTAL_SCROLLBAR_ALWAYS
                        : ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
            } else {
                fScroll.setVerticalScrollBarPolicy(visibility == 0 ? ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER
                        : visibility == 2 ? ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS
                        : ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
            }
        }

        public void setMode(int mode) {
            fMode = mode;
        }

        public void setOverlappingHeader(boolean overlapping) {
            fOverlappingHeader = overlapping;
        }
    }

    private TableData fData;
    private final Map<Integer, Object> fHeaders = new HashMap<Integer, Object>();
    private final Map<Integer, Integer> fWidths = new HashMap<Integer, Integer>();
    private final Map<Integer, Style> fColumnStyles = new HashMap<Integer, Style>();
    private final Map<Integer, Style> fRowStyles = new HashMap<Integer, Style>();
    private final Map<Point, Style> fCellStyles = new HashMap<Point, Style>();
    private final Map<Class<?>, Cell> fCellTypes = new LinkedHashMap<Class<?>, Cell>();
    private final Style fTableStyle = new Style(0);
    private final ColumnOptions fColumnOptions = new ColumnOptions();
    private final RowOptions fRowOptions = new RowOptions();
    private final SelectionOptions fSelectionOptions = new SelectionOptions();
    private final ScrollbarOptions fHScroll = new ScrollbarOptions(true);
    private final ScrollbarOptions fVScroll = new ScrollbarOptions(false);
    private final List<ValueListener> fValueListeners = new ArrayList<ValueListener>();
    private final List<ItemListener> fItemListeners = new ArrayList<ItemListener>();
    private final List<ActionListener> fActionListeners = new ArrayList<ActionListener>();
    private int fAutoExpandColumn = -1;
    private int fMinAutoExpandWidth = 20;
    private boolean fContextTriggerAware;
    /** Set while a data change puts the selection back: that is no change of the selection. */
    private boolean fKeepingSelection;
    /** Set when the data changed under a press that selects: its release selects the cell under it if none is. */
    private boolean fChangedUnderPress;
    /** The rows the table had at the last data change: an edit in progress ends only when rows come or go. */
    private int fRowCount;
    /** The item of each selected row as the last change left it: a change that moves rows looks for it. */
    private final Map<Integer, Object> fSelectedItems = new HashMap<Integer, Object>();
    private final Model fModel = new Model();
    private final JTable fTable = new InnerTable();
    private final JScrollPane fScroll = new JScrollPane(fTable);

    private class Model extends AbstractTableModel {
        public int getRowCount() {
            return getData().getHeight();
        }

        public int getColumnCount() {
            return getData().getWidth();
        }

        public Object getValueAt(int row, int column) {
            // the data may have shrunk since the table was last told (it can change off the event thread)
            return row < getRowCount() && column < getColumnCount() ? getCellData(row, column) : null;
        }

        @Override
        public boolean isCellEditable(int row, int column) {
            Object value = getCellData(row, column);
            return isEnabled() && MWTable.this.isCellEditable(row, column)
                    && !(value instanceof Boolean || value instanceof MixedState)
                    && !(value instanceof DynamicEnumWithState && !((DynamicEnumWithState) value).isEditable())
                    && textCell(getCell(row, column));
        }

        @Override
        public void setValueAt(Object value, int row, int column) {
            Object previous = getCellData(row, column);
            if (previous instanceof LabeledImageResource) {
                String old = ((LabeledImageResource) previous).getLabel();
                if (!old.equals(value)) {
                    ((LabeledImageResource) previous).setLabel(String.valueOf(value));
                    fireValueChanged(row, column, old);
                }
            } else if (previous instanceof DynamicEnumWithState) {
                String old = previous.toString();
                ((DynamicEnumWithState) previous).setCurrentString(String.valueOf(value));
                fireValueChanged(row, column, old);
            } else if (value == null ? previous != null : !value.equals(previous)) {
                setCellData(row, column, value);
                fireValueChanged(row, column, previous);
            }
        }
    }

    private static boolean textCell(Cell cell) {
        return cell instanceof CellText;
    }

    /** Draws a cell through the Cell of its value, on the table's or the selection's colours. */
    private class CellPainter extends JComponent implements TableCellRenderer {
        private Cell fCell;
        private int fRow;
        private int fColumn;
        private Object fValue;
        private Style fStyle;
        private boolean fSelected;

        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
                boolean hasFocus, int row, int column) {
            fRow = row;
            fColumn = column;
            fValue = row < 0 ? fHeaders.get(column) : value;
            fCell = getCell(row, column);
            fStyle = styleOf(row, column);
            fSelected = isSelected;
            setFont(fStyle.getFont() != null ? fStyle.getFont() : MWTable.this.getFont());
            setBorder(row < 0 ? UIManager.getBorder("TableHeader.cellBorder") : null);
            return this;
        }

        /** As tall as a row and its border: the height of the column header. */
        @Override
        public Dimension getPreferredSize() {
            Insets border = getInsets();
            return new Dimension(0, fTable.getRowHeight() + border.top + border.bottom);
        }

        @Override
        protected void paintComponent(Graphics g) {
            // under a custom hilite the cell draws the selection, told by its selected flag
            boolean hilite = fSelected && !fTableStyle.isCustomHilite();
            Color background = fRow < 0 ? UIManager.getColor("TableHeader.background")
                    : hilite ? fTable.getSelectionBackground()
                    : fStyle.getBackground() != null ? fStyle.getBackground() : fTable.getBackground();
            g.setColor(background);
            g.fillRect(0, 0, getWidth(), getHeight());
            if (getBorder() != null) {
                getBorder().paintBorder(this, g, 0, 0, getWidth(), getHeight());
            }
            g.setColor(hilite ? fTable.getSelectionForeground() : fTable.getForeground());
            g.setFont(getFont());
            int indent = fRow < 0 ? 0 : paintTreeIndent(g, fRow, fColumn, getHeight());
            if (fCell != null) {
                fCell.render(g, fRow, fColumn, new Rectangle(indent, 0, getWidth() - indent, getHeight()), fValue,
                        fStyle, fSelected);
            }
        }
    }

    private class InnerTable extends JTable {
        private final CellPainter fPainter = new CellPainter();

        InnerTable() {
            super(fModel);
        }

        @Override
        public TableCellRenderer getCellRenderer(int row, int column) {
            return fPainter;
        }

        /** A press before a cell's value (a tree's expander) is taken before the selection sees it. */
        @Override
        protected void processMouseEvent(MouseEvent e) {
            int row = rowAtPoint(e.getPoint());
            int column = columnAtPoint(e.getPoint());
            if (e.getID() == MouseEvent.MOUSE_PRESSED && row >= 0 && column >= 0 && MWTable.this.isEnabled()
                    && pressedBeforeCell(row, column, e.getX() - getCellRect(row, column, false).x)) {
                e.consume();
            }
            if (e.getID() == MouseEvent.MOUSE_RELEASED && fChangedUnderPress && getSelectedRowCount() == 0) {
                MWTable.this.select(row, column);
            }
            fChangedUnderPress &= e.getID() != MouseEvent.MOUSE_RELEASED;
            super.processMouseEvent(e);
        }

        /** The column header is shown only when the table's options ask for it (setHeaderVisible). */
        @Override
        protected void configureEnclosingScrollPane() {
        }

        @Override
        protected void unconfigureEnclosingScrollPane() {
        }

        @Override
        public TableCellEditor getCellEditor(int row, int column) {
            Object value = getCellData(row, column);
            if (value instanceof DynamicEnumWithState) {
                JComboBox<String> choices = new JComboBox<String>(((DynamicEnumWithState) value).getChoices());
                choices.setSelectedItem(value.toString());
                return new DefaultCellEditor(choices);
            }
            return new DefaultCellEditor(new JTextField());
        }
    }

    public MWTable() {
        setLayout(new BorderLayout());
        add(fScroll, BorderLayout.CENTER);
        fTable.setShowGrid(true);
        fTable.setFillsViewportHeight(true);
        fTable.setRowSelectionAllowed(true);
        fTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        fTable.getTableHeader().setReorderingAllowed(false);
        fTable.getTableHeader().setDefaultRenderer(new CellPainter());
        fTable.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
        fScroll.setColumnHeaderView(null);
        registerCellType(Object.class, new CellText(this));
        registerCellType(Boolean.class, new CellMWCheckbox(this));
        registerCellType(MixedState.class, new CellMWCheckbox(this));
        fTable.getSelectionModel().addListSelectionListener(e -> {
            if (!e.getValueIsAdjusting()) {
                selectionChanged();
            } else if (!fKeepingSelection) {
                noteSelection();
            }
        });
        fTable.getColumnModel().getSelectionModel().addListSelectionListener(e -> {
            if (!e.getValueIsAdjusting() && fTable.getCellSelectionEnabled()) {
                selectionChanged();
            }
        });
        fTable.addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
                cellMouse(e, 0);
            }

            @Override
            public void mouseReleased(MouseEvent e) {
                cellMouse(e, 2);
            }

            @Override
            public void mouseClicked(MouseEvent e) {
                if (e.getClickCount() == 2 && fTable.rowAtPoint(e.getPoint()) >= 0 && !fTable.isEditing()) {
                    fireAction();
                }
            }
        });
        fTable.addMouseMotionListener(new MouseAdapter() {
            @Override
            public void mouseDragged(MouseEvent e) {
                cellMouse(e, 1);
            }
        });
        MouseAdapter header = new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
                headerMouse(e, 0);
            }

            @Override
            public void mouseReleased(MouseEvent e) {
                headerMouse(e, 2);
            }

            @Override
            public void mouseDragged(MouseEvent e) {
                headerMouse(e, 1);
            }
        };
        fTable.getTableHeader().addMouseListener(header);
        fTable.getTableHeader().addMouseMotionListener(header);
        fTable.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT)
                .put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), "mwtAction");
        fTable.getActionMap().put("mwtAction", new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                fireAction();
            }
        });
    }

    public MWTable(int rows, int columns) {
        this();
        getData().setWidth(columns);
        getData().setHeight(rows);
    }

    /** The data of the table; a subclass may hand a view of other data. */
    protected TableData createTableData() {
        return new TableData();
    }

    /** Draws what a cell has before its value (a tree's indent) and answers its width. */
    protected int paintTreeIndent(Graphics g, int row, int column, int height) {
        return 0;
    }

    /** Takes a press on a cell before its Cell does (a tree's expander); true when taken. */
    protected boolean pressedBeforeCell(int row, int column, int x) {
        return false;
    }

    private void dataChanged() {
        if (fTable == null) {
            return;
        }
        int[] selected = fTable.getSelectedRows();
        boolean pressed = fTable.getSelectionModel().getValueIsAdjusting();
        fChangedUnderPress |= pressed;
        fKeepingSelection = true;
        boolean moved = fModel.getRowCount() != fRowCount;
        boolean structure = fTable.getColumnCount() != fModel.getColumnCount();
        if (fTable.isEditing() && (structure || moved)) {
            fTable.getCellEditor().cancelCellEditing();
        }
        fRowCount = fModel.getRowCount();
        if (structure) {
            fModel.fireTableStructureChanged();
            applyColumns();
        } else {
            fModel.fireTableDataChanged();
        }
        boolean lost = false;
        for (int row : selected) {
            row = moved ? rowOf(fSelectedItems.get(row), row) : row;
            if (row >= 0 && row < fTable.getRowCount()) {
                fTable.addRowSelectionInterval(row, row);
            } else {
                lost = true;
            }
        }
        fKeepingSelection = false;
        // the table's change ends a press's adjusting selection, which its release would have told
        if (lost || pressed) {
            selectionChanged();
        } else {
            noteSelection();
        }
        repaint();
    }

    private void applyColumns() {
        for (int c = 0; c < fTable.getColumnCount(); c++) {
            TableColumn column = fTable.getColumnModel().getColumn(c);
            column.setHeaderValue(fHeaders.get(c));
            Integer width = fWidths.get(c);
            int w = width != null ? width : fColumnOptions.getDefaultWidth();
            if (c == fAutoExpandColumn) {
                column.setMinWidth(fMinAutoExpandWidth);
                column.setMaxWidth(Integer.MAX_VALUE);
                column.setPreferredWidth(Math.max(w, fMinAutoExpandWidth));
            } else {
                column.setMinWidth(Math.min(15, w));
                column.setMaxWidth(width != null && (fAutoExpandColumn >= 0 || w == 0) ? w : Integer.MAX_VALUE);
                column.setPreferredWidth(w);
            }
        }
        fTable.getTableHeader().repaint();
    }

    /** What a row shows, by which a selected row is found again when rows come or go: its values. */
    protected Object rowItem(int row) {
        List<Object> values = new ArrayList<Object>();
        for (int column = 0; column < fModel.getColumnCount(); column++) {
            values.add(fModel.getValueAt(row, column));
        }
        return values;
    }

    /** The row that shows the item now: the row it stood in if it still does, else the first that does; or -1. */
    private int rowOf(Object item, int row) {
        if (row < fModel.getRowCount() && rowItem(row).equals(item)) {
            return row;
        }
        for (int r = 0; r < fModel.getRowCount(); r++) {
            if (rowItem(r).equals(item)) {
                return r;
            }
        }
        return -1;
    }

    private void noteSelection() {
        fSelectedItems.clear();
        for (int row : fTable.getSelectedRows()) {
            fSelectedItems.put(row, rowItem(row));
        }
    }

    private void selectionChanged() {
        if (fKeepingSelection) {
            return;
        }
        noteSelection();
        ItemEvent e = new ItemEvent(this, ItemEvent.ITEM_STATE_CHANGED, getFirstSelectedRow(),
                fTable.getSelectedRowCount() > 0 ? ItemEvent.SELECTED : ItemEvent.DESELECTED);
        for (ItemListener l : new ArrayList<ItemListener>(fItemListeners)) {
            l.itemStateChanged(e);
        }
    }

    private void fireAction() {
        ActionEvent e = new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "");
        for (ActionListener l : new ArrayList<ActionListener>(fActionListeners)) {
            l.actionPerformed(e);
        }
    }

    private void cellMouse(MouseEvent e, int kind) {
        int row = fTable.rowAtPoint(e.getPoint());
        int column = fTable.columnAtPoint(e.getPoint());
        if (row < 0 || column < 0 || !isEnabled()) {
            return;
        }
        if (kind == 0 && e.isConsumed()) {
            return;
        }
        Cell cell = getCell(row, column);
        Object value = getCellData(row, column);
        if (kind == 0) {
            cell.mousePressed(e, row, column, value);
        } else if (kind == 1) {
            cell.mouseDragged(e, row, column, value);
        } else {
            cell.mouseReleased(e, row, column, value);
        }
    }

    private void headerMouse(MouseEvent e, int kind) {
        int column = fTable.getTableHeader().columnAtPoint(e.getPoint());
        if (column < 0) {
            return;
        }
        Cell cell = getCell(-1, column);
        Object value = fHeaders.get(column);
        if (kind == 0) {
            cell.mousePressed(e, -1, column, value);
        } else if (kind == 1) {
            cell.mouseDragged(e, -1, column, value);
        } else {
            cell.mouseReleased(e, -1, column, value);
        }
        fTable.getTableHeader().repaint();
    }

    private Style styleOf(int row, int column) {
        Style style = fTableStyle;
        Style columnStyle = fColumnStyles.get(column);
        if (columnStyle != null) {
            style = columnStyle.over(style);
        }
        Style rowStyle = fRowStyles.get(row);
        if (rowStyle != null) {
            style = rowStyle.over(style);
        }
        Style cellStyle = fCellStyles.get(new Point(column, row));
        if (cellStyle == null) {
            cellStyle = fCellStyles.get(new Point(column, -1));
        }
        if (cellStyle != null && row >= 0) {
            style = cellStyle.over(style);
        }
        return style;
    }

    // ---- Table

    public TableData getData() {
        if (fData == null) {
            fData = createTableData();
            fData.addChangeListener(this::dataChanged);
        }
        return fData;
    }

    public Object getCellData(int row, int column) {
        return getData().getData(row, column);
    }

    /** Sets a cell's value; the table grows to hold a cell beyond its rows or columns. */
    public void setCellData(int row, int column, Object value) {
        if (column >= getData().getWidth()) {
            getData().setWidth(column + 1);
        }
        if (row >= getData().getHeight()) {
            getData().setHeight(row + 1);
        }
        getData().setData(row, column, value);
    }

    public Cell getCell(int row, int column) {
        Object value = row < 0 ? fHeaders.get(column) : fModel.getValueAt(row, column);
        Class<?> type = value == null ? Object.class : value.getClass();
        for (Class<?> c = type; c != null; c = c.getSuperclass()) {
            Cell cell = fCellTypes.get(c);
            if (cell != null) {
                return cell;
            }
        }
        return fCellTypes.get(Object.class);
    }

    public Point findCell(int x, int y) {
        Point p = SwingUtilities.convertPoint(this, x, y, fTable);
        if (p.y < 0) {
            Point h = SwingUtilities.convertPoint(this, x, y, fTable.getTableHeader());
            int column = fTable.getTableHeader().columnAtPoint(h);
            return column < 0 ? new Point(-2, -2) : new Point(column, -1);
        }
        int row = fTable.rowAtPoint(p);
        int column = fTable.columnAtPoint(p);
        return row < 0 || column < 0 ? new Point(-2, -2) : new Point(column, row);
    }

    public boolean isCellEditable(int row, int column) {
        return styleOf(row, column).isEditable();
    }

    public void setColumnStyle(int column, Style style) {
        fColumnStyles.put(column, style);
        repaint();
    }

    public Style getColumnStyle(int column) {
        Style style = fColumnStyles.get(column);
        if (style == null) {
            style = new Style(0);
            fColumnStyles.put(column, style);
        }
        return style;
    }

    public void setRowStyle(int row, Style style) {
        fRowStyles.put(row, style);
        repaint();
    }

    /** The style of one cell; row -1 sets it for every cell of the column. */
    public void setCellStyle(int row, int column, Style style) {
        fCellStyles.put(new Point(column, row), style);
        repaint();
    }

    public Style getTableStyle() {
        return fTableStyle;
    }

    public int getFirstSelectedRow() {
        int row = fTable.getSelectedRow();
        return row < 0 ? -2 : row;
    }

    public boolean isSelected(int row, int column) {
        return fTable.isCellSelected(row, column);
    }

    /** The values of the selected cells, row by row; an empty cell's is null. */
    public java.util.Enumeration getSelectedCells() {
        java.util.Vector<Object> cells = new java.util.Vector<Object>();
        for (int row = 0; row < getData().getHeight(); row++) {
            for (int column = 0; column < getData().getWidth(); column++) {
                if (isSelected(row, column)) {
                    cells.addElement(getCellData(row, column));
                }
            }
        }
        return cells.elements();
    }

    /** Selects the cells of the rectangles (x the column, y the row), and no others. */
    public void select(Rectangle[] cells) {
        deselectAll();
        for (Rectangle r : cells) {
            fTable.addRowSelectionInterval(r.y, r.y + r.height - 1);
            fTable.addColumnSelectionInterval(r.x, r.x + r.width - 1);
        }
    }

    public int[] getSelectedRows() {
        return fTable.getSelectedRows();
    }

    public void setCursorType(int type) {
        fTable.setCursor(Cursor.getPredefinedCursor(type));
    }

    public void editCell(int row, int column) {
        fTable.editCellAt(row, column);
        Component editor = fTable.getEditorComponent();
        if (editor != null) {
            editor.requestFocusInWindow();
        }
    }

    public void fireValueChanged(int row, int column, Object previousValue) {
        ValueEvent e = new ValueEvent(this, row, column, previousValue);
        for (ValueListener l : new ArrayList<ValueListener>(fValueListeners)) {
            l.valueChanged(e);
        }
    }

    public void fireValueChangedEvent(int row, int column) {
        fireValueChanged(row, column, getCellData(row, column));
    }

    // ---- columns, cells, options

    public void setColumnHeaderData(int column, Object header) {
        fHeaders.put(column, header);
        applyColumns();
    }

    public void setColumnWidth(int column, int width) {
        fWidths.put(column, width);
        applyColumns();
    }

    public int getColumnWidth(int column) {
        return column < fTable.getColumnCount() ? fTable.getColumnModel().getColumn(column).getWidth() : 0;
    }

    public void setAutoExpandColumn(int column) {
        fAutoExpandColumn = column;
        applyColumns();
    }

    public void setMinAutoExpandColumnWidth(int width) {
        fMinAutoExpandWidth = width;
        applyColumns();
    }

    public void registerCellType(Class<?> type, Cell cell) {
        fCellTypes.put(type, cell);
    }

    public ColumnOptions getColumnOptions() {
        return fColumnOptions;
    }

    public RowOptions getRowOptions() {
        return fRowOptions;
    }

    public SelectionOptions getSelectionOptions() {
        return fSelectionOptions;
    }

    public ScrollbarOptions getHScrollbarOptions() {
        return fHScroll;
    }

    public ScrollbarOptions getVScrollbarOptions() {
        return fVScroll;
    }

    /** Whether a right click selects the cell under it before the listeners see it. */
    public void setContextTriggerAware(boolean aware) {
        if (aware && !fContextTriggerAware) {
            fTable.addMouseListener(new MouseAdapter() {
                @Override
                public void mousePressed(MouseEvent e) {
                    int row = fTable.rowAtPoint(e.getPoint());
                    if (SwingUtilities.isRightMouseButton(e) && row >= 0 && !fTable.isRowSelected(row)) {
                        fTable.changeSelection(row, Math.max(0, fTable.columnAtPoint(e.getPoint())), false, false);
                    }
                }
            });
        }
        fContextTriggerAware = aware;
    }

    /** 0 no border, else a line. */
    public void setBorderStyle(int style) {
        fScroll.setBorder(style == 0 ? BorderFactory.createEmptyBorder() : BorderFactory.createLineBorder(Color.gray));
    }

    public void setTableBackground(Color color) {
        fTable.setBackground(color);
        fScroll.getViewport().setBackground(color);
    }

    @Override
    public void setFont(Font font) {
        super.setFont(font);
        if (fTable != null && font != null) {
            fTable.setFont(font);
            fTable.setRowHeight(Math.max(16, getFontMetrics(font).getHeight() + 4));
        }
    }

    /** The context-help topic of the table. */
    public void setHelpTopicKey(String key) {
        putClientProperty("helpTopicKey", key);
    }

    /** Selects the cell (its row, when rows are selected); a row of -1 takes the selection away. */
    public void select(int row, int column) {
        if (row < 0) {
            deselectAll();
        } else if (row < fTable.getRowCount()) {
            fTable.changeSelection(row, Math.max(0, Math.min(column, fTable.getColumnCount() - 1)), false, false);
        }
    }

    void addRowToSelection(int row) {
        if (row >= 0 && row < fTable.getRowCount()) {
            fTable.addRowSelectionInterval(row, row);
        }
    }

    public int getColumnCount() {
        return getData().getWidth();
    }

    /** Gives the columns the headers, in order. */
    public void setHeaders(String[] headers) {
        for (int c = 0; c < headers.length; c++) {
            fHeaders.put(c, headers[c]);
        }
        applyColumns();
    }

    public void setHeaderVisible(boolean visible) {
        fColumnOptions.setHeaderVisible(visible);
    }

    /** What is under the point: 3 the border between two column headers, 2 a header, 1 a cell, 0 nothing. */
    public int findPart(int x, int y) {
        Point cell = findCell(x, y);
        if (cell.y == -1) {
            Point h = SwingUtilities.convertPoint(this, x, y, fTable.getTableHeader());
            Rectangle r = fTable.getTableHeader().getHeaderRect(cell.x);
            return h.x <= r.x + 3 || h.x >= r.x + r.width - 3 ? 3 : 2;
        }
        return cell.y >= 0 ? 1 : 0;
    }

    public void deselectAll() {
        fTable.clearSelection();
    }

    public void scrollToCell(int row, int column) {
        if (row >= 0 && row < fTable.getRowCount()) {
            fTable.scrollRectToVisible(fTable.getCellRect(row, Math.max(0, column), true));
        }
    }

    /** Ends an edit in progress, keeping what was typed. */
    public void commitEdit() {
        if (fTable.isEditing()) {
            fTable.getCellEditor().stopCellEditing();
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        if (fTable != null) {
            fTable.setEnabled(enabled);
            repaint();
        }
    }

    @Override
    public void repaint() {
        super.repaint();
        if (fTable != null) {
            fTable.repaint();
            fTable.getTableHeader().repaint();
        }
    }

    // ---- listeners

    public void addValueListener(ValueListener l) {
        fValueListeners.add(l);
    }

    public void removeValueListener(ValueListener l) {
        fValueListeners.remove(l);
    }

    public void addItemListener(ItemListener l) {
        fItemListeners.add(l);
    }

    public void removeItemListener(ItemListener l) {
        fItemListeners.remove(l);
    }

    public Object[] getSelectedObjects() {
        int[] rows = getSelectedRows();
        Object[] objects = new Object[rows.length];
        for (int i = 0; i < rows.length; i++) {
            objects[i] = getCellData(rows[i], 0);
        }
        return objects;
    }

    public void addActionListener(ActionListener l) {
        fActionListeners.add(l);
    }

    @Override
    public synchronized void addMouseListener(final MouseListener l) {
        if (fTable == null) {
            super.addMouseListener(l);
            return;
        }
        MouseListener retarget = new MouseListener() {
            public void mouseClicked(MouseEvent e) {
                l.mouseClicked(convert(e));
            }

            public void mousePressed(MouseEvent e) {
                l.mousePressed(convert(e));
            }

            public void mouseReleased(MouseEvent e) {
                l.mouseReleased(convert(e));
            }

            public void mouseEntered(MouseEvent e) {
                l.mouseEntered(convert(e));
            }

            public void mouseExited(MouseEvent e) {
                l.mouseExited(convert(e));
            }
        };
        fTable.addMouseListener(retarget);
        fTable.getTableHeader().addMouseListener(retarget);
    }

    @Override
    public synchronized void addMouseMotionListener(final MouseMotionListener l) {
        if (fTable == null) {
            super.addMouseMotionListener(l);
            return;
        }
        fTable.addMouseMotionListener(new MouseMotionListener() {
            public void mouseDragged(MouseEvent e) {
                l.mouseDragged(convert(e));
            }

            public void mouseMoved(MouseEvent e) {
                l.mouseMoved(convert(e));
            }
        });
    }

    private MouseEvent convert(MouseEvent e) {
        return SwingUtilities.convertMouseEvent((Component) e.getSource(), e, this);
    }

    @Override
    public Dimension getPreferredSize() {
        if (isPreferredSizeSet()) {
            return super.getPreferredSize();
        }
        Dimension d = super.getPreferredSize();
        return new Dimension(Math.min(d.width, 400), Math.min(d.height, 300));
    }
}
