/*
 * Builds a wizard page asking for a user name whose label text depends on the machine
 * architecture. Every edit to the name field is pushed to the controller through updateMyUserName,
 * and the controller can write the field back through setUserNameTextField. The text field's width
 * is sized to fit twenty monospaced characters. Back, Next and Help forward to the controller.
 * Unlike the type panel, Next is not disabled at construction; its state is left to
 * setNextButtonEnabled.
 */
package com.mathworks.activationclient.view.username;

import com.mathworks.activationclient.view.AdapterDocumentListener;
import com.mathworks.activationclient.view.CommercialActivationPanel;
import com.mathworks.instutil.MachineInfo;
import com.mathworks.instwiz.InstWizard;
import com.mathworks.instwiz.WIButton;
import com.mathworks.instwiz.WIButtonFactory;
import com.mathworks.instwiz.WIEditorPane;
import com.mathworks.instwiz.WILabel;
import com.mathworks.instwiz.WIPanel;
import com.mathworks.instwiz.WIResourceBundle;
import com.mathworks.instwiz.WISwingComponentFactory;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.io.File;
import java.text.MessageFormat;

import javax.swing.AbstractAction;
import javax.swing.JPanel;
import javax.swing.JTextField;

final class UserNamePanelImpl extends CommercialActivationPanel implements UserNamePanel {

    private final WIButton nextButton;
    private final JTextField uNameTextField;
    private final WIButton backButton;

