/*
 * Lays out the browser's content, an object list and a property editor split evenly, and acts as
 * the window owner and state chain root. getState answers a fixed set of ids with constant values,
 * while id -1 is computed from every id in LocalStateFactory.getEnableStateIds. Setting -1
 * rebroadcasts the value under each of those ids. The panel registers in the window registry only
 * when it has a frame, and closeWindow unregisters it before disposing that frame, so the launcher
 * builds a new browser on the next request.
 */
package com.mathworks.toolbox.simulink.databrowser;

import com.mathworks.mwt.window.MWWindowOwner;
import com.mathworks.mwt.window.WindowRegistry;
import com.mathworks.toolbox.simulink.databrowser.util.EntryDataRec;
import com.mathworks.toolbox.simulink.databrowser.util.LocalStateFactory;
import com.mathworks.toolbox.simulink.util.state.BooleanState;
import com.mathworks.toolbox.simulink.util.state.State;
import com.mathworks.toolbox.simulink.util.state.StateBroadcastingCmdPanel;
import com.mathworks.toolbox.simulink.util.state.StateBroadcastingCmdSplitter;
import com.mathworks.toolbox.simulink.util.state.StateChainRoot;
import com.mathworks.toolbox.simulink.util.state.StateFactory;

import java.awt.BorderLayout;
import java.util.ResourceBundle;

public class DataBrowserPanel extends StateBroadcastingCmdPanel implements MWWindowOwner {
    private static ResourceBundle sRes = ResourceBundle.getBundle("com.mathworks.toolbox.simulink.databrowser.resources.RES_databrowser");
    private DataBrowser               fBrowserFrame;
    private StateBroadcastingCmdSplitter fSplitter1;
    private StateBroadcastingCmdSplitter fSplitter2;

    /**
     * A panel built this way has no frame, is never registered, and closeWindow and setActive do
     * nothing for it.
     */
    public  DataBrowserPanel(){
        this(null);
    }

    public DataBrowserPanel(DataBrowser browserFrame) {
        // construct runs before fBrowserFrame is set, so the layout it builds cannot depend on the
        // frame.
        construct();
        fBrowserFrame = browserFrame;
        if (fBrowserFrame != null) {
            WindowRegistry.getRegistry().register(this);
        }
    }

    public int closeWindow(){
        if (fBrowserFrame != null) {
            // Unregistering first keeps a disposed browser out of the launcher's title lookup.
            WindowRegistry.getRegistry().unregister(this);
            fBrowserFrame.disposeDataBrowser();
        }
        // Returns 0 whether or not a frame existed.
        return 0;
    }

    public void setActive(boolean flag){
        if (flag && (fBrowserFrame != null)) {
            fBrowserFrame.toFront();
        }
    }

    public String getShortName(){
        return DataBrowser.DIALOG_TITLE;
    }

    public String getLongName(){
        return getShortName();
    }

    public DataBrowser getDataBrowser() {
        return fBrowserFrame;
    }

    public State getState(int stateId) {
        switch (stateId) {
            case -802:
                return StateFactory.generateState(-802,
                                                  false);
            case -801:
                return StateFactory.generateState(-801,
                                                  false);
            case -800:
                return StateFactory.generateState(-800,
                                                  true);
            case -402:
                return StateFactory.generateState(-402,
                                                  101);
            case -401:
                return StateFactory.generateState(-401,
                                                  true);
            case -102:
                // Id -102 builds a new record on each call, named by the bundle's MatlabWorkspace
                // string and holding -1 and -1.0 in its numeric fields.
                EntryDataRec data = new EntryDataRec(0,
                                                     -1,
                                                     -1.0,
                                                     sRes.getString("string.MatlabWorkspace"),
                                                     "",
                                                     false);
                return StateFactory.generateState(stateId, data);
            case -101:
                return StateFactory.generateState(-101,
                                                  true);
            case -1:
                return StateFactory.generateState(-1,
                                                  isDataBrowserPanelEnabled());
            default:
                return super.getState(stateId);
        }
    }

    public synchronized void setState(State newState) {
        switch(newState.getStateId()) {
            case -1:
                // Enabling or disabling the whole panel means broadcasting the same flag under
                // each enable id.
                setDataBrowserPanelEnabled(((BooleanState) newState).getValue());
                break;
            default:
                super.setState(newState);
                break;
        }
    }

    public void doCommand(int commandId) {
        switch (commandId) {
            case 1:
                // Command 1 is redirected to command 2, the same command that window activation
                // issues.
                this.getCommandCenter().doCommand(2);
                break;
            default:
                super.doCommand(commandId);
                break;
        }
    }

    private void construct() {
        this.setLayout(new BorderLayout());
        fSplitter2 = new StateBroadcastingCmdSplitter(new ObjectListPanel(),
                                                      new PropertyEditorPanel(),
                                                      0);
        // A divider location of 0.5 places the divider midway, giving each side half the space.
        fSplitter2.setDividerLocation(0.5);
        this.add(fSplitter2);
    }

    private void setDataBrowserPanelEnabled(boolean enable) {
        int[] enableStateIds = LocalStateFactory.getEnableStateIds();
        StateChainRoot chainRoot = getChainRoot();
        for (int i = 0; i < enableStateIds.length; i++) {
            chainRoot.broadcastState(StateFactory.generateState(enableStateIds[i], enable));
        }
    }

    private boolean isDataBrowserPanelEnabled() {
        int[] enableStateIds = LocalStateFactory.getEnableStateIds();
        StateChainRoot chainRoot = getChainRoot();
        boolean enable = false;
        for (int i = 0; i < enableStateIds.length; i++) {
            // Each id must resolve to a BooleanState in the chain. The loop ORs the values and
            // stops at the first true: ids [a, b] with a false and b true give true after two
            // lookups, and an empty list gives false.
            enable |= ((BooleanState)chainRoot.lookupState(enableStateIds[i])).getValue();
            if (enable) break;

        }
        return enable;
    }
}
