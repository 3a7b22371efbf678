// Stand-in for the maker's older toolkit window owner: a window that closes itself and names itself.
package com.mathworks.mwt.window;

public interface MWWindowOwner {
    int closeWindow();

    void setActive(boolean active);

    String getShortName();

    String getLongName();
}
