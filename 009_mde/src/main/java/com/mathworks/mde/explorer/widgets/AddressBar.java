/*
 * Draws a clickable path bar for a DocumentContext. It shows a row of segment buttons from the
 * current list toward the root, and can swap them for an editable text field where a path is
 * typed. A history drop-down sits on the right. rebuild() is the one place that clears and
 * recreates the panel's contents on the event thread, and construction, resizing, navigation,
 * structure changes, work-monitor changes and mode switches all call it. The drop-down buttons
 * share hover state through fHovered and a polling timer. fSuppressFocusLostReaction stops the
 * text field's focus-lost handler from leaving typing mode while rebuilds, dialogs or menus move
 * focus away.
 */
package com.mathworks.mde.explorer.widgets;

import com.mathworks.common.icons.DocumentIcon;
import com.mathworks.mde.explorer.Explorer;
import com.mathworks.mde.explorer.ExplorerResources;
import com.mathworks.mde.explorer.control.DocumentUtils;
import com.mathworks.mde.explorer.model.Document;
import com.mathworks.mde.explorer.model.DocumentContext;
import com.mathworks.mde.explorer.model.DocumentHistory;
import com.mathworks.mde.explorer.model.DocumentList;
import com.mathworks.mde.explorer.model.DocumentListListener;
import com.mathworks.mde.explorer.model.DocumentNavigationListener;
import com.mathworks.mde.explorer.util.MenuUtils;
import com.mathworks.mde.explorer.util.WorkMonitor;
import com.mathworks.mlservices.MLHelpServices;
import com.mathworks.mwswing.IconUtils;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJMenuItem;
import com.mathworks.mwswing.MJOptionPane;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJPopupMenu;
import com.mathworks.mwswing.MJTextField;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.mwswing.text.TextContextMenu;
import com.mathworks.util.AsyncReceiver;
import com.mathworks.util.Converter;
import com.mathworks.util.ParameterRunnable;
import com.mathworks.util.PlatformInfo;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.MouseInfo;
import java.awt.Paint;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.awt.geom.Rectangle2D;
import java.io.File;
import java.text.MessageFormat;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;
import java.util.ResourceBundle;
import java.util.Stack;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.border.LineBorder;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

/**
 * Owns the panel returned by getComponent and switches it between two layouts: segment buttons
 * when fTypingMode is false, and the text field when it is true.
 */
public final class AddressBar {
	private final DocumentContext fContext;
	private final MJPanel fComponent;
	private final MJTextField fTextField;
	/**
	 * Read by every rebuild to choose the layout. It is set true by clicking the bar or pressing
	 * the location icon, and false by Escape, a successful Enter, a hint selection, or losing
	 * focus.
	 */
	private boolean fTypingMode;
	/**
	 * Buttons currently popped up. Loops over it iterate a copy, because unhover removes entries
	 * while hover and the timer are still walking the list.
	 */
	private final List<PopupButton> fHovered = new Vector<PopupButton>();
    /**
     * The constructor sets both this and fWorkMonitor, or leaves both null; rebuild checks
     * fWorkMonitor before touching this.
     */
    private final BusyAffordance fBusyAffordance;
    private final WorkMonitor fWorkMonitor;
    
	/**
	 * Created by hover only when no timer is running, and stopped and cleared by unhover once
	 * fHovered becomes empty.
	 */
	private Timer fUnhoverTimer;
	private final DocumentHistory fHistory;
    private final CustomContextMenu fContextMenu;
    /**
     * The path or extension menu opened most recently. Nothing resets it when that menu closes, so
     * it may refer to a hidden menu.
     */
    private MJPopupMenu fCurrentMenu;
    
    
    /**
     * While true, losing focus does not leave typing mode. Rebuilds, the error dialog and the
     * context menu set it before moving focus, and clear it later through invokeLater so that
     * focus events already queued are still ignored.
     */
    private boolean fSuppressFocusLostReaction;
    /**
     * Root-first segments shown by the last button-mode rebuild. getDisplayLabel reads its length
     * to decide whether a name needs shortening.
     */
    private DocumentList[] fVisiblePath;
    
	/**
	 * Returns the last menu recorded in fCurrentMenu, which may already be closed, or null if no
	 * path or extension menu has been opened yet.
	 */
	public MJPopupMenu getCurrentMenu()
	{
		return fCurrentMenu;
	}
	
