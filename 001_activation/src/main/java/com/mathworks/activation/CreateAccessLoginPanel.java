/*
 * Shows the step where a new account password is chosen: the activation email is displayed and the
 * password is typed twice. On Next both entries are checked for presence, minimum length and
 * equality; only a passing pair is stored in the AccessLogin singleton and moves the wizard to
 * AccessLoginInfoPanel, otherwise a message box names the problem and the panel stays. preDisplay
 * clears both fields whenever the email in ActivationInfo changes.
 */
package com.mathworks.activation;

import com.mathworks.instwiz.DefaultBackAction;
import com.mathworks.instwiz.FixedLengthDocument;
import com.mathworks.instwiz.InstWizard;
import com.mathworks.instwiz.WIButton;
import com.mathworks.instwiz.WIButtonFactory;
import com.mathworks.instwiz.WIEditorPane;
import com.mathworks.instwiz.WILabel;
import com.mathworks.instwiz.WIOptionPane;
import com.mathworks.instwiz.WIResourceBundle;
import com.mathworks.instwiz.WISwingComponentFactory;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JPasswordField;

public class CreateAccessLoginPanel extends ActivatorPanel
{
	/**
	 * Lazily built single instance, created on the first getInstance call.
	 */
	private static class LazyHolder
	{
		static final CreateAccessLoginPanel instance = new CreateAccessLoginPanel(StudentActivator.getInstance());
	}

	public static CreateAccessLoginPanel getInstance()
	{
		return LazyHolder.instance;
	}

	private final WIButton nextButton;
	private final WILabel emailValue;
	private final JPasswordField password1Field;
	private final JPasswordField password2Field;

	private CreateAccessLoginPanel(InstWizard app)
	{
		super(app, "Create Access Login", new BorderLayout());
		emailValue = new WILabel();

		// Create the buttons.
		WIResourceBundle resources = getResources();
		WIButtonFactory factory = app.getButtonFactory();
		nextButton = factory.createNextButton(new NextAction());
		WIButton backButton = factory.createBackButton(new DefaultBackAction(this));
		WIButton cancelButton = factory.createCancelButton();
		JPanel buttonPanel = layoutButtons(new WIButton[] { backButton, nextButton }, new WIButton[] { cancelButton });

		// Create the text.
		String urlStr = resources.getString("create.text.bold");
		WILabel create = new WILabel(urlStr);
		create.setFont(getBoldFont());

		String html = resources.getString("create.html");
		WIEditorPane editorPane = new WIEditorPane(this, html);
		String toolTip = resources.getString("mathworksacct.tip");
		editorPane.addHyperlinkListener(new ComponentLinkListener(app, editorPane, toolTip));

		urlStr = resources.getString("create.email");
		WILabel emailLabel = new WILabel(urlStr);
		emailValue.setFont(getBoldFont());

		urlStr = resources.getString("create.note");
		WILabel noteLabel = new WILabel(urlStr);

		urlStr = resources.getString("create.password");
		WILabel password1Label = new WILabel(urlStr, false);
		password1Field = WISwingComponentFactory.createPasswordField();
		// Each field gets its own FixedLengthDocument of 50, so the two never share text.
		password1Field.setDocument(new FixedLengthDocument(50));

		urlStr = resources.getString("create.reenter");
		WILabel password2Label = new WILabel(urlStr, false);
		password2Field = WISwingComponentFactory.createPasswordField();
		password2Field.setDocument(new FixedLengthDocument(50));

		// Size the password fields to fill the width left beside the widest label.
		WILabel[] labels = new WILabel[] { password1Label, password2Label };
		JComponent[] components = new JComponent[] { password1Field, password2Field };
		// Both fields get the same width, computed from the wider label, so their edges line up.
		int max = 0;
		for (WILabel label : labels)
		{
			int current = (int)label.getPreferredSize().getWidth();
			if (current > max)
			{
				max = current;
			}
		}

		// For example labels of 90 and 120 pixels, a displayable width of 500 and space 10 give
		// 500 - 120 - 60 = 320.
		int textFieldSize = getDisplayableWidth() - max - 6 * getSpace();
		for (JComponent component : components)
		{
			Dimension editField = new Dimension(textFieldSize, (int)component.getPreferredSize().getHeight());
			component.setPreferredSize(editField);
		}

		// Create the middle panel, which lays out the text and the password fields.
		JPanel middlePanel = new JPanel(new GridBagLayout());
		int space = getSpace();
		int space2 = space / 2;
		GridBagConstraints c = new GridBagConstraints();
		c.anchor = GridBagConstraints.NORTHWEST;
		c.gridx = 1;
		c.gridheight = 1;
		c.gridwidth = 2;
		int left = getLeftInset();
		c.insets = new Insets(space, left, space2, space);
		c.fill = GridBagConstraints.HORIZONTAL;
		middlePanel.add(create, c);
		c.gridy = 1; // advance down a row
		// The heading row used NORTHWEST; from here rows anchor WEST so labels and fields sit
		// vertically centred in their cells.
		c.anchor = GridBagConstraints.WEST;
		c.insets = new Insets(space2, left, space2, space);
		middlePanel.add(editorPane, c);
		c.gridy++; // advance down a row
		c.gridwidth = 1;
		// Labels in column 1 take weightx 0 and fields in column 2 take 1.0, so extra width goes
		// to the fields.
		c.weightx = 0.0;
		c.insets = new Insets(space2, left, space2, space2);
		middlePanel.add(emailLabel, c);
		c.gridx = 2;
		c.weightx = 1.0;
		c.insets = new Insets(space2, space2, space2, space);
		middlePanel.add(emailValue, c);
		c.gridx = 1;
		c.gridy++;
		c.weightx = 0.0;
		c.insets = new Insets(space2, left, space2, space2);
		middlePanel.add(password1Label, c);
		c.gridx = 2;
		c.weightx = 1.0;
		c.insets = new Insets(space2, space2, space2, space);
		middlePanel.add(password1Field, c);
		c.gridx = 1;
		c.gridy++;
		c.weightx = 0.0;
		c.insets = new Insets(space2, left, space2, space2);
		middlePanel.add(password2Label, c);
		c.gridx = 2;
		c.weightx = 1.0;
		c.insets = new Insets(space2, space2, space2, space);
		middlePanel.add(password2Field, c);
		// The note sits under the second field in column 2, and weighty 1.0 gives it all spare
		// height so the rows above stay at the top.
		c.gridx = 2;
		c.gridy++;
		c.anchor = GridBagConstraints.NORTHWEST;
		c.gridwidth = 1;
		c.weighty = 1.0;
		c.insets = new Insets(space2, space2, space, space);
		middlePanel.add(noteLabel, c);

		// Add the middle panel.
		add(middlePanel, BorderLayout.CENTER);

		// Add the buttons.
		add(buttonPanel, BorderLayout.SOUTH);

		// Tab order: text, both fields, the two inherited links, then Back, Next, Cancel.
		setFocusOrder(new Component[] { editorPane, password1Field, password2Field }, new Component[] { backButton,
			nextButton, cancelButton });

		String title = resources.getString("create.title");
		setDefaults(nextButton, password1Field, title);

		middlePanel.setOpaque(false);
	}

