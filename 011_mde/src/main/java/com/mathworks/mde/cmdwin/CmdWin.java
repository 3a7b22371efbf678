/*
 * Builds the single Command Window desktop client, created once when the class loads. The
 * constructor places the shared view's scroll pane and row header, a vertical stack of closeable
 * message bars, the editor kit actions, a context menu and a status bar, then registers execution
 * listeners and sinks. Preferences drive the message bars: the constructor shows the first ones,
 * and prefChanged adds or removes bars when the two watched keys change. A nested listener is
 * attached on the event thread when MATLAB is available and keeps find-dialog and sink
 * registration in step with the client's open, close, dock and undock events.
 */
package com.mathworks.mde.cmdwin;

import com.mathworks.common.icons.CommonIcon;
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
import com.mathworks.util.Log;
import com.mathworks.util.PlatformInfo;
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
import java.io.BufferedReader;
import java.io.InputStreamReader;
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
 * CmdWin is the Command Window client. It instantiates an XCmdWndView,
 * which displays most of the interesting stuff, and sets up the actions,
 * menu, message bars and status bar that the Command Window needs.
 */

public class CmdWin extends DTClientBase implements PrefListener {
    /**
     * Static fields are assigned inside the private constructor, so they are null until the
     * singleton below has been built.
     */
    private static XCmdWndView sCWView;
    private static CmdWinEditorKit sKit;
    private static CmdWinStatusBar sStatusBar;
    /**
     * Vertical stack of message bars: the root warning or starting message goes in at index 0, and
     * the Handle Graphics 2 bar is appended at the end.
     */
    private JComponent fMessageBarBox;
    private JComponent fStartingMessageBar;
    private JComponent fHandleGraphics2MessageBar;
    private JComponent fRootMessageBar;
    private static final Color HG2_TITLE_COLOR = new Color(0x06, 0x55, 0x95);
    private static final Color HG2_BACKGROUND_COLOR = new Color(0xe8, 0xf5, 0xff);

    /**
     * Non-null only after the client was closed while a desktop frame existed; it waits for that
     * frame to close, and clientOpened removes it again.
     */
    private WindowAdapter desktopWindowListener = null;

    //Resources
    private static ResourceBundle sRes = ResourceBundle.getBundle(
        "com.mathworks.mde.cmdwin.resources.RES_CmdWin");
    /**
     * Static initializers run in textual order, so these bundles and the colors above are ready
     * before sCmdWin's constructor reads sRes while building message bars.
     */
    private static ResourceBundle sMLRes = ResourceBundle.getBundle(
        "com.mathworks.mde.desk.resources.RES_Desktop");

    //The one true Command Window
    private static final CmdWin sCmdWin = new CmdWin();

