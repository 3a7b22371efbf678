/*
 * Connects debugger action providers to MATLAB's debug loop events. init() collects the
 * DebuggerActionsProvider implementors and registers one listener for DebugLoopEvent; after a
 * successful run, later calls do nothing. On each event the listener keeps the providers that
 * accept it. When exactly one accepts, entering the loop pushes that provider's actions onto
 * DebuggerManager, and any other state removes the top debugger matching that actions' class.
 */
package com.mathworks.mde.editor.debug;

import com.mathworks.mvm.context.MvmContext;
import com.mathworks.mvm.eventmgr.MvmListener;
import com.mathworks.mvm.eventmgr.prompt.DebugLoopEvent;
import com.mathworks.util.ImplementorsCacheFactory;
import com.mathworks.widgets.debug.DebuggerManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class DebuggerInstaller {
    private static boolean fHasInitialized = false;
    
    private DebuggerInstaller() {}
    
    public static void init() {
        if (fHasInitialized) {
            return;
        } 
        final Collection<DebuggerActionsProvider> actionsProviders = 
                ImplementorsCacheFactory.getInstance().getImplementors(DebuggerActionsProvider.class);
        
        MvmContext.get().getEventMgr().addMvmListener(createMvmListener(actionsProviders), DebugLoopEvent.class);
        
        // The flag is set only after registration succeeds, so if the lookup or the registration
        // throws, a later call tries again.
        fHasInitialized = true;
    }
    
    /**
     * The provider collection is captured once, at init, so the listener never sees implementors
     * that appear later.
     */
    private static MvmListener<DebugLoopEvent> createMvmListener(final Collection<DebuggerActionsProvider> actionsProviders) {
        return new MvmListener<DebugLoopEvent>() {
            @Override
            public void mvmChanged(final DebugLoopEvent event) {
                final List<DebuggerActionsProvider> applicableActionProviders = new ArrayList<DebuggerActionsProvider>();

                for (DebuggerActionsProvider actionProvider : actionsProviders) {
                    if (actionProvider.isApplicable(event)) {
                        applicableActionProviders.add(actionProvider);
                    }
                }
                
                // The assert is checked only when assertions are enabled. Without them, two or
                // more matching providers fail the size check below and the event is ignored; zero
                // matches are also ignored.
                assert (applicableActionProviders.size() <= 1) : "There should be no more than 1 applicable DebuggerProvider";
                
                if (applicableActionProviders.size() == 1) {
                    if (DebugLoopEvent.LoopState.ENTERED.equals(event.getState())) {
                        DebuggerManager.addDebuggerToTop(applicableActionProviders.get(0).getActions());
                    } else {
                        // Removal is keyed by the runtime class of the actions object returned
                        // now, not by the instance added earlier. A provider that returns a new
                        // object on each call therefore still matches.
                        DebuggerManager.removeTopDebugger(((Object) applicableActionProviders.get(0).getActions()).getClass());
                    }
                }
            }
        };
    }
}
