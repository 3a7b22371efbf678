package com.mathworks.hg.peer;

import com.mathworks.hg.util.HGPeerQueueUser;
import com.mathworks.hg.util.HGPeerRunnable;
import com.mathworks.hg.util.HGUtils;
import com.mathworks.mwswing.MJFrame;
import com.mathworks.mwswing.desk.Desktop;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.GraphicsConfiguration;
import java.awt.GridLayout;
import java.awt.IllegalComponentStateException;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseEvent;
import java.awt.event.PaintEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JLayeredPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

/**
 * The peer of a figure: its window, the axis component that the renderer draws into, the
 * uicontrols over it and its tool bars. The engine makes it and calls it from its own thread; the
 * calls are queued and run on the event thread when the engine flushes the queue. The axis
 * component asks the renderer to draw through the figure's paint listeners.
 */
public class FigurePeer implements HGPeerQueueUser {

    private static final Logger sLog = Logger.getLogger(FigurePeer.class.getName());

    private static final int sCreateFigure = 0;
    private static final int sSetFigurePosition = 1;
    private static final int sSetFigureVisible = 2;
    private static final int sAddToolbar = 3;
    private static final String[] sLogMessages = {"createFigure", "setFigurePosition", "setFigureVisible", "addToolbar"};

    /** Whether the axis component and the uicontrols' panels are lightweight Swing components. */
    private final boolean fLightWeight;
    private final String fTitle;
    Dimension fLastRequestedSize = new Dimension(560, 420);
    /** The desktop and group that the engine docks the figure in; null while it has its own window. */
    Desktop fDesktop;
    String fGroupName;
    /** Where the docked figures' container is on the screen. */
    Point fMDILocation;
    private MJFrame fFrame;
    private JPanel fToolbars;
    private FigurePanel fFigurePanel;
    private FigureAxisComponent fAxisComponent;
    private EditTextPeer fCurrentEdit;
    private final List<FigurePeerPaintListener> fPaintListeners = new CopyOnWriteArrayList<FigurePeerPaintListener>();
    private final List<FigurePeerWindowListener> fWindowListeners = new CopyOnWriteArrayList<FigurePeerWindowListener>();

    public FigurePeer(String title, boolean lightWeight) {
        fTitle = title;
        fLightWeight = lightWeight;
        HGUtils.invokeLater(new HGPeerRunnable(this, sCreateFigure, HGPeerRunnable.PEER_CREATE, false) {
            public void run() {
                doCreateFigure();
            }
        });
    }

