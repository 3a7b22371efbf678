/*
 * Builds a singleton wizard page that collects a serial number in a masked field and an email
 * address, pre-filled from the shared ActivationInfo each time the page is shown. Both fields feed
 * validators that report to one PanelListener. Next and Back both copy the field text back into
 * ActivationInfo before moving on. With network access, Next asks the service wrapper whether an
 * account exists and opens either the login page or the create-login page; without it, Next goes
 * straight to AccessLoginInfoPanel.
 */
package com.mathworks.activation;

import com.mathworks.instwiz.DefaultBackAction;
import com.mathworks.instwiz.EmailValidationDocument;
import com.mathworks.instwiz.InstWizard;
import com.mathworks.instwiz.SerialNumValidationDocumentListener;
import com.mathworks.instwiz.WIButton;
import com.mathworks.instwiz.WIButtonFactory;
import com.mathworks.instwiz.WIEditorPane;
import com.mathworks.instwiz.WILabel;
import com.mathworks.instwiz.WIPanel;
import com.mathworks.instwiz.WIResourceBundle;
import com.mathworks.instwiz.WISwingComponentFactory;
import com.mathworks.mlwebservices.svact.ActivateResponse;
import com.mathworks.mlwebservices.svact.ListElement;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.io.File;
import java.net.MalformedURLException;
import java.net.URI;
import java.text.MessageFormat;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.JFormattedTextField;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.text.Document;

public class SerialNumPanel extends ActivatorPanel {

    /**
     * Assigned once in the constructor from the serial-number factory, using MASK as its pattern;
     * preDisplay and both actions read and write it.
     */
    private JFormattedTextField  snTextField;
    private final JTextField     emailTextField = WISwingComponentFactory.createTextField();
    /**
     * Pattern handed to the serial field factory: five groups of four '#' positions joined by " -
     * ".
     */
    private static final String  MASK = "#### - #### - #### - #### - ####";
    /**
     * Kept as a field so getNextButton can return the same button the layout and setDefaults use.
     */
    private final WIButton       nextButton;

    /**
     * Holder idiom: the panel is built on the first call to getInstance, and the JVM's class
     * initialization makes that creation happen once, even across threads.
     */
    private static class LazyHolder {
        static final SerialNumPanel instance =
            new SerialNumPanel(StudentActivator.getInstance());
    }

    static SerialNumPanel getInstance() {
        return LazyHolder.instance;
    }

