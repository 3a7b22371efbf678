/*
 * Builds the editor's code-folding preference page: a master check box that turns folding on or
 * off and, below it, a table with one row per MFoldType showing whether that construct folds and
 * whether it starts collapsed. Each row is backed by a FoldConstruct that copies its fold type's
 * settings, so table edits stay local until commitPrefsChanges(true) writes the master box to
 * Prefs and each copy back to its MFoldType. Cell editability and check-box enablement read the
 * static master check box, so it must exist before the table is built, and toggling it refreshes
 * the whole table. Each createPrefsPanel call replaces the static panel reference, and commits go
 * to the newest panel.
 */
package com.mathworks.mde.editor;

import com.mathworks.mlservices.MLHelpServices;
import com.mathworks.mwswing.MGridLayout;
import com.mathworks.mwswing.MJCheckBox;
import com.mathworks.mwswing.MJMultilineLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJScrollPane;
import com.mathworks.mwswing.MJTable;
import com.mathworks.mwswing.table.ListColorUtils;
import com.mathworks.services.Prefs;
import com.mathworks.util.PlatformInfo;
import com.mathworks.widgets.text.EditorPrefsAccessor;
import com.mathworks.widgets.text.mcode.MFoldType;
import com.mathworks.widgets.text.mcode.MLanguage;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import javax.swing.DefaultCellEditor;
import javax.swing.JCheckBox;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

/**
 * <p>Creates a panel to display code folding preferences.</p>
 */

public class EditorPrefsCodeFoldPanel extends MJPanel {

    /**
     * Used for unfocused check-box cells in place of FOCUS_BORDER; the 1-pixel inset keeps space
     * around the box in both states.
     */
    private static final Border NO_FOCUS_BORDER = new EmptyBorder(1, 1, 1, 1);
    /**
     * Read from the look and feel once when the class loads, so a later look-and-feel change does
     * not update this field.
     */
    private static final Border FOCUS_BORDER = UIManager.getBorder("Table.focusCellHighlightBorder");
  
    /**
     * Holds only the most recently created panel; commitPrefsChanges acts on it alone.
     */
    private static EditorPrefsCodeFoldPanel sPrefsPanel = null;  //the singleton
    
    /**
     * Master switch read from static code: isFoldEnabledCurrently and the column editability rules
     * use it, and each new panel overwrites it in createMPanel.
     */
    private static MJCheckBox sEnableMCodeFolding;
    
    /**
     * The model is built from values() in declaration order, so a column's ordinal is also its
     * model index, which registerListeners and createMFoldConstructsScrollPane rely on when they
     * fetch columns by ordinal.
     */
    private enum FoldConstructsTableColumn {
        LANGUAGE_CONSTRUCT(EditorUtils.lookup("pref.codefolds.LanguageConstruct")) {
            @Override
            public String getValueOf(FoldConstruct iModel) {
                return iModel.getConstructName();
            }
            @Override
            public Class getColumnClass() {
                return String.class;
            }
            // The name column is read-only, so any incoming value is ignored.
            @Override
            public void setValue(FoldConstruct iModel,  Object aValue) {
            }
            @Override
            public boolean isEditable(FoldConstruct iModel) {
                return false;
            }
            
        },
        INCLUDE(EditorUtils.lookup("pref.codefolds.IncludeForFolding")) {
            @Override
            public Boolean getValueOf(FoldConstruct iModel) {
                return iModel.isFoldEnabled();
            }
            @Override
            public Class<Boolean> getColumnClass() {
                return Boolean.class;
            }
            @Override
            public void setValue(FoldConstruct iModel,  Object aValue) {
                // A null value is ignored and leaves the row unchanged.
                if (aValue != null) {
                    iModel.setFoldEnabled((Boolean)aValue);
                }
            }
            // Include boxes can be changed only while the master check box is selected.
            @Override
            public boolean isEditable(FoldConstruct iModel) {
                return isFoldEnabledCurrently();
            }
            
        },
        FOLD_INITIALLY(EditorUtils.lookup("pref.codefolds.InitialFoldCollapse")) {
            @Override
            public Boolean getValueOf(FoldConstruct iModel) {
                return iModel.isFoldedUponOpen();
            }
            @Override
            public Class<Boolean> getColumnClass() {
                return Boolean.class;
            }
            @Override
            public void setValue(FoldConstruct iModel,  Object aValue) {
                if (aValue != null) {
                    iModel.setFoldInitially((Boolean)aValue);
                }
            }
            @Override
            public boolean isEditable(FoldConstruct iModel) {
                // Needs both the master switch and this row's include flag; for example, a row
                // with include cleared stays locked even when folding is on.
                return isFoldEnabledCurrently() && iModel.isFoldEnabled(); 
            }
        };
        /**
         * Header text, looked up once when the enum constants are created.
         */
        private String columnName;
        private FoldConstructsTableColumn(String aColumnName) {
            columnName = aColumnName;
        }
        public String getColumnName() {
            return columnName;
        }
        public abstract Object getValueOf(FoldConstruct iModel);
        public abstract Class getColumnClass();
        public abstract void setValue(FoldConstruct iModel, Object aValue);
        public abstract boolean isEditable(FoldConstruct iModel); 
    }
    
