/*
 * Shows the Editor's modal dialogs and turns their answers into this class's YES, NO and CANCEL
 * codes. The static helpers wrap MJOptionPane and Dialogs, and most of them title their dialog
 * with EditorUtils.EDITOR_TITLE. A replaceable EditorDialogProvider, kept in one static field,
 * answers the create-file, untitled-editor, reload and go-to questions. EditorDialogProviderImpl
 * is the default provider. Its go-to dialog reuses one static panel across calls, and that panel
 * holds the chosen line after the modal dialog closes.
 */
package com.mathworks.mde.editor;

import com.mathworks.mlservices.MLHelpServices;
import com.mathworks.mwswing.MJDialog;
import com.mathworks.mwswing.MJFrame;
import com.mathworks.mwswing.MJOptionPane;
import com.mathworks.widgets.Dialogs;

import java.awt.Component;
import java.awt.Frame;
import java.io.File;
import java.text.MessageFormat;

/**
 * Factories a EditorDialogProvider, which is responsible for popping up dialogs on behalf of the Editor
 */
public class DialogFactory {

    /**
     * Result codes that callers compare against instead of the raw option-pane return values.
     */
    public static final int YES = 0;
    public static final int NO = 1;
    public static final int CANCEL = 2;
    public static final int SAVE_AS = 3;

    public static final String GOTO_DIALOG_WINDOW_NAME = "EditorGoToDialog";

    /**
     * Shared by every caller in the process; it starts as the default implementation and can only
     * be swapped through setEditorDialogProvider.
     */
    private static EditorDialogProvider sDialogProvider = new EditorDialogProviderImpl();

    /**
     * Only static members, so no instances are made.
     */
    private DialogFactory() {
    }

    public static EditorDialogProvider getEditorDialogProvider() {
        return sDialogProvider;
    }

    /**
     * Rejecting null keeps getEditorDialogProvider from ever returning null to callers.
     */
    public static void setEditorDialogProvider(EditorDialogProvider dialogProvider) {
        if (dialogProvider == null) {
            throw new IllegalArgumentException("The given EditorDialogProvider cannot be null.");
        } else {
            sDialogProvider = dialogProvider;
        }
    }

    /**
     * Only a raw result of 0 becomes YES; every other value, including a dismissed dialog, becomes
     * NO. The EditorOptions key names the preference behind this optional prompt, and the last
     * argument is that preference's default.
     */
    static int showSaveWhileDebug(Component parentComponent, String absFilename) {
        return Dialogs.showOptionalConfirmDialog(parentComponent,
                MessageFormat.format(EditorUtils.lookup("msg.SaveWhileDebug"), absFilename),
                EditorUtils.EDITOR_TITLE,
                2,
                3,
                EditorOptions.getPromptWhenSavingInDebugKey(),
                0, EditorOptions.getDefaultPromptWhenSavingInDebug()) == 0 ? YES : NO;
    }

    /**
     * The value from Dialogs is passed through unmapped, so callers get Dialogs' own codes rather
     * than YES or NO.
     */
    static int showCloseDirty(Component parentComponent, String fileName) {
        return Dialogs.showSaveDirtyFile(parentComponent, fileName, EditorUtils.EDITOR_TITLE);
    }

    /**
     * The dialog is parented to the frame that holds the component, not to the component itself.
     */
    private static void showMessage(Component parentComponent, String message, int type) {
        MJOptionPane.showMessageDialog(
                MJFrame.getFrame(parentComponent),
                message,
                EditorUtils.EDITOR_TITLE,
                type);
    }

    public static void showErrorMessage(Component parentComponent, String message) {
        showMessage(parentComponent, message, MJOptionPane.ERROR_MESSAGE);
    }

    public static void showWarningMessage(Component parentComponent, String message) {
        showMessage(parentComponent, message, MJOptionPane.WARNING_MESSAGE);
    }

    static String showInputDialog(Component parentComponent, String message) {
        return MJOptionPane.showInputDialog(parentComponent, message, EditorUtils.EDITOR_TITLE, MJOptionPane.QUESTION_MESSAGE);
    }

    /**
     * Shows an error with OK and Help buttons, and opens the out-of-memory help topic when Help is
     * chosen.
     */
    public static void showNotEnoughMemoryToOpenResourceDialog(final String resource, final Component parent) {
        final String indexedBundleString = MessageFormat.format(EditorUtils.lookup("msg.NotEnoughMemoryToOpenFile"), resource);
        final Frame parentFrame = EditorUiUtils.getParentFrame(parent);
        final Option[] options = {Option.OK, Option.HELP};
        final int selection = MJOptionPane.showOptionDialog(parentFrame, indexedBundleString,
                EditorUtils.EDITOR_TITLE, MJOptionPane.OK_CANCEL_OPTION,
                MJOptionPane.ERROR_MESSAGE, null, options, Option.OK);
        // showOptionDialog returns the index of the chosen button, which is used to index options.
        // A negative result, as when the window is closed without a choice, must skip the lookup,
        // or it would throw ArrayIndexOutOfBoundsException.
        if (selection >= 0 && options[selection] == Option.HELP) {
            MLHelpServices.cshDisplayTopic(parentFrame,
                    MLHelpServices.getMapfileName("matlab", "matlab_env_csh"),
                    "editor_outofmemory");
        }

    }

