/*
 * Shows a RichDocument inside a Swing component by hosting a lightweight browser that loads the
 * document URL. The constructor wires up the image and context-menu services, focus forwarding and
 * a drop target, and lays a loading label over the browser in a layered pane. The label is removed
 * when the document fires INITIALIZED. Work that needs the connector runs through
 * ConnectorFactory.runWhenReady, and each deferred task checks fLightWeightBrowser for null
 * because dispose clears it. dispose reverses the registrations and disposes the browser, the
 * document and the services.
 */
package com.mathworks.mde.liveeditor.widget.rtc;

import com.mathworks.html.LightweightBrowser;
import com.mathworks.matlabserver.connector.api.Connector;
import com.mathworks.messageservice.Message;
import com.mathworks.messageservice.MessageServiceFactory;
import com.mathworks.messageservice.Subscriber;
import com.mathworks.mwswing.binding.KeySequenceDispatcher;
import com.mathworks.services.actiondataservice.ActionDataService;
import com.mathworks.services.actiondataservice.ActionDataServiceFactory;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.io.IOException;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.TooManyListenersException;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JLayeredPane;
import javax.swing.JPanel;
import javax.swing.OverlayLayout;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

/**
 * Displays a {@link RichDocument} as a document in a Swing component.
 */
public final class RichTextComponent extends javax.swing.JComponent implements KeySequenceDispatcher.IgnoresAncestorKeyBindings {

  private RichDocument fDocument;
  private DocumentListener fDocumentListener;
  private final OpenToLine fOpenToLine;
  private final DropTarget fDropTarget;
  /**
   * This holds the one listener added through setDropListener, so it can be removed when replaced
   * or on dispose.
   */
  private DropTargetListener fCachedDropTargetListener = null;
  /**
   * dispose sets this to null, after which the deferred tasks, focus forwarding and requestFocus
   * do nothing.
   */
  private LightweightBrowser fLightWeightBrowser;
  private FocusListener fFocusListener;
  private final ImageService fImageService;
  /**
   * This stays null until the connector is ready when it was not running at construction, so
   * dispose checks it.
   */
  private ContextMenuService fContextMenuService;
  private JLabel fMessageLabel;
  private JLayeredPane fLayeredPane;
  private JComponent fMessagePanel;
  private String fFocusRequestNameSpace;
  /**
   * This stays null until the connector is ready, and dispose unsubscribes only when it was set.
   */
  private Subscriber fFocusRequestSubscriber;

  private static final String ACTION_DATA_SERVICE_CHANNEL_PREFIX = "/actions/liveeditor/";
  private static final String FOCUS_REQUEST_CHANNEL_PREFIX = "/liveeditor/focusRequest/";
  private static final ResourceBundle BUNDLE = ResourceBundle.getBundle("com.mathworks.mde.liveeditor.widget.rtc.resources.RES_rtc");

  public RichTextComponent() throws Exception {
    this(new RichDocument());
  }

  public RichTextComponent(RichDocument document) throws Exception {
    fDocument = document;
    // The unique key scopes the line navigation, the image service, the context-menu channel and
    // the focus-request channel to this one document.
    final String uniqueKey = document.getUniqueKey();
    fOpenToLine = new OpenToLine(uniqueKey);
    fLightWeightBrowser = CachedLightweightBrowserFactory.createLightweightBrowser();
    fImageService = new ImageService(uniqueKey, fLightWeightBrowser.getComponent());
    createContextMenuService();
    fFocusRequestNameSpace = FOCUS_REQUEST_CHANNEL_PREFIX + uniqueKey;
    // Swing focus changes on the browser are forwarded to the page's window.onfocus and
    // window.onblur handlers.
    fFocusListener = new FocusListener() {
      public void focusGained(FocusEvent e) {
        focusJavaScriptWindow();
      }

      public void focusLost(FocusEvent e) {
        blurJavaScriptWindow();
      }
    };
    CachedLightweightBrowserFactory.getActualLightWeightComponent(fLightWeightBrowser).addFocusListener(fFocusListener);

    Component lightweightComponent = fLightWeightBrowser.getComponent();
    // The drop target starts with no listener, and setDropListener adds one later.
    fDropTarget = new DropTarget(lightweightComponent, null);
    if (lightweightComponent != null) {
      lightweightComponent.setDropTarget(fDropTarget);
    }
    // Both of these calls defer their connector work until the connector is ready.
    loadUrlWhenReady();
    installListeners();

    // The loading label stays visible until the document fires INITIALIZED.
    fMessageLabel = new JLabel(BUNDLE.getString("Loading.Label"));
    fMessageLabel.setIcon(new ImageIcon(RichTextComponent.class.getResource("resources/icons/loading.gif")));
    fMessageLabel.setHorizontalAlignment(SwingConstants.CENTER);

    JComponent browserPanel = new JPanel();
    browserPanel.setLayout(new BorderLayout());
    browserPanel.add(fLightWeightBrowser.getComponent(), BorderLayout.CENTER);

    fMessagePanel = new JPanel();
    fMessagePanel.setOpaque(false);
    fMessagePanel.setLayout(new BorderLayout());
    fMessagePanel.add(fMessageLabel, BorderLayout.CENTER);

    fLayeredPane = new JLayeredPane();
    // OverlayLayout stacks both panels over the same area, and PALETTE_LAYER paints the message
    // panel above the browser panel on DEFAULT_LAYER.
    fLayeredPane.setLayout(new OverlayLayout(fLayeredPane));

    fLayeredPane.add(browserPanel, JLayeredPane.DEFAULT_LAYER);
    fLayeredPane.add(fMessagePanel, JLayeredPane.PALETTE_LAYER);

    this.setLayout(new BorderLayout());
    this.add(fLayeredPane, BorderLayout.CENTER);
  }

