/*
 * Wraps a Swing component as a figure control, and keeps all component work on the event dispatch
 * thread. Each public setter is final and works in two steps. First a doPre hook runs on the
 * calling thread to log the call and record the requested state, and it returns whether any work
 * should be queued. If it does, the matching do hook is queued through HGUtils.invokeLater and
 * changes the component later. Subclasses build the component and may override hooks that do
 * nothing here, such as string, value, alignment and image data. The parent figure is held once
 * addControl has run, and it receives logging, right-button mouse events and motion events.
 */
package com.mathworks.hg.peer;

import com.mathworks.hg.UicontrolPeer;
import com.mathworks.hg.peer.event.UicontrolEvent;
import com.mathworks.hg.peer.event.UicontrolKeyListener;
import com.mathworks.hg.peer.event.UicontrolListener;
import com.mathworks.hg.peer.event.UicontrolUserEvent;
import com.mathworks.hg.peer.event.UicontrolUserListener;
import com.mathworks.hg.types.HGRectangle;
import com.mathworks.hg.util.HGPeerQueueUser;
import com.mathworks.hg.util.HGPeerRunnable;
import com.mathworks.hg.util.HGUtils;
import com.mathworks.util.PlatformInfo;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.KeyboardFocusManager;
import java.awt.Panel;
import java.awt.Toolkit;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.util.EventListener;
import java.util.StringTokenizer;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.ToolTipManager;
import javax.swing.event.EventListenerList;

/**
 * The method-index constants below double as log identifiers. They must stay in the same order as
 * sLogMessages, because getUserMethodDescription finds a name by subtracting sFirstMethodIndex
 * from the index.
 */
public abstract class AbstractUicontrolPeer implements UicontrolPeer, CallbackTrigger, HGPeerQueueUser {
	// the Swing component of the control
	JComponent fComponent;
	// the Panel in which the control is set
	Container fParentPanel = null;
	// the control type
	int fType = -1;
	// the Figure in which the control is set
	FigurePeer fParentFigure = null;
	// control location and dimension in Figure Resource
	protected double fX = 0;
	/**
	 * fX, fY, fW and fH are written by doPreSetPosition on every call. doAddControl replays them,
	 * so a position given before the control has a panel still takes effect.
	 */
	protected double fY = 0;
	protected double fW = 0;
	protected double fH = 0;

	/**
	 * Written by doPreSetEnable. Zero means disabled and any other value means enabled, matching
	 * doSetEnable.
	 */
	protected int fEnable = 1;

	// fonts
	protected Font fRenderingFont;
	/**
	 * The font exactly as converted from the request. fRenderingFont is derived from it by
	 * deriveFont, and it is also the font used for unicode translation.
	 */
	protected Font fRequestedFont;
	/**
	 * Kept so doSetFont can apply the strings again after a font change.
	 */
	protected String[] fRequestedStrings;

	// key listener
	AbstractUicontrolKeyListener fKeyListener = null;

	// Transfers focus from the axis canvas to the control
	FocusListener fCanvasFocusListener = null;

	// Shared ToolTip Manager
	private static ToolTipManager sTooltipManager = null;

	// Hold first method index
	private static final int sFirstMethodIndex = 0;

	// List of different control calls so that these can be matched
	// with the debugging log.
	protected static final int sAddControlView = sFirstMethodIndex+0;
	protected static final int sRemoveControlView = sFirstMethodIndex+1;
	protected static final int sSetControlBackgroundColor = sFirstMethodIndex+2;
	protected static final int sSetControlForegroundColor = sFirstMethodIndex+3;
	protected static final int sSetControlCData =  sFirstMethodIndex+4;
	protected static final int sSetControlEnable = sFirstMethodIndex+5;
	protected static final int sSetControlFont = sFirstMethodIndex+6;
	protected static final int sSetControlPosition = sFirstMethodIndex+7;
	protected static final int sSetControlString = sFirstMethodIndex+8;
	protected static final int sSetControlTextAlign = sFirstMethodIndex+9;
	protected static final int sSetControlTooltip = sFirstMethodIndex+10;
	protected static final int sSetControlValueMaxMin =  sFirstMethodIndex+11;
	protected static final int sSetControlVisible = sFirstMethodIndex+12;
	protected static final int sGetControlExtent =  sFirstMethodIndex+13;
	protected static final int sGetControlValue = sFirstMethodIndex+14;
	protected static final int sGetControlString =  sFirstMethodIndex+15;
	protected static final int sGetControlSelectionType = sFirstMethodIndex+16;
	protected static final int sStartFireCallback = sFirstMethodIndex+17;
	protected static final int sStopFireCallback = sFirstMethodIndex+18;
	protected static final int sCreateControlPeer = sFirstMethodIndex+19;
	protected static final int sRequestFocus = sFirstMethodIndex+20;
	protected static final int sInitializePeer = sFirstMethodIndex+21;

	// Keep tract of last method index
	private static final int sLastMethodIndex = sInitializePeer;

	// List of strings corresponding to log messages
	private static final String[] sLogMessages = new String []{"addControl","removeControl","setControlBackgroundColor",
			"setControlForegroundColor","setControlCData","setControlEnable",
			"setControlFont","setControlPosition","setControlString",
			"setControlTextAlign","setControlTooltip","setControlValueMaxMin",
			"setControlVisible","getControlExtent","getControlValue",
			"getControlString","getControlSelectionType","startFireCallback",
			"stopFireCallback","createControlPeer","requestFocus",
			"initializeControlPeer"};


	// List of user defined listeners
	private EventListenerList listenerList = new EventListenerList();
   // Class declarations which are used for different listeners

	static Class uicontrolListenerClass;
	/**
	 * These Class objects are resolved lazily by classForName the first time one of their listener
	 * methods runs. They serve as keys that separate the three listener kinds in listenerList.
	 */
	static Class uicontrolUserListenerClass;
	static Class uicontrolKeyListenerClass;

