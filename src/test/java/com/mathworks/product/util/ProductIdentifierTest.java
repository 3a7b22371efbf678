/*
 * Checks ProductIdentifier lookups, both by product name and by bit number, including the null
 * returned for an unknown key.
 */
package com.mathworks.product.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class ProductIdentifierTest {

    @Test
    public void looksUpByNameAndByBitNumber() {
        assertEquals(ProductIdentifier.IMAGE_TOOLBOX, ProductIdentifier.get("Image Processing Toolbox"));
        assertEquals(ProductIdentifier.SIMULINK, ProductIdentifier.get(2));
        assertEquals("Stateflow Coder", ProductIdentifier.get(39).getName());
        // An unknown name and an unused number both give null rather than throwing.
        assertNull(ProductIdentifier.get("No Such Toolbox"));
        assertNull(ProductIdentifier.get(999));
    }
}
