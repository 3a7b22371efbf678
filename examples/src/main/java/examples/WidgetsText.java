package examples;

import com.mathworks.widgets.SyntaxTextPane;
import com.mathworks.widgets.text.mcode.MKit;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

/**
 * Shows an M file in a code pane with the M editor kit, registered as the tools that show M code do it;
 * the kit colours keywords, comments, strings and system commands. Argument: the file.
 */
public class WidgetsText {

    public static void main(String[] args) throws Exception {
        String text = new String(Files.readAllBytes(Paths.get(args[0])), StandardCharsets.ISO_8859_1);
        SwingUtilities.invokeAndWait(() -> {
            SyntaxTextPane pane = new SyntaxTextPane();
            pane.registerEditorKit(MKit.M_MIME_TYPE, new MKit() {
                public String getContentType() {
                    return M_MIME_TYPE;
                }
            });
            pane.setContentType(MKit.M_MIME_TYPE);
            pane.setText(text);
            JFrame frame = new JFrame(args[0]);
            frame.add(SyntaxTextPane.getDisplayComponent(pane));
            frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
            frame.setSize(600, 400);
            frame.setVisible(true);
        });
    }
}
