/*
 * Builds the property editor panel for a surface chart. The constructor creates a control for each
 * edited property, gives each control this panel, and lays them out in a GridBagLayout grid.
 * Display name sits on row 0 above a separator row. The X and Y data sources fill columns 0–1 of
 * rows 2–3, and the Z and C sources fill columns 2–3. The face, edge and marker controls fill
 * columns 4–8 of rows 2–4. One label and one control constraints object are reused throughout, so
 * each placement depends on the fields left by the placements before it.
 */
package com.mathworks.page.plottool.propertyeditor.panels;

import com.mathworks.mlwidgets.graphics.ColorPicker;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.page.plottool.propertyeditor.PropertyEditorResources;
import com.mathworks.page.plottool.propertyeditor.controls.ColorControl;
import com.mathworks.page.plottool.propertyeditor.controls.DataSourceControl;
import com.mathworks.page.plottool.propertyeditor.controls.TextControl;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.text.MessageFormat;

public class SurfaceChartPropPanel extends PropertyPanel {

    public SurfaceChartPropPanel() {
        setLayout(new GridBagLayout());

        // Add the basic controls, then position them below.
        TextControl displayNameControl = new TextControl("DisplayName", this);
        // The X, Y and C data-source controls are built with true and paired with a mode property
        // through setModePropertyName, while Z is built with false and gets no mode property.
        DataSourceControl xdsc = new DataSourceControl("XDataSource", this, true);
        xdsc.setModePropertyName("XDataMode");
        DataSourceControl ydsc = new DataSourceControl("YDataSource", this, true);
        ydsc.setModePropertyName("YDataMode");
        DataSourceControl zdsc = new DataSourceControl("ZDataSource", this, false);
        DataSourceControl cdsc = new DataSourceControl("CDataSource", this, true);
        cdsc.setModePropertyName("CDataMode");
        ColorControl edgeColorControl = new ColorControl("EdgeColor", this, ColorPicker.SURFACE_AND_PATCH, ColorPicker.LINE_ICON,
                PropertyEditorResources.getBundle().getString("ColorControl.caption.edgecolor"));
        ColorControl faceColorControl = new ColorControl("FaceColor", this, ColorPicker.SURFACE_FACECOLOR, ColorPicker.FILL_ICON,
                PropertyEditorResources.getBundle().getString("ColorControl.caption.facecolor"));
        LineStyleControl lineStyleControl = new LineStyleControl("LineStyle", this);
        SizeControl lineWidthControl = new SizeControl("LineWidth", this);
        MarkerStyleControl markerControl = new MarkerStyleControl("Marker", this);
        SizeControl markerSizeControl = new SizeControl("MarkerSize", this);
        ColorControl markerFaceColorControl = new ColorControl("MarkerFaceColor", this, ColorPicker.MARKER,  ColorPicker.FILL_ICON,
                PropertyEditorResources.getBundle().getString("ColorControl.caption.facecolor"));
        ColorControl markerEdgeColorControl = new ColorControl("MarkerEdgeColor", this, ColorPicker.MARKER,  ColorPicker.LINE_ICON,
                PropertyEditorResources.getBundle().getString("ColorControl.caption.edgecolor"));
        AlphaControl faceAlphaControl = new AlphaControl("FaceAlpha", this);
        AlphaControl edgeAlphaControl = new AlphaControl("EdgeAlpha", this);

        // Set widths to something useful.
        lineStyleControl.setWidth(70);
        lineWidthControl.setWidth(70);
        markerControl.setWidth(70);
        markerSizeControl.setWidth(70);
        faceAlphaControl.setWidth(70);
        edgeAlphaControl.setWidth(70);

        // Create the GridBagConstraints we'll use for the interactors.
        GridBagConstraints gbcLabel = createLabelGBC();
        // GridBagLayout keeps its own copy of the constraints passed to each add call, so these
        // three objects can be changed and reused for every later placement without moving
        // components already added.
        GridBagConstraints gbcControl = createControlGBC();
        GridBagConstraints gbcSep = createSeparatorGBC();

        // Put the Display name control in place.
        gbcControl.gridy = 0;
        gbcLabel.gridy = 0;
        gbcLabel.gridx = 0;
        add(new MJLabel(PropertyEditorResources.getBundle().getString("label.displayname")), gbcLabel);
        // Display name spans columns 1 and 2, and gridwidth must be put back to 1 before the
        // data-source rows, or those controls would span two columns too.
        gbcControl.gridwidth = 2;
        gbcControl.gridx = 1;
        add(displayNameControl, gbcControl);

        // Draw a horizontal line.
        gbcSep.gridy = 1;
        // An empty label placed with the separator constraints fills row 1 between the display
        // name and the data-source rows.
        add(new MJLabel(""), gbcSep);

        // Put the X data Source Control in place.
        gbcControl.gridy = 2;
        gbcLabel.gridy = 2;
        gbcControl.gridwidth = 1;
        add(new MJLabel(MessageFormat.format(PropertyEditorResources.getBundle().getString("label.datasource"), PropertyEditorResources.getBundle().getString("axis.X"))), gbcLabel);
        gbcControl.gridx = 1;
        add(xdsc, gbcControl);

        // Put the Y data Source Control in place.
        gbcControl.gridy = 3;
        // gbcLabel.gridx is still 0 from the display name row, so the Y label lands in column 0
        // under the X label.
        gbcLabel.gridy = 3;
        add(new MJLabel(MessageFormat.format(PropertyEditorResources.getBundle().getString("label.datasource"), PropertyEditorResources.getBundle().getString("axis.Y"))), gbcLabel);
        gbcControl.gridx = 1;
        add(ydsc, gbcControl);

        // Put the Z data Source Control in place.
        gbcLabel.insets = new Insets(VERT_SPACE, LG_HORIZ_SPACE - 5, VERT_SPACE, HORIZ_SPACE);
        // The wider left inset set just above stays on gbcLabel for every later label, including
        // Faces, Edges and Markers. Here the Z and C labels go in column 2 with their controls in
        // column 3, on the same rows 2 and 3 as X and Y.
        gbcLabel.gridx = 2;
        gbcControl.gridy = 2;
        gbcLabel.gridy = 2;
        add(new MJLabel(MessageFormat.format(PropertyEditorResources.getBundle().getString("label.datasource"), PropertyEditorResources.getBundle().getString("axis.Z"))), gbcLabel);
        gbcControl.gridx = 3;
        add(zdsc, gbcControl);

        // Put the C data Source Control in place.
        gbcControl.gridy = 3;
        gbcLabel.gridy = 3;
        add(new MJLabel(MessageFormat.format(PropertyEditorResources.getBundle().getString("label.datasource"), PropertyEditorResources.getBundle().getString("axis.C"))), gbcLabel);
        gbcControl.gridx = 3;
        add(cdsc, gbcControl);

        // Create a spacer to push the components to the top.
        GridBagConstraints bottomSpacerGBC = createBottomSpacerGBC();
        add(new MJLabel(""), bottomSpacerGBC);

        // Add the other controls.
        gbcControl.gridy = 2;
        gbcLabel.gridy = 2;
        // From here labels anchor top-right and controls keep their preferred size anchored
        // top-left. With weightx 0, these columns take no extra width. The new settings persist on
        // both reused objects for all later rows.
        gbcLabel.anchor = GridBagConstraints.NORTHEAST;
        gbcControl.weightx = 0;
        gbcControl.fill = GridBagConstraints.NONE;
        gbcControl.anchor = GridBagConstraints.NORTHWEST;
        // Columns 4 to 8 hold a label and then its controls. The faces row 2 has one control, the
        // edges row 3 has three, and the markers row 4 has four, which reaches column 8.
        gbcLabel.gridx = 4;
        add(new MJLabel(PropertyEditorResources.getBundle().getString("label.faces")), gbcLabel);
        gbcControl.gridx = 5;
        add(faceColorControl, gbcControl);

        gbcControl.gridy = 3;
        gbcLabel.gridy = 3;
        gbcLabel.gridx = 4;
        add(new MJLabel(PropertyEditorResources.getBundle().getString("label.edges")), gbcLabel);
        gbcControl.gridx = 5;
        add(lineStyleControl, gbcControl);
        gbcControl.gridx = 6;
        add(lineWidthControl, gbcControl);
        gbcControl.gridx = 7;
        add(edgeColorControl, gbcControl);

        gbcControl.gridy = 4;
        gbcLabel.gridy = 4;
        gbcLabel.gridx = 4;
        add(new MJLabel(PropertyEditorResources.getBundle().getString("label.markers")), gbcLabel);
        gbcControl.gridx = 5;
        add(markerControl, gbcControl);
        gbcControl.gridx = 6;
        add(markerSizeControl, gbcControl);
        gbcControl.gridx = 7;
        add(markerFaceColorControl, gbcControl);
        gbcControl.gridx = 8;
        add(markerEdgeColorControl, gbcControl);

        // need to add the face and edge alpha somewhere.

        // Add the buttons in place.
        GridBagConstraints gbcBtn = createButtonGBC();
        // gbcControl.gridx was last set to 8 for the marker edge color, so the button panel goes
        // in column 8 - 1 = 7. Its other placement settings come from createButtonGBC.
        gbcBtn.gridx = gbcControl.gridx - 1;
        add(createButtonPanel(true), gbcBtn);
    }
}
