/*
 * Shows a uicontrol as a non-editable combo box whose list and selection come from the shared
 * uicontrol peer framework. Updates that replace items or change the selection detach the callback
 * listener first and reattach it only if callbacks were started, so programmatic changes do not
 * fire user callbacks. The value is exchanged as a 1-based index. One listener object handles
 * action, item and key events and decides when a callback fires.
 */
package com.mathworks.hg.peer;

import com.mathworks.hg.peer.event.UicontrolEvent;
import com.mathworks.hg.peer.types.BasicMatlabComboBoxUI;
import com.mathworks.hg.types.HGRectangle;
import com.mathworks.mwswing.MJComboBox;
import com.mathworks.util.PlatformInfo;

import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.Font;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.DefaultComboBoxModel;

public class ComboboxPeer extends AbstractUicontrolPeer {

    MJComboBox fCombobox;

    DefaultComboBoxModel fComboBoxModel;

    HGRectangle fPosition = new HGRectangle();

    ComboboxUicontrolActionListener fListener;

    boolean fFontSetInProgress;

    public ComboboxPeer() {
        // set HG uicontrol style...
        fType = 7;
    }

    protected void createComponent() {
        fComboBoxModel = new DefaultComboBoxModel();
        fComponent = fCombobox = new MJComboBox(fComboBoxModel) {
            public Insets getInsets() {
                Insets gridInsets = super.getInsets();
                // Keeps the look-and-feel's top and bottom insets but uses 1 pixel on the left and
                // right.
                return new Insets(gridInsets.top, 1, gridInsets.bottom, 1);
            }

            /**
             * Processes all events on this component if enabled.
             * 
             * @param e
             *            the event
             */
            public void processEvent(AWTEvent e) {
                // With any fEnable value other than 1, events skip the combo box's own handling
                // and go to doProcessEvent.
                if (fEnable == 1)
                    super.processEvent(e);
                else
                    doProcessEvent(e); // passthrough...
            }

            public void updateUI() {
                if (PlatformInfo.isWindows()) {
                    // On Windows a custom UI replaces the look-and-feel UI each time updateUI
                    // runs.
                    setUI(new BasicMatlabComboBoxUI());
                } else {
                    super.updateUI();
                }
            }
        };
        fCombobox.setEditable(false);
        fCombobox.setMaximumRowCount(20);
        fCombobox.setFocusable(true);
    }

    protected boolean doPreSetString(String[] allText) {
        super.doPreSetString(allText);
        return true;
    }

    protected void doSetString(String[] allText) {
        // Detached so that the deselection and reselection below do not fire user callbacks.
        removeUicontrolActionListeners();
        // A null list leaves the items and the selection unchanged.
        if (null != allText) {
            int selection = fCombobox.getSelectedIndex();
            // deselect before the items are replaced
            fCombobox.setSelectedIndex(-1);
            fComboBoxModel.removeAllElements();
            String[] unicodeStringList = deriveUnicodeFromFont(allText);

            for (int idx = 0; idx < unicodeStringList.length; idx++) {
                fComboBoxModel.addElement(unicodeStringList[idx]);
            }
            // The old index is restored only if it still fits; for example, index 4 with a new
            // 3-item list leaves nothing selected.
            if (selection >= 0 && selection < fCombobox.getItemCount()) {
                fCombobox.setSelectedIndex(selection);
            }

        }
        // fListener is null until callbacks are first started, and then it stays detached.
        if (null != fListener) { // careful of init permutations...
            addUicontrolActionListeners();
        }
    }

    protected void doSetPosition(double x, double y, double width, double height) {
        // the height is the renderer's preferred height plus a guessed padding
        if (null != fParentPanel) {
            // The height ignores the requested height: it is the renderer's preferred height plus
            // 5 pixels, for example 16 becomes 21.
            double h = ((Component) fCombobox.getRenderer()).getPreferredSize()
                    .getHeight()
                    + 1.0 + 4.0; 

            // Reads the inherited fX, fY, fW and fH rather than the arguments; the top edge is fY
            // - fH.
            double locx = fX;
            double locy = fY - fH;

            fParentPanel.setBounds((int) locx, (int) locy, (int) fW, (int) h);

            // Revalidates so the new bounds are laid out at once.
            fParentPanel.validate();
        }
    }

    protected void doSetFont(Font font) {
        super.doSetFont(font);
        // may be FONT UNITS and thus need to recalc height/width
        doSetPosition(fX, fY, fW, fH);
    }

    protected boolean doPreSetValue(double[] listValue, double width, double height) {
        addLogMessage(11);
        return true;
    }

    protected void doSetValue(double[] listValue, double width, double height) {
        // uicontrol 'value' is the 1-based selection index
        removeUicontrolActionListeners();
        // Only the first element is used, truncated to int and converted to 0-based; 3 selects
        // index 2 if there are at least 3 items, while 0 or out-of-range values leave the
        // selection alone.
        if (listValue != null && listValue.length > 0 && ((int) listValue[0] - 1) >= 0 && ((int) listValue[0] - 1) < fCombobox.getItemCount()) {
                    fCombobox.setSelectedIndex((int) listValue[0] - 1);
        }
        if (null != fListener) { // careful of init permutations...
            addUicontrolActionListeners();
        }
    }

    protected double[] doGetValue() {
        double values[] = new double[1];
        // Converts back to 1-based, so no selection (-1) reports 0.
        values[0] = (double) fCombobox.getSelectedIndex() + 1;
        return values;
    }

    protected void addUicontrolActionListeners() {
        if (fListener == null) {
            fListener = new ComboboxUicontrolActionListener(this);
        }
        // The same object is registered for three event kinds; removal below detaches all three.
        fCombobox.addActionListener(fListener);
        fCombobox.addItemListener(fListener);
        fCombobox.addKeyListener(fListener);
    }

    protected void removeUicontrolActionListeners() {
        if (fListener != null) {
            fCombobox.removeKeyListener(fListener);
            fCombobox.removeItemListener(fListener);
            fCombobox.removeActionListener(fListener);
        }
    }

    private static class ComboboxUicontrolActionListener extends KeyAdapter
            implements ActionListener, ItemListener {
        int unixFixFlag;

        private final ComboboxPeer peer;

        private ComboboxUicontrolActionListener(ComboboxPeer peer) {
            this.peer = peer;
            // Starts at 2 so the first action fires. On non-Windows platforms each action
            // increments it and an item change resets it to 0. After an item change the first
            // action fires (0), the next is skipped (1), and later ones fire again. On Windows it
            // is never incremented, so every action fires.
            unixFixFlag = 2;
        }

        public void actionPerformed(ActionEvent event) {
            if (unixFixFlag != 1) {
                UicontrolEvent handleEvent = new UicontrolEvent(peer, event.getSource());
                peer.fireUicontrolAction(handleEvent);
                peer.refreshUicontrol();
            }

            // Only non-Windows platforms count actions.
            if (!PlatformInfo.isWindows()) {
                unixFixFlag++;
            }
        }

        public void itemStateChanged(ItemEvent event) {
            unixFixFlag = 0;
        }

        public void keyPressed(java.awt.event.KeyEvent event) {
            // Enter and Space always fire the callback, whatever the flag's value.
            if (event.getKeyCode() == KeyEvent.VK_ENTER || event.getKeyCode() == KeyEvent.VK_SPACE) {
                UicontrolEvent handleEvent = new UicontrolEvent(peer, event.getSource());
                peer.fireUicontrolAction(handleEvent);
                peer.refreshUicontrol();
            }
        }
    }

}
