/*
 * Shows one dialog at a time with two read-only fields: a MATLAB command for the installed help
 * and a web address for the help page being viewed, plus a Go button that opens that address in
 * the system browser through MATLAB's web command. The static invoke chain supplies default
 * collaborators and either builds the dialog, whose constructor also shows it, or brings the
 * existing one to front. Page-changed events from the active help browser tab call resetAddresses,
 * which updates the AddressLocator and refreshes the fields on the Swing event thread. Closing the
 * window, pressing Close, the Doc Center client closing, docking or undocking, and any change of
 * active tab all lead to closeHelpLocator. It unregisters the listeners, disposes the dialog and
 * clears the static instance, so the next invoke builds a new dialog.
 */
package com.mathworks.mde.help;

import com.jgoodies.forms.factories.ButtonBarFactory;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.mathworks.common.icons.CommonIcon;
import com.mathworks.common.icons.DialogIcon;
import com.mathworks.html.PageChangedEvent;
import com.mathworks.html.PageChangedListener;
import com.mathworks.html.Url;
import com.mathworks.jmi.Matlab;
import com.mathworks.mde.desk.MLDesktop;
import com.mathworks.mlservices.MLHelpServices;
import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJDialog;
import com.mathworks.mwswing.MJFrame;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJMultilineLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJTextField;
import com.mathworks.mwswing.desk.DTClientAdapter;
import com.mathworks.mwswing.desk.DTClientEvent;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * <B>HelpLocator</B> pops-up a dialog that is intended to help users
 * locate the helpfiles for MATLAB.
 * 
 */
public class HelpLocator extends MJDialog
{
    /**
     * The one open dialog, or null when none is open; it is set in invoke and cleared by the
     * runnable queued in closeHelpLocator.
     */
    private static HelpLocator sHelpLocator = null;

    /**
     * Holds both addresses; resetAddresses changes it and updateComponents reads it.
     */
    private final AddressLocator fAddressLocator;
    private final HelpLocatorHelper fHelpLocatorHelper;
    private final HelpLocatorInfoProvider fHelpInfoProvider;

    /**
     * Kept as a field because closeHelpLocator must remove the same instance that the constructor
     * added to the desktop.
     */
    private final MyDTClientAdapterListener fMyDTClientAdapterListener;

    private final MJTextField fWebTextField;
    private final MJTextField fInstalledTextField;
    private final MJButton fWebGoButton;

    /**
     * <p>Display <b>HelpLocator</b> if not previously shown.
     * 
     */
    public static synchronized void invoke(final MJFrame aParent)
    {
        // Each overload adds one default collaborator: an AddressLocator here, then a
        // DocCenterInfoProvider, then a DocCenterHelper.
        invoke(aParent, new AddressLocator());
    }

    private static synchronized void invoke(final MJFrame aParent, final AddressLocator aAddressLocator)
    {
        invoke(aParent, aAddressLocator, new DocCenterInfoProvider());
    }

    private static synchronized void invoke(final MJFrame aParent, final AddressLocator aAddressLocator, final HelpLocatorInfoProvider aInfoProvider)
    {
        invoke(aParent, aAddressLocator, aInfoProvider, new DocCenterHelper());
    }

    /**
     * <p>Displays <b>HelpLocator</b> or brings to front an already displayed dialog.
     * 
     * @param aParent the parent component.
     * @param aAddressLocator address locator.
     * @param aInfoProvider information provider.
     * @param aHelper
     */
    private static synchronized void invoke(final MJFrame aParent, final AddressLocator aAddressLocator, final HelpLocatorInfoProvider aInfoProvider, final HelpLocatorHelper aHelper)
    {
        // Only the first call uses its arguments; while a dialog exists, later calls just bring it
        // to front and ignore the parent and collaborators passed in.
        if (sHelpLocator == null) {
            sHelpLocator = new HelpLocator(aParent, aAddressLocator, aInfoProvider, aHelper);
        } else {
            sHelpLocator.toFront();
        }
    }

    /**
     * Returns null when no dialog is open; the listeners in DocCenterHelper call methods on the
     * result, so they are only registered while a dialog exists.
     */
    public static synchronized HelpLocator getInstance()
    {
        return sHelpLocator;
    }

