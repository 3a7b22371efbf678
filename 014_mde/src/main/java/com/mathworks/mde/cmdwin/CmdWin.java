package com.mathworks.mde.cmdwin;

import com.mathworks.jmi.Matlab;
import com.mathworks.mlservices.MLExecuteServices;
import com.mathworks.mlservices.MLHelpServices;
import com.mathworks.mlwidgets.help.HelpUtils;
import com.mathworks.mwswing.MJMenu;
import com.mathworks.mwswing.MJMenuBar;
import com.mathworks.mwswing.MJScrollPane;
import com.mathworks.mwswing.desk.DTClientAdapter;
import com.mathworks.mwswing.desk.DTClientBase;
import com.mathworks.mwswing.desk.DTClientEvent;
import com.mathworks.services.PrefEvent;
import com.mathworks.services.PrefListener;
import com.mathworks.services.Prefs;
import com.mathworks.util.NativeJavaSwitch;
import com.mathworks.widgets.CloseableMessageBar;
import com.mathworks.widgets.HyperlinkLabel;
import com.mathworks.widgets.HyperlinkLabel.HyperlinkItem;
import com.mathworks.widgets.find.FindParentListener;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * This is the top level class for the Command Window. It is essentially
 * a wrapper class that contains the parent desktop container (DTClientBase),
 * the parent window container (XCmdWndView), and a method to load the
 * Command Window specific items like help and main menus.
 */
public class CmdWin extends DTClientBase implements PrefListener {
    /**
     * The view containing the command window.
     */
    private static XCmdWndView sCWView;

    /**
     * The editor kit used for the top level command window.
     */
    private static CmdWinEditorKit sKit;

    /**
     * The menu bar for this client.
     */
    private MJMenuBar fMenuBar;

    /**
     * The status bar for this client.
     */
    private static CmdWinStatusBar sStatusBar;

    /**
     * Info message bar
     */
    private JComponent fMsgBar;

    /**
     * Global flag indicating whether we've already registered ourself
     * as a Java command window.  Used to avoid doing a register followed
     * immediately by a deregister.
     */
    private static boolean sRegisteredAsSink = false;

    /**
     * Must stay above sCmdWin. Static fields initialize in textual order, and the constructor run
     * for sCmdWin reads sRes.
     */
    private static ResourceBundle sRes =
        ResourceBundle.getBundle("com.mathworks.mde.cmdwin.resources.RES_CmdWin");

    /**
     * Eager singleton. The constructor runs during class initialization, so sCmdWin is null until
     * it returns.
     */
    private static final CmdWin sCmdWin = new CmdWin();

    //******************
    //* Constructor
    //******************

