// Stand-in for the maker's help widgets: what a help panel shows (here: the help browser's pages).
package com.mathworks.mlwidgets.help;

public enum HelpDisplayType { HELP }
