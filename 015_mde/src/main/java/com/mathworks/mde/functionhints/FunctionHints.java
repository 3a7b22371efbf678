package com.mathworks.mde.functionhints;

import com.mathworks.mlwidgets.help.HelpUtils;
import com.mathworks.mlwidgets.help.search.DocSearchEngine;
import com.mathworks.mwswing.WindowUtils;
import com.mathworks.services.FontPrefs;
import com.mathworks.util.PlatformInfo;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.event.AncestorEvent;
import javax.swing.event.AncestorListener;
import javax.swing.text.JTextComponent;

/**
 * <B>FunctionHints</B> contains static utility methods for opening, updating
 * and closing the function hints popup.
 */
public class FunctionHints
{
    /**
     * All state is static, so only one function hints popup exists at a time across every host
     * text component.
     */
    private static MFunctionCall sFunctionCall;
    private static boolean sIsVisible = false;
    private static FocusAdapter sFocusListener = null;

    private static AncestorListener sAncestorListener = null;
    private static ComponentListener sComponentListener = null;
    private static MouseListener sMouseListener = null;
    
    private static Point sLastTriggerPoint = new Point(0, 0);
    private static String sMCode;
    
    /**
     * Set only by triggerPopup and cleared by cleanUp. getLineHeight and cleanUp dereference it,
     * so it must be non-null whenever they run.
     */
    static JTextComponent sHost;
    private static FunctionHintsContent sCurrentPopupPanel;
    
    private static QueuedMatlabWorker sQueuedMatlabWorker;
    private static PopupTimer sTimer = null;
    /**
     * Milliseconds between typing a trigger character and the lookup starting. PopupTimer makes
     * this a one-shot delay.
     */
    private static int TIMERDELAY = 1100;

    /**
     * Caps the popup height in code-font lines. For example, with a 16 px line height the popup is
     * at most 16 * 14 = 224 px tall.
     */
    private static int MAXLINES = 14;
    private static char[] TRIGGER_CHARS = {'('};

    /**
     * Compared against the first character of an action command, not against a real key event. Key
     * codes and characters share values, e.g. VK_LEFT is 37, the same value as '%'.
     */
    private static int[] NAVIGATION_IDS = {KeyEvent.VK_LEFT,
                                           KeyEvent.VK_RIGHT,
                                           KeyEvent.VK_KP_LEFT,
                                           KeyEvent.VK_KP_RIGHT,
                                           KeyEvent.VK_ENTER,
                                           KeyEvent.VK_BACK_SPACE,
                                           KeyEvent.VK_DELETE};

    private static int[] ACTION_IDS = {KeyEvent.VK_ESCAPE,
                                       KeyEvent.VK_END,
                                       KeyEvent.VK_HOME,
                                       KeyEvent.VK_TAB};
    
    /**
     * Check if the character passed in is a trigger character for function hints.
     * Trigger characters include the open parenthesis ( ( ).
     * @return true if it is a trigger character
     */
    public static boolean isTrigger(char c)
    {
        for (char trigger : TRIGGER_CHARS)
        {
            if (trigger == c)
                return true;
        }
        return false;
    }
    
    /**
     * Check if the keyCode corresponding to a KeyEvent is a navigation key event.
     * Navigation key events include the left and right arrow keys, enter, backspace and delete.
     * @param keyCode keyCode of a KeyEvent
     * @return true if it is a navigation key event
     */
    public static boolean isNavigation(int keyCode)
    {
        for (int event : NAVIGATION_IDS)
        {
            if (event == keyCode)
                return true;
        }
        return false;
    }
    
    
    /**
     * Check if the keyCode corresponding to a KeyEvent is an action key event.
     * Action key events include the esc, end, home and tab keys.
     * @param keyCode keyCode of a KeyEvent
     * @return true if it is a action key event
     */
    public static boolean isAction(int keyCode)
    {
        for (int event : ACTION_IDS)
        {
            if (event == keyCode)
                return true;
        }
        return false;
    }

    /**
     * Initializes the doc search engine.
     * @return an empty String[]
     */
    public static String[] getClassNames()
    {
        DocSearchEngine.initialize();
        return new String[0];
    }

