/*
 * Dispatches messages from the JavaScript find-files view by comparing the map's action string
 * against MessageType names; an action that matches none is ignored. Find messages are unpacked
 * into search options and passed to FindFilesController.find along with the JavaScript view
 * singleton. Stop, close, load, file-chooser, look-in and open-to-line messages call the
 * controller or the view directly. Each handler reads only the keys its own message needs.
 */
package com.mathworks.mde.find;

import com.mathworks.matlab.api.editor.Editor;
import com.mathworks.mlservices.MLEditorServices;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Collection;
import java.util.Map;
import java.util.ResourceBundle;

public final class FindFilesActionHandler
{
    public static final ResourceBundle sRes = ResourceBundle.getBundle("com.mathworks.findfiles_legacy_resources.resources.RES_FindFiles");

    /**
     * The action key must be present, or the first comparison fails.
     */
    public static void handle(Map<String, Object> data) {
        String action = (String) data.get("action");
        if (action.equals(MessageType.FIND.toString())) {
            handleFindAction(data);
        } else if (action.equals(MessageType.STOP.toString())) {
            handleStopAction();
        } else if (action.equals(MessageType.CLOSE.toString())) {
            handleCloseAction();
        } else if (action.equals(MessageType.JS_LOADED.toString())) {
            handleJsLoadedAction();
        } else if (action.equals(MessageType.OPEN_FILE_CHOOSER.toString())) {
            handleOpenFileChooser();
        } else if (action.equals(MessageType.SET_LOOK_IN_LOCATION.toString())) {
            handleClosedFileChooserSetLocation(data);
        } else if (action.equals(MessageType.OPEN_TO_LINE.toString())) {
            handleResultOpenToLineAction(data);
        }
    }

    private static void handleFindAction(Map<String, Object> data) {
        FindFilesViewJavaScriptImpl findFiles = FindFilesViewJavaScriptImpl.getInstance();

        // fileName fills both the requested name and the name string passed on.
        String fileNameRequested = (String) data.get("fileName");
        String nameString = (String) data.get("fileName");
        String searchStr = (String) data.get("fileText");
        String searchIn = (String) data.get("lookIn");
        // Empty or absent text means the search matches on file name only.
        boolean findFileNameOnly = searchStr == null || searchStr.isEmpty();
        // The Boolean casts unbox, so matchWholeWord, matchCase, includeSubfolders and
        // includeFileTypesEnabled must all be sent.
        String searchType = (Boolean) data.get("matchWholeWord")
                ? sRes.getString("searchType.MatchWholeWord")
                : sRes.getString("searchType.ContainsWord");
        boolean matchCase = (Boolean) data.get("matchCase");
        boolean includeSubfolders = (Boolean) data.get("includeSubfolders");
        // These messages carry no size limit or exclusions, so the size check stays off with an
        // unbounded maximum and the exclusions are empty.
        boolean fileSizeChecked = false;
        int maxFileSize = Integer.MAX_VALUE;
        boolean fileTypeIsEnabled = (Boolean) data.get("includeFileTypesEnabled");
        String fileTypeSelectedItem = (String) data.get("includeFileTypes");

        boolean excludeFileTypeIsEnabledAndSelected = false;
        String currentExclusionsString = "";

        if (searchIn.equals(sRes.getString("filter.EditorAllOpenFiles")) || searchIn.equals(sRes.getString("filter.EditorCurrentFile"))) {
            Collection<Editor> list = MLEditorServices.getEditorApplication().getOpenEditors();
                  // Searching the editor with no open files ends the find at once: the view shows
                  // the error, turns editor look-ins off, and restores the cursor and the Find
                  // button before finishFind.
                  if (list.isEmpty()) {
                      findFiles.showError(sRes.getString("error.NoOpenEditorFiles"));
                      findFiles.adjustEditorLookIns(false);
                      findFiles.setMouseCursorToDefault();
                      findFiles.replaceStopButtonWithFindButton();
                      findFiles.finishFind();
                    return;
                  }
        }
        FindFilesController.find(findFiles,
                fileNameRequested, nameString, searchStr, searchIn, findFileNameOnly,
                searchType, matchCase, includeSubfolders, fileSizeChecked, maxFileSize,
                fileTypeIsEnabled, fileTypeSelectedItem, excludeFileTypeIsEnabledAndSelected,
                currentExclusionsString
        );
    }

    private static void handleStopAction() {
        FindFilesController.stop();
    }

    private static void handleCloseAction() {
        // Stopping runs before the window closes, so any search in progress is halted first.
        FindFilesController.stop();
        FindFilesViewJavaScriptImpl.getInstance().closeWindow();
    }

    private static void handleJsLoadedAction() {
        // Editor look-ins are turned on only when at least one editor file is open.
        if (!MLEditorServices.getEditorApplication().getOpenEditors().isEmpty()) {
            FindFilesViewJavaScriptImpl.getInstance().adjustEditorLookIns(true);
        }
    }

    private static void handleOpenFileChooser() {
        FindFilesViewJavaScriptImpl.getInstance().openFileChooser();
    }

    private static void handleClosedFileChooserSetLocation(Map<String, Object> data) {
        String path = (String)data.get("path");
        FindFilesViewJavaScriptImpl.getInstance().setLookInLocation(path);
    }

    private static void handleResultOpenToLineAction(Map<String, Object> data){
        String filePathString = (String) data.get("filePath");
        Path filePath = Paths.get(filePathString);

        Integer lineNumber = null;
        try {
            // The number arrives as a Double and intValue truncates it, so 12.0 gives 12; an
            // absent key makes the unboxing throw, which is caught below.
            lineNumber = ((Double) data.get("lineNumber")).intValue();
        } catch (NullPointerException e) {
            //leave lineNumber as null when no line number was sent
        }
        FindFilesController.openToLine(filePath, lineNumber);
    }
}
