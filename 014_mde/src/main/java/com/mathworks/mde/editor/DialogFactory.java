/*
 * Builds and shows the editor's modal dialogs: confirmation prompts whose answers are mapped onto
 * the YES, NO, CANCEL and SAVE_AS codes, plain message boxes, a publishing notice with a link to
 * preferences, and a "go to" dialog. The go-to panel is built once and kept in a static field, and
 * each showGotoDialog call creates a new modal MJDialog. That call either constructs the panel or
 * refreshes it through setTableInfo, shows the dialog, and reads the chosen line from the panel
 * once show returns. In the panel the user either types a line number or picks a row from a
 * sortable table of function and cell-divider names with their line numbers. OK stores the result;
 * Cancel and closing the window detach the panel and dispose the dialog, so the panel can be
 * attached to the next dialog. Parent frames come from the given component, or else from the
 * editor group container or the desktop's main frame.
 */
package com.mathworks.mde.editor;

import com.mathworks.mlservices.MLPrefsDialogServices;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJCheckBox;
import com.mathworks.mwswing.MJDialog;
import com.mathworks.mwswing.MJFrame;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJOptionPane;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJRadioButton;
import com.mathworks.mwswing.MJScrollPane;
import com.mathworks.mwswing.MJTextField;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.util.PlatformInfo;
import com.mathworks.widgets.Dialogs;
import com.mathworks.widgets.HyperlinkLabel;
import com.mathworks.widgets.recordlist.AbstractRecordlistModel;
import com.mathworks.widgets.recordlist.RecordlistModelEvent;
import com.mathworks.widgets.recordlist.RecordlistTable;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.text.MessageFormat;
import java.util.Comparator;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/**
 * This class provides static methods for creating
 * the dialogs needed by the editor.
 */
public class DialogFactory {

    // constants for dialog responses
    static final int YES = JOptionPane.YES_OPTION;     // value: 0
    static final int NO = JOptionPane.NO_OPTION;       // value: 1
    static final int CANCEL = JOptionPane.CANCEL_OPTION; // value: 2
    /**
     * Lies outside the JOptionPane answer values 0 to 2, so callers can tell it apart from YES, NO
     * and CANCEL; showReadOnlyOverwrite returns it when Save As is chosen.
     */
    static final int SAVE_AS = 3;

    /**
     * Shared by every go-to opening: it is created on the first call and reused afterwards, so the
     * typed line, checkbox states and radio choice carry over to the next opening.
     */
    private static GoToDialogPanel sGoToDialogPanel = null;

    // supress default constructor
    private DialogFactory() {
    }

    /**
     * Content of the go-to dialog; its result is iSelectedLineNumber, where -1 means no line was
     * chosen.
     */
    private static class GoToDialogPanel extends MJPanel {

        RecordlistTable iFunctionCellTable;
        FunctionCellModel iFunctionCellModel;
        MJRadioButton iLineNumberButton;
        MJLabel iLineNumberLabel;
        MJRadioButton iFunctionCellButton;
        MJTextField iLineTextField;
        MJCheckBox iShowFunctionsCheckBox;
        MJCheckBox iShowCellsCheckBox;
        MJPanel iFunctionCellPanel;
        /**
         * Built when the field is initialised, before the constructor body runs. It handles real
         * window closes and is also called directly by closeParentDialog so that both paths run
         * the same cleanup.
         */
        WindowAdapter iWindowListener = new WindowListener();
        MJButton iOKButton;
        MJButton iCancelButton;

        /**
         * Stays -1 until OK succeeds, and setTableInfo resets it to -1 on every reopening, so a
         * cancelled dialog returns -1.
         */
        private int iSelectedLineNumber;
        /**
         * Marks the document the dialog was last opened for; when setTableInfo gets an unequal
         * object it resets the text field to the default line and resets the table selection.
         */
        private Object iCompareObject = null;

        static final int GAP_SIZE = 8;

        /**
         * Set by parentDialog on each opening and set back to null by the window listener's
         * cleanup; that null check makes a second close do nothing.
         */
        MJDialog iParentDialog;