    /*
     * <p>Internal class for representing a fold construct</p>
     */
    private static class FoldConstruct {
        /**
         * The fold type this row edits; read at construction and written only by commitChanges.
         */
        final private MFoldType iFold;
        /**
         * Working copies shown and edited in the table; they differ from iFold until committed.
         */
        private boolean iEnableFold;
        private boolean iFoldedUponOpen;
        
        FoldConstruct(MFoldType aFold) {
            iFold = aFold;
            iEnableFold =  iFold.isFoldEnabled();
            iFoldedUponOpen = iFold.isFoldedUponOpen();
        }
        public String getConstructName() {
            // Two leading spaces indent the name within its cell; the text is the same entry used
            // to sort the rows.
            return "  "+iFold.getPrefTableEntry();
        }
        public boolean isFoldEnabled() {
            return iEnableFold;
        }
        /**
         * Clearing include in the table therefore also unchecks fold-initially in that row;
         * turning include back on leaves it unchecked.
         */
        public void setFoldEnabled(boolean aEnableFold) {
            iEnableFold = aEnableFold;
            if (!aEnableFold) {
                //if anyone disables folding then initial fold is unselected too
                setFoldInitially(false);
            }
        }
        public boolean isFoldedUponOpen() {
            return iFoldedUponOpen;
        }
        public void setFoldInitially(boolean aFoldedUponOpen) {
            iFoldedUponOpen = aFoldedUponOpen;
        }
        
        /**
         * Writes both working values back to the fold type; called from the panel's commitChanges
         * only when committing.
         */
        public void commitChanges() {
            iFold.setFoldEnabled(isFoldEnabled());
            iFold.setFoldedUponOpen(isFoldedUponOpen());
        }
    }
    

    /**
     * Every per-cell call is delegated to the column enum, passing the FoldConstruct at that row.
     */
    private static class FoldConstructsTableModel extends AbstractTableModel {
        /**
         * The same list object the panel keeps in fFoldConstructs, so commits see table edits
         * directly.
         */
        private final List<FoldConstruct> fRowModels;
        private final FoldConstructsTableColumn[] fTableColumns;

        FoldConstructsTableModel(List<FoldConstruct> aRowModels, 
                FoldConstructsTableColumn[] aTableColumns) {
            fRowModels = aRowModels;
            fTableColumns = aTableColumns;
        }

        private FoldConstructsTableColumn getColumnAt(int aColumnIndex) {
            return fTableColumns[aColumnIndex];
        }

        public int getRowCount() {
            return (fRowModels != null) ? fRowModels.size() : -1;
        }


        public int getColumnCount() {
            return (fTableColumns != null) ? fTableColumns.length : -1;
        }

        @Override
        public Object getValueAt(int aRowIndex, int aColumnIndex) {
            return getColumnAt(aColumnIndex).getValueOf(fRowModels.get(aRowIndex));
        }

        @Override
        public String getColumnName(int aColumnIndex) {
            return getColumnAt(aColumnIndex).getColumnName();
        }

        @Override
        public Class getColumnClass(int aColumnIndex) {
            return getColumnAt(aColumnIndex).getColumnClass();
        }
        
        @Override
        public boolean isCellEditable(int aRowIndex, int aColumnIndex) {
            return getColumnAt(aColumnIndex).isEditable(fRowModels.get(aRowIndex));
        }
        
