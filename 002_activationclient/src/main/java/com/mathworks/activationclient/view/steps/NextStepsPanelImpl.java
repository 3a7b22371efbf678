/*
 * Builds the wizard's final page, which shows formatted next-steps text in a scrollable, printable
 * pane with Back, Print, Finish and Help buttons. The text is formatted once in the constructor
 * from the steps.text pattern, filled with the controller's machine ID, an architecture-specific
 * user label, the controller's user name and the release number. Later changes in the controller
 * are not reflected in the text. Back, Finish and Help call the controller, and Print prints the
 * editor pane.
 */
package com.mathworks.activationclient.view.steps;

import com.mathworks.activationclient.view.CommercialActivationPanel;
import com.mathworks.instutil.MachineInfo;
import com.mathworks.instwiz.InstWizard;
import com.mathworks.instwiz.PrintableEditorPane;
import com.mathworks.instwiz.WIButton;
import com.mathworks.instwiz.WIButtonFactory;
import com.mathworks.instwiz.WIPanel;
import com.mathworks.instwiz.WIResourceBundle;
import com.mathworks.instwiz.actions.PrintAction;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.text.MessageFormat;

import javax.swing.AbstractAction;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * Implementation for <tt>NextStepsPanel</tt> interface.
 */

public class NextStepsPanelImpl extends CommercialActivationPanel implements NextStepsPanel {
    private final WIButton nextButton;
    private final WIButton backButton;

    NextStepsPanelImpl(final InstWizard wiz,
                       final NextStepsPanelController controller) {
        super(wiz, wiz.getResources().getString("steps.title"));

        WIResourceBundle resources = wiz.getResources();
        String text = resources.getString("steps.text");
        MessageFormat msgFormat = new MessageFormat(text);

        String arch = MachineInfo.getArch();
        // The resource key depends on the architecture: an arch of "x" reads "label.user.x", so
        // each architecture needs its own entry.
        String userLabel = resources.getString("label.user." + arch);
        String releaseNum = resources.getString("releasenum.text");

        // The array order maps to the pattern's placeholders: {0} machine ID, {1} user label, {2}
        // user name, {3} release number.
        text = msgFormat.format(
                new Object[]{
                    controller.getMachineID(),
                    userLabel,
                    controller.getUserName(),
                    releaseNum
                });

        PrintableEditorPane editorPane = new PrintableEditorPane(wiz, text);

        JScrollPane scrollPane = new JScrollPane(editorPane);
        // A zero preferred viewport size stops the scroll pane from requesting the full text size;
        // it takes whatever space the layout gives and scrolls.
        scrollPane.getViewport().setPreferredSize(new Dimension(0, 0));

        WIButtonFactory buttonFactory = wiz.getButtonFactory();
        backButton = buttonFactory.createBackButton(new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                controller.backButton();
            }
        });
        nextButton = buttonFactory.createFinishButton(new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                controller.nextButton();
            }
        });
        // The mnemonic is the String hashCode of the resource value; for a one-character string
        // this equals that character's code, e.g. "P" gives 80.
        WIButton printButton = buttonFactory.createButton(resources.getString("button.print"),
                resources.getString("button.print.mnemonic").hashCode(),
                new PrintAction(wiz, editorPane));
        WIButton help = buttonFactory.createHelpButton(new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                controller.helpButton();
            }
        });
        add(layoutButtons(new WIButton[]{backButton, printButton, nextButton}, new WIButton[]{help}), BorderLayout.SOUTH);

        JPanel mainPanel = new JPanel(new GridBagLayout());

        int space = getSpace();
        // CENTER, together with the weights of 1.0 below, lets the text pane absorb all space left
        // after the button row.
        add(mainPanel, BorderLayout.CENTER);

        // Install GridBagConstraints and add all the elements to the panel
        GridBagConstraints gc = new GridBagConstraints();
        int accent = getMainImageWidth();
        gc.insets = new Insets(space, accent, space, space);
        gc.fill = GridBagConstraints.BOTH;
        gc.weightx = 1.0;
        gc.weighty = 1.0;
        mainPanel.add(scrollPane, gc);

        // Only the buttons are listed; the text pane is not part of this focus order.
        setFocusOrder(new Component[]{
                backButton,
                printButton,
                nextButton,
                help
        });

        String name = getName();
        // The Finish button is passed for both of the first two arguments.
        setDefaults(nextButton, nextButton, name);

        mainPanel.setOpaque(false);
    }

    public WIPanel getPanel() {
        return this;
    }

    public void setNextButtonEnabled(boolean nextButtonEnabled) {
        nextButton.setEnabled(nextButtonEnabled);
    }

    public WIButton getNextButton() {
        return nextButton;
    }

    public WIButton getBackButton() {
        return backButton;
    }
}
