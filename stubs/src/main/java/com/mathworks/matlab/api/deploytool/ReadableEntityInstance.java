// Stand-in for the maker's deployment-tool API: a named group of files in a project's file set.
package com.mathworks.matlab.api.deploytool;

public interface ReadableEntityInstance {
    String getName();
}
