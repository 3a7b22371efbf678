// Stand-in for the maker's help search: the fields of a documentation page: its title, section ("Function
// Reference" for a reference page, else "User Guide"), text, one-line summary (its description meta tag)
// and product.
package com.mathworks.mlwidgets.help.search;

import com.mathworks.search.SearchField;

public enum DocSearchField implements SearchField { TITLE, SECTION, BODY, REFPAGE_SUMMARY, PRODUCT }
