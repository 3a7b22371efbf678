package examples;

import com.mathworks.toolbox.mdldisc.MdlDisc;
import com.mathworks.toolbox.mdldisc.MdlDiscWindow;

import javax.swing.SwingUtilities;

/**
 * What the engine's script does to open the model discretizer: it hands the block data of a model to
 * new MdlDiscWindow(new MdlDisc(data)) and shows the window. The model here is a small one described by hand:
 * a top level with a continuous subsystem holding a transfer function and an integrator.
 */
public class Discretizer {
    /** A block row as the engine sends it: continuous, discretizable, handle, full name, parent, type, -, -, -, name, source, configurable, in configurable. */
    static Object[] block(int continuous, int discretizable, String path, String parent, String type) {
        return new Object[] {continuous, discretizable, 1.0, path, parent, type, "", "", "", path.substring(path.lastIndexOf('/') + 1), "", 0, 0};
    }

    public static Object[] model() {
        return new Object[] {
            new Object[] {1, 0, 0.0, "plant", "", "block_diagram", "", "", "", "plant", "plant_lib", "plant_tmp", 0},
            block(1, 0, "plant/Controller", "plant", "SubSystem"),
            block(1, 1, "plant/Controller/Transfer Fcn", "plant/Controller", "TransferFcn"),
            block(1, 1, "plant/Controller/Integrator", "plant/Controller", "Integrator"),
            block(0, 0, "plant/Controller/Gain", "plant/Controller", "Gain"),
        };
    }

    public static void main(String[] args) {
        SwingUtilities.invokeLater(() -> new MdlDiscWindow(new MdlDisc(model())).setVisible(true));
    }
}
