/*
 * Non-modal dialog that follows a DeploymentProcess: it registers a monitor whose callbacks append
 * styled command, output and error text to a read-only log pane, update the heading as
 * sub-processes start, and mark the end state. Every widget change is posted through
 * MJUtilities.runOnEventDispatchThread, so the callbacks need not arrive on that thread. The
 * fFinished flag, set once by finished(), decides whether the cancel button cancels or closes, and
 * whether closing the window cancels the process. A details toggle shows or hides the log pane and
 * save link, remembers the window size of each state and stores the choice as a preference.
 */
package com.mathworks.mde.deploytool;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.mathworks.common.icons.DialogIcon;
import com.mathworks.common.icons.DocumentIcon;
import com.mathworks.jmi.MatlabPath;
import com.mathworks.mde.deploytool.engine.DeploymentProcess;
import com.mathworks.mde.deploytool.engine.DeploymentProcessMonitor;
import com.mathworks.matlab.api.deploytool.ReadableConfiguration;
import com.mathworks.mde.deploytool.engine.SubProcessType;
import com.mathworks.mwswing.FilePatternFilter;
import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJDialog;
import com.mathworks.mwswing.MJFileChooserPerPlatform;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJOptionPane;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJProgressBar;
import com.mathworks.mwswing.MJScrollPane;
import com.mathworks.mwswing.MJTextPane;
import com.mathworks.mwswing.MJToolBar;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.mwswing.WindowUtils;
import com.mathworks.services.FontPrefs;
import com.mathworks.util.Log;
import com.mathworks.widgets.HyperlinkTextLabel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.MessageFormat;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.BorderFactory;
import javax.swing.JFileChooser;
import javax.swing.SwingUtilities;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;

public class BuildProgressDialog extends MJDialog {
    private final MJTextPane fDetails;
    private final MJButton fDetailsButton;
    private final MJScrollPane fScroller;
    private final MJProgressBar fProgressBar;
    private final MJLabel fLabel;
    private final MJButton fCancelButton;
    private final DeploymentProcess fProcess;
    private final MJPanel fLinks;
    private final ReadableConfiguration fConfiguration;
    /**
     * Set only inside finished() on the event thread; once true, later finished() calls are
     * ignored, Cancel acts as Close and closing the window no longer cancels.
     */
    private boolean fFinished;
    /**
     * Each size is null until the dialog has had a positive size in that state; while null,
     * showDetails and hideDetails fall back to default sizing.
     */
    private Dimension fSizeWithDetails;
    private Dimension fSizeWithoutDetails;
    /**
     * Dark red bar colour, used whenever finished() gets argError, which is true for both failure
     * and cancellation.
     */
    private static final Color ERROR_PROGRESS_COLOR = new Color(150, 0, 0);

    /**
     * Log text styles; each sets a foreground colour and only the code font's family, not its
     * size.
     */
    private static enum MessageType {
        COMMAND(Color.BLACK, FontPrefs.getCodeFont()),
        OUTPUT(Color.DARK_GRAY, FontPrefs.getCodeFont()),
        ERROR(Color.RED, FontPrefs.getCodeFont());

        private final SimpleAttributeSet fAttributes;

        MessageType(Color argStyleColor, Font argFont) {
            fAttributes = new SimpleAttributeSet();
            StyleConstants.setForeground(fAttributes, argStyleColor);
            StyleConstants.setFontFamily(fAttributes, argFont.getFamily());
        }

        public AttributeSet getAttributes() {
            return fAttributes;
        }
    }

