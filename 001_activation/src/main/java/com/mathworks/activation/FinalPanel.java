/*
 * Builds the last wizard step as a singleton panel. It shows a status text and, when allowed, a
 * check box whose state becomes the start flag. The constructor decides once, when getInstance
 * first runs, whether the check box is shown. It tests the ActivationInfo flags, the days-left
 * value and the license.dat and demo.lic files in the machine license folder. preDisplay fills the
 * status text each time the panel appears, using the answers from StartFromMatlabPanel or
 * StudentProofPanel. The finish action copies the check box state into StudentActivator and closes
 * the wizard.
 */
package com.mathworks.activation;

import com.mathworks.instutil.licensefiles.LicenseLocationFactory;
import com.mathworks.instwiz.DefaultBackAction;
import com.mathworks.instwiz.InstWizard;
import com.mathworks.instwiz.WIButton;
import com.mathworks.instwiz.WIButtonFactory;
import com.mathworks.instwiz.WIEditorPane;
import com.mathworks.instwiz.WIResourceBundle;
import com.mathworks.util.PlatformInfo;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.io.File;
import java.text.MessageFormat;

import javax.swing.AbstractAction;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * The last panel of the activation wizard.
 * Shows the activation status and, when a license file is present,
 * a check box determining whether MATLAB should be started on finish.
 *
 */
public class FinalPanel extends ActivatorPanel
{
	/**
	 * Finish button built in the constructor; getNextButton returns it.
	 */
	private final WIButton nextButton;

	/**
	 * Read by DoneAction when the wizard closes, so its selection at that moment becomes the start
	 * flag.
	 */
	private JCheckBox matlabCheckBox = new JCheckBox("", false);
	/**
	 * Created empty in the constructor and filled by layOutMainPanel each time the panel is
	 * displayed.
	 */
	private final WIEditorPane theLabel;
	
	/**
	 * Holder idiom: the panel is created on the first getInstance call, so the license checks in
	 * the constructor run at that point and not when FinalPanel is loaded.
	 */
	private static class LazyHolder {
		static final FinalPanel instance = new FinalPanel(StudentActivator.getInstance());
	}

	public static FinalPanel getInstance() {
		return FinalPanel.LazyHolder.instance;
	}

