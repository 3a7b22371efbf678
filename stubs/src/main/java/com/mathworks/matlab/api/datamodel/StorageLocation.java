// Stand-in for the maker's data model API: where a document is kept.
package com.mathworks.matlab.api.datamodel;

public interface StorageLocation {
}
