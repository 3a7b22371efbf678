/*
 * Builds the single wizard page that asks whether the user is a student. It shows Yes and No radio
 * buttons above Back, Next and Cancel. Next starts disabled, and the radio listener turns it on
 * only while Yes is chosen; picking No turns it off again. So the user can move forward only by
 * answering Yes, and pressing Next goes on to the serial-number page. The one instance is built
 * lazily against the student activator's wizard the first time getInstance is called.
 */
package com.mathworks.activation;

import com.mathworks.instwiz.DefaultBackAction;
import com.mathworks.instwiz.InstWizard;
import com.mathworks.instwiz.WIButton;
import com.mathworks.instwiz.WIButtonFactory;
import com.mathworks.instwiz.WILabel;
import com.mathworks.instwiz.WIResourceBundle;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

public final class StudentPanel extends ActivatorPanel {
    private final JRadioButton yesRB;
    private WIButton nextButton;

    /**
     * Returns the one shared panel. The holder class puts off construction until the first call,
     * so the constructor's layout and resource lookups run once.
     */
    public static synchronized StudentPanel getInstance() {
        return LazyHolder.instance;
    }

    private StudentPanel(InstWizard app) {
        super(app, "student", new BorderLayout());

        WIResourceBundle res = app.getResources();
        WIButtonFactory buttonFactory = app.getButtonFactory();

        RadioButtonListener rbListener = new RadioButtonListener();

        // Next is kept in a field because the radio listener changes its enabled state after
        // construction.
        nextButton = buttonFactory.createNextButton(new NextAction());
        WIButton backButton = buttonFactory.createBackButton(new DefaultBackAction(this));
        WIButton cancelButton = buttonFactory.createCancelButton();
        JPanel buttonPanel = layoutButtons(new WIButton[]{backButton, nextButton}, new WIButton[]{cancelButton});

        WILabel textLabel = new WILabel(res.getString("student.text"));
        WILabel textLabel2 = new WILabel(res.getString("student.text2"));
        textLabel2.setFont(this.getBoldFont());

        yesRB = new JRadioButton();
        yesRB.setText(res.getString("button.yes"));
        yesRB.setName(res.getString("student.yes"));
        yesRB.setActionCommand("yes");
        yesRB.addActionListener(rbListener);

        JRadioButton noRB = new JRadioButton(res.getString("button.no"));
        noRB.setName(res.getString("student.no"));
        noRB.setActionCommand("no");
        noRB.addActionListener(rbListener);

        // Neither radio button starts selected, so Next begins disabled and stays that way until
        // Yes is picked.
        yesRB.setSelected(false);
        nextButton.setEnabled(false);

        ButtonGroup grp = new ButtonGroup();
        grp.add(yesRB);
        grp.add(noRB);

        backButton.getAccessibleContext().setAccessibleName(res.getString("button.back.accessible"));
        nextButton.getAccessibleContext().setAccessibleName(res.getString("button.next.accessible"));

        JPanel innerPanel = new JPanel(new GridBagLayout());
        int sp = getSpace();
        int hsp = sp / 2;
        innerPanel.setBorder(BorderFactory.createEmptyBorder(hsp, hsp, hsp, hsp));

        GridBagConstraints gbc = new GridBagConstraints();
        gbc.anchor = GridBagConstraints.NORTHWEST;
        // Every component sits in column 1. The first label keeps the default gridy and so lands
        // in the first row, and the later rows 1 to 3 are set explicitly.
        gbc.gridx = 1;
        int loffset = this.getLeftInset();
        gbc.insets = new Insets(sp, loffset, hsp, sp);
        gbc.gridwidth = 3;
        gbc.gridheight = 1;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        innerPanel.add(textLabel, gbc);
        gbc.gridy = 1;
        gbc.insets = new Insets(hsp, loffset, hsp, sp);
        innerPanel.add(textLabel2, gbc);
        gbc.gridy = 2;
        gbc.gridwidth = 1;
        gbc.fill = GridBagConstraints.NONE;
        gbc.insets = new Insets(hsp, loffset, 0, sp);
        // Only the Yes cell and the cells after it carry horizontal weight, so any spare width
        // goes to those rows.
        gbc.weightx = 1.0;
        innerPanel.add(yesRB, gbc);
        gbc.gridx = 1;
        gbc.gridy = 3;
        gbc.insets = new Insets(0, loffset, 0, sp);
        // A weighty of 1.0 on the last row takes all extra height, which keeps the question and
        // answers pressed against the top of the page.
        gbc.weighty = 1.0;
        innerPanel.add(noRB, gbc);

        this.add(innerPanel, "Center");
        this.add(buttonPanel, "South");

        // Tab order runs through the two answers first, then Back, Next and Cancel.
        Component[] focusBefore = new Component[]{yesRB, noRB};
        Component[] focusAfter = new Component[]{backButton, nextButton, cancelButton};
        this.setFocusOrder(focusBefore, focusAfter);

        String title = res.getString("student.title");
        // Registers Next, the Yes button and the localized title with the base panel.
        this.setDefaults(nextButton, yesRB, title);

        // Clearing opacity on the inner panel and radio buttons lets the enclosing panel's
        // background show through.
        innerPanel.setOpaque(false);
        yesRB.setOpaque(false);
        noRB.setOpaque(false);
    }

    public WIButton getNextButton() {
        return nextButton;
    }

    /**
     * Renames the whole wizard window for accessibility to this page's localized name.
     */
    public void preDisplay() {
        this.getApp().getAccessibleContext().setAccessibleName(this.getResources().getString("student.accessible"));
    }

    private static class LazyHolder {
        static final StudentPanel instance = new StudentPanel(StudentActivator.getInstance());
    }

    private class NextAction extends AbstractAction {
        public void actionPerformed(ActionEvent evt) {
            // Both pages are fetched through their singletons, and the current page is passed to
            // the next one's flipForwardTo.
            StudentPanel curr = getInstance();
            SerialNumPanel next = SerialNumPanel.getInstance();
            next.flipForwardTo(curr);
        }
    }

    private final class RadioButtonListener implements ActionListener {
        private RadioButtonListener() {

        }

        public void actionPerformed(ActionEvent evt) {
            String actionStr = evt.getActionCommand();
            // A Yes event enables Next only if its source really is selected. A No event always
            // disables it, and any other command leaves it as it is.
            if ("yes".equals(actionStr) && ((AbstractButton) evt.getSource()).isSelected()) {
                StudentPanel.this.nextButton.setEnabled(true);
            } else if ("no".equals(actionStr)) {
                StudentPanel.this.nextButton.setEnabled(false);
            }
        }
    }
}
