// Stand-in for the maker's sign-in framework and its account sign-in service, which is not rebuilt: the work
// flow runs on a thread of its own and the service always refuses, so the strategy is told FAILED (or
// CANCELLED when the flow was cancelled first). Nothing leaves this machine.
package com.mathworks.login;

public class ValidationWorkFlow {
    private final ValidationStrategy fStrategy;
    private volatile boolean fCancelled;

    public ValidationWorkFlow(ValidationStrategy strategy) {
        fStrategy = strategy;
    }

    public void startWorkFlow() {
        Thread thread = new Thread(() -> fStrategy.workFlowComplete(
            new WorkFlowReturn(fCancelled ? CompletionStatus.CANCELLED : CompletionStatus.FAILED, null)), "sign-in stand-in");
        thread.setDaemon(true);
        thread.start();
    }

    public void cancelWorkFlow() {
        fCancelled = true;
    }
}