	/**
	 * The component does not exist yet when the constructor returns. Creation is queued on the
	 * event thread, and until it runs both fComponent and getComponentPeer() are null.
	 */
	public AbstractUicontrolPeer() {
		HGUtils.invokeLater(new HGPeerRunnable(this, sCreateControlPeer, sSetControlPosition) {
			public void run() {
				doCreateUicontrolPeer();
			}
		});
	}

	// Action for performing the creation of the control peer.  Meant to
	// be executed on the event dispatch thread.
	protected void doCreateUicontrolPeer() {
		// The component starts hidden and is shown only when doSetVisible runs. The mouse listener
		// is attached at this point, while callback and key listeners wait for startFireCallback.
		createComponent();
		getComponentPeer().setVisible(false);
		addUicontrolButtondownListener();
	}

	/**
	 * Does nothing here beyond returning true. Subclasses that accept a slider step override this
	 * pair, which is reached only through property initialization.
	 */
	protected boolean doPreSetSliderStep(final double[] step) {
	  return true;
	}

	protected void doSetSliderStep(final double[] step) {
	}

	/**
	 * Has the same role as the slider-step hooks, but for the top index of a list. The
	 * initialization path calls it and ignores the result.
	 */
	protected boolean doPreSetListboxTop(final int top) {
	  return true;
	}

	protected void doSetListboxTop(final int top) {
	}

	/**
	 * The result is handed to each queued HGPeerRunnable built with the coalescing form. A
	 * subclass can return false so that every queued setter keeps its own entry.
	 */
	protected boolean doIsObjectMethodCoalescable() {
		return true;
	}
	
	/**
	 * Applies a whole bundle of properties in one event-thread task. The packed numb and strs
	 * layout is read by doPreInitializePeerProperty and again by doInitializePeerProperty, so both
	 * must read it the same way.
	 */
	public final void initializePeerProperty(final double numb[], 
			final String[] strs, 
			final int cdata[], 
			final int cols, 
			final int rows) {
		if (doPreInitializePeerProperty(numb, strs, cdata, cols, rows)) {
		 	HGUtils.invokeLater(new HGPeerRunnable(this, sInitializePeer, 6, doIsObjectMethodCoalescable()) {
				 public void run() {
					 // Initialize property
					 doInitializePeerProperty(numb,strs,cdata,cols,rows);
				 }
			 });
		}
	}
	
	// Provide support to logger debugging
	public FigurePeer getUserParentFigure(){
		// Returns null before addControl and again after removeControl.
		return fParentFigure;
	} // getUserParentFigure

   public int getUserLastMethodID(){
        return getLastMethodIndex();
    }
	/**
	 * Gives the log name for a method index, or null when the index is out of range. For example,
	 * index 7 gives sLogMessages[7], which is "setControlPosition".
	 */
	public String getUserMethodDescription(int messageID){
		String msg = null;
		if (messageID >= sFirstMethodIndex && messageID <= sLastMethodIndex){
			msg = sLogMessages[messageID-sFirstMethodIndex];
		}
		return msg;
    } // getMethodDescription
   	// Method to provide access to last method index
	protected static int getLastMethodIndex(){
    	// Equal to sInitializePeer. addLogMessage(int) uses it as the upper bound, so raising it
    	// means also adding a message to sLogMessages.
    	return sLastMethodIndex;
	} // getLastMethodIndex

    // handles the concrete kind of peer
	protected abstract void createComponent();
    protected abstract void addUicontrolActionListeners();
    protected abstract void removeUicontrolActionListeners();

	// add button listener
	protected void addUicontrolButtondownListener(){
		// One object handles both mouse and motion events, so a single instance is added for both.
		final AbstractUicontrolButtondownListener l = new AbstractUicontrolButtondownListener(this);
		fComponent.addMouseListener(l);
		fComponent.addMouseMotionListener(l);
	}

	protected void addUicontrolKeyListeners() {
		// The key listener is built once and reused, so removeUicontrolKeyListeners removes the
		// very instance that was added.
		if (null == fKeyListener) {
			fKeyListener = new AbstractUicontrolKeyListener(this);
		}
		fComponent.addKeyListener(fKeyListener);
	}

	protected void removeUicontrolKeyListeners() {
		// Before any add, fKeyListener is null and there is nothing to remove.
		if( null != fKeyListener ){
			fComponent.removeKeyListener(fKeyListener);
		}
	}
	
	public JComponent getComponentPeer(){
		return fComponent;
	}

	public int getType(){
		return fType;
	}

	public synchronized void removeUicontrolListener(UicontrolListener l) {
		// The listener class is resolved and cached the first time it is needed. A missing class
		// ends as NoClassDefFoundError from classForName.
		listenerList.remove(uicontrolListenerClass == null ?
				 (uicontrolListenerClass = classForName("com.mathworks.hg.peer.event.UicontrolListener")) : uicontrolListenerClass
				 , l);
	}
	public synchronized void addUicontrolListener(UicontrolListener l) {
		listenerList.add(uicontrolListenerClass == null ?
				 (uicontrolListenerClass = classForName("com.mathworks.hg.peer.event.UicontrolListener")) : uicontrolListenerClass
				 , l);
	}
	/**
	 * Not synchronized, unlike add and remove. It goes through EventListenerList.getListeners,
	 * which returns an array, so listeners added or removed during dispatch do not change the loop
	 * already running.
	 */
	protected void fireUicontrolAction(UicontrolEvent e) {
		EventListener [] listeners = listenerList.getListeners(uicontrolListenerClass == null ?
				 (uicontrolListenerClass = classForName("com.mathworks.hg.peer.event.UicontrolListener")) : uicontrolListenerClass
				 );
		for ( int i = 0; i < listeners.length; i++) {
			((UicontrolListener)listeners[i]).UicontrolAction(e);
		}
	}

