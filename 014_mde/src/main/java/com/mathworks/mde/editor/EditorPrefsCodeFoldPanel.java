/*
 * Shows and saves the editor's code-folding preferences: one checkbox turns folding on or off, and
 * a table lists foldable constructs with an "include" and a "fold initially" checkbox for each.
 * createPrefsPanel builds a new panel and keeps it in a static field. The table model reads,
 * writes and checks editability of each cell through the FoldConstructsTableColumn constants,
 * which act on in-memory FoldConstruct rows. The renderers grey out cells that are not editable,
 * and toggling the enable checkbox forces a repaint. Edits stay in the rows until
 * commitPrefsChanges(true) writes them to Prefs.
 */
package com.mathworks.mde.editor;

import com.mathworks.mlservices.MLHelpServices;
import com.mathworks.mwswing.MGridLayout;
import com.mathworks.mwswing.MJCheckBox;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJMultilineLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJScrollPane;
import com.mathworks.mwswing.MJTable;
import com.mathworks.mwswing.table.ListColorUtils;
import com.mathworks.services.Prefs;
import com.mathworks.widgets.text.EditorPrefsAccessor;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.DefaultCellEditor;
import javax.swing.JCheckBox;
import javax.swing.JTable;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

public class EditorPrefsCodeFoldPanel extends MJPanel {
    /**
     * The panel that commitPrefsChanges writes from; each call to createPrefsPanel replaces it.
     */
    private static EditorPrefsCodeFoldPanel sPrefsPanel = null;
    /**
     * Static so that isFoldEnabledCurrently, which the column enum constants call, can read it
     * without a panel reference; createMPanel reassigns it for each new panel.
     */
    private static MJCheckBox sEnableMCodeFolding = null;

    /**
     * Key of the single card placed in, and shown by, the CardLayout.
     */
    private static final String M = "M";
    private static final int VGAP = 4;
    private static final int HGAP = 5;

    /**
     * The table and model are created in createMFoldConstructsScrollPane and used later by the
     * enable-checkbox listener.
     */
    private MJTable constructsSelectionTable;
    private FoldConstructsTableModel constructsSelectionTableModel;
    private Dimension prefDisplaySize;
    /**
     * The same list object the table model holds, so cell edits change the rows that commitChanges
     * saves.
     */
    private List<FoldConstruct> foldConstructs;

    private static final int FUNCTION_FOLDCONSTRUCT_ID = 0;
    private static final int FUNCTIONHELP_FOLDCONSTRUCT_ID = 1;
    private static final int CELLPAD_FOLDCONSTRUCT_ID = 2;

    public static final String PREF_FOLD_ENABLE = "Editorcode-folding-enable";
    public static final String PREF_FOLD_MFUNCTION = "EditormFunctionFoldConstruct";
    public static final String PREF_FOLD_MFUNCTIONHELP = "EditormFunctionHelpFoldConstruct";
    public static final String PREF_FOLD_MCELLPAD = "EditormCellFoldConstruct";
    public static final String PREF_MFUNCTIONFOLD_COLLAPSE_FILEOPEN = "EditormFunctionFoldCollapseFileOpen";
    public static final String PREF_MFUNCTIONHELPFOLD_COLLAPSE_FILEOPEN = "EditormFunctionHelpFoldCollapseFileOpen";
    public static final String PREF_MCELLPADFOLD_COLLAPSE_FILEOPEN = "EditormCellFoldCollapseFileOpen";

    /**
     * createMPanel must run before registerListeners, because it assigns sEnableMCodeFolding and
     * the table fields that the listener setup and listener dereference.
     */
    private EditorPrefsCodeFoldPanel(final Dimension displaySize) {
        prefDisplaySize = displaySize;
        setPreferredSize(prefDisplaySize);

        // A one-cell grid, so the card panel added below fills the whole panel.
        MGridLayout mgl = new MGridLayout(1, 1, 0, 0, 131072);
        setLayout(mgl);

        final CardLayout cardLayout = new CardLayout();
        final MJPanel langSelPanel = new MJPanel(cardLayout);
        langSelPanel.add(createMPanel(), M);
        cardLayout.show(langSelPanel, M);
        add(langSelPanel);

        registerListeners();
    }

