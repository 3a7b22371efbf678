/*
 * Swing editor for a parameter whose value is one of a fixed set of option keys. It shows each
 * option's display text either as radio buttons in a row or column or as a combo box, according to
 * the parameter's widget style. The constructor builds only the widgets that style picks and
 * stores a matching getter and setter pair. Because of that pair, getSelectedKey and
 * setSelectedKey behave the same for both kinds of widget. Every item state change on the widgets
 * is passed on to registered ChangeListeners, with the parameter as the event source.
 */
package com.mathworks.mde.explorer.build;

import com.mathworks.mwswing.MJComboBox;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJRadioButton;
import com.mathworks.util.ParameterRunnable;
import com.mathworks.util.ReturnRunnable;

import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

final class EnumEditor extends MJPanel
{
    /**
     * DEFAULT lays radio buttons out in one row, VERTICAL puts them in one column, and COMBO uses
     * a drop-down list.
     */
    static public enum Style { DEFAULT, VERTICAL, COMBO };


    private final BuildTargetParameter fParameter;
    private final ParameterRunnable<String> fSetter;
    private final ReturnRunnable<String> fGetter;
    private final List<ChangeListener> fListeners = new Vector<ChangeListener>();
    private final Style fStyle;

    EnumEditor(final BuildTargetParameter param)
    {
        fParameter = param;
        // Only the exact strings combo and vertical pick those styles, and a null or any other
        // widget style falls back to DEFAULT.
        if (param.getWidgetStyle() == null) {
            fStyle = Style.DEFAULT;
        } else {
            if (param.getWidgetStyle().equals("combo")) {
                fStyle = Style.COMBO;
            } else if (param.getWidgetStyle().equals("vertical")) {
                fStyle = Style.VERTICAL;
            } else {
                fStyle = Style.DEFAULT;
            }
        }
        ItemListener listener = new ItemListener()
        {
            public void itemStateChanged(ItemEvent e)
            {
                // ItemEvents arrive for both deselection and selection. Switching radio buttons
                // therefore notifies listeners twice, once for the old button and once for the new
                // one.
                fireChange();
            }
        };

        if (fStyle == Style.DEFAULT || fStyle == Style.VERTICAL) {
            // Radio buttons, ordered by option key
            final Map<String, MJRadioButton> buttons = new TreeMap<String, MJRadioButton>();
            ButtonGroup group = new ButtonGroup();
            for (Map.Entry<String, String> entry : param.getOptions().entrySet()) {
                MJRadioButton button = new MJRadioButton(entry.getValue());
                button.addItemListener(listener);
                // If the default key matches no option, no button starts selected, and the getter
                // throws IllegalStateException until the user picks one.
                if (entry.getKey().equals(param.getDefaultOptionKey())) {
                    button.setSelected(true);
                }
                group.add(button);
                buttons.put(entry.getKey(), button);
            }
            fSetter = new ParameterRunnable<String>()
            {
                public void run(String key) {
                    // The key must be one of the option keys, because an unknown key makes the map
                    // lookup return null and the call then fails.
                    buttons.get(key).setSelected(true);
                }
            };
            fGetter = new ReturnRunnable<String>()
            {
                public String run() {
                    // The ButtonGroup allows at most one selected button, so the first selected
                    // entry found is the answer.
                    for (Map.Entry<String, MJRadioButton> button : buttons.entrySet()) {
                        if (button.getValue().isSelected()) {
                            return button.getKey();
                        }
                    }
                    throw new IllegalStateException();
                }
            };
            setLayout(new GridBagLayout());
            GridBagConstraints constr = new GridBagConstraints();
            constr.fill = GridBagConstraints.NONE;
            constr.anchor = GridBagConstraints.WEST;
            constr.gridx = 0;
            constr.gridy = 0;
            constr.weightx = 0.0;
            constr.weighty = 0.0;
            constr.insets = new Insets(3, 3, 3, 3);
            // Each button takes the next column, or the next row in VERTICAL style, in sorted key
            // order.
            for (MJRadioButton button : buttons.values()) {
                add(button, constr);
                if (fStyle == Style.VERTICAL) {
                    ++constr.gridy;
                } else {
                    ++constr.gridx;
                }
            }
        } else {
            // Combo items are the display values in the options map's own order, which can differ
            // from the key-sorted order of the radio buttons.
            final MJComboBox box = new MJComboBox();
            for (String val : fParameter.getOptions().values()) {
                box.addItem(val);
            }
            // The default is selected before the item listener is attached, so the initial
            // selection notifies no one.
            box.setSelectedItem(fParameter.getOptions().get(fParameter.getDefaultOptionKey()));
            box.addItemListener(listener);
            fSetter = new ParameterRunnable<String>()
            {
                public void run(String key) {
                    // A key with no matching option passes null here, and the getter then reports
                    // the default key.
                    box.setSelectedItem(fParameter.getOptions().get(key));
                }
            };
            fGetter = new ReturnRunnable<String>()
            {
                public String run() {
                    // With nothing selected the default option key is returned instead of
                    // throwing.
                    if (box.getSelectedItem() == null) {
                        return fParameter.getDefaultOptionKey();
                    }
                    // Maps the display text back to a key, and if two options share the same text,
                    // the first key in map order wins.
                    for (Map.Entry<String, String> entry : fParameter.getOptions().entrySet()) {
                        if (entry.getValue().equals(box.getSelectedItem())) {
                            return entry.getKey();
                        }
                    }
                    throw new IllegalStateException();
                }
            };
            setLayout(new FlowLayout(FlowLayout.LEFT));
            add(box);
        }
    }

    public void addChangeListener(ChangeListener listener) {
        fListeners.add(listener);
    }

    public void removeChangeListener(ChangeListener listener) {
        fListeners.remove(listener);
    }

    private void fireChange() {
        for (ChangeListener listener : fListeners) {
            listener.stateChanged(new ChangeEvent(fParameter));
        }
    }

    public Style getStyle() {
        return fStyle;
    }

    public String getSelectedKey() {
        return fGetter.run();
    }

    public void setSelectedKey(String name) {
        fSetter.run(name);
    }
}
