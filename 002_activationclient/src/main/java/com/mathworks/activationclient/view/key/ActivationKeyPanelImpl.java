/*
 * Builds the wizard page where the user enters an activation key and links it to an
 * ActivationKeyPanelController in both directions. Edits in the masked key field go to
 * updateActivationKey, and the Back, Next and Help buttons call the controller's matching methods.
 * The controller answers through setNextButtonEnabled once it holds this panel. The constructor
 * reads the key mask and root directory from the controller before it passes this panel to
 * setPanel. The form goes in the north and the button row in the south.
 */
package com.mathworks.activationclient.view.key;

import com.mathworks.activationclient.view.AdapterDocumentListener;
import com.mathworks.activationclient.view.CommercialActivationPanel;
import com.mathworks.instwiz.InstWizard;
import com.mathworks.instwiz.WIButton;
import com.mathworks.instwiz.WIButtonFactory;
import com.mathworks.instwiz.WIEditorPane;
import com.mathworks.instwiz.WILabel;
import com.mathworks.instwiz.WIPanel;
import com.mathworks.instwiz.WIResourceBundle;
import com.mathworks.instwiz.WISwingComponentFactory;
import com.mathworks.mwswing.SelectAllOnFocusListener;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.io.File;
import java.text.MessageFormat;

import javax.swing.AbstractAction;
import javax.swing.JFormattedTextField;
import javax.swing.JPanel;

/**
 * Package-private, so outside this package the page is reached only through the ActivationKeyPanel
 * interface, for example from ActivationKeyPanelFactory.
 */
final class ActivationKeyPanelImpl extends CommercialActivationPanel implements ActivationKeyPanel {

    private final WIButton fNextButton;
    private final ActivationKeyPanelController controller;
    private final JFormattedTextField keyField;
    private final WIButton backButton;

    ActivationKeyPanelImpl(InstWizard wiz, final ActivationKeyPanelController controller) {
        super(wiz, wiz.getResources().getString("key.title")); //$NON-NLS-1$

        this.controller = controller;

        final WIResourceBundle res = getResources();

        String label1Text = res.getString("label.key"); //$NON-NLS-1$
        final WILabel label1 = new WILabel(label1Text);

        // The controller's mask sets the format the key must follow; this panel is handed to the
        // wizard's factory along with it.
        keyField = WISwingComponentFactory.createActivationKeyField(this, controller.getActivationKeyMask());
        // Built only for its effect on keyField; no reference to the listener is kept.
        new SelectAllOnFocusListener(keyField);

        // Each document change forwards the text given to setAdapterField to updateActivationKey,
        // so the controller, not this panel, keeps the entered key.
        keyField.getDocument().addDocumentListener(new AdapterDocumentListener(keyField) {
            protected void setAdapterField(String newText) {
                controller.updateActivationKey(newText);
            }
        });

        final WIButtonFactory factory = wiz.getButtonFactory();
        backButton = factory.createBackButton(new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                controller.backButton();
            }
        });

        fNextButton = factory.createNextButton(new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                controller.nextButton();
            }
        });
        // Cancel gets no action here, so what it does is left to the button factory.
        final WIButton cancelButton = factory.createCancelButton();
        WIButton helpButton = factory.createHelpButton(new AbstractAction() {
            public void actionPerformed(ActionEvent ev) {
                controller.helpButton();
            }
        });

        String messageText = res.getString("key.top"); //$NON-NLS-1$
        final WILabel messageLabel = new WILabel(messageText);
        messageLabel.setFont(getBoldFont());

        String bottomText = res.getString("key.bottom"); //$NON-NLS-1$
        MessageFormat fmt = new MessageFormat(bottomText);
        // Path for the bottom text: the root directory, a separator, then the help.select pattern
        // with the separator as its {0}. With root "/opt/x", separator "/" and a pattern "a{0}b",
        // this gives "/opt/x/a/b", which then fills {0} of key.bottom. A single quote in either
        // pattern acts as MessageFormat quoting.
        String softwareActivationConfig = controller.getRootDir() + File.separator +
                                          new MessageFormat(res.getString("help.select")).format(new Object[] { File.separator }); //$NON-NLS-1$
        String formattedText = fmt.format(new Object[] { softwareActivationConfig });
        WIEditorPane bottomEditorPane = new WIEditorPane(wiz, formattedText);

        JPanel buttonPanel = layoutButtons(new WIButton[] { backButton, fNextButton }, new WIButton[] { cancelButton, helpButton });
        add(buttonPanel, BorderLayout.SOUTH);

        // Row 0 holds the bold message across columns 1 and 2, row 1 the label and key field, and
        // row 2 the bottom text across both; column 0 stays empty and a left inset of
        // getMainImageWidth() shifts the content.
        final JPanel panel = new JPanel(new GridBagLayout());
        final int space = getSpace();
        // Integer division, so a space of 9 gives 4.
        final int halfSpace = space / 2;

        add(panel, BorderLayout.NORTH);
        // One constraints object serves every add; GridBagLayout copies it on each add, so later
        // changes affect only later components and any field not reset carries over.
        final GridBagConstraints c = new GridBagConstraints();
        c.gridy = 0;
        c.anchor = GridBagConstraints.WEST;
        c.fill = GridBagConstraints.HORIZONTAL;


        final int indent = getMainImageWidth();
        c.insets = new Insets(space, indent, halfSpace, space);
        c.gridx = 1;
        c.gridheight = 1;
        c.gridwidth = 2;
        panel.add(messageLabel, c);

        c.gridy += 1;
        c.gridwidth = 1;
        c.insets = new Insets(halfSpace, indent, halfSpace, halfSpace);

        panel.add(label1, c);

        c.gridx = 2;
        // With fill NONE and weightx 1 the field keeps its preferred width while its column takes
        // the spare width, and WEST keeps it at the left edge.
        c.fill = GridBagConstraints.NONE;
        c.weightx = 1;
        c.insets = new Insets(halfSpace, halfSpace, halfSpace, space);
        panel.add(keyField, c);

        c.gridx = 1;
        c.gridy += 1;
        c.anchor = GridBagConstraints.NORTHWEST;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.gridwidth = 2;
        // weighty 1 gives this last row the spare height, and NORTHWEST keeps the text at its top
        // left.
        c.weighty = 1;
        c.insets = new Insets(halfSpace, indent, space, space);
        panel.add(bottomEditorPane, c);

        //Set focus order
        setFocusOrder(new Component[] { keyField, bottomEditorPane, backButton, fNextButton, cancelButton, helpButton });

        //Set Default buttons
        String title = getName();
        setDefaults(fNextButton, keyField, title);

        // Comes after every field is assigned, so a controller call such as setNextButtonEnabled
        // finds fNextButton already set.
        controller.setPanel(this);

        // Not painting its own background lets the enclosing panel's background show through.
        panel.setOpaque(false);

    }

    public WIButton getNextButton() {
        return fNextButton;
    }

    /**
     * Changes only the button's enabled state; its action still calls controller.nextButton().
     */
    public void setNextButtonEnabled(boolean enableStatus) {
        fNextButton.setEnabled(enableStatus);
    }

    public WIPanel getPanel() {
        return this;
    }

    /**
     * These package-private accessors return the live components, so code in this package can
     * drive the page directly.
     */
    WIButton getBackButton() {
        return backButton;
    }

    JFormattedTextField getKeyField() {
        return keyField;
    }

}
