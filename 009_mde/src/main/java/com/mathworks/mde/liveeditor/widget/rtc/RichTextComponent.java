package com.mathworks.mde.liveeditor.widget.rtc;

import com.mathworks.html.LightweightBrowser;
import com.mathworks.matlabserver.connector.api.Connector;
import com.mathworks.messageservice.Message;
import com.mathworks.messageservice.MessageServiceFactory;
import com.mathworks.messageservice.Subscriber;
import com.mathworks.mwswing.binding.KeySequenceDispatcher;
import com.mathworks.services.actiondataservice.ActionDataService;
import com.mathworks.services.actiondataservice.ActionDataServiceFactory;
import com.mathworks.util.ThreadUtils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.io.IOException;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.TooManyListenersException;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JLayeredPane;
import javax.swing.JPanel;
import javax.swing.OverlayLayout;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

/**
 * RichTextComponent is the class that assembles a RichDocument into a Swing component
 * that can be embedded in any Java GUI.
 */
public final class RichTextComponent extends JComponent implements KeySequenceDispatcher.IgnoresAncestorKeyBindings {

    // RichTextComponent is responsible for the construction and management of all its
    // sub-widgets.
    private RichDocument fDocument;
    private DocumentListener fDocumentListener;
    private final OpenToLineColumn fOpenToLineColumn;
    private final DropTarget fDropTarget;
    /**
     * This is kept so setDropListener can replace it and dispose can remove it.
     */
    private DropTargetListener fCachedDropTargetListener = null;
    private LightweightBrowser fLightWeightBrowser;
    private FocusListener fFocusListener;
    private final ImageService fImageService;
    private ContextMenuService fContextMenuService;
    private JLabel fMessageLabel;
    private JLayeredPane fLayeredPane;
    private JComponent fMessagePanel;
    /**
     * This channel is built once from the first document's key; setDocument does not change it.
     */
    private String fFocusRequestNameSpace;
    private Subscriber fFocusRequestSubscriber;
    private boolean fDisposed;

    private static final String ACTION_DATA_SERVICE_CHANNEL_PREFIX = "/actions/liveeditor/";
    private static final String FOCUS_REQUEST_CHANNEL_PREFIX =
        "/liveeditor/focusRequest/";

    private static final ResourceBundle BUNDLE = ResourceBundle.getBundle("com.mathworks.mde.liveeditor.widget.rtc.resources.RES_rtc");

    /**
     * Create an instance of RichTextComponent with no content.  Once the component
     * is ready, the user can call a method like setContent in order to set the content
     *
     * @throws Exception
     */
    @SuppressWarnings("unused")
    public RichTextComponent() throws Exception {
        this(new RichDocument());
    }

    /**
     * Create an instance of RichTextComponent with custom content.
     *
     * @param richDocument
     * @throws Exception
     */
    public RichTextComponent(RichDocument richDocument) throws Exception {
        fDocument = richDocument;
        final String uniqueKey = richDocument.getUniqueKey();
        // fOpenToLineColumn and fImageService are also keyed to the constructor's document and
        // stay bound to it after setDocument.
        fOpenToLineColumn = new OpenToLineColumn(uniqueKey);
        fLightWeightBrowser = CachedLightweightBrowserFactory.createLightweightBrowser();
        fImageService = new ImageService(uniqueKey, fLightWeightBrowser.getComponent());
        // This must follow the assignments to fDocument and fLightWeightBrowser, which the service
        // reads.
        createContextMenuService();

        fFocusRequestNameSpace = FOCUS_REQUEST_CHANNEL_PREFIX + uniqueKey;
        fFocusListener = new FocusListener() {
            public void focusGained(FocusEvent e) {
                focusJavaScriptWindow();
            }

            public void focusLost(FocusEvent e) {
                blurJavaScriptWindow();
            }
        };
        CachedLightweightBrowserFactory.getActualLightWeightComponent(fLightWeightBrowser).addFocusListener(fFocusListener);
        Component awtViewComponent = fLightWeightBrowser.getComponent();
        // The drop target starts with no listener; setDropListener attaches one later.
        fDropTarget = new DropTarget(awtViewComponent, null);
        if (awtViewComponent != null) {
            awtViewComponent.setDropTarget(fDropTarget);
        }
        loadUrlWhenReady();

        installListeners();

        // Show 'Loading...' message until document is loaded and ready to display
        fMessageLabel = new JLabel(BUNDLE.getString("Loading.Label"));
        fMessageLabel.setIcon(new ImageIcon(RichTextComponent.class.getResource("resources/icons/loading.gif")));
        fMessageLabel.setHorizontalAlignment(SwingConstants.CENTER);

        // Embed LightWeightBrowser component into RTC container
        final JComponent comp = new JPanel();
        comp.setBackground(Color.WHITE);
        comp.setLayout(new BorderLayout());
        @SuppressWarnings("deprecation") final Component c = fLightWeightBrowser.getComponent();
        comp.add(c, BorderLayout.CENTER);

        fMessagePanel = new JPanel();
        fMessagePanel.setOpaque(false);
        fMessagePanel.setLayout(new BorderLayout());
        fMessagePanel.add(fMessageLabel, BorderLayout.CENTER);

        fLayeredPane = new JLayeredPane();
        // OverlayLayout gives both panes the same bounds. PALETTE_LAYER sits above DEFAULT_LAYER,
        // so the message panel is drawn over the browser.
        fLayeredPane.setLayout(new OverlayLayout(fLayeredPane));
        fLayeredPane.add(comp, JLayeredPane.DEFAULT_LAYER);
        fLayeredPane.add(fMessagePanel, JLayeredPane.PALETTE_LAYER);

        setLayout(new BorderLayout());
        add(fLayeredPane, BorderLayout.CENTER);
    }

