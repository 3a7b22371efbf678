// Stand-in for the maker's deployment-tool API: the kinds of project parameter, named as the
// tool's own parameter types are.
package com.mathworks.matlab.api.deploytool;

public enum ParamType {
    BOOLEAN,
    INT,
    STRING,
    STRING_LIST,
    ENUM,
    FILE,
    FILE_LIST,
    DIR,
    DIR_LIST,
    WARNINGS,
    VERSION,
    CUSTOM
}
