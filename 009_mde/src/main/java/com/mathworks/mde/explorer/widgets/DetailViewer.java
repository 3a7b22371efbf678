/*
 * Shows the details of a selected document in a collapsible panel that sits below a fixed 21-pixel
 * header. The header paints the document's name and type, and its arrow button runs the expand or
 * collapse action. Dragging in the upper half of the header reports vertical offsets to the resize
 * handler. setDocument works on the event dispatch thread: while the root is no taller than the
 * header, it only records the document and loads it after a later resize. Otherwise it asks the
 * document for its detail panel on a background thread, swaps that panel in through switchPanel,
 * and shows a busy animation if loading takes longer than a delay.
 */
package com.mathworks.mde.explorer.widgets;

import com.mathworks.mde.explorer.ExplorerResources;
import com.mathworks.mde.explorer.model.Document;
import com.mathworks.mde.explorer.model.DocumentContext;
import com.mathworks.mde.explorer.model.DocumentList;
import com.mathworks.mde.explorer.model.DocumentListListener;
import com.mathworks.mwswing.ColorUtils;
import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJScrollPane;
import com.mathworks.mwswing.MJToolBar;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.util.ParameterRunnable;

import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseEvent;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.UIManager;
import javax.swing.event.MouseInputAdapter;

/**
 * Collapsible panel showing the details of the selected document.
 */
public final class DetailViewer
{
    /*-************************************************************************
     * Action to expand the viewer.
     **************************************************************************/
    private final Runnable fExpand;
    
    /*-************************************************************************
     * Action to collapse the viewer.
     **************************************************************************/
    private final Runnable fCollapse;
    
    /*-************************************************************************
     * Document whose details are shown.
     **************************************************************************/
    private Document fDocument;
    
    /*-************************************************************************
     * Panel currently shown below the header.
     **************************************************************************/
    private JComponent fCurrentPanel;
    
    /*-************************************************************************
     * Root component of the viewer.
     **************************************************************************/
    private final MJPanel fComponent;
    
    /**
     * Busy animation; switchPanel starts it when the busy panel becomes current and stops it when
     * that panel is removed.
     */
    private final BusyAffordance fAffordance;;
    
    /**
     * Holds the busy animation; only the busy timer shows it, and only if the detail panel has not
     * arrived first.
     */
    private final MJPanel fBusyPanel;
    
    /**
     * Shown by switchPanel when there is no panel and no document.
     */
    private final MJPanel fNoSelectionPanel;

    /**
     * Shown by switchPanel when a document is set but its detail panel arrives as null.
     */
    private final MJPanel fNoDetailsPanel;

    /*-************************************************************************
     * Resize handler.
     **************************************************************************/
    private final ParameterRunnable<Integer> fResizer;
    
    /*-************************************************************************
     * Busy timer.
     **************************************************************************/
    private Timer fBusyTimer;
    
    /*-************************************************************************
     * Load on expand flag.
     **************************************************************************/
    private boolean fLoadOnExpand;
    
    /*-************************************************************************
     * Fraction of the header height, from the top, that is draggable.
     **************************************************************************/
    private static final double HEADER_DRAGGABLE_AREA = 0.5;
    
    
    /*-************************************************************************
     * Time delay before showing the busy affordance.
     **************************************************************************/
    private static final int BUSY_DELAY = 700;
    
    /*-************************************************************************
     * Height of the header.
     **************************************************************************/
    private static final int HEADER_SIZE = 21;
    
