/*
 * Immutable record of a key, a display name and XML text; the constructor asserts each is
 * non-null, which is checked only when assertions are enabled.
 */
package com.mathworks.mde.deploytool.model;

public final class Plugin {
    private final String fKey;
    private final String fName;
    private final String fXml;
    
    public Plugin(String key, String name, String xml) {
        assert key != null;
        assert name != null;
        assert xml != null;
        
        fKey = key;
        fName = name;
        fXml = xml;
    }

    public String getKey() {
        return fKey;
    }

    public String getName() {
        return fName;
    }
    
    public String getXml() {
        return fXml;
    }
}
