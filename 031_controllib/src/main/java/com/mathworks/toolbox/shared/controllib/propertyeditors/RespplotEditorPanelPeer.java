/*
 * Wraps a RespplotEditorPanel for its owner. It holds four Callback objects created with the peer,
 * builds the panel on the Swing thread with those callbacks wired in, and offers setters that
 * change text without posting it back. createPanel must succeed before the setters are used,
 * because they use fPanel. createMultiPanel builds and caches a separate placeholder panel.
 */
package com.mathworks.toolbox.shared.controllib.propertyeditors;

import com.mathworks.jmi.AWTUtilities;
import com.mathworks.jmi.Callback;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.toolbox.shared.controllib.messagesystem.MessageDataBase;
import com.mathworks.util.Log;

import javax.swing.SwingUtilities;

/**
 * <p>Title: RespplotEditorPanelPeer</p>
 *
 * <p>Description: This class defines the peer for RespplotEditorPanel class</p>
 *
 */
public class RespplotEditorPanelPeer {
  private Callback fButtonCallback = new Callback();
  private Callback fTitleCallback = new Callback();
  private Callback fXLabelCallback = new Callback();
  private Callback fYLabelCallback = new Callback();
  private RespplotEditorPanel fPanel = null;
  private MJPanel fEmptyPanel = null;

  public RespplotEditorPanelPeer() { super();
  }

  public RespplotEditorPanel createPanel() {
      // Loads the Controllib:plots strings before the panel constructor looks up its captions.
      MessageDataBase.addComponent("Controllib:plots");
    // Use a Runnable to ensure thread safety
    final AWTUtilities.InvocationRunnable runnable = new AWTUtilities.InvocationRunnable() {
      //
      // Create the Panel
      //
      public Object runWithOutput() {
	    RespplotEditorPanel panel = new RespplotEditorPanel();
	    panel.createButtonListener(fButtonCallback);
	    panel.createTitleListener(fTitleCallback);
	    panel.createXLabelListener(fXLabelCallback);
	    panel.createYLabelListener(fYLabelCallback);
	    return panel;
      }
    };
    try {
      // invokeAndWait blocks until the panel is built; if it throws, the error is logged and the
      // previous fPanel is returned, which is null on the first call.
      fPanel = ((RespplotEditorPanel) (AWTUtilities.invokeAndWait(runnable)));
    }
    catch (Throwable t) {
      Log.logThrowable(t);
    }
    return fPanel;
  }

  public RespplotEditorPanel getPanel() {
    return fPanel;
  }

  public Callback getButtonCallback() {
    return fButtonCallback;
  }

  public Callback getTitleCallback() {
    return fTitleCallback;
  }

  public Callback getXLabelCallback() {
    return fXLabelCallback;
  }

  public Callback getYLabelCallback() {
    return fYLabelCallback;
  }

  public void setTitleData(final String TitleData) {
    // The listener is removed at once on the calling thread, but the text is set and the listener
    // restored later on the Swing thread, so the update posts nothing to fTitleCallback; the x and
    // y label setters follow the same pattern.
    fPanel.disableTitleListener();
    SwingUtilities.invokeLater (new Runnable() {
      public void run() {
        fPanel.setTitleData(TitleData);
        fPanel.restoreTitleListener();
      }
    });
  }

  public void setXLabelData(final String XLabelData) {
    fPanel.disableXLabelListener();
    SwingUtilities.invokeLater (new Runnable() {
      public void run() {
	      fPanel.setXLabelData(XLabelData);
        fPanel.restoreXLabelListener();
      }
    });
  }

  public void setYLabelData(final String YLabelData) {
    fPanel.disableYLabelListener();
    SwingUtilities.invokeLater (new Runnable() {
      public void run() {
        fPanel.setYLabelData(YLabelData);
        fPanel.restoreYLabelListener();
      }
    });
  }

  public MJPanel createMultiPanel() {
      // Built only once; if building fails, fEmptyPanel stays null and the next call tries again.
      if(fEmptyPanel == null) {
          MessageDataBase.addComponent("Controllib:plots");

          final AWTUtilities.InvocationRunnable runnable = new AWTUtilities.InvocationRunnable() {
              public Object runWithOutput() {
                  MJPanel emptyPanel = new MJPanel();
                  emptyPanel.add(new MJLabel(
                          MessageDataBase.getString("Controllib:plots:RespplotSingleSelect")));
                  return emptyPanel;
              }
          };
          try {
              fEmptyPanel = (MJPanel)(AWTUtilities.invokeAndWait(runnable));
          } catch (Throwable t) {Log.logThrowable(t);}
      }
      return fEmptyPanel;
  }
}
