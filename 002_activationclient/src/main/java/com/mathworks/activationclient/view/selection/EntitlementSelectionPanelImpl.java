/*
 * Builds a wizard page where the user either picks an entitlement from a table of an account's
 * licenses or types an activation key, and forwards every choice to a controller. The constructor
 * wires key-field edits, radio-button item events, table selection events and the Back, Next and
 * Help buttons to controller calls. In the other direction, the controller drives the view through
 * setSelectingEntitlement, setNextButtonEnabled and setAccount. postDisplay auto-selects the row
 * when the table holds exactly one entitlement, and package-private getters expose the components
 * within the package.
 */
package com.mathworks.activationclient.view.selection;

import com.mathworks.activationclient.view.AdapterDocumentListener;
import com.mathworks.activationclient.view.CommercialActivationPanel;
import com.mathworks.instwiz.InstWizard;
import com.mathworks.instwiz.LicenseTable;
import com.mathworks.instwiz.WIButton;
import com.mathworks.instwiz.WIButtonFactory;
import com.mathworks.instwiz.WIEditorPane;
import com.mathworks.instwiz.WILabel;
import com.mathworks.instwiz.WIPanel;
import com.mathworks.instwiz.WIResourceBundle;
import com.mathworks.instwiz.WISwingComponentFactory;
import com.mathworks.mlwebservices.Account;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.mwswing.SelectAllOnFocusListener;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.File;
import java.text.MessageFormat;

import javax.swing.AbstractAction;
import javax.swing.ButtonGroup;
import javax.swing.JFormattedTextField;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.event.ListSelectionEvent;

/**
 * Selection panel implementation for choosing which entitlement should be used for
 * activation, or for entering an activation key instead.
 */

final class EntitlementSelectionPanelImpl extends CommercialActivationPanel implements EntitlementSelectionPanel {
    /**
     * Receives all user input. The constructor calls getActivationKeyMask and getRootDir on it
     * before the factory calls setPanel, so those methods must work while the controller has no
     * panel yet.
     */
    private final EntitlementSelectionPanelController controller;
    private final WIButton nextButton;
    private final JFormattedTextField keyField;
    private final EntitlementTable entitlementTable;
    private final JScrollPane entitlementScrollPane;
    private final JRadioButton existingRadioButton;
    private final JRadioButton newRadioButton;
    private final WIButton backButton;

