/*
 * Supplies a resource string for a key; Target delegates its lookups here.
 */
package com.mathworks.mde.deploytool.model;

public interface ResourceStringProvider {

    String getResource(String key);

}
