/*
 * Defines named conditions on an ActionInput snapshot that decide whether actions are enabled or
 * visible. Some constants override accept(ActionInput) directly and keep the GENERIC type. Others
 * choose a PredicateType and override one of the narrower protected hooks, and the shared
 * accept(ActionInput) routes to that hook. That routing either loops over the selected documents
 * or looks up the Explorer's current project. The static either and and helpers combine predicates
 * with short-circuit OR and AND.
 */
package com.mathworks.mde.explorer.actions;

import com.mathworks.api.explorer.BuildConfiguration;
import com.mathworks.api.explorer.Project;
import com.mathworks.mde.explorer.Explorer;
import com.mathworks.mde.explorer.control.BuildController;
import com.mathworks.mde.explorer.control.DocumentActionManager;
import com.mathworks.mde.explorer.control.DocumentMode;
import com.mathworks.mde.explorer.control.DocumentUtils;
import com.mathworks.mde.explorer.model.Document;
import com.mathworks.mde.explorer.model.DocumentList;
import com.mathworks.util.PlatformInfo;
import com.mathworks.util.Predicate;

/**
 * Each constant is a Predicate over ActionInput, so constants can be passed wherever
 * ActionProperties expects a predicate.
 */
enum ActionPredicates implements Predicate<ActionInput>
{
    // All these apply to the current context and/or selection
    PROJECTS_ENABLED {
        // Ignores the input and depends only on the global projects setting.
        public boolean accept(ActionInput input) { return DocumentMode.isProjectsEnabled(); }
    },
    NONEMPTY_SELECTION {
        // getSelection returns a fresh copy each call, so these size checks see the snapshot taken
        // when the ActionInput was built.
        public boolean accept(ActionInput input) { return !input.getSelection().isEmpty(); }
    },
    EMPTY_SELECTION {
        public boolean accept(ActionInput input) { return input.getSelection().isEmpty(); }
    },
    SINGLE_SELECTION {
        public boolean accept(ActionInput input) { return input.getSelection().size() == 1; }
    },
    IS_PROJECT_LIST_VIEW{
    	public boolean accept(ActionInput input) { return input.isProjectListView(); }
    },
    IS_CURRENT_FOLDER_VIEW{
    	public boolean accept(ActionInput input) { return input.isCurrentFolderView(); }
    },
    IS_OPEN_PROJECT_VIEW{
    	public boolean accept(ActionInput input) { return input.isOpenProjectView(); }
    },
    NOT_X_WINDOWS {
        public boolean accept(ActionInput input) { return !PlatformInfo.isXWindows(); }
    },
    /**
     * The two history predicates look only at the context's back and forward locations, not at the
     * selection.
     */
    HAS_PREVIOUS_LOCATION {
        public boolean accept(ActionInput input) { return input.getContext().getLastLocation() != null; }
    },
    HAS_NEXT_LOCATION {
        public boolean accept(ActionInput input) { return input.getContext().getNextLocation() != null; }
    },
    CAN_CUT {
        public boolean accept(ActionInput input) { return input.getTable().canCut(); }
    },
    CAN_COPY {
        public boolean accept(ActionInput input) { return input.getTable().canCopy(); }
    },
    CAN_PASTE {
        public boolean accept(ActionInput input) { return input.getTable().canPaste(); }
    },
    /**
     * True when BuildController reports at least one available target.
     */
    ANY_BUILD_TARGETS_INSTALLED {
        public boolean accept(ActionInput input) { return !BuildController.getAvailableTargets().isEmpty(); }
    },
    FILE_EXCHANGE_AVAILABLE {
        public boolean accept(ActionInput input) { return DocumentActionUtils.isFileExchangeAvailable(); }
    },
    // These check the currently selected files, some of them against the current project
    PROJECT_IS_OPEN(PredicateType.PROJECT),
    /**
     * IF_ANY: true as soon as one selected document is a directory, and false for an empty
     * selection.
     */
    ANY_DIRECTORIES_SELECTED(PredicateType.IF_ANY)
    {
        public boolean accept(Document doc) { return doc.isDirectory(); }
    },
    /**
     * True when any selected document is not a directory. For example, a folder plus a file gives
     * true, two folders give false, and an empty selection gives false.
     */
    NOT_ALL_DIRECTORIES_SELECTED(PredicateType.IF_ANY)
    {
        public boolean accept(Document doc) { return !doc.isDirectory(); }
    },
    ANY_RUNNABLE_IN_SELECTION(PredicateType.IF_ANY)
    {
        public boolean accept(Document doc) { return DocumentActionManager.canRunDocument(doc); }
    },
    ANY_HELP_ON_SELECTION(PredicateType.IF_ANY) {
        public boolean accept(Document doc) { return DocumentActionManager.canOpenDocumentHelp(doc); }
    },
    /**
     * The hook tests for a directory, but IF_NONE inverts the outcome. The result is true only
     * when no selected document is a directory, so an empty selection also passes.
     */
    NO_DIRECTORIES(PredicateType.IF_NONE)
    {
        public boolean accept(Document doc) { return doc.isDirectory(); }
    },
    /**
     * Fails if any selected document is a directory or resolves to a project through
     * DocumentUtils.getProject.
     */
    NO_DIRECTORIES_OR_PROJECTS(PredicateType.IF_NONE)
    {
        public boolean accept(Document doc) { return doc.isDirectory() || (DocumentUtils.getProject(doc) != null); }
    },
    /**
     * True when at least one selected document's file is not in the current project's file list.
     * It is false when projects are disabled or no project is open.
     */
    ANY_NON_PROJECT_FILES_SELECTED(PredicateType.PROJECT_IF_ANY)
    {
        public boolean accept(Project project, Document doc) { return !project.getFiles().contains(doc.getFile()); }
    },
    /**
     * A project without a main file never matches, so this is false for it.
     */
    MAIN_FILE_SELECTED(PredicateType.PROJECT_IF_ANY)
    {
        public boolean accept(Project project, Document doc) { return project.getMainFile() != null && project.getMainFile().equals(doc.getFile()); }
    },    
    /**
     * Same test as MAIN_FILE_SELECTED, but under PROJECT_IF_NONE. It is true when the main file is
     * absent from the selection, including an empty selection or a project with no main file. It
     * still needs projects enabled and a project open.
     */
    MAIN_FILE_NOT_SELECTED(PredicateType.PROJECT_IF_NONE)
    {
        public boolean accept(Project project, Document doc) { return project.getMainFile() != null && project.getMainFile().equals(doc.getFile()); }
    },
    // Checks the current project's state (no need to check selection)
    PROJECT_HAS_MAIN_FILE(PredicateType.PROJECT)
    {
        // Requires the main file to be set and also present on disk.
        public boolean accept(Project project) { return project.getMainFile() != null && project.getMainFile().exists(); }
    },
    /**
     * GENERIC, so it must override accept(ActionInput) itself.
     */
    HAS_PARENT_LOCATION
    {
        public boolean accept(ActionInput input)
        {
            final DocumentList current = input.getContext().getCurrent();
            // Requires a parent. It also requires either that the current list belongs to a
            // project, or that the parent's name is not zero-length.
            return current.getParent() != null && (DocumentUtils.getProject(current) != null || current.getParent().getName().length() > 0);
        }
    },
    /**
     * True when BuildController has a default configuration for the current project.
     */
    PROJECT_HAS_BUILD_CONFIG(PredicateType.PROJECT)
    {
        public boolean accept(Project project) { return BuildController.getDefaultBuildConfiguration(project) != null; }
    },
    PROJECT_SUPPORTS_INSTALLER(PredicateType.PROJECT)
    {
        public boolean accept(Project project)
        {
            // An installer is supported only when a default configuration exists and its target
            // lists at least one installer type.
            final BuildConfiguration configuration = BuildController.getDefaultBuildConfiguration(project);
            return configuration != null && !configuration.getTarget().getSupportedInstallerTypes().isEmpty();
        }
    };

