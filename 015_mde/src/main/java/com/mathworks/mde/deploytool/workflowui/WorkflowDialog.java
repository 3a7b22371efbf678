/*
 * Shows a single window per project in which the user picks a workflow step from a tree, edits
 * that step's options and runs its script while watching a log. Steps come from the
 * configuration's target workflow, and every step's option panel is built when the window is
 * created so that the largest one can size it. The tree calls back through a selector and a
 * runner: selecting a step swaps the options panel and log area, and running a step creates a
 * deployment process. That process reports back through a monitor that records the step result and
 * re-enables the controls. Static members run their work through the event dispatch thread;
 * configuration change events are also moved onto it before touching Swing.
 */
package com.mathworks.mde.deploytool.workflowui;

import com.jgoodies.forms.factories.ButtonBarFactory;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.mathworks.mde.deploytool.engine.DeploymentProcess;
import com.mathworks.mde.deploytool.engine.DeploymentProcessMonitor;
import com.mathworks.mde.deploytool.model.InvalidProjectException;
import com.mathworks.matlab.api.deploytool.ProjectComponent;
import com.mathworks.matlab.api.deploytool.ReadableConfiguration;
import com.mathworks.mde.deploytool.engine.SubProcessType;
import com.mathworks.mde.deploytool.BuildProgressTextArea;
import com.mathworks.mde.deploytool.BuiltInResources;
import com.mathworks.mde.deploytool.DeployTool;
import com.mathworks.mde.deploytool.engine.DeploymentEngine;
import com.mathworks.mde.deploytool.model.Configuration;
import com.mathworks.mde.deploytool.model.Project;
import com.mathworks.mde.deploytool.model.ProjectManager;
import com.mathworks.mde.deploytool.model.WorkflowStep;
import com.mathworks.mde.deploytool.model.WorkflowStepResult;
import com.mathworks.mde.deploytool.settingsui.ParamSetPanel;
import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJFrame;
import com.mathworks.mwswing.MJOptionPane;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJScrollPane;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.mwswing.WindowUtils;
import com.mathworks.util.Converter;
import com.mathworks.util.ParameterRunnable;
import com.mathworks.widgets.BusyAffordance;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JOptionPane;
import javax.swing.ScrollPaneConstants;
import javax.swing.UIManager;

public final class WorkflowDialog {
    /**
     * The one open dialog, or null; invoke replaces it when a different project is requested and
     * close or dispose clears it.
     */
    private static WorkflowDialog sInstance;
    
    private final MJFrame fDialog;
    private final MJPanel fOptionsContainer;
    private final MJButton fRunButton;
    private final BusyAffordance fBusyAffordance;
    private final WorkflowTree fTree;
    private final Project fProject;
    private final Configuration fConfiguration;
    private final PropertyChangeListener fPropertyChangeListener;
    
    /**
     * Option panels cached by step key; a step with neither a widget class nor a parameter set
     * maps to null, which dispose skips.
     */
    private final Map<String, ProjectComponent> fOptionPanels;
    /**
     * Logs and their scrollers are created lazily per step key and kept while the window lives, so
     * a step's earlier output reappears when it is selected again.
     */
    private final Map<String, BuildProgressTextArea> fLogByStepKey;
    private final Map<String, MJScrollPane> fLogScrollerByStepKey;
    
    private WorkflowStep fSelectedStep;
    /**
     * Non-null while a step's process is running; it is set in createProcess and cleared on the
     * event thread when the process finishes, fails or is canceled, and it keeps the run button
     * disabled meanwhile.
     */
    private DeploymentProcess fProcess;
    
    /**
     * Reuses the open dialog for the same project instance; for another project the old one is
     * closed first, then a new one is created and shown.
     */
    public static void invoke( final Project project ) {
        MJUtilities.runOnEventDispatchThread( new Runnable() {
            public void run() {
                if ( sInstance != null && sInstance.fProject != project ) {
                    close();
                }
                
                if ( sInstance == null ) {
                    sInstance = new WorkflowDialog( project );
                }
                
                sInstance.setVisible( true );
            }
        } );
    }
    
    public static void close() {
        MJUtilities.runOnEventDispatchThread( new Runnable() {
            public void run() {
                if ( sInstance != null ) {
                    sInstance.dispose();
                    sInstance = null;
                }
            }
        } );
    }
    
