package examples;

import com.mathworks.jmi.Matlab;
import com.mathworks.toolbox.nnet.matlab.nnTools;
import com.mathworks.toolbox.nnet.nftool.NFTool;
import com.mathworks.toolbox.nnet.nntool.NNTool;
import com.mathworks.toolbox.nnet.v6.diagram.nnLayer;
import com.mathworks.toolbox.nnet.v6.diagram.nnNetwork;
import com.mathworks.toolbox.nnet.v6.gui.tools.nntraintool.nnTrainTool;

import javax.swing.SwingUtilities;

/**
 * Opens a neural-network tool the way the engine's scripts do, after initializing the toolbox as an
 * unlicensed engine (no Simulink licence). The argument picks the tool: nntool (default), nftool51,
 * nftool, nprtool, nctool, nntraintool or view. The engine is the stand-in, which answers the tools'
 * requests empty; the training window and the diagram viewer are fed a network of one hidden layer,
 * described through the calls that the engine's scripts make.
 */
public class Nnet {

    public static void main(String[] args) throws Exception {
        String tool = args.length > 0 ? args[0] : "nntool";
        nnTools.initialize(Matlab.matlabRoot(), Matlab.matlabRoot() + "/toolbox/nnet", false);
        switch (tool) {
            case "nftool51": SwingUtilities.invokeLater(NFTool::launchInstance); break;
            case "nftool": SwingUtilities.invokeLater(() -> nnTools.getNFTool().launch()); break;
            case "nprtool": SwingUtilities.invokeLater(() -> nnTools.getNPRTool().launch()); break;
            case "nctool": SwingUtilities.invokeLater(() -> nnTools.getNCTool().launch()); break;
            case "nntraintool": train(); break;
            case "view": SwingUtilities.invokeLater(() -> nnTools.newView(network())); break;
            default: SwingUtilities.invokeLater(NNTool::launchInstance);
        }
    }

    /** The network the engine describes to the viewer, the training window and the network window. */
    static nnNetwork network() {
        nnNetwork n = nnTools.newDiagram();
        n.newInput("x");
        nnLayer hidden = n.newLayer();
        hidden.layerProperties().title.set("Hidden Layer");
        hidden.layerProperties().transferFunction.set(nnTools.getTransferFunction("tansig"));
        hidden.newWeightGroup();
        nnLayer output = n.newLayer();
        output.layerProperties().title.set("Output Layer");
        output.newWeightGroup();
        n.newOutput("y");
        n.newInputToLayerConnection(0, 0, 0);
        n.newLayerToLayerConnection(1, 0, 0);
        n.newLayerToOutputConnection(0, 1);
        n.layoutChildren();
        return n;
    }

    /** The engine's training loop: 100 epochs, stopped early by the window's Stop or Cancel. */
    static void train() throws InterruptedException {
        nnTrainTool window = nnTools.getNNTrainTool();
        Double[] status = {0.0, 0.0, 1.0};
        window.launch(network(), new String[] {"Training"}, new String[] {"trainlm"},
                new String[] {"Levenberg-Marquardt"}, new String[] {"Epoch", "Time", "Performance"},
                new String[] {"iterations", "seconds", ""}, new String[] {"linear", "linear", "log"},
                new String[] {"discrete", "discrete", "continuous"}, new Double[] {0.0, 0.0, 1.0},
                new Double[] {100.0, Double.POSITIVE_INFINITY, 0.001}, status,
                new String[] {"plotperform"}, new String[] {"Performance"});
        int epoch = 0;
        while (epoch < 100 && !window.isStopped() && !window.isCancelled()) {
            Thread.sleep(100);
            epoch++;
            window.updateStatus(new Double[] {(double) epoch, epoch / 10.0, Math.pow(10, -epoch / 40.0)});
            if (window.getPlotFlag(0)) System.out.println("engine: plotperform at epoch " + epoch);
        }
        window.done(window.isCancelled() ? "Training cancelled." : window.isStopped() ? "User stop." : "Maximum epoch reached.");
        System.out.println("engine: stopped " + window.isStopped() + ", cancelled " + window.isCancelled());
    }
}