	/**
	 * Constructor
	 */
	private FinalPanel(final InstWizard theApp)
	{
		super(theApp, "Finish", new BorderLayout());

		final WIResourceBundle res = theApp.getResources();

		final boolean windows = PlatformInfo.isWindows();

		final WIButtonFactory bf = theApp.getButtonFactory();

		// The user cannot cancel from the final panel.
		nextButton = bf.createFinishButton(new DoneAction());
		final WIButton backButton = bf.createBackButton(new DefaultBackAction(this));
		final WIButton cancelButton = bf.createCancelButton();
		// Cancel is disabled on this button; preDisplay also calls setCancelEnabled(false) on the
		// wizard.
		cancelButton.setEnabled(false);

		// get the text string from the resource for the checkbox
		final String check = res.getString("final.startmatlab");
		matlabCheckBox.setText(check);
		// default to having it checked
		matlabCheckBox.setSelected(true);

		String licLoc;
		// The license folder comes from the install root, the release resource string and the
		// "student" kind; checkOtherCircumstances repeats this same lookup.
		licLoc = LicenseLocationFactory.getMachineLicenseLocation(StudentActivator.getMatlabRoot(), res.getString("releasenum.text"), "student").getLicenseLocation();
		final File permLic = new File(licLoc, "license.dat");
		final File tmpLic = new File(licLoc, "demo.lic");


		ActivationInfo actInfo = StudentActivator.getActivationInfo();
		
		boolean permLicExists = actInfo.getPermanantLicense() && permLic.isFile();
		// Compares with the literal -10 from getDaysLeft; when it matches, a temporary license
		// file no longer counts below.
		boolean maxDays = (StudentActivator.getDaysLeft() == -10);
		
		// Example: the temp flag is true and demo.lic exists, but getDaysLeft returns -10, so this
		// is false; unless license.dat qualifies, the check box is then hidden.
		boolean tmpLicExists = actInfo.getTempLicense() && tmpLic.isFile() && !maxDays;
		boolean skipCheckBoxDisplay = false;
		// The check box is only shown when MATLAB may be started and
		// a usable permanent or temporary license file exists.
		if (StudentActivator.getNoMatlabFlag())
			skipCheckBoxDisplay = true;
		
		// Hidden when neither file qualifies, even if the no-start flag is off.
		if (!(permLicExists || tmpLicExists))
			skipCheckBoxDisplay = true;
		
		
		theLabel = new WIEditorPane(this, "");
		
		add(layoutButtons(new WIButton[]{backButton, nextButton}, new WIButton[]{cancelButton}), BorderLayout.SOUTH);

		final JPanel mainPanel = new JPanel(new GridBagLayout());

		final int space = getSpace();
		// Integer division, so a space of 11 gives 5.
		final int halfSpace = space / 2;

		// Set up the information panel
		final GridBagConstraints labelPanelConstraints = new GridBagConstraints();
		labelPanelConstraints.anchor = GridBagConstraints.NORTHWEST;
		labelPanelConstraints.fill = GridBagConstraints.HORIZONTAL;
		labelPanelConstraints.gridx = 1;
		labelPanelConstraints.weightx = 1;
		final int inset = getLeftInset();
		labelPanelConstraints.insets = new Insets(space, inset, halfSpace, space);
		labelPanelConstraints.gridheight = 1;
		// With only the label, the label takes all spare height, so its row fills the panel and
		// the text stays at the top-left.
		if (skipCheckBoxDisplay) {
			labelPanelConstraints.weighty = 1;
		}
		mainPanel.add(theLabel, labelPanelConstraints);

		// Reuses the same constraints and changes only row, weighty and insets. The check box
		// therefore shares column 1, horizontal fill and anchor with the label, and it takes the
		// spare height instead.
		if (!skipCheckBoxDisplay) {
			labelPanelConstraints.gridy = 1;
			labelPanelConstraints.weighty = 1;
			labelPanelConstraints.insets = new Insets(halfSpace, inset, halfSpace, space);
			mainPanel.add(matlabCheckBox, labelPanelConstraints);
		}
		
		add(mainPanel, BorderLayout.CENTER);

		// components to move focus through; a hidden check box is
		// also deselected so MATLAB is not started
		JComponent [] comps;
		if (skipCheckBoxDisplay) {
			matlabCheckBox.setSelected(false);
			comps = new JComponent[] {theLabel};
		}
		else {
			comps = new JComponent[] {theLabel, matlabCheckBox};
		}
		// A hidden check box is left out of the focus order, so keyboard traversal cannot reach
		// it.
		setFocusOrder(comps, new Component[] {backButton, nextButton});

		final String title = res.getString("final.title");
		setDefaults(nextButton, nextButton, title);

		// Make the panels transparent
		mainPanel.setOpaque(false);
		matlabCheckBox.setOpaque(false);
	}  // ctor


	/**
     * Sets the status message of the main panel according to the
     * choices made on the previous panels.
     */
    void layOutMainPanel()
    {
		// Each branch tests its answers in order, and the first true one picks the text; when none
		// matches, checkOtherCircumstances decides.
		if (StudentActivator.justCheckingActivation())
		{
			StartFromMatlabPanel fromMatlab = StartFromMatlabPanel.getInstance();

			WIResourceBundle res = this.getResources();

			if (fromMatlab.alreadySent())
			{
				String msg = res.getString("check2.no");

				MessageFormat mf = new MessageFormat(msg);
				// The days message from StudentActivator fills placeholder {0} of the resource
				// pattern.
				String finalString = mf.format(new Object[] {StudentActivator.getInstance().getDaysExpiredMsg()});
				theLabel.setText(finalString);
			}
			else if (fromMatlab.sendLater())
			{
				setProofLaterText();
			}
			else if (fromMatlab.faxMail())
			{
				setStatusFaxText();
			}
			else
			{
				checkOtherCircumstances();
			}
		}
		else
		{
			StudentProofPanel proof = StudentProofPanel.getInstance();

			if (proof.onlineLater())
			{
				setProofLaterText();
			}
			else if (proof.faxMail())
			{
				setStatusFaxText();
			}
			else
			{
				checkOtherCircumstances();
			}
		}
	}

