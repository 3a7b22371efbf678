/*
 * Gives a toolbar button peer a Swing button and queues every property change onto the Event
 * Dispatch Thread. Each public final operation first calls a doPre hook on the caller's thread,
 * which logs through the parent toolbar and returns true. It then queues the matching do method
 * with HGUtils.invokeLater, so subclasses can veto a change by overriding the doPre hook or change
 * its effect by overriding the do method. initializePeer must have run before any queued work
 * touches fAbstractButton, because createToolbutton is the only place the button is made. Clicks
 * reach registered ToolbuttonListeners only between startFireCallback and stopFireCallback.
 */
package com.mathworks.hg.peer;

import com.mathworks.hg.peer.event.ToolbuttonEvent;
import com.mathworks.hg.peer.event.ToolbuttonListener;
import com.mathworks.hg.util.HGPeerQueueUser;
import com.mathworks.hg.util.HGPeerRunnable;
import com.mathworks.hg.util.HGUtils;
import com.mathworks.mwswing.MJToolBar;

import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.ImageIcon;

/**
 * <code>AbstractToolbuttonPeer</code> is the base class for toolbar button peers.
 *
 */

public abstract class AbstractToolbuttonPeer implements CallbackTrigger, HGPeerQueueUser {

    /*****************************************************************
     * The EDT Safety Threading Requirement:
     * Any initialization, setting and retrieving of a property after
     * the creation function has been called must be processed by
     * Swing/Event Dispatch Thread.
     *****************************************************************/

     AbstractButton fAbstractButton = null;

     /**
      * Set only by doAddToolbutton and cleared by doRemoveToolbutton. While it is null, logging is
      * skipped and separator requests are stored in fSeparatorInAdd instead of being applied.
      */
     ToolbarPeer fParentToolbar = null;
    
    // whether a separator is to be placed before the button once it is added to a toolbar
    boolean fSeparatorInAdd = false;
    /**
     * Separator component currently inserted in the toolbar just before the button, or null when
     * there is none.
     */
    MJToolBar.VisibleSeparator fSeparator = null;

    /**
     * Single adapter created lazily on the first startFireCallback and reused, so that
     * removeActionListener can find the same instance later.
     */
    AbstractToolListener fListener = null;
    
    // set such minimal width and height so that
    // all the toolbuttons have the width and height of icon graphics
    static Insets sMinimumToolInsets = new Insets(1,1,1,1);

    /*****************************************************************
     * Logging <code>ToolbuttonPeer</code> method event format.
     *****************************************************************/
    private static final int sFirstMethodIndex = 0;
    /**
     * Indices into sLogMessages, in the same order as the array, so index 0 gives
     * "addToolbartoolView" and index 10 gives "initializePeer".
     */
    protected static final int sAddToolbartoolView                      = 0 + sFirstMethodIndex;
    protected static final int sRemoveToolbartoolView                   = 1 + sFirstMethodIndex;
    protected static final int sSetToolbartoolCData                     = 2 + sFirstMethodIndex;
    protected static final int sSetToolbartoolEnable                    = 3 + sFirstMethodIndex;
    protected static final int sSetToolbartoolSeparator                 = 4 + sFirstMethodIndex;
    protected static final int sSetToolbartoolTooltip                   = 5 + sFirstMethodIndex;
    protected static final int sSetToolbartoolVisible                   = 6 + sFirstMethodIndex;
    protected static final int sStartFireCallback                       = 7 + sFirstMethodIndex;
    protected static final int sStopFireCallback                        = 8 + sFirstMethodIndex;

    protected static final int sCreateToolButton                        = 9 + sFirstMethodIndex;
    protected static final int sInitializePeer                          = 10 + sFirstMethodIndex;
    /**
     * Upper bound used both for validating description lookups and for the logging guard in
     * addLogMessage.
     */
    private static final int sLastMethodIndex                        = 10 + sFirstMethodIndex;

    private static final String [] sLogMessages = {
        "addToolbartoolView",
        "removeToolbartoolView",
        "setToolbartoolCData",
        "setToolbartoolEnable",
        "setToolbartoolSeparator",
        "setToolbartoolTooltip",
        "setToolbartoolVisible",
        "startFireCallback",
        "stopFireCallback",
        "createToolButton",
        "initializePeer"
    };
    /*****************************************************************
     * End of Logging <code>ToolbuttonPeer</code> method event format.
     *****************************************************************/

