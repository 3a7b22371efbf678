package com.mathworks.mde.editor.debug;

import com.mathworks.mvm.context.MvmContext;
import com.mathworks.mvm.eventmgr.MvmListener;
import com.mathworks.mvm.eventmgr.prompt.DebugLoopEvent;
import com.mathworks.util.osgi.ClasspathOSGiManager;
import com.mathworks.widgets.debug.DebuggerManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * DebuggerInstaller sets up appropriate DebuggerActionsProvider as current
 * debugger whenever debug loop is entered and rolls it back when
 * debug loop is exited.
 */
public class DebuggerInstaller
{
    /**
     * Set only after the listener is registered, so an init that throws before that step is
     * retried on the next call.
     */
    private static boolean fHasInitialized = false;

    /**
     * No instances of this class are permitted.
     */
    private DebuggerInstaller()
    {
    }

    /**
     * Registers an mvm listener which installs the applicable debugger provider when the
     * debug loop is entered. Subsequent calls have no effect.
     */
    public static void init()
    {
        if(fHasInitialized)
        {
            return;
        }

        // Providers are collected once; implementors that appear after init are never consulted.
        Collection<DebuggerActionsProvider> debuggerProviders = ClasspathOSGiManager.getInstance().getImplementors(DebuggerActionsProvider.class);

        //noinspection unchecked
        MvmContext.get().getEventMgr().addMvmListener(createMvmListener(debuggerProviders), DebugLoopEvent.class);
        fHasInitialized = true;
    }

    private static MvmListener<DebugLoopEvent> createMvmListener(final Collection<DebuggerActionsProvider> actionsProviders)
    {
        return new MvmListener<DebugLoopEvent>()
        {
            public void mvmChanged(DebugLoopEvent event)
            {
                List<DebuggerActionsProvider> applicableDebuggers = new ArrayList<DebuggerActionsProvider>();
                for(DebuggerActionsProvider debugger : actionsProviders)
                {
                    if(debugger.isApplicable(event))
                    {
                        applicableDebuggers.add(debugger);
                    }
                }

                // The assert runs only with assertions enabled. Without it, two or more matches
                // fall through the size check below, and no debugger is added or removed.
                assert applicableDebuggers.size() <= 1 : "There should be no more than 1 applicable DebuggerProvider"; //NOI18N

                if(applicableDebuggers.size() == 1)
                {
                    // Every state other than ENTERED removes a debugger. Removal matches the class
                    // of the provider's actions, not the instance that was added.
                    if(DebugLoopEvent.LoopState.ENTERED.equals(event.getState()))
                    {
                        DebuggerManager.addDebuggerToTop(applicableDebuggers.get(0).getActions());
                    }
                    else
                    {
                        DebuggerManager.removeTopDebugger(applicableDebuggers.get(0).getActions().getClass());
                    }
                }
            }
        };
    }
}
