package com.mathworks.page.plottool.propertyeditor.panels;

import com.mathworks.beans.EnumPair;
import com.mathworks.mlwidgets.graphics.ColorPicker;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.page.plottool.propertyeditor.PropertyEditorResources;
import com.mathworks.page.plottool.propertyeditor.controls.ColorControl;
import com.mathworks.page.plottool.propertyeditor.controls.ComboControl;
import com.mathworks.page.plottool.propertyeditor.controls.TextControl;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.event.CellEditorListener;

/**
 * Property panel for a UI panel. Title, title position and colors sit in columns 0 to 2, border
 * settings in columns 3 to 5, then a stretching spacer and the buttons.
 */
public class UIPanelPropPanel extends PropertyPanel {
    
    public UIPanelPropPanel() {
        setLayout(new GridBagLayout());
        // Add the basic controls, then position them below.
        TextControl titleControl = new TextControl("Title", this);
        TitlePositionControl tpc = new TitlePositionControl("TitlePosition", this);
        ColorControl backgroundColorControl = new ColorControl("BackgroundColor", this, ColorPicker.NO_OPTIONS, ColorPicker.FILL_ICON,
                PropertyEditorResources.getBundle().getString("ColorControl.caption.background"));
        ColorControl foregroundColorControl = new ColorControl("ForegroundColor", this, ColorPicker.NO_OPTIONS, ColorPicker.TEXT_ICON,
                PropertyEditorResources.getBundle().getString("ColorControl.caption.textcolor"));
        ComboControl borderTypeControl = new BorderTypeControl("BorderType", this);
        ComboControl borderWidthControl = new BorderWidthControl("BorderWidth", this);
        ColorControl highlightColorControl = new ColorControl("HighlightColor", this, ColorPicker.NO_OPTIONS, ColorPicker.LINE_ICON,
                PropertyEditorResources.getBundle().getString("ColorControl.caption.highlight"));
        ColorControl shadowColorControl = new ColorControl("ShadowColor", this, ColorPicker.NO_OPTIONS, ColorPicker.LINE_ICON,
                PropertyEditorResources.getBundle().getString("ColorControl.caption.shadow"));

        // Set widths to something useful.
        titleControl.setWidth(100);
        borderTypeControl.setWidth(100);
        borderWidthControl.setWidth(100);

        // Create the GridBagConstraints we'll use for the interactors.
        GridBagConstraints gbcLabel = createLabelGBC();
        GridBagConstraints gbcControl = createControlGBC();
        // These apply to every control below, so the controls keep the widths set above instead of
        // stretching with the panel.
        gbcControl.fill = GridBagConstraints.NONE;
        gbcControl.weightx = 0;

        // Put the title control in place.
        gbcControl.gridy = 0;
        gbcLabel.gridy = 0;
        // The title and position controls span columns 1 and 2, the same width as the two color
        // controls in row 2.
        gbcControl.gridwidth = 2;
        gbcLabel.gridx = 0;
        add(new MJLabel(PropertyEditorResources.getBundle().getString("label.title")), gbcLabel);
        gbcControl.gridx = 1;
        add(titleControl, gbcControl);

        // Put the title's position control into place.
        gbcControl.gridy = 1;
        gbcLabel.gridy = 1;
        gbcLabel.gridx = 0;
        add(new MJLabel(PropertyEditorResources.getBundle().getString("label.position")), gbcLabel);
        gbcControl.gridx = 1;
        add(tpc, gbcControl);

        // Put the background and foreground color controls into place.
        gbcControl.gridy = 2;
        gbcLabel.gridy = 2;
        gbcControl.gridwidth = 1;
        gbcLabel.gridx = 0;
        add(new MJLabel(PropertyEditorResources.getBundle().getString("label.colors")), gbcLabel);

        gbcControl.gridx = 1;
        add(backgroundColorControl, gbcControl);

        gbcControl.gridx = 2;
        add(foregroundColorControl, gbcControl);

        // Enforce some space between the control pairs.
        gbcLabel.insets = new Insets(0, 30, 0, 5);

        // Put the border controls into place.
        gbcControl.gridy = 0;
        // The wider label insets set just above come after all left-hand labels, so only the
        // border labels in column 3 get the 30-pixel left gap.
        gbcLabel.gridy = 0;
        // Border type and width span columns 4 and 5, lining up with the highlight and shadow pair
        // in row 2.
        gbcControl.gridwidth = 2;
        gbcLabel.gridx = 3;
        add(new MJLabel(PropertyEditorResources.getBundle().getString("label.bordertype")), gbcLabel);
        gbcControl.gridx = 4;
        add(borderTypeControl, gbcControl);

        gbcControl.gridy = 1;
        gbcLabel.gridy = 1;
        gbcLabel.gridx = 3;
        add(new MJLabel(PropertyEditorResources.getBundle().getString("label.borderwidth")), gbcLabel);
        gbcControl.gridx = 4;
        add(borderWidthControl, gbcControl);

        gbcControl.gridy = 2;
        gbcLabel.gridy = 2;
        gbcControl.gridwidth = 1;
        gbcLabel.gridx = 3;
        add(new MJLabel(PropertyEditorResources.getBundle().getString("label.bordercolors")), gbcLabel);
        gbcControl.gridx = 4;
        add(highlightColorControl, gbcControl);
        gbcControl.gridx = 5;
        add(shadowColorControl, gbcControl);

        // Create a spacer to push the components to the top.
        GridBagConstraints bottomSpacerGBC = createBottomSpacerGBC();
        bottomSpacerGBC.gridx = 0;
        // Row 3 is left empty; the spacer only needs to lie below row 2, the last filled row.
        bottomSpacerGBC.gridy = 4;
        add(new MJLabel(""), bottomSpacerGBC);

        // Create a spacer push subsequent buttons out.
        GridBagConstraints rightSpacerGBC = createRightSpacerGBC();
        // Weightx 1.0 lets this spacer take extra width, which pushes the buttons toward the right
        // edge.
        rightSpacerGBC.fill = GridBagConstraints.HORIZONTAL;
        rightSpacerGBC.weightx = 1.0;
        // gbcControl.gridx is still 5 from the shadow color, so the spacer takes column 6 and the
        // buttons column 7.
        rightSpacerGBC.gridx = gbcControl.gridx + 1;
        // Pick an arbitrary item to the right of the current placement.
        add(new MJLabel(""), rightSpacerGBC);

        GridBagConstraints gbcBtn = createButtonGBC();
        gbcBtn.gridx = rightSpacerGBC.gridx + 1;
        add(createButtonPanel(), gbcBtn);
    }

    
    /**
     * The six title positions map to 0 through 5 in list order. The combo is not editable, so only
     * these six can be chosen.
     */
    static class TitlePositionControl extends ComboControl {

