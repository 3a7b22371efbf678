/*
 * Wraps a combo box so that model replacement and item insertion or removal are queued to the
 * Swing event dispatch thread with invokeLater rather than applied at once. setLUTComboBoxModel
 * stores the new model first, so getLUTComboBoxModel can return a model the box has not yet
 * installed.
 */
package com.mathworks.toolbox.simulink.lookuptable;

import com.mathworks.mwswing.MJComboBox;

import javax.swing.SwingUtilities;

/**
 * Combo box whose model installation and item changes are deferred to the event dispatch thread.
 */
public class LUTComboBox extends MJComboBox
{
  LUTComboBoxModel fComboBoxModel = null;

  public LUTComboBox() { }

  final Runnable runnable =   new Runnable() {
                              public void run() {
                                setComboBoxModel();
                              }
                            };

  private void setComboBoxModel() {
    if ( null != fComboBoxModel )
      super.setModel( fComboBoxModel );
  }

  public LUTComboBoxModel getLUTComboBoxModel()
  {
    return fComboBoxModel ;
  }

  public void setLUTComboBoxModel( Object [] items ) {
    fComboBoxModel = new LUTComboBoxModel( items );
    // Reuses the one shared runnable, which reads the field when it runs; if two calls queue it
    // before it runs, both runs install the latest model.
    SwingUtilities.invokeLater( runnable );
 }

  public void removeItem( final Object item ) {
    SwingUtilities.invokeLater(
      new Runnable() {
         public void run() {
           LUTComboBox.super.removeItem( item );
         }
      }
    );
  }

  public void insertItemAt( final Object item, final int idx) {
    SwingUtilities.invokeLater(
      new Runnable() {
         public void run() {
           LUTComboBox.super.insertItemAt( item, idx );
         }
      }
    );
  }

}
