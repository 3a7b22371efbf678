/*
 * Edits a list of directories in a ListTextField styled for directories, passing the list straight
 * to and from the field.
 */
package com.mathworks.mde.deploytool.settingsui;

import java.io.File;
import java.util.List;

public class DirListWidget extends AbstractListWidget<File> {
    public DirListWidget(String id,
                         String tooltip) {
        super(id, tooltip, ListTextFieldStyle.DIRECTORIES);
    }

    @Override
    public void setData(List<File> val) {
        getField().setFileList(val);
    }

    @Override
    public List<File> getData() {
        return getField().getFileList();
    }
}
