/*
 * Tests the activation client wizard by building its controller and view on the event thread,
 * handing it command-line options, then driving its pages by clicking buttons by their text and
 * setting field text. Each test calls start one or more times, and each call disposes of the
 * previous wizard, makes a fresh temporary root and clears the captured messages. Messages the
 * wizard logs are collected in shown, and tests check them with shownContains. Every Swing action
 * goes through onEdt, so it has run on the event thread before the test goes on.
 */
package com.mathworks.activationclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.mathworks.activationclient.command.ControllerCommand;
import com.mathworks.activationclient.command.ControllerCommandFactory;
import com.mathworks.activationclient.command.ControllerCommandFactoryImpl;
import com.mathworks.activationclient.controller.ApplicationController;
import com.mathworks.activationclient.controller.ApplicationControllerImpl;
import com.mathworks.activationclient.view.welcome.WelcomePanel;
import com.mathworks.instwiz.ActivationKeyField;
import com.mathworks.instwiz.InstWizard;
import com.mathworks.instwiz.PrintableEditorPane;
import com.mathworks.instwiz.WIPanel;
import com.mathworks.mwswing.MJRadioButton;

import java.awt.Component;
import java.awt.Container;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Handler;
import java.util.logging.LogRecord;

import javax.swing.AbstractButton;
import javax.swing.JPasswordField;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.junit.After;
import org.junit.Test;

/**
 * Drives the activation client as its main method starts it, against the licence-server stand-in
 * on this machine, with dialogs logged instead of shown.
 */
public class ActivationApplicationTest {

    /**
     * Key in grouped form, typed into key fields or passed with -key.
     */
    private static final String KEY = "12345 - 67890 - 12345 - 67890 - 12345";
    /**
     * Part of the logged message the tests expect when an activation attempt is refused.
     */
    private static final String REFUSED_ACTIVATION = "refused to activate";

    private ApplicationController controller;
    private InstWizard view;
    private File root;
    /**
     * The logger handler adds to this list while tests read it; a copy-on-write list lets
     * shownContains iterate without ConcurrentModificationException.
     */
    private final List<String> shown = new CopyOnWriteArrayList<String>();
    // the wizard sets these for the whole JVM; other tests get them back
    private final Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
    private final java.util.Locale locale = java.util.Locale.getDefault();

    /**
     * The wizard is closed first, then the JVM-wide handler and locale are put back.
     */
    @After
    public void restore() throws Exception {
        close();
        Thread.setDefaultUncaughtExceptionHandler(handler);
        java.util.Locale.setDefault(locale);
    }

    /**
     * The view is null until start has run once, so a test that failed before start skips the
     * dispose.
     */
    private void close() throws Exception {
        if (view != null) {
            onEdt(() -> {
                view.dispose();
                return null;
            });
        }
    }

    private void start(String... extra) throws Exception {
        // A second start in the same test disposes of the first wizard before building the next
        // one.
        close();
        // Each run gets a new root, so files installed by an earlier run, such as licence files,
        // cannot satisfy a later assertion.
        root = Files.createTempDirectory("activation").toFile();
        shown.clear();
        // The two service options point at the local machine, so login and activation requests
        // never leave it.
        final List<String> args = new ArrayList<String>(Arrays.asList("-root", root.getPath(),
                "-lws", "http://127.0.0.1/login", "-aws", "http://127.0.0.1/activation"));
        args.addAll(Arrays.asList(extra));
        onEdt(() -> {
            controller = new ApplicationControllerImpl(new ControllerCommandFactoryImpl());
            view = (InstWizard) controller.getApplicationView();
            view.setVisibleFlag(false);
            // Records each LogRecord's raw message, not a formatted line, so assertions match the
            // message text itself.
            view.getLogger().addHandler(new Handler() {
                public void publish(LogRecord r) {
                    shown.add(r.getMessage());
                }

                public void flush() {
                }

                public void close() {
                }
            });
            // Options are handled before the welcome-page command runs, so that page starts with
            // them already applied.
            controller.handleCommandLineArgs(args.toArray(new String[0]));
            controller.getCommandFactory().createShowWelcomPanelCommand().execute(controller);
            // the machine-attribute check that showGUI makes before the wizard is shown
            assertTrue(view.getMachineInfo().getMachineAttributes().length > 0);
            return null;
        });
    }