    private void doCreateFigure() {
        fFrame = new MJFrame(fTitle);
        fFrame.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        fToolbars = new JPanel(new GridLayout(0, 1));
        fFrame.getContentPane().add(fToolbars, BorderLayout.NORTH);
        fFigurePanel = new FigurePanel();
        fFrame.getContentPane().add(fFigurePanel, BorderLayout.CENTER);
        fFigurePanel.addComponentListener(new FigureBoundsListener());
        fFrame.addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                for (FigurePeerWindowListener listener : fWindowListeners) {
                    listener.figurePeerWindowEvent(new FigurePeerWindowEvent(fFrame, e.getID()));
                }
            }
        });
    }

    /** Sets the window's place (from the lower left corner of the screen) and size in pixels. */
    public void setFigurePosition(final int x, final int y, final int width, final int height) {
        HGUtils.invokeLater(new HGPeerRunnable(this, sSetFigurePosition) {
            public void run() {
                logMessage(32, getClass().getName() + "." + sLogMessages[sSetFigurePosition]);
                fLastRequestedSize = new Dimension(width, height);
                fFrame.pack();
                int screenHeight = Toolkit.getDefaultToolkit().getScreenSize().height;
                fFrame.setLocation(x, screenHeight - y - fFrame.getHeight());
            }
        });
    }

    /** Shows the window after the other queued calls of the flush, or hides it before them. */
    public void setFigureVisible(final boolean visible) {
        HGUtils.invokeLater(new HGPeerRunnable(this, sSetFigureVisible,
                visible ? HGPeerRunnable.PEER_FIGURE_SHOW : HGPeerRunnable.PEER_FIGURE_HIDE) {
            public void run() {
                logMessage(32, getClass().getName() + "." + sLogMessages[sSetFigureVisible]);
                fAxisComponent.fAxis.setPaintEnabled(visible);
                fFrame.setVisible(visible);
            }
        });
    }

    /** Puts a tool bar under the figure's other tool bars. */
    void addToolbar(final ToolbarPeer toolbar) {
        HGUtils.invokeLater(new HGPeerRunnable(this, sAddToolbar, HGPeerRunnable.PEER_ADD) {
            public void run() {
                fToolbars.add(toolbar.getComponentPeer());
                fToolbars.revalidate();
            }
        });
    }

    public void addFigurePeerPaintListener(FigurePeerPaintListener listener) {
        fPaintListeners.add(listener);
    }

    public void addFigurePeerWindowListener(FigurePeerWindowListener listener) {
        fWindowListeners.add(listener);
    }

    public void removeFigurePeerWindowListener(FigurePeerWindowListener listener) {
        fWindowListeners.remove(listener);
    }

    /** The component that the renderer draws into; null until the queue has created the figure. */
    public Component getAxisCanvas() {
        return fAxisComponent == null ? null : (Component) fAxisComponent.fAxis;
    }

    /** The window's bounds on the screen; a docked figure's are those of its place in the desktop. */
    public Rectangle getWindowRect() {
        if (fDesktop != null && fMDILocation != null) {
            Rectangle bounds = fFigurePanel.getBounds();
            bounds.translate(fMDILocation.x, fMDILocation.y);
            return bounds;
        }
        return fFrame.getBounds();
    }

    boolean useLightWeightContaier() {
        return fLightWeight;
    }

    /** Adds a uicontrol's panel over the axes; stack position 0 is the top. */
    void addUIcontrol(Container panel, int stackPosition) {
        Container uicontrols = fFigurePanel.fUicontrols;
        uicontrols.add(panel, Math.min(Math.max(stackPosition, 0), uicontrols.getComponentCount()));
    }

    void removeUIcontrol(Container panel) {
        fFigurePanel.fUicontrols.remove(panel);
        fFigurePanel.repaint();
    }

    /** Lays the figure out again after a flush changed it. */
    public void validateFigure() {
        if (fFrame != null) {
            fFrame.validate();
            fFigurePanel.repaint();
        }
    }

    void showContextmenu(JPopupMenu menu, int x, int y) {
        menu.show(getAxisCanvas(), x, y);
    }

    void setCurrentEdit(EditTextPeer edit) {
        fCurrentEdit = edit;
    }

    void clearCurrentEdit(EditTextPeer edit) {
        if (fCurrentEdit == edit) {
            fCurrentEdit = null;
        }
    }

    void requestFocusForCurrentEdit() {
        if (fCurrentEdit != null) {
            fCurrentEdit.getComponentPeer().requestFocus();
        }
    }

    /** A mouse press on a uicontrol, passed on to the axes as a press there. */
    void delegateMousePressed(MouseEvent e) {
        delegateMouseEvent(e, MouseEvent.MOUSE_PRESSED);
    }

    void delegateMouseReleased(MouseEvent e) {
        delegateMouseEvent(e, MouseEvent.MOUSE_RELEASED);
    }

    /** Moves and drags alike reach the axes as moves. */
    void delegateMouseMoved(MouseEvent e) {
        delegateMouseEvent(e, MouseEvent.MOUSE_MOVED);
    }

    private void delegateMouseEvent(MouseEvent e, int id) {
        Component axis = getAxisCanvas();
        Point p = SwingUtilities.convertPoint(e.getComponent(), e.getPoint(), axis);
        axis.dispatchEvent(new MouseEvent(axis, id, e.getWhen(), e.getModifiers(), p.x, p.y,
                e.getClickCount(), e.isPopupTrigger(), e.getButton()));
    }

    /** Whether the figure's log is on: the peers' log goes to this class's logger at FINE. */
    public boolean isDebug() {
        return sLog.isLoggable(Level.FINE);
    }

    /** Logs a message of one kind (a flag such as 16 for failures or 32 for peer calls). */
    public void logMessage(int flag, String message) {
        sLog.log(Level.FINE, "[{0}] {1}", new Object[] {flag, message});
    }

    public FigurePeer getUserParentFigure() {
        return this;
    }

    public int getUserLastMethodID() {
        return sAddToolbar;
    }

    public String getUserMethodDescription(int methodID) {
        return methodID >= 0 && methodID <= sAddToolbar ? sLogMessages[methodID] : null;
    }

    /**
     * The figure's area: the axis component with the uicontrols' layer over it.
     */
    class FigurePanel extends JPanel {
        final JPanel fUicontrols = new JPanel(null);

        FigurePanel() {
            super(new BorderLayout());
            fAxisComponent = new FigureAxisComponent(fFrame.getGraphicsConfiguration());
            fUicontrols.setOpaque(false);
            // Over a heavyweight canvas only the uicontrols themselves may hide it, not their layer.
            fUicontrols.setMixingCutoutShape(new Rectangle());
            JLayeredPane layers = new JLayeredPane() {
                /**
                 * Reports the size last requested through the peer, not one computed from the children.
                 */
                public Dimension getPreferredSize() {
                    logMessage(160, "FigurePanel.getPreferredSize");
                    return fLastRequestedSize;
                }

                public void doLayout() {
                    super.doLayout();

                    // Each child gets the pane's full size, so all layers overlap exactly.
                    int componentCount = getComponentCount();
                    for (int i = 0; i < componentCount; i++)
                        getComponent(i).setSize(getSize());
                }

                public void update(Graphics g) {
                    logMessage(32, "FigurePanel.update");
                    paint(g);
                }
            };
            layers.add((Component) fAxisComponent.fAxis, JLayeredPane.DEFAULT_LAYER);
            layers.add(fUicontrols, JLayeredPane.PALETTE_LAYER);
            add(layers, BorderLayout.CENTER);
        }
    }

    /**
     * Follows the figure's moves; for a docked figure it finds where the desktop's container of
     * docked figures is on the screen.
     */
    class FigureBoundsListener extends ComponentAdapter {
        public void componentMoved(ComponentEvent e) {
            if (fDesktop == null) {
                return;
            }
            SwingUtilities.invokeLater(new Runnable() {
                /**
                 * Set after the first failure and never cleared, so the task reschedules itself at most once.
                 */
                boolean failedOnce = false;

                public void run() {
                    // With no group container the run does nothing and fMDILocation keeps its old value.
                    if (fDesktop.getGroupContainer(fGroupName) != null)
                        try {
                            fMDILocation = fDesktop.getGroupContainer(fGroupName).getLocationOnScreen();
                        }
                        catch (IllegalComponentStateException icse)
                        {
                            logMessage(16, "component not-showing exception");
                            // The container is not showing yet; retry once later.
                            if (!this.failedOnce) {
                                SwingUtilities.invokeLater(this);
                            }
                            this.failedOnce = true;
                        }
                }
            });
        }
    }

    /**
     * The axis component: a lightweight AxisPanel or a heavyweight AxisCanvas. Its paint fills it
     * with its background and asks the renderer to draw.
     */
    class FigureAxisComponent {
        final AxisComponent fAxis;

        FigureAxisComponent(GraphicsConfiguration configuration) {
            if (fLightWeight) {
                fAxis = new AxisPanel() {
                    /**
                     * Both paint paths draw through doPaint; only paint sets the native handle first.
                     */
                    public void paintCallback(Graphics g) {
                        doPaint(g);
                    }

                    public void paint(Graphics g) {
                        setNativeWindowHandle(1);
                        doPaint(g);
                    }
                };
            } else {
                fAxis = new AxisCanvas(configuration) {
                    /**
                     * Draws only when the native handle is neither -1 nor 0; other callbacks are logged and dropped,
                     * not retried.
                     */
                    public void paintCallback(Graphics g) {
                        logMessage(32, "AxisCanvas.paintCallback");

                        if (getNativeWindowHandle() == -1) {
                            logMessage(16, "Ignoring paintCallback - nativeWindowHandle -1");
                            return;
                        }

                        if (getNativeWindowHandle() == 0) {
                            logMessage(16, "Ignoring paintCallback - nativeWindowHandle == 0");
                            return;
                        }
                        doPaint(g);
                    }
                };
            }
        }

        void doPaint(Graphics g) {
            Component axis = (Component) fAxis;
            Rectangle clip = g.getClipBounds() != null ? g.getClipBounds() : new Rectangle(axis.getSize());
            g.setColor(axis.getBackground());
            g.fillRect(clip.x, clip.y, clip.width, clip.height);
            FigurePeerPaintEvent event = new FigurePeerPaintEvent(axis, PaintEvent.PAINT, clip);
            for (FigurePeerPaintListener listener : fPaintListeners) {
                listener.figurePeerPaint(event);
            }
        }
    }
}
