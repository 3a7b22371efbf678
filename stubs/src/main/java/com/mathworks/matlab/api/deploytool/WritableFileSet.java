// Stand-in for the maker's deployment-tool API: a project file set to which named groups can be added.
package com.mathworks.matlab.api.deploytool;

public interface WritableFileSet {
    WritableEntityInstance addEntity(String entityKey, ReadableEntityInstance parent, String name);
}