    /*-************************************************************************
     * Constructor.
     * 
     * @param context Document context used for tracking selected documents.
     * @param argExpand Action to expand the viewer.
     * @param argCollapse Action to collapse the viewer.
     * @param argResizer Resize handler for the viewer
     **************************************************************************/
    public DetailViewer(final DocumentContext context, final Runnable argExpand, final Runnable argCollapse,
                        final ParameterRunnable<Integer> argResizer)
    {
        fExpand = argExpand;
        fCollapse = argCollapse;
        fResizer = argResizer;
        fComponent = new MJPanel()
        {
            @Override
            public Dimension getMinimumSize()
            {
                // The minimum height is the header alone, so a layout can shrink the viewer until
                // only the header shows.
                return new Dimension((int) super.getPreferredSize().getWidth(), HEADER_SIZE);
            }
            
            @Override
            public Dimension getPreferredSize()
            {
                // The preferred height is the header plus the current panel's height if that is at
                // least 58, else 150: a 40-pixel panel gives 21 + 150 = 171, and a 200-pixel panel
                // gives 221.
                return new Dimension((int) super.getPreferredSize().getWidth(), HEADER_SIZE + (int) (fCurrentPanel != null && fCurrentPanel.getPreferredSize().getHeight() >= 58 ? fCurrentPanel.getPreferredSize().getHeight() : 150));
            }
        };
        
        final Header header = new Header();
        fComponent.setLayout(new BorderLayout(0, 0));
        // An empty placeholder, so the first switchPanel call has a panel to remove.
        fCurrentPanel = new MJPanel();
        fComponent.add(header, BorderLayout.NORTH);
        fComponent.add(fCurrentPanel, BorderLayout.CENTER);
        fNoDetailsPanel = createMessagePanel(ExplorerResources.getString("detailviewer.nodetails"));
        fNoSelectionPanel = createMessagePanel(ExplorerResources.getString("detailviewer.noselection"));
        
        // After any resize the arrow is redrawn for the new height. A load put off while collapsed
        // is retried here, and setDocument puts it off again if the height is still no more than
        // the header.
        fComponent.addComponentListener(new ComponentAdapter()
        {
            @Override
            public void componentResized(final ComponentEvent evt)
            {
                header.updateIcon();
                
                if (fLoadOnExpand)
                    setDocument(fDocument);
            }
        });
        
        // Keeps the view in step with the context: removing the shown document clears it, and
        // changing it reloads its details.
        context.addChangeListener(new DocumentListListener()
        {
            public void structureChanged(final List<DocumentList> added, final List<DocumentList> removed, final List<DocumentList> changed)
            { 
            }
            
            public void documentsChanged(final List<Document> added, final List<Document> removed, final List<Document> changed)
            {
                // Removal is checked before change, so a document in both lists is cleared, not
                // reloaded.
                if (fDocument != null)
                    if (removed.contains(fDocument))
                        setDocument(null);
                    else if (changed.contains(fDocument))
                        setDocument(fDocument);
            }
        });
        
        // These are built before the closing setDocument(null), because switchPanel reads
        // fBusyPanel and fAffordance.
        fAffordance = new BusyAffordance(new Color(69, 86, 106), new Color(181, 193, 205));
        fBusyPanel = new MJPanel(new FlowLayout());
        fBusyPanel.add(fAffordance.getComponent());
        // While the root still has zero height, this only records null and marks a deferred load.
        // The no-selection message then appears on the first resize that is taller than the
        // header.
        setDocument(null);
    }
    
    /*-************************************************************************
     * Creates a white panel with a centered message.
     * 
     * @param argMessage Message to show.
     * @return The panel.
     **************************************************************************/
    private static MJPanel createMessagePanel(final String argMessage)
    {
        // With BorderLayout the label fills the panel, and centering it both ways puts the message
        // in the middle of the white area.
        final MJPanel panel = new MJPanel(new BorderLayout(0, 0));
        final MJLabel label = new MJLabel(argMessage);
        
        label.setVerticalAlignment(SwingConstants.CENTER);
        label.setHorizontalAlignment(SwingConstants.CENTER);
        panel.setBackground(Color.WHITE);
        panel.add(label);
        
        return panel;
    }
    
    public Document getDocument()
    {
        return fDocument;
    }
    
