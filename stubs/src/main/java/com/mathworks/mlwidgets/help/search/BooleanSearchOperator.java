// Stand-in for the maker's help search: whether the terms of an expression must, or must not, occur.
package com.mathworks.mlwidgets.help.search;

public enum BooleanSearchOperator { MUST_OCCUR, MUST_NOT_OCCUR }
