// Stand-in for the maker's documentation search library: the kinds of pages a toolbox's own documentation has.
package com.mathworks.helpsearch.product;

public enum ToolboxContentType { DOC, EXAMPLE }
