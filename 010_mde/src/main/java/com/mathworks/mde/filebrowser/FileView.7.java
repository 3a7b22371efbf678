package com.mathworks.mde.filebrowser;
import com.mathworks.mlwidgets.mlservices.scc.SccFileProvider;
import com.mathworks.mwswing.AppearanceFocusDispatcher;
import com.mathworks.mwswing.AppearanceFocusEvent;
import com.mathworks.mwswing.AppearanceFocusListener;
import com.mathworks.mwswing.CellViewer;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJTable;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.mwswing.border.DashedBorder;
import com.mathworks.mwswing.datatransfer.AutoScroller;
import com.mathworks.mwswing.table.SortedTable;
import com.mathworks.util.PlatformInfo;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.SystemColor;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.Autoscroll;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.io.File;
import java.util.Date;

import javax.accessibility.AccessibleContext;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.DefaultCellEditor;
import javax.swing.DefaultListSelectionModel;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.TransferHandler;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableModel;

public class FileView extends MJPanel implements FileViewInterface, SccFileProvider, ClipboardOwner
{

    protected static Color MAC_BACKGROUND_COLOR;
    protected static Color EDITING_BORDER;

    private FileViewSortDecorator fSorter;

    /**
     * One table model shared by all instances.
     */
    private static FileViewTableModel sFileTableModel = null;
    private boolean fEditCommitted = false;

    boolean fDoRename = false;

    /**
     * fColumnOrder[0] is the view column holding names and icons; selection, icons and editing all
     * key on it.
     */
    private int[] fColumnOrder = {0, 1, 2, 3};

    String fCurrentFilename;

    private boolean fIsClipboardOwner = false;

    /**
     * -1 when no folder is under a drag.
     */
    private int fDropFolderRow = -1;

    /**
     * Both -1 when no cell is being renamed.
     */
    int fCurrentlyEditingRow = -1;
    private int fCurrentlyEditingCol = -1;

    static class FBDefaultTransferHandler extends TransferHandler
    {
        private final FileView fileView;
        private int fCurrentAction;

        FBDefaultTransferHandler(FileView fileView)
        {
            super();
            this.fileView = fileView;
        }

        public void exportToClipboard(JComponent comp,
                                      Clipboard clip,
                                      int action)
        {
            // Any failure while collecting files or filling the clipboard is swallowed and
            // reported to exportDone as NONE with no data.
            boolean success = false;
            Transferable transferable = null;
            File[] files;
            try
            {
                files = fileView.getSelectedFilesForEditOperation();
                transferable = fileView.addFilesToClipboard(files);
                fCurrentAction = action;
                success = true;
            }
            catch(Exception ex)
            {
                // Ignore.
            }

            if(success)
            {
                exportDone(comp, transferable, fCurrentAction);
            }
            else
            {
                exportDone(comp, null, NONE);
            }
        }
        
        public void exportDone(JComponent source, 
                               Transferable data, 
                               int action)
        {
        }

        /**
         * A true flag means COPY, a false flag means MOVE.
         */
        private void setCurrentAction(boolean pressed)
        {
            if (pressed)
                fCurrentAction = TransferHandler.COPY;
            else
                fCurrentAction = TransferHandler.MOVE;
        }
        
        public boolean importData(JComponent comp, 
                                  Transferable t)
        {
            // Plain COPY is the default. When this view owns the clipboard, the action recorded by
            // the last export (copy or cut) is used instead.
            int action = TransferHandler.COPY;
            if (fileView.fIsClipboardOwner)
                action = fCurrentAction;

            // Only content offering the Java file list flavor is pasted; anything else returns
            // false.
            if (getFlavor(t.getTransferDataFlavors()) != null)
            {
                fileView.pasteFromClipboard(action);
                return true;            
            }
            return false;
        }
        
