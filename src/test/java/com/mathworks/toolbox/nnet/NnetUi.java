package com.mathworks.toolbox.nnet;

import com.mathworks.jmi.Matlab;
import com.mathworks.toolbox.nnet.matlab.nnTools;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.Callable;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

/**
 * Test helper: starts the tools as the engine does, plays the engine's scripts through
 * Matlab.setScript, and finds and works the tools' windows on the event thread.
 */
public final class NnetUi {

  /** Initializes the toolbox as an unlicensed engine does and clears what the engine received. */
  public static void start(Matlab.Script script) {
    nnTools.initialize(System.getProperty("java.io.tmpdir"), System.getProperty("java.io.tmpdir"), false);
    Matlab.setScript(script);
    Matlab.clearCalls();
  }

  /** The vector of arguments of an nntool request, or null for any other request. */
  public static Vector nntoolArgs(Matlab.Call call) {
    return call.command.equals("nntool") ? (Vector) call.args.get(0) : null;
  }

  public static <T> T edt(Callable<T> task) {
    if (SwingUtilities.isEventDispatchThread()) {
      try { return task.call(); } catch (Exception e) { throw new RuntimeException(e); }
    }
    Object[] result = new Object[1];
    try {
      SwingUtilities.invokeAndWait(() -> {
        try { result[0] = task.call(); } catch (Exception e) { throw new RuntimeException(e); }
      });
    } catch (Exception e) {
      throw new RuntimeException(e);
    }
    @SuppressWarnings("unchecked") T t = (T) result[0];
    return t;
  }

  public static void edt(Runnable task) {
    edt(() -> { task.run(); return null; });
  }

  /** Lets the engine stand-in and the event thread finish what is queued. */
  public static void settle() {
    for (int i = 0; i < 3; i++) {
      Matlab.waitForEngine();
      edt(() -> { });
    }
  }

  /** Activates the window again, as a click back into it after another window does: its listeners are told. */
  public static void activate(Window window) {
    WindowEvent activated = new WindowEvent(window, WindowEvent.WINDOW_ACTIVATED);
    edt(() -> { for (WindowListener l : window.getWindowListeners()) l.windowActivated(activated); });
    settle();
  }

  public static void waitUntil(BooleanSupplier condition) {
    long end = System.currentTimeMillis() + 10000;
    while (!edt(() -> condition.getAsBoolean())) {
      if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
      Matlab.waitForEngine();
      try { Thread.sleep(50); } catch (InterruptedException e) { throw new RuntimeException(e); }
    }
  }

  public static String text(Component c) {
    if (c instanceof AbstractButton) return ((AbstractButton) c).getText();
    if (c instanceof JLabel) return ((JLabel) c).getText();
    if (c instanceof JTextComponent) return ((JTextComponent) c).getText();
    if (c instanceof Frame) return ((Frame) c).getTitle();
    if (c instanceof Dialog) return ((Dialog) c).getTitle();
    return null;
  }

  private static <T> void collect(Component c, Class<T> type, Predicate<T> test, List<T> found) {
    if (type.isInstance(c) && test.test(type.cast(c))) found.add(type.cast(c));
    if (c instanceof Container)
      for (Component k : ((Container) c).getComponents()) collect(k, type, test, found);
  }

  /** Components of the type that pass the test, in the visible windows, searched on the event thread. */
  public static <T> List<T> all(Class<T> type, Predicate<T> test) {
    return edt(() -> {
      List<T> found = new ArrayList<T>();
      for (Window w : Window.getWindows()) if (w.isShowing()) collect(w, type, test, found);
      return found;
    });
  }

  public static <T> T find(Class<T> type, Predicate<T> test) {
    List<T> found = all(type, test);
    if (found.isEmpty()) throw new AssertionError("no " + type.getSimpleName() + " found");
    return found.get(0);
  }

  public static AbstractButton button(Window window, String label) {
    List<AbstractButton> found = new ArrayList<AbstractButton>();
    edt(() -> collect(window, AbstractButton.class, b -> label.equals(b.getText()) && b.isShowing(), found));
    if (found.isEmpty()) throw new AssertionError("no button " + label + " in " + text(window));
    return found.get(0);
  }

  public static <T extends Component> T named(Window window, Class<T> type, String name) {
    List<T> found = new ArrayList<T>();
    edt(() -> collect(window, type, c -> name.equals(c.getName()), found));
    if (found.isEmpty()) throw new AssertionError("no " + name + " in " + text(window));
    return found.get(0);
  }

  public static Window window(String title) {
    waitUntil(() -> {
      for (Window w : Window.getWindows()) if (w.isShowing() && title.equals(text(w))) return true;
      return false;
    });
    return edt(() -> {
      for (Window w : Window.getWindows()) if (w.isShowing() && title.equals(text(w))) return w;
      return null;
    });
  }

  /** Presses a button later on the event thread, so that a modal dialog it opens does not block the test. */
  public static void click(AbstractButton button) {
    SwingUtilities.invokeLater(button::doClick);
    settle();
  }

  /** Waits for a message dialog with this title and closes it with its Ok button; returns its message. */
  public static String dismiss(String title) {
    Window dialog = window(title);
    String message = all(JLabel.class, l -> SwingUtilities.getWindowAncestor(l) == dialog && l.getText() != null
        && l.getText().length() > 0).get(0).getText();
    click(button(dialog, "Ok"));
    return message;
  }

  /** The nntool requests of this kind that reached the engine, each as its argument vector. */
  public static List<Vector> nntoolCalls(String kind) {
    List<Vector> found = new ArrayList<Vector>();
    for (Matlab.Call call : Matlab.calls()) {
      Vector args = nntoolArgs(call);
      if (args != null && kind.equals(args.get(0))) found.add(args);
    }
    return found;
  }

  /** The function calls to the engine with this first argument. */
  public static List<Matlab.Call> fevals(String function, String first) {
    List<Matlab.Call> found = new ArrayList<Matlab.Call>();
    for (Matlab.Call call : Matlab.calls())
      if (call.command.equals(function) && !call.args.isEmpty() && first.equals(call.args.get(0))) found.add(call);
    return found;
  }
}
