/*
 * Builds the wizard step that sends a proof image to the activation service right away. The user
 * types, browses for or drops a path into a TextBrowsePanel. The Send button checks that the file
 * exists, its size and its extension, then calls sendProof. A successful send records the proof in
 * ActivationInfo and moves to FinalPanel. Service errors go to StudentActivator.showErrors, and
 * anything thrown goes to the wizard's exception handler. The panel is a singleton created on
 * first use.
 */
package com.mathworks.activation;

import com.mathworks.instwiz.DefaultBackAction;
import com.mathworks.instwiz.InstWizard;
import com.mathworks.instwiz.TextComponentDropTarget;
import com.mathworks.instwiz.WIButton;
import com.mathworks.instwiz.WIButtonFactory;
import com.mathworks.instwiz.WIEditorPane;
import com.mathworks.instwiz.WILabel;
import com.mathworks.instwiz.WIOptionPane;
import com.mathworks.instwiz.WIResourceBundle;
import com.mathworks.mlwebservices.svact.ListElement;
import com.mathworks.mlwebservices.svact.ProofResponse;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.event.ActionEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import javax.swing.AbstractAction;
import javax.swing.JPanel;

public class OnlineNowPanel extends ActivatorPanel
{
	/**
	 * Send button from the factory's send variant, standing where Next would be; getNextButton
	 * returns it.
	 */
	private final WIButton nextButton;
	/**
	 * Holds the path that SendAction reads through getValue.
	 */
	private final TextBrowsePanel fileNamePanel;

	private static class LazyHolder {
		static final OnlineNowPanel instance = new OnlineNowPanel(StudentActivator.getInstance());
	}

	public static OnlineNowPanel getInstance()
	{
		return LazyHolder.instance;
	}

	/**
	 * Constructor
	 */
	private OnlineNowPanel(final InstWizard theApp)
	{
		super(theApp, "Online Now", new BorderLayout());

		final WIResourceBundle res = theApp.getResources();

		final WIButtonFactory bf = theApp.getButtonFactory();

		// Next button here will send the file over the network
		nextButton = bf.createSendButton(new SendAction());

		final WIButton backButton = bf.createBackButton(new DefaultBackAction(this));
		final WIButton cancelButton = bf.createCancelButton();

		WILabel boldLabel = new WILabel(res.getString("onlinenow.bold"));
		boldLabel.setFont(getBoldFont());

		// filenamepanel prompts for filename w/ browse button
		final String messg = res.getString("onlinenow.filename");
		fileNamePanel = new TextBrowsePanel(this, messg);
		
		// use a custom drag and drop to fill in the filename
		new DropTarget(this, DnDConstants.ACTION_COPY_OR_MOVE, new TextComponentDropTarget(theApp, fileNamePanel.getTextField()));

		// generate appropriate preferred size
		int realWidth = getDisplayableWidth();
		int realHeight = ((int) fileNamePanel.getPreferredSize().getHeight());
		// Keeps the field's natural height but sets its width to the displayable width.
		fileNamePanel.setPreferredSize(new Dimension(realWidth, realHeight));
		
		final JPanel buttonPanel = layoutButtons(new WIButton[]{backButton, nextButton}, new WIButton[]{cancelButton});

		final String htmlString = res.getString("onlinenow.html");
		WIEditorPane htmlPane = new WIEditorPane(this, htmlString);
		String proofTip = res.getString("proof.tip");
		htmlPane.addHyperlinkListener(new ComponentLinkListener(theApp, htmlPane, proofTip));

		final JPanel mainPanel = new JPanel(new GridBagLayout());

		// Set up the information panel
		final int space = getSpace();
		final int halfSpace = space / 2;
		final GridBagConstraints labelPanelConstraints = new GridBagConstraints();
		labelPanelConstraints.anchor = GridBagConstraints.NORTHWEST;
		labelPanelConstraints.gridx = 1;
		final int inset = getLeftInset();
		labelPanelConstraints.insets = new Insets(space, inset, halfSpace, space);
		labelPanelConstraints.gridheight = 1;
		labelPanelConstraints.weightx = 1;
		labelPanelConstraints.fill = GridBagConstraints.HORIZONTAL;
		// Row 0 is the bold heading; rows 1 to 3 follow, with gridy set once and then incremented.
		mainPanel.add(boldLabel, labelPanelConstraints);

		labelPanelConstraints.gridy = 1;
		labelPanelConstraints.insets = new Insets(halfSpace, inset, halfSpace, space);
		mainPanel.add(htmlPane, labelPanelConstraints);

		labelPanelConstraints.gridy++;
		labelPanelConstraints.insets = new Insets(halfSpace, inset, halfSpace, space);
		mainPanel.add(fileNamePanel, labelPanelConstraints);

		labelPanelConstraints.gridy++;
		// Only the description row takes spare height, keeping the rows above it at the top.
		labelPanelConstraints.weighty = 1;
		labelPanelConstraints.insets = new Insets(halfSpace, inset, halfSpace, space);
		ProofDescriptionPanel descPanel = new ProofDescriptionPanel(this);
		mainPanel.add(descPanel, labelPanelConstraints);

		add(mainPanel, BorderLayout.CENTER);
		add(buttonPanel, BorderLayout.SOUTH);

		// Focus order here is the html pane, "file name" text field,
		// browse button and then the focus components from the
		// description panel
		Component[] firstComponents = {htmlPane, fileNamePanel.getInputField(), fileNamePanel.getBrowseButton()};
		ArrayList<Component> tempList = new ArrayList<Component>(Arrays.asList(firstComponents));
		// The description panel's components follow the file controls in tab order, ahead of the
		// three buttons.
		tempList.addAll(Arrays.asList(descPanel.getFocusableComponents()));
		Component[] secondComponents = {backButton, nextButton, cancelButton};
		setFocusOrder(tempList.toArray(new Component[0]), secondComponents);

		final String title = res.getString("onlinenow.title");
		setDefaults(nextButton, nextButton, title);

		// Make the panels transparent
		mainPanel.setOpaque(false);
		fileNamePanel.setOpaque(false);
		descPanel.setOpaque(false);
	}  // ctor


