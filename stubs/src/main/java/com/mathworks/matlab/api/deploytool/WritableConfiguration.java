// Stand-in for the maker's deployment-tool API: a project's configuration that can be changed.
package com.mathworks.matlab.api.deploytool;

import java.util.Set;

public interface WritableConfiguration extends ReadableConfiguration {
    Set<String> getFileSetKeys();
}
