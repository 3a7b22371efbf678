// Stand-in for the maker's file-browser library: the files as the editor holds them.
package com.mathworks.mlwidgets.explorer.model.editorfs;

import com.mathworks.matlab.api.explorer.FileLocation;
import com.mathworks.mlservices.MLEditorServices;

public class EditorFileSystem {
    private static final EditorFileSystem INSTANCE = new EditorFileSystem();

    public static EditorFileSystem getInstance() {
        return INSTANCE;
    }

    /** Whether the editor has the file open with changes not yet saved. */
    public boolean isDirty(FileLocation location) {
        for (String name : MLEditorServices.builtinGetOpenDocumentNames()) {
            if (new FileLocation(new java.io.File(name)).equals(location)) {
                return MLEditorServices.isDocumentDirty(name);
            }
        }
        return false;
    }
}