	public synchronized void removeUicontrolUserListener(UicontrolUserListener l) {
		listenerList.remove(uicontrolUserListenerClass == null ?
				 (uicontrolUserListenerClass = classForName("com.mathworks.hg.peer.event.UicontrolUserListener")) : uicontrolUserListenerClass
				 , l);
	}
	public synchronized void addUicontrolUserListener(UicontrolUserListener l) {
		listenerList.add(uicontrolUserListenerClass == null ?
				 (uicontrolUserListenerClass = classForName("com.mathworks.hg.peer.event.UicontrolUserListener")) : uicontrolUserListenerClass
				 , l);
	}
	/**
	 * Nothing in this class calls it, and subclasses raise user events through it. It delivers to
	 * the listeners in array order.
	 */
	protected void fireUicontrolUserAction(UicontrolUserEvent e) {
		EventListener [] listeners = listenerList.getListeners(uicontrolUserListenerClass == null ?
				 (uicontrolUserListenerClass = classForName("com.mathworks.hg.peer.event.UicontrolUserListener")) : uicontrolUserListenerClass
				 );
		for ( int i = 0; i < listeners.length; i++) {
			((UicontrolUserListener)listeners[i]).UicontrolUserAction(e);
		}
	}

	public synchronized void removeUicontrolKeyListener(UicontrolKeyListener l) {
		listenerList.remove(uicontrolKeyListenerClass == null ?
				 (uicontrolKeyListenerClass = classForName("com.mathworks.hg.peer.event.UicontrolKeyListener")) : uicontrolKeyListenerClass
				 , l);
	}

	public synchronized void addUicontrolKeyListener(UicontrolKeyListener l) {
		listenerList.add(uicontrolKeyListenerClass == null ?
				 (uicontrolKeyListenerClass = classForName("com.mathworks.hg.peer.event.UicontrolKeyListener")) : uicontrolKeyListenerClass
				 , l);
	}

	/**
	 * AbstractUicontrolKeyListener calls this for both key presses and key releases. Listeners
	 * therefore get two events per keystroke and must check the event ID to tell them apart.
	 */
	protected void fireUicontrolKey(KeyEvent e) {
		EventListener [] listeners = listenerList.getListeners(uicontrolKeyListenerClass == null ?
				 (uicontrolKeyListenerClass = classForName("com.mathworks.hg.peer.event.UicontrolKeyListener")) : uicontrolKeyListenerClass
				 );
		for ( int i = 0; i < listeners.length; i++) {
			((UicontrolKeyListener)listeners[i]).UicontrolKey(e);
		}
	}

	/**
	 * Callbacks are switched on by adding the subclass action listeners and the key listener on
	 * the event thread.
	 */
	public final void startFireCallback(){
		if (doPreStartFireCallback()) {
			HGUtils.invokeLater(new HGPeerRunnable(this, sStartFireCallback, sSetControlPosition) {
				public void run() {
					// call peer-specific method
					doStartFireCallback();
				}
			});
		}
	}

	/**
	 * Reverses startFireCallback by removing the action listeners and the key listener once the
	 * queued task runs.
	 */
	public final void stopFireCallback() {
		if (doPreStopFireCallback()) {
			HGUtils.invokeLater(new HGPeerRunnable(this, sStopFireCallback, sSetControlPosition) {
				public void run() {
					doStopFireCallback();
				}
			});
		}
	}

	/**
	 * doPreAddControl stores the figure at once on the calling thread, so logging and mouse
	 * delegation can reach it before the panel exists.
	 */
	public final void addControl(final FigurePeer aCanvasPeer, final int stackPosition) {
		if (doPreAddControl(aCanvasPeer, stackPosition)) {
			HGUtils.invokeLater(new HGPeerRunnable(this, sAddControlView, sAddControlView) {
				public void run() {
					doAddControl(aCanvasPeer, stackPosition);
				}
			});
		}
	}

	/**
	 * The method index is passed in both positions, as in addControl, and unlike the other setters
	 * this uses no coalescing flag.
	 */
	public final void removeControl() {
		if (doPreRemoveControl()) {
			HGUtils.invokeLater(new HGPeerRunnable(this, sRemoveControlView, sRemoveControlView) {
				public void run() {
					doRemoveControl();
				}
			});
		}
	}

	/**
	 * Not final, unlike the other public entry points. The global focus owner is cleared at once
	 * in doPreRequestFocus, before the real request runs on the event thread.
	 */
	public void requestFocus() {
		if( doPreRequestFocus() ){
			HGUtils.invokeLater(new HGPeerRunnable(this, sRequestFocus, 6, doIsObjectMethodCoalescable()) {
				public void run() {
					// Call peer-specific method
					doRequestFocus();
				}
			});
		}
	}

	protected boolean doPreRequestFocus(){
		addLogMessage(sRequestFocus);
		// Lose global focus from any component
		KeyboardFocusManager keyboardFocusManager = KeyboardFocusManager.getCurrentKeyboardFocusManager();
		// Runs on the calling thread, so whatever owns focus loses it even before the queued
		// doRequestFocus runs.
		keyboardFocusManager.clearGlobalFocusOwner();
		return true;
	}

