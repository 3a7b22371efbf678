package examples;

import com.mathworks.jmi.Matlab;
import com.mathworks.mwswing.MJFrame;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.desk.DTClientProperty;
import com.mathworks.page.plottool.PropertyEditor;
import com.mathworks.toolbox.shared.controllib.messagesystem.CustomResource;
import com.mathworks.toolbox.shared.controllib.messagesystem.MessageDataBase;
import com.mathworks.toolbox.shared.controllib.propertyeditors.RespplotEditorPanelPeer;
import com.mathworks.toolbox.shared.controllib.propertyeditors.RespplotPropertyPanel;
import com.mathworks.toolbox.shared.controllib.propertyeditors.WaveformEditorPanelPeer;

import java.text.MessageFormat;

import javax.swing.SwingUtilities;

/**
 * What the engine's plot scripts do with the control-plot editors: fill the string catalogue, make the
 * response-plot property page in the Property Editor and hand it the plot. The engine's part is played here: it
 * prints every request, answers the catalogue request with the editors' strings, the page's
 * resppack.RespplotPropEditor with a new handle, and its initialize with the plot's page (the title and label
 * editor and the line-style editor, made through their peers and filled from the plot, whose edits go back to
 * the engine through the peers' callbacks) and the plot's title.
 */
public class Controllib {

    /** The engine's message catalogue of the control plots: each ID the editors look up, with its text. */
    static final Object[][] PLOTS_CATALOGUE = {
        {"Controllib:plots:strTitle", "Title"},
        {"Controllib:plots:strXLabel", "X label"},
        {"Controllib:plots:strYLabel", "Y label"},
        {"Controllib:plots:MoreProperties", "More Properties..."},
        {"Controllib:plots:RespplotSingleSelect", "Select a single plot to edit its properties."},
        {"Controllib:plots:strDisplayName", "Name"},
        {"Controllib:plots:strLine", "Line"},
        {"Controllib:plots:strMarker", "Marker"},
        {"Controllib:plots:strNoLine", "no line"},
        {"Controllib:plots:strnone", "none"}};

    /** A handle that the engine hands back for a new object of its own (the page's editor object). */
    record Handle(String of) { }

    /** The response plot that the engine hands to the page: its title and line style. */
    public record Plot(String title, String lineStyle) { }

    /** What the engine answers: the catalogue of a component that ctrlMsgUtils.getMessageData asks for, a new
     *  property editor object, and its initialize for the selected plot. */
    public static Object engine(Matlab.Call call) {
        System.out.println("engine: " + call);
        if (call.command.equals("resppack.RespplotPropEditor")) return new Handle(call.command);
        if (call.command.equals("initialize")) return initialize((Plot) ((Object[]) call.args.get(1))[0]);
        boolean catalogue = call.command.equals("ctrlMsgUtils.getMessageData") && call.args.contains("Controllib:plots");
        return catalogue ? new CustomResource(PLOTS_CATALOGUE) : null;
    }

    /** The plot's page, from the editors' peers filled with the plot's values, and its title. */
    static Object[] initialize(Plot plot) {
        RespplotEditorPanelPeer peer = new RespplotEditorPanelPeer();
        WaveformEditorPanelPeer waveform = new WaveformEditorPanelPeer();
        MJPanel panel = new MJPanel();
        panel.add(peer.createPanel());
        panel.add(waveform.createPanel());
        peer.setTitleData(plot.title());
        waveform.setLineStyleData(plot.lineStyle());
        return new Object[] {panel, plot.title()};
    }

    /** The response-plot page in the Property Editor, handed the plot on the engine's thread. */
    public static PropertyEditor propertyEditor(Plot plot) {
        PropertyEditor editor = new PropertyEditor();
        RespplotPropertyPanel page = new RespplotPropertyPanel();
        page.setPropertyEditor(editor);
        editor.add(page);
        Matlab.whenMatlabReady(() -> page.setObject(plot));
        return editor;
    }

    public static void main(String[] args) throws Exception {
        Matlab.setScript(Controllib::engine);
        MessageDataBase.addComponent("Controllib:plots");
        PropertyEditor editor = propertyEditor(new Plot("Step Response", "--"));
        Matlab.waitForEngine();
        SwingUtilities.invokeLater(() -> {
            MJFrame frame = new MJFrame();
            // The frame shows the editor's title, which the editor sets for its one selection.
            editor.addPropertyChangeListener(DTClientProperty.TITLE.toString(), e -> frame.setTitle(editor.getTitle()));
            editor.setTitle(MessageFormat.format(PropertyEditor.TITLE_ONE_SELECTION, "Respplot"));
            frame.add(editor);
            frame.pack();
            frame.setVisible(true);
        });
    }
}
