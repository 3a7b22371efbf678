/*
 * Shows a dialog with two ways to reach the help page currently open: a MATLAB command that opens
 * it under the installed doc root, and a web address made from a fixed base plus the same relative
 * path. invoke keeps at most one dialog in a static field and brings an existing one forward
 * instead of building another. The Close button, the window close box, and any close, dock or
 * undock of the desktop's Help client all run closeHelpLocator. That method clears the static
 * field, so the next invoke rebuilds the dialog with freshly computed addresses.
 */
package com.mathworks.mde.help;

import com.jgoodies.forms.factories.ButtonBarFactory;
import com.mathworks.common.icons.CommonIcon;
import com.mathworks.jmi.Matlab;
import com.mathworks.mde.desk.MLDesktop;
import com.mathworks.mlservices.MLHelpServices;
import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJDialog;
import com.mathworks.mwswing.MJFrame;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJTextField;
import com.mathworks.mwswing.desk.DTClientAdapter;
import com.mathworks.mwswing.desk.DTClientEvent;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.SwingConstants;

public class HelpLocator extends MJDialog {
    /**
     * The relative path is appended directly to this base, with no separator added between them.
     */
    private static final String sMWHelp = "http://docs.example/access/helpdesk/help"; //$NON-NLS-1$

    /**
     * The live dialog, or null when none is open; set in the constructor and cleared only by
     * closeHelpLocator.
     */
    private static HelpLocator sHelpLocator = null;

    private String fInstalledAddress;
    private String fWebAddress;
    private Matlab fMatlab;
    private MyDTClientAdapterListener fMyDTClientAdapterListener;

    /**
     * On a repeat call the frame argument is ignored; the existing dialog keeps its original owner
     * and addresses.
     */
    public static void invoke(MJFrame frame) {
        if (sHelpLocator == null) {
            sHelpLocator = new HelpLocator(frame);
        } else {
            sHelpLocator.toFront();
        }
    } 

