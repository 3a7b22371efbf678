/*
 * Builds the single Command Window desktop client around the shared view's scroll pane, and adds a
 * function browser row header, a stacked box of closable message bars, context actions, a context
 * menu and a status bar. The constructor also starts the interface, execute services, execution
 * listeners and sink registrar that the window relies on. Preference events reach prefChanged,
 * which adds or removes each message bar. When MATLAB is available, an inner listener is attached
 * to the parent desktop later on the event queue. That listener keeps find dialog registration in
 * step with activation, docking and closing, and it delays sink unregistration until the desktop
 * frame itself closes.
 */
package com.mathworks.mde.cmdwin;

import com.mathworks.common.icons.MiscellaneousIcon;
import com.mathworks.jmi.Matlab;
import com.mathworks.jmi.MatlabMCR;
import com.mathworks.mde.desk.MLDesktop;
import com.mathworks.mde.desk.MLMenuMergeTag;
import com.mathworks.mlservices.MLExecuteServices;
import com.mathworks.mlservices.MLHelpServices;
import com.mathworks.mwswing.FontUtils;
import com.mathworks.mwswing.GlobalCursor;
import com.mathworks.mwswing.MJFrame;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJMenu;
import com.mathworks.mwswing.MJMultilineLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.services.PrefEvent;
import com.mathworks.services.PrefListener;
import com.mathworks.services.Prefs;
import com.mathworks.toolstrip.factory.ContextTargetingManager;
import com.mathworks.util.LanguageUtils;
import com.mathworks.widgets.CloseableMessageBar;
import com.mathworks.widgets.HyperlinkTextLabel;
import com.mathworks.widgets.desk.DTClientAdapter;
import com.mathworks.widgets.desk.DTClientBase;
import com.mathworks.widgets.desk.DTClientEvent;
import com.mathworks.widgets.desk.DTMenuMergeTag;
import com.mathworks.widgets.find.FindDialog;
import com.mathworks.widgets.find.FindParentListener;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ResourceBundle;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

/**
 * Main class for the MATLAB Command Window. This Java
 * class creates the Command Window client for the desktop.
 */
public class CmdWin extends DTClientBase implements PrefListener {

    /** Resource bundle */
    private static ResourceBundle sRes = ResourceBundle.getBundle("com.mathworks.mde.cmdwin.resources.RES_CmdWin");
    /**
     * The bundles are declared above the singleton field, so static initialization loads them
     * before the constructor runs; this one supplies the find dialog title in clientActivated.
     */
    private static ResourceBundle sMLRes = ResourceBundle.getBundle("com.mathworks.mde.desk.resources.RES_Desktop");

    /** View for Command Window */
    private static XCmdWndView sCWView;

    /** Editor kit for Command Window */
    private static CmdWinEditorKit sKit;

    /** Status bar for Command Window */
    private static CmdWinStatusBar sStatusBar;

    /** Command Window starting message bar */
    private JComponent fStartingMessageBar;

    /** Command Window boxed area containing all messages */
    private JComponent fMessageBarBox;
    
    /** Command Window Handle Graphics 2 message bar */
    private JComponent fHandleGraphics2MessageBar;

    /**
     * Foreground colour of the bold (or, for CJK languages, plain) title label in the Handle
     * Graphics 2 bar.
     */
    private static final Color HG2_TITLE_COLOR = new Color(6, 85, 149);

    /**
     * Background colour passed to the closable Handle Graphics 2 message bar.
     */
    private static final Color HG2_BACKGROUND_COLOR = new Color(232, 245, 255);

    /**
     * A window listener is set here only while the client is closed and the desktop frame still
     * exists; null means none is pending, and at most one is installed at a time.
     */
    private WindowAdapter desktopWindowListener = null;

    /** Singleton instance of this class */
    private static final CmdWin sCmdWin = new CmdWin();
    
    /**
     * Constructor. This private method creates an instance of the
     * Command Window. It places the scroll pane of the view it gets
     * from XCmdWndView into the Command Window.
     */