    /**
     * Runs once per process through LazyHolder; it wires validation, builds the text, lays out a
     * two-column grid and registers focus order and defaults.
     */
    private SerialNumPanel(final InstWizard newApp) {
        super(newApp, "serialNum", new BorderLayout());
        final WIResourceBundle resources = newApp.getResources();

        snTextField = WISwingComponentFactory.createSerialNumField(this, MASK);

        final WIButtonFactory buttonFactory = newApp.getButtonFactory();
        nextButton = buttonFactory.createNextButton(new NextAction());
        final WIButton backButton = buttonFactory.createBackButton(new BackAction(this));
        final WIButton cancelButton = buttonFactory.createCancelButton();
        final JPanel buttonPanel = layoutButtons(new WIButton[] { backButton, nextButton }, new WIButton[] { cancelButton });

        final String text1 = resources.getString("serialnum.text1");
        final WILabel text1Label = new WILabel(text1);
        text1Label.setFont(getBoldFont());

        // One listener is shared by the serial and email validators, and it gets references to
        // both through setDocsandListeners, so it can react to the pair as a whole.
        final PanelListener emailListener = new PanelListener(this);
        final Document snDoc = snTextField.getDocument();
        final SerialNumValidationDocumentListener serialNumListener = new SerialNumValidationDocumentListener(emailListener, snTextField);
        snDoc.addDocumentListener(serialNumListener);
        // The email field's model is replaced by a validating document rather than given a
        // listener, so validation is built into the text model itself.
        final EmailValidationDocument emailDoc = new EmailValidationDocument(emailListener, emailTextField);
        emailListener.setDocsandListeners(serialNumListener, emailDoc);
        emailTextField.setDocument(emailDoc);

        final String noteFormatText = resources.getString("serialnum.note");
        final MessageFormat noteFormat = new MessageFormat(noteFormatText);
        // The host id fills placeholder {0} of the localized note shown at the bottom of the page.
        final String hostId = StudentActivator.getInstance().getHostId();
        final String noteText = noteFormat.format(new Object[] {hostId});
        final WILabel noteTextLabel = new WILabel(noteText);

        final String snLabelText = resources.getString("serialnum.serialnum.label");
        final WILabel snLabel = new WILabel(snLabelText, false);
        final String emailLabelText = resources.getString("serialnum.email.label");
        final WILabel emailLabel = new WILabel(emailLabelText, false);
        final String snTextLabelText = resources.getString("serialnum.serialnum.text");
        final WILabel snTextLabel = new WILabel(snTextLabelText);

        final String emailText = resources.getString("serialnum.email.text");
        final MessageFormat emailFormat = new MessageFormat(emailText);
        String link = "";
        // The {0} link in the email help text is the online resource link when the network is
        // reachable, otherwise a file URL to the local FAQ with "#account" appended to its path.
        if (StudentActivationServiceWrapper.hasNetworkAccess()) {
            link = resources.getString("serialnum.email.link");
        } else {
            final String offlineFaqLocation = StudentActivator.getFaqLocation();
            final URI offlineFaqURI = new File(offlineFaqLocation + "#account").toURI();

            try {
                link = offlineFaqURI.toURL().toString();
            } catch (final java.net.MalformedURLException malUrlExc) {
                // On a malformed URL the error goes to the wizard's exception handler, and link
                // stays "", so the help text is formatted with an empty link.
                getApp().exception(malUrlExc, false);
            }
        }
        final String emailFormatText = emailFormat.format(new Object[] {link});
        final String tipText = resources.getString("mathworksacct.tip");
        final WIEditorPane emailTextPane = new WIEditorPane(this, "");
        final int width = getDisplayableWidth();
        emailTextPane.setText(emailFormatText);
        emailTextPane.addHyperlinkListener(new ComponentLinkListener(newApp, emailTextPane, tipText));

        final WILabel[] labels = new WILabel[] { snLabel, emailLabel };
        final JComponent[] textFields = new JComponent[] { snTextField, emailTextField };

        // labelWidth becomes the widest preferred label width; with labels of 80 and 110 pixels it
        // is 110.
        int labelWidth = 0;
        for (final WILabel label : labels) {
            final int thisWidth = (int) label.getPreferredSize().getWidth();
            if (thisWidth > labelWidth) {
                labelWidth = thisWidth;
            }
        }

        final int space = getSpace();
        // Both fields get the same width, e.g. displayable width 600 and labelWidth 110 give 600 -
        // 110 - 200 = 290; each keeps its own preferred height.
        final int fieldWidth = width - labelWidth - 200;
        for (final JComponent textField : textFields) {
            final double height = textField.getPreferredSize().getHeight();
            textField.setPreferredSize(new Dimension(fieldWidth, (int) height));
        }


        // Column 1 holds labels and column 2 holds inputs; the header and the note span both
        // columns.
        final JPanel panel = new JPanel(new GridBagLayout());

        final int halfSpace = space / 2;

        // panel section
        final GridBagConstraints c = new GridBagConstraints();

        // gridy is left at its default for the first add, which puts the header in the top row.
        c.gridx = 1;
        c.anchor = GridBagConstraints.WEST;
        final int leftEdge = getLeftInset();
        c.insets = new Insets(space, leftEdge, halfSpace, space);
        c.gridwidth = 2;
        c.gridheight = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        panel.add(text1Label, c);

        c.gridy = 1;
        c.gridwidth = 1;
        c.insets = new Insets(halfSpace, leftEdge, halfSpace, halfSpace);
        panel.add(snLabel, c);

        // weightx 1.0 gives column 2 all extra horizontal space; it is reset to 0.0 before the
        // email label so column 1 stays at label width.
        c.gridx = 2;
        c.weightx = 1.0d;
        c.insets = new Insets(halfSpace, halfSpace, 0, space);
        panel.add(snTextField, c);

        // The hint goes under the serial field in column 2, and its top inset of 0 keeps it close
        // to that field.
        ++c.gridy;
        c.insets = new Insets(0, halfSpace, halfSpace, space);
        panel.add(snTextLabel, c);

        c.gridx = 1;
        ++c.gridy;
        c.weightx = 0.0d;
        c.insets = new Insets(halfSpace, leftEdge, halfSpace, halfSpace);
        panel.add(emailLabel, c);

        c.gridx = 2;
        c.weightx = 1.0d;
        c.insets = new Insets(halfSpace, halfSpace, 0, space);
        panel.add(emailTextField, c);

        // The email help pane sits under the email field the same way the serial hint does.
        ++c.gridy;
        c.insets = new Insets(0, halfSpace, halfSpace, space);
        panel.add(emailTextPane, c);

        c.gridx = 1;
        ++c.gridy;
        // weighty 1.0 on the last row lets the note take leftover height, and NORTH keeps it at
        // the top of that space.
        c.weighty = 1.0d;
        c.gridwidth = 2;
        c.anchor = GridBagConstraints.NORTH;
        c.insets = new Insets(halfSpace, leftEdge, space, space);
        panel.add(noteTextLabel, c);

        // add to main panel

        this.add(panel, BorderLayout.CENTER);
        this.add(buttonPanel, BorderLayout.SOUTH);

        // Tab order runs through the inputs first, then Back, Next and Cancel.
        setFocusOrder(
                      new Component[] { snTextField, emailTextField, emailTextPane },
                      new Component[] { backButton, nextButton, cancelButton });
        final String title = resources.getString("serialnum.title");
        setDefaults(nextButton, snTextField, title);

        panel.setOpaque(false);
    }