    /**
     * invokeAndWait would wrap a failure in InvocationTargetException; here any Exception from the
     * call is caught on the event thread and rethrown unchanged on the test thread. Errors such as
     * a failed assertTrue in start are not caught here and arrive wrapped. A null result is kept,
     * since ArrayList accepts null.
     */
    private static <T> T onEdt(Callable<T> call) throws Exception {
        final List<T> result = new ArrayList<T>();
        final Exception[] failure = new Exception[1];
        SwingUtilities.invokeAndWait(() -> {
            try {
                result.add(call.call());
            } catch (Exception e) {
                failure[0] = e;
            }
        });
        if (failure[0] != null) {
            throw failure[0];
        }
        return result.get(0);
    }

    /**
     * The current card of the wizard's card panel; helpers below search only inside it.
     */
    private WIPanel page() {
        return view.getCardPanel().getCurrentPanel();
    }

    private String pageName() {
        return page().getName();
    }

    /**
     * Matches the exact class, not subclasses: searching for JTextField skips JPasswordField.
     * Hidden components count too. Results come in depth-first order of getComponents, and that
     * order is what the index in find(type, index) counts.
     */
    private static <T extends Component> List<T> find(Container c, Class<T> type, List<T> found) {
        for (Component child : c.getComponents()) {
            if (child.getClass() == type) {
                found.add(type.cast(child));
            }
            if (child instanceof Container) {
                find((Container) child, type, found);
            }
        }
        return found;
    }

    /**
     * For example, find(JTextField.class, 1) is the second exact JTextField in that order. A
     * missing one throws IndexOutOfBoundsException.
     */
    private <T extends Component> T find(Class<T> type, int index) {
        return find(page(), type, new ArrayList<T>()).get(index);
    }

    /**
     * Takes the first AbstractButton, radio buttons included, whose text equals the given text. A
     * page with no such button fails with an AssertionError naming the page.
     */
    private void click(String text) throws Exception {
        List<Component> all = new ArrayList<Component>();
        collect(page(), all);
        for (Component c : all) {
            if (c instanceof AbstractButton && text.equals(((AbstractButton) c).getText())) {
                onEdt(() -> {
                    ((AbstractButton) c).doClick();
                    return null;
                });
                return;
            }
        }
        throw new AssertionError("no button " + text + " on " + pageName());
    }

    /**
     * Pre-order walk: each container is added before its children.
     */
    private static void collect(Container c, List<Component> all) {
        for (Component child : c.getComponents()) {
            all.add(child);
            if (child instanceof Container) {
                collect((Container) child, all);
            }
        }
    }

    /**
     * Clicks a button found by index, used for radio buttons whose text the test does not match.
     */
    private void select(AbstractButton button) throws Exception {
        onEdt(() -> {
            button.doClick();
            return null;
        });
    }

    /**
     * setText replaces the whole content on the event thread, so any document listeners fire
     * before this returns.
     */
    private void type(JTextComponent field, String text) throws Exception {
        onEdt(() -> {
            field.setText(text);
            return null;
        });
    }

    /**
     * Substring match over every captured message; null messages are skipped.
     */
    private boolean shownContains(String text) {
        for (String s : shown) {
            if (s != null && s.contains(text)) {
                return true;
            }
        }
        return false;
    }

    private ControllerCommandFactory commands() {
        return controller.getCommandFactory();
    }

    /**
     * Runs a command from the factory against the controller on the event thread, jumping straight
     * to a page.
     */
    private void run(ControllerCommand command) throws Exception {
        onEdt(() -> {
            command.execute(controller);
            return null;
        });
    }

