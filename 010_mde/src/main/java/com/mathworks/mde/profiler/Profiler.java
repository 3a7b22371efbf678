package com.mathworks.mde.profiler;

import com.mathworks.jmi.Matlab;
import com.mathworks.jmi.MatlabEvent;
import com.mathworks.jmi.MatlabListener;
import com.mathworks.mde.desk.MLDesktop;
import com.mathworks.mlservices.MLExecuteServices;
import com.mathworks.mlwidgets.html.HTMLBrowserToolbar;
import com.mathworks.mlwidgets.html.HTMLRenderer;
import com.mathworks.mlwidgets.html.HTMLUtils;
import com.mathworks.mlwidgets.html.PageChangedListener;
import com.mathworks.mwswing.LabelWithMnemonic;
import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJComboBox;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJMenu;
import com.mathworks.mwswing.MJMenuBar;
import com.mathworks.mwswing.MJMenuItem;
import com.mathworks.mwswing.MJOptionPane;
import com.mathworks.mwswing.MJStartup;
import com.mathworks.mwswing.MJStatusBar;
import com.mathworks.mwswing.MJToolBar;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.mwswing.desk.DTClientAdapter;
import com.mathworks.mwswing.desk.DTClientBase;
import com.mathworks.mwswing.desk.DTClientEvent;
import com.mathworks.mwswing.desk.DTClientProperty;
import com.mathworks.mwswing.desk.DTClientPropertyProvider;
import com.mathworks.mwswing.desk.DTLocation;
import com.mathworks.mwswing.desk.DTMenuMergeTag;
import com.mathworks.mwswing.desk.Desktop;
import com.mathworks.services.Prefs;
import com.mathworks.util.FileUtils;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.text.MessageFormat;
import java.util.EventObject;
import java.util.ResourceBundle;

import javax.accessibility.Accessible;
import javax.accessibility.AccessibleContext;
import javax.swing.DefaultComboBoxModel;
import javax.swing.ImageIcon;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.border.EtchedBorder;
import javax.swing.event.ListDataEvent;

/**
 * Profiler - Graphical user interface (GUI) for the profiler.
 * Shows profiler information in an HTML panel, status messages in
 * a status bar, and lets the user run code under the profiler.
 */
public class Profiler extends DTClientBase {

    /////////
    // Fields
    /////////
    private static final String RESDIR = "com.mathworks.mde.profiler.resources.";
    static final ResourceBundle sRes = ResourceBundle.getBundle(RESDIR + "RES_Profiler");

    // The default HTML page to show on startup
    private static final String sDefaultPage = FileUtils.getLocalizedFilename(Matlab.matlabRoot()
            + "/toolbox/matlab/codetools/private/profiler.html");
    // Static Profiler instance
    static Profiler sProfiler;    //static Profiler instance

    //Keeps track of whether the MATLAB profiler is currently on
    private static boolean sMATLABProfilerRunning = false;

    //Stores the approximate time at which the Profiler is turned on & off
    static long sProfilerStartTime = -1;
    static long sProfilerStopTime = -1;
    MJButton fProfileOnOffButton;
    private MJLabel fTimerDisplay;
    private MJStatusBar fStatusBar;
    CustomComboBox fRunCodeField;
    private Matlab fMatlab = new Matlab();

    private HTMLBrowserToolbar fToolbar;
    private HTMLRenderer fHtmlPanel;
    private DefaultComboBoxModel fComboModel;
    private StopStartButton fStopStartIcon;
    private ProfilerCompletionObserver fProfilerObserver = new ProfilerCompletionObserver();
    ProfilerTimer fProfilerTimer;
    boolean fIsRunningCode = false; //Flag to track if Profiler code is currently being executed

    private static final String ON = "on";
    private static final String OFF = "off";

