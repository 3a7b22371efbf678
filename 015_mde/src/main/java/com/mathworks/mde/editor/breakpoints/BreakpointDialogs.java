/*
 * Shows the editor's breakpoint dialogs and error messages. showSetBreakpointDialog collects the
 * anonymous-function indices still free on a line, asks through showGetAnonymousIndex whether to
 * break on the line or on one of them, and turns the answer into a Breakpoint, or null when -1
 * comes back for cancel or error. promptUserForExpression runs the modal
 * ConditionalBreakpointDialog and returns null on cancel, "" to remove the condition, or an
 * expression that MLexer accepts. Error messages are queued with invokeLater, and path problems
 * are handed to PathChange together with the caller's CompletionObserver.
 */
package com.mathworks.mde.editor.breakpoints;

import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.factories.ButtonBarFactory;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.mathworks.common.icons.DialogIcon;
import com.mathworks.jmi.CompletionObserver;
import com.mathworks.jmi.MatlabPath;
import com.mathworks.matlab.api.editor.Editor;
import com.mathworks.mde.editor.DialogFactory;
import com.mathworks.mde.editor.EditorUiUtils;
import com.mathworks.mde.editor.EditorUtils;
import com.mathworks.mde.editor.MFilePathUtil;
import com.mathworks.mlservices.MLEditorServices;
import com.mathworks.mlservices.MLHelpServices;
import com.mathworks.mlwidgets.dialog.PathChange;
import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJComboBox;
import com.mathworks.mwswing.MJDialog;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJOptionPane;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJRadioButton;
import com.mathworks.mwswing.MJTextField;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.widgets.datamodel.FileStorageLocation;
import com.mathworks.widgets.text.mcode.MLexer;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.text.MessageFormat;
import java.util.Collection;

import javax.swing.ButtonGroup;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

public class BreakpointDialogs
{
  //Component names
  public static final String CONDITIONAL_BREAKPOINT_DIALOG = "conditionalBreakpointDialog";
  public static final String CONDITIONAL_BREAKPOINT_TEXTFIELD = "conditionalBreakpointTextField";
  public static final String CONDITIONAL_BREAKPOINT_OK = "conditionalBreakpointOkButton";
  public static final String CONDITIONAL_BREAKPOINT_CANCEL = "conditionalBreakpointCancelButton";
  /**
   * Passed to PathChange with every path dialog.
   */
  private static final String PATH_DIALOG_HELP_PREFIX = "ml_env_brkpnt";

  private BreakpointDialogs()
  {
    //Prevent instantiation.
  }

  public static String promptUserForExpression(Breakpoint breakpoint, int anonBpCount)
  {
    // The dialog is modal, so show() blocks until OK, Cancel or a window close disposes it.
    // anonBpCount only chooses the message wording.
    ConditionalBreakpointDialog cbd = new ConditionalBreakpointDialog(breakpoint, anonBpCount);
    cbd.show();
    return cbd.getCondition();
  }

  public static Breakpoint showSetBreakpointDialog(int zeroBasedLineNumber, Collection<Breakpoint> breakpoints, int lineAnonFuncCount, File file)
  {
    // A line holds at most one line breakpoint, so any existing one rules out the line choice.
    boolean canSetLine = true;
    for(Breakpoint bp : breakpoints)
    {
      if(Breakpoint.isLineBreakpoint(bp))
      {
        canSetLine = false;
        break;
      }
    }

    // These indices become the combo box choices.
    Collection<Integer> anonymousIndices = MatlabBreakpointUtils.getAnonymousFunctionIndciesWithoutBreakpoints(lineAnonFuncCount, breakpoints);

    Frame parentDialogFrame = EditorUiUtils.getFrameToCenterDialogOn(file);
    String message = MatlabBreakpointUtils.lookup("dialog.anonymousSetBkpt");
    int anonIndex = showGetAnonymousIndex(parentDialogFrame, message, canSetLine, anonymousIndices, lineAnonFuncCount);
    // A -1 from the dialog becomes a null breakpoint.
    return createBreakpointForAnonymousIndex(zeroBasedLineNumber, anonIndex, file);
  }
    

