package com.mathworks.mde.richeditor.comparison;

import com.mathworks.comparisons.register.ComparisonDataType;
import com.mathworks.comparisons.register.datatype.CDataTypeBinary;

/**
 * Defines the data type of Live Scripts.
 */
public final class CDataTypeMlxFile extends ComparisonDataType {

    /* Unique instance of this class. */
    private static CDataTypeMlxFile mSingletonInstance = null;

    /**
     * Gets the unique instance of this class.
     * @return The one unique instance of this data type class
     */
    public static synchronized CDataTypeMlxFile getInstance() {
        // Lazy creation under the class lock, so concurrent callers all get the same instance.
        if (mSingletonInstance == null) {
            mSingletonInstance = new CDataTypeMlxFile();
        }
        return mSingletonInstance;
    }

    private CDataTypeMlxFile() {
        // Registered under the name "OpcPackage", with the binary data type instance passed to the
        // superclass.
        super("OpcPackage", CDataTypeBinary.getInstance());
    }
}
