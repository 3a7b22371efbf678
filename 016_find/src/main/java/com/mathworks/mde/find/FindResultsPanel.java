package com.mathworks.mde.find;

import com.mathworks.fileutils.MLFileUtils;
import com.mathworks.find_files_api.HighLightLine;
import com.mathworks.jmi.CompletionObserver;
import com.mathworks.jmi.Matlab;
import com.mathworks.matlab.api.explorer.Status;
import com.mathworks.mde.explorer.util.WorkMonitor;
import com.mathworks.mwswing.MJCheckBoxMenuItem;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJOptionPane;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJPopupMenu;
import com.mathworks.mwswing.MJScrollPane;
import com.mathworks.mwswing.MJSpinner;
import com.mathworks.mwswing.MJTable;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.mwswing.datatransfer.MJClipboard;
import com.mathworks.mwswing.table.AccessibleTextProvider;
import com.mathworks.mwswing.table.ListColorUtils;
import com.mathworks.mwswing.table.SortedTable;
import com.mathworks.mwswing.table.SortedTableHeaderRenderer;
import com.mathworks.util.NamedDaemonThreadFactory;
import com.mathworks.util.PlatformInfo;
import com.mathworks.util.StringUtils;
import com.mathworks.widgets.SyntaxTextLabel;
import com.mathworks.widgets.Tokenizer;
import com.mathworks.widgets.TokenizerFactory;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.EventQueue;
import java.awt.Font;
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
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JFormattedTextField;
import javax.swing.JMenuItem;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTable;
import javax.swing.KeyStroke;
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

import org.apache.commons.io.FilenameUtils;

/**
 * FindResultsPanel provides a table of results along with other features.
 */
public final class FindResultsPanel extends MJPanel
{
    // Popup menu constants
    private final static int OPEN = 0;
    private final static int OPEN_AS_TEXT = 1;
    private final static int OPEN_OUTSIDE_MATLAB = 2;

    private final static int HGAP = 4;

    private final static String DIR_LABEL_NAME = "FoldersSearchedLabel";

    private static ResourceBundle sResourceBundle;

    // UI elements
    private final MyTable fResultsTable;
    private CustomModel fCustomModel;
    private MJLabel fResults;
    private MJPanel fDirPanel;
    private MJSpinner fDirectories;
    private SpinnerListModel fSpinnerModel;
    private MJScrollPane fScrollpane;
    private Matlab fMatlab;
    private MJPopupMenu fPopupMenu;
    private CopyAction fCopyAction;
    private JMenuItem fCopyMenuItem;
    private MJCheckBoxMenuItem fShowFullPathMenuItem;

    private SortDecorator fSorter;

    private WorkMonitor fWorkMonitor;

    // Columns
    private TableColumn fFileTableColumn;
    private TableColumn fPathTableColumn;
    private TableColumn fResultColumn;
    private TableColumn fLineNoColumn;

    private final static int FILENAME_COLUMN = 0;
    private final static int PATH_COLUMN = 1;
    private final static int LINE_NUM_COLUMN = 2;

    private int fMaxLineLength = 400; // Approx length for one line for initial
                                      // col width

    private CacheResultsAndUpdateTask fCacheResultsAndUpdateTask;

    // Executor service to schedule updating of the result text area
    private ScheduledExecutorService updateExecutorService = null;

