/*
 * Loads a custom property editor through a MATLAB call and keeps the editor's title set to a title
 * returned by that call. setObject turns its argument into an object array and passes it, with
 * fMInterface, to the MATLAB function "initialize". It installs the returned panel and stores the
 * returned title. When an editor and a title both exist, it registers one title listener,
 * replacing any earlier one.
 */
package com.mathworks.toolbox.shared.controllib.propertyeditors;

import com.mathworks.jmi.Matlab;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.desk.DTClientProperty;
import com.mathworks.page.plottool.PropertyEditor;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.MessageFormat;

import javax.swing.SwingUtilities;

/**
 * The RespplotPropertyPanel class derives from CustomPropertyPanel and uses it to load
 * the Respplot Property Editor implemented in resppack.RespplotPropEditor.
 * Notice that it overrides the getCustomTitle method of CustomPropertyPanel.
 */

public class RespplotPropertyPanel extends CustomPropertyPanel {
    private String fCustomTitle;
    private TitleListener fTitleListener;
    
    private static final long serialVersionUID = 24362462L;
    
    public RespplotPropertyPanel () {
        super ("resppack.RespplotPropEditor");
    }
    
    public String getCustomTitle () {
        return fCustomTitle;
    }
    
    public void setObject (Object obj){
        // Load Custom Response Plot Property Editor Panel
        try{
            // A single non-array argument fails this cast and is wrapped in a one-element array;
            // null passes the cast and is caught by the check below.
            fObjects = (Object[]) obj;
        } catch (ClassCastException ccexc) {
            fObjects = new Object[] {obj};
        }
        if (fObjects == null || fObjects.length==0) return;
        try {
            // Asking for 2 outputs yields an array: element 0 is the panel, element 1 the title.
            Object[] ret = (Object[]) Matlab.mtFeval("initialize",new Object[]{fMInterface,fObjects}, 2);
            fCustomTitle = (String)(ret[1]);
            setCustomPanel((MJPanel)(ret[0]));
        }catch (Exception ex) {
            System.out.println ("Error: " +ex.getMessage ());
        }
        if (getPropertyEditor () != null && fCustomTitle != null) {
            if (fTitleListener != null) {
                // Removing the old listener keeps repeated setObject calls from stacking
                // listeners.
                getPropertyEditor ().removePropertyChangeListener (fTitleListener);
            }
            fTitleListener = new TitleListener ();
            getPropertyEditor ().addPropertyChangeListener (fTitleListener);
        }

    }

    class TitleListener implements PropertyChangeListener {
        public void propertyChange(PropertyChangeEvent propertyChangeEvent) {
            assert SwingUtilities.isEventDispatchThread();
            if (propertyChangeEvent.getPropertyName ().equals (DTClientProperty.TITLE.toString ())){
                // The listener removes itself, so the custom title replaces the editor title on
                // the first TITLE change only.
                getPropertyEditor ().removePropertyChangeListener (fTitleListener);
                getPropertyEditor ().setTitle(MessageFormat.format (PropertyEditor.TITLE_ONE_SELECTION, fCustomTitle));
                validate ();
            }
        }
    }
}
