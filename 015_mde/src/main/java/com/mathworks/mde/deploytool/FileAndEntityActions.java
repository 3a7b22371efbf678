package com.mathworks.mde.deploytool;

import com.mathworks.matlab.api.explorer.CoreActionID;
import com.mathworks.matlab.api.explorer.Status;
import com.mathworks.mde.deploytool.filesetui.FileSetEditor;
import com.mathworks.mde.deploytool.filesetui.FileSetEditorGroup;
import com.mathworks.mde.deploytool.model.EntityDefinition;
import com.mathworks.mde.deploytool.model.EntityInstance;
import com.mathworks.mde.deploytool.util.StringUtils;
import com.mathworks.mlwidgets.explorer.actions.ActionManager;
import com.mathworks.mlwidgets.explorer.control.DocumentManager;
import com.mathworks.mlwidgets.explorer.control.DocumentUtils;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJOptionPane;
import com.mathworks.util.PlatformInfo;

import java.awt.event.ActionEvent;
import java.io.File;
import java.text.MessageFormat;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * File and entity actions for a file set editor group. Each constant's configure sets its flags
 * and key binding, and its run does the work.
 */
public enum FileAndEntityActions {
  OPEN_FILE {
    protected void configure() {
      setKeyBindingId("open-selection");
      setApplicableToDynamicFiles(false);
    }

    public void run(FileSetEditorGroup group) {
      // The open is skipped entirely if any selected build output is missing.
      if (!checkForMissingBuildDeliverables(group)) {
        // OPEN uses only openable files, while the other file actions use all selected files.
        final List docs = DocumentUtils.filesToDocumentsSynchronously(group.getSelectedOpenableFiles());
        Status s = sActionManager.run(CoreActionID.OPEN, docs);
        DeployTool.getInstance(false).monitor(s);
      }
    }
  },

  OPEN_OUTSIDE_MATLAB {
    public void configure() {
      setIsApplicableOnUnix(false);
    }

    public void run(FileSetEditorGroup group) {
      if (!checkForMissingBuildDeliverables(group)) {
        final List docs = DocumentUtils.filesToDocumentsSynchronously(group.getSelectedFiles());
        Status s = sActionManager.run(CoreActionID.OPEN_OUTSIDE_MATLAB, docs);
        DeployTool.getInstance(false).monitor(s);
      }
    }
  },

  REMOVE {
    protected void configure() {
      setKeyBindingId("delete-next");
      setApplicableToDynamicFiles(false);
      setApplicableToEntities(true);
    }

    public void run(FileSetEditorGroup group) {
      // Selected paths are removed from every editor in the group, not just one.
      for (FileSetEditor editor : group.getEditors())
        editor.removePaths(editor.getSelectedPaths());
    }
  },

  RENAME {
    public void configure() {
      setKeyBindingId("rename");
      setApplicableToExplicitFiles(false);
      setApplicableToDynamicFiles(false);
      setApplicableToEntities(true);
    }

    // The label uses the first child of the first root-level entity, taken from the first editor
    // that has both. Otherwise the default empty parameters are used.
    public Object[] getLabelParameters(FileSetEditorGroup group) {
      // We'll use the name of the "root" entity, i.e. the first child of
      // the first root-level entity
      for (FileSetEditor editor : group.getEditors()) {
        final List<EntityDefinition> definitions = editor.getFileSet().getDefinition().getRootLevelEntities();
        if (!definitions.isEmpty()) {
          EntityDefinition defn = definitions.get(0);
          final List<EntityDefinition> children = defn.getChildren();
          if (!children.isEmpty()) {
            return new Object[] { children.get(0).getName() };
          }
        }
      }
      return super.getLabelParameters(group);
    }

    // Even with several entities selected, only one is renamed.
    public void run(FileSetEditorGroup group) {
      // Rename the first selected entity of the first editor that has a selection
      for (FileSetEditor editor : group.getEditors()) {
        final List<EntityInstance> selectedEntities = editor.getSelectedEntities();
        if (!selectedEntities.isEmpty()) {
          editor.startRenaming(selectedEntities.get(0));
          break;
        }
      }
    }
  },

  LOCATE_ON_DISK {
    public void configure() {
      setIsApplicableOnUnix(false);
    }

    public void run(FileSetEditorGroup group) {
      if (!checkForMissingBuildDeliverables(group)) {
        final List docs = DocumentUtils.filesToDocumentsSynchronously(group.getSelectedFiles());
        Status s = sActionManager.run(CoreActionID.LOCATE_ON_DISK, docs);
        DeployTool.getInstance(false).monitor(s);
      }
    }
  };

  /**
   * Enum constants are built before this static field is assigned, so configure must not use it.
   */
  private static final ActionManager sActionManager =
    new ActionManager(null, DocumentManager.getActionProviders());
    
