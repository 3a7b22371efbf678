package com.mathworks.toolbox.mdldisc;

import com.mathworks.jmi.CompletionObserver;
import com.mathworks.jmi.Matlab;
import com.mathworks.toolbox.simulink.util.simulink.Simulink;

import java.util.ResourceBundle;
import java.util.concurrent.CountDownLatch;

import javax.swing.SwingUtilities;

/**
 * This is a core class to bind Simulink and Java
 */

public class MdlDisc 
{
  private Matlab fMatlab = Simulink.getSimulinkInstance();	
  
  public static Matlab MATLAB = new Matlab();
  
  // a reference to the window instance
  public static MdlDiscWindow sMdlDiscWindow = null;
  
  // flag indicating if calling Matlab command is completed
  public static boolean isCompleted = true;
  
  // a flag indicating if we call Matlab command in synchronous mode
  public static boolean runMatlabSync = true;
  
  // resource bundle
  private static ResourceBundle res = ResourceBundle.getBundle("com.mathworks.toolbox.mdldisc.resources.bundle");
  
  // disc data loaded from the source model
  public Object[] discData = null;
  
  // keep a reference to the last node that was discretized
  public static DynamicDiscNode[] lastDiscNodes = null;

  // flag for write permission when saving disc result
  public static boolean isDirWritable = true;
  
  // flag for indicating if conf lib is dirty
  public static boolean isConfLibDirty = true;
 
  // flag for indicating if the model is open or not
  public static boolean mdlOpen = false;
  
  // flag for indicating if all expressions are evaluated
  public static boolean allEvaluated = true;
  
  // a string that stores the block type 
  public static String checkBlock = null;
  
  // the node which is being discretized
  private static DynamicDiscNode sCurrentDynamicDiscNode = null;
  
  public MdlDisc() {
  }
  
  ////////////////////////////////
  public MdlDisc( String aSourceSysName ) {
    
    // synchronous load
    this.runMatlabCommand("getdiscdata", new Object[] {aSourceSysName}, 1, new GetDiscCompletionObsr() );

  }
  
  public void loadDiscData( String aSourceSysName ) {
    this.runMatlabCommand("getdiscdata", new Object[] {aSourceSysName}, 1, new GetDiscCompletionObsr() );
  }
  
  // load model and update treeview
  public void loadDiscDataAndUpdateTreeView( String aSourceSysName ) {
    this.runMatlabCommand("getdiscdata", new Object[] {aSourceSysName}, 1, new DiscCompletionObsr(aSourceSysName) );
  }
  
  // Asynchrnous getdiscdata command
  private class DiscCompletionObsr implements CompletionObserver 
  {
    // a handle to new model selected under browser window 
    private String fNewSysName = null;
    
    private DiscCompletionObsr() {
    }
    
    public DiscCompletionObsr( String aNewSysName ) {
      fNewSysName = aNewSysName;
    }
    
    /**
	 * This method is called when the synchronous Matlab server creates
	 * a result
	 */
	public void completed(final int exitStatus, final Object result)
    {   
        if ( exitStatus != 0 ) {
		  discData = null;
		  MdlDisc.setCompleted(true);
   	      return;
	    }
        
        discData = (Object[])result;
		MdlDisc.this.setCompleted(true);
        
		SwingUtilities.invokeLater(new Runnable() {
          public void run() {
            sMdlDiscWindow.fDiscTree.discListener.reset(); 
			sMdlDiscWindow.fDiscTree.reload(sMdlDiscWindow.fMdlDisc.discData);
            sMdlDiscWindow.fLayoutManager.layoutModelWindow();
            // select the root of the tree
            sMdlDiscWindow.fDiscTree.setSelectionRow(0);
          }
        });
	}	
  }
  
  // Asynchrnous loading thread
  class GetDiscCompletionObsr implements CompletionObserver
  {
    public void completed(final int exitStatus, final Object result )
	{   
        if ( Matlab.getExecutionStatus(exitStatus) != 0 ) {
		  discData = null;
		  MdlDisc.setCompleted(true);
   	      return;
	    }
        
        discData = (Object[])result;
		MdlDisc.this.setCompleted(true);
	}
  }
  ///////////////////////////////
  public MdlDisc( final Object[] aDiscData ) {
    discData = aDiscData;
  }
  
  public static synchronized void setCompleted(boolean aCompleted) {
    isCompleted = aCompleted;
  }
  
