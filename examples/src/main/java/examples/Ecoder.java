package examples;

import com.mathworks.toolbox.ecoder.canlib.CanDB.FrameBuilderMask;
import com.mathworks.toolbox.ecoder.canlib.CanDB.Message;
import com.mathworks.toolbox.ecoder.canlib.CanDB.Signal;

/**
 * Opens the CAN frame-builder dialog the way the block's mask does: with the block's message, the
 * working directory, the library block name and the block's description. OK prints the message
 * with its signals; OK and Cancel close the dialog.
 */
public class Ecoder {

    public static void main(String[] args) throws Exception {
        Message message = new Message();
        message.setMessageName("EngineData");
        message.setId(0x100);
        Signal speed = new Signal();
        speed.setName("EngineSpeed");
        speed.setLength(16);
        speed.setFactor(0.25);
        speed.setPhysicalUnit("rpm");
        Signal temp = new Signal();
        temp.setName("CoolantTemp");
        temp.setStartBit(16);
        temp.setOffset(-40);
        temp.setPhysicalUnit("degC");
        message.addElement(speed);
        message.addElement(temp);

        javax.swing.JFrame frame = new javax.swing.JFrame();
        FrameBuilderMask mask = new FrameBuilderMask(frame, false, message, System.getProperty("user.dir"),
                "CAN Message Packing", "Packs the signals into a CAN message.");
        mask.addActionListener(e -> {
            if (e.getActionCommand().equals(FrameBuilderMask.OK_ACTION))
                System.out.print(mask.getMessage());
            if (!e.getActionCommand().equals(FrameBuilderMask.APPLY_ACTION)) {
                mask.mCloseDialog();
                frame.dispose();
            }
        });
        mask.setSize(650, 600);
        mask.setVisible(true);
    }
}