    private CmdWin() {
        // Get the view of the Command Window
        sCWView = XCmdWndView.getInstance();

        // Get the scroll pane from XCmdWndView
        JScrollPane scrollPane = sCWView.getScrollPane();

        // Add it to CmdWin
        this.setLayout(new BorderLayout());
        // An empty border keeps the scroll pane from drawing its own frame inside the client.
        scrollPane.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        this.add(scrollPane, BorderLayout.CENTER);

        // Re-lay out the function browser row header once scrolling has settled.
        final JScrollBar verticalScrollBar = scrollPane.getVerticalScrollBar();
        // The row header and its relayout hook are added only when the scroll pane has a vertical
        // scroll bar.
        if (verticalScrollBar != null) {
            // Add the function browser row header
            final FunctionBrowserRowHeader functionBrowserRowHeader = sCWView.getFunctionBrowserRowHeader();
            this.add(functionBrowserRowHeader, BorderLayout.WEST);
            
            verticalScrollBar.addAdjustmentListener(new AdjustmentListener() {
                public final void adjustmentValueChanged(AdjustmentEvent adjustmentEvent) {
                    // Relayout is skipped while the thumb is being dragged and while the view is
                    // hidden, so the header is redone once after scrolling ends.
                    if(sCWView.isVisible() && !adjustmentEvent.getValueIsAdjusting()) {
                        functionBrowserRowHeader.doLayout();
                    }
                } // adjustmentValueChanged()
            });

        }

              
        // Adjacent bars overlap by one pixel so their borders merge: the preferred height drops by
        // one less than the bar count, and the second bar moves up one pixel. For example, two
        // bars 40 and 60 pixels high ask for 99 pixels.
        fMessageBarBox = new MJPanel() {
            @Override
            public Dimension getPreferredSize() {
                final Dimension preferredSize = super.getPreferredSize();
                preferredSize.height -= (getComponentCount() - 1);
                return preferredSize;
            }

            @Override
            public void doLayout() {
                super.doLayout();
                if (getComponentCount() > 1) {
                    final Component bar = getComponent(1);
                    bar.setLocation(bar.getX(), bar.getY() - 1);
                }
            }
        };
        // Bars stack top to bottom in the north region above the scroll pane.
        fMessageBarBox.setLayout(new BoxLayout(fMessageBarBox, BoxLayout.Y_AXIS));
        add(fMessageBarBox, BorderLayout.NORTH);
        // The starting bar is inserted at index 0, so it stays above the Handle Graphics 2 bar
        // whichever one is added first.
        if (CmdWinPrefs.shouldShowStartingMessage()) {
            addStartingMessageBar();
        }
        if (CmdWinPrefs.shouldShowHandleGraphics2Message()) {
            addHandleGraphics2MessageBar();
        }
        // These keys are the same strings that prefChanged compares against.
        Prefs.addListener(this, "CommandWindowShowStartupMessage");
        Prefs.addListener(this, "CommandWindowShowHandleGraphics2Message");
        
        // Create the kit editor and set it as the view's editor kit
        sKit = CmdWinEditorKit.getInstance();
        // The named actions fetched below come from this editor kit singleton.
        sCWView.setEditorKit(sKit);

        this.setHideTitleWhenSolo(true);

        Action cutAction = XCmdWndView.getCutAction();
        Action copyAction = XCmdWndView.getCopyAction();
        Action pasteAction = XCmdWndView.getPasteAction();
        Action undoAction = CmdWinEditorKit.getActionByName("undo");
        Action redoAction = CmdWinEditorKit.getActionByName("redo");
        Action selectAllAction = XCmdWndView.getSelectAllAction();
        Action findAction = XCmdWndView.getFindAction();
        Action findFilesAction = CmdWinEditorKit.getActionByName("find-files");
        Action printAction = CmdWinEditorKit.getActionByName("print");
        Action pageSetupAction = CmdWinEditorKit.getActionByName("show-page-setup");
        // These results are not kept; the getters are called here only for their own effect.
        XCmdWndView.getEvalSelAction();
        XCmdWndView.getOpenSelAction();
        XCmdWndView.getPrintSelAction();
        XCmdWndView.getShowFunctionBrowserButtonAction();

        // Each action is named after a menu merge tag: find-files uses the MATLAB tag set and the
        // others use the desktop tag set.
        ContextTargetingManager.setToolName(cutAction, DTMenuMergeTag.CUT.toString());
        ContextTargetingManager.setToolName(copyAction, DTMenuMergeTag.COPY.toString());
        ContextTargetingManager.setToolName(pasteAction, DTMenuMergeTag.PASTE.toString());
        ContextTargetingManager.setToolName(undoAction, DTMenuMergeTag.UNDO.toString());
        ContextTargetingManager.setToolName(redoAction, DTMenuMergeTag.REDO.toString());
        ContextTargetingManager.setToolName(selectAllAction, DTMenuMergeTag.SELECT_ALL.toString());
        ContextTargetingManager.setToolName(findAction, DTMenuMergeTag.FIND.toString());
        ContextTargetingManager.setToolName(findFilesAction, MLMenuMergeTag.FIND_FILES.toString());
        ContextTargetingManager.setToolName(printAction, DTMenuMergeTag.PRINT.toString());
        ContextTargetingManager.setToolName(pageSetupAction, DTMenuMergeTag.PAGE_SETUP.toString());

        // This context action list uses the ten actions fetched above, in that order.
        setContextActions(new Action[] {
            cutAction,copyAction,pasteAction,undoAction,redoAction,
            selectAllAction,findAction,findFilesAction,printAction,pageSetupAction 
        });

        // The context menu holds a single entry that clears the Command Window.
        JMenu cwMenu = new MJMenu();
        cwMenu.add(CmdWinEditorKit.getActionByName("clear-command-window"));
        this.setContextMenu(cwMenu);
                
        // Set up the status bar
        sStatusBar = new CmdWinStatusBar(sCWView);
        // The same status bar is given to the client and to the view, and getStatusBar exposes it
        // within the package.
        setStatusBar(sStatusBar);

        sCWView.setStatusBar(sStatusBar);

        // Set some desktop properties
        this.setPermitUserClose(false);
        // The user cannot close the client, and it is not kept on top when undocked.
        this.setOnTopWhenUndocked(false);

        // Only the call matters here; the returned instance is discarded.
        CmdWinMLIF.getInstance();

        // Create the execute services
        CmdWinExecuteServices.createServices();

        // When MATLAB commands are evaluated, then we need to know that we're executing
        MLExecuteServices.addMLExecutionListener(XCaret.getInstance());
        // The caret and the view both receive execution events.
        MLExecuteServices.addMLExecutionListener(XCmdWndView.getInstance());

        CommandWindowRegistrar.initialize();

        // Add a name
        setName("cw_DTClientBase");

        // Sinks are synced on every construction, but the desktop listener is posted to the event
        // queue only when MATLAB is available.
        CmdWinSinkRegistrar.sync();
        if (Matlab.isMatlabAvailable()) {
            SwingUtilities.invokeLater(new CWDTClientListener());
        }
    }