    /**
     * Open a function hints popup.
     * If a lookup for a different request is ongoing, it is cancelled. If the popup is
     * already open, it is updated asynchronously right away; otherwise a timer is started
     * when the code ends with a trigger character.
     * @see #openFunctionHints(JTextComponent, String) openFunctionHints(JTextComponent, String)
     * @see #openFunctionHintsSynchronously(JTextComponent, String) openFunctionHintsSynchronously(JTextComponent, String)
     *  
     * @param source
     *            JTextComponent to add the popup listeners to and to 
     *            place the popup window at after the hints are retrieved.
     * @param mCode
     *            a String containing the code for which the function hints are shown.
     * @param actionEvent
     *            the ActionEvent that triggered the call, or null.
     */
    public static void openFunctionHints(final JTextComponent source,
                                         final String mCode,
                                         final ActionEvent actionEvent)
    {
        if (!HelpUtils.isDocInstalled()) {
            return;
        }

        // Don't restart the popup/timer if we were already open and
        // the text hasn't changed.
        if (sHost == source && mCode != null
                && mCode.equals(sMCode) && isOpen()) {
            return;
        }

        // -1 means there was no action event or its command was empty, so neither key check below
        // can match.
        int ch = -1;
        String msg = null;
        
        if (actionEvent != null)
        {
            msg = actionEvent.getActionCommand();
        }
        if (msg != null && msg.length() > 0)
        {
            ch = msg.charAt(0);
        }
        
        // While no popup is showing, a navigation or action key, or a caret move, cancels any
        // pending timer or lookup. Escape also closes a popup that is open.
        if (ch >= 0 && !FunctionHints.isOpen() && msg != null &&
            (isAction(ch) || isNavigation(ch) || 
             msg.equals("caret-backward") || msg.equals("caret-forward")))
        {
            hidePopup();
            return;
        }
        else if (ch == KeyEvent.VK_ESCAPE)
        {
            hidePopup();
            return;
        }
        
        // A busy lookup for the same code and host is left running, so repeated calls do not
        // restart it. Any other busy lookup is cancelled before the new request.
        if (sQueuedMatlabWorker != null && sQueuedMatlabWorker.isBusy())
        {
            // If the function is the same as the one being looked up,
            // don't abort and spawn a new worker.
            if (mCode != null && mCode.equals(sQueuedMatlabWorker.getMCode()) &&
                sQueuedMatlabWorker.getTextAreaHost() == source)
            {
                return;
            }

            sQueuedMatlabWorker.cancel();
        }
        
        // A single timer is reused. setProperties retargets a pending timer, so it fires with the
        // latest host and code.
        if (sTimer == null)
            sTimer = new PopupTimer(source, mCode);
        else
            sTimer.setProperties(source, mCode);

        // When the popup is already showing, it follows edits immediately and does not wait out
        // TIMERDELAY again.
        if (isOpen())
        {
            // Already open: update right away without the timer delay.
            sTimer.stop();
            FunctionHints.updatePopupAsynchronous(source, mCode);
            return;
        }

        // The delay is armed only when the code ends in a trigger character. Any other edit stops
        // a pending timer, so typing past '(' drops the pending popup.
        if (mCode != null && mCode.length() > 0 && isTrigger(mCode.charAt(mCode.length() - 1)))
            sTimer.restart();
        else
            sTimer.stop();
    }

    /**
     * Equivalent to calling {@link #openFunctionHints(JTextComponent, String, ActionEvent)} with 
     * a null ActionEvent. Does nothing when the documentation is not installed.
     * @param source    
     *          JTextComponent to add the popup listeners to and to 
     *          place the popup window at after the hints are retrieved.
     * @param mCode
     *          a String containing the code for which the function hints are shown.
     */
    public static void openFunctionHints(JTextComponent source,
            String mCode)
    {
        openFunctionHints(source, mCode, null);
    }

