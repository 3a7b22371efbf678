/*
 * Enumerates subprocess kinds: user-requested build or package, and outdated or missing builds.
 */
package com.mathworks.mde.deploytool.engine;

public enum SubProcessType {
    USER_REQUESTED_BUILD,
    USER_REQUESTED_PACKAGE,
    BUILD_OUTDATED,
    BUILD_MISSING;
}
