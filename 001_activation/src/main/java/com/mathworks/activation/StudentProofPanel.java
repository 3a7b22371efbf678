/*
 * Builds the single page where a student chooses how to supply proof of student status: online
 * now, online later, or by fax or mail. Each choice is a bold radio button with an indented
 * explanation label beneath it. All three share one group, and online now is selected at start.
 * Pressing Next reads the selection and flips forward to the online-now page, the final page or
 * the print page. A description panel above the choices adds its own focusable components, and
 * these come first in the tab order.
 */
package com.mathworks.activation;

import com.mathworks.instwiz.DefaultBackAction;
import com.mathworks.instwiz.InstWizard;
import com.mathworks.instwiz.WIButton;
import com.mathworks.instwiz.WIButtonFactory;
import com.mathworks.instwiz.WILabel;
import com.mathworks.instwiz.WIResourceBundle;
import com.mathworks.mwswing.MJUtilities;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Arrays;

import javax.swing.AbstractAction;
import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

public class StudentProofPanel extends ActivatorPanel {
    /**
     * The three choices are kept in fields so the query methods and NextAction can read the
     * selection after construction.
     */
    private final WIButton nextButton;
    private final JRadioButton onlineNowRB;
    private final JRadioButton onlineLaterRB;
    private final JRadioButton faxMailRB;

    public static StudentProofPanel getInstance() {
        return LazyHolder.instance;
    }

