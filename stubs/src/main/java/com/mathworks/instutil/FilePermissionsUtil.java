// Stand-in for the installer utilities' native file-permission helper, done with java.io.
package com.mathworks.instutil;

import java.io.File;

public class FilePermissionsUtil {
    public FilePermissionsUtil(String nativeLibDir) throws JNIException {
    }

    public void setFileWriteable(File file, boolean writeable) throws JNIException {
        if (file.exists()) {
            file.setWritable(writeable);
        }
    }
}
