/*
 * Builds the preferences panel for the browser proxy: a checkbox, plus host and port fields filled
 * from HTMLPrefs. The static sPrefsPanel holds the most recently created panel, and the static
 * validatePrefsPanel and commitPrefsChanges act on it. Until createPrefsPanel has been called,
 * validation returns true and commit does nothing. The host and port fields and their labels are
 * enabled only while the checkbox is selected, kept in step by ProxyItemListener.
 */
package com.mathworks.mde.webbrowser;

import com.mathworks.mlservices.MLHelpServices;
import com.mathworks.mlwidgets.html.HTMLPrefs;
import com.mathworks.mwswing.MGridLayout;
import com.mathworks.mwswing.MJCheckBox;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJOptionPane;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJTextField;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.JOptionPane;
import javax.swing.border.EmptyBorder;
import javax.swing.border.EtchedBorder;

public class WebPrefsPanel extends MJPanel
{
  private static final String RESDIR = "com.mathworks.mde.webbrowser.resources.";
  /**
   * Package-visible because WebBrowser's preferences action reads "prefs.name" from it.
   */
  static ResourceBundle sRes = ResourceBundle.getBundle(RESDIR+"RES_WebBrowser");
  /**
   * The static validate and commit calls work on this panel only.
   */
  private static WebPrefsPanel sPrefsPanel = null;

  private MJTextField fProxyHostField;
  private MJTextField fProxyPortField;
  private MJCheckBox fUseProxyCheckbox;
  private MJLabel fProxyHostLabel;
  private MJLabel fProxyPortLabel;
  /**
   * Set to true by savePrefs whether or not any preference changed.
   */
  private boolean fResult;
  
  private WebPrefsPanel()
  {
    // The proxy settings panel holds the following controls:
    // Checkbox to specify the use of a proxy.
    // A proxy host and port pair of text fields.
    MJPanel proxyCheckboxPanel = new MJPanel(new MGridLayout(0, 1, 4, 6, 196608, new Float(0), null));
    proxyCheckboxPanel.setBorder(new EmptyBorder(4, 4, 4, 4));
    fUseProxyCheckbox = new MJCheckBox(sRes.getString("prefs.proxyoption"));
    fUseProxyCheckbox.setName("ProxyCheckbox");  
    // The initial state is set before the listener is added, so no item event fires here. The
    // enabled states are applied later by an explicit call.
    fUseProxyCheckbox.setSelected(HTMLPrefs.getUseProxy());
    fUseProxyCheckbox.addItemListener(new ProxyItemListener());
    proxyCheckboxPanel.add(fUseProxyCheckbox);

    // To contain the proxy host and port fields
    MJPanel proxyPanel = new MJPanel(new MGridLayout(0, 2, 4, 3, 196608, new Float(0), null));
    // The left inset of 20 indents the host and port fields beneath the checkbox.
    proxyPanel.setBorder(new EmptyBorder(0, 20, 4, 4));

    String proxyHostSetting = HTMLPrefs.getProxyHost();
    fProxyHostField = new MJTextField();
    fProxyHostField.setName("ProxyHostFieldTextField");
    fProxyHostField.setColumns(20);
    fProxyHostField.setText(proxyHostSetting);
    fProxyHostLabel = new MJLabel(sRes.getString("prefs.proxyhost"));
    proxyPanel.add(fProxyHostLabel);
    proxyPanel.add(fProxyHostField);
    
    String proxyPortSetting = HTMLPrefs.getProxyPort();
    fProxyPortField = new MJTextField();
    fProxyPortField.setName("ProxyPortTextField");
    fProxyPortField.setColumns(7);
    fProxyPortField.setText(proxyPortSetting);
    fProxyPortLabel = new MJLabel(sRes.getString("prefs.proxyport"));
    proxyPanel.add(fProxyPortLabel);
    proxyPanel.add(fProxyPortField);

    MJPanel proxySettingsPanel = new MJPanel(new MGridLayout(2, 1, 4, 6, 196608, new Float(0), null));
    proxySettingsPanel.setBorder(BorderFactory.createTitledBorder(new EtchedBorder(),sRes.getString("prefs.proxy")));
    proxySettingsPanel.add(proxyCheckboxPanel);
    proxySettingsPanel.add(proxyPanel);
    
    // Runs only after all four controls exist, because it touches each one.
    enableDisableOptions();
    
    setLayout(new MGridLayout(0, 1, 8, 8, 131072));
  	add(proxySettingsPanel);
 }
    
