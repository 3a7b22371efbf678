// Stand-in for the maker's widgets library: a search box showing a hint while empty; its
// listeners hear each change of the text (null when the box is empty).
package com.mathworks.widgets;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.JComponent;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class SearchTextField {
    public interface Listener {
        void search(String text);

        void searchTextChanged(String text);

        default void searchCancelled() {
        }
    }

    private final JTextField fField = new JTextField(15);
    private final List<Listener> fListeners = new CopyOnWriteArrayList<Listener>();

    /** A search box whose right-click menu the customizer fills each time it is about to show. */
    public SearchTextField(String hint, PopupMenuCustomizer customizer) {
        this(hint);
        javax.swing.JPopupMenu menu = new javax.swing.JPopupMenu();
        menu.addPopupMenuListener(new javax.swing.event.PopupMenuListener() {
            public void popupMenuWillBecomeVisible(javax.swing.event.PopupMenuEvent e) {
                customizer.customize(menu);
            }

            public void popupMenuWillBecomeInvisible(javax.swing.event.PopupMenuEvent e) {
            }

            public void popupMenuCanceled(javax.swing.event.PopupMenuEvent e) {
            }
        });
        fField.setComponentPopupMenu(menu);
    }

    public SearchTextField(String hint) {
        fField.setToolTipText(hint);
        fField.getDocument().addDocumentListener(new DocumentListener() {
            public void insertUpdate(DocumentEvent e) {
                changed();
            }

            public void removeUpdate(DocumentEvent e) {
                changed();
            }

            public void changedUpdate(DocumentEvent e) {
            }
        });
        fField.addActionListener(e -> {
            for (Listener listener : fListeners) {
                listener.search(getSearchText());
            }
        });
    }

    /** The listeners hear of the text as it stands, the empty text too. */
    private void changed() {
        for (Listener listener : fListeners) {
            listener.searchTextChanged(fField.getText());
        }
    }

    public JComponent getComponent() {
        return fField;
    }

    public void addSearchTextFieldListener(Listener listener) {
        fListeners.add(listener);
    }

    public String getSearchText() {
        String text = fField.getText();
        return text.length() == 0 ? null : text;
    }

    public void setSearchText(String text) {
        fField.setText(text);
    }

    /** Lets the focus leave the box with Tab like any other field. */
    public void enableFocusRelinquishing() {
        fField.setFocusTraversalKeysEnabled(true);
    }

    public void requestFocus() {
        fField.requestFocusInWindow();
    }

    public void setEnabled(boolean enabled) {
        fField.setEnabled(enabled);
    }
}
