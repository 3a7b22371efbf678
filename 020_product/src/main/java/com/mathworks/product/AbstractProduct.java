package com.mathworks.product;

/**
 * Base of the products that the data access objects build; two products are equal when their bit
 * number, name, version, release and date are.
 */
public abstract class AbstractProduct implements Product {

    public boolean equals(final Object other) {
        if (!(other instanceof Product)) {
            return false;
        }
        final Product p = (Product) other;
        return same(getBitNumber(), p.getBitNumber()) && same(getName(), p.getName())
                && same(getVersion(), p.getVersion()) && same(getRelease(), p.getRelease())
                && same(getDate(), p.getDate());
    }

    public int hashCode() {
        return getName() == null ? 0 : getName().hashCode();
    }

    private static boolean same(final Object a, final Object b) {
        return a == null ? b == null : a.equals(b);
    }
}
