/*
 * Shows a modal, fixed-size dialog with a message label above an indeterminate progress bar, for
 * waits of unknown length. The window's close button does nothing, so the dialog must be hidden or
 * disposed by the code that opened it.
 */
package com.mathworks.instwiz;

import com.mathworks.instutil.FontHandler;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.WindowConstants;

public class WebServiceDialog extends JDialog
{
    private final JProgressBar fProgressBar = new JProgressBar();

    public WebServiceDialog(InstWizard app, String title, String labelText)
    {
        //  Modal dialog.
        super(app, title, true);

        WILabel label = new WILabel(labelText);

        //  An invisible button added to the dialog.
        JButton fakeButton = new JButton();
        fakeButton.setVisible(false);
        add(fakeButton);

        //  We have no way of predicting how long the query will take.
        fProgressBar.setIndeterminate(true);

        JPanel panel = new WIPaintedPanel(app);
        panel.setLayout(new GridBagLayout());

        GridBagConstraints constraints = new GridBagConstraints();
        constraints.fill = GridBagConstraints.HORIZONTAL;
        constraints.weightx = 1;
        //  Top - left - bottom - right.
        constraints.insets = new Insets(10, 10, 10, 10);
        panel.add(label, constraints);
        constraints.gridx = 0;
        // The label takes the first grid cell and the progress bar goes in row 1 beneath it,
        // reusing the same insets, weight and horizontal fill.
        constraints.gridy = 1;
        panel.add(fProgressBar, constraints);

        add(panel);
        setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        pack();
        FontHandler fonter = app.getFontConverter();
        // This overrides the size pack computed, using 250 by 150 passed through the font
        // handler's getSize.
        setSize(fonter.getSize(250), fonter.getSize(150));
        // A null reference centres the dialog on the screen rather than on the wizard frame.
        setLocationRelativeTo(null);
    }
}
