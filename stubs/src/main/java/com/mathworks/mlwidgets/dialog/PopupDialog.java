// Stand-in for the maker's shared widgets: a popup under a component holding titled sections.
package com.mathworks.mlwidgets.dialog;

import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;

public class PopupDialog {
    private final JPopupMenu fPopup = new JPopupMenu();
    private final JPanel fPanel = new JPanel();

    public PopupDialog() {
        fPanel.setLayout(new BoxLayout(fPanel, BoxLayout.Y_AXIS));
        fPopup.add(fPanel);
    }

    public void addSection(String title, Component content) {
        final JLabel label = new JLabel(title);
        label.setBorder(BorderFactory.createEmptyBorder(3, 3, 3, 3));
        fPanel.add(label);
        fPanel.add(content);
    }

    public void show(Component invoker, int x, int y) {
        fPopup.show(invoker, x, y);
    }

    private final javax.swing.JButton fOkButton = new javax.swing.JButton("OK");
    private boolean fLocked;

    /** The panel that holds the sections. */
    public javax.swing.JComponent getComponent() {
        return fPanel;
    }

    /** Adds OK and Cancel buttons under the sections, running the given code when pressed. */
    public void addOkCancelButtons(final Runnable ok, final Runnable cancel) {
        javax.swing.JButton cancelButton = new javax.swing.JButton("Cancel");
        fOkButton.setName("OkButton");
        cancelButton.setName("CancelButton");
        fOkButton.addActionListener(e -> ok.run());
        cancelButton.addActionListener(e -> cancel.run());
        JPanel buttons = new JPanel();
        buttons.add(fOkButton);
        buttons.add(cancelButton);
        fPanel.add(buttons);
        fPopup.addPopupMenuListener(new javax.swing.event.PopupMenuListener() {
            public void popupMenuWillBecomeVisible(javax.swing.event.PopupMenuEvent e) {
            }

            public void popupMenuWillBecomeInvisible(javax.swing.event.PopupMenuEvent e) {
            }

            public void popupMenuCanceled(javax.swing.event.PopupMenuEvent e) {
                if (!fLocked) {
                    cancel.run();
                }
            }
        });
    }

    public void setOkEnabled(boolean enabled) {
        fOkButton.setEnabled(enabled);
    }

    /** While locked (as when another window is open over it), a click elsewhere does not cancel the popup. */
    public void lock() {
        fLocked = true;
    }

    public void unlock() {
        fLocked = false;
    }

    protected com.mathworks.mwswing.MJFileChooser createFileChooser() {
        return new com.mathworks.mwswing.MJFileChooser();
    }

    protected BrowseButton createFolderBrowseButton(javax.swing.text.JTextComponent field, String title) {
        return BrowseButton.createFolderBrowseButton(field, title);
    }

    public void hide() {
        fPopup.setVisible(false);
    }
}
