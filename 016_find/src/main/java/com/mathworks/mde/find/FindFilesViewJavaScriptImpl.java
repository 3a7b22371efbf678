/*
 * Implements the Find Files view by turning each call into a MessageToUpdateUI, built with a
 * message type and any needed fields and then published through the shared FindFilesCommunicator.
 * A single lazily created instance is used, and on first creation an editor application listener
 * built around it is registered. Opening and closing the window are done by evaluating MATLAB
 * commands through MVM, except that closing in MATLAB Online publishes a CLOSE message instead.
 */
package com.mathworks.mde.find;

import com.mathworks.matlab.api.editor.EditorApplicationListener;
import com.mathworks.matlab.environment.context.Util;
import com.mathworks.matlabserver.connector.api.Connector;
import com.mathworks.mvm.MVM;
import com.mathworks.mvm.context.MvmContext;
import com.mathworks.util.Log;
import com.mathworks.util.ThreadUtils;

import java.util.Vector;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;

public final class FindFilesViewJavaScriptImpl implements FindFilesView {

    /**
     * Set once, on the first getInstance call, and returned by every later call.
     */
    private static FindFilesViewJavaScriptImpl sFindFilesViewJavaScriptImpl = null;
    /**
     * Static but assigned in the private constructor, which runs only once for the single
     * instance.
     */
    private static FindFilesCommunicator findFilesCommunicator;

    /**
     * Created from the singleton and registered only when that singleton is first built, so it is
     * never registered twice.
     */
    private static EditorApplicationListener editorApplicationListener;

    private FindFilesViewJavaScriptImpl() {
        findFilesCommunicator = FindFilesCommunicator.getInstance();
    }

    /**
     * Synchronized so that concurrent first calls still create one instance and register one
     * listener.
     */
    public static synchronized FindFilesViewJavaScriptImpl getInstance(){
        if (sFindFilesViewJavaScriptImpl == null) {
            sFindFilesViewJavaScriptImpl = new FindFilesViewJavaScriptImpl();
            editorApplicationListener = FindFilesController.createMLEditorApplicationListener(sFindFilesViewJavaScriptImpl);
            FindFilesController.addFindFilesEditorApplicationListener(editorApplicationListener);
        }
        return sFindFilesViewJavaScriptImpl;
    }

    public void launchFindFilesCef() {
        // Each launch uses a fresh single daemon thread, which cannot keep the JVM alive. The
        // service is started before the eval, and any failure is logged rather than rethrown.
        final ExecutorService jsFindFiles = ThreadUtils.newSingleDaemonThreadExecutor("jsFindFiles");
        jsFindFiles.submit(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                try {
                    Connector.ensureServiceOn();
                    final MVM mvm = MvmContext.get();
                    mvm.eval("matlab.internal.findfiles.FindFilesCef.getInstance.launchCefWindow");
                } catch (Exception e) {
                    Log.logException(e);
                }
                return null;
            }
        });
        // shutdown rejects further tasks but lets the task already submitted run to completion,
        // after which the thread ends.
        jsFindFiles.shutdown();
    }

    void closeWindow() {
        // MATLAB Online receives a CLOSE message through publishToMLOnline. Otherwise the MATLAB
        // side closes the window, and an eval failure is only logged.
        if(Util.isMATLABOnline()) {
            findFilesCommunicator.publishToMLOnline(new MessageToUpdateUI.Builder(MessageType
                    .CLOSE).createMessageToUpdateUI());
        } else {
            try {
                final MVM mvm = MvmContext.get();
                mvm.eval("matlab.internal.findfiles.FindFilesCef.getInstance.close");
            } catch (Exception e) {
                Log.logException(e);
            }
        }
    }

    /**
     * Goes through publishToMLOnline, whereas the other view updates use publish.
     */
    public void openFileChooser(){
        findFilesCommunicator.publishToMLOnline(new MessageToUpdateUI.Builder(MessageType
                .OPEN_FILE_CHOOSER).createMessageToUpdateUI());
    }

    public void setLookInLocation(String path) {
        findFilesCommunicator.publish(new MessageToUpdateUI.Builder(MessageType.SET_LOOK_IN_LOCATION).lookInValue(path).createMessageToUpdateUI());
    }

    public void showError(String errorMessage){
        findFilesCommunicator.publish(new MessageToUpdateUI.Builder(MessageType.SHOW_ERROR).errorMessage
                (errorMessage).createMessageToUpdateUI());
    }

    public void beginFind(){
        findFilesCommunicator.publish(new MessageToUpdateUI.Builder(MessageType.BEGIN_FIND).createMessageToUpdateUI());
    }

    public void addToResultsTable(String[] searchResult){
        // searchResult needs at least four entries in this order: file name, full path, line,
        // text. For example, {"a.m", "/w/a.m", "12", "x = 1"} fills all four fields.
        findFilesCommunicator.publish(new MessageToUpdateUI.Builder(MessageType.ADD_TO_RESULTS_TABLE)
                .searchResultFileName(searchResult[0])
                .searchResultFullPath(searchResult[1])
                .searchResultLine(searchResult[2])
                .searchResultText(searchResult[3])
                .createMessageToUpdateUI());
    }

    public void setSearchLabel(String searchLabelText) {
        findFilesCommunicator.publish(new MessageToUpdateUI.Builder(MessageType
                .SET_SEARCH_LABEL).searchLabelText(searchLabelText).createMessageToUpdateUI());
    }

    public void setResultsLabel(String resultsLabelText, Vector<Object> foldersSearched) {
        // Only the label text goes into the message; foldersSearched is not sent.
        findFilesCommunicator.publish(new MessageToUpdateUI.Builder(MessageType
                .SET_RESULTS_LABEL).resultsLabelText(resultsLabelText).createMessageToUpdateUI());
    }

    public void finishFind(){
        findFilesCommunicator.publish(new MessageToUpdateUI.Builder(MessageType.FINISH_FIND).createMessageToUpdateUI());
    }

    public void setMouseCursorToDefault(){
        findFilesCommunicator.publish(new MessageToUpdateUI.Builder(MessageType
                .SET_MOUSE_CURSOR_TO_DEFAULT).createMessageToUpdateUI());
    }

    public void replaceStopButtonWithFindButton() {
        findFilesCommunicator.publish(new MessageToUpdateUI.Builder(MessageType
                .REPLACE_STOP_BUTTON_WITH_FIND_BUTTON).createMessageToUpdateUI());
    }

    public void addToLookInComboBox(String lookInChoice, boolean swapPanels){
        // swapPanels travels in the message as the lookInSelect field.
        findFilesCommunicator.publish(new MessageToUpdateUI.Builder(MessageType
                .ADD_TO_LOOK_IN_COMBO_BOX).lookInLabel(lookInChoice).lookInSelect(swapPanels).createMessageToUpdateUI());
    }

    public void adjustEditorLookIns(boolean includeEditorOptions) {
        findFilesCommunicator.publish(new MessageToUpdateUI.Builder(MessageType
                .UPDATE_LOOK_IN_EDITOR_OPTIONS).includeEditorOptions(includeEditorOptions).createMessageToUpdateUI());
    }

}
