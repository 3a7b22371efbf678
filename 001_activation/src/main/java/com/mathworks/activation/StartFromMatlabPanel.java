/*
 * Builds a singleton wizard page offering four choices in one ButtonGroup: submit online, start,
 * fax or mail, and be reminded later. StudentActivator.getDaysLeft decides whether the start
 * choice is usable and how many reminder days the combo box offers. The Next action branches on
 * the selected button. It may set the next check date in ActivationInfo, fetch a mailing location,
 * and then flip to FinalPanel, OnlineNowPanel, ProofLaterPanel or PrintPanel. Package-level query
 * methods expose which choice is selected.
 */
package com.mathworks.activation;

import com.mathworks.instwiz.InstWizard;
import com.mathworks.instwiz.WIButton;
import com.mathworks.instwiz.WIButtonFactory;
import com.mathworks.instwiz.WIEditorPane;
import com.mathworks.instwiz.WILabel;
import com.mathworks.instwiz.WIResourceBundle;
import com.mathworks.mlwebservices.svact.ListElement;
import com.mathworks.mlwebservices.svact.Location;
import com.mathworks.mlwebservices.svact.LocationsResponse;
import com.mathworks.mwswing.MJUtilities;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.text.MessageFormat;
import java.util.Date;

import javax.swing.AbstractAction;
import javax.swing.ButtonGroup;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

public class StartFromMatlabPanel extends ActivatorPanel {

    private final JRadioButton  startRB;
    private final JRadioButton  onlineRB;
    private final JRadioButton  faxRB;
    private final JRadioButton  laterRB;
    /**
     * Built in the constructor before getLaterPanel runs, because that method adds this field to
     * its panel.
     */
    private JComboBox daysField;
    private final WIButton      nextButton;


    private static class LazyHolder {
        static final StartFromMatlabPanel instance =
            new StartFromMatlabPanel(StudentActivator.getInstance());
    }

    public static StartFromMatlabPanel getInstance() {
        return LazyHolder.instance;
    }