    private WorkflowDialog( Project project ) {
        fProject = project;
        fConfiguration = fProject.getConfiguration();
        
        fLogByStepKey = new HashMap<String, BuildProgressTextArea>();
        fLogScrollerByStepKey = new HashMap<String, MJScrollPane>();
        
        fDialog = new MJFrame( fConfiguration.getTarget().getName() );
        
        // Controls layout
        fDialog.setLayout( new FormLayout( "3dlu, fill:p, 3dlu, fill:d:grow, 3dlu",
                "3dlu, fill:d, 3dlu, fill:d, 3dlu, fill:d:grow, 3dlu" ) );
        CellConstraints cc = new CellConstraints();
        
        // Contains task-specific controls
        fOptionsContainer = new MJPanel( new BorderLayout( 0, 0 ) );
        
        fOptionPanels = new HashMap<String, ProjectComponent>();
        
        // Run button
        fRunButton = new MJButton( BuiltInResources.getString( "button.run" ) );
        fRunButton.addActionListener( new ActionListener() {
            public void actionPerformed( ActionEvent e ) {
                runCurrentStep();
            }
        } );
        
        fBusyAffordance = new BusyAffordance(
                        BusyAffordance.AffordanceSize.SIZE_16x16 );
        
        MJPanel runPanel = new MJPanel( new FlowLayout( FlowLayout.RIGHT, 3, 0 ) );
        runPanel.add( fBusyAffordance.getComponent() );
        runPanel.add( ButtonBarFactory.buildRightAlignedBar( fRunButton ) );
        
        fDialog.addWindowListener( new WindowAdapter() {
            public void windowClosing( WindowEvent e ) {
                close();
            }
        } );
        
        fPropertyChangeListener = new PropertyChangeListener() {
            // Configuration events may arrive on any thread, so all Swing work is posted to the
            // event thread.
            public void propertyChange( final PropertyChangeEvent e ) {
                MJUtilities.runOnEventDispatchThread( new Runnable() {
                    public void run() {
                        if ( Configuration.isWorkflowStepEvent( e ) ) {
                            fTree.getComponent().revalidate();
                            fTree.getComponent().repaint();
                            
                            // Any workflow step event repaints the tree, but run button enablement
                            // is recomputed only when the event concerns the selected step, and
                            // stays off while a process runs.
                            if ( fSelectedStep != null &&
                                            Configuration.isWorkflowStepEvent( fSelectedStep, e ) ) {
                                fRunButton.setEnabled(
                                        fConfiguration.isStepExecutable( fSelectedStep ) &&
                                        fProcess == null );
                            }
                        }
                    }
                } );
            }
        };
        
        // The tree receives callbacks rather than the dialog itself: the selector leads to
        // selectStep and the runner to createProcess.
        fTree = new WorkflowTree( fConfiguration,
                createSelector(), createRunner() );
        
        MJScrollPane treeScroller = new MJScrollPane( fTree.getComponent() );
        treeScroller.setHorizontalScrollBarPolicy(
                ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER );
        
        // The tree spans rows 2 to 6 so it runs the full height beside options, run bar and log.
        fDialog.add( treeScroller, cc.xywh( 2, 2, 1, 5 ) );
        fDialog.add( fOptionsContainer, cc.xy( 4, 2 ) );
        fDialog.add( runPanel, cc.xy( 4, 4 ) );
        
        // Register for configuration events so that the tree can update
        fConfiguration.addPropertyChangeListener( fPropertyChangeListener );
        
        // Instantiate all the steps' option panels to determine this dialog's size
        Dimension maxPanelSize = instantiateOptionPanels(
                fConfiguration.getTarget().getWorkflow().getSteps() );
        
        // Width adds the widest option panel to the tree's preferred width; height uses the
        // tallest panel. For example, panels 300x250 and a 150-wide tree give a 550x450 window
        // with a 480x280 minimum.
        fDialog.setSize( maxPanelSize.width +
                fTree.getComponent().getPreferredSize().width + 100,
                maxPanelSize.height + 200 );
        fDialog.setMinimumSize( new Dimension(
                maxPanelSize.width +
                fTree.getComponent().getPreferredSize().width + 30,
                maxPanelSize.height + 30 ) );
        WindowUtils.centerWindowOnScreen( fDialog );
    }
    