    /**
     * Runs exactly once, from the static sCmdWin initializer, and wires the shared view, kit and
     * status bar into this client.
     */
    private CmdWin() {
        //Get the document view.
        sCWView = XCmdWndView.getInstance();
        JScrollPane fScroller = sCWView.getScrollPane();

        // Install the document view in the container.
        setLayout(new BorderLayout());
        //no border when docked
        fScroller.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        add(fScroller, BorderLayout.CENTER);
        JScrollBar vsb = fScroller.getVerticalScrollBar();
        // The function browser row header is added only when the scroll pane has a vertical scroll
        // bar; it is laid out again once a scroll ends, and skipped while the thumb is still being
        // dragged or the view is hidden.
        if (vsb != null) {
            FunctionBrowserRowHeader h = sCWView.getFunctionBrowserRowHeader();
            add(h, BorderLayout.WEST);
            vsb.addAdjustmentListener(new AdjustmentListener() {
                public final void adjustmentValueChanged(final AdjustmentEvent e) {
                    if (sCWView.isVisible() && !e.getValueIsAdjusting()) {
                        h.doLayout();
                    }
                }
            });
        }

        fMessageBarBox = new MJPanel() {
            /**
             * Each stacked message bar is one pixel taller than needed, so the
             * preferred height is reduced by one pixel per additional message bar.
             */
            @Override
            public Dimension getPreferredSize() {
                Dimension size = super.getPreferredSize();
                // Example: two bars with a preferred height of 30 each give 60 from the layout,
                // and 59 is returned; with no bars the count minus one is -1, so one pixel is
                // added.
                size.height -= (getComponentCount() - 1);
                return size;
            }

            /**
             * Since the size of the message bar panel is corrected above, the
             * second message bar is moved up by one pixel.
             */
            @Override
            public void doLayout() {
                super.doLayout();
                // Only the component at index 1 is moved up, which matches the one-pixel reduction
                // for two stacked bars.
                if (getComponentCount() > 1) {
                    final Component message = getComponent(1);
                    message.setLocation(message.getX(), message.getY() - 1);
                }
            }
        };
        fMessageBarBox.setLayout(new BoxLayout(fMessageBarBox, BoxLayout.Y_AXIS));
        add(fMessageBarBox, BorderLayout.NORTH);

        // The root warning and the starting message are exclusive, and the root warning wins;
        // isRoot starts a process only when the warn preference is on, because of the
        // short-circuit.
        if (CmdWinPrefs.shouldShowWarnIfRootMessage() && isRoot()) {
            addRootUserMessageBar();
        } else if (CmdWinPrefs.shouldShowStartingMessage()) {
            addStartingMessageBar();
        }

        // If the preference is set, show the Handle Graphics 2 notification message.
        if (CmdWinPrefs.shouldShowHandleGraphics2Message()) {
            addHandleGraphics2MessageBar();
        }
        // These are the only two keys prefChanged reacts to, so the bars follow later preference
        // edits.
        Prefs.addListener(this, "CommandWindowShowStartupMessage");
        Prefs.addListener(this, "CommandWindowShowHandleGraphics2Message");

        //Get the kit and the actions and install them.
        sKit = CmdWinEditorKit.getInstance();
        sCWView.setEditorKit(sKit);

        setHideTitleWhenSolo(true);

        // Connect menu items to actions.
        Action cutItem, copyItem, pasteItem, undoItem, selAllItem, findItem,
            findFilesItem, printItem, pageSetupItem, redoItem;

        // Get the actions that the Command Window 'knows' about.
        cutItem = XCmdWndView.getCutAction();
        copyItem = XCmdWndView.getCopyAction();
        pasteItem = XCmdWndView.getPasteAction();
        undoItem = CmdWinEditorKit.getActionByName("undo");
        redoItem = CmdWinEditorKit.getActionByName("redo");
        selAllItem = XCmdWndView.getSelectAllAction();
        findItem = XCmdWndView.getFindAction();
        findFilesItem = CmdWinEditorKit.getActionByName("find-files");

        printItem = CmdWinEditorKit.getActionByName("print");
        pageSetupItem = CmdWinEditorKit.getActionByName("show-page-setup");

        // Set a tool name for each instance of actionItem so that the
        // ContextTargetingManager can store and retrieve components with
        // this key later.
        XCmdWndView.getEvalSelAction();
        XCmdWndView.getOpenSelAction();
        XCmdWndView.getPrintSelAction();
        XCmdWndView.getShowFunctionBrowserButtonAction();

        // Each action is keyed by its menu merge tag string; find-files uses the MATLAB-specific
        // tag and the rest use the desktop tags.
        ContextTargetingManager.setToolName(cutItem, DTMenuMergeTag.CUT.toString());
        ContextTargetingManager.setToolName(copyItem, DTMenuMergeTag.COPY.toString());
        ContextTargetingManager.setToolName(pasteItem, DTMenuMergeTag.PASTE.toString());
        ContextTargetingManager.setToolName(undoItem, DTMenuMergeTag.UNDO.toString());
        ContextTargetingManager.setToolName(redoItem, DTMenuMergeTag.REDO.toString());
        ContextTargetingManager.setToolName(selAllItem, DTMenuMergeTag.SELECT_ALL.toString());
        ContextTargetingManager.setToolName(findItem, DTMenuMergeTag.FIND.toString());
        ContextTargetingManager.setToolName(findFilesItem, MLMenuMergeTag.FIND_FILES.toString());
        ContextTargetingManager.setToolName(printItem, DTMenuMergeTag.PRINT.toString());
        ContextTargetingManager.setToolName(pageSetupItem, DTMenuMergeTag.PAGE_SETUP.toString());

        Action[] actions = {cutItem, copyItem, pasteItem, undoItem, redoItem, selAllItem, findItem, findFilesItem, printItem, pageSetupItem};

        // The array order sets the order in which these actions are handed to the desktop as
        // context actions.
        setContextActions(actions);

        // Context menu with the clear-command-window action.
        JMenu contextMenu = new MJMenu();

        contextMenu.add(CmdWinEditorKit.getActionByName("clear-command-window"));
        setContextMenu(contextMenu);

        //status bar for context sensitive interface
        sStatusBar = new CmdWinStatusBar(sCWView);
        // The same status bar goes to both the client and the view, so the view can update what
        // the desktop shows.
        setStatusBar(sStatusBar);
        sCWView.setStatusBar(sStatusBar);

        //Set the characteristics of the Command Window
        setPermitUserClose(false);
        setOnTopWhenUndocked(false);

        // Create the MATLAB interface.
        CmdWinMLIF.getInstance();

        // Create the execute services
        CmdWinExecuteServices.createServices();
        // The caret and the view are each told about MATLAB execution events through the execute
        // services created just above.
        MLExecuteServices.addMLExecutionListener(XCaret.getInstance());
        MLExecuteServices.addMLExecutionListener(XCmdWndView.getInstance());

        // Register the Command Window
        CommandWindowRegistrar.initialize();

        this.setName("cw_DTClientBase");

        // Sinks are synced once at construction; clientOpened syncs them again whenever the client
        // reopens.
        CmdWinSinkRegistrar.sync();

        if (Matlab.isMatlabAvailable()) {
            // Registration is deferred to the event thread, where run() attaches
            // CWDTClientListener to the parent desktop; without MATLAB no client listener is ever
            // attached.
            SwingUtilities.invokeLater(new CWDTClientListener());
        }
    }

