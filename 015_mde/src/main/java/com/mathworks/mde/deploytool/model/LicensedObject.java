/*
 * Contract for objects that expose a set of license name strings, as ProjectType does.
 */
package com.mathworks.mde.deploytool.model;

import java.util.Set;

public interface LicensedObject {
    Set<String> getLicenseNames() ;
}
