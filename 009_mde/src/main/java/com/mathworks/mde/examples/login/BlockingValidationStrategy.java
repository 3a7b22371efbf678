/*
 * Extends a validation strategy with a blocking wait for completion and access to the workflow
 * result.
 */
package com.mathworks.mde.examples.login;

import com.mathworks.login.ValidationStrategy;
import com.mathworks.login.WorkFlowReturn;

public interface BlockingValidationStrategy extends ValidationStrategy {

    public void awaitComplete() throws InterruptedException;

    public WorkFlowReturn getWorkFlowReturn();
}