	/**
	 * Fills {0} of the proof-later pattern with the days message, then attaches a link listener
	 * carrying the status tip to the label.
	 */
	private void setProofLaterText()
	{
		WIResourceBundle res = getResources();

		String generalText = res.getString("proofLaterPanel2.text");
		MessageFormat mf = new MessageFormat(generalText);

		String daysLeft = StudentActivator.getInstance().getDaysExpiredMsg();
		String finalText = mf.format(new Object[] {daysLeft});
		theLabel.setText(finalText);

		String tip = res.getString("studentstatus.tip");
		ComponentLinkListener listener = new ComponentLinkListener(this.getApp(), theLabel, tip);
		theLabel.addHyperlinkListener(listener);
	}

	private void setStatusFaxText()
	{
		WIResourceBundle res = getResources();

		String generalText = res.getString("statusfax2.text");
		MessageFormat mf = new MessageFormat(generalText);

		String daysLeft = StudentActivator.getInstance().getDaysExpiredMsg();
		String finalText = mf.format(new Object[] {daysLeft});
		theLabel.setText(finalText);
	}

	/**
	 * Unlike the constructor, this reads the license files and days left again on every display. A
	 * permanent license with license.dat counts only when getDaysLeft returns exactly 3650000.
	 * Otherwise, a temporary license with demo.lic shows check.expired2 for -10 or the days
	 * message for any other value. With neither license, it shows final.text2 and a link listener
	 * with the proof tip.
	 */
	private void checkOtherCircumstances()
	{
		String licLoc = StudentActivator.getMatlabRoot();
		final WIResourceBundle res = this.getResources();
		
		licLoc = LicenseLocationFactory.getMachineLicenseLocation(licLoc, res.getString("releasenum.text"), "student").getLicenseLocation();
		final File permLic = new File(licLoc, "license.dat");
		final File tmpLic = new File(licLoc, "demo.lic");
		
		int daysLeft = StudentActivator.getDaysLeft();
		
		ActivationInfo actInfo = StudentActivator.getActivationInfo();
		if (actInfo.getPermanantLicense() && permLic.isFile() && (daysLeft == 3650000))
		{
			String txt = res.getString("check.yes");
			theLabel.setText(txt);
		}
		else if (actInfo.getTempLicense() && tmpLic.isFile())
		{
			String txt;
			if (daysLeft == -10)
				txt = res.getString("check.expired2");
			else
			{
				String gen = res.getString("check2.no");
				MessageFormat mf = new MessageFormat(gen);
				txt = mf.format(new Object[] {StudentActivator.getInstance().getDaysExpiredMsg()});
			}

			theLabel.setText(txt);
		}
		else
		{
			theLabel.setText(res.getString("final.text2"));
			String tip = res.getString("proof.tip");
			ComponentLinkListener listener = new ComponentLinkListener(this.getApp(), theLabel, tip);
			theLabel.addHyperlinkListener(listener);
		}

	}

    /**
     * Rebuilds the status text before the panel is shown, then keeps the wizard-wide cancel
     * disabled.
     */
    @Override
    public void preDisplay()
    {
        layOutMainPanel();
        StudentActivator.setCancelEnabled(false);
    }

	private class DoneAction extends AbstractAction
	{
		// actionPerformed sets the "start MATLAB" flag and closes the wizard
		public void actionPerformed(ActionEvent e)
		{
			// Runs before done(), so the flag is stored before the wizard closes.
			StudentActivator.setStartMatlab(matlabCheckBox.isSelected());
			getApp().done();
		}
	}

	@Override
	public WIButton getNextButton()
	{
		return nextButton;
	}

}  // class FinalPanel
