/*
 * Test support for the deploy tool: a flag saying whether simple file dialogs are in use, a plain
 * text-entry replacement for a file chooser, and a wait until the current project's pending saves
 * finish.
 */
package com.mathworks.mde.deploytool;

import com.mathworks.mde.deploytool.model.Project;
import com.mathworks.mde.deploytool.model.ProjectManager;
import com.mathworks.mwswing.BareSwingDetector;
import com.mathworks.mwswing.MJOptionPane;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JOptionPane;

final public class DeployToolTestUtils {
    
    /**
     * Off by default; only setUseSimpleFileDialogs changes it.
     */
    private static boolean sUseSimpleFileDialogs = false;

    private DeployToolTestUtils() {
    }
    
    public static void setUseSimpleFileDialogs(boolean theMode) {
        sUseSimpleFileDialogs = theMode;
    }

    public static boolean isUsingSimpleFileDialogs() {
        return sUseSimpleFileDialogs;
    }
    
    /**
     * Alternative to the standard JFileChooser for use in QE tests.
     * 
     * @return The files selected
     */
    public static File[] showSimpleFileChooser() {
        
        // The dialog is built between exempt and reinstate calls on BareSwingDetector; it is shown
        // after reinstate.
        BareSwingDetector.exempt();
        MJOptionPane pane = new MJOptionPane("Note: Type full paths separated by semi-colons.", 
                                             JOptionPane.INFORMATION_MESSAGE, 
                                             JOptionPane.OK_CANCEL_OPTION, 
                                             null, 
                                             null, 
                                             null);
        pane.setWantsInput(true);
        pane.setComponentOrientation(MJOptionPane.getRootFrame().getComponentOrientation());
        pane.setOptions(new Object[] {"OK", "Cancel"});
        JDialog dialog = pane.createDialog(null, "QE Test Files To Add");
        pane.selectInitialValue();
        BareSwingDetector.reinstate();
        
        // The dialog from createDialog is modal, so this blocks until it closes and the input
        // value is read after that.
        dialog.setVisible(true);
        dialog.dispose();
        Object completedValue = pane.getInputValue();
        // If no input was committed, the value is UNINITIALIZED_VALUE; it and blank text both give
        // a null result.
        if (completedValue == JOptionPane.UNINITIALIZED_VALUE) {
            completedValue = null;
        }
        String filePaths = (String)completedValue;
        if (filePaths == null || filePaths.trim().length() == 0) {
            return null;
        }
        List<File> fileList = new ArrayList<File>();
        // Each piece is trimmed, so "a.m ; b.m;" gives two files, since split drops the trailing
        // empty piece; "a.m;;b.m" gives three, the middle one an empty path.
        String[] tokens = filePaths.split(";");
        for (String token : tokens) {
            fileList.add(new File(token.trim()));
        }
        return fileList.toArray(new File[fileList.size()]);
    }
    
    /**
     * Block execution until all outstanding saves are completed.
     */
    public static void waitForSave() {
        // Returns at once when no project is open.
        Project project = DeployTool.getInstance(false).getProject();
        if (project != null) {
            ProjectManager.waitForSave(project);
        }
    }
}
