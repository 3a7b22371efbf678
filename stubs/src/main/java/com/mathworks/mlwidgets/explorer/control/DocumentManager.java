// Stand-in for the maker's file-browser library: the extensions that add actions on files; no
// product adds any here.
package com.mathworks.mlwidgets.explorer.control;

import java.util.ArrayList;
import java.util.List;

public final class DocumentManager {
    private DocumentManager() {
    }

    public static List<Object> getActionProviders() {
        return new ArrayList<Object>();
    }
}