    /**
     * Private constructor which initializes the command window. Note that only
     * one instance of this class will ever be created.
     */
    private CmdWin ()
    {
        boolean nativeLoaded = false;
        if (NativeJavaSwitch.isLoadingEnabled())
        {
            try
            {
                // registerJavaCmdWin is native and needs this library. A load failure only shows a
                // dialog, and construction continues.
                System.loadLibrary("nativecmdwin");
                nativeLoaded = true;
            }
            catch (UnsatisfiedLinkError _link)
            {
                JOptionPane.showMessageDialog(null,
                                              "Failed to load nativecmdwin: unsatisfied link",
                                              "ERROR",JOptionPane.ERROR_MESSAGE);
            }
        }

        sCWView = XCmdWndView.getInstance();
        MJScrollPane scrollPane = sCWView.getScrollPane();
        setLayout( new BorderLayout() );
        add(scrollPane);

        // The bar is shown only if the preference is on, but the listener below is always added so
        // later preference changes can show or hide it.
        if (CmdWinPrefs.shouldShowStartingMessage()) {
            createInfoMessageBar();
            add(fMsgBar, BorderLayout.NORTH);
        }
        Prefs.addListener(this, "CommandWindowShowStartupMessage");

        /* Set the editor kit.
         */
        sKit = CmdWinEditorKit.getInstance();
        sCWView.setEditorKit(sKit);

        if (CmdWinMLIF.isStudentVersion())
        {
            String title = ResourceBundle.getBundle("com.mathworks.mde.desk.resources.RES_Desktop").getString("title.CommandWindow");
            setShortTitle( title );
            setTitle( sRes.getString("title.StudentVersion") + " "+title );
        }

        setHideTitleWhenSolo(true);

        MJMenu fileMenu = sCWView.getFileMenu();
        MJMenu editMenu = sCWView.getEditMenu();
        MJMenu helpMenu = sCWView.getHelpMenu();

        fMenuBar = new MJMenuBar();
        fMenuBar.setName("cw_MenuBar");
        fMenuBar.add(fileMenu);
        fMenuBar.add(editMenu);
        fMenuBar.add(helpMenu);
        setMenuBar(fMenuBar);

        sStatusBar = new CmdWinStatusBar(sCWView);
        setStatusBar(sStatusBar);

        sCWView.setStatusBar(sStatusBar);
        CmdWinMLIF.getInstance();

        CmdWinExecuteServices.createServices();
        // The caret and the view both follow MATLAB execution events.
        MLExecuteServices.addMLExecutionListener(XCaret.getInstance());
        MLExecuteServices.addMLExecutionListener(XCmdWndView.getInstance());

        // Initialize the CommandWindowRegistrar.
        CommandWindowRegistrar.initialize();

        setName("cw_DTClientBase");

        // Native registration needs the library loaded above.
        if (nativeLoaded)
        {
            registerJavaCmdWin(true);
        }
        // Marked as registered, so clientOpened does not register a second time.
        sRegisteredAsSink = true;

        boolean hybridMode = Matlab.isMatlabAvailable();
        // Only with MATLAB available is a desktop listener added. It is added later on the Swing
        // event thread and handles unregistering on close.
        if (hybridMode)
        {
            //
            // This will cause an unregister to occur when the window
            // closes.
            //
            SwingUtilities.invokeLater(new CWDTClientListener());
        }
    }

    /**
     *  Create the info message bar that provides helpful information
     *  to learn more about using the MATLAB Command window.
     *
     */
    private void createInfoMessageBar()
    {
        //The listener for the video link
        ActionListener actionListener = new ActionListener()
        {
            public void actionPerformed(final ActionEvent actionEvent)
            {
                CmdWinMLIF.doConsoleEval("playbackdemo('GettingStartedwithMATLAB','toolbox/matlab/demos/html');");
            }
        };
        HyperlinkItem video =  new HyperlinkItem(
            sRes.getString("infobar.video"), actionListener, "video link", sRes.getString("acc.infolinkVideo"));

        //The listener for the help link
        actionListener = new ActionListener()
        {
            public void actionPerformed(final ActionEvent actionEvent)
            {
                MLHelpServices.displayTopic( 
                        HelpUtils.getMapfileName("matlab", "learn_matlab"), 
                        "matlab_getting_started" );
            }
        };
        HyperlinkItem help =  new HyperlinkItem(
            sRes.getString("infobar.help"), actionListener, "doc started link", sRes.getString("acc.infolink1"));

        //The listener for the demos link
        actionListener = new ActionListener()
        {
            public void actionPerformed(final ActionEvent actionEvent)
            {
                CmdWinMLIF.doConsoleEval("demo matlab");
            }
        };
        HyperlinkItem mldemos =  new HyperlinkItem(
            sRes.getString("infobar.demos"), actionListener, "demo link", sRes.getString("acc.infolink2"));

        // Link order in the bar is video, demos, help.
        HyperlinkLabel label = new HyperlinkLabel( sRes.getString("infobar.message"), new HyperlinkItem[]{ video, mldemos, help });

        // Create a message bar for the Info message
        ImageIcon icon = new ImageIcon(getClass().getResource("/com/mathworks/mwswing/resources/icon_info_16.gif"));
        // Closing the bar turns the startup-message preference off through
        // DemoPanelClosedListener.
        CloseableMessageBar messageBar = new CloseableMessageBar(label, icon, new DemoPanelClosedListener());

        fMsgBar = messageBar.getBar();
    }

