/*
 * Starts the desktop once with private preferences and checks which commands reach the engine
 * through its actions, menus and buttons. commandsAfter does the main work: it waits for the
 * engine, clears the recorded calls, runs a task on the event thread, drains the queue, waits
 * again and returns each call as its command plus any arguments. All tests share the one desktop
 * in sDesktop. Several reselect the Command Window at the end, because others expect it to be the
 * selected client. The find, menu, item, firstLeafItem and collectTexts helpers walk component and
 * menu trees to reach what a test clicks or reads.
 */
package com.mathworks.mde.desk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.mathworks.mde.MdeTestSupport;
import com.mathworks.jmi.Matlab;
import com.mathworks.mde.cmdwin.CmdWin;
import com.mathworks.mde.cmdwin.CmdWinPrefs;
import com.mathworks.mde.shortcuts.ShortcutUtils;
import com.mathworks.mwswing.desk.DTMenuMergeTag;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.MenuElement;
import javax.swing.MenuSelectionManager;
import javax.swing.SwingUtilities;
import javax.swing.border.TitledBorder;

import org.junit.BeforeClass;
import org.junit.Test;

/** The desktop started the way the engine starts it, and the engine requests its menus and buttons make. */
public class MLDesktopTest {

    /**
     * Shared by every test and created once in start, so each test sees the selected client and
     * merged menus that earlier tests left behind.
     */
    static MLDesktop sDesktop;

    /**
     * Preferences are made private before the desktop exists so its settings stay isolated, and
     * the final empty invokeAndWait lets startup work queued on the event thread finish before any
     * test runs.
     */
    @BeforeClass
    public static void start() throws Exception {
        MdeTestSupport.usePrivatePreferences();
        sDesktop = MLDesktop.getInstance();
        sDesktop.initMainFrame(false, true, false);
        Matlab.waitForEngine();
        SwingUtilities.invokeAndWait(() -> { });
    }

    /**
     * The first wait keeps calls from earlier work out of the record before it is cleared; the
     * empty task and the second wait let follow-up work posted by the task reach the engine.
     * Example: a call with command clc and empty args gives "clc", while command preferences with
     * args [Command Window] gives "preferences [Command Window]", the list's own string form.
     */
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

    /**
     * Fires the action directly with the main frame as its source and an empty command string,
     * without going through any menu.
     */
    private static void perform(Action action) {
        action.actionPerformed(new ActionEvent(sDesktop.getMainFrame(), ActionEvent.ACTION_PERFORMED, ""));
    }

    /**
     * Depth-first search returning the first component of the given type anywhere under root, or
     * null if none.
     */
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
    public void menuItemsEndInEngineCommands() throws Exception {
        // Turned off so the clear action sends clc straight away instead of opening a confirmation
        // that would wait for an answer.
        CmdWinPrefs.setShowClearConfirmation(false);
        assertEquals(List.of("clc"), commandsAfter(() -> perform(sDesktop.getClearCommandAction())));
        assertEquals(List.of("pathtool;"), commandsAfter(() -> perform(sDesktop.getSetPathAction())));
        // then the preferences dialog that it opens asks the engine for the panel's settings
        assertEquals("preferences [Command Window]", commandsAfter(() -> perform(sDesktop.getPreferencesAction())).get(0));
        // The argument list is not compared, only that exactly one web call was made and that it
        // carried arguments.
        List<String> web = commandsAfter(() -> perform(sDesktop.getVisitWebSiteAction()));
        assertEquals(1, web.size());
        assertTrue(web.get(0).startsWith("web ["));
    }

    @Test
    public void startMenuItemRunsItsCallbackInTheEngine() throws Exception {
        // The popup that the start button opens is held in the private field fMenu, so it is read
        // reflectively after the click.
        Field menuField = MatlabStartButton.class.getDeclaredField("fMenu");
        menuField.setAccessible(true);
        Matlab.waitForEngine();
        // Clicking the shared start button builds and shows its popup, which is then searched for
        // its first item with an action.
        SwingUtilities.invokeAndWait(() -> MatlabStartButton.sButton.doClick());
        JPopupMenu menu = (JPopupMenu) menuField.get(MatlabStartButton.sButton);
        AbstractButton item = firstLeafItem(menu);
        assertNotNull(item);
        List<String> commands = commandsAfter(() -> item.doClick());
        // the first item is the Editor's, whose callback opens the editor: it then registers its engine interests
        assertEquals("edit", commands.get(0));
        // The popup is hidden and the Command Window reselected so later tests find the desktop as
        // start left it.
        SwingUtilities.invokeAndWait(() -> menu.setVisible(false));
        SwingUtilities.invokeAndWait(() -> sDesktop.showClient("Command Window"));
    }

