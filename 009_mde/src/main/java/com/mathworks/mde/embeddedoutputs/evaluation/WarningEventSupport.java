/*
 * Collects messages of warnings issued in the current MVM from construction until dispose,
 * skipping warnings flagged as disabled. The constructor registers the listener at once, so the
 * list fills as warnings arrive. getWarnings returns a read-only view that also shows messages
 * added later.
 */
package com.mathworks.mde.embeddedoutputs.evaluation;

import com.mathworks.jmi.diagnostic.IssuedWarningEvent;
import com.mathworks.mvm.MVM;
import com.mathworks.mvm.MvmFactory;
import com.mathworks.mvm.eventmgr.MvmListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Helper class that collects the messages of enabled warnings issued while it is registered
 */
public final class WarningEventSupport {
    private final MvmListener fWarningEventListener;
    private final List<String> fWarningsList;
    private final MVM fMVM;
    
    public WarningEventSupport() {
        fWarningsList = new ArrayList<String>();
        fWarningEventListener = createWarningEventListener();
        fMVM = MvmFactory.getCurrentMVM();
        fMVM.getEventMgr().addMvmListener(fWarningEventListener, IssuedWarningEvent.class);
    }
    
    private MvmListener createWarningEventListener() {
        return new MvmListener<IssuedWarningEvent> () {
            @Override
            public void mvmChanged(final IssuedWarningEvent event) {
                if (event.getWarning().getWasDisabled()) {
                    return;
                }
                
                final String message = event.getWarning().getMessage();
                fWarningsList.add(message);
            }
        };
    }
    
    public List<String> getWarnings() {
        return Collections.unmodifiableList(fWarningsList);
    }
    
    public void dispose() {
        // Removing the listener before clearing the list keeps new messages from being added after
        // the list is emptied.
        fMVM.getEventMgr().removeMvmListener(fWarningEventListener, IssuedWarningEvent.class);
        fWarningsList.clear();
    }
}