  // all the Matlab commands must go through this method
  public static void runMatlabCommand(String command, Object[] args, int argOut, CompletionObserver o) {
    
	if (runMatlabSync) {
	  setCompleted(false); // set the flag here
	  if (args != null) {
        MATLAB.fevalConsoleOutput(command, args, argOut, o);
	  }
	  else {
	    MATLAB.evalConsoleOutput(command, o);
	  }
	}
	else {
      if (args != null) {
        MATLAB.fevalConsoleOutput(command, args, argOut, o);
	  }
	  else {
	    MATLAB.evalConsoleOutput(command, o);
	  }
	}
  }
  
  // runs the command and waits until its observer has stored the answer
  private static void runMatlabCommandAndWait(String command, Object[] args, int argOut, final CompletionObserver o) {
    final CountDownLatch done = new CountDownLatch(1);
    runMatlabCommand(command, args, argOut, new CompletionObserver() {
      public void completed(int exitStatus, Object result) {
        try {
          o.completed(exitStatus, result);
        } finally {
          done.countDown();
        }
      }
    });
    try {
      done.await();
    } catch (InterruptedException e) {
      Thread.currentThread().interrupt();
    }
  }
  
  // provide globol access to resource bundle
  public static String getString(String propName) {
    return res.getString(propName);
  }
  
  // restore selected node and its subtree if needed
  public static void restoreSubSystem(DynamicDiscNode curNode) {
    DynamicDiscNode[] temp = null;
    
    // marked as continuous and not in any configurable
    if ( curNode.hasContinuous() && !curNode.isInConfigurable() ) {
      // call sldiscutil directly
      Object[] args = null;
      // check if the subsystem block is instantiated
      if ( !(curNode.isConfigurable() ) && !(curNode.isDiscretizable() ) ) {
        // need to create a list for all discretizable children
        temp = curNode.getDiscretizableChildren();
        Object[] objTemp = new Object[ temp.length ];
        for ( int i=0; i<temp.length; i++ ) {
          objTemp[i] = new Object[] { temp[i].getSrcBlock(),
                                      temp[i].getFullName() };
        }
        args = new Object[] { "restore_subsystem", objTemp };
      }
      else {
        args = new Object[] { "restore_subsystem", new Object[] {new Object[] { curNode.getSrcBlock(), curNode.getFullName() } }};
      }
      MdlDisc.runMatlabCommand("sldiscutil", args, 0, new CompletionObserver() {
        public void completed(int exitStatus, Object result) {
          MdlDisc.setCompleted(true);
        }
      });
    }
  }
  
  // check to make sure the source directory is writable 
  public static boolean checkWritable() {
    runMatlabCommandAndWait("sldiscutil", new Object[] {"check_writable"}, 1, new CompletionObserver() {
      public void completed(int exitStatus, Object result) {
        
        if ( Matlab.getExecutionStatus( exitStatus ) != 0 ) {
          isDirWritable = false;
		}
		else {
		  if ( ((Integer)result).intValue() == 0 ) {
		    isDirWritable = false;
		  }
		  else {
		    isDirWritable = true;
		  }
		}
		MdlDisc.setCompleted(true);
      }
	});
	return isDirWritable;
  }
  
  // check if current conf file is saved
  
  public static void warnDirtyConf() {
    // no model has been loaded
    if ( sMdlDiscWindow.fDiscTree.getSysName() == null ) {
      return;
    }
        
    // check if the model is open
    runMatlabCommand("find_system", new Object[]{"type", "block_diagram", 
                     "name", new Object[]{sMdlDiscWindow.fDiscTree.getSysName()}},
                     1, new CompletionObserver() {
      public void completed(int exitStatus, Object result) {
        if ( Matlab.getExecutionStatus( exitStatus ) != 0) {
          mdlOpen = false;
        } 
        else {
          String sysName = (String)result;
          if ( sysName.equals("") ) {
            mdlOpen = false;
          }
          else {
            mdlOpen = true;
          }
        }
        MdlDisc.setCompleted(true);
        SwingUtilities.invokeLater(new Runnable() {
          public void run() {
            warnDirtyConfLib();
          }
        });
      }
    });
  }