  /**
   * The resource key comes from the constant's name, so renaming a constant changes which label is
   * looked up.
   */
  private final String fLabelKey = "action." + StringUtils.upperCaseToCamelCase(toString(), false);
  private String fKeyBindingId;
  /**
   * Defaults: not applicable to entities; applicable to explicit files, dynamic files and Unix.
   * These initializers run before the constructor body, so values set in configure are not
   * overwritten.
   */
  private boolean fIsApplicableToEntities, fIsApplicableToExplicitFiles = true, fIsApplicableToDynamicFiles = true, fIsApplicableOnUnix = true;

  FileAndEntityActions() {
    configure();
  }

  /**
   * Configures the action according to its type.
   */
  protected void configure() {
  }
  
  /**
   * Associates the given key binding identifier with this action.
   */
  protected void setKeyBindingId(String id) {
    fKeyBindingId = id;
  }

  /**
   * Marks the action as being applicable to entities.
   */
  protected void setApplicableToEntities(boolean isApplicableToEntities) {
    fIsApplicableToEntities = isApplicableToEntities;
  }

  /**
   * Marks the action as being applicable to explicit files.
   */
  protected void setApplicableToExplicitFiles(boolean isApplicableToExplicitFiles) {
    fIsApplicableToExplicitFiles = isApplicableToExplicitFiles;
  }

  /**
   * Marks the action as being applicable to dynamic files.
   */
  protected void setApplicableToDynamicFiles(boolean isApplicableToDynamicFiles) {
    fIsApplicableToDynamicFiles = isApplicableToDynamicFiles;
  }

  protected void setIsApplicableOnUnix(boolean isApplicableOnUnix) {
    fIsApplicableOnUnix = isApplicableOnUnix;
  }

  /**
   * Returns true if this action can be applied to entities.
   */
  public boolean isApplicableToEntities() {
    return fIsApplicableToEntities;
  }

  /**
   * Returns true if this action can be applied to explicit files.
   */
  public boolean isApplicableToExplicitFiles() {
    return fIsApplicableToExplicitFiles;
  }

  /**
   * Returns true if this action can be applied to dynamic files.
   */
  public boolean isApplicableToDynamicFiles() {
    return fIsApplicableToDynamicFiles;
  }

  public boolean isApplicableOnCurrentPlatform() {
    // On Macintosh the action is always applicable, so setIsApplicableOnUnix(false) hides it only
    // on other Unix platforms.
    return !PlatformInfo.isUnix() || PlatformInfo.isMacintosh() || fIsApplicableOnUnix;
  }

  /**
   * Instantiates the action.
   */
  public MJAbstractAction instantiate(final FileSetEditorGroup group) {
    // The label is a MessageFormat pattern; most actions supply no arguments, and RENAME supplies
    // an entity name.
    final String label = MessageFormat.format(
            BuiltInResources.getString(fLabelKey),
            getLabelParameters(group)
    );
    final MJAbstractAction action = new MJAbstractAction(label) {
      public void actionPerformed(ActionEvent e) {
        FileAndEntityActions.this.run(group);
      }
    };
    action.setComponentName(fLabelKey);
    // A key binding is registered only for constants that set an id in configure.
    if (fKeyBindingId != null) {
      DeployToolKeyBindings.bind(fKeyBindingId, action, group);
    }
    action.setName(label);
    return action;
  }

  /**
   * Returns labels parameters for this action's label. Most actions don't
   * need any parameters; for those that need parameters, the return value
   * from this method can be overridden accordingly. The return value must
   * be something acceptable to MessageFormat.
   */
  protected Object[] getLabelParameters(FileSetEditorGroup group) {
    return new Object[0];
  }

  /**
   * Executes the action's function.
   */
  public abstract void run(FileSetEditorGroup group);

  /**
   * Returns true after showing an error if any selected non-explicit file is missing; callers then
   * skip the action. Only the first missing file is reported.
   */
  private static boolean checkForMissingBuildDeliverables(FileSetEditorGroup group) {
    final List<File> explicitFiles = group.getSelectedExplicitFiles();
    final Set<File> buildFiles = new HashSet<File>();
    buildFiles.addAll(group.getSelectedFiles());
    // Explicit files are excluded, so only files produced by the build are checked for existence.
    buildFiles.removeAll(explicitFiles);
    for (File file : buildFiles) {
      if (!file.exists()) {
        MJOptionPane.showMessageDialog(
                DeployTool.getInstance(false),
                MessageFormat.format(
                        BuiltInResources.getString("error.action.missing.build.deliverable"),
                        file.getName()),
                BuiltInResources.getString("error.action.title"),
                MJOptionPane.ERROR_MESSAGE
        );
        return true;
      }
    }
    return false;
  }
}
