// Stand-in for the maker's deployment-tool API: the reader and writer factory that the
// deployment tool installs.
package com.mathworks.matlab.api.deploytool;

import java.io.File;
import java.io.IOException;

public abstract class XmlApi {
    private static volatile XmlApi sInstance;

    public static void install(XmlApi api) {
        sInstance = api;
    }

    public static XmlApi getInstance() {
        return sInstance;
    }

    public abstract XmlReader read(String xmlText) throws IOException;

    public abstract XmlReader read(File xmlFile) throws IOException;

    public abstract XmlWriter create(String rootElementName);

    public abstract XmlWriter create(String rootElementName, String prefix, String namespaceUri);
}
