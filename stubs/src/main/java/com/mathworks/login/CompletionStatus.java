// Stand-in for the maker's sign-in framework: how a sign-in work flow ended.
package com.mathworks.login;

public enum CompletionStatus {
    SUCCEEDED, FAILED, CANCELLED
}
