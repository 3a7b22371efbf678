package com.mathworks.mlwidgets.stack;

import com.mathworks.jmi.CompletionObserver;
import com.mathworks.jmi.Matlab;
import com.mathworks.jmi.MatlabEvent;
import com.mathworks.jmi.MatlabListener;
import com.mathworks.mlservices.MatlabDebugServices;
import com.mathworks.mwswing.MJComboBox;
import com.mathworks.services.message.MWMessage;
import com.mathworks.util.FileUtils;
import com.mathworks.util.PlatformInfo;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.File;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.SwingUtilities;

/**
 * <b>StackComboBox</b> shows information from DBSTACK.
 * <p>
 * This is a ComboBox that gets updated with information about the M-file stack.
 * The StackComboBox internally listens to callbacks from MATLAB to know when the stack updates.
 */
public class StackComboBox extends MJComboBox {
    /**
     * Null while the combo is removed from the GUI; when set, it is also registered in
     * sStackInterests.
     */
    private StackCallback fStackCallback;
    private static final int STACK_REPLY = 1;
    /**
     * Null until a DBSTACK result with a stack has been parsed, and reset to null on every
     * rebuild.
     */
    private String[] fFullFilenames = null;
    
    private static String BASE_STRING = "Base";
    private static ResourceBundle sRes = ResourceBundle.getBundle("com.mathworks.mlwidgets.stack.resources.RES_Stack");
    private ItemListener fIL;
    /**
     * Index selected before the current change; the next selection moves the stack level by its
     * distance from this value.
     */
    private int fLastDeselectedIndex;
    
    private static Matlab sMatlab = null;
    private static StackInterestDispatcher sDispatcher;
    private static Object[] sInterestCookies;
    /**
     * Always present, even when MATLAB is not available; always read and changed under the
     * StackComboBox.class lock.
     */
    private static Vector sStackInterests = new Vector();
    private static DBStackCallback sDBStackCallback;
    /**
     * Latest DBSTACK result, shared by all combos; null until the first reply arrives.
     */
    private static MatlabEvent sMatlabEvent;

    static {
        // Load the localized string for "base".
        BASE_STRING = sRes.getString("stack.base.label");
        
        if (Matlab.isMatlabAvailable()) {
            sMatlab = new Matlab();
            sDBStackCallback = new DBStackCallback(STACK_REPLY);
            
            if (sMatlab!=null) {
                sDispatcher = new StackInterestDispatcher();
                sInterestCookies = new Object[2];
                
                // Register interest in MATLAB events of families 3 and 1 before
                // running DBSTACK, so that the stack is refreshed when they occur.
                sInterestCookies[0] = sMatlab.registerInterest(3, Integer.MIN_VALUE, sDispatcher);
                sInterestCookies[1] = sMatlab.registerInterest(1, 268435456, sDispatcher);
                
                // Request the initial DBSTACK.
                MatlabDebugServices.executeDBstack(sMatlab, sDBStackCallback);
            }
        }
    }
    
    
    /**
     * Starts as a single disabled "Base" entry until a DBSTACK result arrives. Registration takes
     * the class lock because DBStackCallback walks the same list under it.
     */
    /** The label of the stack selector, with its colon when withColon is true ("Stack:"), else without. */
    public static String getStackLabel(boolean withColon) {
        String label = sRes.getString("stack.label");
        return withColon ? label : label.substring(0, label.length() - 1);
    }