    /**
     * Builds the fixed parts (text field, outer panel, border, context menu), attaches every
     * listener that triggers a rebuild, and ends with one rebuild so the bar is populated at once.
     * argWorkMonitor may be null, which turns off the busy indicator.
     */
    public AddressBar(final DocumentContext argContext, 
                      final DocumentHistory argHistory,
                      final WorkMonitor argWorkMonitor) {
        fContext = argContext;
        
        fTextField = new MJTextField();

        fContextMenu = new CustomContextMenu();
        fTextField.addContextMenu(fContextMenu);
        fTextField.setBorder(null);
        
        fComponent = new MJPanel();
        // Giving the panel the text field's background lets the borderless field blend into the
        // bar in typing mode.
        fComponent.setBackground(fTextField.getBackground());
        // Insets are 1 at the top, bottom and right and 0 on the left, and paintBorder draws only
        // the top, right and bottom lines, so the bar has no drawn left edge.
        fComponent.setBorder(new LineBorder(new Color(190, 190, 192)){
            public Insets getBorderInsets(Component c)       {
                return new Insets(1, 0, 1, 1);
            }

            public void paintBorder(Component c, Graphics g, int x, int y, int width, int height) {
                Color oldColor = g.getColor();
                g.setColor(lineColor);
                g.drawLine(x, y, width - 1,  y);
                g.drawLine(width - 1, y, width - 1,  height - 1);
                g.drawLine(x, height - 1, width - 1, height - 1);
                g.setColor(oldColor);
            }
        });
        
        
        fHistory = argHistory;

        // The hint callback is wrapped in runOnEventDispatchThread so that leaving typing mode and
        // navigating to the chosen path string both happen on the event thread, whatever thread
        // calls it.
        DocumentIntelliHints.install(fContext, fTextField, new ParameterRunnable<String>(){
        	public void run(String x) {
        		MJUtilities.runOnEventDispatchThread(new Runnable(){
        			public void run() {
        				fTypingMode = false;
                        fContext.setByPathString(x);
        			}
        		});
        	}
        });
        
        // A click anywhere on the bar's own panel enters typing mode. The suppression flag is
        // raised first so that focus shifting during the rebuild does not immediately switch back.
        fComponent.addMouseListener(new MouseAdapter(){
        	public void mouseClicked(final MouseEvent e) {
        		fSuppressFocusLostReaction = true;
        		
        		fTypingMode = true;
        		rebuild();
        		
        		// A popup trigger (Macintosh rule on that platform, right button elsewhere) also
        		// opens the text context menu. The click point is first converted from panel to
        		// text field coordinates.
        		if ((MJUtilities.isMacintoshPopupTrigger(e)) ||
        		    (!PlatformInfo.isMacintosh() && SwingUtilities.isRightMouseButton(e))) {
    	    		final Point point = SwingUtilities.convertPoint(fComponent, e.getPoint(), fTextField); 
        		    // The menu waits for the first caret update, which comes once the rebuilt
        		    // field has its text. The listener removes itself, so it fires only once, and
        		    // the show is queued so it runs after the current event.
        		    fTextField.addCaretListener(new CaretListener(){
            		    public void caretUpdate(CaretEvent e) {
            		    	SwingUtilities.invokeLater(new Runnable(){
            		    		public void run() {
            		    			fContextMenu.show(fTextField, (int)point.getX(), (int)point.getY());
            		    		}
            		    	});
      		    			fTextField.removeCaretListener(this);
            		    }
            		});
        		}
        	}
        });
        
        fTextField.addKeyListener(new KeyAdapter(){
        	public void keyPressed(KeyEvent e) {
        		// Escape leaves typing mode without navigating; the rebuild puts the segment
        		// buttons back for the unchanged current list.
        		if (e.getKeyCode() == KeyEvent.VK_ESCAPE) {
            		fTypingMode = false;
            		rebuild();
        		}
        		else if (e.getKeyCode() == KeyEvent.VK_ENTER) {
                    // The typed text is resolved relative to the current list. Only a result that
                    // exists and is a directory is accepted; anything else shows a warning and
                    // keeps typing mode so the text can be corrected.
                    DocumentList l = DocumentUtils.getByRelatedPath(fContext.getCurrent(), fTextField.getText());
                    if (l != null && DocumentUtils.isDirectory(l)) {
                        fContext.setCurrent(l);

                        fTypingMode = false;
                        rebuild();
                    }
                    else {
                        // The modal dialog takes focus from the field. Without the flag, the
                        // focus-lost handler would leave typing mode and rebuild behind the
                        // dialog.
                        fSuppressFocusLostReaction = true;
                        MJOptionPane.showMessageDialog(fComponent,
                                                       MessageFormat.format(sRes.getString("changedir.error"), new Object[] {"'" + fTextField.getText() + "'"}),
                                                       sRes.getString("changedir.error.title"), 
                                                       MJOptionPane.WARNING_MESSAGE);
                        fSuppressFocusLostReaction = false;
                    }
        		}
        	}
        });

        fTextField.addFocusListener(new FocusAdapter(){
        	public void focusLost(final FocusEvent event) {
                if (!fSuppressFocusLostReaction) {
                    // rebuild removes the field from the panel when leaving typing mode, which can
                    // itself cause a focus loss. A field with no parent is therefore already out
                    // of the layout and needs no second rebuild.
                    if (fTextField.getParent() != null) {
                        fTypingMode = false;
                        rebuild();
                    }
                }
        	}
        });
        
        // The number of segments that fit depends on the panel width, so every resize lays the
        // segments out again.
        fComponent.addComponentListener(new ComponentAdapter(){
        	public void componentResized(ComponentEvent e) {
        		rebuild();
        	}
        });
        
        fContext.addNavigationListener(new DocumentNavigationListener(){
			public void navigationChange(final DocumentList previous, final DocumentList argCurrent) {
				rebuild();
			}
        });
        
        // Only structural changes to lists rebuild the bar; additions, removals or changes of
        // individual documents leave it unchanged.
        fContext.addChangeListener(new DocumentListListener(){
			public void documentsChanged(final List<Document> additions,
					final List<Document> removals, final List<Document> changes) {
			}
			public void structureChanged(final List<DocumentList> additions,
					final List<DocumentList> removals, final List<DocumentList> changes) {
				rebuild();
			}
        });

        // With a monitor, every change to its state rebuilds the bar, and the rebuild starts or
        // stops the busy animation depending on isBusy.
        if (argWorkMonitor != null) {
            fWorkMonitor = argWorkMonitor;
            fBusyAffordance = new BusyAffordance(new Color(69, 86, 106), new Color(181, 193, 205));
            fBusyAffordance.getComponent().setName("BusyAffordance");
            fWorkMonitor.addChangeListener(new ChangeListener(){
                public void stateChanged(ChangeEvent e) {
                    rebuild();
                }
            });
        }
        else {
            fWorkMonitor = null;
            fBusyAffordance = null;
        }
        
        rebuild();
    }
    
    /**
     * Collapses every popped button that is not hover-locked, then pops this one. Locked buttons
     * stay in fHovered, and argButton is added even if it is already listed.
     */
    private void hover(final PopupButton argButton)
    {
    	MJUtilities.runOnEventDispatchThread(new Runnable(){
    		public void run() {
		    	for (PopupButton hovered : new Vector<PopupButton>(fHovered)) {
		    		unhover(hovered);
		    	}
		    	if (fUnhoverTimer == null) {
		    		// Every 250 ms the timer compares the pointer with each hovered button and
		    		// collapses those it has left. This catches exits that produced no
		    		// mouseExited, such as when a menu closed or the pointer moved fast.
		    		fUnhoverTimer = new Timer(250, new ActionListener(){
		    			public void actionPerformed(final ActionEvent e) {
				        	for (PopupButton hovered : new Vector<PopupButton>(fHovered)) {
				    			// The screen pointer location is converted into each button's own
				    			// coordinates before contains is tested.
				    			Point location = new Point(MouseInfo.getPointerInfo().getLocation());
								SwingUtilities.convertPointFromScreen(location, hovered);
				    			if (!hovered.contains(location)) {
				    				unhover(hovered);
				    			}
				    		}
		    			}
		    		});
		    		fUnhoverTimer.setRepeats(true);
		    		fUnhoverTimer.start();
		    	}
		    	fHovered.add(argButton);
		    	argButton.popUp();
    		}
	   	});
    }
    
