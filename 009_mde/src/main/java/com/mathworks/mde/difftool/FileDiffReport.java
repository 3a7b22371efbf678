/*
 * Compares two files chosen one per side, each through an editable combo box, a browse dialog, or
 * a file dropped on the combo or on the report body, and every route ends in setFile. setFile
 * stores the path, asks DiffReportGroup for a handler common to both files, and refreshes the
 * title and report. updateDiffReport then syncs the combos and either shows a blank report or an
 * error text, or passes both paths to the handler with this report as the listener for results.
 * Each side's combo list is shared by every instance through a static model, while each report
 * keeps its own selection. During drags an outline marks the side that would receive the file.
 */
package com.mathworks.mde.difftool;

import com.mathworks.mwswing.AdjacentButton;
import com.mathworks.mwswing.MJComboBox;
import com.mathworks.mwswing.MJFileChooserPerPlatform;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJScrollBar;
import com.mathworks.mwswing.datatransfer.MJDataFlavor;
import com.mathworks.mwswing.desk.DTDragUtilities;
import com.mathworks.util.FileUtils;
import com.mathworks.util.Log;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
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
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

/**
 * Diff report comparing two files, each chosen through a combo box,
 * a browse button or drag and drop.
 */
class FileDiffReport extends DiffReport implements FileComparisonListener {

    /**
     * Paths for each side; null, empty or the prompt text counts as no file (see isEntryEmpty).
     * After construction only setFile and swapLeftToRight write them.
     */
    private String fLeftFile;
    private String fRightFile;
    private final MJComboBox fLeftCombo;
    private final MJComboBox fRightCombo;

    public enum Side {
        LEFT, RIGHT
    }

    /**
     * Entry lists shared by all reports, one per side, so a path used in one report appears in
     * every report's combo for that side; each combo wraps its list in its own SharedComboBoxModel
     * so the selection stays per report.
     */
    private static final DefaultListModel sLeftComboBoxEntries = new DefaultListModel();
    private static final DefaultListModel sRightComboBoxEntries = new DefaultListModel();
    /**
     * Raised while updateLeftCombo and updateRightCombo set the combo selection, so
     * ComboActionListener does not feed that change back into setFile and start another update.
     */
    private boolean fDisableUpdate = false;

    private static final String TYPE_HERE = DiffToolUtils.intlString("container.combo.typeFileNameHere");
    /**
     * Next number for untitled reports, shared across instances; fThisIndex stays -1 until the
     * first untitled title request takes a number, and the report keeps that number afterwards.
     */
    private static int sNewCounter = 1;
    private int fThisIndex = -1;
    /**
     * Outline currently drawn during a drag, or null when none; fDrawSide is the side it was last
     * drawn for.
     */
    private Rectangle fDragRectangle = null;
    private FileDiffReport.Side fDrawSide;
    private FileTypeComparison fComparisonTool = null;
    private Object fComparisonData;
    /**
     * Preferred width of a plain scroll bar, measured once when the class loads and used as the
     * margin unit in getRectangleDims.
     */
    private final static int DRAW_SCROLLBAR_WIDTH = (int) new MJScrollBar().getPreferredSize().getWidth();

    FileDiffReport() {
        this("", "", -1);
    }

    FileDiffReport(String leftFile,
                   String rightPath) {
        this(leftFile, rightPath, -1);
    }