    /**
     * A refused login keeps the wizard on Log In. The second run gives a token and key, so Next on
     * the first page goes straight to an activation attempt.
     */
    @Test
    public void onlineActivationForSelfIsRefusedAtLoginAndByKey() throws Exception {
        start();
        assertEquals("Activation", pageName());
        click("Next >");
        assertEquals("Log In", pageName());
        type(find(JTextField.class, 0), "user@example.com");
        type(find(JPasswordField.class, 0), "secret1");
        click("Next >");
        assertTrue(shownContains("refused the login for user@example.com"));
        assertEquals("Log In", pageName());
        click("< Back");
        assertEquals("Activation", pageName());

        start("-token", "TOKEN", "-key", KEY);
        click("Next >");
        assertTrue(shownContains(REFUSED_ACTIVATION));
    }

    /**
     * With the welcome panel's anonymous flag set, Next leads to the Activation Key page, whose
     * Next stays disabled until a key is typed.
     */
    @Test
    public void anonymousAndOtherUserActivationsReachTheServiceAndAreRefused() throws Exception {
        start();
        onEdt(() -> {
            ((WelcomePanel) page()).setDcAnonymous(true);
            return null;
        });
        click("Next >");
        assertEquals("Activation Key", pageName());
        assertFalse(page().getNextButton().isEnabled());
        type(find(ActivationKeyField.class, 0), KEY);
        click("Next >");
        assertTrue(shownContains(REFUSED_ACTIVATION));

        // The connect command wraps the show command for the other-user page. The text fields used
        // are the ones at index 1 to 3, after that radio button is chosen.
        start("-id", "E1", "-key", KEY);
        run(commands().createConnectToServiceCommand(commands().createShowActivateOtherPanelCommand()));
        click("Activate for another user:");
        type(find(JTextField.class, 1), "ann@example.com");
        type(find(JTextField.class, 2), "Ann");
        type(find(JTextField.class, 3), "Other");
        click("Next >");
        assertTrue(shownContains("refused to create the account"));
    }

    /**
     * The second radio button on the second page leads to Create Account. Next stays disabled with
     * names and key filled while the email is empty or lacks a domain, and turns on once the
     * address is complete.
     */
    @Test
    public void createAccountChecksTheEmailThenIsRefused() throws Exception {
        start();
        click("Next >");
        select(find(MJRadioButton.class, 1));
        click("Next >");
        assertEquals("Create Account", pageName());
        type(find(JTextField.class, 1), "Ann");
        type(find(JTextField.class, 2), "User");
        type(find(ActivationKeyField.class, 0), KEY);
        assertFalse(page().getNextButton().isEnabled());
        type(find(JTextField.class, 0), "ann@");
        assertFalse(page().getNextButton().isEnabled());
        type(find(JTextField.class, 0), "ann@example.com");
        assertTrue(page().getNextButton().isEnabled());
        click("Next >");
        assertTrue(shownContains("refused to create the account"));
    }

    /**
     * The installed file name carries the serial number from the licence's SN field, so SN=123456
     * gives license_123456_ in its name.
     */
    @Test
    public void offlineActivationInstallsTheLicenceFileOrShowsTheMachineId() throws Exception {
        File licence = File.createTempFile("licence", ".lic");
        Files.writeString(licence.toPath(), "INCREMENT MATLAB MLM 99 01-jan-2030 uncounted 0123456789ABCDEF \\\n"
                                            + "    HOSTID=001122334455 SN=123456\n");
        start();
        click("Activate manually without the internet");
        click("Next >");
        assertEquals("Activate Manually", pageName());
        click("Enter the path to the license file:");
        type(find(JTextField.class, 0), licence.getPath());
        click("Next >");
        assertEquals("Activation Complete", pageName());
        File installed = new File(root, "licenses/license_123456_R2010a.lic");
        assertTrue(Files.readString(installed.toPath()).contains("SN=123456"));

        start();
        click("Activate manually without the internet");
        click("Next >");
        // The first radio button on Activate Manually leads to Next Steps, whose text must hold
        // the model's machine ID.
        select(find(MJRadioButton.class, 0));
        click("Next >");
        assertEquals("Next Steps", pageName());
        PrintableEditorPane steps = find(PrintableEditorPane.class, 0);
        String id = controller.getModel().getMachineID();
        assertFalse(id.isEmpty());
        assertTrue(steps.getDocument().getText(0, steps.getDocument().getLength()).contains(id));
        BufferedImage paper = new BufferedImage(600, 800, BufferedImage.TYPE_INT_RGB);
        // Prints page 0 into a 600 by 800 image. The cast unboxes the result so assertEquals(long,
        // long) is chosen.
        assertEquals(Printable.PAGE_EXISTS, (int) onEdt(() -> steps.print(paper.createGraphics(), new PageFormat(), 0)));
    }