    /**
     * A locked button (one whose menu is open) stays popped and stays in fHovered. Once the list
     * is empty the timer stops, and the next hover creates a new one.
     */
    private void unhover(final PopupButton argButton)
    {
    	MJUtilities.runOnEventDispatchThread(new Runnable(){
    		public void run() {
		    	if (!argButton.isHoverLocked()) {
		    		fHovered.remove(argButton);
		    		argButton.popDown();
		    	}
		    	if (fHovered.size() == 0 && fUnhoverTimer != null) {
		    		fUnhoverTimer.stop();
		    		fUnhoverTimer = null;
		    	}
    		}
    	});
    }
    
    
    /**
     * The suppression flag is set at once, before the work is queued, so focus changes caused by
     * the teardown are ignored. The queued work clears hover state and every child, then rebuilds
     * everything: the action panel on the east, the path panel on the west, and the text field in
     * the center in typing mode.
     */
    private void rebuild() {
        fSuppressFocusLostReaction = true;
        
    	MJUtilities.runOnEventDispatchThread(new Runnable(){
    		public void run() {
    	    	fHovered.clear();
    	    	fComponent.removeAll();
    	    	
    	    	// New path and action panels are made on every rebuild, so no old button or
    	    	// listener survives it.
    	    	MJPanel fPathPanel = new MJPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
    	    	final MJPanel fActionPanel = new MJPanel(new FlowLayout(FlowLayout.RIGHT, 0, 0));

                fPathPanel.setOpaque(false);
                fActionPanel.setOpaque(false);

                fComponent.setLayout(new BorderLayout(0,0));
    	    	fComponent.add(fActionPanel, BorderLayout.EAST);
    	    	
    	    	// The icon label reserves 6 extra pixels of width and the text field's height plus
    	    	// 8, and its minimum equals its preferred size so BorderLayout never squeezes it.
    	    	final MJLabel label = new MJLabel(fContext.getCurrent().getIcon()){
    	    		public Dimension getPreferredSize() {
    	    			return new Dimension((int)(super.getPreferredSize().getWidth() + 6), (int)(fTextField.getPreferredSize().getHeight() + 8));
    	    		}
    	    		public Dimension getMinimumSize() {
    	    			return getPreferredSize();
    	    		}
    	    	};
    	    	
                // Pressing the location icon enters typing mode; a press while already typing does
                // nothing.
                label.addMouseListener(new MouseAdapter(){
                	public void mousePressed(MouseEvent e) {
                		if (!fTypingMode) {
                    		fTypingMode = true;
                			rebuild();
                		}
                	}
                });
    	    	label.setToolTipText(DocumentUtils.toPathString(fContext.getCurrent()));
                label.setName("CurrentLocationIcon");

                // While the monitor is busy the busy indicator takes the icon's slot. Its tooltip
                // and animation start only when a latest task is known, otherwise it is shown
                // without being started.
                if (fWorkMonitor != null && fWorkMonitor.isBusy()) {
                    MJPanel overlayImage = new MJPanel(new FlowLayout(FlowLayout.CENTER, 0, 0));
                    overlayImage.setOpaque(false);
                    overlayImage.add(fBusyAffordance.getComponent());
                    fPathPanel.add(overlayImage);
                    
                    if (fWorkMonitor.getLatestTask() != null) {
                        fBusyAffordance.getComponent().setToolTipText(fWorkMonitor.getLatestTask().getDisplayName());
                        fBusyAffordance.start();
                    }
                }
                else {
        			fPathPanel.add(label);
        			if (fBusyAffordance != null) {
        				fBusyAffordance.stop();
        			}
                }

    	    	if (fTypingMode) {
                    MJPanel typePanel = new MJPanel(new BorderLayout(0,0));
                    
                    typePanel.setOpaque(false);
                	
        			fComponent.add(fPathPanel, BorderLayout.WEST);
        			fComponent.add(fTextField, BorderLayout.CENTER);
    	    		
                    label.setVerticalAlignment(MJLabel.CENTER);
                    
                    // The field starts with the current path followed by the platform separator,
                    // ready for a child name to be typed after it.
                    fTextField.setText(fContext.toPathString() + File.separator);
        			fComponent.revalidate();
        			fComponent.repaint();
        			
        			// Focus is asked for now and again after pending events, so it still lands on
        			// the field once the revalidated layout is showing.
        			fTextField.requestFocus();

        			SwingUtilities.invokeLater(new Runnable(){
                        public void run() {
                        	fTextField.requestFocus();
                        }
                    });
    	    	}
    	    	else {	    	
    	    		fComponent.add(fPathPanel, BorderLayout.WEST);

                    // fVisiblePath must be set before the segment buttons are created, because
                    // their display labels read its length.
                    fVisiblePath = getVisiblePath();
    	    		DocumentList[] path = getPath();
                    
                    // path is root-first and fVisiblePath is its tail. The extension button
                    // appears when two or more ancestors are hidden, or exactly one is hidden and
                    // it has a name. For example, with 5 lists and 3 visible the condition 3 < 4
                    // holds, and the button gets path[5-3-1] = path[1], the nearest hidden
                    // ancestor.
                    if ((fVisiblePath.length == path.length - 1 && path[0].getName().length() > 0) || 
                        (fVisiblePath.length < path.length -1)) { 
                    	PathExtensionButton pathExtensionButton = new PathExtensionButton(path[path.length - fVisiblePath.length - 1]);
                        
                        addHoverListener(pathExtensionButton);
                        
                        fPathPanel.add(pathExtensionButton);
                    }
                    
                    for (int ii = 0; ii < fVisiblePath.length; ++ii) {
                    	// Each segment is given the following segment, so its child menu can show
                    	// in bold which child the path continues through; the last segment gets
                    	// null.
                    	PathComponentButton p = new PathComponentButton(fVisiblePath[ii], (ii + 1 < fVisiblePath.length) ? fVisiblePath[ii + 1] : null, true);
                    	
                        addHoverListener(p);
                        
                        fPathPanel.add(p);
                    }
    	    	}
    	    	
            	// The history button is always added on the right, in both modes.
            	HistoryButton historyButton = new HistoryButton();
            	fActionPanel.add(historyButton);
            	
            	addHoverListener(historyButton);
            	
            	fComponent.revalidate();
            	fComponent.setBackground(fTextField.getBackground());
            	fComponent.repaint();
            	
                // The flag is cleared only after the events queued by this rebuild have run, so
                // focus changes they cause do not switch modes again.
                SwingUtilities.invokeLater(new Runnable(){
                    public void run() {
                        fSuppressFocusLostReaction = false;
                    }
                });
             }
        });
    }
    