    private void createStartingMessageBar() {
        // Links that start with "matlab:demo" open the demos under a wait cursor. Any other link
        // has every "matlab:" removed and the rest evaluated; for example, "matlab:doc plot"
        // evaluates "doc plot".
        final HyperlinkTextLabel startingMessage = new HyperlinkTextLabel(sRes.getString("infobar.message"), new HyperlinkTextLabel.HyperlinkHandler() {
        public void processHyperlink(String data) {
                if (data.startsWith("matlab:demo")) { // NOI18N
                    final Window desktop = SwingUtilities.windowForComponent(CmdWin.this);
                    GlobalCursor.setWait(desktop);
                    MLHelpServices.showDemos("matlab"); // NOI18N
                    GlobalCursor.clear(desktop);
                } else {
                    new MatlabMCR().evalConsoleOutput(data.replace("matlab:", "")); // NOI18N
                }
            }
        });

        // Closing the bar only turns the preference off; the bar leaves the box when prefChanged
        // handles that preference.
        fStartingMessageBar = new CloseableMessageBar(startingMessage.getComponent(), null, new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                CmdWinPrefs.setShouldShowStartingMessage(false);
            } // actionPerformed()
        }).getComponent();
    }

    private void createHandleGraphics2MessageBar() {
        final MJLabel bar = new MJLabel(sRes.getString("title.hg2_notification"));
        // CJK languages get a plain 14-point system font and the rest get bold 14-point.
        bar.setFont(FontUtils.getSystemUIFont().deriveFont(LanguageUtils.isCJK() ? Font.PLAIN : Font.BOLD, 14.0F));
        bar.setForeground(HG2_TITLE_COLOR);

        final String messageText = sRes.getString("message.hg2_notification");

        final MJMultilineLabel message = new MJMultilineLabel(messageText, true);
        // The link's href is empty, and the handler ignores the data and fires the desktop's
        // Handle Graphics 2 discovery action with this client as source.
        final HyperlinkTextLabel learnMore = new HyperlinkTextLabel("<a href=\"\">" + sRes.getString("message.hg2_notification_link") + "</a>",
                                                                    new HyperlinkTextLabel.HyperlinkHandler() {
            public void processHyperlink(String data) {
                MLDesktop.getInstance().getVisitHG2DiscoveryAction().actionPerformed(new ActionEvent(CmdWin.this,
                                                                                                       ActionEvent.ACTION_PERFORMED,
                                                                                                       "LearnMoreAboutHG2"));
            }
        });
        message.setOpaque(false);

        // This is the width of the whole message laid out on one line, measured in the label's
        // font.
        final int messageWidth = message.getFontMetrics(message.getFont()).stringWidth(messageText);

        MJPanel panel = new MJPanel(new BorderLayout()) {
            @Override
            public Dimension getPreferredSize() {
                final Dimension size = super.getPreferredSize();
                // Preferred width is half the one-line text width plus 40; for example, a
                // 600-pixel message asks for 340 pixels, so the text wraps to about two lines.
                size.width = (messageWidth / 2) + 40;
                return size;
            }

            @Override
            public Dimension getMinimumSize() {
                final Dimension size = super.getMinimumSize();
                // A fixed minimum width of 100 lets the panel shrink far below its preferred
                // width.
                size.width = 100;
                return size;
            }
        };
        panel.add(bar, BorderLayout.NORTH);
        panel.add(message, BorderLayout.CENTER);
        panel.add(learnMore.getComponent(), BorderLayout.SOUTH);

        fHandleGraphics2MessageBar = new CloseableMessageBar(panel, MiscellaneousIcon.HG2_EXAMPLE.getIcon(),
                                                             HG2_BACKGROUND_COLOR, Color.black, new ActionListener() {
            public void actionPerformed(ActionEvent actionEvent) {
                // Closing turns the preference off, and removal then follows the same path through
                // prefChanged as the starting bar.
                CmdWinPrefs.setShouldShowHandleGraphics2Message(false);
            }
        }).getComponent();
    }

    /**
     * Each watched key re-reads its preference and shows or hides the matching bar; other keys are
     * ignored.
     */
    public void prefChanged(PrefEvent prefEvent) {
        if (prefEvent.getPrefKey().equals("CommandWindowShowStartupMessage")) {
            if (CmdWinPrefs.shouldShowStartingMessage()) {
                addStartingMessageBar();
            } else {
                removeStartingMessageBar();
            }
        } else if (prefEvent.getPrefKey().equals("CommandWindowShowHandleGraphics2Message")) {
            if (CmdWinPrefs.shouldShowHandleGraphics2Message()) {
                addHandleGraphics2MessageBar();
            } else {
                removeHandleGraphics2MessageBar();
            }
        }
    }

    public static CmdWin getInstance() {
        // The instance is built once during class initialization and is never replaced.
        return sCmdWin;
    } // getInstance()

    static CmdWinStatusBar getStatusBar() {
        return sStatusBar;
    }

    /**
     * Focus requests go to the view, not to this container.
     */
    public void requestFocus() {
        // Pass the focus request on to the view.
        sCWView.requestFocus();
    } // requestFocus()

    private void addStartingMessageBar() {
        // The bar is built lazily; removal nulls the field, so a later add builds a fresh bar.
        if (fStartingMessageBar == null) {
            createStartingMessageBar();
        }
        fMessageBarBox.add(fStartingMessageBar, 0);
        revalidate();
        repaint();
    }

    private void removeStartingMessageBar() {
        if (fStartingMessageBar != null) {
            fMessageBarBox.remove(fStartingMessageBar);
            fStartingMessageBar = null;
            revalidate();
            repaint();
        }
    }

    private void addHandleGraphics2MessageBar() {
        if (fHandleGraphics2MessageBar == null) {
            createHandleGraphics2MessageBar();
        }
        // Appended at the end, so it sits below the starting bar when both are shown.
        fMessageBarBox.add(fHandleGraphics2MessageBar);
        revalidate();
        repaint();
    }

    private void removeHandleGraphics2MessageBar() {
        if (fHandleGraphics2MessageBar != null) {
            fMessageBarBox.remove(fHandleGraphics2MessageBar);
            fHandleGraphics2MessageBar = null;
            revalidate();
            repaint();
        }
    }

    public boolean hasFocus() {
        // Focus is reported for the view alone.
        return sCWView.hasFocus();
    }

    /**
     * Runs on the event queue to register itself with the parent desktop, then follows this
     * client's lifecycle events.
     */
    private class CWDTClientListener extends DTClientAdapter implements Runnable {
        public void clientActivated(DTClientEvent aEvent) {
            // The view registers with the find dialog only when it has no find parent listener
            // yet; the number 2 is passed as it stands.
            if (sCWView.getFindParentListener() == null) {
                FindDialog.registerComponent(sCWView.getFindClient(), new String[] {sMLRes.getString("title.CommandWindow")},
                                             2);
            }
        }

        public void clientDocked(DTClientEvent aEvent) {
            FindParentListener findParentListener = sCWView.getFindParentListener();
            if (findParentListener != null) {
                findParentListener.docked(sCWView.getFindClient());
            }
        }

        public void clientUndocked(DTClientEvent aEvent) {
            FindParentListener findParentListener = sCWView.getFindParentListener();
            if (findParentListener != null) {
                findParentListener.undocked(sCWView.getFindClient());
            }
        }

        /**
         * Find listeners are told of the close and the find client is unregistered. Sink
         * unregistration then waits for the desktop frame to close, or happens at once when there
         * is no frame.
         */
        public void clientClosed(DTClientEvent aEvent) {
            FindParentListener findParentListener = sCWView.getFindParentListener();
            if (findParentListener != null) {
                findParentListener.closing(sCWView.getFindClient());
            }

            FindDialog.unregister(sCWView.getFindClient());

            assert (MLDesktop.getInstance() != null);

            final MJFrame dtFrame = MLDesktop.getInstance().getMainFrame();
            if (dtFrame != null) {
                // The null check keeps repeated close events from stacking listeners on the frame.
                if (desktopWindowListener == null) {
                    desktopWindowListener = new WindowAdapter() {
                        // After unregistering sinks, the listener removes itself from the frame
                        // and clears the field so another can be installed later.
                        public void windowClosed(WindowEvent windowEvent) {
                            CmdWinSinkRegistrar.unregister();
                            dtFrame.removeWindowListener(desktopWindowListener);
                            desktopWindowListener = null;
                        }
                    };
                    dtFrame.addWindowListener(desktopWindowListener);
                }
            } else {
                CmdWinSinkRegistrar.unregister();
            }
         }

        public void clientOpened(DTClientEvent aEvent) {
            // Reopening syncs the sinks and drops any pending frame listener, so a later frame
            // close does not unregister them.
            CmdWinSinkRegistrar.sync();
            assert (MLDesktop.getInstance() != null);

            final MJFrame dtFrame = MLDesktop.getInstance().getMainFrame();
            if (dtFrame != null) {
                dtFrame.removeWindowListener(desktopWindowListener);
                desktopWindowListener = null;
            }
        }

        public void run() {
            // Runs from invokeLater, after construction has finished, and hooks this listener to
            // the parent desktop.
            getParentDesktop().addClientListener(CmdWin.this, this);
        }
    }

    // ==========
    // Test code
    // ==========
    public static void main(String args[]) {
        // Touching getInstance triggers class initialization, which builds the whole client.
        CmdWin.getInstance();
    } // main()
}
