/*
 * Drives the current-folder browser's new-file menu in a fresh temporary folder with private
 * preferences. The test starts the desktop frame, makes that folder the working folder, shows the
 * browser, and waits until the browser's context points at the folder. It then gathers the menu's
 * actions on the event thread and checks their labels in order. For three templates it fires the
 * action, waits for the in-place name editor, types and commits a name, and polls until the file
 * on disk begins with that template's first line.
 */
package com.mathworks.mde.explorer;

import static com.mathworks.mde.MdeTestSupport.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.mathworks.jmi.MatlabPath;
import com.mathworks.mde.MdeTestSupport;
import com.mathworks.mde.desk.MLDesktop;
import com.mathworks.mde.explorer.control.DocumentUtils;
import com.mathworks.mde.explorer.util.MenuUtils;
import com.mathworks.mde.explorer.widgets.doctable.DocumentTable;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Action;
import javax.swing.SwingUtilities;

import org.junit.Test;

/** The current-folder browser's new-file menu: each template writes its file under the name typed in, as its class name. */
public class NewFileTemplatesTest {

    @Test
    public void templatesWriteTheirFileUnderTheNameGiven() throws Exception {
        MdeTestSupport.usePrivatePreferences();
        // The canonical form is kept so that the equals check against the browser's folder
        // compares resolved paths.
        File root = Files.createTempDirectory("templates").toFile().getCanonicalFile();
        MLDesktop.getInstance().initMainFrame(false, true, false);
        MatlabPath.setCWD(root.getPath());
        SwingUtilities.invokeAndWait(() -> MLDesktop.getInstance().showFileBrowser());
        ExplorerView view = Explorer.getInstance().getCurrentDirectoryView();
        DocumentTable table = view.getTable();
        // The menu is built from the browser's current context, so its folder must already be
        // root.
        until(() -> root.equals(DocumentUtils.getFile(Explorer.getInstance().getCurrentDirectoryContext().getCurrent())));

        List<Action> menu = new ArrayList<Action>();
        // The list is made outside the lambda because a captured local must be effectively final;
        // addAll fills it on the event thread.
        SwingUtilities.invokeAndWait(() -> menu.addAll(MenuUtils.getNewFileOptions(Explorer.getInstance().getCurrentDirectoryContext(), view)));
        List<Object> names = new ArrayList<Object>();
        for (Action item : menu) {
            names.add(item.getValue(Action.NAME));
        }
        // The labels are checked in order because names.indexOf below picks actions by label,
        // relying on names and menu sharing positions.
        assertEquals("[Blank M-File, Function, Class, System Object (Basic), System Object (Advanced), System Object (Simulink Extension), Model]",
                     names.toString());

        // Each row holds the menu label, the base name typed in, and the expected first line of
        // the written file.
        String[][] made = {{"Function", "twice", "function [ output_args ] = twice( input_args )"},
                           {"Class", "Shape", "classdef Shape"},
                           {"System Object (Basic)", "Counter", "classdef Counter < matlab.System"}};
        for (String[] file : made) {
            Action item = menu.get(names.indexOf(file[0]));
            SwingUtilities.invokeAndWait(() -> item.actionPerformed(null));
            // Firing the action starts an in-place edit in the table; typing before the editor is
            // up would go nowhere.
            until(() -> table.isEditing());
            SwingUtilities.invokeAndWait(() -> {
                // stopCellEditing commits the typed name, as pressing Enter would.
                table.getEditorTextField().setText(file[1] + ".m");
                table.getCellEditor().stopCellEditing();
            });
            File written = new File(root, file[1] + ".m");
            // Existence alone is not enough, since the file can appear before its text is written;
            // && keeps readAllBytes from running on a missing file.
            until(() -> written.exists() && new String(Files.readAllBytes(written.toPath())).startsWith(file[2]));
        }
        assertTrue(new String(Files.readAllBytes(new File(root, "Counter.m").toPath())).contains("Counter"));
    }
}
