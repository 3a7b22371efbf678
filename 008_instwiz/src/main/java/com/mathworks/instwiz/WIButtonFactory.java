/*
 * Builds the wizard's standard WIButtons from localized resources. Each named method looks up a
 * label, a mnemonic and sometimes an accessible name under "button.<name>" keys, then hands them
 * with an Action to createButton. A mnemonic is the hashCode of its resource string, which for a
 * one-character string equals that character's code, so "N" becomes 78. Methods without an
 * accessible key reuse the label as the accessible name through the three-argument createButton.
 * The help and cancel overloads that take no Action supply a DefaultHelpAction or
 * DefaultCancelAction bound to the wizard.
 */
package com.mathworks.instwiz;

import javax.swing.Action;

public class WIButtonFactory {

    private final InstWizard fApp;
    private final WIResourceBundle fRes;

    public WIButtonFactory(final InstWizard app) {
        fApp = app;
        // Every mnemonic lookup below relies on a one-character string. A longer string yields a
        // combined hash instead of its first character's code; for example, "Ne" gives 78*31+101 =
        // 2519.
        fRes = app.getResources();
    }

    public WIButton createNextButton(final Action action) {
        return createButton(fRes.getString("button.next"), fRes.getString("button.next.mnemonic").hashCode(), fRes.getString("button.next.accessible"), action);

    }

    public WIButton createBackButton(final Action action) {
        return createButton(fRes.getString("button.back"), fRes.getString("button.back.mnemonic").hashCode(), fRes.getString("button.back.accessible"), action);
    }

    /**
     * A new DefaultHelpAction is built for helpTopic on each call. No accessible key is read, so
     * the label doubles as the accessible name.
     */
    public WIButton createHelpButton(final String helpTopic) {
        return createButton(fRes.getString("button.help"), fRes.getString("button.help.mnemonic").hashCode(),
                new DefaultHelpAction(fApp, helpTopic));
    }

    public WIButton createHelpButton(final Action action) {
        return createButton(fRes.getString("button.help"), fRes.getString("button.help.mnemonic").hashCode(), action);
    }

    /**
     * A new DefaultCancelAction is made on each call, so every cancel button gets its own action
     * object.
     */
    public WIButton createCancelButton() {
        return createCancelButton(new DefaultCancelAction(fApp));
    }

    public WIButton createCancelButton(final Action action) {
        return createButton(fRes.getString("button.cancel"), fRes.getString("button.cancel.mnemonic").hashCode(), action);
    }

    public WIButton createBrowseButton(final Action action) {
        return createButton(fRes.getString("button.browse"), fRes.getString("button.browse.mnemonic").hashCode(), fRes.getString("button.browse.accessible"), action);
    }

    public WIButton createOkButton(final Action action) {
        return createButton(fRes.getString("button.ok"), fRes.getString("button.ok.mnemonic").hashCode(), action);
    }

    public WIButton createYesButton(final Action action) {
        return createButton(fRes.getString("button.yes"), fRes.getString("button.yes.mnemonic").hashCode(), action);
    }

    public WIButton createYesToAllButton(final Action action) {
        return createButton(fRes.getString("button.yestoall"), fRes.getString("button.yestoall.mnemonic").hashCode(), action);
    }

    public WIButton createNoButton(final Action action) {
        return createButton(fRes.getString("button.no"), fRes.getString("button.no.mnemonic").hashCode(), action);
    }

    public WIButton createNoToAllButton(final Action action) {
        return createButton(fRes.getString("button.notoall"), fRes.getString("button.notoall.mnemonic").hashCode(), action);
    }

    public WIButton createSkipButton(final Action action) {
        return createButton(fRes.getString("button.skip"), fRes.getString("button.skip.mnemonic").hashCode(), action);
    }

    public WIButton createAdvancedButton(final Action action) {
        return createButton(fRes.getString("button.advanced"), fRes.getString("button.advanced.mnemonic").hashCode(), action);
    }

    public WIButton createFinishButton(final Action action) {
        return createButton(fRes.getString("button.finish"), fRes.getString("button.finish.mnemonic").hashCode(), action);
    }

    public WIButton createSendButton(final Action action) {
        return createButton(fRes.getString("button.send"), fRes.getString("button.send.mnemonic").hashCode(), fRes.getString("button.send.accessible"), action);
    }

    public WIButton createDeactivateNowButton(final Action action) {
        return createButton(fRes.getString("button.deactivate"),
                fRes.getString("button.deactivate.mnemonic").hashCode(), fRes.getString("button.deactivate.accessible"), action);
    }

    public WIButton createRetryButton(final Action action) {
        return createButton(fRes.getString("button.retry"),
                fRes.getString("button.retry.mnemonic").hashCode(), fRes.getString("button.retry.accessible"), action);
    }

    public WIButton createIgnoreButton(final Action action) {
        return createButton(fRes.getString("button.ignore"),
                fRes.getString("button.ignore.mnemonic").hashCode(), fRes.getString("button.ignore.accessible"), action);
    }


    /**
     * Every factory method ends here, so a change in how buttons are built reaches all of them.
     * The wizard is passed on because WIButton checks the platform to decide opacity and whether
     * to set the mnemonic.
     */
    public WIButton createButton(final String label, final int mnemonic, final String panelDesc, final Action command) {
        return new WIButton(fApp, label, mnemonic, panelDesc, command);
    }

    /**
     * The visible label doubles as the accessible name, so assistive tools announce the same text
     * the user sees.
     */
    public WIButton createButton(final String label, final int mnemonic, final Action command) {
        return createButton(label, mnemonic, label, command);
    }

    public InstWizard getApp() {
        return fApp;
    }

}
