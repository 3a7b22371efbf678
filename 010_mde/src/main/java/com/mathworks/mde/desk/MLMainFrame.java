package com.mathworks.mde.desk;

import com.mathworks.mwswing.desk.Desktop;

import java.awt.BorderLayout;

public class MLMainFrame extends MLMultipleClientFrame
{
   private String fMatlabStatusText;

   public MLMainFrame( Desktop desktop,String initialTitle ) {
        
      super( desktop,initialTitle,null,null, true);
       
      // add the Matlab Start button
      if (fSouthPanel!=null) {
          fSouthPanel.add(new MatlabStartButton(), BorderLayout.WEST);           
      }
       
       getToolBarContainer().addToolBar(new ShortcutsToolbar(), MLDesktop.sMLRes.getString("menuitem.ShortcutsToolBar"));
       
       setMatlabStatusText( MLDesktop.sMLRes.getString( "status.WaitingForMATLAB" ));

       
    }
    

    /**
     *  Sets the Matlab status text, which is also the text shown
     *  whenever a null status text is set.
     */
    void
    setMatlabStatusText(String text) {
    	// This is a reference comparison. The superclass is updated only when a different String
    	// object is passed.
    	if (fMatlabStatusText != text) {
            fMatlabStatusText = text;
            super.setStatusText(text);
        }
    } 
    
    
    /**
     * A null status message is replaced with fMatlabStatusText
     * before it is passed to the superclass.
     */
    public void
    setStatusText(String text) {
        // A null status falls back to the last MATLAB status text instead of clearing the bar.
        if (text == null) {
            super.setStatusText(fMatlabStatusText);
        }
        else {
            super.setStatusText(text);
        }
    }
}
