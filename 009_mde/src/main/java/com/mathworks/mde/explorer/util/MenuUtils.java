/*
 * Builds popup menus that show their items as rows of a scrolling list instead of as menu
 * children, and builds "new file" actions from templates. Each scrolling variant wraps a PopupList
 * in a border-less MJScrollPane and adds that pane to the given MJPopupMenu. The list draws each
 * MJMenuItem's text, icon and font. Pressing Enter or clicking the selected row calls that item's
 * doClick and closes the menu. The asynchronous variant gathers items from an enumerator into a
 * shared list, rebuilds the list through a throttling RequestFilter, and stops loading once the
 * menu hides or is canceled. getNewFileOptions returns template actions that track file creation
 * as WorkMonitor tasks.
 */
package com.mathworks.mde.explorer.util;

import com.mathworks.api.explorer.NewFileTemplate;
import com.mathworks.mde.explorer.Explorer;
import com.mathworks.mde.explorer.ExplorerResources;
import com.mathworks.mde.explorer.ExplorerView;
import com.mathworks.mde.explorer.control.DocumentManager;
import com.mathworks.mde.explorer.model.Document;
import com.mathworks.mde.explorer.model.DocumentContext;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJList;
import com.mathworks.mwswing.MJMenuItem;
import com.mathworks.mwswing.MJOptionPane;
import com.mathworks.mwswing.MJPopupMenu;
import com.mathworks.mwswing.MJScrollPane;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.util.AsyncReceiver;
import com.mathworks.util.Converter;
import com.mathworks.util.Holder;
import com.mathworks.util.ParameterRunnable;
import com.mathworks.util.RequestFilter;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.KeyEventDispatcher;
import java.awt.KeyboardFocusManager;
import java.awt.event.ActionEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;
import javax.swing.ListSelectionModel;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

/**
 * This class defines static utility methods to assist with
 * Menus and MenuItems. 
 * 
 * Processes to access an object to use these methods:
 * 1) import com.mathworks.mde.explorer.util.MenuUtils;
 * 2) Use either of these method calls:
 *   MenuUtils.createScrollingMenu(MJPopupMenu, List<MJMenuItem>)
 *   MenuUtils.createScrollingMenu(MJPopupMenu, List<MJMenuItem>, int)  
 * into which you pass
 *   a) MJPopupMenu
 *   b) List of MJMenuItems
 *   c) Integer defining minimum menu width
 */

public final class MenuUtils
{
    /**
     * Holds only static helpers, so it is never instantiated.
     */
    private MenuUtils() {}
    
    /**
     * Create a scrolling menu containing a list of menu items.
     * @param argMenu The popup menu to populate.
     * @param argItems The list of menu items.
     */ 
    public static void createScrollingMenu(final MJPopupMenu argMenu, 
                                           final List<MJMenuItem> argItems) {
        // A minimum width of 0 disables the minimum, because PopupList.getPreferredSize only
        // applies a positive fWidth.
        createScrollingMenu(argMenu, argItems, 0);
    }

