/*
 * Exercises the help viewers on a desktop whose main frame is started once with private
 * preferences. The tests cover context help shown from a map file and topic, the help locator
 * reading the page the doc center invoker last set, a help page's right-click menu, and
 * AddressLocator deciding which locations have an address. Viewers are found by scanning live
 * windows, either by owner or by the name CSH Dialog. Most changes are made on the event thread
 * and then polled for with until.
 */
package com.mathworks.mde.help;

import static com.mathworks.toolbox.nnet.NnetUi.edt;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.mathworks.mde.MdeTestSupport;
import com.mathworks.mde.desk.MLDesktop;
import com.mathworks.mlservices.MLHelpServices;
import com.mathworks.mlwidgets.help.HelpPanel;
import com.mathworks.mlwidgets.html.MJHtmlPanel;
import com.mathworks.mwswing.MJFrame;

import java.awt.Window;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.io.File;

import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JMenuItem;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.MenuSelectionManager;
import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The context-help viewer tied to the window that asks for it, the help locator on the page that the
 * doc center invoker opens, and the locator refusing a page it has no address for.
 */
public class ContextHelpAndLocatorTest {

    @BeforeClass
    public static void startDesktop() throws Exception {
        MdeTestSupport.usePrivatePreferences();
        // Started once for the class; the locator test uses this frame as its parent.
        MLDesktop.getInstance().initMainFrame(false, true, false);
    }

    /**
     * Returns the first visible dialog the owner owns, or null. A closed viewer is no longer
     * visible, so null after the owner closes shows the viewer closed with it.
     */
    private static Window viewerOf(Window owner) {
        for (Window owned : owner.getOwnedWindows()) {
            if (owned instanceof JDialog && owned.isVisible()) {
                return owned;
            }
        }
        return null;
    }

    @Test
    public void contextHelpShowsItsTopicBesideItsOwnerAndClosesWithIt() throws Exception {
        JDialog owner = new JDialog((java.awt.Frame) null, "Owner");
        SwingUtilities.invokeAndWait(() -> {
            owner.setVisible(true);
            // Runs right after the owner is shown, on the same event-thread task, so the viewer
            // has a showing owner to attach to.
            MLHelpServices.cshDisplayTopic(owner, MLHelpServices.getMapfileName("matlab", "matlab_env"), "matlab_env_help_page_location");
        });
        MdeTestSupport.until(() -> viewerOf(owner) != null);
        assertEquals("Getting Started", ((JDialog) viewerOf(owner)).getTitle());
        // A WINDOW_CLOSING event is dispatched, as when the user closes the window, so close
        // handling done by window listeners runs.
        SwingUtilities.invokeAndWait(() -> owner.dispatchEvent(new WindowEvent(owner, WindowEvent.WINDOW_CLOSING)));
        MdeTestSupport.until(() -> viewerOf(owner) == null);
    }

    /**
     * Finds the viewer shown without an owner by its component name.
     */
    private static JDialog viewer() {
        for (Window w : Window.getWindows()) {
            if (w instanceof JDialog && w.isVisible() && "CSH Dialog".equals(w.getName())) {
                return (JDialog) w;
            }
        }
        return null;
    }

    @Test
    public void closedViewerIsEmptyAndATopicNotInTheMapSaysSoUnderTheViewersOwnTitle() throws Exception {
        String map = MLHelpServices.getMapfileName("matlab", "matlab_env");
        SwingUtilities.invokeAndWait(() -> MLHelpServices.cshDisplayTopic(map, "matlab_shortcuts"));
        MdeTestSupport.until(() -> viewer() != null && "Creating Shortcuts".equals(viewer().getTitle()));
        JDialog viewer = viewer();
        SwingUtilities.invokeAndWait(() -> viewer.dispatchEvent(new WindowEvent(viewer, WindowEvent.WINDOW_CLOSING)));
        HelpPanel panel = MdeTestSupport.named(viewer, "CSH Help Panel");
        // Read on the event thread through edt; a closed viewer must not be left showing an error
        // page.
        String closed = edt(() -> panel.getHtmlText());
        assertFalse(closed, closed.contains("cannot be shown"));
        SwingUtilities.invokeAndWait(() -> MLHelpServices.cshDisplayTopic(map, "no_such_topic"));
        MdeTestSupport.until(() -> edt(() -> panel.getHtmlText()).contains("The help topic no_such_topic is not in the help map"));
        // After a missing topic, the title falls back to the viewer's own Help and does not keep
        // Creating Shortcuts.
        MdeTestSupport.until(() -> "Help".equals(viewer.getTitle()));
    }

