package examples;

import com.mathworks.mwswing.MJFrame;
import com.mathworks.toolbox.shared.controllib.messagesystem.MessageDataBase;
import com.mathworks.toolbox.shared.controllib.propertyeditors.RespplotEditorPanelPeer;
import com.mathworks.toolbox.shared.controllib.propertyeditors.RespplotPropertyPanel;
import com.mathworks.toolbox.shared.controllib.propertyeditors.WaveformEditorPanelPeer;

import java.awt.BorderLayout;

import javax.swing.SwingUtilities;

/**
 * What the engine's plot scripts do with the control-plot editors: fill the string catalogue, make the
 * response-plot property page, and make the title and label editor and the line-style editor through their
 * peers, whose edits go back to the engine through the peers' callbacks.
 */
public class Controllib {
    public static void main(String[] args) throws Exception {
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