    private void createStartingMessageBar() {
        HyperlinkTextLabel label = new HyperlinkTextLabel(sRes.getString("infobar.message"),
                new HyperlinkTextLabel.HyperlinkHandler() {
                    public void processHyperlink(final String link) {
                        // Demo links show the demos under a wait cursor; any other link has every
                        // "matlab:" removed and is evaluated, so "matlab:doc" runs "doc".
                        if (link.startsWith("matlab:demo")) {
                            Window window = SwingUtilities.windowForComponent(CmdWin.this);
                            GlobalCursor.setWait(window);
                            MLHelpServices.showDemos("matlab");
                            GlobalCursor.clear(window);
                        } else {
                            MatlabMCR mcr = new MatlabMCR();
                            mcr.evalConsoleOutput(link.replace("matlab:", ""));
                        }
                    }
                });

        // Closing only clears the preference; taking the bar out of the box is left to prefChanged
        // when that preference changes.
        fStartingMessageBar = new CloseableMessageBar(label.getComponent(), null, new ActionListener() {
                public void actionPerformed(final ActionEvent e) {
                    CmdWinPrefs.setShouldShowStartingMessage(false);
                }
            }).getComponent();
    }

    private void createHandleGraphics2MessageBar() {
        MJLabel title = new MJLabel(sRes.getString("title.hg2_notification"));
        // On CJK platforms the title uses a plain font instead of bold.
        final int bold = LanguageUtils.isCJK() ? Font.PLAIN : Font.BOLD;
        title.setFont(FontUtils.getSystemUIFont().deriveFont(bold,14));
        title.setForeground(HG2_TITLE_COLOR);
        final String messageText = sRes.getString("message.hg2_notification");
        MJMultilineLabel message = new MJMultilineLabel(messageText, true);
        HyperlinkTextLabel learnMoreLink = new HyperlinkTextLabel("<a href=\"\">" +
                                                                  sRes.getString("message.hg2_notification_link") + "</a>",
                new HyperlinkTextLabel.HyperlinkHandler() {
                    public void processHyperlink(final String link) {
                        MLDesktop.getInstance().getVisitHG2DiscoveryAction() .actionPerformed(new ActionEvent(
                                                                                                  CmdWin.this, ActionEvent.ACTION_PERFORMED, "LearnMoreAboutHG2"));
                    }

                }
                                                               );
        message.setOpaque(false);

        // Width of the whole message on one line, measured once with the label's current font.
        final int width = message.getFontMetrics(message.getFont()).stringWidth(messageText);

        MJPanel panel = new MJPanel(new BorderLayout()) {
                @Override
                public Dimension getPreferredSize() {
                    Dimension preferred = super.getPreferredSize();
                    // Example: a 600-pixel message gives a preferred width of 600 / 2 + 40 = 340,
                    // so the text wraps onto about two lines.
                    preferred.width = width / 2 + 40;
                    return preferred;
                }

                @Override
                public Dimension getMinimumSize() {
                    Dimension minimum = super.getMinimumSize();
                    // Allows the panel to shrink to 100 pixels wide, whatever the contents would
                    // prefer.
                    minimum.width = 100;
                    return minimum;
                }
            };
        panel.add(title, BorderLayout.NORTH);
        panel.add(message, BorderLayout.CENTER);
        panel.add(learnMoreLink.getComponent(), BorderLayout.SOUTH);

        // Like the starting bar, closing only sets the preference to false.
        fHandleGraphics2MessageBar = new CloseableMessageBar(panel, MiscellaneousIcon.HG2_EXAMPLE.getIcon(), HG2_BACKGROUND_COLOR, Color.black, new ActionListener() {
                public void actionPerformed(final ActionEvent e) {
                    CmdWinPrefs.setShouldShowHandleGraphics2Message(false);
                }
            }).getComponent();
    }

