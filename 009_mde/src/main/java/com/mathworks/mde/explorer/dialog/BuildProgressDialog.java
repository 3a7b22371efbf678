/*
 * Shows a progress window for a build or installer run, with a bold status line, an indeterminate
 * progress bar, a Cancel button and a collapsible pane of styled log text. The caller creates it
 * with a cancel callback, streams lines in through println, and ends the run with finished, which
 * fills the bar, swaps the status text and relabels Cancel as Close. The fFinished flag is read by
 * the button, the window listener and finished, so the cancel code runs only while the run is
 * still going. showDetails and hideDetails each remember the window size of the other state, so
 * toggling the log pane brings back the size last used.
 */
package com.mathworks.mde.explorer.dialog;

import com.mathworks.api.explorer.BuildConfiguration;
import com.mathworks.api.explorer.Project;
import com.mathworks.common.icons.DialogIcon;
import com.mathworks.common.icons.DocumentIcon;
import com.mathworks.mde.explorer.Explorer;
import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJDialog;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJProgressBar;
import com.mathworks.mwswing.MJScrollPane;
import com.mathworks.mwswing.MJTextPane;
import com.mathworks.mwswing.MJToolBar;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.mwswing.WindowUtils;
import com.mathworks.services.FontPrefs;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.text.MessageFormat;
import java.util.ResourceBundle;

import javax.swing.SwingUtilities;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;

public class BuildProgressDialog extends MJDialog {
    
    private static ResourceBundle sRes = ResourceBundle.getBundle("com.mathworks.mde.explorer.resources.RES_Explorer");
    
    private final MJTextPane fDetails;
    private final MJButton fDetailsButton;
    private final MJScrollPane fScroller;
    private final MJProgressBar fProgressBar;
    private final MJButton fCancelButton;
    private final MJLabel fLabel;
    /**
     * Picks installer or build wording, both in the constructor and in finished.
     */
    private final boolean fInstaller;
    /**
     * Set once by finished and never cleared; while it is false, Cancel and closing the window
     * both invoke the caller's cancel code.
     */
    private boolean fFinished;
    
    /**
     * Last window sizes seen with the log pane shown and hidden; each stays null until the
     * matching toggle saves one, and until then the toggle grows the window or packs it instead.
     */
    private Dimension fSizeWithDetails;
    private Dimension fSizeWithoutDetails;
    
    /**
     * Styles for log lines: commands in black in the code font, output in light gray and errors in
     * red, both in the text font.
     */
    public enum MessageType
    {
        COMMAND(Color.BLACK, FontPrefs.getCodeFont()),
        OUTPUT(Color.LIGHT_GRAY, FontPrefs.getTextFont()),
        ERROR(Color.RED, FontPrefs.getTextFont());
        
        private final SimpleAttributeSet fAttributes;
        
        /**
         * Only foreground color and font family go into the attributes, so size and style stay
         * those of the text pane. The fonts are read when the enum is first initialized, so later
         * font preference changes do not reach these styles.
         */
        private MessageType(Color argColor, Font argFont)
        {
            fAttributes = new SimpleAttributeSet();
            StyleConstants.setForeground(fAttributes, argColor);
            StyleConstants.setFontFamily(fAttributes, argFont.getFamily());
        }
        
        public AttributeSet getAttributes()
        {
            return fAttributes;
        }
    }

