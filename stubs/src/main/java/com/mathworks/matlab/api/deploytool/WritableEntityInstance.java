// Stand-in for the maker's deployment-tool API: a group of files whose name can be changed.
package com.mathworks.matlab.api.deploytool;

public interface WritableEntityInstance extends ReadableEntityInstance {
    void setName(String name);
}
