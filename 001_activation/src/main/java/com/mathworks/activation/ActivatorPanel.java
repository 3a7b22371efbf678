/*
 * Base for the activation panels: it builds a column of two links, privacy policy and
 * what-is-activation, on the panel's WEST side and adds them to keyboard focus order. Subclasses
 * call this constructor first, then add their own CENTER and SOUTH content, use getLeftInset to
 * align it, and pass their components to setFocusOrder, which places the links between content and
 * buttons.
 */
package com.mathworks.activation;

import com.mathworks.instwiz.InstWizard;
import com.mathworks.instwiz.WIEditorPane;
import com.mathworks.instwiz.WIFocusTraversalPolicy;
import com.mathworks.instwiz.WIPanel;
import com.mathworks.instwiz.WIResourceBundle;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.io.File;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;

import javax.swing.JPanel;
import javax.swing.event.HyperlinkListener;

public abstract class ActivatorPanel extends WIPanel
{
	private WIEditorPane fPrivacyPolicyLink;
	private WIEditorPane fActivationLink;
	private final JPanel fLinkPanel;

	protected ActivatorPanel(InstWizard app, String panelName, LayoutManager layout)
	{
		super(app, panelName, layout);

		// Built here so fLinkPanel exists before any subclass constructor calls getLeftInset or
		// setFocusOrder.
		fLinkPanel = createLinkPanel();
		add(fLinkPanel, BorderLayout.WEST);
	}

	public synchronized void addHyperlinkListener(HyperlinkListener hyperlinkListener)
	{
		listenerList.add(HyperlinkListener.class, hyperlinkListener);
	}

	private JPanel createLinkPanel()
	{
		final JPanel panel = new JPanel(new GridBagLayout());

		String privacyPolicyLink = "";
		String activationLink = "";
		WIResourceBundle resources = getResources();

		// Online, the link targets come from the resource bundle; offline, both point at the same
		// local FAQ file URL and are told apart only by the #privacy and #activation fragments.
		if (StudentActivationServiceWrapper.hasNetworkAccess())
		{
			privacyPolicyLink = resources.getString("privacypolicy.link");
			activationLink = resources.getString("WhatIsActivation.link");
		}
		else
		{
			String offlineFaqLocation = StudentActivator.getFaqLocation();
			URI privacyUri = (new File(offlineFaqLocation)).toURI();
			URI activationUri = (new File(offlineFaqLocation)).toURI();

			try
			{
				URL localURL = privacyUri.toURL();
				privacyPolicyLink = localURL.toString();
				privacyPolicyLink += "#privacy";
				localURL = activationUri.toURL();
				activationLink = localURL.toString();
				activationLink += "#activation";
			}
			catch (MalformedURLException e)
			{
				// On a bad URL the error is reported without stopping, and each link keeps
				// whatever value it had reached, possibly still empty.
				getApp().exception(e, false);
			}
		}

		String text = resources.getString("privacypolicy.text");
		String html = "<a HREF=\"" + privacyPolicyLink + "\">" + text + "</a>";
		fPrivacyPolicyLink = new WIEditorPane(this, html);
		text = resources.getString("privacy.tip");
		fPrivacyPolicyLink.setToolTipText(text);

		text = resources.getString("WhatIsActivation.text");
		html = "<a HREF=\"" + activationLink + "\">" + text + "</a>";
		fActivationLink = new WIEditorPane(this, html);
		text = resources.getString("activation.tip");
		fActivationLink.setToolTipText(text);

		GridBagConstraints constraints = new GridBagConstraints();
		constraints.anchor = GridBagConstraints.SOUTHWEST;
		int space = getSpace();
		constraints.insets = new Insets(space, space, 0, space);
		// weighty 1.0 with a SOUTHWEST anchor on the first link pushes both links to the
		// bottom-left of the panel; the second row takes no extra height.
		constraints.weighty = 1.0;
		panel.add(fPrivacyPolicyLink, constraints);
		constraints.gridy = 1;
		constraints.insets = new Insets(0, space, space, space);
		constraints.weighty = 0.0;
		panel.add(fActivationLink, constraints);

		panel.setOpaque(false);

		return panel;
	}

	protected int getLeftInset()
	{
		// BorderLayout gives the WEST link panel its preferred width, so subtracting it here makes
		// subclass content start at the main image width from the panel's left edge.
		return getMainImageWidth() - fLinkPanel.getPreferredSize().width;
	}

	protected Collection<String> getBottomButtonTextResourceKeys()
	{
		// Adds the send and print button labels to the inherited keys; this needs the collection
		// returned by super to accept add.
		Collection<String> bottomButtonTextResourceKeys = super.getBottomButtonTextResourceKeys();
		bottomButtonTextResourceKeys.add("button.send");
		bottomButtonTextResourceKeys.add("button.print");
		return bottomButtonTextResourceKeys;
	}

	@Deprecated
	protected final void setFocusOrder(Component[] components)
	{
		// The two links are appended after the given components, so they come last in the tab
		// order.
		ArrayList componentList = new ArrayList(Arrays.asList(components));
		componentList.add(fPrivacyPolicyLink);
		componentList.add(fActivationLink);
		super.setFocusOrder((Component[])componentList.toArray(new Component[0]));
	}

	@Deprecated
	protected final void setFocusTraversalPolicy(WIFocusTraversalPolicy focusTraversalPolicy)
	{
		focusTraversalPolicy.addComponent(fPrivacyPolicyLink);
		focusTraversalPolicy.addComponent(fActivationLink);
		super.setFocusTraversalPolicy(focusTraversalPolicy);
	}

	protected final void setFocusOrder(Component[] focusComponent, Component[] buttons)
	{
		// Resulting order is content, privacy link, activation link, then buttons.
		ArrayList componentList = new ArrayList(Arrays.asList(focusComponent));
		componentList.add(fPrivacyPolicyLink);
		componentList.add(fActivationLink);
		componentList.addAll(Arrays.asList(buttons));
		super.setFocusOrder((Component[])componentList.toArray(new Component[0]));
	}
}