    /**
     * Starts from the fixed width of the icon, an extension button, the history button and 8
     * pixels of padding. It then walks from the current list toward the root, adding each
     * full-width segment while the total stays below the panel width, and stops at the first that
     * does not fit. For example, with a 400 panel, fixed width 100 and segments 120, 150 and 90,
     * it keeps 220 and 370 and stops at 460. At least the current list is kept, and the stack is
     * popped into root-first order.
     */
    private DocumentList[] getVisiblePath() {
        final Stack<DocumentList> visiblePath = new Stack<DocumentList>();
        
        final DocumentList[] path = getPath();

    	int width = (int)(new MJLabel(fContext.getCurrent().getIcon()).getPreferredSize().getWidth() + new PathExtensionButton(path[0]).getPreferredSize().getWidth() + new HistoryButton().getPreferredSize().getWidth()) + 8;
        
    	for (int ii = path.length - 1; ii >= 0; --ii) {
            PathComponentButton c = new PathComponentButton(path[ii], null, false);
            // Before the panel has been laid out its width is 0, so nothing fits and the fallback
            // below keeps only the current list.
            if (width + c.getPreferredSize().getWidth() < fComponent.getWidth()) {
            	visiblePath.push(path[ii]);
            	width += c.getPreferredSize().getWidth();
            }
            else {
                break;
            }
        }

        if (visiblePath.empty()) {
            visiblePath.push(path[path.length - 1]);
        }
        
        DocumentList[] finalPath = new DocumentList[visiblePath.size()];
        for (int jj = 0; jj < finalPath.length; ++jj) {
            finalPath[jj] = visiblePath.pop();
        }
        return finalPath;
    }
    
    /**
     * Follows getParent from the current list until null, then pops the stack so that index 0 is
     * the root and the last index is the current list.
     */
    private DocumentList[] getPath() {
        final Stack<DocumentList> path = new Stack<DocumentList>();
        
        DocumentList l = fContext.getCurrent();
        while (l != null) {
        	path.push(l);
            l = l.getParent();
        }

        DocumentList[] finalPath = new DocumentList[path.size()];
        for (int ii = 0; ii < finalPath.length; ++ii) {
            finalPath[ii] = path.pop();
        }
        return finalPath;
    }
    
    public JComponent getComponent() {
        return fComponent;
    }
    
    /**
     * A background panel whose height is fixed at a sample label's height ("Aj", with rising and
     * falling letters) plus 8. Minimum and maximum equal the preferred size, so layouts can't
     * stretch it vertically, while its width still follows its contents.
     */
    private class ComponentBackground extends MJPanel {
        
        private final int fPreferredHeight;
        
        ComponentBackground() {
            super(new BorderLayout(0, 0));
            
            setBackground(fTextField.getBackground());
            fPreferredHeight = (int)(new MJLabel("Aj").getPreferredSize().getHeight() + 8);
        }

        public Dimension getMinimumSize() {
            return getPreferredSize();
        }
        
        public Dimension getMaximumSize() {
            return getPreferredSize();
        }
        public Dimension getPreferredSize() {
            return new Dimension((int)super.getPreferredSize().getWidth(), fPreferredHeight);
        }
    }
    
    /**
     * A button with two prebuilt views, inactive and active, swapped in place by popDown and
     * popUp. The active view reports the inactive view's preferred size, so swapping never moves
     * neighbouring buttons. Subclasses must call init at the end of their constructor, after
     * setting the fields their build methods use.
     */
    private abstract class PopupButton extends MJPanel
    {
        private final MJPanel fActiveComponent;
        private final MJPanel fInactiveComponent;
    	
    	private boolean fHoverLocked;
    	
        protected PopupButton() {
            super(new BorderLayout(0, 0));
            
            fInactiveComponent = new ComponentBackground();
            fActiveComponent = new ComponentBackground(){
                public Dimension getPreferredSize() {
                    return fInactiveComponent.getPreferredSize();
                }
            };
        }

        /**
         * Fills both views, makes every descendant transparent so the ComponentBackground colour
         * shows through, and starts in the inactive view.
         */
        protected void init()
    	{
    		buildActiveComponent(fActiveComponent);
    		buildInactiveComponent(fInactiveComponent);
    		
    		Component[] all = getAllComponents();
    		for (Component component : all) {
    			((JComponent)component).setOpaque(false);
    		}
    		
    		popDown();
    	}
    	
    	protected abstract void buildActiveComponent(final MJPanel argContainer);
    	protected abstract void buildInactiveComponent(final MJPanel argContainer);
    	    	
    	/**
    	 * Replaces the content with the inactive view. The parent is repainted because the swap
    	 * can leave the old view's pixels in the area the parent owns.
    	 */
    	public void popDown()
    	{
    		MJUtilities.runOnEventDispatchThread(new Runnable(){
    			public void run() {
    		    	removeAll();
    		    	add(fInactiveComponent, BorderLayout.CENTER);
    		    	
    		    	revalidate();
    		    	if (getParent() != null) {
    		    		getParent().repaint();
    		    	}
    			}
    		});
    	}

    	public void popUp()
    	{
    		MJUtilities.runOnEventDispatchThread(new Runnable(){
    			public void run() {
    		    	removeAll();
    		    	add(fActiveComponent, BorderLayout.CENTER);
    		    	revalidate();
    		    	if (getParent() != null) {
    		    		getParent().repaint();
    		    	}
    			}
    		});
    	}

    	/**
    	 * A locked button is neither removed from fHovered nor popped down by unhover. Each
    	 * subclass locks it while its menu is open.
    	 */
    	public void setHoverLocked(final boolean b)
    	{
    		fHoverLocked = b;
    	}
    	
    	public boolean isHoverLocked()
    	{
    		return fHoverLocked;
    	}
        
