package com.mathworks.mde.filebrowser;

import com.mathworks.mlwidgets.mlservices.scc.SccFileProvider;
import com.mathworks.mlwidgets.util.UIFileUtils;
import com.mathworks.mwswing.AppearanceFocusDispatcher;
import com.mathworks.mwswing.AppearanceFocusEvent;
import com.mathworks.mwswing.AppearanceFocusListener;
import com.mathworks.mwswing.CellViewer;
import com.mathworks.mwswing.IconUtils;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJTable;
import com.mathworks.mwswing.MJTextField;
import com.mathworks.mwswing.TableCell;
import com.mathworks.mwswing.border.DashedBorder;
import com.mathworks.mwswing.datatransfer.AutoScroller;
import com.mathworks.mwswing.table.ListColorUtils;
import com.mathworks.mwswing.table.SortedTable;
import com.mathworks.util.PlatformInfo;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.dnd.Autoscroll;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.Date;

import javax.accessibility.AccessibleContext;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.DefaultCellEditor;
import javax.swing.Icon;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableModel;
import javax.swing.text.JTextComponent;

/**
 * The MATLAB Browser code for viewing information about files
 *
 */

public class FileView 
    extends MJPanel 
    implements FileViewInterface, SccFileProvider, ClipboardOwner, UIFileUtils.RecycleBinObserver
{
    /**
     * Set while an alert is up, so the editor field's focus loss does not commit the edit.
     */
    private boolean fAlerting = false;
        // for FileListTable FocusListener problem with alerts
    //table column data
    private static FileViewTableModel sFileTableModel = null;

    enum EditAction {RENAME, NEW_DIRECTORY, NEW_MODEL, NEW, NEW_CLASS, NEW_BLANKMFILE};
        
    // Fields associated with mutually exclusively of editing operations and
    // other operations.

    private EditAction fCurrentEditOperation;
    
    // This is the order the data columns will be displayed in. 
    private int[] fColumnOrder = {0, 1, 2, 3, 4};
    
    // Name of the file being edited by this operation.
    private String fCurrentFilename;
 
    private FileViewSortDecorator fSorter;

    /**
     * -1 means there is no drop target row.
     */
    private int fDropFolderRow = -1;

    /**
     * -1 means no cell is being edited; see isCellEditable.
     */
    private int fCurrentlyEditingRow = -1,  fCurrentlyEditingCol = -1;

    private static final Color EDITING_BORDER = UIManager.getColor("textText");

    private class FileListTable extends MJTable implements SortedTable, Autoscroll
    {
        class SelectionRecorder implements ListSelectionListener
        {
            public void valueChanged(ListSelectionEvent e) {
                // Row selection is recorded on every event, including adjusting ones, and the
                // comment block and edit commands are refreshed each time.
                fLastSelectedRows = getSelectedRows();
                fLastDateSelectionChanged = new Date();
                updateCommentBlock();
                enableEditCommands();
            }
        }
        
        class ColumnSelectionRecorder implements ListSelectionListener {
            public void valueChanged(ListSelectionEvent e) {
                if (!e.getValueIsAdjusting()) {
                    // Adjusting events are ignored, so the anchor column is recorded only once the
                    // column selection settles.
                    fLastAnchorColumn = getColumnModel().getSelectionModel().
                        getAnchorSelectionIndex();
                    fLastDateSelectionChanged = new Date();
                }
            }
        }
        
        private class MyAppearanceFocusListener implements AppearanceFocusListener {
            
            public void appearanceFocusLost(AppearanceFocusEvent event){
                Component target = event.getFocusEvent().getComponent();
              
                Component newFocusTarget = event.getFocusEvent().getOppositeComponent();
                // walk up newFocusTarget's parents to see whether focus stays within target
                boolean fFocusIsContainedWithinTarget = false;
                // Climb the opposite component's parents. Focus moving into a child of the table,
                // such as the cell editor field, does not count as losing primary focus.
                while (!fFocusIsContainedWithinTarget && newFocusTarget != null) {
                    fFocusIsContainedWithinTarget = newFocusTarget.equals(target);
                    newFocusTarget = newFocusTarget.getParent();
                }

                // Only focus that really leaves the table switches the colors to the non-focused
                // look.
                if (!fFocusIsContainedWithinTarget) {
                    FileListTable.this.setIsPrimaryFocusOwner(false);
                }
            }
            public void appearanceFocusGained(AppearanceFocusEvent event){
                FileListTable.this.setIsPrimaryFocusOwner(true);
                enableCommands();
                updateCommentBlock();
            }
        }
        
        private int fSortedColumn = -1;
        
        // set true while editing
        private boolean fEditing = false;

        private MyCellEditor fEditor;

        public FileListTable(TableModel model) {
            super(model);
            
            fFont = getFont();
            setRowHeight(18);
            setRightSelectionEnabled(true);
            setCellSelectionEnabled(true);
            
            // set the default renderer for all the cells
            setDefaultRenderer(Object.class, new MyCellRenderer());
            fEditor = new MyCellEditor(new MJTextField());
            setDefaultEditor(Object.class, fEditor);
            setShowGrid(false);
            getSelectionModel().addListSelectionListener(new SelectionRecorder());
//            The following hack is for the mac platform. Both row selection
//            cursor and column selection cursor are painted. ColumnSelectionModel
//            is the model whose method has to be changed.   
            javax.swing.ListSelectionModel columnSelectionModel = 
                new javax.swing.DefaultListSelectionModel(){
                public void removeSelectionInterval(int index0, int index1){
                    // A single column is never removed from the column selection while any row is
                    // selected. Only negative indexes, ranges, or an empty row selection reach the
                    // default behavior, so the name column stays selected.
                    if (index0 < 0 || index0 != index1 || getSelectedRowCount() < 1) { 
                        super.removeSelectionInterval(index0, index1);
                    }
                }};
            getColumnModel().setSelectionModel(columnSelectionModel);
            columnSelectionModel.addListSelectionListener(new ColumnSelectionRecorder());
            
            addMouseListener(new MouseL());
            // The table starts out painted as the primary focus owner until focus is first lost.
            fIsPrimaryFocusOwner = true;
            
            AppearanceFocusDispatcher disp = new AppearanceFocusDispatcher();
            disp.addAppearanceFocusListener(new MyAppearanceFocusListener());
            addFocusListener(disp);

            fAutoscroller = new AutoScroller(this) {
                public int getAutoscrollRowHeight() {
                    return FileListTable.this.getRowHeight();
                }
                public int getAutoscrollColumnWidth() {
                    // Horizontal autoscroll moves one 'n' width of the current font per step;
                    // vertical moves one row.
                    return FileListTable.this.getFontMetrics(FileListTable.this.getFont()).charWidth('n');
                }
            };
        }

        private Font fFont;
        
        @Override
        public void setFont(Font font) {
            super.setFont(font);
            // The painter is created lazily because setFont, setForeground and setBackground can
            // run from the JTable constructor, before this constructor body.
            initCellPainter();
            fCellPainter.setFont(font);
            fFont = font;
        }
            
        @Override
        public boolean isEditing() {
            return fEditing;
        }
        
        public void setSortedColumn(int col) {
            fSortedColumn = col;
        }

        public int getSortColumn() {
            return fSortedColumn;
        }

        public int getSortDirection() {
            // A true direction from the sorter is reported as 0, false as 1.
            if (fSorter.getSortDirection()) {
                return 0;
            }
            return 1;
        }

        public void removeEditor() {
            // Keep a reference first: JTable.removeEditor clears the table's cell editor, and that
            // editor still has to be cancelled afterwards.
            TableCellEditor editor = getCellEditor();
            super.removeEditor();
            if(editor!=null) {
                editor.cancelCellEditing();
            }
            stopFilenameEditing();
        }

        private void setTableRowHeight()
        {
            Graphics g = getGraphics();
            // getGraphics returns null while the table is not displayable, so nothing can be
            // measured yet.
            if (null == g)
                return;
            // Row height follows the font but is never below 17 px. For example, ascent 12 plus
            // descent 4 gives 16, so 17 is used.
            int h = g.getFontMetrics().getMaxAscent() + g.getFontMetrics().getMaxDescent();
            int desiredRowHeight = Math.max(h, 17);
            if (desiredRowHeight != getRowHeight())
                setRowHeight(desiredRowHeight);
            // getGraphics hands out a new context, which is released here.
            g.dispose();
        }
            
        // Selection is kept to the name column; selecting another column
        // selects the name column on the Mac and clears the selection elsewhere.
        @Override
        public void changeSelection(int rowIndex, int columnIndex,
                                    boolean toggle, boolean extend) 
        {
            if (columnIndex == fColumnOrder[0])
                super.changeSelection(rowIndex, columnIndex, toggle, extend);
            else if (PlatformInfo.isMacintosh())
                super.changeSelection(rowIndex, fColumnOrder[0], toggle, extend);
            else {
                // Keep the row anchor across clearSelection, so shift-extension later still starts
                // from the last anchored row. The column anchor is forced to the name column.
                int rowAnchor = getSelectionModel().getAnchorSelectionIndex();
                clearSelection();
                getSelectionModel().setAnchorSelectionIndex(rowAnchor);
                getColumnModel().getSelectionModel().setAnchorSelectionIndex(
                    fColumnOrder[0]);
            }
        } 
        
        public Component getCellPainter(TableCell tableCell) {
            initCellPainter();
            Object o = getValueAt(tableCell.getRow(), tableCell.getColumn());
            fCellPainter.setText(o == null ? "" : o.toString());
            return fCellPainter;
        }
        private MJLabel fCellPainter;
        private void initCellPainter() {
            if (fCellPainter == null) {
                fCellPainter = new MJLabel();
                fCellPainter.setBackground(getBackground());
                fCellPainter.setForeground(getForeground());
                fCellPainter.setFont(getFont());
                fCellPainter.setBorder(BorderFactory.createEmptyBorder(0, 3, 0, 3));
            }
        }
        
        @Override
        public void setForeground(Color foreground) {
            super.setForeground(foreground);
            initCellPainter();
            fCellPainter.setForeground(foreground);
        }
        
        @Override
        public void setBackground(Color background) {
            super.setBackground(background);
            initCellPainter();
            fCellPainter.setBackground(background);
        }
        
        public boolean shouldShowCellViewer(TableCell tableCell) {
            Rectangle visible = getVisibleRect();
            Rectangle drawnRect = getCellRect(tableCell.getRow(), 
                                              tableCell.getColumn(), 
                                              false);
            Dimension size = getCellPainter(tableCell).getPreferredSize();
            int extraWidth = 1;
            // The name column draws a 16 px icon before the text, so the viewer must also cover
            // that width. A 100 px text needs 117 px before the cell counts as fully shown.
            if (tableCell.getColumn() == fColumnOrder[0]) {
                extraWidth += 16;
            }
            size.width += extraWidth;
            return CellViewer.shouldShow(visible, 
                                         drawnRect, 
                                         size);
        }

        public Dimension getCellViewerOffset(TableCell tableCell) {
            Dimension offset = super.getCellViewerOffset(tableCell);
            if (tableCell.getColumn() == fColumnOrder[0]) {
                // In the name column the viewer starts just past the 16 px icon.
                offset.width = 16;
            } else {
                offset.width--;
            }
            return offset;
        }

        
        
        @Override
        public boolean isCellEditable(int row, int column) {
            // Only the one cell registered in fCurrentlyEditingRow and fCurrentlyEditingCol is
            // editable; -1 in either means no edit is active, so clicks and keys never start an
            // edit on their own.
            if ((row != -1) && (column != -1) &&
                    (fCurrentlyEditingRow == row) && (fCurrentlyEditingCol == column))
                return true;

            return false;
        }

        // Renders the cells of the file table; the name column also shows
        // the file icon. One renderer instance serves the whole table, so
        // its components are kept in fields and reused.
        public class MyCellRenderer implements TableCellRenderer {
            
            /**
             * The text label sits WEST in its panel so it takes only its preferred width. That is
             * why buildColumn0Cell clamps that width, and the icon label sits WEST of everything.
             */
            public MyCellRenderer() {
                iconLabel = new MJLabel();
                westSelectionPanel = new JPanel();
                panel.setLayout(new BorderLayout());
                iconPanel.setLayout(new BorderLayout());
                westSelectionPanel.setLayout(new BorderLayout());
                panel.add(Box.createHorizontalStrut(1), BorderLayout.WEST);
                panel.add(westSelectionPanel, BorderLayout.CENTER);
                westSelectionPanel.add(col0CellLabel, BorderLayout.WEST);
                iconPanel.add(iconLabel, BorderLayout.WEST);
                iconPanel.add(panel, BorderLayout.CENTER);
            }

            MJLabel cellLabel = new MJLabel();
            JPanel  panel = new JPanel();
            MJLabel col0CellLabel = new MJLabel();
            MJLabel  iconLabel;
            JPanel westSelectionPanel;
            IconPanel iconPanel = new IconPanel();
            Dimension d;
            public Component getTableCellRendererComponent(JTable table, 
                                                           Object value,
                                                           boolean isSelected, 
                                                           boolean hasFocus,
                                                           int row, 
                                                           int col) {
                if (col == fColumnOrder[0]) {
                    return buildColumn0Cell(table, value, isSelected, hasFocus, row, col, col0CellLabel);
                } else {
                    return buildCell(table, value, isSelected, hasFocus, row, col, cellLabel);
                }
            }

            private Component buildCell(JTable table, Object value, 
                                        boolean isSelected, boolean hasFocus,
                                        int row, int col, MJLabel label) {
                Color background = getTableBackgroundColor(table, row);
                Color foreground = getTableForegroundColor(table, row);

                label.setText(value == null ? "" : value.toString(), 
                        false);
                label.setBackground(background);
                label.setForeground(foreground);
                label.setBorder(BorderFactory.
                                createEmptyBorder(1, 2, 1, 6));
                label.setOpaque(true);
                label.setFont(fFont);
                if (!PlatformInfo.isMacintosh()) {
                    // The drop target row's name cell is painted as selected during a drag, even
                    // when it is not selected.
                    if (isSelected ||
                        (row == fDropFolderRow && col == fColumnOrder[0])) {
                        // When unselected rows have the focus (and are not
                        // selected), show a focus border.
                        
                        // When the selected rows have the focus, show
                        // a lighter-background border to indicate selection.
                        label.setBackground(table.getSelectionBackground());
                        label.setForeground(table.getSelectionForeground());
                        if (hasFocus) {
                            label.setBorder(
                                BorderFactory.createCompoundBorder(
                                    new DashedBorder(table.getSelectionBackground(),
                                    new Color(247, 219, 148)),
                                    BorderFactory.createEmptyBorder(0, 1, 0, 5)));
                        }
                    } else if (hasFocus) {
                        label.setBorder(BorderFactory.createCompoundBorder(
                                            new DashedBorder(UIManager.
                                                                getColor("textText"), 
                                                             background),
                                            BorderFactory.
                                            createEmptyBorder(0, 1, 0, 5)));
                    }
                }
                // right-align the third column, left-align the others
                if (col == fColumnOrder[2]) {
                    label.setHorizontalAlignment(SwingConstants.RIGHT);
                } else {
                    label.setHorizontalAlignment(SwingConstants.LEFT);
                }
                return label;
            }
            private Component buildColumn0Cell(JTable table, Object value, 
                                        boolean isSelected, boolean hasFocus,
                                        int row, int col, MJLabel label) {
                // The same label is reused for every name cell and its preferred size was clamped
                // on the last call. Clearing it first lets getPreferredSize below report the
                // natural text width again.
                label.setPreferredSize(null);
                MJLabel textLabel = (MJLabel)buildCell(table, value, isSelected, hasFocus, row, col, label);
                
                Color background = getTableBackgroundColor(table, row);
                
                Icon icon = null;
                // for empty row ...
                if ((String)fSorter.getValueAt(row, 0) != null) {
                    icon = fSorter.getIconAt(row);
                    if (isSelected) {
                        if (!PlatformInfo.isMacintosh()) {
                            icon = IconUtils.createSelectedIcon(icon);
                        }
                    }
                }
            
                // put panel/label of icons on cellrenderer background
                panel.setBackground(background);
                iconPanel.setBackground(background);
                iconLabel.setBackground(background);
                iconLabel.setIcon(icon);
                westSelectionPanel.setBackground(background);
                // compute width of icons for this cell
                int width = 0;
                if (icon != null) {
                    width = 16;
                }
                // Clamp the text to the column width minus the icon, so text and icon never
                // overflow the cell. For example, a 120 px column with an icon and 150 px of text
                // gives 104 px.
                d = textLabel.getPreferredSize();
                // Don't exceed column width 
                textLabel.setPreferredSize(new Dimension(Math.min(
                    table.getColumnModel().getColumn(col).getWidth() - width, 
                    d.width), d.height));
                
                iconPanel.setAccessibleContextSource(textLabel);
                // add remaining columns for accessibility
                String description = textLabel.getText();
                // Build an accessible name of the form "name, Header value" for each further
                // column; null or empty values are skipped.
                for (int i = 1; i < table.getColumnModel().getColumnCount(); i++) {
                    if (fSorter.getValueAt(row, i) == null || 
                        ((String)fSorter.getValueAt(row, i)).length() <=0) {
                    } else
                        description = description 
                            + "," + " "
                            + table.getColumnModel().getColumn(i).getHeaderValue()
                            + " " + fSorter.getValueAt(row, i);
                }
                textLabel.getAccessibleContext().setAccessibleName(description);
                return iconPanel;
            }
            private Color getTableBackgroundColor(JTable table, int row) {
                return ListColorUtils.getListBackgroundColor(table,
                                                             row,
                                                             PlatformInfo.isMacintosh() && table.getSelectionModel().isSelectedIndex(row),
                                                             fIsPrimaryFocusOwner);
            }
            private Color getTableForegroundColor(JTable table, int row) {
                return ListColorUtils.getListForegroundColor(table,
                                                             PlatformInfo.isMacintosh() && table.getSelectionModel().isSelectedIndex(row),
                                                             fIsPrimaryFocusOwner);
            }

            // A cell has an icon and a MJLabel Component
            // java.awt.Component.getAccessibleContext() method is overridden
            // to return the accessible context from the the MJLabel Component
            class IconPanel extends MJPanel{
                // to provide accesibleContext for this compound JPanel
                private Component fComp;
                void setAccessibleContextSource(Component c){
                    fComp = c;
                }
                @Override
                public AccessibleContext getAccessibleContext(){
                    // Screen readers read the text label's context, including the description
                    // built in buildColumn0Cell, instead of the bare panel's.
                    return fComp.getAccessibleContext();
                }
            }
        }
        

        public class MyCellEditor extends DefaultCellEditor {

            private MJTextField fTheField;
            
            public MyCellEditor(final MJTextField textfield) {
                super(textfield);
                fTheField = textfield;
                boolean isMacintosh = PlatformInfo.isMacintosh();
                textfield.setBorder(
                    BorderFactory.createCompoundBorder(
                        BorderFactory.createLineBorder(EDITING_BORDER, 1),
                        BorderFactory.createEmptyBorder(1,
                                                        isMacintosh ? 1 : 4,
                                                        1, 
                                                        isMacintosh ? 1 : 13)));
                textfield.addFocusListener(new FocusListener() {
                        // Select all text when receiving focus.
                        public void focusGained(FocusEvent e) {
                            JTextComponent aTextComponent = 
                                    (JTextComponent)e.getSource();
                            aTextComponent.selectAll();
                        }

                        // Commit editing when focus is lost, unless renaming or alerting.
                        public void focusLost(FocusEvent e) {
                            // Losing focus commits new-file edits but not renames. While fAlerting
                            // is set, an alert dialog taking focus must not commit the edit
                            // either.
                            if (FileListTable.this.fEditing && fCurrentEditOperation != EditAction.RENAME) {
                                if (!fAlerting)
                                    MyCellEditor.this.stopCellEditing();
                            }
                        }
                    });

            }
            void settheText(String text) {
                fTheField.setText(text);
            }

            public Component getTableCellEditorComponent(JTable table,
                                                         Object value,
                                                         boolean isSelected,
                                                         int row,
                                                         int column) {
                Icon icon = null;
                // set icon if needed
                if (column == fColumnOrder[0]) {
                    // for empty row ...
                    if ((String)fSorter.getValueAt(row, 0) != null) {
                        icon = fSorter.getIconAt(row);
                    }
                }

                // The editor background is always computed as if the table owns focus.
                Color background = ListColorUtils.getListBackgroundColor(table,
                                                                              row,
                                                                              PlatformInfo.isMacintosh() && isSelected,
                                                                              true);
                // A new wrapper panel is built on every call; only the text field is shared.
                Component realEditor = super.getTableCellEditorComponent
                    (table, value, isSelected, row, column);

                // make sure the real editors background is white
                realEditor.setBackground(Color.white);
                realEditor.setFont(fFont);

                // create empty panel with the proper background
                JPanel temp = new JPanel();

                temp.setLayout(new BorderLayout());
                temp.setBackground(background);
                JPanel tempLeft = new JPanel();
                tempLeft.setLayout(new BorderLayout());
                MJLabel lab = new MJLabel();
                lab.setBackground(background);
                // The icon appears only when the name column is being edited, and always in its
                // selected look.
                lab.setIcon(column == fColumnOrder[0] ? IconUtils.createSelectedIcon(icon): 
                            null);
                lab.setOpaque(true);
                // add realEditor and child with icon only in first column
                temp.add(realEditor, BorderLayout.CENTER);
                tempLeft.add(lab, BorderLayout.WEST);
                tempLeft.add(temp, BorderLayout.CENTER);
                return tempLeft;

            }

            public void cancelCellEditing() {
                fireEditingStopped();
    
                // -1 in both makes isCellEditable false everywhere until the next edit is set up.
                fCurrentlyEditingRow = -1;
                fCurrentlyEditingCol = -1;

                FileListTable.this.fEditing = false;
            }
            
            public boolean stopCellEditing() {

                String theName = fCurrentFilename;
                // Capture the row and name first. fireEditingStopped lets the table remove the
                // editor, and the overridden removeEditor cancels editing, which resets
                // fCurrentlyEditingRow to -1.
                int theRow = fCurrentlyEditingRow;

                boolean didSomething = true;
                String theEditedName = ((String)getCellEditorValue()).trim();
                // Prevent changing the name to end with a '.' when in Windows
                if (PlatformInfo.isWindows()) {
                    // Strip every trailing dot, so "report.." becomes "report". A name made only
                    // of dots, such as "...", ends up empty and takes the refresh branch below.
                    while (theEditedName.endsWith(".")) {
                        theEditedName = theEditedName.substring(0, theEditedName.length()-1);
                    }
                }
                // Write the cleaned name back into the field before firing, so any listener that
                // reads getCellEditorValue gets the trimmed name without trailing dots.
                settheText(theEditedName);
                fireEditingStopped();
                
                // An empty name commits nothing; the directory is reloaded and didSomething stays
                // true, so the edit state below is still cleared.
                if (theEditedName.equals("")) {
                    refreshDirectory(true,true);
                } else {
                    didSomething = 
                        editCommitted(theEditedName, theRow);
                }
                // The editing flags and row and column are reset here only when the edit was
                // applied; when editCommitted returns false they are left as they are.
                if (didSomething) {
                    sFileTableModel.fireTableDataChanged();

                    // highlight the selected row
                    selectFilename(theEditedName);

                    // Renaming a model file also closes its model system under the old name.
                    if (theName.endsWith(".mdl")) {
                        UIFileUtils.closeModelSystem(theName);
                    }

                    FileListTable.this.fEditing = false;
                    fCurrentlyEditingRow = -1;
                    fCurrentlyEditingCol = -1;
                }

                return didSomething;
            }
            
        }

      
        private AutoScroller fAutoscroller = null;
        
        private boolean fIsPrimaryFocusOwner;

    }
}
