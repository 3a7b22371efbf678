// Stand-in for the maker's search library: a field of the searched documents (title, body...).
package com.mathworks.search;

public interface SearchField {
}
