/*
 * Tests that ProductDataFileDao reads install/installed_products.txt under its root. Each line has
 * the form bit|name|version|release|date and becomes one Product, in file order. Comment lines and
 * lines that do not split into those fields are skipped.
 */
package com.mathworks.product.dao.productdatafile;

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

public class ProductDataFileDaoTest {

    @Rule
    public TemporaryFolder root = new TemporaryFolder();

    @Test
    public void readsTheInstallersListAndSkipsBadLines() throws Exception {
        File list = new File(root.getRoot(), "install/installed_products.txt");
        list.getParentFile().mkdirs();
        // Four lines in which only the second and fourth are products: a '#' comment and a line
        // without separators are both dropped.
        Files.write(list.toPath(), ("# installed\n1|MATLAB|7.5|R2007b|02-Aug-2007\nnot a product\n"
                + "2|Simulink|7.0|R2007b|03-Aug-2007\n").getBytes("UTF-8"));
        List<String> found = new ArrayList<String>();
        for (Product p : new ProductDataFileDao(new FileDaoConfig(root.getRoot().getPath())).getInstalledProducts()) {
            found.add(p.getBitNumber() + " " + p.getName() + " " + p.getVersion() + " " + p.getRelease() + " " + p.getDate());
        }
        List<String> expected = new ArrayList<String>();
        expected.add("1 MATLAB 7.5 R2007b 02-Aug-2007");
        expected.add("2 Simulink 7.0 R2007b 03-Aug-2007");
        assertEquals(expected, found);
    }
}