    public BuildProgressDialog(DeploymentProcess argProcess) {
        // Parent is the window holding the DeployTool instance, and the title depends on whether
        // the process started as a package request.
        super((Frame)SwingUtilities.windowForComponent(DeployTool.getInstance(false)),
                BuiltInResources.getString(argProcess.getInitialSubProcessType() == SubProcessType.USER_REQUESTED_PACKAGE ?
                        "progress.package.title" : "progress.build.title"), false);
        setName("progress.dialog");

        fProcess = argProcess;
        fConfiguration = argProcess.getConfiguration();

        fLinks = new MJPanel(new BorderLayout());
        final String saveText = BuiltInResources.getString("progress.save.link");
        // The href is empty and the handler ignores the code it receives, so any click on the link
        // opens the save dialog.
        HyperlinkTextLabel label = new HyperlinkTextLabel("<a href=\"\">" + saveText + "</a>",
                new HyperlinkTextLabel.HyperlinkHandler() {
                    public void processHyperlink(String argCode) {
                        showSaveDialog();
                    }
                },
                false,
                "link.save.progress.innerComponent",
                saveText);
        label.addRule("body", "color", "blue");
        label.getComponent().setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 8));
        label.getComponent().setName("link.save.progress");
        fLinks.add(label.getComponent(), BorderLayout.EAST);

        fDetails = new MJTextPane();
        fDetails.setName("progress.details.text");
        fDetails.setEditable(false);
        // Keeps the pane's natural width but always asks for a height of 150 pixels.
        fScroller = new MJScrollPane(fDetails) {
            public Dimension getPreferredSize() {
                return new Dimension((int)super.getPreferredSize().getWidth(), 150);
            }
        };
        fDetails.setWrapping(false);

        // Columns are a 4dlu margin, the icon, an 8dlu gap, a growing column for label and bar,
        // and an 8dlu margin; the label sits in row 2, the bar in row 4.
        MJPanel infoPanel = new MJPanel(new FormLayout("4dlu, fill:p, 8dlu, fill:d:grow, 8dlu", "4dlu, p, 10dlu, p, 10dlu"));
        MJLabel icon = new MJLabel(DialogIcon.INFO_32x32.getIcon());
        icon.setName("progress.icon");
        icon.setOpaque(false);

        fLabel = new MJLabel(getLabelForSubProcess(fProcess.getCurrentSubProcessType()));
        fLabel.setName("progress.label");
        fLabel.setFont(fLabel.getFont().deriveFont(Font.BOLD, 12f));
        fLabel.setOpaque(false);

        fProgressBar = new MJProgressBar();
        fProgressBar.setName("progress.bar");
        fProgressBar.setIndeterminate(true);
        fProgressBar.setPreferredSize(new Dimension(310, (int)fProgressBar.getPreferredSize().getHeight()));

        CellConstraints cl = new CellConstraints();

        infoPanel.add(icon, cl.xy(2, 2));
        infoPanel.add(fLabel, cl.xy(4, 2));
        infoPanel.add(fProgressBar, cl.xy(4, 4));
        infoPanel.setBackground(Color.WHITE);

        MJPanel panel = new MJPanel(new BorderLayout());

        fDetailsButton = new MJButton(BuiltInResources.getString("progress.details.show"),
                DocumentIcon.DETAIL_EXPANDER.getIcon());
        fDetailsButton.setName("progress.details.button");
        fDetailsButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                // The scroller's visibility is the toggle state, because showDetails and
                // hideDetails set it.
                if (fScroller.isVisible()) {
                    hideDetails();
                }
                else {
                    showDetails();
                }
            }
        });

        fCancelButton = new MJButton(BuiltInResources.getString("button.cancel"));
        fCancelButton.setName("progress.button.close");
        fCancelButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                // Cancel is requested even after the end; before the end the button is only
                // disabled, and the dialog is hidden later by the canceled() callback.
                fProcess.cancel();
                if (!fFinished) {
                    //show cancel state, don't close yet
                    fCancelButton.setEnabled(false);
                }
                else {
                    setVisible(false);
                }
            }
        });

        fProcess.addMonitor(new DeploymentProcessMonitor() {
            public void subProcessStarted(SubProcessType argType) {
                MJUtilities.runOnEventDispatchThread(new Runnable() {
                    public void run() {
                        // Reads the current type from the process rather than using argType.
                        fLabel.setText(getLabelForSubProcess(fProcess.getCurrentSubProcessType()));
                    }
                });
            }

            public void commandStarted(String argCommand) {
                println(argCommand, MessageType.COMMAND);
            }

            public void commandOutput(String argOutput) {
                println(argOutput, MessageType.OUTPUT);
            }

            public void commandError(String argError) {
                println(argError, MessageType.ERROR);
            }

            public void finished() {
                // finished maps to (no error, not canceled) and failed to (error, not canceled).
                BuildProgressDialog.this.finished(false, false);
            }

            public void failed() {
                BuildProgressDialog.this.finished(true, false);
            }

            public void canceled() {
                MJUtilities.runOnEventDispatchThread(new Runnable() {
                    // Hides the dialog first, then records the canceled state, which also paints
                    // the bar as an error.
                    public void run() {
                        setVisible(false);
                        BuildProgressDialog.this.finished(true, true);
                    }
                });
            }
        });

        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent windowEvent) {
                // Closing before the end cancels the process; after the end the window just
                // closes.
                if (!fFinished) {
                    fProcess.cancel();
                }
            }
        });

        MJPanel buttonPanel = new MJPanel(new FlowLayout(FlowLayout.RIGHT));
        buttonPanel.add(fCancelButton);
        MJToolBar toolbar = new MJToolBar();
        toolbar.setFloatable(false);
        toolbar.add(fDetailsButton);
        panel.add(toolbar, BorderLayout.WEST);        
        panel.add(buttonPanel, BorderLayout.EAST);
        
        // Rows hold the info panel, the button bar, the growing log pane, a 2dlu gap, the save
        // link and a final 2dlu gap.
        setLayout(new FormLayout("fill:d:grow", "fill:d, fill:d, fill:d:grow, 2dlu, fill:p, 2dlu"));
        add(infoPanel, cl.xy(1, 1));
        add(panel, cl.xy(1, 2));
        add(fScroller, cl.xy(1, 3));
        add(fLinks, cl.xy(1, 5));

        // Restores the last toggle state; both calls also write the preference back.
        if (DeployToolPrefs.SHOW_PROGRESS_DETAILS.get()) {
            showDetails();
        }
        else {
            hideDetails();
        }

        // Focus is requested later, after the queued layout and sizing work has run.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                fCancelButton.requestFocus();
            }
        });

        // Packs with the widest label so every later heading fits without resizing, then centres
        // on the parent.
        packWithLongestLabel();
        WindowUtils.centerWindowOnParent(this);
    }

    private void showSaveDialog() {
        MJUtilities.runOnEventDispatchThread(new Runnable() {
            public void run() {
                MJFileChooserPerPlatform fileDialog = new MJFileChooserPerPlatform();
                fileDialog.setDialogTitle(BuiltInResources.getString("dialog.title.savelog"));
                fileDialog.setMultiSelectionEnabled(false);
                // Starts in the current MATLAB working directory, proposing package.log or
                // build.log by the initial request type.
                File curDir = new File(MatlabPath.getCWD());
                fileDialog.setCurrentDirectory(curDir);
                String defaultFileName = fProcess.getInitialSubProcessType() == SubProcessType.USER_REQUESTED_PACKAGE ?
                        "package.log" : "build.log";
                fileDialog.setSelectedFile(new File(curDir, defaultFileName));
                fileDialog.addChoosableFileFilter(new FilePatternFilter() {
                    public String getDescription() {
                        return BuiltInResources.getString("filter.logfile");
                    }

                    public String[] getPatterns() {
                        return new String[] {"*.log"};
                    }
                });

                fileDialog.showSaveDialog(BuildProgressDialog.this);

                // The log text is read here on the event thread and then handed to the writer
                // thread.
                if (fileDialog.getState() == JFileChooser.APPROVE_OPTION) {
                    File selected = fileDialog.getSelectedFile();
                    saveLogFile(selected, fDetails.getText());
                }
            }
        });
    }

    private void saveLogFile(final File argFile, final String argContent) {
        (new Thread() {
            public void run() {
                PrintWriter writer = null;
                try {
                    // PrintWriter swallows write errors, so the catch only sees failures to open
                    // the file; in that case writer stays null.
                    writer = new PrintWriter(new FileWriter(argFile));
                    writer.print(argContent);
                    writer.close();
                }
                catch (IOException e) {
                    Log.logException(e);
                    MJOptionPane.showMessageDialog(BuildProgressDialog.this,
                            BuiltInResources.getString("savelog.error"),
                            BuiltInResources.getString("savelog.error.title"),
                            MJOptionPane.ERROR_MESSAGE);
                }
                finally {
                    if (writer != null) {
                        writer.close();
                    }
                }
            }
        }).start();
    }

    public void showDetails() {
        MJUtilities.runOnEventDispatchThread(new Runnable() {
            public void run() {
                // Records the collapsed size only once the dialog has a real size; before the
                // first pack the width and height are zero.
                if (getWidth() > 0 && getHeight() > 0) {
                    fSizeWithoutDetails = getSize();
                }

                fScroller.setVisible(true);
                fLinks.setVisible(true);

                fDetailsButton.setText(BuiltInResources.getString("progress.details.hide"));
                fDetailsButton.setIcon(DocumentIcon.DETAIL_COLLAPSER.getIcon());

                // The dialog is resizable only while details are shown.
                setResizable(true);
                if (fSizeWithDetails != null) {
                    setSize(fSizeWithDetails);
                }
                else {
                    // The first expansion without a remembered size grows the window, e.g. 400x150
                    // becomes 410x370.
                    setSize(getWidth() + 10, getHeight() + 220);
                }
                DeployToolPrefs.SHOW_PROGRESS_DETAILS.set(true);
            }
        });
    }

    public void hideDetails() {
        MJUtilities.runOnEventDispatchThread(new Runnable() {
            public void run() {
                fScroller.setVisible(false);
                fLinks.setVisible(false);

                fDetailsButton.setText(BuiltInResources.getString("progress.details.show"));
                fDetailsButton.setIcon(DocumentIcon.DETAIL_EXPANDER.getIcon());

                // Hiding the components does not shrink the window, so this still captures the
                // expanded size.
                if (getWidth() > 0 && getHeight() > 0) {
                    fSizeWithDetails = getSize();
                }

                setResizable(false);
                if (fSizeWithoutDetails != null) {
                    setSize(fSizeWithoutDetails);
                }
                else {
                    // The first collapse without a remembered size packs again with the widest
                    // label.
                    packWithLongestLabel();
                }
                DeployToolPrefs.SHOW_PROGRESS_DETAILS.set(false);
            }
        });
    }

    private void println(final String argText, final MessageType argMessageType) {
        MJUtilities.runOnEventDispatchThread(new Runnable() {
            public void run() {
                StyledDocument doc = (StyledDocument)fDetails.getDocument();
                try {
                    // Lines that are blank after cleaning are dropped, and each kept line gets
                    // CRLF appended.
                    String cleaned = clean(argText);
                    if (cleaned != null && cleaned.trim().length() > 0) {
                        doc.insertString(doc.getLength(), cleaned, argMessageType.getAttributes());
                        // Null attributes insert the line break without any style.
                        doc.insertString(doc.getLength(), "\r\n", null);
                    }
                }
                catch (BadLocationException e) {
                    // Inserting at the document's own length should not raise this, so it is
                    // rethrown unchecked.
                    throw new IllegalStateException(e);
                }

                // Scrolls to the last pixel row so the newest output stays visible.
                fDetails.scrollRectToVisible(new Rectangle(0, fDetails.getHeight() - 1, 1, 1));
            }
        });
    }

    /**
     * Removes every non-backspace character followed by a backspace, repeating until none remain.
     * For example, "abc\b\bd" becomes "ab\bd" and then "ad". Only one trailing "\n" is then
     * stripped, so "x\r\n" leaves "x\r".
     */
    private static String clean(String argText) {
        Pattern p = Pattern.compile("[^\b]\b");
        Matcher m = p.matcher(argText);
        while (m.find()) {
            argText = m.replaceAll("");
            m = p.matcher(argText);
        }

        if (argText != null && argText.endsWith("\n")) {
            argText = argText.substring(0, argText.length() - 1);
        }

        return argText;
    }

    private void packWithLongestLabel() {
        MJUtilities.runOnEventDispatchThread(new Runnable() {
            public void run() {
                String currentLabel = fLabel.getText();
                // Temporarily sets the longest label so pack() sizes for it, then restores the
                // real text.
                fLabel.setText(getLongestPossibleLabel());
                pack();
                fLabel.setText(currentLabel);
            }
        });
    }

    /**
     * Picks the label with the most characters across all SubProcessType values, keeping the first
     * on ties; any value that getLabelForSubProcess does not handle makes this throw.
     */
    private String getLongestPossibleLabel() {
        String longestValue = "";
        SubProcessType[] values = SubProcessType.values();
        for (SubProcessType value : values) {
            String label = getLabelForSubProcess(value);
            if (label.length() > longestValue.length()) {
                longestValue = label;
            }
        }
        return longestValue;
    }

    /**
     * Each message pattern gets the configuration name as argument {0}.
     */
    private String getLabelForSubProcess(SubProcessType argSubProcess) {
        String result;
        switch (argSubProcess) {
            case USER_REQUESTED_BUILD:
                result = MessageFormat.format(BuiltInResources.getString("build.message"), fConfiguration.getName());
                break;
            case USER_REQUESTED_PACKAGE:
                result = MessageFormat.format(BuiltInResources.getString("package.message"), fConfiguration.getName());
                break;
            case BUILD_OUTDATED:
                result = MessageFormat.format(BuiltInResources.getString("build.outdated.message"), fConfiguration.getName());
                break;
            case BUILD_MISSING:
                result = MessageFormat.format(BuiltInResources.getString("build.missing.message"), fConfiguration.getName());
                break;
            default:
                throw new IllegalStateException("Unrecognized subprocess type: " + argSubProcess);
        }
        return result;
    }

    private void finished(final boolean argError, final boolean argCanceled) {
        MJUtilities.runOnEventDispatchThread(new Runnable() {
            public void run() {
                // Guards against a second end event, such as canceled arriving after failed.
                if (fFinished) {
                    return;
                }
                if (argError) {
                    fProgressBar.setForeground(ERROR_PROGRESS_COLOR);
                    // Painting an empty string shows no percentage text on the red bar.
                    fProgressBar.setString("");
                    fProgressBar.setStringPainted(true);
                }
                fProgressBar.setIndeterminate(false);
                // The bar is full on success or failure and empty on cancellation.
                fProgressBar.setValue(argCanceled ? 0 : fProgressBar.getMaximum());
                if (argCanceled) {
                    fLabel.setText(fProcess.getInitialSubProcessType() == SubProcessType.USER_REQUESTED_PACKAGE ?
                            BuiltInResources.getString("progress.package.canceled") : BuiltInResources.getString("progress.build.canceled"));
                }
                else if (argError) {
                    fLabel.setText(fProcess.getInitialSubProcessType() == SubProcessType.USER_REQUESTED_PACKAGE ?
                            BuiltInResources.getString("progress.package.failed") : BuiltInResources.getString("progress.build.failed"));
                }
                else {
                    fLabel.setText(fProcess.getInitialSubProcessType() == SubProcessType.USER_REQUESTED_PACKAGE ?
                            BuiltInResources.getString("progress.package.finished") : BuiltInResources.getString("progress.build.finished"));
                }
                // The button now reads Close; its listener still calls cancel() but then hides the
                // dialog, because fFinished is true.
                fCancelButton.setText(BuiltInResources.getString("button.close"));
                fFinished = true;
            }
        });
    }
}