    protected abstract AbstractButton createToolbutton();

    /*****************************************************************
     * for implement HGPeerQueueUser
     *****************************************************************/
    public FigurePeer getUserParentFigure() {
        // Delegates to the toolbar, so a button that has not been added to a toolbar yet reports
        // no figure.
        return (fParentToolbar == null ? null : fParentToolbar.getUserParentFigure());
    }
    
    public int getUserLastMethodID() {
        // Reads the static bound of this class directly, so the valid range is always 0 to 10
        // here.
        return getLastMethodIndex();
    }

    public String getUserMethodDescription(int methodIndex) {
        // Returns null for an index outside 0 to 10; for example 7 gives "startFireCallback" and
        // 11 gives null.
        String result = null;
        if ((methodIndex >= sFirstMethodIndex) &&
            (methodIndex <= sLastMethodIndex)) {
            result = sLogMessages[methodIndex-sFirstMethodIndex];
        }
        return result;
    }

    protected static int getLastMethodIndex() {
        return sLastMethodIndex;
    }
    
    /*****************************************************************
     * Creates the button on the Event Dispatch Thread.
     *****************************************************************/
    
    protected final void initializePeer() {
        // Queues button creation instead of running it, so the button is made on the Event
        // Dispatch Thread as the threading rule above requires.
        HGUtils.invokeLater(new HGPeerRunnable(this,
                                               sCreateToolButton,
                                               2,
                                               false
                                               ) {
                                                   public void run() {
                                                       doInitializePeer();
                                                   }
                                               });
    }
    
    private void doInitializePeer() {
        // The subclass supplies the concrete button; every other do method dereferences
        // fAbstractButton and depends on this having run first.
        fAbstractButton = createToolbutton();
        fAbstractButton.setMargin(sMinimumToolInsets);
        // The button starts hidden and appears only after a queued setVisible(true).
        fAbstractButton.setVisible(false);
        fAbstractButton.setPreferredSize(ToolbarPeer.getPreferredToolButtonMinimumSize());
    }
    
    //**************************************************************** 
    // ToolbuttonEvent handling
    //****************************************************************
    
    protected void addToolbuttonClickedListener(){
        // Reuses the existing adapter so that a later removeToolbuttonClickedListener removes the
        // same object that was registered.
        if (fListener == null){
            fListener = new AbstractToolListener();
        }
	  // Needs fAbstractButton to exist, so it must run after doInitializePeer.
	  fAbstractButton.addActionListener(fListener);
    }
    
    protected void removeToolbuttonClickedListener(){
        // If the adapter was never created, callbacks were never started and there is nothing to
        // detach.
        if(fListener != null){
	      fAbstractButton.removeActionListener(fListener);
        }
    }

    /**
     * Copy-on-write list: add and remove install a fresh clone instead of editing in place, so a
     * fire loop that has already read the old reference keeps iterating an unchanged snapshot.
     */
    protected transient Vector ToolbuttonListeners;	

    public synchronized void removeToolbuttonListener(ToolbuttonListener l) {
        // Does nothing when the listener is absent, so removing an unknown listener leaves the
        // list reference untouched.
        if (ToolbuttonListeners != null && ToolbuttonListeners.contains(l)) {
            Vector v = (Vector) ToolbuttonListeners.clone();
            v.removeElement(l);
            ToolbuttonListeners = v;
        }
    }
	
    public synchronized void addToolbuttonListener(ToolbuttonListener l) {
        // The first add creates a list with room for two entries; later adds clone the current
        // list.
        Vector v = (ToolbuttonListeners == null)
	   				   ? new Vector(2)
					   : (Vector) ToolbuttonListeners.clone();
        // A listener that is already registered is ignored, so each listener is notified at most
        // once per click.
        if (!v.contains(l)) {
            v.addElement(l);
            ToolbuttonListeners = v;
        }
    }

