/*
 * Opens the shared training window with one fitting diagram and three measures, then plays the
 * training loop from the test thread: status updates, a plot delay, a Stop, the final message, and
 * a second launch that must return the same window. While training runs, a plot button only sets a
 * flag, which getPlotFlag reads and clears. Once training is done, the same button sends an
 * nntraintool plot call.
 */
package com.mathworks.toolbox.nnet.v6.gui.tools.nntraintool;

import static com.mathworks.toolbox.nnet.NnetUi.*;
import static org.junit.Assert.*;

import com.mathworks.jmi.Matlab;
import com.mathworks.toolbox.nnet.matlab.nnTools;
import com.mathworks.toolbox.nnet.v6.diagram.nnDiagrams;
import com.mathworks.toolbox.nnet.v6.gui.widgets.nnProgressBar;

import java.util.Arrays;

import javax.swing.AbstractButton;
import javax.swing.JLabel;

import org.junit.AfterClass;
import org.junit.Test;

/**
 * The training window as the engine's training loop drives it: launch, status updates, the
 * user's Stop, Cancel and plot requests, and the end of training.
 */
public class nnTrainToolTest {

  @AfterClass
  public static void quiet() {
    Matlab.setScript(null);
  }


  private static nnTrainTool launch() {
    // nnTools hands back one shared tool, so the second launch below works on the same object.
    nnTrainTool tool = nnTools.getNNTrainTool();
    tool.launch(nnDiagrams.newFittingDiagram(),
        new String[] {"Training"}, new String[] {"trainlm"}, new String[] {"Levenberg-Marquardt"},
        new String[] {"Epoch", "Time", "Performance"}, new String[] {"iterations", "seconds", ""},
        new String[] {"linear", "linear", "log"}, new String[] {"discrete", "discrete", "continuous"},
        new Double[] {0.0, 0.0, 1.0}, new Double[] {100.0, Double.POSITIVE_INFINITY, 0.0},
        new Double[] {0.0, 0.0, 1.0}, new String[] {"plotperform"}, new String[] {"Performance"});
    // Waits for running as well as showing, since Stop and the plot flag are checked against a
    // running tool.
    waitUntil(() -> tool.isShowing() && tool.isRunning());
    return tool;
  }

  private static double bar(nnTrainTool tool, int i) {
    // Progress bars are found by the names progressBar0, progressBar1 and so on, in measure order.
    return edt(() -> named(tool, nnProgressBar.class, "progressBar" + i).getValue());
  }

  @Test
  public void trainingWindowShowsProgressAndReportsStopCancelAndPlots() {
    start(call -> null);
    nnTrainTool tool = launch();
    tool.updateStatus(new Double[] {25.0, 3725.4, 0.5});
    settle();
    // Epoch 25 on the first bar, which runs from 0 to 100, gives 0.25.
    assertEquals(0.25, bar(tool, 0), 1e-9);
    assertEquals(1 - 1 / Math.pow(2, Math.log10(2)), bar(tool, 2), 1e-9);
    tool.updatePlotDelay(500);
    settle();
    assertEquals(500, tool.getPlotDelay());

    // A plot asked for while training runs is only flagged for the training loop, once.
    click(button(tool, "Performance"));
    assertTrue(tool.getPlotFlag(0));
    // Reading the flag clears it, so the second read is false.
    assertFalse(tool.getPlotFlag(0));

    click(named(tool, AbstractButton.class, "stopButton"));
    assertTrue(tool.isStopped());
    assertFalse(tool.isCancelled());
    // Stop ends the run without counting as a cancel.
    assertFalse(tool.isRunning());
    tool.updateStatus(new Double[] {100.0, 3726.0, 0.0});
    tool.done("Maximum epoch reached.");
    settle();
    assertTrue(tool.isFinished());
    assertEquals("Maximum epoch reached.", edt(() -> named(tool, JLabel.class, "statusStringLabel").getText()));
    // Epoch 100 fills the first bar.
    assertEquals(1.0, bar(tool, 0), 1e-9);

    // After training, a plot is opened by the engine.
    click(button(tool, "Performance"));
    waitUntil(() -> !fevals("nntraintool", "plot").isEmpty());
    assertEquals(Arrays.asList("plot", "plotperform"), fevals("nntraintool", "plot").get(0).args);

    nnTrainTool again = launch();
    assertSame(tool, again);
    click(named(tool, AbstractButton.class, "cancelButton"));
    assertTrue(tool.isCancelled());
    assertFalse(tool.isStopped());
    edt(() -> tool.setVisible(false));
  }
}