  // warn if the loaded model's conf file is dirty
  private static void warnDirtyConfLib() {
    
    // model is not open return directly
    if ( !mdlOpen ) return;
    
    // check if the model contains any configurable subsystems
    DynamicDiscNode rootNode = (DynamicDiscNode)(sMdlDiscWindow.fDiscTree.getModel().getRoot());

    // if configurable and conf file is dirty
    if ( rootNode.hasConfigurable() && checkConfLibDirty() ) {
      StringBuffer msgString = new StringBuffer();
      msgString.append(MdlDisc.getString("warndirtyconf1"));
      msgString.append(" \"").append(sMdlDiscWindow.fDiscTree.libName).append(" \" ");
      msgString.append(MdlDisc.getString("warndirtyconf2"));
      msgString.append(" \"").append(sMdlDiscWindow.fDiscTree.getSysName()).append("\".");
      Util.showMsg( msgString.toString(), MdlDisc.getString("warndirtyconftitle"));
    }
  }
  
  // return blockType of the given block
  public static String getBlockType( final String block) {
    runMatlabCommandAndWait("sldiscutil", new Object[] { "get_blocktype", new Object[] {block}}, 1, new CompletionObserver() {
      public void completed(int exitStatus, Object result) {
        if ( Matlab.getExecutionStatus( exitStatus ) != 0 ) {
          checkBlock = null;
		}
		else {
		  checkBlock = (String)result;
  		}
		MdlDisc.setCompleted(true);
      }  
    });
    return checkBlock;
  }
  
  // check if the conf file is dirty
  public static boolean checkConfLibDirty() {
    if (sMdlDiscWindow.fDiscTree.libName == null
	    || sMdlDiscWindow.fDiscTree.libName.equalsIgnoreCase("none")) {
	  return false;
	}
    runMatlabCommandAndWait( "sldiscutil", new Object[] { "check_dirty", new Object[] { sMdlDiscWindow.fDiscTree.libName }}, 1, new CompletionObserver() {
      public void completed(int exitStatus, Object result) {
        if ( Matlab.getExecutionStatus( exitStatus ) != 0 ) {
          isConfLibDirty = false;
		}
        else {
          if ( ((Integer)result).intValue() == 0 ) {
  			isConfLibDirty = false;
		  }
  		  else {
            isConfLibDirty = true;
		  }
		}
		MdlDisc.setCompleted(true);
      }
    });
	return isConfLibDirty;
  }
  
  // check if all the expressions such as Sample Time, Critical Frequency
  // and Offset evaluated to double
  public static boolean checkEvaluated(final String[] aString) {
    runMatlabCommandAndWait("sldiscutil", new Object[] {"eval_string", aString}, 1, new CompletionObserver() {
      public void completed(int exitStatus, Object result) {
        if ( Matlab.getExecutionStatus( exitStatus ) != 0 ) {
          allEvaluated = false;
		}
        else {
          if ( ((Integer)result).intValue() == 0 ) {
  			allEvaluated = false;
		  }
  		  else {
            allEvaluated = true;
		  }
		}
		MdlDisc.setCompleted(true);
      }
    });
    return allEvaluated;
  }
  
  // set the Matlab CWD to the work folder
  public static void setMatlabCWD() {
    runMatlabCommand("cd('"+Util.WORK_FOLDER+"')", null, 0, 
       new CompletionObserver() {
         public void completed(int exitStatus, Object result) {
           MdlDisc.setCompleted(true);
         }
       });
  }
  
