/*
 * Runs the activation wizard window: the constructor loads resource bundles, sets up the GUI, a
 * cancel listener and a logger, and the controller then drives navigation by calling the show
 * methods. Each show method builds its panel on first use through a factory, handing it the
 * matching adapter from the controller, and caches it in a field so later calls reuse it before
 * flipping to it. showGUI refuses to start when the machine reports no attributes, and otherwise
 * blocks until the wizard finishes. Both paths end in exit, which also waits for any MATLAB
 * process the controller holds.
 */
package com.mathworks.activationclient.view;

import com.mathworks.activationclient.controller.ApplicationController;
import com.mathworks.activationclient.controller.ApplicationView;
import com.mathworks.activationclient.model.ActivationModel;
import com.mathworks.activationclient.view.confirm.ConfirmationPanel;
import com.mathworks.activationclient.view.confirm.ConfirmationPanelFactory;
import com.mathworks.activationclient.view.create.CreateAccountPanel;
import com.mathworks.activationclient.view.create.CreateAccountPanelFactory;
import com.mathworks.activationclient.view.finish.FinalPanel;
import com.mathworks.activationclient.view.finish.FinalPanelFactory;
import com.mathworks.activationclient.view.key.ActivationKeyPanel;
import com.mathworks.activationclient.view.key.ActivationKeyPanelFactory;
import com.mathworks.activationclient.view.login.LoginPanel;
import com.mathworks.activationclient.view.login.LoginPanelFactory;
import com.mathworks.activationclient.view.options.ActivationOptionsPanel;
import com.mathworks.activationclient.view.options.ActivationOptionsPanelFactory;
import com.mathworks.activationclient.view.other.ActivateOtherPanel;
import com.mathworks.activationclient.view.other.ActivateOtherPanelFactory;
import com.mathworks.activationclient.view.selection.EntitlementSelectionPanel;
import com.mathworks.activationclient.view.selection.EntitlementSelectionPanelFactory;
import com.mathworks.activationclient.view.steps.NextStepsPanel;
import com.mathworks.activationclient.view.steps.NextStepsPanelFactory;
import com.mathworks.activationclient.view.type.ActivationTypePanel;
import com.mathworks.activationclient.view.type.ActivationTypePanelFactory;
import com.mathworks.activationclient.view.username.UserNamePanel;
import com.mathworks.activationclient.view.username.UserNamePanelFactory;
import com.mathworks.activationclient.view.welcome.WelcomePanel;
import com.mathworks.activationclient.view.welcome.WelcomePanelFactory;
import com.mathworks.instutil.MachineInfo;
import com.mathworks.instutil.services.ServiceThread;
import com.mathworks.instwiz.DefaultCancelAction;
import com.mathworks.instwiz.InstWizard;
import com.mathworks.instwiz.WILogger;
import com.mathworks.instwiz.WIPanel;
import com.mathworks.instwiz.WIResourceBundle;
import com.mathworks.instwiz.WIUtilities;

import java.io.IOException;

public class ApplicationViewImpl extends InstWizard implements ApplicationView {

    /**
     * Source of the model, the per-panel adapters and the MATLAB process; every show method and
     * exit depend on it.
     */
    private final ApplicationController controller;

    /**
     * Each panel is null until its show method first runs; after that the same instance is reused.
     */
    private ActivateOtherPanel activateOtherPanel;
    private ActivationOptionsPanel activationOptionsPanel;
    private ActivationTypePanel activationTypePanel;
    private ConfirmationPanel confirmationPanel;
    private CreateAccountPanel createAccountPanel;
    private EntitlementSelectionPanel entitlementSelectionPanel;
    private FinalPanel finalPanel;
    private LoginPanel loginPanel;
    private ActivationKeyPanel activationKeyPanel;
    private UserNamePanel userNamePanel;
    private WelcomePanel welcomePanel;
    private NextStepsPanel nextStepsPanel;

    public ApplicationViewImpl(ApplicationController controller) {
        super(RESOURCES);
        // Adds the untranslated resource bundle alongside the main bundle that was passed to the
        // super call.
        getResources().addResource("com.mathworks.activationclient.resources.RES_activationclient_notranslation");
        this.controller = controller;
        setUpIcon();
        setupGUI();
        addWindowListener(new DefaultCancelAction(this));

        setProxyPanelOptOutFlag(true);

        WIResourceBundle res = getResources();
        // The log file name and start message both come from the resource bundle, so they must be
        // defined there; the logger is started before any panel is shown.
        final String logFile = res.getString("log.name");
        final WILogger log = new WILogger("com.mathworks.activationclient.ActivationApplication", logFile);
        setLogger(log);
        log.start(res.getString("log.start"));
    }


    @Override
    public void showGUI() {
        // With zero machine attributes the wizard is never shown; an error using the hostid title
        // and message is displayed instead.
        if( getMachineInfo().getMachineAttributes().length == 0 ){
            WIResourceBundle res = getResources();
            error(res.getString("hostid.title"), res.getString("hostid.msg"));
        }
        else{
            super.showGUI();
            // Blocks here until the wizard is finished, so exit below runs only afterwards.
            waitUntilDone();
        }
        // Reached on either branch, so the service thread shutdown and process wait in exit happen
        // whether or not the wizard was shown.
        exit();
    }