    /**
     * Each watched key maps to one bar; the preference value decides between adding and removing
     * that bar, read fresh from CmdWinPrefs rather than from the event.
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

    /**
     * Returns the CmdWin -- a singleton object
     */
    public static CmdWin getInstance() {
        // The instance exists once the class is initialized, so this never returns null to outside
        // callers.
        return sCmdWin;
    }

    /**
     * Returns the Command Window status bar.
     */
    static CmdWinStatusBar getStatusBar() {
        return sStatusBar;
    }

    /**
     * Focus requests and focus queries go to the view, since it holds the editable text.
     */
    public void requestFocus() {
        sCWView.requestFocus();
    }

    /**
     * Desktop client listener that also runs on the event thread to register itself; every handler
     * works on the shared view's find client.
     */
    private class CWDTClientListener extends DTClientAdapter implements Runnable {

        public void clientActivated(DTClientEvent e) {
            // The view is registered with FindDialog only while it has no find parent listener, so
            // repeated activation does not register it twice.
            if (sCWView.getFindParentListener() == null) {
                FindDialog.registerComponent(sCWView.getFindClient(), new String[]{sMLRes.getString("title.CommandWindow")}, 2);
            }
        }

        public void clientDocked(DTClientEvent e) {
            FindParentListener listener = sCWView.getFindParentListener();
            if (listener != null) {
                listener.docked(sCWView.getFindClient());
            }
        }

        public void clientUndocked(DTClientEvent e) {
            FindParentListener listener = sCWView.getFindParentListener();
            if (listener != null) {
                listener.undocked(sCWView.getFindClient());
            }
        }

