/*
 * Saves and restores the project explorer's tree view state and four on/off feature flags through
 * the project reader and writer. load overwrites a field only when its tag was saved, so a missing
 * tag keeps the field's current value. It hands any saved view state to the ProjectExplorer
 * singleton as its default state string. save writes the view state only when the explorer tree
 * has a root, then always writes all four flags as "true" or "false". The package-private getters
 * and setters change the flags in memory between a load and the next save.
 */
package com.mathworks.mde.projects;

import com.mathworks.mlwidgets.explorertree.ExplorerTree;
import com.mathworks.mlwidgets.explorertree.ExplorerTreeState;
import com.mathworks.mlwidgets.projects.ProjectReader;
import com.mathworks.mlwidgets.projects.ProjectStateContext;
import com.mathworks.mlwidgets.projects.ProjectStateInterface;
import com.mathworks.mlwidgets.projects.ProjectWriter;

import java.io.IOException;

public class ProjectExplorerState implements ProjectStateInterface
{
      /**
       * Each flag starts true, so a new instance that loads a project without that flag's tag
       * keeps the feature on.
       */
      private boolean fMlintEnabled = true;
      private boolean fStructureEnabled = true;
      private boolean fStructureArgsEnabled = true;
      private boolean fAutoRefreshEnabled = true;
      /**
       * Keys shared by save and load; renaming one makes projects saved under the old key load as
       * if the tag were absent, keeping the defaults.
       */
      private static final String MLINT_ENABLED_TAG = "mlintEnabled";
      private static final String STRUCTURE_ENABLED_TAG = "structureEnabled";
      private static final String STRUCTURE_ARGS_ENABLED_TAG = "structureArgsEnabled";
      private static final String AUTO_REFRESH_ENABLED_TAG = "autoRefreshEnabled";
      /**
       * load reads this key through the literal "viewState", so the constant and that literal must
       * stay equal.
       */
      private static final String VIEW_STATE_TAG = "viewState";

      /**
       * Nothing to set up: the fields change only through load and the setters.
       */
      public void initialize(ProjectStateContext projectStateContext) {}

      public void importCurrentState(ProjectStateContext projectStateContext) throws IOException {}

      public void load(final ProjectStateContext aContext, final ProjectReader aProjectReader) throws IOException
      {
          // When no view state was saved, the explorer's default state string is left as it was.
          String viewState = aProjectReader.getSavedString("viewState");
          if (viewState != null)
          {
              ProjectExplorer.getInstance().setDefaultStateString(viewState);
          }
          // A null result means the tag was never written, and the matching field is left
          // unchanged below.
          final String mlintEnabled = aProjectReader.getSavedString(MLINT_ENABLED_TAG);
          final String structureEnabled = aProjectReader.getSavedString(STRUCTURE_ENABLED_TAG);
          final String structureArgsEnabled = aProjectReader.getSavedString(STRUCTURE_ARGS_ENABLED_TAG);
          final String autoRefreshEnabled = aProjectReader.getSavedString(AUTO_REFRESH_ENABLED_TAG);
          if (mlintEnabled != null)
          {
              fMlintEnabled = Boolean.parseBoolean(mlintEnabled); // true for "true" (ignoring case) and false for anything else.
          }
          if (structureEnabled != null)
          {
              fStructureEnabled = Boolean.parseBoolean(structureEnabled); // true for "true" (ignoring case) and false for anything else.
          }
          if (structureArgsEnabled != null)
          {
              fStructureArgsEnabled = Boolean.parseBoolean(structureArgsEnabled); // true for "true" (ignoring case) and false for anything else.
          }
          if (autoRefreshEnabled != null)
          {
              fAutoRefreshEnabled = Boolean.parseBoolean(autoRefreshEnabled); // true for "true" (ignoring case) and false for anything else.
          }
      }

      public void save(final ProjectStateContext aContext, final ProjectWriter aProjectWriter) throws IOException
      {
          // With no root there is no tree state to encode, so the tag is skipped and a later load
          // leaves the explorer's default state alone.
          if (getTree().getModel().getRoot() != null)
          {
              aProjectWriter.saveString(VIEW_STATE_TAG, ExplorerTreeState.save(getTree()).encodePersistentString());
          }
          // Writes the exact strings that Boolean.parseBoolean in load maps back, so a save
          // followed by a load restores each flag unchanged.
          aProjectWriter.saveString(MLINT_ENABLED_TAG, fMlintEnabled ? "true" : "false");
          aProjectWriter.saveString(STRUCTURE_ENABLED_TAG, fStructureEnabled ? "true" : "false");
          aProjectWriter.saveString(STRUCTURE_ARGS_ENABLED_TAG, fStructureArgsEnabled ? "true" : "false");
          aProjectWriter.saveString(AUTO_REFRESH_ENABLED_TAG, fAutoRefreshEnabled ? "true" : "false");
      }

      /**
       * The tree belongs to the ProjectExplorer singleton, so save needs that instance to exist.
       */
      private ExplorerTree getTree()
      {
          return ProjectExplorer.getInstance().getTree();
      }

      boolean isMlintEnabled()
      {
          return fMlintEnabled;
      }

      /**
       * Setters change only the in-memory value; it reaches the project file on the next save.
       */
      void setMlintEnabled(boolean aMlintEnabled)
      {
          fMlintEnabled = aMlintEnabled;
      }

      boolean isStructureEnabled()
      {
          return fStructureEnabled;
      }

      void setStructureEnabled(boolean aStructureEnabled)
      {
          fStructureEnabled = aStructureEnabled;
      }

      boolean isStructureArgsEnabled()
      {
          return fStructureArgsEnabled;
      }

      void setStructureArgsEnabled(boolean aStructureArgsEnabled)
      {
          fStructureArgsEnabled = aStructureArgsEnabled;
      }

      boolean isAutoRefreshEnabled()
      {
          return fAutoRefreshEnabled;
      }

      void setAutoRefreshEnabled(boolean aAutoRefreshEnabled)
      {
          fAutoRefreshEnabled = aAutoRefreshEnabled;
      }
}