    /**
     * Opens the function hints synchronously. If the function hints are currently open
     * when calling this method, the popup is closed and no further actions are taken.
     * Does nothing when the documentation is not installed.
     * @param source    
     *          JTextComponent to add the popup listeners to and to 
     *          place the popup window at after the hints are retrieved.
     * @param mCode
     *          a String containing the code for which the function hints are shown.
     */
    public static void openFunctionHintsSynchronously(JTextComponent source,
            String mCode)
    {
        // Calling this while the popup is open acts as a toggle: it only closes the popup.
        if (isOpen())
        {
            hidePopup();
            return;
        }
        if (!HelpUtils.isDocInstalled()) {
            return;
        }
        
        // Stops a pending timer so it cannot fire a second, asynchronous lookup after this
        // synchronous one.
        if (sTimer != null)
            sTimer.stop();
        
        // Don't restart the popup/timer if we were already open and
        // the text hasn't changed.
        if (mCode != null && mCode.equals(sMCode) &&
            sHost == source && isOpen())
        {
            return;
        }
        
        if (sQueuedMatlabWorker != null && sQueuedMatlabWorker.isBusy())
        {
            sQueuedMatlabWorker.cancel();
        }
        FunctionHints.updatePopupSynchronous(source, mCode);
    }
    
    /**
     * Close the function hints, cancel a busy worker and stop the pending timer.
     */
    public static void hidePopup()
    {
        // Cancels a busy lookup and stops the timer before hiding, so neither can reopen the popup
        // afterwards.
        if (sQueuedMatlabWorker != null && sQueuedMatlabWorker.isBusy())
        {
            sQueuedMatlabWorker.cancel();
        }

        if (sTimer != null)
            sTimer.stop();

        if (isOpen())
            hidePopupWindow();
    }
    
    /**
     * Check if the function hints window is currently showing
     */
    public static boolean isOpen() {
        return sIsVisible;
    }

    /**
     * Check if the function hints window is currently showing or the popup timer is running.
     */    
    public static boolean isOpenOrOpening()
    {
        return (sTimer != null && sTimer.isRunning()) || FunctionHints.isOpen();
    }

    /**
     * Dispatch a PageUp/PageDown key to the popup's scroll pane for the <B>page-up</B> and <B>page-down</B> action commands.
     * @param e The action event which was received.
     */
    public static void dispatchKeyEventToScrollPane(ActionEvent e)
    {
        int id;
        
        if (e.getActionCommand().equals("page-down"))
            id = KeyEvent.VK_PAGE_DOWN;
        else if (e.getActionCommand().equals("page-up"))
            id = KeyEvent.VK_PAGE_UP;
        else
            return;
        
        dispatchKeyEventToScrollPane(e, id);
    }
    
    /**
     * Dispatch a scrollpane key event (VK_PAGE_UP or VK_PAGE_DOWN).
     * @param e The action event which was received.
     * @param id The key code of the key to dispatch.
     */
    public static void dispatchKeyEventToScrollPane(ActionEvent e, int id)
    {
        // sCurrentPopupPanel is non-null only while the popup is open, so this guard must come
        // first.
        if (!FunctionHints.isOpen())
            return;
        
        ActionListener keyHandler = 
            sCurrentPopupPanel.getScrollPane().getActionForKeyStroke(KeyStroke.getKeyStroke(id, 0));
        
        // Run the scroll pane's own action for the key, with the scroll pane as source.
        e.setSource(sCurrentPopupPanel.getScrollPane());
        // The key's own scroll pane action runs with the scroll pane as the event source, as if
        // the key had been pressed there.
        keyHandler.actionPerformed(e);
    }
    
    static String getFunctionName()
    {
        if (sFunctionCall != null) {
            return sFunctionCall.getFunctionName();
        }
        return null;
    }
    
    static String getFullyQualifiedFuncionName()
    {
        if (sFunctionCall != null) {
            return sFunctionCall.getFullyQualifiedFuncionName();
        }
        return null;
    }

    static MFunctionCall getMFunctionCall()
    {
        return sFunctionCall;
    }

    static Point getLastTriggerPoint()
    {
        return sLastTriggerPoint;
    }

    static Point getLocation()
    {
        if (sIsVisible)
            return sCurrentPopupPanel.getPopupWindow().getLocation();

        return null;
    }
    
    static String getContent()
    {
        if (sIsVisible)
            return sCurrentPopupPanel.getContent();

        return null;
    }
    
    /**
     * Uses the code font, not the host's own font. This requires sHost to be set.
     */
    private static int getLineHeight()
    {
        Font font = FontPrefs.getCodeFont();
        FontMetrics fm = sHost.getFontMetrics(font);
        return fm.getHeight();
    }
    
