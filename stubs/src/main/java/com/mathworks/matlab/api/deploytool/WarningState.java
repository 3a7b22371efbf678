// Stand-in for the maker's deployment-tool API: the state of one compiler warning.
package com.mathworks.matlab.api.deploytool;

public enum WarningState {
    ON,
    OFF,
    ERROR
}
