/*
 * Shows search matches as a sortable table of file name or full path, line number and matching
 * text, with an optional status area below for the search message and a spinner of searched
 * directories. Rows enter through addResult, pass through the SortDecorator into a CustomModel
 * that appends them on the event thread, and are read back through an index array that maps sorted
 * positions to model rows. Header clicks re-sort that array while keeping the selected rows
 * selected, and a double click, Enter or the popup Open item opens the selected matches in the
 * editor at their line. The Text column renderer picks syntax coloring from each row's file
 * extension and widens that column when it meets a longer line, and MyTable switches its selection
 * colors as focus enters and leaves.
 */
package com.mathworks.mde.find;

import com.mathworks.jmi.Matlab;
import com.mathworks.mlservices.MLEditorServices;
import com.mathworks.mwswing.AppearanceFocusDispatcher;
import com.mathworks.mwswing.AppearanceFocusEvent;
import com.mathworks.mwswing.AppearanceFocusListener;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJPopupMenu;
import com.mathworks.mwswing.MJScrollPane;
import com.mathworks.mwswing.MJSpinner;
import com.mathworks.mwswing.MJTable;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.mwswing.datatransfer.MJClipboard;
import com.mathworks.util.PlatformInfo;
import com.mathworks.widgets.SyntaxTextLabel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.SystemColor;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.text.MessageFormat;
import java.util.Arrays;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JFormattedTextField;
import javax.swing.JMenuItem;
import javax.swing.JSpinner;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.SpinnerListModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;

public class FindResultsPanel extends MJPanel {

    private MyTable _results;                 // search results table
    private MJLabel _jl;                // search status label
    private MJPanel _dirPanel;                // panel holding _dirlist and _jl2
    /**
     * Model column 0 (file name); kept here while it is out of the view so showFullPathnames can
     * put it back.
     */
    private TableColumn _nameColumn;
    /**
     * Model column 1 (full path); removed from the view at construction and swapped in place of
     * _nameColumn on demand.
     */
    private TableColumn _pathColumn;
    /**
     * Created only when the status bar is built, like _slm, _jl, _dirPanel, the popup menu and
     * _copyAction; otherwise these stay null.
     */
    private MJSpinner _dirlist;
    private SpinnerListModel _slm;
    private MJScrollPane _jsp;
    private EntryRenderer _entryRenderer;
    private MyCodeRenderer _codeRenderer;
    private Matlab _matlab;
    private MJPopupMenu _popupMenu;
    private CopyAction _copyAction;
    private JMenuItem _openMenuItem;
    private JMenuItem _copyMenuItem;
    private JCheckBoxMenuItem _showFullPathNamesMenuItem;
    private int _maxLineLength = 400;   // the size of Text column will adjust to this
    /**
     * Sorting view placed between the table and the CustomModel; every table read and every
     * addResult goes through it.
     */
    private SortDecorator _sorter;
    /**
     * Model column order: 0 file name, 1 full path (same header text), 2 line, 3 matching text;
     * view indices differ once column 1 is out of the view.
     */
    private String[] _colNames = {FindFiles.sRes.getString("header.Filename"),
                                  FindFiles.sRes.getString("header.Filename"),
                                  FindFiles.sRes.getString("header.Line"),
                                  FindFiles.sRes.getString("header.Text")};

    /**
     * Assigned again by each constructor; the static nested actions read it for their labels, so
     * they can only be created after a panel has been constructed.
     */
    private static ResourceBundle sRes = null;

