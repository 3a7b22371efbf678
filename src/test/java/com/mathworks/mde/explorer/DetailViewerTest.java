/*
 * Tests the detail panel under the current-folder list and the MAT-file reader behind it. The
 * first test writes an M, a MAT and a text file into a temp folder and scripts the engine's answer
 * to projdumpmat. It then makes the folder current and opens the file browser with the detail
 * viewer expanded. It selects each file in turn and polls until the viewer's text, flattened by
 * shown(), equals the expected string. The second test makes every engine call complete with an
 * error and expects getVariables to throw.
 */
package com.mathworks.mde.explorer;

import static com.mathworks.mde.MdeTestSupport.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.mathworks.jmi.CompletionObserver;
import com.mathworks.jmi.Matlab;
import com.mathworks.jmi.MatlabPath;
import com.mathworks.mde.MdeTestSupport;
import com.mathworks.mde.desk.MLDesktop;
import com.mathworks.mde.explorer.util.MATFileUtils;
import com.mathworks.mde.explorer.widgets.doctable.DocumentTable;
import com.mathworks.mde.explorer.widgets.doctable.DocumentTableColumns;

import java.awt.Component;
import java.awt.Container;
import java.io.File;
import java.nio.file.Files;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.junit.Test;

/** The detail panel under the current-folder list, filled by the file-type plug-ins for an M, a MAT and a text file. */
public class DetailViewerTest {

    /** The texts the detail viewer shows: labels, text areas and table cells, in order. */
    private static String shown(Component c) {
        // Only showing components add text. A JLabel with null text, or a hidden component, falls
        // through to the Container branch, since JLabel is itself a Container. Children of a
        // hidden container are not showing either, so they add nothing.
        StringBuilder b = new StringBuilder();
        if (c.isShowing() && c instanceof JLabel && ((JLabel) c).getText() != null) {
            b.append(((JLabel) c).getText()).append(';');
        } else if (c.isShowing() && c instanceof JTextComponent) {
            b.append(((JTextComponent) c).getText()).append(';');
        } else if (c.isShowing() && c instanceof JTable) {
            JTable t = (JTable) c;
            for (int r = 0; r < t.getRowCount(); r++) {
                // Each table row adds column 1, "=", column 2 and ";", for example "alpha=1x3;".
                b.append(t.getValueAt(r, 1)).append('=').append(t.getValueAt(r, 2)).append(';');
            }
        } else if (c instanceof Container) {
            for (Component k : ((Container) c).getComponents()) {
                b.append(shown(k));
            }
        }
        return b.toString();
    }

    @Test
    public void showsEachTypesDetails() throws Exception {
        MdeTestSupport.usePrivatePreferences();
        // The canonical path resolves links in the temp folder's path before it is given to the
        // engine as the current folder.
        File root = Files.createTempDirectory("details").toFile().getCanonicalFile();
        Files.write(new File(root, "twice.m").toPath(), "function y = twice(x)\n%TWICE Doubles a number.\ny = 2*x;\n".getBytes());
        // 128 zero bytes; the variables come from the scripted projdumpmat answer, not from this
        // content.
        Files.write(new File(root, "data.mat").toPath(), new byte[128]);
        Files.write(new File(root, "notes.txt").toPath(), "hello\n".getBytes());
        // The engine's answer to the MAT-file dump: the file, then name, value and class of each variable.
        Matlab.setScript(call -> "projdumpmat".equals(call.command)
            ? new Object[] {"data.mat", new Object[] {new Object[] {"alpha", "1x3", "double"}, new Object[] {"label", "'abc'", "char"}}}
            : null);
        MLDesktop.getInstance().initMainFrame(false, true, false);
        MatlabPath.setCWD(root.getPath());
        SwingUtilities.invokeAndWait(() -> {
            MLDesktop.getInstance().showFileBrowser();
            Explorer.getInstance().getCurrentDirectoryView().expandDetailViewer(true);
        });
        DocumentTable table = Explorer.getInstance().getCurrentDirectoryView().getTable();
        Component viewer = MdeTestSupport.named(Explorer.getInstance(), "DetailViewer");
        assertNotNull(viewer);
        // All three files must be listed before any is selected.
        until(() -> table.getRowCount() == 3);

        // Each row gives the file name, its type name and the viewer text. The MAT row's text is
        // the scripted variables as name=value pairs, and the text file shows the nodetails
        // resource followed by ";".
        String[][] expected = {
            {"twice.m", "M-file", "TWICE Doubles a number.;"},
            {"data.mat", "MAT-file", "alpha=1x3;label='abc';"},
            {"notes.txt", "TXT File", ExplorerResources.getString("detailviewer.nodetails") + ";"}};
        for (String[] file : expected) {
            SwingUtilities.invokeAndWait(() -> {
                for (int i = 0; i < table.getRowCount(); i++) {
                    // Rows are found by name, so the test does not depend on their order.
                    if (table.getItem(i).getName().equals(file[0])) {
                        table.setRowSelectionInterval(i, i);
                    }
                }
            });
            until(() -> shown(viewer).equals(file[2]));
            assertEquals(file[1], table.getSelectedItems().get(0).getTypeName());
            assertNotNull(DocumentTableColumns.ICON.getColumn().getValue(table.getSelectedItems().get(0)));
        }
    }

    /** A MAT file that the engine fails to read gives an error, not an empty list of variables. */
    @Test(expected = IllegalStateException.class)
    public void failedReadIsNoEmptyList() {
        // Every call completes with status 1 and a message through the call's callback, which is
        // cast to CompletionObserver. getVariables is expected to turn that into an
        // IllegalStateException.
        Matlab.setScript(call -> {
            ((CompletionObserver) call.callback).completed(1, "Not a MAT-file");
            return null;
        });
        try {
            MATFileUtils.getVariables(new File("broken.mat"));
        } finally {
            // Removing the script in finally lets later tests get the default engine answers even
            // though the call throws.
            Matlab.setScript(null);
        }
    }
}
