// Stand-in for the maker's deployment-tool API: how serious a validation message is.
package com.mathworks.matlab.api.deploytool;

public enum Severity {
    WARNING,
    ERROR
}