        /**
         * Returns the first file list flavor, or null when the array is null or holds none.
         */
        private DataFlavor getFlavor(DataFlavor[] flavors)
        {
            if (flavors != null)
            {
                for (int i=0; i < flavors.length; i++)
                {
                    if (flavors[i].equals(DataFlavor.javaFileListFlavor))
                    {
                        return flavors[i];
                    }                    
                }
                return null;
            }
            return null;
        }
    }

    static class FileListTable extends MJTable implements SortedTable, Autoscroll
    {
        private int fSortedColumn;
        boolean fEditing;
        private Font fFont;
        private MyCellEditor fEditor;
        private boolean fIsPrimaryFocusOwner;
        private AutoScroller fAutoscroller;
        private MJLabel fCellPainter;
        final FileView fileView;

        public FileListTable(final FileView fileView, TableModel theModel)
        {
            super(theModel);
            this.fileView = fileView;
            fSortedColumn = -1;
            fEditing = false;
            fAutoscroller = null;
            fFont = getFont();
            setRowHeight(18);

            setRightSelectionEnabled(true);
            setCellSelectionEnabled(true);
            setDefaultRenderer(Object.class, new MyCellRenderer(this));
            fEditor = new MyCellEditor(this, new JTextField());
            setDefaultEditor(Object.class, fEditor);
            setShowGrid(false);
            getSelectionModel().addListSelectionListener(new SelectionRecorder());
            // Column selection model whose range calls add each index to the current selection
            // instead of replacing it. A range from 3 to 1 adds columns 1, 2 and 3 and leaves the
            // existing columns selected.
            ListSelectionModel selectionModel = new DefaultListSelectionModel() {
                    public void setSelectionInterval(final int index0, final int index1) {
                        int min = index0;
                        int max = index1;
                        // An index of -1 on either end takes the default behaviour, which clears
                        // rather than adds.
                        if(min == -1 || max == -1)
                        {
                            super.setSelectionInterval(index0, index1);
                        }
                        else
                        {
                            if(min > max)
                            {
                                int s = min;
                                min = max;
                                max = s;
                            }
                            for(int i=min;i<=max;i++)
                            {
                                super.addSelectionInterval(i,i);
                            }
                        }
                    }
                };

            getColumnModel().setSelectionModel(selectionModel);
            selectionModel.addListSelectionListener(new ColumnSelectionRecorder());
            
            addMouseListener(new MouseL(this));
            fIsPrimaryFocusOwner = true;

            AppearanceFocusDispatcher afd = new AppearanceFocusDispatcher();
            afd.addAppearanceFocusListener(new MyAppearanceFocusListener());
            addFocusListener(afd);
           // Autoscroll feedback only repaints while a drag hovers over a folder row; -1 means
           // there is no drop target.
           fAutoscroller = new AutoScroller(this) {
                    public void paintAutoscrollFeedback() {
                        if(fileView.fDropFolderRow != -1)
                            FileListTable.this.repaint();
                    }
                };
        }

        /**
         * Also runs while look-and-feel defaults are installed during construction, before the
         * fields are set. That is why the cell painter is created lazily here and in setForeground
         * and setBackground.
         */
        public void setFont(Font f)
        {
            super.setFont(f);
            initCellPainter();
            fCellPainter.setFont(f);
            fFont = f;
        }

        public boolean isEditing()
        {
            return fEditing;
        }

        public void setSortedColumn(int columnIndex)
        {
            fSortedColumn = columnIndex;
        }

        public int getSortColumn()
        {
            return fSortedColumn;
        }

        public int getSortDirection()
        {
            // The sorter's true direction maps to 0, false to 1.
            if(fileView.fSorter.getSortDirection())
                return 0;
            else
                return 1;
        }

        /**
         * Fetch the editor before super.removeEditor, since that call drops the table's reference
         * to it. The editor is then cancelled so it does not go on holding an edit.
         */
        public void removeEditor()
        {
            TableCellEditor editor = getCellEditor();
            super.removeEditor();
            if (editor != null)
                editor.cancelCellEditing();
        }

