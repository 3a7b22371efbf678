/*
 * Desktop group that collects debugging tools for Chromium-based HTML panels. invoke gets the
 * singleton group, opens one log client for each JxBrowser Chromium log type, and registers a
 * ChromiumDebugMode listener that opens a debugger client on the Swing event thread whenever debug
 * settings arrive. It also turns debug mode off when the group closes. Every client carries a
 * cleanup runnable that is posted to the event thread after the desktop closes it, and that
 * runnable either silences its logger or disposes its debugger browser. Log records are queued by
 * a handler and appended to a text area on the event thread.
 */
package com.mathworks.mde.webbrowser;

import com.mathworks.html.HtmlDataListener;
import com.mathworks.html.jxbrowser.chromium.debug.ChromiumDebugMode;
import com.mathworks.html.jxbrowser.chromium.debug.ChromiumDebugSettings;
import com.mathworks.html.jxbrowser.chromium.logging.JxBrowserChromiumLogger;
import com.mathworks.mde.desk.MLDesktop;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.desk.DTClientAdapter;
import com.mathworks.mwswing.desk.DTClientBase;
import com.mathworks.mwswing.desk.DTClientEvent;
import com.mathworks.mwswing.desk.DTGroupAdapter;
import com.mathworks.mwswing.desk.DTGroupBase;
import com.mathworks.mwswing.desk.DTGroupEvent;
import com.teamdev.jxbrowser.chromium.Browser;
import com.teamdev.jxbrowser.chromium.events.DisposeEvent;
import com.teamdev.jxbrowser.chromium.events.DisposeListener;
import com.teamdev.jxbrowser.chromium.events.TitleEvent;
import com.teamdev.jxbrowser.chromium.events.TitleListener;
import com.teamdev.jxbrowser.chromium.swing.BrowserView;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.LinkedList;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.SimpleFormatter;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

public class HtmlPanelDebugConsole extends DTGroupBase {
    private static final String HTML_DEBUG_GROUP_NAME = "HtmlPanelDebug";
    /**
     * Created lazily under the class lock by getInstance.
     */
    private static HtmlPanelDebugConsole sSingleton = null;

    /**
     * Each call opens a new set of log clients and registers another debug listener and group
     * listener.
     */
    public static synchronized void invoke() {
        HtmlPanelDebugConsole group = getInstance();
        MLDesktop desktop = MLDesktop.getInstance();

        JxBrowserChromiumLogger.LogType[] logTypes = JxBrowserChromiumLogger.LogType.values();
        for (final JxBrowserChromiumLogger.LogType logType : logTypes) {
            // Every log client is added under the desktop title Log Panel, while its tab title
            // comes from buildLogClient.
            group.addHtmlPanelDebugClient(group.buildLogClient(logType), "Log Panel");
        }

        ChromiumDebugMode.useListener(new HtmlDataListener<ChromiumDebugSettings>() {
            @Override
            public void dataRetrieved(final ChromiumDebugSettings data) {
                // Building and adding Swing components is moved onto the event thread, since this
                // callback comes from the debug mode listener.
                SwingUtilities.invokeLater(new Runnable() {
                    @Override
                    public void run() {
                        HtmlPanelDebugClient client = group.buildDebugClient(data);
                        group.addHtmlPanelDebugClient(client, "Debug Panel");
                    }
                });
            }
        }, 4321);

        // Only closing the whole group disables debug mode; closing a single client runs just that
        // client's own cleanup.
        desktop.addGroupListener(HTML_DEBUG_GROUP_NAME, new DTGroupAdapter() {
            public void groupClosed(DTGroupEvent e) {
                ChromiumDebugMode.setDebugMode(ChromiumDebugMode.DISABLED);
            }
        });
    }

    public static synchronized HtmlPanelDebugConsole getInstance() {
        if (sSingleton == null) {
            sSingleton = new HtmlPanelDebugConsole();
        }
        return sSingleton;
    }

    private HtmlPanelDebugConsole() {
        setGroupName(HTML_DEBUG_GROUP_NAME);
        setOfferToolBarToggles(false);
        setTitle("HTML Panel Debugging Tools");
        setIcon(WebBrowserUtils.getIcon());
        setSmallIcon(WebBrowserUtils.getSmallIcon());
    }

    private void addHtmlPanelDebugClient(final HtmlPanelDebugClient client, final String title) {
        // The close adapter ties desktop closing to the client's cleanup runnable, and the client
        // is added before it is shown.
        MLDesktop.getInstance().addClient(client, title, false, null, false, new DTClientAdapter() {
            @Override
            public void clientClosed(final DTClientEvent e) {
                client.dispose();
            }
        });
        MLDesktop.getInstance().showClient(client, null, false);
    }

