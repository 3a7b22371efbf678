/*
 * Routes maps from the JavaScript Find Files view by their "action" string, compared with
 * MessageType names, to the find, stop, close and loaded handlers. Unknown actions are ignored.
 * Find reads the search fields from the map, fixes the options the view does not send, and calls
 * FindFilesController.find. If Look In targets editor files and no editor is open, it instead
 * shows an error and returns the view to its idle state.
 */
package com.mathworks.mde.find;

import com.mathworks.mlservices.MLEditorServices;

import java.util.Map;
import java.util.ResourceBundle;

final class FindFilesActionHandler {
    public static final ResourceBundle sRes = ResourceBundle.getBundle("com.mathworks.mde.find.resources.RES_FindFiles");

    static void handle(Map<String, Object> map) {
        // The map must hold a non-null "action", or equals throws a NullPointerException.
        String action = (String) map.get("action");

        if (action.equals(MessageType.FIND.toString())) {
            handleFindAction(map);
        } else if (action.equals(MessageType.STOP.toString())) {
            handleStopAction();
        } else if (action.equals(MessageType.CLOSE.toString())) {
            handleCloseAction();
        } else if (action.equals(MessageType.JS_LOADED.toString())) {
            handleJsLoadedAction();
        }
    }

    private static void handleFindAction(Map<String, Object> map) {
        FindFilesViewJavaScriptImpl view = FindFilesViewJavaScriptImpl.getInstance();
        String fileNameString = (String) map.get("fileName");
        String openFileNameString = (String)map.get("fileName");
        String fileText = (String) map.get("fileText");
        String lookIn = (String) map.get("lookIn");
        // Both null and "" count as empty search text.
        boolean searchTextEmpty = fileText == null || fileText.isEmpty();
        // The controller receives the localized label text, not a flag. The Boolean entries read
        // here and below must be present, because a missing one throws when it is unboxed.
        String searchType = (Boolean) map.get("matchWholeWord")
                              ? sRes.getString("searchType.MatchWholeWord")
                              : sRes.getString("searchType.ContainsWord");
        boolean matchCase = (Boolean) map.get("matchCase");
        boolean includeSubfolders = (Boolean) map.get("includeSubfolders");
        // These values do not come from the message: no report, the largest int as the limit, no
        // comment filter and no exclusions.
        boolean showReport = false;
        int reportLimit = Integer.MAX_VALUE;
        boolean includeFileTypesEnabled = (Boolean) map.get("includeFileTypesEnabled");
        String includeFileTypesText = (String) map.get("includeFileTypes");
        boolean filesCommentOutTest = false;
        String excludeFilesTest = "";

        // Because && binds tighter than ||, the search runs when Look In is neither editor option,
        // or when any editor is open. For example, "current file" with no open editors takes the
        // else branch.
        if (!lookIn.equals(sRes.getString("filter.EditorAllOpenFiles")) && !lookIn.equals(sRes.getString("filter.EditorCurrentFile"))
                || !MLEditorServices.getEditorApplication().getOpenEditors().isEmpty()) {
            FindFilesController.find(view, fileNameString, openFileNameString, fileText, lookIn, searchTextEmpty, searchType, matchCase,
                    includeSubfolders, showReport, reportLimit, includeFileTypesEnabled, includeFileTypesText, filesCommentOutTest,
                    excludeFilesTest);
        } else {
            view.showError(sRes.getString("error.NoOpenEditorFiles"));

            // Turns the editor-based Look In options off, since no editor is open.
            view.adjustEditorLookIns(false);
            view.setMouseCursorToDefault();

            // Restores the Find button so that a new search can start.
            view.replaceStopButtonWithFindButton();

            view.finishFind();
        }
    }

    private static void handleStopAction() {
        FindFilesController.stop();
    }

    private static void handleCloseAction() {
        FindFilesViewJavaScriptImpl view = FindFilesViewJavaScriptImpl.getInstance();
        view.closeFindFilesCef();
    }

    private static void handleJsLoadedAction() {
        // If any editors are open, enable the Look In options
        if (!MLEditorServices.getEditorApplication().getOpenEditors().isEmpty()) {
            FindFilesViewJavaScriptImpl.getInstance().adjustEditorLookIns(true);
        }
    }
}