    /*-************************************************************************
     * Shows the details of the given document. While the viewer is collapsed,
     * loading is deferred until it is expanded.
     * 
     * @param argDocument Document to show, or null for no selection.
     **************************************************************************/
    public void setDocument(final Document argDocument)
    {
        MJUtilities.runOnEventDispatchThread(new Runnable()
        {
            public void run()
            {
                // Cleared first, so a resize after this call does not reload again unless the
                // collapsed branch below sets it once more.
                fLoadOnExpand = false;
                
                // Collapsed: only the document is recorded, and the repaint lets the header show
                // its name. The detail panel stays as it is until an expand triggers the resize
                // listener.
                if (fComponent.getSize().getHeight() <= HEADER_SIZE)
                {
                    fLoadOnExpand = true;
                    fDocument = argDocument;
                    
                    fComponent.revalidate();
                    fComponent.repaint();
                    
                    return;
                }
                
                // Stops the busy delay of an earlier load, so it cannot show the busy panel over
                // this document's details.
                if (fBusyTimer != null)
                    fBusyTimer.stop();
                
                fDocument = argDocument;
                
                // With no document there is nothing to load, and switchPanel(null) falls back to
                // the no-selection message.
                if (fDocument == null)
                {
                    switchPanel(null);
                    return;
                }
                
                // Fires once after 700 ms to show the busy panel; a panel that arrives sooner
                // stops it first, so the busy panel never flashes.
                fBusyTimer = new Timer(BUSY_DELAY, new ActionListener()
                {
                    public void actionPerformed(final ActionEvent evt)
                    {
                        switchPanel(fBusyPanel);
                    }
                });
                fBusyTimer.setRepeats(false);
                fBusyTimer.start();
                
                // getDetailPanel runs off the event dispatch thread so slow loads do not block the
                // UI; its callback moves back to the event dispatch thread before touching Swing.
                new Thread()
                {
                    @Override
                    public void run()
                    {
                        argDocument.getDetailPanel(new ParameterRunnable<JComponent>()
                        {
                            public void run(final JComponent component)
                            {
                                MJUtilities.runOnEventDispatchThread(new Runnable()
                                {
                                    public void run()
                                    {
                                        // Drops results for documents that are no longer current:
                                        // select A, then B before A's panel arrives, and A's
                                        // callback sees fDocument == B and does nothing.
                                        if (fDocument == argDocument)
                                        {
                                            if (fBusyTimer != null)
                                                fBusyTimer.stop();
                                            
                                            // A null component here shows the no-details message
                                            // through switchPanel.
                                            switchPanel(component);
                                        }
                                    }
                                });
                            }
                        });
                    };
                }.start();
            }
        });
    }
    
    /*-************************************************************************
     * Replaces the panel below the header, wrapped in a scroll pane.
     * 
     * @param argPanel Panel to show, or null for a message panel.
     **************************************************************************/
    private void switchPanel(final JComponent argPanel)
    {
        MJUtilities.runOnEventDispatchThread(new Runnable()
        {
            public void run()
            {
                // After the first switch, fCurrentPanel is a scroll pane, so the busy check asks
                // whether the busy panel sits inside the wrapper being removed, and stops the
                // animation if so.
                if (fCurrentPanel != null)
                {
                    fComponent.remove(fCurrentPanel);
                    fComponent.revalidate();
                    fComponent.repaint();
                    
                    if (SwingUtilities.isDescendingFrom(fBusyPanel, fCurrentPanel))
                        fAffordance.stop();
                }
                
                fCurrentPanel = argPanel;
                
                // Compared before wrapping, while fCurrentPanel is still the bare busy panel.
                if (fCurrentPanel == fBusyPanel)
                    fAffordance.start();
                
                // A null panel becomes a message: no-selection when there is no document,
                // no-details when a document delivered no panel.
                if (fCurrentPanel == null && fDocument == null)
                    fCurrentPanel = fNoSelectionPanel;
                else if (fCurrentPanel == null)
                    fCurrentPanel = fNoDetailsPanel;
                
                // A 6-pixel padding goes on the content, which is then wrapped. From here
                // fCurrentPanel is the scroll pane, and that is what the root measures for its
                // preferred size and what the next switch removes.
                fCurrentPanel.setBorder(BorderFactory.createEmptyBorder(6, 6, 6, 6));
                fCurrentPanel = new MJScrollPane(fCurrentPanel);
                // The scroll pane's own border is cleared, so only the content padding shows.
                fCurrentPanel.setBorder(null);
                fComponent.add(fCurrentPanel, BorderLayout.CENTER);
                fComponent.revalidate();
                fComponent.repaint();
            }
        });
    }
    
    public JComponent getComponent()
    {
        return fComponent;
    }
    
    /*-************************************************************************
     * Header for the detail viewer.
     **************************************************************************/
    private class Header extends MJPanel
    {
        /*-************************************************************************
         * Expand/collapse button.
         **************************************************************************/
        private final MJButton fButton;
        
