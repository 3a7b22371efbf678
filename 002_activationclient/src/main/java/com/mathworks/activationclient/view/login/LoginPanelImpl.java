/*
 * Builds the wizard page where the user either signs in with email and password or chooses to
 * create an account, and reports each choice and edit to a LoginPanelController. Field edits go to
 * setEmailAddress and setPassword. The two radio buttons share one ButtonGroup and call
 * setLoggingIn when one becomes selected. Back, Next and Help call the controller's button
 * methods. The controller answers through this panel's setters, which enable the fields and Next
 * and select a radio button. The constructor never calls setPanel, so LoginPanelFactory does that
 * after construction.
 */
package com.mathworks.activationclient.view.login;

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
import com.mathworks.mwswing.MJMultilineRadioButton;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.mwswing.SelectAllOnFocusListener;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.AbstractAction;
import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

final class LoginPanelImpl extends CommercialActivationPanel implements LoginPanel {

    private final WIButton nextButton;

    private final WIButton backButton;

    /**
     * These initializers run after the CommercialActivationPanel constructor returns but before
     * the constructor body, so both fields are still null during the super call.
     */
    private final JTextField emailField = WISwingComponentFactory.createTextField();
    private final JPasswordField passwordField = WISwingComponentFactory.createPasswordField();

    private final JRadioButton loginRadioButton;
    private final JRadioButton createAccountRadioButton;

    private final LoginPanelController controller;

