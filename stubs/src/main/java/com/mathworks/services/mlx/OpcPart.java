// Stand-in for the maker's live-script services: a part of an OPC package: its name (a path from the
// package root, as "/matlab/document.xml"), content type, content (text) and its own relationships.
package com.mathworks.services.mlx;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OpcPart {
    private final String fPartName;
    private final String fContentType;
    private final String fContent;
    private final List<OpcRelationship> fRelationships;

    public OpcPart(String partName, String contentType, String content, List<OpcRelationship> relationships) {
        fPartName = partName;
        fContentType = contentType;
        fContent = content;
        fRelationships = relationships;
    }

    public String getPartName() {
        return fPartName;
    }

    public String getContentType() {
        return fContentType;
    }

    public String getContent() {
        return fContent;
    }

    public List<OpcRelationship> getRelationships() {
        return fRelationships;
    }

    Map<String, Object> toMap() {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("name", fPartName);
        map.put("contentType", fContentType);
        map.put("content", fContent);
        map.put("relationships", OpcRelationship.toMapArray(fRelationships));
        return map;
    }

    @SuppressWarnings("unchecked")
    public static ArrayList<OpcPart> createWithMapArray(Map<String, Object>[] maps) {
        ArrayList<OpcPart> result = new ArrayList<OpcPart>();
        if (maps != null) {
            for (Map<String, Object> map : maps) {
                result.add(new OpcPart((String) map.get("name"), (String) map.get("contentType"), (String) map.get("content"),
                        OpcRelationship.createWithMapArray((Map<String, Object>[]) map.get("relationships"))));
            }
        }
        return result;
    }
}