  private void createContextMenuService() {
    // If the connector is already running, the service is created now; otherwise creation waits
    // for it and is skipped if the component was disposed by then.
    if (Connector.isRunning()) {
      ActionDataService service = ActionDataServiceFactory.createClientActionDataService(ACTION_DATA_SERVICE_CHANNEL_PREFIX + fDocument.getUniqueKey());
      fContextMenuService = new ContextMenuService(service, fDocument.getUniqueKey(), fLightWeightBrowser.getComponent());
    } else {
      ConnectorFactory.runWhenReady(new Runnable() {
        @Override
        public void run() {
          if (fLightWeightBrowser == null) {
            return;
          }
          ActionDataService service = ActionDataServiceFactory.createClientActionDataService(ACTION_DATA_SERVICE_CHANNEL_PREFIX + fDocument.getUniqueKey());
          fContextMenuService = new ContextMenuService(service, fDocument.getUniqueKey(), fLightWeightBrowser.getComponent());
        }
      });
    }
  }

  private void focusJavaScriptWindow() {
    if (fLightWeightBrowser != null) {
      // The script calls the handler only when the page has defined one.
      fLightWeightBrowser.executeScript("if (window.onfocus){ window.onfocus();}");
    }
  }

  private void blurJavaScriptWindow() {
    if (fLightWeightBrowser != null) {
      fLightWeightBrowser.executeScript("if (window.onblur) {window.onblur();}");
    }
  }

  private void installListeners() {
    ConnectorFactory.runWhenReady(new Runnable() {
      @Override
      public void run() {
        if (fLightWeightBrowser == null) {
          return;
        }
        // Any message on this document's focus-request channel triggers requestFocus, and the
        // message content is ignored.
        fFocusRequestSubscriber = new Subscriber() {
          public void handle(Message message) {
            requestFocus();
          }
        };
        MessageServiceFactory.getMessageService().subscribe(fFocusRequestNameSpace, fFocusRequestSubscriber);
      }
    });

    fDocumentListener = new DocumentListener() {
      @Override
      public void eventFired(DocumentEvent documentEvent) {
        // The event may arrive off the Swing thread, so the UI changes are queued onto the event
        // dispatch thread.
        SwingUtilities.invokeLater(new Runnable() {
          @Override
          public void run() {
            fMessageLabel.setVisible(false);
            // getIndexOf returns -1 once the panel is gone, so a repeated INITIALIZED event does
            // not remove anything twice.
            int index = fLayeredPane.getIndexOf(fMessagePanel);
            if (index > -1) {
              fLayeredPane.remove(index);
              repaint();
            }

            // Focus is passed to the browser only if the parent owns it; otherwise the page is
            // told it is blurred.
            if (getParent() != null && getParent().isFocusOwner()) {
              requestFocus();
            } else {
              blurJavaScriptWindow();
            }
          }
        });
      }
    };
    fDocument.addDocumentListener(DocumentEvent.EventType.INITIALIZED, fDocumentListener);
  }