    public StackComboBox() {
        super();
        synchronized(StackComboBox.class) {
            fStackCallback = new StackCallback();
            sStackInterests.addElement(fStackCallback);
        }

        fIL = new IListener();
        addItem(new ComboBoxElement(BASE_STRING));
        setEnabled(false);
        
        // Set the accessible name from the resource bundle.
        this.getAccessibleContext().setAccessibleName(sRes.getString("stack.acc.combo"));
    }
    
    
    /**
     * In addition to the extended (parent) functionality, make sure the callback from MATLAB is removed
     * when the combo gets disconnected from the GUI.
     */
    public void removeNotify() {
        super.removeNotify();
        // Once removed from the GUI, the combo box no longer receives stack updates.
        synchronized(StackComboBox.class) {
            if (fStackCallback!=null) {
                sStackInterests.removeElement(fStackCallback);
                fStackCallback = null;
            }
        }
    }
    
    
    /**
     * Registers again after removeNotify, so a combo that is put back into the GUI receives
     * updates again and is refreshed right away.
     */
    public void addNotify() {
        // Make sure that the stack interest indeed is established.
        synchronized(StackComboBox.class) {
            if (fStackCallback==null) {
                fStackCallback = new StackCallback();
                sStackInterests.addElement(fStackCallback);
            }
        }

        if (sMatlab!=null) {
            getDBStackAndUpdate();            
        }
        
        super.addNotify();
    }
    
    /**
     * Reuses the cached result when one exists; otherwise runs DBSTACK with only this combo as the
     * receiver. fStackCallback is non-null here because addNotify registers it first.
     */
    private void getDBStackAndUpdate() {
        if (sMatlab!=null) {
            if (sMatlabEvent == null) {
                MatlabDebugServices.executeDBstack(sMatlab, fStackCallback);
            }
            else {
                fStackCallback.matlabEvent(sMatlabEvent);                
            }            
        }        
    }
    
    /**
     * Indicate whether a given M-file is found in the current stack.
     * 
     * @param filename The full pathname of the file to be checked for on the stack.
     * @return Whether the file is found on the stack.
     */
    public boolean isFunctionOnStack(String filename) {
        // Returns false before any stack has been parsed or when it is empty.
        if (fFullFilenames==null || fFullFilenames.length==0) return false;
        
        // A P-file on the stack is compared as its M-file; upper case ".P" is
        // only accepted on Windows.
        File f = new File(filename);
        for (int i=0; i!=fFullFilenames.length; ++i) {
            String curFullFilename = FileUtils.absolutePathname(fFullFilenames[i]);
            // && binds tighter than ||, so ".p" matches on every platform and ".P" only on
            // Windows; "foo.p" becomes "foo.m".
            if (curFullFilename.endsWith(".p") || PlatformInfo.isWindows() && curFullFilename.endsWith(".P")) {
                curFullFilename = curFullFilename.substring(0, curFullFilename.length()-1) + "m";
            }
            // File.equals compares the abstract paths, with the platform's case sensitivity.
            if (f.equals(new File(curFullFilename))) return true;
        }
        return false;
    }
    
    /**
     * Receives the MATLAB events we registered interest in and requests a new DBSTACK
     * when one of them occurs.
     */
    private static class StackInterestDispatcher implements CompletionObserver {
        /**
         * The message must carry a "familyid" entry; families other than 1 and 3 are ignored.
         */
        public void completed(int arg0, Object result) {
            MWMessage msg = (MWMessage)result;
            Integer familyId = (Integer)msg.findData("familyid", Integer.class);
            
            switch(familyId.intValue()) {
                case 1:
                case 3:
                    if (sMatlab!=null && sDBStackCallback!=null) {
                        MatlabDebugServices.executeDBstack(sMatlab, sDBStackCallback);
                    }
                    break;
            }
        }
    }

    
    /**
     * Singleton distributor of the DBSTACK result to all registered stack combo boxes.
     */
    private static class DBStackCallback implements MatlabListener {
        int fReplyType;
        
        public DBStackCallback(int replyType) {
            fReplyType = replyType;
        }
        
