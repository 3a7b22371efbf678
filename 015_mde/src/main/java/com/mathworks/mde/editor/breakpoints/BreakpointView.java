/*
 * Provides the narrow Swing margin beside an editor that draws a marker for each visible line with
 * breakpoints, or an executable-line mark, and turns mouse gestures into calls on a
 * ContextMenuListener. Painting runs from the panel's paintComponent, takes the document read
 * lock, walks the text views that fall inside the clip, and rebuilds the list of VisualBreakpoint
 * records. A plain left press records the line, dragging keeps a temporary marker only while the
 * pointer stays on that line, and a release on the same line picks one action from the model's
 * breakpoints. Tooltips and popup menus read the same BreakpointModel for the line under the
 * pointer. Listeners are attached in the constructor and removed by dispose.
 */
package com.mathworks.mde.editor.breakpoints;

import com.mathworks.mde.editor.breakpoints.BreakpointRenderUtils.BreakpointStyle;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.PopupListener;
import com.mathworks.util.Log;
import com.mathworks.util.StringUtils;
import com.mathworks.widgets.ComponentBuilder;
import com.mathworks.widgets.SyntaxTextPaneMultiView;
import com.mathworks.widgets.text.MWEditorUI;
import com.mathworks.widgets.text.MWEditorUIUtils;
import com.mathworks.widgets.text.STPInterface;
import com.mathworks.widgets.text.mcode.CmdManager;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionAdapter;
import java.awt.event.MouseMotionListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;
import javax.swing.text.AbstractDocument;
import javax.swing.text.BadLocationException;
import javax.swing.text.Element;
import javax.swing.text.JTextComponent;
import javax.swing.text.View;

import org.apache.commons.lang.Validate;

public class BreakpointView implements ComponentBuilder {
    private final JComponent fComponent;
    private final PopupListener fPopupListener;

    private final STPInterface fSyntaxTextPane;
    private final CmdManager fCommandManager;
    private final SyntaxTextPaneMultiView.ViewProviderKey fKey;
    private final BreakpointModel fBreakpointModel;
    private final ContextMenuListener fContextMenuListener;

    /**
     * Line where a qualifying left press started, or NO_LINE; a release only acts when it lands on
     * this same line.
     */
    private int fPressedLine = NO_LINE;
    /**
     * Line where the temporary pressed-state marker is painted; it is cleared when a drag leaves
     * the pressed line and again on release.
     */
    private int fIntermediateBreakpointLine = NO_LINE;

    /**
     * The listener instances are kept in fields so dispose can remove exactly the objects that
     * initListeners added.
     */
    private final MouseListener fMouseListener = createMouseListener();
    private final MouseMotionListener fMouseMotionListener = createMouseMotionListener();

    /**
     * Rebuilt on every paint, with one entry per painted line that has breakpoints, so it only
     * covers rows inside the last clip.
     */
    private final List<VisualBreakpoint> fVisualBreakpoints = new ArrayList<VisualBreakpoint>();

    /**
     * Padding added on each side of the breakpoint width when the preferred width is computed.
     */
    private static final int BORDER_PAD = 2;

    /**
     * Negative, so isValidLineNumber rejects it and it never equals a real line.
     */
    private static final int NO_LINE = -1;
    public static final String NAME = "BreakpointView";

    /**
     * Constructs a new BreakpointView instance.
     */
    public BreakpointView(final BreakpointModel breakpointModel,
                          final ContextMenuListener contextMenuListener,
                          final STPInterface syntaxTextPane,
                          final CmdManager commandManager,
                          final SyntaxTextPaneMultiView.ViewProviderKey key) {
        Validate.notNull(breakpointModel, "BreakpointProvider cannot be null.");
        Validate.notNull(breakpointModel, "ContextMenuListener cannot be null.");
        Validate.notNull(syntaxTextPane, "STPInterface cannot be null.");
        Validate.notNull(commandManager, "CmdManager cannot be null.");
        Validate.notNull(key, "ViewProviderKey cannot be null.");

        fBreakpointModel = breakpointModel;
        fContextMenuListener = contextMenuListener;
        fSyntaxTextPane = syntaxTextPane;
        fCommandManager = commandManager;
        fKey = key;
        // The panel is built here because its paint and tooltip overrides call back into this
        // view's model and helpers.
        fComponent = createComponent();
        fPopupListener = createPopupListener();

        initListeners();

        // Setting a non-null tooltip text registers the component with Swing's tooltip manager, so
        // the overridden getToolTipText(MouseEvent) is asked for text per position.
        fComponent.setToolTipText("");
        fComponent.getAccessibleContext().setAccessibleName("Breakpoint display");
        fComponent.setName(NAME);
    }