    public FindResultsPanel( boolean bShowStatusBar ) {
        super();

        sRes = ResourceBundle.getBundle("com.mathworks.mde.find.resources.RES_FindFiles");

        _matlab = new Matlab();
        setLayout(new BorderLayout());

        // create the results table

        // instantiate a custom model
        String emptyData[][] = {{"", "", "", ""}};
        // DefaultTableModel takes its columns from the data array, so a single blank row is passed
        // and then removed in CustomModel's constructor, leaving an empty four-column model.
        CustomModel customModel = new CustomModel(this, emptyData, _colNames);
        _results = new MyTable(this, customModel);
        // The table's model is the sorter, not customModel, so every view row is a sorted position
        // translated through its index array.
        _sorter = new SortDecorator(customModel);
        _results.setModel(_sorter);
        _results.setName("ResultsTable");
        _results.getAccessibleContext().setAccessibleName(sRes.getString("acc.SearchResults"));
        _results.addMouseListener(new ResultsMouseAdapter(FindResultsPanel.this));
        _results.setBackground(FindFiles.getBackgroundColor());
        _results.setForeground(FindFiles.getTextColor());

        // instantiate a renderer for the first 3 columns
        _entryRenderer = new EntryRenderer(this);
        // Runs over the four model columns while the column model still matches them one to one,
        // before column 1 is taken out of the view.
        for (int i = 0; i < _sorter.getColumnCount(); i++) {
            if (i != 3) {    // the Text column uses MyCodeRenderer
                // use entry renderer for other 3 columns
                _results.getColumnModel().getColumn(i).setCellRenderer(_entryRenderer);
            }
            // Lets any column be dragged down to zero width.
            _results.getColumnModel().getColumn(i).setMinWidth(0);
        }

        // instantiate a renderer for the Text column
        _codeRenderer = new MyCodeRenderer(this, 0);
        // The syntax type given here is replaced for each cell in getTableCellRendererComponent.
        _results.getColumnModel().getColumn(3).setCellRenderer(_codeRenderer);

        // set up filename/full pathname columns appropriately
        _nameColumn = _results.getColumnModel().getColumn(0);  // remember filename column
        _pathColumn = _results.getColumnModel().getColumn(1);  // and full pathname column
        // From here the view holds three columns: 0 file name, 1 line, 2 text; code that treats
        // view column 2 as Text, such as SetTextColumnWidth and MyCodeRenderer, relies on this
        // count.
        _results.removeColumn(_pathColumn);                    // start w/o full pathname column

        _results.setCellViewerEnabled(true);

        _results.addKeyListener(new MyKeyListener());
    
        _results.getTableHeader().addMouseListener(new HeaderMouseAdapter(FindResultsPanel.this));

        _jsp = new MJScrollPane(_results);
        _jsp.getViewport().setBackground(FindFiles.getBackgroundColor());
        _jsp.setName("ResultsScrollPane");
        add(_jsp, BorderLayout.CENTER);

        // Without a status bar the popup menu, the copy and close-tab key bindings, the status
        // label and the directory spinner are never created, and auto resize is not turned off.
        if (bShowStatusBar) {
            // create the search message and directory list dropdown
            GridBagLayout grid = new GridBagLayout();
            GridBagConstraints gbc = new GridBagConstraints();
            // Two stacked rows: the status label on top and the directory panel below.
            MJPanel jp = new MJPanel(new GridLayout(2, 1));
            jp.setName("StatusPanel");
            Object obj[] = new Object[1];
            obj[0] = "";
            String msg = sRes.getString("msg.SearchingString");
            // Formats the localized searching message with an empty string as argument 0.
            _jl = new MJLabel(MessageFormat.format(msg, obj));
            _jl.setName("ResultsLabel");


            // add keyboard accelerators
            _copyAction = new CopyAction(this);
            // Must follow the CopyAction creation, since the popup's Copy item reuses _copyAction.
            createPopupMenu();
            // Ctrl+C, Ctrl+Insert and Alt+W all map to the same copy action in the table's input
            // map.
            _results.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_C, InputEvent.CTRL_MASK), "copy");
            _results.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_INSERT, InputEvent.CTRL_MASK), "copy");
            _results.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_W, InputEvent.ALT_MASK), "copy");
            _results.getActionMap().put("copy", _copyAction);

            // Ctrl+W runs the remove-tab action supplied by FindFiles.
            _results.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_W, InputEvent.CTRL_MASK), "closetab");
            _results.getActionMap().put("closetab", FindFiles.getRemoveTabAction());

            gbc.gridx = 0;
            gbc.gridy = 0;
            gbc.anchor = GridBagConstraints.WEST;
            gbc.fill = GridBagConstraints.HORIZONTAL;
            gbc.insets = new Insets(2, 2, 2, 2);
            _dirPanel = new MJPanel(grid);   // blank at first, but will hold dir info
            MJLabel jl2 = new MJLabel(sRes.getString("label.Directoriessearched"));
            _slm = new SpinnerListModel();
            _dirlist = new MJSpinner(_slm);
            MySpinnerEditor mySpinnerEditor = new MySpinnerEditor(this, _dirlist);
            _dirlist.setEditor(mySpinnerEditor);
            ((JSpinner.DefaultEditor) _dirlist.getEditor()).getTextField().setEditable(false);
            _dirlist.getEditor().getAccessibleContext().setAccessibleName(sRes.getString("label.Directoriessearched"));
            _dirlist.setName("DirsSearchedList");
            // With auto resize off, columns keep their preferred widths and the scroll pane
            // scrolls horizontally.
            _results.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
            grid.setConstraints(jl2, gbc);
            _dirPanel.add(jl2);
            gbc.gridx = 1;
            gbc.gridy = 0;
            gbc.anchor = GridBagConstraints.WEST;
            gbc.fill = GridBagConstraints.HORIZONTAL;
            gbc.weightx = 1;
            grid.setConstraints(_dirlist, gbc);
            grid.setConstraints(_jl, gbc);
            _dirPanel.add(_dirlist);
            _dirPanel.setVisible(false);

            jp.add(_jl);
            jp.add(_dirPanel);
            add(jp, BorderLayout.SOUTH);

            // Applies the shared full-path setting; because this runs only in the status-bar
            // branch, a panel without a status bar starts with file names.
            if (FindFiles.isShowingFullPathnames()) {
                showFullPathnames(true);
            }
        }
        
         // reset the column widths
         _results.getColumnModel().getColumn(0).setPreferredWidth(150);
         // When column 0 is the name column, this gives the detached path column the same 150
         // pixels, so swapping the two keeps the width.
         _pathColumn.setPreferredWidth(_nameColumn.getPreferredWidth());
         // View index 1 is Line and 2 is Text in the three-column view, whichever file column is
         // shown.
         _results.getColumnModel().getColumn(1).setPreferredWidth(50);
         _results.getColumnModel().getColumn(2).setPreferredWidth(350);

        _results.setFont(FindFiles.getTextFont());
        // Row height only changes if the table already has a Graphics; before it is displayable
        // the 18 pixels set by MyTable remain.
        setTableRowHeight(FindFiles.getTextFont());

    }


    /**
     * Built once, from the constructor's status-bar branch; showPopup does nothing while
     * _popupMenu is null.
     */
    private void createPopupMenu() {

        _popupMenu = new MJPopupMenu();
        _openMenuItem = _popupMenu.add(new OpenAction(this));
        _copyMenuItem = _popupMenu.add(_copyAction);
        _popupMenu.addSeparator();
        _showFullPathNamesMenuItem = new JCheckBoxMenuItem(sRes.getString("popup.ShowFullPathnames"));
        _showFullPathNamesMenuItem.addActionListener(new ShowPathAction(this));
        // The check mark starts from the FindFiles setting, but ShowPathAction decides the new
        // state from FindFiles' checkbox, not from this item.
        _showFullPathNamesMenuItem.setState(FindFiles.isShowingFullPathnames());
        _popupMenu.add(_showFullPathNamesMenuItem);
    }


    // insert a new row into the table
    void addResult(String[] data, boolean useFullPath) {
        // convertColumnIndexToView returns -1 while model column 1 is out of the view, so the
        // first full-path result switches the view to paths and later ones find it already there.
        if (useFullPath && _results.convertColumnIndexToView(1) == -1) {
            showFullPathnames(true);
        }
        // Goes through CustomModel.addRow, so a row added off the event thread appears only once
        // the queued task runs.
        _sorter.addRow(data);
    }


    // A Runnable for setting the Text column width
    private class SetTextColumnWidth implements Runnable {
        /**
         * Pixel width to apply, captured when the Runnable is created.
         */
        int newLength;

        // ctor
        public SetTextColumnWidth(int in_newLength) {
            newLength = in_newLength;
        }

        // the runnable method
        public void run() {
            // View column 2 is Text only while three columns are shown (name or path, line, text).
            _results.getColumnModel().getColumn(2).setPreferredWidth(newLength);
            _results.getColumnModel().getColumn(2).setPreferredWidth(_results.getColumnModel().getColumn(2).getPreferredWidth());
        }
    }


    public void setBackgroundColor(Color bgColor) {
        _results.setBackground(bgColor);
        _jsp.getViewport().setBackground(bgColor);
    }


    public void setForegroundColor(Color foregroundColor) {
        _results.setForeground(foregroundColor);
    }


    /**
     * Sets the table font and derives the row height from the table's Graphics: the metrics height
     * plus one, so a height of 15 gives rows of 16.
     */
    void setTableRowHeight(Font font) {
        _results.setFont(font);

        // getGraphics returns null until the table is displayable; the current row height is then
        // kept.
        Graphics g = _results.getGraphics();  // get the FontMetrics for the current graphics content
        if (g != null) {
            FontMetrics fontMetrics = g.getFontMetrics();
            int newHeight = fontMetrics.getHeight() + 1;
            if (newHeight != _results.getRowHeight()) {
                _results.setRowHeight(newHeight);
            }

            // The Graphics came from getGraphics, so it is released here.
            g.dispose();
        }
    }


    /**
     * Swaps which of the two file columns is in the view. addColumn appends on the right, so the
     * new column ends up last and is moved to the left: [name, line, text] becomes [name, line,
     * text, path], then [line, text, path], then [path, line, text].
     */
    void showFullPathnames(boolean bShow) {
        if (bShow) {
            _results.addColumn(_pathColumn);
            _results.removeColumn(_nameColumn);
        }
        else {
            _results.addColumn(_nameColumn);
            _results.removeColumn(_pathColumn);
        }

        // move Filename/Pathname column to the left
        _results.getColumnModel().moveColumn(_results.getColumnModel().getColumnCount() - 1, 0);
    }


    MJLabel getResultsLabel() {
        return _jl;
    }

    MJSpinner getDirLabel() {
        return _dirlist;
    }


    /**
     * Needs a panel built with the status bar, since _slm exists only then.
     */
    void setSpinnerList(List inlist) {
        _slm.setList(inlist);
    }


    MJPanel getDirPanel() {
        return _dirPanel;
    }


    // returns the table model; used for resizing columns
    TableModel getFindTableModel() {
        return _sorter;
    }


    // true if the table shows the no-results message
    private boolean isShowingNoResultsMsg() {
        // Compares by reference, so it is true only when cell (0,0) holds the same String instance
        // the bundle returns; it reads row 0, so the table must have at least one row.
        return (((String)(_sorter.getValueAt(0,0)) == sRes.getString("msg.NoResults")));
    }


    // opens all selected files in the Editor
    private void openSelectedFiles() {

        // Selected view rows; the table has no sorter of its own, so these are also SortDecorator
        // row positions.
        int rows[] = _results.getSelectedRows();
        // An empty table has no row 0 for isShowingNoResultsMsg to read.
        if (_sorter.getRowCount() == 0) {
            return;
        }
        String fileListStr = (String)(_sorter.getValueAt(0,0));
        if (!isShowingNoResultsMsg()) {
            setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            if (rows.length > 0) {
                for (int counter = 0; counter < rows.length; counter += 1) {
                    // Model column 1 holds the full path even while the view shows file names, so
                    // the file opens either way.
                    String filename = (String)(_sorter.getValueAt(rows[counter], 1));
                    String tempLineNum = _sorter.getValueAt(rows[counter], 2).toString();
                    Integer lineNum;
                    boolean bLN = true;
                    if (tempLineNum == null || tempLineNum.equals("")) {
                        lineNum = new Integer(1);
                        bLN = false;
                    }
                    else {
                        lineNum = new Integer(tempLineNum);
                    }

                    File tempFile = new File(filename);

                    // Rows whose path is missing or names a directory are skipped without notice.
                    if (tempFile.exists() && tempFile.isFile()) {
                        if (_matlab != null) {
                            MLEditorServices.openDocumentToLine(filename, lineNum.intValue(), true, bLN);
                            setCursor(Cursor.getDefaultCursor());
                        }
                    }
                }
            }
            // Restores the cursor even when no file could be opened.
            setCursor(Cursor.getDefaultCursor());
        }
    }


    // re-sorts the table on a header click, keeping the selected rows selected
    static class HeaderMouseAdapter extends MouseAdapter {
        private final FindResultsPanel resultsPanel;

        public HeaderMouseAdapter( FindResultsPanel inpanel ) {
            super();
            resultsPanel = inpanel;
        }

        public void mouseClicked(MouseEvent e) {

            // Selected view positions are turned into model rows before sorting, because sort
            // reorders the index array and the old positions would then point at other rows.
            int rows[] = resultsPanel._results.getSelectedRows();
            for (int counter = 0; counter < rows.length; counter += 1) {
                rows[counter] = resultsPanel._sorter.getRealIndexForRow(rows[counter]);
            }

            // Maps the click's x to a view column, then to its model column, so sort compares the
            // right data even with the path column swapped in.
            int column = resultsPanel._results.getColumnModel().getColumnIndexAtX(e.getX());
            column = resultsPanel._results.convertColumnIndexToModel(column);
            // getColumnIndexAtX gives -1 outside the columns; there is no sort then, but the
            // selection is still restored.
            if (column != -1) {
                resultsPanel._sorter.sort(column);
            }

            // find the rows again
            int newRows[] = new int[rows.length];
            // A selected row holding model row 3 that the sort moves to position 5 is reselected
            // at 5; a model row not found maps to position 0.
            for (int counter = 0; counter < newRows.length; counter += 1) {
                newRows[counter] = resultsPanel._sorter.getRowForIndex(rows[counter]);
            }

            // Selection is changed on the event thread; a click handled elsewhere queues the
            // change.
            if (SwingUtilities.isEventDispatchThread()) {
                resultsPanel.setSelectedIndexes(newRows);
            }
            else {
                SwingUtilities.invokeLater(resultsPanel.new SetSelectionOnEventThread(newRows));
            }
        }
    }


    /**
     * Carries row positions to setSelectedIndexes on the event thread.
     */
    private class SetSelectionOnEventThread implements Runnable {
        int[] ids;

        public SetSelectionOnEventThread(int[] in_ids) {
            ids = in_ids;
        }

        public void run() {
            setSelectedIndexes(ids);
        }
    }


    // set selected indexes in table
    void setSelectedIndexes(int[] ids) {
        // Returns early when the selection already matches, so no reselect or scroll happens.
        if (Arrays.equals(_results.getSelectedRows(), ids)) {
            return;
        }
        else {
            // The first id replaces the selection and later ids extend it; ids of -1 or past the
            // last row are skipped, and each kept id scrolls row ids[0] into view.
            for (int counter = 0; counter < ids.length; counter += 1) {
                if (ids[counter] != -1 && ids[counter] < _results.getRowCount()) {
                    if (counter == 0) {
                        _results.setRowSelectionInterval(ids[0], ids[0]);
                    }
                    else {
                        _results.addRowSelectionInterval(ids[counter],ids[counter]);
                    }
                    _results.scrollRectToVisible(_results.getCellRect(ids[0], 0, false));
                }
            }
        }
    }


    /**
     * Plain-text renderer for the file name or path column and the line column.
     */
    private static class EntryRenderer extends MJLabel implements TableCellRenderer {
        private final FindResultsPanel resultsPanel;

        public EntryRenderer(FindResultsPanel inpanel) {
            resultsPanel = inpanel;
            setOpaque(true);
            setVerticalAlignment(SwingConstants.CENTER);
            setBorder(BorderFactory.createEmptyBorder(0, 3, 0, 0));
        }


        public Component getTableCellRendererComponent(JTable table,
                                                       Object value,
                                                       boolean selected,
                                                       boolean focused,
                                                       int row, int column) {
            // Reads the font from FindFiles for every cell, so a font change shows at the next
            // repaint without rebuilding the renderer.
            setFont(FindFiles.getTextFont());
            setText((String) value);
            Color bgcolor = table.getBackground();
            Color fgcolor = table.getForeground();
            setBackground(bgcolor);
            setForeground(fgcolor);
            setOpaque(true);
            // A selected cell with focus uses the system highlight; other selected cells use the
            // table's selection colors, which MyTable switches between primary and secondary as
            // focus changes.
            if (selected) {
                if (focused) {
                    setBackground(SystemColor.textHighlight);
                    setForeground(SystemColor.textHighlightText);
                }
                else {
                    setBackground(table.getSelectionBackground());
                    setForeground(table.getSelectionForeground());
                }
            }

            setIcon(null);
            return this;
        }
    }


    /**
     * Text column renderer that sets syntax coloring from the row's file extension and widens the
     * Text column to fit the longest line measured so far.
     */
    private static class MyCodeRenderer extends SyntaxTextLabel implements TableCellRenderer {
        private final FindResultsPanel resultsPanel;

        // ctor
        public MyCodeRenderer(FindResultsPanel inpanel, int syntaxType) {
            super(syntaxType);
            resultsPanel = inpanel;
            setOpaque(true);
            setVerticalAlignment(SwingConstants.CENTER);
            setBorder(BorderFactory.createEmptyBorder(0, 3, 0, 0));
        }


        public Component getTableCellRendererComponent(JTable table,
                                                       Object value,
                                                       boolean selected,
                                                       boolean focused,
                                                       int row,
                                                       int column) {
            // A null cell returns the renderer unchanged, so it keeps whatever text and colors the
            // previous cell left.
            if (value == null) {
                return this;
            }

            setFont(FindFiles.getTextFont());
            setText((String) value);
            Color bgcolor = table.getBackground();
            Color fgcolor = table.getForeground();
            setBackground(bgcolor);
            setForeground(fgcolor);
            setOpaque(true);
            if (selected) {
                // Selected rows use syntax type -1, the same type given to unknown extensions.
                setSyntaxType(-1);
                if (focused) {
                    setBackground(SystemColor.textHighlight);
                    setForeground(SystemColor.textHighlightText);
                }
                else {
                    setBackground(table.getSelectionBackground());
                    setForeground(table.getSelectionForeground());
                }
            }
            else {
                // Matching is case-sensitive: "m" gives 0, "java" 1, "c" 2, "html" 3, and anything
                // else, such as "M" or "TXT", gives -1.
                if (getFileType(row).equals("m")) {
                    setSyntaxType(0);
                }
                else if (getFileType(row).equals("c")) {
                    setSyntaxType(2);
                }
                else if (getFileType(row).equals("java")) {
                    setSyntaxType(1);
                }
                else if (getFileType(row).equals("html")) {
                    setSyntaxType(3);
                }
                else {
                    setSyntaxType(-1);
                }
            }

            // Measured in pixels with the current font. _maxLineLength only grows: a 520-pixel
            // line above the starting 400 raises it to 520 and widens Text, while shorter lines
            // later leave it alone.
            int lineLength = getFontMetrics(getFont()).stringWidth(getText());
            if (lineLength > resultsPanel._maxLineLength) {
                resultsPanel._maxLineLength = lineLength;

                // do work here on event thread
                if (SwingUtilities.isEventDispatchThread()) {
                    resultsPanel._results.getColumnModel().getColumn(2).setPreferredWidth(resultsPanel._maxLineLength);
                }
                else {
                    // Off the event thread the width is captured now and applied later by
                    // SetTextColumnWidth.
                    SwingUtilities.invokeLater(resultsPanel.new SetTextColumnWidth(resultsPanel._maxLineLength));
                }
            }

            return this;
        }


        // returns the file's extension (the "m" in "code.m")
        private String getFileType(int row) {
            String result = "M";

            // Reads view column 0, so the extension comes from the file name or the full path,
            // whichever is shown.
            String fileName = (String)(resultsPanel._results.getValueAt(row, 0));
            String extension;
            // Takes the text after the last dot: "code.m" gives "m" and "a.b.java" gives "java"; a
            // name with no dot gives "TXT".
            if (fileName.lastIndexOf(".") != -1) {
                extension = fileName.substring(fileName.lastIndexOf(".") + 1, fileName.length());
            }
            else {
                // assume it's a text file
                extension = "TXT";
            }

            return extension;
        }
    }


    // mouse listener (for double-click and popup menu)
    private static class ResultsMouseAdapter extends MouseAdapter {
        private final FindResultsPanel resultsPanel;

        private ResultsMouseAdapter( FindResultsPanel inpanel ) {
            resultsPanel = inpanel;
        }

        /**
         * The popup is tried on both press and release because platforms flag the popup trigger on
         * different events; showPopup checks isPopupTrigger itself.
         */
        public void mousePressed(MouseEvent e) {
            showPopup(e);
        }


        public void mouseReleased(MouseEvent e) {
            // Opening needs a double click whose modifiers are exactly button 1, so a double click
            // with a modifier key held does not open files.
            if (e.getClickCount() == 2 && e.getModifiers() == InputEvent.BUTTON1_MASK) {
                resultsPanel.openSelectedFiles();
            }
            else if (e.isPopupTrigger()) {
                showPopup(e);
            }
        }


        void showPopup( MouseEvent e ) {
            // No popup exists when the panel was built without a status bar; otherwise the Open
            // and Copy items are refreshed for the current selection before each show.
            if (resultsPanel._popupMenu == null) {
                return;
            }
            // set open entry enabled/disabled
            resultsPanel.enableDisableMenuItems();

            // display the menu
            if (e.isPopupTrigger()) {
                Object src = e.getSource();
                if (src instanceof Component) {
                    resultsPanel._popupMenu.show((Component) src, e.getX(), e.getY());
                }
            }
        }
    }


    /**
     * Open needs a selection and a real result rather than the no-results message; Copy needs only
     * a selection.
     */
    private void enableDisableMenuItems() {
         boolean bEnableOpen = !isShowingNoResultsMsg() && _results.getSelectedRowCount() > 0;
        _openMenuItem.setEnabled(bEnableOpen);
        _copyMenuItem.setEnabled(_results.getSelectedRowCount() > 0);
    }


    /**
     * Popup Open item; does the same as a double click or Enter.
     */
    static class OpenAction extends AbstractAction {
        private final FindResultsPanel resultsPanel;

        public OpenAction(FindResultsPanel inpanel) {
            super(sRes.getString("popup.Open"));
            resultsPanel = inpanel;
        }

        public void actionPerformed(ActionEvent e) {
            resultsPanel.openSelectedFiles();
        }
    }


    /**
     * Copies the selected rows through MyTable.copy; used by the popup Copy item and the copy key
     * strokes.
     */
    static class CopyAction extends AbstractAction {
        private final FindResultsPanel resultsPanel;

        public CopyAction(FindResultsPanel inpanel) {
            super(sRes.getString("popup.Copy"));
            resultsPanel = inpanel;
        }

        public void actionPerformed(ActionEvent e) {
            resultsPanel._results.copy();
        }
    }


    static class ShowPathAction extends AbstractAction {
        private final FindResultsPanel resultsPanel;

        public ShowPathAction(FindResultsPanel inpanel) {
            super(sRes.getString("popup.ShowFullPathnames"));
            resultsPanel = inpanel;
        }

        /**
         * The new state is the opposite of FindFiles' shared checkbox, not of the menu item that
         * was clicked; this panel's columns switch first, then the checkbox is updated and its
         * state change fired.
         */
        public void actionPerformed(ActionEvent e) {
            // change showing of full pathnames to opposite of what it was
            FindFiles.MyCheckbox pathnamesCheckBox = FindFiles.getPathnamesCheckbox();
            boolean bChecked = pathnamesCheckBox.isSelected();

            resultsPanel.showFullPathnames(!bChecked);
            pathnamesCheckBox.setSelected(!bChecked);
            pathnamesCheckBox.fireStateChanged();
        }
    }


    /**
     * Enter is consumed when typed and pressed and opens the selected files on release; Tab calls
     * FindFiles.tabResults with a direction.
     */
    private class MyKeyListener implements KeyListener {
        public void keyTyped(KeyEvent event) {
            if (event.getKeyCode() == KeyEvent.VK_ENTER) { 
                event.consume();
            }
        }

        public void keyPressed(KeyEvent event) {
            int keyCode = event.getKeyCode();
            if (keyCode == KeyEvent.VK_ENTER) { 
                event.consume(); // do nothing else with this ENTER
            }
            else {
                if (keyCode == KeyEvent.VK_TAB) {
                    // Forward unless the modifiers are exactly Shift, so Shift held together with
                    // another modifier still counts as forward.
                    boolean forward = (event.getModifiers() != InputEvent.SHIFT_MASK);
                    FindFiles.tabResults(forward);
                }
            }
        }

        public void keyReleased(KeyEvent event) {
            if (event.getKeyCode() == KeyEvent.VK_ENTER) { 
                openSelectedFiles();
            }
            // Every key release is consumed here, not only Enter.
            event.consume();
        }
    } // End of KeyListener stuff


    /**
     * Sorted view over CustomModel in which indexes[i] is the model row shown at view row i. Any
     * model change rebuilds indexes in model order, so adding a row drops the current sort.
     */
    class SortDecorator implements TableModel, TableModelListener {
        private CustomModel realModel;
        private int[] indexes;
        /**
         * Starts true so the first header click sorts ascending; the direction flips on every
         * click, whichever column was clicked.
         */
        private boolean fSortedInReverse = true;

        public SortDecorator(CustomModel m) {
            if (m == null) throw new IllegalArgumentException("null models are not allowed");
            realModel = m;
            realModel.addTableModelListener(this);
            allocate();
        }

        public Object getValueAt(int row, int col) {
            // Rebuilds the index array when the model has more rows than it does, so newly added
            // rows can be read even before tableChanged has run.
            if (realModel.getRowCount() > indexes.length) {   // something was added - update our indexes
                allocate();
            }
            return realModel.getValueAt(indexes[row], col);
        }

        public int getRealIndexForRow(int row) {
            return indexes[row];
        }

        /**
         * Linear search from a model row back to its view row; returns 0 when the row is absent.
         */
        public int getRowForIndex(int realIndex) {
            for (int counter = 0; counter < indexes.length; counter += 1) {
                if (indexes[counter] == realIndex) {
                    return counter;
                }
            }
            return 0;   // this is kind of a default behavior
        }

        public void setValueAt(Object value, int row, int col) {
            realModel.setValueAt(value, indexes[row], col);
            if (realModel.getRowCount() > indexes.length) {   // something was added - update our indexes
                allocate();
            }
        }

        /**
         * Registered on the model in the constructor, so inserts and removals reset the view to
         * model order.
         */
        public void tableChanged(TableModelEvent event) {
            allocate();
        }

        public void sort(int column) {
            int iRowCount = getRowCount();

            if (!fSortedInReverse) {    // sorted forward; sort descending
                // Descending: each pass fixes position counter-1 from the bottom up, swapping in
                // any earlier row with a smaller value, so the smallest values collect at the
                // bottom. For "a","b", compare on "b" and "a" is negative, so they swap to
                // "b","a".
                for (int counter = iRowCount; counter > 0; counter -= 1) {
                    for (int counter2 = counter-1; counter2 > 0; counter2 -= 1) {
                        if (compare(indexes[counter - 1], indexes[counter2 - 1], column) < 0) {
                            swap(counter2-1,counter-1);
                        }
                    }
                }

                fSortedInReverse = true;
            }
            else {    // sorted in reverse / sort ascending
                // Ascending exchange sort: each position takes the smallest value among the rows
                // after it. For "b","a", compare on "b" and "a" is negative, so they swap to
                // "a","b". Work grows with the square of the row count.
                for (int counter = 0; counter < iRowCount; counter += 1) {
                    for (int counter2 = counter + 1; counter2 < iRowCount; counter2 += 1) {
                        if (compare(indexes[counter], indexes[counter2], column) < 0) {
                            swap(counter, counter2);
                        }
                    }
                }

                fSortedInReverse = false;
            }
            _results.repaint();
        }

        public void swap(int i, int j) {
            int tmp = indexes[i];
            indexes[i] = indexes[j];
            indexes[j] = tmp;
        }

        // compares the string values of two rows in the given column
        public int compare(int row1, int row2, int column) {

            // Arguments are model rows taken from indexes; their toString values are compared
            // reversed, o2 against o1, so the result is negative when row1's value is greater.
            Object o1 = realModel.getValueAt(row1, column);
            Object o2 = realModel.getValueAt(row2, column);
            int compareResult = 0;
            compareResult = o2.toString().compareTo(o1.toString());

            if (compareResult < 0) {
                return -1;
            }
            else if (compareResult > 0) {
                return 1;
            }
            else {    // compareResult == 0
                return 0;
            }
        }

        // resets the row order to the model's order
        private void allocate() {
            // Identity mapping over the current model rows: view row i shows model row i.
            indexes = new int[getRowCount()];
            for (int i = 0; i < indexes.length; i++) {
                indexes[i] = i;
            }
        }


        // for the TableModel stuff

        public int getRowCount() {
            return realModel.getRowCount();
        }

        public int getColumnCount() {
            return realModel.getColumnCount();
        }

        public String getColumnName(int column) {
            return realModel.getColumnName(column);
        }

        public Class getColumnClass(int column) {
            return realModel.getColumnClass(column);
        }

        public boolean isCellEditable(int row, int column) {
            return realModel.isCellEditable(row, column);
        }

        /**
         * Listeners register on the real model, so the JTable receives CustomModel's events
         * directly.
         */
        public void addTableModelListener(TableModelListener listener) {
            realModel.addTableModelListener(listener);
        }

        public void removeTableModelListener(TableModelListener listener) {
            realModel.removeTableModelListener(listener);
        }

        public void addRow(Object[] row) {
            realModel.addRow(row);
        }
    }


    /**
     * Read-only DefaultTableModel that appends rows on the event thread.
     */
    static class CustomModel extends DefaultTableModel {
        private final FindResultsPanel resultsPanel;

        public CustomModel( FindResultsPanel inpanel, Object data[][], Object columns[] ) {
            super(data, columns);
            resultsPanel = inpanel;
            
            _super_removeRow(0);  // remove the blank row added by super
            
        }

        public boolean isCellEditable(int row, int column) {
            return false;
        }


        public void addRow(Object[] rowData) {
            // if on event thread, call directly; else use invokeLater
            if (SwingUtilities.isEventDispatchThread()) {
                _super_addRow(rowData);
            }
            else {
                // Queued rows are added in call order, since invokeLater runs tasks first in,
                // first out; addRow returns before the row exists.
                SwingUtilities.invokeLater(new tableAddRow(rowData));
            }
        }


        /**
         * Reaches DefaultTableModel.addRow from the queued Runnable without going through the
         * override's thread check.
         */
        private void _super_addRow( Object[] rowData ) {
            super.addRow(rowData);
        }

        
        private void _super_removeRow( int rowIndex ) {
            super.removeRow(rowIndex);
        }
        

        private class tableAddRow implements Runnable {
            Object[] row;

            public tableAddRow(Object[] inobj) {
                row = inobj;
            }

            public void run() {
                _super_addRow(row);
            }
        }

    }  // End of default table model override


    // spinner editor whose text field has no border
    private static class MySpinnerEditor extends JSpinner.ListEditor {
        private final FindResultsPanel resultsPanel;

        public MySpinnerEditor( FindResultsPanel inpanel, JSpinner sliderSpinner ) {
            super(sliderSpinner);
            resultsPanel = inpanel;

        }


        /**
         * Removes the border and sets the accessible name every time the text field is requested,
         * including the constructor's call that makes it read-only.
         */
        public JFormattedTextField getTextField() {
            JFormattedTextField jtf = super.getTextField();
            jtf.setBorder(null);
            jtf.getAccessibleContext().setAccessibleName(sRes.getString("label.Directoriessearched"));
            return jtf;
        }

    }  // End MySpinnerEditor


    // table with appearance-sensitive focus/selection highlights
    private static class MyTable extends MJTable {
        /**
         * True while the table shows primary selection colors; also decides whether
         * setSelectionForeground takes effect.
         */
        private boolean fIsPrimaryFocusOwner;
        private final FindResultsPanel resultsPanel;

        public MyTable(FindResultsPanel inpanel, TableModel model) {
            super( model );
            resultsPanel = inpanel;


            fIsPrimaryFocusOwner = false;
            setRowHeight(18);
            
            // The flag ends true, so a new table uses primary colors until its first focus loss.
            fIsPrimaryFocusOwner = true;
            // The dispatcher turns the table's focus events into the appearance callbacks below.
            AppearanceFocusDispatcher dispatcher = new AppearanceFocusDispatcher();
            dispatcher.addAppearanceFocusListener(new MyAppearanceFocusListener());
            addFocusListener(dispatcher);

        }   

            
        private class MyAppearanceFocusListener implements AppearanceFocusListener {
            public void appearanceFocusLost(AppearanceFocusEvent event) 
            {
                // check to see if MyTable is the opposite component in the focus event
                boolean bIsOppositeTable = false;
                Component comp = event.getFocusEvent().getComponent();
                Component oppositeComp = event.getFocusEvent().getOppositeComponent();
    
                // Walks up from the component receiving focus; if that is the table or lies inside
                // it, the table keeps primary colors.
                while (!bIsOppositeTable && oppositeComp != null) {
                    bIsOppositeTable = oppositeComp.equals(comp);
                    oppositeComp = oppositeComp.getParent();
                }
                if (!bIsOppositeTable) {
                    setIsPrimaryFocusOwner(false);
                }
            }


            public void appearanceFocusGained(AppearanceFocusEvent event) {
                setIsPrimaryFocusOwner(true);
            }
        }


        private void setIsPrimaryFocusOwner(boolean isPrimary) {
            if (isPrimary) {
                setSelectionBackground(SystemColor.textHighlight);
                // Calls super directly because the override below ignores foreground changes while
                // the flag is still false; the flag is set only after the colors.
                super.setSelectionForeground(SystemColor.textHighlightText);
            }
            else {
                setSelectionBackground(MJUtilities.getSecondarySelectionBackground(this));
                super.setSelectionForeground(MJUtilities.getSecondarySelectionForeground(this));
            }
            fIsPrimaryFocusOwner = isPrimary;
        }


        /**
         * Outside calls change the selection foreground only while primary; otherwise they are
         * ignored so the secondary color stays.
         */
        public void setSelectionForeground(Color inColor) {
            if (fIsPrimaryFocusOwner) {
                super.setSelectionForeground(inColor);
            }
        }


        boolean getIsPrimaryFocusOwner() {
            return fIsPrimaryFocusOwner;
        }


        /**
         * Builds tab-separated text from the visible columns in view order, one line per selected
         * row with no trailing newline: two rows of three columns give "a\t3\tx\nb\t7\ty".
         */
        public void copy() {

            int rows[] = getSelectedRows();
            StringBuffer sb = new StringBuffer();

            for (int counter = 0; counter < rows.length; counter += 1) {
                for (int counter2 = 0; counter2 < getColumnModel().getColumnCount(); counter2 += 1) {
                    sb.append(getValueAt(rows[counter], counter2));
                    if (counter2 != getColumnModel().getColumnCount() - 1) {
                        sb.append("\t");
                    }
                }

                if (counter != rows.length - 1) {
                    sb.append("\n");
                }
            }


            final String str = sb.toString();

            // for UNIX
            if (rows.length > 0 && PlatformInfo.isXWindows()) {
                MJClipboard.getMJClipboard().setXSelectionContents(str);
            }

            // With no selection the clipboard receives an empty string.
            MJClipboard.getMJClipboard().setContents(str, null);
        }
    }  // End of MyTable class

}
