/*
 * Builds a wizard step, entered from InformationPanel when binding fails, that asks whether the
 * machine is connected. If the user picks connected, it retries bind. On success it loads the
 * choice lists into ActivationInfo, sets network access and moves to StudentPanel. A failed bind
 * shows a connection error dialog and stays here, and service errors go to
 * StudentActivator.showErrors. If the user picks not connected, it moves straight to StudentPanel
 * without loading lists or changing the network flag.
 */
package com.mathworks.activation;

import com.mathworks.instwiz.DefaultBackAction;
import com.mathworks.instwiz.InstWizard;
import com.mathworks.instwiz.WIButton;
import com.mathworks.instwiz.WIButtonFactory;
import com.mathworks.instwiz.WIEditorPane;
import com.mathworks.instwiz.WILabel;
import com.mathworks.instwiz.WIOptionPane;
import com.mathworks.instwiz.WIResourceBundle;
import com.mathworks.mlwebservices.svact.ListElement;
import com.mathworks.mlwebservices.svact.ListsResponse;
import com.mathworks.mwswing.MJMultilineRadioButton;
import com.mathworks.mwswing.MJUtilities;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

public class NetworkAccessPanel extends ActivatorPanel
{
	private final WIButton nextButton;
	/**
	 * Kept as a field because NextAction reads its inner radio button; the other choice is local,
	 * since only the ButtonGroup needs it.
	 */
	private final MJMultilineRadioButton internetRB;

	private static class LazyHolder {
		static final NetworkAccessPanel instance = new NetworkAccessPanel(StudentActivator.getInstance());
	}

	static NetworkAccessPanel getInstance() {
		return NetworkAccessPanel.LazyHolder.instance;
	}

	/**
	 * Constructor
	 */
	private NetworkAccessPanel(final InstWizard theApp)
	{
		super(theApp, "network", new BorderLayout());

		final WIResourceBundle res = theApp.getResources();

		final WIButtonFactory bf = theApp.getButtonFactory();

		nextButton = bf.createNextButton(new NextAction());
		final WIButton backButton = bf.createBackButton(new DefaultBackAction(this));
		final WIButton cancelButton = bf.createCancelButton();

		final JPanel buttonsPanel = layoutButtons( new WIButton[]{backButton, nextButton}, new WIButton[]{cancelButton});
		
		WIEditorPane editorPane = new WIEditorPane(theApp, res.getString("network2.text"));

		String connectStr = res.getString("network.connected");
		// Constructed with true as its second argument, unlike the not-connected button.
		internetRB = new MJMultilineRadioButton(connectStr, true);

		String notconnectStr = res.getString("network.notconnected");
		MJMultilineRadioButton notInternetRB = new MJMultilineRadioButton(notconnectStr);

		// The group holds the inner JRadioButton of each multiline button, so selecting one clears
		// the other.
		ButtonGroup bg = new ButtonGroup();
		bg.add(internetRB.getRadioButton());
		bg.add(notInternetRB.getRadioButton());

		final String noteString = res.getString("network.note");
		final WILabel noteLabel = new WILabel(noteString);

		final JPanel mainPanel = new JPanel(new GridBagLayout());
		
		// Set up the information panel
		final int space = getSpace();
		final int halfSpace = space / 2;
		final GridBagConstraints labelPanelConstraints = new GridBagConstraints();
		labelPanelConstraints.anchor = GridBagConstraints.NORTHWEST;
		labelPanelConstraints.gridx = 1;
		labelPanelConstraints.gridheight = 1;
		final int inset = getLeftInset();
		// Example: a space of 10 gives the first row a top of 10 and a bottom of 5. The next rows
		// use a top of 5, so adjacent rows end up 10 apart.
		labelPanelConstraints.insets = new Insets(space, inset, halfSpace, space);
		labelPanelConstraints.weightx = 1;
		labelPanelConstraints.fill = GridBagConstraints.HORIZONTAL;
		mainPanel.add(editorPane, labelPanelConstraints);

		labelPanelConstraints.gridy = 1;
		labelPanelConstraints.insets = new Insets(halfSpace, inset, halfSpace, space);
		mainPanel.add(internetRB, labelPanelConstraints);

		// gridy++ moves to row 2 and later row 3; the constraints object carries every other
		// setting forward.
		labelPanelConstraints.gridy++;
		labelPanelConstraints.insets = new Insets(halfSpace, inset, 0, space);
		mainPanel.add(notInternetRB, labelPanelConstraints);

		labelPanelConstraints.gridy++;
		// Only the note row takes spare height, which keeps the rows above it packed at the top.
		labelPanelConstraints.weighty = 1;
		final int checkboxInset = MJUtilities.getCheckBoxIndent();
		// Indented by the check-box indent beyond the left inset. The zero top inset places it
		// directly under the not-connected button.
		labelPanelConstraints.insets = new Insets(0, inset + checkboxInset, space, space);
		mainPanel.add(noteLabel, labelPanelConstraints);

		add(mainPanel, BorderLayout.CENTER);
		add(buttonsPanel, BorderLayout.SOUTH);

		// The focus cycle goes through the text, both radio buttons, then Next and Cancel.
		setFocusOrder(new Component[] {editorPane, internetRB.getRadioButton(), notInternetRB.getRadioButton()},
						new Component[] {nextButton, cancelButton});

		final String title = res.getString("network2.title");
		setDefaults(nextButton, nextButton, title);

		// Make the panels transparent
		mainPanel.setOpaque(false);
		internetRB.setOpaque(false);
		notInternetRB.setOpaque(false);

	}  // ctor


	// set up actions for next button
	private class NextAction extends AbstractAction
	{
		// actionPerformed determines the choice made by the user;
		// when connected it loads the service lists first.
		// Flips to the StudentPanel in both cases
		public void actionPerformed(ActionEvent e)
		{
			JRadioButton connectButton = internetRB.getRadioButton();
			NetworkAccessPanel networkPanel = NetworkAccessPanel.getInstance();
			// Reads the selection from the inner radio button, which is the one placed in the
			// ButtonGroup.
			if (connectButton.isSelected())
			{
				StudentActivationServiceWrapper serviceWrapper = StudentActivator.getServiceWrapper();
				final InstWizard app = getApp();
				if (serviceWrapper.bind())
				{
					final ListsResponse response = serviceWrapper.getLists();
					if (response.isSuccess())
					{
						ActivationInfo.setStudyFields(response.getStudyFields());
						ActivationInfo.setStudentTypes(response.getStudentTypes());
						ActivationInfo.setCountries(response.getSchoolCountries());
						ActivationInfo.setGradYears(response.getGraduationYears());
						StudentActivationServiceWrapper.setNetworkAccess(true);
						// Same success handling as InformationPanel: lists are stored, the network
						// flag is set true, then StudentPanel is entered with this panel passed as
						// the one being left.
						StudentPanel.getInstance().flipForwardTo(networkPanel);
					}
					else
					{
						final ListElement [] errors = response.getErrors();
						((StudentActivator) app).showErrors(errors);
					}
				}
				else
				{
					final WIResourceBundle resources = getResources();
					// Bind failed although the user chose connected: shows error.connect under the
					// network.title heading and stays on this panel.
					WIOptionPane.show(app, resources.getString("error.connect"), resources.getString("network.title"), 0, -1);
				}
			}
			else  // not connected, go to the next screen
			{
				// On this path the lists are not requested and setNetworkAccess is not called.
				StudentPanel.getInstance().flipForwardTo(networkPanel);
			}
		}
	}

	@Override
	public WIButton getNextButton()
	{
		return nextButton;
	}

} // class NetworkAccessPanel