    protected void fireToolbuttonClicked(ToolbuttonEvent e) {
        // Reads the field once so that iteration uses one snapshot even if another thread swaps in
        // a new list meanwhile.
        Vector listeners = ToolbuttonListeners;
        if (listeners != null) {
            int count = listeners.size();
            for (int i = 0; i < count; i++) {
                ((ToolbuttonListener) listeners.elementAt(i)).ToolbuttonClicked(e);
            }
        }
    }


    //****************************************************************
    // ToolbuttonEvent Listeners...
    //****************************************************************
 
    private class AbstractToolListener implements ActionListener{
        public void actionPerformed(ActionEvent e){
            // Wraps the clicked button as the event source and relays it to the
            // ToolbuttonListeners on the thread that delivered the action.
            ToolbuttonEvent evt = new ToolbuttonEvent((AbstractButton)(e.getSource()));
            fireToolbuttonClicked(evt);   
        }
    }

    //**************************************************************** 
    // CallbackTrigger implementation
    //****************************************************************
    public final void initializePeerProperty(final double[] pos, 
                                             final String[] allText, 
                                             final int[] cdata, 
                                             final int width, 
                                             final int height) {
        // Unlike the other operations, the default doPre hook and do method for this one do
        // nothing, so subclasses supply both the check and the work.
        if (doPreInitializePeerProperty(pos, allText, cdata, width, height)) {
            HGUtils.invokeLater(new HGPeerRunnable(this,
                                                   sInitializePeer
                                                   ) {
                                                       public void run() {
                                                           doInitializePeerProperty(pos, allText, cdata, width, height);
                                                       }
                                                   });
        }
    }
    
    public final void addToolbutton(final ToolbarPeer a_parentToolbar) {
        // The parent is recorded only inside the queued doAddToolbutton, so logs and separator
        // calls made before that job runs still see no parent.
        if (doPreAddToolbutton(a_parentToolbar)) {
            HGUtils.invokeLater(new HGPeerRunnable(this,
                                                   sAddToolbartoolView,
                                                   sAddToolbartoolView
                                                   ) {
                                                       public void run() {
                                                           doAddToolbutton(a_parentToolbar);
                                                       }
            });            
        }
    }

    public final void removeToolbutton(final ToolbarPeer a_parentToolbar) {
        // The toolbar argument is passed through, but doRemoveToolbutton detaches from the stored
        // fParentToolbar.
        if (doPreRemoveToolbutton(a_parentToolbar)) {
            HGUtils.invokeLater(new HGPeerRunnable(this,
                                                   sRemoveToolbartoolView,
                                                   sRemoveToolbartoolView
                                                   ) {
                                                       public void run() {
                                                           doRemoveToolbutton(a_parentToolbar);
                                                       }
            });
        }
    }

    public final void startFireCallback() {
        // Attaching the click adapter happens on the Event Dispatch Thread, so clicks queued
        // before this job runs are not relayed.
        if (doPreStartFireCallback()) {
            HGUtils.invokeLater(new HGPeerRunnable(this,
                                                   sStartFireCallback,
                                                   sStartFireCallback
                                                   ) {
                                                       public void run() {
                                                           doStartFireCallback();
                                                       }
            });
        }
    }
    
    public final void stopFireCallback() {
        // Detaches the click adapter on the Event Dispatch Thread; ToolbuttonListeners stay
        // registered and resume receiving clicks after a later startFireCallback.
        if (doPreStopFireCallback()) {
            HGUtils.invokeLater(new HGPeerRunnable(this,
                                                   sStopFireCallback,
                                                   sStartFireCallback
                                                   ) {
                                                       public void run() {
                                                           doStopFireCallback();
                                                       }
            });
        }
    }

    public final void setCData(final int[] cdata, final int width, final int height) {
        // The cdata array is captured by reference and read only when the queued job runs on the
        // Event Dispatch Thread.
        if (doPreSetCData(cdata, width, height)) {
            HGUtils.invokeLater(new HGPeerRunnable(this,
                                                   sSetToolbartoolCData
                                                   ) {
                                                       public void run() {
                                                           doSetCData(cdata, width, height);
                                                       }
            });
        }
    }

    public final void setEnable(final boolean isEnable) {
        if (doPreSetEnable(isEnable)) {
            HGUtils.invokeLater(new HGPeerRunnable(this,
                                                   sSetToolbartoolEnable
                                                   ) {
                                                       public void run() {
                                                           doSetEnable(isEnable);
                                                       }
            });
        }
    }