    /**
     * <p>
     * Discouraged access for constructing new instances.
     * @param aParent
     * @param aAddressLocator
     * @param aInfoProvider provides access to information 
     * @param aHelper
     */
    private HelpLocator(final MJFrame aParent, final AddressLocator aAddressLocator, final HelpLocatorInfoProvider aInfoProvider, final HelpLocatorHelper aHelper)
    {
        super(aParent);

        fHelpInfoProvider = aInfoProvider;
        fHelpLocatorHelper = aHelper;
        setTitle(com.mathworks.mlwidgets.help.HelpUtils.getLocalizedString("helplocator.title"));
        setName("HelpLocator"); //$NON-NLS-1$
        setResizable(false);

        fAddressLocator = aAddressLocator;

        final MJPanel contentPanel = new MJPanel();
        // Columns are icon, growing content and Go button, separated by gaps; the odd-numbered
        // rows 1 to 11 hold the install description, install field, web description, web field,
        // release warning and button bar.
        contentPanel.setLayout(new FormLayout("p, 3dlu, p:grow, 3dlu, p", //$NON-NLS-1$
                "p, 3dlu, p, 8dlu, p, 3dlu, p, 8dlu, pref:grow, 8dlu, p")); //$NON-NLS-1$
        contentPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        getContentPane().add(contentPanel, BorderLayout.CENTER);
        final CellConstraints cc = new CellConstraints();

        //
        // Locating the helpfiles on disk.
        //
        final String tDescriptionText = com.mathworks.mlwidgets.help.HelpUtils
                .getLocalizedString("helplocator.install.description");
        final ImageIcon tDescriptionIcon = CommonIcon.HELP.getIcon();
        // The icon goes in column 1 and the description in column 3 of row 1.
        contentPanel.add(new MJLabel(tDescriptionIcon), cc.xy(1, 1));
        final MJLabel tDescriptionLabel = new MJLabel(tDescriptionText);
        tDescriptionLabel.getAccessibleContext().setAccessibleName(tDescriptionText);
        contentPanel.add(tDescriptionLabel, cc.xy(3, 1));
        fInstalledTextField = new MJTextField();
        fInstalledTextField.setName("InstalledTextField"); //$NON-NLS-1$
        // The field is read-only but keeps a text cursor so the user can still select and copy the
        // command.
        fInstalledTextField.setEditable(false);
        fInstalledTextField.setCursor(Cursor.getPredefinedCursor(Cursor.TEXT_CURSOR));
        // Spans columns 1 to 3, leaving column 5 of this row empty; in row 7 the Go button takes
        // that column.
        contentPanel.add(fInstalledTextField, cc.xyw(1, 3, 3));

        //
        // Locating the helpfiles on the web.
        //
        final String tWebTextLabel = com.mathworks.mlwidgets.help.HelpUtils
                .getLocalizedString("helplocator.web.description");
        final ImageIcon tWebTextIcon = CommonIcon.WEB.getIcon();
        contentPanel.add(new MJLabel(tWebTextIcon), cc.xy(1, 5));
        final MJLabel tWebLabel = new MJLabel(tWebTextLabel);
        tWebLabel.getAccessibleContext().setAccessibleName(tWebTextLabel);
        contentPanel.add(tWebLabel, cc.xy(3, 5));
        fWebTextField = new MJTextField();
        fWebTextField.setName("WebTextField"); //$NON-NLS-1$
        fWebTextField.setEditable(false);
        fWebTextField.setCursor(Cursor.getPredefinedCursor(Cursor.TEXT_CURSOR));
        contentPanel.add(fWebTextField, cc.xyw(1, 7, 3));
        // The Go button sits beside the web field in column 5 of row 7.
        fWebGoButton = new MJButton(com.mathworks.mlwidgets.help.HelpUtils.getLocalizedString("helplocator.go")); //$NON-NLS-1$
        fWebGoButton.setName("WebGoButton"); //$NON-NLS-1$
        fWebGoButton.addActionListener(new ActionListener()
        {
            // The button is disabled while the address is empty, so this runs only with a
            // non-empty address; for the address a'b the command is web('a''b','-browser').
            public void actionPerformed(final ActionEvent aE)
            {
                // Single quotes are doubled to keep the address inside the MATLAB string literal.
                executeCommand("web('" + getWebAddress().replace("'", "''") + "','-browser')"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
            }
        });
        contentPanel.add(fWebGoButton, cc.xy(5, 7));

        // Runs after both fields and the Go button exist, so the initial addresses and the button
        // state are set before the label sizing below and pack().
        updateComponents();

        //
        // Release warning message
        //
        contentPanel.add(new MJLabel(DialogIcon.INFO.getIcon(), SwingConstants.LEFT), cc.xy(1, 9,
                CellConstraints.LEFT, CellConstraints.TOP));
        final MJMultilineLabel tMessageLabel = new MJMultilineLabel(com.mathworks.mlwidgets.help.HelpUtils
                .getLocalizedString("helplocator.release.warning"), true); //$NON-NLS-1$
        // Uses the web field's preferred width, which already reflects its text, as the width of
        // the warning label; the height of 1 is a placeholder.
        tMessageLabel.setSize(new Dimension(fWebTextField.getPreferredSize().width, 1));
        contentPanel.add(tMessageLabel, cc.xy(3, 9));

        //
        // Close and Help buttons
        //
        final ActionListener tActionListener = new ButtonActionListener();
        final MJButton closeBtn = new MJButton(HelpUtils.getLocalizedString("helplocator.close"));
        closeBtn.setName("Close");
        // These action command strings must match the ones tested in ButtonActionListener.
        closeBtn.setActionCommand("Close");
        closeBtn.addActionListener(tActionListener);
        final MJButton helpBtn = new MJButton(HelpUtils.getLocalizedString("helplocator.help"));
        helpBtn.setName("Help");
        helpBtn.setActionCommand("Help");
        helpBtn.addActionListener(tActionListener);
        // The button bar spans all five columns of the last row.
        contentPanel.add(ButtonBarFactory.buildCloseHelpBar(closeBtn, helpBtn), cc.xyw(1, 11, 5));

        //
        // Listen to when a page loads.
        //
        fHelpInfoProvider.registerPageChangedListener(fHelpLocatorHelper.getPageChangedListener());
        fHelpLocatorHelper.registerActiveTabListener(fHelpLocatorHelper.getActiveTabListener());
        
        //
        // Listen to when Doc Center window closes - allows Help Locator to close.
        //
        fMyDTClientAdapterListener = new MyDTClientAdapterListener();
        // The listener is registered under the helper's client title, and closeHelpLocator removes
        // it under the same title.
        MLDesktop.getInstance().addClientListener(fHelpLocatorHelper.getClientTitle(),
                fMyDTClientAdapterListener);

        // The window's close control goes through closeHelpLocator as well, so the listeners are
        // removed and the static instance is cleared.
        addWindowListener(new WindowAdapter()
        {
            public void windowClosing(final WindowEvent aWE)
            {
                closeHelpLocator();
            }
        });

        // pack() sizes the dialog to the filled components; it is then centered on the parent and
        // shown, so invoke does not need to show it.
        pack();

        setLocationRelativeTo(aParent);

        setVisible(true);
    }

    private String getInstalledWebCommand()
    {
        return fAddressLocator.getInstalledWebCommand();
    }

    private String getWebAddress()
    {
        final Url tWebAddress = fAddressLocator.getWebAddress();
        // A null address becomes an empty string, so updateComponents can call setText and isEmpty
        // without a null check; an empty address disables Go.
        return tWebAddress != null ? tWebAddress.toString() : ""; //$NON-NLS-1$
    }

    /**
     *
     * Helper class for listening to Close and Help button events.
     */
    private class ButtonActionListener implements ActionListener
    {
        public void actionPerformed(final ActionEvent aEvent)
        {
            final String command = aEvent.getActionCommand();
            if (command.equals("Close")) {
                closeHelpLocator();
            } else if (command.equals("Help")) {
                // Help opens a context-sensitive help topic, found through the map file for the
                // matlab_env area.
                final String mapfile = com.mathworks.mlwidgets.help.HelpUtils.getMapfileName("matlab", "matlab_env");
                MLHelpServices.cshDisplayTopic(HelpLocator.this, mapfile, "matlab_env_help_page_location");  //NON-NLS-1$
            }
        }
    }

    private void resetAddresses(final Url aUrl)
    {
        // Both the locator update and the refresh run later on the Swing event thread, in that
        // order, so the fields show the new URL and the components are changed only on that
        // thread.
        SwingUtilities.invokeLater(new Runnable()
        {
            public void run()
            {
                fAddressLocator.setAddresses(aUrl);
                HelpLocator.this.updateComponents();
            }
        });
    }

    private void updateComponents()
    {
        final String tWebAddress = getWebAddress();
        final String tInstalledWeb = getInstalledWebCommand();
        fWebTextField.setText(tWebAddress);
        fInstalledTextField.setText(tInstalledWeb);
        // An empty web address, for example from a null Url, leaves Go disabled.
        fWebGoButton.setEnabled(!tWebAddress.isEmpty());
    }

    private void executeCommand(final String aCmd)
    {
        // The evaluation is deferred until MATLAB is ready to take commands, so the button handler
        // returns at once.
        Matlab.whenMatlabReady(new Runnable()
        {
            public void run()
            {
                doMatlabEval(aCmd);
            }
        });
    }

    private synchronized void doMatlabEval(final String aCmd)
    {
        // Runs the command as if it were typed at the console, so any output appears in the
        // command window.
        new Matlab().evalConsoleOutput(aCmd);
    }

    /**
     * The synchronized lock covers only queuing the runnable; the cleanup itself runs later on the
     * Swing event thread.
     */
    private synchronized void closeHelpLocator()
    {
        SwingUtilities.invokeLater(new Runnable()
        {
            public void run()
            {
                // Removes the desktop, page and tab listeners with the objects that were
                // registered, then disposes the dialog, then clears the instance so the next
                // invoke builds a fresh one.
                MLDesktop.getInstance().removeClientListener(fHelpLocatorHelper.getClientTitle(),
                        fMyDTClientAdapterListener);
                fHelpInfoProvider.removePageChangedListener(fHelpLocatorHelper.getPageChangedListener());
                fHelpLocatorHelper.removeActiveTabListener(fHelpLocatorHelper.getActiveTabListener());
                dispose();
                sHelpLocator = null;
            }
        });
    }

    /**
     * <b>MyDTClientAdapterListener</b> listens to docked client events and
     * when the Doc Center window is closed, docked or undocked - it closes HelpLocator as well.
     * 
     */
    private class MyDTClientAdapterListener extends DTClientAdapter
    {
        /**
         * Closing, docking and undocking the Doc Center client each close the dialog.
         */
        public void clientClosing(final DTClientEvent aEvent)
        {
            closeHelpLocator();
        }

        public void clientDocking(final DTClientEvent aEvent)
        {
            closeHelpLocator();
        }

        public void clientUndocking(final DTClientEvent aEvent)
        {
            closeHelpLocator();
        }
    }

    /**
     * <b>HelpLocatorInfoProvider</b> provides access to the current location and
     * to registering and removing listeners.
     * 
     *
     */
    public interface HelpLocatorInfoProvider
    {
        /**
         * <p>Gets the URL of the current page.
         */
        public String getCurrentLocation();

        /**
         * <p>Used to register a listener for notification of location changed events.
         * @param aListener
         */
        public void registerPageChangedListener(Object aListener);

        /**
         * <p>Used to remove a listener from location changed events.
         * @param aListener
         */
        public void removePageChangedListener(Object aListener);
    }

    /**
     *
     * <code>HelpLocatorHelper</code> - is used to return particular data values.
     *
     */
    private interface HelpLocatorHelper
    {
        public String getClientTitle();

        public Object getPageChangedListener();

        public Object getActiveTabListener();

        public void registerActiveTabListener(Object aListener);

        public void removeActiveTabListener(Object aActiveTabListener);
    }

    /**
     * <b>DocCenterInfoProvider</b> provides access to Help Browser pagechanged event. 
     * 
     *
     */
    private static class DocCenterInfoProvider implements HelpLocatorInfoProvider
    {
        /**
         * The browser tab that received the listener; removal uses it even if another tab has
         * become active since then.
         */
        private MLHelpBrowser iHelpBrowser;

        private final HelpBrowserHandler fDocCenterHandler;

        public DocCenterInfoProvider()
        {
            fDocCenterHandler = new DocCenterBrowserHandler();
        }

        /**
         * This methods registers a <code>PageChangedListener</code> with the
         * Help Browser that is currently active or has focus.
         * 
         * @param aListener
         *            that extends <code>PageChangedListener</code>
         */
        public void registerPageChangedListener(final Object aListener)
        {
            assert aListener instanceof PageChangedListener;
            // If no help browser tab is active, nothing is registered and iHelpBrowser stays null,
            // so the dialog keeps its initial addresses.
            iHelpBrowser = MLHelpBrowserActiveTab.getActiveHelpBrowserTab();
            if (iHelpBrowser != null) {
                iHelpBrowser.addPageChangedListener((PageChangedListener) aListener);
            }
        }

        /**
         * This method removes a <code>PageChangedListener</code> from the
         * Help Browser that is currently active.
         * 
         * @param aListener
         *            that extends <code>PageChangedListener</code>
         */
        public void removePageChangedListener(final Object aListener)
        {
            assert aListener instanceof PageChangedListener;            
            // A null iHelpBrowser here means registration found no active tab, so there is nothing
            // to remove.
            if (iHelpBrowser != null) {
                iHelpBrowser.removePageChangedListener((PageChangedListener) aListener);
            }
            // Clear out the reference to the old Help Browser.
            iHelpBrowser = null;
        }

        /**
         * Gives you the currently looked-at URL.
         * 
         * @return the currently displayed URL
         */
        public String getCurrentLocation()
        {
            // Delegates to the handler created in the constructor and does not use iHelpBrowser.
            return fDocCenterHandler.getCurrentLocation();
        }
    }

    /**
     * <code>DocCenterHelper</code> information helper class.
     *
     */
    private static class DocCenterHelper implements HelpLocatorHelper
    {
        private PageChangedListener iPageChangedListener;
        private ChangeListener iActiveTabListener;

        public DocCenterHelper()
        {
            // Each listener is created once per helper, so the getters return the same object for
            // registering and for removing.
            iPageChangedListener = new DocCenterPageChangedListener();
            iActiveTabListener = new DoccenterActiveTabListener();
        }

        public String getClientTitle()
        {
            // Used as the desktop client key in both addClientListener and removeClientListener.
            return "Doc Center";
        }

        public Object getPageChangedListener()
        {
            return iPageChangedListener;
        }

        public Object getActiveTabListener()
        {
            return iActiveTabListener;
        }

        public void registerActiveTabListener(final Object aListener)
        {
            // An argument that is not a ChangeListener is silently ignored, with nothing
            // registered.
            if (aListener instanceof ChangeListener) {
                MLHelpBrowserActiveTab.addListener((ChangeListener) aListener);
            }
        }

        public void removeActiveTabListener(final Object aListener)
        {
            if (aListener instanceof ChangeListener) {
                MLHelpBrowserActiveTab.removeListener((ChangeListener) aListener);
            }
        }

        /**
         * <code>DocCenterPageChangedListener</code> listens to location changes
         * and updates <code>AddressLocator</code> accordingly. 
         * 
         *
         */
        private static class DocCenterPageChangedListener implements PageChangedListener
        {
            public DocCenterPageChangedListener()
            {
            }

            public void pageChanged(final PageChangedEvent aE)
            {
                // Reaches the dialog through the static instance rather than a stored reference;
                // resetAddresses then queues the update for the event thread.
                getInstance().resetAddresses(aE.getNewUrl());
            }
        }

        /**
         * <code>DoccenterActiveTabListener</code> listens when the active tab is altered.
         * 
         *
         */
        private static class DoccenterActiveTabListener implements ChangeListener
        {
            public void stateChanged(final ChangeEvent aE)
            {
                // Any change of the active tab closes the dialog, since its page listener is still
                // attached to the tab that was active when it opened.
                getInstance().closeHelpLocator();
            }
        }
    }
}
