// Stand-in for the maker's record list: told how an edit of records ended (status 0: done; otherwise failed,
// with the message that says why).
package com.mathworks.widgets.recordlist;

public interface IEditingObserver {
    void editingCompleted(int status, String message);
}
