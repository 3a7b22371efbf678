package examples;

import com.mathworks.jmi.Matlab;
import com.mathworks.mwswing.MJFrame;
import com.mathworks.toolbox.shared.controllib.messagesystem.CustomResource;
import com.mathworks.toolbox.shared.controllib.messagesystem.MessageDataBase;
import com.mathworks.toolbox.shared.controllib.propertyeditors.RespplotEditorPanelPeer;
import com.mathworks.toolbox.shared.controllib.propertyeditors.RespplotPropertyPanel;
import com.mathworks.toolbox.shared.controllib.propertyeditors.WaveformEditorPanelPeer;

import java.awt.BorderLayout;

import javax.swing.SwingUtilities;

/**
 * What the engine's plot scripts do with the control-plot editors: fill the string catalogue, make the
 * response-plot property page, and make the title and label editor and the line-style editor through their
 * peers, whose edits go back to the engine through the peers' callbacks. The engine's part is played here: it
 * prints every request and answers the catalogue request with the editors' strings.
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

    /** What the engine answers: the catalogue of a component that ctrlMsgUtils.getMessageData asks for. */
    public static Object engine(Matlab.Call call) {
        System.out.println("engine: " + call);
        boolean catalogue = call.command.equals("ctrlMsgUtils.getMessageData") && call.args.contains("Controllib:plots");
        return catalogue ? new CustomResource(PLOTS_CATALOGUE) : null;
    }

    public static void main(String[] args) throws Exception {
        Matlab.setScript(Controllib::engine);
        MessageDataBase.addComponent("Controllib:plots");
        RespplotEditorPanelPeer peer = new RespplotEditorPanelPeer();
        peer.createPanel();
        peer.setTitleData("Step Response");
        WaveformEditorPanelPeer waveform = new WaveformEditorPanelPeer();
        waveform.createPanel();
        waveform.setLineStyleData("--");
        RespplotPropertyPanel page = new RespplotPropertyPanel();
        SwingUtilities.invokeLater(() -> {
            MJFrame frame = new MJFrame("Response plot properties");
            frame.add(peer.getPanel(), BorderLayout.CENTER);
            frame.add(waveform.getPanel(), BorderLayout.EAST);
            frame.add(page, BorderLayout.SOUTH);
            frame.pack();
            frame.setVisible(true);
        });
    }
}
