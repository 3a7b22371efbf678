/*
 * Tests that files are imported into a DocBook document in each import mode, and that marked
 * external files are merged into a page. The first test imports one temporary text file and one
 * XML file in every mode against the same document. It checks the node count or node name that
 * each mode returns, then builds a figure with a title. The second test writes pages whose import
 * markers come from importExternalFile. It expects scanDocumentForImports to rewrite each page in
 * place and leave a backup.
 */
package com.mathworks.toolbox.rptgencore.docbook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.Test;
import org.w3c.dom.DocumentFragment;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class FileImporterTest {

    @Test
    public void newDocumentImportsEachTypeAndMakesAGraphic() throws Exception {
        Path text = Files.createTempFile("import", ".txt");
        // Three non-empty lines, with an empty row between the second and third; the counts below
        // expect three paragraphs for PARA_LB (one per line) and two for PARA_EMPTYROW (one per
        // block).
        Files.writeString(text, "first line\nsecond line\n\nthird  para\n");
        Path xml = Files.createTempFile("import", ".xml");
        Files.writeString(xml, "<para>from docbook</para>");

        DocbookDocument doc = new DocbookDocument("article");
        DocbookDocument.setTitle(doc, "Report");
        Element root = doc.getDocumentElement();
        assertEquals("Report", root.getFirstChild().getTextContent());

        assertEquals(4, ((DocumentFragment) FileImporter.importFile(FileImporter.TEXT, text.toString(), doc)).getChildNodes().getLength());
        assertEquals(3, ((DocumentFragment) FileImporter.importFile(FileImporter.PARA_LB, text.toString(), doc)).getChildNodes().getLength());
        assertEquals(2, ((DocumentFragment) FileImporter.importFile(FileImporter.PARA_EMPTYROW, text.toString(), doc)).getChildNodes().getLength());
        assertEquals("literallayout", FileImporter.importFile(FileImporter.HONORSPACES, text.toString(), doc).getNodeName());
        assertEquals("programlisting", FileImporter.importFile(FileImporter.FIXEDWIDTH, text.toString(), doc).getNodeName());
        assertEquals("para", FileImporter.importFile(FileImporter.DOCBOOK, xml.toString(), doc).getNodeName());
        // The double space in "third  para" must survive CODE import.
        assertTrue(FileImporter.importFile(FileImporter.CODE, text.toString(), doc).getTextContent().contains("third  para"));
        // An unrecognised mode name makes importFile return null rather than throw.
        assertEquals(null, FileImporter.importFile("unknown", text.toString(), doc));

        GraphicMaker graphic = new GraphicMaker(doc, "plot.png");
        graphic.setTitle("Figure one");
        Node made = graphic.createGraphic();
        assertEquals("figure", made.getNodeName());
        assertTrue(made.getTextContent().contains("Figure one"));
    }

    @Test
    public void scanMergesMarkedFilesAndKeepsBackup() throws Exception {
        Path part = Files.createTempFile("part", ".html");
        Files.writeString(part, "<b>merged</b>");
        File page = Files.createTempFile("page", ".html").toFile();
        // The marker text that importExternalFile returns is spliced between "before" and "after".
        Files.writeString(page.toPath(), "<p>before" + FileImporter.importExternalFile(part.toString()) + "after</p>\n");

        assertTrue(FileImporter.scanDocumentForImports(page));
        String merged = Files.readString(page.toPath());
        // A space is expected between the surrounding text and the merged content.
        assertTrue(merged, merged.contains("<p>before <b>merged</b>"));
        assertTrue(merged.contains("after</p>"));
        // The backup sits beside the page under its name plus "~" and still holds the unmerged
        // marker.
        assertTrue(Files.readString(new File(page.getPath() + "~").toPath()).contains("-rG-ImPoRt-BeGiN-"));

        // an RTF page names the file in an INCLUDETEXT field, where a Windows path's backslashes are doubled
        File rtf = Files.createTempFile("page", ".rtf").toFile();
        Files.writeString(rtf.toPath(), "{\\rtf1" + FileImporter.importExternalFile("C:\\reports\\part.rtf") + "}\n");
        assertTrue(FileImporter.scanDocumentForImports(rtf));
        // Each Java "\\\\\\\\" here is four backslashes in the file, where the path handed to
        // importExternalFile had one.
        assertTrue(Files.readString(rtf.toPath()).contains("INCLUDETEXT \"C:\\\\\\\\reports\\\\\\\\part.rtf\""));
    }
}