        /**
         * Row height is the font height plus one, but never less than 17: a 14 px font gives 17, a
         * 20 px font gives 21. Nothing happens while getGraphics returns null. The height is set
         * only when it changes, and the graphics context from getGraphics is disposed here.
         */
        private void setTableRowHeight()
        {
            Graphics g = getGraphics();
            if (g != null)
            {
                FontMetrics fm = g.getFontMetrics();
                int height = fm.getHeight();
                height = Math.max(height + 1, 17); // add 1 for slight space between rows
                if (height != getRowHeight())
                {
                    setRowHeight(height);
                }
                g.dispose();
            }
        }

        /**
         * Only the first view column (fColumnOrder[0]) can hold a real selection. On Mac a click
         * in another column selects the same row in that column. Elsewhere such a click clears the
         * selection and moves only the anchors.
         */
        public void changeSelection(int rowIndex, int columnIndex, boolean toggle, boolean extend)
        {
            if (columnIndex == fileView.fColumnOrder[0])
            {
                super.changeSelection(rowIndex, columnIndex, toggle, extend);
            }
            else if (PlatformInfo.isMacintosh())
            {
                super.changeSelection(rowIndex, fileView.fColumnOrder[0], toggle, extend);
            }
            else
            {
                // Read the row anchor before clearSelection and put it back afterwards, so a later
                // shift-click extends from the same row.
                int anchorRowIndex =
                    getSelectionModel().getAnchorSelectionIndex();
                clearSelection();
                getSelectionModel().setAnchorSelectionIndex(anchorRowIndex);
                getColumnModel().getSelectionModel().
                    setAnchorSelectionIndex(fileView.fColumnOrder[0]);
            }
        }

        class SelectionRecorder implements ListSelectionListener
        {
            public void valueChanged(ListSelectionEvent e)
            {
                // Records on every change, including adjusting events. The column recorder below
                // ignores adjusting events.
                fileView.fLastSelectedRows = getSelectedRows();
                fileView.fLastDateSelectionChanged = new Date();
                fileView.updateCommentBlock();
            }
        }

        class ColumnSelectionRecorder implements ListSelectionListener
        {
            public void valueChanged(ListSelectionEvent e)
            {
                if (!e.getValueIsAdjusting())
                {
                    fileView.fLastAnchorColumn = getColumnModel().getSelectionModel().
                        getAnchorSelectionIndex();
                    fileView.fLastDateSelectionChanged = new Date();
                }
            }
        }

        private class MyAppearanceFocusListener implements AppearanceFocusListener
        {
            public void appearanceFocusLost(AppearanceFocusEvent e)
            {
                Component comp = e.getFocusEvent().getComponent();
                Component opposite = e.getFocusEvent().getOppositeComponent();

                // Walk up the parents of the component gaining focus. If the table itself is among
                // them, focus stayed inside the files pane.
                boolean lostFocusWithinFilePane = false;
                while(!lostFocusWithinFilePane && opposite != null)
                {
                    lostFocusWithinFilePane = opposite.equals(comp);
                    opposite = opposite.getParent();
                }

                // if focus moved outside the files pane, we are no longer the primary focus owner
                if (!lostFocusWithinFilePane)
                {
                    fileView.setIsPrimaryFocusOwner(false);
                }
            }

            public void appearanceFocusGained(AppearanceFocusEvent e)
            {
                fileView.setIsPrimaryFocusOwner(true);
            }
        }

        /**
         * One shared label is reused for every cell, and a null value shows as empty text.
         */
        public Component getCellPainter(final int row, final int column)
        {
            initCellPainter();
            Object value = getValueAt(row, column);
            fCellPainter.setText((value == null) ? "" : value.toString());
            return fCellPainter;
        }

        private void initCellPainter()
        {
            if (fCellPainter == null)
            {
                fCellPainter = new MJLabel();
                fCellPainter.setBackground(getBackground());
                fCellPainter.setForeground(getForeground());
                fCellPainter.setFont(getFont());
                fCellPainter.setBorder(BorderFactory.createEmptyBorder(0, 3, 0, 3));
            }
        }
        
