/*
 * Builds two lookups over every ProductIdentifier constant, one keyed by display name and one by
 * bit number, filled once by the factory.
 */
package com.mathworks.product.util;

import java.util.HashMap;
import java.util.Map;

/**
 * Lookup of the product identifiers by display name and by bit number.
 */
final class ProductIdentifierMap {

    private final Map<String, ProductIdentifier> byName = new HashMap<String, ProductIdentifier>();
    private final Map<Integer, ProductIdentifier> byBitNum = new HashMap<Integer, ProductIdentifier>();

    private ProductIdentifierMap() {
    }

    /**
     * Constants are put in declaration order, so when two share a name or a bit number the later
     * one wins.
     */
    static ProductIdentifierMap createProductIdentifierMap() {
        final ProductIdentifierMap map = new ProductIdentifierMap();
        for (final ProductIdentifier pi : ProductIdentifier.values()) {
            map.byName.put(pi.getName(), pi);
            map.byBitNum.put(pi.getBitNum(), pi);
        }
        return map;
    }

    ProductIdentifier get(final String name) {
        return byName.get(name);
    }

    /**
     * The int is boxed to match the Integer keys; an unknown name or number gives null.
     */
    ProductIdentifier get(final int bitNum) {
        return byBitNum.get(bitNum);
    }
}
