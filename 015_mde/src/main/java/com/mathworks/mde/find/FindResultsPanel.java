/*
 * Shows file-search hits in a sortable Swing table, one row per match holding file name, full
 * path, line number and matching text, with an optional status area and a spinner of searched
 * directories. Rows can come from any thread through addResult into a shared cache list. When the
 * status area is built, a background UpdateThread wakes every 200 ms and posts a task that moves
 * the cache into CustomModel on the Event Dispatch Thread and fires an insert event. The JTable
 * reads the model only through SortDecorator, whose view-to-model index array is reordered by
 * header clicks. File name and path columns swap in and out of the first view position, and
 * double-click, Enter or the context menu open the selected rows' files by their path.
 */
package com.mathworks.mde.find;

import com.mathworks.jmi.CompletionObserver;
import com.mathworks.jmi.Matlab;
import com.mathworks.matlab.api.editor.Editor;
import com.mathworks.mlservices.MLEditorServices;
import com.mathworks.mwswing.MJCheckBoxMenuItem;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJOptionPane;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJPopupMenu;
import com.mathworks.mwswing.MJScrollPane;
import com.mathworks.mwswing.MJSpinner;
import com.mathworks.mwswing.MJTable;
import com.mathworks.mwswing.datatransfer.MJClipboard;
import com.mathworks.mwswing.table.AccessibleTextProvider;
import com.mathworks.mwswing.table.ListColorUtils;
import com.mathworks.mwswing.table.SortedTable;
import com.mathworks.mwswing.table.SortedTableHeaderRenderer;
import com.mathworks.util.PlatformInfo;
import com.mathworks.util.StringUtils;
import com.mathworks.widgets.SyntaxTextLabel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.ResourceBundle;
import java.util.StringTokenizer;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JFormattedTextField;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JSpinner;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.ScrollPaneConstants;
import javax.swing.SpinnerListModel;
import javax.swing.SwingUtilities;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

public class FindResultsPanel extends MJPanel
{                                    
    /**
     * Model column indexes. The model always holds four columns (file name, full path, line
     * number, and matching text at index 3), while the view shows only three of them.
     */
    private final static int FILENAME_COLUMN = 0;
    private final static int PATH_COLUMN = 1;
    private final static int LINE_NUM_COLUMN = 2;
    
    /**
     * Open modes passed to openSelectedFiles by the context menu actions, double-click and Enter.
     */
    private final static int OPEN = 0;
    private final static int OPEN_AS_TEXT = 1;
    private final static int OPEN_OUTSIDE_MATLAB = 2;

    /**
     * Left padding in pixels given to both cell renderers.
     */
    private final static int HGAP = 4;

    /**
     * Reassigned on each construction; inner classes read it for menu labels, messages and
     * accessible names.
     */
    private static ResourceBundle sRes;

    private MyTable fResultsTable;
    private CustomModel fCustomModel;
    private MJLabel fResults;
    private MJPanel fDirPanel;
    private TableColumn fFileTableColumn;
    private TableColumn fPathTableColumn;
    private TableColumn fLineNoColumn;
    private TableColumn fResultColumn;
    private MJSpinner fDirectories;
    private SpinnerListModel fSpinnerModel;
    
    private MJScrollPane fScrollpane;
    private EntryRenderer fEntryRenderer;
    private MyCodeRenderer fCodeRenderer;

    private Matlab fMatlab;
    private MJPopupMenu fPopupMenu;
    private CopyAction fCopyAction;
    private JMenuItem fCopyMenuItem;
    private JMenuItem fOpenMenuItem;
    private MJCheckBoxMenuItem fShowFullPathMenuItem;
    
    /**
     * Sits between the JTable and fCustomModel, so every row index the table uses is a sorter
     * position, which getRealIndexForRow maps to a model row.
     */
    private SortDecorator fSorter;
    /**
     * Pixel width of the widest text cell rendered so far, starting at 400; MyCodeRenderer only
     * ever raises it and widens the text column to match.
     */
    private int fMaxLineLength = 400;
    /**
     * File name and path columns share the same header text, so the first view column reads the
     * same in both display modes.
     */
    private String[] fColumnHeaders = { FindFiles.sRes.getString("header.Filename"),
                                        FindFiles.sRes.getString("header.Filename"),
                                        FindFiles.sRes.getString("header.Line"), 
                                        FindFiles.sRes.getString("header.Text") };
    /**
     * Preferred widths for the first, line number and text view columns, parsed from the
     * preference string; -1 in a slot means use the default.
     */
    private int[] fColumnWidths = new int[3];

    /**
     * Holds rows added off the EDT and is also the lock guarding them; CustomModel keeps its own
     * final reference to this list, and this field is set to null once the last publish after
     * stopping has run.
     */
    private ArrayList fCachedToAdd = new ArrayList();
    private UpdateThread fUpdateThread;
    /**
     * When true, publishChanges skips waiting for the system event queue to drain.
     */
    private boolean fIsTesting = false;
    
