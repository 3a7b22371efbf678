// Stand-in for the maker's desktop service registry: the MatlabDesktop interface.
package com.mathworks.mlservices;

public interface MatlabDesktop {
}