	protected void doRequestFocus(){
		addLogMessage(1024,"Uicontrol: Request Focus");
		// Set focus to the Uicontrol  -- need listener at a lower level
		// (ie Canvas) to insure only 1 focus is set.
		if (null == fCanvasFocusListener) {
			// The listener is built once and kept. When the axis canvas gains focus it sends focus
			// to the control, and it takes itself off the canvas once the canvas loses focus.
			fCanvasFocusListener = new FocusListener() {

				public void focusGained(FocusEvent event) {
						addLogMessage(1024, "Transfer focus from Axis Canvas to Uicontrol.");
						fComponent.requestFocus();
				} // focusGained

				public void focusLost(FocusEvent event) {
					// Stop transferring focus once the canvas loses it
					if (null != fParentFigure) {
						addLogMessage(1024,"Remove focus listener from Canvas.");
						fParentFigure.getAxisCanvas().removeFocusListener(fCanvasFocusListener);
					}
				}
			}; // fCanvasFocusListener
		}
		addLogMessage(1024, "Add FocusListener to Canvas to transfer forcus to Uicontrol.");
		if (null != fParentFigure){
			// The listener is removed before it is added, so repeated focus requests never leave
			// the same listener on the canvas twice.
			fParentFigure.getAxisCanvas().removeFocusListener(fCanvasFocusListener);
			fParentFigure.getAxisCanvas().addFocusListener(fCanvasFocusListener);
		}
		fComponent.requestFocus();
	}
	// Global PEER Library methods
	// setControlString
	public final void setControlString(final String[] aNames) {
		// doPreSetString here stores the strings and returns false, so the base class never queues
		// doSetString from this path. Subclasses must override it to get strings onto the
		// component.
		if (doPreSetString(aNames)) {
			HGUtils.invokeLater(new HGPeerRunnable(this, sSetControlString, 6, doIsObjectMethodCoalescable()) {
				public void run() {
					doSetString(aNames);
				}
			});
		}
	}

	// getControlString
	public final String[] getControlString() {
		// Getters are not queued. They log and read the subclass value right away on the calling
		// thread, and the base hook returns null.
		addLogMessage(sGetControlString);
		return doGetString();
	}

	// setControlEnable
	public final void setControlEnable(final int newEnable) {
		// doPreSetEnable stores fEnable before queuing, so fEnable shows the newest request even
		// while the queued task is still waiting.
		if (doPreSetEnable(newEnable)) {
			HGUtils.invokeLater(new HGPeerRunnable(this, sSetControlEnable, 6, doIsObjectMethodCoalescable()) {
				public void run() {
					doSetEnable(newEnable);
				}
			});
		}
	}

	// setControlVisible
	public final void setControlVisible(final boolean isVisible) {
		// Visibility is applied to both the component and its panel. The panel needs it too,
		// because doAddControl copies the component's visibility only once.
		if (doPreSetVisible(isVisible)) {
			HGUtils.invokeLater(new HGPeerRunnable(this, sSetControlVisible, 6, doIsObjectMethodCoalescable()) {
				public void run() {
					doSetVisible(isVisible);
				}
			});
		}
	}

	// public final void setControlBackgroundColor
	public final void setControlBackgroundColor(final Color newColor) {
		if (doPreSetBackgroundColor(newColor)) {
			HGUtils.invokeLater(new HGPeerRunnable(this, sSetControlBackgroundColor, 6, doIsObjectMethodCoalescable()) {
				public void run() {
					doSetBackgroundColor(newColor);
				}
			});
		}
	}

	// public final void setControlForegroundColor
	public final void setControlForegroundColor(final Color newColor) {
		if (doPreSetForegroundColor(newColor)) {
			HGUtils.invokeLater(new HGPeerRunnable(this, sSetControlForegroundColor, 6, doIsObjectMethodCoalescable()) {
				public void run() {
					doSetForegroundColor(newColor);
				}
			});
		}
	}

	// setControlPosition
	public final void setControlPosition(final double X, final double Y, final double Width,
			final double Height) {
		// Only queued when a parent panel exists and the value really changed. Before addControl
		// the position is stored and applied later by doAddControl.
		if (doPreSetPosition(X, Y, Width, Height)) {
			HGUtils.invokeLater(new HGPeerRunnable(this, sSetControlPosition, 6, doIsObjectMethodCoalescable()) {
				public void run() {
					doSetPosition(X, Y, Width, Height);
				}
			});
		}
	}

	// setControlTextAlign
	public final void setControlTextAlign(final int newHorizAlign) {
		// The base pre-hook returns false, so nothing is queued unless a subclass overrides
		// doPreSetTextAlign.
		if (doPreSetTextAlign(newHorizAlign)) {
			HGUtils.invokeLater(new HGPeerRunnable(this, sSetControlTextAlign, 6, doIsObjectMethodCoalescable()) {
				public void run() {
					doSetTextAlign(newHorizAlign);
				}
			});
		}
	}

	// setControlValue
	public final void setControlValue(final double[] value, final double max, final double min) {
		// Same rule as for text alignment: the base doPreSetValue returns false, so a subclass
		// must override it before values reach the component.
		if (doPreSetValue(value, max, min)) {
			HGUtils.invokeLater(new HGPeerRunnable(this, sSetControlValueMaxMin, 6, doIsObjectMethodCoalescable()) {
				public void run() {
					doSetValue(value, max, min);
				}
			});
		}
	}

	// public final double[] getControlValue
	public final double[] getControlValue() {
		addLogMessage(sGetControlValue);
		return doGetValue();
	}

	// Font
	public final void setControlFont(final String fontName, final double fontSize,
			final int fontWeight, final int fontAngle) {
		// The pre-hook stores both the requested and the rendering font. The queued task reads
		// fRenderingFont only when it runs, so if a second font call comes in first, the newer
		// rendering font is the one applied.
		if (doPreSetFont(FontConverter.convertToJavaFont(fontName, fontSize,
				fontWeight, fontAngle))) {
			HGUtils.invokeLater(new HGPeerRunnable(this, sSetControlFont, 6, doIsObjectMethodCoalescable()) {
				public void run() {
					doSetFont(fRenderingFont);
				}
			});
		}
	}

