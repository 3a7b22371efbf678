package com.mathworks.activation;

import static org.junit.Assert.assertFalse;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.ResourceBundle;
import java.util.function.Supplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;
import javax.swing.text.BadLocationException;
import javax.swing.text.JTextComponent;

/**
 * Runs StartActivator.main with the given options, as its own process would: in a class loader of
 * its own, since the wizard keeps its state in statics once per process. Works its windows as a
 * user does, by the texts of the wizard's bundles.
 */
final class WizardDriver {
    private static final ResourceBundle ACTIVATOR = ResourceBundle.getBundle("com.mathworks.activation.resources.RES_Activator");
    private static final ResourceBundle WIZARD = ResourceBundle.getBundle("com.mathworks.instwiz.resources.RES_Wizard");

    final File root;
    private final Thread fMain;
    private volatile Throwable fFailure;

    /** A MATLAB root with a copy of the native library stand-in, since each class loader loads its own file. */
    static File newRoot(boolean withLibrary) throws IOException {
        File root = Files.createTempDirectory(new File(System.getProperty("activation.root")).getAbsoluteFile().getParentFile().toPath(), "student").toFile();
        if (withLibrary) {
            String path = "bin/glnxa64/" + System.mapLibraryName("activation");
            File copy = new File(root, path);
            copy.getParentFile().mkdirs();
            Files.copy(new File(System.getProperty("activation.root"), path).toPath(), copy.toPath());
        }
        return root;
    }

