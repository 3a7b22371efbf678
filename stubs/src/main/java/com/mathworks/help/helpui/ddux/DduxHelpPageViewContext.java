// Stand-in for the maker's help library: where a help page is viewed, for the usage log (which is not rebuilt:
// nothing is logged).
package com.mathworks.help.helpui.ddux;

public enum DduxHelpPageViewContext { JAVA_HELP_BROWSER }