    EntitlementSelectionPanelImpl(final InstWizard wiz,
                                  final EntitlementSelectionPanelController controller) {
        super(wiz, wiz.getResources().getString("licsel.title"));

        this.controller = controller;

        WIResourceBundle resources = getResources();

        entitlementTable = new EntitlementTable(this);
        // Pins the preferred height to 175 pixels whatever the row count, while the width still
        // comes from the table, so a long entitlement list scrolls instead of stretching the page.
        entitlementScrollPane = new JScrollPane() {
            private static final int MAX_TABLE_HEIGHT = 175;

            public Dimension getPreferredSize() {
                Dimension d = super.getPreferredSize();
                return new Dimension(d.width, MAX_TABLE_HEIGHT);
            }
        };
        entitlementScrollPane.setViewportView(entitlementTable);

        keyField = WISwingComponentFactory.createActivationKeyField(this, controller.getActivationKeyMask());
        new SelectAllOnFocusListener(keyField);

        // Every document change pushes the field's current text to the controller, so the
        // controller's key tracks each keystroke rather than only a final commit.
        keyField.getDocument().addDocumentListener(new AdapterDocumentListener(keyField) {
            protected void setAdapterField(String value) {
                controller.setActivationKey(value);
            }
        });

        WIButtonFactory buttonFactory = wiz.getButtonFactory();
        backButton = buttonFactory.createBackButton(new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                controller.backButton();
            }
        });
        // Next uses NextAction, the same action class given to the entitlement table, so its
        // enabled-state guard also stops any invocation from the table while Next is disabled.
        nextButton = buttonFactory.createNextButton(new NextAction());
        WIButton cancel = buttonFactory.createCancelButton();
        WIButton help = buttonFactory.createHelpButton(
                new AbstractAction() {
                    public void actionPerformed(ActionEvent e) {
                        controller.helpButton();
                    }
                }
        );

        String boldString = resources.getString("licsel.bold");
        WILabel boldLabel = new WILabel(boldString);
        boldLabel.setFont(getBoldFont());

        String text = resources.getString("licsel.rb1");
        existingRadioButton = new JRadioButton(text);
        // Only the existing-entitlement button has a listener. Because both buttons share a
        // ButtonGroup, choosing the new-key button deselects this one and fires DESELECTED, so one
        // listener covers both choices. On deselect, the key already typed in the field is re-sent
        // so the controller holds it even if it was typed earlier.
        existingRadioButton.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent e) {
                int state = e.getStateChange();
                controller.setSelectingEntitlement(state == ItemEvent.SELECTED);
                if (state == ItemEvent.DESELECTED) {
                    String key = keyField.getText();
                    controller.setActivationKey(key);
                }
            }
        });

        text = resources.getString("select.top");
        newRadioButton = new JRadioButton(text);

        ButtonGroup group = new ButtonGroup();
        group.add(existingRadioButton);
        group.add(newRadioButton);

        // The message's argument is the root directory joined to the help.select pattern, whose
        // {0} is filled with the platform file separator (for example "/" on Unix). That builds a
        // path under the root shown in the key explanation text.
        String msg = resources.getString("key.bottom");
        Object[] args = {controller.getRootDir() + File.separator +
                (new MessageFormat(resources.getString("help.select")).format(new Object[]{File.separator}))};
        String keyText = MessageFormat.format(msg, args);
        WIEditorPane keyTextLabel = new WIEditorPane(wiz, keyText);

        add(layoutButtons(new WIButton[]{backButton, nextButton}, new WIButton[]{cancel, help}), BorderLayout.SOUTH);

        JPanel mainPanel = new JPanel(new GridBagLayout());

        int space = getSpace();
        int halfSpace = space / 2;
        // Placed at NORTH, the main panel gets only its preferred height, which is why the fixed
        // scroll-pane height decides how tall the table area is.
        add(mainPanel, BorderLayout.NORTH);

        // Install GridBagConstraints and add all the elements to the panel
        GridBagConstraints gc = new GridBagConstraints();
        gc.gridy = 0;
        gc.anchor = GridBagConstraints.NORTHWEST;
        gc.fill = GridBagConstraints.HORIZONTAL;
        // Every row's left inset starts at the main image width so content sits beside the wizard
        // image rather than over it.
        int accent = getMainImageWidth();
        gc.insets = new Insets(space, accent, halfSpace, space);
        gc.gridx = 1;
        gc.gridheight = 1;
        gc.weightx = 1.0;
        mainPanel.add(boldLabel, gc);

        gc.gridy++;
        gc.insets = new Insets(halfSpace, accent, 0, space);
        mainPanel.add(existingRadioButton, gc);

        gc.gridy++;
        gc.fill = GridBagConstraints.BOTH;
        int checkBoxIndent = MJUtilities.getCheckBoxIndent();
        // Adding the check-box indent lines the table up with the radio button's text instead of
        // its circle.
        gc.insets = new Insets(0, accent + checkBoxIndent, 0, space);
        // Only the table row gets vertical weight, so any extra height goes to the table.
        gc.weighty = 1.0;
        mainPanel.add(entitlementScrollPane, gc);

        gc.gridy++;
        gc.fill = GridBagConstraints.HORIZONTAL;
        gc.insets = new Insets(0, accent, 0, space);
        gc.weighty = 0;
        mainPanel.add(newRadioButton, gc);

        gc.gridy++;
        // NONE keeps the key field at its preferred width instead of stretching across the page.
        gc.fill = GridBagConstraints.NONE;
        gc.insets = new Insets(0, accent + checkBoxIndent, 0, space);
        mainPanel.add(keyField, gc);

        gc.gridy++;
        gc.fill = GridBagConstraints.HORIZONTAL;
        gc.insets = new Insets(0, accent + checkBoxIndent, space, space);
        mainPanel.add(keyTextLabel, gc);

        setFocusOrder(new Component[]{
                existingRadioButton,
                entitlementTable,
                newRadioButton,
                keyField,
                keyTextLabel,
                backButton,
                nextButton,
                cancel,
                help
        });

        String name = getName();
        setDefaults(nextButton, entitlementTable, name);

        mainPanel.setOpaque(false);
        existingRadioButton.setOpaque(false);
        newRadioButton.setOpaque(false);
    }

    public WIPanel getPanel() {
        return this;
    }

    public WIButton getNextButton() {
        return nextButton;
    }

    /**
     * Re-checks the button state because this action is also handed to the table, which can run it
     * without going through the button.
     */
    private class NextAction extends AbstractAction {
        public void actionPerformed(ActionEvent e) {
            if (nextButton.isEnabled())
                controller.nextButton();
        }
    }

    /**
     * Starts with a newly constructed Account; setAccount later replaces it with the real one.
     */
    private class EntitlementTable extends LicenseTable {
        private EntitlementTable(WIPanel parent) {
            super(parent, new Account(), new NextAction());
        }

        /**
         * Ignores events while the table is hidden or the selection is still adjusting. With no
         * selected row (index -1), it sends null, which clears the controller's choice.
         */
        public void valueChanged(ListSelectionEvent e) {
            if (isShowing() && !e.getValueIsAdjusting()) {
                int selectedRow = getSelectedRow();
                String entitlementId = null;
                if (selectedRow > -1) {
                    entitlementId = getEntitlementIdAtRow(selectedRow);
                }
                controller.selectEntitlement(entitlementId);
            }
        }
    }

    /**
     * Changing a radio button's selection here fires the item listener above, which calls
     * controller.setSelectingEntitlement and may resend the key. This happens only when the state
     * actually changes, since setSelected on an already-selected button fires nothing.
     */
    public void setSelectingEntitlement(boolean selectingEntitlement) {
        entitlementTable.setEnabled(selectingEntitlement);
        keyField.setEnabled(!selectingEntitlement);
        existingRadioButton.setSelected(selectingEntitlement);
        newRadioButton.setSelected(!selectingEntitlement);
    }

    public void setNextButtonEnabled(boolean nextButtonEnabled) {
        nextButton.setEnabled(nextButtonEnabled);
    }

    /**
     * Clearing first keeps an entitlement id chosen under the previous account from surviving the
     * switch. Resetting the viewport view makes the scroll pane lay out the refilled table.
     */
    public void setAccount(Account account) {
        // Clear out the saved selected entitlement
        controller.selectEntitlement(null);
        entitlementTable.setAccount(account);
        // Forces layout recalc
        entitlementScrollPane.setViewportView(entitlementTable);
    }

    /**
     * With exactly one row, it selects row 0 so the user need not click. The selection reaches the
     * controller through valueChanged only if the table is showing by then.
     */
    public void postDisplay() {
        if (entitlementTable.getRowCount() == 1) {
            // Select first (and only) row
            entitlementTable.setRowSelectionInterval(0, 0);
        }
    }

    /**
     * Package-private accessors for same-package code; they return the live components.
     */
    WIButton getBackButton() {
        return backButton;
    }

    JScrollPane getEntitlementScrollPane() {
        return entitlementScrollPane;
    }

    LicenseTable getEntitlementTable() {
        return entitlementTable;
    }

    JRadioButton getExistingRadioButton() {
        return existingRadioButton;
    }

    JFormattedTextField getKeyField() {
        return keyField;
    }

    JRadioButton getNewRadioButton() {
        return newRadioButton;
    }
}