    /**
     * All three listeners added here must be removed in dispose, or the component keeps calling
     * into this view.
     */
    private void initListeners() {
        fComponent.addMouseListener(fMouseListener);
        fComponent.addMouseMotionListener(fMouseMotionListener);
        fComponent.addMouseListener(fPopupListener);
    }

    /**
     * Release any resources held by this instance.
     */
    public void dispose() {
        fComponent.removeMouseListener(fMouseListener);
        fComponent.removeMouseMotionListener(fMouseMotionListener);
        fComponent.removeMouseListener(fPopupListener);
    }

    //----------------------------------------------------------------------------------------
    //  ComponentBuilder Implementation
    //----------------------------------------------------------------------------------------
    /** {@inheritDoc} */
    public JComponent getComponent() {
        return fComponent;
    }

    /**
     * Returns a copy, so callers see the state of the last paint and cannot change the internal
     * list.
     */
    public List< BreakpointView.VisualBreakpoint > getBreakpointVisuals() {
        return new ArrayList<VisualBreakpoint>(fVisualBreakpoints);
    }

    private PopupListener createPopupListener() {
        return new PopupListener() {
            protected void showPopup(final MouseEvent event) {
                doShowPopup(event);
            }
        };
    }

    //----------------------------------------------------------------------------------------
    // Popup Triggering
    //----------------------------------------------------------------------------------------
    private void doShowPopup(final MouseEvent event) {
        // A right-click where the pointer maps to no line, shown as a negative value, brings up no
        // menu.
        final int lineNumber = pointToLineNumber(event.getPoint());
        if (!isValidLineNumber(lineNumber)) {
            return;
        }
        assert lineNumber >= 0 : "It is not be possible to bring up the popup for a negative line.";
        // The menu is built from the breakpoints currently on the line plus the count of possible
        // in-line positions there.
        final Collection<Breakpoint> breakpoints = fBreakpointModel.getBreakpointsAt(lineNumber);
        final int numberOfPossibleInLineBreakpoints = fBreakpointModel.getNumberOfPossibleInLineBreakpoints(lineNumber);

        JPopupMenu popupMenu = new BreakpointViewPopupBuilder(fContextMenuListener).buildPopupMenu(lineNumber,
                                                                                                   breakpoints,
                                                                                                   numberOfPossibleInLineBreakpoints);
        popupMenu.show(fComponent, event.getX(), event.getY());
    }

    public SyntaxTextPaneMultiView.ViewProviderKey getKey() {
        return fKey;
    }

    //----------------------------------------------------------------------------------------
    // Component conversions
    //----------------------------------------------------------------------------------------
    private int pointToLineNumber(final Point p) {
        // A failed conversion becomes -1, which the callers treat as "no line".
        try {
            return MWEditorUIUtils.convertYToLineNbr(p.y, fKey.getEditorUI());
        } catch (BadLocationException e) {
            return -1;
        }
    }

    private int lineNumberToY(final int lineNumber) {
        try {
            return MWEditorUIUtils.convertLineNbrToY(lineNumber, fKey.getEditorUI());
        } catch (BadLocationException e) {
            return -1;
        }
    }

    /**
     * A failed conversion falls back to view index 0, so painting starts at the first view.
     */
    private int quietlyConvertScreenYToViewIndex(int screenY) {
        try {
            return MWEditorUIUtils.getViewIndexFromY(screenY, fKey.getEditorUI());
        } catch (BadLocationException e) {
            return 0;
        }
    }

    /**
     * Returns the y of the view's first character in text component coordinates, or 0 if it cannot
     * be mapped.
     */
    private static int quietlyGetYPositionOfView(View view, JTextComponent textComponent) {
        try {
            return textComponent.getUI().modelToView(textComponent, view.getStartOffset()).y;
        } catch (BadLocationException e) {
            return 0;
        }
    }

    //---------------------------------------------------------------------------------
    // Component Construction
    //---------------------------------------------------------------------------------
    private JComponent createComponent() {
        Background panel = new Background(fSyntaxTextPane) {
            @Override
            protected void paintComponent(final Graphics g) {
                super.paintComponent(g);
                paintBreakpointView(g);
            }

            @Override
            public String getToolTipText(final MouseEvent event) {
                // Null here means no tooltip is shown for this position.
                String toolTipText = null;

                int lineNumber = pointToLineNumber(event.getPoint());
                if (lineNumber >= 0) {
                    // The save notice is requested only when breakpoints are not live.
                    String breakpointToolTipText =
                        BreakpointToolTipUtils.generateToolTipText(fBreakpointModel.getBreakpointsAt(lineNumber),
                                                                             !fBreakpointModel.areBreakpointsLive());
                    // Converted to HTML so Swing shows the newline-separated entries as separate
                    // lines.
                    toolTipText = breakpointToolTipText == null ? null : StringUtils.convertToHTML(breakpointToolTipText, true);
                }

                return toolTipText;
            }
        };
        // Stores a reference to this view on the panel under a client property key.
        panel.putClientProperty("mwjavaguitest.instance", this);
        return panel;
    }

