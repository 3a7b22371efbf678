package examples;

import com.mathworks.jmi.Matlab;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.toolbox.simulink.preferences.PrefsDescriptor;
import com.mathworks.toolbox.vr.canvas.VRGLCanvas;
import com.mathworks.toolbox.vr.preferences.PrefsPanel;
import com.mathworks.toolbox.vr.preferences.SpinnerPrefsDescriptor;
import com.mathworks.toolbox.vr.preferences.StringPrefsDescriptor;
import com.mathworks.toolbox.vr.preferences.TabPrefsDescriptor;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.io.File;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

/**
 * What the engine does when the 3-D viewer opens: it loads the native scene renderer (here its
 * stand-in, target/native/libvrglcanvas.so unless an argument names another file), makes a canvas
 * with its clear colour and position in a figure window and draws it, and with the argument
 * "fullscreen" puts the canvas on the full screen (Ctrl+F in the canvas leaves it). Then it opens
 * the preference pane from its descriptors and resource strings, feeds it the values that it
 * reads, and commits the changes when OK is pressed. Each engine request is printed (engine: ...).
 */
public class Vr {
    static final String PREFERENCE_STRINGS = String.join("\n",
        "parameter.editor.prompt=VRML editor",
        "parameter.editor.getPrefs=getpref('vr', 'Editor')",
        "parameter.editor.setPrefs=setpref('vr', 'Editor', '%<string>')",
        "parameter.buffer.prompt=Transport buffer",
        "parameter.buffer.getPrefs=getpref('vr', 'TransportBuffer')",
        "parameter.buffer.setPrefs=setpref('vr', 'TransportBuffer', %<spin>)",
        "parameter.host.prompt=Viewer host",
        "parameter.host.getPrefs=getpref('vr', 'Host')",
        "parameter.host.setPrefs=setpref('vr', 'Host', '%<string>')",
        "parameter.timeout.prompt=Transport timeout",
        "parameter.timeout.getPrefs=getpref('vr', 'TransportTimeout')",
        "parameter.timeout.setPrefs=setpref('vr', 'TransportTimeout', %<spin>)");

    /** The preference pane as the engine describes it: a text, a number and a tab of each. */
    static PrefsDescriptor[] preferencePane() {
        return new PrefsDescriptor[] {new StringPrefsDescriptor("editor"), new SpinnerPrefsDescriptor("buffer"),
            new TabPrefsDescriptor("network", new PrefsDescriptor[] {
                new StringPrefsDescriptor("host"), new SpinnerPrefsDescriptor("timeout")})};
    }

    public static void main(String[] args) throws Exception {
        Matlab.setScript(call -> {
            System.out.println("engine: " + call);
            // the values the engine reads for the pane
            return call.command.equals("eval") ? new Object[] {"notepad", "5", new Object[] {"127.0.0.1", "20"}} : null;
        });

        List<String> arguments = new ArrayList<String>(Arrays.asList(args));
        boolean fullScreen = arguments.remove("fullscreen");
        String renderer = arguments.isEmpty() ? "target/native/libvrglcanvas.so" : arguments.get(0);
        VRGLCanvas.loadLibraries(new String[] {new File(renderer).getAbsolutePath()});
        VRGLCanvas canvas = VRGLCanvas.createInstance(0, 0, new int[] {0, 0, 64, 255}, new int[] {0, 0, 640, 480}, true);
        SwingUtilities.invokeAndWait(() -> {
            JFrame figure = new JFrame("Virtual world");
            figure.add(canvas);
            figure.pack();
            figure.setVisible(true);
        });
        VRGLCanvas.drawnow();
        canvas.requestRedraw();
        if (fullScreen)
            SwingUtilities.invokeAndWait(() -> canvas.changeFullScreen("on"));

        ResourceBundle strings = new PropertyResourceBundle(new StringReader(PREFERENCE_STRINGS));
        PrefsDescriptor[] pane = preferencePane();
        SwingUtilities.invokeAndWait(() -> {
            MJPanel panel = PrefsPanel.createPrefsPanel(new MJPanel(new GridLayout(0, 1)), strings, pane);
            JButton ok = new JButton("OK");
            ok.addActionListener(e -> PrefsPanel.commitPrefsChanges(strings, pane));
            JFrame dialog = new JFrame("3-D viewer preferences");
            dialog.add(panel);
            dialog.add(ok, BorderLayout.SOUTH);
            dialog.pack();
            dialog.setLocation(660, 0);
            dialog.setVisible(true);
        });
        PrefsPanel.initPrefsPanel(strings, pane);
    }
}
