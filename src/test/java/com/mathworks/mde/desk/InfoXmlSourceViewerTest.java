/*
 * Drives the info-file viewer end to end. It writes info.xml files under a temporary root, points
 * the product-info utilities at that root, opens the viewer on the event thread and reads its
 * table. Next it adds a file and presses the refresh button, then dispatches a header click to
 * check that sorting repaints the table. Finally it closes the viewer and reparses the products,
 * checking that the closed viewer's table no longer follows product changes. The infoFile and find
 * helpers supply the files and the named components each step needs.
 */
package com.mathworks.mde.desk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.mathworks.mlwidgets.util.productinfo.ProductInfoUtils;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Files;

import javax.swing.AbstractButton;
import javax.swing.JTable;
import javax.swing.RepaintManager;
import javax.swing.SwingUtilities;

import org.junit.Test;

/** The info-file viewer as the Start menu's callback opens it: it lists the info files, refreshes, and closes. */
public class InfoXmlSourceViewerTest {

    /**
     * Writes a minimal info.xml under root/toolbox/folder holding only a name and the toolbox
     * type, creating the folders first; the returned file's path is what the viewer's second
     * column must show for that row.
     */
    private static File infoFile(File root, String folder, String name) throws Exception {
        File dir = new File(root, "toolbox/" + folder);
        dir.mkdirs();
        File file = new File(dir, "info.xml");
        Files.write(file.toPath(), ("<productinfo><name>" + name + "</name><type>toolbox</type></productinfo>").getBytes("UTF-8"));
        return file;
    }

    /**
     * Depth-first search for the first component of the given type, also matching its name unless
     * name is null; returns null when nothing matches, so a missing component shows up at the
     * caller's first use of the result.
     */
    private static <T> T find(Container root, Class<T> type, String name) {
        for (Component c : root.getComponents()) {
            if (type.isInstance(c) && (name == null || name.equals(c.getName()))) {
                return type.cast(c);
            }
            if (c instanceof Container) {
                T found = find((Container) c, type, name);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void listsRefreshesAndStopsListeningWhenClosed() throws Exception {
        File root = Files.createTempDirectory("mlroot").toFile();
        File signal = infoFile(root, "signal", "Signal Processing");
        // Set before the viewer opens, so its first listing comes from the temporary root holding
        // only the signal file.
        ProductInfoUtils.setStandaloneMatlabRoot(root.getPath());

        SwingUtilities.invokeAndWait(() -> InfoXmlSourceViewer.invoke());
        // The last visible frame named XmlSrcViewer is kept; if none is open, viewer stays null
        // and the table lookup fails.
        Frame viewer = null;
        for (Frame f : Frame.getFrames()) {
            if ("XmlSrcViewer".equals(f.getName()) && f.isVisible()) {
                viewer = f;
            }
        }
        final JTable table = find(viewer, JTable.class, "XmlSourceTable");
        assertEquals(1, table.getRowCount());
        assertEquals("Signal Processing", table.getValueAt(0, 0));
        assertEquals(signal.getPath(), table.getValueAt(0, 1));

        infoFile(root, "stats", "Statistics");
        final Frame shown = viewer;
        SwingUtilities.invokeAndWait(() -> find(shown, AbstractButton.class, "refresh button").doClick());
        // An empty task queued behind the click waits out any work the refresh posted to the event
        // queue before the row count is read.
        SwingUtilities.invokeAndWait(() -> { });
        assertEquals(2, table.getRowCount());

        // a click on a column header sorts the rows, and the table is repainted in the new order
        boolean[] repainted = new boolean[1];
        SwingUtilities.invokeAndWait(() -> {
            // Marking the table clean first means any dirty region found afterwards was added by
            // the header click alone.
            RepaintManager.currentManager(table).markCompletelyClean(table);
            // The click at (5, 5) falls inside the first column's header, and all of this runs in
            // one event-thread task so no other repaint can intervene.
            table.getTableHeader().dispatchEvent(new MouseEvent(table.getTableHeader(), MouseEvent.MOUSE_CLICKED,
                System.currentTimeMillis(), 0, 5, 5, 1, false, MouseEvent.BUTTON1));
            repainted[0] = !RepaintManager.currentManager(table).getDirtyRegion(table).isEmpty();
        });
        assertTrue(repainted[0]);

        SwingUtilities.invokeAndWait(() -> find(shown, AbstractButton.class, "close button").doClick());
        assertFalse(viewer.isDisplayable());
        // After the close a third file is added and the products reparsed; the count staying at 2
        // shows the closed viewer stopped listening for product changes.
        infoFile(root, "optim", "Optimization");
        ProductInfoUtils.clearAndReparseProducts();
        SwingUtilities.invokeAndWait(() -> { });
        assertEquals(2, table.getRowCount());
    }
}