        /**
         * Create a combobox control.
         *
         * @param propertyName the name of the property this control edits
         * @param cellEditorListener the listener to notify on control events
         */
        public TitlePositionControl(String propertyName, CellEditorListener cellEditorListener) {
            super(propertyName,
                  cellEditorListener,
                  new EnumPair[] {
                      new EnumPair(PropertyEditorResources.getBundle().getString("UIPropPanel.title.value.lefttop"), 0),
                      new EnumPair(PropertyEditorResources.getBundle().getString("UIPropPanel.title.value.centertop"), 1),
                      new EnumPair(PropertyEditorResources.getBundle().getString("UIPropPanel.title.value.righttop"), 2),
                      new EnumPair(PropertyEditorResources.getBundle().getString("UIPropPanel.title.value.leftbottom"), 3),
                      new EnumPair(PropertyEditorResources.getBundle().getString("UIPropPanel.title.value.centerbottom"), 4),
                      new EnumPair(PropertyEditorResources.getBundle().getString("UIPropPanel.title.value.rightbottom"), 5),
                  });
            setEditable(false);
            setMaximumRowCount(6);	// Enough to show the dropdown w/o having to scroll.
        }
    }

    /**
     * The six border types map to 0 through 5 in list order. The combo is not editable, so this
     * list is the full set.
     */
    static class BorderTypeControl extends ComboControl {
        /**
         * Create a combobox control.
         *
         * @param propertyName the name of the property this control edits
         * @param cellEditorListener the listener to notify on control events
         */
        public BorderTypeControl(String propertyName, CellEditorListener cellEditorListener) {
            super(propertyName,
                  cellEditorListener,
                  new EnumPair[] {
                      new EnumPair(PropertyEditorResources.getBundle().getString("UIPropPanel.border.value.none"), 0),
                      new EnumPair(PropertyEditorResources.getBundle().getString("UIPropPanel.border.value.etchedin"), 1),
                      new EnumPair(PropertyEditorResources.getBundle().getString("UIPropPanel.border.value.etchedout"), 2),
                      new EnumPair(PropertyEditorResources.getBundle().getString("UIPropPanel.border.value.beveledin"), 3),
                      new EnumPair(PropertyEditorResources.getBundle().getString("UIPropPanel.border.value.beveledout"), 4),
                      new EnumPair(PropertyEditorResources.getBundle().getString("UIPropPanel.border.value.line"), 5),
                  });
            setEditable(false);
            setMaximumRowCount(6);	// Enough to show the dropdown w/o having to scroll.
        }
    }

    /**
     * Each label shows its own value, and the list skips 5, 7, 9 and 11 to 14. The combo is
     * editable, so other widths can also be typed. The row count of 8 equals the number of
     * entries.
     */
    public static class BorderWidthControl extends ComboControl {
        /**
         * Create a combobox control.
         *
         * @param propertyName the name of the property this control edits
         * @param cellEditorListener the listener to notify on control events
         */
        public BorderWidthControl(String propertyName, CellEditorListener cellEditorListener) {
            super(propertyName,
                  cellEditorListener,
                  new EnumPair[] {
                      new EnumPair("1", 1),
                      new EnumPair("2", 2),
                      new EnumPair("3", 3),
                      new EnumPair("4", 4),
                      new EnumPair("6", 6),
                      new EnumPair("8", 8),
                      new EnumPair("10", 10),
                      new EnumPair("15", 15),
                  });
            setEditable(true);
            setMaximumRowCount(8);	// Enough to show the dropdown w/o having to scroll.
        }
    }
}