  private static int showGetAnonymousIndex(Component parent, String label, boolean canSetLine, Collection<Integer> anonymousIndices, final int totalAnonCount)
  {
    //If the optional anonymous function index can't be converted into a breakpoint because
    //there aren't any anonymous functions and there is already a breakpoint on the line throw
    //up an error and refuse to show the dialog.
    if (!canSetLine && anonymousIndices.isEmpty())
    {
      DialogFactory.showErrorMessage(parent, MatlabBreakpointUtils.lookup("dialog.anonymousError"));
      // -1 is the "no breakpoint" value that createBreakpointForAnonymousIndex maps to null.
      return -1;
    }

    //Create the "Line" and "Anonymous" radio buttons, plus the layout container.
    final MJRadioButton lineButton = new MJRadioButton(MatlabBreakpointUtils.lookup("dialog.beginningLine"), true);
    final MJRadioButton anonymousButton = new MJRadioButton(MatlabBreakpointUtils.lookup("dialog.anonymousFunction"), false);

    final ButtonGroup buttonGroup = new ButtonGroup();
    buttonGroup.add(lineButton);
    buttonGroup.add(anonymousButton);
    
    //Create a combo box that is slightly wider than its preferred size.
    final MJComboBox combo = new MJComboBox(anonymousIndices.toArray())
    {
      public Dimension getPreferredSize()
      {
        Dimension combSize = super.getPreferredSize();
        return new Dimension(combSize.width + 5, combSize.height);
      }
    };

    //Disable the combo box while the line option can be chosen.
    if (canSetLine)
    {
      combo.setEnabled(false);
    }

    //Select the first element of the combo box if not empty.
    if (!anonymousIndices.isEmpty())
    {
      combo.setSelectedIndex(0);
    }

    //Wire it up so that the combo box is enabled/disabled based on the radio button list.
    ActionListener listener = new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        combo.setEnabled(!lineButton.isSelected());
      }
    };

    lineButton.addActionListener(listener);
    anonymousButton.addActionListener(listener);

    //Add the radio buttons and combo box to the panel.
    MJPanel radioButtonPanel = new MJPanel(new GridBagLayout());
    GridBagConstraints gbc = new GridBagConstraints();
    gbc.gridwidth = 2;
    gbc.gridheight = 1;
    gbc.weightx = 1;
    gbc.anchor = GridBagConstraints.WEST;
    gbc.gridy = 0;
    gbc.gridx = 0;
    int insetSize = 6;
    gbc.insets = new Insets(0,insetSize, insetSize, 0);
    radioButtonPanel.add(new MJLabel(label), gbc);

    gbc.weightx = 0;
    gbc.gridwidth = 1;
    gbc.gridy = 1;
    // Both choices get real radio buttons only when both are possible. With no free index, the
    // earlier return guarantees canSetLine is true, so the line option is shown as a plain label.
    if(canSetLine && !anonymousIndices.isEmpty())
    {
      gbc.insets = new Insets(insetSize, insetSize*2, insetSize, 0);
      radioButtonPanel.add(lineButton, gbc);
    }
    else if(anonymousIndices.isEmpty())
    {
      gbc.insets = new Insets(insetSize, insetSize, insetSize, 0);
      radioButtonPanel.add(new MJLabel(lineButton.getText()), gbc);
    }
    
    gbc.gridy = 2;
    // Reaching the else branch means indices exist while canSetLine is false, so the anonymous
    // option is the only choice and is shown as a label.
    if(canSetLine && !anonymousIndices.isEmpty())
    {
      gbc.insets = new Insets(0, insetSize*2, insetSize, 0);
      radioButtonPanel.add(anonymousButton, gbc);
    }
    else if(!anonymousIndices.isEmpty())
    {
      gbc.insets = new Insets(insetSize, insetSize, insetSize, 0);
      radioButtonPanel.add(new MJLabel(anonymousButton.getText()), gbc);
    }
      
    // With a single anonymous function on the line the combo is left out, but its index is still
    // selected in it and is what OK returns.
    if(!anonymousIndices.isEmpty() && totalAnonCount > 1)
    {
      gbc.gridx = 1;
      Insets originalInsets = gbc.insets;
      gbc.insets = new Insets(originalInsets.top, 4, originalInsets.bottom, originalInsets.right);
      radioButtonPanel.add(combo, gbc);
    }

    //Show the dialog.
    int selectedButton = MJOptionPane.showConfirmDialog(parent, radioButtonPanel, EditorUtils.EDITOR_TITLE, JOptionPane.OK_CANCEL_OPTION);

    //If OK is pressed figure out if it is a line breakpoint or an anonymous function breakpoint.
    if (selectedButton == JOptionPane.OK_OPTION)
    {
      // lineButton starts selected and stays selected whenever the anonymous button is hidden. The
      // canSetLine check lets OK fall through to the combo when the line choice was never offered.
      if (lineButton.isSelected() && canSetLine)
      {
        return Breakpoint.LINE_BREAKPOINT;
      }
      // The combo is never empty here: with no indices the line choice is the only one and returns
      // above.
      return (Integer)combo.getSelectedItem();
    }

    //User hit cancel, so signify that no breakpoint should be added.
    return -1;
  }

  /**
   * A modal dialog for editing a breakpoint's condition. fCondition stays null unless OK accepts
   * the entry.
   */
  private static class ConditionalBreakpointDialog extends MJDialog
  {
    private MJTextField fConditionalTextField = new MJTextField(30);
    private MJButton fOkButton;
    private String fCondition;

    private ConditionalBreakpointDialog(Breakpoint breakpoint,final int funcCnt)
    {
      super(EditorUiUtils.getFrameToCenterDialogOn(breakpoint.getFile()), EditorUtils.EDITOR_TITLE, true);
      setName(CONDITIONAL_BREAKPOINT_DIALOG);

      //Create a new form layout (p = preferred and dlu standard for "dialog").
      String fileName = MatlabBreakpointUtils.convertFileToStringPath(breakpoint.getFile());
      String displayFile = MatlabBreakpointUtils.lookup("errorMessage.file") + " " + MFilePathUtil.getTruncatedFilename(fileName);

      // The columns are the icon, a 9dlu gap and the content. The rows are the file name (1),
      // message (3), text field (5), note (7) and button bar (9), and the icon spans rows 1 to 8.
      PanelBuilder builder = new PanelBuilder(new FormLayout("p 9dlu p", "p 10dlu p 3dlu p 10dlu p 10dlu p"));

      //Define layout constraints.
      builder.setDefaultDialogBorder();
      setContentPane(builder.getPanel());
      CellConstraints cc = new CellConstraints();

      //Add components to the dialog.
      //Column 1.
      builder.add(new MJLabel(DialogIcon.QUESTION_32x32.getIcon()), cc.xywh(1, 1, 1, 8, CellConstraints.CENTER, CellConstraints.CENTER));

      //Column 2.
      builder.add(new MJLabel(displayFile), cc.xy(3, 1));

      String message = "";
      // Line breakpoints name only the line. The anonymous index is named only when the line has
      // more than one anonymous function.
      if(Breakpoint.isLineBreakpoint(breakpoint.getAnonymousIndex()))
      {
        message = MessageFormat.format(MatlabBreakpointUtils.lookup("dialog.conditionLine"), breakpoint.getOneBasedLineNumber());
      }
      else if(funcCnt > 1)
      {
        message = MessageFormat.format(MatlabBreakpointUtils.lookup("dialog.conditionLineAnonymous"), breakpoint.getOneBasedLineNumber(), breakpoint.getAnonymousIndex());
      }
      else
      {
        message = MessageFormat.format(MatlabBreakpointUtils.lookup("dialog.conditionLineSingleAnonymous"), breakpoint.getOneBasedLineNumber());
      }
      builder.add(new MJLabel(message), cc.xy(3, 3));
      
      fConditionalTextField.setName(CONDITIONAL_BREAKPOINT_TEXTFIELD);
      // Prefilled with the condition without its disabled marker.
      fConditionalTextField.setText(breakpoint.getExpression());
      fConditionalTextField.getAccessibleContext().setAccessibleName(MatlabBreakpointUtils.lookup("dialog.condition.acc"));
      builder.add(fConditionalTextField, cc.xy(3, 5));

      builder.add(new MJLabel(MatlabBreakpointUtils.lookup("dialog.conditionBeforeLine")), cc.xy(3, 7));

      fOkButton = new MJButton(MJUtilities.intlString("labelOK"));
      fOkButton.setName(CONDITIONAL_BREAKPOINT_OK);
      fOkButton.addActionListener(
        new ActionListener()
        {
          public void actionPerformed(ActionEvent e)
          {
            //Trim the expression entered, if no text was entered, assume we should remove.
            String entry = MatlabBreakpointUtils.cleanupExpression(fConditionalTextField.getText());
            if (entry == null || entry.length() == 0)
            {
              // "" tells the caller to remove the condition, unlike the null left by Cancel.
              fCondition = "";
            }
            //If it doesn't parse, don't close the dialog, and select the text.
            else if (!MLexer.isExpression(entry))
            {
              MJOptionPane.showMessageDialog(ConditionalBreakpointDialog.this, MatlabBreakpointUtils.lookup("dialog.conditionError"), EditorUtils.EDITOR_TITLE, JOptionPane.ERROR_MESSAGE);
              fConditionalTextField.selectAll();
              // Returning before closeWindow keeps the dialog open so the user can correct the
              // entry.
              return;
            }
            //User entered a valid Matlab expression, save it.
            else
            {
              fCondition = entry;
            }
            closeWindow();
          }
        });

      MJButton cancelButton = new MJButton(MJUtilities.intlString("labelCancel"));
      cancelButton.setName(CONDITIONAL_BREAKPOINT_CANCEL);
      cancelButton.addActionListener(
        new ActionListener()
        {
          public void actionPerformed(ActionEvent e)
          {
            // Leaves fCondition null, which promptUserForExpression returns as "cancelled".
            closeWindow();
          }
        });

      MJButton helpButton = new MJButton(MJUtilities.intlString("labelHelp"));
      helpButton.addActionListener(
        new ActionListener()
        {
          public void actionPerformed(ActionEvent e)
          {
            MLHelpServices.cshDisplayTopic(ConditionalBreakpointDialog.this, MLHelpServices.getMapfileName("matlab", "matlab_env"), "matlab_env_conditional_breakpoints");
          }
        });

      builder.add(ButtonBarFactory.buildOKCancelHelpBar(fOkButton, cancelButton, helpButton), cc.xywh(1, 9, 3, 1));

      //Set up the "Enter" key to function as an "Ok"
      fConditionalTextField.selectAll();
      addWindowListener(new WindowEventHandler());

      pack();
      setLocationRelativeTo(EditorUiUtils.getFrameToCenterDialogOn(breakpoint.getFile()));
    }

    private class WindowEventHandler extends WindowAdapter
    {
      /**
       * Setting the default button each time the window activates is what makes Enter in the text
       * field press OK.
       */
      public void windowActivated(WindowEvent event)
      {
        fConditionalTextField.requestFocus();
        getRootPane().setDefaultButton(fOkButton);
      }

      public void windowClosing(WindowEvent event)
      {
        // Closing from the title bar behaves like Cancel.
        closeWindow();
      }
    }

    private void closeWindow()
    {
      // Only disposes; fCondition is still readable afterwards through getCondition.
      dispose();
    }

    public String getCondition()
    {
      return fCondition;
    }
  }
  
  private static void showErrorDialogLater(final File file, final String matlabErrorMessage)
  {
    // Deferred onto the Swing event queue. The MATLAB error text is appended directly after the
    // looked-up prefix.
    SwingUtilities.invokeLater( new Runnable()
    {
      public void run()
      {
        DialogFactory.showWarningMessage(EditorUiUtils.getFrameToCenterDialogOn(file), MatlabBreakpointUtils.lookup("errorMessage.cannotSetBreakpoint") + matlabErrorMessage);
      }
    });
  }  
  
  public static void tryAndGotoLineInErrorMessageAndShowErrorDialogLater(File file, String matlabErrorMessage)
  {
    Editor editor = MLEditorServices.getEditorApplication().findEditor(new FileStorageLocation(file));
    // Jumps to the line only when the file is open in an editor and the message holds a line
    // number; the warning is shown either way.
    if(BreakpointParseUtils.doesErrorMessageContainLineNumber(matlabErrorMessage) && editor != null)
    {
      editor.goToLine(BreakpointParseUtils.getLineNumberFromErrorMessage(matlabErrorMessage), true);
    }

    showErrorDialogLater(file, matlabErrorMessage);
  }
  
  public static void showClassNotOnPathErrorDialogLater(final File file, final String matlabErrorMessage)
  {
    String message = MatlabBreakpointUtils.lookup("errorMessage.classNotOnPath");
    String classDirectory = MatlabPath.getValidPathEntryParent(file);
    // The class directory from MatlabPath fills the looked-up message's placeholder before the
    // MATLAB error text is appended.
    showErrorDialogLater(file, MessageFormat.format(message, classDirectory) + matlabErrorMessage);
  }

  public static void ensureFileOnPathInOrderToSetBreakpoint(File file, CompletionObserver observer)
  {
    String message = MatlabBreakpointUtils.lookup("dialog.setBreakpointInFileNotOnPath");
    // A null buttonText is passed here. The sync variant below passes a "Clear Breakpoints" label
    // instead.
    showPathChangeDialog(file, message, null, observer);
  }

  public static void ensureFileOnPathInOrderToClearBreakpoint(File file, CompletionObserver observer)
  {
    String message = MatlabBreakpointUtils.lookup("dialog.clearBreakpointInFileNotOnPath");
    showPathChangeDialog(file, message, null, observer);
  }

  public static void ensureFileOnPathInOrderToSyncBreakpoints(File file, CompletionObserver observer)
  {
    String message = MatlabBreakpointUtils.lookup("dialog.setBreakpointInFileNotOnPath");
    String buttonText = EditorUtils.lookup("button.ClearBreakpoints");
    showPathChangeDialog(file, message, buttonText, observer);
  }

  private static void showPathChangeDialog(File file, String errorMessage, String buttonText, CompletionObserver observer)
  {
    Frame parent = EditorUiUtils.getFrameToCenterDialogOn(file);
    String stringPath = MatlabBreakpointUtils.convertFileToStringPath(file);
    // Only a PathChange is constructed here, and the observer and help prefix are handed to it.
    new PathChange(parent, EditorUtils.EDITOR_TITLE, errorMessage, stringPath, file, buttonText, observer, PATH_DIALOG_HELP_PREFIX);
  }
  
  private static Breakpoint createBreakpointForAnonymousIndex(int zeroBasedLineNumber, int anonymousIndex, File file)
  {
    Breakpoint breakpoint;
    // -1 maps to null, LINE_BREAKPOINT to a line breakpoint, and any other index to an anonymous
    // breakpoint, which createAnonymous rejects below 1.
    if (anonymousIndex == -1)
    {
      breakpoint = null;
    }
    else if (Breakpoint.isLineBreakpoint(anonymousIndex))
    {
      breakpoint = Breakpoint.create(zeroBasedLineNumber, file);
    }
    else
    {
      breakpoint = Breakpoint.createAnonymous(zeroBasedLineNumber, anonymousIndex, file);
    }
    return breakpoint;
  }
}
