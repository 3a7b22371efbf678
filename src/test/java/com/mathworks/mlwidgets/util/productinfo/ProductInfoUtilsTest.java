/*
 * Writes one product's info.xml under a temporary root, points the utilities at that root, and
 * checks the product and start-menu items read from it. It also checks that the registered info
 * listener gets the same array. The listener is registered and the root set before
 * getAllProductsInfo is called. The name, category and icon lookups that follow depend on that
 * same scan.
 */
package com.mathworks.mlwidgets.util.productinfo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ProductInfoUtilsTest {

    @Rule
    public TemporaryFolder root = new TemporaryFolder();

    @Test
    public void readsTheStartMenuEntriesOfEachProduct() throws Exception {
        File info = new File(root.getRoot(), "toolbox/signal/info.xml");
        info.getParentFile().mkdirs();
        Files.write(info.toPath(), ("<productinfo><name>Signal Processing</name><type>toolbox</type>"
                + "<icon>signal.gif</icon><help_location>signal</help_location><list>"
                + "<listitem><label>Filter Design</label><callback>fdatool</callback><icon>fda.gif</icon>"
                + "<dependency>MATLAB</dependency><unsupported-platform>pc</unsupported-platform></listitem>"
                + "<listitem><label>Broken</label></listitem>"
                + "</list></productinfo>").getBytes("UTF-8"));
        // Holder that lets the listener lambda record the array it was given.
        final Product[][] told = new Product[1][];
        ProductInfoUtils.registerInfoListener(products -> told[0] = products);
        ProductInfoUtils.setStandaloneMatlabRoot(root.getRoot().getPath());

        Product[] products = ProductInfoUtils.getAllProductsInfo();
        assertEquals(1, products.length);
        assertArrayEquals(products, told[0]);
        Product signal = products[0];
        assertEquals("Signal Processing", signal.getName());
        assertEquals("toolbox", signal.getCategory());
        ProductItem[] items = signal.getItems();
        assertEquals(2, items.length);
        assertEquals("Filter Design", items[0].getLabel());
        assertEquals("fdatool", items[0].getCallback());
        // Icon file names in info.xml are resolved against the folder holding that file.
        assertEquals(new File(info.getParentFile(), "fda.gif").getPath(), items[0].getIconLocation());
        assertArrayEquals(new String[] {"MATLAB"}, items[0].getDependencies());
        assertArrayEquals(new String[] {"pc"}, items[0].getUnsupportedPlatforms());
        // The item array keeps one place per listitem, but an entry without a callback is null
        // there.
        assertNull("an item without a callback is left out", items[1]);

        // The product-name check ignores case.
        assertTrue(ProductInfoUtils.isProductInstalled("signal processing"));
        assertFalse(ProductInfoUtils.isProductInstalled("simulink"));
        assertTrue(ProductInfoUtils.areaContainsProducts("toolbox"));
        assertFalse(ProductInfoUtils.areaContainsProducts("blockset"));
        assertEquals(new File(info.getParentFile(), "signal.gif").getPath(), ProductInfoUtils.getIconLocationForCategory("toolbox"));
    }
}