    @Test
    public void locatorGivesTheAddressesOfThePageTheInvokerOpened() throws Exception {
        // The page file lies in the stub install tree, so the invoker can turn it into a path
        // relative to docroot.
        String page = new File("stubs/matlabroot/help/matlab/getting_started.html").getAbsolutePath();
        SwingUtilities.invokeAndWait(() -> DocCenterBrowserInvoker.getInstance().setCurrentLocation(page));
        MdeTestSupport.until(() -> String.valueOf(MLHelpServices.getCurrentLocation()).endsWith("/matlab/getting_started.html"));
        SwingUtilities.invokeAndWait(() -> HelpLocator.invoke((MJFrame) MLDesktop.getInstance().getMainFrame()));
        JTextField installed = MdeTestSupport.named(HelpLocator.getInstance(), "InstalledTextField");
        JTextField web = MdeTestSupport.named(HelpLocator.getInstance(), "WebTextField");
        // The installed address is a web command on the docroot-relative path, and the web address
        // must point at the local server on any port.
        assertEquals("web(fullfile(docroot, 'matlab/getting_started.html'))", installed.getText());
        assertTrue(web.getText(), web.getText().matches("http://127\\.0\\.0\\.1:\\d+/help/matlab/getting_started\\.html"));
    }

    @Test
    public void aPageTheHelpStartNamesByARelativePathOffersGetPageAddress() throws Exception {
        // The ../matlab step checks that a relative path with a parent segment still resolves to
        // the same page.
        examples.MdeHelp.main(new String[] {"stubs/matlabroot/help/matlab/../matlab/editor.html"});
        MdeTestSupport.until(() -> String.valueOf(MLHelpServices.getCurrentLocation()).endsWith("/matlab/editor.html"));
        MJHtmlPanel page = MdeTestSupport.named(MLHelpBrowserActiveTab.getActiveHelpBrowserTab(), "MJHtmlPanel");
        JEditorPane pane = (JEditorPane) ((JScrollPane) page.getComponent(0)).getViewport().getView();
        // A BUTTON3 press with popupTrigger true at (10, 10) opens the page's context menu.
        SwingUtilities.invokeAndWait(() -> pane.dispatchEvent(new MouseEvent(pane, MouseEvent.MOUSE_PRESSED, 0, 0, 10, 10, 1, true, MouseEvent.BUTTON3)));
        JMenuItem getPageAddress = null;
        // The menu lives in its own popup window, so every window is searched and the first item
        // named get-page-address is kept.
        for (Window w : Window.getWindows()) {
            getPageAddress = getPageAddress != null ? getPageAddress : MdeTestSupport.named(w, "get-page-address");
        }
        // The menu is dismissed before the assert so no popup stays open for later tests.
        SwingUtilities.invokeAndWait(() -> MenuSelectionManager.defaultManager().clearSelectedPath());
        assertTrue(getPageAddress.isEnabled());
    }

    @Test
    public void aPageWithoutAnAddressIsRefused() throws Exception {
        // Built as a file URI of docroot so the checked locations take the form the locator is
        // given. index.html has an address, while nofunc.html and a page on another host do not.
        String root = new File(MLHelpServices.getDocRoot()).toURI().toString();
        assertTrue(new AddressLocator().isValidLocation(root + "matlab/index.html"));
        assertFalse(new AddressLocator().isValidLocation(root + "matlab/nofunc.html"));
        assertFalse(new AddressLocator().isValidLocation("http://www.example.com/other.html"));
    }
}