    private StudentProofPanel(InstWizard app) {
        super(app, "Student Proof", new BorderLayout());

        WIResourceBundle res = app.getResources();
        WIButtonFactory buttonFactory = app.getButtonFactory();

        nextButton = buttonFactory.createNextButton(new NextAction());
        WIButton backButton = buttonFactory.createBackButton(new DefaultBackAction(this));
        WIButton cancelButton = buttonFactory.createCancelButton();
        JPanel buttonPanel = layoutButtons(new WIButton[]{backButton, nextButton}, new WIButton[]{cancelButton});

        String text = res.getString("proof.bold");
        WILabel proofLabel = new WILabel(text);
        proofLabel.setFont(getBoldFont());

        ProofDescriptionPanel descriptionPanel = new ProofDescriptionPanel(this);
        text = res.getString("proof.now.rb");
        // The true argument preselects this choice. After that the group keeps exactly one button
        // selected, so Next never finds all three cleared.
        onlineNowRB = new JRadioButton(text, true);
        onlineNowRB.setFont(getBoldFont());
        text = res.getString("proof.now.text");
        WILabel onlineNowLabel = new WILabel(text);
        text = res.getString("proof.later.rb");
        onlineLaterRB = new JRadioButton(text);
        onlineLaterRB.setFont(getBoldFont());
        text = res.getString("proof.later.text");
        WILabel onlineLaterLabel = new WILabel(text);
        text = res.getString("proof.fax.rb");
        faxMailRB = new JRadioButton(text);
        faxMailRB.setFont(getBoldFont());
        text = res.getString("proof.fax.text");
        WILabel faxMailLabel = new WILabel(text);

        ButtonGroup radioGroup = new ButtonGroup();
        radioGroup.add(onlineNowRB);
        radioGroup.add(onlineLaterRB);
        radioGroup.add(faxMailRB);

        JPanel innerPanel = new JPanel(new GridBagLayout());
        int sp = getSpace();
        int hsp = sp / 2;

        GridBagConstraints gbc = new GridBagConstraints();
        gbc.anchor = GridBagConstraints.NORTHWEST;
        gbc.gridx = 1;
        gbc.gridheight = 1;
        int loffset = getLeftInset();
        gbc.insets = new Insets(sp, loffset, hsp, sp);
        gbc.fill = GridBagConstraints.HORIZONTAL;
        innerPanel.add(proofLabel, gbc);
        // Rows after the heading are numbered by stepping gridy up by one, so each add below lands
        // on the next row in order.
        gbc.gridy = 1;
        // weightx stays at 1.0 for every later row, so each component stretches across the width
        // under the horizontal fill.
        gbc.weightx = 1.0;
        gbc.insets = new Insets(hsp, loffset, hsp, sp);
        innerPanel.add(descriptionPanel, gbc);
        ++gbc.gridy;
        gbc.insets = new Insets(hsp, loffset, 0, sp);
        innerPanel.add(onlineNowRB, gbc);
        ++gbc.gridy;
        // Explanation labels are moved right by MJUtilities' check-box indent, added to the normal
        // left inset, which sets them off beneath their radio buttons.
        int indent = MJUtilities.getCheckBoxIndent();
        gbc.insets = new Insets(0, loffset + indent, hsp, sp);
        innerPanel.add(onlineNowLabel, gbc);
        ++gbc.gridy;
        gbc.insets = new Insets(hsp, loffset, 0, sp);
        innerPanel.add(onlineLaterRB, gbc);
        ++gbc.gridy;
        gbc.insets = new Insets(0, loffset + indent, hsp, sp);
        innerPanel.add(onlineLaterLabel, gbc);
        ++gbc.gridy;
        gbc.insets = new Insets(hsp, loffset, 0, sp);
        innerPanel.add(faxMailRB, gbc);
        ++gbc.gridy;
        // The last row takes all extra height, keeping the options packed at the top of the page.
        gbc.weighty = 1.0;
        gbc.insets = new Insets(0, loffset + indent, 0, sp);
        innerPanel.add(faxMailLabel, gbc);

        add(innerPanel, "Center");
        add(buttonPanel, "South");
        Component[] focusBefore = new Component[]{onlineNowRB, onlineLaterRB, faxMailRB};
        // The description panel's focusable components go before the three radio buttons, so
        // tabbing visits them first. Back, Next and Cancel follow after.
        ArrayList<Component> fb = new ArrayList<>(Arrays.asList(descriptionPanel.getFocusableComponents()));
        fb.addAll(Arrays.asList(focusBefore));
        focusBefore = fb.toArray(new Component[0]);
        Component[] focusAfter = new Component[]{backButton, nextButton, cancelButton};
        setFocusOrder(focusBefore, focusAfter);

        String title = res.getString("proof.title");
        // Online now is passed to setDefaults together with Next and the localized title.
        setDefaults(nextButton, onlineNowRB, title);

        innerPanel.setOpaque(false);
        descriptionPanel.setOpaque(false);
        onlineNowRB.setOpaque(false);
        onlineLaterRB.setOpaque(false);
        faxMailRB.setOpaque(false);
    }

    /**
     * Package-private queries of the current choice. Since the buttons share a group, at most one
     * of the three returns true.
     */
    boolean onlineNow() {
        return onlineNowRB.isSelected();
    }

    boolean onlineLater() {
        return onlineLaterRB.isSelected();
    }

    boolean faxMail() {
        return faxMailRB.isSelected();
    }

    public WIButton getNextButton() {
        return nextButton;
    }

    private static class LazyHolder {
        static final StudentProofPanel instance = new StudentProofPanel(StudentActivator.getInstance());
    }

    private class NextAction extends AbstractAction {
        public void actionPerformed(ActionEvent evt) {
            StudentProofPanel curr = StudentProofPanel.getInstance();
            // Online now leads to OnlineNowPanel and online later to FinalPanel. The else branch
            // covers fax or mail, and it is also the path taken if neither of the first two is
            // selected.
            if (StudentProofPanel.this.onlineNowRB.isSelected()) {
                OnlineNowPanel next = OnlineNowPanel.getInstance();
                next.flipForwardTo(curr);
            } else if (StudentProofPanel.this.onlineLaterRB.isSelected()) {
                FinalPanel next = FinalPanel.getInstance();
                next.flipForwardTo(curr);
            } else {
                PrintPanel next = PrintPanel.getInstance();
                next.flipForwardTo(curr);
            }
        }
    }
}