    private void createContextMenuService() {
        // If the connector is not yet running, creation is deferred and fContextMenuService stays
        // null until then; dispose checks for that.
        if (Connector.isRunning()) {
            final ActionDataService actionDataService = ActionDataServiceFactory.createClientActionDataService(ACTION_DATA_SERVICE_CHANNEL_PREFIX + fDocument.getUniqueKey());
            fContextMenuService = new ContextMenuService(actionDataService, fDocument.getUniqueKey(), fLightWeightBrowser.getComponent());
        } else {
            ConnectorFactory.runWhenReady(new Runnable() {
                public void run() {
                    synchronized (RichTextComponent.this) {
                        if (fDisposed) {
                            return;
                        }
                        final ActionDataService actionDataService = ActionDataServiceFactory.createClientActionDataService(ACTION_DATA_SERVICE_CHANNEL_PREFIX + fDocument.getUniqueKey());
                        fContextMenuService = new ContextMenuService(actionDataService, fDocument.getUniqueKey(), fLightWeightBrowser.getComponent());
                    }
                }
            });
        }
    }

    private void focusJavaScriptWindow() {
        // After dispose the browser is null, so no script is sent.
        if (fLightWeightBrowser != null) {
            // The script only calls the handler if the page defines one.
            sendCommandToClient("if (window.onfocus){ window.onfocus();}");
        }
    }

    private void blurJavaScriptWindow() {
        if (fLightWeightBrowser != null) {
            sendCommandToClient("if (window.onblur) {window.onblur();}");
        }
    }

    private void sendCommandToClient(final String command) {
        final Callable<Object> callable = new Callable<Object>() {
            public Object call() throws Exception {
                fLightWeightBrowser.executeScript(command);
                return null;
            }
        };
        // The script runs on its own daemon thread, so focus callbacks on the event thread do not
        // block on the browser.
        final ExecutorService executor = ThreadUtils.newSingleDaemonThreadExecutor("RichTextComponent");
        executor.submit(callable);
        executor.shutdown();

    }

    private void installListeners() {
        ConnectorFactory.runWhenReady(new Runnable() {
            public void run() {
                // The subscriber exists only once the connector is ready; dispose skips
                // unsubscribing if that never happened, and a dispose before then keeps the
                // subscription from being made.
                fFocusRequestSubscriber = new Subscriber() {
                    public void handle(Message message) {
                        requestFocus();
                    }
                };
                synchronized (RichTextComponent.this) {
                    if (!fDisposed) {
                        MessageServiceFactory.getMessageService().subscribe(fFocusRequestNameSpace, fFocusRequestSubscriber);
                    }
                }
            }
        });

        fDocumentListener = new DocumentListener() {
            public void eventFired(DocumentEvent event) {
                // add the RTW and remove the 'Loading' message once the document is loaded
                showRtcWindow();
            }
        };
        // This listener fires on every CONTENT_SET, and showRtcWindow tolerates repeat calls.
        fDocument.addDocumentListener(DocumentEvent.EventType.CONTENT_SET, fDocumentListener);
    }

