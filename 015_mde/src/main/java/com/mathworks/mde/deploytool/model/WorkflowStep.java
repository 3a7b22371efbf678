/*
 * Immutable workflow step: key, name, options widget class name, parameter set, optional flag,
 * script, dependency list and nested substeps. Workflow.getFlattenedSteps walks the substeps.
 */
package com.mathworks.mde.deploytool.model;

import java.util.ArrayList;
import java.util.List;

public final class WorkflowStep {
    private final String fKey;
    private final String fName;
    private final String fOptionsWidgetClassName;
    private final ParamSet fParamSet;
    private final boolean fOptional;
    private final List<WorkflowStep> fDependencies;
    private final List<WorkflowStep> fSubSteps;
    private final DynamicTargetScript fScript;

    public WorkflowStep(String key,
            String name,
            String optionsWidgetClassName,
            ParamSet paramSet,
            boolean optional,
            DynamicTargetScript script,
            List<WorkflowStep> dependencies,
            List<WorkflowStep> subSteps) {
        fKey = key;
        fName = name;
        fScript = script;
        fOptionsWidgetClassName = optionsWidgetClassName;
        fParamSet = paramSet;
        fOptional = optional;
        // A null dependency list is kept as null and is distinct from an empty list;
        // getDependencies preserves that difference.
        fDependencies = dependencies == null ? null : new ArrayList<WorkflowStep>(dependencies);
        // Unlike dependencies, subSteps must be non-null; a null list throws NullPointerException
        // in the copy.
        fSubSteps = new ArrayList<WorkflowStep>(subSteps);
    }

    public String getKey() {
        return fKey;
    }

    public String getName() {
        return fName;
    }

    public String getOptionsWidgetClassName() {
        return fOptionsWidgetClassName;
    }

    public ParamSet getParamSet() {
        return fParamSet;
    }

    public boolean isOptional() {
        return fOptional;
    }

    public DynamicTargetScript getScript() {
        return fScript;
    }
    
    public List<WorkflowStep> getDependencies() {
        return fDependencies == null ? null : new ArrayList<WorkflowStep>(fDependencies);
    }
    
    /**
     * Returns a fresh copy, so recursive walks such as Workflow.flatten cannot alter the tree.
     */
    public List<WorkflowStep> getSubSteps() {
        return new ArrayList<WorkflowStep>(fSubSteps);
    }

    public String toString() {
        return getName();
    }
}
