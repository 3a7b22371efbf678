// Stand-in for the maker's docking desktop framework: DTToolSet, the tools a customizable tool bar
// may show, each under its key: an action (shown as a button) or a component of its own.
package com.mathworks.mwswing.desk;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JComponent;

public class DTToolSet {
    private final Map<String, Object[]> fTools = new LinkedHashMap<String, Object[]>();

    public void add(String key, Action action) {
        fTools.put(key, new Object[] {action});
    }

    public void add(String key, String label, JComponent component, Icon icon) {
        fTools.put(key, new Object[] {component, label, icon});
    }

    public List<String> getKeys() {
        return new ArrayList<String>(fTools.keySet());
    }

    public boolean contains(String key) {
        return fTools.containsKey(key);
    }

    /** The label of the tool under the key, as a customization list shows it. */
    public String getLabel(String key) {
        Object[] tool = fTools.get(key);
        if (tool == null) {
            return key;
        }
        Object label = tool[0] instanceof Action ? ((Action) tool[0]).getValue(Action.NAME) : tool[1];
        return label == null ? key : label.toString();
    }

    /** Whether a tool with an icon also shows its label on the bar; by default it shows the icon only. */
    public boolean includeLabelOnBar(String key) {
        return false;
    }

    Object getTool(String key) {
        Object[] tool = fTools.get(key);
        return tool == null ? null : tool[0];
    }
}
