/*
 * Builds the first page of the activation wizard: navigation buttons, a pair of radio buttons
 * choosing online activation or not, and an Advanced button that opens the proxy dialog. User
 * actions are forwarded to WelcomePanelController. That includes Next, Help and each radio
 * selection. The controller also holds the anonymous data-collection flag, which this panel only
 * relays so the proxy dialog can read and update it through the WelcomePanel interface.
 */
package com.mathworks.activationclient.view.welcome;

import com.mathworks.activationclient.view.CommercialActivationPanel;
import com.mathworks.instwiz.InstWizard;
import com.mathworks.instwiz.WIButton;
import com.mathworks.instwiz.WIButtonFactory;
import com.mathworks.instwiz.WILabel;
import com.mathworks.instwiz.WIPanel;
import com.mathworks.instwiz.WIResourceBundle;
import com.mathworks.instwiz.proxy.ProxyDialog;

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
import javax.swing.JRadioButton;

/**
 * The welcome panel, the first panel of the activation wizard.
 */
final class WelcomePanelImpl extends CommercialActivationPanel implements WelcomePanel
{
    private final WIButton fNextButton;
    private final JRadioButton fRecommendedRadioButton;
    private final JRadioButton fNotRecommendedRadioButton;
    private ProxyDialog fProxyDialog;
    private final WIButton fAdvancedButton;
    private final WelcomePanelController fController;

    WelcomePanelImpl(final InstWizard app, final WelcomePanelController wpc)
    {
        super(app, app.getResources().getString("welcome.title"));

        fController = wpc;

        final WIResourceBundle resources = getResources();

        final WIButtonFactory factory = app.getButtonFactory();

        // Back is disabled because no earlier page is reached from here.
        final WIButton backButton = factory.createBackButton(null);
        backButton.setEnabled(false);

        fNextButton = factory.createNextButton(
                new AbstractAction()
                {
                    public void actionPerformed(final ActionEvent e)
                    {
                        wpc.nextButton();
                    }
                });

        final WIButton cancelButton = factory.createCancelButton();

        final WIButton helpButton = factory.createHelpButton(
                new AbstractAction()
                {
                    public void actionPerformed(final ActionEvent e)
                    {
                        fController.helpButton();
                    }
                });

        String text = " " + resources.getString("welcome.bold");
        final WILabel boldLabel = new WILabel(text);
        boldLabel.setFont(getBoldFont());
        text = resources.getString("welcome.text");
        final WILabel bodyLabel = new WILabel(text);

        text = resources.getString("welcome.recommended");
        fRecommendedRadioButton = new JRadioButton(text);
        // Only the SELECTED event is acted on, so switching choices calls activateOnline once,
        // with the newly chosen value, rather than also reacting to the deselected button.
        fRecommendedRadioButton.addItemListener(
                new ItemListener()
                {
                    public void itemStateChanged(final ItemEvent e)
                    {
                        if (e.getStateChange() == ItemEvent.SELECTED) {
                            wpc.activateOnline(true);
                        }
                    }
                });

        text = resources.getString("welcome.not");
        fNotRecommendedRadioButton = new JRadioButton(text);
        fNotRecommendedRadioButton.addItemListener(
                new ItemListener()
                {
                    public void itemStateChanged(final ItemEvent e)
                    {
                        if (e.getStateChange() == ItemEvent.SELECTED) {
                            wpc.activateOnline(false);
                        }
                    }
                });

        // The group makes the two choices mutually exclusive; selecting one deselects the other
        // and fires both listeners' events.
        final ButtonGroup buttonGroup = new ButtonGroup();
        buttonGroup.add(fRecommendedRadioButton);
        buttonGroup.add(fNotRecommendedRadioButton);

        // Created before the Advanced action so the field is set when the button is first clicked;
        // the dialog receives this panel to reach the anonymity flag.
        fProxyDialog = new CommercialActivationProxyDialog(this, wpc.getServiceLocation());

        fAdvancedButton = factory.createAdvancedButton(
                new AbstractAction() {
                    public void actionPerformed(final ActionEvent e)
                    {
                        // Reads the field at click time, so a dialog installed later through
                        // setProxyDialog is the one shown.
                        fProxyDialog.setVisible(true);
                    }
                });

        add(layoutButtons(new WIButton[]{backButton, fNextButton},
                          new WIButton[]{cancelButton, helpButton}),
             BorderLayout.SOUTH);

        final JPanel centerPanel = new JPanel(new GridBagLayout());

        final int space = getSpace();
        // Integer division rounds down: a space of 9 gives 4, a space of 10 gives 5.
        final int halfSpace = space / 2;

        final GridBagConstraints gbc = new GridBagConstraints();

        add(centerPanel, BorderLayout.CENTER);
        gbc.anchor = GridBagConstraints.NORTHWEST;

        final int imageWidth = getMainImageWidth();

        // The left inset equals the main image width, so every row in column 1 starts at the same
        // horizontal offset.
        gbc.insets = new Insets(space, imageWidth, halfSpace, space);
        gbc.gridx = 1;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.gridheight = 1;
        gbc.gridwidth = 2;
        centerPanel.add(boldLabel, gbc);

        gbc.gridy = 1;
        gbc.weightx = 1;
        gbc.insets = new Insets(halfSpace, imageWidth, halfSpace, space);
        centerPanel.add(bodyLabel, gbc);

        gbc.gridy++;
        // The recommended choice takes only column 1 so the Advanced button can sit beside it in
        // column 2 on the same row.
        gbc.gridwidth = 1;
        gbc.insets = new Insets(halfSpace, imageWidth, halfSpace, halfSpace);
        centerPanel.add(fRecommendedRadioButton, gbc);

        gbc.gridx = 2;
        gbc.insets = new Insets(halfSpace, halfSpace, halfSpace, space);
        centerPanel.add(fAdvancedButton, gbc);

        gbc.gridx = 1;
        gbc.gridy++;
        gbc.gridwidth = 2;
        gbc.insets = new Insets(halfSpace, imageWidth, space, space);
        // The second choice spans both columns again and gets a full bottom space to separate it
        // from the filler.
        centerPanel.add(fNotRecommendedRadioButton, gbc);

        final JPanel filler = new JPanel();
        gbc.gridy++;
        // The filler takes all extra vertical space, keeping the rows above packed against the
        // top.
        gbc.weighty = 1;
        centerPanel.add(filler, gbc);

        // Focus starts at Next, then goes to the other buttons and finally to the choices in
        // layout order.
        setFocusOrder(new Component[]{fNextButton, cancelButton, helpButton,
                                      fRecommendedRadioButton, fAdvancedButton, fNotRecommendedRadioButton});

        final String panelName = getName();
        setDefaults(fNextButton, fNextButton, panelName);

        // These components are made non-opaque so whatever the panel paints behind them shows
        // through.
        centerPanel.setOpaque(false);
        fRecommendedRadioButton.setOpaque(false);
        fNotRecommendedRadioButton.setOpaque(false);
        filler.setOpaque(false);
    }