    /**
     * numChars reaches the base report before the handler is chosen, so assignComparisonTool can
     * then enable or disable the limit for that handler. Both paths must be non-null; empty
     * strings give an untitled report with no handler.
     */
    FileDiffReport(String leftFile,
                   String rightPath,
                   int numChars) {
        super("fileDiffReport");
        assert (leftFile != null && rightPath != null);

        fLeftFile = leftFile;
        fRightFile = rightPath;
        setNumChars(numChars);
        assignComparisonTool();

        // Add the toolbar controls at the top. First, the two
        // comboboxes for entering path names:
        MJPanel comboPanel = new MJPanel(new GridLayout(1, 2));
        // Each combo gets its own model over its side's shared static list.
        fLeftCombo = new MJComboBox(new SharedComboBoxModel(sLeftComboBoxEntries));
        fLeftCombo.setName("LeftComboBox");
        comboPanel.add(layoutComboBoxPanel(Side.LEFT));
        fRightCombo = new MJComboBox(new SharedComboBoxModel(sRightComboBoxEntries));
        fRightCombo.setName("RightComboBox");
        comboPanel.add(comboPanel.add(layoutComboBoxPanel(Side.RIGHT)));

        // Add it
        add(comboPanel, BorderLayout.NORTH);

        // Reload recomputes both title and report for the current paths.
        setReloadActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                updateTitleAndDiffReport();
            }
        });

        // Open fills the first empty side, left before right; once both sides are set it opens a
        // new diff instead.
        setOpenActionListener(new ActionListener() {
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

    @Override
    protected DropTargetListener getDropTargetListener() {
        // Used for drops on the report body, where the side comes from the pointer's x position
        // rather than from a fixed side.
        return new HTMLDragListener();
    }

    /**
     * Builds one side's row: the editable combo stretching to take spare width, its browse button
     * at column 1, and a 13 by 1 spacer at column 2; one constraints object is reused because
     * GridBagLayout copies it on each add.
     */
    private MJPanel layoutComboBoxPanel(FileDiffReport.Side side) {
        MJComboBox comboBox = getComboBox(side);
        // Add the combo
        MJPanel comboBoxPanel = new MJPanel(new GridBagLayout());
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new Insets(0, 4, 2, 2);

        // A file dropped on the combo's text field always sets this side, wherever in the field it
        // lands.
        new DropTarget(comboBox.getEditor().getEditorComponent(),
                DnDConstants.ACTION_COPY,
                new ComboDragListener(side));
        comboBox.addActionListener(new ComboActionListener(side));
        comboBox.setEditable(true);


        comboBoxPanel.add(comboBox, gridBagConstraints);

        gridBagConstraints.insets = new Insets(0, 2, 2, 2);
        gridBagConstraints.weightx = 0.0;
        gridBagConstraints.gridx = 1;
        comboBoxPanel.add(new ComboAdjacentButton(side), gridBagConstraints);

        // Before adding the spacer be sure to update the gridBagConstraints reference!
        gridBagConstraints.gridx = 2;
        comboBoxPanel.add(Box.createRigidArea(new Dimension(13, 1)), gridBagConstraints);

        return comboBoxPanel;
    }

    /**
     * Gives this report its number on first use: if earlier reports already took 1 and 2, the next
     * report to ask gets 3 and sNewCounter moves to 4; later calls reuse 3.
     */
    protected String getNewReportTitle() {
        if (fThisIndex <= 0) {
            fThisIndex = sNewCounter++;
        }
        return DiffToolUtils.intlString("container.newFileDiffName") + ": " + fThisIndex;
    }

    @Override
    public String getTitle() {
        // Until both sides are set the report shows its numbered untitled name; otherwise both
        // paths, shortened by truncatePathname, fill the diffName pattern.
        if (isFileEntryEmpty(Side.LEFT) || isFileEntryEmpty(Side.RIGHT)) {
            return getNewReportTitle();
        }
        return MessageFormat.format(DiffToolUtils.intlString("container.diffName"),
                FileUtils.truncatePathname(fLeftFile),
                FileUtils.truncatePathname(fRightFile));
    }

    @Override
    public String getShortTitle() {
        // Same rule as getTitle, but with bare file names instead of shortened paths.
        if (isFileEntryEmpty(Side.LEFT) || isFileEntryEmpty(Side.RIGHT)) {
            return getNewReportTitle();
        }
        return MessageFormat.format(DiffToolUtils.intlString("container.diffName"),
                DiffToolUtils.getFileName(fLeftFile),
                DiffToolUtils.getFileName(fRightFile));
    }

    @Override
    protected void swapLeftToRight() {
        // Takes each side from the other combo's editor text rather than the stored fields, so
        // text typed but not yet committed is swapped too; the prompt text becomes an empty path.
        fLeftFile = getFileFromCombo(Side.RIGHT);
        fRightFile = getFileFromCombo(Side.LEFT);
        assignComparisonTool();
    }

    /**
     * Returns the editor's current text for a side, mapping the prompt text to an empty string.
     */
    private String getFileFromCombo(final FileDiffReport.Side inSide) {
        final String comboStr;
        if (inSide == Side.LEFT) {
            comboStr = (String) fLeftCombo.getEditor().getItem();
        } else {
            comboStr = (String) fRightCombo.getEditor().getItem();
        }
        if (comboStr.equals(getPromptString())) {
            return "";
        }
        return comboStr;
    }

    /**
     * Every way of choosing a file ends here: combo selection, browse dialog and drop. The handler
     * is chosen again before the update because it depends on both paths.
     */
    protected void setFile(Side inSide,
                           String inPath) {
        assert (inPath != null);
        if (inSide == Side.LEFT) {
            fLeftFile = inPath;
        } else {
            fRightFile = inPath;
        }
        assignComparisonTool();
        updateTitleAndDiffReport();
    }

    /**
     * With either side empty there is no handler and the character limit is turned off; otherwise
     * DiffReportGroup supplies a handler shared by both files, and the limit is on only if it
     * implements NumCharsSupported.
     */
    protected void assignComparisonTool() {
        if (isFileEntryEmpty(Side.LEFT) || isFileEntryEmpty(Side.RIGHT)) {
            fComparisonTool = null;
            setNumCharsSupported(false);
        } else {
            fComparisonTool = DiffReportGroup.getInstance().findCommonFileHandler(fLeftFile, fRightFile);
            setNumCharsSupported(fComparisonTool instanceof NumCharsSupported);
        }
    }

    protected String getPromptString() {
        return TYPE_HERE;
    }

    /**
     * Only one message is shown, and a bad left path takes precedence over a bad right one. An
     * empty side is never treated as invalid.
     */
    protected void showErrorMessage() {
        String theMessage = null;
        final boolean leftInvalid = !isFileEntryEmpty(Side.LEFT) && !DiffToolUtils.fileExistsAndIsFile(fLeftFile);
        final boolean rightInvalid = !isFileEntryEmpty(Side.RIGHT) && !DiffToolUtils.fileExistsAndIsFile(fRightFile);
        if (leftInvalid) {
            theMessage = getFileErrorMessage(fLeftFile);
        } else if (rightInvalid) {
            theMessage = getFileErrorMessage(fRightFile);
        }
        if (theMessage != null) {
            showText(theMessage);
        }
    }

    void openFile(Side inSide) {
        doBrowse(inSide);
    }

    private Side otherSide(final Side inSide) {
        return inSide == Side.LEFT ? Side.RIGHT : Side.LEFT;
    }

    /**
     * Only reached for paths that are not existing regular files, so a path that exists here names
     * something other than a file and gets the directory message.
     */
    private static String getFileErrorMessage(final String inPath) {
        if (new File(inPath).exists()) {
            return MessageFormat.format(DiffToolUtils.intlString("message.FileIsDirectory"),
                    inPath);
        } else {
            return MessageFormat.format(DiffToolUtils.intlString("message.FileMissing"),
                    inPath);
        }
    }

    /**
     * Syncs both combos to the stored paths first, then shows a blank report if a side is empty,
     * error text if a path is not an existing file, or else the comparison. assignComparisonTool
     * runs on every path change, hence the assert; the handler receives the current character
     * limit first and reports back to this report as its FileComparisonListener.
     */
    @Override
    protected void updateDiffReport() {
        setWaitCursor(true);
        updateLeftCombo();
        updateRightCombo();
        if (isFileEntryEmpty(Side.LEFT) || isFileEntryEmpty(Side.RIGHT)) {
            showHTML(null);
        } else if (!DiffToolUtils.fileExistsAndIsFile(fLeftFile) || !DiffToolUtils.fileExistsAndIsFile(fRightFile)) {
            showErrorMessage();
        } else {
            assert fComparisonTool != null;
            if (fComparisonTool instanceof NumCharsSupported) {
                ((NumCharsSupported) fComparisonTool).setNumChars(getNumChars());
            }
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
        // The guard is up only while the selection is set, so the resulting combo action event is
        // ignored.
        fDisableUpdate = true;
        if (isFileEntryEmpty(Side.LEFT)) {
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
     * Detaches both models from the static shared lists, which outlive each report; otherwise the
     * lists would keep this report's models registered as listeners.
     */
    @Override
    protected void cleanup() {
        ((SharedComboBoxModel) fLeftCombo.getModel()).cleanup();
        ((SharedComboBoxModel) fRightCombo.getModel()).cleanup();
        super.cleanup();
    }

    /**
     * Holds whatever the comparison handler stores for this report; getComparisonData returns the
     * last value stored here.
     */
    public void setComparisonData(Object data) {
        fComparisonData = data;
    }

    public Object getComparisonData(Object data) {
        return fComparisonData;
    }

    /**
     * Combo model whose entry list is one of the static shared lists and whose selection belongs
     * to the single combo using it.
     */
    private static class SharedComboBoxModel extends AbstractListModel implements ComboBoxModel {

        private Object iSelectedItem;
        private DefaultListModel iSharedModel;
        private ListDataListener iListDataListener;

        public SharedComboBoxModel(DefaultListModel inSharedModel) {
            // The listener is kept in a field so cleanup can remove exactly this registration from
            // the shared list.
            iSharedModel = inSharedModel;

            // forward changes of the shared model to the
            // listeners of this model
            iListDataListener = new ListDataListener() {
                public void contentsChanged(ListDataEvent inEvent) {
                    fireContentsChanged(inEvent.getSource(),
                            inEvent.getIndex0(),
                            inEvent.getIndex1());
                }

                public void intervalAdded(ListDataEvent inEvent) {
                    fireIntervalAdded(inEvent.getSource(),
                            inEvent.getIndex0(),
                            inEvent.getIndex1());
                }

                public void intervalRemoved(ListDataEvent inEvent) {
                    fireIntervalRemoved(inEvent.getSource(),
                            inEvent.getIndex0(),
                            inEvent.getIndex1());
                }
            };

            iSharedModel.addListDataListener(iListDataListener);
        }

        /**
         * Non-String values, including null, are ignored and leave the selection unchanged. A path
         * that exists and is not yet listed goes to index 0 of the shared list, so it appears in
         * every report's combo for that side; a repeated or nonexistent path only becomes the
         * selection.
         */
        public void setSelectedItem(Object inItem) {
            // don't allow "empties" or non-existent
            // to be added to the model
            if (inItem instanceof String) {
                iSelectedItem = inItem;
                if (new File((String) inItem).exists() && !iSharedModel.contains(inItem)) {
                    iSharedModel.add(0, inItem);
                } else {
                    // Only need to fire the event when the
                    // inItem is NOT added to the model
                    // (otherwise the data change event is generated
                    // by the SharedModel itself and reaches
                    // subscribers through our iListDataListener).
                    fireContentsChanged(this,
                            0,
                            0);
                }
            }
        }

        public Object getSelectedItem() {
            return iSelectedItem;
        }

        public int getSize() {
            return iSharedModel.size();
        }

        public Object getElementAt(int inIndex) {
            return iSharedModel.getElementAt(inIndex);
        }

        /**
         * Call once the combo is discarded; the shared list is static, so it would otherwise keep
         * forwarding events to this model.
         */
        public void cleanup() {
            iSharedModel.removeListDataListener(iListDataListener);
        }
    }

    protected boolean isFileEntryEmpty(final Side inSide) {
        return inSide == Side.LEFT ? isEntryEmpty(fLeftFile) : isEntryEmpty(fRightFile);
    }

    /**
     * The prompt text counts as empty because the combo shows it in place of a missing path.
     */
    private boolean isEntryEmpty(String inStr) {
        return inStr == null || inStr.length() == 0 || inStr.equals(getPromptString());
    }

    private MJComboBox getComboBox(final FileDiffReport.Side inSide) {
        return inSide == Side.LEFT ? fLeftCombo : fRightCombo;
    }

    /**
     * Turns a user selection in a combo into setFile for its side; events raised while
     * fDisableUpdate is set and non-String selections are ignored.
     */
    private class ComboActionListener implements ActionListener {

        private FileDiffReport.Side iSide;

        ComboActionListener(FileDiffReport.Side inSide) {
            iSide = inSide;
        }

        public void actionPerformed(ActionEvent e) {
            if (!fDisableUpdate) {
                if (((JComboBox) e.getSource()).getSelectedItem() instanceof String) {
                    setFile(iSide, (String) ((JComboBox) e.getSource()).getSelectedItem());
                }
            }
        }
    }

    /**
     * Browse button attached to one side's combo; the component names distinguish the left and
     * right buttons.
     */
    private class ComboAdjacentButton extends AdjacentButton {

        final FileDiffReport.Side fSide;

        public ComboAdjacentButton(FileDiffReport.Side inSide) {
            super(DiffToolUtils.intlString("container.browsebutton"),
                    getComboBox(inSide));
            fSide = inSide;
            if (fSide == Side.LEFT) {
                setName("LeftBrowseButton");
            } else {
                setName("RightBrowseButton");
            }
            addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    doBrowse(fSide);
                }
            });
        }
    }

    /**
     * For an empty side the chooser starts at the other side's selection, so the second file is
     * picked near the first; an entry that is not an existing path leaves the chooser at its
     * default.
     */
    protected void doBrowse(final FileDiffReport.Side inSide) {
        String selectedItem;
        if (isFileEntryEmpty(inSide)) {
            selectedItem = (String) getComboBox(otherSide(inSide)).getSelectedItem();
        } else {
            selectedItem = (String) getComboBox(inSide).getSelectedItem();
        }

        final MJFileChooserPerPlatform chooser = new MJFileChooserPerPlatform();

        if (selectedItem != null) {
            final File selectedFile = new File(selectedItem);
            if (selectedFile.exists()) {
                chooser.setSelectedFile(selectedFile);
            }
        }

        chooser.setDialogTitle(DiffToolUtils.intlString("fileDiffAction.fileChooserDiffReportTitle"));
        // The dialog reports through a ChangeListener instead of returning a choice; the result is
        // handled later on the event thread, and only an approved, non-null file sets the side, as
        // an absolute path.
        chooser.showOpenDialog(FileDiffReport.this, new ChangeListener() {
            @Override
            public void stateChanged(final ChangeEvent ce) {
                SwingUtilities.invokeLater(new Runnable() {
                    @Override
                    public void run() {
                        if (chooser.getState() == MJFileChooserPerPlatform.APPROVE_OPTION) {
                            final File file = chooser.getSelectedFile();
                            if (file != null) {
                                setFile(inSide, file.getAbsolutePath());
                            }
                        }
                    }
                });
            }
        });
    }

    /**
     * Called on each accepted drag event; redraws only when the pointer crosses to the other side
     * or no outline is drawn, so repeated dragOver events on one side leave the outline in place.
     */
    private void updateDrawnRectangle(final FileDiffReport.Side inSide) {
        final FileDiffReport.Side priorSide = fDrawSide;
        fDrawSide = inSide;

        // If the pointer moves to another side of the DropTarget
        // then move the outline to be drawn to the other side
        if (priorSide != fDrawSide || fDragRectangle == null) {
            clearRectangle();
            fDragRectangle = getRectangleDims(fDrawSide);
            DTDragUtilities.drawOutline(getCenterComponent(),
                    fDragRectangle,
                    true);
        }
    }//end updateDrawnRectangle

    /**
     * Passes the stored rectangle back to drawOutline and then records that no outline is drawn;
     * with none drawn it does nothing, so the calls from dragExit, rejected drags and drop can
     * repeat.
     */
    private void clearRectangle() {
        if (fDragRectangle != null) {
            DTDragUtilities.drawOutline(getCenterComponent(),
                    fDragRectangle,
                    true);
            fDragRectangle = null;//indicate that no outline is drawn
        }
    }//end clearRectangle

    /**
     * Insets each half of the body by scroll bar widths. With a 16-pixel bar and an 800 by 600
     * body, the margin is 8, each rectangle is 400 - 24 = 376 wide and 600 - 24 = 576 tall, the
     * left at (8, 8) and the right at (400 + 8, 8) = (408, 8).
     */
    private Rectangle getRectangleDims(final FileDiffReport.Side inSide) {
        final Rectangle htmlCompBounds = getCenterComponent().getBounds();

        // take out half of the scroll bar
        final int baseY = DRAW_SCROLLBAR_WIDTH / 2;
        // take out another whole scroll bar
        final int width = (htmlCompBounds.width / 2) - (DRAW_SCROLLBAR_WIDTH / 2 + DRAW_SCROLLBAR_WIDTH);
        // take out a total of both scroll bars
        final int height = htmlCompBounds.height - (DRAW_SCROLLBAR_WIDTH / 2 + DRAW_SCROLLBAR_WIDTH);


        Rectangle dragRectangleDims = null;
        if (inSide == Side.LEFT) {
            dragRectangleDims = new Rectangle(baseY, baseY, width, height);
        } else {
            //split down the middle
            dragRectangleDims = new Rectangle((htmlCompBounds.width / 2) + (DRAW_SCROLLBAR_WIDTH / 2), baseY, width, height);
        }
        return dragRectangleDims;
    }

    /**
     * Drag handling shared by the combo fields and the report body; subclasses only decide which
     * side a pointer position maps to. Only Java file lists are accepted, and only as copies.
     */
    private abstract class DragListener implements DropTargetListener {

        abstract Side getSide(final Point inPoint);

        /**
         * Enter and over events both accept file lists and move the outline to the side under the
         * pointer; anything else is rejected and the outline removed.
         */
        private void dragMethodCalled(final DropTargetDragEvent inEvent) {
            if (inEvent.isDataFlavorSupported(DataFlavor.javaFileListFlavor)) {
                inEvent.acceptDrag(DnDConstants.ACTION_COPY);
                updateDrawnRectangle(getSide(inEvent.getLocation()));
            } else {
                inEvent.rejectDrag();
                clearRectangle();
            }
        }

        public void dragEnter(DropTargetDragEvent e) {
            dragMethodCalled(e);
        }

        public void dragExit(DropTargetEvent e) {
            clearRectangle();
        }

        public void dragOver(DropTargetDragEvent e) {
            dragMethodCalled(e);
        }

        /**
         * The drop reports success only when at least one file came through. A failed transfer is
         * logged and reported as failed, and the outline is cleared in every case.
         */
        public void drop(DropTargetDropEvent inEvent) {
            try {
                if (inEvent.isDataFlavorSupported(DataFlavor.javaFileListFlavor)) {
                    inEvent.acceptDrop(DnDConstants.ACTION_COPY);
                    File[] fileList = MJDataFlavor.decodeJavaFileListFlavor(inEvent.getTransferable());
                    if (fileList.length > 0) {
                        // Only the first dropped file is used.
                        setFile(getSide(inEvent.getLocation()), fileList[0].getAbsolutePath());
                    }
                    inEvent.dropComplete(fileList.length > 0);
                }
            } catch (UnsupportedFlavorException ufe) {
                Log.logException(ufe);
                inEvent.dropComplete(false);
            } catch (IOException ioe) {
                Log.logException(ioe);
                inEvent.dropComplete(false);
            } finally {
                clearRectangle();
            }
        }

        public void dropActionChanged(DropTargetDragEvent inEvent) {
        }
    }

    /**
     * Always maps to the side of the combo it was attached to, ignoring the pointer position.
     */
    private class ComboDragListener extends DragListener {

        private Side iSide;

        ComboDragListener(FileDiffReport.Side inSide) {
            iSide = inSide;
        }

        @Override
        public Side getSide(final Point inPoint) {
            return iSide;
        }
    }

    /**
     * getSide compares the pointer's x with half of this report's width: at 800 pixels wide, x =
     * 400 goes left and x = 401 goes right.
     */
    class HTMLDragListener extends DragListener {

        HTMLDragListener() {
        }

        @Override
        public Side getSide(Point inPoint) {
            return inPoint.getX() <= getBounds().getWidth() / 2.0 ? Side.LEFT : Side.RIGHT;
        }
    }
}