	// ToolTip
	public final void setControlTooltip(final String aTooltip) {
		// Tooltip text is turned into HTML only on the event thread, inside doSetTooltip.
		if (doPreSetTooltip(aTooltip)) {
			HGUtils.invokeLater(new HGPeerRunnable(this, sSetControlTooltip, 6, doIsObjectMethodCoalescable()) {
				public void run() {
					doSetTooltip(aTooltip);
				}
			});
		}
	}

	// setControlCData
	public final void setControlCData(final int[] cdata, final int planes, final int dataType) {
		// The base doPreSetCData returns false, so image data is queued only by subclasses that
		// override it.
		if (doPreSetCData(cdata, planes, dataType)) {
			HGUtils.invokeLater(new HGPeerRunnable(this, sSetControlCData, 6, doIsObjectMethodCoalescable()) {
				public void run() {
					doSetCData(cdata, planes, dataType);
				}
			});
		}
	}

	// getControlSelectionType
	public final int getControlSelectionType() {
		// Runs on the calling thread. The base hook always returns 1.
		addLogMessage(sGetControlSelectionType);
		return doGetSelectionType();
	}

	// getControlExtent
	public final HGRectangle getControlExtent(final boolean isMultiline,
			final String[] aNames) {
		// Measures with fRenderingFont on the calling thread, so the result reflects the most
		// recent doPreSetFont, even if that font has not yet been applied to the component.
		addLogMessage(sGetControlExtent);
		return doGetExtent(isMultiline, aNames);
	}

	protected boolean doPreStartFireCallback() {
		addLogMessage(sStartFireCallback);
		return true;
	}

	protected void doStartFireCallback() {
		addUicontrolActionListeners();
		addUicontrolKeyListeners();
	}

	protected boolean doPreStopFireCallback() {
		addLogMessage(sStopFireCallback);
		return true;
	}

	protected void doStopFireCallback() {
		removeUicontrolActionListeners();
		removeUicontrolKeyListeners();
	}

	protected boolean doPreInitializePeerProperty(double numb[],String[] strs,int[] cdata,
			int cols,int rows) {
		// j walks numb and k walks strs. Each numeric group starts with a flag, and the values
		// after it are present only when the flag is greater than 0. For example, numb {0,0,1,1}
		// followed by eleven zeros sets no position and no visibility, enables the control with
		// value 1, and leaves the value array null.
		int j = 0;
		int k = 0;
		if (numb[j++] > 0) {
			// Java evaluates arguments from left to right, so the four j++ reads take x, y, width
			// and height in that order. The return value is ignored here because all work is done
			// in one queued pass.
			doPreSetPosition(numb[j++],numb[j++],numb[j++],numb[j++]);
		}
		boolean bVisible = true;
		if (numb[j++] > 0) {
			// Visibility defaults to true when its flag is absent. When present, any nonzero value
			// means visible.
			bVisible = (numb[j++] != 0);
		}
		if (numb[j++] > 0) {
			doPreSetEnable((int)numb[j++]);
		}
		if (numb[j++] > 0) {
			// The three values go to the float Color constructor, so each must be between 0 and 1.
			doPreSetBackgroundColor(new Color((float)numb[j++],(float)numb[j++],(float)numb[j++]));
		}
		if (numb[j++] > 0) {
			doPreSetForegroundColor(new Color((float)numb[j++],(float)numb[j++],(float)numb[j++]));
		}
		if (numb[j++] > 0) {
		  double step[] = new double[2];
		  step[0] = numb[j++];
		  step[1] = numb[j++];
		  doPreSetSliderStep(step); 
		}
		if (numb[j++] > 0) {
			doPreSetTextAlign((int)numb[j++]);
		}
		if (numb[j++] > 0) {
			doPreSetListboxTop((int)numb[j++]);
		}
		double fontSize = 0.;
		if (numb[j++] > 0) {
			fontSize = numb[j++];
		}
		int iFontWeight = 0;
		if (numb[j++] > 0) {
			iFontWeight = (int)numb[j++];
		}
		int iFontAngle = 0;
		if (numb[j++] > 0) {
			iFontAngle = (int)numb[j++];
		}
		// strs[0] is always taken as the font name, and the font is recorded only when that name
		// is not null. Size, weight and angle default to 0 when their flags are absent.
		String fontName = strs[k++]; 
		if (fontName != null) {
			doPreSetFont(FontConverter.convertToJavaFont(fontName,fontSize,iFontWeight,iFontAngle));
		}
		// The maximum defaults to 1 and the minimum to 0 when their flags are missing.
		double valueMax = 1.;
		if (numb[j++] > 0) {
			valueMax = numb[j++];
		}
		double valueMin = 0.;
		if (numb[j++] > 0) {
			valueMin = numb[j++];
		}
		double value[] = null;
		// This slot holds the count of values that follow, and it has no flag. A count of 0 or
		// less leaves value null and reads no more numbers.
		int l = (int)numb[j++];
		if (l > 0) {
			value = new double[l];
			for (int i2 = 0; i2 < l; i2++) {
				value[i2] = numb[j++];
			}
		}
		// strs[1] is the tooltip, and every entry after it becomes a control string. So strs needs
		// at least two entries even when there are no labels.
		doPreSetTooltip(strs[k++]);
		int nStrings = strs.length - k;
		if (nStrings > 0) {
		  String dstrs[] = new String[nStrings];
		  for (int i2 = 0; i2 < nStrings; i2++) {
			dstrs[i2] = strs[k++];
		  }
		  doPreSetString(dstrs);
		}
		doPreSetValue(value, valueMax, valueMin);
		doPreSetCData(cdata, cols, rows);
		doPreSetVisible(bVisible);
		// The hooks' own results are discarded. Returning true always queues
		// doInitializePeerProperty, which applies every recorded property in one event-thread
		// task.
		return true;
	}

