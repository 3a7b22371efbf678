/*
 * Asks whether an existing file or folder should be replaced by one being copied or moved, and
 * reports the answer through a callback rather than a return value. showDialog builds the dialog
 * through runOnEventDispatchThread. A folder gets a prompt and a move or copy explanation, while a
 * file gets a panel comparing the size and modification date of the existing destination with
 * those of the incoming source. Each button made by createDismissButton writes its Result into a
 * shared Holder and disposes the dialog, and the windowClosed listener then hands the held Result
 * to argOutput.
 */
package com.mathworks.mde.explorer.dialog;

import com.jgoodies.forms.factories.ButtonBarFactory;
import com.jidesoft.swing.MultilineLabel;
import com.mathworks.common.icons.DialogIcon;
import com.mathworks.mde.explorer.Explorer;
import com.mathworks.mde.explorer.control.DocumentManager;
import com.mathworks.mde.explorer.model.Document;
import com.mathworks.mde.explorer.widgets.doctable.DocumentTableColumns;
import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJDialog;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.mwswing.WindowUtils;
import com.mathworks.util.Holder;
import com.mathworks.util.ParameterRunnable;

import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.text.DateFormat;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.ResourceBundle;

import javax.swing.JPanel;
import javax.swing.SwingUtilities;

public class FileReplaceDialog {

    private static ResourceBundle sRes = ResourceBundle.getBundle("com.mathworks.mde.explorer.resources.RES_Explorer");
    
    /**
     * Answers given to the callback; YES_TO_ALL and CANCEL are offered only when argMultiple is
     * true.
     */
    public enum Result
    {
        YES,
        YES_TO_ALL,
        NO,
        CANCEL
    }
    
    private FileReplaceDialog()
    {
        // Prevent instantiation
    }
    
