// Stand-in for the maker's help widgets: why the doc center could not be set up as the preferences ask.
package com.mathworks.mlwidgets.help;

public enum DocCenterInitializationError { OFFLINE_FOR_WEB_DOC_LOCATION }