    /**
     * A panel built here directly stays unknown to the controller until a caller passes it to
     * controller.setPanel.
     */
    LoginPanelImpl(final InstWizard wiz, final LoginPanelController controller) {
        super(wiz, wiz.getResources().getString("login.title")); //$NON-NLS-1$
        this.controller = controller;
        final WIResourceBundle res = getResources();

        // Each change in either field is forwarded through setAdapterField, so the controller, not
        // this panel, holds the current email and password.
        emailField.getDocument().addDocumentListener(new AdapterDocumentListener(emailField) {
            protected void setAdapterField(String newText) {
                controller.setEmailAddress(newText);
            }
        });
        passwordField.getDocument().addDocumentListener(new AdapterDocumentListener(passwordField) {
            protected void setAdapterField(String newText) {
                controller.setPassword(newText);
            }
        });

        final WIButtonFactory factory = wiz.getButtonFactory();
        backButton = factory.createBackButton(new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                controller.backButton();
            }
        });

        nextButton = factory.createNextButton(new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                controller.nextButton();
            }
        });

        final WIButton cancelButton = factory.createCancelButton();
        WIButton helpButton = factory.createHelpButton(new AbstractAction() {
            public void actionPerformed(ActionEvent ev) {
                controller.helpButton();
            }
        });

        String emailText = res.getString("label.email"); //$NON-NLS-1$
        WILabel emailLabel = new WILabel(emailText, false);
        String passwordText = res.getString("label.password"); //$NON-NLS-1$
        WILabel passwordLabel = new WILabel(passwordText, false);

        String messageText = res.getString("login.bold"); //$NON-NLS-1$
        WILabel messageLabel = new WILabel(messageText);
        messageLabel.setFont(getBoldFont());

        new SelectAllOnFocusListener(emailField);
        new SelectAllOnFocusListener(passwordField);

        String loginText = res.getString("login.can"); //$NON-NLS-1$
        final MJMultilineRadioButton loginOption = new MJMultilineRadioButton(loginText, true);
        loginRadioButton = loginOption.getRadioButton();
        // Only SELECTED reaches the controller; the DESELECTED event the group sends to the other
        // button is ignored, so one switch by the user gives one setLoggingIn call.
        loginRadioButton.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent e) {
                if ((e.getStateChange() == ItemEvent.SELECTED)) {
                    controller.setLoggingIn(true);
                }
            }
        });
        String createText = res.getString("login.create"); //$NON-NLS-1$
        final MJMultilineRadioButton createAccountOption = new MJMultilineRadioButton(createText);
        createAccountRadioButton = createAccountOption.getRadioButton();
        ItemListener createAccountListener = new ItemListener() {
            public void itemStateChanged(ItemEvent e) {
                if (e.getStateChange() == ItemEvent.SELECTED) {
                    controller.setLoggingIn(false);
                }
            }
        };
        createAccountRadioButton.addItemListener(createAccountListener);

        // The group keeps at most one of the two buttons selected; selecting one deselects the
        // other.
        ButtonGroup bg = new ButtonGroup();
        bg.add(loginRadioButton);
        bg.add(createAccountRadioButton);

        String forgotPasswordText = res.getString("forgotpassword"); //$NON-NLS-1$
        WIEditorPane forgotPasswordPane = new WIEditorPane(wiz, forgotPasswordText);

        JPanel buttonPanel = layoutButtons(new WIButton[] { backButton, nextButton }, new WIButton[] { cancelButton, helpButton });
        add(buttonPanel, BorderLayout.SOUTH);

        // Row 0 holds the bold message, row 1 the login option, row 2 the email label and field,
        // and row 3 the password label and field. Row 4 has the forgot-password text under the
        // field in column 2, and row 5 the create-account option.
        final JPanel panel = new JPanel(new GridBagLayout());
        final int space = getSpace();
        final int halfSpace = space / 2;
        add(panel, BorderLayout.NORTH);
        final GridBagConstraints c = new GridBagConstraints();
        c.anchor = GridBagConstraints.NORTHWEST;
        final int indent = getMainImageWidth();
        c.insets = new Insets(space, indent, halfSpace, space);
        c.gridx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.gridheight = 1;
        c.gridwidth = 2;
        panel.add(messageLabel, c);
        c.gridy = 1;
        c.insets = new Insets(halfSpace, indent, halfSpace, space);
        panel.add(loginOption, c);
        c.gridy += 1;
        c.anchor = GridBagConstraints.WEST;
        // must be aligned with text area of the radio button
        c.insets = new Insets(halfSpace, indent + MJUtilities.getCheckBoxIndent(), halfSpace, halfSpace);
        c.gridwidth = 1;
        panel.add(emailLabel, c);
        c.gridx = 2;
        c.insets = new Insets(halfSpace, halfSpace, halfSpace, space);
        c.fill = GridBagConstraints.HORIZONTAL;
        c.weightx = 1;
        panel.add(emailField, c);
        c.gridx = 1;
        c.gridy += 1;
        // Resets the fill and weightx the email field set; the email label before it had fill
        // HORIZONTAL and weightx 0.
        c.fill = GridBagConstraints.NONE;
        c.weightx = 0;
        c.insets = new Insets(halfSpace, indent + MJUtilities.getCheckBoxIndent(), 0, halfSpace);
        panel.add(passwordLabel, c);
        c.gridx = 2;
        // A bottom inset of 0 here and a top inset of 0 on the next row keep the forgot-password
        // text right under the password field.
        c.insets = new Insets(halfSpace, halfSpace, 0, space);
        c.fill = GridBagConstraints.HORIZONTAL;
        c.weightx = 1;
        panel.add(passwordField, c);
        c.gridy += 1;
        c.anchor = GridBagConstraints.NORTHWEST;
        // gridx is still 2 from the password field, so this text lines up with the field, not with
        // its label.
        c.insets = new Insets(0, halfSpace, halfSpace, space);
        panel.add(forgotPasswordPane, c);
        c.gridx = 1;
        c.gridy += 1;
        c.insets = new Insets(halfSpace, indent, space, space);
        c.gridwidth = 2;
        // weighty 1 on the last row takes the spare height, keeping the rows above packed at the
        // top.
        c.weighty = 1;
        panel.add(createAccountOption, c);

        //Set focus order
        setFocusOrder(new Component[] { emailField, passwordField, forgotPasswordPane, createAccountRadioButton, backButton, nextButton, cancelButton, helpButton, loginRadioButton });

        //Set Default buttons
        String title = getName();
        setDefaults(nextButton, emailField, title);

        // The form and both radio wrappers skip painting their backgrounds, so the page background
        // shows behind them.
        panel.setOpaque(false);
        loginOption.setOpaque(false);
        createAccountOption.setOpaque(false);
    }

    public WIPanel getPanel() {
        return this;
    }

    /**
     * In the ButtonGroup only the call that selects a button changes anything, and that selection
     * deselects the other. The newly selected button fires its item listener, which calls
     * controller.setLoggingIn with the same value. A button already selected fires no event, which
     * ends any round trip between controller and panel.
     */
    public void setLoggingIn(boolean isLoggingIn) {
        loginRadioButton.setSelected(isLoggingIn);
        createAccountRadioButton.setSelected(!isLoggingIn);
    }

    public WIButton getNextButton() {
        return nextButton;
    }

    /**
     * Only the enabled state changes; the text already typed stays in the field.
     */
    public void setEmailTextFieldEnabled(boolean b) {
        emailField.setEnabled(b);
    }

    public void setNextButtonEnabled(boolean b) {
        nextButton.setEnabled(b);
    }

    public void setPasswordFieldEnabled(boolean b) {
        passwordField.setEnabled(b);
    }

    /**
     * Package-private accessors that return the live components, so code in this package can read
     * or drive the form directly.
     */
    WIButton getBackButton() {
        return backButton;
    }

    JTextField getEmailField() {
        return emailField;
    }

    JPasswordField getPasswordField() {
        return passwordField;
    }

    JRadioButton getLoginRadioButton() {
        return loginRadioButton;
    }

    JRadioButton getCreateAccountRadioButton() {
        return createAccountRadioButton;
    }

}
