// Stand-in for the maker's editor widgets: which M code a live script can hold. The kind of a file is told
// by its first word that is not a comment: a function file, a class file, or else a script; live scripts
// hold scripts only.
package com.mathworks.widgets.editor;

import javax.swing.text.BadLocationException;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPathExpressionException;

import org.xml.sax.SAXException;

public final class LiveCodeUtils {
    public static final String SCRIPT = "script";
    public static final String FUNCTION = "function";
    public static final String CLASS = "classdef";
    public static final String UNKNOWN = "unknown";

    /** Code of a kind that a live script cannot hold. */
    public static class MFileTypeUnsupportedException extends Exception {
        private final String fMFileType;

        public MFileTypeUnsupportedException(String mFileType) {
            super("A live script cannot hold a " + mFileType + " file");
            fMFileType = mFileType;
        }

        public String getMFileType() {
            return fMFileType;
        }
    }

    private LiveCodeUtils() {
    }

    public static String getFileType(String code) {
        for (String line : code.split("\n")) {
            String word = line.trim().split("[\\s(]", 2)[0];
            if (!word.isEmpty() && !word.startsWith("%")) {
                return word.equals(FUNCTION) ? FUNCTION : word.equals(CLASS) ? CLASS : SCRIPT;
            }
        }
        return SCRIPT;
    }

    public static boolean isFileTypeSupported(String fileType) {
        return SCRIPT.equals(fileType);
    }

    public static boolean isFileTypeSupported(com.mathworks.widgets.text.mcode.MTree.FileType fileType) {
        return fileType == com.mathworks.widgets.text.mcode.MTree.FileType.ScriptFile;
    }

    public static void checkIfContentSupported(String code) throws MFileTypeUnsupportedException, ParserConfigurationException,
            BadLocationException, SAXException, XPathExpressionException {
        throwExceptionForUnsupportedFileType(getFileType(code));
    }

    public static void throwExceptionForUnsupportedFileType(String fileType) throws MFileTypeUnsupportedException {
        if (!isFileTypeSupported(fileType)) {
            throw new MFileTypeUnsupportedException(fileType);
        }
    }
}
