// Stand-in for the maker's help search: what to tell of a failed search: its message, and the help topic
// (of the desktop's help map) that explains how to search.
package com.mathworks.mlwidgets.help.search;

import com.mathworks.mlservices.MLHelpServices;
import com.mathworks.search.SearchException;
import com.mathworks.search.SearchStringParseException;

public class SearchExceptionMessageUtils {
    public static String getErrorMessage(SearchException e) {
        return e.getMessage();
    }

    public static String getTopicKey(SearchException e) {
        return e instanceof SearchStringParseException ? "matlab_env_helpsearch_syntax" : "matlab_env_helpsearch";
    }

    public static String getMapPath() {
        return MLHelpServices.getMapfileName("matlab", "matlab_env");
    }
}
