/*
 * Holds an ordered list of top-level workflow steps and can flatten the step tree into one list.
 */
package com.mathworks.mde.deploytool.model;

import java.util.ArrayList;
import java.util.List;

public final class Workflow {
    private final List<WorkflowStep> fSteps;
    
    public Workflow(List<WorkflowStep> steps) {
        fSteps = new ArrayList<WorkflowStep>(steps);
    }

    public List<WorkflowStep> getSteps() {
        return new ArrayList<WorkflowStep>(fSteps);
    }
    
    public List<WorkflowStep> getFlattenedSteps() {
        List<WorkflowStep> result = new ArrayList<WorkflowStep>();
        flatten(result, getSteps());
        return result;
    }
    
    /**
     * Post-order depth-first walk: each step's substeps come before it. Example: A with substeps B
     * and C, where C has substep D, yields B, D, C, A.
     */
    private static void flatten(List<WorkflowStep> result, List<WorkflowStep> steps) {
        for (WorkflowStep step : steps) {
            flatten(result, step.getSubSteps());
            result.add(step);
        }
    }
}