    private HtmlPanelDebugClient buildLogClient(final JxBrowserChromiumLogger.LogType logType) {
        TextAreaLogHandler logHandler = new TextAreaLogHandler();
        // The handler is installed first, then buildTopPanelForLogClient sets the level to ALL, so
        // records flow as soon as the panel exists.
        logType.setHandler(logHandler);

        MJPanel mainPanel = new MJPanel(new BorderLayout());
        mainPanel.add(logHandler.getComponent(), BorderLayout.CENTER);
        mainPanel.add(buildTopPanelForLogClient(logType, logHandler), BorderLayout.NORTH);

        // For a log type whose display name is X, the client is titled X Log.
        String title = String.format("%s Log", logType.getDisplayName());
        // The cleanup runnable turns this log type off and removes its handler when the client
        // closes.
        return new HtmlPanelDebugClient(title, mainPanel, new LoggerDisposeRunnable(logType));
    }

    private static class LoggerDisposeRunnable implements Runnable {
        private final JxBrowserChromiumLogger.LogType iLogType;

        private LoggerDisposeRunnable(JxBrowserChromiumLogger.LogType logType) {
            iLogType = logType;
        }

        @Override
        public void run() {
            // Stop logging and release the handler.
            iLogType.setLevel(Level.OFF);
            iLogType.setHandler(null);
        }
    }