    /**
     * argMultiple adds the Yes to All and Cancel buttons; argMove only chooses between the move
     * and copy wording for folders. The method returns before the user answers, and argOutput
     * receives the Result when the dialog closes.
     */
    public static void showDialog(final File argSource, final File argDestination, final boolean argMultiple, final boolean argMove, final ParameterRunnable<Result> argOutput)
    {
        MJUtilities.runOnEventDispatchThread(new Runnable() {
            public void run()
            {
                // Whether the destination is a directory decides the title, the prompt and which
                // detail block gets built.
                boolean myFolder = argDestination.isDirectory();
                
                MJDialog myDialog = new MJDialog((Frame)SwingUtilities.windowForComponent(Explorer.getInstance()), sRes.getString(myFolder ? "replaceconfirm.title.folder" : "replaceconfirm.title.file"), false);
                GridBagConstraints myConstraints = new GridBagConstraints();

                myDialog.setLayout(new GridBagLayout());
                // Left column: the question icon in row 0, and below it an empty panel spanning
                // the detail and button rows with vertical weight 1, so extra height goes to that
                // filler instead of stretching the prompt.
                myConstraints.gridx = 0;
                myConstraints.gridy = 0;
                myConstraints.fill = GridBagConstraints.NONE;
                myConstraints.insets = new Insets(16, 14, 0, 14);
                myDialog.add(new MJLabel(DialogIcon.QUESTION_32x32.getIcon()), myConstraints);
                myConstraints.gridy++;
                myConstraints.gridheight = 2;
                myConstraints.fill = GridBagConstraints.VERTICAL;
                myConstraints.weighty = 1;
                myDialog.add(new MJPanel(), myConstraints);
                
                myConstraints.gridheight = 1;
                myConstraints.gridy = 0;
                // The right column holds the prompt, the details and the buttons, and it takes all
                // extra width.
                myConstraints.gridx = 1;
                myConstraints.fill = GridBagConstraints.HORIZONTAL;
                myConstraints.weightx = 1;
                myConstraints.weighty = 0;
                myConstraints.insets = new Insets(0, 0, 0, 10);
                if (myFolder)
                {
                    myDialog.add(new MJLabel(MessageFormat.format(sRes.getString("replaceconfirm.prompt.folder"), argSource.getName())), myConstraints);
                    myConstraints.gridy++;
                    myConstraints.insets = new Insets(0, 0, 24, 10);
                    // The key ends in move or in copy, which selects one of the two folder detail
                    // texts.
                    myDialog.add(new MultilineLabel(sRes.getString("replaceconfirm.detail.folder." + (argMove ? "move" : "copy"))), myConstraints);
                }
                else
                {
                    myDialog.add(new MJLabel(MessageFormat.format(sRes.getString("replaceconfirm.prompt.file"), argSource.getName())), myConstraints);
                    myConstraints.gridy++;
                    myConstraints.insets = new Insets(0, 0, 24, 10);
                    
                    // In SimpleDateFormat, runs of four or more E or M letters select the full day
                    // and month names, so the weekday and month are spelled out.
                    DateFormat myFormat = new SimpleDateFormat("EEEEEEEEEEEEE, MMMMMMMMMMMMM dd, yyyy, h:mm:ss a");
                    
                    // Source is the incoming item and destination the existing one; their Document
                    // models supply the icon, size and modification date.
                    Document mySourceDocument = DocumentManager.retrieveDocument(argSource);
                    Document myDestinationDocument = DocumentManager.retrieveDocument(argDestination);
                    
                    MJPanel myDetailsPanel = new MJPanel(new GridBagLayout());
                    GridBagConstraints myPanelConstraints = new GridBagConstraints();
                    myPanelConstraints.gridx = 0;
                    myPanelConstraints.gridy = 0;
                    myPanelConstraints.gridwidth = 2;
                    myPanelConstraints.insets = new Insets(4, 4, 4, 4);
                    myPanelConstraints.fill = GridBagConstraints.HORIZONTAL;
                    myPanelConstraints.weightx = 1;
                    // Two-column details grid: each file gets a header across both columns, then
                    // its icon spanning two rows beside a size row and a modified-date row. The
                    // existing file is listed first, then the new one.
                    myDetailsPanel.add(new MJLabel(sRes.getString("replaceconfirm.label.existingfile")), myPanelConstraints);

                    myPanelConstraints.gridy++;
                    myPanelConstraints.gridwidth = 1;
                    // The 20-pixel left inset indents the icon under its header.
                    myPanelConstraints.insets = new Insets(4, 20, 4, 4);
                    myPanelConstraints.anchor = GridBagConstraints.WEST;
                    myPanelConstraints.gridheight = 2;
                    myDetailsPanel.add(new MJLabel(myDestinationDocument.getIcon()), myPanelConstraints);
                    myPanelConstraints.insets = new Insets(1, 1, 1, 1);
                    myPanelConstraints.gridheight = 1;
                    myPanelConstraints.gridx = 1;
                    // The size text comes from the same SIZE column the document table uses, so it
                    // reads the same way as it does there.
                    myDetailsPanel.add(new MJLabel(DocumentTableColumns.SIZE.getColumn().getValue(myDestinationDocument).toString()), myPanelConstraints);
                    myPanelConstraints.gridy++;
                    myDetailsPanel.add(new MJLabel(MessageFormat.format(sRes.getString("replaceconfirm.label.modified"), myFormat.format(myDestinationDocument.getDateModified()))), myPanelConstraints);

                    myPanelConstraints.gridy++;
                    myPanelConstraints.gridx = 0;
                    myPanelConstraints.gridwidth = 2;
                    myPanelConstraints.insets = new Insets(4, 1, 4, 1);
                    myDetailsPanel.add(new MJLabel(sRes.getString("replaceconfirm.label.newfile")), myPanelConstraints);
                    myPanelConstraints.insets = new Insets(1, 1, 1, 1);
                    myPanelConstraints.gridy++;
                    myPanelConstraints.gridwidth = 1;
                    myPanelConstraints.gridheight = 2;
                    myPanelConstraints.insets = new Insets(4, 20, 4, 4);
                    myDetailsPanel.add(new MJLabel(mySourceDocument.getIcon()), myPanelConstraints);
                    myPanelConstraints.insets = new Insets(1, 1, 1, 1);
                    myPanelConstraints.gridheight = 1;
                    myPanelConstraints.gridx = 1;
                    myDetailsPanel.add(new MJLabel(DocumentTableColumns.SIZE.getColumn().getValue(mySourceDocument).toString()), myPanelConstraints);
                    myPanelConstraints.gridy++;
                    myDetailsPanel.add(new MJLabel(MessageFormat.format(sRes.getString("replaceconfirm.label.modified"), myFormat.format(mySourceDocument.getDateModified()))), myPanelConstraints);

                    myDialog.add(myDetailsPanel, myConstraints);
                }

                // Starts at NO, so a close with no button pressed reports NO.
                final Holder<Result> myResult = new Holder<Result>();
                myResult.set(Result.NO);

                MJButton myYesButton = createDismissButton(myDialog, sRes.getString("button.yes"), myResult, Result.YES);
                MJButton myNoButton = createDismissButton(myDialog, sRes.getString("button.no"), myResult, Result.NO);
                JPanel myButtonPanel;
                if (argMultiple)
                {
                    myButtonPanel = ButtonBarFactory.buildRightAlignedBar(myYesButton, createDismissButton(myDialog, sRes.getString("button.yestoall"), myResult, Result.YES_TO_ALL), myNoButton, createDismissButton(myDialog, sRes.getString("button.cancel"), myResult, Result.CANCEL));
                }
                else
                {
                    myButtonPanel = ButtonBarFactory.buildRightAlignedBar(myYesButton, myNoButton);
                }

                myConstraints.gridy++;
                myConstraints.insets = new Insets(0, 0, 10, 10);
                myDialog.add(myButtonPanel, myConstraints);

                myDialog.pack();
                myDialog.pack();
                // Centered on the screen rather than on the parent, and fixed in size once packed.
                WindowUtils.centerWindowOnScreen(myDialog);
                myDialog.setResizable(false);
                
                myDialog.show();
                
                // The result is delivered only through windowClosed, which fires when a button
                // disposes the dialog.
                myDialog.addWindowListener(new WindowAdapter() 
                                           {
                                               @Override
                                               public void windowClosed(WindowEvent argEvent)
                                               {
                                                   // Reads the Holder at close time, so it reports the
                                                   // last button pressed, or NO.
                                                   argOutput.run(myResult.get());
                                               }
                                           }
                                          );
            }
        });
    }
    
    /**
     * Each button made here stores argValue in the shared Holder, then hides and disposes
     * argDialog; that dispose is what triggers the windowClosed callback in showDialog.
     */
    private static MJButton createDismissButton(final MJDialog argDialog, String argText, final Holder<Result> argOutput, final Result argValue)
    {
        MJButton myButton = new MJButton(argText);
        myButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent argEvent)
            {
                argOutput.set(argValue);
                argDialog.setVisible(false);
                argDialog.dispose();
            }
        });
        return(myButton);
    }
}
