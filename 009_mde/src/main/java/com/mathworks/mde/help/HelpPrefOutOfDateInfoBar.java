/*
 * Builds a one-row information bar with a message label and a button that opens the documentation
 * landing page in a new browser. The component is built once in the constructor and returned
 * unchanged by getComponent. install and unInstall each queue a task on the Swing event thread
 * that adds this bar to, or removes it from, the owning MLHelpBrowser.
 */
package com.mathworks.mde.help;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.mathworks.mlwidgets.help.DocCenterDocConfig;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.widgets.LightButton;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;

class HelpPrefOutOfDateInfoBar implements HelpInfoBarComponent {
  /**
   * The bundle loads during class initialization, so a missing bundle makes the class fail to load
   * instead of failing later at lookup.
   */
  private static final ResourceBundle MESSAGES;
  static {
    MESSAGES = ResourceBundle.getBundle("com.mathworks.mde.help.resources.RES_HelpBrowser"); //$NON-NLS-1$
  }
  
  private final MLHelpBrowser fHelpBrowser;
  private JComponent fComponent;
  
  HelpPrefOutOfDateInfoBar(MLHelpBrowser helpBrowser) {
    fHelpBrowser = helpBrowser;
    fComponent = buildMessageBar();
  }
  
  public JComponent getComponent() {
    return fComponent;
  }
  
  public void infoBarRemoved() {
    // Do nothing
  }
  
  public String getMessageBarName() {
    return "Help Preferences Out of Date Message Bar"; //$NON-NLS-1$
  }
  
  private JComponent buildMessageBar() {
    // Three columns hold the label, a fixed gap of 10 dialog units and the button. The single row
    // matches the positions cc.xy(1, 1) and cc.xy(3, 1) used below.
    FormLayout layout = new FormLayout("pref,10dlu,pref", "pref"); //$NON-NLS-1$ //$NON-NLS-2$

    MJPanel panel = new MJPanel(layout);
    panel.setName(getMessageBarName());
    CellConstraints cc = new CellConstraints();
    String labelText = MESSAGES.getString("doccenter.prefoutofdate.Label"); //$NON-NLS-1$
    MJLabel label = new MJLabel(labelText);
    label.setName("HelpPrefOutOfDateInfoBar.MessageLabel"); //$NON-NLS-1$
    panel.add(label, cc.xy(1, 1));

    LightButton openNewTabButton = createOpenNewTabButton(MESSAGES.getString("doccenter.prefoutofdate.OpenNewTabButton"));
    panel.add(openNewTabButton, cc.xy(3, 1));
    
    return panel;
  }
  
  /**
   * Both install and unInstall return immediately; the browser is changed later on the event
   * thread.
   */
  void install() {
    SwingUtilities.invokeLater(new CreateMessageRunnable());
  }
  
  void unInstall() {
    SwingUtilities.invokeLater(new RemoveMessageRunnable());
  }
   
  
  private class CreateMessageRunnable implements Runnable {
    public void run() {
      fHelpBrowser.addInfoMessageBar(HelpPrefOutOfDateInfoBar.this);
    }
  }
  
  private class RemoveMessageRunnable implements Runnable {
    public void run() {
      fHelpBrowser.removeInfoMessageBar(HelpPrefOutOfDateInfoBar.this);
    }
  }

  private LightButton createOpenNewTabButton(String label) {
    LightButton button = new LightButton(label);
    button.setName("HelpPrefOutOfDateInfoBar.OpenNewTabButton"); //$NON-NLS-1$

    button.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent ae) {
        // The landing-page URL is built from the current doc configuration at click time, not when
        // the bar is created.
        HelpBrowserBridge.getInstance().openInNewBrowser(DocCenterDocConfig.getInstance().getDocRoot().buildGlobalLandingPageUrl());
      }
    });
    return button;
  }
}