    	/**
    	 * Collects every descendant of both views, but not the two views themselves, so hover
    	 * listeners and opacity changes reach whichever child is under the pointer.
    	 */
    	public Component[] getAllComponents()
    	{
    		final List<Component> l = new Vector<Component>();
    		
            addAllRecursively(fInactiveComponent, l);
            addAllRecursively(fActiveComponent, l);
            
            return l.toArray(new Component[l.size()]);
    	}
	}
    
    /**
     * Depth-first, with each child added before its own children. It casts every child to
     * JComponent.
     */
    private static void addAllRecursively(final JComponent argComponent, final List<Component> argAccumulator)
    {
    	for (Component child : argComponent.getComponents()) {
    		argAccumulator.add(child);
    		addAllRecursively((JComponent)child, argAccumulator);
    	}
    }

    /**
     * A drop-down arrow that lists history entries as path strings; choosing one navigates through
     * setByPathString.
     */
    private class HistoryButton extends PopupButton
    {
    	private ImageIcon fDownArrow;
    	private ImageIcon fDownArrowHighContrast;
    	
    	HistoryButton() {
    		super();
    		setName("HistoryButton");

    		fDownArrow = DocumentIcon.BLACK_DOWN_ARROW.getIcon();
    		// A white copy of the arrow is made once so high-contrast mode can be picked at paint
    		// time without recolouring on every paint.
    		fDownArrowHighContrast = IconUtils.changeIconColor(fDownArrow, Color.WHITE);
	    	init();
    	}
    	
    	private ImageIcon getDownArrow()
    	{
    		return MJUtilities.isHighContrast() ? fDownArrowHighContrast : fDownArrow;
    	}

    	protected void buildInactiveComponent(final MJPanel argContainer)
    	{
        	final MJLabel label = new MJLabel(getDownArrow());
        	label.setHorizontalAlignment(MJLabel.CENTER);
    		argContainer.add(label);
    	}
    	
    	/**
    	 * The active view paints a darker gradient while fHistoryMenu is open and a lighter one
    	 * otherwise. It draws a left divider and places the arrow flush right, centred vertically.
    	 */
    	protected void buildActiveComponent(final MJPanel argPanel)
    	{
    		final MJPanel arrowPanel = new MJPanel(){
                public void paintComponent(final Graphics g) {

                    final Graphics2D g2D = (Graphics2D)g;

                    if (fHistoryMenu != null) {
                        Paint old = g2D.getPaint();
                        g2D.setPaint(new GradientPaint(0f, 0f, new Color(215, 225, 255), 0f, getHeight(), new Color(64, 179, 234)));
                        g2D.fill(new Rectangle2D.Double(0, 0, getWidth(), getHeight()));
                        g2D.setPaint(old);
                        g2D.setColor(Color.BLACK);

                        g2D.setColor(new Color(190, 190, 192));
                        g2D.drawLine(0, 0, 0, getHeight());
                        getDownArrow().paintIcon(this, g, getWidth() - getDownArrow().getIconWidth(), (getHeight() / 2 - getDownArrow().getIconHeight() / 2));
                    } else {
                        Paint old = g2D.getPaint();
                        g2D.setPaint(new GradientPaint(0f, 0f, new Color(243, 246, 255), 0f, getHeight(), new Color(181, 226, 247)));
                        g2D.fill(new Rectangle2D.Double(0, 0, getWidth(), getHeight()));
                        g2D.setPaint(old);
                        g2D.setColor(Color.BLACK);

                        g2D.setColor(new Color(190, 190, 192));
                        g2D.drawLine(0, 0, 0, getHeight());
                        getDownArrow().paintIcon(this, g, getWidth() - getDownArrow().getIconWidth(), (getHeight() / 2 - getDownArrow().getIconHeight() / 2));
                        
                    }
                }
            };
            arrowPanel.addMouseListener(new MouseAdapter(){
	            public void mousePressed(MouseEvent e) {
	            	// A second press while the menu is open closes it and unlocks the button.
	            	// Re-adding the button to fHovered lets the unhover timer collapse it once the
	            	// pointer leaves.
	            	if (fHistoryMenu != null) {
	                	setHoverLocked(false);
	            		
	            		fHistoryMenu.setVisible(false);
                        fHistoryMenu = null;
                        
                        revalidate();
                    	repaint();
                    	
                        fHovered.add(HistoryButton.this);
	            		return;
	            	}
                    
                	revalidate();
                	repaint();
                	
	            	// One item per history element, in the order getElements returns them; each
	            	// item navigates by its path string.
	            	final List<MJMenuItem> items = new LinkedList<MJMenuItem>();
	            	for (final String path : fHistory.getElements()) {
	            		final MJMenuItem item = new MJMenuItem(path);
	            		item.addActionListener(new ActionListener(){
	            			public void actionPerformed(final ActionEvent e) {
	            				fContext.setByPathString(path);
	            			}
	            		});
	            		items.add(item);
	            	}
	            	
	            	fHistoryMenu = new MJPopupMenu();
	            	setHoverLocked(true);
	            	// The menu is as wide as the whole bar minus 6 and opens below the bar's left
	            	// edge, not below the button.
	            	MenuUtils.createScrollingMenu(fHistoryMenu, items, fComponent.getWidth() - 6);
	            	fHistoryMenu.show(fComponent, 0, fComponent.getHeight());
	            	fHistoryMenu.addPopupMenuListener(new PopupMenuListener(){
						public void popupMenuCanceled(final PopupMenuEvent e) {
						}

						public void popupMenuWillBecomeInvisible(final PopupMenuEvent e) {
							// The reset is deferred so it runs after the current event, such as
							// the press that made the menu invisible, has been fully handled.
							SwingUtilities.invokeLater(new Runnable(){
								public void run() {
	        	            		fHistoryMenu = null;
									setHoverLocked(false);
			                        revalidate();
	        		            	repaint();
									fHovered.add(HistoryButton.this);
								}
							});
						}

						public void popupMenuWillBecomeVisible(final PopupMenuEvent e) {
						}
	            	});
	            }
            });
            
            argPanel.add(arrowPanel);
            
    		
    	}
    	
    }
    
