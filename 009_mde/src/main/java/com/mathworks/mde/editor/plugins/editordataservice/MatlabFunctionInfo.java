package com.mathworks.mde.editor.plugins.editordataservice;

import java.util.List;

/**
 * One function of a file as the functions feature publishes it: its name, where it stands (lines from 1), its
 * input and output arguments, the functions nested in it, and whether it is the file's main function or a class
 * method.
 */
public class MatlabFunctionInfo {
    public final String name;
    public final int startLine;
    public final int startColumn;
    public final int endLine;
    public final int endColumn;
    public final List<String> inputArguments;
    public final List<String> outputArguments;
    public final List<MatlabFunctionInfo> children;
    public boolean isTopLevelFunction;
    public final boolean isClassMethod;

    public MatlabFunctionInfo(String name, int startLine, int startColumn, int endLine, int endColumn,
                              List<String> inputArguments, List<String> outputArguments,
                              List<MatlabFunctionInfo> children, boolean isTopLevelFunction, boolean isClassMethod) {
        this.name = name;
        this.startLine = startLine;
        this.startColumn = startColumn;
        this.endLine = endLine;
        this.endColumn = endColumn;
        this.inputArguments = inputArguments;
        this.outputArguments = outputArguments;
        this.children = children;
        this.isTopLevelFunction = isTopLevelFunction;
        this.isClassMethod = isClassMethod;
    }

    public void setTopLevelFunction(boolean topLevelFunction) {
        isTopLevelFunction = topLevelFunction;
    }
}