    /**
     * Creates a new FindResultsPanel.
     * 
     * @param addStatusLabels
     *            true to add the status labels and the searched folders spinner to the panel
     */
    public FindResultsPanel(boolean addStatusLabels)
    {
        // The bundle is static and is reloaded by every new panel.
        sResourceBundle = ResourceBundle.getBundle("com.mathworks.findfiles_legacy_resources.resources.RES_FindFiles");
        fMatlab = new Matlab();
        fWorkMonitor = new WorkMonitor();
        fWorkMonitor.registerComponentForWaitCursor(this);

        // Create a BorderLayout
        setLayout(new BorderLayout());

        // Set up initial values for results tables
        String[][] data = { {"", "", "", "",}
        };
        String[] columnHeaders = { FindFilesViewJavaImpl.sRes.getString("header.Filename"), FindFilesViewJavaImpl.sRes.getString("header.Filename"),
                FindFilesViewJavaImpl.sRes.getString("header.Line"), FindFilesViewJavaImpl.sRes.getString("header.Text"),};
        fCustomModel = new CustomModel(data, columnHeaders);

        // Setup results table with custom TableHeaderRenderer
        fResultsTable = new MyTable(fCustomModel);

        // For sorting:
        fSorter = new SortDecorator(fCustomModel);
        JTableHeader th = fResultsTable.getTableHeader();
        th.setDefaultRenderer(new SortedTableHeaderRenderer(th.getDefaultRenderer()));
        // The table reads every cell through the sorter. View rows reach fCustomModel only through
        // the sorter's index array.
        fResultsTable.setModel(fSorter);

        fResultsTable.setName("ResultsTable");
        fResultsTable.getAccessibleContext().setAccessibleName(sResourceBundle.getString("acc.SearchResults"));
        ListColorUtils.setupForList(fResultsTable);

        fResultsTable.addMouseListener(new ResultsMouseAdapter());

        fResultsTable.setBackground(FindFilesViewJavaImpl.getBackgroundColor());
        fResultsTable.setForeground(FindFilesViewJavaImpl.getTextColor());

        EntryRenderer entryRenderer = new EntryRenderer();
        fResultsTable.setDefaultRenderer(Object.class, entryRenderer);

        // Syntax highlighting renderer for the text column
        MyCodeRenderer codeRenderer;
        codeRenderer = new MyCodeRenderer(TokenizerFactory.getMTokenizer(), "");
        // This runs before the path column is removed, while view indexes still equal model
        // indexes, so index 3 is the text column. The same holds for the two handles saved below.
        fResultsTable.getColumnModel().getColumn(3).setCellRenderer(codeRenderer);

        /*
         * Save handles to the filename and path columns
         */
        fFileTableColumn = fResultsTable.getColumnModel().getColumn(0);
        fPathTableColumn = fResultsTable.getColumnModel().getColumn(1);

        // The path column is shown only when full pathnames are requested
        fResultsTable.removeColumn(fPathTableColumn);

        fResultsTable.setCellViewerEnabled(true);
        fResultsTable.addKeyListener(new MyKeyListener());

        // Individual accesible name for each row in the table
        fResultsTable.setAccessibleTextProvider(createAccessibleTextProvider());
        JTableHeader hdr = fResultsTable.getTableHeader();
        hdr.addMouseListener(new HeaderMouseAdapter());

        // Add table to scrollpane
        fScrollpane = new MJScrollPane(fResultsTable);
        fScrollpane.getViewport().setBackground(FindFilesViewJavaImpl.getBackgroundColor());
        fScrollpane.setName("ResultsScrollPane");

        // Add scrollpane to center of ResultsPanel
        add(fScrollpane, BorderLayout.CENTER);

        // Do the following actions when showing the results panel only
        if(addStatusLabels) {
            /**
             * statPanel holds status labels
             */
            GridBagLayout gridBag = new GridBagLayout();
            GridBagConstraints gbc = new GridBagConstraints();
            MJPanel statusPanel = new MJPanel(new GridLayout(2, 1));
            statusPanel.setName("StatusPanel");

            Object[] args = {""};
            String msgString = sResourceBundle.getString("msg.SearchingString");

            fResults = new MJLabel(MessageFormat.format(msgString, args));
            fResults.setName("ResultsLabel");

            // Create the action for the copy action
            fCopyAction = new CopyAction();
            // Create a popup menu for the table
            createPopupMenu();

            // Copy key bindings: Ctrl+C, Ctrl+Insert and Alt+W
            fResultsTable.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_C, ActionEvent.CTRL_MASK), "copy");
            fResultsTable.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_INSERT, ActionEvent.CTRL_MASK), "copy");
            fResultsTable.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_W, ActionEvent.ALT_MASK), "copy");
            fResultsTable.getActionMap().put("copy", fCopyAction);

            // Ctrl+W closes the tab
            fResultsTable.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_W, ActionEvent.CTRL_MASK), "closetab");
            // Ctrl+W closes the tab, while Alt+W copies.
            fResultsTable.getActionMap().put("closetab", FindFilesViewJavaImpl.getRemoveTabAction());

            gbc.gridx = 0;
            gbc.gridy = 0;
            gbc.anchor = GridBagConstraints.WEST;
            gbc.fill = GridBagConstraints.HORIZONTAL;
            gbc.insets = new Insets(2, 2, 2, 2);

            fDirPanel = new MJPanel(gridBag);
            MJLabel dirLabel = new MJLabel(sResourceBundle.getString("label.Directoriessearched"));
            dirLabel.setName(DIR_LABEL_NAME);

            fSpinnerModel = new SpinnerListModel();
            fDirectories = new MJSpinner(fSpinnerModel);
            MySpinnerEditor editor = new MySpinnerEditor(fDirectories);
            fDirectories.setEditor(editor);
            fDirectories.setFont(fResults.getFont());
            editor.getTextField().setEditable(false);
            editor.getAccessibleContext().setAccessibleName(sResourceBundle.getString("label.Directoriessearched"));

            fDirectories.setName("DirsSearchedList");

            gridBag.setConstraints(dirLabel, gbc);
            fDirPanel.add(dirLabel);

            gbc.gridx = 1;
            gbc.gridy = 0;
            gbc.anchor = GridBagConstraints.WEST;
            gbc.fill = GridBagConstraints.HORIZONTAL;
            gbc.weightx = 1;
            gridBag.setConstraints(fDirectories, gbc);
            gridBag.setConstraints(fResults, gbc);
            fDirPanel.add(fDirectories);
            // The folder spinner stays hidden until a caller shows it.
            fDirPanel.setVisible(false);

            statusPanel.add(fResults);
            statusPanel.add(fDirPanel);

            add(statusPanel, BorderLayout.SOUTH);
            fCacheResultsAndUpdateTask = new CacheResultsAndUpdateTask();

            String nameOfThisClass = this.getClass().getCanonicalName();
            NamedDaemonThreadFactory namedDaemonThreadFactory = new NamedDaemonThreadFactory(nameOfThisClass);
            // A single daemon thread does not keep the JVM alive. The task runs at once and then
            // every 200 ms, batching cached rows into one table update per run.
            updateExecutorService = Executors.newScheduledThreadPool(1, namedDaemonThreadFactory);
            updateExecutorService.scheduleAtFixedRate(fCacheResultsAndUpdateTask, 0, 200, TimeUnit.MILLISECONDS);
        } //if(addStatusLabels)
        
        // Set the scroll pane policy
        fResultsTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        fScrollpane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        if (FindFilesViewJavaImpl.isShowingFullPathnames())
        {
            showFullPathnames(true);
        }

        // Set up column widths. Retrieve saved values from previous results or
        // preferences
        fLineNoColumn = fResultsTable.getColumnModel().getColumn(PATH_COLUMN);
        fResultColumn = fResultsTable.getColumnModel().getColumn(LINE_NUM_COLUMN);

        // The preference holds "first; line; text" widths, for example "150; 40; 350", and -1
        // marks an unset width. More than three tokens would overflow the array, and a non-integer
        // token throws NumberFormatException. Missing tokens stay 0.
        StringTokenizer t = new StringTokenizer(FindFilesPrefs.getColumnSize(), ";");
        int i = 0;
        int[] columnWidths = new int[3];

        while (t.hasMoreTokens())
        {
            columnWidths[i++] = Integer.valueOf(t.nextToken().trim()).intValue();
        }

        fFileTableColumn.setPreferredWidth(columnWidths[FILENAME_COLUMN] == -1 ? 150 : columnWidths[FILENAME_COLUMN]);
        // Only one name column shows at a time, so the path column starts from the same saved
        // first width.
        fPathTableColumn.setPreferredWidth(columnWidths[FILENAME_COLUMN] == -1 ? fFileTableColumn.getPreferredWidth() : columnWidths[FILENAME_COLUMN]);

        if (columnWidths[PATH_COLUMN] == -1)
            fLineNoColumn.sizeWidthToFit();
        else
            fLineNoColumn.setPreferredWidth(columnWidths[PATH_COLUMN]);

        // With no saved width, the text column starts at 350 pixels.
        fResultColumn.setPreferredWidth(columnWidths[LINE_NUM_COLUMN] == -1 ? 350 : columnWidths[LINE_NUM_COLUMN]);

        fResultsTable.setFont(FindFilesViewJavaImpl.getTextFont());
        setTableRowHeight(FindFilesViewJavaImpl.getTextFont());

        // Save the column sizes each time they get modified
        fResultsTable.getTableHeader().addMouseListener(new MouseAdapter()
        {
            public void mouseReleased(MouseEvent me)
            {
                saveColumnSize();
            }
        }); 
    } //end constructor

    /**
     * Creates the AccessibleTextProvider
     */
    private AccessibleTextProvider createAccessibleTextProvider()
    {
        return new AccessibleTextProvider()
        {
            public String getAccessibleText(int aRow, int aColumn)
            {
                String accessibleText;
                // Gives text such as "f.m on line 12 containing text x = 1". The text part is left
                // out when the text cell is empty.
                accessibleText = fSorter.getValueAt(aRow, 0) + " on line " + fSorter.getValueAt(aRow, 2);
                String textColumn = (String)fSorter.getValueAt(aRow, 3);
                if ((textColumn != null) && (!textColumn.isEmpty()))
                    accessibleText += " containing text " + textColumn;
                return accessibleText;
            }
        };
    }

    /**
     * Stores the current column size to Find Files preferences
     */
    private void saveColumnSize()
    {
        if (FindFilesPrefs.isShowFullPath())
        {
            FindFilesPrefs.setColumnSize(String.valueOf(fPathTableColumn.getWidth()) + "; " + fLineNoColumn.getWidth() + "; "
                    + fResultColumn.getWidth());
        }
        else
        {
            FindFilesPrefs.setColumnSize(String.valueOf(fFileTableColumn.getWidth()) + "; " + fLineNoColumn.getWidth() + "; "
                    + fResultColumn.getWidth());
        }
    }

    private void createPopupMenu()
    {
        fPopupMenu = new MJPopupMenu();
        fPopupMenu.add(new OpenAction(sResourceBundle.getString("popup.Open"), OPEN));
        fPopupMenu.add(new OpenAction(sResourceBundle.getString("popup.OpenAsText"), OPEN_AS_TEXT));
        if (!PlatformInfo.isXWindows())
        {
            fPopupMenu.add(new OpenAction(sResourceBundle.getString("popup.OpenOutside"), OPEN_OUTSIDE_MATLAB));
        }
        fCopyMenuItem = fPopupMenu.add(fCopyAction);

        fPopupMenu.addSeparator();

        fShowFullPathMenuItem = new MJCheckBoxMenuItem(sResourceBundle.getString("popup.ShowFullPathnames"));
        fShowFullPathMenuItem.addActionListener(new ShowPathAction());
        fShowFullPathMenuItem.setState(FindFilesViewJavaImpl.isShowingFullPathnames());
        fPopupMenu.add(fShowFullPathMenuItem);
    }

    public void stopUpdatingResults()
    {
        // The executor exists only when the panel was built with addStatusLabels true. Once it is
        // shut down, rows cached afterwards are published only by an explicit updateResultsTableUi
        // call.
        updateExecutorService.shutdown();
    }

    /**
     * Write a row containing the result values to cache; the ui is updated later on the event dispatching thread
     * 
     * @param result : The row contents
     * @param showFullPathnames : True to show full pathnames
     */
    public void addResult(String[] result, boolean showFullPathnames)
    {
        if (showFullPathnames)
        {
            showFullPathnames(true);
        }
        // The row becomes visible at the next periodic publish, about 200 ms later at most, or at
        // an explicit updateResultsTableUi call.
        fCustomModel.addRowToCache(result);
    }

    /**
     * Sets the background color of the table and of the scroll pane viewport.
     */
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
     * Sets the row height and font on the ResultsTable
     */
    public void setTableRowHeight(Font f)
    {
        fResultsTable.setFont(f);

        // getGraphics is null until the table is displayed. Until then the row height stays at the
        // 18 pixels set by MyTable.
        Graphics g = fResultsTable.getGraphics();
        if (g != null)
        {
            // Font height plus one pixel of padding
            int rowHeight = g.getFontMetrics().getHeight() + 1;

            if (rowHeight != fResultsTable.getRowHeight())
            {
                fResultsTable.setRowHeight(rowHeight);
            }

            g.dispose();
        }
    }

    /**
     * Toggles the column to display the full pathname or relative pathname.
     */
    public void showFullPathnames(boolean showFull)
    {
        if (showFull)
        {
            // Both name columns take the same stored first width, so switching views keeps the
            // width.
            fPathTableColumn.setPreferredWidth(FindFilesPrefs.getFirstColumnSize());
            fResultsTable.addColumn(fPathTableColumn);
            fResultsTable.removeColumn(fFileTableColumn);

            // The sort follows the name column that is now visible, and keeps its direction.
            if (fSorter.getSortedColumn() == FILENAME_COLUMN)
            {
                fSorter.sort(PATH_COLUMN, fSorter.getSortDirection());
            }
        }
        else
        {
            fFileTableColumn.setPreferredWidth(FindFilesPrefs.getFirstColumnSize());
            fResultsTable.addColumn(fFileTableColumn);
            fResultsTable.removeColumn(fPathTableColumn);

            if (fSorter.getSortedColumn() == PATH_COLUMN)
            {
                fSorter.sort(FILENAME_COLUMN, fSorter.getSortDirection());
            }
        }

        // addColumn appends at the right. Moving the last column to index 0 keeps the name column
        // first.
        fResultsTable.getColumnModel().moveColumn(fResultsTable.getColumnModel().getColumnCount() - 1, 0);

        // Update corresponding popup
        if (fShowFullPathMenuItem != null)
        {
            fShowFullPathMenuItem.setState(showFull);
        }
    }

    /**
     * Returns the MJLabel that displays the current status of the search.
     */
    public MJLabel getResultsLabel()
    {
        // Null when the panel was built without status labels.
        return fResults;
    }

    /**
     * Sets the list of items to display on the spinner.
     * 
     * Null or empty lists are ignored.
     */
    public void setSpinnerList(List<?> list)
    {
        if ((list != null) && !list.isEmpty())
        {
            fSpinnerModel.setList(list);
        }
    }

    public MJPanel getDirPanel()
    {
        // Null when the panel was built without status labels.
        return fDirPanel;
    }

    /**
     * Returns true when "No Results were found" msg is displayed.
     */
    private boolean isShowingNoResultsMsg()
    {
        if (fSorter.getRowCount() == 0)
        {
            return false;
        }
        // The message is shown in the filename column of the first row
        String fileName = (String)fSorter.getValueAt(0, FILENAME_COLUMN);
        return fileName.equals(sResourceBundle.getString("msg.NoResults"));
    }

    /**
     * Opens the selected files.
     *
     * @param openMethod Determines how to open the files: OPEN, OPEN_AS_TEXT or OPEN_OUTSIDE_MATLAB
     */
    private void openSelectedFiles(int openMethod)
    {
        Integer lineNumber;
        int[] selFiles = fResultsTable.getSelectedRows();
        List<Status> statusObjects = new ArrayList<Status>();
        
        for (int selFile : selFiles)
        {
            // The path comes from model column 1 whether or not full paths are displayed.
            Path fileName = Paths.get((String)fSorter.getValueAt(selFile, PATH_COLUMN));
            String num = fSorter.getValueAt(selFile, LINE_NUM_COLUMN).toString();
            // A row with no line number opens at line 1.
            if ((num == null ) || (num.isEmpty()))
            {
                // if the search looks only for filenames, the linumber should be 1, and the highlighting should not occur
                lineNumber = 1;
                HighLightLine highlightLine = HighLightLine.DO_NOT_HIGHLIGHT_LINE_IN_EDITOR;
            }
            else
            {
                lineNumber = Integer.valueOf(num);
                HighLightLine highlightLine = HighLightLine.HIGHLIGHT_LINE_IN_EDITOR;
            }
            File file = fileName.toFile();
            // check and see if File and make sure it is a file and that it physically exists
            if (file.exists()
                && (file.isFile())
                && (fMatlab != null))
            {
                final Status currentStatus = new Status("", true);
                statusObjects.add(currentStatus);
                if (openMethod == OPEN_AS_TEXT)
                {
                    // Open the file at the matched line
                    FindFilesViewJavaImpl.openToLine(fileName, lineNumber);
                    // Opening as text is treated as finished once openToLine returns.
                    currentStatus.markCompleted();
                }
                else if (openMethod == OPEN)
                {
                    // Single quotes in the path are escaped for the quoted MATLAB string.
                    String command = "uiopen('" + StringUtils.quoteSingleQuotes(fileName.toString()) + "',1)";
                    fMatlab.evalConsoleOutput(command, new StatusObserver(currentStatus));
                }
                else if (openMethod == OPEN_OUTSIDE_MATLAB)
                {
                    if (PlatformInfo.isWindows())
                    {
                        String command = "winopen('" + StringUtils.quoteSingleQuotes(fileName.toString()) + "')";
                        fMatlab.eval(command, new EvalPCSysOpenObserver(currentStatus));
                    }
                    else if (PlatformInfo.isMacintosh())
                    {
                        // The path is quoted as one shell word. unix is asked for two outputs, and
                        // the first is the exit status checked in FevalMacSysOpenObserver.
                        String[] args = { "open " + quoteForShell(fileName.toString()), };
                        fMatlab.feval("unix", args, 2, new FevalMacSysOpenObserver(currentStatus));
                    }
                }
            }
        }
        Status status = new Status(statusObjects);
        final WorkMonitor.Task task = fWorkMonitor.startTask(status.getLabel(), status.isHeavy());
        status.addCompletionOrCancellationRunnable(new Runnable()
        {
            public void run()
            {
                task.finished();
            }
        });
    }

    /**
     * Wraps the given text in single quotes for the shell, escaping any single quotes it contains.
     */
    private static String quoteForShell(String text)
    {
        // For example, a'b becomes 'a'\''b': the quote closes, an escaped quote follows, and a new
        // quote opens.
        return "'" + text.replace("'", "'\\''") + "'";
    }

    void setSelectedIndexes(int[] selectedIds)
    {
        int[] currIds = fResultsTable.getSelectedRows();
        // Skipping an unchanged selection avoids a redundant selection event and scroll.
        if (Arrays.equals(currIds, selectedIds))
        {
            return;
        }

        for (int i = 0; i < selectedIds.length; i++)
        {
            // The first entry replaces the selection, and later entries extend it. Entries that
            // are -1 or past the last row are skipped. The view scrolls to the first entry.
            if (selectedIds[i] != -1 && selectedIds[i] < fResultsTable.getRowCount())
            {
                if (i == 0)
                {
                    fResultsTable.setRowSelectionInterval(selectedIds[0], selectedIds[0]);
                }
                else
                {
                    fResultsTable.addRowSelectionInterval(selectedIds[i], selectedIds[i]);
                }
                fResultsTable.scrollRectToVisible(fResultsTable.getCellRect(selectedIds[0], 0, false));
            }
        }
    }

    /**
     * Enables or disables the popup menu items based on the current selection.
     */
    private void enableDisableMenuItems()
    {
        // The open items stay disabled while the no-results message fills the table.
        boolean canOpen = !isShowingNoResultsMsg() && (fResultsTable.getSelectedRowCount() > 0);
        for (Component item : fPopupMenu.getComponents())
        {
            if ((item instanceof JMenuItem) && (((JMenuItem)item).getAction() instanceof OpenAction))
            {
                item.setEnabled(canOpen);
            }
        }

        fCopyMenuItem.setEnabled(fResultsTable.getSelectedRowCount() > 0);
    }

    private int alertUser(Object message, int option, int alertType)
    {
        return MJOptionPane.showConfirmDialog(getParent(), message, sResourceBundle.getString("title.FindFiles"), option, alertType);
    }

    public JTable getTable()
    {
        return fResultsTable;
    }

    /**
     * Returns a handle to the searched folders spinner
     * 
     */
    public JSpinner getSpinner()
    {
        return fDirectories;
    }

    /**
     * EntryRenderer renders the string entries of the table as labels.
     */
    private static class EntryRenderer extends MJLabel implements TableCellRenderer
    {
        /*
         * We need to call setOpaque to make the selected rows stand out Turn on border for left side padding. Make sure icon is null.
         */
        EntryRenderer()
        {
            setOpaque(true);
            setVerticalAlignment(MJLabel.CENTER);
            setBorder(BorderFactory.createEmptyBorder(0, HGAP, 0, 0));
        }

        public java.awt.Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
        {
            // The font is read on every render, so a font change applies on the next repaint.
            setFont(FindFilesViewJavaImpl.getTextFont());
            setText((String)value);

            Color backgroundColor = ListColorUtils.getListAlternatingBackgroundColor(table, row, isSelected, table.hasFocus());
            Color foregroundColor = ListColorUtils.getListForegroundColor(table, isSelected, table.hasFocus());

            setBackground(backgroundColor);
            setForeground(foregroundColor);

            setOpaque(true);
            setIcon(null);
            return this;
        }
    }

    private static class StatusObserver implements CompletionObserver
    {
        private final Status iStatus;

        StatusObserver(Status status)
        {
            iStatus = status;
        }

        public final void completed(int status, Object result)
        {
            // Subclasses post their alerts to the event thread, so the Status may be marked
            // complete before the alert appears.
            processResult(status, result);
            iStatus.markCompleted();
        }

        protected void processResult(int status, Object result)
        {
        }
    }

    /**
     * Spinner list editor whose text field has no border.
     * 
     */
    private static class MySpinnerEditor extends JSpinner.ListEditor
    {
        MySpinnerEditor(JSpinner spinner)
        {
            super(spinner);
        }

        public JFormattedTextField getTextField()
        {
            JFormattedTextField tf = super.getTextField();
            tf.setBorder(null);
            tf.getAccessibleContext().setAccessibleName(sResourceBundle.getString("label.Directoriessearched"));
            return tf;
        }
    }

    /**
     * SetTextColumnWidth
     * 
     * Sets the preferred width of the text column; used to run the update on the event dispatch thread.
     * 
     */
    private class SetTextColumnWidth implements Runnable
    {
        private int fWidth;

        SetTextColumnWidth(int width)
        {
            setWidth(width);
        }

        public void run()
        {
            fResultsTable.getColumnModel().getColumn(FindResultsPanel.LINE_NUM_COLUMN).setPreferredWidth(getWidth());
            fResultsTable.getColumnModel().getColumn(FindResultsPanel.LINE_NUM_COLUMN)
                    .setPreferredWidth(fResultsTable.getColumnModel().getColumn(FindResultsPanel.LINE_NUM_COLUMN).getPreferredWidth());
        }

        // Getters and Setters
        public int getWidth()
        {
            return fWidth;
        }

        public void setWidth(int newWidth)
        {
            fWidth = newWidth;
        }
    }

    /**
     * HeaderMouseAdapter: Listener for mouse events on the table's header.
     * 
     */
    private class HeaderMouseAdapter extends MouseAdapter
    {

        private int iLastSortByClick = -1;

        HeaderMouseAdapter()
        {
        }

        public void mouseClicked(MouseEvent e)
        {
            // grab the rows first because swing loves side effects
            int[] selRows = fResultsTable.getSelectedRows();

            // sorter.getRowForIndex is a linear algo so this should
            // be a faster way to implement the algo
            for (int i = 0; i < selRows.length; i++)
                selRows[i] = fSorter.getRealIndexForRow(selRows[i]);

            TableColumnModel tcm = fResultsTable.getColumnModel();
            int vc = tcm.getColumnIndexAtX(e.getX());

            int mc = fResultsTable.convertColumnIndexToModel(vc);

            if (mc != -1)
            {
                // The first click on a column sorts it forwards. Repeated clicks on the same
                // column flip the direction.
                if (mc != iLastSortByClick)
                {
                    fSorter.sort(mc, true);
                }
                else
                {
                    fSorter.sort(mc, !fSorter.getSortDirection());
                }

                iLastSortByClick = mc;

                int[] rows2 = new int[selRows.length];

                for (int i = 0; i < rows2.length; i++)
                {
                    rows2[i] = fSorter.getRowForIndex(selRows[i]);
                }
                if (SwingUtilities.isEventDispatchThread())
                {
                    setSelectedIndexes(rows2);
                }
                else
                {
                    SwingUtilities.invokeLater(new SetSelectionOnEventThread(rows2));
                }
            }
        }
    }

    /**
     * SetSelectionOnEventThread: restores the table selection on the event dispatch thread.
     * 
     */
    private class SetSelectionOnEventThread implements Runnable
    {
        private int[] fIds;

        SetSelectionOnEventThread(int[] ids)
        {
            setIds(ids);
        }

        public void run()
        {
            setSelectedIndexes(getIds());
        }

        // Getters and Setters
        public int[] getIds()
        {
            return fIds;
        }

        public void setIds(int[] newIds)
        {
            fIds = newIds;
        }
    }

    /**
     * Renders the matched text with syntax highlighting chosen by the file extension.
     * 
     */
    private class MyCodeRenderer extends SyntaxTextLabel implements TableCellRenderer
    {
        private static final String JAVA = "java";
        private static final String C = "c";
        private static final String CPP = "cpp";
        private static final String XML = "xml";
        private static final String HTML = "html";

        MyCodeRenderer(Tokenizer tokenizer, String s)
        {
            super(tokenizer, s);
            setOpaque(true);
            setVerticalAlignment(MJLabel.CENTER);
            setBorder(BorderFactory.createEmptyBorder(0, HGAP, 0, 0));
        }

        public java.awt.Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
        {
            // A null cell returns the renderer unchanged.
            if (value == null)
            {
                return this;
            }
            setFont(FindFilesViewJavaImpl.getTextFont());
            // Don't reformat text when doing this
            setText((String)value, false);

            Color backgroundColor = ListColorUtils.getListAlternatingBackgroundColor(table, row, isSelected, table.hasFocus());
            Color foregroundColor = ListColorUtils.getListForegroundColor(table, isSelected, table.hasFocus());

            setBackground(backgroundColor);
            setForeground(foregroundColor);

            setOpaque(true);
            setSelected(isSelected);

            // Selected rows are drawn with the plain tokenizer, so no syntax colors sit on the
            // selection colors.
            if (isSelected)
            {
                setTokenizer(TokenizerFactory.getPlainTokenizer());
            }
            else
            {
                String extension;
                // The row is a view row, and the sorter maps it. Model column 0 is the file name
                // even while paths are displayed, and its extension picks the tokenizer.
                String filename = (String)fSorter.getValueAt(row, 0);
                if (MLFileUtils.isMatlabCodeFile(filename) || MLFileUtils.isMlappFile(filename))
                {
                    setTokenizer(TokenizerFactory.getMTokenizer());
                }
                else
                {
                    extension = FilenameUtils.getExtension(filename);

                    if (JAVA.equalsIgnoreCase(extension))
                    {
                        setTokenizer(TokenizerFactory.getJavaTokenizer());
                    }
                    else if (C.equalsIgnoreCase(extension) || CPP.equalsIgnoreCase(extension))
                    {
                        setTokenizer(TokenizerFactory.getCTokenizer());
                    }
                    else if (HTML.equalsIgnoreCase(extension) || XML.equalsIgnoreCase(extension))
                    {
                        setTokenizer(TokenizerFactory.getXMLTokenizer());
                    }
                    else
                    {
                        setTokenizer(TokenizerFactory.getPlainTokenizer());
                    }
                }
            }

            // fMaxLineLength only grows, starting at 400. The text column, view index 2, widens to
            // the widest text drawn so far: a 520-pixel line sets its preferred width to 520.
            int len = getFontMetrics(getFont()).stringWidth(getText());
            // Try resizing column width to see if the result fits
            if (len > fMaxLineLength)
            {
                fMaxLineLength = len;
                // Column changes belong on the event thread. A render off that thread defers the
                // change.
                if (SwingUtilities.isEventDispatchThread())
                {
                    fResultsTable.getColumnModel().getColumn(LINE_NUM_COLUMN).setPreferredWidth(fMaxLineLength);
                }
                else
                {
                    SwingUtilities.invokeLater(new SetTextColumnWidth(fMaxLineLength));
                }
            }

            return this;
        }
    }

    /**
     * Listener for mouse events on the results table.
     */
    private class ResultsMouseAdapter extends MouseAdapter
    {

        public void mousePressed(MouseEvent event)
        {
            // The popup trigger is checked on both press and release, because platforms report it
            // on different events.
            showPopup(event);
        }

        public void mouseReleased(MouseEvent event)
        {
            // The modifier test is for equality, so a double-click with Ctrl or Shift held does
            // not open files.
            if ((event.getClickCount() == 2) && (event.getModifiers() == InputEvent.BUTTON1_MASK))
            {
                // Open file at the matched line
                openSelectedFiles(OPEN_AS_TEXT);
            }
            else if (event.isPopupTrigger()) 
            {
                showPopup(event);
            }
        }

        void showPopup(MouseEvent e)
        {
            // Update menu items depending on what is selected in the list.
            enableDisableMenuItems();

            // Menu items are refreshed on every press or release, even when no popup is shown.
            if (e.isPopupTrigger())
            {
                Object o = e.getSource();
                if (o instanceof Component)
                {
                    fPopupMenu.show((Component)o, e.getX(), e.getY());
                }
            }
        }
    }

    /**
     * Listener for open file actions
     */
    private class OpenAction extends AbstractAction
    {
        private int iOpenType;

        OpenAction(String label, int openMethod)
        {
            super(label);
            iOpenType = openMethod;
        }

        public void actionPerformed(ActionEvent event)
        {
            openSelectedFiles(iOpenType);
        }
    }

    /**
     * Handler for the response to the Mac system open feval
     */
    private class FevalMacSysOpenObserver extends StatusObserver
    {
        FevalMacSysOpenObserver(Status status)
        {
            super(status);
        }

        protected void processResult(int status, final Object result)
        {
            MJUtilities.runOnEventDispatchThread(new Runnable()
            {
                public void run()
                {
                    Object[] ans = (Object[])result;
                    double[] val = (double[])ans[0];
                    // A non-zero exit status from the open command shows the failure alert.
                    if (val[0] != 0)
                    {
                        alertUser(sResourceBundle.getString("error.SysOpenFailed"), MJOptionPane.DEFAULT_OPTION, MJOptionPane.ERROR_MESSAGE);
                    }
                }
            });
        }
    }

    /**
     * Handler for the response to the Windows system open eval
     */
    private class EvalPCSysOpenObserver extends StatusObserver
    {
        EvalPCSysOpenObserver(Status status)
        {
            super(status);
        }

        protected void processResult(final int status, Object result)
        {
            MJUtilities.runOnEventDispatchThread(new Runnable()
            {
                public void run()
                {
                    // Execution status 1 or 2 is treated as a failed open.
                    if (Matlab.getExecutionStatus(status) == 2 || Matlab.getExecutionStatus(status) == 1)
                    {
                        alertUser(sResourceBundle.getString("error.SysOpenFailed"), MJOptionPane.DEFAULT_OPTION, MJOptionPane.ERROR_MESSAGE);
                    }
                }
            });
        }
    }

    private class CopyAction extends AbstractAction
    {
        CopyAction()
        {
            super(sResourceBundle.getString("popup.Copy"));
        }

        public void actionPerformed(ActionEvent event)
        {
            fResultsTable.copy();
        }
    }

    /**
     * Listener for the show full pathnames command
     */
    private class ShowPathAction extends AbstractAction
    {
        ShowPathAction()
        {
            super(sResourceBundle.getString("popup.ShowFullPathnames"));
        }

        public void actionPerformed(ActionEvent event)
        {
            MyCheckbox p = FindFilesViewJavaImpl.getPathnamesCheckbox();
            // The new state is taken from the view's checkbox, not this menu item. Both are then
            // set to match, and the checkbox listeners are notified.
            boolean isSel = p.isSelected();

            showFullPathnames(!isSel);

            p.setSelected(!isSel);
            p.fireStateChanged();
        }

    }

    /**
     * Listener for KeyEvents in the ResultsTable
     */
    private class MyKeyListener implements KeyListener
    {
        public void keyTyped(KeyEvent e)
        {
            int keyCode = e.getKeyCode();

            // Don't allow ENTER key to go to the defaultAction of the JTable
            if (keyCode == KeyEvent.VK_ENTER)
            {
                e.consume();
            }
        }

        public void keyPressed(KeyEvent e)
        {
            int keyCode = e.getKeyCode();

            // Don't allow ENTER key to go to the defaultAction of the JTable
            if (keyCode == KeyEvent.VK_ENTER)
            {
                e.consume();
            }
        }

        /**
         * Releasing ENTER opens the selected files at the matched lines.
         */
        public void keyReleased(KeyEvent e)
        {

            int keyCode = e.getKeyCode();

            if (keyCode == KeyEvent.VK_ENTER)
            {
                // Open file at the matched line
                openSelectedFiles(OPEN_AS_TEXT);
            }
            // Every key release is consumed, not only Enter.
            e.consume();
        }
    }

    /**
     * SortDecorator
     * 
     * Provides sorting by redirecting the comparisons to the underlying Model class. The view rows are mapped to model rows
     * through an index array.
     *  
     */
    private class SortDecorator implements TableModel, TableModelListener
    {
        private CustomModel realModel;
        private int[] indexes;
        private boolean iSortDirection = true;
        private int iSortedColumn = -1;

        // Constructors
        SortDecorator(CustomModel model)
        {
            if (model == null)
            {
                throw new IllegalArgumentException("null models are not allowed");
            }
            realModel = model;
            realModel.addTableModelListener(this);
            allocate();
        }

        public boolean getSortDirection()
        {
            return iSortDirection;
        }

        public int getSortedColumn()
        {
            return iSortedColumn;
        }

        /**
         * get the value at the given view cell
         */
        public Object getValueAt(int row, int column)
        {
            // Rows can be added to the data vector before the insert event reaches tableChanged.
            // Reallocating here keeps indexes[row] in range.
            if (realModel.getRowCount() > indexes.length)
            {
                allocate();
            }

            return realModel.getValueAt(indexes[row], column);
        }

        public int getRealIndexForRow(int row)
        {
            return indexes[row];
        }

        /**
         * Given an index in the underlying model return the row in the view that corresponds to that index
         */
        public int getRowForIndex(int index)
        {
            // this is a linear algorithm
            for (int i = 0; i < indexes.length; i++)
            {
                if (indexes[i] == index)
                {
                    return i;
                }
            }

            // An index that is not found maps to row 0.
            return 0;
        }

        /**
         * set the value at the given view cell
         */
        public void setValueAt(Object aValue, int row, int column)
        {
            realModel.setValueAt(aValue, indexes[row], column);

            if (realModel.getRowCount() > indexes.length)
            {
                allocate();
            }
        }

        /**
         * get notified of model changes
         */
        public void tableChanged(TableModelEvent e)
        {
            allocate();
        }

        /**
         * a sort routine that sorts using the compare call and can do both forwards and backwards.
         */
        public void sort(final int column, final boolean forwards)
        {
            iSortedColumn = column;
            iSortDirection = forwards;

            // Arrays.sort with a Comparator needs boxed values. Its object sort is stable, so rows
            // that compare equal keep their current relative order.
            Integer[] temp = new Integer[indexes.length];

            for (int i = 0; i < indexes.length; i++)
            {
                temp[i] = indexes[i];
            }

            Arrays.sort(temp, new Comparator<Integer>()
            {
                public int compare(Integer a, Integer b)
                {
                    // The negation undoes the reversed order of compareStrings and
                    // compareLineNumbers, so forwards means ascending.
                    return -SortDecorator.this.compare(a, b, column);
                }
            });

            for (int i = 0; i < indexes.length; i++)
            {
                if (forwards)
                {
                    indexes[i] = temp[i];
                }
                else
                {
                    // A backward sort writes the ascending result in reverse rather than sorting
                    // again.
                    indexes[indexes.length - i - 1] = temp[i];
                }
            }
        }

        /**
         * swaps two elements
         */
        public void swap(int i, int j)
        {
            int tmp = indexes[i];
            indexes[i] = indexes[j];
            indexes[j] = tmp;
        }

        /**
         * compares elements to yield a sort
         */
        public int compare(int i, int j, int column)
        {
            Object io = realModel.getValueAt(i, column);
            Object jo = realModel.getValueAt(j, column);
            int retAns;
            if (column != LINE_NUM_COLUMN)
            {
                retAns = compareStrings(io.toString(), jo.toString());
            }
            else
            {
                retAns = compareLineNumbers(realModel.getValueAt(i, LINE_NUM_COLUMN), realModel.getValueAt(j, LINE_NUM_COLUMN));
            }
            // On a tie in the line number or text column, sort alphabetically by file name (or path);
            // on a tie in the file name or path column, sort by line number
            if (retAns == 0
                && (column != FILENAME_COLUMN)
                && (column != PATH_COLUMN))
            {
                int sortCol = FILENAME_COLUMN;
                if (FindFilesViewJavaImpl.isShowingFullPathnames())
                    sortCol = PATH_COLUMN;
                Object ioName = realModel.getValueAt(i, sortCol);
                Object joName = realModel.getValueAt(j, sortCol);
                retAns = compareStrings(ioName.toString(), joName.toString());
            }
            else if (retAns == 0)
            {
                retAns = compareLineNumbers(realModel.getValueAt(i, LINE_NUM_COLUMN), realModel.getValueAt(j, LINE_NUM_COLUMN));
            }
            return retAns;
        }

        /*
         * Compares two strings in reverse alphabetical order, case insensitive
         */
        private int compareStrings(String string1, String string2)
        {
            return (string2.trim().toLowerCase(Locale.getDefault()).compareTo(string1.trim().toLowerCase(Locale.getDefault())));
        }

        /*
         * Decides how to compare the Objects associated with a line number. Both must be the same class
         */
        private int compareLineNumbers(Object obj1, Object obj2)
        {
            // Both values are taken to be Strings. Two non-empty line numbers compare numerically:
            // 3 against 10 gives 10.compareTo(3) = 1, which negates to 3 first. If either is
            // empty, the shorter string counts as smaller, so after negation an empty line number
            // sorts after numbered rows in a forward sort.
            if ((!((String)obj1).isEmpty()) && (!(((String)obj2).isEmpty())))
            {
                Integer lineNum = Integer.valueOf((String)obj1);
                Integer lineNum2 = Integer.valueOf((String)obj2);

                // Note this is backwards. If lineNum2 > lineNum, you would want
                // to return 1

                return (lineNum2.compareTo(lineNum));
            }
            // The column indexes used inside the sorter are model indexes: 0 file name, 1 path, 2
            // line number, 3 text. compareStrings is reversed and sort() negates it, so a forward
            // sort is ascending. For example, "a" against "b" gives "b".compareTo("a") > 0, which
            // negates to < 0, so "a" comes first.
            return (((CharSequence)obj1).length() < ((CharSequence)obj2).length() ? -1 : (((CharSequence)obj1).length() == ((CharSequence)obj2).length() ? 0 : 1));
        }

        /**
         * allocates the buffer needed to transform indexes between the proxy and the the real model
         */
        private void allocate()
        {
            // Any change in row count resets the mapping to identity, which drops the current sort
            // order. Rows published later therefore appear in arrival order until the next sort.
            if (indexes == null || indexes.length != getRowCount())
            {
                indexes = new int[getRowCount()];
                for (int i = 0; i < indexes.length; i++)
                {
                    indexes[i] = i;
                }
            }
        }

        public int getRowCount()
        {
            return realModel.getRowCount();
        }

        public int getColumnCount()
        {
            return realModel.getColumnCount();
        }

        public String getColumnName(int columnIndex)
        {
            return realModel.getColumnName(columnIndex);
        }

        public Class<?> getColumnClass(int columnIndex)
        {
            return realModel.getColumnClass(columnIndex);
        }

        public boolean isCellEditable(int rowIndex, int columnIndex)
        {
            return realModel.isCellEditable(rowIndex, columnIndex);
        }

        public void addTableModelListener(TableModelListener l)
        {
            realModel.addTableModelListener(l);
        }

        public void removeTableModelListener(TableModelListener l)
        {
            realModel.removeTableModelListener(l);
        }

        public void addRow(Object[] rowData)
        {
            realModel.addRow(rowData);
        }
    }

    /**
     * The CustomModel extends the DefaultTableModel and adds a cache for rows to the non view model. addCachedRows - This tells the
     * model to add any cached rows and selects the first row when the model was empty.
     * 
     */
    private class CustomModel extends DefaultTableModel
    {
        private final List<Vector<Object>> rowCache = new ArrayList<Vector<Object>>();

        CustomModel(Object[][] data, Object[] columnHeaders)
        {
            // This takes the array and creates the vector
            super(data, columnHeaders);
            // The one empty row only gives the superclass the column count and headers. Removing
            // it leaves the model empty.
            super.removeRow(0);
        }

        // Only a call to addRowToCache or addCachedRows should effect the model
        public boolean isCellEditable(int row, int column)
        {
            return false;
        }

        // The cache is filled and emptied from different threads
        public void addRowToCache(Object[] row)
        {
            // The search thread fills the cache, and the event thread drains it in addCachedRows.
            // Both sides lock rowCache.
            synchronized (rowCache)
            {
                rowCache.add(convertToVector(row));
            }
        }

        /**
         * Adds rows to the view model
         */
        public void addCachedRows()
        {
            synchronized (rowCache)
            {
                // Only the first batch into an empty model selects row 0. This is deferred until
                // the rows are in and the user has not selected anything yet.
                if (dataVector.isEmpty())
                {
                    SwingUtilities.invokeLater(new Runnable()
                    {
                        public void run()
                        {
                            if ((fResultsTable.getRowCount() > 0) && (fResultsTable.getSelectedRow() == -1))
                            {
                                fResultsTable.getSelectionModel().addSelectionInterval(0, 0);
                            }
                        }
                    });
                }
                addRowCacheToDataVector();
                rowCache.clear();
            }
        }

        /*
         * Adds all cached rows to the data vector in one insertion
         */
        private void addRowCacheToDataVector()
        {
            // Each cached entry is already a Vector, the row form that dataVector holds.
            dataVector.addAll(rowCache);
        }
    }

    /**
     * MyTable
     * 
     * MJTable that reports the sort state of the SortDecorator and copies the selected rows as tab separated text.
     */
    private class MyTable extends MJTable implements SortedTable
    {

        MyTable(TableModel model)
        {
            super(model);
            setRowHeight(18);
            setRightSelectionEnabled(true);
        }

        // Table Sorting Utilities

        /**
         * Returns the sort column.
         */
        public int getSortColumn()
        {
            return fSorter.getSortedColumn();
        }

        /**
         * Returns the sort direction.
         */
        public int getSortDirection()
        {
            // Returns 0 when unsorted or sorted forwards, and 1 when sorted backwards.
            if (fSorter.getSortedColumn() == -1)
                return 0;
            if (fSorter.getSortDirection())
                return 0;
            else
                return 1;
        }

        public void copy()
        {
            int[] selRows = getSelectedRows();
            StringBuilder sb = new StringBuilder();

            // Visible columns are joined by tabs and rows by newlines, in view order.
            for (int i = 0; i < selRows.length; i++)
            {
                for (int j = 0; j < getColumnModel().getColumnCount(); j++)
                {
                    sb.append(getValueAt(selRows[i], j));
                    if (j != getColumnModel().getColumnCount() - 1)
                        sb.append("\t");
                }
                if (i != selRows.length - 1)
                    sb.append("\n");
            }

            if (selRows.length > 0)
            {
                // On X Windows the primary selection is set as well.
                if (PlatformInfo.isXWindows())
                    MJClipboard.getMJClipboard().setXSelectionContents(sb.toString());
            }
            // With no rows selected, the clipboard is set to an empty string.
            MJClipboard.getMJClipboard().setContents(sb.toString(), null);

        }

    }

    /**
     * CacheResultsAndUpdateTask
     * 
     * Used for doing an initial set duration cache of the results to reduce the number of updates to the screen
     * 
     */
    private class CacheResultsAndUpdateTask implements Runnable
    {
        CacheResultsAndUpdateTask()
        {
        }

        public void run()
        {
            // Get the queue of pending events on the GUI's event dispatch (Swing main) thread.
            EventQueue queue = Toolkit.getDefaultToolkit().getSystemEventQueue();
            // Wait while there are pending events on the queue before updating the table.
            while ((queue.peekEvent() != null))
            {
                try
                {
                    Thread.sleep(25);
                }
                catch (InterruptedException ie)
                {
                    break;
                }
            }
            updateResultsTableUi();
        }
    }

    public void updateResultsTableUi()
    {
        SwingUtilities.invokeLater(new Runnable()
        {
            public void run()
            {
                publishChangesOnEventDispatchingThread();
                // Column widths are stored to preferences on every publish, every 200 ms while
                // updates run.
                saveColumnSize();
            }
        });
    }

    private void publishChangesOnEventDispatchingThread()
    {
        // addCachedRows adds to the data vector without firing events. This call then reports all
        // the new rows at once, for example rows 120 to 179 when 60 rows were cached onto 120.
        int before = fCustomModel.getRowCount();
        fCustomModel.addCachedRows();
        fCustomModel.fireTableRowsInserted(before, fCustomModel.getRowCount() - 1);
    }
}