        public void matlabEvent(MatlabEvent arg0) {
            // Only a listener built with STACK_REPLY caches and forwards results.
            if (fReplyType==STACK_REPLY) {
                // Record the most recent result, so a newly shown stack combo can use it
                // instead of re-executing DBSTACK.
                sMatlabEvent = arg0;
                
                synchronized(StackComboBox.class) {
                    if (sStackInterests!=null) {
                        int size = sStackInterests.size();
                        // Listeners run while the class lock is held, so combos cannot be added or
                        // removed mid-loop. A listener on the event dispatch thread rebuilds its
                        // combo inside the lock.
                        for (int i=0; i<size; ++i) {
                            MatlabListener ml = (MatlabListener)sStackInterests.elementAt(i);
                            ml.matlabEvent(arg0);
                        }
                    }
                }
            }
        }
    }
    
    
    /**
     * Implements the item listener that fires only on the "selected" messages, and not the multiple prior "deselect" messages.
     */
    private class IListener implements ItemListener {
        public void itemStateChanged(ItemEvent arg0) {
            if (arg0.getStateChange()==ItemEvent.SELECTED) {
                // Move MATLAB's stack level by the difference between the new and the
                // previous selection.
                int diff = getSelectedIndex() - fLastDeselectedIndex;
                if (diff!=0) {
                    String stackChangeCommand = MatlabDebugServices.getStackLevelChangeCommand(diff);
                    sMatlab.evalNoOutput(stackChangeCommand);                    
                }
                
                // The selection is recorded only on SELECTED events, so the intermediate deselect
                // events do not disturb the base index.
                fLastDeselectedIndex = getSelectedIndex();
            }
        }
    }
    
    
    
    /**
     * Builds the combo box items from a DBSTACK result.  By implementing
     * Runnable, this class can be queued on the AWT EventQueue when constructed outside of it.
     */
    private class Builder implements Runnable {
        String fSS;
        
        Builder(String dbstackString) {
            fSS = new String(dbstackString);
        }
        
        public void run() {
            String ss = fSS;
        
            // Remove the listener so that deleting all the items from the combo box
            // doesn't trigger a stack level change.
            removeItemListener(fIL);
            removeAllItems();
            
            // Clear out the full filenames.
            fFullFilenames = null;
            
            // A result shorter than 5 characters counts as "no stack". If createStackInfo returns
            // null, the combo is left empty and the listener stays removed.
            if (ss!=null && ss.length()>=5) {
                MatlabDebugServices.StackInfo si = MatlabDebugServices.createStackInfo(ss);
                
                if (si!=null) {
                    // Do everything needed to initialize the stack combo box.
                    
                    int stackPos = si.getCurrentEntryIndex();
                    
                    fFullFilenames = si.getFullFilenames();
                    
                    // Set up the items in the combo.  The last workspace name is left out;
                    // the "base" entry is added separately below.
                    for (int i=0; i<si.getWorkspaceNames().length-1; ++i) {
                        addItem(new ComboBoxElement(si.getWorkspaceNames()[i]));
                    }
                    
                    addItem(new ComboBoxElement(BASE_STRING));
                    setEnabled(true);
                    // The selection is set while the listener is removed, so showing the current
                    // level sends no stack change. The base index then matches it.
                    setSelectedIndex(stackPos);
                    fLastDeselectedIndex = stackPos;
                    
                    // Re-register item listener so that user selections
                    // change the current stack level again.
                    addItemListener(fIL);                    
                }
            }
            else {
                // Set up the combo so it says we're "Base" and disabled.
                setEnabled(false);
                addItem(new ComboBoxElement(BASE_STRING));
                // The listener is not added back, so the single disabled entry never triggers a
                // stack change.
                fLastDeselectedIndex = 0;
                
                validate();
            }
        }    
    }
    
    
    /**
     * Per-instance listener for DBSTACK results; rebuilds the combo box items
     * on the event dispatch thread.
     */
    private class StackCallback implements MatlabListener {
        public void matlabEvent(MatlabEvent arg0) {
            // Swing components must be changed on the event dispatch thread. Work that is already
            // on that thread runs at once.
            Builder b = new Builder((String)arg0.getResult());
            if (SwingUtilities.isEventDispatchThread()) {
                b.run();
            }
            else {
                SwingUtilities.invokeLater(b);
            }
        }        
    }
        
    
    /**
     * A combo box element that displays the given String.
     */
    private static class ComboBoxElement {
        /**
         * toString supplies the text the combo displays for this entry.
         */
        private String fDisplayName;
        
        public ComboBoxElement(String displayName) {
            fDisplayName = displayName;
        }
        
        public String toString() {
            return fDisplayName;
        }
    }
}
