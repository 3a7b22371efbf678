/*
 * Covers two paths. In the first, paragraphs are set on the page inside a browser, saved through
 * the backing store, and read back both as text and as paragraphs from a second browser. In the
 * second, the feedback dialog's send button needs a subject before it hands one batch to the
 * usage-data client, which keeps each batch it refused. The all() helper collects components of a
 * type, so the page, fields and buttons can be reached.
 */
package com.mathworks.mde.richeditor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.mathworks.html.LightweightBrowser;
import com.mathworks.mde.MdeTestSupport;
import com.mathworks.mde.richeditor.widget.FeedbackDialog;
import com.mathworks.mde.richeditor.widget.rtc.CachedLightweightBrowserFactory;
import com.mathworks.mde.richeditor.widget.rtc.RichDocument;
import com.mathworks.mde.richeditor.widget.rtc.RichDocumentBackingStore;
import com.mathworks.mde.richeditor.widget.rtc.RichDocumentFactory;
import com.mathworks.mlwidgets.html.LiveEditorPage;
import com.mathworks.mwswing.MJButton;
import com.mathworks.services.mlx.MlxFileUtils;
import com.mathworks.webservices.udc.client.UDCClientImpl;

import java.awt.Component;
import java.awt.Container;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.junit.Test;

/** The rich editor's document on its page: a new live script typed, saved and opened again; its feedback dialog. */
public class RichEditorTest {

    /**
     * Pre-order, depth-first: a component is added before its children, so index 0 is the first
     * match in component order.
     */
    private static <T extends Component> List<T> all(Container root, Class<T> type) {
        List<T> found = new ArrayList<T>();
        for (Component c : root.getComponents()) {
            if (type.isInstance(c)) {
                found.add(type.cast(c));
            }
            if (c instanceof Container) {
                found.addAll(all((Container) c, type));
            }
        }
        return found;
    }

    @Test
    public void newLiveScriptIsSavedAndOpensAgain() throws Exception {
        MdeTestSupport.usePrivatePreferences();
        File file = new File(Files.createTempDirectory("richeditor").toFile(), "levels.mlx");
        // The backing store is created with an existing backing file, so the file is first written
        // as an empty live script.
        MlxFileUtils.createEmptyLiveCodeFile(file);
        LightweightBrowser browser = CachedLightweightBrowserFactory.createLightweightBrowser();
        RichDocument document = RichDocumentFactory.create(browser, file);
        // Each paragraph is a {kind, text} pair: one text paragraph and then one code paragraph.
        List<String[]> typed = Arrays.asList(new String[] {"text", "Levels"}, new String[] {"code", "h = [1 2 3];"});
        all((Container) browser.getComponent(), LiveEditorPage.class).get(0).setParagraphs(typed);
        RichDocumentBackingStore.createWithExistentBackingFile(file).save(document);
        // Both are disposed before the reopen, so the second read uses only a new browser and the
        // saved file.
        document.dispose();
        browser.dispose();

        LightweightBrowser again = CachedLightweightBrowserFactory.createLightweightBrowser();
        RichDocument opened = RichDocumentFactory.create(again, file);
        // In "m" form the text paragraph becomes the comment "% Levels", the code line stays as
        // typed, and each line ends with a newline.
        assertEquals("% Levels\nh = [1 2 3];\n", opened.getContent("m"));
        List<String[]> shown = all((Container) again.getComponent(), LiveEditorPage.class).get(0).getParagraphs();
        // Only the code paragraph is compared.
        assertArrayEquals(typed.get(1), shown.get(1));
    }

    @Test
    public void feedbackGoesToTheUsageDataStandInWhichAcceptsNothing() throws Exception {
        MdeTestSupport.usePrivatePreferences();
        FeedbackDialog[] dialog = new FeedbackDialog[1];
        SwingUtilities.invokeAndWait(() -> {
            dialog[0] = new FeedbackDialog("Feedback", "Your feedback:", Arrays.asList("Evaluation", "Other"));
            dialog[0].setVisible(true);
        });
        List<JTextComponent> fields = all(dialog[0].getContentPane(), JTextComponent.class);
        AbstractButton send = all(dialog[0].getContentPane(), MJButton.class).get(0);

        // Without a subject the dialog asks for one and sends nothing.
        Exception[] noDialog = new Exception[1];
        // doClick inside invokeAndWait is held up by the modal message that asks for a subject.
        // This thread presses its OK to release it, and keeps any exception for the check after
        // join.
        Thread press = new Thread(() -> {
            try {
                MdeTestSupport.pressDialogButton("OK");
            } catch (Exception e) {
                noDialog[0] = e;
            }
        });
        press.start();
        SwingUtilities.invokeAndWait(() -> {
            // By component order, field 1 takes the feedback text and field 0 the subject.
            fields.get(1).setText("Outputs are slow");
            send.doClick();
        });
        press.join();
        assertEquals(null, noDialog[0]);
        // With no subject, nothing is sent.
        assertTrue(UDCClientImpl.refused().isEmpty());

        SwingUtilities.invokeAndWait(() -> {
            fields.get(0).setText("Speed");
            send.doClick();
        });
        // With the subject set, exactly one batch is refused. It starts with the name, version and
        // target, and carries the subject, the feedback and the first topic.
        assertEquals(1, UDCClientImpl.refused().size());
        String batch = UDCClientImpl.refused().get(0);
        assertTrue(batch, batch.startsWith("RICH_CODE_BETA 1.0 to http://127.0.0.1/udc: "));
        assertTrue(batch.contains("subject=Speed") && batch.contains("feedback=Outputs are slow") && batch.contains("topic=Evaluation"));
    }
}