        public void setForeground(Color color)
        {
            super.setForeground(color);
            initCellPainter();
            fCellPainter.setForeground(color);
        }

        public void setBackground(Color color)
        {
            super.setBackground(color);
            initCellPainter();
            fCellPainter.setBackground(color);
        }

        /**
         * Text width gets a 1 px margin, plus 16 px for the icon in the name column. Text 100 px
         * wide counts as 117 there and as 101 in other columns.
         */
        public boolean shouldShowCellViewer(final int row, final int column)
        {
            Rectangle viewRect = getVisibleRect();
            Rectangle cellRect = getCellRect(row, column, false);
            Dimension textSize = getCellPainter(row, column).getPreferredSize();
            int leftMargin = 1;
            if (column == fileView.fColumnOrder[0])
            {
                leftMargin += 16;
            }
            textSize.width += leftMargin;
            return CellViewer.shouldShow(viewRect, cellRect, textSize);
        }

        /**
         * In the name column the viewer starts 16 px in, past the icon. Other columns shift one
         * pixel left of the default offset.
         */
        protected Dimension getCellViewerOffset(int row, int column)
        {
            Dimension prefSize = super.getCellViewerOffset(row, column);
            if (column == fileView.fColumnOrder[0])
                prefSize.width = 16;
            else
                prefSize.width--;
            return prefSize;
        }

        /**
         * Only the cell recorded in fCurrentlyEditingRow/Col is editable. Both are -1 when no
         * rename is active, so no cell matches.
         */
        public boolean isCellEditable(final int row, final int column)
        {
            boolean editable = (fileView.fCurrentlyEditingRow == row) && (fileView.fCurrentlyEditingCol == column);
            return editable;
        }

        public static class MyCellRenderer implements TableCellRenderer
        {
            private final FileListTable fileListTable;

            public MyCellRenderer(FileListTable fileListTable)
            {
                this.fileListTable = fileListTable;
            }

