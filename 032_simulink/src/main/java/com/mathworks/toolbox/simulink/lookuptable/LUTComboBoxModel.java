/*
 * Combo box model built from an array or vector whose selection changes are posted to the event
 * dispatch thread, so getSelectedItem still returns the old selection until the queued task runs.
 */
package com.mathworks.toolbox.simulink.lookuptable;

import java.util.Vector;

import javax.swing.DefaultComboBoxModel;
import javax.swing.SwingUtilities;

/**
 * Combo box model that applies selection changes on the event dispatch thread.
 */
class LUTComboBoxModel extends DefaultComboBoxModel
{

  public LUTComboBoxModel() {
    super();
  }

  public LUTComboBoxModel( Object [] items )
  {
    super( items );
  }
  public LUTComboBoxModel( Vector v ) {
    super( v );
  }

  public void setSelectedItem( final Object item ) {
    Runnable r = new Runnable() {
                    public void run() {
                        LUTComboBoxModel.super.setSelectedItem( item );
                    }
                 };
    try {
      // Only the queueing happens here; the base setter runs later with the captured item.
      SwingUtilities.invokeLater( r );
    }
    catch ( Exception e ) {
      e.printStackTrace();
    }
  }



}
