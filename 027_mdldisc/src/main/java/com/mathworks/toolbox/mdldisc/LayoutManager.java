package com.mathworks.toolbox.mdldisc;

import com.mathworks.jmi.CompletionObserver;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

public class LayoutManager extends WindowAdapter implements CompletionObserver

{
  //attributes
  private MdlDiscWindow parentWindow = null;
  
  //methods
  
  public LayoutManager( MdlDiscWindow parentWindow ) {
    this.parentWindow = parentWindow;
  }
  
  
  // restore the model windows
  public void restoreModelWindows( int isOpen ) {
    String sysName = parentWindow.fDiscTree.getSysName();
	String sysNameTemp = parentWindow.fDiscTree.getTempSysName();
	String librName = parentWindow.fDiscTree.libName;
	
	if (sysNameTemp != null) {
   	   MdlDisc.runMatlabCommand("slmdldiscui", new Object[] {sysNameTemp, "close_temp"}, 0, this); 
	}

    if (sysName != null && !sysName.equals("")) {
        // restore the model windows
  	    MdlDisc.runMatlabCommand("layout_disc_window", new Object[] {sysName, "restore", new Integer(isOpen)}, 0, this); 
    }
  }

  // layout model window
  public void layoutModelWindow() {
	String sysName = parentWindow.fDiscTree.getSysName();
    if ( sysName != null ) {
	  int[] winPos = this.getWindowPositions();
      MdlDisc.runMatlabCommand("layout_disc_window", new Object[] {sysName, "layout", 
                               new Integer(winPos[0]), new Integer(winPos[1]), 
			                   new Integer(winPos[2]), new Integer(winPos[3]) }, 0, this);
    }  
    parentWindow.requestFocus();
    parentWindow.fDiscTree.setSelectionRow(0);
    parentWindow.fDiscTree.requestFocus();

  }
  
  // windowClosing
  public void windowClosing(WindowEvent e) {
    parentWindow.setVisible(false);

    // check if the configurable subsystems are saved before exiting out the program
    MdlDisc.warnDirtyConf();
    
    // a flag indicating if model window needs to be open or not
    int openModel = 0;
    
    // if a model has been loaded
    if ( parentWindow.fDiscTree.getSysName() != null ) {
      // retrieve the root
      DynamicDiscNode rootNode = (DynamicDiscNode)(parentWindow.fDiscTree.getModel().getRoot());
      // if configurable
      if (rootNode.hasConfigurable()) {
    	openModel = 1;
	  }
    }
      
	parentWindow.cleanUp();
	  
	// unlock the file, destroy the M file
	MdlDisc.runMatlabCommand("munlock slmdldiscui;clear slmdldiscui;", null, 0, new CompletionObserver() {
	  public void completed(int exitStatus, Object result) {
		MdlDisc.setCompleted(true);
	  }
	});
	   
	// restore model windows
	restoreModelWindows( openModel );
	  
	// dispose this window
	parentWindow.dispose();
  
  }
  
  
  // windowOpened
  public void windowOpened(WindowEvent e) {
     layoutModelWindow();
  }
  
  // implementation of CompletionObserver's completed()
  public void completed( int exitStatus, Object result ){
    MdlDisc.setCompleted(true);
  }

  private int[] getWindowPositions() {
    // Get the size of the current default screen
	Dimension dim = Toolkit.getDefaultToolkit().getScreenSize();
	// make sure the window, slightly smaller than the screen dimension
	int deltaPos = dim.width / 36;
	dim.setSize( dim.width - 2*deltaPos, dim.height - 2*deltaPos );
	// simulink browser
	int simbX = deltaPos;
	int simbY = deltaPos;
	int simbWidth = dim.width * 50  /100;
	int simbHeight = dim.height * 70 / 100;
	
	int[] result = new int[4];
	result[0] = simbX + simbWidth; result[1] = simbY; result[2] = simbWidth; result[3] = simbHeight;
    return result;
  }
}
