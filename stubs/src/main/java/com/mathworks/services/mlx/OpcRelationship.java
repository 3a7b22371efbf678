// Stand-in for the maker's live-script services: a relationship of an OPC package (the zip container of a
// live script): from its source (the package, "/", or a part) to a target part, of a type, under an id.
package com.mathworks.services.mlx;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class OpcRelationship {
    private final String fId;
    private final String fType;
    private final String fTarget;

    public OpcRelationship(String id, String type, String target) {
        fId = id;
        fType = type;
        fTarget = target;
    }

    public String getId() {
        return fId;
    }

    public String getType() {
        return fType;
    }

    public String getTarget() {
        return fTarget;
    }

    Map<String, Object> toMap() {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("id", fId);
        map.put("type", fType);
        map.put("target", fTarget);
        return map;
    }

    public static ArrayList<OpcRelationship> createWithMapArray(Map<String, Object>[] maps) {
        ArrayList<OpcRelationship> result = new ArrayList<OpcRelationship>();
        if (maps != null) {
            for (Map<String, Object> map : maps) {
                result.add(new OpcRelationship((String) map.get("id"), (String) map.get("type"), (String) map.get("target")));
            }
        }
        return result;
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object>[] toMapArray(java.util.List<OpcRelationship> relationships) {
        Map<String, Object>[] maps = new Map[relationships.size()];
        for (int i = 0; i < maps.length; i++) {
            maps[i] = relationships.get(i).toMap();
        }
        return maps;
    }
}
