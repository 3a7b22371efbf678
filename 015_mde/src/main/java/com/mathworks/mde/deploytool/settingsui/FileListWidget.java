/*
 * Edits a list of files in a ListTextField styled for files, using the given file filters and
 * passing the list straight to and from the field.
 */
package com.mathworks.mde.deploytool.settingsui;

import java.io.File;
import java.util.List;

import javax.swing.filechooser.FileFilter;

public class FileListWidget extends AbstractListWidget<File> {
    public FileListWidget(String id,
                          String tooltip,
                          List<FileFilter> filters) {
        super(id, tooltip, ListTextFieldStyle.FILES, filters);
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