    /**
     * argConfiguration is dereferenced only when argInstaller is false, to put the target name
     * into the message; argCancelCode runs on Cancel or on window closing until finished has been
     * called.
     */
    public BuildProgressDialog(boolean argInstaller, final Project argProject, BuildConfiguration argConfiguration, final Runnable argCancelCode)
    {
        super((Frame)SwingUtilities.windowForComponent(Explorer.getInstance()), sRes.getString(argInstaller ? "build.progress.installer.title" : "build.progress.title"), false);
        
        fInstaller = argInstaller;
        
        setLayout(new BorderLayout());
        
        fDetails = new MJTextPane();
        fDetails.setEditable(false);
        fScroller = new MJScrollPane(fDetails)
        {
            // Keeps the width the scroll pane asks for but fixes its preferred height at 150
            // pixels, so a long log cannot make pack produce a very tall window.
            @Override
            public Dimension getPreferredSize()
            {
                return new Dimension((int)super.getPreferredSize().getWidth(), 150);
            }
        };
        fDetails.setWrapping(false);
        
        MJPanel myContentPanel = new MJPanel(new GridBagLayout());
        myContentPanel.setBackground(Color.WHITE);
        
        MJLabel myIcon = new MJLabel(DialogIcon.INFO_32x32.getIcon());
        myIcon.setOpaque(false);
        
        fProgressBar = new MJProgressBar();
        // Stays indeterminate for the whole run; no step count is ever set, and finished only
        // switches it to a full determinate bar.
        fProgressBar.setIndeterminate(true);
        
        // MessageFormat fills the installer message with the project name, and the build message
        // with the target name and then the project name as its first and second arguments.
        fLabel = new MJLabel(argInstaller ? MessageFormat.format(sRes.getString("build.message.installer"), argProject.getName()) : MessageFormat.format(sRes.getString("build.message"), argConfiguration.getTarget().getName(), argProject.getName()));
        fLabel.setFont(fLabel.getFont().deriveFont(Font.BOLD, 12));
        fLabel.setOpaque(false);

        MJPanel myButtonPanel = new MJPanel(new BorderLayout());
        fDetailsButton = new MJButton(sRes.getString("build.details.show"), DocumentIcon.DETAIL_EXPANDER.getIcon());
        fDetailsButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent argEvent) {
                // The scroller's visibility is the only record of whether the pane is expanded, so
                // the button toggles on it.
                if (fScroller.isVisible()) {
                    hideDetails();
                }
                else {
                    showDetails();
                }
            }
        });
        
        fCancelButton = new MJButton(sRes.getString("button.cancel"));
        fCancelButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent argEvent) {
                // After finished the button reads Close and only hides the dialog; before that,
                // the run is cancelled first.
                if (!fFinished) argCancelCode.run();
                setVisible(false);
            }
        });

        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent argEvent)
            {
                // Closing the window cancels a running build just as the Cancel button does.
                if (!fFinished) argCancelCode.run();
            }
        });
        
        MJPanel myRightPanel = new MJPanel(new FlowLayout(FlowLayout.RIGHT));
        myRightPanel.add(fCancelButton);
        
        MJToolBar myLeftPanel = new MJToolBar();
        myLeftPanel.setFloatable(false);
        myLeftPanel.add(fDetailsButton);
        
        myButtonPanel.add(myLeftPanel, BorderLayout.WEST);
        myButtonPanel.add(myRightPanel, BorderLayout.EAST);
        
        // Content grid: row 0 holds the info icon and the status label, row 1 a transparent spacer
        // under the icon and the progress bar under the label, so the bar lines up with the label.
        // The label and the bar take all extra width.
        GridBagConstraints myConstraints = new GridBagConstraints();
        myConstraints.gridx = 0;
        myConstraints.gridy = 0;
        myConstraints.anchor = GridBagConstraints.WEST;
        myConstraints.insets = new Insets(12, 12, 3, 12);
        myContentPanel.add(myIcon, myConstraints);
        
        myConstraints.gridx++;
        myConstraints.fill = GridBagConstraints.HORIZONTAL;
        myConstraints.weightx = 1;
        myContentPanel.add(fLabel, myConstraints);

        myConstraints.insets = new Insets(3, 12, 24, 12);
        myConstraints.gridy++;
        myConstraints.gridx = 0;
        myConstraints.fill = GridBagConstraints.NONE;
        myConstraints.weightx = 0;
        MJPanel mySpacer = new MJPanel();
        mySpacer.setOpaque(false);
        myContentPanel.add(mySpacer, myConstraints);
        
        myConstraints.gridx++;
        myConstraints.fill = GridBagConstraints.HORIZONTAL;
        myConstraints.weightx = 1;
        myContentPanel.add(fProgressBar, myConstraints);

        // Now add it all to the main window.
        myConstraints.gridy++;
        // The dialog gets a three-row grid: the white content panel, the button row and the log
        // pane. Only the log pane has vertical weight, so it takes any extra height when the
        // window is resized.
        setLayout(new GridBagLayout());
        myConstraints.insets = new Insets(0, 0, 0, 0);
        myConstraints.gridx = 0;
        myConstraints.gridy = 0;
        myConstraints.fill = GridBagConstraints.HORIZONTAL;
        myConstraints.weightx = 1;
        myConstraints.weighty = 0;
        add(myContentPanel, myConstraints);

        myConstraints.gridy++;
        myConstraints.insets = new Insets(0, 3, 0, 0);
        add(myButtonPanel, myConstraints);

        myConstraints.gridy++;
        myConstraints.insets = new Insets(10, 3, 0, 3);
        myConstraints.weighty = 1;
        myConstraints.fill = GridBagConstraints.BOTH;
        add(fScroller, myConstraints);
        // Starts collapsed; since fSizeWithoutDetails is still null here, hideDetails falls back
        // to pack.
        hideDetails();

        // Queued on the event thread instead of run now, so focus is requested only after the
        // constructor has finished building and packing the dialog.
        SwingUtilities.invokeLater(new Runnable()
        {
            public void run()
            {
                fCancelButton.requestFocus();
            }
        });

        pack();
        // Centered over the window that holds the Explorer component.
        WindowUtils.centerWindowOnParent(this);
    }
    
    /**
     * The first expansion grows the window by 10 by 200 pixels, so a 400 by 150 dialog becomes 410
     * by 350. Later expansions restore the size saved by the last hideDetails, which includes any
     * resizing the user did, since the window is resizable only while expanded.
     */
    public void showDetails()
    {
        MJUtilities.runOnEventDispatchThread(new Runnable()
        {
            public void run()
            {
                // A zero width or height means the dialog has not been laid out yet; saving that
                // size would make the next hide shrink the window to nothing.
                if (getWidth() > 0 && getHeight() > 0) fSizeWithoutDetails = getSize();
                fScroller.setVisible(true);
                fDetailsButton.setText(sRes.getString("build.details.hide"));
                fDetailsButton.setIcon(DocumentIcon.DETAIL_COLLAPSER.getIcon());
                setResizable(true);
                if (fSizeWithDetails != null) setSize(fSizeWithDetails);
                else setSize(getWidth() + 10, getHeight() + 200);
            }
        });
    }
    
    /**
     * Mirror of showDetails: it hides the pane, saves the expanded size, locks the window size and
     * restores the collapsed size, or packs when none has been saved yet.
     */
    public void hideDetails()
    {
        MJUtilities.runOnEventDispatchThread(new Runnable()
        {
            public void run()
            {
                fScroller.setVisible(false);
                fDetailsButton.setText(sRes.getString("build.details.show"));
                fDetailsButton.setIcon(DocumentIcon.DETAIL_EXPANDER.getIcon());
                if (getWidth() > 0 && getHeight() > 0) fSizeWithDetails = getSize();
                setResizable(false);
                if (fSizeWithoutDetails != null) setSize(fSizeWithoutDetails);
                else pack();
            }
        });
    }
    
    /**
     * Appends argText in the style of argMessageType, then an unstyled CR LF line end, then
     * scrolls to the bottom. Text is added even while the pane is hidden, so expanding it later
     * shows the whole log.
     */
    public void println(final String argText, final MessageType argMessageType)
    {
        MJUtilities.runOnEventDispatchThread(new Runnable() {
            public void run() {
                StyledDocument myDocument = (StyledDocument)fDetails.getDocument();
                try {
                    myDocument.insertString(myDocument.getLength(), argText, argMessageType.getAttributes());
                    myDocument.insertString(myDocument.getLength(), "\r\n", null);
                }
                catch (BadLocationException myException)
                {
                    // Both offsets are the current document length, so this exception is not
                    // expected and is rethrown unchecked.
                    throw new IllegalStateException(myException);
                }
                // Asking to show a 1 by 1 rectangle on the last pixel row of the text pane scrolls
                // the viewport to the end.
                fDetails.scrollRectToVisible(new Rectangle(0, fDetails.getHeight() - 1, 1, 1));
            }
        });
    }
    
    /**
     * argError selects the failed wording and a dark red bar, otherwise the finished wording.
     * Calls after the first return at once, so the outcome reported first is the one that stays.
     */
    public void finished(final boolean argError)
    {
        MJUtilities.runOnEventDispatchThread(new Runnable()
        {
            public void run()
            {
                if (fFinished) return;
                
                if (argError) {
                    fProgressBar.setForeground(new Color(150, 0, 0));
                    fProgressBar.setString("");
                    fProgressBar.setStringPainted(true);
                }
                
                fProgressBar.setIndeterminate(false);
                // Leaving indeterminate mode and setting the value to the maximum shows a fully
                // filled bar for both outcomes.
                fProgressBar.setValue(fProgressBar.getMaximum());
                if (argError) fLabel.setText(fInstaller ? sRes.getString("build.installer.failed") : sRes.getString("build.failed"));
                else fLabel.setText(fInstaller ? sRes.getString("build.installer.finished") : sRes.getString("build.finished"));
                fCancelButton.setText(sRes.getString("button.close"));
                // Set last; from here on Cancel, now labelled Close, and window closing no longer
                // call the cancel code.
                fFinished = true;
            }
        });
    }
}