    /**
     * Searches depth-first through submenus and popups and returns the first non-menu button that
     * carries an action, passing over items without one; returns null if there is none.
     */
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
        // The shortcut goes to the bottom of the default toolbar category; the empty task that
        // follows lets the toolbar rebuild before it is searched.
        SwingUtilities.invokeAndWait(() -> ShortcutUtils.addShortcutToBottom(name, "disp('hello')", "",
            ShortcutUtils.getDefaultToolbarCategoryName(), "true"));
        SwingUtilities.invokeAndWait(() -> { });
        ShortcutsToolbar toolbar = find(sDesktop.getMainFrame().getContentPane(), ShortcutsToolbar.class);
        AbstractButton greet = null;
        // The run-unique name means only this run's button can match; if the shortcut never
        // reached the toolbar, greet stays null and the assertion fails.
        for (Component c : toolbar.getComponents()) {
            if (c instanceof AbstractButton && name.equals(((AbstractButton) c).getText())) {
                greet = (AbstractButton) c;
            }
        }
        assertNotNull(greet);
        // Copied to an effectively final local so the lambda below can capture it.
        AbstractButton button = greet;
        assertEquals(List.of("disp('hello')"), commandsAfter(() -> button.doClick()));
    }

    /**
     * Returns the menu-bar menu whose merge tag is the given one, compared by identity, or null
     * when the current merged bar has no such menu.
     */
    private static JMenu menu(DTMenuMergeTag tag) {
        JMenuBar bar = sDesktop.getMainFrame().getJMenuBar();
        for (int i = 0; i < bar.getMenuCount(); i++) {
            if (DTMenuMergeTag.getTag(bar.getMenu(i)) == tag) {
                return bar.getMenu(i);
            }
        }
        return null;
    }

    /**
     * Matches items by identity of their Action, so only items built from that exact action object
     * are found; submenu contents are not searched.
     */
    private static JMenuItem item(JMenu menu, Action action) {
        for (Component c : menu.getMenuComponents()) {
            if (c instanceof JMenuItem && ((JMenuItem) c).getAction() == action) {
                return (JMenuItem) c;
            }
        }
        return null;
    }

    @Test
    public void fileMenuOfTheSelectedToolKeepsTheDesktopItemsAndExit() throws Exception {
        assertEquals("Command Window", sDesktop.getSelectedClient().getName());
        JMenu file = menu(DTMenuMergeTag.FILE);
        JMenuItem exit = item(file, sDesktop.getQuitAction());
        assertNotNull(exit);
        // Exit must be bound to the Q key whatever modifier the accelerator uses.
        assertEquals(KeyEvent.VK_Q, exit.getAccelerator().getKeyCode());
        assertNotNull(item(file, sDesktop.getPreferencesAction()));
        List<String> texts = new ArrayList<String>();
        for (Component c : file.getMenuComponents()) {
            if (c instanceof JMenuItem) {
                texts.add(((JMenuItem) c).getText());
            }
        }
        // An item with empty or null text would show as a blank entry; the failure message lists
        // every text found.
        assertFalse(texts.toString(), texts.contains("") || texts.contains(null));

        // a tool whose own menu bar lacks a File menu gets the desktop's, in the desktop's order
        SwingUtilities.invokeAndWait(() -> sDesktop.showFileBrowser());
        SwingUtilities.invokeAndWait(() -> { });
        // The finally block reselects the Command Window even when the assertion fails, so later
        // tests still start from it.
        try {
            assertEquals(DTMenuMergeTag.FILE, DTMenuMergeTag.getTag(sDesktop.getMainFrame().getJMenuBar().getMenu(0)));
        } finally {
            SwingUtilities.invokeAndWait(() -> sDesktop.showClient("Command Window"));
        }
    }

    /**
     * Gathers the text of each showing label and button, plus the title of each showing titled
     * border, recursing into every container; hidden components are skipped so only the panel on
     * screen is read.
     */
    private static void collectTexts(Container root, List<String> texts) {
        for (Component c : root.getComponents()) {
            if (c instanceof JLabel && c.isShowing()) {
                texts.add(((JLabel) c).getText());
            } else if (c instanceof AbstractButton && c.isShowing()) {
                texts.add(((AbstractButton) c).getText());
            }
            if (c instanceof JComponent && ((JComponent) c).getBorder() instanceof TitledBorder && c.isShowing()) {
                texts.add(((TitledBorder) ((JComponent) c).getBorder()).getTitle());
            }
            if (c instanceof Container) {
                collectTexts((Container) c, texts);
            }
        }
    }

    @Test
    public void preferencesOpenTheDialogOnTheDesktopPanels() throws Exception {
        // The returned commands are ignored: commandsAfter is used only to click the item and wait
        // until the engine and the event queue settle.
        commandsAfter(() -> item(menu(DTMenuMergeTag.FILE), sDesktop.getPreferencesAction()).doClick());
        Frame prefs = null;
        for (Frame f : Frame.getFrames()) {
            if ("PreferencesWindow".equals(f.getName()) && f.isShowing()) {
                prefs = f;
            }
        }
        assertNotNull(prefs);
        // Reads column 0 of each tree row, using the height of getTableSize as the row count.
        com.mathworks.mwt.MWTreeView tree = MdeTestSupport.named(prefs, "Preference Panel Tree");
        List<Object> areas = new ArrayList<Object>();
        for (int i = 0; i < tree.getTableSize().height; i++) {
            areas.add(tree.getCellData(i, 0));
        }
        assertTrue(areas.toString(), areas.containsAll(List.of("Command Window", "Workspace", "Array Editor")));
        // the Command Window's panel, in words a user reads
        List<String> texts = new ArrayList<String>();
        collectTexts(prefs, texts);
        assertTrue(texts.toString(), texts.contains("Numeric format:"));
        // None of these generic texts may appear where the panel's own captions belong.
        for (String placeholder : new String[] {"Label", "Check", "Groupbox"}) {
            assertFalse(texts.toString(), texts.contains(placeholder));
        }
        // Cancel closes the dialog without applying anything, leaving the private preferences
        // unchanged for other tests.
        AbstractButton cancel = MdeTestSupport.named(prefs, "Cancel");
        SwingUtilities.invokeAndWait(() -> cancel.doClick());
    }

    @Test
    public void helpItemsRunFromTheMenu() throws Exception {
        for (Action action : new Action[] {sDesktop.getFullHelpAction(), sDesktop.getDesktopHelpAction(), sDesktop.getDemosAction()}) {
            // the help browser that an item opens takes the selection, and the menus are merged anew
            JMenu help = null;
            JMenuBar bar = sDesktop.getMainFrame().getJMenuBar();
            for (int i = 0; i < bar.getMenuCount(); i++) {
                // The help menu is found by its class rather than a merge tag, and the bar is
                // fetched anew on each pass because the help browser each item opens causes the
                // menus to be merged again.
                if (bar.getMenu(i) instanceof MLMenuBar.HelpMenu) {
                    help = bar.getMenu(i);
                }
            }
            JMenuItem item = item(help, action);
            // an action that cannot find the frame of its menu item fails here
            SwingUtilities.invokeAndWait(() -> item.doClick());
        }
        SwingUtilities.invokeAndWait(() -> sDesktop.showClient("Command Window"));
    }

    @Test
    public void shortcutButtonHasItsContextMenu() throws Exception {
        // Takes the first button of the shortcuts toolbar, so the test needs the toolbar to hold
        // at least one button.
        AbstractButton button = find(find(sDesktop.getMainFrame().getContentPane(), ShortcutsToolbar.class), AbstractButton.class);
        // A right-button press flagged as a popup trigger opens the context menu, which then sits
        // first in the selection manager's path.
        SwingUtilities.invokeAndWait(() -> button.dispatchEvent(new MouseEvent(button, MouseEvent.MOUSE_PRESSED,
            System.currentTimeMillis(), 0, 5, 5, 1, true, MouseEvent.BUTTON3)));
        MenuElement[] path = MenuSelectionManager.defaultManager().getSelectedPath();
        assertTrue(path.length > 0 && path[0] instanceof JPopupMenu);
        List<String> texts = new ArrayList<String>();
        for (Component c : ((JPopupMenu) path[0]).getComponents()) {
            if (c instanceof JMenuItem) {
                texts.add(((JMenuItem) c).getText());
            }
        }
        assertTrue(texts.toString(), texts.contains(MLDesktop.sMLRes.getString("shortcut.EditShortcut")));
        assertTrue(texts.toString(), texts.contains(MLDesktop.sMLRes.getString("shortcut.DeleteShortcut")));
        // Clearing the selected path closes the popup so it does not stay open into later tests.
        SwingUtilities.invokeAndWait(() -> MenuSelectionManager.defaultManager().clearSelectedPath());
    }
}
