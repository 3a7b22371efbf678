package examples;

import com.mathworks.jmi.Matlab;
import com.mathworks.jmi.bean.UDDObject;
import com.mathworks.toolbox.matlab.guide.LayoutEditor;
import com.mathworks.toolbox.matlab.guide.action.LayoutActionEnum;
import com.mathworks.toolbox.matlab.guide.menueditor.MenuEditor;
import com.mathworks.toolbox.matlab.guide.menueditor.MenuNode;

import java.awt.Component;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.swing.SwingUtilities;

/**
 * What the engine's scripts do with the layout editor's pieces: open a layout file in the layout editor, then
 * open its menu editor (new MenuEditor(layoutEditor, figure)) and its Grid and Rulers dialog.
 * Argument: a layout file (any existing file; the figure itself lives in the engine).
 * The engine's part: every request is printed. Opening the file gives the figure a handle; the menu editor's
 * requests (menueditfcn) work on the figure's menus that the engine keeps here: new makes a menu or context
 * menu with a new handle, the label that the editor asked for and a tag made from it; set and settag store the
 * user's values, get hands them back, delete drops the menu; the moves and viewcallback are only printed.
 */
public class Guide {
    private static final double FIGURE = 1;

    /** The figure's menus in the engine: each handle's properties. */
    private static final Map<Double, Map<String, Object>> MENUS = new ConcurrentHashMap<Double, Map<String, Object>>();
    private static double sLastHandle = FIGURE;

    public static void main(String[] args) {
        Matlab.setScript(Guide::engine);
        SwingUtilities.invokeLater(() -> {
            LayoutEditor editor = LayoutEditor.openLayoutEditor(args[0]);
            if (editor == null) {
                System.out.println("No such layout file: " + args[0]);
                return;
            }
            Matlab.waitForEngine(); // the figure's handle is back
            new MenuEditor(editor, editor.getFigHandle());
            editor.doCommand(LayoutActionEnum.GRID_RULERS);
        });
    }

    public static Object engine(Matlab.Call call) {
        System.out.println("engine: " + call.kind + ": " + call.command + " " + Arrays.deepToString(call.args.stream()
                .map(arg -> arg instanceof Component ? ((Component) arg).getName() : arg).toArray()));
        List<Object> a = call.args;
        if (call.command.equals("layouteditfcn") && a.get(0).equals("open")) {
            return FIGURE;
        }
        if (!call.command.equals("menueditfcn")) {
            return null;
        }
        switch ((String) a.get(0)) {
            case "invoke": // the figure, its menus and context menus (none in a new layout), how many were made
                return new Object[] {new UDDObject(), new MenuNode(), new MenuNode(), 0};
            case "new": { // {"new", type, parent, label, editor}: a uimenu (1) or uicontextmenu (2) under the parent
                double handle = ++sLastHandle;
                String label = (String) a.get(3);
                Map<String, Object> menu = new LinkedHashMap<String, Object>();
                menu.put("Tag", label.replace(' ', '_'));
                menu.put("Callback", "");
                if (a.get(1).equals(MenuNode.UIMENU)) { // a context menu has no label, accelerator or check mark
                    menu.put("Label", label);
                    menu.put("Accelerator", "");
                    menu.put("Separator", "off");
                    menu.put("Checked", "off");
                    menu.put("Enable", "on");
                }
                MENUS.put(handle, Collections.synchronizedMap(menu));
                return new MenuNode((Integer) a.get(1), handle, new UDDObject(), (MenuEditor) a.get(4));
            }
            case "get": { // {names, values}
                Map<String, Object> menu = MENUS.getOrDefault(a.get(1), Collections.emptyMap());
                synchronized (menu) {
                    return new Object[] {menu.keySet().toArray(), menu.values().toArray()};
                }
            }
            case "set":
                MENUS.get(a.get(1)).put((String) a.get(2), a.get(3));
                return null;
            case "settag":
                for (Object handle : (Object[]) a.get(1)) {
                    MENUS.get(handle).put("Tag", a.get(2));
                }
                return null;
            case "delete":
                MENUS.remove(a.get(1));
                return null;
            default: // moves (done in the engine's figure) and viewcallback (opens the code file)
                return null;
        }
    }
}