	protected void doInitializePeerProperty(double numb[],String[] strs,int[] cdata,
			int cols,int rows) {
		int j = 0;
		int k = 0;
		if (numb[j++] > 0) {
			// This reads numb again with the same layout as the pre pass. Any change to one reader
			// must be made to the other, or later groups will be read from the wrong slots.
			doSetPosition(numb[j++],numb[j++],numb[j++],numb[j++]);
		}
		boolean bVisible = true;
		if (numb[j++] > 0) {
			bVisible = (numb[j++] != 0);
		}
		if (numb[j++] > 0) {
			doSetEnable((int)numb[j++]);
		}
		if (numb[j++] > 0) {
			doSetBackgroundColor(new Color((float)numb[j++],(float)numb[j++],(float)numb[j++]));
		}
		if (numb[j++] > 0) {
			doSetForegroundColor(new Color((float)numb[j++],(float)numb[j++],(float)numb[j++]));
		}
		if (numb[j++] > 0) {
			double step[] = new double[2]; 
			step[0] = numb[j++];
			step[1] = numb[j++];
			doSetSliderStep(step); 
		}
		if (numb[j++] > 0) {
			doSetTextAlign((int)numb[j++]);
		}
		if (numb[j++] > 0) {
			doSetListboxTop((int)numb[j++]);
		}
		// Font Parameter
		for (int f = 0; f < 3; f++) {
			if (numb[j++] > 0) {
				j++;
			}
		}
		// The loop above steps over the font block, three flags each followed by its value only
		// when the flag is > 0, and this skips the font name in strs. The font was already stored
		// by doPreSetFont and is re-derived here from fRequestedFont.
		k++;
		// Derive the rendering Font
		doSetFont(deriveFont(fRequestedFont));
		double valueMax = 1.;
		if (numb[j++] > 0) {
			valueMax = numb[j++];
		}
		double valueMin = 0.;
		if (numb[j++] > 0) {
			valueMin = numb[j++];
		}
		double value[] = null;
		int l = (int)numb[j++];
		if (l > 0) {
			value = new double[l];
			for (int i2 = 0; i2 < l; i2++) {
				value[i2] = numb[j++];
			}
		}
		// Uses the same strs layout as the pre pass: tooltip at index 1, then the control strings.
		doSetTooltip(strs[k++]);
		int nStrings = strs.length - k;
		if (nStrings > 0) {
			String dstrs[] = new String[nStrings];
			for (int i2 = 0; i2 < nStrings; i2++) {
				dstrs[i2] = strs[k++];
			}
			doSetString(dstrs);
		}
		doSetValue(value, valueMax, valueMin);
		doSetCData(cdata, cols, rows);
		// Visibility is applied last, so the component is shown only after its position, colors,
		// font, strings and data are in place.
		doSetVisible(bVisible);
	}

	protected boolean doPreAddControl(FigurePeer aCanvasPeer, int isMenu) {
		// Stored at once so that logging and mouse delegation can reach the figure before the
		// queued doAddControl runs. The second parameter is only passed on to
		// FigurePeer.addUIcontrol.
		fParentFigure = aCanvasPeer;
		addLogMessage(sAddControlView);
		return true;
	}
	protected void doAddControl(FigurePeer aCanvasPeer, int isMenu) {
		// The figure chooses whether the wrapper is a Swing JPanel or an AWT Panel. In both cases
		// a BorderLayout lets the component fill the wrapper.
		if (aCanvasPeer.useLightWeightContaier()) {
			fParentPanel = new JPanel(new BorderLayout());
		}
		else {
			fParentPanel = new Panel(new BorderLayout());
		}
		// The wrapper is not focusable, so focus goes to the component inside it and not to the
		// panel.
		fParentPanel.setFocusable(false);
		fParentPanel.setVisible(getComponentPeer().isVisible());
		fParentPanel.add(getComponentPeer());
		fParentFigure.addUIcontrol(fParentPanel, isMenu);
		// Applies the stored fX, fY, fW and fH. Positions requested earlier were not queued,
		// because doPreSetPosition returns false while fParentPanel is null.
		doSetPosition(fX, fY, fW, fH);
		doSetInactive();
	}

	protected boolean doPreRemoveControl() {
		addLogMessage(sRemoveControlView);
		return true;
	}

	protected void doRemoveControl() {
		// After removal both references are null. A second removeControl therefore does nothing,
		// and later log calls are dropped.
		if (fParentPanel != null) {
			if (null != fCanvasFocusListener) {
				fParentFigure.getAxisCanvas().removeFocusListener(fCanvasFocusListener);
			}
			fParentPanel.remove(getComponentPeer());
			fParentFigure.removeUIcontrol(fParentPanel);
			fParentPanel = null;
			fParentFigure = null;
		}
	}

	protected boolean doPreSetString(String[] anArray) {
		// this is a filtered message
		addLogMessage(sSetControlString);
		fRequestedStrings = anArray;
		// Returning false means setControlString only records strings in the base class. doSetFont
		// applies fRequestedStrings again on the font path.
		return false;
	}

	protected void doSetString(String[] anArray) {
	}

	protected String[] doGetString() {
		return null;
	}

	protected boolean doPreSetEnable(int newEnable) {
		addLogMessage(sSetControlEnable);
		fEnable = newEnable;
		return true;
	}
	protected void doSetEnable(int newEnable) {
		// Zero disables the component and any other value enables it. Afterwards the parent panel
		// is kept enabled in both cases through doSetInactive.
		if (newEnable == 0) {
			fComponent.setEnabled(false);
		}
		else {
			fComponent.setEnabled(true);
		}
		doSetInactive();
	}

	protected void doSetInactive() {
		if (fParentPanel != null) {
			fParentPanel.setEnabled(true);
		}
	}

