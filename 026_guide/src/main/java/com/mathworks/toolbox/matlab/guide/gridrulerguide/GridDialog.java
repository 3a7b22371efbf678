/*
 * Panel for the Grid and Rulers dialog that shows and edits a layout area's ruler visibility,
 * guide and grid visibility, grid width and snap-to-grid setting. Each control change is applied
 * to the rulers and grid at once through itemStateChanged. updateState copies the current settings
 * into the snapshot fields and syncs the controls, so it must run before the dialog is shown.
 * Cancel restores those snapshots and OK just hides the window. The panel registers as a grid
 * target so that snap changes made elsewhere update its checkbox.
 */
package com.mathworks.toolbox.matlab.guide.gridrulerguide;

import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.factories.Borders;
import com.jgoodies.forms.factories.ButtonBarFactory;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJCheckBox;
import com.mathworks.mwswing.MJComboBox;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.toolbox.matlab.guide.LayoutArea;
import com.mathworks.toolbox.matlab.guide.ResourceManager;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.ItemSelectable;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * Controls activities in the Grid and Rulers dialog box
 */

public final class GridDialog extends MJPanel implements ActionListener, ItemListener, LayoutGridTarget {

    /**
     * Localized dialog title, used here only as this panel's component name.
     */
    private static final String GRID_DLG_WIND_TITLE = ResourceManager.getString("frame.grid_and_rulers");

    private LayoutArea fLayoutArea;

    private LayoutRuler fHRuler;
    private LayoutRuler fVRuler;

    private MJCheckBox fShowGridCB;
    private MJCheckBox fSnapGridCB;
    private MJCheckBox fShowRulersCB;
    private MJCheckBox fShowGuidesCB;
    private MJComboBox fGridPopup;

    /**
     * Snapshot fields filled by updateState and read by the Cancel branch to undo live changes;
     * until updateState runs they hold the defaults false and 0.
     */
    private boolean fShowRulersState;
    private boolean fShowGridState;
    private boolean fShowGuidesState;

    /**
     * Grid width snapshot, taken from the horizontal ruler and not from the grid.
     */
    private int fGridWidthState;
    private boolean fSnapGridState;

    public GridDialog(LayoutArea layoutArea) {
        fLayoutArea = layoutArea;
        fHRuler = fLayoutArea.getHRuler();
        fVRuler = fLayoutArea.getVRuler();

        setLayout(new BorderLayout());

        String cancelStr = ResourceManager.getString("button.cancel");
        MJButton cancelBtn = new MJButton(cancelStr);
        cancelBtn.setName(cancelStr);
        cancelBtn.addActionListener(this);
        cancelBtn.setActionCommand("Cancel");

        String okStr = ResourceManager.getString("button.ok");
        MJButton okBtn = new MJButton(okStr);
        okBtn.setName(okStr);
        okBtn.addActionListener(this);
        okBtn.setActionCommand("OK");

        JPanel buttonPanel = ButtonBarFactory.buildOKCancelBar(okBtn, cancelBtn);
        buttonPanel.setBorder(Borders.createEmptyBorder("0dlu, 0dlu, 4dlu, 4dlu"));
        add(buttonPanel, BorderLayout.SOUTH);

        String showRulersStr = ResourceManager.getString("checkbox.show_rulers");
        fShowRulersCB = new MJCheckBox(showRulersStr);
        fShowRulersCB.setName(showRulersStr);
        fShowRulersCB.addItemListener(this);
        String showGuidesStr = ResourceManager.getString("checkbox.show_guides");
        fShowGuidesCB = new MJCheckBox(showGuidesStr);
        fShowGuidesCB.setName(showGuidesStr);
        fShowGuidesCB.addItemListener(this);
        String showGridStr = ResourceManager.getString("checkbox.show_grid");
        fShowGridCB = new MJCheckBox(showGridStr);
        fShowGridCB.setName(showGridStr);
        fShowGridCB.addItemListener(this);
        String gridSizeStr = ResourceManager.getString("label.grid_size");
        MJLabel gridWidthLabel = new MJLabel(gridSizeStr);
        fGridPopup = new MJComboBox();
        fGridPopup.setName(gridSizeStr);
        // The model is installed and the initial width selected before the item listener is added,
        // so this first selection never reaches itemStateChanged.
        buildPopup();
        setSelectedGridWidth(fLayoutArea.getGrid().getGridWidth());
        fGridPopup.addItemListener(this);
        String snapToGridStr = ResourceManager.getString("checkbox.snap_to_grid");
        fSnapGridCB = new MJCheckBox(snapToGridStr);
        fSnapGridCB.setName(snapToGridStr);
        fSnapGridCB.addItemListener(this);

        setName(GRID_DLG_WIND_TITLE);
        setMinimumSize(new Dimension(300, 200));

        // Columns are an 8dlu margin, a label column, a 4dlu gap, a control column and an 8dlu
        // margin. Rows alternate preferred-height rows with 4dlu gaps, so components go in rows 1,
        // 3, 5, 7 and 9, and the checkboxes span columns 2 to 4.
        FormLayout layout = new FormLayout(
                    "8dlu, p, 4dlu, p, 8dlu",
                "p, 4dlu, p, 4dlu, p, 4dlu, p, 4dlu, p");

        PanelBuilder builder = new PanelBuilder(layout);
        CellConstraints constraints = new CellConstraints();

        builder.add(fShowRulersCB, constraints.xyw(2, 1, 3));
        builder.add(fShowGuidesCB, constraints.xyw(2, 3, 3));
        builder.add(fShowGridCB,   constraints.xyw(2, 5, 3));
        builder.add(gridWidthLabel,constraints.xy (2, 7));
        builder.add(fGridPopup,    constraints.xy (4, 7));
        builder.add(fSnapGridCB,   constraints.xyw(2, 9, 3));

        builder.setDefaultDialogBorder();

        add(builder.getPanel(), BorderLayout.CENTER);

        /* Register for snap to grid changes */
        fLayoutArea.getGrid().addLayoutGridTarget(this);
    }

