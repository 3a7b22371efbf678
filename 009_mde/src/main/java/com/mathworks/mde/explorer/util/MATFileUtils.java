/*
 * Reads, loads and saves MAT-file variables for the Explorer by going through MATLAB. Variable
 * lists come from a synchronous feval of projdumpmat. Loading and saving are delegated to
 * WorkspaceCommands, and a save can optionally block until a Refresher has refreshed the file's
 * document. confirmOverwriteIfNecessary compares the names about to be saved with those already in
 * a file. getDialogItems exposes that confirmation's preference key to the preferences panel.
 */
package com.mathworks.mde.explorer.util;

import com.mathworks.jmi.MatlabEvent;
import com.mathworks.jmi.MatlabListener;
import com.mathworks.mde.explorer.Explorer;
import com.mathworks.mde.explorer.ExplorerPrefs;
import com.mathworks.mde.explorer.ExplorerResources;
import com.mathworks.mde.explorer.control.DocumentManager;
import com.mathworks.mde.explorer.control.DocumentUtils;
import com.mathworks.mlwidgets.prefs.ConfirmationDialogPrefsPanel;
import com.mathworks.mlwidgets.workspace.WorkspaceCommands;
import com.mathworks.widgets.Dialogs;
import com.mathworks.widgets.datatransfer.SimpleVariableDefinition;

import java.awt.Frame;
import java.io.File;
import java.text.MessageFormat;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

public final class MATFileUtils {
    private MATFileUtils() {}
    
    /**
     * @param file MAT-file
     * @return possibly empty List of variables defined in the MAT-file
     */
    public static List<Variable> getVariables(File file) {
        return dump(file.getAbsolutePath());
    }
    
    /**
     * @return possibly empty List of variables defined in the MATLAB workspace
     */    
    public static List<Variable> getWorkspaceVariables() {
        // Passes "global" instead of a file path, so the same dump routine lists workspace
        // variables.
        return dump("global"); //$NON-NLS-1$
    }
    
    private static List<Variable> dump(String fileOrSymbol) {
        List<Variable> variables = new Vector<Variable>();
        // Expects a two-element array whose second element is an array of per-variable arrays. Any
        // other shape gives an empty list, and entries that are not arrays are skipped.
        Object resultObj = MatlabUtils.fevalAndWait("projdumpmat", 1, fileOrSymbol);
        if (resultObj instanceof Object[] && ((Object[])resultObj).length == 2 && ((Object[])resultObj)[1] instanceof Object[]) {
            for (Object var : (Object[])((Object[])resultObj)[1]) {
                if (var instanceof Object[]) {
                    Object[] v = (Object[])var;
                    // Elements 0, 2 and 1 of each entry go to the Variable constructor in that
                    // order.
                    variables.add(new Variable(v[0].toString(), v[2].toString(), v[1].toString()));
                }
            }
        }
        return variables;
    }
    
    /**
     * @return A array of names of variables, in the same order as the given list.
     */
    public static String[] getNames(List<Variable> variables) {
        String[] names = new String[variables.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = variables.get(i).getName();
        }
        return names;
    }
    
    /**
     * @return A array of names of variables, in the same order as the given list.
     */
    public static String[] getVariableNames(List<SimpleVariableDefinition> vars) {
        String[] names = new String[vars.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = vars.get(i).getVariable();
        }
        return names;
    }    
    
    /**
     * Load all contents of the given MAT-file into the MATLAB workspace
     */
    public static void load(File file) {
        WorkspaceCommands.importDataSilentMat(file);
    }
    
    /**
     * Load the named variables in the given MAT-file into the MATLAB workspace
     */
    public static void load(File file, String[] variableNames) {
        WorkspaceCommands.importDataSilentMat(file, variableNames);
    }
    
    /**
     * Save all contents of the MATLAB workspace to the given MAT-file
     */
    public static void save(File file) {
        // Null variable names with no waiting, so this returns without waiting for the refresh.
        save(file, null, false);
    }
    
    /**
     * Hands a Refresher to WorkspaceCommands.saveVariables as its listener, with the Explorer's
     * window as parent. With synchronize set, the call blocks until the refresher has run; an
     * interrupt ends the wait early without an error.
     */
    public static void save(File file, String[] variableNames, boolean synchronize) {
        final Refresher refresher = new Refresher(file);
        WorkspaceCommands.saveVariables(variableNames, file, (Frame)SwingUtilities.windowForComponent(Explorer.getInstance()), true, refresher);
        if (synchronize) {
            try {
                refresher.await();
            } catch (InterruptedException e) {
                // Interrupted; continue without waiting for the refresh.
            }
        }
    }

    /**
     * Refreshes the saved file's document once the save has completed.
     */
    private static class Refresher implements MatlabListener {
        private final File fFile;
        private final CountDownLatch fLatch;
        
        Refresher(File file) {
            fFile = file;
            fLatch = new CountDownLatch(1);
        }
        
        public void matlabEvent(MatlabEvent event) {
            // The document is refreshed before the latch is released, so a synchronous save
            // returns only after the refresh.
            DocumentManager.refresh(DocumentUtils.filesToDocumentsSynchronously(Arrays.asList(fFile)));
            fLatch.countDown();
        }
        
        void await() throws InterruptedException {
            fLatch.await();
        }        
    }
    
    /**
     * Returns true when the file holds no variables, when none of vars shares a name with one
     * already in it, or when the user accepts the warning. The dialog is shown at most once, on
     * the first clash, and any answer other than OK returns false. The dialog is optional and
     * keyed by CONFIRM_MAT_REPLACE.
     */
    public static boolean confirmOverwriteIfNecessary(List<SimpleVariableDefinition> vars, File mf) {
        boolean brOK = true;
        List<Variable> exVars = getVariables(mf);
        if (exVars.size() > 0) {
            // Existing names go into a set so that each candidate is checked with a lookup.
            Set<String> set = new TreeSet<String>();
            for (Variable exv : exVars) {
                set.add(exv.getName());
            }

            for (SimpleVariableDefinition scrVar : vars) {
                if (set.contains(scrVar.getVariable())) {

                    String text = MessageFormat.format(ExplorerResources.getString("matconfirm.prompt"), mf.getName()); //$NON-NLS-1$

                    int rv = Dialogs.showOptionalConfirmDialog(Explorer
                            .getInstance(), text, ExplorerResources
                            .getString("matconfirm.title"), //$NON-NLS-1$
                            JOptionPane.OK_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE,
                            ExplorerPrefs.CONFIRM_MAT_REPLACE.getKey(),
                            0, true);

                    if (rv == JOptionPane.OK_OPTION) {

                        brOK = true;
                    } else {
                        brOK = false;
                    }

                    break;
                }
            }
        }
        return brOK;
    }

    /**
     * Supplies one entry for the preferences panel under the same CONFIRM_MAT_REPLACE key that the
     * overwrite dialog uses, so both share one setting.
     */
    public static ConfirmationDialogPrefsPanel.DialogItem[] getDialogItems() {
        return new ConfirmationDialogPrefsPanel.DialogItem[]{
            new ConfirmationDialogPrefsPanel.DialogItem(ExplorerResources.getString("matconfirm.desc"), ExplorerPrefs.CONFIRM_MAT_REPLACE.getKey(), ExplorerResources.getString("title"), true) //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        };
    }
    
}
