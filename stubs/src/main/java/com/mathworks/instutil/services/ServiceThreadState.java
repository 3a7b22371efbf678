// Stand-in for the installer utilities' ServiceThreadState: how a web-service call ended.
package com.mathworks.instutil.services;

public enum ServiceThreadState {
    SUCCESS,
    FAIL,
    CANCELLED
}