    /**
     * Takes the snapshot that Cancel restores and pushes it into the controls. Ruler visibility is
     * read from the horizontal ruler only, because itemStateChanged always sets both rulers
     * together.
     */
    public void updateState() {

        fShowRulersState = fHRuler.getRulerState();
        fShowRulersCB.setSelected(fShowRulersState);

        fShowGridState = fLayoutArea.getGrid().getShowGrid();
        fShowGridCB.setSelected(fShowGridState);

        fShowGuidesState = fLayoutArea.getGrid().getShowGuides();
        fShowGuidesCB.setSelected(fShowGuidesState);

        fGridWidthState = fHRuler.getGridWidth();
        setSelectedGridWidth(fGridWidthState);

        fSnapGridState = fLayoutArea.getGrid().getSnapToGrid();
        fSnapGridCB.setSelected(fSnapGridState);

        fShowRulersCB.requestFocusInWindow();

    }

    /**
     * Selects the combo entry whose text equals the width, or leaves the selection unchanged if
     * there is none. For example, 30 selects "30", but 25 matches no entry and is ignored.
     */
    private void setSelectedGridWidth(int width) {
        String newItem = String.valueOf(width);
        DefaultComboBoxModel model = (DefaultComboBoxModel)fGridPopup.getModel();

        if (model.getIndexOf(newItem) >= 0){
            model.setSelectedItem(newItem);
        }
    }

    private void buildPopup() {

        // Entry i holds (i+1)*10, and itemStateChanged depends on this to turn the selected index
        // back into a width.
        String[] gridSizes = {"10", "20", "30", "40", "50", "60", "70", "80", "90", "100", "110", "120", "130", "140", "150", "160", "170", "180", "190", "200"};
        DefaultComboBoxModel model = new DefaultComboBoxModel(gridSizes);
        fGridPopup.setModel(model);
    }

