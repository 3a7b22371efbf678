package com.mathworks.instwiz;

/**
 * Editor pane showing the privacy policy text.
 */
class PrivacyPolicyLabel extends WIEditorPane {
	
	
	PrivacyPolicyLabel(final InstWizard wizard, final boolean online) {
		
		super(wizard, "");
		
		final WIResourceBundle bundle = wizard.getResources();

		final String text = bundle.getString("privacy.online");
		
		// Goes through the HTML-wrapping setText, replacing the empty text given to super.
		setText(text);

	}
	
}
