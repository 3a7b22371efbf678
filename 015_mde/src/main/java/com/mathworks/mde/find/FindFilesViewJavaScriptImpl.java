/*
 * Implements the find-files view by turning each view call into a MessageToUpdateUI of the
 * matching MessageType and publishing it through the shared FindFilesCommunicator, so a search run
 * by FindFilesController drives a separate client UI. A single lazily created instance also
 * registers an editor listener, so opening or closing editors updates the client's editor look-in
 * options. The window itself is opened and closed by evaluating MATLAB commands through
 * MvmContext, the opening on its own daemon thread.
 */
package com.mathworks.mde.find;

import com.mathworks.matlab.api.editor.EditorApplicationListener;
import com.mathworks.matlabserver.connector.api.Connector;
import com.mathworks.mvm.context.MvmContext;
import com.mathworks.util.Log;
import com.mathworks.util.ThreadUtils;

import java.util.Vector;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;

public final class FindFilesViewJavaScriptImpl implements FindFilesView {
    /**
     * Created only inside getInstance, under the class lock.
     */
    private static FindFilesViewJavaScriptImpl sFindFilesViewJavaScriptImpl = null;
    /**
     * Assigned by the constructor; every publish call below goes through it.
     */
    private static FindFilesCommunicator findFilesCommunicator;
    /**
     * Registered once, when the single instance is first created.
     */
    private static EditorApplicationListener editorApplicationListener;

    private FindFilesViewJavaScriptImpl() {
        findFilesCommunicator = FindFilesCommunicator.getInstance();
    }

    /**
     * Synchronized so that concurrent first calls create one instance and register one listener,
     * not two.
     */
    public static synchronized FindFilesViewJavaScriptImpl getInstance() {
        if (sFindFilesViewJavaScriptImpl == null) {
            sFindFilesViewJavaScriptImpl = new FindFilesViewJavaScriptImpl();
            // The listener sends adjustEditorLookIns(true) on each opened editor and, on a close,
            // true or false depending on whether any editor is still open.
            editorApplicationListener = FindFilesController.createMLEditorApplicationListener(sFindFilesViewJavaScriptImpl);
            FindFilesController.addFindFilesEditorApplicationListener(editorApplicationListener);
        }
        return sFindFilesViewJavaScriptImpl;
    }

    public void launchFindFilesCef() {
        // A new executor per launch; the MATLAB calls run off the caller's thread.
        final ExecutorService executorService = ThreadUtils.newSingleDaemonThreadExecutor("jsFindFiles");
        final Callable<Void> launchWithoutDT = new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                // Any failure in turning on the service or in the eval is logged here and never
                // reaches the caller of launchFindFilesCef.
                try {
                    Connector.ensureServiceOn();

                    final MvmContext mvmContext = MvmContext.get();
                    mvmContext.eval("matlab.internal.findfiles.FindFilesCef.getInstance.launchCefWindow");
                } catch (Exception e) {
                    Log.logException(e);
                }

                return null;
            }
        };
        executorService.submit(launchWithoutDT);
        // Refuses further tasks but lets the submitted one finish, so the thread can end
        // afterwards.
        executorService.shutdown();
    }

    /**
     * Unlike the launch, this eval runs on the calling thread; failures are only logged.
     */
    void closeFindFilesCef() {
        try {
            MvmContext mvmContext = MvmContext.get();
            mvmContext.eval("matlab.internal.findfiles.FindFilesCef.getInstance.close");
        } catch (Exception e) {
            Log.logException(e);
        }
    }

    @Override
    public void showError(final String message) {
        final MessageToUpdateUI toClient = new MessageToUpdateUI.Builder(MessageType.SHOW_ERROR).
                errorMessage(message).createMessageToUpdateUI();
        findFilesCommunicator.publish(toClient);
    }

    @Override
    public void beginFind() {
        final MessageToUpdateUI toClient = new MessageToUpdateUI.Builder(MessageType.BEGIN_FIND).
                createMessageToUpdateUI();
        findFilesCommunicator.publish(toClient);
    }

    @Override
    public void addToResultsTable(String[] stringRows) {
        final MessageToUpdateUI toClient = new MessageToUpdateUI.Builder(MessageType.ADD_TO_RESULTS_TABLE).
                searchResultFileName(stringRows[0]).searchResultFullPath(stringRows[1]).
                searchResultLine(stringRows[2]).searchResultText(stringRows[3]).createMessageToUpdateUI();
        findFilesCommunicator.publish(toClient);
    }

    @Override
    public void setSearchLabel(String message) {
        final MessageToUpdateUI toClient = new MessageToUpdateUI.Builder(MessageType.SET_SEARCH_LABEL).searchLabelText(message).
                createMessageToUpdateUI();
        findFilesCommunicator.publish(toClient);
    }

    @Override
    public void setResultsLabel(String message, Vector<Object> dirListSearched) {
        // Only the label text is sent; dirListSearched is not included in the message.
        final MessageToUpdateUI toClient = new MessageToUpdateUI.Builder(MessageType.SET_RESULTS_LABEL).
                resultsLabelText(message).createMessageToUpdateUI();
        findFilesCommunicator.publish(toClient);
    }

    @Override
    public void finishFind() {
        final MessageToUpdateUI toClient = new MessageToUpdateUI.Builder(MessageType.FINISH_FIND).
                createMessageToUpdateUI();
        findFilesCommunicator.publish(toClient);
    }

    @Override
    public void setMouseCursorToDefault() {
        final MessageToUpdateUI toClient = new MessageToUpdateUI.Builder(MessageType.SET_MOUSE_CURSOR_TO_DEFAULT).
                createMessageToUpdateUI();
        findFilesCommunicator.publish(toClient);
    }

    @Override
    public void replaceStopButtonWithFindButton() {
        final MessageToUpdateUI toClient = new MessageToUpdateUI.Builder(MessageType.REPLACE_STOP_BUTTON_WITH_FIND_BUTTON).
                createMessageToUpdateUI();
        findFilesCommunicator.publish(toClient);
    }

    @Override
    public void addToLookInComboBox(String lookInPath, boolean selectOnAdd) {
        // The controller passes false here when adding a typed look-in path, so it is added
        // without being selected.
        final MessageToUpdateUI toClient = new MessageToUpdateUI.Builder(MessageType.ADD_TO_LOOK_IN_COMBO_BOX).
                lookInLabel(lookInPath).lookInSelect(selectOnAdd).createMessageToUpdateUI();
        findFilesCommunicator.publish(toClient);
    }

    @Override
    public void adjustEditorLookIns(boolean add) {
        final MessageToUpdateUI toClient = new MessageToUpdateUI.Builder(MessageType.UPDATE_LOOK_IN_EDITOR_OPTIONS).
                includeEditorOptions(add).createMessageToUpdateUI();
        findFilesCommunicator.publish(toClient);
    }
}
