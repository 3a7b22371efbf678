package com.mathworks.mde.deploytool;

import com.jgoodies.forms.layout.CellConstraints;
import com.mathworks.mde.deploytool.filesetui.FileSetEditor;
import com.mathworks.mde.deploytool.filesetui.FileSetEditorGroup;
import com.mathworks.mde.deploytool.model.FileSetDefinition;
import com.mathworks.mde.deploytool.model.Project;
import com.mathworks.mde.deploytool.plaf.DeploymentTabbedPaneUI;
import com.mathworks.mwswing.MJTabbedPane;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.util.Predicate;

import java.awt.Font;
import java.awt.Point;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;

/**
 * Tabbed pane that contains one or more pages, each with one file set editor
 * panel inside.
 */
public class DeploymentTabbedPane {
  /* The underlying tabbed pane component */
  private final MJTabbedPane fTabs;
  
  /* Maps file set keys to file set editor panels */
  private final Map<String, FileSetEditor> fFileSetEditors;

  // The package editor
  private FileSetEditor fPackageEditor;

  /* Collects components for the Build tab */
  private final FileSetEditorGroup fBuildGroup;

  /* Collects components for the Package tab */
  private final FileSetEditorGroup fPackageGroup;

  /**
   * Constructs a tabbed pane with empty Build and Package tabs.
   */
  public DeploymentTabbedPane() {
    final DeploymentTabbedPaneUI paneUI = new DeploymentTabbedPaneUI();
    // Insertion order is kept, so editors iterate in the order the file sets were listed.
    fFileSetEditors = new LinkedHashMap<String, FileSetEditor>();
    fTabs = new MJTabbedPane(MJTabbedPane.TOP);
    fBuildGroup = new FileSetEditorGroup();
    fPackageGroup = new FileSetEditorGroup();
    
    fTabs.setUI(paneUI);
    fTabs.setName("deploytool.tabs");
    fTabs.addTab(BuiltInResources.getString("tab.build"), fBuildGroup.getComponent());
    fTabs.addTab(BuiltInResources.getString("tab.package"), fPackageGroup.getComponent());

    fTabs.setFont(new Font("SansSerif", Font.PLAIN, 11));
  }
   
  public void activateBuildTab() {
    // The Build tab is index 0 because the constructor adds it first; this must stay in step with
    // the addTab order.
    fTabs.setSelectedIndex(0);
  }

  public void activatePackageTab() {
    fTabs.setSelectedIndex(1);
  }

  /**
   * Any index other than 1 maps to the Build group, including -1 when no tab is selected.
   */
  public FileSetEditorGroup getActiveGroup() {
    return fTabs.getSelectedIndex() == 1 ? fPackageGroup : fBuildGroup;
  }
  
  /**
   * The work runs on the event dispatch thread. Old editors, their drop handlers and group
   * contents are torn down first, so calling this again for another project leaves no stale
   * editors behind.
   */
  public void setConfiguration(final Project project) {    
    MJUtilities.runOnEventDispatchThread(new Runnable() {
      public void run() {
        fBuildGroup.removeAll();
        fPackageGroup.removeAll();
        // Each old editor is disposed before the map is cleared, because after clearing no
        // reference to it remains.
        for (FileSetEditor editor : fFileSetEditors.values())
          editor.dispose();
        
        fFileSetEditors.clear();
        DataTransferSupport.uninstall(fTabs);
        DataTransferSupport.uninstall(fBuildGroup.getComponent());
        DataTransferSupport.uninstall(fPackageGroup.getComponent());
        
        final List fileSets = project.getConfiguration().getTarget().getFileSets();
        final CellConstraints cellConstraints = new CellConstraints();
        FileSetEditor firstBuildTabFileSetEditor = null;

        // Build the file set editors for all the pages/tabs
        for (Object fileSetObj : fileSets) {
          final FileSetDefinition defn = (FileSetDefinition)fileSetObj;
          // Only the file set keyed "fileset.package" goes to the Package tab; every other key
          // goes to the Build tab.
          final boolean isPackageFileSet = defn.getKey().equals("fileset.package");
          final FileSetEditor editor = new FileSetEditor(
                  project,
                  project.getConfiguration().getFileSet(defn.getKey()),
                  isPackageFileSet ? fPackageGroup : fBuildGroup
          );
          if (!isPackageFileSet && firstBuildTabFileSetEditor == null) {
            // This holds the first non-package editor in file set order.
            firstBuildTabFileSetEditor = editor;
          }
          fFileSetEditors.put(defn.getKey(), editor);
          if (isPackageFileSet) {
            fPackageEditor = editor;
            DataTransferSupport.installDropSupport(fPackageEditor, fTabs, createTabHitTester(1));
          }
        }

        DataTransferSupport.installDropSupport(fBuildGroup, fTabs, createTabHitTester(0));
        if (firstBuildTabFileSetEditor != null) {
          DataTransferSupport.installDropSupport(firstBuildTabFileSetEditor, fBuildGroup.getComponent());
        }
        DataTransferSupport.installDropSupport(fPackageEditor, fPackageGroup.getComponent());
        // The rebuild is posted as a later event, so it runs after all editors and drop support
        // above are in place.
        SwingUtilities.invokeLater(new Runnable() {
          public void run() {
            fBuildGroup.rebuild();
            fPackageGroup.rebuild();
          }
        });
      }
    });
  }

  /**
   * Tab bounds are looked up on each test, so the hit test follows later layout changes.
   */
  private Predicate<Point> createTabHitTester(final int index) {
    return new Predicate<Point>() {
      public boolean accept(Point obj) {
        return fTabs.getUI().getTabBounds(fTabs, index).contains(obj);
      }      
    };
  }

  /**
   * Returns the file set editor panel for the named file set
   * definition, or null if there is no file set of that name.
   */
  public FileSetEditor getFileSetEditor(String key) {
    return fFileSetEditors.get(key);
  }
  
  /**
   * Returns a Swing component that is suitable for direct inclusion
   * in the GUI hierarchy.
   */
  public JComponent getComponent() {
    return fTabs;
  }
}
