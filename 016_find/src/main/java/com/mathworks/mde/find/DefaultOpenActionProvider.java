/*
 * Opens a file at a line in one of two ways, chosen by platform. In MATLAB Online it evaluates a
 * MATLAB command that asks the editor service to open the file. On the desktop it opens the file
 * in the Java editor and moves to the line.
 */
package com.mathworks.mde.find;

import com.mathworks.find_files_api.HighLightLine;
import com.mathworks.find_files_api.OpenActionProvider;
import com.mathworks.matlab.api.editor.Editor;
import com.mathworks.matlab.api.explorer.MatlabPlatformUtil;
import com.mathworks.mlservices.MLEditorServices;
import com.mathworks.mvm.MVM;
import com.mathworks.mvm.context.MvmContext;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;

class DefaultOpenActionProvider implements OpenActionProvider {

    @Override
    public void openToLine(@NotNull final int lineNumber, @NotNull HighLightLine highlightLine, @NotNull final Path filePath) {
        if (MatlabPlatformUtil.isMatlabOnline()){
            openFileInJS(lineNumber, filePath);
        }else{
            openFileInJavaDesktop(lineNumber, highlightLine, filePath);
        }
    }

    private void openFileInJS (int lineNumber, final Path filePath){
        // single quotes are doubled so the path stays one MATLAB string literal
        String command = "connector.internal.editorServiceOpenToLine(" + "'" + filePath.toString().replace("'", "''") + "'" + "," + lineNumber + ",1)";
        MVM mvm = MvmContext.get();
        mvm.eval(command);
    }

    private void openFileInJavaDesktop (int lineNumber, HighLightLine highlightLine, final Path filePath){
        Editor editor = MLEditorServices.getEditorApplication().openEditor(filePath.toFile());
        // A null editor means nothing was opened, so the line jump is skipped.
        if (editor != null) {
            editor.bringToFront();
            editor.goToLine(lineNumber, highlightLine.highlightInEditor());
        }
    }
}