    static void triggerPopup(JTextComponent host, FunctionHintsContent panel,
            MFunctionCall functionCall, String mCode, Point triggerPoint, boolean ignoreFocus)
    {
        // A running timer means a newer request is pending, so this older result is discarded.
        if (sTimer != null && sTimer.isRunning())
        {
            // Just ignore the result of the function hints.
            return;
        }
        // This state is recorded even when the focus check below stops the popup from showing. In
        // that case sIsVisible stays false and no listeners are added.
        sHost = host;
        sCurrentPopupPanel = panel;
        sMCode = mCode;
        sLastTriggerPoint = triggerPoint;
        sFunctionCall = functionCall;
        
        // Unless ignoreFocus is set, a host that has lost focus gets no popup.
        if (!ignoreFocus)
            if ((sHost == null) || !sHost.isFocusOwner())
                return;

        sCurrentPopupPanel.createPopup(sHost);
        Window popup = sCurrentPopupPanel.getPopupWindow();
        
        // After createPopup the window has its preferred size. Only the width and height are used
        // here.
        Rectangle triggerRect = popup.getBounds(); // just to get the w x h
        Dimension popupDim = new Dimension(triggerRect.width, triggerRect.height);

        // Only the height is clamped. The width keeps its preferred value.
        if (triggerRect.height > getLineHeight() * MAXLINES)
        {
            popupDim = new Dimension(triggerRect.width, getLineHeight() * MAXLINES);
            popup.setSize(popupDim);
        }
        
        // Places the popup below the trigger point where it fits within the bounds of all screens.
        // The line height is passed along with the size.
        Rectangle effectiveTrigger = WindowUtils.computeTextPopupBounds(WindowUtils.getVirtualScreenBounds(),
                popupDim, popupDim, new Point(sLastTriggerPoint.x, sLastTriggerPoint.y),
                                       getLineHeight(),
                                       WindowUtils.TextPopupLocation.BELOW_PREFERRED);
        popup.setLocation(effectiveTrigger.x, effectiveTrigger.y);
        popup.show();
        // Set only after the window is shown. Listeners are attached after this, so they never see
        // a closed popup being opened.
        sIsVisible = true;
        
        // These listeners close the popup when the host loses focus, moves, resizes, changes
        // ancestors or is clicked.
        addFunctionHintsFocusListener();
        addFunctionHintsAncestorListener();
        addFunctionHintsComponentListener();
        addFunctionHintsMouseListener();
    }
    
    static void hidePopupWindow()
    {
        // cleanUp dereferences sHost, so it must run while the host is still set. hidePopup calls
        // this method only when isOpen is true.
        cleanUp();
        
        if (sCurrentPopupPanel != null && sCurrentPopupPanel.getPopupWindow() != null)
        {
            sCurrentPopupPanel.getPopupWindow().setVisible(false);
        }
        sIsVisible = false;
        // After this, getLocation and getContent return null.
        sCurrentPopupPanel = null;
    }

    private static void updatePopupAsynchronous(JTextComponent textAreaHost, String mCode)
    {
        if (sQueuedMatlabWorker == null)
        {
            sQueuedMatlabWorker = new QueuedMatlabWorker();
        }
        
        // A busy worker queues the newest request instead of being cancelled, so updates made
        // while the popup is open are not lost.
        if (sQueuedMatlabWorker.isBusy())
        {
            sQueuedMatlabWorker.queueAsynchronous(mCode, textAreaHost);
        }
        else
        {
            sQueuedMatlabWorker.startAsynchronous(mCode, textAreaHost);
        }
    }

    private static void updatePopupSynchronous(JTextComponent textAreaHost, String mCode)
    {
        if (sQueuedMatlabWorker == null)
        {
            sQueuedMatlabWorker = new QueuedMatlabWorker();
        }
        
        if (sQueuedMatlabWorker.isBusy())
        {
            sQueuedMatlabWorker.cancel();
        }
        
        QueuedMatlabWorker.startSynchronous(mCode, textAreaHost);
    }
    
    //
    // UI
    //
    
