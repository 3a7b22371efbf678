/*
 * Builds the property editor panel for an error bar series: it creates one control per property,
 * each bound to this panel by its property name, then places them on a GridBagLayout with labels.
 * The left block holds the display name and the X, Y, L and U data sources, with labels in column
 * 0 and controls in column 1. The right block puts the line and marker rows in columns 4 to 8,
 * sharing rows 2 and 3 with the X and Y data sources. Two constraint objects are reused and
 * changed between adds, so each field setting carries forward until it is overwritten.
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

/**
 * Property panel for an ErrorbarSeries object.
 */
public class ErrorbarSeriesPropPanel extends PropertyPanel {
    public ErrorbarSeriesPropPanel(){
        // The gridx and gridy values set below only take effect because the layout is a
        // GridBagLayout.
        super.setLayout(new GridBagLayout());

        // Display Name
        TextControl displayNameControl = new TextControl("DisplayName", this);

        // XDataSource
        DataSourceControl xDataSourceControl = new DataSourceControl("XDataSource", this, true);
        // Only the X data source control gets the true flag and is tied to the XDataMode property;
        // Y, L and U pass false and get no mode property.
        xDataSourceControl.setModePropertyName("XDataMode");

        // YDataSource
        DataSourceControl yDataSourceControl = new DataSourceControl("YDataSource", this, false);

        // LDataSource
        DataSourceControl lDataSourceControl = new DataSourceControl("LDataSource", this, false);

        // UDataSource
        DataSourceControl uDataSourceControl = new DataSourceControl("UDataSource", this, false);

        // Line Options
        LineStyleControl lineControl = new LineStyleControl("LineStyle", this);
        // The same SizeControl type serves both LineWidth here and MarkerSize below.
        SizeControl lineWidthControl = new SizeControl("LineWidth", this);
        // The line color uses NO_OPTIONS, while both marker colors pass MARKER; the caption text
        // comes from the resource bundle.
        ColorControl lineColorControl = new ColorControl("Color",
                                                         this,
                                                         ColorPicker.NO_OPTIONS,
                                                         ColorPicker.LINE_ICON,
                                                         PropertyEditorResources.getBundle().getString("ColorControl.caption.linecolor"));

        // Marker Options
        MarkerStyleControl markerControl = new MarkerStyleControl("Marker", this);
        SizeControl markerSizeControl = new SizeControl("MarkerSize", this);
        ColorControl markerFaceColorControl = new ColorControl("MarkerFaceColor",
                                                               this,
                                                               ColorPicker.MARKER,
                                                               ColorPicker.FILL_ICON,
                                                               PropertyEditorResources.getBundle().getString("ColorControl.caption.facecolor"));
        // Edge color differs from face color only in property name, icon and caption.
        ColorControl markerEdgeColorControl = new ColorControl("MarkerEdgeColor",
                                                               this,
                                                               ColorPicker.MARKER,
                                                               ColorPicker.LINE_ICON,
                                                               PropertyEditorResources.getBundle().getString("ColorControl.caption.edgecolor"));

        // Display name stuff
        GridBagConstraints gbcLabel = PropertyPanel.createLabelGBC();
        // Container.add with GridBagLayout stores a copy of the constraints, so changing these
        // objects after an add does not move components already placed.
        GridBagConstraints gbcControl = PropertyPanel.createControlGBC();
        GridBagConstraints gbcSep = PropertyPanel.createSeparatorGBC();

        gbcControl.gridy = 0;
        gbcLabel.gridy = 0;
        // A gridwidth of 2 lets the display name control span columns 1 and 2; it is reset to 1
        // before the data source rows.
        gbcControl.gridwidth = 2;
        gbcLabel.gridx = 0;
        this.add(new MJLabel(PropertyEditorResources.getBundle().getString("label.displayname")), gbcLabel);
        gbcControl.gridx = 1;
        this.add(displayNameControl, gbcControl);

        gbcSep.gridy = 1;
        // The empty label takes row 1 under separator constraints, leaving a gap between the
        // display name and the data sources.
        this.add(new MJLabel(""), gbcSep);

        // DataSource stuff
        gbcControl.gridwidth = 1;

        // X
        gbcControl.gridy = 2;
        // gbcLabel.gridx is still 0 from the display name row, so only the row changes here.
        gbcLabel.gridy = 2;
        // MessageFormat fills the axis text into the shared label.datasource pattern, so the four
        // data source labels differ only in that argument.
        this.add(new MJLabel(MessageFormat.format(PropertyEditorResources.getBundle().getString("label.datasource"), PropertyEditorResources.getBundle().getString("axis.X"))), gbcLabel);
        gbcControl.gridx = 1;
        this.add(xDataSourceControl, gbcControl);

        // Y
        gbcControl.gridy = 3;
        gbcLabel.gridy = 3;
        gbcLabel.gridx = 0;
        this.add(new MJLabel(MessageFormat.format(PropertyEditorResources.getBundle().getString("label.datasource"), PropertyEditorResources.getBundle().getString("axis.Y"))), gbcLabel);
        gbcControl.gridx = 1;
        this.add(yDataSourceControl, gbcControl);

        // L
        gbcControl.gridy = 4;
        gbcLabel.gridy = 4;
        gbcLabel.gridx = 0;
        this.add(new MJLabel(MessageFormat.format(PropertyEditorResources.getBundle().getString("label.datasource"), PropertyEditorResources.getBundle().getString("axis.L"))), gbcLabel);
        gbcControl.gridx = 1;
        this.add(lDataSourceControl, gbcControl);

        // U
        gbcControl.gridy = 5;
        gbcLabel.gridy = 5;
        gbcLabel.gridx = 0;
        this.add(new MJLabel(MessageFormat.format(PropertyEditorResources.getBundle().getString("label.datasource"), PropertyEditorResources.getBundle().getString("axis.U"))), gbcLabel);
        gbcControl.gridx = 1;
        this.add(uDataSourceControl, gbcControl);

        // Add spacer...
        this.add(new MJLabel(""), PropertyPanel.createBottomSpacerGBC());

        // These settings apply only to the right-hand block. The larger left inset separates it
        // from the data source controls, and EAST right-aligns the Line and Marker labels.
        gbcLabel.insets = new Insets(PropertyPanel.VERT_SPACE, PropertyPanel.LG_HORIZ_SPACE, PropertyPanel.VERT_SPACE, PropertyPanel.HORIZ_SPACE);
        gbcLabel.anchor = GridBagConstraints.EAST;
        // With zero weight and no fill, the line and marker controls keep their preferred size and
        // take no extra width.
        gbcControl.weightx = 0.0;
        gbcControl.fill = GridBagConstraints.NONE;

        // Line
        gbcControl.gridy = 2;
        // Rows 2 and 3 are reused, so the Line row sits beside the X data source and the Marker
        // row beside the Y data source.
        gbcLabel.gridy = 2;
        gbcLabel.gridx = 4;
        this.add(new MJLabel(PropertyEditorResources.getBundle().getString("label.line")), gbcLabel);
        gbcControl.gridx = 5;
        this.add(lineControl, gbcControl);
        gbcControl.gridx = 6;
        this.add(lineWidthControl, gbcControl);
        gbcControl.gridx = 7;
        this.add(lineColorControl, gbcControl);

        // Marker
        gbcControl.gridy = 3;
        gbcLabel.gridy = 3;
        gbcLabel.gridx = 4;
        this.add(new MJLabel(PropertyEditorResources.getBundle().getString("label.marker")), gbcLabel);
        gbcControl.gridx = 5;
        this.add(markerControl, gbcControl);
        gbcControl.gridx = 6;
        this.add(markerSizeControl, gbcControl);
        gbcControl.gridx = 7;
        this.add(markerFaceColorControl, gbcControl);
        // The marker row has one more control than the line row, reaching column 8.
        gbcControl.gridx = 8;
        this.add(markerEdgeColorControl, gbcControl);

        // Button panel, aligned with the last control column
        GridBagConstraints gbcButton = PropertyPanel.createButtonGBC();
        // After the marker row gbcControl.gridx is 8, so the button panel lines up with the edge
        // color column.
        gbcButton.gridx = gbcControl.gridx;
        this.add(this.createButtonPanel(true), gbcButton);
    }
}