        /**
         * Builds the controls, then lays them out in GridBag rows: row 0 holds the line-number
         * radio and field, row 1 the function/cell radio, row 2 the table panel and row 3
         * OK/Cancel. updateVisibleGUIOptions then adjusts the layout to the entries given,
         * line-number mode is selected, and only after that is the panel attached to the dialog,
         * because parentDialog needs iOKButton to exist.
         */
        private GoToDialogPanel(Component aParent,
                                final Object[] aFunctionNames,
                                final int[] aFunctionLines,
                                final Object[] aCellDividerNames,
                                final int[] aCellDividerLines,
                                int aDefaultLine,
                                Object aCompareObject,
                                MJDialog aDialog) {

            iCompareObject = aCompareObject;

            iSelectedLineNumber = -1;

            setLayout(new GridBagLayout());

            // Both filters start on, matching the two checkboxes, which are created selected.
            iFunctionCellModel = new FunctionCellModel(aFunctionNames, aFunctionLines,
                                                       aCellDividerNames, aCellDividerLines, true, true);
            iFunctionCellTable = new RecordlistTable(iFunctionCellModel) {
                // Sizes the viewport to the row count, clamped between 3 and 8 rows at a fixed
                // width of 230. Example with rowHeight 16: 2 rows give min 32, preferred
                // max(32,48)=48, height min(128,48)=48; 20 rows give 320, clamped to 128.
                public Dimension getPreferredScrollableViewportSize() {
                    final int rowHeight = getRowHeight();
                    final int min = getRowCount() * rowHeight;
                    final int preferred = Math.max(min, 3 * rowHeight);
                    return new Dimension(230, Math.min(8 * rowHeight, preferred));
                }
            };
            // Column 0 holds the name objects, which need not all be Strings, so sorting uses the
            // comparator that falls back to toString.
            iFunctionCellTable.setColumnComparator(0, getGotoObjectComparator());
            iFunctionCellTable.getAccessibleContext().setAccessibleName(EditorUtils.lookup("dialog.gotoTable.acc"));
            iFunctionCellTable.setFullCellSelection(true);           
            
            iLineNumberButton = new MJRadioButton(EditorUtils.lookup("dialog.gotoLineNumber"));
            
            // The document drops any insertion containing a non-digit, and the field is 6 columns
            // wide. The getMinimumSize override stops GridBagLayout from shrinking the field below
            // its preferred width.
            iLineTextField = new MJTextField(new PositiveNumberDocument(), String.valueOf(aDefaultLine), 6) {
                public Dimension getMinimumSize() {
                    return getPreferredSize();
                }
            };
            iLineTextField.getAccessibleContext().setAccessibleName(EditorUtils.lookup("dialog.gotoLineNumber.acc"));

            iFunctionCellButton = new MJRadioButton();

            iFunctionCellTable.setColumnSelectionAllowed(false);
            iFunctionCellTable.setCellViewerEnabled(true);
            iFunctionCellTable.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
            iFunctionCellTable.setShowGrid(false);
            iFunctionCellTable.getColumnModel().getColumn(0).setPreferredWidth(190);
            iFunctionCellTable.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
            // The list opens sorted by the name column.
            iFunctionCellTable.sortByColumn(0, 0);
            MJScrollPane aFunctionCellScrollPane = new MJScrollPane(iFunctionCellTable);
            aFunctionCellScrollPane.getViewport().getAccessibleContext().setAccessibleName(EditorUtils.lookup("dialog.gotoTableScrollPane.acc"));
            aFunctionCellScrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
            // Gives the viewport the table's background, so the empty space below a short list
            // matches the rows.
            aFunctionCellScrollPane.getViewport().setBackground(iFunctionCellTable.getBackground());

            // Grouping the two radios makes them mutually exclusive; each one's action listener
            // calls enableOptions to switch which input is enabled.
            ButtonGroup aButtonGroup = new ButtonGroup();
            aButtonGroup.add(iLineNumberButton);
            aButtonGroup.add(iFunctionCellButton);

            ActionListener aChangeListener = new ActionListener() {
                public void actionPerformed(final ActionEvent e) {
                    enableOptions();
                }
            };

            iLineNumberButton.addActionListener(aChangeListener);
            iFunctionCellButton.addActionListener(aChangeListener);

            // A click on the table while line-number mode is on selects the clicked row and
            // switches to table mode. doClick is used rather than setSelected so that the radio's
            // action listener, and therefore enableOptions, runs.
            iFunctionCellTable.addMouseListener(new MouseAdapter() {
                public void mouseClicked(final MouseEvent anEvent) {
                    if (iLineNumberButton.isSelected()) {
                        int aRow = iFunctionCellTable.rowAtPoint(anEvent.getPoint());
                        if (aRow != -1) {
                            iFunctionCellTable.setRowSelectionInterval(aRow, aRow);
                        }
                        iFunctionCellButton.doClick();
                    }
                }
            });

            // Likewise, a click on the text field while table mode is selected switches back to
            // line-number mode through the radio's listeners.
            iLineTextField.addMouseListener(new MouseAdapter() {
                public void mouseClicked(final MouseEvent anEvent) {
                    if (iFunctionCellButton.isSelected()) {
                        iLineNumberButton.doClick();
                    }
                }
            });

            // The table's default action presses OK, so choosing a row through that action accepts
            // it straight away.
            iFunctionCellTable.setDefaultAction(new MJAbstractAction("enter action") {
                public void actionPerformed(final ActionEvent anEvent) {
                    iOKButton.doClick();
                }
            });

            iFunctionCellTable.setSelectionPopupMenu(null);

            // Escape pressed while the table has focus presses Cancel.
            String anEscapeString = "escape action";
            iFunctionCellTable.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), anEscapeString);
            iFunctionCellTable.getActionMap().put(anEscapeString, new MJAbstractAction(anEscapeString) {
                public void actionPerformed(final ActionEvent anEvent) {
                    iCancelButton.doClick();
                }
            });

            iShowFunctionsCheckBox = new MJCheckBox(EditorUtils.lookup("dialog.gotoShowFunctions"), true);
            iShowCellsCheckBox = new MJCheckBox(EditorUtils.lookup("dialog.gotoShowCells"), true);

            // Either checkbox reapplies both filter flags to the model, which fires a change event
            // so the table refreshes.
            ActionListener aCheckListener = new ActionListener() {
                public void actionPerformed(final ActionEvent e) {
                    iFunctionCellModel.setUseFunctionCellInfo(iShowFunctionsCheckBox.isSelected(),
                                                              iShowCellsCheckBox.isSelected());
                }
            };

            iShowFunctionsCheckBox.addActionListener(aCheckListener);
            iShowCellsCheckBox.addActionListener(aCheckListener);

            // The returned constraint is reused to put the text field in the same row, at column
            // 1.
            GridBagConstraints aLineNumberConstraint = addLineNumberLabel(iLineNumberButton, false);

            aLineNumberConstraint.gridx = 1;
            aLineNumberConstraint.weightx = 0.0;
            aLineNumberConstraint.insets = new Insets(GAP_SIZE, 0, 0, GAP_SIZE);
            add(iLineTextField, aLineNumberConstraint);

            addFunctionCellLabel(iFunctionCellButton);

            iFunctionCellPanel = new MJPanel(new GridBagLayout());
            iFunctionCellPanel.setBorder(BorderFactory.createEmptyBorder(0, 24, 0, 24));

            // addFunctionCellTable adds iFunctionCellPanel to this panel at row 2 and returns its
            // constraint. The same object is then changed to place the scroll pane in row 0 of
            // iFunctionCellPanel, across both columns; the checkboxes go in row 1 of that panel
            // later.
            GridBagConstraints aFunctionCellConstraint = addFunctionCellTable(iFunctionCellPanel);
            aFunctionCellConstraint.gridx = 0;
            aFunctionCellConstraint.gridy = 0;
            aFunctionCellConstraint.weightx = 1;
            aFunctionCellConstraint.gridwidth = 2;
            aFunctionCellConstraint.insets = new Insets(0, 0, 0, 0);
            iFunctionCellPanel.add(aFunctionCellScrollPane, aFunctionCellConstraint);

            MJPanel anOkCancelPanel = new MJPanel(new FlowLayout());

            iOKButton = new MJButton(MJUtilities.intlString("labelOK"));
            iCancelButton = new MJButton(MJUtilities.intlString("labelCancel"));