    public FindResultsPanel(boolean showDirPanel)
    {
        sRes = ResourceBundle.getBundle("com.mathworks.mde.find.resources.RES_FindFiles");
        
        fMatlab = new Matlab();
        setLayout(new BorderLayout());

        // The one-row placeholder lets DefaultTableModel learn the four columns; CustomModel
        // removes that row at once, so the table starts empty.
        String[][] data = { {"", "", "",  ""}};
        fCustomModel = new CustomModel(data, fColumnHeaders);
        fResultsTable = new MyTable(fCustomModel);

        // add a sorter into the model
        fSorter = new SortDecorator(fCustomModel);

        JTableHeader header = fResultsTable.getTableHeader();
        // The wrapped renderer asks the table, through MyTable's SortedTable methods, which column
        // is sorted and in which direction.
        header.setDefaultRenderer(new SortedTableHeaderRenderer(header
                .getDefaultRenderer()));
            
        // From here on the table reads and writes through fSorter, so view row indexes are
        // positions in its index array rather than model rows.
        fResultsTable.setModel(fSorter);
        fResultsTable.setName("ResultsTable");
        fResultsTable.getAccessibleContext().setAccessibleName(sRes.getString("acc.SearchResults"));

        // Give zebra stripes to the table
        ListColorUtils.setupForList(fResultsTable);

        fResultsTable.addMouseListener(new ResultsMouseAdapter());
        fResultsTable.setBackground(FindFiles.getBackgroundColor());
        fResultsTable.setForeground(FindFiles.getTextColor());

        fEntryRenderer = new EntryRenderer();
        fResultsTable.setDefaultRenderer(Object.class, fEntryRenderer);
        
        fCodeRenderer = new MyCodeRenderer(0); 
        // Done while all four columns are still in the column model, so index 3 is the text
        // column; once the path column is removed below, the same column sits at view index 2.
        fResultsTable.getColumnModel().getColumn(3).setCellRenderer(fCodeRenderer);

        // remove the second column which is only there to have filename AND pahtname here
        // even though only one is displayed.
        fFileTableColumn = fResultsTable.getColumnModel().getColumn(0);
        // Both column objects are kept so showFullPathnames can put either one back; the path data
        // stays in the model while hidden, and openSelectedFiles reads it from there.
        fPathTableColumn = fResultsTable.getColumnModel().getColumn(1);
        fResultsTable.removeColumn(fPathTableColumn);

        fResultsTable.setCellViewerEnabled(true); // display a cell viewer

        // monitor the presses 
        fResultsTable.addKeyListener(new MyKeyListener());

        // accessible text provider
        fResultsTable.setAccessibleTextProvider(createAccessibleTextProvider());

        // sort when a column header is clicked
        fResultsTable.getTableHeader().addMouseListener(new HeaderMouseAdapter());

        fScrollpane = new MJScrollPane(fResultsTable);
        fScrollpane.getViewport().setBackground(FindFiles.getBackgroundColor());
        fScrollpane.setName("ResultsScrollPane");
        add(fScrollpane, BorderLayout.CENTER);

        // The status area, copy and close-tab key bindings, context menu and UpdateThread are only
        // created when showDirPanel is true.
        if (showDirPanel) {
            
            GridBagLayout gridbag = new GridBagLayout();
            GridBagConstraints c = new GridBagConstraints();

            MJPanel statusPanel = new MJPanel(new GridLayout(2,1));
            statusPanel.setName("StatusPanel");

            Object[] arguments = {""};
            String msg = sRes.getString("msg.SearchingString");
            fResults = new MJLabel(MessageFormat.format(msg, arguments));
            fResults.setName("ResultsLabel");

            fCopyAction = new CopyAction();

            // Build the context menu for the JTable
            createPopupMenu();

            // Add the key bindings for the copy command
            fResultsTable.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_C,
                                                                   InputEvent.CTRL_MASK), "copy");
            fResultsTable.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_INSERT,
                                                                   InputEvent.CTRL_MASK), "copy");
            fResultsTable.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_W,
                                                                   InputEvent.ALT_MASK), "copy");
            // Ctrl+C, Ctrl+Insert and Alt+W all map to the single "copy" key, which runs
            // CopyAction on the selected rows.
            fResultsTable.getActionMap().put("copy", fCopyAction);

            // Add the key bindings for the closetab command
            fResultsTable.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_W,
                                                                   InputEvent.CTRL_MASK), "closetab");  
            // Ctrl+W runs the remove-tab action supplied by FindFiles.
            fResultsTable.getActionMap().put("closetab", FindFiles.getRemoveTabAction());
            
            c.gridx = 0;
            c.gridy = 0;
            c.anchor = GridBagConstraints.WEST;
            c.fill = GridBagConstraints.HORIZONTAL;
            c.insets = new Insets(2,2,2,2);


            // Grid row 0 holds the label in column 0 and the spinner in column 1, where weightx
            // 1.0 gives the spinner all spare width.
            fDirPanel = new MJPanel(gridbag);
            MJLabel directories = new MJLabel(sRes.getString("label.Directoriessearched"));
            
            fSpinnerModel = new SpinnerListModel();
            fDirectories = new MJSpinner(fSpinnerModel);
            
            MySpinnerEditor editor = new MySpinnerEditor(fDirectories);
            fDirectories.setEditor(editor);
            fDirectories.setFont(fResults.getFont());
            // The spinner only browses the searched directories; its text field cannot be typed
            // into.
            editor.getTextField().setEditable(false);
            editor.getAccessibleContext().setAccessibleName(sRes.getString("label.Directoriessearched"));
            fDirectories.setName("DirsSearchedList");
        
            gridbag.setConstraints(directories, c);
            fDirPanel.add(directories);

            c.gridx = 1;
            c.gridy = 0;
            c.anchor = GridBagConstraints.WEST;
            c.fill = GridBagConstraints.HORIZONTAL;
            c.weightx = 1.0;

            gridbag.setConstraints(fDirectories, c);
            // fResults is added to statusPanel, whose GridLayout ignores these constraints.
            gridbag.setConstraints(fResults, c);
            
            fDirPanel.add(fDirectories);
            // Starts hidden; nothing in this class shows it again, and getDirPanel hands it to
            // callers.
            fDirPanel.setVisible(false);
            
            statusPanel.add(fResults);
            statusPanel.add(fDirPanel);
            
            add(statusPanel, BorderLayout.SOUTH);

            // Runs until interruptUpdateThread is called, after which it publishes one last batch
            // and ends.
            fUpdateThread = new UpdateThread();
            fUpdateThread.start();
        }

        // With auto-resize off, columns keep their preferred widths and the scroll pane scrolls
        // horizontally when their sum exceeds the viewport.
        fResultsTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        fScrollpane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);

        // Swapping in the path column before the lookups below keeps view indexes 1 and 2 on the
        // line and text columns in either mode.
        if (FindFiles.isShowingFullPathnames()) {
            showFullPathnames(true);
        }
        
        fLineNoColumn = fResultsTable.getColumnModel().getColumn(1);
        fResultColumn = fResultsTable.getColumnModel().getColumn(2);
         
        // tokenize column sizes
        StringTokenizer tokens = new StringTokenizer(FindFilesPrefs.getColumnSize(), ";");
        // The preference string has the form "first; line; text", as written by saveColumnSize,
        // e.g. "200; -1; 500"; it must hold at most three integer tokens, and fewer than three
        // leave the remaining widths at 0.
        int i = 0;
        while (tokens.hasMoreTokens()) {
            fColumnWidths[i++] = new Integer(tokens.nextToken().trim()).intValue();
        }

        // Both first columns get the same stored width, 150 by default. With "200; -1; 500" the
        // file and path columns get 200, the line column is sized to fit its header, and the text
        // column gets 500.
        fFileTableColumn.setPreferredWidth((fColumnWidths[0] == -1 ? 150 : fColumnWidths[0]));
        fPathTableColumn.setPreferredWidth((fColumnWidths[0] == -1 ? fFileTableColumn.getPreferredWidth() : fColumnWidths[0]));
        if (fColumnWidths[1] == -1) {
            fLineNoColumn.sizeWidthToFit();
        } else {
            fLineNoColumn.setPreferredWidth((fColumnWidths[1]));
        }
        fResultColumn.setPreferredWidth((fColumnWidths[2] == -1 ? 350 : fColumnWidths[2]));

        fResultsTable.setFont(FindFiles.getTextFont());
        // Has no effect until the table is displayable, because getGraphics returns null before
        // then; rows keep the 18 pixels set in MyTable until then.
        setTableRowHeight(FindFiles.getTextFont());

        // save the column sizes when the mouse is released on the header
        fResultsTable.getTableHeader().addMouseListener(new java.awt.event.MouseAdapter() {
            // Column drags and resizes end with a mouse release on the header, so widths are
            // stored after each one; UpdateThread also saves them after every publish.
            public void mouseReleased(java.awt.event.MouseEvent e) {
                saveColumnSize();
            }
        });
    }
    
    private AccessibleTextProvider createAccessibleTextProvider() {
        AccessibleTextProvider accProvider = new AccessibleTextProvider() {
            
            public String getAccessibleText(int row, int col) {
                String accText = fSorter.getValueAt(row, 0) + " on line " + fSorter.getValueAt(row, 2);
                String text = (String)fSorter.getValueAt(row, 3);
                if (text != null && text.length() > 0) {
                    accText = accText + " containing text " + text;
                }
                return accText;
            }
        };
        return accProvider;
    }
    
    /**
     * Chooses the path or file column by the full-path preference, and stores its width with the
     * line and text widths in the "; " separated form the constructor parses.
     */
    private void saveColumnSize()
    {
        if (FindFilesPrefs.isShowFullPath())
            FindFilesPrefs.setColumnSize("" + fPathTableColumn.getWidth() + "; " +
                                         fLineNoColumn.getWidth() + "; " +
                                         fResultColumn.getWidth());
        else 
            FindFilesPrefs.setColumnSize("" + fFileTableColumn.getWidth() + "; " +
                                         fLineNoColumn.getWidth() + "; " +
                                         fResultColumn.getWidth());
    }

    /**
     * Each OpenAction item overwrites fOpenMenuItem, so enableDisableMenuItems finds them by
     * action type instead. The open-outside item is left out on X Windows.
     */
    private void createPopupMenu()
    {
        fPopupMenu = new MJPopupMenu();
        fOpenMenuItem = fPopupMenu.add(new OpenAction(sRes.getString("popup.Open"), OPEN));
        fOpenMenuItem = fPopupMenu.add(new OpenAction(sRes.getString("popup.OpenAsText"), OPEN_AS_TEXT));

        if (!PlatformInfo.isXWindows())
            fOpenMenuItem = fPopupMenu.add(new OpenAction(sRes.getString("popup.OpenOutside"), OPEN_OUTSIDE_MATLAB));

        fCopyMenuItem = fPopupMenu.add(fCopyAction);
        fPopupMenu.addSeparator();

        fShowFullPathMenuItem = new MJCheckBoxMenuItem(sRes.getString("popup.ShowFullPathnames"));
        fShowFullPathMenuItem.addActionListener(new ShowPathAction());
        fShowFullPathMenuItem.setState(FindFiles.isShowingFullPathnames());
        fPopupMenu.add(fShowFullPathMenuItem);
    }

    /**
     * Marks the update thread done and interrupts it, so it publishes the remaining cached rows
     * once and stops; needs the thread created when showDirPanel was true.
     */
    void interruptUpdateThread() 
    {
        fUpdateThread.interrupt();
    }

    /**
     * May be called from a search thread: row, holding the four model cells as strings, only goes
     * into the cache, and UpdateThread later moves it into the model on the EDT. When full paths
     * are requested, the column swap is posted to the EDT and rechecked there, so repeated calls
     * swap at most once.
     */
    void addResult(String[] row, boolean showFullPathnames)
    {
        if (showFullPathnames) {
            SwingUtilities.invokeLater(new Runnable() {
                public void run()
                {
                    // convertColumnIndexToView returns -1 while the path column is out of the
                    // column model.
                    if (fResultsTable.convertColumnIndexToView(PATH_COLUMN) == -1)
                        showFullPathnames(true);
                }
            });
        }
        
        fCustomModel.addRowToCache(row);
    }

    /**
     * Posted by MyCodeRenderer when it runs off the EDT; view column 2 is the text column in both
     * display modes.
     */
    private class SetTextColumnWidth implements Runnable
    {
        int fWidth;

        public SetTextColumnWidth(int width)
        {
            fWidth = width;
        }
        
        public void run()
        {
            // The second call reapplies the width the column reports after the first call, which
            // TableColumn keeps within its minimum and maximum.
            fResultsTable.getColumnModel().getColumn(2).setPreferredWidth(fWidth);
            fResultsTable.getColumnModel().getColumn(2).setPreferredWidth(
                fResultsTable.getColumnModel().getColumn(2).getPreferredWidth());
        }
    }
    
    public void setBackgroundColor(Color c)
    {
        fResultsTable.setBackground(c);
        fScrollpane.getViewport().setBackground(c);
    }
  
    public void setForegroundColor(Color c)
    {
        fResultsTable.setForeground(c);
    }
    
    /**
     * Sets the font, then sets the row height to the font's line height plus one pixel (15 becomes
     * 16), and disposes of the Graphics it obtained.
     */
    void setTableRowHeight(Font fontSelected)
    {    
        fResultsTable.setFont(fontSelected);
        Graphics g = fResultsTable.getGraphics();
        if (g != null) {
            int currHeight = g.getFontMetrics().getHeight()+1;
            if(currHeight != fResultsTable.getRowHeight())
                fResultsTable.setRowHeight(currHeight);
            g.dispose();
        }
    }

    /**
     * addColumn appends the incoming column at the end of the view and the outgoing column is
     * removed, so moving the last column to index 0 puts the incoming one first, with line and
     * text after it. The caller must pass the mode not already shown, as addResult's check does. A
     * sort on the outgoing column moves to the incoming one with the same direction.
     */
    void showFullPathnames(boolean showPathnames)
    {
        if (showPathnames) { 
            // replace the first column with the full pathname column
            fPathTableColumn.setPreferredWidth(FindFilesPrefs.getFirstColumnSize());
            fResultsTable.addColumn(fPathTableColumn);
            fResultsTable.removeColumn(fFileTableColumn);
            if (fSorter.getSortedColumn() == FILENAME_COLUMN)
                fSorter.sort(PATH_COLUMN, fSorter.getSortDirection());
        } else {
            // replace the first column with the filename column
            fFileTableColumn.setPreferredWidth(FindFilesPrefs.getFirstColumnSize());
            fResultsTable.addColumn(fFileTableColumn);
            fResultsTable.removeColumn(fPathTableColumn);
            if (fSorter.getSortedColumn() == PATH_COLUMN)
                fSorter.sort(FILENAME_COLUMN, fSorter.getSortDirection());
        }
        fResultsTable.getColumnModel().moveColumn(fResultsTable.getColumnModel().getColumnCount() - 1, 0);
        
        if (fShowFullPathMenuItem != null) {
            fShowFullPathMenuItem.setState(showPathnames);
        }
    }
    
    MJLabel getResultsLabel()
    {
        return fResults;
    }
        
    MJSpinner getDirLabel()
    {
        return fDirectories;
    }

    /**
     * A null or empty list leaves the spinner's current list in place, since SpinnerListModel
     * rejects an empty list.
     */
    void setSpinnerList(List dirs) {
        if (dirs != null && dirs.size() > 0) {
            fSpinnerModel.setList(dirs);
        }
    }

    MJPanel getDirPanel()
    {
        return fDirPanel;
    }

    /**
     * Hands out the sorter, so any row index callers use is a sorted position.
     */
    javax.swing.table.TableModel getFindTableModel()
    {
        return fSorter;
    }

    /**
     * True only when row 0's file name cell is the no-results message string itself, compared by
     * reference.
     */
    private boolean isShowingNoResultsMsg()
    {
        return (fSorter.getRowCount() > 0 && (String)fSorter.getValueAt(0, 0) == sRes.getString("msg.NoResults"));
    }

    /**
     * For each selected sorted row, reads the path from model column 1 and the line number from
     * column 2, then opens the file in the requested mode.
     */
    private void openSelectedFiles(int openType)
    {
        int[] selectedRows = fResultsTable.getSelectedRows();
        String firstFile = fSorter.getRowCount() > 0 ? (String)fSorter.getValueAt(0,0) : null;
        // The no-results placeholder row has no file to open.
        if (isShowingNoResultsMsg())
            return;
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        if (selectedRows.length > 0) {
            for (int i = 0; i < selectedRows.length; i++) {
                String fileName = (String)fSorter.getValueAt(selectedRows[i],1);
                String lineNumAsString = fSorter.getValueAt(selectedRows[i],2).toString(); // gets the line number
                boolean onLineNumber = false;
                Integer line = null;
                if (lineNumAsString != null && !lineNumAsString.equals("")) {
                    line = new Integer(lineNumAsString);
                    onLineNumber = true;
                } else {
                    line = new Integer(1);
                }
                File file = new File(fileName);
                // Paths that are not existing regular files are passed over silently.
                if (file.exists() && file.isFile() && fMatlab != null) {
                    // Text mode opens each file in the editor directly and restores the cursor
                    // after each one.
                    if (openType == OPEN_AS_TEXT) {
                        Editor editor = MLEditorServices.getEditorApplication().openEditor(new File(fileName));
                        editor.bringToFront();
                        editor.goToLine(line.intValue(), onLineNumber);
                        setCursor(Cursor.getDefaultCursor());
                    } else if (openType == OPEN) {
                        // quoteSingleQuotes prepares the path for the single-quoted MATLAB
                        // literal. Every call except the last is issued without an observer, and
                        // EvalObserver on the last call restores the cursor.
                        String evalString = "uiopen('" + StringUtils.quoteSingleQuotes(fileName) + "',1)";
                        if (i < selectedRows.length - 1) {
                            fMatlab.evalConsoleOutput(evalString);
                        } else {
                            fMatlab.evalConsoleOutput(evalString, new EvalObserver());
                        }
                    } else if (openType == OPEN_OUTSIDE_MATLAB) {
                        if (PlatformInfo.isWindows()) {
                            String evalString = "winopen('" + StringUtils.quoteSingleQuotes(fileName) + "')";
                            // On Windows only the first existing selected file is opened, because
                            // the loop stops after issuing winopen; the observer restores the
                            // cursor only if that row was the last one selected.
                            fMatlab.eval(evalString, new EvalPCSysOpenObserver((i == selectedRows.length - 1)));
                            break; // done with loop
                        } else if (PlatformInfo.isMacintosh()) {
                            // The path is wrapped in shell single quotes with each embedded quote
                            // written as '\'', so a'b becomes 'a'\''b'; the observer reads the
                            // exit code from the returned values.
                            String[] args = {"open '" + fileName.replace("'", "'\\''") + "'"};
                            fMatlab.feval("unix", args, 2, new FevalMacSysOpenObserver(i == selectedRows.length -1));
                        }
                    }
                } // otherwise ignore
            }
        }
    }

    /**
     * Sorts on the clicked column. A column clicked for the first time sorts ascending, a repeat
     * click flips the direction, and the previously selected rows stay selected at their new
     * positions.
     */
    class HeaderMouseAdapter extends MouseAdapter 
    {
        /**
         * Model column of this adapter's last header click; -1 before any click.
         */
        private int iLastSortByClick = -1;

        public HeaderMouseAdapter() {}

        public void mouseClicked(MouseEvent e) 
        {
            int[] selectedRows = fResultsTable.getSelectedRows();
            for (int r = 0; r < selectedRows.length; r ++) {
                // The selection is saved as model rows before the sort reorders the index array.
                selectedRows[r] = fSorter.getRealIndexForRow(selectedRows[r]);
            }
                        
            TableColumnModel columnModel = fResultsTable.getColumnModel();
            int columnXPosition = columnModel.getColumnIndexAtX(e.getX());
            // The view column under the pointer is mapped to its model column, so the first view
            // column sorts by file name or by path, whichever is shown; a click beyond the last
            // column gives -1 and no sort.
            int column = fResultsTable.convertColumnIndexToModel(columnXPosition);

            if (column != -1) {
                if (column != iLastSortByClick) {
                    fSorter.sort(column, true);
                } else {
                    fSorter.sort(column, !fSorter.getSortDirection());
                }
                iLastSortByClick = column;

                int[] rows = new int[selectedRows.length];
                for (int i = 0; i < rows.length; i++)
                    rows[i] = fSorter.getRowForIndex(selectedRows[i]); 

                if (SwingUtilities.isEventDispatchThread()) {
                    setSelectedIndexes(rows);
                } else {
                    SwingUtilities.invokeLater(new SetSelectionOnEventThread(rows));
                }
            }
        }
    }

    private class SetSelectionOnEventThread implements Runnable
    {
        int [] fIds;
        
        public SetSelectionOnEventThread(int[] ids)
        {
            fIds = ids;
        }

        public void run()
        {
            setSelectedIndexes(fIds);
        }
    }

    /**
     * Does nothing when the selection already equals rows. Otherwise the first valid entry
     * replaces the selection, each later valid entry is added, entries of -1 or past the row count
     * are skipped, and the view scrolls to rows[0].
     */
    void setSelectedIndexes(final int[] rows)
    {
        if (Arrays.equals(fResultsTable.getSelectedRows(), rows)) {
            return;
        }

        for (int i = 0; i < rows.length; i++) {
            if (rows[i] != -1 && rows[i] < fResultsTable.getRowCount()) {
                if (i == 0) {
                    fResultsTable.setRowSelectionInterval(rows[0], rows[0]);
                } else {
                    fResultsTable.addRowSelectionInterval(rows[i], rows[i]);
                }
                
                // Scroll so that the first row selected is displayed
                fResultsTable.scrollRectToVisible(fResultsTable.getCellRect(rows[0], 0, false));
                
            }
        }

    }
   
    /**
     * Renders file, path and line cells as padded labels in the table's alternating row colours;
     * the cell value must be a String.
     */
    private class EntryRenderer extends MJLabel implements TableCellRenderer
    {
        public EntryRenderer()
        {
            super();
            setOpaque(true);
            setVerticalAlignment(MJLabel.CENTER);
            setBorder(BorderFactory.createEmptyBorder(0,HGAP,0,0));
        }

        public Component getTableCellRendererComponent(JTable table, Object value,
                                                       boolean isSelected, boolean hasFocus, int row,
                                                       int column)
        {
            setFont(FindFiles.getTextFont());
            setText((String)value);

            Color bckColor = ListColorUtils.getListAlternatingBackgroundColor(table, row, isSelected,
                                                                              table.hasFocus());
            Color foreColor = ListColorUtils.getListForegroundColor(table, isSelected,
                                                                    table.hasFocus());
            setBackground(bckColor);
            setForeground(foreColor);
            setOpaque(true);
            setIcon(null);
            
            return this;
        }
    }


    /**
     * Renders the text column with syntax colouring chosen from the row's file extension, and
     * widens the text column whenever a line is wider than any seen before.
     */
    private class MyCodeRenderer extends SyntaxTextLabel implements TableCellRenderer
    {
        public MyCodeRenderer(int syntaxType)
        {
            super(syntaxType);
            setOpaque(true);
            setVerticalAlignment(MJLabel.CENTER);
            setBorder(BorderFactory.createEmptyBorder(0,HGAP,0,0));
        }
        
        public Component getTableCellRendererComponent(JTable table, Object value,
                                                       boolean isSelected, boolean hasFocus, int row,
                                                       int column)
        {
            // A null cell returns the renderer still showing whatever it rendered last.
            if (value == null) return this;
            setFont(FindFiles.getTextFont());
            super.setText((String)value, false);

            Color bckColor = ListColorUtils.getListAlternatingBackgroundColor(table, row, isSelected,
                                                                              table.hasFocus());
            Color foreColor = ListColorUtils.getListForegroundColor(table, isSelected,
                                                                    table.hasFocus());
            setBackground(bckColor);
            setForeground(foreColor);
            setOpaque(true);
            // Selected rows are always drawn as plain text, syntax type -1 in the mapping below.
            setSelected(isSelected);

            // syntax types: -1 plain text, 0 M, 1 Java, 2 C, 3 HTML
            if(isSelected) {
                setSyntaxType(-1);
            } else {
                // The extension match is case-sensitive: "a.m" gets M colouring, while "a.M" or
                // "a.txt" is plain text.
                if (getFileType(row).equals("m")) {
                    setSyntaxType(0);
                } else if (getFileType(row).equals("c")) {
                    setSyntaxType(2);
                } else if (getFileType(row).equals("java")) {
                    setSyntaxType(1);
                } else if (getFileType(row).equals("html")) {
                    setSyntaxType(3);
                } else {
                    setSyntaxType(-1);
                }
            }
            
            FontMetrics fm = getFontMetrics(getFont());
            int lineWidth = fm.stringWidth(getText());
            
            // Example: with fMaxLineLength at 400, a 520-pixel line raises it to 520 and sets the
            // text column's preferred width to 520; narrower lines afterwards change nothing, so
            // the column only grows. Off the EDT the change is posted through SetTextColumnWidth.
            if (lineWidth > fMaxLineLength) {
                fMaxLineLength = lineWidth;
                if (SwingUtilities.isEventDispatchThread()) {
                    fResultsTable.getColumnModel().getColumn(2).setPreferredWidth(fMaxLineLength);
                } else {
                    SwingUtilities.invokeLater(new SetTextColumnWidth(fMaxLineLength));
                }
            }
            
            return this;
        }
        /**
         * Returns everything after the first dot of sorter column 0, which holds the file name
         * even when paths are shown. "f.m" gives "m", "a.b.m" gives "b.m" and so renders as plain
         * text, and a name without a dot gives "TXT".
         */
        private String getFileType(int row)
        {
            final String TXT = "M";
            String fileType;
            String filename = ((String)fSorter.getValueAt(row, 0));
            if (filename.indexOf(".") !=  -1) {
                fileType = filename.substring(filename.indexOf(".") + 1, filename.length());
            } else {
                fileType = "TXT";
            }
            return fileType;
        } // end getFileType
    } // end class MyCodeRenderer
    
    /**
     * Both press and release check for the popup trigger, because platforms differ on which mouse
     * event carries it.
     */
    private class ResultsMouseAdapter extends MouseAdapter
    {
        public ResultsMouseAdapter() {}

        public void mousePressed(MouseEvent me)
        {
            showPopup(me);
        }
        public void mouseReleased(MouseEvent me)
        {
            // Only a double click with button 1 and no modifier keys opens as text, since
            // getModifiers must equal BUTTON1_MASK exactly.
            if (me.getClickCount() == 2 && 
                me.getModifiers() == InputEvent.BUTTON1_MASK) {
                openSelectedFiles(OPEN_AS_TEXT);
            } else if (me.isPopupTrigger()) {
                showPopup(me);
            }
        }
        void showPopup(MouseEvent me)
        {
            // Menu items are refreshed on every press, even when no popup follows.
            enableDisableMenuItems();
           
            if (me.isPopupTrigger()) {
                Object src = me.getSource();
                if (src instanceof Component) {
                    fPopupMenu.show((Component)src, me.getX(), me.getY());
                }
            }
        }
    }

    /**
     * Every open item of the menu follows the selection state here.
     */
    private void enableDisableMenuItems() 
    {
        // Open items need a selection and no placeholder row; copy only needs a selection.
        boolean canOpen = !isShowingNoResultsMsg() && (fResultsTable.getSelectedRowCount() > 0);
        // Open items are found by their OpenAction, since fOpenMenuItem holds only the last one
        // added.
        for (Component item : fPopupMenu.getComponents()) {
            if (item instanceof JMenuItem && ((JMenuItem)item).getAction() instanceof OpenAction)
                item.setEnabled(canOpen);
        }
        fCopyMenuItem.setEnabled(fResultsTable.getSelectedRowCount() > 0);
    }

    /**
     * One instance per menu item, each carrying its open mode for openSelectedFiles.
     */
    class OpenAction extends AbstractAction
    {
        private int iOpenType;
        
        public OpenAction(String name, int openAsType)
        {
            super(name);
            iOpenType = openAsType;
        }
        
        public void actionPerformed(ActionEvent e)
        {
            openSelectedFiles(iOpenType);
        }
    }
    
    /**
     * Completes a Mac unix open call. The second callback argument holds the returned values, and
     * the first entry of its first value is read as the exit code. A nonzero code restores the
     * cursor and shows an error; otherwise only the observer for the last selected row restores
     * the cursor.
     */
    private class FevalMacSysOpenObserver implements CompletionObserver
    {
        private boolean iSetCursor = false;
        
        public FevalMacSysOpenObserver(boolean setCursor) 
        {
            super();            
            iSetCursor = setCursor;
        }

        public void completed(int callID, Object error)
        {
            double[] exitCode = (double[])((Object[])error)[0];

            if (exitCode[0] != 0) {
                setCursor(Cursor.getDefaultCursor());    
                alertUser(sRes.getString("error.SysOpenFailed"), JOptionPane.DEFAULT_OPTION,
			           JOptionPane.ERROR_MESSAGE);
            } else if (iSetCursor) {
                setCursor(Cursor.getDefaultCursor());
            }
        }
    }

    /**
     * Restores the cursor when the last uiopen call completes, whatever its outcome.
     */
    private class EvalObserver implements CompletionObserver
    {
        public EvalObserver()
        {
            super();
        }
        
        public void completed(int callID, Object error)
        {
            setCursor(Cursor.getDefaultCursor());
        }
    }

    /**
     * Completes a Windows winopen call. An execution status of 1 or 2 restores the cursor and
     * reports failure; otherwise the cursor is restored only when this call was for the last
     * selected row.
     */
    private class EvalPCSysOpenObserver implements CompletionObserver
    {
        private boolean iSetCursor = false;
        public EvalPCSysOpenObserver(boolean setCursor)
        {
             super();
             iSetCursor = setCursor;
        }
        
        public void completed(int callID, Object error)
        {
            if ((Matlab.getExecutionStatus(callID) == 2) ||
                (Matlab.getExecutionStatus(callID) == 1)) {
                setCursor(Cursor.getDefaultCursor());
                alertUser(sRes.getString("error.SysOpenFailed"), JOptionPane.DEFAULT_OPTION,
			           JOptionPane.ERROR_MESSAGE);
            } else if (iSetCursor) {
                setCursor(Cursor.getDefaultCursor());
            }
        }
    }
    
    /**
     * Shows a modal dialog owned by the panel's parent and titled with the find-files title;
     * returns the option the user picked.
     */
    private int alertUser(Object message, int optionType, int messageType)
    {
        return MJOptionPane.showConfirmDialog(getParent(), message,
                                              sRes.getString("title.FindFiles"), optionType, messageType);
    }

    /*-----------------------------------------------------------------------------
      CLASS: CopyAction

      DESCRIPTION: Action used to copy the selected rows of the table to the clipboard */
    class CopyAction extends AbstractAction
    {
        public CopyAction()
        {
            super(sRes.getString("popup.Copy"));
        }
        
        /**
         * Copies the visible columns of the selected rows through MyTable.copy.
         */
        public void actionPerformed(ActionEvent e)
        {
            fResultsTable.copy();
        }
    }
    
    class ShowPathAction extends AbstractAction
    {
        public ShowPathAction()
        {
            super(sRes.getString("popup.ShowFullPathnames"));
        }
        
        /**
         * Reads the current state from the shared FindFiles checkbox rather than this menu item,
         * applies the opposite here, then sets the checkbox and fires its change so its listeners
         * follow.
         */
        public void actionPerformed(ActionEvent e)
        {
            FindFiles.MyCheckbox cb = FindFiles.getPathnamesCheckbox();
            boolean showPathnames = cb.isSelected();
            showFullPathnames(!showPathnames);
            cb.setSelected(!showPathnames);
            cb.fireStateChanged();
        }
    }
    
    /**
     * Enter is consumed on press, so JTable's own Enter binding never runs, and the files open on
     * release instead; every key release is consumed.
     */
    private class MyKeyListener implements KeyListener 
    {
        public void keyTyped(KeyEvent e) 
        {
            if (e.getKeyCode() == KeyEvent.VK_ENTER) {
                e.consume();
            }
        }
        public void keyPressed(KeyEvent e) 
        {
            if (e.getKeyCode() == KeyEvent.VK_ENTER) {
                e.consume();
            }
        }
        public void keyReleased(KeyEvent e) 
        {
            if (e.getKeyCode() == KeyEvent.VK_ENTER) {
                openSelectedFiles(OPEN_AS_TEXT);
            }
            e.consume();
        }
    }
    
    /**
     * A TableModel wrapper in which indexes[view row] is the model row. Listeners register on the
     * real model, so its events reach the JTable directly, and tableChanged rebuilds the order
     * whenever the row count changes.
     */
    class SortDecorator implements TableModel, TableModelListener {
        private CustomModel realModel;
        private int[] indexes;

        /**
         * true means ascending, both here and in sort's direction argument.
         */
        private boolean iSortDirection = true;
        /**
         * Model column last sorted; -1 until the first sort.
         */
        private int iSortedColumn = -1;

        public SortDecorator(CustomModel model) {
            if (model == null) {
                throw new IllegalArgumentException("null models are not allowed");
            }
            realModel = model;
            realModel.addTableModelListener(this);
            allocate();
        }

        public boolean getSortDirection() {
            return iSortDirection;
        }

        public int getSortedColumn() {
            return iSortedColumn;
        }

        public Object getValueAt(int row, int col) {
            // Rebuilds the index array if the model grew before tableChanged reached this
            // decorator, so new rows stay readable; the rebuild also resets the order.
            if (realModel.getRowCount() > indexes.length) allocate();
            return realModel.getValueAt(indexes[row], col);
        }

        public int getRealIndexForRow(int row) {
            return indexes[row];
        }

        /**
         * Linear search for the view position of a model row; returns 0 when the row is absent.
         */
        public int getRowForIndex(int real) {
            for (int i = 0; i < indexes.length; i++) {
                if (indexes[i] == real) {
                    return i;
                }
            }
            return 0;
        }

        public void setValueAt(Object o, int row, int col) {
            realModel.setValueAt(o, indexes[row], col);
            if (realModel.getRowCount() > indexes.length) allocate();
        }

        /**
         * Any model change that alters the row count discards the current order and returns to
         * model order, while the recorded sort column and direction are kept.
         */
        public void tableChanged(TableModelEvent e) {
            allocate();
        }

        /**
         * Sorts a boxed copy of indexes with Arrays.sort, which is stable for objects, then writes
         * it back front to back for ascending or back to front for descending. Example: cells "b",
         * "a", "c" in model rows 0, 1, 2 give [1, 0, 2] ascending and [2, 0, 1] descending.
         */
        public void sort(final int column, boolean direction) 
        {
            iSortedColumn = column;
            iSortDirection = direction;
            
            Integer[] cloneIndexes = new Integer[indexes.length];
            for (int counter = 0; counter < indexes.length; counter++) {
                cloneIndexes[counter] = new Integer(indexes[counter]);
            }
            Arrays.sort(cloneIndexes, new Comparator<Integer>() {
                public int compare(Integer val1, Integer val2) 
                {
                    // compare orders largest first, so negating it gives smallest first.
                    return -SortDecorator.this.compare(val1.intValue(), val2.intValue(), column);
                }
            }
            );

            for (int i = 0; i < indexes.length; i++) {
                if (direction) {
                    indexes[i] = cloneIndexes[i].intValue();
                } else {
                    indexes[indexes.length - i - 1] = cloneIndexes[i].intValue();
                }
            }
        }
        
        /**
         * Exchanges two view positions without looking at the data.
         */
        public void swap(int i, int j) {
            int tmp = indexes[i];
            indexes[i] = indexes[j];
            indexes[j] = tmp;
        }

        /**
         * Returns a negative value when row1's cell is the greater, so compare orders largest
         * first. Strings are compared case-insensitively after trimming and line numbers
         * numerically. Ties on line or text fall back to file name or path, chosen by the global
         * full-path setting, and ties on file name or path fall back to line number. Cells must be
         * non-null, and line numbers must be strings.
         */
        public int compare(int row1, int row2, int col) 
        {
            Object o1 = realModel.getValueAt(row1, col);
            Object o2 = realModel.getValueAt(row2, col);
            
            int result = 0;
            
            if (col != LINE_NUM_COLUMN) {
                result = compareStrings(o1.toString(), o2.toString());
            } else {
                result = compareLineNumbers(realModel.getValueAt(row1, 2), realModel.getValueAt(row2, 2));
            }
            
            if ((result == 0) && (col != FILENAME_COLUMN) && (col != PATH_COLUMN)) {
                int col1 = FILENAME_COLUMN;
                if (FindFiles.isShowingFullPathnames())
                    col1 = PATH_COLUMN;
                o1 = realModel.getValueAt(row1, col1);
                o2 = realModel.getValueAt(row2, col1);
                result = compareStrings(o1.toString(), o2.toString()); 
            }
            if ((result == 0) && ((col == FILENAME_COLUMN) || (col == PATH_COLUMN))) {
                result = compareLineNumbers(realModel.getValueAt(row1, 2), realModel.getValueAt(row2, 2));
           }
            return result;
        }

        /**
         * The reversed operands give the largest-first order; "Foo " and "foo" compare equal.
         */
        private int compareStrings(String s1, String s2) 
        {
            return s2.trim().toLowerCase().compareTo(s1.trim().toLowerCase());
        }    

        private int compareLineNumbers(Object s1, Object s2) 
        {
            // A blank line number ranks above every number here, so ascending sorts put blank
            // lines last; two blanks compare equal. Example: "" against "12" gives -1.
            if (((String)s1).length() == 0 || ((String)s2).length() == 0) {
                return (((String)s1).length() < ((String)s2).length() ? -1 : 
                (((String)s1).length() == ((String)s2).length() ? 0 : 1));
            }
            
            // Non-blank line numbers must parse as integers.
            Integer i1 = new Integer((String)s1);
            Integer i2 = new Integer((String)s2);
            return i2.compareTo(i1);
        }    
        
        /**
         * Only a change in row count resets indexes to the identity order 0..n-1.
         */
        private void allocate() {
            if (indexes == null || indexes.length != getRowCount()) {
                indexes = new int[getRowCount()];
                for (int i = 0; i < indexes.length; i++) {
                    indexes[i] = i;
                }
            }
        }

        public int getRowCount() {
            return realModel.getRowCount();
        }

        public int getColumnCount() {
            return realModel.getColumnCount();
        }

        public String getColumnName(int col) {
            return realModel.getColumnName(col);
        }

        public Class getColumnClass(int col) {
            return realModel.getColumnClass(col);
        }

        public boolean isCellEditable(int row, int col) {
            return realModel.isCellEditable(row, col);
        }

        public void addTableModelListener(TableModelListener l) {
            realModel.addTableModelListener(l);
        }

        public void removeTableModelListener(TableModelListener l) {
            realModel.removeTableModelListener(l);
        }

        /**
         * Goes through DefaultTableModel.addRow, which fires an insert event and so resets the
         * order.
         */
        public void addRow(Object[] row) {
            realModel.addRow(row);
        }

    } // end SortDecorator



    /**
     * A DefaultTableModel whose rows arrive in two steps: any thread appends to the cache, and the
     * EDT copies the whole cache into dataVector at once.
     */
    class CustomModel extends DefaultTableModel 
    {
        /**
         * The same list object as fCachedToAdd at construction, kept final so the lock object
         * never changes even after that field is nulled.
         */
        private final ArrayList iCachedToAddLocking;
        
        public CustomModel(Object[][] data, Object[] header)
        {
            super(data, header);
            // Removes the placeholder row, leaving four columns and no rows.
            super.removeRow(0);
            iCachedToAddLocking = fCachedToAdd;
        }

        /**
         * All cells are non-editable.
         */
        public boolean isCellEditable(int rowIndex, int columnIndex)
        {
            return false;
        }

        /** 
         * Adds a row to the cached row data, intended to
         * be called by non-Event Dispatch Thread, and the full set in
         * the cache later added on EDT via {@link #addCachedRows}
         */  
        public void addRowToCache(Object[] row)
        {
            synchronized (iCachedToAddLocking)
            {
                // convertToVector turns the array into the Vector form that dataVector stores.
                iCachedToAddLocking.add(convertToVector(row));
            }
        }
        
        /** 
         * Copy the set of cached rows to the model itself, must be
         * called on Event Dispatch Thread only.
         */  
        public void addCachedRows()
        {
            synchronized (iCachedToAddLocking)
            {
                // The first batch into an empty model schedules selecting row 0. It is posted with
                // invokeLater so it runs after the caller has fired the insert event, and it is
                // skipped if something is already selected by then.
                if (this.dataVector.isEmpty()) {
                    SwingUtilities.invokeLater(new Runnable() {
                        public void run()
                        {
                            if (fResultsTable.getRowCount() > 0 && 
                                fResultsTable.getSelectedRow() == -1) {
                                fResultsTable.getSelectionModel().addSelectionInterval(0,0);
                            }
                        }
                    });
                }
                // Rows go into dataVector directly without any event; the caller must fire
                // fireTableRowsInserted for the new range.
                this.dataVector.addAll(iCachedToAddLocking);
                iCachedToAddLocking.clear();
            }
        }
        
    } // end class CustomModel
    
    private class MySpinnerEditor extends JSpinner.ListEditor
    {
        public MySpinnerEditor(JSpinner spinner)
        {
            super(spinner);
        }

        /**
         * Each call strips the field's border and resets its accessible name before returning it.
         */
        public JFormattedTextField getTextField()
        {
            JFormattedTextField textfield = super.getTextField();
            textfield.setBorder(null);
            textfield.getAccessibleContext().setAccessibleName(sRes.getString("label.Directoriessearched"));
            return textfield;
        }
    }

    /**
     * A JTable implementing SortedTable, which is how the header renderer learns the sort column
     * and direction; it also copies selected rows as text.
     */
    private class MyTable extends MJTable implements SortedTable
    {
        public MyTable(TableModel model)
        {
            super(model);
            // Default row height until setTableRowHeight can measure the font.
            this.setRowHeight(18);
            this.setRightSelectionEnabled(true);
        }
        
        public int getSortColumn() 
        {
            return fSorter.getSortedColumn();
        }
        
        /**
         * Returns 0 for ascending or unsorted and 1 for descending.
         */
        public int getSortDirection() 
        {
            if (fSorter.getSortedColumn() == -1) {
                return 0;
            } else if (fSorter.getSortDirection()) {
                return 0;
            } else {
                return 1;
            }
        }

        /**
         * Builds tab-separated rows of the visible columns in view order, joined by newlines with
         * none trailing; two selected rows give "a.m\t12\tx = 1\nb.m\t3\ty". On X Windows the
         * primary selection gets the same text. With nothing selected, the clipboard gets an empty
         * string.
         */
        public void copy()
        {
            int[] selectedRows = getSelectedRows();
            StringBuffer selected = new StringBuffer();
            for (int i = 0; i < selectedRows.length; i++) {
                for (int j = 0; j < getColumnModel().getColumnCount(); j++) {
                    selected.append(getValueAt(selectedRows[i], j));
                    if (j != getColumnModel().getColumnCount() - 1) {
                        selected.append("\t");
                    }
                }
                if (i != selectedRows.length - 1) {
                    selected.append("\n");
                }
            }
            
            if (selectedRows.length > 0 && PlatformInfo.isXWindows()) {
                MJClipboard.getMJClipboard().setXSelectionContents(selected.toString());
            }
            
            MJClipboard.getMJClipboard().setContents(selected.toString(), null);
        }

    }

    /**
     * Moves cached rows into the model in batches. Every 200 ms it waits for the system event
     * queue to empty, then posts a task that publishes on the EDT and saves the column widths.
     */
    private class UpdateThread extends Thread
    {
        private Runnable iPublishRunnable;
        private boolean iDone = false;
        
        public UpdateThread()
        {
            iPublishRunnable = new Runnable() {
                public void run() 
                {
                    publishChangesOnEventDispatchingThread();
                }
            };
        }
        
        /**
         * A final batch is published only when interrupt() has set iDone, so rows cached just
         * before stopping still reach the model.
         */
        public void run()
        {
            while(!isInterrupted() && !iDone) {
                try {
                    // An InterruptedException clears the thread's interrupt flag, so the loop
                    // relies on iDone to stop.
                    sleep(200);
                    publishChanges();
                } catch (InterruptedException ie) {
                    // Do nothing
                }    
            }
            // The thread has been told not to live anymore.  Publish the last set of changes
            if (iDone) {
                publishChanges();
           }
        }
        
        /**
         * Disables the thread, causes it to finish.
         */
        public void interrupt() 
        {
            // iDone is set before the interrupt so the woken loop sees it.
            iDone = true;
            super.interrupt();
        }
        
        private void publishChanges()
        {
            EventQueue systemEventQueue = Toolkit.getDefaultToolkit().getSystemEventQueue();
            // Waiting for pending UI events lets input and painting run first; an interrupt ends
            // the wait, and the batch is published anyway.
            while (systemEventQueue.peekEvent() != null && !fIsTesting) {
                try {
                    sleep(25);
                } catch (InterruptedException ex) {
                    break;
                }
            }
            SwingUtilities.invokeLater(new Runnable() {
                public void run()
                {
                    iPublishRunnable.run();
                    
                    saveColumnSize();
                }
            });
            
        }

        /**
         * Example: with 10 rows and 3 cached, addCachedRows makes 13, and rows 10 to 12 are
         * reported as inserted. Once iDone is set the cache field is nulled, so later runs add
         * nothing and isDoneAdding becomes true.
         */
        private void publishChangesOnEventDispatchingThread()
        {
            int rowCount = fCustomModel.getRowCount();
            if ((fCachedToAdd != null)) {
                fCustomModel.addCachedRows();
                fCustomModel.fireTableRowsInserted(rowCount, (fCustomModel.getRowCount()-1));
                if (iDone) {
                    synchronized (fCachedToAdd) {
                        fCachedToAdd = null;
                    }
                }
            }
        }
    }
         
    // Used for testing
    JTable getTable()
    {
        return fResultsTable;
    }
    
    JSpinner getSpinner()
    {
        return fDirectories;
    }
 
    private void setIsUnittesting(boolean isTesting)
    {
        fIsTesting = isTesting;
    }
    
    /**
     * True once the final publish has nulled the cache field.
     */
    private boolean isDoneAdding()
    {
        return (fCachedToAdd == null);
    }
    
}