    /**
     * The caller's setup component becomes the dialog body. OK maps to YES, and Cancel or closing
     * the dialog maps to NO.
     */
    static int showPageSetup(Component parentComponent, final String title, Component setupComponent) {
        final int result =
                MJOptionPane.showConfirmDialog(parentComponent, setupComponent, title,
                        MJOptionPane.OK_CANCEL_OPTION, MJOptionPane.PLAIN_MESSAGE);

        return (result == MJOptionPane.OK_OPTION) ? YES : NO;
    }

    private static int showConfirm(Component parentComponent, String message, int optionType, int messageFormat) {
        return MJOptionPane.showConfirmDialog(
                parentComponent,
                message,
                EditorUtils.EDITOR_TITLE,
                optionType,
                messageFormat);
    }

    /**
     * Only YES_OPTION gives YES, so closing the dialog counts as NO.
     */
    private static int showYesNoConfirm(Component parentComponent, String message, int messageFormat) {
        return showConfirm(parentComponent, message,
                MJOptionPane.YES_NO_OPTION,
                messageFormat
        ) == MJOptionPane.YES_OPTION ? YES : NO;
    }

    /**
     * Button labels come from the resource bundle when the enum is first loaded; MJOptionPane
     * reads them through getText.
     */
    private enum Option implements MJOptionPane.Option {
        OK(EditorUtils.lookup("dialog.notEnoughMemoryToOpenResource.ok")),
        HELP(EditorUtils.lookup("dialog.notEnoughMemoryToOpenResource.help"));

        private final String fText;

        Option(String label) {
            fText = label;
        }

        @Override
        public String getText() {
            return fText;
        }
    }

    /**
     * Default provider.
     */
    public static class EditorDialogProviderImpl implements EditorDialogProvider {

        /**
         * One panel is shared by all instances. It is created by the first go-to dialog and
         * refilled with new table data on later calls.
         */
        private static GoToDialogPanel sGoToDialogPanel;

        /**
         * The question shows a truncated form of the path. The preselected answer is 0 when the
         * named-buffer option equals 1, and 1 otherwise.
         */
        public int shouldCreateNonExistentFile(Component parentComponent, File nonExistingFile, String title) {
            final String absPath = MFilePathUtil.getTruncatedFilename(nonExistingFile.getPath());

            int selection = Dialogs.showOptionalConfirmDialog(parentComponent,
                    MessageFormat.format(
                            EditorUtils.lookup("question.DoesnotexistCreate"),
                            absPath),
                    title,
                    0,
                    3,
                    EditorOptions.getShowNewFilePromptKey(),
                    EditorOptions.getNamedBufferOption() == 1 ?
                            0 : 1,
                    EditorOptions.getDefaultShowNewFilePromptValue()
            );
            // A selection of 0 gives YES and 1 gives NO; anything else, such as -1 from a closed
            // dialog, gives CANCEL.
            if (selection == 0) {
                return YES;
            } else if (selection == 1) {
                return NO;
            } else {
                return CANCEL;
            }
        }

        /**
         * The message body is the path string itself, with no bundle text around it.
         */
        public int shouldOpenUntitledEditor(Component parentComponent, String absPath) {
            return showYesNoConfirm(
                    parentComponent,
                    absPath,
                    2
            );
        }

        public int showReload(Component parentComponent, String filename) {
            return showYesNoConfirm(parentComponent,
                    MessageFormat.format(EditorUtils.lookup("question.ReloadModifiedFile"), filename), 2);

        }

        /**
         * Each name array must match its line array in length. For example, 3 function names with
         * 2 lines throws before any dialog appears.
         */
        public int showGotoDialog(final Component parentComponent,
                                  final int currentLine,
                                  final String[] functionNames,
                                  final int[] functionLines,
                                  final Object[] cellNames,
                                  final int[] cellLines,
                                  final Object extra) {

            if (functionNames.length != functionLines.length) {
                throw new IllegalArgumentException(
                        "Must be the same number of function names and function line numbers.");
            }
            if (cellNames.length != cellLines.length) {
                throw new IllegalArgumentException(
                        "Must be the same number of cell divider names and cell divider line numbers.");
            }
            // The dialog is created modal, so show() blocks until it closes; only after that does
            // the shared panel hold the line that was picked.
            createGotoDialog(parentComponent, functionNames, functionLines, cellNames, cellLines, currentLine, extra).show();
            return sGoToDialogPanel.getLineNumber();
        }

        /**
         * A new dialog is built on each call, but the one static panel is reused and handed that
         * dialog.
         */
        public static MJDialog createGotoDialog(Component parentComponent,
                                                Object[] functionNames, int[] functionLines,
                                                Object[] cellNames, int[] cellLines,
                                                int currentLine, Object extra) {
            final MJDialog dialog = new MJDialog(
                    MJFrame.getFrame(parentComponent),
                    EditorUtils.lookup("dialog.gotoTitle"),
                    true);
            dialog.setName(GOTO_DIALOG_WINDOW_NAME);
            if (sGoToDialogPanel == null) {
                sGoToDialogPanel = new GoToDialogPanel(parentComponent, functionNames, functionLines, cellNames, cellLines, currentLine, extra, dialog);
            } else {
                sGoToDialogPanel.setTableInfo(parentComponent, functionNames, functionLines, cellNames, cellLines, currentLine, extra, dialog);
            }
            return dialog;
        }
    }
}