    public WIPanel getPanel()
    {
        return this;
    }

    public WIButton getAdvancedButton()
    {
        return fAdvancedButton;
    }

    public JRadioButton getNotRecommendedRadioButton()
    {
        return fNotRecommendedRadioButton;
    }

    public ProxyDialog getProxyDialog()
    {
        return fProxyDialog;
    }

    /**
     * Replaces the dialog that the Advanced button opens on its next click.
     */
    public void setProxyDialog(ProxyDialog dlg)
    {
        fProxyDialog = dlg;
    }

    public JRadioButton getRecommendedRadioButton()
    {
        return fRecommendedRadioButton;
    }

    public WIButton getNextButton()
    {
        return fNextButton;
    }

    public void setNextButtonEnabled(final boolean b)
    {
        fNextButton.setEnabled(b);
    }

    /**
     * Setting the selection fires the radio listeners, so calling this with false while the
     * recommended choice is selected leads to wpc.activateOnline(false).
     */
    public void setRecommended(boolean c)
    {
        fRecommendedRadioButton.setSelected(c);
        fNotRecommendedRadioButton.setSelected(!c);
    }

    /**
     * Hides the activation choices and the Advanced button, leaving the current selection
     * unchanged.
     */
    public void setPreLoggedIn()
    {
        fRecommendedRadioButton.setVisible(false);
        fNotRecommendedRadioButton.setVisible(false);
        fAdvancedButton.setVisible(false);
    }

    /**
     * Pure pass-through; the controller owns the flag and the proxy dialog reaches it through this
     * method and isDcAnonymous.
     */
    public void setDcAnonymous(boolean anonymous)
    {
        fController.setDcAnonymous(anonymous);
    }

    public boolean isDcAnonymous()
    {
        return fController.isDcAnonymous();
    }
}
