/*
 * The three outcomes of a workflow step, each bound to a status icon that is looked up once when
 * the enum is initialized.
 */
package com.mathworks.mde.deploytool.model;

import com.mathworks.common.icons.ProjectIcon;

import javax.swing.Icon;

public enum WorkflowStepResult {
    COMPLETED(ProjectIcon.WORKFLOW_STEP_PASSED.getIcon()),
    ERROR(ProjectIcon.WORKFLOW_STEP_FAILED.getIcon()),
    WARNING(ProjectIcon.WORKFLOW_STEP_WARNING.getIcon());

    private final Icon fIcon;
    
    WorkflowStepResult(Icon icon) {
        fIcon = icon;
    }

    public Icon getIcon() {
        return fIcon;
    }
}
