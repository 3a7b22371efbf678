package com.mathworks.toolbox.ecoder.srecord;

import java.io.IOException;

/**
 * Common interface for all the types of objects that allow
 * to enumerate SRecords.
 */
public interface SRecordEnumerator
{
    /** Check if there are more S-Records available */
    public boolean hasMoreRecords();

    /** Return the next SRecord available. Null otherwise */
    public SRecord nextRecord() throws IOException;
}