    private MouseListener createMouseListener() {
        return new MouseAdapter() {
            //----------------------------------------------------------------------------------------
            // Handling click
            //----------------------------------------------------------------------------------------
            public void mousePressed(final MouseEvent event) {
                // Focus is requested on every press, including presses that are then ignored.
                fKey.requestFocusInWindow();
                final int lineNumber = pointToLineNumber(event.getPoint());
                // Only a left press with no Shift, Alt or Control starts a click; other presses
                // leave fPressedLine unchanged.
                if (isValidLineNumber(lineNumber) && shouldHandlePressedEvent(event)) {
                    fPressedLine = lineNumber;
                    fIntermediateBreakpointLine = fPressedLine;
                    // Repaint so the temporary marker appears at once on the pressed line.
                    fComponent.repaint();
                }
            }

            public void mouseReleased(final MouseEvent event) {
                int lineNumber = pointToLineNumber(event.getPoint());
                // After an ignored press fPressedLine is NO_LINE, which never equals a valid line,
                // so the release does nothing.
                if (isValidLineNumber(lineNumber) && (lineNumber == fPressedLine)) {
                    doMouseClickedOnLine(lineNumber);
                }
                // Both line fields are reset on every release, whether or not an action ran.
                fPressedLine = NO_LINE;
                fIntermediateBreakpointLine = NO_LINE;
                fComponent.repaint();
            }
        };
    }

    private MouseMotionListener createMouseMotionListener() {
        return new MouseMotionAdapter() {
            public void mouseDragged(final MouseEvent event) {
                int lineNumber = pointToLineNumber(event.getPoint());
                // Dragging off the pressed line hides the marker, and dragging back restores it;
                // the release check uses fPressedLine, which the drag never changes.
                fIntermediateBreakpointLine = (isValidLineNumber(lineNumber) && (lineNumber == fPressedLine)) ?
                                              lineNumber : NO_LINE;
                fComponent.repaint();
            }
        };
    }

    //----------------------------------------------------------------------------------------
    // Handling mouse selection
    //----------------------------------------------------------------------------------------
    private void doMouseClickedOnLine(final int lineNumber) {
        // The first matching case wins: an empty line gets a new breakpoint, lines with in-line
        // positions open the editor for all breakpoints, and otherwise only the first breakpoint
        // in the collection is used. For example, a single enabled conditional breakpoint is
        // toggled by the first click, and once disabled, the next click clears it.
        final Collection<Breakpoint> breakpointsOnClickedLine = fBreakpointModel.getBreakpointsAt(lineNumber);
        final int numberOfPossibleInLineBreakpoints = fBreakpointModel.getNumberOfPossibleInLineBreakpoints(lineNumber);
        if (breakpointsOnClickedLine.isEmpty()) {
            fContextMenuListener.setBreakpoint(lineNumber);
        } else if (numberOfPossibleInLineBreakpoints > 0) {
            fContextMenuListener.editAllBreakpointsOnLine(lineNumber);
        } else if (breakpointsOnClickedLine.iterator().next().hasExpression()
                   && breakpointsOnClickedLine.iterator().next().isEnabled()) {
            fContextMenuListener.toggleEnablement(breakpointsOnClickedLine.iterator().next());
        } else {
            fContextMenuListener.clearBreakpoint(breakpointsOnClickedLine.iterator().next());
        }
    }

    private void clearBreakpointVisualsList() {
        fVisualBreakpoints.clear();
    }

    private void storeBreakpointVisual(VisualBreakpoint vb) {
        fVisualBreakpoints.add(vb);
    }

    //------------------------------------------------------------------------------
    // Painting
    //------------------------------------------------------------------------------
    protected void paintBreakpointView(final Graphics g) {
        // Cleared first so the list holds only what this paint draws.
        clearBreakpointVisualsList();
        // A copy of the Graphics keeps the antialiasing hint from leaking into later painting, and
        // it is disposed when done.
        Graphics2D g2 = (Graphics2D) g.create();
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        paintMarginIfNecessary(g2);
        g2.dispose();
    }

