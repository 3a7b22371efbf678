/*
 * Lays out the create-account wizard page. The page has a heading, explanatory text, email and
 * first and last name fields, a masked activation key field, closing text and a privacy label,
 * with back, next, cancel and help buttons along the bottom. Each text field has a document
 * listener whose setAdapterField callback forwards a string to the matching controller method, so
 * the controller receives the form values as they are edited. Button actions delegate straight to
 * the controller, and setNextButtonEnabled lets the controller turn the next button on and off.
 * Package-private getters expose the live fields and back button to the same package.
 */
package com.mathworks.activationclient.view.create;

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

import javax.swing.AbstractAction;
import javax.swing.JEditorPane;
import javax.swing.JFormattedTextField;
import javax.swing.JPanel;
import javax.swing.JTextField;

final class CreateAccountPanelImpl extends CommercialActivationPanel implements CreateAccountPanel {

    private final WIButton nextButton;
    private final WIButton backButton;

    /**
     * This is the same object as the constructor's panelController. The help action reads it
     * through this field, while the other actions capture the parameter.
     */
    private final CreateAccountPanelController controller;
    private final JTextField emailField;
    private final JTextField firstNameField;
    private final JTextField lastNameField;
    private final JFormattedTextField activationKeyField;

    CreateAccountPanelImpl(final InstWizard wizard, final CreateAccountPanelController panelController) {
        super(wizard, wizard.getResources().getString("create.title"));
        controller = panelController;
        final WIResourceBundle resources = wizard.getResources();

        // The mask comes from the controller. This is the reason getActivationKeyMask must work
        // before the factory calls setPanel.
        activationKeyField = WISwingComponentFactory.createActivationKeyField(this, panelController.getActivationKeyMask());
        new SelectAllOnFocusListener(activationKeyField);

        final WIButtonFactory buttonFactory = wizard.getButtonFactory();
        // Back and next only forward to the controller; the panel itself checks nothing before
        // moving on.
        backButton = buttonFactory.createBackButton(new AbstractAction() {
            public void actionPerformed(final ActionEvent event) {
                panelController.backButton();
            }
        });

        nextButton = buttonFactory.createNextButton(new AbstractAction() {
            public void actionPerformed(final ActionEvent event) {
                panelController.nextButton();
            }
        });

        // Cancel is created without an action from this panel, unlike the other three buttons.
        final WIButton cancelButton = buttonFactory.createCancelButton();
        final WIButton helpButton = buttonFactory.createHelpButton(new AbstractAction() {
            public void actionPerformed(final ActionEvent event) {
                controller.helpButton();
            }
        });

        // Every visible string is looked up by key in the wizard's resource bundle, so changing
        // wording means changing the bundle, not this code.
        final String boldText = resources.getString("create.bold");
        final WIEditorPane boldPane = new WIEditorPane(wizard, boldText);

        final String text = resources.getString("create.text");
        final WIEditorPane textPane = new WIEditorPane(wizard, text);

        final String emailText = resources.getString("label.email");
        final WILabel emailLabel = new WILabel(emailText);

        final String firstText = resources.getString("label.first");
        final WILabel firstNameLabel = new WILabel(firstText);

        final String lastText = resources.getString("label.last");
        final WILabel lastNameLabel = new WILabel(lastText);

        final String keyText = resources.getString("label.key");
        final WILabel keyLabel = new WILabel(keyText);

        final String bottomText = resources.getString("create.bottom");
        final WIEditorPane bottomPane = new WIEditorPane(wizard, bottomText);

        emailField = WISwingComponentFactory.createTextField();
        // Every edit to the email text fires this listener, which forwards the value to the
        // controller. The controller therefore stays in step without a separate read when next is
        // pressed.
        emailField.getDocument().addDocumentListener(new AdapterDocumentListener(emailField) {
            @Override
            protected void setAdapterField(final String value) {
                panelController.updateEmailAddress(value);
            }
        });

        firstNameField = WISwingComponentFactory.createTextField();
        firstNameField.getDocument().addDocumentListener(new AdapterDocumentListener(firstNameField) {
            @Override
            protected void setAdapterField(final String value) {
                panelController.updateFirstName(value);
            }
        });

        lastNameField = WISwingComponentFactory.createTextField();
        lastNameField.getDocument().addDocumentListener(new AdapterDocumentListener(lastNameField) {
            @Override
            protected void setAdapterField(final String value) {
                panelController.updateLastName(value);
            }
        });

        // The key field was created earlier and gets its listener here, following the same pattern
        // as the other fields. Its value goes to setActivationKey.
        activationKeyField.getDocument().addDocumentListener(new AdapterDocumentListener(activationKeyField) {
            @Override
            protected void setAdapterField(final String value) {
                panelController.setActivationKey(value);
            }
        });

        final JEditorPane privacyLabel = WISwingComponentFactory.createPrivacyPolicyLabel(wizard, true);

        // Back and next form one button group, and cancel and help form the other. The row is
        // placed SOUTH, while the form fills CENTER.
        final JPanel buttonPanel = layoutButtons(new WIButton[]{backButton, nextButton},
                                                 new WIButton[]{cancelButton, helpButton});
        add(buttonPanel, BorderLayout.SOUTH);

        // The grid uses column 1 for labels and column 2 for fields, with rows 0 to 7 running top
        // to bottom. halfSpace uses integer division, so a space of 9 gives a half of 4.
        final JPanel innerPanel = new JPanel(new GridBagLayout());
        final int space = getSpace();
        final int halfSpace = space/2;
        add(innerPanel, BorderLayout.CENTER);
        final GridBagConstraints gbc = new GridBagConstraints();
        gbc.anchor = GridBagConstraints.NORTHWEST;
        gbc.gridx = 1;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.gridheight = 1;
        gbc.gridwidth = 2;
        final int destMainImageSize = getMainImageWidth();
        // Cells starting in column 1 get a left inset equal to getMainImageWidth, which shifts the
        // form right by that width.
        gbc.insets = new Insets(space, destMainImageSize, halfSpace, space);

        // The heading and explanatory text span both columns because gridwidth is still 2.
        innerPanel.add(boldPane, gbc);
        gbc.gridy = 1;
        gbc.insets = new Insets(halfSpace, destMainImageSize, halfSpace, space);

        innerPanel.add(textPane, gbc);

        // From this row on, gridwidth 1 puts each label in column 1 and its field in column 2. The
        // WEST anchor centres them vertically in the row.
        gbc.gridy = 2;
        gbc.anchor = GridBagConstraints.WEST;
        gbc.gridwidth = 1;
        gbc.insets = new Insets(halfSpace, destMainImageSize, halfSpace, halfSpace);
        innerPanel.add(emailLabel, gbc);

        gbc.gridx = 2;
        // This weight makes column 2 take all extra width.
        gbc.weightx = 1.0;
        gbc.insets = new Insets(halfSpace, halfSpace, halfSpace, space);
        innerPanel.add(emailField, gbc);

        gbc.gridx = 1;
        gbc.gridy = 3;
        gbc.gridheight = 1;
        // Later cells have weight 0, yet column 2 keeps its extra width, because GridBagLayout
        // gives a column the largest weight set in it.
        gbc.weightx = 0;
        gbc.insets = new Insets(halfSpace, destMainImageSize, halfSpace, halfSpace);
        innerPanel.add(firstNameLabel, gbc);

        gbc.gridx = 2;
        gbc.insets = new Insets(halfSpace, halfSpace, halfSpace, space);
        innerPanel.add(firstNameField, gbc);

        gbc.gridx = 1;
        gbc.gridy = 4;
        gbc.insets = new Insets(halfSpace, destMainImageSize, halfSpace, halfSpace);
        innerPanel.add(lastNameLabel, gbc);

        gbc.gridx = 2;
        gbc.insets = new Insets(halfSpace, halfSpace, halfSpace, space);
        innerPanel.add(lastNameField, gbc);

        gbc.gridx = 1;
        gbc.gridy = 5;
        gbc.insets = new Insets(halfSpace, destMainImageSize, halfSpace, halfSpace);
        innerPanel.add(keyLabel, gbc);

        gbc.gridx = 2;
        // With fill NONE, the key field keeps its preferred width instead of stretching like the
        // other fields.
        gbc.fill = GridBagConstraints.NONE;
        gbc.insets = new Insets(halfSpace, halfSpace, halfSpace, space);
        innerPanel.add(activationKeyField, gbc);

        gbc.gridx = 1;
        gbc.gridy = 6;
        gbc.anchor = GridBagConstraints.NORTHWEST;
        // Fill and gridwidth are restored so that the closing text spans both columns again.
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.gridwidth = 2;
        gbc.insets = new Insets(halfSpace, destMainImageSize, halfSpace, halfSpace);
        innerPanel.add(bottomPane, gbc);

        gbc.anchor = GridBagConstraints.LAST_LINE_END;
        gbc.gridy = 7;
        gbc.insets = new Insets(space, space, space, space);
        // Row 7 alone gets weighty 1, so it absorbs all extra height. Anchoring at LAST_LINE_END
        // then pushes the privacy label to the bottom of the form area.
        gbc.weighty = 1;
        innerPanel.add(privacyLabel, gbc);

        // Focus follows the visual order: text and fields from top to bottom, then back, next,
        // cancel and help.
        setFocusOrder(new Component[]{boldPane, textPane, emailField, firstNameField,
                  lastNameField, activationKeyField, bottomPane, privacyLabel, backButton, nextButton, cancelButton, helpButton});
        final String panelTitle = getName();
        setDefaults(nextButton, emailField, panelTitle);
        // Without this, the inner panel would paint its own background over the parent's.
        innerPanel.setOpaque(false);
    }

    public WIButton getNextButton() {
        return nextButton;
    }

    /**
     * Lets the controller block progress, for example while a required field is still empty.
     */
    public void setNextButtonEnabled(final boolean enable) {
        nextButton.setEnabled(enable);
    }

    public WIPanel getPanel() {
        return this;
    }

    /**
     * These return the live components, not copies. Calling setText on one fires its document
     * listener and so updates the controller, just as typing would.
     */
    JFormattedTextField getKeyField() {
        return activationKeyField;
    }

    JTextField getEmailField() {
        return emailField;
    }

    JTextField getLnameField() {
        return lastNameField;
    }

    JTextField getNameField() {
        return firstNameField;
    }

    WIButton getBackButton() {
        return backButton;
    }
}