            public Component getTableCellRendererComponent(final JTable table, final Object  value, final boolean isSelected,
                                                           final boolean hasFocus, final int row, final int column)
            {
                    Color bg = table.getBackground();

                    Color fg = table.getForeground();
                    // On Mac a selected row takes the primary colour only while the table is the
                    // primary focus owner, otherwise the secondary selection colour.
                    if (PlatformInfo.isMacintosh() && table.getSelectionModel().isSelectedIndex(row))
                    {
                        if (fileListTable.fIsPrimaryFocusOwner)
                            bg = MAC_BACKGROUND_COLOR;
                        else
                            bg = MJUtilities.getSecondarySelectionBackground(table);
                    }
                    
                    JLabel label = new JLabel((value == null) ? "" : value.toString());
                    label.setBackground(bg);
                    label.setForeground(fg);
                    label.setBorder(BorderFactory.createEmptyBorder(1, 2, 1, 6));
                    label.setOpaque(true);
            
                    label.setFont(fileListTable.fFont);
                    Icon icon = null;
            
                    if (!PlatformInfo.isMacintosh())
                    {
                        // The drop target folder's name cell is painted like a selection during a
                        // drag.
                        if (isSelected || (row == fileListTable.fileView.fDropFolderRow && column == fileListTable.fileView.fColumnOrder[0]))
                        {
                            if (hasFocus)
                            {
                                label.setBackground(SystemColor.textHighlight);
                                label.setForeground(SystemColor.textHighlightText);
                                label.setBorder(
                                    BorderFactory.createCompoundBorder(
                                        new DashedBorder(SystemColor.textHighlight, new Color(247, 219, 148)),
                                        BorderFactory.createEmptyBorder(0, 1, 0, 5)
                                    )
                                );
                            }
                            else
                            {
                                label.setBackground(table.getSelectionBackground());
                                label.setForeground(table.getSelectionForeground());
                            }
                        }
                        else if (hasFocus)
                            label.setBorder(
                                BorderFactory.createCompoundBorder(
                                    new DashedBorder(SystemColor.textText, bg),
                                    BorderFactory.createEmptyBorder(0, 1, 0, 5)
                                )
                            );
                    }
                    
                    // handle the first column special because we have an icon to deal with
                    if (column == fileListTable.fileView.fColumnOrder[0])
                    {
                        
                        // An icon is drawn only when the sorter has a name for the row.
                        if ((String)fileListTable.fileView.fSorter.getValueAt(row, 0) != null)
                        {
                            icon = fileListTable.fileView.fSorter.getIconAt(row);
                            if (isSelected && !PlatformInfo.isMacintosh())
                                icon = fileListTable.fileView.createSelectedIcon(icon);
                        }
                        JPanel iconTextSpa = new JPanel();
                        iconTextSpa.setLayout(new BorderLayout());
                        iconTextSpa.setBackground(bg);
                        IconPanel ipan = new IconPanel(this);
                        ipan.setBackground(bg);
                        ipan.setLayout(new BorderLayout());
                        JLabel iconLab = new JLabel();
                        iconLab.setBackground(bg);
                        iconLab.setIcon(icon);
                        JPanel labelSpa = new JPanel();
                        labelSpa.setLayout(new BorderLayout());
                        labelSpa.setBackground(bg);
                        labelSpa.add(label, BorderLayout.WEST);
                        iconTextSpa.add(Box.createHorizontalStrut(1), BorderLayout.WEST);
                        iconTextSpa.add(labelSpa, BorderLayout.CENTER);
                        ipan.add(iconLab, BorderLayout.WEST);
                        ipan.add(iconTextSpa, BorderLayout.CENTER);
                        // Caps the label at the column width, less 16 px when an icon is shown.
                        // With a 120 px column and 150 px of text the label gets 104 px.
                        int labelWidthSubtractor = 0;
                        if (icon != null)
                            labelWidthSubtractor = 16;                        
                        Dimension prefSize = label.getPreferredSize();
                        label.setPreferredSize(
                            new Dimension(Math.min(
                                table.getColumnModel().getColumn(column).getWidth()- labelWidthSubtractor,
                                prefSize.width),
                                prefSize.height));
                        // Screen readers read the name label rather than the wrapping panel.
                        ipan.setAccessibleContextSource(label);
                        return ipan;
                    }
                    else
                    {
                        return label;
                    }
            }

            static class IconPanel extends MJPanel
            {
                private Component fComp;
                private final MyCellRenderer cellRenderer;

                IconPanel(MyCellRenderer cellRenderer)
                {
                    super();
                    this.cellRenderer = cellRenderer;
                }

                void setAccessibleContextSource(Component comp)
                {
                    this.fComp = comp;
                }

                /**
                 * Relies on setAccessibleContextSource having been called. The renderer always
                 * does so before returning the panel.
                 */
                public AccessibleContext getAccessibleContext()
                {
                    return this.fComp.getAccessibleContext();
                }
            }
        }
        
        public static class MyCellEditor extends DefaultCellEditor
        {
            private JTextField fTheField;
            final FileListTable fileListTable;

            public MyCellEditor(FileListTable fileListTable, JTextField field)
            {
                super(field);
                this.fileListTable = fileListTable;
                fTheField = field;

                // On Mac, other than isMacOSX_2, the line border is 2 px and the inner top and
                // bottom padding 0. That keeps each vertical side at 2 px, as elsewhere (1 px line
                // plus 1 px padding).
                boolean isMac = PlatformInfo.isMacintosh() && !PlatformInfo.isMacOSX_2();
                int pixelsTaller = 0;
                if (isMac)
                    pixelsTaller = 1;

                field.setBorder(BorderFactory.createCompoundBorder(
                        BorderFactory.createLineBorder(EDITING_BORDER,1 + pixelsTaller),
                        BorderFactory.createEmptyBorder(
                            1 - pixelsTaller, isMac ? 1 : 4, 1 - pixelsTaller, isMac ? 1 : 13)));
                
                field.addFocusListener(new FocusAdapter()
                {
                    // Temporary focus losses, such as a popup or switching windows, leave the
                    // rename open.
                    public void focusLost(FocusEvent event)
                    {
                        // Only stop editing when the focus loss is not temporary.
                        if(!event.isTemporary())
                        {
                            stopCellEditing();
                        }
                    }
                });
            }

