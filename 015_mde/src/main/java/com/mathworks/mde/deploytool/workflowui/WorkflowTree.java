/*
 * Shows a configuration's workflow steps as a Swing tree and passes each selected step to a
 * callback supplied by the caller. A right-click menu can clear results from a step onward, run
 * one step, or run every scripted step up to a chosen one. Rows are read through
 * WorkflowTreeModel. The renderer picks each row's icon from the step's stored result, whether the
 * step is accessible, and whether it is the step marked as running. Callers bracket a run with
 * notifyStepRunning and notifyStopped, which start and stop the busy animation and a repaint
 * timer. Each run goes through the runner converter, which turns a step into a DeploymentProcess
 * or null.
 */
package com.mathworks.mde.deploytool.workflowui;

import com.mathworks.common.icons.ProjectIcon;
import com.mathworks.mde.deploytool.engine.DeploymentProcess;
import com.mathworks.mde.deploytool.engine.DeploymentProcessMonitor;
import com.mathworks.mde.deploytool.engine.SubProcessType;
import com.mathworks.mde.deploytool.BuiltInResources;
import com.mathworks.mde.deploytool.model.Configuration;
import com.mathworks.mde.deploytool.model.WorkflowStep;
import com.mathworks.mde.deploytool.model.WorkflowStepResult;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJPopupMenu;
import com.mathworks.mwswing.MJTree;
import com.mathworks.mwswing.MouseUtils;
import com.mathworks.mwswing.TreeUtils;
import com.mathworks.util.Converter;
import com.mathworks.util.ParameterRunnable;
import com.mathworks.widgets.BusyAffordance;

import java.awt.Component;
import java.awt.Graphics2D;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreePath;

/**
 * A GUI representation of a workflow, which can be run.
 */
public final class WorkflowTree
{
    private final MJTree fTree;
    /**
     * Holds step results, accessibility and executability; the renderer and the menu actions read
     * it on every use rather than caching it.
     */
    final Configuration fConfiguration;
    private final BusyAffordance fBusyAffordance;
    private final Timer fRefreshTimer;
    private final MJPopupMenu fContextMenu;
    private final MJAbstractAction fResetStepAction;
    private final MJAbstractAction fRunToStepAction;
    private final MJAbstractAction fRunAction;
    /**
     * May return null for a step, and each caller then starts nothing.
     */
    final Converter<WorkflowStep, DeploymentProcess> fRunner;

    /**
     * Row under the last non-left click, or -1 when the click hit no row; the menu actions resolve
     * it lazily through getContextMenuStep.
     */
    private int fContextMenuRow;
    /**
     * Compared by identity in the renderer to pick the busy icon; null whenever nothing is
     * running.
     */
    private WorkflowStep fRunningStep;
    
