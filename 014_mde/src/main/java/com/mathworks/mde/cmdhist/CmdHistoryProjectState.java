/*
 * Switches the command history between the main history file and a project's own "history.m" file
 * under the project save path. Opening a project empties the in-memory history and clears the save
 * target. Loading reads the project file, saving writes it, and importing pulls in the main file
 * without leaving it as the save target. After each load, the history window is refreshed on the
 * Swing event thread.
 */
package com.mathworks.mde.cmdhist;

import com.mathworks.mlwidgets.projects.ProjectReader;
import com.mathworks.mlwidgets.projects.ProjectStateContext;
import com.mathworks.mlwidgets.projects.ProjectStateInterface;
import com.mathworks.mlwidgets.projects.ProjectWriter;

import java.io.File;
import java.io.IOException;
import java.util.ResourceBundle;

import javax.swing.SwingUtilities;

public class CmdHistoryProjectState implements ProjectStateInterface {

  private static final ResourceBundle sRes =
      ResourceBundle.getBundle("com.mathworks.mde.cmdhist.resources.RES_CmdHist");

  public CmdHistoryProjectState() {
  }

  public void initialize(ProjectStateContext context) {
    if (context.getProject() != null) {
      CmdHistory.save(CmdHistoryIO.getCurrentSaveFile());

      CmdHistoryIO.setCurrentSaveFile(null);
      CmdHistory.getInstance().removeAll();
    }
  }

  public void importCurrentState(final ProjectStateContext context) throws IOException {
    CmdHistoryIO.setCurrentSaveFile(CmdHistoryIO.getMainHistoryFile());
    CmdHistory.load(CmdHistoryIO.getMainHistoryFile());

    CmdHistoryIO.setCurrentSaveFile(null);

    refreshHistoryTree();
  }

  private void refreshHistoryTree() {
    SwingUtilities.invokeLater(new Runnable() {
      public void run() {
        CmdHistoryWindow cmdHistoryWindow = CmdHistoryWindow.getInstance();
        if (cmdHistoryWindow != null) {
          cmdHistoryWindow.reloadModel();
        }
      }
    });
  }

  public void load(ProjectStateContext context, ProjectReader projectReader) throws IOException {
    CmdHistory.load(new File(projectReader.getSavePath(), "history.m"));
    refreshHistoryTree();
  }

  public void save(ProjectStateContext context, ProjectWriter projectWriter) throws IOException {
    // Calling the static getter forces class initialization before the write; the static block
    // creates the instance and loads the current save file.
    CmdHistory.getInstance();
    CmdHistoryIO.saveHistory(new File(projectWriter.getSavePath(), "history.m"));
  }
}
