/*
 * Tests the example gallery opened from the desktop's main frame. Class setup builds the main
 * frame, shows the gallery on the event thread, and polls until a component with the viewer's name
 * is found; that viewer is kept in a static shared by all the tests. choose() publishes an event
 * map on the page side of the message service, on a channel carrying the viewer's hashCode. The
 * tests then search the engine calls that Matlab records. One test activates a link in the
 * viewer's HTML pane instead of publishing.
 */
package com.mathworks.mde.examples;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.mathworks.jmi.Matlab;
import com.mathworks.mde.MdeTestSupport;
import com.mathworks.mde.desk.MLDesktop;
import com.mathworks.mlservices.MLHelpServices;

import java.util.HashMap;
import java.util.Map;

import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The example gallery opened from the desktop: an installed example chosen in the page goes to the
 * engine to open; one to download asks for a sign-in, which the sign-in service refuses, so nothing is
 * downloaded. The test publishes what the page's script publishes when an example is chosen.
 */
public class ExampleGalleryTest {
    private static ExampleGalleryViewer sViewer;

    @BeforeClass
    public static void openGallery() throws Exception {
        MdeTestSupport.usePrivatePreferences();
        MLDesktop.getInstance().initMainFrame(false, true, false);
        SwingUtilities.invokeAndWait(MLHelpServices::showExampleGallery);
        // The assignment inside the lambda fills sViewer, and the poll ends once it is non-null.
        MdeTestSupport.until(() -> (sViewer = MdeTestSupport.named(MLDesktop.getInstance().getMainFrame(),
                                                                  ExampleGalleryViewer.EXAMPLE_GALLERY_VIEWER_NAME)) != null);
    }

    private static void choose(String event, String id) {
        Map<String, String> data = new HashMap<String, String>();
        data.put("eventName", event);
        data.put("type", "em");
        data.put("id", id);
        data.put("url", "http://127.0.0.1/examples/" + id + ".zip");
        data.put("mainfile", id + ".m");
        // The channel ends with the viewer's hashCode; the test relies on the viewer listening on
        // that channel.
        com.mathworks.messageservice.MessageServiceFactory.getPageSide().publish("/example/events/" + sViewer.hashCode(), data);
    }

    @Test
    public void installedExampleOpensInTheEngine() throws Exception {
        Matlab.clearCalls();
        choose("open_example", "sinewave");
        // The recorded calls are searched as one string for the open command with the id in
        // quotes.
        MdeTestSupport.until(() -> Matlab.calls().toString().contains("internal.examples.open('sinewave')"));
    }

    /** A click on the page's link of an installed example. */
    @Test
    public void theInstalledExamplesLinkInThePageOpensItInTheEngine() throws Exception {
        // Waits, through pageShowing, for the open command text before the pane is searched for
        // its link.
        MdeTestSupport.pageShowing("internal.examples.open");
        javax.swing.JEditorPane pane = pane(sViewer);
        Matlab.clearCalls();
        // The HTML document is walked on the event thread. Each A element whose text is exactly
        // the title gets an ACTIVATED event with a null URL and its href as the description.
        SwingUtilities.invokeAndWait(() -> {
            javax.swing.text.html.HTMLDocument doc = (javax.swing.text.html.HTMLDocument) pane.getDocument();
            for (javax.swing.text.html.HTMLDocument.Iterator a = doc.getIterator(javax.swing.text.html.HTML.Tag.A); a.isValid(); a.next()) {
                try {
                    if (doc.getText(a.getStartOffset(), a.getEndOffset() - a.getStartOffset()).equals("Plotting a Sine Wave")) {
                        String href = (String) a.getAttributes().getAttribute(javax.swing.text.html.HTML.Attribute.HREF);
                        pane.fireHyperlinkUpdate(new javax.swing.event.HyperlinkEvent(pane, javax.swing.event.HyperlinkEvent.EventType.ACTIVATED, null, href));
                    }
                } catch (javax.swing.text.BadLocationException e) {
                    throw new IllegalStateException(e);
                }
            }
        });
        MdeTestSupport.until(() -> Matlab.calls().toString().contains("internal.examples.open('sinewave')"));
    }

    /**
     * Depth-first search over the component tree that returns the first JEditorPane found, or
     * null.
     */
    private static javax.swing.JEditorPane pane(java.awt.Container c) {
        for (java.awt.Component child : c.getComponents()) {
            javax.swing.JEditorPane found = child instanceof javax.swing.JEditorPane ? (javax.swing.JEditorPane) child
                : child instanceof java.awt.Container ? pane((java.awt.Container) child) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void downloadWaitsForASignInThatIsRefused() throws Exception {
        Matlab.clearCalls();
        choose("download_and_open", "bounce");
        // There is nothing to wait for when no call should happen, so a fixed one-second pause and
        // then waitForEngine let any queued call be recorded before its absence is checked.
        Thread.sleep(1000);
        Matlab.waitForEngine();
        assertFalse(Matlab.calls().toString(), Matlab.calls().toString().contains("downloadandopen"));
        assertTrue(sViewer.isShowing());
    }
}
