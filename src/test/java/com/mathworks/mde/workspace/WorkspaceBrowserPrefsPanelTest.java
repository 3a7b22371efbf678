/*
 * Seeds the workspace statistics preferences, changes both controls on a new preference panel,
 * commits, and reads the stored values back.
 */
package com.mathworks.mde.workspace;

import static org.junit.Assert.assertEquals;

import com.mathworks.mde.MdeTestSupport;
import com.mathworks.mlwidgets.workspace.WorkspacePrefs;

import java.awt.Container;

import javax.swing.JRadioButton;
import javax.swing.JSpinner;
import javax.swing.SwingUtilities;

import org.junit.Test;

/** The Workspace statistics preference panel: the chosen values are stored when the panel is committed. */
public class WorkspaceBrowserPrefsPanelTest {

    @Test
    public void committedStatisticsChoicesAreStored() throws Exception {
        // Seeds the opposite values, NaNs used and a 500000 limit, so the assertions can only pass
        // if the commit wrote the new ones.
        WorkspacePrefs.setUseNaNsForStatCalculations(true);
        WorkspacePrefs.setStatCalculationsNumelLimit(500000);
        SwingUtilities.invokeAndWait(() -> {
            Container panel = WorkspaceBrowserPrefsPanel.createPrefsPanel();
            JRadioButton ignoreNaNs = MdeTestSupport.named(panel, "DontUseNaNsButton");
            JSpinner limit = MdeTestSupport.named(panel, "SessionSizeSpinner");
            ignoreNaNs.setSelected(true);
            limit.setValue(1000);
            WorkspaceBrowserPrefsPanel.commitPrefsChanges(true);
        });
        assertEquals(false, WorkspacePrefs.getUseNaNsForStatCalculations());
        // The stored limit is compared as a boxed Integer against the 1000 set on the spinner.
        assertEquals(Integer.valueOf(1000), WorkspacePrefs.getStatCalculationsNumelLimit());
    }
}
