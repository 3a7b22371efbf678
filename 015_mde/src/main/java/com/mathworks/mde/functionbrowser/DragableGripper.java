package com.mathworks.mde.functionbrowser;

import com.jidesoft.swing.Gripper;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MPopup;
import com.mathworks.mlwidgets.actionbrowser.TearOffAble;

import java.awt.Color;
import java.awt.Point;
import java.awt.SystemColor;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;

import javax.swing.BorderFactory;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

/**
 * Utility class to display gripper (visual affordance on Ribbon/tab), so that a toolstrip can be
 * dragged and floated.
 */
class DragableGripper extends Gripper {
    /**
     * A new popup is built on the first move after each exit, because the hidden one is never
     * reused.
     */
    private MPopup fTipPopup = null;
    private boolean fIsGripTooltipShowing = false;
    /**
     * True from the first press or drag until release. It makes makeFloating run once per gesture.
     */
    private boolean fDragInProgress = false;
    

    /**
     *
     * @param aParent parent class that is callback to do actual drag/float work
     * @param aToolTip tootip for the gripper
     */
    public DragableGripper(final TearOffAble aParent, final String aToolTip) {
        setOrientation(SwingConstants.VERTICAL);
        setRolloverEnabled(true);

        // Both mouseDragged and mousePressed start the float. The shared flag lets only the first
        // of them call makeFloating.
        addMouseMotionListener(
                new MouseMotionAdapter() {
                    /**
                     * Start floating the toolstrip.
                     *
                     * @param e  the triggering mouse event
                     */
                    public void mouseDragged(MouseEvent e) {
                    	//Only trigger the float if one isn't in progress
                    	if (!fDragInProgress) {
                    		aParent.makeFloating();
                    		fDragInProgress = true;
                    	}
                    }

                    /**
                     * Mouse movement.
                     *
                     * @param e  the triggering mouse event
                     */
                    public void mouseMoved(MouseEvent e) {
                    	//Show the tooltip
                        if (fTipPopup == null || !fIsGripTooltipShowing) {
                            //Construct the tooltip manually
                        	MJLabel tooltip = new MJLabel(aToolTip);
                            tooltip.setOpaque(true);
                            tooltip.setBorder(BorderFactory.createLineBorder(Color.black));
                            tooltip.setBackground(SystemColor.info);

                            //Place the tooltip 10 pixels right of and below the cursor,
                            //in screen coordinates.
                            Point mouseLocation = e.getPoint();
                            // Converts mouseLocation in place from gripper-relative to screen
                            // coordinates.
                            SwingUtilities.convertPointToScreen(mouseLocation, DragableGripper.this);

                            // With the cursor at screen point (200, 150), the popup opens at (210,
                            // 160).
                            fTipPopup = MPopup.getPopup(DragableGripper.this, tooltip, 
                            		mouseLocation.x + 10, mouseLocation.y + 10);
                            fTipPopup.show();
                            
                            // While this is true, further moves do nothing, so the tooltip stays
                            // where it first appeared until mouseExited.
                            fIsGripTooltipShowing = true;
                        }
                    }
                }
        );

        addMouseListener(
                new MouseAdapter() {
                    /**
                     * Complete the float if one is in progress.
                     *
                     * @param e  the triggering mouse event
                     */
                    public void mouseReleased(MouseEvent e) {
                    	// floatingComplete is called only for a gesture that started a float. The
                    	// flag is reset on every release.
                    	if (fDragInProgress) {
                    		aParent.floatingComplete();
                    	} 
                    	
                    	fDragInProgress = false;
                    }
                    
                    public void mouseExited(MouseEvent e) {
                    	//Hide the tooltip
                        if (fTipPopup != null && fIsGripTooltipShowing) {
                        	// Only hides the popup. The next move builds a new one.
                        	fTipPopup.hide();
                        	fIsGripTooltipShowing = false;
                        }
                    }
                    
                    /**
                     * Toolstrip being dragged.
                     *
                     * @param e  the triggering mouse event
                     */
                    public void mousePressed(MouseEvent e) {
                    	//Only trigger the float if one isn't in progress
                    	if (!fDragInProgress) {
                    		aParent.makeFloating();
                    		fDragInProgress = true;
                    	}
                    }
                }
        );
    }
    
}
