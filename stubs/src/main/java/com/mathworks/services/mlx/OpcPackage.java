// Stand-in for the maker's live-script services: an OPC package, the container of a live script: its parts
// and its package relationships. As a map (what the live editor's page is given and gives back): "parts"
// and "relationships", each an array of maps.
package com.mathworks.services.mlx;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class OpcPackage {
    private final List<OpcPart> fParts;
    private final List<OpcRelationship> fRelationships;

    public OpcPackage(ArrayList<OpcPart> parts, ArrayList<OpcRelationship> relationships) {
        fParts = parts;
        fRelationships = relationships;
    }

    public List<OpcPart> getParts() {
        return fParts;
    }

    public List<OpcRelationship> getRelationships() {
        return fRelationships;
    }

    /** The part of the name, or null. */
    public OpcPart getPart(String partName) {
        for (OpcPart part : fParts) {
            if (part.getPartName().equals(partName)) {
                return part;
            }
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    public static Map<String, Object>[] getPartsAsMap(OpcPackage opcPackage) {
        Map<String, Object>[] maps = new Map[opcPackage.fParts.size()];
        for (int i = 0; i < maps.length; i++) {
            maps[i] = opcPackage.fParts.get(i).toMap();
        }
        return maps;
    }

    public static Map<String, Object>[] getRelationshipsAsMap(OpcPackage opcPackage) {
        return OpcRelationship.toMapArray(opcPackage.fRelationships);
    }
}