    public void itemStateChanged(ItemEvent e) {
        // Events fired while the panel is hidden, such as those from setSelected calls before it
        // is shown, are not written back to the layout area.
        if (!isVisible()) {
            return;
        }


        ItemSelectable selectable = e.getItemSelectable();

        if (selectable instanceof MJCheckBox) {
            MJCheckBox checkBox = (MJCheckBox)selectable;

            if (checkBox == fShowRulersCB) {
                fHRuler.setRulerState(fShowRulersCB.isSelected());
                fVRuler.setRulerState(fShowRulersCB.isSelected());
                // A ruler visibility change resizes the scroller instead of only repainting,
                // matching the Cancel branch.
                fLayoutArea.resizeScroller();
            } else if (checkBox == fShowGridCB) {
                fLayoutArea.getGrid().setShowGrid(fShowGridCB.isSelected());
                fLayoutArea.repaint(2L);
            } else if (checkBox == fShowGuidesCB) {
                fLayoutArea.getGrid().setShowGuides(fShowGuidesCB.isSelected());
                fLayoutArea.repaint(2L);
            } else if (checkBox == fSnapGridCB) {
                fLayoutArea.getGrid().setSnapToGrid(fSnapGridCB.isSelected());
            }
        } else if (selectable instanceof MJComboBox) {

            // Derives the width from the index rather than parsing the item. For example, index 2
            // gives (2+1)*10 = 30. The combo fires both a deselect and a select event, and neither
            // is filtered here, so the same width is applied twice.
            int width = (fGridPopup.getSelectedIndex() + 1) * 10;

            fHRuler.setGridWidth(width);
            fVRuler.setGridWidth(width);
            fLayoutArea.getGrid().setGridWidth(width);
            fLayoutArea.repaint(2L);
            fHRuler.repaint(2L);
            fVRuler.repaint(2L);
        }
    }


    /**
     * OK keeps the changes already applied live and only hides the window. Cancel hides it and
     * then restores the snapshot.
     */
    public void actionPerformed(ActionEvent event) {
        String which = event.getActionCommand();


        if (which.equals("OK")) {
            SwingUtilities.windowForComponent(this).setVisible(false);
        } else if (which.equals("Cancel")) {
            SwingUtilities.windowForComponent(this).setVisible(false);
            boolean redrawGridDots = false;
            boolean redrawRulers = false;
            boolean resizeScroller = false;

            // Each setting is compared with its snapshot and reset only if it differs, and a flag
            // records what needs redrawing. Ruler and width state are compared against the
            // horizontal ruler.
            if (fShowRulersState != fHRuler.getRulerState()) {
                fHRuler.setRulerState(fShowRulersState);
                fVRuler.setRulerState(fShowRulersState);
                resizeScroller = true;
            }

            if (fShowGridState != fLayoutArea.getGrid().getShowGrid()) {
                fLayoutArea.getGrid().setShowGrid(fShowGridState);
                redrawGridDots = true;
            }

            if (fShowGuidesState != fLayoutArea.getGrid().getShowGuides()) {
                fLayoutArea.getGrid().setShowGuides(fShowGuidesState);
                redrawGridDots = true;
            }

            // A grid width change touches both rulers and the grid, so both the layout area and
            // the rulers need repainting.
            if (fGridWidthState != fHRuler.getGridWidth()) {
                fHRuler.setGridWidth(fGridWidthState);
                fVRuler.setGridWidth(fGridWidthState);
                fLayoutArea.getGrid().setGridWidth(fGridWidthState);
                redrawGridDots = true;
                redrawRulers = true;
            }

            // Snap-to-grid has no visual effect, so restoring it sets no redraw flag.
            if (fSnapGridState != fLayoutArea.getGrid().getSnapToGrid()) {
                fLayoutArea.getGrid().setSnapToGrid(fSnapGridState);
            }

            // When the scroller is resized no repaint is issued here; otherwise only the parts
            // whose settings changed are repainted.
            if (resizeScroller) {
                fLayoutArea.resizeScroller();
            } else {
                if (redrawGridDots) {
                    fLayoutArea.repaint(2L);
                }
                if (redrawRulers) {
                    fHRuler.repaint(2L);
                    fVRuler.repaint(2L);
                }
            }
        }
    }


    /**
     * Called through LayoutGridTarget when the grid's snap setting changes, keeping the checkbox
     * in step. While the panel is visible, this setSelected can reach itemStateChanged, which sets
     * the same value back on the grid.
     */
    public void snapToGridChanged(boolean isSnapToGrid) {
        fSnapGridCB.setSelected(isSnapToGrid);
    }
}