	/**
	 * Sends raw mouse events on to the figure, and dragging goes to delegateMouseMoved just like
	 * plain motion. fParentFigure must already be set, since it is read without a null check.
	 * Other event IDs are ignored.
	 */
	protected void doProcessEvent(AWTEvent e) {
		switch (e.getID()) {
		case MouseEvent.MOUSE_PRESSED:
			fParentFigure.delegateMousePressed((MouseEvent)e);
			break;
		case MouseEvent.MOUSE_RELEASED:
			fParentFigure.delegateMouseReleased((MouseEvent)e);
			break;
		case MouseEvent.MOUSE_MOVED:
			fParentFigure.delegateMouseMoved((MouseEvent)e);
			break;
		case MouseEvent.MOUSE_DRAGGED:
			fParentFigure.delegateMouseMoved((MouseEvent)e);
			break;
		}
	}

	protected boolean doPreSetVisible(boolean isVisible) {
		addLogMessage(sSetControlVisible);
		return true;
	}

	protected void doSetVisible(boolean isVisible) {
		getComponentPeer().setVisible(isVisible);
		if( null != fParentPanel ){
			fParentPanel.setVisible(isVisible);
		}
	}


	protected boolean doPreSetBackgroundColor(Color backColor) {
		addLogMessage(sSetControlBackgroundColor);
		return true;
	}

	protected void doSetBackgroundColor(Color backColor) {
		fComponent.setBackground(backColor);
	}

	protected boolean doPreSetForegroundColor(Color foreColor) {
		addLogMessage(sSetControlForegroundColor);
		return true;
	}

	protected void doSetForegroundColor(Color foreColor) {
		fComponent.setForeground(foreColor);
	}

	protected boolean doPreSetPosition(double x, double y, double width, double height) {
		addLogMessage(sSetControlPosition);
		// if a parentPanel set at anychange the normalized position
		// and call doSetPosition
		boolean ret = false;
		// Returns true only when the control has a panel and at least one coordinate changed. The
		// fields are updated either way, so an identical repeat call is not queued.
		if (fParentPanel != null && (fX != x || fY != y || fW != width || fH != height)) {
			ret = true;
		}
		fX = x;
		fY = y;
		fW = width;
		fH = height;
		return ret;
	}

	protected void doSetPosition(double x, double y, double width, double height) {
		if (fParentPanel != null) {
		    // Nothing happens until the wrapper panel has been added to a parent. Values are cut
		    // to ints. For example, with parent height 300, x 10, y 120, width 80 and height 20,
		    // the call becomes setBounds(10, 100, 80, 20).
		    Component parentComponent = fParentPanel.getParent();
		    if (parentComponent != null) {
		      double parentHeight = parentComponent.getBounds().getHeight();
		      fParentPanel.setBounds((int)x, (int)(parentHeight - (parentHeight - y) - height), (int)width, (int)height);
		    }
		}
	}

	protected boolean doPreSetTextAlign(int newHorizAlign){
		addLogMessage(sSetControlTextAlign);
		return false;
	}

	protected void doSetTextAlign(int newHorizAlign){
	}

	protected boolean doPreSetValue(double value[], double maxValue, double minValue) {
		addLogMessage(sSetControlValueMaxMin);
		return false;
	}
	protected void doSetValue(double value[], double maxValue, double minValue) {
	}
	protected double[] doGetValue(){
		return null;
	}

	protected boolean doPreSetFont(Font newFont) {
		addLogMessage(sSetControlFont);
		// Note: must derive the rendering font.
		fRequestedFont = newFont;
		// Both fonts are stored at once on the calling thread. This lets getControlExtent measure
		// with the new font before the queued doSetFont runs.
		fRenderingFont = deriveFont(newFont);
		return true;
	}

	protected void doSetFont(Font newFont) {
		// For every peer that is not EditTextPeer, the stored strings are pushed again before the
		// font changes. A subclass doSetString may receive null if no strings were ever set.
		if( !(this instanceof EditTextPeer) ){
			// Force String update  -- this is required when
			// strings are created before the fonts are loaded.
			doSetString(fRequestedStrings);
		}
		fComponent.setFont(newFont);
	}

	protected boolean doPreSetTooltip(String aTooltip) {
		addLogMessage(sSetControlTooltip);
		return true;
	}

	protected void doSetTooltip(String aTooltip) {

		// need an <html> tag set to properly place \n tooltips
		String formattedTooltip = null;
		// Text that is null, empty or made only of newlines becomes a null tooltip, which removes
		// it. For example, "a\nb" becomes "<html>a<br>b</html>". Runs of newlines become one
		// break, because StringTokenizer skips empty tokens.
		if (null != aTooltip && aTooltip.length() > 0 && new StringTokenizer(aTooltip, "\n").hasMoreTokens()) {
			StringTokenizer t = new StringTokenizer(aTooltip, "\n");
			String allTokens = t.nextToken(); // Gobble "first" token
			while (t.hasMoreElements()) {
				// stitch up the others
				allTokens = allTokens + "<br>" + t.nextToken();
			}
			formattedTooltip = "<html>" + allTokens + "</html>";
		}
		fComponent.setToolTipText(formattedTooltip);
	}

	protected void clearToolTip() {
		// Uses ToolTipManager's shared instance, so turning it off and on affects every Swing
		// tooltip and not only this control's.
		if (sTooltipManager == null) {
			sTooltipManager = ToolTipManager.sharedInstance();
		}
		// disabling/enabling the tooltip causes a hide and then a redisplay of
		// the tooltip
		sTooltipManager.setEnabled(false);
		sTooltipManager.setEnabled(true);
	}

	protected boolean doPreSetCData(int[] cdata, int planes, int dataType) {
		addLogMessage(sSetControlCData);
		return false;
	}

	protected void doSetCData(int[] cdata, int planes, int dataType) {
	}

	protected int doGetSelectionType() {
		// The base class always reports 1, and subclasses with other selection behavior override
		// it.
		return 1;
	}
	protected HGRectangle doGetExtent(boolean isMultiline, String[] aNames) {
		return getExtent(fRenderingFont, isMultiline, aNames);
	}