    public final void setSeparator(final boolean isSeparator) {
        // The flag is applied at once if the button is on a toolbar, or kept for the next add
        // otherwise.
        if (doPreSetSeparator(isSeparator)) {
            HGUtils.invokeLater(new HGPeerRunnable(this,
                                                   sSetToolbartoolSeparator
                                                   ) {
                                                       public void run() {
                                                           doSetSeparator(isSeparator);
                                                       }
            });
        }
    }

    public final void setTooltipString(final String tooltipString) {
        // Null and empty strings both end up clearing the tooltip in doSetTooltipString.
        if (doPreSetTooltipString(tooltipString)) {
            HGUtils.invokeLater(new HGPeerRunnable(this,
                                                   sSetToolbartoolTooltip
                                                   ) {
                                                       public void run() {
                                                           doSetTooltipString(tooltipString);
                                                       }
            });
        }
    }

    public final void setVisible(final boolean isVisible) {
        // The separator, if any, is shown or hidden together with the button.
        if (doPreSetVisible(isVisible)) {
            HGUtils.invokeLater(new HGPeerRunnable(this,
                                                   sSetToolbartoolVisible
                                                   ) {
                                                       public void run() {
                                                           doSetVisible(isVisible);
                                                       }
            });
        }
    }
    //****************************************************************
    // default implementation
    //****************************************************************
    protected boolean doPreInitializePeerProperty(double[] pos, 
                                                  String[] allText, 
                                                  int[] cdata, 
                                                  int width, 
                                                  int height) {
        // Default accepts every initialization request.
        return true;
    }
    protected void doInitializePeerProperty(double[] pos, 
                                            String[] allText, 
                                            int[] cdata, 
                                            int width, 
                                            int height){
    }

    protected boolean doPreAddToolbutton(ToolbarPeer a_parentToolbar) {
        // Logging happens here before fParentToolbar is assigned, so on a first add addLogMessage
        // sees a null parent and writes nothing.
        addLogMessage(sAddToolbartoolView);
        return true;
    }

    protected void doAddToolbutton(ToolbarPeer a_parentToolbar) {
        // Must be set before doSetSeparator below so that the stored separator request is applied
        // to this toolbar instead of being stored again.
        fParentToolbar = a_parentToolbar;
	  // Index -1 appends the button at the end of the toolbar.
	  fParentToolbar.getComponentPeer().add(fAbstractButton, 
					                    -1);
        // Replays the separator choice made while the button was detached.
        doSetSeparator(fSeparatorInAdd);
    }

    protected boolean doPreRemoveToolbutton(ToolbarPeer a_parentToolbar) {
        addLogMessage(sRemoveToolbartoolView);
        return true;
    }
    
    protected void doRemoveToolbutton(ToolbarPeer a_parentToolbar) {
        // Removal is a no-op when the button was never added or was already removed.
        if (fParentToolbar != null) {
	    fParentToolbar.getComponentPeer().remove(fAbstractButton);
	    if (null != fSeparator) {
	        fParentToolbar.getComponentPeer().remove(fSeparator);
	        fSeparator = null;
	        // Remembers that a separator was present, so adding the button back restores it. If
	        // there was no separator, fSeparatorInAdd keeps its previous value.
	        fSeparatorInAdd = true;
	    }
	    fParentToolbar = null;
	  }
    }
    
    protected boolean doPreStartFireCallback() {
        addLogMessage(sStartFireCallback);
        return true;
    }
    protected void doStartFireCallback(){
        // Runs on the Event Dispatch Thread via startFireCallback, so the listener is attached
        // there.
        addToolbuttonClickedListener();
    }

    protected boolean doPreStopFireCallback(){
        addLogMessage(sStopFireCallback);
        return true;
    }
    
    protected void doStopFireCallback(){
       removeToolbuttonClickedListener();
    }

    /**
     * Default logs the request and always lets the image update proceed.
     */
    protected boolean doPreSetCData(int[] cdata, 
            int width, 
            int height){
        addLogMessage(sSetToolbartoolCData);
        return true;
    }
    
