// Stand-in for the maker's help library: the kinds of documentation addresses (a page of a product, or a
// page of the documentation as a whole).
package com.mathworks.help.helpui;

public enum DocUrlType { PRODUCT_PAGE, GLOBAL_PAGE }
