/*
 * Defines a fixed set of editor commands as singleton constants. Each has a unique integer id
 * assigned in declaration order and a key binding action id in the MATLABEditor context.
 * createAction builds a Swing action for a command and skips commands that need MATLAB when it is
 * unavailable. That action forwards each invocation to its single Observer as an update carrying
 * the command's id, so the observer dispatches on the id. getKeyBindings reads the current key
 * strokes for a command from the shared binding manager.
 */
package com.mathworks.mde.editor;

import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.binding.KeyBindingManager;
import com.mathworks.mwswing.binding.KeyStrokeCollection;
import com.mathworks.services.binding.MatlabKeyBindings;

import java.awt.event.ActionEvent;
import java.util.Collection;
import java.util.Observer;

//===========================================================================
final class EditorAction {

    /**
     * Counter shared by all constants. Each constructor pre-increments it, so ids start at 1 and
     * follow declaration order: NEW gets 1, OPEN 2, SAVE 3. Inserting or reordering constants
     * shifts every later id. It is declared before the constants, so it is already 0 when they are
     * initialized.
     */
    private static int sId = 0;


    //===========================================================================
    public static class ObservableAction extends MJAbstractAction {

        /**
         * Holds at most one observer; setObserver replaces any earlier one.
         */
        private Observer fObserver;
        /**
         * Id of the creating EditorAction, sent as the update argument so a shared observer can
         * tell which command fired.
         */
        private final Integer fId;


        //-----------------------------------------------------------------------
        //  PRIVATE CONSTRUCTOR: only EditorAction objects can instantiate.
        //-----------------------------------------------------------------------
        private ObservableAction(final int id) {
            // The int is autoboxed, so the observer receives an Integer equal to the constant's
            // getId().
            fId = id;
        }


        //-----------------------------------------------------------------------
        //  OBSERVABILITY METHODS.
        //-----------------------------------------------------------------------

        public void setObserver(final Observer observer) {
            // Replaces any observer set before; it does not add a second one.
            fObserver = observer;
        }


        public void removeObserver() {
            // After removal, invocations of this action do nothing until a new observer is set.
            fObserver = null;
        }


        //-----------------------------------------------------------------------
        //  IMPLEMENTATION METHODS.
        //-----------------------------------------------------------------------

        public void actionPerformed(final ActionEvent event) {
            // With no observer the event is dropped silently.
            if (fObserver != null) {
                // The Observable argument is null; the observer gets only the boxed command id.
                fObserver.update(null, fId);
            }
        }


    }

    /**
     * In standalone mode the new-file command carries a localized label from key
     * menuitem.File.Mfile, which createAction sets as the action's name. Otherwise it is a plain
     * command that does not require MATLAB.
     */
    public static final EditorAction NEW =
        EditorUtils.isStandalone() ?
        new EditorAction(false, "new-mfile", EditorUtils.lookup("menuitem.File.Mfile")) :
        new EditorAction("new-mfile");

