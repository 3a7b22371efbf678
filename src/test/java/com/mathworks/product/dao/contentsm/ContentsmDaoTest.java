/*
 * Tests that ContentsmDao builds its installed-product list from a MATLAB-style install tree under
 * a FileDaoConfig root. It reads the entries between the BEGIN and END markers of
 * toolbox/local/pathdef.m, then the Contents.m in each listed folder. The expectations show that
 * entries are resolved from either the matlabroot form or the '$toolbox' form. Only folders whose
 * Contents.m names a known product with a version line yield a product.
 */
package com.mathworks.product.dao.contentsm;

import static org.junit.Assert.assertEquals;

import com.mathworks.product.Product;
import com.mathworks.product.dao.config.file.FileDaoConfig;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ContentsmDaoTest {

    /**
     * JUnit gives each test a fresh empty folder as the install root and deletes it afterwards, so
     * files written by one test are never seen by another.
     */
    @Rule
    public TemporaryFolder root = new TemporaryFolder();

    /**
     * Writes UTF-8 text at a path relative to the root, creating any missing parent folders first.
     */
    private void write(String path, String text) throws Exception {
        File f = new File(root.getRoot(), path);
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), text.getBytes("UTF-8"));
    }

    @Test
    public void findsTheProductsThatPathdefListsAndThatAreKnown() throws Exception {
        // Five entries, of which two are expected to yield products: strfun has no Contents.m,
        // nosuch is not a known product, and images has no version line.
        write("toolbox/local/pathdef.m", "function p = pathdef\np = [...\n%%% BEGIN ENTRIES %%%\n"
                + "     matlabroot,'/toolbox/matlab/general:', ...\n"
                + "     matlabroot,'/toolbox/matlab/strfun:', ...\n"
                + "     matlabroot,'/toolbox/signal/signal:', ...\n"
                + "     matlabroot,'/toolbox/nosuch/nosuch:', ...\n"
                + "     matlabroot,'/toolbox/images/images:', ...\n"
                + "%%% END ENTRIES %%%\n     ...\n];\n");
        write("toolbox/matlab/general/Contents.m", "% General purpose commands.\n% MATLAB Version 7.5 (R2007b) 02-Aug-2007\n");
        write("toolbox/signal/signal/Contents.m", "% Signal Processing Toolbox\n% Version 6.8 (R2007b) 7-aug-2007.\n%\n% more\n");
        write("toolbox/nosuch/nosuch/Contents.m", "% No Such Toolbox\n% Version 1.0 (R2007b) 01-Aug-2007\n");
        write("toolbox/images/images/Contents.m", "% Image Processing Toolbox\n% no version here\n");

        List<String> found = new ArrayList<String>();
        // The config is rooted at the temporary folder, so pathdef.m is read from toolbox/local
        // beneath it.
        for (Product p : new ContentsmDao(new FileDaoConfig(root.getRoot().getPath())).getInstalledProducts()) {
            found.add(p.getName() + " " + p.getBitNumber() + " " + p.getVersion() + " " + p.getRelease() + " " + p.getDate());
        }
        List<String> expected = new ArrayList<String>();
        // The name comes out as MATLAB and not as the Contents.m title line, and the list follows
        // pathdef order.
        expected.add("MATLAB 1 7.5 R2007b 02-Aug-2007");
        // The date is normalised: "7-aug-2007." becomes "07-Aug-2007", with the day padded, the
        // month capitalised and the trailing period dropped.
        expected.add("Signal Processing Toolbox 8 6.8 R2007b 07-Aug-2007");
        assertEquals(expected, found);
    }

    @Test
    public void findsTheProductsOfEntriesWrittenWithTheToolboxPlaceholder() throws Exception {
        // The entry uses the '$toolbox' placeholder in place of matlabroot plus '/toolbox'.
        write("toolbox/local/pathdef.m", "function p = pathdef\np = [...\n%%% BEGIN ENTRIES %%%\n"
                + "     '$toolbox/signal/signal:', ...\n"
                + "%%% END ENTRIES %%%\n     ...\n];\n");
        write("toolbox/signal/signal/Contents.m", "% Signal Processing Toolbox\n% Version 6.8 (R2007b) 7-aug-2007.\n");

        List<String> found = new ArrayList<String>();
        for (Product p : new ContentsmDao(new FileDaoConfig(root.getRoot().getPath())).getInstalledProducts()) {
            found.add(p.getName() + " " + p.getVersion());
        }
        assertEquals(java.util.Arrays.asList("Signal Processing Toolbox 6.8"), found);
    }

    @Test
    public void missingPathdefGivesNoProducts() {
        // With no pathdef.m the result is an empty list rather than an exception.
        assertEquals(0, new ContentsmDao(new FileDaoConfig(root.getRoot().getPath())).getInstalledProducts().size());
    }
}
