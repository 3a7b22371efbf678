/*
 * Shows the last page of the activation wizard: a bold message, a checkbox and a single finish
 * button. The finish button calls the controller's nextButton. Each change in the checkbox's
 * selection reports the new boolean to the controller, so the controller tracks the choice as it
 * changes. The two public setters let the controller preset the checkbox or hide it.
 */
package com.mathworks.activationclient.view.finish;

import com.mathworks.activationclient.view.CommercialActivationPanel;
import com.mathworks.instwiz.InstWizard;
import com.mathworks.instwiz.WIButton;
import com.mathworks.instwiz.WILabel;
import com.mathworks.instwiz.WIPanel;
import com.mathworks.instwiz.WIResourceBundle;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.AbstractAction;
import javax.swing.JCheckBox;
import javax.swing.JPanel;

final class FinalPanelImpl extends CommercialActivationPanel implements FinalPanel {
	private final WIButton fNextButton;
	private final JCheckBox startMatlabCheckBox;

    FinalPanelImpl(final InstWizard wizard, final FinalPanelController controller) {
        super(wizard, wizard.getResources().getString("final.title"));

        // A finish button stands in for the usual next button. getNextButton and
        // setNextButtonEnabled still refer to it.
        fNextButton = wizard.getButtonFactory().createFinishButton(new AbstractAction() {
            public void actionPerformed(final ActionEvent event) {
                controller.nextButton();
            }
        });

        final WIResourceBundle resources = getResources();
        final String boldText = resources.getString("final.bold");
        final WILabel label = new WILabel(boldText);
        label.setFont(getBoldFont());

        final String matlabText = resources.getString("final.matlab");
        startMatlabCheckBox = new JCheckBox(matlabText);
        // setSelected also fires this listener when the state actually changes. For example,
        // setting true on an unchecked box sends true back to the controller, while setting true
        // on a checked box sends nothing.
        startMatlabCheckBox.addItemListener(new ItemListener() {
            public void itemStateChanged(final ItemEvent event) {
                final int state = event.getStateChange();
                controller.startMatlab(state == ItemEvent.SELECTED);
            }
        });

        // Only a single button group is used here; the second group is empty.
        final JPanel panel3 = layoutButtons(new WIButton[]{fNextButton}, new WIButton[]{});
        add(panel3, BorderLayout.SOUTH);

        final JPanel innerPanel = new JPanel(new GridBagLayout());
        final int space = getSpace();
        final int halfSpace = space/2;
        // The content goes NORTH rather than CENTER, so it stays at its preferred height at the
        // top of the page.
        add(innerPanel, BorderLayout.NORTH);
        final GridBagConstraints gbc = new GridBagConstraints();
        gbc.gridy = 0;
        gbc.anchor = GridBagConstraints.NORTHEAST;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        final int destMainImageSize = getMainImageWidth();
        gbc.insets = new Insets(space, destMainImageSize, halfSpace, space);
        gbc.gridx = 1;
        gbc.gridheight = 1;
        gbc.weightx = 1.0;
        innerPanel.add(label, gbc);
        gbc.gridy++;
        // The checkbox row takes all extra height, which keeps the message directly above it.
        gbc.weighty = 1.0;
        gbc.insets = new Insets(halfSpace, destMainImageSize, space, space);
        innerPanel.add(startMatlabCheckBox, gbc);
        // Focus reaches the finish button before the checkbox.
        setFocusOrder(new Component[]{fNextButton, startMatlabCheckBox});
        final String panelTitle = getName();
        setDefaults(fNextButton, fNextButton, panelTitle);
        innerPanel.setOpaque(false);
        // Making the checkbox non-opaque, like the inner panel, lets the page background show
        // behind it.
        startMatlabCheckBox.setOpaque(false);
    }

    public void setStartMatlabSelected(final boolean selected) {
        startMatlabCheckBox.setSelected(selected);
    }

    public void setStartMatlabVisible(final boolean visible) {
        startMatlabCheckBox.setVisible(visible);
    }

    public WIButton getNextButton() {
        return fNextButton;
    }

    public void setNextButtonEnabled(boolean enable) {
        fNextButton.setEnabled(enable);
    }

    public WIPanel getPanel() {
        return this;
    }

    /**
     * Returns the live checkbox, so selecting it here notifies the controller through the item
     * listener.
     */
    JCheckBox getStartMatlabCheckBox() {
        return startMatlabCheckBox;
    }
}
