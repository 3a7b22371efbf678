// Stand-in for the maker's documentation search library: a JSON object of string properties, written as text.
package com.mathworks.helpsearch.json;

import java.util.ArrayList;
import java.util.List;

public class JsonObject {
    private final List<String> fProperties = new ArrayList<String>();

    public void addStringProperty(String name, String value) {
        fProperties.add(quote(name) + ":" + quote(value));
    }

    public String getJsonString() {
        return "{" + String.join(",", fProperties) + "}";
    }

    static String quote(String text) {
        if (text == null) {
            return "null";
        }
        StringBuilder out = new StringBuilder("\"");
        for (char c : text.toCharArray()) {
            if (c == '"' || c == '\\') {
                out.append('\\').append(c);
            } else if (c < 0x20) {
                out.append(String.format("\\u%04x", (int) c));
            } else {
                out.append(c);
            }
        }
        return out.append('"').toString();
    }
}
