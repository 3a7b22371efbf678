// Stand-in for the maker's browser library: told a value that a page gives back (a title, a script's result).
package com.mathworks.html;

public interface HtmlDataListener<T> {
    void dataRetrieved(T data);
}