    public WorkflowTree(final Configuration configuration, final ParameterRunnable<WorkflowStep> stepSelector,
            final Converter<WorkflowStep, DeploymentProcess> runner)
    {
        fConfiguration = configuration;
        fBusyAffordance = new BusyAffordance(BusyAffordance.AffordanceSize.SIZE_16x16);
        // Gives the affordance a size without layout, matching the 16x16 image the renderer paints
        // it into.
        fBusyAffordance.getComponent().setSize(16, 16);
        fRunner = runner;
        
        fTree = new MJTree(new WorkflowTreeModel(configuration));
        // Expand handles appear only when at least one top-level step has sub-steps, so a flat
        // workflow shows plain rows.
        fTree.setShowsRootHandles(isHierarchical());
        fTree.setCellRenderer(new Renderer());
        fTree.addTreeSelectionListener(new TreeSelectionListener()
        {
            @Override
            public void valueChanged(final TreeSelectionEvent e)
            {
                // A cleared selection yields a null path and is skipped; the cast relies on every
                // visible row being a WorkflowStep, which holds because the root is hidden.
                if (fTree.getSelectionPath() != null) {
                    final WorkflowStep lastPathComponent =
                        (WorkflowStep) fTree.getSelectionPath().getLastPathComponent();
                    stepSelector.run(lastPathComponent);
                }
            }
        });
        
        fContextMenu = new MJPopupMenu();
        fResetStepAction = new MJAbstractAction(BuiltInResources.getString("context.resetStep"))
        {
            @Override
            public void actionPerformed(final ActionEvent e)
            {
                final WorkflowStep step = getContextMenuStep();
                if (step != null) {
                    reset(step);
                }
            }
        };
        fContextMenu.add(fResetStepAction);
        fRunAction = new MJAbstractAction(BuiltInResources.getString("context.run"))
        {
            @Override
            public void actionPerformed(final ActionEvent e)
            {
                final WorkflowStep step = getContextMenuStep();
                if (step != null) {
                    final DeploymentProcess proc = fRunner.convert(step);
                    if (proc != null) {
                        proc.start();
                    }
                }
            }
        };
        fContextMenu.add(fRunAction);
        fRunToStepAction = new MJAbstractAction(BuiltInResources.getString("context.runToStep"))
        {
            @Override
            public void actionPerformed(final ActionEvent e)
            {
                final WorkflowStep step = getContextMenuStep();
                if (step != null) {
                    runToStep(step);
                }
            }
        };
        fContextMenu.add(fRunToStepAction);
        
        fTree.addMouseListener(new MouseAdapter()
        {
            @Override
            public void mouseClicked(final MouseEvent e)
            {
                // Double clicks and left clicks return early, so only other buttons (typically
                // right-click) open the menu.
                if (MouseUtils.isDoubleClickEvent(e) || SwingUtilities.isLeftMouseButton(e)) {
                    return;
                }
                
                fContextMenuRow = fTree.getRowForLocation(e.getX(), e.getY());
                if (fContextMenuRow > -1) {
                    final WorkflowStep step = getContextMenuStep();
                    // Reset is enabled only when the step has a stored result, and Run only when
                    // it has a script and is accessible; Run to Step is left enabled.
                    fResetStepAction.setEnabled(fConfiguration.getWorkflowStepResult(step) != null);
                    fRunAction.setEnabled(step.getScript() != null &&
                            fConfiguration.isStepAccessible(step));
                    
                    // Selecting the clicked row first makes the selection callback report the same
                    // step the menu will act on.
                    fTree.setSelectionRow(fContextMenuRow);
                    fContextMenu.show(fTree, e.getX(), e.getY());
                }
            }
        });
        
        // The root is a bare placeholder object, so hiding it keeps every row a WorkflowStep for
        // the casts elsewhere.
        fTree.setRootVisible(false);
        TreeUtils.expandAllNodes(fTree);
        // Selecting the first row fires the selection callback once during construction when the
        // workflow has any steps.
        if (fTree.getRowCount() > 0) {
            fTree.setSelectionRow(0);
        }
        
        // Repaints every 100 ms so successive busy-affordance frames show up in the running row's
        // icon; it runs only between notifyStepRunning and notifyStopped.
        fRefreshTimer = new Timer(100, new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                fTree.revalidate();
                fTree.repaint();
            }
        });
        fRefreshTimer.setRepeats(true);
    }
    
    /**
     * Inspects only top-level steps; it is true as soon as one has any sub-step.
     */
    private boolean isHierarchical()
    {
        for (final WorkflowStep step : fConfiguration.getTarget().getWorkflow().getSteps())
        {
            if (!step.getSubSteps().isEmpty()) {
                return true;
            }
        }
        
        return false;
    }
    
    public JComponent getComponent()
    {
        return fTree;
    }
    
    /**
     * Does not repaint by itself; the running icon first appears on the timer's first tick.
     */
    public void notifyStepRunning(final WorkflowStep step)
    {
        fRunningStep = step;
        fBusyAffordance.start();
        fRefreshTimer.start();
    }

    public void notifyStopped()
    {
        fBusyAffordance.stop();
        fRefreshTimer.stop();
        // Clearing the running step before the final repaint lets the row fall back to its result
        // or default icon.
        fRunningStep = null;
        fTree.revalidate();
        fTree.repaint();
    }
    
    /**
     * Icon priority is busy animation first, then the disabled look for inaccessible steps, then
     * the stored result's icon or the default step icon.
     */
    private class Renderer extends DefaultTreeCellRenderer
    {
        /**
         * One buffer is reused for every paint of the running row, so each frame overwrites the
         * last.
         */
        private final BufferedImage iBusyImage = new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB);
        
        @Override
        public Component getTreeCellRendererComponent(final JTree tree, final Object value,
                final boolean sel, final boolean expanded, final boolean leaf, final int row,
                final boolean hasFocus)
        {
            // Only the hidden root reaches this branch and gets the default rendering.
            if (!(value instanceof WorkflowStep)) {
                return super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);
            }
            
            final WorkflowStep step = (WorkflowStep) value;
            final boolean enabled = fConfiguration.isStepAccessible(step);
            // The superclass call sets its own icon, so it must run before the setIcon calls below
            // that replace it.
            final Component comp = super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);
            
            final WorkflowStepResult stepResult = fConfiguration.getWorkflowStepResult(step);
            if (stepResult != null) {
                setIcon(stepResult.getIcon());
            } else {
                setIcon(ProjectIcon.WORKFLOW_STEP.getIcon());
            }
            
            if (step == fRunningStep) {
                final Graphics2D g = (Graphics2D) iBusyImage.getGraphics();
                // Filling with the tree background first keeps the previous frame's pixels from
                // showing through the ARGB image.
                g.setColor(fTree.getBackground());
                g.fillRect(0, 0, 16, 16);
                fBusyAffordance.paintAffordance(g);
                g.dispose();
                
                setIcon(new ImageIcon(iBusyImage));
            } else if (!enabled) {
                // JLabel derives the disabled icon from the icon just set, so an inaccessible step
                // shows a greyed result or default icon.
                setIcon(getDisabledIcon());
            }
            
            return comp;
        }
    }
    
    /**
     * Returns null when the stored row is -1 or no longer maps to a path.
     */
    private WorkflowStep getContextMenuStep()
    {
        final TreePath path = fTree.getPathForRow(fContextMenuRow);
        return path != null ? (WorkflowStep) path.getLastPathComponent() : null;
    }
    
    /**
     * Clears the result of startingPoint and of every step after it in flattened order; for
     * example, with [A, B, C, D], resetting B clears B, C and D. startingPoint must appear in the
     * flattened list.
     */
    private void reset(final WorkflowStep startingPoint)
    {
        final List<WorkflowStep> allSteps = fConfiguration.getTarget().getWorkflow().getFlattenedSteps();
        final int startIndex = allSteps.indexOf(startingPoint);
        for (int i = startIndex; i < allSteps.size(); i++) {
            fConfiguration.setWorkflowStepResult(allSteps.get(i), null);
        }
        // Sub-steps are cleared recursively whether or not the flattened list already covered
        // them.
        resetChildrenRecursively(startingPoint.getSubSteps());
    }
    
    private void resetChildrenRecursively(final List<WorkflowStep> childrenOfStep)
    {
        for (final WorkflowStep child : childrenOfStep) {
            fConfiguration.setWorkflowStepResult(child, null);
            resetChildrenRecursively(child.getSubSteps());
        }
    }
    
    /**
     * Collects the scripted steps up to and including destination in flattened order, then runs
     * them one at a time. For example, with [A(script), B(no script), C(script)] and destination
     * C, the list is [A, C]: A runs, and its finished callback runs C.
     */
    private void runToStep(final WorkflowStep destination)
    {
        final List<WorkflowStep> allSteps = fConfiguration.getTarget().getWorkflow().getFlattenedSteps();
        final int destIndex = allSteps.indexOf(destination);
        
        final List<WorkflowStep> steps = new ArrayList<WorkflowStep>();
        for (int i = 0; i <= destIndex; i++) {
            final WorkflowStep step = allSteps.get(i);
            if (step.getScript() != null) {
                steps.add(step);
            }
        }
        
        // run() calls itself again from the monitor's finished callback, so the steps list is the
        // shared queue across iterations; failed and canceled do nothing, which ends the chain.
        new Runnable()
        {
            @Override
            public void run()
            {
                // The list is empty either when no step had a script or after the last one ran;
                // only a script-less destination is then marked COMPLETED.
                if (steps.isEmpty())
                {
                    if (destination.getScript() == null) {
                        // Just indicate that we reached the end of the line.
                        fConfiguration.setWorkflowStepResult(destination, WorkflowStepResult.COMPLETED);
                    }
                    
                    return;
                }
                
                // Null means no remaining step is both executable and incomplete, so the chain
                // stops here.
                final WorkflowStep runnableStep = findRunnableStep(steps);
                if (runnableStep == null) {
                    return;
                }
                
                // Removed before starting so that the next run() call moves on to a different
                // step.
                steps.remove(runnableStep);
                
                final DeploymentProcess proc = fRunner.convert(runnableStep);
                if (proc != null) {
                    proc.addMonitor(new DeploymentProcessMonitor()
                    {
                        @Override
                        public void finished()
                        {
                            run();
                        }
                        
                        @Override
                        public void failed()
                        {
                            // no-op
                        }
                        
                        @Override
                        public void canceled()
                        {
                            // no-op
                        }
                        
                        @Override
                        public void subProcessStarted(SubProcessType subProcType)
                        {
                            // no-op
                        }
                        
                        @Override
                        public void commandStarted(String line)
                        {
                            // no-op
                        }
                        
                        @Override
                        public void commandOutput(String line)
                        {
                            // no-op
                        }
                        
                        @Override
                        public void commandError(String line)
                        {
                            // no-op
                        }
                    });
                    
                    proc.start();
                }
            }
        }.run();
    }

    /**
     * Returns the first step in list order that is executable and whose result is absent or not
     * COMPLETED. Completed steps are skipped but stay in the list.
     */
    final WorkflowStep findRunnableStep(final List<WorkflowStep> steps)
    {
        for (final WorkflowStep step : steps)
        {
            if (!fConfiguration.isStepExecutable(step)) {
                continue;
            }
            
            final WorkflowStepResult stepResult = fConfiguration.getWorkflowStepResult(step);
            if (stepResult == null || !stepResult.equals(WorkflowStepResult.COMPLETED)) {
                return step;
            }
        }
        
        return null;
    }
}