    /**
     * One path segment. Pressing and releasing on its label navigates to its list; pressing on the
     * arrow strip opens a menu of its children.
     */
    private class PathComponentButton extends PopupButton
    {
    	private DocumentList fList;
    	private DocumentList fNextList;
    	private ImageIcon fRightArrow;
    	private ImageIcon fDownArrow;
    	private ImageIcon fRightArrowHighContrast;
    	private ImageIcon fDownArrowHighContrast;
    	private MJPopupMenu fMenu;
    	private MJLabel fMeasureLabel;
    	private final boolean fEmpty;
    	private final boolean fLabel;
    	private boolean fPressed;
    	private final boolean fShortenName;
    	
    	PathComponentButton(final DocumentList argList, final DocumentList argNextList, final boolean argShortenName) {
    		super();

            setName("PathComponentButton_" + argList.getName());
            fMeasureLabel = new MJLabel();
            
    		fList = argList;
    		fNextList = argNextList;
    		fRightArrow = DocumentIcon.BLACK_RIGHT_ARROW.getIcon();
    		fDownArrow = DocumentIcon.BLACK_DOWN_ARROW.getIcon();
    		fRightArrowHighContrast = IconUtils.changeIconColor(fRightArrow, Color.WHITE);
    		fDownArrowHighContrast = IconUtils.changeIconColor(fDownArrow, Color.WHITE);
	    	// A childless list draws no arrow and opens no menu, and a nameless list draws no
	    	// text, so a nameless root shows only its arrow.
	    	fEmpty = !fList.hasChildren();
	    	fLabel = fList.getName().length() > 0;
	    	// Only buttons placed in the bar shorten their names; getVisiblePath builds its
	    	// measuring buttons with false so it gets full widths.
	    	fShortenName = argShortenName;
	    	init();
    	}
    	
    	private ImageIcon getRightArrow()
    	{
    		return MJUtilities.isHighContrast() ? fRightArrowHighContrast : fRightArrow;
    	}
    	
    	private ImageIcon getDownArrow()
    	{
    		return MJUtilities.isHighContrast() ? fDownArrowHighContrast : fDownArrow;
    	}

    	/**
    	 * Shortens only when at most one segment is visible, since then the current name alone may
    	 * not fit. The reserved width is the icon, an extension button, 4, a right arrow, the
    	 * history button and 8. The loop cuts ii characters from the end, starting at 4, and
    	 * appends "...": "Documents" tries "Docum...", "Docu..." and so on down to "D..." at ii 8,
    	 * stopping at the first that fits.
    	 */
    	private String getDisplayLabel() {

            String name = fList.getName();

            if (fShortenName && fVisiblePath.length <= 1) {
                int occupiedWidth = (int)(new MJLabel(fContext.getCurrent().getIcon()).getPreferredSize().getWidth() + new PathExtensionButton(fList).getPreferredSize().getWidth() + 4 + 
                        new MJLabel(getRightArrow()).getPreferredSize().getWidth() + new HistoryButton().getPreferredSize().getWidth()) + 8;

                int tentativeWidth = (int)(new MJLabel(fList.getName()).getPreferredSize().getWidth());
                name = fList.getName();

                // Trim characters from the end until the label fits next to the other controls
                for (int ii = 4; (ii < fList.getName().length()) && (tentativeWidth + occupiedWidth > fComponent.getWidth()) ; ++ii) {
                    name = fList.getName().substring(0, fList.getName().length() - ii) + "...";
                    tentativeWidth = (int) new MJLabel(name).getPreferredSize().getWidth();
                }
            }

            return name;
        }
    	