    public void showRtcWindow() {
        // Swing components are changed on the event dispatch thread.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                fMessageLabel.setVisible(false);
                int index = fLayeredPane.getIndexOf(fMessagePanel);
                // The index is -1 once the panel has been removed, so later calls skip the
                // removal.
                if (index > -1) {
                    fLayeredPane.remove(index);
                    repaint();
                }
                // This brings the page's focus state into line with Swing focus once the browser
                // is shown.
                if ((fLightWeightBrowser != null) && fLightWeightBrowser.getComponent().isFocusOwner()) {
                    focusJavaScriptWindow();
                } else {
                    blurJavaScriptWindow();
                }
            }
        });
    }

    private void loadUrlWhenReady() {
        //noinspection Convert2Lambda
        ConnectorFactory.runWhenReady(new Runnable() {
            public void run() {
                if (fLightWeightBrowser != null) {
                    fLightWeightBrowser.load(fDocument.getUrl());
                }
            }
        });
    }

    /**
     * Attempt to give focus to this component by requesting focus on the underlying
     * browser component.
     */
    public void requestFocus() {
        if (fLightWeightBrowser != null) {
            CachedLightweightBrowserFactory.getActualLightWeightComponent(fLightWeightBrowser).requestFocus();
        }
    }

    /*
     * Set or replace the specified drop listener if it is non-null
     */
    public void setDropListener(DropTargetListener listener) {
        // A null listener is ignored and the current listener is kept.
        if (listener == null) {
            return;
        }
        try {
            // The previous listener is removed first because a DropTarget holds only one listener;
            // otherwise add throws TooManyListenersException.
            if (fCachedDropTargetListener != null) {
                fDropTarget.removeDropTargetListener(fCachedDropTargetListener);
            }
            fDropTarget.addDropTargetListener(listener);
            fCachedDropTargetListener = listener;
        } catch (TooManyListenersException e) {
            assert false : "setDropListener failed due to: " + e.getLocalizedMessage();
        }
    }

    public RichDocument getDocument() {
        return fDocument;
    }

    /*
     * Sets a new RichDocument as the document that this component is displaying and loads its URL
     */
    public void setDocument(RichDocument richDocument) {
        // Setting the same document again would register the listener twice and reload the URL, so
        // it is skipped.
        if (richDocument == fDocument) {
            return;
        }
        // The old document is detached but not disposed here.
        fDocument.removeDocumentListener(DocumentEvent.EventType.CONTENT_SET, fDocumentListener);
        fDocument = richDocument;
        fDocument.addDocumentListener(DocumentEvent.EventType.CONTENT_SET, fDocumentListener);
        loadUrlWhenReady();
    }

    /*
     * Returns the content of the rich document, in the form of a map of string key/object pairs.
     */
    public Map<String, Object> getContent() throws IOException {
        return fDocument.getContent();
    }

    /*
     * Sets the content of the rich document with the supplied content.  See getContent for the format of the content.
     */
    public void setContent(Map<String, Object> content) throws IOException {
        fDocument.setContent(content);
    }

    public LightweightBrowser getLightWeightBrowser() {
        return fLightWeightBrowser;
    }

    /*
     * Opens the contents associated with the specified line and column; same as goToCodeLineColumn.
     */
    public void goToLine(final int lineNumber, final int columnNumber) {
        goToCodeLineColumn(lineNumber, columnNumber);
    }

    /*
     * Opens the underlying content associated with the specified line number, once the document is ready
     */
    public void goToCodeLineColumn(final int lineNumber, final int columnNumber) {
        // If the document is not ready, the jump is deferred to the next CONTENT_SET, and the
        // one-shot listener removes itself after running.
        if (fDocument.isReady()) {
            fOpenToLineColumn.opentoCodeLineColumn(lineNumber, columnNumber);
        } else {
            fDocument.addDocumentListener(DocumentEvent.EventType.CONTENT_SET, new DocumentListener() {
                public void eventFired(DocumentEvent event) {
                    fOpenToLineColumn.opentoCodeLineColumn(lineNumber, columnNumber);
                    // Remove as soon as we handle it:
                    fDocument.removeDocumentListener(DocumentEvent.EventType.CONTENT_SET, this);
                }
            });
        }
    }

    /*
     * Opens the doc's literal line/column in the JS window, once the document is initialized.
     */
    public void goToDocumentLineColumn(final int lineNumber, final int columnNumber) {
        // If the document is not initialized, the jump waits for the INITIALIZED event instead of
        // CONTENT_SET.
        fDocument.runWhenInitialized(new Runnable() {
            public void run() {
                fOpenToLineColumn.opentoDocumentLineColumn(lineNumber, columnNumber);
            }
        });
    }

    public synchronized void dispose() {
        fDisposed = true;
        if (fFocusRequestSubscriber != null) {
            MessageServiceFactory.getMessageService().unsubscribe(fFocusRequestNameSpace, fFocusRequestSubscriber);
        }
        fLightWeightBrowser.getComponent().removeFocusListener(fFocusListener);
        fLightWeightBrowser.dispose();
        // The null value makes the focus, blur and requestFocus guards skip work after disposal.
        fLightWeightBrowser = null;
        fDocument.removeDocumentListener(DocumentEvent.EventType.CONTENT_SET, fDocumentListener);
        if (fCachedDropTargetListener != null) {
            fDropTarget.removeDropTargetListener(fCachedDropTargetListener);
        }
        // The document is disposed along with the component, so it should not be reused after
        // this.
        fDocument.dispose();
        fImageService.dispose();
        if (fContextMenuService != null) {
            fContextMenuService.dispose();
        }
    }
}
