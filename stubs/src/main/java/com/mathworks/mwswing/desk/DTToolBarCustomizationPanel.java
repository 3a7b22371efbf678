// Stand-in for the maker's docking desktop framework: DTToolBarCustomizationPanel, a panel that chooses the
// tools each registered tool bar shows: a list of the tool bars (each shown by the label its registrant
// gives) and, for the one selected, a check box per
// tool of its tool set. The choices are kept until applied (each changed tool bar then gets its new
// configuration: the checked tools in the order and groups of its default configuration, a tool that it
// lacks after the one its tool set lists before it, no empty group) or discarded.
package com.mathworks.mwswing.desk;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListCellRenderer;

public class DTToolBarCustomizationPanel extends JPanel {
    private final DTToolBarRegistry fRegistry;
    private final JComboBox<String> fToolBars = new JComboBox<String>();
    private final JPanel fTools = new JPanel(new GridLayout(0, 1));
    /** The tools each tool bar is to show, by tool bar key, for those changed and not yet applied. */
    private final Map<String, List<String>> fChosen = new LinkedHashMap<String, List<String>>();

    public DTToolBarCustomizationPanel(DTToolBarRegistry registry) {
        super(new BorderLayout());
        fRegistry = registry;
        for (String key : registry.getKeys()) {
            fToolBars.addItem(key);
        }
        fToolBars.setName("ToolBarList");
        ListCellRenderer<? super String> plain = fToolBars.getRenderer();
        fToolBars.setRenderer((list, key, index, selected, focus) -> plain.getListCellRendererComponent(list,
                key == null ? null : registry.getRegistrant(key).getToolBarLabel(key), index, selected, focus));
        fToolBars.addActionListener(e -> showTools());
        add(fToolBars, BorderLayout.NORTH);
        add(new JScrollPane(fTools), BorderLayout.CENTER);
        showTools();
    }

    /** Selects the tool bar of the key; null or an unknown key leaves the selection as it is. */
    public void selectToolBar(String key) {
        if (key != null && fRegistry.getRegistrant(key) != null) {
            fToolBars.setSelectedItem(key);
        }
    }

    private List<String> shown(String key) {
        List<String> chosen = fChosen.get(key);
        return chosen != null ? chosen : fRegistry.getRegistrant(key).getToolBarConfiguration(key).getKeys();
    }

    private void showTools() {
        fTools.removeAll();
        final String key = (String) fToolBars.getSelectedItem();
        if (key != null) {
            DTToolBarInfo info = fRegistry.getRegistrant(key).getToolBarInfo(key);
            DTToolSet toolSet = info.getToolSet();
            for (final String tool : toolSet.getKeys()) {
                final JCheckBox box = new JCheckBox(toolSet.getLabel(tool), shown(key).contains(tool));
                box.setName(tool);
                box.addActionListener(e -> {
                    List<String> keys = new ArrayList<String>(shown(key));
                    keys.remove(tool);
                    if (box.isSelected()) {
                        keys.add(tool);
                    }
                    fChosen.put(key, grouped(info, keys));
                });
                fTools.add(box);
            }
        }
        fTools.revalidate();
        fTools.repaint();
    }

    /**
     * The shown tools in the order and groups of the tool bar's default configuration, one that it lacks after the
     * tool that the tool set lists before it; a group with no tool shown leaves no separator.
     */
    private static List<String> grouped(DTToolBarInfo info, List<String> shown) {
        List<String> order = info.getDefaultConfig().getKeys();
        List<String> tools = info.getToolSet().getKeys();
        for (int i = 0; i < tools.size(); i++) {
            if (!order.contains(tools.get(i))) {
                order.add(i == 0 ? 0 : order.indexOf(tools.get(i - 1)) + 1, tools.get(i));
            }
        }
        List<String> keys = new ArrayList<String>();
        for (String tool : order) {
            boolean separator = DTToolBarConfiguration.SEPARATOR.equals(tool);
            if (separator ? !keys.isEmpty() && !keys.get(keys.size() - 1).equals(tool) : shown.contains(tool)) {
                keys.add(tool);
            }
        }
        if (!keys.isEmpty() && DTToolBarConfiguration.SEPARATOR.equals(keys.get(keys.size() - 1))) {
            keys.remove(keys.size() - 1);
        }
        return keys;
    }

    public boolean hasModifications() {
        return !fChosen.isEmpty();
    }

    public void applyModifications() {
        for (Map.Entry<String, List<String>> entry : fChosen.entrySet()) {
            fRegistry.getRegistrant(entry.getKey()).updateToolBars(entry.getKey(), new DTToolBarConfiguration(entry.getValue()));
        }
        fChosen.clear();
    }

    public void discardModifications() {
        fChosen.clear();
        showTools();
    }
}
