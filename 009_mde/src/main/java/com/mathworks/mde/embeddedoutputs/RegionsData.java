/*
 * Converts the struct-field map of an evaluation request into typed final fields, with one
 * RegionData built per element of "regionArray", in array order. The constructor is
 * package-private.
 */
package com.mathworks.mde.embeddedoutputs;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public final class RegionsData {
    private final List<RegionData> fRegionList;
    private final String fRequestId;
    private final boolean fPartialEval;
    private final String fFullText;
    private final int fDocumentStateToken;
    private final String fFullFilePath;

    RegionsData(Object dataStruct) {
        Map<String,Object> dataStructFields = (Map<String,Object>)(dataStruct);
        fRegionList = new ArrayList<RegionData>();
        // "regionArray" must be an Object[] of maps. If the key is missing, the loop throws
        // NullPointerException; an empty array gives an empty region list.
        Object[] regions = (Object[])dataStructFields.get("regionArray");
        for (Object regionObj : regions) {
            Map<String, Object> region = (Map<String,Object>)regionObj;
            fRegionList.add(new RegionData(region));
        }
        fRequestId = ((String) dataStructFields.get("requestId"));
        // "partialEval" must be present, because null cannot be unboxed to boolean.
        fPartialEval = ((Boolean) dataStructFields.get("partialEval"));
        fFullText = ((String) dataStructFields.get("fullText"));
        // The state token arrives as a Double and is truncated, so 7.0 becomes 7.
        fDocumentStateToken = (int) (double) ((Double) dataStructFields.get("documentStateToken"));
        fFullFilePath = ((String) dataStructFields.get("fullFilePath"));
    }

    public List<RegionData> getRegionList() {
        // Each call returns a read-only view, so callers cannot change the stored list.
        return Collections.unmodifiableList(fRegionList);
    }

    public String getRequestId() {
        return fRequestId;
    }

    public boolean getPartialEval() {
        return fPartialEval;
    }

    public String getFullText() {
        return fFullText;
    }

    public int getDocumentStateToken() {
        return fDocumentStateToken;
    }

    public String getFullFilePath() {
        return fFullFilePath;
    }
}
