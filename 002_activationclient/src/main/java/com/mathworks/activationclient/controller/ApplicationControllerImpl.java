/*
 * Wires the activation wizard together: the constructor builds the view, builds the model on that
 * view, creates one panel controller per panel from the same model and command factory, registers
 * itself with the model and keeps the welcome command for later. handleCommandLineArgs fills the
 * model, the account, the logger and the proxy settings from the arguments, and ends by sending a
 * StartState message to the model. start runs the welcome command and then shows the GUI.
 * Navigation goes through nextPanel and backPanel, which share a stack of show-panel commands so
 * Back can re-show the earlier panel. Messages reaching sendMessage are routed by DoubleDispatch;
 * this class has a dispatch overload only for ErrorMessage.
 */
package com.mathworks.activationclient.controller;

import com.mathworks.activationclient.DoubleDispatch;
import com.mathworks.activationclient.UnknownMethodHandler;
import com.mathworks.activationclient.command.ControllerCommand;
import com.mathworks.activationclient.command.ControllerCommandFactory;
import com.mathworks.activationclient.model.ActivationModel;
import com.mathworks.activationclient.model.ActivationModelImpl;
import com.mathworks.activationclient.model.ActivationModelObserver;
import com.mathworks.activationclient.model.message.ActivationMessage;
import com.mathworks.activationclient.model.message.ErrorMessage;
import com.mathworks.activationclient.model.message.StartState;
import com.mathworks.activationclient.model.message.StartedFromMatlab;
import com.mathworks.activationclient.view.ApplicationViewImpl;
import com.mathworks.activationclient.view.confirm.ConfirmationPanelController;
import com.mathworks.activationclient.view.create.CreateAccountPanelController;
import com.mathworks.activationclient.view.finish.FinalPanelController;
import com.mathworks.activationclient.view.key.ActivationKeyPanelController;
import com.mathworks.activationclient.view.login.LoginPanelController;
import com.mathworks.activationclient.view.options.ActivationOptionsPanelController;
import com.mathworks.activationclient.view.other.ActivateOtherPanelController;
import com.mathworks.activationclient.view.selection.EntitlementSelectionPanelController;
import com.mathworks.activationclient.view.steps.NextStepsPanelController;
import com.mathworks.activationclient.view.type.ActivationTypePanelController;
import com.mathworks.activationclient.view.username.UserNamePanelController;
import com.mathworks.activationclient.view.welcome.WelcomePanelController;
import com.mathworks.instwiz.BrowserControl;
import com.mathworks.instwiz.WILogger;
import com.mathworks.instwiz.WIOptionPane;
import com.mathworks.instwiz.WIResourceBundle;
import com.mathworks.mlwebservices.Account;
import com.mathworks.mlwebservices.mwaws.MWAEntitlement;
import com.mathworks.net.transport.MWTransportClientProperties;

import java.io.File;
import java.text.MessageFormat;
import java.util.Stack;
import java.util.logging.Level;

/**
 * ApplicationController implementation.
 *
 * Connects model to view and executes commands to switch between panels.
 * Also responsible for command line parameter handling.
 */
