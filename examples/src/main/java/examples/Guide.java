package examples;

import com.mathworks.toolbox.matlab.guide.LayoutEditor;
import com.mathworks.toolbox.matlab.guide.action.LayoutActionEnum;
import com.mathworks.toolbox.matlab.guide.menueditor.MenuEditor;

import javax.swing.SwingUtilities;

/**
 * What the engine's scripts do with the layout editor's pieces: open a layout file in the layout editor, then
 * open its menu editor (new MenuEditor(layoutEditor, figure)) and its Grid and Rulers dialog.
 * Argument: a layout file (any existing file; the figure itself lives in the engine).
 */
public class Guide {
    public static void main(String[] args) {
        SwingUtilities.invokeLater(() -> {
            LayoutEditor editor = LayoutEditor.openLayoutEditor(args[0]);
            if (editor == null) {
                System.out.println("No such layout file: " + args[0]);
                return;
            }
            new MenuEditor(editor, editor.getFigHandle());
            editor.doCommand(LayoutActionEnum.GRID_RULERS);
        });
    }
}