    protected void doSetCData(int[] cdata, int width, int height){
      // A null array removes the icon without reading width or height.
      if( cdata == null ){
	    fAbstractButton.setIcon(null);
      }else{
	    // Width and height must both be positive or BufferedImage throws IllegalArgumentException.
	    BufferedImage img = new BufferedImage(width, 
				        height, 
				        BufferedImage.TYPE_INT_ARGB);
	    // Reads cdata row by row as packed ARGB ints with a scan size of width, so pixel (x, y)
	    // comes from cdata[y * width + x]; a 16 by 16 icon needs at least 256 entries, and a
	    // shorter array throws ArrayIndexOutOfBoundsException.
	    img.setRGB(0, 
		     0, 
		     width, 
		     height, 
		     cdata, 
		     0, 
		     width);
	    // The image is wrapped in a new icon on each call; no earlier image is reused.
	    fAbstractButton.setIcon(new ImageIcon(img));
      }
    }
    
    protected boolean doPreSetEnable(boolean isEnable) {
      addLogMessage(sSetToolbartoolEnable);
      return true;
    }
    
    protected void doSetEnable(boolean is_enable) {
      // Changes only the button; a separator keeps its state.
      fAbstractButton.setEnabled(is_enable);
    }

    protected boolean doPreSetSeparator(boolean isSeparator) {
      addLogMessage(sSetToolbartoolSeparator);
      return true;
    }
    
    protected void doSetSeparator(boolean is_separator) {
        // Without a parent there is no toolbar to edit, so the request is stored and replayed by
        // doAddToolbutton.
        if (fParentToolbar == null) {
            // isSeparator is applied when the button is added to the toolbar
            fSeparatorInAdd = is_separator;
	    } else {
            MJToolBar toolbarPeer = fParentToolbar.getComponentPeer();
            // getComponentIndex returns -1 when the button is not in this toolbar.
            int componentIndex = toolbarPeer.getComponentIndex(fAbstractButton);
            // A true request when a separator already exists changes nothing, so repeated calls
            // never stack separators.
            if (is_separator && (null == fSeparator)) {
                // add a new separator if the index is valid
                if (componentIndex > 0) {
                    // an invalid index will be indicated with -1
                    fSeparator = new MJToolBar.VisibleSeparator(toolbarPeer.getOrientation());
                    // Inserting at the button's own index places the separator just before it and
                    // shifts the button one slot right; for example, a button at index 3 moves to
                    // 4. A button at index 0 gets no separator.
                    toolbarPeer.add(fSeparator, componentIndex);
                }
            } else if (!is_separator && (null != fSeparator) && componentIndex > 0) {
                // remove old separator
                toolbarPeer.remove(fSeparator);
                // Clearing the reference lets a later true request insert a new separator.
                fSeparator = null;
            }
        }
    }

    protected  boolean  doPreSetTooltipString(String str){
      addLogMessage(sSetToolbartoolTooltip);
      return true;
    }
    protected void doSetTooltipString(String str){
        // An empty string is treated like null, so Swing removes the tooltip instead of showing an
        // empty one.
        if (null != str && str.length() > 0) {
	    fAbstractButton.setToolTipText(str);
        } else {
	    fAbstractButton.setToolTipText(null);
        }
    }

    protected  boolean  doPreSetVisible(boolean isVisible){
      addLogMessage(sSetToolbartoolVisible);
      return true;
    }
    protected void doSetVisible(boolean isVisible){
      // The separator follows the button's visibility, so hiding a button never leaves its
      // separator showing.
      fAbstractButton.setVisible(isVisible);
        if (null != fSeparator) {
            fSeparator.setVisible(isVisible);
        }
    }

    /*****************************************************************
     * Log a Peer event message through the parent toolbar.
     *
     * @param methodIndex the index of the occurred peer event.
     *****************************************************************/
    public void addLogMessage(int methodIndex) {
        // Logs only while attached to a toolbar and for indices no greater than 10; the message is
        // the runtime class name, a dot and the method description.
        if ((null != fParentToolbar) && (methodIndex <= getUserLastMethodID())) {
            fParentToolbar.addLogMessage(getClass().getName() + "." + getUserMethodDescription(methodIndex));
        }
    }
}