  public static void discretizeBlocks(DynamicDiscNode[] discNodes, 
                                      String sysName, 
                                      String libName) {
    Object[] tempArrImpl = null;
    int nItem = 0;
    Object[] arglist = null;
    double cf = 0;
    lastDiscNodes = discNodes;
    nItem = discNodes.length;

    tempArrImpl = new Object[nItem];
    Object curNodeConfData = null;
    Object curNodeConfNewData = null;
    String fullName = null;

    sCurrentDynamicDiscNode = (DynamicDiscNode)sMdlDiscWindow.fDiscTree.getLastSelectedPathComponent();
    for (int i = 0; i < nItem; i++)
    {
      DynamicDiscNode curNode = discNodes[i];
      DiscControlParams dparam = curNode.getDiscControlParams();
      fullName = curNode.getFullName();
      cf = dparam.criticalFrequency;
      if ( ! dparam.cfUnit.equalsIgnoreCase("Hz")) {
        cf = cf/2.0/Math.PI;
      }
      // configurable
      if ( curNode.isConfigurable() ) {
          tempArrImpl[i] = new Object[] { curNode.getSrcBlock(),
                                          fullName,
										  dparam.strSampleTime, dparam.strOffset,
                                          dparam.method, dparam.strCf, 
                                          dparam.replaceWith, dparam.putInto,
                                          new Integer(dparam.whichChoice + 2)
                                        };
      }
      // discretizable
      else if ( curNode.isDiscretizable() ) {
        tempArrImpl[i] = new Object[] { curNode.getSrcBlock(),
                                        fullName,
										dparam.strSampleTime, dparam.strOffset,
                                        dparam.method, dparam.strCf, 
                                        dparam.replaceWith, dparam.putInto
                                      };
      }
      // leaf subsystem block
      else {
	
        tempArrImpl[i] = new Object[] { fullName, fullName,
										dparam.strSampleTime, dparam.strOffset,
                                        dparam.method, dparam.strCf, 
                                        dparam.replaceWith, dparam.putInto,
                                        new Integer(dparam.whichChoice + 2)
                                      };
      }
    }

    arglist = new Object[] {sysName, libName, tempArrImpl};
	final String oldLibName = sMdlDiscWindow.fDiscTree.libName;
    runMatlabCommand("slmdldisc", arglist, 3, new CompletionObserver() {
      public void completed(int exitStatus, final Object result ){
        Object[] discResult = null;
        Object[] fullnames = null;
        Object[] libData = null;
        Object[] newLibFiles = null;

        if ( Matlab.getExecutionStatus( exitStatus ) != 0 ) {
		  MdlDisc.setCompleted(true);
   		  return;
	    }
  
        if (result == null) {
          MdlDisc.setCompleted(true);
          return;
        }
        discResult = (Object[]) result;

        // if the 1st el is a string, means slmdldisc returned an error
        // if so, set completed nicely
        try {
          if ( ((String)discResult[0]).equalsIgnoreCase("error") ) {
            MdlDisc.setCompleted(true);
            return;
          }       
        }
        catch (Exception e) {}

		newLibFiles = (Object[])discResult[0];
        fullnames = (Object[])discResult[1];
        libData = (Object[])discResult[2];

        // now update the mapping information
        for (int i = 0; i < fullnames.length; i++)
        {
          // this node is no longer preset
          MdlDisc.lastDiscNodes[i].getDiscItem().isPreset = false;
		  // update the names and mark the node as discretized
          MdlDisc.lastDiscNodes[i].setFullName( (String)fullnames[i] );
 		  MdlDisc.lastDiscNodes[i].setSrcName( (String)newLibFiles[i] );
		  MdlDisc.lastDiscNodes[i].markDiscretized();
		  
          // checek if either current is configurable or to be put into a configurable
          if ( MdlDisc.lastDiscNodes[i].isConfigurable() 
               || (MdlDisc.lastDiscNodes[i].getPutInto()).equalsIgnoreCase("new") ) {
            // if new configurable, need to update the location information
            Object[] libTemp = (Object[])libData[i];
            sMdlDiscWindow.fDiscTree.libName = (String)libTemp[2];
			MdlDisc.lastDiscNodes[i].setConfData((String)libTemp[0], (String)libTemp[1], false);
          }
        }

        MdlDisc.setCompleted(true);
        
		if ( oldLibName == null ? sMdlDiscWindow.fDiscTree.libName != null
		     : !oldLibName.equalsIgnoreCase( sMdlDiscWindow.fDiscTree.libName )) {
		  SwingUtilities.invokeLater(new Runnable() {
		    public void run() {
		      sMdlDiscWindow.statusBar.setText(getString("warnConfigString").concat(" ").concat(sMdlDiscWindow.fDiscTree.libName).concat(".mdl"));
		    }
		  });
		}

		// update the status of the node being discretized
		if (sCurrentDynamicDiscNode != null) {
          sCurrentDynamicDiscNode.setDiscretizedStatus(true); 
		  DiscStatusTreeListener.safeUpdateDiscStatus( sCurrentDynamicDiscNode );
          sMdlDiscWindow.fDiscTree.repaint(); // repaint the tree
		  sMdlDiscWindow.fDiscTree.discListener.safeUpdateLocationConfigSubsystemComboBoxItems(sCurrentDynamicDiscNode);
        }
		
      }
    });

    sMdlDiscWindow.statusBar.setText(getString("disc_default_message"));
	
  }
}