    private void registerListeners() {
        // Attached to the checkbox this panel just created, so each new panel gets its own
        // listener.
        sEnableMCodeFolding.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent e) {
                //Need to fire event to force the cells to be in proper state (enabled/disabled). The Checkbox Renderers take care of enabling and
                //disabling. Fire event to notify the table model listeners to update the cell states.
                boolean isFoldingEnabled = false;
                // Same as taking isSelected() directly; the value goes to both boolean column
                // renderers.
                if (sEnableMCodeFolding.isSelected()) {
                    isFoldingEnabled = true;
                }
                ((BooleanColumnRenderer)constructsSelectionTable.getColumnModel().getColumn(FoldConstructsTableColumn.FOLD_INITIALLY.getColumnId()).getCellRenderer()).setBooleanColumnEnabled(isFoldingEnabled);
                ((BooleanColumnRenderer)constructsSelectionTable.getColumnModel().getColumn(FoldConstructsTableColumn.INCLUDE.getColumnId()).getCellRenderer()).setBooleanColumnEnabled(isFoldingEnabled);
                // A full data-change event makes the table repaint every cell, so each renderer
                // calls isCellEditable again and picks up the new result of
                // isFoldEnabledCurrently.
                constructsSelectionTableModel.fireTableDataChanged();
            }
        });
    }

    /*
     * Creates the top panel which allows the user to enable code folding for M and to select the foldable constructs.
     */
    private MJPanel createMPanel() {
        // Adds two children below: the enable checkbox panel first, then the header-and-table
        // panel.
        final MJPanel mPanel = new MJPanel(new MGridLayout(3, 1, HGAP, VGAP, 131072));

        // A fresh checkbox for each panel, replacing the static reference held by any earlier
        // panel.
        sEnableMCodeFolding = new MJCheckBox();
        sEnableMCodeFolding.setName("MCodeFolding");

        // The checkbox starts from the currently stored folding-enabled preference.
        final MJPanel enableMCodeFoldingPanel = createCodeFoldsEnablePanel(sEnableMCodeFolding, EditorPrefsAccessor.isCodeFoldingEnabled());

        final MJPanel outerPanel = new MJPanel(new BorderLayout());
        final MJMultilineLabel constructsSelectionTableHeaderDesc = createConstructsLabel();
        // Also builds the table model and renderers; the listener registered after this depends on
        // them.
        final MJScrollPane constructsSelectionTableScrollPane = createMFoldConstructsScrollPane();
        outerPanel.add(constructsSelectionTableHeaderDesc, BorderLayout.NORTH);
        outerPanel.add(constructsSelectionTableScrollPane, BorderLayout.CENTER);

        mPanel.add(enableMCodeFoldingPanel);
        mPanel.add(outerPanel);
        return mPanel;
    }

    private MJMultilineLabel createConstructsLabel() {
        // Uses the same localized text for the visible label and for its accessible name.
        final MJMultilineLabel header = new MJMultilineLabel(EditorUtils.lookup("pref.codefolds.ConstructSelectionHeaderInfo"), true);
        header.setBorder(new EmptyBorder(0, 0, 0, 0));
        header.setName("LangConstructDescriptionLabel");
        header.getAccessibleContext().setAccessibleName(EditorUtils.lookup("pref.codefolds.ConstructSelectionHeaderInfo"));
        return header;
    }

    private void recreateFoldConstructs() {
        foldConstructs = createFoldConstructs();
    }

    private MJScrollPane createMFoldConstructsScrollPane() {

        // Rows are rebuilt from the current preference values each time a panel is created, so
        // unsaved edits in an earlier panel are not carried over.
        foldConstructs = createFoldConstructs();
        // values() returns the constants in declaration order, and getColumnAt indexes that array
        // by table position. getColumnId is used as a view index below, so each constant's id has
        // to equal its position: 0, 1, 2.
        constructsSelectionTableModel = new FoldConstructsTableModel(foldConstructs, FoldConstructsTableColumn.values());
        constructsSelectionTable = new MJTable(constructsSelectionTableModel);
        constructsSelectionTable.setName("LanguageConstructsTable");
        // With selection turned off, clicks only toggle the checkbox editors and do not highlight
        // rows.
        constructsSelectionTable.setRowSelectionAllowed(false);
        constructsSelectionTable.setColumnSelectionAllowed(false);
        constructsSelectionTable.setCellSelectionEnabled(false);
        constructsSelectionTable.setShowGrid(false);
        constructsSelectionTable.setCellViewerEnabled(true);
        // The viewport is as wide as the panel's requested size and 60 pixels high; the scroll
        // pane adds bars when the content does not fit.
        constructsSelectionTable.setPreferredScrollableViewportSize(new Dimension(prefDisplaySize.width, 60));
        constructsSelectionTable.getAccessibleContext().setAccessibleName(EditorUtils.lookup("pref.codefolds.ConstructSelectionTableAcessibleName"));

        // The cast assumes the header's default renderer is a DefaultTableCellRenderer; otherwise
        // it throws ClassCastException.
        final DefaultTableCellRenderer defaultRenderer = (DefaultTableCellRenderer)(constructsSelectionTable.getTableHeader().getDefaultRenderer());
        defaultRenderer.setHorizontalAlignment(SwingConstants.LEFT);

        TableColumn column = constructsSelectionTable.getColumnModel().getColumn(FoldConstructsTableColumn.LANGUAGE_CONSTRUCT.getColumnId());
        // 200 is both the preferred and the starting width, so the name column is wider than the
        // two checkbox columns.
        column.setCellRenderer(new ConstructNameColumnRenderer());
        column.setPreferredWidth(200);
        column.setWidth(200);

        // Each boolean column gets its own renderer instance, and the enable listener casts each
        // one back to BooleanColumnRenderer.
        column = constructsSelectionTable.getColumnModel().getColumn(FoldConstructsTableColumn.INCLUDE.getColumnId());
        column.setCellRenderer(new BooleanColumnRenderer());
        column.setCellEditor(new BooleanColumnEditor());

        column = constructsSelectionTable.getColumnModel().getColumn(FoldConstructsTableColumn.FOLD_INITIALLY.getColumnId());
        column.setCellRenderer(new BooleanColumnRenderer());
        column.setCellEditor(new BooleanColumnEditor());

        final MJScrollPane scrollPane = new MJScrollPane(constructsSelectionTable);
        scrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
        scrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        // Gives the empty viewport area below the rows the same background as the table.
        scrollPane.getViewport().setBackground(constructsSelectionTable.getBackground());
        return scrollPane;
    }

    /**
     * Works only after createMPanel has assigned the checkbox; the INCLUDE and FOLD_INITIALLY
     * editability checks call this on every render.
     */
    private static boolean isFoldEnabledCurrently() {
        return sEnableMCodeFolding.isSelected();

    }

    /**
     * Builds two rows, function (id 0) and function help (id 1), each seeded with its stored
     * include and collapse-on-open values and carrying the preference keys commitChanges writes
     * to.
     */
    private List<FoldConstruct> createFoldConstructs() {
        final ArrayList<FoldConstruct> foldConstructs = new ArrayList<FoldConstruct>();
        // The two spaces are prepended to each construct's display name and show as an indent in
        // the name column.
        final String buffer = "  ";
        foldConstructs.add(new FoldConstruct(buffer + EditorUtils.lookup("pref.codefolds.MFunction"),
                                             EditorPrefsAccessor.getMFunctionFoldConstruct(),
                                             EditorPrefsAccessor.getMFunctionFoldCollapseFileOpen(),
                                             PREF_FOLD_MFUNCTION,
                                             PREF_MFUNCTIONFOLD_COLLAPSE_FILEOPEN,
                                             FUNCTION_FOLDCONSTRUCT_ID));

        foldConstructs.add(new FoldConstruct(buffer + EditorUtils.lookup("pref.codefolds.MHelp"),
                                             EditorPrefsAccessor.getMFunctionHelpFoldConstruct(),
                                             EditorPrefsAccessor.getMFunctionHelpFoldCollapseFileOpen(),
                                             PREF_FOLD_MFUNCTIONHELP,
                                             PREF_MFUNCTIONHELPFOLD_COLLAPSE_FILEOPEN,
                                             FUNCTIONHELP_FOLDCONSTRUCT_ID));

        return foldConstructs;
    }

    /**
     * isEnabled becomes the checkbox's initial selected state.
     */
    private MJPanel createCodeFoldsEnablePanel(final MJCheckBox enableCheckBox, final boolean isEnabled) {
        final MJPanel enablePanel = new MJPanel(new GridBagLayout());
        final GridBagConstraints gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.gridheight = 1;
        gbc.gridwidth = 1;
        // weightx 1 with horizontal fill stretches the checkbox across the panel, anchored to the
        // left; insets leave 4 pixels below it and 5 to its right.
        gbc.weightx = 1.0;
        gbc.weighty = 0.0;
        gbc.anchor = GridBagConstraints.WEST;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.insets = new Insets(0, 0, VGAP, HGAP);

        enableCheckBox.setText(EditorUtils.lookup("pref.codefolds.EnableCodeFolds.MLanguage"));
        enableCheckBox.setSelected(isEnabled);
        enablePanel.add(enableCheckBox, gbc);
        return enablePanel;
    }


    /**
     * One label is reused for every cell in the name column, so each call resets its text and
     * colors.
     */
    private static class ConstructNameColumnRenderer extends MJLabel implements TableCellRenderer{

        ConstructNameColumnRenderer() {
            setBorder(BorderFactory.createEmptyBorder());
        }

        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
             // The value is the String from LANGUAGE_CONSTRUCT.getValueOf.
             setText((String) value);
             setForeground(ListColorUtils.getListForegroundColor(table, isSelected, hasFocus()));
             // The background alternates by row index and changes when the cell is selected.
             setBackground(ListColorUtils.getListAlternatingBackgroundColor(table, row, isSelected, hasFocus()));

             return this;
        }

        public void setConstructColumnEnabled(boolean isEnabled) {
            setEnabled(isEnabled);
        }
    }

    /**
     * One checkbox instance paints every cell of its column. Its checked and enabled state is
     * reset on each call, so nothing carries over from one row to the next.
     */
    private static class BooleanColumnRenderer extends MJCheckBox implements TableCellRenderer {

        BooleanColumnRenderer() {
            setBorder(BorderFactory.createEmptyBorder());
            setHorizontalAlignment(SwingConstants.CENTER);
        }

        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
            setForeground(ListColorUtils.getListForegroundColor(table, isSelected, hasFocus()));
            setBackground(ListColorUtils.getListAlternatingBackgroundColor(table, row, isSelected, hasFocus()));

            // Null or false shows as unchecked.
            setSelected((value != null && ((Boolean)value).booleanValue()));

            //Update the enabled property based on whether its editable
            if (table.isCellEditable(row, column)) {
                setEnabled(true);
            } else {
                // Example: folding on, and a row whose include value is false; FOLD_INITIALLY
                // reports that cell as not editable, so its checkbox is painted greyed out.
                setEnabled(false);
            }
            return this;
        }

        /**
         * Any value set here is overwritten on the next render by the editability check in
         * getTableCellRendererComponent.
         */
        public void setBooleanColumnEnabled(boolean isEnabled) {
            setEnabled(isEnabled);
        }
    }

    /**
     * DefaultCellEditor with a checkbox stops editing on each click and hands the Boolean to the
     * model's setValueAt.
     */
    private static class BooleanColumnEditor extends DefaultCellEditor {
        BooleanColumnEditor() {
            super(new MJCheckBox());
            ((JCheckBox)getComponent()).setBorder(BorderFactory.createEmptyBorder());
            ((JCheckBox)getComponent()).setHorizontalAlignment(SwingConstants.CENTER);
        }
        @Override
        public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
            // The superclass sets the checkbox from the value; this override then applies row
            // colors so the editor matches the renderer.
            final JCheckBox checkBox = (JCheckBox)super.getTableCellEditorComponent(table, value, isSelected, row,
                                                                                    column);
            checkBox.setForeground(ListColorUtils.getListForegroundColor(table, isSelected, table.hasFocus()));
            checkBox.setBackground(ListColorUtils.getListAlternatingBackgroundColor(table, row, isSelected, table.hasFocus()));
            // Null is treated as unchecked, as in the renderer.
            checkBox.setSelected((value != null && ((Boolean)value).booleanValue()));
            return checkBox;
        }
    }

    /**
     * Per-column behavior the table model delegates to: the cell value, the column type, how a
     * written value is applied, and whether a cell may be edited. The type parameter is named
     * FoldConstruct, and the enum below binds it to the FoldConstruct class.
     */
    private interface ColumnDescriptor<FoldConstruct> {
        public Object getValueOf(FoldConstruct rowModel);
        public Class getColumnClass();
        public void setValue(FoldConstruct rowModel, Object value);
        public boolean isEditable(FoldConstruct rowModel);
    }

    /**
     * Each constant defines one table column; its columnId must match its declaration position,
     * because the model indexes values() by position.
     */
    private enum FoldConstructsTableColumn implements ColumnDescriptor<FoldConstruct>{
        /**
         * The localized header text is looked up once, when the enum class is initialized.
         */
        LANGUAGE_CONSTRUCT(0, EditorUtils.lookup("pref.codefolds.LanguageConstruct")){
            public Object getValueOf(FoldConstruct rowModel){
                return rowModel.getConstructName();
            }

            public Class getColumnClass(){
                return String.class;
            }

            // The name column is read-only, so writes are ignored.
            public void setValue(FoldConstruct rowModel, Object value){
                return;
            }

            public boolean isEditable(FoldConstruct rowModel){
                return false;
            }
        },

        INCLUDE(1, EditorUtils.lookup("pref.codefolds.IncludeForFolding")) {
            public Object getValueOf(FoldConstruct rowModel) {
                return rowModel.isIncludeConstruct();
            }

            public Class getColumnClass() {
                return Boolean.class;
            }

            // Null writes are ignored; any other value is cast to Boolean.
            public void setValue(FoldConstruct rowModel, Object value) {
                if (value != null) {
                    rowModel.setIncludeConstruct(((Boolean)value).booleanValue());
                }
            }

            // Editable only while the enable checkbox is checked, for every row.
            public boolean isEditable(FoldConstruct rowModel) {
                return isFoldEnabledCurrently();
            }
        },

        FOLD_INITIALLY(2, EditorUtils.lookup("pref.codefolds.InitialFoldCollapse")) {
            public Object getValueOf(FoldConstruct rowModel) {
                return rowModel.isFoldInitially();
            }

            public Class getColumnClass() {
                return Boolean.class;
            }

            public void setValue(FoldConstruct rowModel, Object value) {
                if(value != null) {
                    rowModel.setFoldInitially(((Boolean)value).booleanValue());
                }
            }

            public boolean isEditable(FoldConstruct rowModel) {
                // Both conditions must hold. For example, with folding enabled and include
                // unchecked, this returns false, so the collapse box cannot be checked for a
                // construct that is not folded.
                return isFoldEnabledCurrently() && rowModel.isIncludeConstruct();
            }
        };

        private int columnId;
        private String columnName;

        FoldConstructsTableColumn(int columnId, String columnName) {
            this.columnId = columnId;
            this.columnName = columnName;
        }

        public int getColumnId() {
            return columnId;
        }

        public String getColumnName() {
            return this.columnName;
        }
    }

    /**
     * An inner class, not static, with no other per-panel state; all cell logic comes from the
     * column constants.
     */
    private class FoldConstructsTableModel extends AbstractTableModel{
        private List<FoldConstruct> rowModels;
        private FoldConstructsTableColumn[] tableColumns;

        FoldConstructsTableModel(final List<FoldConstruct> rowModels, final FoldConstructsTableColumn[] tableColumns) {
            this.rowModels = rowModels;
            this.tableColumns = tableColumns;
        }

        /**
         * No bounds check: an index beyond the column array throws ArrayIndexOutOfBoundsException.
         */
        private FoldConstructsTableColumn getColumnAt(final int columnIndex) {
            return tableColumns[columnIndex];
        }

        public int getRowCount() {
            // Returns the size of the shared foldConstructs list, which is 2 as built.
            return (rowModels != null)? rowModels.size() : -1;
        }

        public int getColumnCount() {
            return (tableColumns != null)? tableColumns.length: -1;
        }

        public Object getValueAt(int rowIndex, int columnIndex) {
            return getColumnAt(columnIndex).getValueOf(rowModels.get(rowIndex));
        }

        public String getColumnName(int columnIndex) {
            return getColumnAt(columnIndex).getColumnName();
        }

        public Class getColumnClass(int columnIndex) {
            return getColumnAt(columnIndex).getColumnClass();
        }

        public boolean isCellEditable(int rowIndex, int columnIndex) {
            // Delegates to the column constant, which may read the static enable checkbox and the
            // row's include flag.
            return getColumnAt(columnIndex).isEditable(rowModels.get(rowIndex));
        }

        public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
            // Passes the editor's value to the column constant, which changes the shared
            // FoldConstruct row.
            getColumnAt(columnIndex).setValue(rowModels.get(rowIndex), aValue);
            // Repaints the whole row, not just one cell: unchecking include also clears
            // foldInitially and makes the FOLD_INITIALLY cell read-only.
            fireTableRowsUpdated(rowIndex, rowIndex);
        }
    }

    /**
     * One table row: the edited include and collapse values, plus the two preference keys
     * commitChanges saves them under.
     */
    private static class FoldConstruct {
        private String constructName;
        private boolean includeConstruct;
        private boolean foldInitially;
        private String includePrefName;
        private String foldInitiallyPrefName;
        private int id;

        FoldConstruct(String constructName, boolean includeConstruct, boolean foldInitially, String includePrefName, String foldInitiallyPrefName, int id) {
            this.constructName = constructName;
            this.includeConstruct = includeConstruct;
            this.foldInitially = foldInitially;
            this.includePrefName = includePrefName;
            this.foldInitiallyPrefName = foldInitiallyPrefName;
            this.id = id;
        }

        public int getId(){
            return id;
        }

        public String getConstructName() {
            return constructName;
        }

        public boolean isIncludeConstruct() {
            return includeConstruct;
        }

        public void setIncludeConstruct(boolean incCons) {
            // For example, include true and foldInitially true: unchecking include makes both
            // false, and checking include again leaves foldInitially false.
            includeConstruct = incCons;

            // A construct that is not included for folding is not folded initially either.
            if (!includeConstruct) {
                setFoldInitially(false);
            }
        }

        public boolean isFoldInitially() {
            return foldInitially;
        }

        /**
         * Does not check includeConstruct; the rule that a construct must be included before it
         * can fold initially is enforced only through FOLD_INITIALLY.isEditable.
         */
        public void setFoldInitially(boolean foldInit) {
            foldInitially = foldInit;
        }

        public String getIncludePrefName() {
            return includePrefName;
        }

        public String getFoldInitiallyPrefName() {
            return foldInitiallyPrefName;
        }
    }

    /**
     * Always builds a new panel, which then becomes the one commitPrefsChanges saves.
     */
    public static MJPanel createPrefsPanel(Dimension displaySize) {
        if (sPrefsPanel != null) {
            sPrefsPanel = null;
        }
        sPrefsPanel = new EditorPrefsCodeFoldPanel(displaySize);
        sPrefsPanel.setName("EditorPrefsCodeFoldPanel");
        return sPrefsPanel;
    }

    /**
     * Does nothing if no panel has been created yet.
     */
    public static void commitPrefsChanges(boolean saveValues) {
        if (sPrefsPanel != null) {
            sPrefsPanel.commitChanges(saveValues);
        }
    }

    private void commitChanges(final boolean saveValues) {
        // With saveValues false nothing is written; the edited rows are dropped when the next
        // panel rebuilds them from Prefs.
        if (saveValues) {
            //Committing changes to prefs
            Prefs.setBooleanPref(PREF_FOLD_ENABLE, sEnableMCodeFolding.isSelected());
            // Now foldConstructs - for each, store the including and initial fold prefs
            for (FoldConstruct fc : foldConstructs) {
                // For each row, the include and collapse values go under that row's own keys; with
                // two rows this write and the enable write store five preferences in total.
                Prefs.setBooleanPref(fc.getIncludePrefName(), fc.isIncludeConstruct());
                Prefs.setBooleanPref(fc.getFoldInitiallyPrefName(), fc.isFoldInitially());
            }
        }
    }

    /**
     * Returns a two-element array: the help map file name from MLHelpServices, then the topic id
     * for this page.
     */
    public static String[] getHelpInfo() {
        final String[] helpInfo = new String[2];
        helpInfo[0] = MLHelpServices.getMapfileName("matlab", "matlab_env");
        helpInfo[1] = "matlab_editor_codefolding_prefs";
        return helpInfo;
    }
}
