// Stand-in for the maker's file-browser API: the progress of an action on files. A status is
// completed (or cancelled) once; one made of other statuses completes when they all have. The
// runnables given to it run at that moment, or at once when it is already over.
package com.mathworks.matlab.api.explorer;

import java.util.ArrayList;
import java.util.List;

public class Status {
    private final String fLabel;
    private final boolean fHeavy;
    private final List<Runnable> fRunnables = new ArrayList<Runnable>();
    private int fPending;

    public Status() {
        this("", false);
    }

    public Status(String label, boolean heavy) {
        fLabel = label;
        fHeavy = heavy;
        fPending = 1;
    }

    /** A status that completes when all the given ones have (at once when there are none). */
    public Status(List<Status> parts) {
        fLabel = parts.isEmpty() ? "" : parts.get(0).getLabel();
        boolean heavy = false;
        for (Status part : parts) {
            heavy |= part.isHeavy();
        }
        fHeavy = heavy;
        fPending = parts.size();
        for (Status part : parts) {
            part.addCompletionOrCancellationRunnable(new Runnable() {
                public void run() {
                    markCompleted();
                }
            });
        }
    }

    public String getLabel() {
        return fLabel;
    }

    public boolean isHeavy() {
        return fHeavy;
    }

    public void markCompleted() {
        List<Runnable> toRun;
        synchronized (this) {
            if (fPending == 0) {
                return;
            }
            fPending--;
            if (fPending > 0) {
                return;
            }
            toRun = new ArrayList<Runnable>(fRunnables);
            fRunnables.clear();
        }
        for (Runnable runnable : toRun) {
            runnable.run();
        }
    }

    public void addCompletionOrCancellationRunnable(Runnable task) {
        synchronized (this) {
            if (fPending > 0) {
                fRunnables.add(task);
                return;
            }
        }
        task.run();
    }
}
