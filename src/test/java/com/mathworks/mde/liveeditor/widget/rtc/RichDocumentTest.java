/*
 * Builds live scripts in a temporary directory and opens each one in a lightweight browser through
 * RichDocumentFactory. Paragraphs are read and set through the LiveEditorPage found in the
 * browser's component tree, as pairs of kind (text or code) and text. Saving goes through
 * RichDocumentBackingStore for .mlx files and PlainDocumentBackingStore for .m files. Exports go
 * through ExporterFactory, which picks the exporter from the target's file name. Each test makes
 * its own browser and document in the shared directory, using its own file names.
 */
package com.mathworks.mde.liveeditor.widget.rtc;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.mathworks.html.LightweightBrowser;
import com.mathworks.mde.MdeTestSupport;
import com.mathworks.mde.liveeditor.widget.rtc.export.ExporterFactory;
import com.mathworks.mlwidgets.html.LiveEditorPage;
import com.mathworks.services.mlx.MlxFileUtils;

import java.awt.Component;
import java.awt.Container;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * A live script's document on its page (the stand-in of the live editor's web page): made from a file, edited,
 * saved as a live script or as M code, read back, exported.
 */
public class RichDocumentTest {
    /**
     * Shared by all tests; each test uses its own file names so saves and exports do not collide.
     */
    private static File sDir;

    @BeforeClass
    public static void setUp() throws Exception {
        MdeTestSupport.usePrivatePreferences();
        sDir = Files.createTempDirectory("liveeditor").toFile();
    }

