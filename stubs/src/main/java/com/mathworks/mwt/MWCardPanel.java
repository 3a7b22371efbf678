// Stand-in for the maker's older toolkit card panel: panels added by name, of which the selected one alone is
// in the card panel (under whatever layout it has).
package com.mathworks.mwt;

import java.awt.BorderLayout;
import java.awt.Component;
import java.util.ArrayList;
import java.util.List;

public class MWCardPanel extends MWPanel {
    private final List<String> fNames = new ArrayList<String>();
    private final List<Component> fPanels = new ArrayList<Component>();
    private int fSelected = -1;

    public MWCardPanel() {
        super(new BorderLayout());
    }

    public MWCardPanel(String label, int style) {
        this();
    }

    public void addPanel(String name, Component panel) {
        fNames.add(name);
        fPanels.add(panel);
        if (fSelected == -1) {
            selectPanel(0);
        }
    }

    public void selectPanel(int index) {
        if (index >= 0 && index < fPanels.size()) {
            fSelected = index;
            removeAll();
            add(fPanels.get(index));
            revalidate();
            repaint();
        }
    }

    public void selectPanel(String name) {
        selectPanel(fNames.indexOf(name));
    }

    public int getSelectedIndex() {
        return fSelected;
    }

    public void setMargins(java.awt.Insets margins) {
        setInsets(margins);
    }
}
