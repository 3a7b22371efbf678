package com.mathworks.mde.desk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.mathworks.mde.MdeTestSupport;
import com.mathworks.jmi.Matlab;
import com.mathworks.mde.cmdwin.CmdWin;
import com.mathworks.mde.cmdwin.CmdWinPrefs;
import com.mathworks.mde.shortcuts.ShortcutUtils;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.JPopupMenu;
import javax.swing.MenuElement;
import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.Test;

/** The desktop started the way the engine starts it, and the engine requests its menus and buttons make. */
public class MLDesktopTest {

    static MLDesktop sDesktop;

    @BeforeClass
    public static void start() throws Exception {
        MdeTestSupport.usePrivatePreferences();
        sDesktop = MLDesktop.getInstance();
        sDesktop.initMainFrame(false, true, false);
        Matlab.waitForEngine();
        SwingUtilities.invokeAndWait(() -> { });
    }

    private static List<String> commandsAfter(Runnable onEventThread) throws Exception {
        Matlab.waitForEngine();
        Matlab.clearCalls();
        SwingUtilities.invokeAndWait(onEventThread);
        SwingUtilities.invokeAndWait(() -> { });
        Matlab.waitForEngine();
        List<String> commands = new ArrayList<String>();
        for (Matlab.Call call : Matlab.calls()) {
            commands.add(call.command + (call.args.isEmpty() ? "" : " " + call.args));
        }
        return commands;
    }

    private static void perform(Action action) {
        action.actionPerformed(new ActionEvent(sDesktop.getMainFrame(), ActionEvent.ACTION_PERFORMED, ""));
    }

    private static <T> T find(Container root, Class<T> type) {
        for (Component c : root.getComponents()) {
            if (type.isInstance(c)) {
                return type.cast(c);
            }
            if (c instanceof Container) {
                T found = find((Container) c, type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void mainWindowShowsTheCommandWindowTheStatusLineAndTheTitle() {
        MLMainFrame frame = (MLMainFrame) sDesktop.getMainFrame();
        assertTrue(frame.isShowing());
        assertTrue(frame.getTitle().length() > 0);
        assertSame(CmdWin.getInstance(), sDesktop.getClient("Command Window"));
        assertEquals("Command Window", sDesktop.getSelectedClient().getName());
        assertNotNull(find(frame.getContentPane(), MatlabStartButton.class));
        assertNotNull(frame.getStatusText());
    }

    @Test
    public void quittingAsksTheEngineToExit() throws Exception {
        assertTrue(commandsAfter(() -> perform(sDesktop.getQuitAction())).contains("builtin('exit')"));
    }

    @Test
    public void menuItemsEndInEngineCommands() throws Exception {
        CmdWinPrefs.setShowClearConfirmation(false);
        assertEquals(List.of("clc"), commandsAfter(() -> perform(sDesktop.getClearCommandAction())));
        assertEquals(List.of("pathtool;"), commandsAfter(() -> perform(sDesktop.getSetPathAction())));
        assertEquals(List.of("preferences [Command Window]"), commandsAfter(() -> perform(sDesktop.getPreferencesAction())));
        List<String> web = commandsAfter(() -> perform(sDesktop.getVisitWebSiteAction()));
        assertEquals(1, web.size());
        assertTrue(web.get(0).startsWith("web ["));
    }

    @Test
    public void startMenuItemRunsItsCallbackInTheEngine() throws Exception {
        Field menuField = MatlabStartButton.class.getDeclaredField("fMenu");
        menuField.setAccessible(true);
        Matlab.waitForEngine();
        SwingUtilities.invokeAndWait(() -> MatlabStartButton.sButton.doClick());
        JPopupMenu menu = (JPopupMenu) menuField.get(MatlabStartButton.sButton);
        AbstractButton item = firstLeafItem(menu);
        assertNotNull(item);
        List<String> commands = commandsAfter(() -> item.doClick());
        assertEquals(1, commands.size());
        SwingUtilities.invokeAndWait(() -> menu.setVisible(false));
    }

    private static AbstractButton firstLeafItem(MenuElement menu) {
        for (MenuElement e : menu.getSubElements()) {
            if (e instanceof javax.swing.JMenu || e instanceof JPopupMenu) {
                AbstractButton found = firstLeafItem(e);
                if (found != null) {
                    return found;
                }
            } else if (e instanceof AbstractButton && ((AbstractButton) e).getAction() != null) {
                return (AbstractButton) e;
            }
        }
        return null;
    }

    @Test
    public void shortcutOnTheToolbarRunsItsCodeInTheEngine() throws Exception {
        // A name of its own each run: the shortcuts file stays in the build folder between runs.
        String name = "Greet" + System.nanoTime();
        SwingUtilities.invokeAndWait(() -> ShortcutUtils.addShortcutToBottom(name, "disp('hello')", "",
            ShortcutUtils.getDefaultToolbarCategoryName(), "true"));
        SwingUtilities.invokeAndWait(() -> { });
        ShortcutsToolbar toolbar = find(sDesktop.getMainFrame().getContentPane(), ShortcutsToolbar.class);
        AbstractButton greet = null;
        for (Component c : toolbar.getComponents()) {
            if (c instanceof AbstractButton && name.equals(((AbstractButton) c).getText())) {
                greet = (AbstractButton) c;
            }
        }
        assertNotNull(greet);
        AbstractButton button = greet;
        assertEquals(List.of("disp('hello')"), commandsAfter(() -> button.doClick()));
    }
}