	static HGRectangle getExtent(String fontName, double fontSize,
			int fontWeight, int fontAngle, boolean isMultiline,
			String[] aNames) {
		// This overload converts the MATLAB-style font parameters first, then measures in the same
		// way as the instance path.
		return getExtent(FontConverter.convertToJavaFont(fontName,
				fontSize, fontWeight, fontAngle), isMultiline, aNames);
	}

	private static HGRectangle getExtent(Font font, boolean isMultiline, String[] aNames) {
		// Width is the widest string and height adds one line height per string measured. For the
		// multiline case with {"ab","abc"}, width is the width of "abc" plus 4, and height is 2
		// times (ascent plus descent) plus one leading plus 4. When not multiline, only the first
		// string is measured. A single empty string gives 4 by 4.
		HGRectangle extent = new HGRectangle(0d, 0d, 0d, 0d);
		FontMetrics fontMetrics = Toolkit.getDefaultToolkit().getFontMetrics(font);
		int width = 0;
		int height = 0;

		for(int i=0; i < aNames.length; i++ ) {
			// A single empty string counts as no text.
			// If there is more than one string in the value array, we keep all elements.
			if((aNames.length == 1) && aNames[i].equals("")) continue;

			width  = Math.max(width, fontMetrics.stringWidth(aNames[i]));
			height = height + fontMetrics.getAscent() + fontMetrics.getDescent();
			if(isMultiline){
				if(i < aNames.length - 1){
					height = height + fontMetrics.getLeading();
				}
			}else{
				break;
			}
		}

		extent.setWidth(width + 4);
		extent.setHeight(height + 4);
		return extent;
	}

	// Method refresh an uicontrol
	public void refreshUicontrol(){
		// The repaint happens only when PlatformInfo.isHpVM() is true and a wrapper panel exists.
		// On every other platform this method does nothing.
		if( PlatformInfo.isHpVM() && (fParentPanel != null)){
			// Use only if on HP
			fParentPanel.repaint();
		}
	}

	// Methods help provide support for logging messages in
	// Axis Peer Debugger.  See FigurePeer for details
	public void addLogMessage(int msgType){
		// Logs only when a figure is attached and in debug mode, and the message ID is at most the
		// last method index. It uses flag 32 and the class name plus the method name, for example
		// "…EditTextPeer.setControlFont".
		if( null != fParentFigure &&
				fParentFigure.isDebug() && msgType <= getUserLastMethodID()) {
			// need to use a slightly different format for the message
			// so that the method call can be properly noted.
         fParentFigure.logMessage(32, getClass().getName()+"."+
				getUserMethodDescription(msgType));
		}
	}

	public void addLogMessage(String msg){
		addLogMessage(32, msg);
	}

	public void addLogMessage(int userFlag, String msg){
		// Before addControl and after removeControl fParentFigure is null, so messages from those
		// times are silently dropped.
		if( null != fParentFigure && fParentFigure.isDebug()) {
			fParentFigure.logMessage(userFlag, msg);
		}
	}

	// For unicode enabled Uicontrols
	protected String[] deriveUnicodeFromFont(String[] labels) {
		// Translation is based on fRequestedFont and not on the rendering font. Before any font
		// request, fRequestedFont is null.
		return UnicodeTextTranslator.deriveUnicodeFromFont(labels,fRequestedFont);
	}

	// Helper method for deriving the rendering font
	private Font deriveFont(Font requestedFont){
		// EditText has it's own system for correct alignment
		if( this instanceof EditTextPeer){
			return requestedFont;
		}
		return UnicodeTextTranslator.deriveFont(requestedFont);
	}   // end of deriveFont()

	protected static class AbstractUicontrolKeyListener extends KeyAdapter{
		private final AbstractUicontrolPeer owner;
		protected AbstractUicontrolKeyListener(AbstractUicontrolPeer owner) {
			this.owner = owner;
		}

		public void keyPressed(KeyEvent e) {
			owner.fireUicontrolKey(e);
		}
		public void keyReleased(KeyEvent e) {
			owner.fireUicontrolKey(e);
		}
	}

	protected static class AbstractUicontrolButtondownListener extends MouseAdapter implements MouseMotionListener {
		private final AbstractUicontrolPeer owner;
		protected AbstractUicontrolButtondownListener(AbstractUicontrolPeer owner) {
			this.owner = owner;
		}

		/**
		 * Only presses with the third mouse button reach the figure, so ordinary left clicks stay
		 * with the Swing component.
		 */
		public void mousePressed(MouseEvent e) {
			// Only right-button presses are passed on to the figure
			if( null != owner.fParentFigure &&
					(e.getModifiers() & InputEvent.BUTTON3_MASK) != 0){
				owner.fParentFigure.delegateMousePressed(e);
			}
		}
		public void mouseReleased(MouseEvent e) {
			// Only right-button releases are passed on to the figure
			if( null != owner.fParentFigure &&
					(e.getModifiers() & InputEvent.BUTTON3_MASK) != 0 ){
				owner.fParentFigure.delegateMouseReleased(e);
			}
		}

		// Mouse Motion Listener methods
		public void mouseDragged(MouseEvent e){
			// Motion and drag are always sent on while a figure is attached, whatever the button,
			// both as delegateMouseMoved.
			if( null != owner.fParentFigure ){
				owner.fParentFigure.delegateMouseMoved(e);
			}
		}

		public void mouseMoved(MouseEvent e){
			if( null != owner.fParentFigure ){
				owner.fParentFigure.delegateMouseMoved(e);
			}
		}
	}

   static Class classForName(String className) {
		try {
			// A missing class is turned into NoClassDefFoundError, an Error. This means callers of
			// the listener methods need no checked-exception handling.
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
   }
}
