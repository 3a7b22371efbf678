/*
 * Shows the login step for an existing account: the activation email is shown read-only and the
 * user types a password. On Next the password is checked for length, stored in the AccessLogin
 * singleton and used by the service wrapper's getInformation call. A successful reply is copied
 * into the shared ActivationInfo and the wizard moves on to AccessLoginInfoPanel; a failed reply
 * has its errors shown by StudentActivator. preDisplay refreshes the email label from
 * ActivationInfo each time it is called.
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
import com.mathworks.instwiz.WISwingComponentFactory;
import com.mathworks.mlwebservices.svact.Info;
import com.mathworks.mlwebservices.svact.InfoResponse;
import com.mathworks.mlwebservices.svact.ListElement;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JPanel;
import javax.swing.JPasswordField;

public class AccessLoginPanel extends ActivatorPanel
{
	/**
	 * Holds the single panel; the JVM builds it when getInstance first touches this class, so
	 * StudentActivator.getInstance() must already work by then.
	 */
	private static class LazyHolder
	{
		static final AccessLoginPanel instance = new AccessLoginPanel(StudentActivator.getInstance());
	}

	public static AccessLoginPanel getInstance()
	{
		return LazyHolder.instance;
	}

	private WIButton nextButton;
	/**
	 * Shows the current email; its text also records which email the password field belongs to
	 * (see preDisplay).
	 */
	private final WILabel emailValue = new WILabel();
	private JPasswordField passwordField;

	private AccessLoginPanel(InstWizard app)
	{
		super(app, "Access Login", new BorderLayout());
		WIResourceBundle resources = app.getResources();

		// Create the buttons.
		WIButtonFactory factory = app.getButtonFactory();
		nextButton = factory.createNextButton(new NextAction());
		WIButton backButton = factory.createBackButton(new DefaultBackAction(this));
		WIButton cancelButton = factory.createCancelButton();
		JPanel buttonPanel = layoutButtons(new WIButton[] { backButton, nextButton }, new WIButton[] { cancelButton });

		// Create the text.
		String urlStr = resources.getString("login.text.bold");
		WILabel login = new WILabel(urlStr);
		login.setFont(getBoldFont());

		String html = resources.getString("login.html");
		WIEditorPane editorPane = new WIEditorPane(this, html);
		String toolTip = resources.getString("mathworksacct.tip");
		editorPane.addHyperlinkListener(new ComponentLinkListener(app, editorPane, toolTip));

		html = resources.getString("forgotpassword.html");
		WIEditorPane forgotPassword = new WIEditorPane(this, html);

		urlStr = resources.getString("login.email.label");
		WILabel emailLabel = new WILabel(urlStr);
		emailValue.setFont(getBoldFont());

		urlStr = resources.getString("login.password.label");
		WILabel passwordLabel = new WILabel(urlStr, false);
		passwordField = WISwingComponentFactory.createPasswordField();

		// Size the password field to fill the width left beside its label.
		int labelWidth = (int)passwordLabel.getPreferredSize().getWidth();
		int space = getSpace();
		// Six spaces of padding are left beside the label; for example a displayable width of 400,
		// label width 80 and space 10 give 400 - 80 - 60 = 260 pixels.
		int textFieldSize = getDisplayableWidth() - labelWidth - 6 * space;
		Dimension editField = new Dimension(textFieldSize, (int)passwordField.getPreferredSize().getHeight());
		passwordField.setPreferredSize(editField);

		// Create the middle panel, which lays out the text and the password field.
		JPanel middlePanel = new JPanel(new GridBagLayout());
		int space2 = space / 2;
		GridBagConstraints c = new GridBagConstraints();
		c.gridx = 1;
		c.anchor = GridBagConstraints.WEST;
		c.gridheight = 1;
		c.gridwidth = 2;
		int left = getLeftInset();
		c.insets = new Insets(space, left, space2, space);
		c.fill = GridBagConstraints.HORIZONTAL;
		// Column 1 with gridwidth 2, so the bold heading and the HTML text span both the label and
		// value columns.
		middlePanel.add(login, c);
		c.gridy = 1; // advance down a row
		c.insets = new Insets(space2, left, space2, space);
		middlePanel.add(editorPane, c);
		c.gridy++; // advance down a row
		c.gridwidth = 1;
		c.insets = new Insets(space2, left, space2, space2);
		middlePanel.add(emailLabel, c);
		c.gridx = 2;
		// weightx 1.0 lets column 2 take any extra width, and it stays set for the password field
		// below.
		c.weightx = 1.0;
		c.insets = new Insets(space2, space2, space2, space);
		middlePanel.add(emailValue, c);
		c.gridx = 1;
		c.gridy++;
		c.insets = new Insets(space2, left, space2, space2);
		middlePanel.add(passwordLabel, c);
		c.gridx = 2;
		c.insets = new Insets(space2, space2, 0, space);
		middlePanel.add(passwordField, c);
		c.gridy++;
		c.weightx = 0.0;
		// The last row gets all extra height (weighty 1.0), so the rows above stay packed at the
		// top; gridx is still 2, so the forgot-password text sits under the password field.
		c.weighty = 1.0;
		c.gridwidth = 1;
		c.anchor = GridBagConstraints.NORTH;
		c.insets = new Insets(0, space2, space, space);
		middlePanel.add(forgotPassword, c);

		// Add the middle panel.
		add(middlePanel, BorderLayout.CENTER);

		// Add the buttons.
		add(buttonPanel, BorderLayout.SOUTH);

		// Tab order runs through these, then ActivatorPanel's two links, then the buttons.
		setFocusOrder(new Component[] { editorPane, passwordField, forgotPassword }, new Component[] { backButton,
			nextButton, cancelButton });

		String title = resources.getString("login.title");
		setDefaults(nextButton, passwordField, title);
		middlePanel.setOpaque(false);
	}

	public void preDisplay()
	{
		super.preDisplay();
		String email = StudentActivator.getActivationInfo().getEmail();
		// Clears the password only when the email changed, so going back and forth with the same
		// email keeps the typed password; the label starts empty, so the first call normally fills
		// it.
		if (!emailValue.getText().equals(email))
		{
			emailValue.setText(email);
			passwordField.setText("");
		}
	}

	public WIButton getNextButton()
	{
		return nextButton;
	}

	private class NextAction extends AbstractAction
	{
		public void actionPerformed(ActionEvent anActionEvent)
		{
			String password = new String(passwordField.getPassword());

			WIResourceBundle resources = getResources();

			// Empty and short passwords get different messages (passworderror3 and
			// passworderror1); 6 characters is the minimum, so "abcde" is rejected and "abcdef"
			// goes on to the service.
			if (password.length() == 0)
			{
				String msg = resources.getString("passworderror3.text");
				String title = resources.getString("passworderror.title");
				WIOptionPane.show(getApp(), msg, title, 0, -1);
			}
			else if (password.length() < 6)
			{
				String msg = resources.getString("passworderror1.text");
				String title = resources.getString("passworderror.title");
				WIOptionPane.show(getApp(), msg, title, 0, -1);
			}
			else
			{
				// Stored before getInformation is called; nothing here clears it if the reply
				// fails.
				AccessLogin.getInstance().setPassword(password);

				StudentActivationServiceWrapper wrapper = StudentActivator.getServiceWrapper();
				InfoResponse response = wrapper.getInformation();

				if (response.isSuccess())
				{
					ActivationInfo info = StudentActivator.getActivationInfo();

					Info respInfo = response.getInfo();
					info.setFirstName(respInfo.getFirstName());
					info.setMiddleName(respInfo.getMiddleName());
					info.setLastName(respInfo.getLastName());
					info.setSchoolName(respInfo.getSchoolName());

					// Each coded answer is turned into an entry of the matching choice list, so a
					// country code picks its ListElement from info.getCountries().
					String respData = respInfo.getSchoolCountryCode();
					ListElement[] countries = info.getCountries();
					info.setSchoolLocation(getListElementByCode(countries, respData));

					respData = respInfo.getStudentTypeCode();
					ListElement[] studentTypes = ActivationInfo.getStudentTypes();
					info.setStudentType(getListElementByCode(studentTypes, respData));

					respData = respInfo.getFieldOfStudyCode();
					ListElement[] studyFields = ActivationInfo.getStudyFields();
					info.setFieldOfStudy(getListElementByCode(studyFields, respData));

					respData = respInfo.getYearOfGraduation();
					ListElement[] gradYears = ActivationInfo.getGradYears();
					info.setGradYear(getListElementByCode(gradYears, respData));

					AccessLoginInfoPanel.getInstance().flipForwardTo(AccessLoginPanel.getInstance());
				}
				else
				{
					ListElement[] errors = response.getErrors();
					// The cast holds as long as the wizard app is the StudentActivator passed in
					// by LazyHolder.
					StudentActivator activator = (StudentActivator)getApp();
					activator.showErrors(errors);
				}
			}
		}

		/**
		 * Linear search with a case-insensitive match, so "us" finds an element coded "US". A null
		 * code matches nothing, and no match or an empty list yields a fresh ListElement instead
		 * of null, so the setters above never get null from here.
		 */
		private ListElement getListElementByCode(ListElement[] elements, String code)
		{
			for (ListElement element : elements)
			{
				if (element.getCode().equalsIgnoreCase(code))
				{
					return element;
				}
			}

			return new ListElement();
		}
	}
}
