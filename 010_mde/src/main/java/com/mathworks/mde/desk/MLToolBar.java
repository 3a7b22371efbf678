package com.mathworks.mde.desk;

import com.mathworks.mlwidgets.cwd.CwdDisplayPanel;
import com.mathworks.mwswing.desk.DTFrame;
import com.mathworks.mwswing.desk.DTMenuBar;
import com.mathworks.mwswing.desk.DTToolBar;
import com.mathworks.mwswing.desk.Desktop;

import java.awt.BorderLayout;

import javax.swing.Box;

/**
 * Standard tool bar.
 *
 */
public class MLToolBar extends DTToolBar {
    /**
     * Created only for the main frame. It stays null on other frames, which dispose checks.
     */
    private CwdDisplayPanel fCwdDisplayPanel;

    /**
     * Construct.
     *
     * @param  desktop  desktop
     * @param  frame    frame to which tool bar belongs
     */
    public MLToolBar(Desktop desktop, DTFrame frame) {
        super(desktop, frame);
    }
    
    protected void populate() {

        // Shadows the inherited field with an MLDesktop cast. A desktop of any other type fails
        // here.
        MLDesktop fDesktop = (MLDesktop) this.fDesktop;
        
        addTo(fWestBox, fDesktop.getNewMFileAction()); // New M-file (west).
        addTo(fWestBox, fDesktop.getOpenAction()); // Open (west).
        addSeparatorTo(fWestBox); // Separator (west).
        
        // Clipboard group (west).
        fCutButton = addTo(fWestBox, DTMenuBar.sCutAction);
        // The clipboard buttons are kept in inherited fields, wired to the same shared actions as
        // the Edit menu.
        fCopyButton = addTo(fWestBox, DTMenuBar.sCopyAction);
        fPasteButton = addTo(fWestBox, DTMenuBar.sPasteAction);
        fUndoButton = addTo(fWestBox, DTMenuBar.sUndoAction);
        fRedoButton = addTo(fWestBox, DTMenuBar.sRedoAction);
        addSeparatorTo(fWestBox); // Separator (west).

        // Tools group (west).
        if (fFrame.isMainFrame()) { // Only the main frame has the following tools.
            addTo(fWestBox, fDesktop.getLaunchSimulinkAction()); // Launch Simulink.
            addTo(fWestBox, fDesktop.getLaunchGuideAction()); // Launch GUIDE.
            addSeparatorTo(fWestBox);
    
            // Help group (west).
            addTo(fWestBox, fDesktop.getShowHelpAction()); // show help
            addSeparatorTo(fWestBox); // Separator (west).
    
            // CWD control (center).
            Box box = Box.createHorizontalBox();
            fCwdDisplayPanel = new CwdDisplayPanel(true);
            fCwdDisplayPanel.setFloatable(false);
            box.add(fCwdDisplayPanel);
            // The glue takes up the extra width, so the panel keeps its preferred size at the left
            // of the center area.
            box.add(Box.createHorizontalGlue());
            add(box, BorderLayout.CENTER);
        }
    }

    public void dispose() {
        if (fCwdDisplayPanel != null) {
            // Saves the folder history before the base class disposes the tool bar.
            fCwdDisplayPanel.getCwdDisplay().saveCwdHistory();            
        }
        super.dispose();
    }
}