    private StartFromMatlabPanel(final InstWizard newApp) {
        super(newApp, "From MATLAB", new BorderLayout());

        final WIResourceBundle resources = newApp.getResources();
        final WIButtonFactory buttonFactory = newApp.getButtonFactory();
        nextButton = buttonFactory.createNextButton(new NextAction());
        // Back has no action and is disabled, so this page cannot go back.
        final WIButton backButton = buttonFactory.createBackButton(null);
        backButton.setEnabled(false);
        final WIButton cancelButton = buttonFactory.createCancelButton();
        final JPanel buttonPanel = layoutButtons(new WIButton[] { backButton, nextButton }, new WIButton[] { cancelButton });

        final String onlineTitle = resources.getString("matlab.submit.bold");
        // Submit online starts selected, so the group never begins with no choice.
        onlineRB = new JRadioButton(onlineTitle, true);
        onlineRB.setFont(getBoldFont());
        final String onlineTextText = resources.getString("matlab.submit.text");
        final WIEditorPane onlineTextPane = new WIEditorPane(this, onlineTextText);

        final String startTitle = resources.getString("matlab.start.bold");
        startRB = new JRadioButton(startTitle);
        startRB.setFont(getBoldFont());

        // When getDaysLeft returns -10, the start choice is deselected and disabled, and submit
        // online is selected.
        if (StudentActivator.getDaysLeft() == -10) {
            startRB.setSelected(false);
            startRB.setEnabled(false);
            onlineRB.setSelected(true);
        }

        final String startTextText = resources.getString("matlab.start.text");
        final WIEditorPane startTextPane = new WIEditorPane(this, startTextText);

        final String faxTitle = resources.getString("matlab.fax.bold");
        faxRB = new JRadioButton(faxTitle);
        faxRB.setFont(getBoldFont());
        final String faxTextFormatText = resources.getString("matlab.fax.text");
        final MessageFormat faxTextFormat = new MessageFormat(faxTextFormatText);
        final String faqLocation = StudentActivator.getFaqLocation();
        final String faxTextText = faxTextFormat.format(new Object[] { faqLocation });
        final WIEditorPane faxTextPane = new WIEditorPane(this, faxTextText);

        final String laterTitle;
        // Over five days left shows the "later" title with 1 to 5 days; otherwise the "daily"
        // title with only 1, so 6 days left gives five options and 5 gives one.
        if (StudentActivator.getDaysLeft() > 5) {
            laterTitle = resources.getString("matlab.later.bold");
        } else {
            laterTitle = resources.getString("matlab.daily.bold");
        }
        laterRB = new JRadioButton(laterTitle);
        laterRB.setFont(getBoldFont());
        final Object[] fiveOptions = new Object[] {"1", "2", "3", "4", "5" };
        final Object[] oneOption = new Object[] {"1"};
        if (StudentActivator.getDaysLeft() > 5) {
            daysField = new JComboBox(fiveOptions);
        } else {
            daysField = new JComboBox(oneOption);
        }
        final Font daysFieldFont = getFont();
        daysField.setFont(daysFieldFont);
        // The group makes the four radio buttons mutually exclusive, so at most one query method
        // below returns true.
        final ButtonGroup buttonGroup = new ButtonGroup();
        buttonGroup.add(startRB);
        buttonGroup.add(onlineRB);
        buttonGroup.add(faxRB);
        buttonGroup.add(laterRB);

        final String expiredTitleText = resources.getString("matlab2.text");
        final MessageFormat expiredTitleFormat = new MessageFormat(expiredTitleText);
        // The days-expired message fills {0} of the header pane, whose links use the proof tip
        // text.
        final String daysMsg = StudentActivator.getInstance().getDaysExpiredMsg();
        final String expiredTitle = expiredTitleFormat.format(new Object[] {daysMsg});
        final WIEditorPane expiredTextPane = new WIEditorPane(this, expiredTitle);
        final String tipText = resources.getString("proof.tip");
        expiredTextPane.addHyperlinkListener(new ComponentLinkListener(newApp, expiredTextPane, tipText));
        final JPanel daysPanel = getLaterPanel();
        final JPanel panel = new JPanel(new GridBagLayout());
        final int space = getSpace();
        final int half = space / 2;

        final GridBagConstraints c = new GridBagConstraints();
        c.anchor = GridBagConstraints.NORTHWEST;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.gridx = 1;
        final int leftInset = getLeftInset();
        c.insets = new Insets(space, leftInset, 0, space);
        c.gridheight = 1;
        c.weightx = 1.0d;

        panel.add(expiredTextPane, c);
        c.gridy = 1;
        c.insets = new Insets(half, leftInset, 0, space);
        panel.add(onlineRB, c);
        ++c.gridy;
        // Each description pane is indented by the checkbox indent so its text lines up with its
        // radio button's label rather than its circle.
        final int offset = MJUtilities.getCheckBoxIndent();
        c.insets = new Insets(0, leftInset + offset, half, space);
        panel.add(onlineTextPane, c);
        ++c.gridy;
        c.insets = new Insets(half, leftInset, 0, space);
        panel.add(startRB, c);
        ++c.gridy;
        c.insets = new Insets(half, leftInset + offset, half, space);
        panel.add(startTextPane, c);
        ++c.gridy;
        c.insets = new Insets(half, leftInset, 0, space);
        panel.add(faxRB, c);
        ++c.gridy;
        c.insets = new Insets(0, leftInset + offset, half, space);
        panel.add(faxTextPane, c);
        ++c.gridy;
        c.insets = new Insets(half, leftInset, 0, space);
        panel.add(laterRB, c);
        ++c.gridy;
        // Subtracting space cancels the FlowLayout gap before the label, aligning it with the
        // other indented text; weighty 1.0 gives this last row the leftover height.
        c.insets = new Insets(0, leftInset - space + offset, space, space);
        c.weighty = 1.0d;
        panel.add(daysPanel, c);

        this.add(panel, BorderLayout.CENTER);
        this.add(buttonPanel, BorderLayout.SOUTH);

        setFocusOrder(
                      new Component[] { expiredTextPane, onlineRB, onlineTextPane, startRB, startTextPane, faxRB, faxTextPane, laterRB, daysField },
                      new Component[] { backButton, nextButton, cancelButton });
        final String title = resources.getString("matlab.title");
        setDefaults(nextButton, nextButton, title);

        // Making the containers and radio buttons non-opaque lets the page's own background show
        // through.
        panel.setOpaque(false);
        onlineRB.setOpaque(false);
        startRB.setOpaque(false);
        faxRB.setOpaque(false);
        laterRB.setOpaque(false);
        daysPanel.setOpaque(false);
    }