    /**
     * Create a scrolling menu containing a list of menu items.
     * @param argMenu The popup menu to populate.
     * @param argEnumerator Menu items enumerator.  'run()' will be invoked on this
     * object by MenuUtils to enumerate the menu items.
     * @param argSorter Comparator for sorting the enumerated menu items.
     * @param argConverter Converter for converting menu item source objects into MJMenuItems.
     * @param argMinimumWidth Minimum menu width in pixels.
     */
    public static <T> void createScrollingMenu(final MJPopupMenu argMenu, 
                                               final ParameterRunnable<AsyncReceiver<T>> argEnumerator,
                                               final Comparator<T> argSorter,
                                               final Converter<T, MJMenuItem> argConverter,
                                               final int argMinimumWidth) {
        // Shared stop flag. It is set by the popup listener below when the menu hides or is
        // canceled, and it is read by both the update runnable and the receiver.
        final Holder<Boolean> terminator = new Holder<Boolean>();
        terminator.set(Boolean.FALSE);
        
        final PopupList list = new PopupList(argMenu, argMinimumWidth);
        final MJScrollPane pane = new MJScrollPane(list);
        pane.setBorder(null);
        
        // Raw enumerated items, guarded by synchronizing on this list itself because receive adds
        // to it while the update sorts and reads it.
        final List<T> data = new Vector<T>();
        // Cache of converted menu items keyed by source object, so each object is converted at
        // most once across repeated updates. Objects equal by equals and hashCode share one
        // MJMenuItem, and the map is only touched inside synchronized(data).
        final Map<T, MJMenuItem> items = new HashMap<T, MJMenuItem>();
    
        // This request filter throttles the frequency at which we update the list.
    	final RequestFilter update = new RequestFilter(new Runnable(){
            public void run() {
                // The filtered request may run off the event thread, so the rebuild is posted onto
                // it, since Swing components are changed there.
                MJUtilities.runOnEventDispatchThread(new Runnable(){
                    public void run() {
                        // Once the menu has closed, any pending update does nothing.
                        if(terminator.get())
                            return;
                        List<MJMenuItem> newItemList = new Vector<MJMenuItem>();        	    
                        synchronized(data) {            	    
                            // Sorting the whole list each time keeps rows ordered no matter in
                            // which order items arrive.
                            Collections.sort(data, argSorter);
                            for(T item : data) {
                                if(items.get(item) == null)
                                    items.put(item, argConverter.convert(item));
                                newItemList.add(items.get(item));
                            }
                        }
                	    // The menu has no knowledge of the scroll bar size, so we must
                	    // account for it to get the preferred menu size.
        	        int iPrevious = list.getSelectedIndex();
        	        // setListData clears the selection, which is why the index was read first and
        	        // is restored at the end.
        	        list.setListData(newItemList.toArray()); 	    
                	    // At most 10 rows are visible: 3 items give a 3-row viewport, and 40 give
                	    // 10 rows that scroll.
                	    list.setVisibleRowCount(Math.min(10, newItemList.size()));	    
            	        Dimension preferredViewport = list.getPreferredScrollableViewportSize();
        	        // Popup width is the list's preferred width, capped and floored by PopupList,
        	        // plus two scroll-bar widths, and never below 100. For example, a 150-pixel
        	        // list with a 15-pixel bar gives 180. Height is the viewport height plus the
        	        // menu border's top and bottom insets.
        	        double scrollBarWidth = 2*pane.getVerticalScrollBar().getPreferredSize().getWidth();
                	    double borderHeight = argMenu.getBorder().getBorderInsets(argMenu).top +
        	                                  argMenu.getBorder().getBorderInsets(argMenu).bottom;              
        	        preferredViewport.setSize( (int)Math.max( 100, list.getPreferredSize().getWidth() + scrollBarWidth ),
                	                           (int)( preferredViewport.getHeight() + borderHeight ) );
        	        // Setting the popup size directly, then invalidating and repainting, lets an
        	        // already visible menu grow as items arrive.
        	        argMenu.setPopupSize(preferredViewport);
            	    argMenu.invalidate();
        	        argMenu.repaint();
        	        // The old index is kept only if the new list still has that many rows;
        	        // otherwise no row is selected.
        	        if(iPrevious >=0 && iPrevious < newItemList.size())
        	            list.setSelectedIndex(iPrevious);  	    
                    }    		
                });
            }
    	}, 25);    	
    
    	// The "terminator" - Used to kill any further data loading when the popup menu is canceled.
    	argMenu.addPopupMenuListener(new PopupMenuListener() {
            public void popupMenuWillBecomeVisible(PopupMenuEvent e) {/* Unused */}
            public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {terminator.set(Boolean.TRUE); }
            public void popupMenuCanceled(PopupMenuEvent e) {terminator.set(Boolean.TRUE);}
    	});
    
    	// The enumerator pushes each item through this receiver. receive returns false once the
    	// menu has closed, which is the signal to stop loading. finished requests one last update
    	// so the final items are shown even if no further adds follow.
    	argEnumerator.run(new AsyncReceiver<T>() {
            public boolean receive(T argItem) {
                synchronized(data) {
                    data.add(argItem);
                }
                update.request();
                return !terminator.get();
            }
            public void finished() {
                update.request();
            }
    	});
    
    	// The popup stays at zero size until the first update computes a real one.
    	argMenu.setPopupSize(0, 0);
    	argMenu.add(pane);
    }

