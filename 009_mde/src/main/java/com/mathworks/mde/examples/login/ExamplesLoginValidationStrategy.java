/*
 * Login strategy that hands the workflow result to a blocked caller. A semaphore with no initial
 * permits holds awaitComplete until workFlowComplete stores the result and releases a permit.
 */
package com.mathworks.mde.examples.login;

import com.mathworks.login.ValidationCriteria;
import com.mathworks.login.WorkFlowReturn;
import com.mathworks.mde.login.AbstractMatlabValidationStrategy;

import java.util.concurrent.Semaphore;

final class ExamplesLoginValidationStrategy extends AbstractMatlabValidationStrategy implements BlockingValidationStrategy {

    private WorkFlowReturn fWorkFlowReturn;
    private Semaphore fSemaphore;

    ExamplesLoginValidationStrategy() {
        // Starting at zero makes acquire wait for workFlowComplete; if completion comes first, the
        // saved permit lets a later acquire return at once.
        fSemaphore = new Semaphore(0);
    }

    @Override
    public void awaitComplete() throws InterruptedException {
        // The caller blocks here
        fSemaphore.acquire();
    }

    @Override
    public WorkFlowReturn getWorkFlowReturn() {
        return fWorkFlowReturn;
    }

    @Override
    public boolean forceNewAuthentication() {
        return false;
    }

    @Override
    public void workFlowComplete(WorkFlowReturn wfr) {
        // The result is stored before the release so the woken caller sees it.
        fWorkFlowReturn = wfr;
        // Release the parked caller
        fSemaphore.release();
    }

    @Override
    public String getClientString() {
        // Label identifying client application.
        return "MLEX";
    }

    @Override
    public String getValidationCriteria() {
        return ValidationCriteria.NINETY_DAY.getLabel();
    }

}
