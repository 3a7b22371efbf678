// Stand-in for the maker's later desktop framework: a property that a client gives the desktop it is in.
package com.mathworks.widgets.desk;

public class DTProperty {
    public static final DTProperty ON_TOP_EVEN_IF_MAC = new DTProperty("OnTopEvenIfMac");
    /** The product and scope that an occupant's usage is logged under, and the id prefixes after which user content follows. */
    public static final DTProperty USAGE_DATA_PRODUCT = new DTProperty("UsageDataProduct");
    public static final DTProperty USAGE_DATA_SCOPE = new DTProperty("UsageDataScope");
    public static final DTProperty USER_CONTENT_ID_PREFIXES = new DTProperty("UserContentIdPrefixes");

    private final String fName;

    protected DTProperty(String name) {
        fName = name;
    }

    @Override
    public String toString() {
        return fName;
    }
}