    /**
     * Constants built from the action id alone do not require MATLAB. Those created with true are
     * skipped by createAction when MATLAB is unavailable.
     */
    public static final EditorAction OPEN = new EditorAction("open-new");
    public static final EditorAction SAVE = new EditorAction("save");
    public static final EditorAction SAVE_AS = new EditorAction("save-as");
    public static final EditorAction SAVE_ALL = new EditorAction("save-all");
    public static final EditorAction FIND = new EditorAction("find-and-replace");
    public static final EditorAction FIND_AGAIN = new EditorAction("find-next");
    public static final EditorAction FIND_AGAIN_BACK = new EditorAction("find-previous");
    public static final EditorAction FIND_SELECTION = new EditorAction("find-selection");
    public static final EditorAction FIND_SELECTION_BACK = new EditorAction("find-previous-selection");
    public static final EditorAction FIND_FILES = new EditorAction("find-files");
    public static final EditorAction CODEPAD_MODE = new EditorAction(true, "toggle-codepad-mode");
    public static final EditorAction GOTO = new EditorAction("goto-line");
    public static final EditorAction EVALUATE_SELECTION = new EditorAction(true, "evaluate-selection");
    public static final EditorAction OPEN_SELECTION = new EditorAction(true, "open-selection");
    public static final EditorAction HELP_ON_SELECTION = new EditorAction(true, "help-on-selection");
    public static final EditorAction PRINT_SELECTION = new EditorAction("print-selection");
    public static final EditorAction MERGE_COMMENTS = new EditorAction("merge-comments");
    public static final EditorAction FUNCTION_MENU = new EditorAction("show-functions");
    public static final EditorAction TOGGLE_BOOKMARK = new EditorAction("toggle-bookmark");
    public static final EditorAction NEXT_BOOKMARK = new EditorAction("next-bookmark");
    public static final EditorAction PREVIOUS_BOOKMARK = new EditorAction("prev-bookmark");
    public static final EditorAction GO_UNTIL = new EditorAction(true, "go-until-cursor");
    public static final EditorAction TOGGLE_BREAKPOINT = new EditorAction(true, "set-clear-breakpoint");
    public static final EditorAction ENABLE_BREAKPOINT = new EditorAction(true, "enable-disable-breakpoint");
    public static final EditorAction CONDITIONAL_BREAKPOINT = new EditorAction(true, "set-modify-breakpoint-condition");
    public static final EditorAction PRINT = new EditorAction("print");
    public static final EditorAction PAGE_SETUP = new EditorAction("show-page-setup");
    public static final EditorAction GO = new EditorAction(true, "debug-continue");
    public static final EditorAction CODEPAD_EVALUATE_CELL = new EditorAction(true, "eval-cell");
    public static final EditorAction CODEPAD_EVALUATE_CELL_ADVANCE = new EditorAction(true, "eval-cell-and-advance");
    public static final EditorAction CODEPAD_EVALUATE_FILE = new EditorAction(true, "eval-file");
    public static final EditorAction CODEPAD_NEXT_CELL = new EditorAction(true, "next-cell");
    public static final EditorAction CODEPAD_PREVIOUS_CELL = new EditorAction(true, "prev-cell");
    public static final EditorAction CODEPAD_PUBLISH_HTML = new EditorAction(true, "publish-to-html");
    public static final EditorAction CODEPAD_PUBLISH_WORD = new EditorAction(true, "publish-to-word");
    public static final EditorAction CODEPAD_PUBLISH_XML = new EditorAction(true, "publish-to-xml");
    public static final EditorAction CODEPAD_PUBLISH_PPT = new EditorAction(true, "publish-to-ppt");
    public static final EditorAction CODEPAD_PUBLISH_LATEX = new EditorAction(true, "publish-to-latex");
    public static final EditorAction CODEPAD_PLUS = new EditorAction(true, "codepad-plus");
    public static final EditorAction CODEPAD_MINUS = new EditorAction(true, "codepad-minus");
    public static final EditorAction CODEPAD_MULTIPLY = new EditorAction(true, "codepad-multiply");
    public static final EditorAction CODEPAD_DIVIDE = new EditorAction(true, "codepad-divide");
    public static final EditorAction CODEPAD_INCREASE_ADD = new EditorAction(true, "codepad-increase-add-increment");
    public static final EditorAction CODEPAD_DECREASE_ADD = new EditorAction(true, "codepad-decrease-add-increment");
    public static final EditorAction CODEPAD_INCREASE_MULT = new EditorAction(true, "codepad-increase-mult-increment");
    public static final EditorAction CODEPAD_DECREASE_MULT = new EditorAction(true, "codepad-decrease-mult-increment");
    public static final EditorAction CODEPAD_ADD_DIVIDER = new EditorAction(true, "add-cell-divider");
    public static final EditorAction CODEPAD_CREATE_CELL = new EditorAction(true, "create-cell-from-selection");
    public static final EditorAction CODEPAD_SHOW_CELL_TITLES = new EditorAction(true, "show-cell-titles");
    public static final EditorAction CODEPAD_PUBLISH_DEFAULT = new EditorAction(true, "publish-to-default-format");
    public static final EditorAction CODEPAD_CREATE_TITLE = new EditorAction(true, "create-cell-title");
    public static final EditorAction CODEPAD_CREATE_TITLE_NO_CELL_BREAK =
        new EditorAction(true, "create-section-title-without-break");
    public static final EditorAction CODEPAD_DOCUMENT_TITLE = new EditorAction(true, "create-document-title");
    public static final EditorAction CODEPAD_FORCE_SNAPSHOT = new EditorAction(true, "force-snapshot");
    public static final EditorAction CODEPAD_HYPERLINK = new EditorAction(true, "create-hyperlink");
    public static final EditorAction CODEPAD_BOLD_TEXT = new EditorAction(true, "create-bold-text");
    public static final EditorAction CODEPAD_ITALIC_TEXT = new EditorAction(true, "create-italic-text");
    public static final EditorAction CODEPAD_MONO_TEXT = new EditorAction(true, "create-monospaced-text");
    public static final EditorAction CODEPAD_BULLET_LIST = new EditorAction(true, "create-bulleted-list");
    public static final EditorAction CODEPAD_PREFORMATTED = new EditorAction(true, "create-preformatted-text");
    public static final EditorAction CODEPAD_TEX_EQUATION = new EditorAction(true, "create-tex-equation");
    public static final EditorAction CODEPAD_HTML_MARKUP = new EditorAction(true, "create-html-markup");
    public static final EditorAction CODEPAD_IMAGE = new EditorAction(true, "create-image");
    public static final EditorAction CODEPAD_LATEX_MARKUP = new EditorAction(true, "create-latex-markup");
    public static final EditorAction CODEPAD_NUMBERED_LIST = new EditorAction(true, "create-numbered-list");
    public static final EditorAction MLINT = new EditorAction(true, "show-mlint-report");
    public static final EditorAction PROFILER = new EditorAction(true, "show-profiler-from-editor");
    public static final EditorAction DEPENDENCY_REPORT = new EditorAction(true, "show-dependency-report-from-editor");
    public static final EditorAction CODEPAD_DEMO = new EditorAction(true, "show-cell-mode-info");
    public static final EditorAction SHOW_MLINT_DEPLOYMENT = new EditorAction(true, "show-mlint-deployment-messages");
    /**
     * Unlike SHOW_MLINT_DEPLOYMENT just above, this one is created without the MATLAB requirement.
     */
    public static final EditorAction SHOW_MLINT_EML = new EditorAction("show-mlint-eml-messages");