    /**
     * Depth-first search of the browser's component tree for the page; returns null if there is
     * none.
     */
    private static LiveEditorPage page(Container root) {
        for (Component c : root.getComponents()) {
            LiveEditorPage found = c instanceof LiveEditorPage ? (LiveEditorPage) c : c instanceof Container ? page((Container) c) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Returns a fresh mutable list on each call, so one copy can go to the page and another serve
     * as the expected value. The ampersand in the last paragraph shows up escaped in the LaTeX
     * export.
     */
    private static List<String[]> typed() {
        return new ArrayList<String[]>(Arrays.asList(new String[] {"text", "Sum of squares"}, new String[] {"code", "x = 1:3;"},
                new String[] {"code", "s = sum(x.^2)"}, new String[] {"text", "Then 14 & done"}));
    }

    /**
     * Checks the count first, then compares kind and text paragraph by paragraph.
     */
    private static void assertSameParagraphs(List<String[]> expected, List<String[]> actual) {
        assertEquals(expected.size(), actual.size());
        for (int i = 0; i < expected.size(); i++) {
            assertArrayEquals(expected.get(i), actual.get(i));
        }
    }

    @Test
    public void typedLiveScriptIsSavedAndComesBackFromItsFile() throws Exception {
        File file = new File(sDir, "squares.mlx");
        MlxFileUtils.createEmptyLiveCodeFile(file);
        LightweightBrowser browser = CachedLightweightBrowserFactory.createLightweightBrowser();
        RichDocument document = RichDocumentFactory.create(browser, file);
        // The paragraphs are set on the page before the save, which reads the content back from
        // the page.
        page((Container) browser.getComponent()).setParagraphs(typed());
        RichDocumentBackingStore.createWithExistentBackingFile(file).save(document);
        document.dispose();
        browser.dispose();

        // A new browser opening the same file must show the same four paragraphs, and the stored
        // code must include the second code line.
        LightweightBrowser again = CachedLightweightBrowserFactory.createLightweightBrowser();
        RichDocumentFactory.create(again, file);
        assertSameParagraphs(typed(), page((Container) again.getComponent()).getParagraphs());
        assertTrue(MlxFileUtils.getCode(file).contains("s = sum(x.^2)"));
    }

    @Test
    public void plainMFileOpensAsLiveCodeAndIsSavedBackAsM() throws Exception {
        File m = new File(sDir, "plain.m");
        Files.write(m.toPath(), "%% Squares\n% of three numbers\nx = 1:3;\ny = x.^2\n".getBytes(StandardCharsets.UTF_8));
        LightweightBrowser browser = CachedLightweightBrowserFactory.createLightweightBrowser();
        RichDocument document = RichDocumentFactory.create(browser, m);
        // The section header and the comment line become text paragraphs without their percent
        // signs; the two statements become code paragraphs.
        assertSameParagraphs(Arrays.asList(new String[] {"text", "Squares"}, new String[] {"text", "of three numbers"},
                new String[] {"code", "x = 1:3;"}, new String[] {"code", "y = x.^2"}), page((Container) browser.getComponent()).getParagraphs());

        File back = new File(sDir, "back.m");
        // A store with no backing file is given a new path and writes the document there as M
        // code; the header's %% comes back as a single %.
        PlainDocumentBackingStore store = PlainDocumentBackingStore.createWithNoBackingFile();
        store.setFile(back);
        store.save(document);
        assertEquals("% Squares\n% of three numbers\nx = 1:3;\ny = x.^2\n", new String(Files.readAllBytes(back.toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void aPlainFileSaveThatGetsNoContentIsNotDone() throws Exception {
        File m = new File(sDir, "unanswered.m");
        Files.write(m.toPath(), "x = 1;\n".getBytes(StandardCharsets.UTF_8));
        LightweightBrowser browser = CachedLightweightBrowserFactory.createLightweightBrowser();
        RichDocument document = RichDocumentFactory.create(browser, m);
        // Disposing the browser before the save leaves nothing to answer the document's request
        // for its content.
        browser.dispose();
        long wait = RichDocument.getCommunicationWaitTime();
        // The wait is cut to 1 so the unanswered request ends quickly; finally restores the old
        // value for later tests.
        RichDocument.setCommunicationWaitTime(1);
        try {
            // negotiateSave must return false when no content arrives, so nothing is written.
            assertFalse(PlainDocumentBackingStore.createWithExistentBackingFile(m).negotiateSave(document, null));
        } finally {
            RichDocument.setCommunicationWaitTime(wait);
        }
    }

    @Test
    public void exportedToHtmlLaTeXPdfAndM() throws Exception {
        LightweightBrowser browser = CachedLightweightBrowserFactory.createLightweightBrowser();
        File file = new File(sDir, "export.mlx");
        MlxFileUtils.createEmptyLiveCodeFile(file);
        RichDocument document = RichDocumentFactory.create(browser, file);
        page((Container) browser.getComponent()).setParagraphs(typed());
        // Each exporter is chosen by the target's extension, and every output file must be
        // non-empty.
        for (String name : new String[] {"out.html", "out.tex", "out.pdf", "out.m"}) {
            File target = new File(sDir, name);
            ExporterFactory.getExporter(target).export(document, target);
            assertTrue(name, target.length() > 0);
        }
        String html = new String(Files.readAllBytes(new File(sDir, "out.html").toPath()), StandardCharsets.UTF_8);
        // HTML keeps the two consecutive code lines in one pre block.
        assertTrue(html.contains("<pre class=\"code\">x = 1:3;\ns = sum(x.^2)</pre>") && html.contains("R2016a"));
        String tex = new String(Files.readAllBytes(new File(sDir, "out.tex").toPath()), StandardCharsets.UTF_8);
        // LaTeX escapes the ampersand as \& and puts a style file and an images directory beside
        // the output.
        assertTrue(tex.contains("\\begin{matlabcode}\nx = 1:3;") && tex.contains("Then 14 \\& done"));
        assertTrue(new File(sDir, "matlab.sty").isFile());
        assertTrue(new File(sDir, "out_images").isDirectory());
        byte[] pdf = Files.readAllBytes(new File(sDir, "out.pdf").toPath());
        assertEquals("%PDF", new String(pdf, 0, 4, StandardCharsets.US_ASCII));
        // The M export turns text paragraphs into comment lines and keeps code lines unchanged.
        assertEquals("% Sum of squares\nx = 1:3;\ns = sum(x.^2)\n% Then 14 & done\n",
                new String(Files.readAllBytes(new File(sDir, "out.m").toPath()), StandardCharsets.UTF_8));
        // An upper-case extension still picks the LaTeX exporter, and the images directory follows
        // the base name.
        File upper = new File(sDir, "UPPER.TEX");
        ExporterFactory.getExporter(upper).export(document, upper);
        assertTrue(upper.isFile() && new File(sDir, "UPPER_images").isDirectory());
    }

    @Test
    public void aFunctionIsNotSavedAsALiveScript() throws Exception {
        File file = new File(sDir, "fun.mlx");
        MlxFileUtils.createEmptyLiveCodeFile(file);
        long before = file.length();
        LightweightBrowser browser = CachedLightweightBrowserFactory.createLightweightBrowser();
        RichDocument document = RichDocumentFactory.create(browser, file);
        page((Container) browser.getComponent()).setParagraphs(Arrays.asList(new String[] {"code", "function y = f(x)"},
                new String[] {"code", "y = 2*x;"}, new String[] {"code", "end"}));
        // The save blocks on a dialog, so a second thread presses its OK button; the test joins
        // that thread after save returns.
        Thread press = new Thread(() -> {
            try {
                MdeTestSupport.pressDialogButton("OK");
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        press.start();
        RichDocumentBackingStore.createWithExistentBackingFile(file).save(document);
        press.join();
        // The save is refused: the file keeps its original length and its code holds no function
        // definition.
        assertEquals(before, file.length());
        assertFalse(MlxFileUtils.getCode(file).contains("function"));
    }
}
