// Stand-in for the maker's deployment-tool API: the body of a loop over XML elements.
package com.mathworks.matlab.api.deploytool;

public interface XmlLooper {
    void iterate(XmlReader reader);
}
