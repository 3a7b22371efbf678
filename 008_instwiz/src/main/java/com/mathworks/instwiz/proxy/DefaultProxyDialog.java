/*
 * Shows a modal dialog where the proxy host, port, user and password are entered, tested and saved
 * into the wizard's transport client properties. The constructor builds the OK and Cancel buttons,
 * hands OK to the field panel and fixes the tab order. setVisible copies the stored settings into
 * the fields, and for unattended or command-line runs it presses OK itself. doOkButtonAction does
 * one of three things: it clears the settings, rejects a half-filled form, or applies the values
 * and runs a proxy test, keeping them only on success. The getters and setters read and write the
 * wizard's properties directly, so the dialog holds no copy of the settings.
 */
package com.mathworks.instwiz.proxy;

import com.mathworks.instutil.services.ProxyTestThread;
import com.mathworks.instutil.services.ServiceThreadState;
import com.mathworks.instwiz.InstWizard;
import com.mathworks.instwiz.WIButtonFactory;
import com.mathworks.instwiz.WIFocusTraversalPolicy;
import com.mathworks.instwiz.WIOptionPane;
import com.mathworks.instwiz.WIPaintedPanel;
import com.mathworks.instwiz.WIPanel;
import com.mathworks.instwiz.WIResourceBundle;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.net.Authenticator;
import java.net.PasswordAuthentication;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.Timer;
import javax.swing.border.Border;

public class DefaultProxyDialog extends AbstractProxyDialog
{

  //
  // Instance fields
  //

  private final JButton fOkButton;
  private final JButton fCancelButton;

  /**
   * URL handed to every ProxyTestThread that this dialog starts.
   */
  private String fUrl;

  private InstWizard fApp;
  private AbstractProxyPanel fProxyPanel;


  //
  // Constructors
  //

  protected DefaultProxyDialog(final InstWizard app, final String url) {
    super (app);
    fUrl = url;
    fApp = app;
    WIButtonFactory bf = fApp.getButtonFactory();

    // ok button
    fOkButton = bf.createOkButton(new OkAction());


    // cancel button
    fCancelButton = bf.createCancelButton(new AbstractAction() {
        public void actionPerformed(ActionEvent ae) {
          // Cancel only disposes the dialog. The transport properties keep whatever values they
          // already had.
          dispose();
        }
      });

    // The OK button must exist before the panel is built, because the panel clicks it whenever the
    // port field commits.
    fProxyPanel = new DefaultProxyPanel(fApp,fOkButton);

    JPanel panel = getMainPanel();
    JScrollPane sp = new JScrollPane(panel);
    sp.setBorder(null);
    add(sp);

    // Tab order is server, port, user, password, OK, Cancel. Building it reads the panel's fields,
    // so the panel must already exist.
    WIFocusTraversalPolicy ftp = new WIFocusTraversalPolicy();
    ftp.addComponents(getFocusComponents());
    setFocusTraversalPolicy(ftp);

    // pack fixes the final size before the dialog is centred on the wizard. Because the dialog is
    // modal, setVisible(true) blocks the caller until the dialog is hidden or disposed.
    pack();
    setLocationRelativeTo(fApp);
    setModal(true);
  }


  //
  // Methods
  //

  protected JPanel getMainPanel() {
    // Stacks the field panel over the button row on a painted background. Both are made non-opaque
    // so that the background shows through them.
    JPanel p = getButtonPanel();

    // Leaves a 10-pixel gap above the fields.
    Border b = BorderFactory.createEmptyBorder(10,0,0,0);
    fProxyPanel.setBorder(b);

    WIPaintedPanel panel = new WIPaintedPanel(fApp);
    panel.setLayout(new BorderLayout());
    panel.add(fProxyPanel,BorderLayout.CENTER);
    panel.add(p, BorderLayout.SOUTH);

    fProxyPanel.setOpaque(false);
    p.setOpaque(false);

    return panel;

  }


  protected Component[] getFocusComponents() {
    return new Component[] {
      getServerTextField(),
      getPortTextField(),
      getUserTextField(),
      getPasswordTextField(),
      fOkButton,
      fCancelButton};
  }


  /**
   * OK and Cancel sit in one grid row. OK has both side margins and Cancel only a right one, so
   * there is one space between them and one at each outer edge.
   */
  protected JPanel getButtonPanel() {
    JPanel p = new JPanel(new GridBagLayout());
    GridBagConstraints gbc = new GridBagConstraints();

    int space = WIPanel.getSpace(fApp);

    gbc.insets = new Insets(0,space,space,space);
    p.add(fOkButton,gbc);
    gbc.insets = new Insets(0,0,space,space);
    p.add(fCancelButton,gbc);

    return p;
  }