    private HelpLocator(MJFrame frame) {
        super(frame);

        // Set before the layout is built, so the field already names this dialog during
        // construction; invoke then stores the same object.
        sHelpLocator = this;

        setTitle(com.mathworks.mlwidgets.help.HelpUtils.getLocalizedString("helplocator.title")); //$NON-NLS-1$
        setName(HelpLocator.class.getSimpleName());
        setResizable(false);
        // Must run before the text fields below are created, since they read fInstalledAddress and
        // fWebAddress.
        setAddresses();

        MJPanel mainPanel = new MJPanel();
        mainPanel.setLayout(new GridBagLayout());
        mainPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        getContentPane().add(mainPanel, BorderLayout.CENTER);

        GridBagConstraints c = new GridBagConstraints();
        // One constraints object is reused for every row; GridBagLayout copies it on each add, so
        // later changes do not move earlier components.
        c.fill = GridBagConstraints.HORIZONTAL;

        String localizedString = com.mathworks.mlwidgets.help.HelpUtils.getLocalizedString("helplocator.install.description"); //$NON-NLS-1$
        ImageIcon ii = CommonIcon.HELP_32x32.getIcon();
        MJLabel installHeader = new MJLabel(localizedString, ii, SwingConstants.LEFT);
        installHeader.setIconTextGap(5);
        installHeader.setHorizontalTextPosition(SwingConstants.RIGHT);
        installHeader.getAccessibleContext().setAccessibleName(localizedString);
        c.gridy = 0;
        c.insets = new Insets(5, 0, 5, 0);
        mainPanel.add(installHeader, c);

        MJTextField installTextField = new MJTextField(fInstalledAddress);
        installTextField.setName("InstalledTextField"); //$NON-NLS-1$
        installTextField.setEditable(false);
        c.gridy = 1;
        mainPanel.add(installTextField, c);

        localizedString = com.mathworks.mlwidgets.help.HelpUtils.getLocalizedString("helplocator.web.description"); //$NON-NLS-1$
        ii = CommonIcon.WEB_32x32.getIcon();
        MJLabel webHeader = new MJLabel(localizedString, ii, SwingConstants.LEFT);
        webHeader.setIconTextGap(5);
        webHeader.setHorizontalTextPosition(SwingConstants.RIGHT);
        webHeader.getAccessibleContext().setAccessibleName(localizedString);
        c.gridy = 2;
        c.gridx = 0;
        c.insets = new Insets(5, 0, 5, 0);
        mainPanel.add(webHeader, c);

        MJTextField webTextField = new MJTextField(fWebAddress);
        webTextField.setName("WebTextField");//$NON-NLS-1$
        webTextField.setEditable(false);
        c.gridy = 3;
        c.gridx = 0;
        // The left inset indents the web field; the Go button added next in column 1 inherits
        // these insets and shares row 3.
        c.insets = new Insets(5, 5, 5, 0);
        mainPanel.add(webTextField, c);

        MJButton goButton = new MJButton(com.mathworks.mlwidgets.help.HelpUtils.getLocalizedString("helplocator.go")); //$NON-NLS-1$
        goButton.setName("WebGoButton"); //$NON-NLS-1$
        goButton.addActionListener(new ActionListener() {
                // The command goes through executeCommand, so the browser opens only once MATLAB
                // is ready.
                public void actionPerformed(ActionEvent e) {
                    // quotes are doubled to keep the address inside the MATLAB string literal
                    executeCommand("web('" + fWebAddress.replace("'", "''") + "','-browser')"); //$NON-NLS-1$ //$NON-NLS-2$
                }
            });
        c.gridx = 1;
        mainPanel.add(goButton, c);

        ButtonActionListener buttonActionListener = new ButtonActionListener();
        MJButton closeButton = new MJButton(HelpUtils.getLocalizedString("helplocator.close")); //$NON-NLS-1$
        closeButton.setName("Close"); //$NON-NLS-1$
        closeButton.setActionCommand("Close"); //$NON-NLS-1$
        closeButton.addActionListener(buttonActionListener);

        MJButton helpButton = new MJButton(HelpUtils.getLocalizedString("helplocator.help")); //$NON-NLS-1$
        helpButton.setName("Help"); //$NON-NLS-1$
        helpButton.setActionCommand("Help"); //$NON-NLS-1$
        helpButton.addActionListener(buttonActionListener);

        c.gridy = 4;
        c.gridx = 0;
        // REMAINDER lets the button bar span both columns, the field column and the Go column.
        c.gridwidth = GridBagConstraints.REMAINDER;
        mainPanel.add(ButtonBarFactory.buildCloseHelpBar(closeButton, helpButton), c);

        fMyDTClientAdapterListener = new MyDTClientAdapterListener();
        // closeHelpLocator removes this exact listener object, which is why it is kept in a field.
        MLDesktop.getInstance().addClientListener("Help", fMyDTClientAdapterListener); //$NON-NLS-1$

        this.addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent ev) {
                // The close box takes the same cleanup path, so the static field is cleared here
                // too.
                closeHelpLocator();
            }
        });

        fMatlab = new Matlab();

        this.pack();
        this.setLocationRelativeTo(frame);
        this.setVisible(true);
    }

    private class ButtonActionListener implements ActionListener {
        public void actionPerformed(ActionEvent e) {
            String command = e.getActionCommand();
            // These strings match the action commands set on the Close and Help buttons.
            if (command.equals("Close")) { //$NON-NLS-1$
                closeHelpLocator();
            } else if (command.equals("Help")) { //$NON-NLS-1$
                String mw = com.mathworks.mlwidgets.help.HelpUtils.getMapfileName("matlab", "matlab_env"); //$NON-NLS-1$ //$NON-NLS-2$
                // Opens the help topic for this dialog, found through the matlab_env map file,
                // with the dialog as parent.
                MLHelpServices.cshDisplayTopic(HelpLocator.this, mw, "matlab_env_help_page_location"); //$NON-NLS-1$
            }
        }
    }

    /**
     * The relative path is whatever follows the doc root in the current location. For example,
     * with doc root /R/help and current /R/help/techdoc/a.html, it is /techdoc/a.html, giving
     * web([docroot '/techdoc/a.html']) and the base plus /techdoc/a.html. If the doc root is not
     * found, the whole current address is used.
     */
    private void setAddresses() {
        String installDocRoot = MLHelpServices.getDocRoot();
        String currentAddress = MLHelpServices.getCurrentLocation();
        
        // get the relative address
        int docRootIndex = currentAddress.indexOf(installDocRoot);
        String relativeAddress = docRootIndex == -1 ? currentAddress :
            currentAddress.substring(docRootIndex + installDocRoot.length());
        // drop the jar entry prefix
        if (relativeAddress.indexOf("help.jar!/") != -1) {
            // Only the first occurrence of the jar entry prefix is removed.
            relativeAddress  = relativeAddress.replaceFirst("help.jar!/", ""); //$NON-NLS-1$ //$NON-NLS-2$
        }

        fInstalledAddress = "web([docroot '" + relativeAddress + "'])"; //$NON-NLS-1$ //$NON-NLS-2$
        fWebAddress = sMWHelp + relativeAddress;
    }

    private void executeCommand(String cmd) {
        String com = cmd;
        // The command is deferred until MATLAB is ready. fMatlab is checked when the command runs
        // because the dialog may have closed in the meantime, which sets it to null.
        Matlab.whenMatlabReady(new Runnable() {
            public void run() {
                if (fMatlab != null) {
                    fMatlab.evalConsoleOutput(com);
                }
            }
        });
    }

    /**
     * Cleanup.
     */
    private void closeHelpLocator() {
        // The null check makes repeat calls no-ops, for example when a Help client event arrives
        // after Close.
        if (sHelpLocator != null) {
            MLDesktop.getInstance().removeClientListener("Help", fMyDTClientAdapterListener); //$NON-NLS-1$

            sHelpLocator.dispose();
            fMatlab = null;
            // Clearing this lets the next invoke construct a new dialog.
            sHelpLocator = null;
            fMyDTClientAdapterListener = null;
        }
    }

    /**
     * Each close, dock or undock of the Help client closes the locator, so it never outlives a
     * change to that client's window.
     */
    class MyDTClientAdapterListener extends DTClientAdapter {
        /**
         * This method gets called when the Help client closes.
         */
        public void clientClosing(DTClientEvent e) {
            closeHelpLocator();
        }

        /**
         * This method gets called when the Help client docks.
         */
        public void clientDocking(DTClientEvent e) {
            closeHelpLocator();
        }

        /**
         * This method gets called when the Help client undocks.
         */
        public void clientUndocking(DTClientEvent e) {
            closeHelpLocator();
        }
    }
}
