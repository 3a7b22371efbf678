/*
 * Shows the editor's modal prompts and turns each user answer into one of this class's own result
 * codes or into a returned string, object or list. Every static entry point formats its message
 * from the editor resource bundle and hands it to one DialogImpl, chosen once when the class
 * loads: a Mac variant on Macintosh, the generic one elsewhere. The generic implementation builds
 * most dialogs as panels inside option-pane calls, while condition entry for breakpoints uses its
 * own modal dialog class. Callers should compare results against YES, NO, CANCEL and the other
 * codes here, never against the option pane's own return values.
 */
package com.mathworks.mde.editor;

import com.mathworks.mlservices.MLHelpServices;
import com.mathworks.mwswing.MGridLayout;
import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJCheckBox;
import com.mathworks.mwswing.MJComboBox;
import com.mathworks.mwswing.MJDialog;
import com.mathworks.mwswing.MJFrame;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJList;
import com.mathworks.mwswing.MJMultilineLabel;
import com.mathworks.mwswing.MJOptionPane;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJRadioButton;
import com.mathworks.mwswing.MJScrollPane;
import com.mathworks.mwswing.MJTextField;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.util.PlatformInfo;
import com.mathworks.widgets.text.mcode.MLexer;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Collections;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class DialogFactory
{
    // Return values
    //
    static final int YES = 0;
    /**
     * Result codes are private to this class; each implementation translates the option pane's
     * button index into one of them, so a value such as 0 only means YES after that translation.
     */
    static final int NO = 1;
    static final int CANCEL = 2;
    static final int SAVE_AS = 3;
    static final int ALWAYS_CREATE = 4;
    static final int NEVER_CREATE = 5;
    
    // Message types
    //
    static final int WARNING = 2;
    /**
     * These message types are passed unchanged as the message-type argument of the option-pane
     * calls, so their numbers are the values those calls receive.
     */
    static final int QUESTION = 3;
    static final int ERROR = 0;
    static final int INFO = 1;

    // Shared static state
    //
    private static final ResourceBundle sRes = EditorApplication.getSRes();
    /**
     * Title shared by nearly every dialog built here, read once from the bundle when the class
     * loads.
     */
    private static final String sEditorTitle = sRes.getString("MATLABEditor");
    /**
     * Set exactly once by the static block below and never reassigned, so every entry point uses
     * the same implementation for the life of the class.
     */
    private static DialogImpl sDialogImpl;
    
    static
    {
        // The platform check decides which implementation answers all later calls; the Mac variant
        // differs only in the close-dirty button order and the layout of the condition dialog.
        if (PlatformInfo.isMacintosh())
        {
            sDialogImpl = new MacDialogImpl();
        }
        else
        {
            sDialogImpl = new GenericDialogImpl();
        }
    }

    /**
     * Display an AddMToFileName Confirm Dialog
     *
     * @param p
     * @return int
     */
    static int showAddMToFilename(Component p)
    {
        // Any answer other than Yes, including closing the window, comes back as NO.
        return sDialogImpl.showYesNoConfirm(p, sRes.getString("question.Addmtothefilename"),
                                            QUESTION);
    }

    /**
     * Display a ToolboxCaching Confirm Dialog
     *
     * @param p
     * @return int
     */
    static int showToolboxCaching(Component p)
    {
        // OK maps to YES; Cancel or closing the window maps to NO, never to CANCEL.
        return sDialogImpl.showOkCancelConfirm(p,
                                               sRes.getString("msg.StandaloneToolboxCaching"),
                                               QUESTION);
    }

    /**
     * Ask whether to overwrite a read-only file, or Save As to a new filename.
     * @param p Parent component.
     * @param name Name of read-only file.
     * @param localFile Whether the Save As option is offered.
     * @return DialogFactory.YES - Ok to overwrite
     *         DialogFactory.SAVE_AS - Save As requested
     *         DialogFactory.CANCEL - user cancelled
     */
    static int showReadOnlyOverwrite(Component p, String name, boolean localFile)
    {
        // The file name fills the first placeholder of the bundle pattern.
        String message = java.text.MessageFormat.format(sRes.getString("msg.Thisisreadonly"),
                                                        name);
        // Which codes can come back depends on localFile: SAVE_AS only appears when it is true.
        return sDialogImpl.showReadOnlyOverwrite(p, message, localFile);
    }

    /**
     * Ask whether to reload a file that has been modified.
     * @param p Parent component.
     * @param name Name of file.
     * @return DialogFactory.YES - Ok to reload
     *         DialogFactory.NO - user declined
     */
    static int showReload(Component p, String name)
    {
        String message = java.text.MessageFormat.format(sRes.getString("question.ReloadModifiedFile"),
                                                        name);
        // Shown as a warning; a closed window counts as NO.
        return sDialogImpl.showYesNoConfirm(p, message, WARNING);
    }

    /**
     * Ask if the user wants to save while in the debugger.
     * @param p Parent component.
     * @param name Name of file.
     * @return DialogFactory.YES if the user confirms the save,
     *         DialogFactory.NO if the user cancels the save
     */
    static int showSaveWhileDebug(Component p, String name)
    {
        String message = java.text.MessageFormat.format(sRes.getString("msg.SaveWhileDebug"),
                                                        name);
        // Uses the OK/Cancel form, so a cancel or a closed window returns NO rather than CANCEL.
        return sDialogImpl.showOkCancelConfirm(p, message, WARNING);
    }

    /**
     * Ask whether to close a modified file.
     * @param p Parent component.
     * @param name Name of file.
     * @return DialogFactory.YES - Ok to save and close.
     *         DialogFactory.NO - don't save
     *         DialogFactory.CANCEL - user cancelled
     */
    static int showCloseDirty(Component p, String name)
    {
        String message = java.text.MessageFormat.format(sRes.getString("question.Savechangestofile"),
                                                        name);
        // The button order, and so the index mapping, differs between the generic and Mac
        // implementations.
        return sDialogImpl.showCloseDirty(p, message);
    }

    /**
     * Shows an ERROR Dialog
     *
     * @param p
     * @param message
     */
    public static void showErrorMessage(Component p, String message)
    {
        // Public, unlike the other message helpers, and also used inside the generic
        // implementation to report the anonymous-function error.
        sDialogImpl.showMessage(p, message, ERROR);
    }

    /**
     * Shows a WARNING Dialog
     *
     * @param p
     * @param message
     */
    static void showWarningMessage(Component p, String message)
    {
        sDialogImpl.showMessage(p, message, WARNING);
    }

    /**
     * Shows an INFO Dialog
     *
     * @param p
     * @param message
     */
    static void showInfoMessage(Component p, String message)
    {
        sDialogImpl.showMessage(p, message, INFO);
    }

    /**
     * Shows an Input Dialog
     *
     * @param p
     * @param message
     */
    static String showInputDialog(Component p, String message)
    {
        // Returns whatever text the option pane returns, which for a cancelled or closed input
        // pane is null in the standard option pane.
        return sDialogImpl.showInputDialog(p, message);
    }

    /**
     * Show Page Setup Dialog
     *
     * @param p
     * @param title
     * @param component
     * @return int
     */
    static int showPageSetup(Component p, String title, Component component)
    {
        // The given component is embedded as the body of an OK/Cancel pane; OK gives YES and
        // anything else gives NO.
        return sDialogImpl.showPageSetup(p, title, component);
    }

    /**
     * Ask whether to load an m-file that does not exist.
     * @param p Parent component.
     * @param name Name of missing file.
     * @return DialogFactory.YES            start editing a new memory buffer with name filename,
     *         DialogFactory.NO             don't create the documument
     *         DialogFactory.ALWAYS_CREATE  create, and don't prompt again
     *         DialogFactory.NEVER_CREATE   don't create, and don't prompt again
     */
    static int showEmptyBuffer(Component p, String name)
    {
        // This message pattern is read through EditorApplication.intlString rather than directly
        // from the shared bundle.
        String message = java.text.MessageFormat.format(EditorApplication.intlString("question.DoesnotexistCreate"),
                                                        name);
        // Yes and No answers become lasting ALWAYS_CREATE or NEVER_CREATE when the prompt checkbox
        // is ticked.
        return sDialogImpl.showEmptyBuffer(p, message);
    }

    /**
     * Show the about box.
     */
    static void showAboutDialog(Component component, String message, String iconUrl)
    {
        // The icon path is looked up as a class resource of the implementation class.
        sDialogImpl.showAboutDialog(component, message, iconUrl);
    }
    
    /**
     * Show dialog to set anonymous function breakpoint.
     * @param p
     * @param lineString Description of the line.
     * @param isLineNumber Whether a breakpoint at the beginning of the line may be chosen.
     * @param currentStrings List of current set of anoynmous numbers
     * @param totalNumber Total number of anonymous functions on the line
     * @return The user selected number, 0 for the beginning of the line, -1 if cancelled
     */
    static int showGetAnonymousIndex(Component p,
                                     String lineString,
                                     boolean isLineNumber,
                                     List currentStrings,
                                     int totalNumber)
    {
        // When the beginning of the line is not allowed and currentStrings is empty, the generic
        // implementation shows an error and returns -1 without opening a chooser.
        return sDialogImpl.showGetAnonymousIndex(p,
                                                 lineString,
                                                 isLineNumber,
                                                 currentStrings,
                                                 totalNumber);
    }

    /**
     * Show dialog to set the condition of a breakpoint.
     * @param p
     * @param name Text shown at the top of the dialog.
     * @param linenumber The zero-based editor line index for the breakpoint.
     * @param number The number of the anonymous function of interest, 0 for the line itself
     * @param totalNumber Total number of anonymous functions on the line
     * @param condition The current condition
     * @return The entered condition, or null if cancelled
     */
    static String showConditionalBreakpointDialog(Component p,
                                                  String name,
                                                  int linenumber,
                                                  int number,
                                                  int totalNumber,
                                                  String condition)
    {
        // A null result means cancelled; an empty string means the user accepted an empty field,
        // which is distinct from cancelling.
        return sDialogImpl.showConditionalBreakpointDialog(p,
                                                           name,
                                                           linenumber,
                                                           number,
                                                           totalNumber,
                                                           condition);
    }

    /**
     * Show dialog to select a breakpoint.
     * @param p
     * @param selectionStrings A list of breakpoints to choose
     * @return The user selected breakpoint.
     */
    static Object showSelectBreakpoint(Component p, String description, List selectionStrings)
    {
        // Returns null on cancel, otherwise the list element selected when OK was pressed.
        return sDialogImpl.showSelectBreakpoint(p, description, selectionStrings);
    }

    /**
     * Show dialog to manage all breakpoints
     * @param p
     * @param lineNumber The zero-based line index
     * @param breakpointsList The list of breakpoints to manage
     * @param addListener Action listener for adding a breakpoint
     * @param conditionalListener Action listener for setting a breakpoint condition
     * @param deleteListener Action listener for deleting breakpoints
     * @param enableListener Action listener for enabling breakpoints
     * @param disableListener Action listener for disabling breakpoints
     * @return The new list of breakpoint data
     */
    public static List showAllBreakpoints(Component p,
                                          int lineNumber,
                                          MJList breakpointsList,
                                          ActionListener addListener,
                                          ActionListener conditionalListener,
                                          ActionListener deleteListener,
                                          ActionListener enableListener,
                                          ActionListener disableListener)
    {
        // The listeners run while the dialog is open and act on the same MJList; the list returned
        // on OK is read back from that list's model afterwards.
        return sDialogImpl.showAllBreakpoints(p,
                                              lineNumber,
                                              breakpointsList,
                                              addListener,
                                              conditionalListener,
                                              deleteListener,
                                              enableListener,
                                              disableListener);
    }


    // ----------------------------------------------------------------
    // Helper methods
    // ----------------------------------------------------------------

    /**
     * Gets the component of EditorGroup. It will be either the container of
     * EditorGroup if it is showing, otherwise the desktop main frame, or null.
     *
     * @return Component
     */
    static Component getEditorGroupComponent()
    {
        // Stays null when the editor group is not showing and the desktop has no main frame, so
        // callers must accept a null result.
        Container groupContainer = null;
        // A visible editor group wins over the main frame, so dialogs attach to the editor window
        // when it is on screen.
        if (EditorApplication.getParentDesktop().isGroupShowing(EditorGroup.getInstance().getTitle()))
        {
            groupContainer = EditorApplication.getParentDesktop().getGroupContainer(EditorGroup.getInstance().getTitle());
        }
        else if (EditorApplication.getParentDesktop().hasMainFrame())
        {
            groupContainer = EditorApplication.getParentDesktop().getMainFrame();
        }
        return groupContainer;

    }

    /**
     * Gets the frame of the component, falling back to the frame of the editor group.
     * @param component
     */
    static Frame getParentFrame(Component component)
    {
        // The frame lookup is tried first on the given component and only then on the editor group
        // container, which may itself be null.
        MJFrame frame = MJFrame.getFrame(component);
        if (frame == null)
        {
            // Falls back when the component is null or not inside a frame.
            frame = MJFrame.getFrame(getEditorGroupComponent());
        }
        return frame;
    }

    // ----------------------------------------------------------------
    // Private interface
    // ----------------------------------------------------------------

    private interface DialogImpl
    {
        /**
         * Implementations receive ready-formatted messages and must return this class's result
         * codes, not option-pane values.
         */
        int showYesNoConfirm(Component p, String message, int type);
        int showOkCancelConfirm(Component p, String message, int type);
        int showReadOnlyOverwrite(Component p, String message, boolean localFile);
        int showCloseDirty(Component p, String message);
        int showPageSetup(Component p, String title, Component component);
        int showEmptyBuffer(Component p, String message);
        void showAboutDialog(Component p, String message, String splashUrl);
        void showMessage(Component p, String message, int type);
        String showConditionalBreakpointDialog(Component p, String name, int linenumber, int number, int totalNumber, String condition);
        String showInputDialog(Component p, String message);
        int showGetAnonymousIndex(Component p, String message, boolean isLineNumber, List currentStrings, int totalNumber);
        Object showSelectBreakpoint(Component p, String message, List selectionStrings);
        List showAllBreakpoints(Component p, int lineNumber, MJList breakpointList, ActionListener addListener, ActionListener conditionalListener, ActionListener deleteListener, ActionListener enableListener, ActionListener disableListener);
    }
    
    // ----------------------------------------------------------------
    // Private implementations
    // ----------------------------------------------------------------

    static class GenericDialogImpl implements DialogImpl
    {
        /**
         * Private constructor: only this class and the Mac subclass create instances.
         */
        private GenericDialogImpl()
        {
        }
        
        public int showYesNoConfirm(Component p, String message, int type)
        {
            // Closing the window returns a value that is not YES_OPTION, so it becomes NO.
            return showConfirm(p, message, MJOptionPane.YES_NO_OPTION, type) == MJOptionPane.YES_OPTION ? YES : NO;
        }

        public int showOkCancelConfirm(Component p, String message, int type)
        {
            // Same rule as the yes/no case: anything but OK, including a closed window, is NO.
            return showConfirm(p, message, MJOptionPane.OK_CANCEL_OPTION, type) == MJOptionPane.OK_OPTION ? YES : NO;

        }

        public int showReadOnlyOverwrite(Component p, String message, boolean localFile)
        {
            // Button labels and the default button both depend on whether Save As is offered.
            Object[] options;
            String initialValue;
            if (localFile)
            {
                // Local file order is Save As, Overwrite, Cancel, so index 0 is Save As and index
                // 1 is Overwrite.
                options = new Object[] {sRes.getString("msg.SaveAsButton"),
                                        sRes.getString("msg.OverwriteButton"),
                                        MJOptionPane.CANCEL_STRING};
                initialValue = sRes.getString("msg.SaveAsButton");
            }
            else
            {
                // Non-local files get only Overwrite and Cancel, so index 0 means overwrite here.
                options = new Object[] {sRes.getString("msg.OverwriteButton"),
                                        MJOptionPane.CANCEL_STRING};

                // Cancel is the default for non-local files, so pressing Enter does not overwrite.
                initialValue = MJOptionPane.CANCEL_STRING;
            }

            // The dialog is parented to the frame around p rather than to p itself.
            int i = MJOptionPane.showOptionDialog(MJFrame.getFrame(p),
                                                  message,
                                                  DialogFactory.sEditorTitle,
                                                  MJOptionPane.YES_NO_CANCEL_OPTION,
                                                  MJOptionPane.WARNING_MESSAGE,
                                                  null,
                                                  options,
                                                  initialValue);
            // Index 0 means Save As when local, Overwrite otherwise; for example a non-local file
            // with Overwrite clicked gives i of 0 and returns YES.
            if (i == 0)
            {
                return localFile ? SAVE_AS : YES;
            }
            else if (localFile && i == 1)
            {
                return YES;
            }

            // Covers the Cancel button in either layout and any other value, such as the
            // closed-window index.
            return CANCEL;
        }

        public int showCloseDirty(Component p, String message)
        {
            int i = MJOptionPane.showConfirmDialog(p, message, DialogFactory.sEditorTitle,
                                                   MJOptionPane.YES_NO_CANCEL_OPTION,
                                                   MJOptionPane.WARNING_MESSAGE);
            int rint;
            // Closing the window ends up as CANCEL along with Cancel itself.
            if (i == MJOptionPane.YES_OPTION)
            {
                rint = YES;
            }
            else if (i == MJOptionPane.NO_OPTION)
            {
                rint = NO;
            }
            else
            {
                rint = CANCEL;
            }
            return rint;
        }

        public int showPageSetup(Component p, String title, Component component)
        {
            // The caller's component is shown as the pane body, so its state after the dialog
            // closes holds the user's edits.
            int i = MJOptionPane.showConfirmDialog(p, component, title,
                                                   MJOptionPane.OK_CANCEL_OPTION,
                                                   MJOptionPane.PLAIN_MESSAGE);
            // Only OK gives YES; Cancel and a closed window both give NO.
            if (i == MJOptionPane.OK_OPTION)
            {
                return YES;
            }

            return NO;
        }

        public int showEmptyBuffer(Component p, String message)
        {
            // The checkbox starts unticked, so a plain answer does not become permanent unless the
            // user asks for it.
            MJCheckBox cb = new MJCheckBox(EditorApplication.intlString("msg.Prompt"), false);
            // The 25-pixel top gap separates the checkbox from the message above it.
            cb.setBorder(BorderFactory.createEmptyBorder(25, 0, 0 , 0));
            // This panel subclass answers true to the option pane's key-handling queries, which
            // the plain message label and checkbox would otherwise not provide.
            MJPanel messagePanel = new AllowButtonHandlingPanel(new BorderLayout());
            messagePanel.add(new MJMultilineLabel(message), BorderLayout.NORTH);
            messagePanel.add(cb, BorderLayout.SOUTH);
            int i = MJOptionPane.showConfirmDialog(p, messagePanel, DialogFactory.sEditorTitle,
                                                   MJOptionPane.YES_NO_OPTION,
                                                   MJOptionPane.QUESTION_MESSAGE);

            // A ticked box turns the answer into a lasting one. Yes gives ALWAYS_CREATE, while No,
            // and also closing the window, give NEVER_CREATE.
            if (cb.isSelected())
            {
                return i == MJOptionPane.YES_OPTION ? ALWAYS_CREATE : NEVER_CREATE;
            }
            else
            {
                return i == MJOptionPane.YES_OPTION ? YES : NO;
            }
        }

        public void showAboutDialog(Component p, String message, String splashUrl)
        {
            // Shown as a plain message with the about-box title from the bundle and the image at
            // splashUrl as its icon.
            MJOptionPane.showMessageDialog(p, message,
                                           sRes.getString("msg.AboutBoxTitle"),
                                           MJOptionPane.PLAIN_MESSAGE,
                                           new ImageIcon(getClass().getResource(splashUrl)));
        }
        
        public void showMessage(Component p, String message, int type)
        {
            // Parented to the frame around p; type is passed straight through as the message type.
            MJOptionPane.showMessageDialog(MJFrame.getFrame(p), message, sEditorTitle, type);
        }

        // ----------------------------------------------------------------
        // Private helper methods
        // ----------------------------------------------------------------

        private static int showConfirm(Component p, String message, int options, int type)
        {
            // Shared by the yes/no and OK/cancel confirms; returns the raw option-pane value for
            // them to translate.
            return MJOptionPane.showConfirmDialog(p, message, sEditorTitle, options, type);
        }

        public String showConditionalBreakpointDialog(Component p, String name, int linenumber, int number, int totalNumber, String condition)
        {
            // The last argument false puts OK first in the button row; the Mac variant passes
            // true.
            ConditionalBreakpointDialog dlg = new ConditionalBreakpointDialog(p,
                                                                              name,
                                                                              linenumber,
                                                                              number,
                                                                              totalNumber,
                                                                              condition,
                                                                              false);
            // The dialog is modal, so show blocks until it is disposed by OK, Cancel or closing.
            dlg.show();
            // Still null if the user cancelled or closed the window, because only an accepted OK
            // assigns the condition.
            return dlg.getCondition();

        }

        public String showInputDialog(Component p, String message)
        {
            return MJOptionPane.showInputDialog(p, message, DialogFactory.sEditorTitle, MJOptionPane.QUESTION_MESSAGE);
        }

        public int showGetAnonymousIndex(Component p, String name, boolean isLineNumber, List currentStrings, int totalNumber)
        {
            // With the beginning of the line disallowed and no anonymous functions to offer, there
            // is nothing to choose, so an error is shown and -1 returned.
            if (isLineNumber == false  && currentStrings.size() <= 0)
            {
                DialogFactory.showErrorMessage(p, sRes.getString("dialog.anonymousError"));
                return -1;
            }

            // Beginning-of-line is the default choice; when isLineNumber is false this button is
            // never placed, but it stays selected, which matters for the return value below.
            final MJRadioButton b1 = new MJRadioButton(sRes.getString("dialog.beginningLine"), true);
            MJRadioButton b2 = new MJRadioButton(sRes.getString("dialog.anonymousFunction"), false);
            ButtonGroup bg = new ButtonGroup();
            bg.add(b1);
            bg.add(b2);

            // The combo box holds the caller's elements directly; the final cast below requires
            // them to be Integer objects.
            final MJComboBox numFunctions = new MJComboBox(currentStrings.toArray());
            // Disabled at start to match b1 being selected; the listener below keeps it in step
            // afterwards.
            if (isLineNumber)
            {
                numFunctions.setEnabled(false);
            }
            if (currentStrings.size() > 0)
            {
                numFunctions.setSelectedIndex(0);
            }
            // One listener on both radio buttons enables the combo box only while the
            // anonymous-function choice is selected.
            ActionListener l = new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    numFunctions.setEnabled(!b1.isSelected());
                }
            };
            b1.addActionListener(l);
            b2.addActionListener(l);

            // Row 0 holds the description, rows 1 and 2 the two choices, and column 1 of row 2 the
            // optional combo box.
            MJPanel message = new MJPanel(new GridBagLayout());
            GridBagConstraints c = new GridBagConstraints();
            c.gridwidth = 2;
            c.gridheight = 1;
            c.weightx = 1;
            c.anchor = GridBagConstraints.WEST;
            // The racing value is the base spacing; radio buttons get double left indent so they
            // sit under the description.
            int racing = 6;
            c.gridy = 0;
            c.gridx = 0;
            c.insets = new Insets(0, racing, racing, 0);
            message.add(new MJLabel(name), c);

            c.weightx = 0;
            c.gridwidth = 1;
            c.gridy = 1;
            // Both choices are real options only when the line is allowed and anonymous functions
            // exist; then both radio buttons appear.
            if (isLineNumber && currentStrings.size() > 0)
            {
                c.insets = new Insets(racing, 2 * racing, racing, 0);
                message.add(b1, c);
            }
            else if (currentStrings.size() == 0)
            {
                c.insets = new Insets(racing, racing, racing, 0);
                message.add(new MJLabel(b1.getText()), c);
            }

            c.gridy = 2;
            if (isLineNumber && currentStrings.size() > 0)
            {
                c.insets = new Insets(0, 2 * racing, racing, 0);
                message.add(b2, c);
            }
            else if (currentStrings.size() > 0)
            {
                c.insets = new Insets(racing, racing, racing, 0);
                message.add(new MJLabel(b2.getText()), c);
            }

            // The combo box appears only when there is more than one function on the line; with a
            // single one its preselected first item is still returned.
            if (currentStrings.size() > 0 && totalNumber > 1)
            {
                c.gridx = 1;
                // Keeps the vertical insets of row 2 so the combo box lines up with the label or
                // button beside it.
                c.insets = new Insets(c.insets.top, 4, c.insets.bottom, c.insets.right);
                message.add(numFunctions, c);
            }

            int i = MJOptionPane.showConfirmDialog(p, message, DialogFactory.sEditorTitle, MJOptionPane.OK_CANCEL_OPTION);
            // Cancel or a closed window gives -1 regardless of the selection.
            if (i != MJOptionPane.OK_OPTION)
            {
                return -1;
            }
            else if (b1.isSelected() && isLineNumber)
            {
                // Requires isLineNumber too, because b1 stays selected even when it was never
                // shown.
                return 0;
            }

            // Example: currentStrings holding 2 and 3 with totalNumber 3, user picks the second
            // entry and presses OK, and 3 is returned.
            return ((Integer) numFunctions.getSelectedItem()).intValue();
        }

        public Object showSelectBreakpoint(Component p, String name, List selectionStrings)
        {
            final MJList options = new MJList(selectionStrings.toArray());
            // Single selection means OK yields at most one element.
            options.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
            // The first entry is preselected so pressing OK without touching the list still
            // returns a breakpoint.
            if (options.getModel().getSize() > 0)
            {
                options.setSelectedIndex(0);
            }

            MJPanel selectPanel = new MJPanel(new GridBagLayout());
            GridBagConstraints c = new GridBagConstraints();
            c.gridwidth = 2;
            c.gridheight = 1;
            c.anchor = GridBagConstraints.WEST;
            c.gridy = 0;
            c.gridx = 0;
            c.insets = new Insets(0, 0, 10, 0);
            // Row 0 holds the description with a 10-pixel gap below; row 1 the scrollable list,
            // which takes all extra space through its weights.
            selectPanel.add(new MJLabel(name), c);

            c.insets = new Insets(0, 0, 0, 0);
            c.weightx = 1;
            c.weighty = 1;
            c.gridy = 1;
            selectPanel.add(new MJScrollPane(options), c);

            int i = MJOptionPane.showConfirmDialog(p, selectPanel, DialogFactory.sEditorTitle, MJOptionPane.OK_CANCEL_OPTION);
            if (i == MJOptionPane.OK_OPTION)
            {
                // Returns the list element itself, taken from the caller's selectionStrings.
                return options.getSelectedValue();
            }
            
            // Cancel or closing the window gives null.
            return null;
        }

        public List showAllBreakpoints(Component p,
                                       int lineNumber,
                                       final MJList breakpointsList,
                                       ActionListener addListener,
                                       ActionListener conditionalListener,
                                       ActionListener deleteListener,
                                       ActionListener enableListener,
                                       ActionListener disableListener)
        {
            // Each button forwards to a caller-supplied listener, which does the actual breakpoint
            // changes on the shared list.
            MJButton addButton = new MJButton(sRes.getString("prefs.language.addButton"));
            final MJButton setConditionButton = new MJButton(sRes.getString("dialog.setConditionButton"));
            final MJButton deleteBreakpointButton = new MJButton(sRes.getString("dialog.setDeleteButton"));
            final MJButton enableBreakpointButton = new MJButton(sRes.getString("dialog.setEnableButton"));
            final MJButton disableBreakpointButton = new MJButton(sRes.getString("dialog.setDisableButton"));
            MJPanel panel = new MJPanel(new GridBagLayout());
            addButton.addActionListener(addListener);
            setConditionButton.addActionListener(conditionalListener);
            deleteBreakpointButton.addActionListener(deleteListener);
            enableBreakpointButton.addActionListener(enableListener);
            disableBreakpointButton.addActionListener(disableListener);
            // Multiple selection lets enable, disable and delete act on several breakpoints at
            // once, while updateList restricts the condition button to one.
            breakpointsList.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
            // Every selection change re-derives which buttons are usable from the current
            // selection.
            breakpointsList.addListSelectionListener(new ListSelectionListener()
            {
                public void valueChanged(ListSelectionEvent e)
                {
                    updateList(breakpointsList, setConditionButton, enableBreakpointButton, disableBreakpointButton, deleteBreakpointButton);
                }
            });
            // Selecting the first entry after the listener is attached fires it, so the buttons
            // already match this selection.
            if (breakpointsList.getModel().getSize() > 0)
            {
                breakpointsList.setSelectedIndex(0);
            }

            GridBagConstraints c = new GridBagConstraints();
            c.gridwidth = 2;
            c.gridheight = 1;
            c.anchor = GridBagConstraints.WEST;
            c.gridy = 0;
            c.gridx = 0;
            c.insets = new Insets(0, 0, 10, 0);
            panel.add(new MJLabel(java.text.MessageFormat.format(sRes.getString("dialog.lineContainsMultipleBkpts"),
                                                                 new Integer(lineNumber + 1))), c);
            
            c.gridy = 1;
            c.insets = new Insets(0, 0, 5, 0);
            panel.add(new MJLabel(sRes.getString("dialog.currentBkpts")), c);

            // The list sits in column 0 spanning rows 2 to 6, beside the five buttons stacked in
            // column 1.
            c.insets = new Insets(0, 0, 0, 0);
            c.gridy = 2;
            c.gridwidth = 1;
            c.gridheight = 5;
            c.fill = GridBagConstraints.BOTH;
            c.weightx = 1;
            panel.add(new MJScrollPane(breakpointsList), c);

            c.fill = GridBagConstraints.HORIZONTAL;
            c.weightx = 0;
            c.gridheight = 1;
            c.gridx = 1;
            c.insets = new Insets(2, 5, 2, 5);
            c.anchor = GridBagConstraints.NORTH;
            panel.add(addButton, c);
            c.gridy = 3;
            panel.add(setConditionButton, c);
            c.gridy = 4;
            panel.add(enableBreakpointButton, c);
            c.gridy = 5;
            panel.add(disableBreakpointButton, c);
            c.gridy = 6;
            // Extra vertical weight on the last button keeps the button column packed at the top.
            c.weighty = 1;
            panel.add(deleteBreakpointButton, c);

            // Needed for an empty list, where no selection event ever fires, so all action buttons
            // start disabled.
            updateList(breakpointsList, setConditionButton, enableBreakpointButton, disableBreakpointButton, deleteBreakpointButton);
            int i = MJOptionPane.showConfirmDialog(p, panel, DialogFactory.sEditorTitle, MJOptionPane.OK_CANCEL_OPTION);
            if (i == MJOptionPane.OK_OPTION)
            {
                // The cast requires the caller's list to use a DefaultListModel; the returned list
                // reflects any changes the listeners made while the dialog was open.
                return Collections.list(((DefaultListModel) breakpointsList.getModel()).elements());
            }
            
            // Cancel or a closed window returns null, not the edited list.
            return null;
        }

        private static void updateList(MJList breakpointsList,
                                       MJButton setConditionButton,
                                       MJButton enableBreakpointButton,
                                       MJButton disableBreakpointButton,
                                       MJButton deleteBreakpointButton)
        {
            // Button state depends only on how many rows are selected.
            int[] indices = breakpointsList.getSelectedIndices();
            // Nothing selected means no button but Add has anything to act on.
            if (indices.length == 0)
            {
                setConditionButton.setEnabled(false);
                enableBreakpointButton.setEnabled(false);
                disableBreakpointButton.setEnabled(false);
                deleteBreakpointButton.setEnabled(false);
            }
            else
            {
                // A condition is set on exactly one breakpoint, so two or more selected rows
                // disable it while the other three stay enabled.
                if (indices.length == 1)
                {
                    setConditionButton.setEnabled(true);
                }
                else
                {
                    setConditionButton.setEnabled(false);
                }

                enableBreakpointButton.setEnabled(true);
                disableBreakpointButton.setEnabled(true);
                deleteBreakpointButton.setEnabled(true);

            }
        }

    }

    /**
     * Inherits every generic dialog and overrides only the close-dirty prompt and the condition
     * dialog.
     */
    private static class MacDialogImpl extends GenericDialogImpl
    {
        private MacDialogImpl()
        {
            super();
        }

        public int showCloseDirty(Component p, String message)
        {
            // Buttons read Save, Cancel, Don't Save with Save as default; the mapping below
            // depends on this exact order.
            int i = MJOptionPane.showOptionDialog(p,
                                                  message,
                                                  DialogFactory.sEditorTitle,
                                                  MJOptionPane.YES_NO_CANCEL_OPTION,
                                                  MJOptionPane.WARNING_MESSAGE,
                                                  null,
                                                  new String [] {MJOptionPane.SAVE_STRING,
                                                                 MJOptionPane.CANCEL_STRING,
                                                                 MJOptionPane.DONT_SAVE_STRING},
                                                  MJOptionPane.SAVE_STRING);
            int rint;
            // Index 0 is Save, which gives YES. Index 2 is NO. Any other value, including -1 from
            // closing the window, falls to CANCEL.
            if (i == 0)
            {
                rint = YES;
            }
            else if (i == 2)
            {
                rint = NO;
            }
            else
            {
                rint = CANCEL;
            }
            return rint;
        }

        public String showConditionalBreakpointDialog(Component p, String name, int linenumber, int number, int totalNumber, String condition)
        {
            // Passes the editor title in the name slot, so the top label shows the title, and true
            // so the buttons run Help, Cancel, OK.
            ConditionalBreakpointDialog dlg = new ConditionalBreakpointDialog(p, sEditorTitle, linenumber, number, totalNumber, condition, true);
            dlg.show();
            return dlg.getCondition();
        }
    }

    /**
     * Used as the message body of the empty-buffer prompt.
     */
    private static class AllowButtonHandlingPanel extends MJPanel implements MJOptionPane.EnhancedKeyHandling
    {
        public AllowButtonHandlingPanel(LayoutManager manager)
        {
            super(manager);
        }
        
        /**
         * Both key-handling queries return true unconditionally for every instance.
         */
        public boolean allowMnemonicHandling()
        {
            return true;
        }

        public boolean allowArrowKeyTraversal()
        {
            return true;
        }
    }
    
    private static class ConditionalBreakpointDialog extends MJDialog
    {
        /**
         * A 30-column field that holds the condition text being edited.
         */
        private MJTextField fConditionalTextField = new MJTextField(30);
        private MJButton fOkButton;
        /**
         * Stays null unless OK accepts the text, which is how a cancel or close is told apart from
         * an empty condition.
         */
        private String fCondition = null;
        /**
         * Loaded once for all instances, as a resource path relative to the class path root.
         */
        private static ImageIcon sQuestionIcon = new ImageIcon(DialogFactory.class.getResource("/com/mathworks/mwswing/resources/questionicon.gif"));

        private static class WindowEventHandler extends WindowAdapter
        {
            private final ConditionalBreakpointDialog dialog;
            
            private WindowEventHandler(ConditionalBreakpointDialog dialog)
            {
                this.dialog = dialog;
            }
            
            /**
             * Runs on each activation, so after the error popup closes the field regains focus and
             * Enter again triggers OK.
             */
            public void windowActivated(WindowEvent e)
            {
                dialog.fConditionalTextField.requestFocus();
                dialog.getRootPane().setDefaultButton(dialog.fOkButton);
            }

            /**
             * Closing by the window control disposes without touching fCondition, so it reads as
             * cancelled.
             */
            public void windowClosing(WindowEvent e)
            {
                dialog.closeWindow();
            }
        }

        public ConditionalBreakpointDialog(Component p,
                                           String name,
                                           int linenumber,
                                           int number,
                                           int totalNumber,
                                           String condition,
                                           boolean okFirst)
        {
            // The true flag makes the dialog modal; its owner is the frame around p.
            super(MJFrame.getFrame(p), DialogFactory.sEditorTitle, true);
            this.getContentPane().setLayout(new BorderLayout());

            int gap = 5;
            MJLabel iconLabel = new MJLabel(sQuestionIcon);
            iconLabel.setBorder(BorderFactory.createEmptyBorder(gap, gap * 2, gap, gap));
            // The question icon sits on the west edge with extra left padding.
            this.getContentPane().add(iconLabel, BorderLayout.WEST);
            
            MJLabel nameLabel = new MJLabel(name);
            nameLabel.setBorder(BorderFactory.createEmptyBorder(0, 0, gap * 2, 0));
            MJLabel lineLabel = new MJLabel();
            if (number == 0)
            {
                lineLabel.setText(java.text.MessageFormat.format(sRes.getString("dialog.conditionLine"),
                                                                 new Integer(linenumber + 1)));
            }
            else if (totalNumber > 1)
            {
                lineLabel.setText(java.text.MessageFormat.format(sRes.getString("dialog.conditionLineAnonymous"),
                                                                 new Integer(linenumber + 1),
                                                                 new Integer(number)));
            }
            else
            {
                lineLabel.setText(java.text.MessageFormat.format(sRes.getString("dialog.conditionLineSingleAnonymous"),
                                                                 new Integer(linenumber + 1)));
            }
            lineLabel.setBorder(BorderFactory.createEmptyBorder(gap, 0, gap, 0));

            // Pre-fills the current condition so the user edits it rather than retyping it.
            fConditionalTextField.setText(condition);
            fConditionalTextField.getAccessibleContext().setAccessibleName(sRes.getString("dialog.condition.acc"));

            // A four-row grid stacks the name, line label, text field and the explanatory label.
            MJPanel topPanel = new MJPanel(new MGridLayout(4, 0, 0, 0, 131072));
            topPanel.add(nameLabel);
            topPanel.add(lineLabel);
            topPanel.add(fConditionalTextField);

            MJLabel topLabel = new MJLabel(sRes.getString("dialog.conditionBeforeLine"));
            topLabel.setBorder(BorderFactory.createEmptyBorder(gap * 3, 0, 0, 0));
            topPanel.add(topLabel);
            topPanel.setBorder(BorderFactory.createEmptyBorder(gap * 2, gap * 2, gap * 2, gap * 2));
            this.getContentPane().add(topPanel, BorderLayout.CENTER);

            MJPanel buttonPanel = new MJPanel(new FlowLayout());

            fOkButton = new MJButton(MJUtilities.intlString("labelOK"));
            fOkButton.addActionListener(
                new ActionListener()
                {
                    public void actionPerformed(ActionEvent e)
                    {
                        // An empty field is accepted as a cleared condition without running the
                        // expression check.
                        String text = fConditionalTextField.getText();
                        if (text == null || text.equals(""))
                        {
                            fCondition = "";
                        }
                        else if (MLexer.isExpression(text))
                        {
                            fCondition = text;
                        }
                        else
                        {
                            // Invalid text leaves the dialog open, shows an error over it and
                            // selects the text so the next keystroke replaces it.
                            MJOptionPane.showMessageDialog(ConditionalBreakpointDialog.this,
                                                           sRes.getString("dialog.conditionError"),
                                                           sEditorTitle,
                                                           MJOptionPane.ERROR_MESSAGE);
                            fConditionalTextField.selectAll();
                            return;
                        }

                        // Reached only after a condition has been stored.
                        closeWindow();
                    }
                });

            MJButton cancelButton = new MJButton(MJUtilities.intlString("labelCancel"));

            cancelButton.addActionListener(
                new ActionListener()
                {
                    public void actionPerformed(ActionEvent e)
                    {
                        // Cancel leaves fCondition null.
                        closeWindow();
                    }
                });

            // Add a help button for conditional breakpoints
            //
            MJButton helpButton = new MJButton(MJUtilities.intlString("labelHelp"));
            helpButton.addActionListener(
                new ActionListener()
                {
                    public void actionPerformed(ActionEvent e)
                    {
                        // Opens the help topic for conditional breakpoints without closing the
                        // dialog.
                        MLHelpServices.cshDisplayTopic(ConditionalBreakpointDialog.this,
                                                       MLHelpServices.getMapfileName("matlab", "matlab_env"),
                                                       "matlab_env_conditional_breakpoints");
                    }
                });

            // Button order is the only effect of okFirst.
            if (okFirst)
            {
                buttonPanel.add(helpButton);
                buttonPanel.add(cancelButton);
                buttonPanel.add(fOkButton);
            }
            else
            {
                buttonPanel.add(fOkButton);
                buttonPanel.add(cancelButton);
                buttonPanel.add(helpButton);
            }
            this.getContentPane().add(buttonPanel, BorderLayout.SOUTH);
        
            // Selecting the pre-filled text means typing replaces the old condition.
            fConditionalTextField.selectAll();
        
            addWindowListener(new WindowEventHandler(this));
        
            // pack must come first so the size used for centering is the real one.
            this.pack();
            // Calls the private Frame overload below, not a setLocation inherited from the window.
            this.setLocation(MJFrame.getFrame(p));
        }

        private void closeWindow()
        {
            // Disposing ends the modal show call, so control returns to the caller, which then
            // reads getCondition.
            this.dispose();
        }

        // Centers the dialog over the owner frame
        private void setLocation(Frame owner)
        {
            // Centering uses the packed size of the dialog.
            int w = this.getSize().width;
            int h = this.getSize().height;

            Rectangle bounds = owner.getBounds();
            // Example: owner at x 100 with width 800 and a dialog 400 wide gives x = 100 + 400 -
            // 200 = 300.
            bounds.x += (bounds.width / 2) - (w / 2);
            bounds.y += (bounds.height / 2) - (h / 2);

            // The dialog keeps its packed width and height; only its position changes.
            this.setBounds(bounds.x, bounds.y, w, h);
        }

        public String getCondition()
        {
            // Null when cancelled or closed, an empty string for a cleared condition, otherwise
            // the validated expression text.
            return fCondition;
        }
    }

}
