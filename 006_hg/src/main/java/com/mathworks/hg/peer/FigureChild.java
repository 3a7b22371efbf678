/*
 * Keeps the position, units and visibility of one figure child in step between a MATLAB
 * uicontainer, identified by its numeric handle, and a Swing component inside a figure container.
 * Each setter updates the local UnitPos or state, calls MATLAB's set on the uicontainer
 * synchronously, and then queues the matching Swing change on the event dispatch thread.
 * setFigureContainer and setFigureComponent must be called before those queued updates run, since
 * the queued code reads both.
 */
package com.mathworks.hg.peer;

import com.mathworks.hg.types.HGRectangle;
import com.mathworks.jmi.Matlab;

import java.awt.Component;
import java.awt.Container;

import javax.swing.SwingUtilities;

public class FigureChild
{   private double fUIContainer;  /* handle of uicontainer */
    private Container fFigureContainer; 
    private UnitPos fUnitPos;
    private Component fFigureComponent;
    
    public FigureChild(double x, double y, double width, double height)
    {
        fUnitPos = new UnitPos(4, new HGRectangle(x, y, width, height));
    }
    
    UnitPos getUnitPos()
    {
        return fUnitPos;
    }
    
    public void setUIContainer(double uic)
    {
        fUIContainer = uic;
    }
    
    void setFigureContainer(Container fc)
    {
        fFigureContainer = fc;
    }
    
    private Container getFigureContainer()
    {
        return fFigureContainer;
    }
    
    public Component getFigureComponent()
    {
        // Throws an Error instead of returning null, so the queued Swing updates fail if no
        // component was set.
        if (fFigureComponent == null)
            throw new Error("Figure component handle not set.");
        return fFigureComponent;
    }
    
    protected void setFigureComponent(Component fc)
    {
        fFigureComponent = fc;
    }
    
    /**
     * Returns the position with the origin shifted by one
     */
    public double[] getPosition()
    {
        // Only x and y are shifted by one; e.g. (0, 0, 100, 50) is reported as (1, 1, 100, 50).
        double[] pix = fUnitPos.getDoublePosition();
        
        pix[0] += 1;
        pix[1] += 1;
        
        return pix;
    }
    
    private void updatePosition()
    {
        try {
            // MATLAB is updated first and synchronously; any failure is rethrown as an Error and
            // the Swing update is not queued.
            Matlab.mtFeval("set",
                new Object[]{new Double(fUIContainer), "Position", getPosition()}, 0);
        }
        catch (Exception e) {
            throw new Error(e);
        }
        
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                // Bounds are recomputed from the container's current size on the dispatch thread,
                // then the parent is revalidated so its layout picks them up.
                getFigureComponent().setBounds(fUnitPos.getBounds(getFigureContainer().getSize()));
                if (getFigureComponent().getParent() != null)
                    getFigureComponent().getParent().validate();
            }
        });
    }
   
    public void setPosition(double[][] position)
    {
        fUnitPos.setPosition(position);
        updatePosition();
    }
    
    public void setPosition(double[] position)
    {
        fUnitPos.setPosition(position);
        updatePosition();
    }
    
    public String getUnits()
    {
        return UnitPos.unitsToString(fUnitPos.getUnits());
    }
    
    
    public void setUnits(String type)
    {
        fUnitPos.setUnits(type);
        try {
            Matlab.mtFeval("set",
                new Object[]{new Double(fUIContainer), "Units", type}, 0);
        }
        catch (Exception e) {
            throw new Error(e);
        }
    }
    
    public void setVisible(String state)
    {
        // Accepts exactly "on" or "off", case-sensitive; any other string throws an Error.
        if (state.equals("on"))
            setVisible(true);
        else if(state.equals("off"))
            setVisible(false);
        else
            throw new Error("Invalid value for Visible - expected 'on' or 'off'");
    }
    
    public void setVisible(final boolean vis)
    {
        try {
            Matlab.mtFeval("set",
                new Object[]{new Double(fUIContainer), "Visible", vis ? "on" : "off"}, 0);
        }
        catch (Exception e) {
            throw new Error(e);
        }
        
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                getFigureComponent().setVisible(vis);
            }
        });
    }
    
    public boolean isVisible()
    {
        // Reads the Swing state, which can lag behind a setVisible call until its queued update
        // runs.
        return getFigureComponent().isVisible();
    }
}
