package com.mathworks.mde.desk;

import com.mathworks.matlab_login.EmbeddedLoginInfo;
import com.mathworks.matlab_login.LoginInfo;
import com.mathworks.matlab_login.MatlabLogin;
import com.mathworks.matlab_login.StatusUpdateListener;
import com.mathworks.mvm.MVM;
import com.mathworks.mvm.MvmSession;
import com.mathworks.mvm.context.MvmContext;
import com.mathworks.mvm.eventmgr.MvmListener;
import com.mathworks.mvm.eventmgr.prompt.IqmInputRequestEvent;
import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJOptionPane;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJPopupMenu;
import com.mathworks.toolstrip.Toolstrip;
import com.mathworks.toolstrip.components.PopupListener;
import com.mathworks.toolstrip.components.TSButton;
import com.mathworks.toolstrip.components.TSDropDownButton;
import com.mathworks.toolstrip.components.TSLabel;
import com.mathworks.toolstrip.components.TSPanel;
import com.mathworks.util.Log;
import com.mathworks.util.ResolutionUtils;
import com.mathworks.widgets.HyperlinkTextLabel;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.MessageFormat;
import java.util.ResourceBundle;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JSeparator;
import javax.swing.SwingUtilities;

/**
 * Class creates the login and logged in label and sets up the action listeners
 */
public class LoginStatusIndicator {
    /**
     * Single shared instance, created lazily by getInstance and read without creating by
     * getInstanceNoCreate. Neither accessor synchronizes.
     */
    private static LoginStatusIndicator sInstance = null;
    private static final int DEFAULT_LOGIN_LEVEL = 1;
    /**
     * MessageFormat fills {0} with the release and {1} with the platform from EmbeddedLoginInfo in
     * setupLoginButtonAndUI.
     */
    private static final String MY_ACCOUNT_URI = "https://www.vendor.example/ml_mymwa_mlsi_{0}_{1}";

    private LoginInfo fLoginInfo;
    private TSButton fLoginButton;
    private TSDropDownButton fStatusIndicatorButton;
    private MJPanel fButtonPanel;
    private MJButton fLogoutButton;
    private TSLabel fFullNameLabel;
    private TSLabel fEmailIdLabel;
    private HyperlinkTextLabel fMyAccountLabel;
    private Toolstrip fToolstrip;
    private MVM fMVM;
    private ResolutionUtils fResolutionUtil;

    private static ResourceBundle sMLRes = ResourceBundle.getBundle("com.mathworks.mde.desk.resources.RES_Desktop");
    /**
     * Set on the first Log in click so initializeLoginServices runs once per instance. It is read
     * and written only inside that action listener, on the Swing event thread.
     */
    private boolean isInitializeLoginServicesCalled = false;
    /**
     * Atomic because it is set from MVM listener callbacks and read whenever a command is
     * evaluated.
     */
    private AtomicBoolean isMVMInitialized = new AtomicBoolean(false);

    /**
     * Constructor to set up the objects and keep a reference to the toolstrip
     *
     * @param aToolstrip the toolstrip the indicator belongs to
     */
    private LoginStatusIndicator(Toolstrip aToolstrip) {
        fToolstrip = aToolstrip;

        fLoginButton = new TSButton(sMLRes.getString("LoginStatusIndicator.LoginButton.Label"));
        fLoginButton.setName("LoginStatusIndicator:LoginButton");

        fStatusIndicatorButton = new TSDropDownButton();
        fStatusIndicatorButton.setName("LoginStatusIndicator:LoginStatusDropDownButton");
        fLoginButton.setForeground(Color.WHITE);
        fStatusIndicatorButton.setForeground(Color.WHITE);

        // Only the login button gets its font here. The status button's font is reapplied each
        // time its text changes in updateStatusIndicatorInformation.
        setFontProperties(fLoginButton, 12, false);

        // Zero gaps let the panel size itself to the one button it shows.
        // checkAndUpdateLoginButtons swaps the login and status buttons in and out of this panel.
        fButtonPanel = new MJPanel(new FlowLayout(FlowLayout.CENTER, 0, 0));
        fButtonPanel.setBorder(BorderFactory.createEmptyBorder(0, fResolutionUtil.scaleSize(5),
                0, fResolutionUtil.scaleSize(5)));
        fButtonPanel.setOpaque(false);
        fButtonPanel.add(fLoginButton);
        // Both labels start empty and are filled by updateStatusIndicatorInformation only once the
        // user is logged in.
        fFullNameLabel = new TSLabel("");
        fFullNameLabel.setName("LoginStatusIndicator:FullNameLabel");
        fEmailIdLabel = new TSLabel("");
        fEmailIdLabel.setName("LoginStatusIndicator:EmailIdLabel");
    }
    
