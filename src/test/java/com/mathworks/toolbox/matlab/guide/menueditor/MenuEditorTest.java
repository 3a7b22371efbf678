package com.mathworks.toolbox.matlab.guide.menueditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.mathworks.jmi.Matlab;
import com.mathworks.jmi.bean.UDDObject;
import com.mathworks.mwswing.MJCheckBox;
import com.mathworks.mwswing.MJTextField;
import com.mathworks.mwswing.MJTree;
import com.mathworks.toolbox.matlab.guide.LayoutEditor;

import java.awt.Component;
import java.awt.Container;
import java.io.File;
import java.util.Arrays;
import java.util.List;

import javax.swing.SwingUtilities;
import javax.swing.tree.TreeNode;

import org.junit.Test;

public class MenuEditorTest {

    /**
     * Searches depth first and returns the first match, or null if there is none; each child is
     * tested itself before its own children are searched. Components that are not showing are
     * skipped, so a name reused on a hidden page does not match.
     */
    private static <T extends Component> T find(Container c, Class<T> type, String name) {
        for (Component child : c.getComponents()) {
            if (type.isInstance(child) && name.equals(child.getName()) && child.isShowing()) {
                return type.cast(child);
            }
            if (child instanceof Container) {
                T found = find((Container) child, type, name);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The requests that reached the engine through the looper, as lists of their arguments. */
    private static List<List<Object>> looperCalls() {
        // Waiting first means requests still queued for the engine are recorded before the list is
        // read.
        Matlab.waitForEngine();
        return Matlab.calls().stream().filter(c -> c.command.equals(MenuEditorLooper.ENGINE_FUNCTION))
                .map(c -> c.args).collect(java.util.stream.Collectors.toList());
    }

    private static boolean sent(Object... args) {
        // Matches a request whose leading arguments equal the given ones, compared with
        // List.equals. For example, sent("invoke", 7.0) matches the arguments ["invoke", 7.0, x],
        // but a recorded Integer 7 would not equal the Double 7.0.
        return looperCalls().stream().anyMatch(a -> a.size() >= args.length && a.subList(0, args.length).equals(Arrays.asList(args)));
    }

    private static void onEdt(Runnable r) throws Exception {
        // Because the engine is waited for first, the task runs after any event-thread work its
        // answers queued, so an empty task works as a flush.
        Matlab.waitForEngine();
        SwingUtilities.invokeAndWait(r);
    }

    @Test
    public void menusAreAddedEditedMovedAndDeletedThroughTheLooper() throws Exception {
        File fig = File.createTempFile("layout", ".fig");
        // Clearing the recorded calls means every later sent check sees only this test's requests.
        Matlab.clearCalls();
        // One-element arrays let the event-thread lambdas hand back what they create, since
        // captured locals must be effectively final.
        LayoutEditor[] layout = new LayoutEditor[1];
        MenuEditor[] editor = new MenuEditor[1];
        onEdt(() -> {
            layout[0] = LayoutEditor.openLayoutEditor(fig.getPath());
            // The handle 7.0 passed here is the value the invoke, new and moveup requests are
            // expected to carry.
            editor[0] = new MenuEditor(layout[0], 7.0);
        });
        MenuEditor me = editor[0];
        assertTrue(sent("invoke", 7.0));
        onEdt(() -> { });
        assertTrue("the editor opens with empty trees when the engine has no menus", me.isShowing());

        onEdt(() -> me.doCommand(MenuEditorCommand.NEW_MENU));
        // The new request carries 1 and a default label; the context-menu request further down
        // carries 2 and "Untitled 2", so the default number keeps counting across both kinds.
        assertTrue(sent("new", 1, 7.0, "Untitled 1"));

        // The engine's answers: two new menus under the menu bar.
        UDDObject fileUdd = new UDDObject();
        // Constructing a node is expected to ask the engine for its properties, which the next
        // assertion checks as a get for 11.0.
        MenuNode file = new MenuNode(MenuNode.UIMENU, 11.0, fileUdd, me);
        MenuNode edit = new MenuNode(MenuNode.UIMENU, 12.0, new UDDObject(), me);
        assertTrue(sent("get", 11.0));
        onEdt(() -> {
            // Both nodes are completed at index 0 under the menu bar, which gives the root two
            // children.
            me.completeNew(true, file, 0);
            me.completeNew(true, edit, 0);
        });
        onEdt(() -> { });
        MJTree tree = find(me, MJTree.class, "menuTree");
        TreeNode root = (TreeNode) tree.getModel().getRoot();
        assertEquals(2, root.getChildCount());

        onEdt(() -> tree.setSelectionRow(0));
        onEdt(() -> {
            MJTextField label = find(me, MJTextField.class, "label.Label");
            label.setText("File");
            // postActionEvent fires the field's action listeners as Enter would, and the Label set
            // request is expected after it.
            label.postActionEvent();
            find(me, MJCheckBox.class, "checkbox.Separator").doClick();
            find(me, MJCheckBox.class, "checkbox.Enable").doClick();
            ((javax.swing.JComboBox<?>) find(me, javax.swing.JComboBox.class, "label.Accelerator")).setSelectedItem("F");
        });
        // Row 0 holds handle 11.0, so each property edit made on its page targets 11.0.
        assertTrue(sent("set", 11.0, "Label", "File"));
        // Each checkbox click toggles it, and the requests expected are Separator on and Enable
        // off.
        assertTrue(sent("set", 11.0, "Separator", "on"));
        assertTrue(sent("set", 11.0, "Enable", "off"));
        assertTrue(sent("set", 11.0, "Accelerator", "F"));

        onEdt(() -> tree.setSelectionRow(1));
        onEdt(() -> me.doCommand(MenuEditorCommand.MOVE_UP));
        // The moveup request carries the parent handle 7.0 and then the moved node, 12.0.
        assertTrue(sent("moveup", 7.0, 12.0));
        onEdt(() -> { });
        // The flush lets the engine's answer reorder the tree, so the edit node now sits first.
        assertEquals(edit, ((javax.swing.tree.DefaultMutableTreeNode) root.getChildAt(0)).getUserObject());

        onEdt(() -> me.doCommand(MenuEditorCommand.DELETE));
        // The edit node is still selected after the move, so the delete request names 12.0.
        assertTrue(sent("delete", 12.0));
        assertEquals(1, root.getChildCount());

        onEdt(() -> me.doCommand(MenuEditorCommand.NEW_CONTEXTMENU));
        assertTrue(sent("new", 2, 7.0, "Untitled 2"));

        // Help shows the Menu Editor's page of the documentation in the context-help viewer.
        System.setProperty("matlabroot", new File("stubs/matlabroot").getAbsolutePath());
        // The help button is looked up by a component name that equals its resource string.
        onEdt(() -> find(me, com.mathworks.mwswing.MJButton.class, MenuEditorUtils.getResource("button.help")).doClick());
        // Polls until a visible dialog with the page's title appears, because the viewer opens
        // asynchronously.
        com.mathworks.mde.MdeTestSupport.until(() -> Arrays.stream(java.awt.Window.getWindows()).anyMatch(
            w -> w.isVisible() && w instanceof java.awt.Dialog && "The Menu Editor".equals(((java.awt.Dialog) w).getTitle())));

        onEdt(() -> {
            me.closeWindow();
            layout[0].dispose();
        });
    }

    /** As examples.Guide answers for the engine: a new menu and its item reach the tree, and their pages show whole. */
    @Test
    public void menusMadeWithTheExamplesAnswersShowWithAllTheirProperties() throws Exception {
        File fig = File.createTempFile("layout", ".fig");
        // The examples.Guide script answers every request here, so no nodes are built by hand.
        Matlab.setScript(examples.Guide::engine);
        LayoutEditor[] layout = new LayoutEditor[1];
        MenuEditor[] editor = new MenuEditor[1];
        try {
            onEdt(() -> layout[0] = LayoutEditor.openLayoutEditor(fig.getPath()));
            // The figure handle comes from the layout editor rather than from a fixed number.
            onEdt(() -> editor[0] = new MenuEditor(layout[0], layout[0].getFigHandle()));
            MenuEditor me = editor[0];
            onEdt(() -> me.doCommand(MenuEditorCommand.NEW_MENU));
            // the tree shows once the engine's new menu is in it
            com.mathworks.mde.MdeTestSupport.until(() -> find(me, MJTree.class, "menuTree") != null);
            MJTree tree = find(me, MJTree.class, "menuTree");
            onEdt(() -> tree.setSelectionRow(0));
            onEdt(() -> me.doCommand(MenuEditorCommand.NEW_MENUITEM));
            // Row 1 is the item just added beneath the menu in row 0.
            onEdt(() -> tree.setSelectionRow(1));
            onEdt(() -> {
                MJTextField label = find(me, MJTextField.class, "label.Label");
                label.setText("Open");
                label.postActionEvent();
            });
            // each answer of the engine fills the page again, and a field being filled is empty for a moment:
            // read the page on the event thread
            onEdt(() -> {
                assertEquals("Open", tree.getPathForRow(1).getLastPathComponent().toString());
                assertEquals("Untitled 1", tree.getPathForRow(0).getLastPathComponent().toString());
                // The label of the item was edited to "Open", while its tag keeps the default
                // value.
                assertEquals("Untitled_2", find(me, MJTextField.class, "label.Tag").getText());
                for (String field : new String[] {"label.Label", "label.Tag", "label.Callback"}) {
                    MJTextField shown = find(me, MJTextField.class, field);
                    // Each field must have a positive height and be visible over its whole height,
                    // which means the page does not clip it.
                    assertTrue(field, shown.getHeight() > 0 && shown.getVisibleRect().height == shown.getHeight());
                }
            });
            // Deleting the only menu, shown with its item, brings back the add button in place of the tree.
            onEdt(() -> tree.setSelectionRow(0));
            onEdt(() -> me.doCommand(MenuEditorCommand.DELETE));
            // With the last menu gone, find returns null because the tree is no longer in the
            // window.
            onEdt(() -> assertEquals(null, find(me, MJTree.class, "menuTree")));
        } finally {
            // The script is cleared in finally so that later tests do not get its answers.
            Matlab.setScript(null);
            onEdt(() -> {
                editor[0].closeWindow();
                layout[0].dispose();
            });
        }
    }
}
