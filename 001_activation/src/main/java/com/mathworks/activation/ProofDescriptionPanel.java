package com.mathworks.activation;

import com.mathworks.instwiz.WIEditorPane;
import com.mathworks.instwiz.WIPanel;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.JPanel;

/**
 * The text that says which documents prove student status, for the pages that ask for a proof.
 */
final class ProofDescriptionPanel extends JPanel {
    private final WIEditorPane fText;

    ProofDescriptionPanel(WIPanel panel) {
        super(new BorderLayout());
        fText = new WIEditorPane(panel, panel.getResources().getString("proofdesc.html"));
        fText.addHyperlinkListener(new ComponentLinkListener(panel.getApp(), fText, panel.getResources().getString("proof.tip")));
        add(fText, BorderLayout.CENTER);
    }

    Component[] getFocusableComponents() {
        return new Component[] {fText};
    }
}
