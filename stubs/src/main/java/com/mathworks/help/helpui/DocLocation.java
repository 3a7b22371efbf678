// Stand-in for the maker's help library: where the documentation is read from, this installation or the web.
package com.mathworks.help.helpui;

public enum DocLocation { INSTALLED, WEB }