    /**
     * Reloads both fields from ActivationInfo each time the page is shown, so values saved by
     * Next, Back or other pages reappear.
     */
    @Override
    public void preDisplay() {
        super.preDisplay();
        final ActivationInfo activationInfo = StudentActivator.getActivationInfo();
        final String email = activationInfo.getEmail();
        emailTextField.setText(email);
        final String sn = activationInfo.getSerialNumber();
        snTextField.setText(sn);
    }

    /**
     * Saves the fields into ActivationInfo before branching, so the next page finds the current
     * serial number and email there.
     */
    private class NextAction extends AbstractAction {
        public void actionPerformed(final ActionEvent event) {
            final String sn = SerialNumPanel.this.snTextField.getText();
            final String email = SerialNumPanel.this.emailTextField.getText();
            final ActivationInfo info = StudentActivator.getActivationInfo();
            info.setEmail(email);
            info.setSerialNumber(sn);
            if (StudentActivationServiceWrapper.hasNetworkAccess()) {
                activate();
            } else {
                // Offline path: no service call is made and this panel is passed as the page to
                // flip from.
                AccessLoginInfoPanel.getInstance().flipForwardTo(SerialNumPanel.getInstance());
            }
        }

        /**
         * On success the response's email-address status is stored in AccessLogin, and exists()
         * then chooses between the login page and the create-login page.
         */
        private void activate() {
            try {
                final ActivateResponse response = StudentActivator.getServiceWrapper().checkForAccount();
                if (response.isSuccess()) {
                    final AccessLogin accessLogin = AccessLogin.getInstance();
                    accessLogin.setStatus(response.getEmailAddressStatus());
                    final SerialNumPanel thisPanel = SerialNumPanel.getInstance();
                    if (accessLogin.exists()) {
                        AccessLoginPanel.getInstance().flipForwardTo(thisPanel);
                    } else {
                        CreateAccessLoginPanel.getInstance().flipForwardTo(thisPanel);
                    }
                } else {
                    // A failed response shows the service's error list through StudentActivator,
                    // and the user stays on this page.
                    final ListElement[] errors = response.getErrors();
                    ((StudentActivator)SerialNumPanel.this.getApp()).showErrors(errors);
                }
            } catch (Throwable e) {
                // Any Throwable from the service call is reported with the flag false, and no page
                // change happens.
                SerialNumPanel.this.getApp().exception(e, false);
            }


        }
    }

    /**
     * Copies both fields into ActivationInfo before the default back behaviour, so the input
     * survives a round trip and preDisplay can restore it.
     */
    private class BackAction extends DefaultBackAction {
        BackAction(final WIPanel newPanel) {
            super(newPanel);
        }

        @Override
        public void actionPerformed(final ActionEvent event) {
            final String sn = SerialNumPanel.this.snTextField.getText();
            final String email = SerialNumPanel.this.emailTextField.getText();
            final ActivationInfo info = StudentActivator.getActivationInfo();
            info.setEmail(email);
            info.setSerialNumber(sn);
            super.actionPerformed(event);
        }
    }

    @Override
    public WIButton getNextButton() {
        return nextButton;
    }
}
