package com.mathworks.hg.peer;

import java.awt.IllegalComponentStateException;

import javax.swing.SwingUtilities;

class FigurePeer$28
  implements Runnable
{
  /**
   * Set after the first failure and never cleared, so the task reschedules itself at most once.
   */
  boolean failedOnce;
  private final FigurePeer.FigureBoundsListener boundsListener;

  FigurePeer$28(FigurePeer.FigureBoundsListener listener)
  {
    this.boundsListener = listener;
    failedOnce = false;
  }

  public void run()
  {
    // With no group container the run does nothing and fMDILocation keeps its old value.
    if (this.boundsListener.this$0.fDesktop.getGroupContainer(this.boundsListener.this$0.fGroupName) != null)
      try {
        this.boundsListener.this$0.fMDILocation = this.boundsListener.this$0.fDesktop.getGroupContainer(this.boundsListener.this$0.fGroupName).getLocationOnScreen();
      }
      catch (IllegalComponentStateException icse)
      {
        this.boundsListener.this$0.logMessage(16, "component not-showing exception");
        // The container is not showing yet; retry once later.
        if (!this.failedOnce) {
          SwingUtilities.invokeLater(this);
        }
        this.failedOnce = true;
      }
  }
}