    private static void addFunctionHintsFocusListener()
    {
        if (sFocusListener == null) {
            sFocusListener =
                new FocusAdapter() {
                    @Override
                    public void focusLost(FocusEvent lostEvent) 
                    {
                        if (!FunctionHints.isOpen())
                            return;
                        
                        final Window popup = sCurrentPopupPanel.getPopupWindow();
                        final Component opp = lostEvent.getOppositeComponent();

                        // On Linux, a temporary focus loss with no opposite component does not
                        // close the popup.
                        if (opp == null && lostEvent.isTemporary() &&
                            PlatformInfo.isLinux())
                        {
                            // A temporary focus loss without an opposite component
                            // on Linux is ignored.
                            return;
                        }
                        
                        // Focus moving into the popup window, or into one of its children, keeps
                        // it open. Any other loss of focus closes it.
                        if ((opp == null) || (opp != popup &&
                              !SwingUtilities.isDescendingFrom(opp, popup)))
                        {
                            if (sQueuedMatlabWorker != null && sQueuedMatlabWorker.isBusy())
                            {
                                sQueuedMatlabWorker.cancel();
                            }
                            hidePopup();
                        }
                    }
                };
        }

        // Removing before adding keeps the focus listener registered only once on the host.
        sHost.removeFocusListener(sFocusListener);
        sHost.addFocusListener(sFocusListener);
    }
    
    private static void addFunctionHintsMouseListener()
    {
        if (sMouseListener == null)
        {
            sMouseListener = new MouseAdapter() {
                @Override
                public void mousePressed(MouseEvent mouseEvent)
                {
                    hidePopup();
                }
            };
        }
        
        // Prevents adding the same listener twice to a host that already has it.
        MouseListener[] listeners = sHost.getMouseListeners();
        for (MouseListener listener : listeners)
        {
            if (listener == sMouseListener)
            {
                return;
            }
        }
        
        sHost.addMouseListener(sMouseListener);
    }
    
    private static void addFunctionHintsComponentListener()
    {
        if (sComponentListener == null)
        {
            sComponentListener = new ComponentAdapter() {
                @Override
                public void componentMoved(ComponentEvent event)
                {
                    hidePopup();
                }
                
                @Override
                public void componentResized(ComponentEvent event)
                {
                    hidePopup();
                }
            };
        }
        
        ComponentListener[] listeners = sHost.getComponentListeners();
        for (ComponentListener listener : listeners)
        {
            if (listener == sComponentListener)
            {
                return;
            }
        }
        
        sHost.addComponentListener(sComponentListener);
    }
    
    private static void addFunctionHintsAncestorListener()
    {
        if (sAncestorListener == null)
        {
            sAncestorListener = new AncestorListener()
            {
                public void ancestorAdded(AncestorEvent event)
                {
                    // nothing
                }
                
                public void ancestorMoved(AncestorEvent event)
                {
                    hidePopup();
                }
                
                public void ancestorRemoved(AncestorEvent event)
                {
                    hidePopup();
                }
            };
        }
        
        AncestorListener[] listeners = sHost.getAncestorListeners();
        for (AncestorListener listener : listeners)
        {
            if (listener == sAncestorListener)
            {
                return;
            }
        }
        
        sHost.addAncestorListener(sAncestorListener);
    }
    
    private static void cleanUp()
    {
        sHost.removeFocusListener(sFocusListener);
        sHost.removeAncestorListener(sAncestorListener);
        sHost.removeComponentListener(sComponentListener);
        sHost.removeMouseListener(sMouseListener);
        
        // Removal happens before nulling, because the remove calls need the existing instances.
        // The next popup then creates fresh listeners.
        sFocusListener = null;
        sAncestorListener = null;
        sComponentListener = null;
        sMouseListener = null;
        sHost = null;
    }
    
    /**
     * A one-shot timer, because of setRepeats(false). It holds the host and code for the deferred
     * lookup.
     */
    private static class PopupTimer extends Timer {
        private JTextComponent iTextAreaHost;
        private String iMCode;
        
        
        public PopupTimer(JTextComponent aTextAreaHost, String aMCode)
        {
            super(TIMERDELAY, null);
            setRepeats(false);
            
            iTextAreaHost = aTextAreaHost;
            iMCode = aMCode;
            
            addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    openPopup();
                }
            });
        }
        
        void setProperties(JTextComponent newHost, String aMCode)
        {
            iTextAreaHost = newHost;
            iMCode = aMCode;
        }

        void openPopup()
        {
            // Prevent an incorrect popup if our code changes
            if (!FunctionHints.isOpen() && !MFunctionCall.isValidOpeningString(iMCode))
                return;
            FunctionHints.updatePopupAsynchronous(iTextAreaHost, iMCode);
        }
    }
}
