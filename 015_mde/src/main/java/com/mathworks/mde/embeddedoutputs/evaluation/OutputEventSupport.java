/*
 * Collects MVM warnings as "warning" outputs: the constructor registers a listener for
 * issued-warning events, each warning not marked disabled is appended, getOutputs exposes them
 * read-only, and dispose unregisters the listener and clears the list. Only warnings issued
 * between construction and dispose are captured.
 */
package com.mathworks.mde.embeddedoutputs.evaluation;

import com.mathworks.jmi.diagnostic.IssuedWarningEvent;
import com.mathworks.mde.embeddedoutputs.OutputDataType;
import com.mathworks.mde.embeddedoutputs.outputhandlers.TextOutputData;
import com.mathworks.mvm.MVM;
import com.mathworks.mvm.eventmgr.MvmListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Wrapper to listen for MVM events.  Currently only warning events are processed.
 */
final class OutputEventSupport {
    private final MVM fMVM;
    /**
     * Held in a field so dispose removes the same listener instance that was added.
     */
    private final MvmListener fWarningEventListener = createWarningEventListener();
    private final List<OutputDataType> fWarningsList = new ArrayList<>();

    public OutputEventSupport(MVM mvm) {
        fMVM = mvm;
        fMVM.getEventMgr().addMvmListener(fWarningEventListener, IssuedWarningEvent.class);
    }

    private MvmListener createWarningEventListener() {
        return new MvmListener<IssuedWarningEvent>() {
            @Override
            public void mvmChanged(IssuedWarningEvent event) {
                if (event.getWarning().getWasDisabled()) {
                    return;
                }

                String warningText;
                warningText = event.getWarning().getMessage();
                fWarningsList.add(new OutputDataType("warning", new TextOutputData(warningText))); //$NON-NLS-1$
            }
        };
    }

    public List<OutputDataType> getOutputs() {
        // A read-only view backed by the live list, so a later dispose also empties any view a
        // caller still holds.
        return Collections.unmodifiableList(fWarningsList);
    }

    public void dispose() {
        fMVM.getEventMgr().removeMvmListener(fWarningEventListener, IssuedWarningEvent.class);
        fWarningsList.clear();
    }
}