        @Override
        public void setValueAt(Object aValue, int aRowIndex, int aColumnIndex) {
            // The whole row is redrawn because changing include can also change fold-initially's
            // value and editability in that row.
            getColumnAt(aColumnIndex).setValue(fRowModels.get(aRowIndex), aValue);
            fireTableRowsUpdated(aRowIndex, aRowIndex);
        }
    }
    
    private FoldConstructsTableModel fConstructsSelectionTableModel;
    private List<FoldConstruct> fFoldConstructs;  //ordered list of fold constructs with fields
    private MJTable fConstructsSelectionTable;
    private final Dimension fPrefDisplaySize;
    /**
     * Starts true so paints before the table gains focus use focused colors; the check-box editors
     * set it back to true when they take focus, so the table keeps drawing as focused while focus
     * sits in an editor.
     */
    private boolean fJustEdited = true; //is set to false when the table gains focus
  
    private final static int VGAP = 4;
    private final static int HGAP = 5;
    
    /**
     * Preference key that commitChanges writes with the master check box state.
     */
    public static final String PREF_FOLD_ENABLE = "Editorcode-folding-enable";
    
    /**
     * Content is built before registerListeners because the listener uses the check box and table
     * that createMPanel creates.
     */
    private EditorPrefsCodeFoldPanel(final Dimension aPrefDisplaySize) {
        setPreferredSize(aPrefDisplaySize);
        fPrefDisplaySize = aPrefDisplaySize;
        setLayout(new MGridLayout(1, 1, 0, 0, 131072));
        
        // Card layout with a single card keyed by the MATLAB language MIME type, shown right away.
        final CardLayout cardLayout = new CardLayout();
        final MJPanel mPrefsPanel = new MJPanel(cardLayout);

        mPrefsPanel.add(createMPanel(), MLanguage.M_MIME_TYPE);
        cardLayout.show(mPrefsPanel, MLanguage.M_MIME_TYPE); 
        add(mPrefsPanel);
        registerListeners();
    }
    