    /**
     * Builds a left-aligned row with the label followed by the day combo box, using a horizontal
     * gap of space and a vertical gap of 2.
     */
    private JPanel getLaterPanel() {
        final String titleText = getResources().getString("matlab.later.text");
        final WILabel label = new WILabel(titleText, false);

        final int space = getSpace();
        final FlowLayout layout = new FlowLayout(FlowLayout.LEADING, space, 2);
        final JPanel panel = new JPanel(layout);

        panel.add(label);
        panel.add(daysField);
        return panel;
    }


    /**
     * True when submit online is selected; the next three methods report the fax, start and later
     * choices the same way.
     */
    boolean onlineNow() {
        return onlineRB.isSelected();
    }

    boolean faxMail() {
        return faxRB.isSelected();
    }

    boolean alreadySent() {
        return startRB.isSelected();
    }

    boolean sendLater() {
        return laterRB.isSelected();
    }

    /**
     * Reads getDaysLeft on each click; the start and later branches store a next-check date before
     * moving to the next page.
     */
    private class NextAction extends AbstractAction {
        public void actionPerformed(final ActionEvent event) {
            final int daysLeft = StudentActivator.getDaysLeft();
            final StartFromMatlabPanel fromMATLABPanel = StartFromMatlabPanel.getInstance();
            if (startRB.isSelected()) {
                final int offset;
                // The start offset is daysLeft - 2, at least 1 and capped at 5: 10 days left gives
                // 5, 4 gives 2, and 2 or fewer gives 1.
                if (daysLeft <= 2) {
                    offset = 1;
                } else {
                    offset = daysLeft - 2;
                }
                // The L suffix makes the product long, so 5 days becomes 432,000,000 ms added to
                // the current time.
                final long newTime = ((offset > 5 ? 5 : offset) * 86400000L); // days to milliseconds
                final Date date = new Date(new Date().getTime() + newTime);
                StudentActivator.getActivationInfo().setNextTimeChecked(date);
                FinalPanel.getInstance().flipForwardTo(fromMATLABPanel);
            } else if (onlineRB.isSelected()) {
                OnlineNowPanel.getInstance().flipForwardTo(fromMATLABPanel);
            } else if(laterRB.isSelected()){
                // The combo items are the strings "1" to "5", so parsing gives whole days; "3"
                // becomes 259,200,000 ms.
                final int daysOffset = Integer.parseInt((String) daysField.getSelectedItem());
                final long newTime = (daysOffset * 86400000L); // days to milliseconds
                final Date date = new Date(new Date().getTime() + newTime);
                StudentActivator.getActivationInfo().setNextTimeChecked(date);
                // When getFromMatlab is false, the later choice ends at FinalPanel; otherwise it
                // opens ProofLaterPanel with its back button enabled and shows the GUI.
                if (!StudentActivator.getFromMatlab())
                {
                    FinalPanel.getInstance().flipForwardTo(fromMATLABPanel);
                }
                else
                {
                    final ProofLaterPanel proofLaterPanel = ProofLaterPanel.getInstance();
                    proofLaterPanel.flipForwardTo(fromMATLABPanel);
                    proofLaterPanel.enableBackButton();
                    getApp().showGUI();
                }
            } else {
                // Fax or mail: a successful lookup stores the first returned location and a failed
                // one shows the errors; PrintPanel opens in both cases.
                final LocationsResponse response = StudentActivator.getServiceWrapper().getLocations();
                if (response.isSuccess()) {
                    final Location[] locations = response.getLocations();
                    StudentActivator.getActivationInfo().setLocation(locations[0]);
                } else {
                    final ListElement[] errors = response.getErrors();
                    ((StudentActivator)StartFromMatlabPanel.this.getApp()).showErrors(errors);
                }
                PrintPanel.getInstance().flipForwardTo(fromMATLABPanel);
            }
        }
    }

    @Override
    public WIButton getNextButton() {
        return nextButton;
    }
}