    /** The saved activation information the wizard starts from. */
    static void writeActivation(File root, boolean tempLicense, long nextCheck) throws IOException {
        File file = new File(root, "activation/activation.xml");
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<java class=\"java.beans.XMLDecoder\">\n"
            + " <object class=\"com.mathworks.activation.ActivationInfo\">\n"
            + "  <void property=\"email\"><string>ann@school.example</string></void>\n"
            + "  <void property=\"tempLicense\"><boolean>" + tempLicense + "</boolean></void>\n"
            + "  <void property=\"nextTimeChecked\"><object class=\"java.util.Date\"><long>" + nextCheck + "</long></object></void>\n"
            + " </object>\n</java>\n").getBytes("UTF-8"));
    }

    WizardDriver(File root, String... options) throws Exception {
        this.root = root;
        List<URL> urls = new ArrayList<URL>();
        for (String entry : System.getProperty("java.class.path").split(File.pathSeparator)) {
            urls.add(new File(entry).toURI().toURL());
        }
        ClassLoader loader = new URLClassLoader(urls.toArray(new URL[0]), ClassLoader.getPlatformClassLoader());
        final Method main = loader.loadClass("com.mathworks.activation.StartActivator").getMethod("main", String[].class);
        final List<String> args = new ArrayList<String>(Arrays.asList("-root", root.getPath(), "-log", new File(root, "svact.log").getPath()));
        args.addAll(Arrays.asList(options));
        fMain = new Thread(() -> {
            try {
                main.invoke(null, (Object) args.toArray(new String[0]));
            } catch (Throwable t) {
                fFailure = t;
            }
        });
        fMain.setContextClassLoader(loader);
        // the event thread serves this run as it would serve the process of this run alone
        SwingUtilities.invokeAndWait(() -> Thread.currentThread().setContextClassLoader(loader));
        fMain.start();
    }

    static String text(String key) {
        return ACTIVATOR.containsKey(key) ? ACTIVATOR.getString(key) : WIZARD.getString(key);
    }

    static <T> T await(Supplier<T> condition, String what) {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            T value = onEdt(condition);
            if (value != null && !Boolean.FALSE.equals(value)) {
                return value;
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("Not seen: " + what + "; showing: " + onEdt(() -> {
            StringBuilder windows = new StringBuilder();
            for (Window window : Window.getWindows()) {
                if (window.isShowing()) {
                    windows.append(window.getClass().getSimpleName()).append(window instanceof JFrame ? " " + ((JFrame) window).getTitle() : "")
                        .append(window instanceof JDialog ? " " + ((JDialog) window).getTitle() : "").append("; ");
                }
            }
            return windows.toString();
        }));
    }

    private static <T> T onEdt(Supplier<T> supplier) {
        List<T> result = new ArrayList<T>();
        try {
            SwingUtilities.invokeAndWait(() -> result.add(supplier.get()));
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        return result.get(0);
    }

    private static JFrame frame() {
        for (Window window : Window.getWindows()) {
            if (window.isShowing() && window.getClass().getName().equals("com.mathworks.activation.StudentActivator")) {
                return (JFrame) window;
            }
        }
        return null;
    }

    private static JDialog dialog() {
        for (Window window : Window.getWindows()) {
            if (window.isShowing() && window instanceof JDialog) {
                return (JDialog) window;
            }
        }
        return null;
    }

    private static <T extends Component> List<T> find(Container container, Class<T> type) {
        List<T> found = new ArrayList<T>();
        for (Component child : container.getComponents()) {
            if (child.isShowing() && type.isInstance(child)) {
                found.add(type.cast(child));
            }
            if (child.isShowing() && child instanceof Container) {
                found.addAll(find((Container) child, type));
            }
        }
        return found;
    }

    private static AbstractButton button(Container container, String text) {
        for (AbstractButton button : find(container, AbstractButton.class)) {
            if (text.equals(button.getText()) || text.equals(button.getAccessibleContext().getAccessibleName())) {
                return button;
            }
        }
        return null;
    }

    /** Waits until the wizard shows the page whose title has this key. */
    void page(String titleKey) {
        String title = text(titleKey);
        await(() -> dialog() == null && frame() != null && title.equals(frame().getTitle()), "the page " + title);
    }

    /** Presses the button, or chooses the radio button, of the current page whose text has this key. */
    void press(String key) {
        AbstractButton button = await(() -> dialog() == null && frame() != null ? button(frame(), text(key)) : null, "the button " + key);
        SwingUtilities.invokeLater(button::doClick);
    }

    boolean enabled(String key) {
        return await(() -> button(frame(), text(key)), key).isEnabled();
    }

    /** Whether the button's whole text shows: it is as wide as it asks to be. */
    boolean wholeText(String key) {
        AbstractButton button = await(() -> button(frame(), text(key)), key);
        return onEdt(() -> button.getWidth() >= button.getPreferredSize().width);
    }

    /** Fills the text fields of the current page, in their order; null leaves one as it is. */
    void type(String... texts) {
        List<JTextComponent> fields = await(() -> {
            List<JTextComponent> editable = new ArrayList<JTextComponent>();
            for (JTextComponent field : find(frame(), JTextComponent.class)) {
                if (field.isEditable()) {
                    editable.add(field);
                }
            }
            return editable.size() >= texts.length ? editable : null;
        }, "text fields");
        onEdt(() -> {
            for (int i = 0; i < texts.length; i++) {
                if (texts[i] != null) {
                    fields.get(i).setText(texts[i]);
                }
            }
            return null;
        });
    }

    /** Selects the item at this index in each choice list of the current page. */
    void selectAll(int index) {
        onEdt(() -> {
            for (JComboBox<?> box : find(frame(), JComboBox.class)) {
                box.setSelectedIndex(index);
            }
            return null;
        });
    }

    /** Waits for a message window and gives its text. */
    String message() {
        return await(() -> {
            JDialog dialog = dialog();
            if (dialog == null) {
                return null;
            }
            StringBuilder text = new StringBuilder();
            for (JTextComponent pane : find(dialog, JTextComponent.class)) {
                try {
                    text.append(pane.getDocument().getText(0, pane.getDocument().getLength())).append('\n');
                } catch (BadLocationException e) {
                    throw new AssertionError(e);
                }
            }
            return text.toString();
        }, "a message");
    }

    /** Answers the message window with the button of this text, and waits until it is gone. */
    void answer(String buttonText) {
        JDialog dialog = await(WizardDriver::dialog, "a message");
        AbstractButton button = await(() -> button(dialog, buttonText), "the answer " + buttonText);
        SwingUtilities.invokeLater(button::doClick);
        await(() -> !dialog.isShowing(), "the message closing");
    }

    /** Cancels the wizard and confirms it. */
    void cancel() {
        press("button.cancel");
        answer(text("button.yes"));
    }

    /** Waits until StartActivator.main has returned. */
    void end() throws Throwable {
        fMain.join(20000);
        assertFalse("the wizard still runs", fMain.isAlive());
        if (fFailure != null) {
            throw fFailure;
        }
    }

    String activationXml() throws IOException {
        return new String(Files.readAllBytes(new File(root, "activation/activation.xml").toPath()), "UTF-8");
    }

    /** The next check date saved in activation.xml. */
    long nextCheck() throws IOException {
        Matcher m = Pattern.compile("\"nextTimeChecked\">\\s*<object class=\"java.util.Date\">\\s*<long>(\\d+)</long>").matcher(activationXml());
        return m.find() ? Long.parseLong(m.group(1)) : 0;
    }
}
