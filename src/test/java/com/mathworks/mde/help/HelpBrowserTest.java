/*
 * Checks the help browsers launched from a desktop started once with private preferences. One test
 * walks the documentation browser from its home to topics reached by a Help menu item and by a
 * map-file topic, then steps back and forward on the active tab's HTML panel. The others open the
 * classic browser through showDemos and use either its contents tree and search field, or a demo
 * whose command is read from the engine's recorded calls. The current location is always read on
 * the event thread, and each step is awaited with until because pages finish loading after the
 * call returns.
 */
package com.mathworks.mde.help;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.mathworks.jmi.Matlab;
import com.mathworks.mde.MdeTestSupport;
import com.mathworks.mde.desk.MLDesktop;
import com.mathworks.mlservices.MLHelpServices;
import com.mathworks.mlwidgets.html.MJHtmlPanel;

import java.util.concurrent.atomic.AtomicReference;

import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.MenuElement;
import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The help browsers started from the desktop: the documentation home and topics of the Help menu (each with its
 * page) with back and forward, the classic browser's contents, search and search history, and its demos.
 */
public class HelpBrowserTest {

    @BeforeClass
    public static void startDesktop() throws Exception {
        MdeTestSupport.usePrivatePreferences();
        MLDesktop.getInstance().initMainFrame(false, true, false);
    }

    /**
     * Reads the location on the event thread, where the browser updates it. String.valueOf turns a
     * null into "null", so an endsWith check just fails and is retried.
     */
    private static String location() throws Exception {
        AtomicReference<String> location = new AtomicReference<String>();
        SwingUtilities.invokeAndWait(() -> location.set(MLHelpServices.getCurrentLocation()));
        return String.valueOf(location.get());
    }

    @Test
    public void homeThenTopicWithBackAndForward() throws Exception {
        // A null product asks for the documentation home, which the next wait expects to be
        // documentation-center.html.
        SwingUtilities.invokeAndWait(() -> MLHelpServices.showProductPage(null));
        MdeTestSupport.until(() -> location().endsWith("/documentation-center.html"));
        // The Command Window is shown first, and the wait polls the menu bar until its Help item
        // appears.
        SwingUtilities.invokeAndWait(MLDesktop.getInstance()::showCommandWindow);
        MdeTestSupport.until(() -> menuItem(MLDesktop.getInstance().getMainFrame().getJMenuBar(), "Using the Command Window") != null);
        SwingUtilities.invokeAndWait(() -> menuItem(MLDesktop.getInstance().getMainFrame().getJMenuBar(), "Using the Command Window").doClick());
        MdeTestSupport.until(() -> location().endsWith("/matlab/command_window.html"));
        SwingUtilities.invokeAndWait(() -> MLHelpServices.displayTopic(MLHelpServices.getMapfileName("matlab", "matlab_env"), "matlabenvironment_desktop"));
        MdeTestSupport.until(() -> location().endsWith("/matlab/desktop.html"));
        MJHtmlPanel page = MdeTestSupport.named(MLHelpBrowserActiveTab.getActiveHelpBrowserTab(), "MJHtmlPanel");
        // The next page is derived from the current one by swapping desktop.html for
        // getting_started.html in the same folder, so back has a page to return to.
        String next = location().replace("desktop.html", "getting_started.html");
        SwingUtilities.invokeAndWait(() -> page.setCurrentLocation(next));
        SwingUtilities.invokeAndWait(page::goBack);
        MdeTestSupport.until(() -> location().endsWith("/matlab/desktop.html"));
        SwingUtilities.invokeAndWait(page::goForward);
        MdeTestSupport.until(() -> location().endsWith("/matlab/getting_started.html"));
    }

