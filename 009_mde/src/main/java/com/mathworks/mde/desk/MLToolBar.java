/*
 * Fills a client window's toolbar directly with buttons, mostly in the inherited west box. Every
 * frame gets new, open and the edit group. Only the main frame also gets the launch, help and
 * current-directory widgets.
 */
package com.mathworks.mde.desk;

import com.mathworks.mlwidgets.cwd.CwdDisplayPanel;
import com.mathworks.mwswing.desk.DTFrame;
import com.mathworks.mwswing.desk.DTMenuBar;
import com.mathworks.mwswing.desk.DTToolBar;
import com.mathworks.mwswing.desk.Desktop;

import java.awt.BorderLayout;

import javax.swing.Box;

/**
 * Toolbar appropriate for use in client window.
 */

public class MLToolBar extends DTToolBar {

    private static final String SHOW_STATUS_IMAGE = "ShowStatusImage"; // NOT LOCALIZED

    public MLToolBar(Desktop desktop, DTFrame frame) {
        super(desktop, frame);
    }

    /**
     * Called by the DTToolBar base; the order of the addTo calls is the on-screen order.
     */
    protected void populate() {
        MLDesktop mlDesktop = (MLDesktop) fDesktop;
        addTo(fWestBox, mlDesktop.getNewMFileAction());
        addTo(fWestBox, mlDesktop.getOpenAction());
        addSeparatorTo(fWestBox);

        // The edit buttons are kept in inherited fields so the base class can reach them later.
        fCutButton = addTo(fWestBox, DTMenuBar.sCutAction);
        fCopyButton = addTo(fWestBox, DTMenuBar.sCopyAction);
        fPasteButton = addTo(fWestBox, DTMenuBar.sPasteAction);
        fUndoButton = addTo(fWestBox, DTMenuBar.sUndoAction);
        fRedoButton = addTo(fWestBox, DTMenuBar.sRedoAction);

        addSeparatorTo(fWestBox);
        // Other frames stop here, after the edit group and its trailing separator.
        if (fFrame.isMainFrame()) {
            addTo(fWestBox, mlDesktop.getLaunchSimulinkAction());
            addTo(fWestBox, mlDesktop.getLaunchGuideAction());
            addTo(fWestBox, mlDesktop.getLaunchProfilerAction());

            addSeparatorTo(fWestBox);
            addTo(fWestBox, mlDesktop.getShowHelpAction());
            addSeparatorTo(fWestBox);

            // Glue after the panel takes up the spare width, so the directory panel keeps its own
            // width at the left of the center area.
            Box centerBox = Box.createHorizontalBox();
            CwdDisplayPanel cwdDisplayPanel = new CwdDisplayPanel(true);
            cwdDisplayPanel.setFloatable(false);
            centerBox.add(cwdDisplayPanel);
            centerBox.add(Box.createHorizontalGlue());
            add(centerBox, BorderLayout.CENTER);
        }   
    }
    
}
