/*
 * Edits a "major.minor" version string with two combo boxes separated by a "." label. Major is
 * limited to 1–9 and minor to 0–9. setData parses the string, logs any bad part and replaces it
 * with the minimum. getData joins the two selections with a dot. Both combos report changes
 * through item listeners from createItemListener.
 */
package com.mathworks.mde.deploytool.settingsui;

import com.mathworks.mwswing.MJComboBox;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.util.Log;

import java.awt.Component;
import java.awt.FlowLayout;

public class VersionWidget extends AbstractParamWidget<String> {

    private final MJPanel fComponent;
    private final MJComboBox fMinorVersion;
    private final MJComboBox fMajorVersion;

    // Limits for the major and minor version numbers
    private final static int MIN_MAJOR_VERSION = 1;
    private final static int MAX_MAJOR_VERSION = 9;
    private final static int MIN_MINOR_VERSION = 0;
    private final static int MAX_MINOR_VERSION = 9;

	public VersionWidget(String widgetName, String description) {
        fComponent = new MJPanel(new FlowLayout(FlowLayout.LEFT));
        fComponent.setOpaque(false);

        fMajorVersion = new MJComboBox();
        fMinorVersion = new MJComboBox();

        // One pass from 0 to 9 fills both combos: major gets 1 to 9 and minor gets 0 to 9.
        int minVersion = Math.min(MIN_MAJOR_VERSION, MIN_MINOR_VERSION);
        int maxVersion = Math.max(MAX_MAJOR_VERSION, MAX_MINOR_VERSION);
        
        for (int i = minVersion; i <= maxVersion; i++) {
            if (i >= MIN_MAJOR_VERSION && i <= MAX_MAJOR_VERSION) {
                fMajorVersion.addItem(i);
            }
            if (i >= MIN_MINOR_VERSION && i <= MAX_MINOR_VERSION) {
                fMinorVersion.addItem(i);
            }
        }

        // The listeners are attached after the items are added, so the selection made while
        // filling the combos does not reach them.
        fMinorVersion.addItemListener(createItemListener());
        fMajorVersion.addItemListener(createItemListener());
        fMajorVersion.setName(widgetName + ".major.combo");
        fMinorVersion.setName(widgetName + ".minor.combo");
        fMajorVersion.setOpaque(false);
        fMinorVersion.setOpaque(false);
        
        MJLabel pointLabel = new MJLabel(".");
        pointLabel.setName(widgetName + ".pointlabel");
        pointLabel.setOpaque(false);
        
        fComponent.add(fMajorVersion);
        fComponent.add(pointLabel);
        fComponent.add(fMinorVersion);
        
        // If a tool tip is given, use it for both combos and the label:
        if (description != null) {
            fMajorVersion.setToolTipText(description);
            fMinorVersion.setToolTipText(description);
            pointLabel.setToolTipText(description);

        }
    }

	public void setData(String version) {
       // Each part keeps its minimum when parsing fails. With "2.x", major becomes 2 and minor
       // stays 0.
       int majorVersion = MIN_MAJOR_VERSION;
       int minorVersion = MIN_MINOR_VERSION;
        // With no '.', pointIndex is -1 and substring throws. The exception is caught below and
        // the result is "1.0".
        int pointIndex = version.indexOf('.');
        try {
            majorVersion = Integer.parseInt(version.substring(0, pointIndex));
            minorVersion = Integer.parseInt(version.substring(pointIndex + 1));
        } catch (RuntimeException e) {
            Log.logException(e);
        }

       // Limit version numbers to the range that can be displayed:
        if (majorVersion < MIN_MAJOR_VERSION || majorVersion > MAX_MAJOR_VERSION) {
            Log.logException(new IllegalArgumentException("Version number out of display range: " +  version));
            majorVersion = MIN_MAJOR_VERSION;
        }
        if (minorVersion < MIN_MINOR_VERSION || minorVersion > MAX_MINOR_VERSION) {
            Log.logException(new IllegalArgumentException("Version number out of display range: " +  version));
           minorVersion = MIN_MINOR_VERSION;
         }
        
        // The autoboxed Integer values match the Integer items added in the constructor.
        fMajorVersion.setSelectedItem(majorVersion);
        fMinorVersion.setSelectedItem(minorVersion);
    }

    public String getData() {
        return fMajorVersion.getSelectedItem() + "." + fMinorVersion.getSelectedItem();
    }

	public void setEnabled(boolean enabled) {
        fMajorVersion.setEnabled(enabled);
        fMinorVersion.setEnabled(enabled);
    }

	public Component getComponent() {
        return fComponent;
    }
}