    	protected void buildActiveComponent(final MJPanel argComponent)
    	{
    		// Pressed or menu-open segments paint the darker gradient with a down arrow; otherwise
    		// the lighter one with a right arrow. Text is drawn from x 3, centred on the height,
    		// and a divider separates it from the arrow only when both are present.
    		final MJPanel arrowPanel = new MJPanel(){
                public void paintComponent(final Graphics g) {

                    final Graphics2D g2D = (Graphics2D)g;
                    final String displayLabel = getDisplayLabel();

                    if (fPressed || fMenu != null) {
                        Paint old = g2D.getPaint();
                        g2D.setPaint(new GradientPaint(0f, 0f, new Color(215, 225, 255), 0f, getHeight(), new Color(64, 179, 234)));
                        g2D.fill(new Rectangle2D.Double(0, 0, getWidth(), getHeight()));
                        g2D.setPaint(old);
                        g2D.setColor(Color.BLACK);

                        if (fLabel) {
                            g2D.setFont(fMeasureLabel.getFont());
                            g2D.drawString(displayLabel, 3, getHeight() / 2 + g2D.getFontMetrics().getAscent() / 2  - 1);
                        }
                    
                        g2D.setColor(new Color(190, 190, 192));
                        g2D.drawLine(0, 0, 0, getHeight());
                        g2D.drawLine(getWidth() - 1, 0, getWidth() - 1, getHeight());
                        
                        if (!fEmpty) {
                            if (fLabel) {
                                g2D.drawLine(getWidth() - getDownArrow().getIconWidth() + 1, 0, getWidth() - getDownArrow().getIconWidth() + 1, getHeight());
                            }

                            getDownArrow().paintIcon(this, g, getWidth() - getDownArrow().getIconWidth(), (getHeight() / 2 - getDownArrow().getIconHeight() / 2));
                        }
                    } else {
                        Paint old = g2D.getPaint();
                        g2D.setPaint(new GradientPaint(0f, 0f, new Color(243, 246, 255), 0f, getHeight(), new Color(181, 226, 247)));
                        g2D.fill(new Rectangle2D.Double(0, 0, getWidth(), getHeight()));
                        g2D.setPaint(old);
                        g2D.setColor(Color.BLACK);

                        if (fLabel) {
                            g2D.setFont(fMeasureLabel.getFont());
                            g2D.drawString(displayLabel, 3, getHeight() / 2 + g2D.getFontMetrics().getAscent() / 2 - 1);
                        }
                        
                        g2D.setColor(new Color(190, 190, 192));
                        g2D.drawLine(0, 0, 0, getHeight());
                        g2D.drawLine(getWidth() - 1, 0, getWidth() - 1, getHeight());
                        
                        if (!fEmpty) {
                            if (fLabel) {
                                g2D.drawLine(getWidth() - getRightArrow().getIconWidth() + 1, 0, getWidth() - getRightArrow().getIconWidth() + 1, getHeight());
                            }
                            getRightArrow().paintIcon(this, g, getWidth() - getRightArrow().getIconWidth(), (getHeight() / 2 - getRightArrow().getIconHeight() / 2));
                        }
                    }
                }
            };
            arrowPanel.addMouseListener(new MouseAdapter(){
                public void mousePressed(MouseEvent e) {
                	if (fMenu != null) {
                    	setHoverLocked(false);
                    	
						fMenu.setVisible(false);
                        fMenu = null;
                        
                        revalidate();
                    	repaint();
                    	
                        fHovered.add(PathComponentButton.this);
                    	
                		return;
                	}

                	// fPressed keeps the darker paint until mouseReleased clears it.
                	fPressed = true;
                	
                    revalidate();
                	repaint();
                	
                	if (!fEmpty)
                	{
	                	// The arrow zone is the rightmost strip, as wide as the down arrow icon
	                	// and as tall as the button. A press there opens the menu; a press
	                	// elsewhere only marks the button pressed.
	                	Rectangle arrowRect = new Rectangle(getWidth() - getDownArrow().getIconWidth(), 0, getDownArrow().getIconWidth(), getHeight());
	                	if (arrowRect.contains(e.getPoint())) {
	                		fMenu = new MJPopupMenu();
	                		// The menu is filled asynchronously from the list's children, sorted
	                		// by name without regard to case, and each item navigates to its
	                		// child. The child equal to fNextList is shown in bold.
	                		MenuUtils.createScrollingMenu(fMenu, 
	                				                      new ParameterRunnable<AsyncReceiver<DocumentList>>(){
	                				public void run(AsyncReceiver<DocumentList> argReceiver) {
	                					fList.getChildrenAsynchronously(argReceiver);
	                				}
	                			}, 
	                		                              new Comparator<DocumentList>(){
	                			public int compare(DocumentList o1, DocumentList o2) {
	                				return o1.getName().compareToIgnoreCase(o2.getName());
	                			}
	                		}, 
	                		                              new Converter<DocumentList, MJMenuItem>(){
	                			public MJMenuItem convert(DocumentList argIn) {
	                				MJMenuItem item = new MJMenuItem(argIn.getName(), argIn.getIcon());
	                				if (fNextList != null && argIn.equals(fNextList)) {
	                					item.setFont(item.getFont().deriveFont(Font.BOLD));
	                				}
	                				item.addActionListener(new AddressChanger(fContext, argIn));
	                				return item;
	                		}}, 0);
	                    	
	                    	// Recorded so getCurrentMenu returns this menu.
	                    	fCurrentMenu = fMenu;
	                    	
	                    	fMenu.setName("AddressSelectionMenu");
	                    	
	                    	setHoverLocked(true);
	                    	// The menu opens under the arrow strip, at the bottom of the active
	                    	// view.
	                    	fMenu.show(argComponent, getWidth() - getDownArrow().getIconWidth(), argComponent.getHeight());   
	                    	fMenu.addPopupMenuListener(new PopupMenuListener(){
	    						public void popupMenuCanceled(PopupMenuEvent e) {
	    						}

	    						public void popupMenuWillBecomeInvisible(final PopupMenuEvent e) {
	    							SwingUtilities.invokeLater(new Runnable(){
	    								public void run() {
	    			                		fMenu = null;
	    									setHoverLocked(false);
	    			                        revalidate();
	    	        		                repaint();
	    									fHovered.add(PathComponentButton.this);
	    								}
	    							});
	    						}

	    						public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
	    						}
	                    	});
	                	}
                	}
                }
                // Releasing navigates to this list if it has no children or the release point lies
                // outside the arrow strip; a release on the arrow leaves navigation to the menu.
                public void mouseReleased(MouseEvent e) {
                	fPressed = false;
                    revalidate();
                	repaint();
                	
                	if (fEmpty ||
                		!(new Rectangle(getWidth() - getDownArrow().getIconWidth(), 0, getDownArrow().getIconWidth(), getHeight()).contains(e.getPoint()))) {
                		fContext.setCurrent(fList);
                	}
                }
            });
            
