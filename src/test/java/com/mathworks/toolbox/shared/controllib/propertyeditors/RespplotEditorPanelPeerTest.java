package com.mathworks.toolbox.shared.controllib.propertyeditors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.mathworks.jmi.Matlab;

import java.util.List;
import java.util.stream.Collectors;

import javax.swing.SwingUtilities;

import org.junit.Test;

public class RespplotEditorPanelPeerTest {

    private static List<Matlab.Call> callbacks() throws Exception {
        SwingUtilities.invokeAndWait(() -> { });
        return Matlab.calls().stream().filter(c -> c.kind.equals("callback")).collect(Collectors.toList());
    }

    @Test
    public void titleEditIsSentBackButEngineSetTitleIsNot() throws Exception {
        Matlab.clearCalls();
        RespplotEditorPanelPeer peer = new RespplotEditorPanelPeer();
        RespplotEditorPanel panel = peer.createPanel();
        assertTrue(Matlab.calls().stream().anyMatch(c -> c.command.equals("ctrlMsgUtils.getMessageData")
                && c.args.contains("Controllib:plots")));

        SwingUtilities.invokeAndWait(() -> panel.qeGetTitleEditField().setText("Step response"));
        List<Matlab.Call> posted = callbacks();
        assertEquals("Step response", posted.get(posted.size() - 1).args.get(0));

        int before = posted.size();
        peer.setTitleData("Set by the engine");
        assertEquals(before, callbacks().size());
        assertEquals("Set by the engine", panel.getTitleData());

        SwingUtilities.invokeAndWait(() -> panel.qeGetMorePropsButton().doClick());
        assertEquals(before + 1, callbacks().size());
    }
}