    private void registerListeners() {
        // Toggling the master box sets the enabled state of the shared check box in both boolean
        // columns' renderers, then fires a full data change so every row repaints; during that
        // repaint each cell's enabled state is set again from isCellEditable, which reads the same
        // master box.
        sEnableMCodeFolding.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                boolean newState = false;
                if (sEnableMCodeFolding.isSelected()) {
                    newState = true;
                } 
                ((BooleanColumnRenderer)fConstructsSelectionTable.getColumnModel().getColumn(
                        FoldConstructsTableColumn.FOLD_INITIALLY.ordinal()).
                        getCellRenderer()).setBooleanColumnEnabled(newState);
                ((BooleanColumnRenderer)fConstructsSelectionTable.getColumnModel().getColumn(
                        FoldConstructsTableColumn.INCLUDE.ordinal()).
                        getCellRenderer()).setBooleanColumnEnabled(newState);
                fConstructsSelectionTableModel.fireTableDataChanged();
            }
        });
    }

    private MJPanel createMPanel() {
        MJPanel panel = new MJPanel(new MGridLayout(3, 1, HGAP, VGAP,
                                                    131072));

        // Assigned before the table is built, since column editability reads it through
        // isFoldEnabledCurrently.
        sEnableMCodeFolding = new MJCheckBox();
        sEnableMCodeFolding.setName("MCodeFolding");
        // The initial state comes from EditorPrefsAccessor, not from the per-construct working
        // copies.
        panel.add(createCodeFoldsEnablePanel(sEnableMCodeFolding, 
                EditorPrefsAccessor.isCodeFoldingEnabled()));
        
        final MJPanel mSelectionPanel = new MJPanel(new BorderLayout());
            
        final MJMultilineLabel mConstructSelectionLabel = createConstructsLabel();
        final MJScrollPane mConstructsTableScrollPane = createMFoldConstructsScrollPane();
        mSelectionPanel.add(mConstructSelectionLabel, BorderLayout.NORTH);
        mSelectionPanel.add(mConstructsTableScrollPane, BorderLayout.CENTER);
        panel.add(mSelectionPanel);

        return panel;
    }
    
    private static MJMultilineLabel createConstructsLabel() {
        final MJMultilineLabel mConstructSelectionLabel = 
            new MJMultilineLabel(EditorUtils.lookup("pref.codefolds.ConstructSelectionHeaderInfo"), true);
        mConstructSelectionLabel.setBorder(new EmptyBorder(0, 0, 0, 0));
        mConstructSelectionLabel.setName("LangConstructDescriptionLabel");
        // The same looked-up header text doubles as the accessible name, so assistive tools
        // announce it for the label.
        mConstructSelectionLabel.getAccessibleContext().setAccessibleName(
            EditorUtils.lookup("pref.codefolds.ConstructSelectionHeaderInfo"));
        return mConstructSelectionLabel;
    }

    private MJScrollPane createMFoldConstructsScrollPane() {
        /*
         * Set up the table display
         */
        fFoldConstructs = createFoldConstructs();        
        // The model shares fFoldConstructs rather than copying it.
        fConstructsSelectionTableModel = new FoldConstructsTableModel(fFoldConstructs,
                FoldConstructsTableColumn.values());

        fConstructsSelectionTable = new MJTable(fConstructsSelectionTableModel) {
            @Override
            public Component prepareEditor(final TableCellEditor aEditor,
                                           final int aRow, final int aColumn) {
                
                final Component editor = super.prepareEditor(aEditor, aRow, aColumn);
                
                // The active editor is always painted with focused selection colors, whatever the
                // table's real selection is.
                setRenderingColors(editor, this, aRow, true, true);
                return editor;
            }

            @Override
            public Component prepareRenderer(final TableCellRenderer aRenderer,
                                             final int aRow, final int aColumn) {
                final Component comp = super.prepareRenderer(aRenderer, aRow, aColumn);
                // Selection is tested by row only, so every cell in the selected row gets
                // selection colors even though cell selection is on.
                final boolean rowSelected = getSelectedRow() == aRow;
                // fJustEdited stands in for focus while a check-box editor, not the table itself,
                // holds it.
                final boolean reallyHasFocus = hasFocus() || fJustEdited;

                setRenderingColors(comp, this, aRow, reallyHasFocus, rowSelected);
                return comp;
            }        
        };
        fConstructsSelectionTable.addFocusListener(new FocusListener() {
            @Override
            public void focusLost(FocusEvent aE) {
                //do nothing
            }
            @Override
            public void focusGained(FocusEvent aE) {
                // Once the table itself takes focus, the focused look is decided by hasFocus
                // alone.
                fJustEdited = false;    
            }   
        });
        fConstructsSelectionTable.setName("LanguageConstructsTable");
        // Row and column selection are off and cell selection on, with single selection, so one
        // cell at a time can be selected.
        fConstructsSelectionTable.setRowSelectionAllowed(false);
        fConstructsSelectionTable.setColumnSelectionAllowed(false);
        fConstructsSelectionTable.setCellSelectionEnabled(true);
        fConstructsSelectionTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // Copies the spacing, zeroes only the width so columns touch while the row gap stays, and
        // sets it back.
        final Dimension theDimension = fConstructsSelectionTable.getIntercellSpacing();
        theDimension.width = 0;
        fConstructsSelectionTable.setIntercellSpacing(theDimension);
        fConstructsSelectionTable.setShowGrid(false);
        fConstructsSelectionTable.setCellViewerEnabled(true);
        // Sizes the viewport to show every row without scrolling: for example, a row height of 16
        // pixels and 10 constructs asks for 160 pixels of height, at the panel's preferred width.
        fConstructsSelectionTable.setPreferredScrollableViewportSize(
                new Dimension(fPrefDisplaySize.width, fConstructsSelectionTable.getRowHeight()*fFoldConstructs.size()));
        fConstructsSelectionTable.getAccessibleContext().setAccessibleName(
                EditorUtils.lookup("pref.codefolds.ConstructSelectionTableAcessibleName"));

        /*
         * Left-align the column headers.
         */
        ((DefaultTableCellRenderer)fConstructsSelectionTable.getTableHeader().
                getDefaultRenderer()).setHorizontalAlignment(SwingConstants.LEFT);

        /*
         * Fix the width of the name column and use check boxes for the boolean columns.
         */
        TableColumn nameColumn = fConstructsSelectionTable.getColumnModel().getColumn(
                FoldConstructsTableColumn.LANGUAGE_CONSTRUCT.ordinal());
        // The name column gets 200 pixels of preferred and current width; the boolean columns
        // share the rest.
        nameColumn.setPreferredWidth(200);
        nameColumn.setWidth(200);

        TableColumn includeColumn = fConstructsSelectionTable.getColumnModel().getColumn(FoldConstructsTableColumn.INCLUDE.ordinal());
        // Separate instances for renderer and editor, so each boolean column has two check boxes:
        // one drawn for every row and one used while editing.
        includeColumn.setCellRenderer(new BooleanColumnRenderer());
        includeColumn.setCellEditor(new BooleanColumnRenderer());

        final TableColumn foldInitialColumn = fConstructsSelectionTable.getColumnModel().getColumn(
                FoldConstructsTableColumn.FOLD_INITIALLY.ordinal());
        foldInitialColumn.setCellRenderer(new BooleanColumnRenderer());
        foldInitialColumn.setCellEditor(new BooleanColumnRenderer());

        final MJScrollPane theScrollPane = new MJScrollPane(fConstructsSelectionTable);
        theScrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
        theScrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        // The viewport background matches the table so the area below the last row shows the same
        // color.
        theScrollPane.getViewport().setBackground(fConstructsSelectionTable.getBackground());
        return theScrollPane;
    }
    
    /**
     * Acts as both renderer and editor: one MJCheckBox is reused for every cell this instance
     * paints or edits.
     */
    private class BooleanColumnRenderer extends DefaultCellEditor implements TableCellRenderer {
        private BooleanColumnRenderer() {
            super(new MJCheckBox());
            final JCheckBox checkBox = (JCheckBox) getComponent();
            checkBox.setHorizontalAlignment(SwingConstants.CENTER);
            // The border, which carries the focus highlight, is painted on every platform except
            // the Mac.
            checkBox.setBorderPainted(!PlatformInfo.isMacintosh());
            checkBox.setOpaque(true);
            // When an editor check box takes focus, fJustEdited is set and the table repainted so
            // rows keep focused colors although the table has lost focus.
            checkBox.addFocusListener(new FocusListener() {
                public void focusGained(FocusEvent e) {
                    fJustEdited = true;
                    fConstructsSelectionTable.repaint();
                }
                public void focusLost(FocusEvent e) {
                    // Empty
                }
            });
        }

        @Override
        public Component getTableCellEditorComponent(final JTable aTable,
                                                     final Object aValue,
                                                     final boolean aIsSelected,
                                                     final int aRow,
                                                     final int aColumn) {
            // Editing cells are drawn as selected and focused, so the editor shows FOCUS_BORDER;
            // the caller's selection flag is not used.
            return getTableCellRendererComponent(aTable, aValue, true, true, aRow, aColumn);
        }

        public Component getTableCellRendererComponent(final JTable aTable,
                                                       final Object aValue,
                                                       final boolean aIsSelected,
                                                       final boolean aHasFocus,
                                                       final int aRow,
                                                       final int aColumn) {
            final JCheckBox checkBox = (JCheckBox)this.getComponent();
            // A null value shows as unchecked.
            checkBox.setSelected(aValue != null && ((Boolean)aValue).booleanValue());
            checkBox.setBorder(aHasFocus ? FOCUS_BORDER : NO_FOCUS_BORDER);
            // Enabled state follows the model's editability for this cell, so fold-initially boxes
            // grey out in rows whose include box is cleared, and both columns grey out while
            // folding is off.
            checkBox.setEnabled(aTable.isCellEditable(aRow, aColumn));
            return checkBox;
        }
        
        /**
         * Sets this instance's shared check box; the next render call resets it per cell from
         * isCellEditable.
         */
        public void setBooleanColumnEnabled(boolean aEnableFold) {
            final JCheckBox checkBox = (JCheckBox) getComponent();
            checkBox.setEnabled(aEnableFold);
        }
    }
    
    /**
     * Reads the live master check box, so editability changes as soon as it is toggled, before
     * anything is committed.
     */
    private static boolean isFoldEnabledCurrently() {
        return sEnableMCodeFolding.isSelected();
    }

    private static void setRenderingColors(final Component aRenderer,  
            final JTable aTable, final int aRow, final boolean aFocused, final boolean aSelected) {
        
        // Three cases: selected and focused uses the selection colors, selected but unfocused uses
        // the unfocused selection colors, and otherwise the row's alternating list background with
        // the normal list foreground.
        if (aSelected) {
            if (aFocused) {
                aRenderer.setBackground(ListColorUtils.getItemSelectionBackground());
                aRenderer.setForeground(ListColorUtils.getItemSelectionForeground());
            }
            else {
                aRenderer.setBackground(ListColorUtils.getItemUnfocusedSelectionBackground());
                aRenderer.setForeground(ListColorUtils.getItemUnfocusedSelectionForeground());
            }
        }
        else {
            aRenderer.setBackground(ListColorUtils.getListAlternatingBackgroundColor(aTable,
                    aRow,
                    false,
                    aFocused));
            aRenderer.setForeground(ListColorUtils.getListForegroundColor(aTable, false, aFocused));
        }
    
    }

    private static MJPanel createCodeFoldsEnablePanel(final MJCheckBox aEnableCheckBox, 
            final boolean aSelected) {
        // Weight 1 and horizontal fill let the check box stretch across the row, anchored left,
        // with VGAP below and HGAP to the right.
        MJPanel theEnableFoldPanel = new MJPanel(new GridBagLayout());
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.gridheight = 1;
        gbc.gridwidth = 1;
        gbc.weightx = 1.0;
        gbc.weighty = 0.0;
        gbc.anchor = GridBagConstraints.WEST;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.insets = new Insets(0, 0, VGAP, HGAP);
        aEnableCheckBox.setText(EditorUtils.lookup("pref.codefolds.EnableCodeFolds.MLanguage"));
        aEnableCheckBox.setSelected(aSelected);
        theEnableFoldPanel.add(aEnableCheckBox, gbc);
        return theEnableFoldPanel;
    }

    /**
     * One FoldConstruct per MFoldType, ordered by preference table text with String.compareTo,
     * which is case-sensitive; this order becomes the table's row order.
     */
    private static List<FoldConstruct> createFoldConstructs() {
        final List<FoldConstruct> theFoldConstructs = new ArrayList<FoldConstruct>();
        final MFoldType[] theTableEntries = MFoldType.values();
        //sort for display by alphabetical order
        Arrays.sort(theTableEntries, new Comparator<MFoldType>() {
            @Override
            public int compare(MFoldType arg0, MFoldType arg1) {
                return arg0.getPrefTableEntry().compareTo(arg1.getPrefTableEntry());
            }
        });
        for (MFoldType theFold : theTableEntries) {
            theFoldConstructs.add(new FoldConstruct(theFold));
        }
        return theFoldConstructs;
    }
    
    /**
     * Method to create the preferences panel
     *
     * @return a MJPanel containing the preferences panel widget
     */
    /** The form the preferences dialog calls: the panel at the size of the dialog's panel area. */
    public static MJPanel createPrefsPanel() {
        // Delegates with a fixed 440 by 400 pixel preferred size, whose width also sets the
        // table's preferred viewport width.
        return createPrefsPanel(new Dimension(440, 400));
    }

    public static MJPanel createPrefsPanel(final Dimension aPrefDisplaySize) {
        // Each call builds a fresh panel from the current fold-type settings and replaces the
        // static reference, so commits and the master check box belong to the newest panel and
        // edits held in an earlier panel are dropped.
        if (sPrefsPanel != null)
            sPrefsPanel = null; // get rid of the old one
        sPrefsPanel = new EditorPrefsCodeFoldPanel(aPrefDisplaySize);
        sPrefsPanel.setName("EditorPrefsCodeFoldPanel");
        return sPrefsPanel;
    }

    /**
     * Method to commit Preference changes
     *
     * @param aCommit
     *            if true then commit changes, otherwise discard them
     */
    public static void commitPrefsChanges(boolean aCommit) {
        // Does nothing if no panel has been created yet.
        if (sPrefsPanel != null)
            sPrefsPanel.commitChanges(aCommit);
    }

    /**
     * With aCommit false nothing is written and the working copies are left as they are; with true
     * the master box goes to Prefs first, then each construct in table order.
     */
    private void commitChanges(boolean aCommit) {
        if (aCommit) {
            Prefs.setBooleanPref(PREF_FOLD_ENABLE, sEnableMCodeFolding.isSelected());
            for (FoldConstruct theFoldConstruct : fFoldConstructs) {
                theFoldConstruct.commitChanges();
            }
        }
    }

    public static String[] getHelpInfo() {
        // Returns the help map file name for the MATLAB environment followed by the topic id for
        // this page.
        return new String[] { MLHelpServices.getMapfileName("matlab",
                                                            "matlab_env"),
                              "matlab_editor_codefolding_prefs" };
    }

}