            // updateSelectedLineNumber throws NumberFormatException after showing an error, and
            // the dialog then stays open for correction. Examples are an empty field, or a run of
            // digits too large for an int such as 99999999999.
            iOKButton.addActionListener(new ActionListener() {
                public void actionPerformed(final ActionEvent anEvent) {
                    boolean closingDialog = true;
                    try {
                        updateSelectedLineNumber();
                    } catch (NumberFormatException anException) {
                        closingDialog = false;
                    }
                    if (closingDialog) {
                        closeParentDialog();
                    }
                }
            });

            iCancelButton.addActionListener(new ActionListener() {
                public void actionPerformed(final ActionEvent anEvent) {
                    closeParentDialog();
                }
            });

            // On Macintosh Cancel is placed before OK; on other platforms OK comes first.
            if (PlatformInfo.isMacintosh()) {
                anOkCancelPanel.add(iCancelButton);
                anOkCancelPanel.add(iOKButton);
            } else {
                anOkCancelPanel.add(iOKButton);
                anOkCancelPanel.add(iCancelButton);
            }

            // GridBagLayout copies constraints when a component is added, so changing this
            // already-used object here to place the button row does not move the scroll pane. The
            // button row is row 3, centred, across 3 columns.
            aFunctionCellConstraint.gridx = 0;
            aFunctionCellConstraint.gridy = 3;
            aFunctionCellConstraint.weightx = 1;
            aFunctionCellConstraint.gridwidth = 3;
            aFunctionCellConstraint.weighty = 0;
            aFunctionCellConstraint.anchor = GridBagConstraints.CENTER;
            aFunctionCellConstraint.insets = new Insets(GAP_SIZE, 0, GAP_SIZE, 0);
            
            add(anOkCancelPanel, aFunctionCellConstraint);

            // The scroll pane and its bars cannot take focus, so Tab moves between the real
            // inputs.
            aFunctionCellScrollPane.setFocusable(false);
            aFunctionCellScrollPane.getHorizontalScrollBar().setFocusable(false);
            aFunctionCellScrollPane.getVerticalScrollBar().setFocusable(false);

            // With no functions and no cells, this swaps the line-number radio for a plain label
            // and removes the table section.
            updateVisibleGUIOptions(aFunctionNames, aCellDividerNames);

            iLineNumberButton.setSelected(true);

            // Must run after iOKButton is created, because it makes that button the dialog's
            // default button. It also packs the dialog, positions it and calls enableOptions.
            parentDialog(aParent, aDialog);