    private class ProxyItemListener implements ItemListener {
      public void itemStateChanged(ItemEvent e) {
        enableDisableOptions();
      }
    }
    
    private void enableDisableOptions()
    {
      boolean useProxy = fUseProxyCheckbox.isSelected();
      
      fProxyHostField.setEnabled(useProxy);
      fProxyPortField.setEnabled(useProxy);
      fProxyHostLabel.setEnabled(useProxy);
      fProxyPortLabel.setEnabled(useProxy);
    }

  
  /**
   * Each call builds a fresh panel from the current HTMLPrefs values and replaces any earlier one
   * as the target of the static calls.
   */
  public static MJPanel createPrefsPanel()
  {
    if (sPrefsPanel != null) {
      sPrefsPanel = null;
    } 
    WebPrefsPanel panel = new WebPrefsPanel();
    sPrefsPanel = panel; 
    return sPrefsPanel;
  }
  
  
  /**
   * With aPreserve false, all edits are dropped and nothing is written.
   */
  public static void commitPrefsChanges(boolean aPreserve) {
    if (aPreserve && sPrefsPanel != null)
      sPrefsPanel.savePrefs();
  }

  public boolean getResult()
  {
    return fResult;
  }

  public void setResult(boolean aResult)
  {
    fResult = aResult;
  }
  
  /**
   * Nothing is written unless at least one of the three values differs from HTMLPrefs. When a
   * write happens, all three values are stored and then applied together through setProxySettings.
   */
  private void savePrefs()
  {
    // Save the proxy settings if any of them changed.
    if (HTMLPrefs.getUseProxy() != fUseProxyCheckbox.isSelected() ||
        !HTMLPrefs.getProxyHost().equals(fProxyHostField.getText()) ||
        !HTMLPrefs.getProxyPort().equals(fProxyPortField.getText()))
    {
      HTMLPrefs.setUseProxy(fUseProxyCheckbox.isSelected());
      HTMLPrefs.setProxyHost(fProxyHostField.getText());
      HTMLPrefs.setProxyPort(fProxyPortField.getText());
      HTMLPrefs.setProxySettings();
    }
    fResult = true;
  }
  
  public static boolean validatePrefsPanel() {
    if (sPrefsPanel == null) {
      return true;
    } else {
      return sPrefsPanel.validateOptions();
    }
  }
  
  /**
   * The fields are checked only while the checkbox is selected; otherwise the method returns true
   * even if the port is not numeric. Both checks always run, so an empty host with port "abc"
   * shows two warnings and returns false.
   */
  private boolean validateOptions() {
    boolean options_ok = true;
    
    // validate the proxy fields
    if (fUseProxyCheckbox.isSelected()) {
      // if the proxy host field is empty, put up an error message.
      if (fProxyHostField.getText().equals("")) {
        MJOptionPane.showMessageDialog(this,
            sRes.getString("prefs.empty_string"),
            sRes.getString("prefs.error_title"),
            JOptionPane.WARNING_MESSAGE); 
        options_ok = false;
      }
      // The port must parse as a Java int: "8080" passes, while "80a" or "" shows the integer
      // warning.
      try {
        (new Integer(fProxyPortField.getText())).intValue(); 
      } catch (java.lang.NumberFormatException ex) {
        MJOptionPane.showMessageDialog(this,
            sRes.getString("prefs.integer_required"),
            sRes.getString("prefs.error_title"),
            JOptionPane.WARNING_MESSAGE); 
        options_ok = false;
      }
    }
    return options_ok;
  } 
  
  // Get the helpfile to view for this Prefs Panel

  public static String[] getHelpInfo () {
    // Returns a pair: the help map file name, and the topic id for this panel.
    return new String[] { MLHelpServices.getMapfileName ("matlab", 
        "matlab_env"),  "matlab_env_web_prefs" } ;
  }
  
}
