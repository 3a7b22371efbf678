/*
 * Restores the global command history when a project closes. If the project had command-history
 * state, it empties the in-memory history, makes the main history file the save target again,
 * reloads it, and refreshes the history window.
 */
package com.mathworks.mde.cmdhist;

import com.mathworks.mlwidgets.projects.ProjectPluginContext;
import com.mathworks.mlwidgets.projects.ProjectPluginInterface;

import javax.swing.SwingUtilities;

public class CmdHistoryProjectPlugin implements ProjectPluginInterface {

  public void initialize(ProjectPluginContext context) {
  }

  public void destroy(ProjectPluginContext context) {
    CmdHistoryProjectState state = (CmdHistoryProjectState) context.getStateInstance(CmdHistoryProjectState.class);
    if (state != null) {
      CmdHistory.getInstance().removeAll();
      CmdHistoryIO.setCurrentSaveFile(CmdHistoryIO.getMainHistoryFile());
      CmdHistory.load(CmdHistoryIO.getMainHistoryFile());

      // The window model is rebuilt later on the Swing event thread, and only if a history window
      // exists.
      SwingUtilities.invokeLater(new Runnable() {
        public void run() {
          CmdHistoryWindow window = CmdHistoryWindow.getInstance();
          if (window != null) {
            window.reloadModel();
          }
        }
      });
    }
  }
}
