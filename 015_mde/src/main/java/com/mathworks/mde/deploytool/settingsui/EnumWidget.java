/*
 * Lets the user pick one key from an ordered map of keys to display labels, shown as a combo box
 * or as a row or column of radio buttons. Whichever component is used, its item listener records
 * the chosen key in fSelectedKey and fires the change listeners, and setData selects through the
 * component so the same path runs. fKeys keeps the map's insertion order, so a list index refers
 * to the same option in the combo box, the button list and the key list.
 */
package com.mathworks.mde.deploytool.settingsui;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.mathworks.mwswing.MJComboBox;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJRadioButton;
import com.mathworks.util.ParameterRunnable;

import java.awt.Component;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.ButtonGroup;
import javax.swing.JComponent;

/**
 * Parameter for a User-Defined parameter which only accepts a select list of values
 */
public class EnumWidget extends AbstractParamWidget<String> {
    private final EnumWidgetStyle fStyle;
    private final JComponent fComponent;
    private final List<String> fKeys;
    /**
     * Holds the components toggled by setEnabled: the combo box alone, or every radio button but
     * not their panel.
     */
    private final List<JComponent> fEnableDisableComponents;

    /**
     * Set only by the item listeners, so it stays null until some option is selected.
     */
    private String fSelectedKey;
    /**
     * Style-specific setter chosen in the constructor. It selects the component entry whose index
     * equals the key's index in fKeys.
     */
    private final ParameterRunnable<String> fSelector;

    public EnumWidget(String id,
                      final String tooltip,
                      LinkedHashMap<String, String> options,
                      EnumWidgetStyle style) {
        this.fStyle = style;
        this.fKeys = new ArrayList<String>(options.keySet());
        this.fEnableDisableComponents = new ArrayList<JComponent>();

        if (style==EnumWidgetStyle.COMBO_BOX) {
            final MJComboBox box = new MJComboBox();
            box.setName(id+".combobox"); //NON-NLS
            for (String label : options.values()) {
                box.addItem(label);
            }
            box.addItemListener(new ItemListener() {
                    @Override
                    public void itemStateChanged(ItemEvent e) {
                        // An index of -1, as during deselection, leaves the last key in place.
                        if (box.getSelectedIndex()>=0) {
                            fSelectedKey = fKeys.get(box.getSelectedIndex());
                            fireListeners();
                        }
                    }
                });
            fSelector = new ParameterRunnable<String>() {
                    @Override
                    public void run(String val) {
                        // A key not in fKeys gives -1, which clears the box; the listener above
                        // ignores that, so getData keeps returning the previous key.
                        box.setSelectedIndex(fKeys.indexOf(val));
                    }
                };
            this.fComponent = box;
            fEnableDisableComponents.add(box);
            if (tooltip!=null) {
                box.setToolTipText(tooltip);
            }
            fComponent.setOpaque(false);
        } else {
            // For example, three options give "d, 3dlu, d, 3dlu, d, ": buttons with 3dlu gaps between
            // them.
            StringBuilder colSpec = new StringBuilder();
            for (int ii=0; ii<options.size(); ii++) {
                colSpec.append("d, "); //NON-NLS
                if (ii<options.size()-1) {
                    colSpec.append("3dlu, "); //NON-NLS
                }
            }

            String rowSpec = "d, ";
            FormLayout form;
            // Horizontal uses the spec as columns with one row; vertical swaps them, so the same
            // spec lays out rows in one column.
            if (style==EnumWidgetStyle.RADIO_HORIZONTAL) {
                form = new FormLayout(colSpec.toString(), rowSpec);
            } else {
                form = new FormLayout(rowSpec, colSpec.toString());
            }
            MJPanel opts = new MJPanel(form);
            opts.setOpaque(false);
            
            CellConstraints cc = new CellConstraints();
            // The button group keeps at most one button selected.
            ButtonGroup g = new ButtonGroup();
            
            // The entry iterator follows the LinkedHashMap's insertion order, matching fKeys, so
            // button i stands for fKeys.get(i).
            Iterator<Map.Entry<String,String>> iter = options.entrySet().iterator();
            final List<MJRadioButton> buttons = new ArrayList<MJRadioButton>();
            for (int i=0; i<options.size(); i++) {
                final Map.Entry<String,String> e = iter.next();
                final MJRadioButton button = new MJRadioButton(e.getValue());
                fEnableDisableComponents.add(button);
                if (tooltip!=null) {
                    button.setToolTipText(tooltip);
                }
                button.setName(id+".radio."+e.getKey()); //NON-NLS
                button.setOpaque(false);
                g.add(button);
                buttons.add(button);
                button.addItemListener(new ItemListener() {
                        @Override
                        public void itemStateChanged(ItemEvent event) {
                            // Deselection events from the previously chosen button are ignored;
                            // only the newly selected button updates the key.
                            if (button.isSelected()) {
                                fSelectedKey = e.getKey();
                                fireListeners();
                            }
                        }
                    });
                if (style==EnumWidgetStyle.RADIO_HORIZONTAL) {
                    // Odd cells hold buttons and even cells the 3dlu gaps: option 0 goes to cell
                    // 1, option 1 to cell 3 and option 2 to cell 5.
                    opts.add(button, cc.xy((i*2) + 1, 1));
                } else {
                    opts.add(button, cc.xy(1, (i*2) + 1));
                }
            }
            this.fComponent = opts;
            fSelector = new ParameterRunnable<String>() {
                    @Override
                    public void run(String val) {
                        // An unknown key gives index -1, and get then throws
                        // IndexOutOfBoundsException.
                        buttons.get(fKeys.indexOf(val)).setSelected(true);
                    }
                };
        }
    }

    @Override
    public void setData(String val) {
        // Selecting through the component fires its item listener, which updates fSelectedKey and
        // notifies the change listeners.
        fSelector.run(val);
    }

    @Override
    public String getData() {
        return fSelectedKey;
    }

    @Override
    public void setEnabled(boolean isEnabled) {
        for (JComponent c : fEnableDisableComponents) {
            c.setEnabled(isEnabled);
        }
    }

    @Override
    public Component getComponent() {
        return fComponent;
    }

    @Override
    public boolean isExternalLabelRequired() {
        //Combo box is complicated and will definitely have a label attached, but the Radio button options are self-explanatory
        return this.fStyle==EnumWidgetStyle.COMBO_BOX;
    }
}
