package com.mathworks.mde.editor;

import com.mathworks.jmi.MLFileUtils;
import com.mathworks.util.FileUtils;

public class MFilePathUtil {
    
    public static String mFileToJavaPath(String mFilePathname) {	
        String javaFilePathName = FileUtils.toJavaPath(mFilePathname);
        javaFilePathName = mapPFileToMFile(javaFilePathName);
        return javaFilePathName;
    }

    static String mapPFileToMFile(String fileName) {
        // If a native P-File has been passed in, map it to the
        // equivalent M-File
        String mFileName = fileName;
        if (MLFileUtils.isPFile(fileName)) {
            String tmp = fileName.toLowerCase();
            // The search runs on a lowercase copy so that ".P" is found too. "dir/foo.p" becomes
            // "dir/foo.m".
            int pos = tmp.lastIndexOf(".p", tmp.length()-1);
            mFileName = fileName.substring(0, pos) + ".m";
        } 
        return mFileName;
    }

    /**
     * @param name path name
     * @return String fullPathname
     */
    public static String getFullPathname(String name){
        // The P-file is mapped to its M-file before the path is made absolute.
        return FileUtils.absolutePathname(mapPFileToMFile(name));
    }

    /**
     * @param name path name
     * @return String truncated filename
     */
    public static String getTruncatedFilename(String name){
        // Paths are shortened to at most 45 characters for display.
        return FileUtils.truncatePathname(name, 45);
    }
  
}
