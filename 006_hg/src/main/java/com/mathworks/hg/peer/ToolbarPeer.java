package com.mathworks.hg.peer;

import com.mathworks.hg.util.HGPeerQueueUser;
import com.mathworks.hg.util.HGPeerRunnable;
import com.mathworks.hg.util.HGUtils;
import com.mathworks.mwswing.MJToolBar;

import java.awt.Dimension;

import javax.swing.AbstractButton;

/**
 * The peer of a figure's tool bar; its buttons add themselves to it (AbstractToolbuttonPeer).
 */
public class ToolbarPeer implements HGPeerQueueUser {

    private static final int sCreateToolbar = 0;

    private MJToolBar fToolbar;
    private FigurePeer fParentFigure;

    public ToolbarPeer() {
        HGUtils.invokeLater(new HGPeerRunnable(this, sCreateToolbar, HGPeerRunnable.PEER_CREATE, false) {
            public void run() {
                fToolbar = new MJToolBar();
                fToolbar.setFloatable(false);
            }
        });
    }

    /** Puts the tool bar into the figure's window. */
    public void addToolbar(FigurePeer figure) {
        fParentFigure = figure;
        figure.addToolbar(this);
    }

    public MJToolBar getComponentPeer() {
        return fToolbar;
    }

    public FigurePeer getUserParentFigure() {
        return fParentFigure;
    }

    public int getUserLastMethodID() {
        return sCreateToolbar;
    }

    public String getUserMethodDescription(int methodID) {
        return methodID == sCreateToolbar ? "createToolbar" : null;
    }

    /** Logs a message of a button's in the figure's log. */
    void addLogMessage(String message) {
        if (fParentFigure != null && fParentFigure.isDebug()) {
            fParentFigure.logMessage(32, message);
        }
    }

    /** The size of a button that shows a 16 by 16 image. */
    static Dimension getPreferredToolButtonMinimumSize() {
        return new Dimension(23, 22);
    }

    static void configureButton(AbstractButton button) {
        MJToolBar.configureButton(button);
    }
}
