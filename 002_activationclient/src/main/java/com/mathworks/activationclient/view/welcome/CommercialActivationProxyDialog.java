/*
 * Builds a proxy settings dialog that adds a titled box for anonymous data collection, holding a
 * checkbox and an explanatory label, below the inherited proxy fields. The checkbox mirrors the
 * welcome panel's anonymity flag. setVisible loads the flag from the panel each time the dialog is
 * shown. The OK action writes it back before the inherited OK handling runs, so Cancel leaves the
 * stored flag unchanged.
 */
package com.mathworks.activationclient.view.welcome;

import com.mathworks.instwiz.InstWizard;
import com.mathworks.instwiz.WILabel;
import com.mathworks.instwiz.WIPaintedPanel;
import com.mathworks.instwiz.WIResourceBundle;
import com.mathworks.instwiz.proxy.AbstractProxyPanel;
import com.mathworks.instwiz.proxy.DefaultProxyDialog;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.util.PlatformInfo;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.border.Border;

class CommercialActivationProxyDialog extends DefaultProxyDialog
{
    /**
     * Both source and destination of the anonymity flag; between showings the dialog keeps only
     * the checkbox state.
     */
    private final WelcomePanel fWelcomePanel;
    /**
     * Assigned only inside getMainPanel, so setVisible and doOkButtonAction depend on that method
     * having run first.
     */
    private JCheckBox fCheckbox;

    CommercialActivationProxyDialog(WelcomePanel welcomePanel, String loc)
    {
        super(welcomePanel.getApp(), loc);
        fWelcomePanel = welcomePanel;
    }

    protected JPanel getMainPanel()
    {
        final InstWizard app = getWizard();
        final WIResourceBundle resources = app.getResources();
        final WILabel anonymousUsageLabel = new WILabel(resources.getString("proxy.dc.label"));
        final JPanel buttonPanel = getButtonPanel();

        JPanel dcPanel = new JPanel(new GridBagLayout());

        final Border emptyBorder = BorderFactory.createEmptyBorder(10, 10, 10, 10);
        final Border blackLine = BorderFactory.createLineBorder(Color.BLACK);
        dcPanel.setBorder(BorderFactory.createCompoundBorder(emptyBorder,
                BorderFactory.createTitledBorder(blackLine, resources.getString("proxy.dc.title"))));

        final String checkboxName = resources.getString("proxy.dc.checkbox");
        fCheckbox = new JCheckBox(checkboxName);

        GridBagConstraints gbc = new GridBagConstraints();
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.insets = new Insets(0, 10, 0, 10);
        gbc.weightx = 1;
        dcPanel.add(fCheckbox, gbc);


        gbc.gridy = 1;
        // Indents the label by the checkbox indent so its text lines up under the checkbox text;
        // with an indent of 20 the left inset becomes 30 instead of 10.
        final int offset = MJUtilities.getCheckBoxIndent();
        gbc.insets = new Insets(0, 10 + offset, 10, 10);
        dcPanel.add(anonymousUsageLabel, gbc);

        AbstractProxyPanel proxyPanel = getProxyPanel();
        proxyPanel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(10, 10, 0, 10),
                BorderFactory.createTitledBorder(blackLine, resources.getString("proxy.proxy.title"))));

        final JPanel mainPanel = new WIPaintedPanel(app);
        mainPanel.setLayout(new BorderLayout());
        // On macOS the proxy fields are not added, so the dialog shows only the data-collection
        // box and the buttons.
        if (!PlatformInfo.isMacintosh()) {
            mainPanel.add(proxyPanel, BorderLayout.NORTH);
        }
        mainPanel.add(dcPanel, BorderLayout.CENTER);
        mainPanel.add(buttonPanel, BorderLayout.SOUTH);

        // Clearing opacity lets the WIPaintedPanel background show through these children.
        proxyPanel.setOpaque(false);
        buttonPanel.setOpaque(false);
        fCheckbox.setOpaque(false);
        dcPanel.setOpaque(false);

        // Pins the size that the layout computes from the current contents as the explicit
        // preferred size.
        mainPanel.setPreferredSize(mainPanel.getPreferredSize());
        return mainPanel;
    }

    public void setVisible(final boolean b)
    {
        // If the user unchecks the box and then cancels, the next showing restores the checkbox
        // from the flag the welcome panel still holds.
        fCheckbox.setSelected(fWelcomePanel.isDcAnonymous());
        super.setVisible(b);
    }

    @Override
    protected void doOkButtonAction()
    {
        // The flag is stored before calling the superclass, so it is already updated when the
        // inherited OK handling runs.
        fWelcomePanel.setDcAnonymous(fCheckbox.isSelected());
        super.doOkButtonAction();
    }

    /**
     * Tab order runs through the four proxy fields, then the checkbox, then OK and Cancel.
     */
    protected Component[] getFocusComponents()
    {
        return new Component[] {
                getServerTextField(), getPortTextField(),
                getUserTextField(), getPasswordTextField(),
                fCheckbox, getOkButton(), getCancelButton()
        };
    }
}