            void settheText(final String selectionTextValue)
            {
                fTheField.setText(selectionTextValue);
            }

            public Component getTableCellEditorComponent(final JTable table, final Object value, final boolean isSelected,
                                                         final int row, final int column)
            {
                ImageIcon inScopeIcon = null;
                // handle the first column special because we have an icon to deal with
                if (column == fileListTable.fileView.fColumnOrder[0])
                {
                    if ((String)fileListTable.fileView.fSorter.getValueAt(row, 0) != null)
                    {
                        inScopeIcon = fileListTable.fileView.fSorter.getIconAt(row);
                    }
                }
                Color bgColor = table.getBackground();
                if (PlatformInfo.isMacintosh() && !PlatformInfo.isMacOSX_2())
                    bgColor = MAC_BACKGROUND_COLOR;
                Component ret = super.getTableCellEditorComponent(table, value, isSelected, row, column);
                // The text field stays white whatever background the panel around it has.
                ret.setBackground(Color.white);
                ret.setFont(fileListTable.fFont);

                JPanel iconTextSpa = new JPanel();
                iconTextSpa.setLayout(new BorderLayout());
                iconTextSpa.setBackground(bgColor);

                JPanel ipan = new JPanel();
                ipan.setLayout(new BorderLayout());
                JLabel iconLab = new JLabel();
                iconLab.setBackground(bgColor);
                Icon showIcon = null;
                if (column == fileListTable.fileView.fColumnOrder[0])
                    showIcon = fileListTable.fileView.createSelectedIcon(inScopeIcon);
                iconLab.setIcon(showIcon);
                iconLab.setOpaque(true);

                iconTextSpa.add(ret, BorderLayout.CENTER);

                ipan.add(iconLab, BorderLayout.WEST);
                ipan.add(iconTextSpa, BorderLayout.CENTER);

                return ipan;
            }

            /**
             * The old name is read before the commit, which may replace fCurrentFilename.
             */
            public boolean stopCellEditing()
            {
                String fRenameString = fileListTable.fileView.fCurrentFilename;
                boolean proceed = true;
                String fileName = (String)getCellEditorValue();
                final FileView fileView = fileListTable.fileView;

                // Editing stopped is fired before the rename runs, so the table has dropped the
                // editor by the time the directory changes.
                fireEditingStopped();

                // An empty name renames nothing and only refreshes; proceed stays true.
                if (!fileName.equals(""))
                { 
                    proceed = fileView.editCommitted(fileName);
                }
                else
                {
                    fileView.refreshDirectory(true, true);
                }

                // When editCommitted returns false, the editing row, column and rename flag are
                // kept. Only fEditing is cleared.
                if (proceed)
                {
                    // The table model is static, shared by every FileView.
                    sFileTableModel.fireTableDataChanged();
                    
                    fileView.fEditCommitted = false;
                    // select the file under its new name
                    fileView.selectFilename(fileName);
                    
                    // Any old name containing ".mdl" closes that model's system, under the old
                    // name.
                    int index = fRenameString.indexOf(".mdl");
                    if(index != -1)
                        fileView.closeModelSystem(fRenameString);

                    fileView.fCurrentlyEditingRow = -1;
                    fileView.fCurrentlyEditingCol = -1;
                    fileView.fDoRename = false;

                    // With auto refresh on, the listing is not reloaded here.
                    if (!CurrentDirectoryPrefs.isAutoRefreshEnabled())
                        fileView.refreshDirectory(true, true);
                }
                fileListTable.fEditing = false;
                return proceed;
            }

        }
    }
}
