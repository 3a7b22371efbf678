/*
 * Builds the page that reminds the student the proof of status is still to be sent. The single
 * instance is made on first use through the lazy holder. preDisplay fills the text each time the
 * page is shown, so the days message is current. Finish calls the app's done, and Back works only
 * after enableBackButton.
 */
package com.mathworks.activation;

import com.mathworks.instwiz.DefaultBackAction;
import com.mathworks.instwiz.InstWizard;
import com.mathworks.instwiz.WIButton;
import com.mathworks.instwiz.WIButtonFactory;
import com.mathworks.instwiz.WIEditorPane;
import com.mathworks.instwiz.WIResourceBundle;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.text.MessageFormat;

import javax.swing.AbstractAction;
import javax.swing.JPanel;

/**
 * The reminder that the proof of student status is still to be sent, shown when the student puts
 * it off. Finish ends the wizard; Back is offered only when the page was reached from the choices
 * of the check started by MATLAB.
 */
public class ProofLaterPanel extends ActivatorPanel {
    private final WIButton nextButton;
    private final WIButton backButton;
    private final WIEditorPane textPane;

    private static class LazyHolder {
        static final ProofLaterPanel instance = new ProofLaterPanel(StudentActivator.getInstance());
    }

    public static ProofLaterPanel getInstance() {
        return LazyHolder.instance;
    }

    /**
     * Back starts disabled and only enableBackButton turns it on; nothing in this class disables
     * it again, and the page is a single instance for the run.
     */
    private ProofLaterPanel(final InstWizard app) {
        super(app, "Proof Later", new BorderLayout());
        final WIResourceBundle res = app.getResources();
        final WIButtonFactory bf = app.getButtonFactory();

        nextButton = bf.createFinishButton(new DoneAction());
        backButton = bf.createBackButton(new DefaultBackAction(this));
        backButton.setEnabled(false);
        final WIButton cancelButton = bf.createCancelButton();

        textPane = new WIEditorPane(this, "");
        // Hovering a link in the text shows the student-status tip; following it is logged.
        textPane.addHyperlinkListener(new ComponentLinkListener(app, textPane, res.getString("studentstatus.tip")));

        final JPanel mainPanel = new JPanel(new GridBagLayout());
        final GridBagConstraints c = new GridBagConstraints();
        c.anchor = GridBagConstraints.NORTHWEST;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.weightx = 1;
        // Full weight in both directions lets the text take the whole page.
        c.weighty = 1;
        final int space = getSpace();
        c.insets = new Insets(space, getLeftInset(), space, space);
        mainPanel.add(textPane, c);
        mainPanel.setOpaque(false);

        add(mainPanel, BorderLayout.CENTER);
        add(layoutButtons(new WIButton[] {backButton, nextButton}, new WIButton[] {cancelButton}), BorderLayout.SOUTH);

        setFocusOrder(new Component[] {textPane}, new Component[] {backButton, nextButton, cancelButton});
        setDefaults(nextButton, nextButton, res.getString("proofLater.title"));
    }

    void enableBackButton() {
        backButton.setEnabled(true);
    }

    @Override
    public void preDisplay() {
        final String text = getResources().getString("proofLaterPanel.text");
        // {0} gets the activator's days-expired message.
        textPane.setText(new MessageFormat(text).format(new Object[] {StudentActivator.getInstance().getDaysExpiredMsg()}));
    }

    private class DoneAction extends AbstractAction {
        public void actionPerformed(ActionEvent e) {
            getApp().done();
        }
    }

    @Override
    public WIButton getNextButton() {
        return nextButton;
    }
}
