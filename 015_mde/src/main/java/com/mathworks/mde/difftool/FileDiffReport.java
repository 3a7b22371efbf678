/*
 * Base report window that compares two files picked in editable left and right combo boxes. A path
 * reaches a side through the combo, the browse button, a drag and drop, or the open action, and
 * each of these ends in setFile. setFile stores the path, asks DiffReportGroup for a comparison
 * tool that handles both files, and refreshes the title and report. updateDiffReport then shows an
 * empty page, an error text, or hands both paths to the tool with this report as its
 * FileComparisonListener. Combo entries are shared by all reports through static list models while
 * each report keeps its own selection, and fDisableUpdate keeps programmatic selection changes
 * from feeding back into setFile.
 */
package com.mathworks.mde.difftool;

import com.mathworks.mwswing.AdjacentButton;
import com.mathworks.mwswing.MJComboBox;
import com.mathworks.mwswing.MJFileChooserPerPlatform;
import com.mathworks.mwswing.MJMenuBar;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJToolBar;
import com.mathworks.mwswing.datatransfer.MJDataFlavor;
import com.mathworks.util.FileUtils;
import com.mathworks.util.Log;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.text.MessageFormat;

import javax.swing.AbstractListModel;
import javax.swing.Box;
import javax.swing.ComboBoxModel;
import javax.swing.DefaultListModel;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.SwingUtilities;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

class FileDiffReport extends DiffReport implements FileComparisonListener {

    /**
     * Current path of each side; null, "" or the prompt text all count as empty for
     * isFileEntryEmpty.
     */
    private String fLeftFile;
    private String fRightFile;
    private final MJComboBox fLeftCombo;
    private final MJComboBox fRightCombo;
    
    static public enum Side {LEFT, RIGHT};

    /**
     * Path history shared by every report of this class and its subclasses, one list per side;
     * SharedComboBoxModel adds existing paths at the top and nothing here removes them.
     */
    private static final DefaultListModel sLeftComboBoxEntries = new DefaultListModel();
    private static final DefaultListModel sRightComboBoxEntries = new DefaultListModel();

    /* If set to true, any updates to the combo box will not trigger the ActionListeners for those combo boxes */
    private boolean fDisableUpdate = false;

    private static final String TYPE_HERE = DiffToolUtils.intlString("container.combo.typeFileNameHere");
    /**
     * Shared counter that numbers untitled file reports from 1.
     */
    private static int sNewCounter = 1;
    /**
     * -1 means no number yet; getNewReportTitle checks for any value at or below zero.
     */
    private int fThisIndex = -1;
    /**
     * Stays null while either side is empty; otherwise it holds the handler DiffReportGroup found
     * for both paths.
     */
    private FileTypeComparison fComparisonTool = null;
    /**
     * Stored for the comparison tool through setComparisonData; getComparisonData returns it
     * whatever token is passed.
     */
    private Object fComparisonData;

    FileDiffReport() {
        this("", "");
    }