    /**
     * Depth-first search of a menu tree by item text. An element that does not match is searched
     * through its own subelements, and null means no item matched anywhere.
     */
    private static JMenuItem menuItem(MenuElement menu, String text) {
        for (MenuElement e : menu.getSubElements()) {
            JMenuItem found = e instanceof JMenuItem && text.equals(((JMenuItem) e).getText()) ? (JMenuItem) e : menuItem(e, text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static JTree contentsTree() {
        return MdeTestSupport.named(HelpBrowser.getInstance(), "Help Contents Tree");
    }

    @Test
    public void classicContentsSearchAndHistory() throws Exception {
        SwingUtilities.invokeAndWait(HelpBrowser::showDemos);
        // Waits for more than two rows so the tree's entries have been added before they are read.
        MdeTestSupport.until(() -> HelpBrowser.getInstance() != null && contentsTree() != null && contentsTree().getRowCount() > 2);
        StringBuilder rows = new StringBuilder();
        // Rows are read on the event thread since the tree changes there; each row's last path
        // component prints as its label.
        SwingUtilities.invokeAndWait(() -> {
            for (int r = 0; r < contentsTree().getRowCount(); r++) {
                rows.append(contentsTree().getPathForRow(r).getLastPathComponent()).append('|');
            }
        });
        assertTrue(rows.toString(), rows.toString().contains("|Getting Started|Using the Desktop|"));

        JTextField field = MdeTestSupport.named(HelpBrowser.getInstance(), "HelpSearchField");
        SwingUtilities.invokeAndWait(() -> {
            field.setText("sine");
            // postActionEvent fires the field's action listeners as pressing Enter would, which
            // starts the search.
            field.postActionEvent();
        });
        MdeTestSupport.until(() -> {
            JList<?> results = MdeTestSupport.named(HelpBrowser.getInstance(), "SearchResultsSimpleList");
            return results != null && results.getModel().getSize() > 0
                && results.getModel().getElementAt(0).toString().startsWith("sin - Sine of the argument");
        });
        SwingUtilities.invokeAndWait(() -> {
            field.setText("xyzzy");
            field.postActionEvent();
        });
        MdeTestSupport.until(() -> {
            JEditorPane message = MdeTestSupport.named(HelpBrowser.getInstance(), "HelpSearchMessageLabel");
            return message != null && message.getText().contains("No matches found.");
        });
        MdeTestSupport.pageShowing("spelling");
        // An empty event-thread task lets the events already queued run before the topic label is
        // read.
        SwingUtilities.invokeAndWait(() -> { });
        assertEquals("", ((JLabel) MdeTestSupport.named(HelpBrowser.getInstance(), "HelpTopic")).getText());
        HelpNavigator navigator = MdeTestSupport.named(HelpBrowser.getInstance(), "Help Navigator");
        MdeTestSupport.until(() -> navigator.getSearchHistory().contains("xyzzy"));
        // Most recent first: xyzzy, searched last, comes before sine.
        assertEquals("[xyzzy, sine]", navigator.getSearchHistory().subList(0, 2).toString());

        // A bracket in a search word is plain text, also where the results mark the words found.
        SwingUtilities.invokeAndWait(() -> {
            // sin(X has an unmatched bracket. Expecting the same first result as for sine shows
            // the bracket did not stop the match.
            field.setText("sin(X");
            field.postActionEvent();
        });
        MdeTestSupport.until(() -> {
            JList<?> results = MdeTestSupport.named(HelpBrowser.getInstance(), "SearchResultsSimpleList");
            return results != null && results.getModel().getSize() > 0
                && results.getModel().getElementAt(0).toString().startsWith("sin - Sine of the argument");
        });
    }

    @Test
    public void aDemoSendsItsRunCommandToTheEngine() throws Exception {
        SwingUtilities.invokeAndWait(HelpBrowser::showDemos);
        MdeTestSupport.until(() -> HelpBrowser.getInstance() != null && contentsTree() != null && contentsTree().getRowCount() > 2);
        // Calls are cleared so the later check sees only the demo's run command.
        Matlab.clearCalls();
        // The tree is expanded and selected on the event thread, where its listeners change it too.
        MdeTestSupport.until(() -> {
            java.util.concurrent.atomic.AtomicBoolean selected = new java.util.concurrent.atomic.AtomicBoolean();
            SwingUtilities.invokeAndWait(() -> {
                JTree tree = contentsTree();
                for (int r = 0; r < tree.getRowCount(); r++) {
                    // Demos and Graphics are expanded on the way down so the Bouncing Ball row
                    // appears. The loop rereads getRowCount, so rows added by an expansion are
                    // visited in the same pass.
                    if (tree.getPathForRow(r).getLastPathComponent().toString().matches("Demos|Graphics")) {
                        tree.expandRow(r);
                    }
                    if (tree.getPathForRow(r).getLastPathComponent().toString().equals("Bouncing Ball")) {
                        // Selecting the row sends the demo's command; return ends the task as soon
                        // as it is selected.
                        tree.setSelectionRow(r);
                        selected.set(true);
                        return;
                    }
                }
            });
            return selected.get();
        });
        // Lets the engine finish queued work before the recorded calls are read.
        Matlab.waitForEngine();
        MdeTestSupport.until(() -> Matlab.calls().toString().contains("demowin [bounce, Engine, Bouncing Ball"));
    }
}
