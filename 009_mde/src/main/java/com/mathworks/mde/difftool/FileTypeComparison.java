package com.mathworks.mde.difftool;

import java.util.Collection;

/**
 * A kind of file that the comparison tool can compare. Kinds form a tree by their parent data type
 * names; the tool picks the most specific kind that two files share.
 */
public interface FileTypeComparison {
    /** The file extensions of this kind, each with its leading dot. */
    Collection<String> getExtensions();

    String getDataTypeName();

    /** The kind this one refines, or null at a root. */
    String getParentDataTypeName();

    /** Compares the two files and hands the report to the listener. */
    void compareFiles(String leftFile, String rightFile, FileComparisonListener listener);
}
