// Stand-in for the maker's deployment-tool API: read access to a project's configuration.
package com.mathworks.matlab.api.deploytool;

import java.io.IOException;

public interface ReadableConfiguration {
    String getName();

    /** The configuration as the XML that the target's transforms read. */
    String getXML();

    XmlReader getParamReader(String paramKey) throws IOException;
}