            iParentDialog.setFocusTarget(iLineTextField);
        }

        /**
         * Returns true only when both functions and cells exist. It then shows both filter
         * checkboxes and the combined title. With one kind only, the checkboxes are removed and
         * the radio is titled after that kind. With neither, the line-number radio is replaced by
         * a label, and a non-null iLineNumberLabel records that layout. rebuild restores the radio
         * layout when entries return after that label layout. For example, a first opening with no
         * entries shows the label; a later opening with two functions removes the label and
         * re-adds the radio, the function radio and the table panel.
         */
        private boolean updateVisibleGUIOptions(final Object[] aFunctionNames, final Object[] aCellDividerNames) {
            //Blindly build up the popup GUI
            final boolean showFunctionsAndCells = aFunctionNames.length > 0 && aCellDividerNames.length > 0;
            final boolean rebuild;
            if (showFunctionsAndCells) {   //Show both checkboxes and "Function or Cell Title" radio
                rebuild = iLineNumberLabel != null;
                GridBagConstraints aCheckBoxConstraint = new GridBagConstraints();
                aCheckBoxConstraint.gridx = 0;
                aCheckBoxConstraint.gridy = 1;
                aCheckBoxConstraint.weightx = 1;
                aCheckBoxConstraint.anchor = GridBagConstraints.WEST;
                aCheckBoxConstraint.fill = GridBagConstraints.NONE;
                // Adding a component that this container already holds first removes it, so on a
                // reopening this only places the checkboxes again.
                iFunctionCellPanel.add(iShowFunctionsCheckBox, aCheckBoxConstraint);
                aCheckBoxConstraint.anchor = GridBagConstraints.EAST;
                aCheckBoxConstraint.gridx = 1;
                iFunctionCellPanel.add(iShowCellsCheckBox, aCheckBoxConstraint);
                iFunctionCellButton.setText(EditorUtils.lookup("dialog.gotoFunctionCellTitle"));
            } else {
                iFunctionCellPanel.remove(iShowFunctionsCheckBox);
                iFunctionCellPanel.remove(iShowCellsCheckBox);
                if(aCellDividerNames.length > 0) {
                    iFunctionCellButton.setText(EditorUtils.lookup("dialog.gotoCellTitle"));
                } else {
                    iFunctionCellButton.setText(EditorUtils.lookup("dialog.gotoFunctionTitle"));
                }
                // The label replaces the radio only once; if the label layout is already in place,
                // nothing changes.
                if(aFunctionNames.length == 0 && aCellDividerNames.length == 0) { // No functions or cells
                    if(iLineNumberLabel == null) {
                        remove(iLineNumberButton);
                        iLineNumberLabel = new MJLabel(iLineNumberButton.getText());
                        addLineNumberLabel(iLineNumberLabel, true);
                        remove(iFunctionCellButton);
                        remove(iFunctionCellPanel);
                        rebuild = false;
                    } else {
                        rebuild = false;
                    }
                } else {//At least one functions or cells
                    // In this branch at least one list is non-empty, so this is true only when the
                    // label layout must be undone.
                    rebuild = (aFunctionNames.length > 0 || aCellDividerNames.length > 0) && iLineNumberLabel != null;
                }
            }
            
            if (rebuild) {
                remove(iLineNumberLabel);
                iLineNumberLabel = null;
                addLineNumberLabel(iLineNumberButton, false);
                addFunctionCellLabel(iFunctionCellButton);
                addFunctionCellTable(iFunctionCellPanel);
            }
            
            return showFunctionsAndCells;
        }

        /**
         * hide ends the modal show in showGotoDialog; the direct windowClosing call then does the
         * same detach-and-dispose cleanup as a close from the title bar.
         */
        private void closeParentDialog() {
            iParentDialog.hide();
            iWindowListener.windowClosing(null);
        }

        /**
         * Attaches the panel to the new dialog for this opening: it registers the close listener,
         * adds the panel as content and makes OK the default button, so Enter in the text field
         * presses OK. It then packs, centres the dialog on the parent's frame and updates the
         * enabled states.
         */
        private void parentDialog(final Component aParent,
                                  final MJDialog aDialog) {
            iParentDialog = aDialog;
            iParentDialog.addWindowListener(iWindowListener);
            iParentDialog.getContentPane().add(this);
            iParentDialog.getRootPane().setDefaultButton(iOKButton);
            iParentDialog.pack();
            iParentDialog.setLocationRelativeTo(MJFrame.getFrame(aParent));
            enableOptions();
        }

        /**
         * Runs on a real close or from closeParentDialog. Removing the panel from the dialog lets
         * the same panel be added to the next dialog, and the null check makes repeated calls
         * harmless.
         */
        private class WindowListener extends WindowAdapter {
            public void windowClosing(WindowEvent anEvent) {
                if (iParentDialog != null) {
                    iParentDialog.removeWindowListener(this);
                    enableOptions();
                    iParentDialog.remove(GoToDialogPanel.this);
                    iParentDialog.dispose();
                    iParentDialog = null;
                }
            }
        }

        /**
         * Adds 16 pixels each way only when both dimensions are small. Example: 170x100 becomes
         * 186x116, but 200x100 stays unchanged.
         */
        public Dimension getPreferredSize() {
            final Dimension dim = super.getPreferredSize();
            if (dim.width < 180 && dim.height < 120) {
                dim.width += 16;
                dim.height += 16;
            }
            return dim;
        }

        /**
         * Places either the radio (aLabel false) or the replacement label at row 0, column 0. The
         * label gets twice the left inset (16 instead of 8) and weighty 1, so it takes the
         * vertical space left free when the table section is removed. The constraint is returned
         * for reuse.
         */
        private GridBagConstraints addLineNumberLabel(final JComponent aLineNumberComponent, boolean aLabel) {
            GridBagConstraints aLineNumberConstraint = new GridBagConstraints();
            aLineNumberConstraint.anchor = GridBagConstraints.WEST;
            aLineNumberConstraint.fill = GridBagConstraints.NONE;
            aLineNumberConstraint.weightx = 0;
            aLineNumberConstraint.gridx = 0;
            aLineNumberConstraint.gridy = 0;
            aLineNumberConstraint.gridwidth = 1;
            if(!aLabel) {
                aLineNumberConstraint.insets = new Insets(GAP_SIZE, GAP_SIZE, 0, GAP_SIZE / 2);
                aLineNumberConstraint.weighty = 0;
            } else {
                aLineNumberConstraint.insets = new Insets(GAP_SIZE, 2 * GAP_SIZE, 0, GAP_SIZE / 2);
                aLineNumberConstraint.weighty = 1;
            }
            add(aLineNumberComponent, aLineNumberConstraint);

            return aLineNumberConstraint;
        }

        /**
         * Puts the function/cell radio in row 1, across two columns, with a small bottom inset of
         * 2.
         */
        private GridBagConstraints addFunctionCellLabel(final JComponent aFunctionCellComponent) {
            GridBagConstraints aFunctionCellConstraint = new GridBagConstraints();
            aFunctionCellConstraint.anchor = GridBagConstraints.WEST;
            aFunctionCellConstraint.fill = GridBagConstraints.NONE;
            aFunctionCellConstraint.insets = new Insets(GAP_SIZE, GAP_SIZE, 2, GAP_SIZE);
            aFunctionCellConstraint.weightx = 0;
            aFunctionCellConstraint.weighty = 0;
            aFunctionCellConstraint.gridwidth = 2;
            aFunctionCellConstraint.gridy = 1;
            aFunctionCellConstraint.gridx = 0;
            add(aFunctionCellComponent, aFunctionCellConstraint);
            return aFunctionCellConstraint;
        }

        /**
         * Puts the table panel in row 2, filling both ways with weight 1 each way, so it takes up
         * any resizing.
         */
        private GridBagConstraints addFunctionCellTable(final JComponent aFunctionCellTable) {
            GridBagConstraints aFunctionCellTableConstraint = new GridBagConstraints();
            aFunctionCellTableConstraint.anchor = GridBagConstraints.WEST;
            aFunctionCellTableConstraint.gridx = 0;
            aFunctionCellTableConstraint.insets = new Insets(0, 0, GAP_SIZE / 2, 0);
            aFunctionCellTableConstraint.gridy = 2;
            aFunctionCellTableConstraint.weighty = 1;
            aFunctionCellTableConstraint.fill = GridBagConstraints.BOTH;
            aFunctionCellTableConstraint.gridwidth = 2;
            aFunctionCellTableConstraint.weightx = 1;
            add(aFunctionCellTable, aFunctionCellTableConstraint);
            return aFunctionCellTableConstraint;
        }

        private int getLineNumber() {
            return iSelectedLineNumber;
        }

        /**
         * In line-number mode, or in the label-only layout, the typed text is parsed. Otherwise
         * the result is the Integer in column 1 of the table's model at the selected row, or -1 if
         * no row is selected.
         */
        private void updateSelectedLineNumber()
            throws NumberFormatException {
            if (iLineNumberButton.isSelected() || iLineNumberLabel != null) {
                try {
                    iSelectedLineNumber = Integer.parseInt(iLineTextField.getText());
                } catch (NumberFormatException e) {
                    MJOptionPane.showMessageDialog(iParentDialog,
                                                   MJUtilities.intlString("labelError1"),
                                                   EditorUtils.EDITOR_TITLE,
                                                   JOptionPane.ERROR_MESSAGE);
                    iSelectedLineNumber = -1;
                    iLineTextField.requestFocus();
                    iLineTextField.selectAll();
                    // Rethrown so the OK handler knows to keep the dialog open; focus and
                    // selection are already back in the field for editing.
                    throw e;
                }
            } else {
                int aRow = iFunctionCellTable.getSelectedRow();
                if (aRow != -1) {
                    iSelectedLineNumber = ((Integer) (iFunctionCellTable.getModel().getValueAt(iFunctionCellTable.getSelectedRow(), 1))).intValue();
                } else {
                    iSelectedLineNumber = -1;
                }
            }
        }

        /**
         * Refreshes the panel for a reopening; aCompareObject must be non-null because equals is
         * called on it. The order is: reset the text for a different document, replace the model
         * data, rebuild the layout, reapply the filters, force line mode when empty, attach to the
         * new dialog, fix up the selection, then store the compare object and reset the result.
         */
        private void setTableInfo(final Component aParent,
                                  final Object[] aFunctionNames,
                                  final int[] aFunctionLines,
                                  final Object[] aCellDividerNames,
                                  final int[] aCellDividerLines,
                                  final int aDefaultLine,
                                  Object aCompareObject,
                                  MJDialog aDialog) {
            boolean equalCompareObject = aCompareObject.equals(iCompareObject);
            if (!equalCompareObject) {
                iLineTextField.setText(String.valueOf(aDefaultLine));
            }
            iFunctionCellModel.setTableInfo(aFunctionNames, aFunctionLines,
                                            aCellDividerNames, aCellDividerLines);
            boolean showFunctionsAndCells = updateVisibleGUIOptions(aFunctionNames, aCellDividerNames);
            // The checkbox states apply only while the checkboxes are shown. For example, if cells
            // were unchecked earlier and only cells are given now, passing true keeps them listed.
            iFunctionCellModel.setUseFunctionCellInfo(showFunctionsAndCells ? iShowFunctionsCheckBox.isSelected() : true, showFunctionsAndCells ? iShowCellsCheckBox.isSelected() : true);
            if (aFunctionNames.length == 0 && aCellDividerNames.length == 0) {
                iLineNumberButton.setSelected(true);
            }
            // parentDialog calls enableOptions, which in table mode selects row 0 when nothing is
            // selected; for a different document the block below clears the selection and then
            // selects row 0 again only in table mode.
            parentDialog(aParent, aDialog);

            if (!equalCompareObject) {
                iFunctionCellTable.clearSelection();
                if (iFunctionCellButton.isSelected() && iFunctionCellTable.getRowCount() > 0) {
                    iFunctionCellTable.setRowSelectionInterval(0, 0);
                    iFunctionCellTable.scrollRectToVisible(iFunctionCellTable.getCellRect(0, 0, false));
                }
            }

            iCompareObject = aCompareObject;
            // Reset so that cancelling this opening returns -1 rather than the previous result.
            iSelectedLineNumber = -1;
        }

        /**
         * Enables either the text field or the table and checkboxes to match the selected radio,
         * and moves focus there. In table mode it selects and scrolls to the first row if none is
         * selected, so OK always has a row to read when the list is non-empty.
         */
        private void enableOptions() {
            if (iLineNumberButton.isSelected()) {
                iLineTextField.setEnabled(true);
                iLineTextField.selectAll();
                iFunctionCellTable.setEnabled(false);
                iShowFunctionsCheckBox.setEnabled(false);
                iShowCellsCheckBox.setEnabled(false);
                iLineTextField.requestFocus();
            } else {
                iLineTextField.setEnabled(false);
                iFunctionCellTable.setEnabled(true);
                iShowFunctionsCheckBox.setEnabled(true);
                iShowCellsCheckBox.setEnabled(true);
                if (iFunctionCellTable.getRowCount() > 0 && iFunctionCellTable.getSelectedRowCount() == 0) {
                    iFunctionCellTable.setRowSelectionInterval(0, 0);
                    iFunctionCellTable.scrollRectToVisible(iFunctionCellTable.getCellRect(0, 0, false));
                }
                iFunctionCellTable.requestFocus();
            }
        }

        // Accepts only insertions made up entirely of digits.
        private class PositiveNumberDocument extends PlainDocument {

            /**
             * The whole insertion is rejected if any character is not a digit, so pasting "12a"
             * inserts nothing. A minus sign is rejected too, so negative numbers cannot be typed,
             * while an empty string passes through.
             */
            public void insertString(final int anOffset,
                                     final String aString,
                                     final AttributeSet anAttributeSet)
                throws BadLocationException {
                for (int aCharIndex = 0;
                     aCharIndex < aString .length();
                     aCharIndex++) {
                    if (!Character.isDigit(aString .charAt(aCharIndex))) {
                        return;
                    }
                }
                super.insertString(anOffset, aString , anAttributeSet);
            }
        }

        // Table model listing function rows first, followed by cell divider rows.
        private class FunctionCellModel extends AbstractRecordlistModel {

            /**
             * Lock object handed to the record list through getSemaphore.
             */
            private Object iObject = new Object();

            private Object[] iFunctionNames;
            private int[] iFunctionLines;
            private Object[] iCellDividerNames;
            private int[] iCellDividerLines;
            private boolean iUseFunctionInfo, iUseCellInfo;

            FunctionCellModel(Object[] aFunctionNames,
                              int[] aFunctionLines,
                              Object[] aCellDividerNames,
                              int[] aCellDividerLines,
                              boolean aUseFunctionInfo,
                              boolean aUseCellInfo) {
                setTableInfo(aFunctionNames, aFunctionLines, aCellDividerNames, aCellDividerLines);
                setUseFunctionCellInfo(aUseFunctionInfo, aUseCellInfo);
            }

            /**
             * Keeps the array references as given and fires no event; both callers follow this
             * with setUseFunctionCellInfo, which fires the refresh.
             */
            private void setTableInfo(Object[] aFunctionNames,
                                      int[] aFunctionLines,
                                      Object[] aCellDividerNames,
                                      int[] aCellDividerLines) {
                iFunctionNames = aFunctionNames;
                iFunctionLines = aFunctionLines;
                iCellDividerNames = aCellDividerNames;
                iCellDividerLines = aCellDividerLines;
            }

            private void setUseFunctionCellInfo(boolean aUseFunctionInfo,
                                                boolean aUseCellInfo) {
                iUseFunctionInfo = aUseFunctionInfo;
                iUseCellInfo = aUseCellInfo;
                fireRecordlistModelEvent(new RecordlistModelEvent());
            }

            public int getPrimaryFieldIndex() {
                return 0;
            }

            public int getPresortFieldOrder() {
                return 0;
            }

            public int getPresortFieldIndex() {
                return -1;
            }

            public int getFieldCount() {
                return 2;
            }

            /**
             * Functions are counted by their names array and cells by their lines array;
             * showGotoDialog requires each pair of arrays to have equal lengths. Example: 3
             * functions and 2 cells with both shown gives 5 records, and with only cells shown
             * gives 2.
             */
            public int getRecordCount() {
                int aRecords = 0;
                if (iUseFunctionInfo) aRecords += iFunctionNames.length;
                if (iUseCellInfo) aRecords += iCellDividerLines.length;
                return aRecords;
            }

            /**
             * The argument is a field index, despite its name: field 0 is the name column and any
             * other index is the line column.
             */
            public String getFieldName(final int aRow) {
                if (aRow == 0) {
                    return EditorUtils.lookup("dialog.gotoTableName");
                }
                return EditorUtils.lookup("dialog.gotoTableLine");
            }

            public Object getSemaphore() {
                return iObject;
            }

            /**
             * As in getFieldName, the argument selects a field: names are plain objects and lines
             * are Integers.
             */
            public Class getFieldClass(final int aRow) {
                if (aRow == 0) {
                    return Object.class;
                }
                return Integer.class;
            }

            /**
             * Function rows come first and cell rows follow, offset by the function count. Example
             * with 3 functions: row 4 with both shown is cell 1, while with functions hidden row 4
             * is cell 4. Returns null when both filters are off.
             */
            public Object getValueAt(final int aRowIndex,
                                     final int aColumnIndex) {
                if (aColumnIndex == 0) {
                    if (iUseFunctionInfo) {
                        if (aRowIndex < iFunctionNames.length) {
                            return iFunctionNames[aRowIndex];
                        } else {
                            if (iUseCellInfo) {
                                return iCellDividerNames[aRowIndex - iFunctionNames.length];
                            }
                        }
                    } else if (iUseCellInfo) {
                        return iCellDividerNames[aRowIndex];
                    }
                } else {
                    if (iUseFunctionInfo) {
                        if (aRowIndex < iFunctionLines.length) {
                            return new Integer(iFunctionLines[aRowIndex]);
                        } else if (iUseCellInfo) {
                            return new Integer(iCellDividerLines[aRowIndex - iFunctionLines.length]);
                        }
                    } else {
                        if (iUseCellInfo) {
                            return new Integer(iCellDividerLines[aRowIndex]);
                        }
                    }
                }
                return null;
            }
        }
    }

    /**
     * A new comparator instance is returned for each table that asks.
     */
    private static Comparator getGotoObjectComparator() {
        return new GotoObjectComparator();
    }

    /**
     * If either value is a String, both are compared by toString text, case-sensitively, so "b"
     * sorts after "a". Otherwise the first value's natural order is used when it is Comparable,
     * and values that are neither count as equal.
     */
    private static class GotoObjectComparator implements Comparator {
        public int compare(Object o1, Object o2) {
            if ((o1 instanceof String) || (o2 instanceof String)) {
                                return o1.toString().compareTo(o2.toString());

            } else if (o1 instanceof Comparable) {
                return ((Comparable) o1).compareTo(o2);

            } else {
                return 0;
            }
        }
    }
    
    /**
     * Shows an information dialog when it is constructed: setVisible blocks until the dialog
     * closes, and the dialog is then disposed. fDialog is a field so that the preferences link can
     * hide the dialog.
     */
    private static class CannotPublishDialog {
        private final Dialog fDialog;

        private CannotPublishDialog(final Component aComponent, final boolean aFunction) {
            final MJOptionPane messageArea = new MJOptionPane(buildMessagePanel(aFunction), JOptionPane.INFORMATION_MESSAGE, JOptionPane.DEFAULT_OPTION);
            fDialog = messageArea.createDialog(DialogFactory.getParentFrame(aComponent), EditorUtils.EDITOR_TITLE);
            fDialog.setResizable(false);
            fDialog.setVisible(true);
            fDialog.dispose();
        }

        /**
         * Builds a bold problem line, with a function or class argument formatted into it, above a
         * solution line that holds a link. The link's listener reads fDialog only when clicked,
         * after the constructor has assigned it; it hides the dialog, which ends the modal wait,
         * and opens preferences at the page named "prefix.publishing".
         */
        private Component buildMessagePanel(final boolean aFunction) {
            final String prefPanelPrefix = EditorPrefsTabPanel.sPrefsRes.getString("area.editordebugger"); //$NON-NLS-1$
            final String publishing = EditorPrefsTabPanel.sPrefsRes.getString("area.editordebugger.codepad"); //$NON-NLS-1$

            final HyperlinkLabel.HyperlinkItem[] item = {
                new HyperlinkLabel.HyperlinkItem(prefPanelPrefix + " " + publishing, //$NON-NLS-1$
                    new ActionListener() {
                        public void actionPerformed(ActionEvent e) {
                            fDialog.setVisible(false);
                            MLPrefsDialogServices.showPrefsDialog(prefPanelPrefix + "." + publishing); //$NON-NLS-1$
                        }
                    },
                "PublishingPrefLink", "Link to publishing preferences."//$NON-NLS-1$ //$NON-NLS-2$
                ) //$NON-NLS-1$
            };
            final HyperlinkLabel solutionLabel = new HyperlinkLabel(EditorApplication.intlString("error.publish.functions.solution"), item);

            final Object[] args = {aFunction ? EditorApplication.intlString("error.publish.problem.functionsArg") : EditorApplication.intlString("error.publish.problem.classArg")};
            final MJLabel problemLabel = new MJLabel(MessageFormat.format(EditorApplication.intlString("error.publish.problem"), args));
            problemLabel.setFont(problemLabel.getFont().deriveFont(Font.BOLD));

            final MJPanel messagePanel = new MJPanel(new BorderLayout(0, 12));
            messagePanel.setBorder(BorderFactory.createEmptyBorder(0, 0, 12, 0));
            messagePanel.add(problemLabel, BorderLayout.CENTER);
            messagePanel.add(solutionLabel, BorderLayout.SOUTH);
            return messagePanel;
        }
    }

    /*
    ====================
    = JOptionPane Dialogs
    ====================
    */

    static int showAddMToFilename(Component theParent) {
        // YES only for an explicit Yes; No or closing the dialog gives NO.
        return showYesNoConfirm(theParent, EditorUtils.lookup("question.Addmtothefilename"), SAVE_AS);
    }

    /**
     * YES only for OK; Cancel or closing gives NO.
     */
    static int showToolboxCaching(Component theParent) {
        return showOkCancelConfirm(theParent, EditorUtils.lookup("msg.StandaloneToolboxCaching"), SAVE_AS);
    }


    /**
     * With allowSaveGoTo the buttons are Save As, Overwrite and Cancel, and the default is Save
     * As; without it they are Overwrite and Cancel, and the default is Cancel. A closed dialog
     * returns -1, which falls through to CANCEL.
     */
    static int showReadOnlyOverwrite(Component theParent, String theDocName, boolean allowSaveGoTo) {
        Object[] options;
        String defaultOption;
        String query = MessageFormat.format(EditorUtils.lookup("msg.Thisisreadonly"), theDocName);
        if (allowSaveGoTo) {
            // Save opens up the Save As dialog.
            options = new Object[]{EditorUtils.lookup("msg.SaveAsButton"),
                                   EditorUtils.lookup("msg.OverwriteButton"),
                                   MJOptionPane.CANCEL_STRING};
            defaultOption = EditorUtils.lookup("msg.SaveAsButton");
        } else {
            options = new Object[]{EditorUtils.lookup("msg.OverwriteButton"), MJOptionPane.CANCEL_STRING};
            defaultOption = MJOptionPane.CANCEL_STRING;
        }
        int response = MJOptionPane.showOptionDialog(MJFrame.getFrame(theParent), query, EditorUtils.EDITOR_TITLE,
                                                     JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE,
                                                     null, options, defaultOption);
        if (response == 0) {
            // Either Save or Overwrite.  A result of 0 can only mean Save if allowSaveGoTo.
            return allowSaveGoTo ? SAVE_AS : YES;
        } else if (allowSaveGoTo && response == 1) {
            // Clicking overwrite.
            return YES;
        } else {
            // Pressing cancel or explicitly closing the dialog.
            return CANCEL;
        }
    }

    static int showReload(Component theParent, String theDocName) {
        // Yes gives YES; No or closing gives NO.
        return showYesNoConfirm(theParent, MessageFormat.format(EditorUtils.lookup("question.ReloadModifiedFile"), theDocName), CANCEL);
    }

    static int showSaveWhileDebug(Component theParent, String theDocName) {
        // The prompt can be turned off through the preference key. Since OK_OPTION and YES_OPTION
        // are both 0, choosing OK gives YES and any other result gives NO.
        return Dialogs.showOptionalConfirmDialog(theParent, MessageFormat.format(EditorUtils.lookup("msg.SaveWhileDebug"), theDocName),
                                                 EditorUtils.EDITOR_TITLE, JOptionPane.OK_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE,
                                                 EditorOptions.getPromptWhenSavingInDebugKey(), JOptionPane.YES_OPTION,
                                                 EditorOptions.getDefaultPromptWhenSavingInDebug()) == JOptionPane.YES_OPTION ? YES : NO;
    }

    // called when closing a Document with unsaved changes
    static int showCloseDirty(Component theParent, String theDocName) {
        // Returns YES to save, NO to discard, or CANCEL to keep the document open.
        String message = MessageFormat.format(EditorUtils.lookup("question.Savechangestofile"), theDocName);

        // On Macintosh the buttons appear in the order Save, Cancel, Don't Save, so index 0 is
        // save, index 1 is cancel and index 2 is discard; closing the window gives CLOSED_OPTION,
        // which is treated as Cancel.
        if (PlatformInfo.isMacintosh()) {
            // popup a dialog with three buttons: Save, Cancel, Don't Save
            int status = MJOptionPane.showOptionDialog(
                    theParent, message, EditorUtils.EDITOR_TITLE,
                    JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE, null,
                    new String[]{MJOptionPane.SAVE_STRING, MJOptionPane.CANCEL_STRING, MJOptionPane.DONT_SAVE_STRING},
                    MJOptionPane.SAVE_STRING);
            if (status == 0) {
                return YES;
            } else if (status == 1 || status == JOptionPane.CLOSED_OPTION) {
                return CANCEL;
            } else {
                return NO;
            }
        } else {
            // On other platforms the standard Yes/No/Cancel order is used; Cancel and closing both
            // fall through to CANCEL.
            int status = MJOptionPane.showConfirmDialog(
                    theParent, message, EditorUtils.EDITOR_TITLE,
                    JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE);
            if (status == JOptionPane.YES_OPTION) {
                return YES;
            } else if (status == JOptionPane.NO_OPTION) {
                return NO;
            } else {
                return CANCEL;
            }
        }
    }

    /**
     * The message box is owned by the parent component's frame.
     */
    private static void showMessage(Component theParent, String msg, int type) {
        MJOptionPane.showMessageDialog(MJFrame.getFrame(theParent), msg, EditorUtils.EDITOR_TITLE, type);
    }

    public static void showErrorMessage(Component theParent, String msg) {
        showMessage(theParent, msg, JOptionPane.ERROR_MESSAGE);
    }

    public static void showWarningMessage(Component theParent, String msg) {
        showMessage(theParent, msg, JOptionPane.WARNING_MESSAGE);
    }

    static void showInfoMessage(Component theParent, String msg) {
        showMessage(theParent, msg, JOptionPane.INFORMATION_MESSAGE);
    }

    static String showInputDialog(Component theParent, String title) {
        return MJOptionPane.showInputDialog(theParent, title, EditorUtils.EDITOR_TITLE, JOptionPane.QUESTION_MESSAGE);
    }

    /**
     * Embeds the given component as the dialog's message; OK gives YES, while Cancel or closing
     * gives NO.
     */
    static int showPageSetup(Component theParent, String title, Component component) {
        int config = MJOptionPane.showConfirmDialog(theParent, component, title, JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE);
        if (config == JOptionPane.OK_OPTION) return YES;
        return NO;
    }

    static int showEmptyBuffer(Component theParent, String theDocName) {
        String message = MessageFormat.format(EditorUtils.lookup("question.DoesnotexistCreate"), theDocName);
        // Default response is yes when the named buffer option is 1, otherwise no.
        int result = EditorOptions.getNamedBufferOption() == 1 ? JOptionPane.YES_OPTION : JOptionPane.NO_OPTION;
        // When the prompt is turned off through the preference key, the default chosen above is
        // used as the answer. Any result other than yes or no, such as closing the dialog, maps to
        // CANCEL.
        result = Dialogs.showOptionalConfirmDialog(theParent, message, EditorUtils.EDITOR_TITLE, JOptionPane.YES_NO_OPTION,
                                                   JOptionPane.QUESTION_MESSAGE, EditorOptions.getShowNewFilePromptKey(),
                                                   result, EditorOptions.getDefaultShowNewFilePromptValue());
        if (result == JOptionPane.YES_OPTION) {
            return YES;
        } else if (result == JOptionPane.NO_OPTION) {
            return NO;
        } else {
            return CANCEL;
        }
    }

    /**
     * OK gives YES; any other result, including closing, gives NO.
     */
    private static int showOkCancelConfirm(Component theParent, String message, int type) {
        if (showConfirm(theParent, message, JOptionPane.OK_CANCEL_OPTION, type) == JOptionPane.OK_OPTION)
            return YES;
        return NO;
    }

    // optionType is a JOptionPane option type.
    // messageType must be one of JOptionPane.ERROR_MESSAGE (0), JOptionPane.INFORMATION_MESSAGE (1),
    // JOptionPane.WARNING_MESSAGE (2), JOptionPane.QUESTION_MESSAGE (3) and JOptionPane.PLAIN_MESSAGE (-1).
    private static int showConfirm(Component theParent, String message, int optionType, int messageType) {
        return MJOptionPane.showConfirmDialog(theParent, message, EditorUtils.EDITOR_TITLE, optionType, messageType);
    }

    /**
     * Yes gives YES; any other result, including closing, gives NO.
     */
    private static int showYesNoConfirm(Component theParent, String message, int type) {
        if (showConfirm(theParent, message, JOptionPane.YES_NO_OPTION, type) == JOptionPane.YES_OPTION)
            return YES;
        return NO;
    }

    static void showAboutDialog(Component owner, String message) {
        MJOptionPane.showMessageDialog(owner, message, MJUtilities.exciseAmpersand(EditorUtils.lookup("msg.AboutBoxTitle")),
                                       JOptionPane.PLAIN_MESSAGE, EditorUtils.EDITOR_ICON);
    }

    /**
     * Rejects name and line arrays of unequal length. The dialog is modal, so show blocks until
     * OK, Cancel or a close. The result is a line number, or -1 when no line was chosen.
     */
    static int showGotoDialog(Component theParent,
                              final int aDefaultLine,
                              final String[] aMFileNames,
                              final int[] aMFileLines,
                              final Object[] aCellTitleNames,
                              final int[] aCellTitleLines,
                              Object aCompareObject) {
        if (aMFileNames.length != aMFileLines.length) {
             throw new IllegalArgumentException("Must be the same number of function names and function line numbers.");
        }
        if (aCellTitleNames.length != aCellTitleLines.length) {
            throw new IllegalArgumentException("Must be the same number of cell divider names and cell divider line numbers.");
        }
        MJDialog aDialog = createGotoDialog(theParent, aMFileNames, aMFileLines, aCellTitleNames, aCellTitleLines,
                                            aDefaultLine, aCompareObject);
        aDialog.show();
        // The panel keeps its result after the dialog is disposed, so it can be read once show has
        // returned.
        return sGoToDialogPanel.getLineNumber();
    }

    private static MJDialog createGotoDialog(Component aParent,
                                             final Object[] aMFileNames,
                                             final int[] aMFileLines,
                                             final Object[] aCellTitleNames,
                                             final int[] aCellTitleLInes,
                                             final int aDefaultLine,
                                             Object aCompareObject) {
        // A new modal dialog is made on each call, because each close disposes the previous one.
        MJDialog aDialog = new MJDialog(MJFrame.getFrame(aParent), EditorUtils.lookup("dialog.gotoTitle"), true);
        if (sGoToDialogPanel == null) {
            sGoToDialogPanel = new GoToDialogPanel(aParent, aMFileNames, aMFileLines, aCellTitleNames,
                                                   aCellTitleLInes, aDefaultLine, aCompareObject, aDialog);
        } else {
            sGoToDialogPanel.setTableInfo(aParent, aMFileNames, aMFileLines, aCellTitleNames, aCellTitleLInes,
                                          aDefaultLine, aCompareObject, aDialog);
        }

        return aDialog;
    }

    /**
     * Yes gives YES; any other result gives NO.
     */
    static int showCannotCreateNewFile(Component aParent,
                                       String aMsg) {
        return showYesNoConfirm(aParent, aMsg, JOptionPane.WARNING_MESSAGE);
    }

    /**
     * Return a Component that can be used as the parent component for
     * dialogs and other modal components.
     * In MDE, this will be the editor group container if it is
     * showing; otherwise, it will be the main mde frame; otherwise,
     * null is returned.
     */
    static Component getEditorGroupComponent() {
        // Stays null if the editor group is not showing and the desktop has no main frame.
        Container editorGroupComponent = null;

        // If Editor is docked and showing, then use Group.
        if (EditorApplication.getParentDesktop().isGroupShowing(EditorGroup.getInstance().getTitle())) {
            editorGroupComponent = EditorApplication.getParentDesktop().getGroupContainer(EditorGroup.getInstance().getTitle());
        }
        // If Desktop has MainFrame, use it.
        else if (EditorApplication.getParentDesktop().hasMainFrame()) {
            editorGroupComponent = EditorApplication.getParentDesktop().getMainFrame();
        }

        return editorGroupComponent;
    }

    static void showCannotPublishAndExecute(final Component aParent,
                                            final boolean  aFunction) {
        new CannotPublishDialog(aParent, aFunction);
    }

     /**
     * Return a Frame that can be used as the parent component for
     * dialogs and other modal components.
     * This is the frame of the given component if it has one;
     * otherwise, the frame of the editor group component.
     */
    public static Frame getParentFrame(Component aComponent) {
        // Can still return null if the editor group component has no frame.
        MJFrame frame = MJFrame.getFrame(aComponent);
        if (frame == null) {
            frame = MJFrame.getFrame(getEditorGroupComponent());
        }
        return frame;
    }
}