    public void prefChanged(PrefEvent event) {
        // Only this preference key affects the message bar.
        if (event.getPrefKey().equals("CommandWindowShowStartupMessage")) {
            boolean showMsg = CmdWinPrefs.shouldShowStartingMessage();
            if (showMsg) {
                // removeMessageBar() nulls fMsgBar, so a bar shown again is newly created.
                addMessageBar();
            }
            else {
                removeMessageBar();
            }
        }
    }
    //************************
    //* Public Methods
    //************************

    /**
     * Returns the sole instance of the CmdWin. Note only one CmdWin will
     * ever be created.
     */
    public static CmdWin getInstance()
    {
        return sCmdWin;
    }

    static CmdWinStatusBar getStatusBar()
    {
        return sStatusBar;
    }

    //******************************
    //* Native Methods
    //******************************

    /**
     *  Registers or unregisters this as the Java command window.
     */
    private static native void registerJavaCmdWin(boolean use);

    public void requestFocus()
    {
        sCWView.requestFocus();
    }

    static void resetMenuBar() {
        // sCmdWin is null while its constructor is still running during class initialization.
        if (sCmdWin != null)
            sCmdWin.setMenuBar(sCmdWin.fMenuBar);
    }

    private void addMessageBar() {
        if (fMsgBar == null) {
            sCmdWin.createInfoMessageBar();
        }
        sCmdWin.add(fMsgBar,BorderLayout.NORTH);
        sCmdWin.revalidate();
    }

    private void removeMessageBar() {
        if (fMsgBar != null) {
            sCmdWin.remove(fMsgBar);
            // Nulling it makes addMessageBar() build a fresh bar next time.
            fMsgBar = null;
            sCmdWin.revalidate();
        }
    }

    public boolean hasFocus() {
        return sCWView.hasFocus();
    }

    /**
     * Parent Desktop gets a new listener for Command Window
     */
    private class CWDTClientListener extends DTClientAdapter implements Runnable
    {
        public void clientActivated(DTClientEvent event)
        {
            // Activation can repeat, so the view is registered with the find dialog only while it
            // has no find parent listener.
            if (sCWView.getFindParentListener() == null)
                com.mathworks.widgets.find.FindDialog.registerComponent(sCWView, new String[] { "Command Window" },
                                                            2, "Command Window");
        }

        public void clientDocked(DTClientEvent event) {
			FindParentListener findParentListener = sCWView.getFindParentListener();
			if (findParentListener != null) {
				findParentListener.docked(sCWView);
			}
		}

        public void clientUndocked(DTClientEvent event) {
			FindParentListener findParentListener = sCWView.getFindParentListener();
			if (findParentListener != null) {
				findParentListener.undocked(sCWView);
			}
		}
      
        public void clientClosing(DTClientEvent event) {
			FindParentListener findParentListener = sCWView.getFindParentListener();
			if (findParentListener != null) {
				findParentListener.closing(sCWView);
			}
			// Unregistered after the find parent has been told of the closing.
			com.mathworks.widgets.find.FindDialog.unregister(sCWView);
		}

        public void clientClosed(DTClientEvent event)
		{
            // The flag keeps unregister and register calls paired across close and reopen.
            if (sRegisteredAsSink)
            {
                registerJavaCmdWin(false);
                sRegisteredAsSink = false;
            }
		}
        public void clientOpened(DTClientEvent event)
        {
            if (!sRegisteredAsSink)
            {
                registerJavaCmdWin(true);
                sRegisteredAsSink = true;
            }
        }
        public void run()
        {
            // Runs on the Swing event thread and attaches this listener to the parent desktop for
            // this client.
            getParentDesktop().addClientListener(CmdWin.this,this);
        }
    };

    private static class DemoPanelClosedListener implements ActionListener {

        public void actionPerformed(ActionEvent event) { // The message bar was closed, so stop showing it
            // Stored as a preference, so the bar stays hidden in later sessions too.
            CmdWinPrefs.setShouldShowStartingMessage(false);
        }

    }

    public static void main(String [] args) {
        // Loading the class creates the single instance.
        CmdWin.getInstance();
    }
}
