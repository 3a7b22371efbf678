package examples;

import com.mathworks.jmi.CompletionObserver;
import com.mathworks.jmi.Matlab;
import com.mathworks.mlwidgets.array.VariablePanel;
import com.mathworks.mlwidgets.array.VariableToolBar;
import com.mathworks.mlwidgets.cwd.CwdDisplayPanel;
import com.mathworks.mlwidgets.graphics.ColorPicker;
import com.mathworks.mlwidgets.stack.StackComboBoxPanel;

import java.awt.BorderLayout;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * Opens the desktop's shared widgets the way the desktop places them: the current-folder box, the
 * call-stack selector, a colour picker, and the variable editor on the variable "x", whose value
 * the engine's part of this example hands over.
 */
public class Mlwidgets {

    public static void main(String[] args) throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            JFrame frame = new JFrame("Shared widgets");
            JPanel top = new JPanel(new BorderLayout());
            top.add(new CwdDisplayPanel(true), BorderLayout.CENTER);
            top.add(new StackComboBoxPanel(), BorderLayout.EAST);
            top.add(new ColorPicker(ColorPicker.MARKER, ColorPicker.LINE_ICON, "line color"), BorderLayout.WEST);
            VariablePanel variable = new VariablePanel("x");
            JPanel editor = new JPanel(new BorderLayout());
            editor.add(new VariableToolBar(variable.getActionProvider()), BorderLayout.NORTH);
            editor.add(variable, BorderLayout.CENTER);
            frame.add(top, BorderLayout.NORTH);
            frame.add(editor, BorderLayout.CENTER);
            frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
            frame.setSize(700, 400);
            frame.setVisible(true);
        });
        // The engine's part: it answers the variable editor's request for x.
        Matlab.waitForEngine();
        for (Matlab.Call call : Matlab.calls()) {
            if (call.command.equals("getVariableData") && "x".equals(call.args.get(0))) {
                ((CompletionObserver) call.callback).completed(0, new double[][] {{8, 1, 6}, {3, 5, 7}, {4, 9, 2}});
            }
        }
    }
}