    /**
     * Wraps selectStep so the tree can report selection changes.
     */
    private ParameterRunnable<WorkflowStep> createSelector() {
        return new ParameterRunnable<WorkflowStep>() {
            public void run( WorkflowStep step ) {
                selectStep( step );
            }
        };
    }
    
    /**
     * The process returned to the tree is not started here; createProcess only builds it and wires
     * its monitor.
     */
    private Converter<WorkflowStep, DeploymentProcess> createRunner() {
        return new Converter<WorkflowStep, DeploymentProcess>() {
            public DeploymentProcess convert( WorkflowStep workflowStep ) {
                return WorkflowDialog.this.createProcess( workflowStep );
            }
        };
    }
    
    /**
     * Removing the listener stops the configuration from calling into a disposed frame. The option
     * panels are disposed here as well; a step without a panel holds null.
     */
    private void dispose() {
        fConfiguration.removePropertyChangeListener( fPropertyChangeListener );
        
        for ( ProjectComponent pc : fOptionPanels.values() ) {
            if ( pc != null ) {
                pc.dispose();
            }
        }
        fOptionPanels.clear();
        fDialog.dispose();
        
        sInstance = null;
    }
    
    /**
     * When showing, Window.show also brings an already visible window to the front, which lets
     * invoke raise the existing dialog.
     */
    private void setVisible( boolean visible ) {
        if ( visible ) {
            fDialog.show();
        } else {
            fDialog.setVisible( visible );
        }
    }
    
    /**
     * Container.remove does nothing for a component that is not a child, so removing the previous
     * step's scroller is harmless even when that step had no script and its log was never added.
     */
    private void selectStep( WorkflowStep step ) {
        if ( fSelectedStep != null ) {
            fDialog.remove( getLogScrollerForStep( fSelectedStep ) );
            fDialog.repaint();
        }
        
        fSelectedStep = step;
        
        fOptionsContainer.removeAll();
        // A step without an option panel leaves the options area empty.
        Component optionPanel = getOptionPanel( step );
        if ( optionPanel != null ) {
            fOptionsContainer.add( optionPanel );
        }
        
        fOptionsContainer.revalidate();
        fOptionsContainer.repaint();
        
        fRunButton.setEnabled( fConfiguration.isStepExecutable( fSelectedStep ) &&
                fProcess == null );
        
        // Only show the run button for steps that have a script.
        fRunButton.setVisible( fSelectedStep.getScript() != null );
        
        if ( fSelectedStep.getScript() != null ) {
            // The log is shown only for script steps, in the growing bottom cell under the run
            // bar.
            fDialog.add( getLogScrollerForStep( fSelectedStep ), new CellConstraints( 4, 6 ) );
            fDialog.repaint();
        }
    }
    
    /**
     * createProcess returns null after showing a validation error, in which case nothing starts.
     */
    private void runCurrentStep() {
        DeploymentProcess process = createProcess( fSelectedStep );
        if ( process != null ) {
            process.start();
        }
    }
    
    /**
     * Builds the process for a step, resets its stored result, attaches a monitor, and schedules
     * the running state on the event thread. The monitor is added before the caller can start the
     * process, so no completion callback is lost.
     */
    private DeploymentProcess createProcess( final WorkflowStep step ) {
        try { 
            final DeploymentProcess process =
                DeploymentEngine.createWorkflowStepProcess( fProject, step );
            fProcess = process;
            
            // Initialize the workflow step result.
            fConfiguration.setWorkflowStepResult( step, null );
            
            // Only the terminal callbacks matter: finished maps to COMPLETED, failed to ERROR, and
            // canceled clears the result to null.
            fProcess.addMonitor( new DeploymentProcessMonitor() {
                public void subProcessStarted( SubProcessType type ) { }
                public void commandStarted( String command ) { }
                public void commandOutput( String output ) { }
                public void commandError( String exception ) { }
                public void finished() { finish( WorkflowStepResult.COMPLETED ); }
                public void failed() { finish( WorkflowStepResult.ERROR ); }
                public void canceled() { finish( null ); }
                
                // The result is stored from whatever thread the monitor calls on; only the Swing
                // updates and the reset of fProcess are moved to the event thread.
                private void finish( WorkflowStepResult result ) {
                    fConfiguration.setWorkflowStepResult( step, result );
                    
                    MJUtilities.runOnEventDispatchThread( new Runnable() {
                        public void run() {
                             fTree.notifyStopped();
                             // Enablement here follows the currently selected step, which may
                             // differ from the step that just ran.
                             fRunButton.setEnabled(
                                     fConfiguration.isStepExecutable( fSelectedStep ) );
                             fBusyAffordance.stop();
                             fProcess = null;
                        }
                    } );
                }
            } );
            
            // Marks the step as running in the tree, disables running another step, starts the
            // busy indicator and connects the process to the step's log.
            MJUtilities.runOnEventDispatchThread( new Runnable() {
                public void run() {
                    fRunButton.setEnabled( false );
                    fBusyAffordance.start();
                    fTree.notifyStepRunning( step );
                    
                    // Wait for pending project saves before the process runs.
                    ProjectManager.waitForSave( fProject );
                    DeployTool.getInstance( false ).disableChangeActionsWhileRunning( process );
                    
                    getLogForStep( step ).setProcess( process );
                }
            } );
            
            return process;
        } catch ( InvalidProjectException e ) {
            MJOptionPane.showMessageDialog( fDialog, e.getMessage(),
                    BuiltInResources.getString( "validation.error.title" ),
                    JOptionPane.ERROR_MESSAGE );
            return null;
        }
    }
    
