/*
 * Builds the opening wizard step: a singleton panel that shows the info HTML, with Back disabled.
 * Next binds to the activation service. On success it loads the choice lists into ActivationInfo,
 * sets network access and moves to StudentPanel. A failed list request shows the service errors
 * and stays on this panel. A failed bind moves to NetworkAccessPanel instead.
 */
package com.mathworks.activation;

import com.mathworks.instwiz.InstWizard;
import com.mathworks.instwiz.WIButton;
import com.mathworks.instwiz.WIButtonFactory;
import com.mathworks.instwiz.WIEditorPane;
import com.mathworks.instwiz.WIResourceBundle;
import com.mathworks.mlwebservices.svact.ListElement;
import com.mathworks.mlwebservices.svact.ListsResponse;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JPanel;

public class InformationPanel extends ActivatorPanel
{
	private final WIButton nextButton;

	private static class LazyHolder {
		static final InformationPanel instance = new InformationPanel(StudentActivator.getInstance());
	}

	/**
	 * The holder class builds the panel on the first call, and the JVM runs that class
	 * initialization once.
	 */
	public static synchronized InformationPanel getInstance() {
		return InformationPanel.LazyHolder.instance;
	}

	/**
	 * Constructor
	 */
	private InformationPanel(final InstWizard theApp)
	{
		super(theApp, "info", new BorderLayout());

		final WIResourceBundle res = theApp.getResources();

		final WIButtonFactory bf = theApp.getButtonFactory();

		nextButton = bf.createNextButton(new NextAction());
		// Back has no action and is disabled on this panel.
		final WIButton backButton = bf.createBackButton(null);
		backButton.setEnabled(false);
		final WIButton cancelButton = bf.createCancelButton();

		final JPanel buttonsPanel = layoutButtons( new WIButton[]{backButton, nextButton}, new WIButton[]{cancelButton});
		
		final String infoHtml = res.getString("infoPanel.html");
		WIEditorPane editorPane = new WIEditorPane(this, infoHtml);

		final JPanel mainPanel = new JPanel(new GridBagLayout());
		
		// Set up the information panel
		final int space = getSpace();
		final GridBagConstraints labelPanelConstraints = new GridBagConstraints();
		labelPanelConstraints.anchor = GridBagConstraints.NORTHWEST;
		// Fill BOTH, together with weights of 1 in both directions, lets the HTML pane take the
		// whole center area.
		labelPanelConstraints.fill = GridBagConstraints.BOTH;
		final int inset = getLeftInset();
		labelPanelConstraints.insets = new Insets(space, inset, space, space);
		labelPanelConstraints.weightx = 1;
		labelPanelConstraints.weighty = 1;
		mainPanel.add(editorPane, labelPanelConstraints);

		add(mainPanel, BorderLayout.CENTER);
		add(buttonsPanel, BorderLayout.SOUTH);

		// The focus cycle runs through the pane, then Back, Next and Cancel.
		setFocusOrder(new Component[] {editorPane}, new Component[] {backButton, nextButton, cancelButton});

		final String title = res.getString("info.title");
		setDefaults(nextButton, nextButton, title);

		// Make the panels transparent
		mainPanel.setOpaque(false);
	}  // ctor


	// set up action for next button
	private class NextAction extends AbstractAction
	{
		// actionPerformed tries to reach the activation service and load
		// its lists, then flips to the StudentPanel; without a connection
		// it flips to the NetworkAccessPanel
		public void actionPerformed(ActionEvent e)
		{
			final StudentActivationServiceWrapper serviceWrapper = StudentActivator.getServiceWrapper();
			InformationPanel infoPanel = InformationPanel.getInstance();
			// When bind() returns false, control goes to NetworkAccessPanel instead of the student
			// form.
			if (serviceWrapper.bind())
			{
				final ListsResponse response = serviceWrapper.getLists();
				if (response.isSuccess())
				{
					// The lists are stored in static ActivationInfo setters before the flip. The
					// network flag is set to true only on this success path.
					ActivationInfo.setStudyFields(response.getStudyFields());
					ActivationInfo.setStudentTypes(response.getStudentTypes());
					ActivationInfo.setCountries(response.getSchoolCountries());
					ActivationInfo.setGradYears(response.getGraduationYears());
					StudentActivationServiceWrapper.setNetworkAccess(true);
					StudentPanel.getInstance().flipForwardTo(infoPanel);
				}
				else
				{
					// On a list failure the errors go to StudentActivator.showErrors, and the
					// wizard stays on this panel.
					ListElement [] errors = response.getErrors();
					((StudentActivator) getApp()).showErrors(errors);
				}
			}
			else
			{
				NetworkAccessPanel.getInstance().flipForwardTo(infoPanel);
			}
		}
	}

	@Override
	public WIButton getNextButton()
	{
		return nextButton;
	}

}  // class InfoPanel