    /**
     * Create a scrolling menu containing a list of menu items.
     * @param argMenu The popup menu to populate.
     * @param argItems The list of menu items.
     * @param argMinimumWidth Minimum menu width in pixels.
     */ 
    public static void createScrollingMenu(final MJPopupMenu argMenu, 
                                           final List<MJMenuItem> argItems,
                                           final int argMinimumWidth) {
        // Unlike the asynchronous variant, the items are fixed, so the popup takes the pane's
        // preferred size instead of an explicit popup size.
        PopupList list = new PopupList(argMenu, argMinimumWidth);
        list.setListData(argItems.toArray());
        list.setVisibleRowCount(Math.min(10, argItems.size()));
        MJScrollPane pane = new MJScrollPane(list);
        
        // An empty menu still takes the list's minimum preferred size.
        if( argItems.size() == 0 )
            pane.setPreferredSize(list.getPreferredSize());
        
        pane.setBorder(null);
        argMenu.add(pane);
    }   

    /**
     * Returns one action per template from DocumentManager.getNewFileTemplates, in that order,
     * each named after its template. Performing an action starts a WorkMonitor task that asks for
     * the wait cursor, then creates a file from the template in argContext.getCurrent(). The
     * success callback clears a filtering search if needed and starts renaming the new document.
     */
    public static List<Action> getNewFileOptions(final DocumentContext argContext,
                                                 final ExplorerView argView) {
        List<Action> menuItems = new Vector<Action>();
        for (final NewFileTemplate template : DocumentManager.getNewFileTemplates()) {
            Action newAction = new MJAbstractAction(template.getName()) {
                public void actionPerformed(ActionEvent e) {
                    WorkMonitor.Task newFileTask = argView.getWorkMonitor().startTask(
                            MessageFormat.format(ExplorerResources.getString("progress.newfile"), template.getName()), true);
                    DocumentManager.createNewFile(template, argContext.getCurrent(),
                            new ParameterRunnable<Document>() {
                                public void run(Document d) {
                                    newFileTask.finished();
                                    // A new document that the table's grouping filter rejects
                                    // would not be shown, so the search is cleared before the
                                    // rename starts.
                                    if (!argView.getTable().getGroupingModel().getFilter().accept(d)) {
                                        Explorer.getInstance().clearSearch();
                                    }
                                    argView.renameNewFile(d, template);
                                }
                            }, 
                            new ParameterRunnable<IOException>() {
                                public void run(IOException exception) {
                                    // Both callbacks end the task before doing anything else, so
                                    // the busy state and wait cursor clear whether or not creation
                                    // succeeded.
                                    newFileTask.finished();
                                    MJOptionPane.showMessageDialog(Explorer.getInstance(),
                                            sRes.getString("newfile.error"),
                                            sRes.getString("newfile.error.title"),
                                            MJOptionPane.ERROR_MESSAGE);
                                }
                            });
                }
            };
            menuItems.add(newAction);    			
        }
        
        return menuItems;	
    }

    /**
     * Fires the selected row's MJMenuItem as if it were clicked, then hides and disposes the menu.
     * With no selection, for example after the pointer left the list and cleared it, nothing
     * happens and the menu stays open.
     */
    private static void runScrollingMenuChoice(final MJPopupMenu argMenu, 
                                               final MJList list) {
        MJMenuItem selectedMenuItem = (MJMenuItem) list.getSelectedValue();
        if ( selectedMenuItem != null ) {
            selectedMenuItem.doClick();
            argMenu.setVisible(false);
            argMenu.dispose();
        }
    }
    
    /**
     * List that acts like a menu. Hovering selects the row under the pointer and leaving clears
     * it. While the menu is visible, a global dispatcher sends every key event to this list.
     */
    private static class PopupList extends MJList
    {
    	/**
    	 * Minimum preferred width in pixels; a value of 0 or less means no minimum.
    	 */
    	private final int fWidth;
        