        /*-************************************************************************
         * Constructor.
         **************************************************************************/
        Header()
        {
            setLayout(new BorderLayout(0, 0));
            
            final MJToolBar bar = new MJToolBar();
            
            // The first arrow is chosen from the root's height when the header is built.
            fButton = new MJButton(createArrowIcon());
            fButton.addActionListener(new ActionListener()
            {
                public void actionPerformed(final ActionEvent evt)
                {
                    // A root taller than the header counts as expanded, so a click collapses it,
                    // and otherwise it expands. The icon is rebuilt here, and the resize listener
                    // rebuilds it again once the height really changes.
                    if (fComponent.getHeight() > HEADER_SIZE)
                        fCollapse.run();
                    else
                        fExpand.run();
                    
                    fButton.setIcon(createArrowIcon());
                    revalidate();
                    repaint();
                }
            });
            fButton.setOpaque(false);
            MJToolBar.configureButton(fButton);
            bar.add(fButton);
            bar.setFloatable(false);
            bar.setOpaque(false);
            bar.setBorder(null);
            
            add(bar, BorderLayout.EAST);
            
            // One handler is shared by the header, toolbar and button. Each handler converts its
            // points to header coordinates, so dragging works the same over any of them.
            final MouseInputAdapter mouseHandler = new MouseInputAdapter()
            {
                private Point sourcePoint;
                
                // Draggable means within the top half by height fraction and left of the button.
                // With a height of 21, y = 10 gives 0.476 and qualifies, while y = 11 gives 0.524
                // and does not.
                private boolean inDraggableArea(final Point argPoint)
                {
                    final Point point = SwingUtilities.convertPoint(fButton.getParent(), fButton.getLocation(), Header.this);
                    return (argPoint.getY() / Header.this.getHeight()) <= HEADER_DRAGGABLE_AREA && argPoint.getX() < point.getX();
                }
                
                @Override
                public void mouseMoved(final MouseEvent evt)
                {
                    // Shows a vertical resize cursor only over the draggable strip.
                    if (inDraggableArea(SwingUtilities.convertPoint((Component) evt.getSource(), evt.getPoint(), Header.this)))
                        ((Component) evt.getSource()).setCursor(Cursor.getPredefinedCursor(Cursor.S_RESIZE_CURSOR));
                    else
                    {
                        ((Component) evt.getSource()).setCursor(Cursor.getDefaultCursor());
                        // The header's own cursor is reset as well, since a cursor set on the
                        // header would otherwise still show over the toolbar and button.
                        Header.this.setCursor(Cursor.getDefaultCursor());
                    }
                }
                
                @Override
                public void mousePressed(final MouseEvent evt)
                {
                    // The press point is kept only inside the draggable strip; a null point turns
                    // the following drag events into no-ops.
                    sourcePoint = SwingUtilities.convertPoint(((Component) evt.getSource()), evt.getPoint(), Header.this);
                    
                    if (!inDraggableArea(sourcePoint))
                        sourcePoint = null;
                }
                
                @Override
                public void mouseDragged(final MouseEvent evt)
                {
                    if (sourcePoint != null)
                    {
                        final Point point = SwingUtilities.convertPoint((Component) evt.getSource(), evt.getPoint(), Header.this);
                        // The offset is measured from the press point, not from the last event,
                        // and is positive when dragging upward: pressing at y = 5 and dragging to
                        // y = -30 reports 35.
                        final int offset = (int) (sourcePoint.getY() - point.getY());
                        fResizer.run(offset);
                    }
                }
            };
            
            addMouseListener(mouseHandler);
            addMouseMotionListener(mouseHandler);
            bar.addMouseListener(mouseHandler);
            bar.addMouseMotionListener(mouseHandler);
            fButton.addMouseListener(mouseHandler);
            fButton.addMouseMotionListener(mouseHandler);
        }
        
        /*-************************************************************************
         * Updates the icon for the button based on the current state of the detail viewer.
         **************************************************************************/
        public void updateIcon()
        {
            // Called by the resize listener, so the arrow follows height changes made by dragging
            // or by the expand and collapse actions.
            fButton.setIcon(createArrowIcon());
            revalidate();
            repaint();
        }
        