            argComponent.add(arrowPanel);
    	}
    	
    	
    	/**
    	 * The inactive label pads its width by 6 and shows the possibly shortened display name; a
    	 * right arrow is added on the east when the list has children.
    	 */
    	protected void buildInactiveComponent(final MJPanel argContainer)
    	{
    		if (fLabel) {
	        	MJLabel label = new MJLabel(fList.getName()){
	        		public Dimension getPreferredSize() {
	        			return new Dimension((int)super.getPreferredSize().getWidth() + 6, (int)super.getPreferredSize().getHeight());
	        		}	
	        	};

	        	label.setText(getDisplayLabel());
	        	label.setHorizontalAlignment(MJLabel.CENTER);
	        	argContainer.add(label);
    		}
    		if (!fEmpty) {
    			MJLabel label = new MJLabel(getRightArrow());
    			label.setHorizontalAlignment(MJLabel.CENTER);
    			argContainer.add(label, BorderLayout.EAST);
    		}
    	}
    }
    
    /**
     * A left-arrow button whose menu lists the given list and each of its named ancestors, nearest
     * first, for jumping to segments that did not fit.
     */
    private class PathExtensionButton extends PopupButton
    {
    	private DocumentList fList;
    	private MJPopupMenu fMenu;
    	
    	PathExtensionButton(final DocumentList argList)
    	{
    		super();
    		setName("PathPrefixExtensionButton");
    		fList = argList;
    		init();
    	}
    	
    	protected void buildInactiveComponent(final MJPanel argContainer)
    	{
        	MJLabel label = new MJLabel(DocumentIcon.LEFT_ARROW.getIcon());
        	label.setHorizontalAlignment(MJLabel.CENTER);
        	argContainer.add(label);
    	}
    	
    	protected void buildActiveComponent(final MJPanel argComponent)
    	{
    		final MJPanel arrowPanel = new MJPanel(){
                public void paintComponent(final Graphics g) {
                    
                    final Graphics2D g2D = (Graphics2D)g;
                    
                    if (fMenu != null) {
                        Paint old = g2D.getPaint();
                        g2D.setPaint(new GradientPaint(0f, 0f, new Color(215, 225, 255), 0f, getHeight(), new Color(64, 179, 234)));
                        g2D.fill(new Rectangle2D.Double(0, 0, getWidth(), getHeight()));
                        g2D.setPaint(old);
                        g2D.setColor(Color.BLACK);

                        g2D.setColor(new Color(190, 190, 192));
                        g2D.drawLine(0, 0, 0, getHeight());
                        g2D.drawLine(getWidth() - 1,  0, getWidth() - 1, getHeight());
                        
                        DocumentIcon.LEFT_ARROW.getIcon().paintIcon(this, g, getWidth() / 2 - DocumentIcon.LEFT_ARROW.getIcon().getIconWidth() / 2, (getHeight() / 2 - DocumentIcon.LEFT_ARROW.getIcon().getIconHeight() / 2));
                    } else {

                        Paint old = g2D.getPaint();
                        g2D.setPaint(new GradientPaint(0f, 0f, new Color(243, 246, 255), 0f, getHeight(), new Color(181, 226, 247)));
                        g2D.fill(new Rectangle2D.Double(0, 0, getWidth(), getHeight()));
                        g2D.setPaint(old);
                        g2D.setColor(Color.BLACK);         
                        
                        g2D.setColor(new Color(190, 190, 192));
                        g2D.drawLine(0, 0, 0, getHeight());
                        g2D.drawLine(getWidth() - 1,  0, getWidth() - 1, getHeight());

                        DocumentIcon.LEFT_ARROW.getIcon().paintIcon(this, g, getWidth() / 2 - DocumentIcon.LEFT_ARROW.getIcon().getIconWidth() / 2, (getHeight() / 2 - DocumentIcon.LEFT_ARROW.getIcon().getIconHeight() / 2));
                    }
                }

            };
            arrowPanel.addMouseListener(new MouseAdapter(){
                public void mousePressed(MouseEvent e) {
            		if (fMenu != null) {
                    	setHoverLocked(false);
                    	
						fMenu.setVisible(false);
                        fMenu = null;
                        
                        revalidate();
                    	repaint();
                    	
                    	fHovered.add(PathExtensionButton.this);
                    	
            			return;
            		}

                	fMenu = new MJPopupMenu();
                	setHoverLocked(true);
                	
                	revalidate();
                	repaint();
                    
                    // Walks up to the root, skipping lists with empty names, so a nameless root
                    // gets no item.
                    DocumentList l = fList;
                    List<MJMenuItem> finalPath = new LinkedList<MJMenuItem>();
                    while (l != null) {
                    	if (l.getName().length() > 0) {
	                    	MJMenuItem item = new MJMenuItem(l.getName(), l.getIcon());
                            finalPath.add(item);
	                    	item.addActionListener(new AddressChanger(fContext, l));
                    	}
                        l = l.getParent();
                    }
                    MenuUtils.createScrollingMenu(fMenu, finalPath);
                	
                    
                    fCurrentMenu = fMenu;
                    
                	// The menu opens below the button at its left edge.
                	fMenu.show(argComponent, 0, argComponent.getHeight());   
                	fMenu.addPopupMenuListener(new PopupMenuListener(){
						public void popupMenuCanceled(PopupMenuEvent e) {
						}

						public void popupMenuWillBecomeInvisible(final PopupMenuEvent e) {
							SwingUtilities.invokeLater(new Runnable(){
								public void run() {
			                		fMenu = null;
									setHoverLocked(false);
			                        revalidate();
	        		            	repaint();
									fHovered.add(PathExtensionButton.this);
								}
							});
						}

						public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
						}
                	});
                	
                }
            });
            
            argComponent.add(arrowPanel);
    	}

    }

    /**
     * Menu item action that navigates the context to one fixed list; the child menus and the
     * ancestor menu both use it.
     */
    private static class AddressChanger implements ActionListener {

    	private final DocumentContext fContext;
    	private final DocumentList fChangeTo;
    	
    	AddressChanger(final DocumentContext argContext, final DocumentList argChangeTo)
    	{
    		fContext = argContext;
    		fChangeTo = argChangeTo;
    	}
    	
        public void actionPerformed(final ActionEvent e) {
        	fContext.setCurrent(fChangeTo);
        }

    }
    
    /**
     * Listeners go on every descendant, because the pointer is always over one of them rather than
     * the button itself. Enter, press and move pop the button up and exit collapses it. Motion
     * calls hover again, which restores a button that the timer or a closed menu had collapsed
     * while the pointer was still over it.
     */
    private void addHoverListener(final PopupButton argButton)
    {
        final MouseAdapter mouseListener = new MouseAdapter(){
        		public void mouseEntered(final MouseEvent e) {
        			hover(argButton);
        		}
        		public void mousePressed(final MouseEvent e) {
        			hover(argButton);
        		}
        		public void mouseExited(MouseEvent e) {
        			unhover(argButton);
        		}};
    	for (final Component component : argButton.getAllComponents())
    	{
        	component.addMouseListener(mouseListener);
    		component.addMouseMotionListener(new MouseMotionAdapter(){
	        		public void mouseMoved(final MouseEvent e) {
	        			hover(argButton);
	        		}
    		});
    	}
    }
    /**
     * Supplies the strings for the directory-change warning shown when Enter fails.
     */
    private static ResourceBundle sRes = ResourceBundle.getBundle("com.mathworks.mde.explorer.resources.RES_Explorer");
    
    /**
     * The text field's standard context menu with a separator and one extra item that opens a help
     * topic about address-bar navigation.
     */
    private class CustomContextMenu extends TextContextMenu {

        CustomContextMenu() {
            addSeparator();
            add(new MJAbstractAction(ExplorerResources.getString("csh.addressbar")){
                public void actionPerformed(ActionEvent e) {
                    MLHelpServices.cshDisplayTopic(Explorer.getInstance(),
                                                   MLHelpServices.getMapfileName("matlab", "matlab_env_csh"),
                                                   "matlab_env_filebrowser_navigation");
                }
            });
        }
        
        /**
         * Showing the menu takes focus from the field, so the flag keeps typing mode until the
         * events queued by show have run.
         */
        public void show(Component invoker, int x, int y) {
            fSuppressFocusLostReaction = true;
            super.show(invoker, x, y);
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    fSuppressFocusLostReaction = false;
                }
            });
        }
    }
    
    /**
     * The open history menu, or null. It is held on the bar rather than on a HistoryButton, so
     * every HistoryButton instance, including those made for measuring, reads the same value when
     * painting and handling presses.
     */
    private MJPopupMenu fHistoryMenu;
}
