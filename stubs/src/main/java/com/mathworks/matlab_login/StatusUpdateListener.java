// Stand-in for the maker's sign-in service: told when the signed-in state may have changed.
package com.mathworks.matlab_login;

public interface StatusUpdateListener {
    void updateStatus();
}