        /*-************************************************************************
         * {@inheritDoc}
         **************************************************************************/
        @Override
        public void paintComponent(final Graphics argSource)
        {
            final Graphics2D graphics = (Graphics2D) argSource;
            final Paint previousPaint = graphics.getPaint();
            // In high contrast both gradient ends are the control colour, which gives a flat fill.
            final Color control = UIManager.getColor("control");
            
            Color gradientLight = control;
            Color gradientDark = control;
            
            if (!MJUtilities.isHighContrast())
            {
                gradientLight = Color.WHITE;
                gradientDark = ColorUtils.convertToCurrentColorScheme(new Color(240, 240, 242), control);
            }
            
            // The gradient runs to 1.5 times the height, so it never reaches its dark end inside
            // the header: a height of 21 ends the gradient at y = 31.
            graphics.setPaint(new GradientPaint(0, 0, gradientLight, 0, (int) (getHeight() * 1.5), gradientDark));
            graphics.fill(getBounds());
            
            if (MJUtilities.isHighContrast())
                graphics.setColor(Color.WHITE);
            else
                graphics.setColor(ColorUtils.convertToCurrentColorScheme(new Color(103, 103, 127), control));
            
            // The text is clipped to the area left of the button, so long names do not draw under
            // it: width - (width - x) is just the button's x, so a 300-pixel header with its
            // button at 280 clips at 280.
            final Shape clip = graphics.getClip();
            final Rectangle bounds = getBounds();
            final Point point = SwingUtilities.convertPoint(fButton.getParent(), fButton.getLocation(), this);
            
            bounds.setRect(bounds.getX(), bounds.getY(), bounds.getWidth() - (bounds.getWidth() - point.getX()), bounds.getHeight());
            graphics.setClip(bounds);
            
            if (fDocument != null)
            {
                graphics.setFont(new Font("SansSerif", Font.BOLD, 11));
                final Rectangle2D bounds2D = graphics.getFont().getStringBounds(fDocument.getName(), graphics.getFontRenderContext());
                // The baseline is half the height plus a third of the text height, which roughly
                // centres the text: a height of 21 and a text height of 12 give 10 + 4 = 14.
                final float y = (float) (getHeight() / 2 + bounds2D.getHeight() / 3);
                
                graphics.drawString(fDocument.getName(), 4, y);
                graphics.setFont(graphics.getFont().deriveFont(Font.PLAIN));
                // The type name follows in plain weight, 6 pixels after the end of the bold name,
                // which starts at x = 4.
                graphics.drawString("(" + fDocument.getTypeName() + ")", (float) (10 + bounds2D.getWidth()), y);
            }
            else
            {
                final String text = ExplorerResources.getString("detailviewer.header.default");
                graphics.setFont(new Font("SansSerif", Font.BOLD, 11));
                
                final Rectangle2D bounds2D = graphics.getFont().getStringBounds(text, graphics.getFontRenderContext());
                graphics.drawString(text, 4, (float) (getHeight() / 2 + bounds2D.getHeight() / 3));
            }
            
            // The clip and paint are restored before the separator, so the bottom line spans the
            // full width, under the button too.
            graphics.setClip(clip);
            graphics.setPaint(previousPaint);
            graphics.setColor(ColorUtils.convertToCurrentColorScheme(new Color(190, 190, 192), control));
            graphics.drawLine(0, getHeight() - 1, getWidth(), getHeight() - 1);
            
            paintChildren(argSource);
        }
        
        /*-************************************************************************
         * {@inheritDoc}
         **************************************************************************/
        @Override
        public Dimension getPreferredSize()
        {
            // A width of 1 leaves the width to the BorderLayout NORTH slot, which stretches the
            // header; only the 21-pixel height is fixed.
            return new Dimension(1, HEADER_SIZE);
        }
    }
    
    /*-************************************************************************
     * Builds the icon for the arrow button.
     * 
     * @return The icon for the button.
     **************************************************************************/
    private Icon createArrowIcon()
    {
        // A transparent 16 by 16 image, drawn fresh on each call from the current height.
        final BufferedImage image = new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB);
        final Graphics2D graphics = (Graphics2D) image.getGraphics();
        
        graphics.setColor(UIManager.getColor("ScrollBar.thumbDarkShadow"));
        graphics.setStroke(new BasicStroke(2));
        graphics.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        
        // Expanded draws a downward chevron through (4,4), (8,8) and (12,4); collapsed draws the
        // mirrored upward chevron through (4,8), (8,4) and (12,8).
        if (fComponent.getHeight() > HEADER_SIZE)
        {
            graphics.draw(new Line2D.Double(4, 4, 8, 8));
            graphics.draw(new Line2D.Double(8, 8, 12, 4));
        }
        else
        {
            graphics.draw(new Line2D.Double(4, 8, 8, 4));
            graphics.draw(new Line2D.Double(8, 4, 12, 8));
        }
        
        return new ImageIcon(image);
    }
}
