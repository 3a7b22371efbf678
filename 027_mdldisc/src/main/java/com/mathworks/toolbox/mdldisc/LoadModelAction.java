/*
 * Loads a model chosen in a file dialog: a cancelled dialog does nothing, and reloading the model
 * already shown while it is open is skipped. Otherwise it warns about an unsaved configurable
 * library, restores the previous model's windows, resets the display and the MATLAB working
 * folder, then requests the new model's data, whose observer rebuilds the tree.
 */
package com.mathworks.toolbox.mdldisc;

import java.awt.event.ActionEvent;

class LoadModelAction extends DiscAction
{

  MdlDiscWindow fMdlDiscWindow = null;
  
  public LoadModelAction() {
    super("LoadModel");
  }
  
  public void init(MdlDiscWindow aMdlDiscWindow) {
    fMdlDiscWindow = aMdlDiscWindow;
  }
  
  public void actionPerformed(ActionEvent event) {
    String mdlPathAndName = Util.showFileDialog("Load model", fMdlDiscWindow, "open");
    String modelName;
    Object[] discData = null;
    
    
    if (mdlPathAndName != null ) {
      modelName = Util.getModelName(mdlPathAndName);
      
      // A null current name never matches here, so loading when no model is shown always proceeds.
      if (modelName.equalsIgnoreCase(fMdlDiscWindow.fDiscTree.getSysName())
	      && MdlDisc.mdlOpen) {
        return;
      }
      else
	  {
	    MdlDisc.warnDirtyConf();
      
	    int isOpen = 0;
	    if ( fMdlDiscWindow.fDiscTree.getSysName() != null ) {
          // retrieve the root
          DynamicDiscNode rootNode = (DynamicDiscNode)(fMdlDiscWindow.fDiscTree.getModel().getRoot());
          if ( rootNode != null ) {
            if ( rootNode.hasConfigurable() ) {
              isOpen = 1;
            }
            fMdlDiscWindow.fDiscTree.discListener.hiliteNode( rootNode );
          }
        }
      
        fMdlDiscWindow.fLayoutManager.restoreModelWindows( isOpen );
	    fMdlDiscWindow.resetDisplay();
		// set the Matlab CWD to the work folder
        MdlDisc.setMatlabCWD();

	    fMdlDiscWindow.fMdlDisc.loadDiscDataAndUpdateTreeView( modelName );
      }
    }
  }
}