    /**
     * When true, createAction returns null unless it is told MATLAB is available.
     */
    private final boolean fRequiresMatlab;
    private final int fId;
    /**
     * Name used to look up key bindings and action data in the MATLABEditor context.
     */
    private final String fActionID;
    /**
     * Null for every constant except the standalone NEW; when set, it overrides the action's name.
     */
    private final String fAlternateLabel;

    /**
     *
     * @return the {@link EditorAction id} for this action instance
     */
    public int getId() {
        // The same value reaches observers as the update argument from any ObservableAction
        // created by this command.
        return fId;
    }

    public Collection<KeyStrokeCollection> getKeyBindings() {
        final KeyBindingManager manager = MatlabKeyBindings.getManager();
        // The lookup uses the current key binding set at each call, so later changes to the
        // bindings show up in the result.
        return manager.getCurrentKeyBindingSet().getKeyBindings(manager.getContext("MATLABEditor"),
                                                                manager.getActionData(fActionID));
    }

    /**
     * Returns null when the command requires MATLAB and matlabAvailable is false, so callers must
     * check. Each call creates a new ObservableAction with no observer, sharing this command's id.
     */
    public ObservableAction createAction(final boolean matlabAvailable) {
        ObservableAction action = null;
        if (!fRequiresMatlab || matlabAvailable) {
            action = new ObservableAction(fId);
            // Key binding and action info are attached before the alternate label, so setName runs
            // last and its label is the one kept.
            action.addKeyBindingAndActionInfo("MATLABEditor", fActionID, MatlabKeyBindings.getManager());
            if (fAlternateLabel != null) {
                action.setName(fAlternateLabel);
            }
        }

        return action;
    }


    //-----------------------------------------------------------------------
    /**
     *  PRIVATE CONSTRUCTOR
     *
     *  Creates an EditorAction that does not require MATLAB.
     */
    private EditorAction(final String actionID) {
        // Delegates with requiresMatlab false and no alternate label.
        this(false, actionID);
    }

    private EditorAction(final boolean requiresMatlab, final String actionID) {
        // Delegates with no alternate label, so createAction keeps the name set from the binding
        // info.
        this(requiresMatlab, actionID, null);
    }

    private EditorAction(final boolean requiresMatlab, final String actionID, final String alternateLabel) {
        // The assertion is checked only when assertions are enabled; otherwise a null action id
        // passes through.
        assert (actionID != null);
        // Pre-increment makes the first id 1, never 0.
        fId = ++sId;
        fRequiresMatlab = requiresMatlab;
        fActionID = actionID;
        fAlternateLabel = alternateLabel;
    }
}
//=======================================================================================================
