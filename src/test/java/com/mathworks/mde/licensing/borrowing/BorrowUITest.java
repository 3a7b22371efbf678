/*
 * Writes a licence file with one borrowable and one non-borrowable feature into a temporary root,
 * then points the matlabroot property and private preferences at that root. The test drives the
 * borrow window through components it finds by name across all showing windows. It ticks the
 * borrowable row, presses Borrow and reads the message dialog that follows. It then repeats the
 * fetch and return through a BorrowManagerImpl built on the same root. installLicences has to run
 * before the window opens, because both the window and the manager read this root.
 */
package com.mathworks.mde.licensing.borrowing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.mathworks.jmi.Support;
import com.mathworks.mde.MdeTestSupport;
import com.mathworks.mde.licensing.borrowing.model.BorrowManagerImpl;
import com.mathworks.mde.licensing.borrowing.model.Feature;
import com.mathworks.mde.licensing.borrowing.view.FailedFeature;
import com.mathworks.services.Prefs;

import java.awt.Frame;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.Test;

/** The borrow window as the engine opens it, on an installation with one borrowable and one fixed licence. */
public class BorrowUITest {

    /**
     * Temporary installation root, set once in installLicences and used again by the test to build
     * a manager on the same licence file.
     */
    private static File sRoot;

    @BeforeClass
    public static void installLicences() throws Exception {
        sRoot = Files.createTempDirectory("borrow-root").toFile();
        File licenses = new File(sRoot, "licenses");
        licenses.mkdirs();
        // Only the first INCREMENT entry carries BORROW=720, so exactly one of the two features
        // can be borrowed; the test tells the table rows apart by that split.
        Files.write(new File(licenses, "license.lic").toPath(), String.join("\n",
            "SERVER licsrv 0123456789AB 27000",
            "INCREMENT MATLAB MLM 99 01-jan-2030 5 BORROW=720 \\",
            "    SIGN=0",
            "INCREMENT Fixed_Feature MLM 99 01-jan-2030 5 SIGN=0").getBytes());
        // The root property and the private preferences are set here, before BorrowUI is first
        // used in the test.
        System.setProperty("matlabroot", sRoot.getPath());
        MdeTestSupport.usePrivatePreferences();
        Prefs.setBooleanPref("com.mathworks.mde.licensing.borrowing.BorrowUI.enabled", true);
    }

    /**
     * Searches every showing window and returns the window itself when its name matches, otherwise
     * the first descendant that MdeTestSupport.named finds. Hidden windows are skipped, and null
     * means nothing showing has the name. The cast is unchecked, so a wrong expected type only
     * fails at the caller's assignment.
     */
    private static <T extends java.awt.Component> T inWindows(String name) {
        for (Window w : Window.getWindows()) {
            if (w.isShowing() && name.equals(w.getName())) {
                @SuppressWarnings("unchecked") T t = (T) w;
                return t;
            }
            T found = w.isShowing() ? MdeTestSupport.named(w, name) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Returns the message of the first showing dialog that holds a JOptionPane and disposes that
     * dialog so it stays out of later steps. Returns null when no such dialog is showing.
     */
    private static String shownMessage() {
        for (Window w : Window.getWindows()) {
            if (w instanceof JDialog && w.isShowing()) {
                JOptionPane pane = find((JDialog) w);
                if (pane != null) {
                    w.dispose();
                    return String.valueOf(pane.getMessage());
                }
            }
        }
        return null;
    }

    /**
     * Depth-first search of the container tree; the first JOptionPane in component order wins, and
     * null means none.
     */
    private static JOptionPane find(java.awt.Container root) {
        for (java.awt.Component c : root.getComponents()) {
            JOptionPane found = c instanceof JOptionPane ? (JOptionPane) c : c instanceof java.awt.Container ? find((java.awt.Container) c) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void borrowingAndReturningAreRefusedAndTheFailuresListed() throws Exception {
        BorrowUI.getInstance().showGUI();
        // settle runs before the lookups so the window is showing when it is searched for by name.
        MdeTestSupport.settle();
        Frame window = inWindows("MainDialog");
        assertNotNull(window);

        AbstractButton byProduct = inWindows("BorrowFeatureRadioButton");
        SwingUtilities.invokeAndWait(byProduct::doClick);
        JTable table = inWindows("BorrowTable");
        AbstractButton borrow = inWindows("BorrowButton");
        // Row order is not fixed, so the borrowable row is found by the feature name in column 1.
        // If row 0 holds it, matlab is 0 and the fixed feature is row 1; otherwise the reverse.
        // Either way, 1 - matlab picks the other row.
        int matlab = table.getValueAt(0, 1).equals("MATLAB") ? 0 : 1;
        // A licence without BORROW cannot be ticked; ticking the borrowable one enables Borrow.
        assertFalse(table.isCellEditable(1 - matlab, 0));
        assertFalse(borrow.isEnabled());
        // The edit runs on the event thread and is waited for, so the Borrow button has been
        // updated before isEnabled is read.
        SwingUtilities.invokeAndWait(() -> table.setValueAt(Boolean.TRUE, matlab, 0));
        assertTrue(borrow.isEnabled());

        SwingUtilities.invokeAndWait(borrow::doClick);
        MdeTestSupport.settle();
        // The borrow fails against this licence; the dialog text must name the feature with error
        // -1 and say the request is refused.
        String failure = shownMessage();
        assertTrue(failure, failure.contains("MATLAB (error -1)") && failure.contains("refuses"));

        // A separate manager on the same root checks the model directly. fetchBorrowData gets an
        // empty callback, and settle waits for it before the feature list is copied.
        BorrowManagerImpl manager = new BorrowManagerImpl(sRoot.getPath(), Support.arch());
        List<FailedFeature> failures = new ArrayList<FailedFeature>();
        manager.fetchBorrowData(r -> { });
        MdeTestSupport.settle();
        List<Feature> features = new ArrayList<Feature>(manager.getFeatureList());
        // Returning both features fails once per feature, so failures holds two entries and the
        // first carries error -1.
        manager.returnFeatures(features, failures, r -> { });
        MdeTestSupport.settle();
        assertEquals(2, failures.size());
        assertEquals(-1, failures.get(0).getErrorNumber());
    }
}
