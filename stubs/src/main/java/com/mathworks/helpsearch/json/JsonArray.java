// Stand-in for the maker's documentation search library: a JSON array of strings and objects, written as text.
package com.mathworks.helpsearch.json;

import java.util.ArrayList;
import java.util.List;

public class JsonArray {
    private final List<String> fEntries = new ArrayList<String>();

    public void addString(String value) {
        fEntries.add(JsonObject.quote(value));
    }

    public void addEntity(JsonObject object) {
        fEntries.add(object.getJsonString());
    }

    public String getJsonString() {
        return "[" + String.join(",", fEntries) + "]";
    }
}