public final class ApplicationControllerImpl
    implements ApplicationController, ActivationModelObserver {

    /**
     * Built first in the constructor with this controller. It also supplies the logger, the
     * resource bundle and the transport properties used below.
     */
    private final ApplicationViewImpl fApplicationView;
    /**
     * Panels shown so far, with the one on screen at the top. backPanel never pops the last entry,
     * so the first panel shown stays at the bottom.
     */
    private final Stack<ShowPanelCommand> fPanelStack = new Stack<ShowPanelCommand>();
    /**
     * Shared with every panel controller, which all receive this same instance in the constructor.
     */
    private final ActivationModel fModel;
    private final ActivateOtherPanelController fActivateOtherPanelAdapter;
    private final ActivationOptionsPanelController fActivationOptionsPanelAdapter;
    private final ActivationTypePanelController fActivationTypePanelAdapter;
    private final ConfirmationPanelController fConfirmationPanelAdapter;
    private final CreateAccountPanelController fCreateAccountPanelAdapter;
    private final EntitlementSelectionPanelController fEntitlementSelectionPanelAdapter;
    private final FinalPanelController fFinalPanelAdapter;
    private final LoginPanelController fLoginPanelAdapter;
    private final ActivationKeyPanelController fActivationKeyPanelAdapter;
    private final UserNamePanelController fUserNamePanelAdapter;
    private final WelcomePanelController fWelcomePanelAdapter;
    private final NextStepsPanelController fNextStepsPanelAdapter;
    /**
     * Created once in the constructor and run by start.
     */
    private final ControllerCommand fStartCommand;
    /**
     * Null until setMatlabProcess is called. This class only stores it and returns it.
     */
    private Process fMatlabProcess;
    /**
     * Proxy settings object read from the view. The -proxyHost, -proxyPort, -proxyUser and
     * -proxyPassword options write into this object.
     */
    private MWTransportClientProperties tcp;
    private final ControllerCommandFactory fCommandFactory;

    /**
     * Order matters here. The view must exist before tcp is read and before the model is built on
     * it. The model must exist before the panel controllers, because each of them is handed
     * fModel.
     */
    public ApplicationControllerImpl(ControllerCommandFactory commandFactory) {
        fApplicationView = new ApplicationViewImpl(this);
        tcp = fApplicationView.getTransportClientProperties();

        fModel = new ActivationModelImpl(fApplicationView);
        // Registers this controller as an observer of the model.
        fModel.attach(this);

        // Panel controller implementations
        fActivateOtherPanelAdapter = new ActivateOtherPanelControllerImpl(this, fModel, commandFactory);
        fActivationOptionsPanelAdapter = new ActivationOptionsPanelControllerImpl(this, fModel, commandFactory);
        fActivationTypePanelAdapter = new ActivationTypePanelControllerImpl(this, fModel, commandFactory);
        fConfirmationPanelAdapter = new ConfirmationPanelControllerImpl(this, fModel, commandFactory);
        fCreateAccountPanelAdapter = new CreateAccountPanelControllerImpl(this, fModel, commandFactory);
        fEntitlementSelectionPanelAdapter = new EntitlementSelectionPanelControllerImpl(this, fModel, commandFactory);
        fFinalPanelAdapter = new FinalPanelControllerImpl(this, fModel, commandFactory);
        fLoginPanelAdapter = new LoginPanelControllerImpl(this, fModel, commandFactory);
        fActivationKeyPanelAdapter = new ActivationKeyPanelControllerImpl(this, fModel, commandFactory);
        fUserNamePanelAdapter = new UserNamePanelControllerImpl(this, fModel, commandFactory);
        fWelcomePanelAdapter = new WelcomePanelControllerImpl(this, fModel, commandFactory);
        fNextStepsPanelAdapter = new NextStepsPanelControllerImpl(this, fModel, commandFactory);

        // Kept as a field, so every call to start runs this same command object.
        fStartCommand = commandFactory.createShowWelcomPanelCommand();
        
    	fCommandFactory = commandFactory;        
    }
    
    /**
     * Runs the welcome command before the GUI becomes visible, so the first panel is set up before
     * anything is drawn.
     */
    public void start() {
        fStartCommand.execute(this);
        fApplicationView.showGUI();
    }

    /**
     * Scans args left to right and stops at the end or at the first null entry. An option that
     * takes a value steps i onto that value, and the shared i++ at the bottom of the loop then
     * moves past it. Option names match case-insensitively, and unknown words are skipped.
     * Example: {"-key","K","-v"} reads K at i=1, then i becomes 2 and verbose is turned on.
     */
    public void handleCommandLineArgs(String[] args) {
        // see if we got a key on command line...
        String key = null;
        // see if we got an id on command line...
        String id = null;
        // see if we got a token on command line...
        String token = null;
        // The account is changed in place: -token, -email and a command-line key are stored on it.
        Account account = fModel.getAccount();
        WILogger logger = fApplicationView.getLogger();

        int i = 0;
        while (i < args.length && args[i] != null) {
            if ("-root".equalsIgnoreCase(args[i])) {
                i++;
                String rootName = args[i];
                // The root directory set here is the base that helpButton uses to build help file
                // paths.
                fModel.setRootDir(rootName);
            } else if ("-text".equalsIgnoreCase(args[i])) {
                // turn off gui interface and
                // turn on command line interface
                fApplicationView.setVisible(false);
                // -text hides the window and switches the view to command-line mode.
                fApplicationView.setCommandLine(true);
            } else if ("-v".equalsIgnoreCase(args[i])) {
                fApplicationView.setVerbose(true);
            } else if ("-log".equalsIgnoreCase(args[i])) {
                i++;
                // The view started the log in its default place: it goes on in the file given.
                logger.setLogPath(new File(args[i]).getAbsolutePath());
                // Starts the logger again after the path change, so the start message is written
                // to the newly given file.
                logger.start(fApplicationView.getResources().getString("log.start"));
            } else if ("-key".equalsIgnoreCase(args[i])) {
                i++;
                key = args[i];
            } else if ("-token".equalsIgnoreCase(args[i])) {
                i++;
                token = args[i];
                // The token is also kept locally, because StartStateFactory needs it at the end.
                account.setSecurityToken(token);
            } else if ("-lws".equalsIgnoreCase(args[i])) {
                i++;
                fModel.setLoginServiceLocation(args[i]);
            } else if ("-aws".equalsIgnoreCase(args[i])) {
                i++;
                fModel.setActivationServiceLocation(args[i]);
            } else if ("-id".equalsIgnoreCase(args[i])) {
                i++;
                id = args[i];
            } else if ("-email".equalsIgnoreCase(args[i])) {
                i++;
                account.setEmailAddress(args[i]);
            } else if ("-nomatlab".equalsIgnoreCase(args[i])) {
                // -nomatlab takes no value. It only sends a StartedFromMatlab message to the
                // model.
                StartedFromMatlab smsg = new StartedFromMatlab();
                fModel.sendMessage(smsg);
            }  else if ("-wsTimeout".equalsIgnoreCase(args[i])) {
                i++;
                fApplicationView.setServiceTimeout(args[i]);
            } else if ("-proxyHost".equalsIgnoreCase(args[i])) {
                i++;
                // If a proxy option is the last argument and has no value, it is ignored.
                if (i < args.length) {
                    tcp.setProxyHost(args[i]);
                }
            } else if ("-proxyPort".equalsIgnoreCase(args[i])) {
                i++;
                if (i < args.length) {
                    tcp.setProxyPort(args[i]);
                }
            } else if ("-proxyUser".equalsIgnoreCase(args[i])) {
                i++;
                if (i < args.length) {
                    tcp.setProxyUser(args[i]);
                }
            } else if ("-proxyPassword".equalsIgnoreCase(args[i])) {
                i++;
                if (i < args.length) {
                    tcp.setProxyPassword(args[i]);
                }
            } else if ("-debug".equalsIgnoreCase(args[i])) {
                i++;
                // -debug hands its value to the logger unchanged as the level.
                logger.setLevel(args[i]);
            } else if ("-track".equalsIgnoreCase(args[i])) {
                i++;
                fModel.setWebServiceTrack(args[i]);
            } else if ("-protocol".equalsIgnoreCase(args[i])) {
                i++;
                fModel.setWebServiceProtocol(args[i]);
            }
            // Moves past the option word, or past its value when the branch above has already
            // stepped onto it.
            i++;
        }

        // log command line parameters, hiding secret values
        String argLogText = fApplicationView.getResources().getString("log.args");
        // maskNext replaces the word that follows -proxyPassword or -token with four asterisks, so
        // the log shows those options but not their values. Example: {"-token","abc","-v"} appends
        // " -token **** -v" to the log.args text.
        boolean maskNext = false;
        for(String arg : args) {
            argLogText = argLogText.concat(' ' + (maskNext ? "****" : arg));
            maskNext = "-proxyPassword".equalsIgnoreCase(arg) || "-token".equalsIgnoreCase(arg);
        }
        // Logged at FINE only, so the line appears only when the logger level allows FINE.
        logger.log(Level.FINE, argLogText);

        // see if we got an entitlement id and/or activation key on command line...
        if (id != null || key != null) {
            // A selected entitlement is built only when an id or a key was given, and it carries
            // whichever of the two is present. A key is also stored on the account itself.
            MWAEntitlement entitlement = new MWAEntitlement();
            if (id != null) {
                entitlement.setId(id);
            }

            if (key != null) {
                account.setActivationKey(key);
                entitlement.setActivationKey(key);
            }

            account.setSelectedEntitlement(entitlement);
        }

        // Send the start state to the model
        StartState startstate = new StartStateFactory().getStartState(token, key, id);
        fModel.sendMessage(startstate);
    }

    public ActivateOtherPanelController getActivateOtherPanelAdapter() {
        return fActivateOtherPanelAdapter;
    }

    public ActivationOptionsPanelController getActivationOptionsPanelAdapter() {
        return fActivationOptionsPanelAdapter;
    }

    public ActivationTypePanelController getActivationTypePanelAdapter() {
        return fActivationTypePanelAdapter;
    }

    public ConfirmationPanelController getConfirmationPanelAdapter() {
        return fConfirmationPanelAdapter;
    }

    public CreateAccountPanelController getCreateAccountPanelAdapter() {
        return fCreateAccountPanelAdapter;
    }

    public EntitlementSelectionPanelController getEntitlementSelectionPanelAdapter() {
        return fEntitlementSelectionPanelAdapter;
    }

    public FinalPanelController getFinalPanelAdapter() {
        return fFinalPanelAdapter;
    }

    public LoginPanelController getLoginPanelAdapter() {
        return fLoginPanelAdapter;
    }

    public ActivationKeyPanelController getActivationKeyPanelAdapter() {
        return fActivationKeyPanelAdapter;
    }

    public UserNamePanelController getUserNamePanelAdapter() {
        return fUserNamePanelAdapter;
    }

    public WelcomePanelController getWelcomePanelAdapter() {
        return fWelcomePanelAdapter;
    }

    public NextStepsPanelController getNextStepsPanelAdapter() {
        return fNextStepsPanelAdapter;
    }

    public ApplicationView getApplicationView() {
        return fApplicationView;
    }

    /**
     * Pushes and shows the command unless the top of the stack holds a command of exactly the same
     * class. In that case nothing happens, so asking again for the current panel neither redraws
     * it nor adds a Back step. Example: with [Welcome] on the stack, a second welcome command is
     * dropped and a login command gives [Welcome, Login].
     */
    public void nextPanel(ShowPanelCommand showPanelCommand) {
	    // check if we're already on this panel
	    boolean addPanel = true;
        if (!fPanelStack.isEmpty()) {
            // Compares exact runtime classes, so two commands of different subclasses count as
            // different panels.
            Class currentPanelClass = fPanelStack.peek().getClass();
            // we want to show a different type of panel 
            // (don't push a new panel of the same type)
            if (showPanelCommand.getClass().equals(currentPanelClass)) {
               addPanel = false;
            }
        }
        // show new panel
        if (addPanel) {
            fPanelStack.push(showPanelCommand);
            showPanelCommand.show(fApplicationView);
        }
    }

    /**
     * Pops only when more than one entry is present, so Back on the first panel does nothing.
     * Example: [Welcome, Login] becomes [Welcome] and Welcome is shown again. The popped command
     * is discarded, not kept for a forward move.
     */
    public void backPanel() {
        if (fPanelStack.size() > 1) {
            fPanelStack.pop();
            if (!fPanelStack.isEmpty()) {
                ShowPanelCommand previousPanelCommand = fPanelStack.peek();
                previousPanelCommand.show(fApplicationView);
            }
        }
    }

    /**
     * Shows the error text and title from the message in a WIOptionPane over the view. The last
     * two arguments are passed to WIOptionPane as they stand.
     */
    public void dispatch(final ErrorMessage msg) {
        final String errormessage = msg.getMessage();
        final String errortitle = msg.getTitle();
        WIOptionPane.show(fApplicationView, errormessage, errortitle, 0, -1);
    }

    public ActivationModel getModel() {
        return fModel;
    }

    public void exit() {
        fApplicationView.done();
    }

    /**
     * The empty handler drops any message for which DoubleDispatch finds no matching method, so a
     * message with no overload here raises no error.
     */
    public final void sendMessage(ActivationMessage message) {
        DoubleDispatch.execute(this, message, new UnknownMethodHandler(){
            public void execute(Object o, NoSuchMethodException ex) {}
        });
    }

    /**
     * Show help HTML file in the user's standard browser.
     *
     * @see com.mathworks.activationclient.controller.ApplicationController#helpButton(java.lang.String)
     */
    public void helpButton(final String helpKey) {
        // The resource for helpKey is a MessageFormat pattern. Its {0} is filled with the platform
        // file separator, and the result is appended to the model's root directory. Example: the
        // pattern "doc{0}a.html" with root /r on a Unix system gives /r/doc/a.html.
        final WIResourceBundle resources = fApplicationView.getResources();
        final String helpPath = resources.getString(helpKey);
        
        final MessageFormat mf = new MessageFormat(helpPath);
        final String helpFile = mf.format(new Object[] { File.separator });

        final String urlString = fModel.getRootDir() + File.separator + helpFile;
        // Opens the built path in the user's browser through BrowserControl, with the view as the
        // parent.
        new BrowserControl(fApplicationView).displayURL(urlString);
    }

    /**
     * Saves the process running MATLAB
     * @param p Process running MATLAB
     */
    public void setMatlabProcess(final Process p) {
        fMatlabProcess = p;
    }

    public Process getMatlabProcess() {
        return fMatlabProcess;
    }
    
    /**
     * ControllerCommand Factory is used to create ControllerCommands
     */
	public ControllerCommandFactory getCommandFactory() {
		return fCommandFactory;
	}    
}
