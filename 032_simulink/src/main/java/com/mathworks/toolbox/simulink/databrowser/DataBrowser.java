/*
 * Hosts the data browser in a resizable frame, with a DataBrowserPanel in the center and Help and
 * Close buttons along the bottom. The frame owns the MWCommandCenter, which is built around the
 * panel, and hands state broadcasts to the panel as the root of the state chain; its own doCommand
 * and setState do nothing, and its getState and lookupState return null. Construction seeds the
 * initial states and registers commands 1 to 7. After that, showing, disposing, refreshing and
 * window activation drive the panel by issuing those commands.
 */
package com.mathworks.toolbox.simulink.databrowser;

import com.mathworks.mlservices.MLHelpServices;
import com.mathworks.mwt.MWButton;
import com.mathworks.mwt.MWFrame;
import com.mathworks.mwt.MWPanel;
import com.mathworks.mwt.command.MWCommandCenter;
import com.mathworks.mwt.command.MWCommandCenterOwner;
import com.mathworks.mwt.command.MWCommandTarget;
import com.mathworks.mwt.window.MWWindowActivater;
import com.mathworks.toolbox.simulink.databrowser.util.LocalStateFactory;
import com.mathworks.toolbox.simulink.util.state.State;
import com.mathworks.toolbox.simulink.util.state.StateChainRoot;
import com.mathworks.toolbox.simulink.util.state.StateContainer;
import com.mathworks.toolbox.simulink.util.state.StateFactory;

import java.awt.FlowLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.util.ResourceBundle;

public class DataBrowser extends MWFrame implements MWCommandCenterOwner,
                                                    MWCommandTarget,
                                                    StateChainRoot,
                                                    StateContainer {

    private DataBrowserPanel fDBrowserPanel;
    private MWButton         fOKButton;
    private MWButton         fHelpButton;
    private MWCommandCenter  fCommandCenter;
    private StateChainRoot   fStateChainRoot;
    private int              fPrefWidth = 600;
    private int              fPrefHight = 500;
    private int              fScreenWidth = -1;
    private int              fScreenHight = -1;
    /**
     * sRes must stay declared above DIALOG_TITLE, because static fields are initialized in text
     * order and reading the title from a still-null bundle would throw.
     */
    private static ResourceBundle sRes = ResourceBundle.getBundle("com.mathworks.toolbox.simulink.databrowser.resources.RES_databrowser");
    /**
     * The panel also reports this as its long name in the window registry, and the launcher
     * matches on it to find an open browser.
     */
    public static final String   DIALOG_TITLE = sRes.getString("string.DialogTitle");


    public DataBrowser(int screenWidth, int screenHight) {
        super(DIALOG_TITLE);
        // construct runs before the screen size is stored, so during construct fScreenWidth and
        // fScreenHight still hold -1.
        construct();
        fScreenWidth = screenWidth;
        fScreenHight = screenHight;
    }

    public void showDataBrowser() {
        // The frame always opens at (100, 100) at the preferred size of 600 by 500.
        this.setLocation(100, 100);
        this.setSize(fPrefWidth, fPrefHight);
        this.setResizable(true);
        this.setVisible(true);
    }

    public void disposeDataBrowser() {
        // Command 3 is issued after dispose, through the command center still held in
        // fCommandCenter.
        dispose();
        fCommandCenter.doCommand(3);
    }

    public void refreshDataBrowser() {
        fCommandCenter.doCommand(7);
    }

    public MWCommandCenter getCommandCenter() {
        return fCommandCenter;
    }

    public void doCommand(int commandId) {
    }

    public State lookupState(int stateId) {
        return null;
    }

    public void broadcastState(State newState) {
        fStateChainRoot.broadcastState(newState);
    }

    public State getState(int stateId) {
        return null;
    }

    public void setState(State newState) {
    }

    private void construct() {
        // The panel, command center and chain root must be wired in this order before
        // initializeStates runs, because it broadcasts through fStateChainRoot and would hit null
        // otherwise.
        fDBrowserPanel = new DataBrowserPanel(this);
        fCommandCenter = new MWCommandCenter(fDBrowserPanel);
        fStateChainRoot = fDBrowserPanel;
        fDBrowserPanel.setCommandCenter(fCommandCenter);
        fDBrowserPanel.setChainRoot(fStateChainRoot);
        initializeStates();

        fOKButton =  new MWButton(sRes.getString("button.close"));
        fHelpButton = new MWButton(sRes.getString("button.help"));

        MWPanel controlPanel = new MWPanel(new FlowLayout(FlowLayout.RIGHT, 5, 0));
        controlPanel.setInsets(new Insets(0, 0, 5, 0));
        controlPanel.add(fHelpButton);
        controlPanel.add(fOKButton);
        this.add(fDBrowserPanel, "Center");
        this.add(controlPanel, "South");
        // Two window listeners are added. This one is given the panel; the one below is given the
        // frame and overrides closing and activation.
        this.addWindowListener(new MWWindowActivater(fDBrowserPanel));

        fOKButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                fDBrowserPanel.closeWindow();
            }
        });

        fHelpButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                MLHelpServices.displayTopic("simulink", "data_explorer");
            }
        });

        this.addWindowListener(new MWWindowActivater(this) {
            public void windowClosing(WindowEvent e) {
                // Closing the window goes through the panel's closeWindow, which unregisters the
                // panel and then calls disposeDataBrowser.
                fDBrowserPanel.closeWindow();
            }

            public void windowActivated(WindowEvent e) {
                fCommandCenter.doCommand(2);
            }
        });

        // Every id issued here or by the panel is registered with the same flags: 2 on activation,
        // 3 on dispose, 7 on refresh, and 1, which the panel turns into 2.
        fCommandCenter.addCommand(2, true, 0);
        fCommandCenter.addCommand(1, true, 0);
        fCommandCenter.addCommand(3, true, 0);
        fCommandCenter.addCommand(4, true, 0);
        fCommandCenter.addCommand(5, true, 0);
        fCommandCenter.addCommand(6, true, 0);
        fCommandCenter.addCommand(7, true, 0);
    }

    private void initializeStates() {
        // The starting values are -1 true, -22 set to the function name from LocalStateFactory,
        // and -601, -701 and -401 false; -601 and -701 are the ids the two button groups treat as
        // their enabled flags.
        fStateChainRoot.broadcastState(StateFactory.generateState(-1, true));
        fStateChainRoot.broadcastState(StateFactory.generateState(-22,
                                                                  LocalStateFactory.MFunctionName));
        fStateChainRoot.broadcastState(StateFactory.generateState(-601,
                                                                  false));
        fStateChainRoot.broadcastState(StateFactory.generateState(-701,
                                                                  false));
        fStateChainRoot.broadcastState(StateFactory.generateState(-401,
                                                                  false));
    }
}