  private void loadUrlWhenReady() {
    ConnectorFactory.runWhenReady(new Runnable() {
      @Override
      public void run() {
        if (fLightWeightBrowser != null) {
          // This loads whichever document fDocument holds when the task runs, which is the newest
          // one after setDocument.
          fLightWeightBrowser.load(fDocument.getUrl());
        }
      }
    });
  }

  public void requestFocus() {
    if( fLightWeightBrowser != null ){
      CachedLightweightBrowserFactory.getActualLightWeightComponent(fLightWeightBrowser).requestFocus();
    }
  }

  /**
   * Sets the listener for drop events to the specified value.  The listener(s) registered previously are unregistered. If the value is
   * null, nothing happens.
   *
   * @param dropListener - Listener for drop event
   */
  public void setDropListener(DropTargetListener dropListener) {
    // A null value keeps the current listener in place.
    if (dropListener == null) {
      return;
    }
    try {
      // Only one listener is held at a time: the previous one is removed before the new one is
      // added.
      if(fCachedDropTargetListener != null){
        fDropTarget.removeDropTargetListener(fCachedDropTargetListener);
      }
      fDropTarget.addDropTargetListener(dropListener);
      fCachedDropTargetListener = dropListener;
    } catch (TooManyListenersException exception) {
      assert false : "setDropListener failed due to: " + exception.getLocalizedMessage();
    }
  }

  /**
   * @return the document that this rtc widget is showing
   */
  public RichDocument getDocument() {
    return fDocument;
  }

  /**
   * Sets the {@link RichDocument} to be displayed. Removes the previous document. If document is identical to current document, nothing
   * happens.
   *
   * @param document - The desired document to be displayed
   */
  public void setDocument(RichDocument document) {
    // The comparison is by identity, so an equal but different document still gets swapped in and
    // reloaded.
    if (document == fDocument) {
      return;
    }
    // The shared listener moves to the new document; the old document is not disposed here.
    fDocument.removeDocumentListener(DocumentEvent.EventType.INITIALIZED, fDocumentListener);
    fDocument = document;
    fDocument.addDocumentListener(DocumentEvent.EventType.INITIALIZED, fDocumentListener);
    loadUrlWhenReady();
  }

  /**
   * @return map representation of MATLAB Live script
   * @throws IOException
   * @see RichDocument#getContent()
   */
  public Map<String, Object> getContent() throws IOException {
    return fDocument.getContent();
  }

  /**
   * Set MATLAB Live script using map representation of MATLAB Live script
   *
   * @param context - MATLAB Live script, described as a map
   * @throws IOException
   * @see RichDocument#setContent(Map)
   * @ignore
   */
  public void setContent(Map<String, Object> context) throws IOException {
    this.fDocument.setContent(context);
  }

  public LightweightBrowser getLightWeightBrowser() {
    return fLightWeightBrowser;
  }

  /**
   * Request for the editor to go to the specific line (and column)
   *
   * @param lineNumber - Line number to go to
   * @param columnNumber - Column number to go to
   */
  public void goToLine(final int lineNumber, final int columnNumber) {
    // A document that is already initialized navigates at once; otherwise a one-shot listener
    // navigates on the first INITIALIZED event and then removes itself.
    if (fDocument.isInitialized()) {
      fOpenToLine.opentoline(lineNumber, columnNumber);
    } else {
      fDocument.addDocumentListener(DocumentEvent.EventType.INITIALIZED, new DocumentListener() {
        @Override
        public void eventFired(DocumentEvent documentEvent) {
          fOpenToLine.opentoline(lineNumber, columnNumber);
          fDocument.removeDocumentListener(this);
        }
      });
    }
  }

  public void dispose() {
    if (fFocusRequestSubscriber != null) {
      MessageServiceFactory.getMessageService().unsubscribe(fFocusRequestNameSpace, fFocusRequestSubscriber);
    }
    fLightWeightBrowser.getComponent().removeFocusListener(fFocusListener);
    fLightWeightBrowser.dispose();
    // Clearing this makes the pending connector tasks and the focus methods skip their work.
    fLightWeightBrowser = null;

    fDocument.removeDocumentListener(DocumentEvent.EventType.INITIALIZED, fDocumentListener);
    if( fCachedDropTargetListener!=null ){
      fDropTarget.removeDropTargetListener(fCachedDropTargetListener);
    }
    // The document is disposed along with the component, so it should not be shown again
    // elsewhere.
    fDocument.dispose();
    fImageService.dispose();
    // The service may still be null if the connector never became ready.
    if (fContextMenuService != null) {
      fContextMenuService.dispose();
    }
  }
}
