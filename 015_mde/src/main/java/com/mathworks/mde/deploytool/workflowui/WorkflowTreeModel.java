/*
 * Adapts the configuration's workflow to Swing's TreeModel. A private placeholder object is the
 * root, its children are the workflow's top-level steps, and each step's children are its
 * sub-steps, all read from the configuration on every call. Listener registration is ignored, so
 * the model fires no change events and views see changes only when they query it again. Edits
 * through valueForPathChanged are rejected.
 */
package com.mathworks.mde.deploytool.workflowui;

import com.mathworks.mde.deploytool.model.Configuration;
import com.mathworks.mde.deploytool.model.WorkflowStep;

import java.util.List;

import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

final class WorkflowTreeModel implements TreeModel
{
    /**
     * A plain Object compares by identity, so only this instance is treated as the root.
     */
    private final Object fRoot;
    private final Configuration fConfiguration;
    
    WorkflowTreeModel(final Configuration conf)
    {
        fRoot = new Object();
        fConfiguration = conf;
    }
    
    @Override
    public Object getRoot()
    {
        return fRoot;
    }
    
    @Override
    public Object getChild(final Object parent, final int index)
    {
        return getChildren(parent).get(index);
    }
    
    private List<WorkflowStep> getChildren(final Object parent)
    {
        if (parent.equals(fRoot)) {
            return fConfiguration.getTarget().getWorkflow().getSteps();
        } else {
            // Any parent other than the root is assumed to be a WorkflowStep.
            return ((WorkflowStep) parent).getSubSteps();
        }
    }
    
    @Override
    public int getChildCount(final Object parent)
    {
        return getChildren(parent).size();
    }
    
    @Override
    public boolean isLeaf(final Object node)
    {
        // Every node reports itself as non-leaf; a step without sub-steps just has zero children.
        return false;
    }
    
    @Override
    public void valueForPathChanged(final TreePath path, final Object newValue)
    {
        throw new UnsupportedOperationException();
    }
    
    @Override
    public int getIndexOfChild(final Object parent, final Object child)
    {
        // Returns -1 when child is not among parent's children.
        return getChildren(parent).indexOf(child);
    }
    
    @Override
    public void addTreeModelListener(final TreeModelListener l)
    {
        // no-op
    }
    
    @Override
    public void removeTreeModelListener(final TreeModelListener l)
    {
        // no-op
    }
}