    /**
     * Selects which accept overload the shared accept(ActionInput) consults and how its matches
     * are turned into a result.
     */
    enum PredicateType {
        // Default
        GENERIC,
        // Checks *each* selection against the specific predicate
        IF_ANY, IF_NONE,
        // Checks the current project's state (no need to check selection)
        PROJECT,
        // Checks each selection in the current project context against the specific predicate
        PROJECT_IF_ANY,
        PROJECT_IF_NONE,
    }

    /**
     * Fixed per constant through the constructor and read on every call to accept(ActionInput).
     */
    private final PredicateType fType;

    /**
     * Constants declared without a type become GENERIC, which forces them to override
     * accept(ActionInput).
     */
    ActionPredicates()
    {
        this(PredicateType.GENERIC);
    }

    ActionPredicates(PredicateType type)
    {
        fType = type;
    }

    /**
     * Shared routing for every non-GENERIC constant; constants that override this method bypass it
     * entirely.
     */
    public boolean accept(ActionInput input)
    {
        switch (fType) {
        case GENERIC:
            // Reached only when a GENERIC constant forgot its override, so the mistake surfaces on
            // the first evaluation.
            throw new IllegalStateException("accept(ActionInput) should be overridden in " + this);
        case IF_ANY:
        case IF_NONE:
            // Stops at the first matching document, so the cost depends on where the first match
            // sits in the selection.
            for (Document doc: input.getSelection()) {
                if (accept(doc)) {
                    // A match satisfies IF_ANY and fails IF_NONE
                    return fType == PredicateType.IF_ANY;
                }
            }
            // No match fails IF_ANY and satisfies IF_NONE
            return fType == PredicateType.IF_NONE;
        case PROJECT:
        case PROJECT_IF_ANY:
        case PROJECT_IF_NONE:
            // Every project-based type is false when projects are off or none is open, even
            // IF_NONE variants that would otherwise pass an empty selection.
            if (!DocumentMode.isProjectsEnabled()) {
                return false;
            }
            final Project currProject = Explorer.getInstance().getCurrentProject();
            if (currProject == null) {
                return false;
            }
            if (fType == PredicateType.PROJECT) {
                return accept(currProject);
            }
            // Same early-exit scan as the IF_ANY branch, but the current project is passed to the
            // two-argument hook.
            for (Document doc: input.getSelection()) {
                if (accept(currProject, doc)) {
                    // A match satisfies PROJECT_IF_ANY and fails PROJECT_IF_NONE
                    return fType == PredicateType.PROJECT_IF_ANY;
                }
            }
            // No match fails PROJECT_IF_ANY and satisfies PROJECT_IF_NONE
            return fType == PredicateType.PROJECT_IF_NONE;
        // Unreachable while the switch covers every PredicateType; adding a new type without a
        // case reaches it.
        default:
             throw new IllegalStateException("Unhandled predicate type in " + this + ": " + fType);
        }
    }
    
    /**
     * The defaults accept everything. PROJECT_IS_OPEN overrides none of them, so it reduces to
     * projects enabled and a current project present.
     */
    protected boolean accept(Document doc) { return true; }
    
    protected boolean accept(Project project, Document doc) { return true; }
    
    protected boolean accept(Project project) { return true; }

    /**
     * OR that stops at the first predicate that accepts; an empty list yields false.
     */
    public static Predicate<ActionInput> either(final Predicate<ActionInput>... list)
    {
        return new Predicate<ActionInput>()
        {
            public boolean accept(ActionInput input)
            {
                for (Predicate<ActionInput> predicate: list)
                    if (predicate.accept(input))
                        return true;
                return false;
            }
        };
    }

    /**
     * AND that stops at the first predicate that rejects; an empty list yields true.
     */
    public static Predicate<ActionInput> and(final Predicate<ActionInput>... list)
    {
        return new Predicate<ActionInput>()
        {
            public boolean accept(ActionInput input)
            {
                for (Predicate<ActionInput> predicate: list)
                    if (!predicate.accept(input))
                        return false;
                return true;
            }
        };
    }
}