    /**
     * Constructs a new Profiler GUI
     */
    @SuppressWarnings("deprecation")
    private Profiler(boolean bShouldShowHomePage) {
        // Set up the main window
        setName(sRes.getString("title"));

        // Initialize the Profiler GUI fields
        setLayout(new BorderLayout(0, 0));

        // Make the HTML browser panel for the main part of the window
        fHtmlPanel = new HTMLRenderer();
        fHtmlPanel.addMouseOverLinkListener(new Profiler.MyMouseListener());
        fHtmlPanel.addPageChangedListener(new Profiler.MyPageChangedListener());
        fHtmlPanel.setHomeUrl("matlab:profview(0)");
        fHtmlPanel.setBorder(new EtchedBorder());
        fHtmlPanel.setFont(Prefs.getFontPref("HelpHTML_Browser_ProportionalFont_R13"));
        add(fHtmlPanel, BorderLayout.CENTER);

        // Create a toolbar & add buttons
        fToolbar = new HTMLBrowserToolbar(fHtmlPanel, true, sRes.getString("toolbar.home"));
        fToolbar.setName(sRes.getString("toolbar.topToolbarName"));

        //Create the status bar
        fStatusBar = new MJStatusBar();
        fStatusBar.setName("Profiler Status Bar");
        setStatusBar(fStatusBar);

        //Action listener for the ON/OFF button and the run code field
        ActionListener executeProfilerCode = new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                // Combo-box action events with no modifier keys are ignored, so picking an entry
                // from the history list does not run it. A plain Enter in the editor is handled by
                // the key listener below, and the ON/OFF button always passes.
                if (event.getModifiers() != 0 || event.getSource().equals(fProfileOnOffButton)) {
                    // The run is queued rather than done inside the listener, so the current event
                    // finishes first.
                    SwingUtilities.invokeLater(new ExecuteCodeThread(event));
                }
            }
        };

        // This text is provisional; updateProfilerOnOffButton below replaces it with the label
        // matching the current state.
        fProfileOnOffButton = new MJButton(MJUtilities.exciseAmpersand(sRes.getString("toolbar.on")));

        //Take the button out of normal traversal
        fProfileOnOffButton.setFocusTraversable(false);
        updateProfilerOnOffButton();
        fProfileOnOffButton.addActionListener(executeProfilerCode);
        fProfileOnOffButton.setName("Time display");
        fProfilerTimer = new ProfilerTimer();
        fTimerDisplay = new MJLabel();
        // The profiler can already be on before this window exists. In that case the timer resumes
        // from the stored start time instead of showing 0.
        if (!isProfilerRunning()) {
            //The profiler is off - That means that a profiler session
            //has started/ended previously (or it hasn't yet been started)
            if (sProfilerStopTime != -1 && sProfilerStartTime != -1) {
                //figure out how long the profiler has run for (i.e. how long it remained on)
                updateTimeDisplay(Math.round((sProfilerStopTime - sProfilerStartTime) / 1000.0f));
            } else {
                //The profiler hasn't been turned on/off yet - show 0 seconds
                updateTimeDisplay(0);
            }
        } else {
            //We're running the profiler while the profiler gui is not showing.
            //Set the timer to the current running time & start it.
            fProfilerTimer.profilerOpenedWhileRunning();
        }

        final LabelWithMnemonic mnemonic = new LabelWithMnemonic(sRes.getString("toolbar.run_code"));

        mnemonic.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent arg0) {
                fRunCodeField.requestFocus();
            }
        });

        mnemonic.setArmed(false);

        //The Run code field
        fRunCodeField = new CustomComboBox(this);
        fRunCodeField.getEditor().getEditorComponent().addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent event) {
                if (event.getKeyCode() == KeyEvent.VK_ENTER) {
                    SwingUtilities.invokeLater(new ExecuteCodeThread(event));
                }
            }
        });
        fRunCodeField.addActionListener(executeProfilerCode);

        //Select everything in the field when clicked into
        fRunCodeField.getEditor().getEditorComponent().addFocusListener(new FocusAdapter() {
            public void focusGained(FocusEvent event) {
                fRunCodeField.getEditor().selectAll();
            }
        });

        //Persist history
        fRunCodeField.setEditable(true);
        fComboModel = new DefaultComboBoxModel();

        fRunCodeField.setModel(fComboModel);
        fRunCodeField.setName("Profiler Run Code Combobox");

        //Set accessibility name for field
        Component comp = fRunCodeField.getEditor().getEditorComponent();
        if (comp instanceof Accessible) {
            AccessibleContext context = ((Accessible) comp).getAccessibleContext();

            if (context != null) {
                context.setAccessibleName(MJUtilities.exciseAmpersand(sRes.getString("toolbar.run_code")));
            }
        }

        //Create & add the start/stop icon
        fStopStartIcon = new StopStartButton(this);

        // While the toolbar is armed, the ON/OFF label keeps its ampersand so the mnemonic shows.
        // When disarmed, the ampersand is removed.
        MJToolBar toolbar = new MJToolBar() {
            //Arm the run code label and show or hide the mnemonic on the ON/OFF button
            public void setArmed(boolean isArmed) {
                mnemonic.setArmed(isArmed);

                String sToolbarTimerDisplay;
                if (isProfilerRunning()) {
                    sToolbarTimerDisplay = sRes.getString("toolbar.off");
                } else {
                    sToolbarTimerDisplay = sRes.getString("toolbar.on");
                }

                if (isArmed) {
                    fProfileOnOffButton.setText(sToolbarTimerDisplay);
                } else {
                    fProfileOnOffButton.setText(MJUtilities.exciseAmpersand(sToolbarTimerDisplay));
                }
            }
        };

        toolbar.setFloatable(false);

        toolbar.addGap();
        toolbar.add(fProfileOnOffButton);

        toolbar.addGap(10);
        toolbar.add(mnemonic);

        toolbar.addGap();
        toolbar.add(fRunCodeField);

        toolbar.addGap();
        toolbar.add(fStopStartIcon);

        toolbar.add(fTimerDisplay);

        toolbar.setName(sRes.getString("toolbar.bottomToolbarName"));

        setToolBars(new MJToolBar[] { fToolbar, toolbar });

        Desktop desk = MLDesktop.getInstance();
        // Without a main desktop frame, the window opens as a separate 800 by 600 window at (10,
        // 10).
        DTLocation location = desk.hasMainFrame() ? null : DTLocation.createExternal(10, 10, 800, 600);
        desk.addClient(this, "Profiler", true, location, true, null);

        // Create and set the menubar
        MJMenuBar menuBar = createMenuBar();
        setMenuBar(menuBar);

        // Show the default page if requested
        if (bShouldShowHomePage) {
            // The default page is loaded only after the client has been added to the desktop.
            fHtmlPanel.setCurrentLocation(HTMLUtils.getUrlStringFromLocation(sDefaultPage));
        }

        //Add a client listener
        // - checks if user wants to close the Profiler while the profiler is still running
        getParentDesktop().addClientListener(this, new DTClientAdapter() {
            public void clientClosing(DTClientEvent event) {
                // No prompt appears while the whole desktop is closing, so shutdown is never
                // blocked here.
                if (MLDesktop.getInstance() != null && !MLDesktop.getInstance().isAttemptingClose()) {
                    //Only prompt if MATLAB is not closing & Profiler is running
                    if (isProfilerRunning()) {
                        if (fIsRunningCode) {
                            // Profiling cannot be turned off while code launched from this window
                            // is still running, so the close is vetoed outright.
                            MJOptionPane.showMessageDialog(sProfiler, sRes.getString("message.cant_stop_profiler"), sRes
                                    .getString("title"), JOptionPane.INFORMATION_MESSAGE);
                            DTClientPropertyProvider provider = (DTClientPropertyProvider) event.getClient();
                            provider.putClientProperty(DTClientProperty.VETO_CLOSE, Boolean.TRUE);

                        } else {
                            String message = sRes.getString("message.stop_profiler");
                            String title = sRes.getString("title");
                            int userAction = MJOptionPane.showConfirmDialog(sProfiler, message, title,
                                    JOptionPane.YES_NO_CANCEL_OPTION);
                            // "Yes" turns profiling off and lets the window close. "No" closes it
                            // but only freezes the display; the profiler keeps running and
                            // clientOpened resumes the count. "Cancel" or dismissing the dialog
                            // vetoes the close.
                            if (userAction == JOptionPane.YES_OPTION) {
                                //user says turn profiler off - then close
                                executeProfileOff();
                            } else if (userAction == JOptionPane.NO_OPTION) {
                                //close & keep profiler running so we continue counting the timer
                                fProfilerTimer.stop();
                            } else {
                                //let the user deal with the situation
                                DTClientPropertyProvider provider = (DTClientPropertyProvider) event.getClient();
                                provider.putClientProperty(DTClientProperty.VETO_CLOSE, Boolean.TRUE);
                            }
                        }
                    }
                }
            }

            public void clientOpened(DTClientEvent event) {
                //Initialize/update the timer if the profiler GUI is open
                if (isProfilerRunning()) {
                    fProfilerTimer.profilerOpenedWhileRunning();
                } else {
                    if (sProfilerStopTime != -1 && sProfilerStartTime != -1) {
                        //We're displaying how long we last ran the profiler for
                        updateTimeDisplay(Math.round((sProfilerStopTime - sProfilerStartTime) / 1000.0f));
                    }
                }
            }
        });
    }

    @SuppressWarnings("deprecation")
    private MJMenuBar createMenuBar() {
        MJMenuBar menuBar = new MJMenuBar();
        MJMenu fileMenu = new MJMenu();
        menuBar.add(fileMenu);
        DTMenuMergeTag.FILE.setTag(fileMenu);

        MJMenuItem menuItem = new MJMenuItem(fHtmlPanel.fPrintAction);
        DTMenuMergeTag.PRINT.setTag(menuItem);
        fileMenu.add(menuItem);
        return menuBar;
    }

    public void requestFocus() {
        // Set the focus of the HTML panel
        fHtmlPanel.requestFocus();
    }

    //Convenience class which maintains a button which displays the proper
    //icon based on whether or not the Profiler is currently running
    private static class StopStartButton extends MJButton {
        ImageIcon fOnIcon;
        ImageIcon fOffIcon;
        private final Profiler profiler;

        public StopStartButton(final Profiler profiler) {
            this.profiler = profiler;
            fOnIcon = new ImageIcon(getClass().getResource("/com/mathworks/mde/profiler/resources/profiler_on.gif")); //$NON-NLS-1$
            fOffIcon = new ImageIcon(getClass().getResource("/com/mathworks/mde/profiler/resources/profiler_off.gif")); //$NON-NLS-1$
            if (Profiler.isProfilerRunning()) {
                setIcon(fOnIcon);
            } else {
                setIcon(fOffIcon);
            }

            //Take the button out of normal traversal
            setFocusTraversable(false);

            setBorderPainted(false);
            setName("Profiler Start Stop Button");
            setMargin(new Insets(0, 0, 0, 0));
        }

        public void turnOn() {
            this.setIcon(fOnIcon);
        }

        public void turnOff() {
            this.setIcon(fOffIcon);
        }
    }

    /**
     * Retrieves the static singleton Profiler window, creating it if necessary.
     * @param showHomePage if true, a newly created window shows the default page
     */
    private static synchronized Profiler getInstance(boolean showHomePage) {
        if (sProfiler == null) {
            sProfiler = new Profiler(showHomePage);
        }
        return sProfiler;
    }

    /**
     * Retrieves the static singleton Profiler window; a newly created window
     * shows the default page.
     */
    public static Profiler getInstance() {
        return getInstance(true);
    }

    /**
     * Displays the specified message in the Profiler window's status bar.  Any
     * status text previously displayed is cleared.
     *
     * @param text The status text.
     */
    private void setStatusText(String text) {
        // An empty string clears the status bar, which is how a page change wipes an old link's
        // text.
        if (text.equals("")) {
            fStatusBar.clearText();
        } else {
            fStatusBar.setText(text);
        }
    }

    // Bring the Profiler window forward and show it.
    private void showProfiler() {
        MLDesktop desk = MLDesktop.getInstance();
        desk.showClient(sProfiler, null, true);
    }

    /**
     * Marks the profiler as running, setting the time reference point,
     * and updates the GUI.
     */
    public static void start() {
        //Don't try to run the Profiler if it's already running
        if (!isProfilerRunning()) {
            // This is a static entry point that may be called before the window exists. In that
            // case only the stored state changes, and the constructor picks it up later when it
            // checks isProfilerRunning.
            sProfilerStartTime = System.currentTimeMillis();
            setProfilerRunning(true);
            // startProfiler hands the GUI work to the event dispatch thread when called from
            // another thread.
            if (sProfiler != null) {
                sProfiler.startProfiler();
            }
        }
    }

    /**
     * Stops the profiler, and saves the time reference point
     */
    public static void stop() {
        //Don't try to stop the Profiler if it's not currently running
        if (isProfilerRunning()) {
            // The stop time is recorded only on a real on-to-off transition, so a repeated stop()
            // cannot overwrite the duration.
            sProfilerStopTime = System.currentTimeMillis();
            setProfilerRunning(false);
            if (sProfiler != null) {
                sProfiler.stopProfiler();
            }
        }
    }

    /**
     * Resets the reference time if the profiler is running and
     * resets the time display.
     */
    public static void clear() {
        // Only the start point moves, and only while profiling is on, so the running display
        // restarts from 0. When profiling is off, both stored times stay as they were.
        // clientOpened then shows the last run's duration again when the window is reopened.
        if (isProfilerRunning()) {
            sProfilerStartTime = System.currentTimeMillis();
        }
        if (sProfiler != null) {
            sProfiler.clearProfiler();
        }
    }

    /**
     * Opens the Profiler GUI to the default page.
     */
    public static void invoke() {
        setCurrentLocation(sDefaultPage);
    }

    /**
     * Sets the currently selected text of the run code combo box to the
     * passed in text.
     *
     * @param commandText Command that the text box is to be set to.
     */
    public static void setCommandText(final String commandText) {
        // Passing false means a newly created window does not load the default page. That page
        // would otherwise compete with the content set on the next line.
        getInstance(false);
        sProfiler.fRunCodeField.getEditor().setItem(commandText);
    }

    /**
     * Sets the currently visible HTML page to the given location (i.e. URL).
     *
     * @param location Location to which the Profiler HTML page is to display.
     */
    public static void setCurrentLocation(String location) {
        getInstance(false);
        // Display the page.
        sProfiler.fHtmlPanel.setCurrentLocation(HTMLUtils.getUrlStringFromLocation(location));
        sProfiler.showProfiler();
    }

    /**
     * Sets the text of the HTML page to a given string.
     *
     * @param data Data to assign to the Profiler HTML browser text area.
     */
    public static void setHtmlText(final String data) {
        getInstance(false);
        // Display the string.
        sProfiler.fHtmlPanel.setHtmlText(data);
        sProfiler.showProfiler();
    }

    /**
     * Returns the text of the HTML page.
     *
     * @return the text of the HTML page.
     */
    public static String getHtmlText() {
        // Unlike the setters, this creates the window with the default page if it does not exist
        // yet.
        getInstance();
        return sProfiler.fHtmlPanel.getHtmlText();
    }

    //Update the Profiler ON/OFF button based on whether or not the Profiler is running
    private void updateProfilerOnOffButton() {
        // The action command set here is what ExecuteCodeThread reads to choose between starting
        // and stopping.
        if (isProfilerRunning()) {
            fProfileOnOffButton.setText(sRes.getString("toolbar.off"));
            fProfileOnOffButton.setActionCommand(OFF);
            fProfileOnOffButton.getAccessibleContext().setAccessibleName(
                    MJUtilities.exciseAmpersand(sRes.getString("toolbar.off")));
        } else {
            fProfileOnOffButton.setText(sRes.getString("toolbar.on"));
            fProfileOnOffButton.setActionCommand(ON);
            fProfileOnOffButton.getAccessibleContext().setAccessibleName(
                    MJUtilities.exciseAmpersand(sRes.getString("toolbar.on")));
        }
    }

    /**
     * The wait cursor set in ExecuteCodeThread stays while the window's own code runs, which
     * stopProfilerMethod ends; otherwise it is cleared once profiling has started.
     */
    private void startProfilerMethod() {
        //Set the wait cursor
        setWaitCursor(fIsRunningCode);

        //Start the timer
        fProfilerTimer.reset();
        fProfilerTimer.start();

        updateProfilerOnOffButton();

        //Set the icon
        fStopStartIcon.turnOn();
    }

    /**
     * Method used to start the profiler (from the Java side)
     */
    private void startProfiler() {
        // start(), stop() and clear() can be reached from threads other than the event dispatch
        // thread. Swing work is therefore run inline on that thread or queued to it.
        if (SwingUtilities.isEventDispatchThread()) {
            startProfilerMethod();
        } else {
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    startProfilerMethod();
                }
            });
        }
    }

    private void stopProfilerMethod() {
        //Set the normal cursor
        setWaitCursor(false);

        fProfilerTimer.stop();
        fStopStartIcon.turnOff();
        updateProfilerOnOffButton();
    }

    /**
     * Method used to stop the profiler (from the Java side)
     */
    private void stopProfiler() {
        if (SwingUtilities.isEventDispatchThread()) {
            stopProfilerMethod();
        } else {
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    stopProfilerMethod();
                }
            });
        }
    }

    private void clearProfilerMethod() {
        fProfilerTimer.reset();
    }

    /**
     * Method used to clear the profiler (from the Java side)
     */
    private void clearProfiler() {
        if (SwingUtilities.isEventDispatchThread()) {
            clearProfilerMethod();
        } else {
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    clearProfilerMethod();
                }
            });
        }
    }

    class ExecuteCodeThread implements Runnable {
        private EventObject fEvent;
        private final int ON = 1;
        private final int OFF = 2;

        public ExecuteCodeThread(EventObject event) {
            fEvent = event;
        }

        public void run() {
            int actionDesit = OFF;

            if (fEvent.getSource() instanceof MJButton) {
                MJButton button = (MJButton) fEvent.getSource();

                //Set the wait cursor
                setWaitCursor(true);
                // Inside this class, ON and OFF are int fields that hide the outer String
                // constants, so the button's action command must be compared against Profiler.ON.
                if (button.getActionCommand().equals(Profiler.ON)) {
                    actionDesit = ON;
                }
            } else {
                // While the history popup is open, Enter only chooses an entry, so nothing is run.
                if (fRunCodeField.isPopupVisible()) {
                    return;
                }
                actionDesit = ON;
            }

            // The button stays disabled until ProfilerCompletionObserver sees an observed command
            // finish. Every branch below therefore ends in an eval that carries fProfilerObserver.
            fProfileOnOffButton.setEnabled(false);
            if (actionDesit == ON) {
                //Evaluate the profile code - we need to run 2 commands here.
                String command = (String) fRunCodeField.getEditor().getItem();
                // An empty command only turns profiling on, with the observer attached. In that
                // case the run field is not disabled and fIsRunningCode stays false.
                if (command.equals("")) { //$NON-NLS-1$
                    fMatlab.eval("profile on", fProfilerObserver);
                } else {
                    // While this flag is true, closing the window is vetoed. Only the completion
                    // observer clears it, so it also covers the user's code.
                    fIsRunningCode = true;
                    fRunCodeField.setEnabled(false);

                    //Turn the profiler on and set the ON/OFF button label to OFF
                    //right away.
                    fMatlab.evalConsoleOutput("profile on");
                    // Only the label and accessible name change here. The action command keeps its
                    // old value until updateProfilerOnOffButton runs from start() or stop().
                    fProfileOnOffButton.setText(sRes.getString("toolbar.off"));
                    fProfileOnOffButton.getAccessibleContext().setAccessibleName(
                            MJUtilities.exciseAmpersand(sRes.getString("toolbar.off")));

                    MLExecuteServices.executeCommand(command);

                    //Observe completion of the viewer command
                    fMatlab.eval("profile viewer", fProfilerObserver);
                    addCodeToCombobox(command);
                }
            } else {
                //Observe completion of the viewer command
                fMatlab.eval("profile viewer", fProfilerObserver);
            }
        }
    }

    //Adds code executed via Profiler GUI command line edit field to its combo box.
    private void addCodeToCombobox(String code) {
        // Removing before inserting keeps each command in the history once, with the newest first.
        // For example, running b with history [a, b, c] gives [b, a, c].
        fComboModel.removeElement(code);
        fComboModel.insertElementAt(code, 0);
        fRunCodeField.getEditor().setItem(code);
        fRunCodeField.setSelectedItem(code);
    }

    //Class used to listen for MATLAB command completion
    private class ProfilerCompletionObserver implements MatlabListener {
        public void matlabEvent(MatlabEvent event) {
            // The flag is cleared whatever the status, so a failed run never leaves the window
            // unclosable.
            fIsRunningCode = false;

            int statusCode = Matlab.getExecutionStatus(event.getStatus());

            //Handle the Profiler's on/off state
            // - if execution did not succeed, turn the Profiler Off
            if (statusCode != 0) {
                executeProfileOff();
            }

            //We can re-enable both of the controls now
            fProfileOnOffButton.setEnabled(true);
            fRunCodeField.setEnabled(true);
        }
    }

    final void updateTimeDisplay(int seconds) {
        Integer numSeconds = new Integer(seconds);
        String[] arguments = new String[] { numSeconds.toString() };
        // The count is passed as a String, so MessageFormat applies no number grouping. For
        // example, 1234 seconds shows as "1234", not "1,234".
        String sToolbarTimerDisplay = MessageFormat.format(sRes.getString("toolbar.time_display"), arguments);
        fTimerDisplay.setText(sToolbarTimerDisplay);
    }

    //Class to listen for status bar updates on hyperlink
    private class MyMouseListener implements ActionListener {
        public void actionPerformed(ActionEvent e) {
            setStatusText(e.getActionCommand());
        }
    }

    //Class to clear the status bar when the page changes
    private class MyPageChangedListener implements PageChangedListener {
        public void pageChanged(String locationAssemblage, String locationUnassembled) {
            setStatusText("");
        }
    }

    //Creates a simple Timer which displays the amount of time the Profiler has run for;
    class ProfilerTimer {
        /**
         * The Swing timer fires on the event dispatch thread every 1000 ms, so it can update the
         * label directly.
         */
        private Timer fTimer = new Timer(1000 /*1 second */, new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                updateTimeDisplay(getProfilerTimeRunning());
            }
        });

        public ProfilerTimer() {
        }

        public void start() {
            // The ticks run only while this window is showing. A running timer is restarted if the
            // window is open and stopped if it is not.
            if (fTimer.isRunning()) {
                //Verify that the Profiler gui is opened & we should be running
                if (isProfilerGUIOpen()) {
                    // restart() also resets the one-second delay, so the next tick is a full
                    // second away.
                    fTimer.restart();
                } else {
                    //We're supposed to stop - Profiler gui is closed
                    fTimer.stop();
                }
            } else {
                //Make sure we're supposed to be running
                if (isProfilerGUIOpen()) {
                    fTimer.start();
                }
            }
        }

        final void profilerOpenedWhileRunning() {
            updateTimeDisplay(getProfilerTimeRunning());
            fTimer.start();
        }

        /**
         * The final value is written before the timer stops, so the label shows the total rather
         * than the last tick.
         */
        public void stop() {
            updateTimeDisplay(getProfilerTimeRunning());
            fTimer.stop();
        }

        public void reset() {
            updateTimeDisplay(0);
        }
    }

    static class CustomComboBox extends MJComboBox {
        private final Profiler profiler;

        private CustomComboBox(final Profiler profiler) {
            this.profiler = profiler;
        }

        //Ignore model content changes
        public void contentsChanged(ListDataEvent e) {
        }
    }

    public static void main(String[] args) {
        //Outside of MATLAB, run the standalone startup first
        if (!Matlab.isMatlabAvailable()) {
            new MJStartup();
        }

        Profiler.getInstance();
    }

    private void setWaitCursor(final boolean waitCursorOn) {
        // Both branches do the same work; the second only moves it onto the event dispatch thread.
        if (SwingUtilities.isEventDispatchThread()) {
            if (waitCursorOn) {
                this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                fHtmlPanel.setWaitCursor(true);
            } else {
                this.setCursor(Cursor.getDefaultCursor());
                fHtmlPanel.setWaitCursor(false);
            }
        } else {
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    if (waitCursorOn) {
                        Profiler.this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                        fHtmlPanel.setWaitCursor(true);
                    } else {
                        Profiler.this.setCursor(Cursor.getDefaultCursor());
                        fHtmlPanel.setWaitCursor(false);
                    }
                }
            });
        }
    }

    //Execute profile off (without observing)
    final void executeProfileOff() {
        // No observer is attached, so completion of this command neither re-enables controls nor
        // clears fIsRunningCode.
        fMatlab.evalConsoleOutput("profile off");
    }

    //Return true if the Profiler GUI is currently opened
    private boolean isProfilerGUIOpen() {
        // This reports whether the desktop is currently showing this client.
        return this.getParentDesktop().isClientShowing(this);
    }

    //Return true if the MATLAB profiler is currently on
    static boolean isProfilerRunning() {
        return sMATLABProfilerRunning;
    }

    //Set whether or not the Profiler is running
    private static void setProfilerRunning(boolean isRunning) {
        Profiler.sMATLABProfilerRunning = isRunning;
    }

    //Return the total amount of time that the Profiler has been running
    private static int getProfilerTimeRunning() {
        long currentTime = System.currentTimeMillis();
        // The elapsed time is rounded to the nearest second. For example, 2600 ms gives 3 and 2400
        // ms gives 2. The result is only meaningful once sProfilerStartTime has been set by
        // start().
        return Math.round(((currentTime - sProfilerStartTime) / 1000.0f)); //round up/down
    }
}
