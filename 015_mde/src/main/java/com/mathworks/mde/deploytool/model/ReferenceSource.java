/*
 * Contract for objects that report whether they refer to a given path string.
 */
package com.mathworks.mde.deploytool.model;

public interface ReferenceSource {
    boolean hasReference(String path);
}
