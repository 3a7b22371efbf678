// Stand-in for the maker's object-owner role: a tool that owns the objects it registers in an object registry.
package com.mathworks.services;

public interface ObjectOwner {
}