	public void preDisplay()
	{
		String email = StudentActivator.getActivationInfo().getEmail();
		// Both fields are cleared only when the email differs from the one shown, so a user
		// returning with the same email keeps what was typed.
		if (!emailValue.getText().equals(email))
		{
			emailValue.setText(email);
			password1Field.setText("");
			password2Field.setText("");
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
			String password1 = new String(password1Field.getPassword());
			String password2 = new String(password2Field.getPassword());

			// On failure validatePassword has already shown its message, so nothing more happens
			// here.
			if (validatePassword(password1, password2))
			{
				AccessLoginInfoPanel.getInstance().flipForwardTo(CreateAccessLoginPanel.getInstance());
			}
		}

		private boolean validatePassword(String password1, String password2)
		{
			WIResourceBundle resources = getResources();
			String title = resources.getString("passworderror.title");

			// Checks run in order and stop at the first failure: both empty, first too short, then
			// mismatch; an empty first entry with a typed second one falls to the length check.
			if (password1.length() == 0 && password2.length() == 0)
			{
				String msg = resources.getString("passworderror0.text");
				WIOptionPane.show(getApp(), msg, title, 0, -1);

				return false;
			}

			// Only the first entry is measured, since a matching second entry has the same length;
			// for example "abcdef" and "" pass this check and then fail as a mismatch.
			if (password1.length() < 6)
			{
				String msg = resources.getString("passworderror1.text");
				WIOptionPane.show(getApp(), msg, title, 0, -1);

				return false;
			}

			// The match is case-sensitive, so "Secret1" and "secret1" do not pass. The first entry is the one
			// stored.
			if (password1.equals(password2))
			{
				// Stored only on success, so a failed attempt leaves any earlier stored password
				// in place.
				AccessLogin.getInstance().setPassword(password1);
				return true;
			}
			else
			{
				String msg = resources.getString("passworderror2.text");
				WIOptionPane.show(getApp(), msg, title, 0, -1);

				return false;
			}
		}
	}
}