    private void paintMarginIfNecessary(final Graphics2D g) {
        final MWEditorUI ui = (MWEditorUI) fKey.getEditorUI();
        final JTextComponent textComponent = (ui == null) ? null : ui.getComponent();
        final View rootView = MWEditorUIUtils.getRootView(textComponent);
        // Nothing is painted while there is no editor UI, text component or root view.
        if ((textComponent != null) && (rootView != null)) {
            AbstractDocument document = (AbstractDocument) textComponent.getDocument();
            // The read lock keeps the document's views stable while they are walked;
            // quietlyPaintMargin catches any Exception from painting, so the unlock below still
            // runs in that case.
            document.readLock();
            quietlyPaintMargin(g, textComponent, rootView);
            document.readUnlock();
        }
    }

    private void quietlyPaintMargin(Graphics2D g, JTextComponent textComponent, View rootView) {
        try {
            paintMargin(g, textComponent, rootView);
        } catch (Exception e) {
            // Exceptions are logged instead of thrown, so one bad paint does not break the rest of
            // the component's painting.
            Log.logException(e);
        }
    }

    private void paintMargin(final Graphics2D g,
                             final JTextComponent textComponent,
                             final View rootView) {
        final Element element = rootView.getElement();

        // Only views between the clip's top and bottom are painted; a clip from y 40 with height
        // 30 covers the views found at y 40 through y 70.
        final Rectangle clip = g.getClipBounds();
        int start = quietlyConvertScreenYToViewIndex(clip.y);
        int end = quietlyConvertScreenYToViewIndex(clip.y + clip.height);

        // Row y starts at the first view's position and then grows by one line height per view, so
        // every painted row is exactly one line high.
        int lineY = quietlyGetYPositionOfView(rootView.getView(start), textComponent);
        for (int i = start; i <= end; i++) {
            View view = rootView.getView(i);
            // The line number comes from the document element that holds the view's start offset,
            // not from the view index itself.
            int lineNumber = element.getElementIndex(view.getStartOffset());
            int lineHeight = fKey.getEditorUI().getLineHeight();
            // The row spans the whole margin width at the current y.
            Rectangle paintingBounds = new Rectangle(fComponent.getX(), lineY, fComponent.getWidth(), lineHeight);

            paintMarginForLine(g, lineNumber, paintingBounds);

            lineY += lineHeight;
        }

        // The temporary marker is drawn after all rows, so it appears on top of any breakpoint
        // already drawn on that line.
        paintIntermediateBreakpointIfNecessary(g);
    }

    private void paintMarginForLine(final Graphics2D g,
                                    final int lineNumber,
                                    final Rectangle paintingBounds) {
        // A breakpoint marker takes the place of the executable mark; a line with neither gets no
        // mark.
        boolean containsBreakpoints = !fBreakpointModel.getBreakpointsAt(lineNumber).isEmpty();
        boolean executable = fCommandManager.isExecutableLine(lineNumber);

        if (containsBreakpoints) {
            paintBreakpoint(g, lineNumber, paintingBounds);
        } else if (executable) {
            BreakpointRenderUtils.paintExecutableMark(g,
                                                      fSyntaxTextPane.getLineNumberForeColor(),
                                                      BreakpointRenderUtils.getBreakpointWidth(fSyntaxTextPane),
                                                      paintingBounds);
        }
    }

    private void paintBreakpoint(final Graphics2D g,
                                 final int lineNumber,
                                 final Rectangle paintingBounds) {
        Collection<Breakpoint> breakpointsOnLine = fBreakpointModel.getBreakpointsAt(lineNumber);
        // Enablement comes from the first breakpoint only, and the alternate symbol is used only
        // for one lone disabled breakpoint; two breakpoints with one disabled still use the normal
        // symbol.
        boolean enabled = breakpointsOnLine.iterator().next().isEnabled();
        boolean multiBreakpoints = breakpointsOnLine.size() > 1;
        boolean useAltSymbol = !enabled && !multiBreakpoints;
        BreakpointStyle style = getBreakpointStyle(lineNumber);
        BreakpointRenderUtils.paintBreakpoint(
            g,
            fSyntaxTextPane.getLineNumberForeColor(),
            BreakpointRenderUtils.getBreakpointWidth(fSyntaxTextPane),
            paintingBounds,
            useAltSymbol,
            style);

        // Recorded with the exact bounds and style used to draw it.
        storeBreakpointVisual(new VisualBreakpoint(breakpointsOnLine, paintingBounds, style));
    }

