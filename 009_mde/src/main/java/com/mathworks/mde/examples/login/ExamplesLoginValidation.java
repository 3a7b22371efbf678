/*
 * Runs a login validation workflow synchronously. It starts the workflow, blocks the calling
 * thread on the strategy until the strategy reports completion, and returns the result the
 * strategy recorded.
 */
package com.mathworks.mde.examples.login;

import com.mathworks.login.ValidationWorkFlow;
import com.mathworks.login.WorkFlowReturn;

public final class ExamplesLoginValidation {

    private BlockingValidationStrategy fValidationStrategy;
    private ValidationWorkFlow fValidationWorkFlow;

    public ExamplesLoginValidation() {
        fValidationStrategy = new ExamplesLoginValidationStrategy();
        fValidationWorkFlow = new ValidationWorkFlow(fValidationStrategy);
    }

    public WorkFlowReturn startWorkflow() {
        fValidationWorkFlow.startWorkFlow();
        try {
            // Blocks until the login workflow completes.
            fValidationStrategy.awaitComplete();
        } catch (InterruptedException ex) {
            // On interrupt, the workflow is cancelled and the interrupt flag is restored, so the
            // returned result may still be null.
            fValidationWorkFlow.cancelWorkFlow();
            Thread.currentThread().interrupt();
        }

        return fValidationStrategy.getWorkFlowReturn();
    }
}