    FileDiffReport(final String left, final String right) {
        super("fileDiffReport");

        // Null paths are not allowed; the assertion only runs when assertions are enabled.
        assert(( left != null) && (right != null));

        fLeftFile = left;
        fRightFile = right;

        /*
         * First use defaults to determine which comparison tool is appropriate.
         */
        assignComparisonTool();

        /*
         * Update the toolbar and menubar to reflect the correct tool
         */
        adaptToolAndMenuBar();

        /*
         * Row holding the left and right file selectors.
         */
        MJPanel fileBar = new MJPanel(new GridLayout(1, 2));

        // Each combo wraps its side's shared static list in a model of its own, so entries are
        // common to all reports but the selected item is not.
        fLeftCombo = new MJComboBox(new SharedComboBoxModel(sLeftComboBoxEntries));
        fLeftCombo.setName("LeftComboBox");
        fileBar.add(layoutComboBoxPanel(Side.LEFT));

        fRightCombo = new MJComboBox(new SharedComboBoxModel(sRightComboBoxEntries));
        fRightCombo.setName("RightComboBox");
        fileBar.add(fileBar.add(layoutComboBoxPanel(Side.RIGHT)));

        add(fileBar, BorderLayout.NORTH);

        setReloadActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Reload recomputes the title and report from the stored paths without re-reading
                // the combo text.
                updateTitleAndDiffReport();
            }
        });

        setOpenActionListener(new ActionListener() {
            // Fills the first empty side through the browse dialog, left before right; once both
            // are set it opens a new file diff.
            public void actionPerformed(ActionEvent e) {
                if (isFileEntryEmpty(Side.LEFT)) {
                    openFile(Side.LEFT);
                } else if (isFileEntryEmpty(Side.RIGHT)) {
                    openFile(Side.RIGHT);
                } else {
                    DiffReportGroup.openNewDiff(true);
                }
            }
        });
    }

    private MJPanel layoutComboBoxPanel(final Side side) {
        MJComboBox combo = getComboBox(side);

        MJPanel fileCompPanel = new MJPanel(new GridBagLayout());

        /*
         * Panel with the drop down menu for selecting the file of one side,
         * followed by its browse button.
         */

        GridBagConstraints c = new GridBagConstraints();
        c.fill = GridBagConstraints.HORIZONTAL;
        c.anchor = GridBagConstraints.WEST;
        c.weightx = 1.0;
        c.insets = new Insets(0, 4, 2, 2);

        // The drop target sits on the combo's text editor, and creating it registers it with that
        // component, so no reference needs to be kept.
        new DropTarget(combo.getEditor().getEditorComponent(), DnDConstants.ACTION_COPY, new ComboDragListener(side));

        // This command marks selection changes, so ComboActionListener can tell them apart from an
        // edit committed with Enter, which Swing reports as comboBoxEdited.
        combo.setActionCommand("SelectionChanged");
        combo.addActionListener(new ComboActionListener(side));
        combo.setEditable(true);
        fileCompPanel.add(combo, c);

        c.insets = new Insets(0, 2, 2, 2);
        c.weightx = 0.0;
        // The browse button sits in the column after the combo, with zero weight so that only the
        // combo stretches.
        c.gridx = 1;
        fileCompPanel.add(new ComboAdjacentButton(side), c);

        c.gridx = 2;
        // A 13 by 1 pixel spacer ends the row after the browse button.
        fileCompPanel.add(Box.createRigidArea(new Dimension(13, 1)), c);

        return fileCompPanel;
    }

    protected String getNewReportTitle() {
        if (fThisIndex <= 0) {
            // Example: the first untitled file report takes 1 and moves the counter to 2; later
            // calls keep returning 1 for that report.
            fThisIndex = sNewCounter++;
        }
        return DiffToolUtils.intlString("container.newFileDiffName") + ": " + fThisIndex;
    }

    protected String getTitle() {
        // Until both sides are set the title is the numbered new-report title; after that it names
        // both files, with paths shortened by truncatePathname.
        if (isFileEntryEmpty(Side.LEFT) || isFileEntryEmpty(Side.RIGHT)) {
            return getNewReportTitle();
        } else {
            return MessageFormat.format(DiffToolUtils.intlString("container.diffName"),
                    FileUtils.truncatePathname(fLeftFile),
                    FileUtils.truncatePathname(fRightFile));
        }
    }

    protected String getShortTitle() {
        if (isFileEntryEmpty(Side.LEFT) || isFileEntryEmpty(Side.RIGHT)) {
            return getNewReportTitle();
        } else {
            // The short title uses only the file names from DiffToolUtils.getFileName instead of
            // shortened paths.
            return MessageFormat.format(DiffToolUtils.intlString("container.diffName"),
                    DiffToolUtils.getFileName(fLeftFile),
                    DiffToolUtils.getFileName(fRightFile));
        }
    }

    protected void swapLeftToRight() {
        // Reads the combos' editor text, not the stored paths, so text typed but not yet applied
        // is what gets swapped; the prompt text becomes "". Nothing is refreshed here.
        fLeftFile = getFileFromCombo(Side.RIGHT);
        fRightFile = getFileFromCombo(Side.LEFT);
    }

    private String getFileFromCombo(Side side) {
        String selection;

        if (side == Side.LEFT) {
            selection = (String) fLeftCombo.getEditor().getItem();
        } else {
            selection = (String) fRightCombo.getEditor().getItem();
        }

        // The prompt shown in an empty combo is mapped back to "" so it is never treated as a
        // path.
        if (selection.equals(getPromptString())) {
            return "";
        } else {
            return selection;
        }
    }

    /**
     * Designates the new file for the side and triggers an update of the report.
     * Does not require that the file already appear in the corresponding combo box.
     */
    protected void setFile(Side side, String file) {
        assert(file != null);

        if (side == Side.LEFT) {
            fLeftFile = file;
        } else {
            fRightFile = file;
        }

        // Fresh plain bars are set here; adaptToolAndMenuBar adds the tool's changes later, once
        // updateDiffReport finds two existing files.
        setToolBar(createToolBar());
        setMenuBar(createMenuBar());

        // The tool is chosen again on every path change, since the new pair may need a different
        // handler.
        assignComparisonTool();
        updateTitleAndDiffReport();
    }

    protected void assignComparisonTool() {
        if (isFileEntryEmpty(Side.LEFT) || isFileEntryEmpty(Side.RIGHT)) {
            fComparisonTool = null;
        } else {
            fComparisonTool = DiffReportGroup.getInstance().findCommonFileHandler(fLeftFile, fRightFile);
        }
    }

    private void adaptToolAndMenuBar() {
        if (fComparisonTool != null) {
            MJToolBar tb = createToolBar();
            // The tool edits newly created bars each time, so changes from a previous tool do not
            // carry over.
            fComparisonTool.modifyToolBar(this, tb);
            setToolBar(tb);

            MJMenuBar mb = createMenuBar();
            fComparisonTool.modifyMenuBar(this, mb);
            setMenuBar(mb);
        } else {
            setToolBar(createToolBar());
            setMenuBar(createMenuBar());
        }
    }

    protected String getPromptString() {
        return TYPE_HERE;
    }

    protected void showErrorMessage() {
        String error = null;
        // Only a side that is set but fails fileExistsAndIsFile counts; when both fail, only the
        // left error is shown.
        boolean left = (!isFileEntryEmpty(Side.LEFT)) && (! DiffToolUtils.fileExistsAndIsFile(fLeftFile));
        boolean right = (!isFileEntryEmpty(Side.RIGHT)) && (! DiffToolUtils.fileExistsAndIsFile(fRightFile));
        if (left) {
            error = getFileErrorMessage(fLeftFile);
        } else if (right) {
            error = getFileErrorMessage(fRightFile);
        }

        if (error != null) {
            showText(error);
        }
    }

    void openFile(Side side) {
        doBrowse(side);
    }
    private static Side otherSide(Side side) {
        return (side == Side.LEFT) ? Side.RIGHT : Side.LEFT;
    }

    private static String getFileErrorMessage(String filename) {
        File f = new File(filename);
        // Any path that exists but failed the file check gets the directory message; all others
        // get the missing-file message.
        if (f.exists()) {
            return MessageFormat.format(DiffToolUtils.intlString("message.FileIsDirectory"), filename);
        }
        return MessageFormat.format(DiffToolUtils.intlString("message.FileMissing"), filename);
    }

    protected void updateDiffReport() {
        setBusy(true);
        updateLeftCombo();
        updateRightCombo();

        // Three outcomes: an empty page while a side is unset, an error text when a path is not an
        // existing file, and otherwise the tool compares the two paths.
        if (isFileEntryEmpty(Side.LEFT) || isFileEntryEmpty(Side.RIGHT)) {
            showHTML("");
        } else if (!DiffToolUtils.fileExistsAndIsFile(fLeftFile) || !DiffToolUtils.fileExistsAndIsFile(fRightFile)) {
            showErrorMessage();
        } else {
            adaptToolAndMenuBar();
            // Relies on findCommonFileHandler having returned a handler for this pair when setFile
            // or the constructor ran assignComparisonTool.
            assert(fComparisonTool != null);
            fComparisonTool.compareFiles(fLeftFile, fRightFile, this);
        }
    }

    protected String getLeftFile() {
        return fLeftFile;
    }

    protected String getRightFile() {
        return fRightFile;
    }

    protected void updateLeftCombo() {
        // Raised around setSelectedItem so the action events the combo fires are ignored by
        // ComboActionListener instead of calling setFile again.
        fDisableUpdate = true;
        if (isFileEntryEmpty(Side.LEFT)) {
            // An empty side shows the prompt text, which isEntryEmpty and getFileFromCombo both
            // map back to empty.
            fLeftCombo.setSelectedItem(getPromptString());
        } else {
            fLeftCombo.setSelectedItem(fLeftFile);
        }
        fDisableUpdate = false;
    }

    protected void updateRightCombo() {
        fDisableUpdate = true;
        if (isFileEntryEmpty(Side.RIGHT)) {
            fRightCombo.setSelectedItem(getPromptString());
        } else {
            fRightCombo.setSelectedItem(fRightFile);
        }
        fDisableUpdate = false;
    }

    /**
     * Removes each model's listener from the shared static list; without this the list would keep
     * notifying and holding the models of a closed report.
     */
    protected void cleanup() {
        ((SharedComboBoxModel) fLeftCombo.getModel()).cleanup();
        ((SharedComboBoxModel) fRightCombo.getModel()).cleanup();
        super.cleanup();
    }

    public void setComparisonData(Object data) {
        fComparisonData = data;
    }

    /**
     * The token is ignored; each report holds a single data object.
     */
    public Object getComparisonData(Object token) {
        return fComparisonData;
    }

    /**
     * Combo box model whose entries come from a list shared between reports,
     * while the selected item belongs to this model alone.
     */
    private static class SharedComboBoxModel extends AbstractListModel implements ComboBoxModel {
        private Object iSelectedItem;
        private DefaultListModel iSharedModel;
        private ListDataListener iListDataListener;

        SharedComboBoxModel(final DefaultListModel sharedModel) {
            iSharedModel = sharedModel;
            iListDataListener = new ListDataListener() {
                public void contentsChanged(ListDataEvent e) {
                    // Events from the shared list are forwarded as this model's own, so every
                    // combo built on that list repaints when another report adds an entry.
                    fireContentsChanged(e.getSource(), e.getIndex0(), e.getIndex1());
                }
                public void intervalAdded(ListDataEvent e) {
                    fireIntervalAdded(e.getSource(), e.getIndex0(), e.getIndex1());
                }
                public void intervalRemoved(ListDataEvent e) {
                    fireIntervalRemoved(e.getSource(), e.getIndex0(), e.getIndex1());
                }
            };

            iSharedModel.addListDataListener(iListDataListener);
        }

        public void setSelectedItem(final Object anItem) {
            // Items that are not strings are ignored entirely, and the selection stays as it was.
            if (anItem instanceof String) {
                iSelectedItem = anItem;

                File f = new File((String) anItem);

                /*
                 * Add file entry to the top of the shared list
                 */
                if (f.exists() && (!iSharedModel.contains(anItem))) {
                      iSharedModel.add(0, iSelectedItem);
                } else {
                    // A path that is already listed or does not exist is not added; the change
                    // event alone makes the combo show the new selection.
                    fireContentsChanged(this, 0, 0);
                }
            }
        }

        public Object getSelectedItem() {
            return iSelectedItem;
        }

        public int getSize() {
            // Size and elements come straight from the shared list; only the selection is stored
            // in this model.
            return iSharedModel.size();
        }

        public Object getElementAt(int index) {
            return iSharedModel.getElementAt(index);
        }

        public void cleanup() {
            iSharedModel.removeListDataListener(iListDataListener);
        }
    }

    /**
     * @return true if the named side is either null, the empty string, or the
     * string represented by the prompt in the combo box.
     */
    protected boolean isFileEntryEmpty(Side side) {
        if (side == Side.LEFT) {
            return isEntryEmpty(fLeftFile);
        } else {
            return isEntryEmpty(fRightFile);
        }
    }

    private boolean isEntryEmpty(String str) {
        // The prompt text counts as empty, so a combo showing its prompt never reaches the
        // comparison as a path.
        return (str == null) ||
                (str.length() == 0) ||
                (str.equals(getPromptString()));
    }

    private MJComboBox getComboBox(Side side) {
        return (side == Side.LEFT) ? fLeftCombo : fRightCombo;
    }

    /**
     * Listens to changes in the selected item of the left or right combo box.
     */
    private class ComboActionListener implements ActionListener {

        private static final String COMBO_ACTION_COMMAND = "SelectionChanged";
        private final Side iSide;

        ComboActionListener(Side side) {
            iSide = side;
        }

        public void actionPerformed(ActionEvent event) {
            JComboBox combo = (JComboBox) event.getSource();
            // Events raised while fDisableUpdate is set, or with a non-string selection, are
            // dropped.
            if (!(fDisableUpdate || (! (combo.getSelectedItem() instanceof String)))) {
                /*
                 * A selection change is only acted on while the popup is showing;
                 * other commands are always acted on.
                 */
                if (!(COMBO_ACTION_COMMAND.equals(event.getActionCommand()) && (!combo.isPopupVisible()))) {
                    // The selection is applied later on the event thread, after the current event
                    // has been handled.
                    SwingUtilities.invokeLater(new DeferredComboBoxResponse(combo, iSide));
                }
            }
        }
    }

    /**
     * Applies the combo box selection later on the event thread, unless the
     * popup is still open at that time.
     */
    private class DeferredComboBoxResponse implements Runnable {
        private final JComboBox iCombo;
        private final Side iSide;

        DeferredComboBoxResponse(JComboBox combo, Side side) {
            iCombo = combo;
            iSide = side;
        }
        public void run() {
            if (! iCombo.isPopupVisible()) {
                // The selected text is passed as it is; if it is the prompt, setFile stores it and
                // isFileEntryEmpty treats that side as empty.
                setFile(iSide, (String) iCombo.getSelectedItem());
            }
        }
    }

    private class ComboAdjacentButton extends AdjacentButton {
        private final Side fSide;

        ComboAdjacentButton(Side side) {
            super(DiffToolUtils.intlString("container.browsebutton"),
                    getComboBox(side));
            fSide = side;
            if (fSide == Side.LEFT) {
                this.setName("LeftBrowseButton");
            } else {
                this.setName("RightBrowseButton");
            }
            addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    doBrowse(fSide);
                }
            });
        }
    }

    protected void doBrowse(final Side side) {
        // If the desired side is empty, grab the selected item in the opposite side
        String location = isFileEntryEmpty(side)? (String) getComboBox(otherSide(side)).getSelectedItem()
                : (String) getComboBox(side).getSelectedItem();
        MJFileChooserPerPlatform browseDialog = new MJFileChooserPerPlatform();

        if (location != null) {
            File f = new File(location);
            if (f.exists()) {
                browseDialog.setSelectedFile(f);
            }
        }

        browseDialog.setDialogTitle(DiffToolUtils.intlString("fileDiffAction.fileChooserDiffReportTitle"));

        browseDialog.showOpenDialog(this);
        // setFile is called only for an approved choice with a selected file; cancelling leaves
        // the side unchanged.
        if ((browseDialog.getState() == JFileChooser.APPROVE_OPTION) && (browseDialog.getSelectedFile() != null)) {
            setFile(side, browseDialog.getSelectedFile().getAbsolutePath());
        }
    }

    private class ComboDragListener implements DropTargetListener {

        private final Side iSide;

        ComboDragListener(Side side) {
            iSide = side;
        }

        private Side getSide() {
            return iSide;
        }

        /**
         * Only drags that carry a Java file list are accepted, and only as a copy; all others are
         * rejected.
         */
        private void dragMethodCalled(final DropTargetDragEvent dtde) {
            if (dtde.isDataFlavorSupported(DataFlavor.javaFileListFlavor)) {
                dtde.acceptDrag(DnDConstants.ACTION_COPY);
            } else {
                dtde.rejectDrag();
            }
        }

        public void dragEnter(final DropTargetDragEvent dtde) {
            dragMethodCalled(dtde);
        }

        public void dragExit(final DropTargetEvent dte) {
        }

        public void dragOver(final DropTargetDragEvent dtde) {
            dragMethodCalled(dtde);
        }

        public void drop(final DropTargetDropEvent dtde) {
            try {
                if (dtde.isDataFlavorSupported(DataFlavor.javaFileListFlavor)) {
                    dtde.acceptDrop(DnDConstants.ACTION_COPY);
                    File[] decodedFiles = MJDataFlavor.decodeJavaFileListFlavor(dtde.getTransferable());
                    // Only the first dropped file is used; an empty list reports the drop as
                    // failed.
                    if (decodedFiles.length > 0) {
                        setFile(getSide(), decodedFiles[0].getAbsolutePath());
                        dtde.dropComplete(true);
                    } else {
                        dtde.dropComplete(false);
                    }
                }
            } catch (final UnsupportedFlavorException ufe) {
                // Flavor and I/O errors are logged, the drop is reported as failed, and the side
                // is left unchanged.
                Log.logException(ufe);
                dtde.dropComplete(false);
            } catch (final IOException ioe) {
                Log.logException(ioe);
                dtde.dropComplete(false);
            }
        }

        public void dropActionChanged(final DropTargetDragEvent dtde) {
        }
    }
}