    UserNamePanelImpl(final InstWizard aInstWizard, final UserNamePanelController aController) {
        super(aInstWizard, aInstWizard.getResources().getString("user.title"));
        final WIResourceBundle resources = getResources();
        final WIButtonFactory buttonFactory = aInstWizard.getButtonFactory();

        backButton = buttonFactory.createBackButton(new AbstractAction() {
            public void actionPerformed(ActionEvent aEvent) {
                aController.backButton();
            }
        });

        nextButton = buttonFactory.createNextButton(new AbstractAction() {
            public void actionPerformed(ActionEvent aEvent) {
                aController.nextButton();
            }
        });

        final WIButton cancelButton = buttonFactory.createCancelButton();
        final WIButton helpButton = buttonFactory.createHelpButton(new AbstractAction() {
            public void actionPerformed(ActionEvent aEvent) {
                aController.helpButton();
            }
        });

        final String boldText = resources.getString("user.bold");
        final WILabel boldLabel = new WILabel(boldText);
        final Font boldFont = getBoldFont();
        boldLabel.setFont(boldFont);

        final String topText = resources.getString("user.top");
        final MessageFormat topFormat = new MessageFormat(topText);
        final String arch = MachineInfo.getArch();
        // The label key is built from MachineInfo.getArch(), so the resources need a
        // label.user.<arch> entry for every architecture this runs on.
        final String labelText = resources.getString("label.user." + arch);

        // The lower-cased label is used inside sentences: as {0} in user.top and as {1} in
        // other.why. The original case, with the colon resource appended, becomes the field label.
        final String label = labelText.toLowerCase();
        final String topFormatted = topFormat.format(new Object[]{label});
        final WIEditorPane pane1 = new WIEditorPane(aInstWizard, topFormatted);

        final String colonLabelText = labelText + resources.getString("colon");
        final WILabel userLabel = new WILabel(colonLabelText, false);
        userLabel.setFont(boldFont);
        uNameTextField = WISwingComponentFactory.createTextField();

        // The adapter passes field content to setAdapterField, which forwards it to the
        // controller. Because setText in setUserNameTextField also fires document events, values
        // the controller writes come back through this listener.
        uNameTextField.getDocument().addDocumentListener(new AdapterDocumentListener(uNameTextField) {
            @Override
            protected void setAdapterField(final String aContent) {
                aController.updateMyUserName(aContent);
            }
        });

        final String whyText = resources.getString("other.why");
        // The help path is the controller's root directory plus a help.user pattern whose {0} is
        // the platform separator. For example, a root of /r and a pattern of "help{0}u.html" give
        // /r/help/u.html on Unix. The result fills {0} of other.why.
        final String file = aController.getRootDir() + File.separator +
                new MessageFormat(resources.getString("help.user"))
                        .format(new Object[]{File.separator});

        final String whyFormatted = new MessageFormat(whyText).format(new Object[]{file, label});
        final WIEditorPane pane2 = new WIEditorPane(aInstWizard, whyFormatted);

        final String bottomText = resources.getString("user.bottom");
        final WILabel bottomLabel = new WILabel(bottomText, false);

        final Font font = getFont();
        final int style = font.getStyle();
        final int size = font.getSize();
        final Font monoFont = new Font("Monospaced", style, size);

        // Only the width is recomputed; the height keeps the field's default preferred height.
        final double prefHeight = uNameTextField.getPreferredSize().getHeight();

        final Graphics2D graphics = (Graphics2D) aInstWizard.getGraphics();
        graphics.setFont(monoFont);
        final FontMetrics fontMetrics = graphics.getFontMetrics();

        final Insets insets = uNameTextField.getInsets();
        // Twenty monospaced characters set the field's width. The metrics are read before dispose
        // releases the graphics context created by getGraphics. For example, 7-pixel characters
        // and insets of 2 on each side give 140 + 2 + 2 + 1 = 145 pixels.
        final int textFieldWidth = fontMetrics.stringWidth("12345678901234567890");
        graphics.dispose();
        final int prefWidth = textFieldWidth + insets.left + insets.right + 1;
        final Dimension dim = new Dimension(prefWidth, (int) prefHeight);
        uNameTextField.setPreferredSize(dim);

        add(layoutButtons(new WIButton[]{backButton, nextButton},
                new WIButton[]{cancelButton, helpButton}), BorderLayout.SOUTH);
        final JPanel panel = new JPanel(new GridBagLayout());
        final int space = getSpace();
        final int half = space / 2;
        final int mainImageWidth = getMainImageWidth();
        add(panel, BorderLayout.NORTH);

        final GridBagConstraints g = new GridBagConstraints();
        g.gridy = 0;
        g.anchor = GridBagConstraints.NORTHWEST;
        g.fill = GridBagConstraints.HORIZONTAL;

        // The content is indented by the main image width, with column 0 left empty. The heading
        // and text span columns 1 to 3, so they sit above the label, field and help-text row.
        g.insets = new Insets(space, mainImageWidth, half, space);
        g.gridx = 1;
        g.gridheight = 1;
        g.gridwidth = 3;
        panel.add(boldLabel, g);

        g.gridy++;
        g.insets = new Insets(half, mainImageWidth, half, space);
        panel.add(pane1, g);

        g.gridy++;
        g.gridwidth = 1;
        g.insets = new Insets(half, mainImageWidth, half, half);
        panel.add(userLabel, g);

        g.gridx = 2;
        g.weightx = 1.0;
        // Field's weightx of 1.0 lets it take the extra width. Because g is copied on each add,
        // this weight also carries over to pane2 and bottomLabel.
        g.insets = new Insets(half, half, half, half);
        panel.add(uNameTextField, g);

        g.gridx = 3;
        // The help text in column 3 is anchored to the north-east. The anchor is reset to
        // north-west for the next row.
        g.anchor = GridBagConstraints.NORTHEAST;
        g.insets = new Insets(half, half, half, space);
        panel.add(pane2, g);

        g.gridx = 2;
        g.gridy++;
        g.anchor = GridBagConstraints.NORTHWEST;
        g.gridwidth = 2;
        // Bottom label sits under the field and help text with no insets, and its weighty of 1.0
        // gives it all the extra height, keeping the rows above at the top.
        g.insets = new Insets(0, 0, 0, 0);
        g.weighty = 1.0;
        panel.add(bottomLabel, g);

        setFocusOrder(new Component[]{pane1, uNameTextField, pane2, backButton, nextButton, cancelButton, helpButton});
        final String name = getName();
        // The text field is passed in the default-focus position, so the page opens with the
        // cursor in the name field when setDefaults focuses it.
        setDefaults(nextButton, uNameTextField, name);
        panel.setOpaque(false);
    }

    @Override
    public WIButton getNextButton() {
        return nextButton;
    }

    /**
     * Replacing the text fires document events, so the controller's updateMyUserName also receives
     * this value.
     */
    public void setUserNameTextField(final String aName) {
        uNameTextField.setText(aName);
    }

    public void setNextButtonEnabled(final boolean aEnabled) {
        nextButton.setEnabled(aEnabled);
    }

    @Override
    public WIPanel getPanel() {
        return this;
    }

    WIButton getBackButton() {
        return backButton;
    }

    JTextField getUNameTextField() {
        return uNameTextField;
    }

}
