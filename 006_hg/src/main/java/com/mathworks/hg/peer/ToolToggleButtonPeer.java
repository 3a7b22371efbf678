package com.mathworks.hg.peer;

import com.mathworks.hg.util.HGPeerRunnable;
import com.mathworks.hg.util.HGUtils;
import com.mathworks.mwswing.MJToggleButton;

import javax.swing.AbstractButton;

/**
 * Class <code>ToolToggleButtonPeer</code> is the class for toolbar toggle button Peers.
 */
public class ToolToggleButtonPeer extends AbstractToolbuttonPeer {

    MJToggleButton fButton;

    // ----------------------------------------------------
    // Log stuff
    // ----------------------------------------------------
    private static final int sFirstMethodIndex = AbstractToolbuttonPeer.getLastMethodIndex() + 1;
    protected static final int sSetToolbartoolState = sFirstMethodIndex;
    private static final int sLastMethodIndex = sSetToolbartoolState;
    private static final String sLogMessages[] = {"setToolbartoolState"};

    public ToolToggleButtonPeer() {
        // Overwite default initialization before creating the component
        initializePeer();
    }

    /**
     * @param UserMethodIndex unique index maintained by <figure> Peers for
     *        logging <dispatch>
     * @return <dispatch> log message
     */
    public String getUserMethodDescription(int UserMethodIndex) {
        String sCurrentLogMessage = null;
        if ((UserMethodIndex >= sFirstMethodIndex) && (UserMethodIndex <= sLastMethodIndex)) {
            sCurrentLogMessage = sLogMessages[UserMethodIndex - sFirstMethodIndex];
        } else {
            sCurrentLogMessage = super.getUserMethodDescription(UserMethodIndex);
        }
        return sCurrentLogMessage;
    }

    /**
     * Creates component
     */
    protected AbstractButton createToolbutton() {
        fButton = new MJToggleButton();
        ToolbarPeer.configureButton(fButton);
        // Equal minimum and maximum sizes keep the button at one fixed size.
        fButton.setMinimumSize(ToolbarPeer.getPreferredToolButtonMinimumSize());
        fButton.setMaximumSize(ToolbarPeer.getPreferredToolButtonMinimumSize());
        return fButton;
    }

    /**
     * Set state of toggle button
     */
    public final void setState(final boolean isSelect) {
        // Logging happens at call time; the state change is queued.
        if (doPreSetState(isSelect)) {
            HGUtils.invokeLater(new HGPeerRunnable(this, sSetToolbartoolState) {
                public void run() {
                    doSetState(isSelect);
                }
            });
        }
    }

    /**
     * callback <set state> validate property, update destroyed status.
     * @param isSelect <code>boolean true</code> if the item is checked or selected
     */
    protected boolean doPreSetState(final boolean isSelect) {
        addLogMessage(sSetToolbartoolState);
        return true;
    }

    /**
     * Set state of toggle button.
     * @param isSelect <code>boolean true</code> if the item is checked or selected
     */
    protected void doSetState(final boolean isSelect) {
        fButton.setSelected(isSelect);
    }

    /**
     * Method which is called when the peer parameters are going to be initialized.
     */
    protected boolean doPreInitializePeerProperty(double inDStrings[], String inSStrings[], int isize[], int optr, int dim) {
        int previnDs = 0;
        int previnSs = 0;

        // inDStrings holds a flag and, only when the flag is positive, a value after it. The index
        // therefore moves by one or two per property, in the order enable, separator, state,
        // visible. E.g. {1,1, 0, 1,0, 1,1} sets enable on, skips separator, sets state off and
        // visible on.
        if (inDStrings[previnDs++] > 0) {
            doPreSetEnable((inDStrings[previnDs++] == 0) ? false : true);
        }
        if (inDStrings[previnDs++] > 0) {
            doPreSetSeparator((inDStrings[previnDs++] == 0) ? false : true);
        }

        if (inDStrings[previnDs++] > 0) {
            doPreSetState((inDStrings[previnDs++] == 0) ? false : true);
        }

        // The tooltip is the first string. The CData comes from isize, optr and dim between state
        // and visible.
        doPreSetTooltipString(inSStrings[previnSs++]);

        doPreSetCData(isize, optr, dim);
        if (inDStrings[previnDs++] > 0) {
            doPreSetVisible((inDStrings[previnDs++] == 0) ? false : true);
        }

        return true;
    }

    /**
     * Method which is called when the peer parameters are going to be initialized.
     */
    protected void doInitializePeerProperty(double inDStrings[], String inSStrings[], int isize[], int optr, int dim) {
        int previnDs = 0;
        int previnSs = 0;

        // This reads the same layout as doPreInitializePeerProperty; both must change together.
        if (inDStrings[previnDs++] > 0) {
            doSetEnable((inDStrings[previnDs++] == 0) ? false : true);
        }
        if (inDStrings[previnDs++] > 0) {
            doSetSeparator((inDStrings[previnDs++] == 0) ? false : true);
        }

        if (inDStrings[previnDs++] > 0) {
            doSetState((inDStrings[previnDs++] == 0) ? false : true);
        }

        doSetTooltipString(inSStrings[previnSs++]);

        doSetCData(isize, optr, dim);
        if (inDStrings[previnDs++] > 0) {
            doSetVisible((inDStrings[previnDs++] == 0) ? false : true);
        }
    }

    /**
     * Add the string to the log buffer of the parent Figure.
     * @param LogMessageID
     */
    public void addLogMessage(int LogMessageID) {
        // There is no debug check here: every id in range is logged while a parent toolbar exists.
        if (null != fParentToolbar && (LogMessageID <= getUserLastMethodID())) {
            if (LogMessageID < sFirstMethodIndex) {
                super.addLogMessage(LogMessageID);
            } else {

                fParentToolbar.addLogMessage(this.getClass().getName() + "." + getUserMethodDescription(LogMessageID));
            }
        }
    }

}
