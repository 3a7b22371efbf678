/*
 * Decides where the welcome panel's Next button leads. Start-state messages choose the
 * non-anonymous target and, for token starts, mark the panel as pre-logged-in. A DcAnonymous
 * message then picks either that target or the activation-key panel and wraps the choice in a
 * connect-to-service command. An ActivatingOnline message chooses between connecting to the
 * service and the offline activation-options panel. setPanel must come before any token
 * start-state message, because those handlers call into the panel.
 */
package com.mathworks.activationclient.controller;

import com.mathworks.activationclient.command.ControllerCommand;
import com.mathworks.activationclient.command.ControllerCommandFactory;
import com.mathworks.activationclient.model.ActivationModel;
import com.mathworks.activationclient.model.message.ActivatingOnline;
import com.mathworks.activationclient.model.message.DcAnonymous;
import com.mathworks.activationclient.model.message.StartStateId;
import com.mathworks.activationclient.model.message.StartStateKey;
import com.mathworks.activationclient.model.message.StartStateStandard;
import com.mathworks.activationclient.model.message.StartStateToken;
import com.mathworks.activationclient.model.message.StartStateTokenId;
import com.mathworks.activationclient.model.message.StartStateTokenKey;
import com.mathworks.activationclient.view.welcome.WelcomePanel;
import com.mathworks.activationclient.view.welcome.WelcomePanelController;

public class WelcomePanelControllerImpl extends BasePanelController implements WelcomePanelController {
    private WelcomePanel fPanel;
    /**
     * The command that runs after connecting. Start-state and DcAnonymous messages replace it.
     */
    private ControllerCommand fNextCommand;
    /**
     * Fixed at construction, so the anonymous path always leads to the activation-key panel.
     */
    private ControllerCommand fDcAnonNextCommand;
    /**
     * Kept separately so that turning DcAnonymous off restores the target chosen by the start
     * state.
     */
    private ControllerCommand fNonAnonNextCommand;
       
    public WelcomePanelControllerImpl(ApplicationController controller, ActivationModel model, ControllerCommandFactory commandFactory) {
        super(controller, model, commandFactory);
        fDcAnonNextCommand = commandFactory.createShowActivationKeyPanelCommand();
    }
    
    /**
     * May be set once only. The recommended option mirrors the model's current online choice.
     */
    public final void setPanel(WelcomePanel panel) {
        assert null == fPanel;
        fPanel = panel;
        boolean recommended =  model.isActivatingOnline();
        fPanel.setRecommended(recommended);
        super.setPanel(panel);
    }
    
    /**
     * Only the model changes here. The Next button changes only in the dispatch methods.
     */
    public void activateOnline(boolean activateOnline) {
        model.setActivatingOnline(activateOnline);
    }
    
    public void setDcAnonymous(boolean dcAnon) {
        model.setDcAnonymous(dcAnon);
    }
    
    public boolean isDcAnonymous() {
        return model.isDcAnonymous();
    }
    
    /**
     * Wraps whatever fNextCommand holds at this moment. A start-state message that arrives
     * afterwards updates the field, but the button keeps the old command until another
     * ActivatingOnline or DcAnonymous message.
     */
    void dispatch(ActivatingOnline message) {
        if (message.getValue()) {
            setNextButtonCommand(commandFactory.createConnectToServiceCommand(fNextCommand));
        } else {
            setNextButtonCommand(commandFactory.createShowActivationOptionsPanelCommand());
        }
    }
    
    void dispatch(StartStateStandard start) {
        fNonAnonNextCommand = commandFactory.createShowLoginPanelCommand();
        fNextCommand = fNonAnonNextCommand;
    }
    
    void dispatch(StartStateToken startStateToken) {
        fNonAnonNextCommand = commandFactory.createGetEntitlementsCommand();
        fPanel.setPreLoggedIn();
        fNextCommand = fNonAnonNextCommand;
    }
    
    void dispatch(StartStateKey start) {
        fNonAnonNextCommand = commandFactory.createShowLoginPanelCommand();
        fNextCommand = fNonAnonNextCommand;
    }
    
    /**
     * With a token and a key, the entitlement is validated before the login panel is shown,
     * instead of going to login directly as with StartStateKey.
     */
    void dispatch(StartStateTokenKey message) {
        ControllerCommand showCommand = commandFactory.createShowLoginPanelCommand();
        fNonAnonNextCommand = commandFactory.createValidateEntitlementCommand(showCommand);
        fPanel.setPreLoggedIn();
        fNextCommand = fNonAnonNextCommand;
    }
    
    /**
     * A token with an id skips both login and validation and goes straight to the activation-key
     * panel.
     */
    void dispatch(StartStateTokenId start) {
        fNonAnonNextCommand = commandFactory.createShowActivationKeyPanelCommand();
        fPanel.setPreLoggedIn();
        fNextCommand = fNonAnonNextCommand;
    }

    void dispatch(StartStateId message) {
        fNonAnonNextCommand = commandFactory.createShowLoginPanelCommand();
        fNextCommand = fNonAnonNextCommand;
    }
    
    /**
     * Example: true goes to the key panel and false to the start-state target. Both are wrapped in
     * a connect command, even if the offline option is currently chosen.
     */
    void dispatch(DcAnonymous message) {
        if(message.getValue()) {
            fNextCommand = fDcAnonNextCommand;
        } else {
            fNextCommand = fNonAnonNextCommand;
        }
        setNextButtonCommand(commandFactory.createConnectToServiceCommand(fNextCommand));
    }
    
    @Override
    String getHelpPath() {
        return "help.welcome";
    }
    
    ControllerCommand getNextCommand() {
        return  fNextCommand;
    }

    public String getServiceLocation() {
        return model.getServiceLocation();
    }

}