    /*
     * Method called after the connector is initialized.
     */
    public void initialSetupAfterConnector(){
		// Registered under the key "StatusIndicator". Every status change reported by MatlabLogin
		// re-runs the button check through updateLoginStatusIndicator, which moves the work to the
		// event thread.
		MatlabLogin.addStatusUpdateListener("StatusIndicator", new StatusUpdateListener() {
			@Override
			public void updateStatus() {
				updateLoginStatusIndicator();
			}
		});

		/** Set up the UI */
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                // The popup is built first, so the status button already carries its menu when the
                // check may add it to the panel.
                setupLoginButtonAndUI();
                checkAndUpdateLoginButtons();
            }
        });    	
    }
    /**
     * This method sets up the login button UI for login button
     */
    private void setupLoginButtonAndUI() {
        // Call this once. Each call adds another action listener to the login and logout buttons
        // and replaces the popup.
        final MJPopupMenu popup = new MJPopupMenu();
        popup.setBorder(BorderFactory.createLineBorder(new Color(128, 128, 128)));
        // 245 x 123 logical pixels, scaled for the display. The separator below uses the same 245
        // width.
        popup.setPreferredSize(new Dimension(fResolutionUtil.scaleSize(245), fResolutionUtil.scaleSize(123)));
        popup.setName("LoginStatusIndicator:LoginStatusIndicatorPopupMenu");

        /**Constraints for GridBagLayout*/
        TSPanel myPanel = new TSPanel();
        myPanel.setLayout(new GridBagLayout());
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        myPanel.setBorder(BorderFactory.createEmptyBorder(fResolutionUtil.scaleSize(10),
                fResolutionUtil.scaleSize(10),
                fResolutionUtil.scaleSize(10), fResolutionUtil.scaleSize(10)));
        myPanel.setName("LoginStatusIndicator:LoginStatusIndicatorPanel");
        // These defaults apply to every row. Each row below overrides only gridy and insets, and
        // from the separator on also anchor and weights.
        gridBagConstraints.anchor = GridBagConstraints.FIRST_LINE_START;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1;
        gridBagConstraints.weighty = 0;
        gridBagConstraints.gridx = 0;
        gridBagConstraints.insets = new Insets(0, 0, 0, 0);

        /**First name and last name*/
        gridBagConstraints.gridy = 0;
        // Leaves 2 scaled pixels below the name. The email row leaves 9 to set the link apart.
        gridBagConstraints.insets = new Insets(0, 0, fResolutionUtil.scaleSize(2), 0);
        setFontProperties(fFullNameLabel, 12, true);
        myPanel.add(fFullNameLabel, gridBagConstraints);

        /**Email address*/
        gridBagConstraints.gridy = 1;
        gridBagConstraints.insets = new Insets(0, 0, fResolutionUtil.scaleSize(9), 0);
        setFontProperties(fEmailIdLabel, 12, false);
        myPanel.add(fEmailIdLabel, gridBagConstraints);

        /** MyAccount URL*/
        gridBagConstraints.gridy = 2;
        EmbeddedLoginInfo embeddedLoginInfo = MatlabLogin.getInfoToCallEmbeddedLogin();
        final String myAccountUrl = MessageFormat.format(MY_ACCOUNT_URI, embeddedLoginInfo.getRelease(),
                embeddedLoginInfo.getPlatform());
        // The link text comes from the resource bundle. Clicks are handled by the handler below,
        // not by the href itself.
        String htmlLabel = "<html><a href=\"" + myAccountUrl + "\">" + sMLRes.getString("LoginStatusIndicator." +
                "StatusButtonPopup.MyAccount.Label") + "</a></html>";
        fMyAccountLabel = new HyperlinkTextLabel( htmlLabel,
            new HyperlinkTextLabel.HyperlinkHandler() {
                // Ignores the clicked href and always opens myAccountUrl in the system browser
                // through MATLAB's web command, then closes the popup.
                public void processHyperlink(String hyperlink){
                    executeMVMEvalCommand("web('" + myAccountUrl + "', '-browser')");
                    popup.setVisible(false);
                }
            },
            false,
            "LoginStatusIndicator:MyAccountLabel",
            sMLRes.getString("LoginStatusIndicator.StatusButtonPopup.MyAccount.AccessibilityLabel"));
            
        myPanel.add(fMyAccountLabel.getComponent(), gridBagConstraints);

        // From the separator on, rows are centered instead of pinned to the top-left.
        gridBagConstraints.anchor = GridBagConstraints.CENTER;
        /**Separator*/
        gridBagConstraints.gridy = 3;
        // weighty 1 on both the separator row and the logout row splits the popup's leftover
        // height between them.
        gridBagConstraints.weighty = 1;
        gridBagConstraints.insets = new Insets(0, 0, 0, 0);
        JSeparator separator = new JSeparator();
        separator.setSize(fResolutionUtil.scaleSize(245), fResolutionUtil.scaleSize(1));
        myPanel.add(separator, gridBagConstraints);

        /**Log out button*/
        fLogoutButton = new MJButton(sMLRes.getString("LoginStatusIndicator.StatusButtonPopup.LogoutButton.Label"));
        fLogoutButton.setName("LoginStatusIndicator:LogoutOutButton");
        fLogoutButton.setSize(fResolutionUtil.scaleSize(160), fResolutionUtil.scaleSize(22));
        gridBagConstraints.gridy = 4;
        gridBagConstraints.weighty = 1;
        gridBagConstraints.weightx = 0;
        gridBagConstraints.anchor = GridBagConstraints.PAGE_END;
        gridBagConstraints.insets = new Insets(0, 0, 0, 0);
        myPanel.add(fLogoutButton, gridBagConstraints);

        /**set the panel to the popup-menu*/

        fStatusIndicatorButton.setComponentPopupMenu(popup);

        /** Adding panel to right click **/
        popup.add(myPanel);

        /**Status indicator button popup listener*/
        fStatusIndicatorButton.setPopupListener(new PopupListener() {
            @Override
            public void onPopupEvent(JComponent component, PopupListener.PopupCallback callback) {
                // Shows the same popup that is set as the component popup menu, so the click path
                // and the right-click path open one menu.
                callback.show(popup);
            }
        });

        /**Adding Login button listener. Login dialog shows up when the user clicks the 'Log in' button*/
        fLoginButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Login services are initialized lazily on the first click, not during setup.
                if (isInitializeLoginServicesCalled == false) {
                    MatlabLogin.initializeLoginServices();
                    isInitializeLoginServicesCalled = true;
                }
                // The login window is opened by a MATLAB command. If MVM is not ready yet,
                // executeMVMEvalCommand defers it to the first input prompt.
                executeMVMEvalCommand("internal.matlab.desktop.login.LoginCefWindow.show");
            }
        });

        /**Log out button Action listener*/
        fLogoutButton.addActionListener(getLogoutButtonActionListener());
    }

    /**
     * This method returns the action listener for the logout button
     * @return - the action listener for logout button
     */
    private ActionListener getLogoutButtonActionListener() {
        return new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                try {
                    // When MatlabLogin reports no confirmation is needed, log out at once.
                    // Otherwise ask first.
                    if(MatlabLogin.shouldLogout()) MatlabLogin.logout();
                    else {
                        /** Get user's confirmation before logout */
                        MJPanel panel1 = new MJPanel();
                        panel1.setLayout(new GridLayout(0, 1));
                        MJLabel message1 = new MJLabel(sMLRes.getString("LoginStatusIndicator.LogoutConfirmationDialog" +
                                ".FirstMessage.Label"));
                        panel1.add(message1);
                        String logoutChoice = sMLRes.getString("LoginStatusIndicator.LogoutConfirmationDialog" +
                                ".YesButton.Label");
                        String doNotLogoutChoice = sMLRes.getString("LoginStatusIndicator.LogoutConfirmationDialog" +
                                ".NoButton.Label");
                        String options[] = {logoutChoice, doNotLogoutChoice};
                        // Closes the popup before the modal dialog blocks this handler.
                        hidePopupMenu();
                        // Index 0 is logoutChoice, which is also the default. Picking the other
                        // option or closing the dialog leaves the user logged in.
                        if (MJOptionPane.showOptionDialog(null, panel1, null, MJOptionPane.YES_NO_OPTION, MJOptionPane.WARNING_MESSAGE, null, options, logoutChoice) == 0) {
                            MatlabLogin.logout();
                        }
                    }
                }
                /** Log any exceptions, that may occur when MatlabLogin interacts with the user's account */
                catch (Exception ex) {
                    Log.logException(ex);
                }
            }
        };
    }
    
	/**
	 * Callable from any thread. The button swap always runs later on the Swing event thread.
	 */
	public void updateLoginStatusIndicator(){
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				checkAndUpdateLoginButtons();
			}
		});
	}

    /**
     * This method checks if user is logged in and based on this decides which button to show.
     */
    private void checkAndUpdateLoginButtons() {
        LoginInfo loginInfo = getLoginInfo(DEFAULT_LOGIN_LEVEL);
        if (loginInfo != null && loginInfo.getLogInStatus()) {
            /** Remove login button and add status indicator button, as user is logged in */
            executeMVMEvalCommand("internal.matlab.desktop.login.LoginCefWindow.hide");
            // Removing before adding keeps exactly one button in the panel. Container.add on a
            // child already present moves it rather than duplicating it, so repeated calls are
            // harmless.
            fButtonPanel.remove(fLoginButton);
            fButtonPanel.add(fStatusIndicatorButton);
            // Runs on every logged-in check, so account changes reported by MatlabLogin reach the
            // labels.
            updateStatusIndicatorInformation();

        } else {
            /** User is not logged in, so show Login button */
            if(!fLoginButton.isEnabled()) enableLoginButton();
            // A logged-out user must not be left with a popup showing the previous account.
            hidePopupMenu();
            fButtonPanel.remove(fStatusIndicatorButton);
            fButtonPanel.add(fLoginButton);
        }
    }
    
    /**
     * This method updates the displayed information in the status indicator button, tooltip and the popup menu
     */
    private void updateStatusIndicatorInformation() {
        // Queries MatlabLogin again rather than reusing the result already fetched in
        // checkAndUpdateLoginButtons.
        LoginInfo loginInfo = getLoginInfo(DEFAULT_LOGIN_LEVEL);
        String firstName = loginInfo.getFirstName();
        String lastName = loginInfo.getLastName();
        String emailId = loginInfo.getEmailAddress();

        /** Update the tooltip */
        fStatusIndicatorButton.setToolTipText(sMLRes.getString("LoginStatusIndicator.StatusButton.TooltipText") + " " + firstName);
        /** Update the first name, last name and email address in popup menu */
        fFullNameLabel.setText(firstName + " " + lastName);
        fEmailIdLabel.setText(emailId);

        /** If the name is beyond 15 characters, truncate it **/
        if (firstName.length() > 15) {
            // The tooltip and full-name label keep the whole name; only the button text is cut.
            // Over 15 chars keeps 13 plus an ellipsis: "abcdefghijklmnop" (16) becomes
            // "abcdefghijklm…", while a 15-char name stays as is.
            firstName = firstName.substring(0, 13) + "\u2026";
        }

        /** Update the name in status indicator */
        fStatusIndicatorButton.setText(firstName);
        // Reapplied after every text change at 12 scaled points, plain.
        setFontProperties(fStatusIndicatorButton, 12, false);
    }

    /**
     * This method gets the login info required from MatlabLogin API.
     * @param level - the login level passed to the MatlabLogin API
     * @return information of the login
     */
    private LoginInfo getLoginInfo(int level) {
        try {
	    // If the query throws, fLoginInfo keeps the last successful result, or null if there was
	    // none.
	    fLoginInfo = MatlabLogin.isUserLoggedIn(level,"StartUpService");
        } catch (Exception exception) {
            Log.logException(exception);
        }
        return fLoginInfo;
    }

    /**
     * This method is called to eval commands in the Matlab Virtual Machine.
     * @param matlabCommand - the command to be eval'd in MVM
     */
    private void executeMVMEvalCommand(final String matlabCommand) {
        // Before the first MVM input prompt, each command waits on its own one-shot listener.
        // Commands issued before the prompt all run when it arrives.
        if (getIsMVMInitialized() == false) {
            MvmListener mvmListener = new MvmListener<IqmInputRequestEvent>() {
                public void mvmChanged(IqmInputRequestEvent session) {
                    // Must precede eval, because setIsMVMInitialized is what assigns fMVM.
                    setIsMVMInitialized(true);
                    fMVM.eval(matlabCommand);
                    // The listener removes itself, so the deferred command runs on the first
                    // prompt event only.
                    MvmSession.getEventMgr().removeMvmListener(this, IqmInputRequestEvent.class);

                }
            };
            MvmSession.getEventMgr().addMvmListener(mvmListener, IqmInputRequestEvent.class);

        } else {
            fMVM.eval(matlabCommand);
        }
    }

    /**
     * This methods sets the boolean to indicate if MVM is initialized
     **/
    public void setIsMVMInitialized(boolean status) {
        // fMVM is assigned before the atomic flag is set, so a thread that reads the flag as true
        // also sees fMVM. This happens even when status is false.
        if (fMVM == null) {
            fMVM = MvmContext.get();
        }
        isMVMInitialized.set(status);
    }

    /**
     * This methods gets the boolean to indicate if MVM is initialized
     **/
    public boolean getIsMVMInitialized() {
        return isMVMInitialized.get();
    }

    /**
     * enableLoginButton help to enable the login button and this button can will be in white color
     */
    public void enableLoginButton() {
        fLoginButton.setEnabled(true);
        fLoginButton.setForeground(Color.WHITE);
    }

    /**
     * disableLoginButton help to disable the login button and this button will be in grey color
     */
    public void disableLoginButton() {
        fLoginButton.setEnabled(false);
        fLoginButton.setForeground(Color.LIGHT_GRAY);
    }

    /**
     * This method gets the button instance to be used in toolstrip
     *
     * @return the JComponent instance
     */
    public JComponent getComponent() {
        return fButtonPanel;
    }

    /**
     * This helper method sets the font properties
     */
    public void setFontProperties(JComponent component, int fontSize, boolean bold) {
        Font font = component.getFont();
        // Both styles derive from the component's current font, so its family and attributes carry
        // over. The plain result is discarded when bold is requested.
        font = font.deriveFont(Font.PLAIN, fResolutionUtil.scaleSize(fontSize));
        if (bold) {
            font = component.getFont();
            font = font.deriveFont(Font.BOLD, fResolutionUtil.scaleSize(fontSize));
        }
        component.setFont(font);
    }

    /**
     * The call to this method hide the popup menu
     */
    private void hidePopupMenu() {
        // Does nothing until setupLoginButtonAndUI has attached the popup.
        if (fStatusIndicatorButton != null && fStatusIndicatorButton.getComponentPopupMenu() != null) {
            fStatusIndicatorButton.getComponentPopupMenu().setVisible(false);
        }
    }

    /**
     * Returns the existing login status indicator instance without creating one
     *
     * @return instance of type LoginStatusIndicator
     */
    public static LoginStatusIndicator getInstanceNoCreate() {
        // Returns null until getInstance has run.
        return sInstance;
    }

    /**
     * Singleton instance for this class
     *
     * @param mainToolstrip object of Toolstrip
     */
    public static LoginStatusIndicator getInstance(Toolstrip mainToolstrip) {
        // Once the instance exists, the toolstrip passed on later calls is ignored.
        if (sInstance == null) {
            sInstance = new LoginStatusIndicator(mainToolstrip);
        }
        return sInstance;
    }
}
