// Stand-in for the maker's file-browser API: the actions every file view offers on files.
package com.mathworks.matlab.api.explorer;

public enum CoreActionID {
    OPEN,
    OPEN_OUTSIDE_MATLAB,
    LOCATE_ON_DISK,
    RUN
}
