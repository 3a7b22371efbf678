/*
 * Configures a file chooser whose filter, icons and approval depend on a mode string. The "save"
 * mode shows directories plus .html and .htm files and asks before overwriting an existing file;
 * any other mode shows directories plus .mdl files and approves at once. A custom file view
 * supplies names, traversal and icons, giving model and M files their own images.
 */
package com.mathworks.toolbox.mdldisc;

import com.mathworks.mwswing.MJFileChooser;
import com.mathworks.mwswing.MJOptionPane;

import java.io.File;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JOptionPane;
import javax.swing.UIManager;
import javax.swing.filechooser.FileFilter;
import javax.swing.filechooser.FileSystemView;
import javax.swing.filechooser.FileView;

// MdlDisc File Chooser

class MdlDiscFileChooser extends MJFileChooser {
  /**
   * Mode string, compared case-insensitively with "save"; it must be non-null because the
   * constructor and approveSelection call equalsIgnoreCase on it.
   */
  String openOrSave = null;
  public MdlDiscFileChooser(String openOrSave, File curDirectory) {
    super(curDirectory);
    this.openOrSave = openOrSave;
    FileFilter fileFilter = null;
    
	if (this.openOrSave.equalsIgnoreCase("save")) {
      // define a private nested class for file filter
	  fileFilter = new FileFilter() {
        public boolean accept(File f) {
          if (f.isDirectory()) {
            return true;
          }
	        
          String filename = f.getName();
          // The extension is everything after the last dot, e.g. "report.HTM" gives "HTM"; with no
          // dot lastIndexOf is -1, so the whole name is used and a file named just "html" also
          // passes.
          String extension = filename.substring(filename.lastIndexOf(".") + 1, filename.length());
          if (extension.equalsIgnoreCase("html") || extension.equalsIgnoreCase("htm")) {
            return true;
	      }
	      else {
    	    return false;
		  }
        }
        
        public String getDescription() {
          return "html(*.html, *.htm)";
        }
  	  };
	}
	else {
	  fileFilter = new FileFilter() {
        public boolean accept(File f) {
          if (f.isDirectory()) {
            return true;
          }
	        
          String filename = f.getName();
          String extension = filename.substring(filename.lastIndexOf(".") + 1, filename.length());
          if (extension.equalsIgnoreCase("mdl")) {
            return true;
	      }
	      else {
    	    return false;
		  }
        }
        
        public String getDescription() {
          return MdlDisc.getString("fileDlg.Filter.Description");
        }
  	  };
	}
	
  	setFileFilter(fileFilter);

    setFileView(new FileView() {

      public String getName( File f ) {
        // File system roots can have an empty name, so the path is shown instead.
        return f.getName().equals("") ? f.getPath() : f.getName();
      }

      public String getDescription( File f ) {
        return "";
      }

      // Only directories can be opened for browsing; files are never traversed.
      public Boolean isTraversable( File f ) {
        return new Boolean( f.isDirectory() );
      }

      public String getTypeDescription( File f ) {
        return "";
      }

      public Icon getIcon( File f ) {
        if (f != null && f.isDirectory()) {
          FileSystemView fsv = MdlDiscFileChooser.this.getFileSystemView();
          if (fsv.isRoot(f)) {
            return UIManager.getIcon("FileView.hardDriveIcon");
          }
          else {
            return UIManager.getIcon("FileView.directoryIcon");
          }
        }
        // check extension
        String fileName = f.getName();
        // Same last-dot rule as the filters, so "model.MDL" matches case-insensitively.
        String extension = fileName.substring(fileName.lastIndexOf(".") + 1, fileName.length());
		     
		// customize file icon for Simulink models and M files
		if ( extension.equalsIgnoreCase("mdl")) {
          // The relative resource path resolves against this class's package, so the images sit
          // under its resources folder.
          return new ImageIcon(getClass().getResource("resources/mdl.gif"));
        }
        else if ( extension.equalsIgnoreCase("m")) {
          return new ImageIcon(getClass().getResource("resources/m.gif"));
        }
   	    return UIManager.getIcon("FileView.fileIcon"); 
      }
    });

  }
  
  public void approveSelection() 
  {
    if (openOrSave.equalsIgnoreCase("save")) {
      if ( getSelectedFile().exists() ) {
        // Only Yes approves; No or Cancel returns without calling super, so the chooser stays open
        // for another choice.
        int result = MJOptionPane.showConfirmDialog(this,
                                      "Overwrite the existing file?",
                                      "Warning",
                                      JOptionPane.YES_NO_CANCEL_OPTION,
                                      JOptionPane.WARNING_MESSAGE);
        if ( result == JOptionPane.YES_OPTION ) {
          super.approveSelection();
        }
      }
      else {
        super.approveSelection();
      }
    }
    else {
      super.approveSelection();
    }
  }
}
