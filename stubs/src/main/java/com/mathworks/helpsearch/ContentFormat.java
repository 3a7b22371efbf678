// Stand-in for the maker's documentation search library: the formats of documentation (the current one, or
// the classic one of older add-ons).
package com.mathworks.helpsearch;

public enum ContentFormat { CURRENT, CLASSIC_DOC }
