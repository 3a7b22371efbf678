// Stand-in for the maker's widgets library: the hints of a search box: each search made is kept as a recent
// search (the latest first, once each); a pop-up under the box lists the hints that fit the text typed, by
// category; choosing one searches for it.
package com.mathworks.widgets;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

public class SearchTextFieldIntelliHints {
    private final SearchTextField fField;
    private final List<SearchTextFieldHint> fHints = new CopyOnWriteArrayList<SearchTextFieldHint>();
    private final JPopupMenu fPopup = new JPopupMenu();
    private boolean fCategoryHeaders;

    public SearchTextFieldIntelliHints(SearchTextField field) {
        fField = field;
        fPopup.setFocusable(false);
        fPopup.setName("SearchHintsPopup");
        field.addSearchTextFieldListener(new SearchTextField.Listener() {
            public void search(String text) {
                if (text != null) {
                    addCurrentTextAsHint();
                }
            }

            public void searchTextChanged(String text) {
            }
        });
    }

    public void showCategoryHeaders() {
        fCategoryHeaders = true;
    }

    /** The text of the box becomes the latest recent search. */
    public void addCurrentTextAsHint() {
        String text = fField.getSearchText();
        if (text != null) {
            fHints.removeIf(h -> h.getCategory() == SearchTextFieldHint.RECENT_SEARCHES_CATEGORY && h.getDisplayString().equals(text));
            fHints.add(0, new SearchTextFieldHint(text, SearchTextFieldHint.RECENT_SEARCHES_CATEGORY));
        }
    }

    public void addHints(List<SearchTextFieldHint> hints) {
        fHints.addAll(hints);
    }

    public void removeAllHintsInCategory(SearchTextFieldHint.Category category) {
        fHints.removeIf(h -> h.getCategory() == category);
    }

    public List<SearchTextFieldHint> getHints() {
        return new ArrayList<SearchTextFieldHint>(fHints);
    }

    public void showHintsPopup() {
        fPopup.removeAll();
        String typed = fField.getSearchText();
        List<SearchTextFieldHint> fitting = new ArrayList<SearchTextFieldHint>();
        for (SearchTextFieldHint hint : fHints) {
            if (hint.getCategory().fits(hint.getDisplayString(), typed)) {
                fitting.add(hint);
            }
        }
        fitting.sort(Comparator.comparingInt(h -> h.getCategory().getRank()));
        SearchTextFieldHint.Category shown = null;
        for (SearchTextFieldHint hint : fitting) {
            if (fCategoryHeaders && hint.getCategory() != shown) {
                shown = hint.getCategory();
                JMenuItem header = new JMenuItem(shown.getName());
                header.setEnabled(false);
                fPopup.add(header);
            }
            JMenuItem item = new JMenuItem(hint.getDisplayString());
            item.addActionListener(e -> {
                fField.setSearchText(hint.getDisplayString());
                ((JTextField) fField.getComponent()).postActionEvent();
            });
            fPopup.add(item);
        }
        if (fitting.isEmpty() || !fField.getComponent().isShowing()) {
            hideHintsPopup();
        } else {
            fPopup.show(fField.getComponent(), 0, fField.getComponent().getHeight());
        }
    }

    public void hideHintsPopup() {
        SwingUtilities.invokeLater(() -> fPopup.setVisible(false));
    }
}
