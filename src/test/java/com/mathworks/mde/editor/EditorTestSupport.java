/*
 * Static helpers that the editor tests share for driving the desktop from the test thread. settle
 * waits for the engine and the event queue, and onEdt runs a task on the event dispatch thread and
 * returns its result or rethrows its exception. document, pane, menu, answerDialog, press and
 * child locate open documents, their panes, actions, dialogs and buttons. Most lookups go through
 * onEdt, so Swing components are read only on the event thread. answerDialog polls from the
 * caller's thread instead, so the action that opens a modal dialog must be started with
 * invokeLater before answerDialog is called; otherwise the caller blocks inside the dialog.
 */
package com.mathworks.mde.editor;

import static org.junit.Assert.assertNotNull;

import com.mathworks.jmi.Matlab;
import com.mathworks.mde.MdeTestSupport;
import com.mathworks.widgets.SyntaxTextPane;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.io.File;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.JDialog;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;

/** What the editor tests share: waiting for the engine and the event thread, the open documents, their menus, dialogs. */
final class EditorTestSupport {
    /**
     * No instances; every member is static.
     */
    private EditorTestSupport() {
    }

    static void settle() throws Exception {
        // Three rounds, each waiting for the engine and then draining the event queue, so that
        // work which one side queues for the other gets processed before the test reads any state.
        for (int i = 0; i < 3; i++) {
            Matlab.waitForEngine();
            // The task is empty; invokeAndWait returns only after every event queued before it has
            // run.
            SwingUtilities.invokeAndWait(() -> { });
        }
    }

    static <T> T onEdt(Callable<T> task) throws Exception {
        // On the event thread the task runs inline, because invokeAndWait throws when it is called
        // from that thread.
        if (SwingUtilities.isEventDispatchThread()) {
            return task.call();
        }
        AtomicReference<T> result = new AtomicReference<T>();
        AtomicReference<Exception> failure = new AtomicReference<Exception>();
        // The result and any Exception cross the lambda through atomic references. An Error such
        // as AssertionError is not caught here, so it reaches the caller wrapped in the
        // InvocationTargetException that invokeAndWait throws.
        SwingUtilities.invokeAndWait(() -> {
            try {
                result.set(task.call());
            } catch (Exception e) {
                failure.set(e);
            }
        });
        // An Exception is rethrown on the caller's thread as it was thrown, unwrapped, so tests
        // see the task's own failure.
        if (failure.get() != null) {
            throw failure.get();
        }
        return result.get();
    }

    /** The open editor document whose title starts with the name (a file name or "untitled"). */
    static EditorViewContainer document(String name) throws Exception {
        return onEdt(() -> {
            for (Object doc : IDEEditor.getOpenDocuments()) {
                EditorViewContainer evc = (EditorViewContainer) doc;
                // Only the last path element of the long name is compared, and only by prefix. For
                // example, /tmp/tools123.m gives tools123.m, which the name tools123.m matches;
                // "untitled" also matches "untitled2". The first match in the open-document list
                // is returned, or null if none matches.
                if (new File(evc.getLongName()).getName().startsWith(name)) {
                    return evc;
                }
            }
            return null;
        });
    }

    static SyntaxTextPane pane(EditorViewContainer evc) throws Exception {
        // The text pane is the component named "EditorTextPane" below the container.
        return onEdt(() -> MdeTestSupport.named(evc, "EditorTextPane"));
    }

    /** Performs the item of the document's own menu bar, or else the button of its tool bars, whose action has the command key. */
    static void menu(EditorViewContainer evc, String commandKey) throws Exception {
        onEdt(() -> {
            // The menu bar is searched first. The tool-bar loop scans buttons only when no menu
            // item matched, because otherwise it iterates an empty array. Among tool-bar buttons
            // the last match is kept, since that loop does not stop early.
            Action action = find(evc.getMenuBar(), commandKey);
            for (javax.swing.JToolBar bar : evc.getToolBars()) {
                for (Component c : action == null ? bar.getComponents() : new Component[0]) {
                    if (c instanceof AbstractButton && ((AbstractButton) c).getAction() != null
                        && commandKey.equals(((AbstractButton) c).getAction().getValue("ActionCommandKey"))) {
                        action = ((AbstractButton) c).getAction();
                    }
                }
            }
            // If neither place has the action, the test fails with the command key as the message.
            assertNotNull(commandKey, action);
            // The action is invoked directly with the container as the event source, instead of
            // clicking a component.
            action.actionPerformed(new ActionEvent(evc, ActionEvent.ACTION_PERFORMED, commandKey));
            return null;
        });
    }

    private static Action find(JMenuBar bar, String commandKey) {
        // The menus are searched in bar order, and the first item whose action has an
        // ActionCommandKey value equal to the key wins; the result is null when nothing matches.
        for (int i = 0; i < bar.getMenuCount(); i++) {
            Action found = find(bar.getMenu(i), commandKey);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static Action find(JMenu menu, String commandKey) {
        // Depth first: a submenu is searched completely before the items that follow it, so the
        // first match in menu order wins. Items without an action are skipped.
        for (Component c : menu.getMenuComponents()) {
            if (c instanceof JMenu) {
                Action found = find((JMenu) c, commandKey);
                if (found != null) {
                    return found;
                }
            } else if (c instanceof JMenuItem && ((JMenuItem) c).getAction() != null
                       && commandKey.equals(((JMenuItem) c).getAction().getValue("ActionCommandKey"))) {
                return ((JMenuItem) c).getAction();
            }
        }
        return null;
    }

    /** Waits for a modal dialog to show, then gives it to the answer on the event thread. */
    static void answerDialog(java.util.function.Consumer<JDialog> answer) throws Exception {
        // Up to 100 polls 50 ms apart, about five seconds in all. This must run off the event
        // thread, because sleeping on that thread would keep the dialog from ever showing.
        for (int i = 0; i < 100; i++) {
            JDialog dialog = onEdt(() -> {
                for (Window w : Window.getWindows()) {
                    // The first showing modal JDialog in Window.getWindows() order is taken,
                    // whatever its title.
                    if (w instanceof JDialog && w.isShowing() && ((JDialog) w).isModal()) {
                        return (JDialog) w;
                    }
                }
                return null;
            });
            if (dialog != null) {
                // The answer runs on the event thread while the dialog's modal loop is active, and
                // this call returns only after the answer has run.
                SwingUtilities.invokeAndWait(() -> answer.accept(dialog));
                return;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no dialog showed");
    }

    static void press(Container root, String text) {
        // Searches below the root for an AbstractButton whose text equals the text exactly and
        // clicks it with doClick. Nothing happens when no button matches.
        for (Component c : root.getComponents()) {
            if (c instanceof AbstractButton && text.equals(((AbstractButton) c).getText())) {
                ((AbstractButton) c).doClick();
                return;
            }
            if (c instanceof Container) {
                press((Container) c, text);
            }
        }
    }

    static <T> T child(Container root, Class<T> type) {
        // Depth first: a child's whole subtree is searched before its later siblings. The result
        // is the first component of the type in that order, or null.
        for (Component c : root.getComponents()) {
            if (type.isInstance(c)) {
                return type.cast(c);
            }
            if (c instanceof Container && child((Container) c, type) != null) {
                return child((Container) c, type);
            }
        }
        return null;
    }

}
