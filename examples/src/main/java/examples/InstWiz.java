package examples;

import com.mathworks.instutil.MachineInfo;
import com.mathworks.instwiz.InstWizard;
import com.mathworks.instwiz.proxy.ProxyDialog;
import com.mathworks.instwiz.proxy.ProxyUIFactory;
import com.mathworks.net.transport.MWTransportClientProperties;

import javax.swing.SwingUtilities;

/**
 * Opens the installer wizard's proxy settings dialog as an installer does: in its window, or with
 * the argument "console" in its console form, which reads host, port, user and password from
 * standard input. The settings are tested against the page named by the second argument (through
 * the proxy) and printed when the dialog is done.
 */
public class InstWiz {

    public static void main(String[] args) throws Exception {
        final boolean console = args.length > 0 && "console".equals(args[0]);
        final String url = args.length > 1 ? args[1] : "http://127.0.0.1/";
        SwingUtilities.invokeAndWait(() -> {
            InstWizard wizard = new InstWizard() {
                {
                    setupGUI();
                }

                public MachineInfo getMachineInfo() {
                    return null;
                }
            };
            wizard.setCommandLine(console);
            ProxyDialog dialog = ProxyUIFactory.createProxyDialog(wizard, url);
            if (console) {
                wizard.setVisibleFlag(false);
                dialog.doCommandLine();
            } else {
                dialog.setVisible(true);
            }
            MWTransportClientProperties tcp = wizard.getTransportClientProperties();
            System.out.println("Proxy: " + tcp.getProxyHost() + ':' + tcp.getProxyPort() + " user " + tcp.getProxyUser());
        });
        System.exit(0);
    }
}