    /**
     * A licence with only a HostID comment is installed as etc/license.dat with a SERVER line
     * built from that host ID and port 27000, plus a DAEMON line pointing into the root's etc
     * folder.
     */
    @Test
    public void networkLicenceIsInstalledWithServerAndDaemonLines() throws Exception {
        File licence = File.createTempFile("network", ".lic");
        Files.writeString(licence.toPath(), "# HostID: 001122334455\n"
                                            + "INCREMENT MATLAB MLM 99 01-jan-2030 5 0123456789AB SN=123456\n");
        start();
        click("Activate manually without the internet");
        click("Next >");
        click("Enter the path to the license file:");
        type(find(JTextField.class, 0), licence.getPath());
        click("Next >");
        assertEquals("Activation Complete", pageName());
        String server = Files.readString(new File(root, "etc/license.dat").toPath());
        assertTrue(server.startsWith("SERVER "));
        assertTrue(server.contains(" 001122334455 27000"));
        assertTrue(server.contains("DAEMON MLM \"" + new File(root, "etc").getPath()));
        assertTrue(server.contains("SN=123456"));

        // The same file is rewritten with its own SERVER line; the client file then keeps that
        // line, adds USE_SERVER and drops the INCREMENT lines.
        Files.writeString(licence.toPath(), "SERVER licsrv 001122334455 27000\n"
                                            + "INCREMENT MATLAB MLM 99 01-jan-2030 5 0123456789AB SN=123456\n");
        start();
        click("Activate manually without the internet");
        click("Next >");
        click("Enter the path to the license file:");
        type(find(JTextField.class, 0), licence.getPath());
        click("Next >");
        String client = Files.readString(new File(root, "licenses/network.lic").toPath());
        assertTrue(client.startsWith("SERVER licsrv 001122334455 27000"));
        assertTrue(client.contains("USE_SERVER"));
        assertFalse(client.contains("INCREMENT"));
    }

    @Test
    public void helpFromEachPageReportsTheMissingBrowser() throws Exception {
        start("-id", "E1", "-key", KEY);
        ControllerCommandFactory f = commands();
        for (ControllerCommand show : new ControllerCommand[] {f.createShowWelcomPanelCommand(),
                f.createShowLoginPanelCommand(), f.createShowCreateAccountPanelCommand(),
                f.createShowActivationKeyPanelCommand(), f.createShowEntitlementSelectionPanelCommand(),
                f.createShowActivationTypePanelCommand(), f.createShowUserNamePanelCommand(),
                f.createShowActivateOtherPanelCommand(), f.createShowConfirmationPanelCommand(),
                f.createShowActivationOptionsPanelCommand(), f.createShowNextStepsPanelCommand()}) {
            run(show);
            // Messages are cleared after showing each page, so a message left by an earlier page
            // cannot satisfy this page's check.
            shown.clear();
            click("Help");
            // The page name is the assertion message, identifying which page failed.
            assertTrue(pageName(), shownContains("No web browser could be started"));
        }
    }

    @Test
    public void logGoesToTheFileGivenWithLog() throws Exception {
        // The log file lies in a new directory, so it exists only if the -log option created it.
        File log = new File(Files.createTempDirectory("log").toFile(), "client.log");
        start("-log", log.getPath());
        view.getLogger().info("after the options");
        String text = new String(Files.readAllBytes(log.toPath()), "UTF-8");
        assertTrue(text.contains("Activation client started."));
        assertTrue(text.contains("after the options"));
    }
}
