/*
 * Provides shared FileExtensionFilter constants for file choosers: one built from mlExeExts, one
 * for C and C++ source extensions, and one that passes every file. Each constant is created once
 * when the class loads, using the extension arrays and descriptions declared here.
 */
package com.mathworks.toolbox.compiler;

import com.mathworks.jmi.Support;
import com.mathworks.mwswing.FileExtensionFilter;

import java.io.File;
import java.io.Serializable;

public class FileFilters implements java.io.Serializable {

    String [] m_filters;
    String m_desc;

    /**
     * A leading dot is stripped from the mex extension so every entry is a bare extension like "m"
     * or "p"; a value ".x" becomes "x".
     */
    final static String[] mlExeExts = { "m", Support.mexExtension().
                                       substring(Support.mexExtension().startsWith(".")?1:0) ,
                                       "p"};

    final static String [] cCPPFiles = { "c", "cxx", "cpp",
        "cc", "c#", "cs"};

    final static String mlExeExtsDesc = Utils.sRes.getString("FileFilters.mlexes");
    final static String cCPPDesc = "C/C++ files";

    /**
     *  mlexes
     */
    public final static FileExtensionFilter MLEXES = new FileExtensionFilter(mlExeExtsDesc, mlExeExts, true);

    /**
     *  C/C++
     */
    public final static FileExtensionFilter C_CPPFILES = new FileExtensionFilter(cCPPDesc, cCPPFiles, true);

    /**
     *  files
     */
    public final static FileExtensionFilter ALLFILES = new FileExtensionFilter( Utils.sRes.getString("FileFilters.all"), "*",true){
        // accept is overridden so every file and directory passes, whatever the "*" pattern alone
        // would do.
        public boolean accept(File f) { return true; }
    };

}
