/*
 * A Swing panel that sets a tri-state warning for each parameter, one row per parameter. Each row
 * has three radio buttons under column labels for disable, enable and error, followed by the
 * parameter name. The buttons in a row share a ButtonGroup, and three maps hold each parameter's
 * button for each state. Any item change on a row's buttons notifies the change listeners with the
 * parameter as the event source. getValue and setValue translate between the selected button and
 * WarningState, and they need a parameter that was passed to the constructor.
 */
package com.mathworks.mde.explorer.build;

import com.mathworks.api.explorer.DynamicBuildConfiguration;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJRadioButton;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * A complex widget for managing tri-state warning output.  See
 * {@link DynamicBuildConfiguration.WarningState}.
 */
final class WarningSelector extends MJPanel {
    /**
     * This list is copied at fire time, so it can change while events are being delivered.
     */
    private final List<ChangeListener> fListeners = new Vector<ChangeListener>();
    
    /**
     * Column roles: the left button disables, the middle enables and the right makes the warning
     * an error.
     */
    private final Map<BuildTargetParameter, MJRadioButton> fEnableChecks =
        new HashMap<BuildTargetParameter, MJRadioButton>();
    private final Map<BuildTargetParameter, MJRadioButton> fDisableChecks =
        new HashMap<BuildTargetParameter, MJRadioButton>();
    private final Map<BuildTargetParameter, MJRadioButton> fErrorChecks =
            new HashMap<BuildTargetParameter, MJRadioButton>();

    /**
     * Loaded once when the class is initialized and shared by every instance, for the header
     * labels.
     */
    private static ResourceBundle sRes = 
            ResourceBundle.getBundle("com.mathworks.mde.explorer.resources.RES_Explorer");

    WarningSelector(List<BuildTargetParameter> argParameters) {

        setLayout(new GridBagLayout());
        GridBagConstraints aCons = new GridBagConstraints();
        // Row 0 is the header: columns 0 to 2 hold the state labels, and column 3 holds the title,
        // which stretches with weightx 1.
        aCons.gridx = aCons.gridy = 0;
        aCons.gridwidth = 1;
        aCons.fill = GridBagConstraints.NONE;
        aCons.anchor = GridBagConstraints.CENTER;
        aCons.insets = new Insets(3, 3, 3, 3);
        add(new MJLabel(sRes.getString("build.warning.disable")), aCons);
        aCons.gridx++;
        add(new MJLabel(sRes.getString("build.warning.enable")), aCons);
        aCons.gridx++;
        add(new MJLabel(sRes.getString("build.warning.error")), aCons);
        aCons.gridx++;
        aCons.fill = GridBagConstraints.HORIZONTAL;
        aCons.weightx = 1.0;
        aCons.anchor = GridBagConstraints.WEST;
        add(new MJLabel(sRes.getString("build.warning.title")), aCons);
        // Each parameter adds one row. fill, weightx and anchor are reset here because the
        // previous row's name label left them at HORIZONTAL, 1.0 and WEST.
        for (final BuildTargetParameter p : argParameters) {
            aCons.gridy++;
            aCons.gridx = 0;
            aCons.weightx = 0.0;
            aCons.fill = GridBagConstraints.NONE;
            aCons.anchor = GridBagConstraints.CENTER;
            MJRadioButton cleft = new MJRadioButton();
            MJRadioButton cmiddle = new MJRadioButton();
            MJRadioButton cright = new MJRadioButton();
            add(cleft, aCons);
            aCons.gridx++;
            add(cmiddle, aCons);
            aCons.gridx++;
            add(cright, aCons);
            aCons.gridx++;
            aCons.anchor = GridBagConstraints.WEST;
            aCons.fill = GridBagConstraints.HORIZONTAL;
            aCons.weightx = 1.0;
            add(new MJLabel(p.getName()), aCons);
            // The group makes the three choices exclusive. No button starts selected, so getValue
            // reports DISABLED until one is chosen.
            ButtonGroup couple = new ButtonGroup();
            couple.add(cleft);
            couple.add(cmiddle);
            couple.add(cright);
            fEnableChecks.put(p, cmiddle);
            fDisableChecks.put(p, cleft);
            fErrorChecks.put(p, cright);
            // Swing sends item events for both deselection and selection, so one click that
            // switches states can fire two change events for the same parameter.
            ItemListener l = new ItemListener() {
                public void itemStateChanged(ItemEvent argE) {
                    fireChange(p);
                }
            };
            cmiddle.addItemListener(l);
            cleft.addItemListener(l);
            cright.addItemListener(l);
        }
    }

    public void addChangeListener(ChangeListener l) {
        fListeners.add(l);
    }
    
    public void removeChangeListener(ChangeListener l) {
        fListeners.remove(l);
    }

    private void fireChange(BuildTargetParameter argSource) {
        // Iterating a copy lets a listener add or remove listeners during its callback.
        for (ChangeListener l : new Vector<ChangeListener>(fListeners)) {
            l.stateChanged(new ChangeEvent(argSource));
        }
    }

    /**
     * Enable is tested first, then error; a selected disable button or no selection at all gives
     * DISABLED.
     */
    public DynamicBuildConfiguration.WarningState getValue(BuildTargetParameter argParam) {
        if (fEnableChecks.get(argParam).isSelected()) {
            return DynamicBuildConfiguration.WarningState.ENABLED;
        }
        if (fErrorChecks.get(argParam).isSelected()) {
            return DynamicBuildConfiguration.WarningState.ERROR;
        }
        return DynamicBuildConfiguration.WarningState.DISABLED;
    }

    /**
     * Any other state, including null, selects the disable button. Selecting a button triggers its
     * item listener, so setValue also fires change events.
     */
    public void setValue(BuildTargetParameter argParam, DynamicBuildConfiguration.WarningState state) {
        if (state == DynamicBuildConfiguration.WarningState.ENABLED) {
            fEnableChecks.get(argParam).setSelected(true);
        } else if (state == DynamicBuildConfiguration.WarningState.ERROR) {
            fErrorChecks.get(argParam).setSelected(true);
        } else {
            fDisableChecks.get(argParam).setSelected(true);
        }
    }
}
