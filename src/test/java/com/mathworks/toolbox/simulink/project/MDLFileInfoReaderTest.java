/*
 * Writes model text to temporary .mdl files and reads back four facts from MDLFileInfoReader as
 * one list per file: validity, XML format, library flag and description.
 */
package com.mathworks.toolbox.simulink.project;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;

/** What the file browser learns of model files in the text and the XML format, and of a file that is neither. */
public class MDLFileInfoReaderTest {

    /**
     * Each call makes a new temp file, deleted when the JVM exits, and writes the text as UTF-8
     * before the reader opens it.
     */
    private static MDLFileInfoReader read(String text) throws Exception {
        File file = File.createTempFile("model", ".mdl");
        file.deleteOnExit();
        Files.write(file.toPath(), text.getBytes("UTF-8"));
        return new MDLFileInfoReader(file);
    }

    private static Object info(MDLFileInfoReader reader) {
        return Arrays.asList(reader.isValid(), reader.isXML(), reader.isLibrary(), reader.getDescription());
    }

    @Test
    public void textAndXmlModelsGiveTheirDescriptions() throws Exception {
        // The text description is split over two quoted strings. The reader joins them and turns
        // the escaped \n into a newline.
        assertEquals(Arrays.asList(true, false, false, "A plant\nwith two states"), info(read(
                "# saved model\nModel {\n  Name \"plant\"\n  Description \"A plant\\n\"\n  \"with two states\"\n"
                + "  System {\n    Name \"plant\"\n  }\n}\n")));
        // A Library element makes isLibrary true, and its Description P element gives the text.
        assertEquals(Arrays.asList(true, true, true, "Shared blocks"), info(read(
                "<?xml version=\"1.0\"?>\n<ModelInformation>\n <Library>\n  <P Name=\"Name\">lib</P>\n"
                + "  <P Name=\"Description\">Shared blocks</P>\n  <System/>\n </Library>\n</ModelInformation>\n")));
        // XML without ModelInformation counts as XML but not valid, with a null description.
        assertEquals(Arrays.asList(false, true, false, null), info(read("<?xml version=\"1.0\"?>\n<Figure/>\n")));
    }
}
