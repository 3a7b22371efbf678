/*
 * Action that switches a HelpNavigator to its contents view and then clears its search. The single
 * shared instance exists only after init has run.
 */
package com.mathworks.mde.help;

import com.mathworks.mwswing.MJAbstractAction;

import java.awt.event.ActionEvent;

public class ClearSearchAction extends MJAbstractAction {

    private static ClearSearchAction sSingleton = null;

    private HelpNavigator fNavigator;
    
    private ClearSearchAction(HelpNavigator helpNavigator) {
        super(true);
        fNavigator = helpNavigator;
    }

    /**
     * Each call replaces any earlier instance, so getInstance returns the action built by the
     * latest init.
     */
    static synchronized void init(HelpNavigator helpNavigator) {
        sSingleton = new ClearSearchAction(helpNavigator);
    }
    
    public synchronized static boolean isInitialized() {
        return sSingleton != null;
    }
    
    /**
     * Returns null until init has been called; isInitialized lets callers check first.
     */
    public synchronized static ClearSearchAction getInstance() {
        return sSingleton;
    }

    public void actionPerformed(ActionEvent e) {
        fNavigator.showContents();
        fNavigator.clearSearch();
    }
}