  public void setVisible(final boolean vis) {

    if (vis) {
      // Every time the dialog is shown, the fields are refilled from the stored properties, which
      // discards unsaved edits from an earlier showing.
      String host = getProxyHost();
      getServerTextField().setText(host);

      String port = getProxyPort();
      getPortTextField().setText(port);

      String user = getProxyUser();
      getUserTextField().setText(user);

      String password = getProxyPassword();
      getPasswordTextField().setText(password);

      final InstWizard app = fApp;
      WIResourceBundle rb = app.getResources();

      // Chosen after the fields are filled, so it points at the first field left empty.
      final JComponent initialFocus = getInitialFocus();
      final String title = rb.getString("proxy.title");

      if (fOkButton != null) {
        final JRootPane rootPane = getRootPane();
        rootPane.setDefaultButton(fOkButton);
      }
      if (initialFocus != null) {
        initialFocus.requestFocusInWindow();
      }
      setTitle(title);
      // Unattended runs get a one-shot timer that presses OK after getTimeout() milliseconds, so
      // the dialog never waits for a user.
      if (!app.isInteractive()) {
        int timeout = app.getTimeout();

        Timer timer = new Timer(timeout, new ActionListener() {
                                          public void actionPerformed(ActionEvent evt) {
                                            fOkButton.doClick();
                                          } });
        timer.setRepeats(false);
        timer.start();
      }
      // Command-line mode reads all four values from standard input and presses OK before
      // super.setVisible is reached.
      if (app.isCommandLine()) {
        doCommandLine();
      }
      final JRootPane rootPane = getRootPane();
      rootPane.setDefaultButton(fOkButton);
    }
    super.setVisible(vis);
  }


  /**
   * Prompts for each value in field order, using the localized cl.* labels followed by a space,
   * and reads one line per prompt. It then clicks OK, so doOkButtonAction validates and tests the
   * values exactly as it does for GUI entry.
   */
  public void doCommandLine() {
    WIResourceBundle rb = fApp.getResources();
    String host = rb.getString("cl.host")+' ';
    String port  = rb.getString("cl.port")+' ';
    String user  = rb.getString("cl.user")+' ';
    String pword  = rb.getString("cl.pword")+' ';


    System.out.print(host);
    String input = getInput();
    getServerTextField().setText(input);

    System.out.print(port);
    input = getInput();
    getPortTextField().setText(input);

    System.out.print(user);
    input = getInput();
    getUserTextField().setText(input);

    System.out.print(pword);
    input = getInput();
    getPasswordTextField().setText(input);

    fOkButton.doClick();
  }


  /**
   * Reads one chunk of at most 256 bytes in a single read call and trims it, which drops the line
   * terminator. At end of stream, read returns -1 and Math.max turns that into an empty string. On
   * an IOException the error goes to the wizard and rd stays 0, which also yields an empty string.
   * The bytes are decoded with the platform default charset.
   */
  private String getInput() {
    int rd = 0;
    byte[] bytes = new byte[256];

    try {
      rd = System.in.read(bytes); // read to end of line
    }
    catch (IOException ioe) {
      fApp.exception(ioe, false);
    }
    return new String(bytes,0,Math.max(rd,0)).trim();
  }


  /**
   * Returns the first empty field in the order server, port, user, password, or the OK button if
   * all four hold text. For example, with host "proxy" and an empty port, focus goes to the port
   * field. Text is not trimmed here, so a field holding only spaces counts as filled.
   */
  private JComponent getInitialFocus() {
    JTextField tfield;
    JComponent comp;

    // use server
    tfield = getServerTextField();
    String s = tfield.getText();
    comp = fOkButton;

    if ("".equals(s)) {
      comp = tfield;
    } else {
      // use port
      tfield = getPortTextField();
      s = tfield.getText();
      if ("".equals(s)) {
        comp = tfield;
      } else {
        // use user
        tfield = getUserTextField();
        s = tfield.getText();
        if ("".equals(s)) {
          comp = tfield;
        } else {
          // use pword
          tfield = getPasswordTextField();
          s = tfield.getText();
          if ("".equals(s)) {
            comp = tfield;
          }
        }
      }
    }
    return comp;
  }