    private BuildProgressTextArea getLogForStep( WorkflowStep step ) {
        BuildProgressTextArea textArea = fLogByStepKey.get( step.getKey() );
        if ( textArea == null ) {
            textArea = new BuildProgressTextArea();
            // The log background uses the look-and-feel label color so it blends with the dialog.
            textArea.getComponent().setBackground( UIManager.getColor( "Label.background" ) );
            fLogByStepKey.put( step.getKey(), textArea );
        }
        return textArea;
    }
    
    private MJScrollPane getLogScrollerForStep( WorkflowStep step ) {
        MJScrollPane scroller = fLogScrollerByStepKey.get( step.getKey() );
        if ( scroller == null ) {
            scroller = new MJScrollPane( getLogForStep( step ).getComponent() );
            fLogScrollerByStepKey.put( step.getKey(), scroller );
        }
        
        return scroller;
    }
    
    /**
     * Walks the step tree depth first, creating every option panel through getOptionPanel, and
     * takes width and height maxima independently. For example, panels of 300x100 and 200x250
     * yield 300x250. An empty list yields 0x0.
     */
    private Dimension instantiateOptionPanels( List<WorkflowStep> steps ) {
        Dimension maxSize = new Dimension( 0, 0 );
        
        for ( WorkflowStep step : steps ) {
            Component optionPanel = getOptionPanel( step );
            if ( optionPanel != null ) {
                Dimension preferredSize = optionPanel.getPreferredSize();
                
                maxSize.width = Math.max( maxSize.width, preferredSize.width );
                maxSize.height = Math.max( maxSize.height, preferredSize.height );
            }
            
            Dimension subSize = instantiateOptionPanels( step.getSubSteps() );
            maxSize.width = Math.max( maxSize.width, subSize.width );
            maxSize.height = Math.max( maxSize.height, subSize.height );
        }
        
        return maxSize;
    }
    
    /**
     * Creates a step's panel on first request and caches it by step key. A named widget class wins
     * over a parameter set and must have a public constructor taking a ReadableConfiguration and
     * produce a ProjectComponent.
     */
    private Component getOptionPanel( WorkflowStep step ) {
        ProjectComponent pc = fOptionPanels.get( step.getKey() );
        if ( pc == null ) {
            if ( step.getOptionsWidgetClassName() != null ) {
                try {
                    Class<?> cls = Class.forName( step.getOptionsWidgetClassName() );
                    pc = (ProjectComponent) cls.getConstructor(
                            ReadableConfiguration.class ).newInstance( fConfiguration );
                } catch ( Exception e ) {
                    // Any loading, construction or cast failure surfaces as an unchecked
                    // IllegalStateException carrying the cause.
                    throw new IllegalStateException( e );
                }
            } else if ( step.getParamSet() != null ) {
                pc = new ParamSetPanel( fProject, step.getParamSet(), false );
            }
            
            // Null is stored as well, but because a null lookup looks the same as a missing key,
            // such a step is reevaluated on every call and still yields null.
            fOptionPanels.put( step.getKey(), pc );
        }
        
        return ( pc == null ) ? null : pc.getComponent();
    }
}
