/*
 * Checks that BootVerParser reads a version file split by # Section lines, ignoring the header
 * line and the other # line. Section 1 gives the current product version. Sections 2 and 3 list
 * product and bootcode versions paired by position, so 1.0 goes with 1.1 and 2.0 with 1.2. An
 * unknown bootcode version raises an IOException with the exact message shown.
 */
package com.mathworks.toolbox.ecoder.canlib.CanDownload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class BootVerParserTest {

    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    @Test
    public void mapsProductAndBootcodeVersionsBySection() throws Exception {
        File f = dir.newFile("mpc555bootver.txt");
        Files.writeString(f.toPath(), "header line\n# Section 1\n2.0\n# Section 2\n1.0\n# a comment\n2.0\n"
                                      + "# Section 3\n1.1\n1.2\n");
        BootVerParser parser = new BootVerParser(f);
        assertEquals("2.0", parser.getCurrentProductVersion());
        assertEquals("1.2", parser.prod2boot("2.0"));
        assertEquals("1.0", parser.boot2prod("1.1"));
        try {
            parser.boot2prod("9.9");
            fail();
        } catch (IOException e) {
            assertEquals("Bootcode version not in list of known versions: 9.9", e.getMessage());
        }
    }
}