  /**
   * Do the proxy test setting
   */
  protected void doOkButtonAction() {
    // Values are trimmed, so a field holding only whitespace counts as empty in every check below.
    String host = getServerTextField().getText().trim();
    String port = getPortTextField().getText().trim();
    String userTemp = getUserTextField().getText().trim();
    String pwordTemp = getPasswordTextField().getText().trim();

    // All four empty means no proxy: the empty values are stored and the dialog closes without
    // running a test.
    if ("".equalsIgnoreCase(host) && "".equalsIgnoreCase(port) && "".equalsIgnoreCase(userTemp) && "".equalsIgnoreCase(pwordTemp)) {
      setProxyHost(host);
      setProxyPort(port);
      setProxyUser(userTemp);
      setProxyPassword(pwordTemp);
      dispose();
    } else if ("".equalsIgnoreCase(host) || "".equalsIgnoreCase(port)) {
      // Once any value is given, both host and port are required. The dialog stays open for
      // correction.
      WIResourceBundle rb = fApp.getResources();
      String errortxt  = rb.getString("proxy.error.text");
      final String errortitle = rb.getString("proxy.error.title");
      WIOptionPane.show(
                        fApp,
                        errortxt,
                        errortitle,
                        JOptionPane.ERROR_MESSAGE,
                        JOptionPane.DEFAULT_OPTION);
    } else {
      boolean error = false;
      // The current values are saved so they can be put back if the test does not succeed.
      String tempHost = getProxyHost(),
        tempPort = getProxyPort(),
        tempUser = getProxyUser(),
        tempPword = getProxyPassword();
      // The entered values are applied before the test runs, and they remain only if it succeeds.
      setProxyHost(host);
      setProxyPort(port);
      setProxyUser(userTemp);
      setProxyPassword(pwordTemp);
      ProxyTestThread ptt = new ProxyTestThread(fApp,host,port,userTemp,pwordTemp,fUrl);
      ptt.startAndWait();
      // The status is read only after startAndWait has returned.
      ServiceThreadState status = ptt.getStatus();
      if (status == ServiceThreadState.SUCCESS) {
        // for this gui proxy setting test, we need to set the authenticator for the user entered username and password
        // we only need to do this once if the username and password are correct.
        Authenticator.setDefault (new Authenticator() {
            protected PasswordAuthentication getPasswordAuthentication() {
              char[] pw = pwordTemp.toCharArray();
              return new PasswordAuthentication (userTemp, pw);
            }
          });

        dispose();
      } else {
        // Restore the saved values, writing a null saved value back as an empty string.
        if (tempHost == null) {
          setProxyHost("");
        } else {
          setProxyHost(tempHost);
        }
        if (tempPort == null) {
          setProxyPort("");
        } else {
          setProxyPort(tempPort);
        }
        if (tempUser == null) {
          setProxyUser("");
        } else {
          setProxyUser(tempUser);
        }
        if (tempPword == null) {
          setProxyPassword("");
        } else {
          setProxyPassword(tempPword);
        }
        // The error box appears only for a FAIL status in interactive mode. Any other non-success
        // status leaves the dialog open with no message.
        error = (status == ServiceThreadState.FAIL) && fApp.isInteractive();
      }
      if (error) {
        WIResourceBundle rb = fApp.getResources();
        String errortxt  = rb.getString("proxy.error.text");
        final String errortitle = rb.getString("proxy.error.title");
        WIOptionPane.show(
                          fApp,
                          errortxt,
                          errortitle,
                          JOptionPane.ERROR_MESSAGE,
                          JOptionPane.DEFAULT_OPTION);
      }
    }

  }


  //
  // Action classes
  //

  private class OkAction extends AbstractAction {
    /**
     * The OK button, the unattended timer and the command-line path all reach this method through
     * fOkButton.doClick.
     */
    public void actionPerformed(ActionEvent ae) {
      doOkButtonAction();
    }
  }


  //
  // Getters/setters
  //


  public JButton getOkButton() {
    return fOkButton;
  }


  public JButton getCancelButton() {
    return fCancelButton;
  }


  protected AbstractProxyPanel getProxyPanel() {
    return fProxyPanel;
  }


  protected JTextField getServerTextField() {
    return fProxyPanel.getServerTextField();
  }


  protected JTextField getPortTextField() {
    return fProxyPanel.getPortTextField();
  }


  protected JTextField getUserTextField() {
    return fProxyPanel.getUserTextField();
  }


  protected JTextField getPasswordTextField() {
    return fProxyPanel.getPasswordTextField();
  }


  protected String getProxyHost() {
    // These accessors work directly on the wizard's transport client properties, which
    // doOkButtonAction changes and restores.
    return fApp.getTransportClientProperties().getProxyHost();
  }


  protected void setProxyHost(String host) {
    fApp.getTransportClientProperties().setProxyHost(host);
  }


  protected String getProxyPort() {
    return fApp.getTransportClientProperties().getProxyPort();
  }


  protected void setProxyPort(String port) {
    fApp.getTransportClientProperties().setProxyPort(port);
  }


  protected String getProxyUser() {
    return fApp.getTransportClientProperties().getProxyUser();
  }


  protected void setProxyUser(String user) {
    fApp.getTransportClientProperties().setProxyUser(user);
  }


  protected String getProxyPassword() {
    return fApp.getTransportClientProperties().getProxyPassword();
  }


  protected void setProxyPassword(String password) {
    fApp.getTransportClientProperties().setProxyPassword(password);
  }


  public InstWizard getWizard() {
    return fApp;
  }
}