    private static MJPanel buildTopPanelForLogClient(final JxBrowserChromiumLogger.LogType logType,
                                                     final TextAreaLogHandler logHandler) {
        MJPanel topPanel = new MJPanel(new FlowLayout(FlowLayout.RIGHT));

        JButton clearButton = new JButton("Clear");
        clearButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                logHandler.clear();
            }
        });

        topPanel.add(new JLabel("Log Level: "));

        // Level combo box.
        final JComboBox<Level> levelComboBox = new JComboBox<Level>();
        // ALL is added first, so it becomes the combo box's initial selection and matches the
        // level set below.
        levelComboBox.addItem(Level.ALL);
        levelComboBox.addItem(Level.SEVERE);
        levelComboBox.addItem(Level.WARNING);
        levelComboBox.addItem(Level.INFO);
        levelComboBox.addItem(Level.OFF);
        // Each selection change applies the chosen level straight to the log type.
        levelComboBox.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                Level selectedItem = (Level) levelComboBox.getSelectedItem();
                logType.setLevel(selectedItem);
            }
        });

        // Starting at ALL matches the combo box's initial selection.
        logType.setLevel(Level.ALL);

        topPanel.add(levelComboBox);
        topPanel.add(clearButton);

        return topPanel;
    }

    private HtmlPanelDebugClient buildDebugClient(ChromiumDebugSettings debugData) {
        // Each debug session gets its own Chromium browser pointed at the session's debug URL.
        ChromiumDebugConsole debugConsole = new ChromiumDebugConsole(debugData);
        HtmlPanelDebugClient debugClient = new HtmlPanelDebugClient("Chromium Debugger",
                                                                    debugConsole.getComponent(),
                                                                    debugConsole.getDisposeRunnable());
        // The tab manager keeps the client's title in step with the debugged page title and focus,
        // and closes the client when the debug browser is disposed.
        DebugClientTabManager.install(debugClient, debugData.getBrowserView());
        return debugClient;
    }

    /**
     * Logging handler that buffers formatted records and appends them to a read-only scrolling
     * text area. publish may run on any thread, and writing always happens on the event thread.
     */
    private static class TextAreaLogHandler extends Handler {
        private final JTextArea iTextArea;
        private final JComponent iPanel;
        /**
         * Pending messages, guarded by the handler lock and shared by publish and writeMessages.
         */
        private final List<String> iMessages = new LinkedList<String>();

        private TextAreaLogHandler() {
            setFormatter(new SimpleFormatter());
            iTextArea = new JTextArea();
            iTextArea.setEditable(false);
            iPanel = new JScrollPane(iTextArea);
        }

        @Override
        public synchronized void publish(LogRecord record) {
            // Records are formatted with SimpleFormatter, set in the constructor.
            String formatted = getFormatter().format(record);
            iMessages.add(formatted);
            // Each publish posts one writer task, and one task may drain several queued messages,
            // leaving the later tasks nothing to write.
            flush();
        }

        @Override
        public void flush() {
            // Always flush on the EDT in case a new logging event was raised outside the AWT thread.
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    writeMessages();
                }
            });
        }

        @Override
        public void close() throws SecurityException {

        }

        /**
         * Only the displayed text is cleared; messages still queued appear with the next writer
         * task.
         */
        private synchronized void clear() {
            iTextArea.setText("");
        }

        /**
         * Holding the same lock as publish keeps the queue from changing while it is being
         * iterated and emptied.
         */
        private synchronized void writeMessages() {
            // Append all outstanding messages to the JTextArea.
            for (String message : iMessages) {
                iTextArea.append(message);
                // A newline is appended after every message.
                iTextArea.append("\n");
            }
            // Clear the pending messages.
            iMessages.clear();
        }

        private JComponent getComponent() {
            return iPanel;
        }
    }

    /** Group client containing an HTML Panel Debugging component. */
    private class HtmlPanelDebugClient extends DTClientBase {
        /**
         * May be null, in which case dispose does nothing.
         */
        private final Runnable iDisposeRunnable;

        private HtmlPanelDebugClient(final String title,
                                     final JComponent component,
                                     final Runnable disposeRunnable) {
            iDisposeRunnable = disposeRunnable;
            // Several clients of this class are open at once: one per log type plus one per debug
            // session.
            setMultipleInstances(true);
            setDontReopen(true);
            // Binds the client to the enclosing group instance so it is shown inside that group.
            setGroup(HtmlPanelDebugConsole.this);

            setTitle(title);
            setLayout(new BorderLayout());
            add(component, BorderLayout.CENTER);
        }

        private void dispose() {
            if (iDisposeRunnable != null) {
                // Cleanup is posted to the event thread rather than run inside the close callback.
                SwingUtilities.invokeLater(iDisposeRunnable);
            }
        }

        // Overridden so the title can be set from elsewhere in this file.
        @Override
        public void setTitle(String title) {
            super.setTitle(title);
        }
    }

    /**
     * Wraps a new Chromium browser that loads a debug URL, and supplies a runnable that disposes
     * that browser.
     */
    private static class ChromiumDebugConsole {
        private final BrowserView iDebugBrowserView;

        private ChromiumDebugConsole(final ChromiumDebugSettings debugSettings) {
            final Browser debugBrowser = new Browser();
            iDebugBrowserView = new BrowserView(debugBrowser);

            // The page loads after the view wraps the browser, so it renders in the view this
            // client shows.
            debugBrowser.loadURL(debugSettings.getDebugUrl());
        }

        private JComponent getComponent() {
            return iDebugBrowserView;
        }

        private Runnable getDisposeRunnable() {
            return new Runnable() {
                @Override
                public void run() {
                    iDebugBrowserView.getBrowser().dispose();
                }
            };
        }

    }

    /**
     * Tracks the page title, focus state and disposal of one debugger browser and reflects them on
     * its desktop client.
     */
    private static class DebugClientTabManager implements TitleListener, FocusListener, DisposeListener<Browser> {
        private final HtmlPanelDebugClient iDebugClient;
        /**
         * Null until the first title event arrives.
         */
        private String iBrowserTitle;
        private boolean iFocused;

        private static void install(final HtmlPanelDebugClient debugClient, final BrowserView debugBrowserView) {
            DebugClientTabManager changeHandler = new DebugClientTabManager(debugClient);
            debugBrowserView.getBrowser().addTitleListener(changeHandler);
            debugBrowserView.getBrowser().addDisposeListener(changeHandler);
            debugBrowserView.addFocusListener(changeHandler);
        }

        private DebugClientTabManager(HtmlPanelDebugClient debugClient) {
            iDebugClient = debugClient;
        }

        @Override
        public void focusGained(FocusEvent e) {
            iFocused = true;
            updateTitle();
            // Focus inside the debugger view also brings its client to the front of the desktop.
            MLDesktop.getInstance().toFront(iDebugClient);
        }

        @Override
        public void focusLost(FocusEvent e) {
            iFocused = false;
            updateTitle();
        }

        public void onTitleChange(TitleEvent event) {
            iBrowserTitle = event.getTitle();
            updateTitle();
        }

        public void onDisposed(DisposeEvent<Browser> event) {
            // When the debug browser is disposed, its client is closed with it.
            MLDesktop.getInstance().closeClient(iDebugClient);
        }

        /**
         * For example, a focused view showing page title T gives the title * Chromium Debugger: T;
         * before any title event the null title is appended by StringBuilder as the text null.
         */
        private void updateTitle() {
            StringBuilder newTitleBuilder = new StringBuilder();
            if (iFocused) {
                newTitleBuilder.append("* ");
            }
            newTitleBuilder.append("Chromium Debugger: ");
            newTitleBuilder.append(iBrowserTitle);

            iDebugClient.setTitle(newTitleBuilder.toString());
        }
    }
}