        /**
         * Tells the find parent, unregisters from FindDialog, then ends sink registration: at once
         * if there is no desktop frame, otherwise when that frame closes.
         */
        public void clientClosed(DTClientEvent e) {
            FindParentListener listener = sCWView.getFindParentListener();
            if (listener != null) {
                listener.closing(sCWView.getFindClient());
            }

            FindDialog.unregister(sCWView.getFindClient());

            assert MLDesktop.getInstance() != null;
            final MJFrame dtFrame = MLDesktop.getInstance().getMainFrame();

            // Unregister once the desktop window closes, or right away
            // if there is no desktop window.
            if (dtFrame != null) {
                // The null check keeps at most one pending window listener on the frame across
                // repeated closes.
                if (desktopWindowListener == null) {
                    desktopWindowListener = new WindowAdapter() {
                            public void windowClosed(WindowEvent e) {
                                CmdWinSinkRegistrar.unregister();
                                // The listener removes itself and clears the field, so a later
                                // close can attach a new one.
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

        /**
         * Reopening re-syncs sinks and cancels any pending unregister; removeWindowListener does
         * nothing when the field is null.
         */
        public void clientOpened(final DTClientEvent e) {
            CmdWinSinkRegistrar.sync();

            assert MLDesktop.getInstance() != null;
            final MJFrame dtFrame = MLDesktop.getInstance().getMainFrame();
            if (dtFrame != null) {
                dtFrame.removeWindowListener(desktopWindowListener);
                desktopWindowListener = null;
            }
        }

        /**
         * Runs once, from the invokeLater in the constructor, after construction has finished.
         */
        public void run() {
            getParentDesktop().addClientListener(CmdWin.this, this);

        }
    }

    public boolean hasFocus() {
        return sCWView.hasFocus();
    }

    private void addRootUserMessageBar() {
        // The close button removes the bar directly and records no preference, so the warning
        // returns next time this check runs.
        fRootMessageBar = new CloseableMessageBar(new MJLabel(sRes.getString("infobar.warnIfRoot")),
                                                  CommonIcon.ERROR.getIcon(), new ActionListener() {
                                                      public void actionPerformed(final ActionEvent e) {
                                                          removeRootMessageBar();
                                                      }
                                                  }).getComponent();

        // Index 0 keeps the root warning above any Handle Graphics 2 bar.
        fMessageBarBox.add(fRootMessageBar, 0);
        revalidate();
        repaint();
    }

    private void removeRootMessageBar() {
        // The field is kept, but nothing adds this bar again after it is removed.
        fMessageBarBox.remove(fRootMessageBar);
        revalidate();
        repaint();
    }

    /**
     * Returns true only on Unix when "id -u" prints 0 as its first line; on other platforms, or on
     * any failure, it returns false.
     */
    private static final boolean isRoot() {
        boolean isRoot = false;
        if (PlatformInfo.isUnix()) {
            try {
                final ProcessBuilder pb = new ProcessBuilder("id", "-u");
                pb.redirectErrorStream(true);
                Process process = pb.start();
                final BufferedReader input = new BufferedReader(new InputStreamReader(process.getInputStream()));
                try {
                    final String output = input.readLine();
                    process.waitFor();
                    // Empty output gives a null line, and parseInt then throws; that case and any
                    // process error fall to the catch below, leaving false.
                    isRoot = Integer.parseInt(output) == 0;
                } finally {
                    try {
                        input.close();
                    } finally {
                        // The nested finally closes the process's input stream even if closing the
                        // reader throws.
                        process.getOutputStream().close();
                    }
                }
            } catch (Exception e) {
                // Failures are only logged, so startup goes on without the root warning.
                Log.logException(e);
            }
        }
        return isRoot;
    }


    private void addStartingMessageBar() {
        // The bar is created lazily, and again after a removal has cleared the field.
        if (fStartingMessageBar == null) {
            createStartingMessageBar();
        }
        // Inserted at index 0 so the starting message sits above the Handle Graphics 2 bar.
        fMessageBarBox.add(fStartingMessageBar, 0);
        revalidate();
        repaint();
    }

    private void removeStartingMessageBar() {
        // Does nothing if the bar was never shown; clearing the field makes the next add build a
        // fresh bar.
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
        // Appended at the end, below any starting or root bar, which also makes it the component
        // shifted up one pixel when two bars are shown.
        fMessageBarBox.add(fHandleGraphics2MessageBar);
        revalidate();
        repaint();
    }

    private void removeHandleGraphics2MessageBar() {
        // Mirrors removeStartingMessageBar: a null field means nothing is shown, and the next add
        // rebuilds the bar.
        if (fHandleGraphics2MessageBar != null) {
            fMessageBarBox.remove(fHandleGraphics2MessageBar);
            fHandleGraphics2MessageBar = null;
            revalidate();
            repaint();
        }
    }

    /**
     * Calling getInstance forces class initialization, which builds the Command Window.
     */
    public static void main(final String[] regrets) {CmdWin.getInstance();}
}