    private void paintIntermediateBreakpointIfNecessary(Graphics2D g) {
        // A failed conversion gives -1, and any negative y skips the marker.
        int intermediateBreakpointY = lineNumberToY(fIntermediateBreakpointLine);
        if (intermediateBreakpointY >= 0) {
            int lineHeight = fKey.getEditorUI().getLineHeight();
            Rectangle paintingBounds = new Rectangle(fComponent.getX(), intermediateBreakpointY, fComponent.getWidth(),
                                                     lineHeight);

            BreakpointStyle style = getBreakpointStyle(fIntermediateBreakpointLine);

            BreakpointRenderUtils.paintIntermediateBreakpoint(g,
                                                              fSyntaxTextPane.getLineNumberForeColor(),
                                                              BreakpointRenderUtils.getBreakpointWidth(fSyntaxTextPane), paintingBounds,
                                                              style);
        }
    }

    //----------------------------------------------------------------------------------------
    // Value class
    //----------------------------------------------------------------------------------------
    public static class VisualBreakpoint {
        /**
         * A copy of the line's breakpoints taken at paint time, so it does not follow later model
         * changes.
         */
        private final Collection< Breakpoint > fBreakpoint;
        private final Rectangle fVisualBounds;
        private final BreakpointStyle fStyle;

        private VisualBreakpoint(final Collection< Breakpoint > breakpoint,
                                 final Rectangle visualBounds,
                                 final BreakpointStyle style) {
            fBreakpoint = new ArrayList< Breakpoint >(breakpoint);
            fVisualBounds = visualBounds;
            fStyle = style;
        }

        public Collection< Breakpoint > getBreakpoints() {
            // Read-only view of the copied collection.
            return Collections.unmodifiableCollection(fBreakpoint);
        }

        public Rectangle getVisualBounds() {
            return fVisualBounds;
        }

        public BreakpointStyle getStyle() {
            return fStyle;
        }
    }

    //----------------------------------------------------------------------------------------
    // Misc
    //----------------------------------------------------------------------------------------
    private static boolean isValidLineNumber(int line) {
        // Only the lower bound is checked here.
        return line >= 0;
    }

    private static boolean shouldHandlePressedEvent(final MouseEvent event) {
        return SwingUtilities.isLeftMouseButton(event)
                && !event.isShiftDown()
                && !event.isAltDown()
                && !event.isControlDown();
    }

    /**
     * The style depends on both the breakpoints on the line and whether breakpoints are live, so
     * it is computed the same way for real and temporary markers.
     */
    private BreakpointStyle getBreakpointStyle(int lineNumber) {
        return BreakpointRenderUtils.getBreakpointStyle(fBreakpointModel.getBreakpointsAt(lineNumber),
                                                        fBreakpointModel.areBreakpointsLive());
    }

    /**
     * Margin panel whose colors come from the text pane's line-number colors, with a one-pixel
     * white border on its left edge.
     */
    public static class Background extends MJPanel {
        private final STPInterface fSyntaxTextPane;

        public Background(final STPInterface syntaxTextPane) {
            fSyntaxTextPane = syntaxTextPane;
            setForeground(fSyntaxTextPane.getLineNumberForeColor());
            setBackground(fSyntaxTextPane.getLineNumberBackgroundColor());
            setBorder(BorderFactory.createMatteBorder(0, 1, 0, 0, Color.WHITE));
        }

        public Dimension getPreferredSize() {
            // For a breakpoint width of 12, the preferred width is 12 + 2 * 2 = 16; the height is
            // given as -1.
            final int width = BreakpointRenderUtils.getBreakpointWidth(fSyntaxTextPane) + 2 * BORDER_PAD;
            return new Dimension(width, -1);
        }
    }

    /**
     * Queried on every paint, tooltip, click and popup, so answers should reflect the current
     * breakpoints.
     */
    public interface BreakpointModel {
        boolean areBreakpointsLive();

        int getNumberOfPossibleInLineBreakpoints(int line);

        public Collection<Breakpoint> getBreakpointsAt(int line);
    }

    // Clicking events
    public interface ContextMenuListener {
        /**
         * Called when a line with no breakpoints is clicked.
         */
        void setBreakpoint(int line);

        void setConditionalBreakpoint(int line);

        /**
         * Called for the first breakpoint on a clicked line when none of the other click cases
         * apply.
         */
        void clearBreakpoint(Breakpoint breakpoint);

        void modifyBreakpointsExpression(Breakpoint breakpoint);

        /**
         * Called on click when the line has breakpoints and at least one possible in-line
         * position.
         */
        void editAllBreakpointsOnLine(int line);

        /**
         * Called on click when the first breakpoint on the line has an expression and is enabled.
         */
        void toggleEnablement(Breakpoint breakpoint);
    }
}