        PopupList(final MJPopupMenu argMenu, final int argMinimumWidth) {
            fWidth = argMinimumWidth;
            setName("ScrollingMenuItemList"); //$NON-NLS-1$
            // Only one row can be selected, since a choice fires exactly one item.
            getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
            addKeyListener(new KeyAdapter() {
                public void keyPressed(final KeyEvent e) {
                    if(e.getKeyCode() == KeyEvent.VK_ENTER) {
                        runScrollingMenuChoice(argMenu, PopupList.this);
                    }
                }
            });
            addMouseListener(new MouseAdapter() {
                public void mouseClicked(final MouseEvent e) {
                    runScrollingMenuChoice(argMenu, PopupList.this);
                }
                public void mouseExited(final MouseEvent e) {
                    setSelectedIndex(-1);
                }
            });
            addMouseMotionListener(new MouseMotionAdapter() {
                public void mouseMoved(final MouseEvent e) {
                    // Linear scan of row bounds. A point that falls in no row, such as below the
                    // last one, clears the selection.
                    for (int i = 0; i < getModel().getSize(); i++) {
                        if (getCellBounds(i, i).contains(e.getPoint())) {
                            setSelectedIndex(i);
                            return;
                        }
                    }
                    setSelectedIndex(-1);
                }
            });
            // Draws each row from its MJMenuItem's text, icon and font, not from the item
            // component itself. Every list value must therefore be an MJMenuItem, or the cast
            // throws ClassCastException.
            setCellRenderer(new DefaultListCellRenderer() {
                public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
                    MJMenuItem item = (MJMenuItem) value;
                    setText(item.getText());
                    setIcon(item.getIcon());
                    setFont(item.getFont());
                    setIconTextGap(6);
                    setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
                    if (isSelected) {
                        setBackground(list.getSelectionBackground());
                        setForeground(list.getSelectionForeground());
                    } else {
                        setBackground(list.getBackground());
                        setForeground(list.getForeground());
                    }
                    setEnabled(list.isEnabled());
                    setOpaque(true);
                    return this;
                }
            });

            // Re-targets each key event to this list and returns true, which tells the focus
            // manager the event is handled. Keys typed while the menu shows therefore go to the
            // list and nowhere else.
            final KeyEventDispatcher keyDispatcher = new KeyEventDispatcher() {
                public boolean dispatchKeyEvent(KeyEvent e) {
                    processKeyEvent(new KeyEvent(PopupList.this, e.getID(), e.getWhen(), e.getModifiers(), e.getKeyCode(), e.getKeyChar()));
                    return true;
                }
            };
            argMenu.addPopupMenuListener(new PopupMenuListener() {
                public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
                	KeyboardFocusManager current = KeyboardFocusManager.getCurrentKeyboardFocusManager();
                    // Removing before adding keeps at most one registration if the menu is shown
                    // again without hiding in between.
                    current.removeKeyEventDispatcher(keyDispatcher);
                	current.addKeyEventDispatcher(keyDispatcher);
                }
                public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
                	KeyboardFocusManager current = KeyboardFocusManager.getCurrentKeyboardFocusManager();
                    current.removeKeyEventDispatcher(keyDispatcher);
                }
                public void popupMenuCanceled(PopupMenuEvent e) {}
            });
        }
        
        /**
         * Widened to public; it only delegates to the superclass.
         */
        public void processKeyEvent(final KeyEvent e) {
            super.processKeyEvent(e);
        }

        /**
         * Caps width at 700, raises it to fWidth when fWidth is positive, and keeps height at
         * least 20. With fWidth 300, an empty list with natural size 250x0 reports 300x20. A
         * 900-wide list reports 700 unless fWidth is larger.
         */
        public Dimension getPreferredSize() {
        	int iWidth = (int)super.getPreferredSize().getWidth();
        	if(iWidth > 700)
        	    iWidth = 700;
        	if(fWidth > 0 && iWidth < fWidth) {
        	    iWidth = fWidth;
            }
        	int iHeight = (int)super.getPreferredSize().getHeight();
        	if(iHeight < 20) {
        	    iHeight = 20;
            }
            return new Dimension(iWidth, iHeight);
        }
    }

    /**
     * Bundle for the new-file error dialog's message and title.
     */
    private static ResourceBundle sRes = ResourceBundle.getBundle("com.mathworks.mde.explorer.resources.RES_Explorer"); //$NON-NLS-1$
}
