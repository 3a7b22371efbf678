/*
 * Builds deployment processes from a project's target scripts and runs them on a background
 * thread. Each factory chooses a list of scripts with a matching list of sub-process types;
 * packaging may have a build step prepended. It validates the project, then returns a
 * DeploymentProcessImpl holding a thread that is not started here. That thread turns each script
 * into commands through the Script writer and runs them one at a time, waiting on each status. It
 * stops on failure or cancel, refreshes the build checksum after a successful build, tells every
 * monitor how the run ended and disposes the package reference sets.
 */
package com.mathworks.mde.deploytool.engine;

import com.mathworks.matlab.api.deploytool.Command;
import com.mathworks.mde.deploytool.model.InvalidProjectException;
import com.mathworks.matlab.api.deploytool.Severity;
import com.mathworks.matlab.api.deploytool.ValidationMessage;
import com.mathworks.matlab.api.deploytool.XmlReader;
import com.mathworks.mde.deploytool.model.Configuration;
import com.mathworks.mde.deploytool.model.DynamicTargetScript;
import com.mathworks.mde.deploytool.model.FileSetDefinition;
import com.mathworks.mde.deploytool.model.GeneratedReferenceSet;
import com.mathworks.mde.deploytool.model.PackageType;
import com.mathworks.mde.deploytool.model.Project;
import com.mathworks.mde.deploytool.model.ProjectManager;
import com.mathworks.mde.deploytool.model.Target;
import com.mathworks.mde.deploytool.model.WorkflowStep;
import com.mathworks.util.Holder;
import com.mathworks.util.Log;
import com.mathworks.util.Predicate;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public final class DeploymentEngine {
    private DeploymentEngine() {
    }

    public static DeploymentProcess createBuildProcess(Project project) throws InvalidProjectException {
        // Builds only, so the package type, destination and outdated-build predicate are all null
        // and never read.
        return createProcess(project, SubProcessType.USER_REQUESTED_BUILD, null, null, "DeployTool Build Process", null);
    }

    public static DeploymentProcess createPackageProcess(Project project, PackageType eType, File oDestinationDir, Predicate<Project> runAfterBuild) throws InvalidProjectException {
        // runAfterBuild decides whether an outdated but complete build is redone before packaging.
        return createProcess(project, SubProcessType.USER_REQUESTED_PACKAGE, eType, oDestinationDir, "DeployTool Package Process", runAfterBuild);
    }

    /**
     * A process that runs the script of one step of the target's workflow.
     */
    public static DeploymentProcess createWorkflowStepProcess(Project project, WorkflowStep step) throws InvalidProjectException {
        // Workflow steps are validated in build mode and run as a user-requested build, so a
        // successful step also refreshes the build checksum.
        validate(project, false);
        return createProcess(project, Arrays.asList(step.getScript()), Arrays.asList(SubProcessType.USER_REQUESTED_BUILD),
                             null, null, "DeployTool Workflow Step " + step.getKey());
    }

    private static DeploymentProcess createProcess(final Project project, SubProcessType subProcessType, final PackageType eType, final File oDestinationDir, String sThreadName, final Predicate<Project> runAfterBuild) throws InvalidProjectException {
        final List<DynamicTargetScript> scripts = new ArrayList<DynamicTargetScript>();
        final List<SubProcessType> subProcessTypes = new ArrayList<SubProcessType>();
        // Fills both lists in parallel, so index i of scripts runs as sub-process type i.
        determineRequiredSubProcesses(project, subProcessType, subProcessTypes, scripts, runAfterBuild);
        // get(0) is a build type when a build was prepended. In that case validation runs in
        // build mode, not package mode.
        validate(project, subProcessTypes.get(0) == SubProcessType.USER_REQUESTED_PACKAGE);
        return createProcess(project, scripts, subProcessTypes, eType, oDestinationDir, sThreadName);
    }

    /**
     * The process runs the scripts in order, each as the sub-process of the same index.
     */
    private static DeploymentProcess createProcess(final Project project, final List<DynamicTargetScript> scripts,
                                                   final List<SubProcessType> subProcessTypes, final PackageType eType,
                                                   final File oDestinationDir, String sThreadName) {
        final Configuration oConfiguration = project.getConfiguration();
        // The process starts out reporting the first sub-process type; the loop updates it as each
        // script begins.
        final DeploymentProcessImpl process = new DeploymentProcessImpl(oConfiguration, subProcessTypes.get(0));
        final Thread oThread = new Thread(new Runnable() {
            public void run() {
                // These flags are shared with executeScript, which sets them as commands report
                // back.
                final Holder<Boolean> failed = new Holder<Boolean>();
                failed.set(false);
                final Holder<Boolean> canceled = new Holder<Boolean>();
                canceled.set(false);

                final List<GeneratedReferenceSet> refSets = new ArrayList<GeneratedReferenceSet>();

                try {
                    for (int i = 0; i < scripts.size(); i++) {
                        final DynamicTargetScript script = scripts.get(i);
                        final SubProcessType subProcess = subProcessTypes.get(i);
                        process.setCurrentSubProcessType(subProcess);
                        for (DeploymentProcessMonitor oMonitor: process.getMonitors()) {
                            oMonitor.subProcessStarted(subProcess);
                        }

                        GeneratedReferenceSet refSet = null;
                        PackageType type = null;
                        File destDir = null;
                        // Only package steps get a fresh reference set, the package type and the
                        // destination; build steps receive nulls.
                        if (subProcess == SubProcessType.USER_REQUESTED_PACKAGE) {
                            refSet = new GeneratedReferenceSet(project.getConfiguration());
                            refSets.add(refSet);
                            
                            type = eType;
                            destDir = oDestinationDir;
                        }

                        executeScript(project, process, script, refSet, type, destDir, canceled, failed);
                        // A failure or cancel in one script stops all later scripts.
                        if (canceled.get() || failed.get()) {
                            break;
                        }
                    }
                    // Only lists that include a build step refresh the checksum, and only when
                    // no step failed or was canceled.
                    if (!failed.get() && !canceled.get() && (subProcessTypes.contains(SubProcessType.BUILD_OUTDATED) || subProcessTypes.contains(SubProcessType.BUILD_MISSING) || subProcessTypes.contains(SubProcessType.USER_REQUESTED_BUILD))) {
                        oConfiguration.updateBuildChecksum();
                    }
                } catch (final Exception e) {
                    Log.logException(e);

                    // An unexpected exception counts as failure unless the run was already
                    // canceled.
                    failed.set(!canceled.get());
                } finally {
                    // Each monitor gets exactly one end notice, and failed takes precedence over
                    // canceled.
                    for (final DeploymentProcessMonitor oMonitor: process.getMonitors()) {
                        if (failed.get()) {
                            oMonitor.failed();
                        } else if (canceled.get()) {
                            oMonitor.canceled();
                        } else {
                            oMonitor.finished();
                        }
                    }

                    // Now that the process is finished (and listeners are
                    // notified),
                    // clean up the generated reference sets.
                    for (GeneratedReferenceSet refSet : refSets) {
                        try {
                            // A dispose error is logged and skipped, so the remaining reference
                            // sets are still disposed.
                            refSet.dispose();
                        } catch (IOException e) {
                            Log.logException(e);
                        }
                    }
                }
            }
        });
        // The name only identifies the thread; the caller of this factory gets it through the
        // process.
        oThread.setName(sThreadName);
        process.setThread(oThread);

        return process;
    }

    private static void executeScript(Project project, DeploymentProcessImpl process, DynamicTargetScript script,
            final GeneratedReferenceSet oOutputDirReferenceSet, final PackageType eType, final File oDestinationDir, 
            Holder<Boolean> canceled, Holder<Boolean> failed) {
        // The whole script is evaluated into commands first, and they run only afterwards.
        final Script userOverriddenScript = new Script();
        script.evaluate(project, oOutputDirReferenceSet, userOverriddenScript, eType, oDestinationDir);
        final Iterator<Command> commands = userOverriddenScript.getCommands().iterator();
        while (commands.hasNext()) {
            final Command oCommand = commands.next();
            // Each command gets its own status, created by the process for this command.
            final CommandStatusImpl oStatus = process.setCurrentCommand(oCommand);
            try {
                oCommand.execute(oStatus);
                // execute may return before the work ends, as AntCommand does with its child
                // process, so completion is awaited through the status latch.
                oStatus.waitForCompletion();
                // A canceled status marks the run canceled but does not by itself stop this
                // script; the later commands still run unless a cancel was requested on the
                // process, and the outer loop stops after this script.
                if (oStatus.isCanceled()) {
                    canceled.set(true);
                }

                if (oStatus.getError() != null) {
                    Log.logException(oStatus.getError());
                    failed.set(true);
                    break;
                }
            } catch (InterruptedException e1) {
                Log.logException(e1);
                canceled.set(true);
                break;
            } catch (Exception e2) {
                Log.logException(e2);
                failed.set(true);
                break;
            }

            // A cancel request stops the run after the current command, including the last one,
            // so later scripts do not run.
            if (process.isCancelRequested()) {
                canceled.set(true);
                break;
            }
        }
    }

    /**
     * Starts both lists with the requested type and its build or package script; only the package
     * case can add an entry in front.
     */
    private static void determineRequiredSubProcesses(Project oProject, SubProcessType subProcessType, List<SubProcessType> subProcessTypes, List<DynamicTargetScript> scripts, Predicate<Project> buildIfOutdated) {
        final Configuration oConfiguration = oProject.getConfiguration();
        final Target oTarget = oConfiguration.getTarget();

        final boolean isPackage = (subProcessType == SubProcessType.USER_REQUESTED_PACKAGE);

        subProcessTypes.add(subProcessType);
        scripts.add(isPackage ? oTarget.getPackageScript() : oTarget.getBuildScript());

        
        if (isPackage) {
            // PACKAGE flow: we have to also check whether some build output is missing,
            // in which case we also build as part of the packaging flow
            long oldestPackagingInputTime = Long.MAX_VALUE;
            // An outdated checksum already calls for a build, so the file checks are skipped.
            boolean isBuildOutdated = oConfiguration.isBuildChecksumOutdated();
            boolean isBuildMissing = false;
            if (!isBuildOutdated) {
                XmlReader helper = oProject.getXslInput();
                // A missing deliverable marks the build both missing and outdated; otherwise the
                // oldest deliverable time is kept.
                for (File fileDeliverable : oConfiguration.getTarget().getBuildDeliverables().evaluate(helper)) {
                    if (!fileDeliverable.exists()) {
                        isBuildMissing = true;
                        isBuildOutdated = true;
                        break;
                    } else {
                        oldestPackagingInputTime = Math.min(fileDeliverable.lastModified(), oldestPackagingInputTime);
                    }
                }

            }
            if (!isBuildOutdated) {
                // Every file set except "fileset.package" is compared with that oldest time; for
                // example, deliverables modified at 100 and 200 give 100, and a file modified at
                // 150 marks the build outdated.
                for(final FileSetDefinition oDefinition: oConfiguration.getTarget().getFileSets()) {
                    if (!oDefinition.getKey().equals("fileset.package")) {
                        for(final File oFile: oConfiguration.getFileSet(oDefinition.getKey()).getFiles()) {
                            if (oFile.lastModified() > oldestPackagingInputTime) {
                                // At least one FileSet file is newer than the oldest build output.
                                isBuildOutdated = true;
                                break;
                            }
                        }
                    }
                }
            }
            // A build step is prepended when a deliverable is missing, or when the build is
            // outdated and the caller asks for a new build. It then runs before packaging.
            if (isBuildMissing) {
                scripts.add(0, oTarget.getBuildScript());
                subProcessTypes.add(0, SubProcessType.BUILD_MISSING);
            } else if (isBuildOutdated && buildIfOutdated.accept(oProject)) {
                scripts.add(0, oTarget.getBuildScript());
                subProcessTypes.add(0, SubProcessType.BUILD_OUTDATED);
            }
        }
    }

    /**
     * Throws with the full message list as soon as any message has ERROR severity; warnings alone
     * let the process be created.
     */
    private static void validate(Project project, final boolean isPackage) throws InvalidProjectException {
        final List<ValidationMessage> oMessages = ProjectManager.validate(project, isPackage);
        for(ValidationMessage oMessage: oMessages) {
            if (oMessage.getSeverity() == Severity.ERROR) {
                throw new InvalidProjectException(oMessages);
            }
        }
    }

    /**
     * Collects commands in the order the script writes them, wrapping MATLAB and Ant text in
     * command objects. AntCommand parses its XML here, so invalid Ant XML throws while the script
     * is being evaluated.
     */
    private static class Script implements DeploymentScriptWriter {
        private final List<Command> fCommands = new ArrayList<Command>();

        Script() {
        }

        /**
         * Concatenates the commands of the given scripts in argument order.
         */
        Script(Script... oScripts) {
            for (final Script oSubScript: oScripts) {
                fCommands.addAll(oSubScript.getCommands());
            }
        }

        List<Command> getCommands() {
            // Returns a copy, so iterating it is unaffected by later writes to this script.
            return new ArrayList<Command>(fCommands);
        }

        public void writeMatlabCommand(String sCommand) {
            fCommands.add(new MatlabCommand(sCommand));
        }

        public void writeAntScript(String sScript) {
            fCommands.add(new AntCommand(sScript));
        }

        public void writeArbitraryCommand(Command oCommand) {
            fCommands.add(oCommand);
        }
    }
}