    /**
     * Calls flipBackTo on the given panel unless it is already the current panel.
     * @param pi The panel to be shown
     */
    private void flipTo(PanelInterface pi) {
        // Comparing the current card with the requested panel avoids reflipping to a panel already
        // on screen; this relies on the PanelInterface object being the WIPanel itself, as
        // ConfirmationPanelImpl is when it returns this from getPanel.
        WIPanel lastPanel = getCardPanel().getCurrentPanel();
        // A null current panel means nothing is showing yet, so the flip always happens.
        if (lastPanel == null || !((Object) lastPanel).equals(pi)) {
            pi.getPanel().flipBackTo();
        }
    }

    public void showActivateOtherPanel() {
        // Lazy creation: the factory also receives the controller's adapter, and the same pattern
        // repeats in every show method below.
        if (null == activateOtherPanel) {
            activateOtherPanel = ActivateOtherPanelFactory.createPanel(this,
                    controller.getActivateOtherPanelAdapter());
        }
        flipTo(activateOtherPanel);
    }

    public void showActivationOptionsPanel() {
        if (null == activationOptionsPanel) {
            activationOptionsPanel = ActivationOptionsPanelFactory.createPanel(this,
                    controller.getActivationOptionsPanelAdapter());
        }
        flipTo(activationOptionsPanel);
    }

    public void showActivationTypePanel() {
        if (null == activationTypePanel) {
            activationTypePanel = ActivationTypePanelFactory.createPanel(this,
                    controller.getActivationTypePanelAdapter());
        }
        flipTo(activationTypePanel);
    }

    public void showConfirmationPanel() {
        if ( null == confirmationPanel) {
            confirmationPanel = ConfirmationPanelFactory.createPanel(this,
                    controller.getConfirmationPanelAdapter());
        }
        flipTo(confirmationPanel);
    }

    public void showCreateAccountPanel() {
        if (null == createAccountPanel) {
            createAccountPanel = CreateAccountPanelFactory.createPanel(this,
                    controller.getCreateAccountPanelAdapter());
        }
        flipTo(createAccountPanel);
    }

    public void showEntitlementSelectionPanel() {
        if (null == entitlementSelectionPanel) {
            entitlementSelectionPanel = EntitlementSelectionPanelFactory.createPanel(this,
                    controller.getEntitlementSelectionPanelAdapter());
        }
        flipTo(entitlementSelectionPanel);
    }

    public void showFinalPanel() {
        if (null == finalPanel) {
            finalPanel = FinalPanelFactory.createPanel(this,
                    controller.getFinalPanelAdapter());
        }
        flipTo(finalPanel);
    }

    public void showLoginPanel() {
        if (null == loginPanel) {
            loginPanel = LoginPanelFactory.createPanel(this,
                    controller.getLoginPanelAdapter());
        }
        flipTo(loginPanel);
    }

    public void showActivationKeyPanel() {
        if (activationKeyPanel == null ) {
            activationKeyPanel = ActivationKeyPanelFactory.createPanel(this,
                    controller.getActivationKeyPanelAdapter());
        }
        flipTo(activationKeyPanel);
    }

    public void showUserNamePanel() {
        if (userNamePanel == null) {
            userNamePanel = UserNamePanelFactory.createPanel(this,
                    controller.getUserNamePanelAdapter());
        }
        flipTo(userNamePanel);
    }

    public void showWelcomePanel() {
        if (welcomePanel == null) {
            welcomePanel = WelcomePanelFactory.createPanel(this,
                    controller.getWelcomePanelAdapter());
        }
        flipTo(welcomePanel);
    }

    public void showNextStepsPanel() {
        if (nextStepsPanel == null) {
            nextStepsPanel = NextStepsPanelFactory.createPanel(this,
                    controller.getNextStepsPanelAdapter());
        }
        flipTo(nextStepsPanel);
    }

    public MachineInfo getMachineInfo() {
        // Returns null when the controller has no model yet, rather than failing.
        MachineInfo value = null;
        ActivationModel model = controller.getModel();
        if (model != null) {
            value = model.getMachineInfo();
        }
        return value;
    }

    @Override
    protected void exit() {
        // The base exit runs first, then background services are shut down.
        super.exit();
        ServiceThread.shutdown();

        // if there is a MATLAB process, wait for it to end and close its streams
        final Process proc = controller.getMatlabProcess();
        // waitFor blocks until the MATLAB process ends, so exit can hang as long as that process
        // runs; its streams are closed only after it has ended.
        if (proc != null) {
            try {
                proc.waitFor();
            } catch (InterruptedException e) {
                // Errors are passed to the wizard's exception handler with false and do not stop
                // the stream closing that follows.
                exception(e, false);
            }
            try {
                WIUtilities.closeStreams(proc);
            } catch (IOException e) {
                exception(e, false);
            }
        }
    }

    /**
     * Base resource bundle name, passed to the InstWizard constructor; being a static constant it
     * is available inside the super call.
     */
    private static final String RESOURCES =  "com.mathworks.activationclient.resources.RES_activationclient";
}