	// set up action for send button
	private class SendAction extends AbstractAction
	{
		public void actionPerformed(ActionEvent e)
		{
			final InstWizard app = getApp();
			try
			{
				// The path is validated before any network call is made.
				final String value = fileNamePanel.getValue();
				if (isValidImage(value))
				{
					ProofResponse proofResponse = StudentActivator.getServiceWrapper().sendProof(value);
					if (proofResponse.isSuccess())
					{
						StudentActivator.getActivationInfo().setSentStudentProof(true);
						// The proof flag is set before the flip, and FinalPanel is given this
						// panel as the one being left.
						FinalPanel.getInstance().flipForwardTo(OnlineNowPanel.getInstance());
					}
					else
					{
						final ListElement [] errors = proofResponse.getErrors();

						((StudentActivator) app).showErrors(errors);
					}
				}
			}  // end try
			catch(Throwable e1)
			{
            	// Catching Throwable sends any failure during validation or sending to
            	// app.exception with false as its flag, and no flip happens.
            	app.exception(e1, false);
           	} // end catch
		}  // actionPerformed

		   // Checks that the path names an existing, non-empty image file
		   // that is below the size limit; shows an error otherwise
		private boolean isValidImage(final String filename)
		{
			// Checks run in order, and the first failure shows a message and returns false: not a
			// regular file, zero bytes, at least the size limit, then an extension outside the
			// list.
			final File file = new File(filename);

			final WIResourceBundle res = getResources();
			final String errorTitle = res.getString("onlinenow.error.title");


			if (! file.isFile())
			{
				final String msg = res.getString("onlinenow.error2");

				WIOptionPane.show(getApp(), msg, errorTitle, 0, -1);

				return false;			}
			// else file does exist, so check size
			else
			{
				// The size limit is 2 * 1024 * 1024 = 2097152 bytes; a file of exactly 2097152
				// bytes is rejected, while 2097151 bytes passes.
				final long fileSize = file.length();

				if (fileSize == 0)
				{
					final String txt = res.getString("error.file2");

					WIOptionPane.show(getApp(), txt, errorTitle, 0, -1);

					return false;
				}
				else if (fileSize >= (2 * 1024 * 1024))
				{  // error, too big to handle
					final String txt = res.getString("onlinenow.error1");

					WIOptionPane.show(getApp(), txt, errorTitle, 0, -1);

					return false;
				}
				else
				{
					// check the file extension
					String [] extens = {"tif", "tiff", "mpt", "png", "jpg", "jpeg", "gif", "bmp"};
					// Takes the text after the last dot, so "scan.JPG" gives "JPG", which matches
					// ignoring case. With no dot, lastIndexOf gives -1, and -1 + 1 = 0, so the
					// whole name is compared.
					String ext = filename.substring(filename.lastIndexOf('.') + 1, filename.length());

					for (String ex: extens)
					{
						if (ext.equalsIgnoreCase(ex))
						{
							return true;
						}
					}

					String nline = System.getProperty("line.separator");

					// The error message starts with the error.file text and two line separators,
					// followed by the extension list.
					String fileChoiceString = res.getString("error.file") + nline + nline;

					int len = extens.length - 1;
					String comma = res.getString("comma");

					// Every extension except the last gets the comma resource and a space; the
					// last gets the or resource first. With "," and "or", the eight entries read
					// "tif, tiff, mpt, png, jpg, jpeg, gif, or bmp".
					for (int i = 0; i < extens.length; i++)
					{
						if (i == len)
						{
							String or = res.getString("or");

							fileChoiceString = fileChoiceString.concat(or + " " + extens[i]);
						}
						else
						{
							fileChoiceString = fileChoiceString.concat(extens[i] + comma + " ");
						}
					}

					WIOptionPane.show(getApp(), fileChoiceString, errorTitle, 0, -1);

					return false;
				}
			}
		} // isValidImage
	}  // class SendAction


	@Override
	public WIButton getNextButton()
	{
		return nextButton;
	}

}  // class OnlineNowPanel
