/*
 * Walks the fitting, pattern-recognition and clustering wizards page by page. Each step waits for
 * the next page's panel by component name, fills it, presses Next and checks the feval that step
 * sent. script answers the workspace listing with four parallel Vectors, one entry per variable,
 * and trainNetwork with six numbers; every other call gets null. open launches a wizard and
 * reaches the data page, fromSelectData does the rest, and close shuts whichever wizard the test
 * opened. The last test installs the example's engine instead and loads x and t through a file
 * dialog.
 */
package com.mathworks.toolbox.nnet.v6.gui.wizards;

import static com.mathworks.toolbox.nnet.NnetUi.*;
import static org.junit.Assert.*;

import com.mathworks.jmi.Matlab;
import com.mathworks.toolbox.nnet.matlab.nnTools;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import us.hebi.matlab.mat.format.Mat5;
import us.hebi.matlab.mat.types.Matrix;

import org.junit.After;
import org.junit.Before;
import org.junit.AfterClass;
import org.junit.Test;

/**
 * Steps through the fitting, pattern-recognition and clustering wizards with a test playing the
 * engine's scripts: a workspace holding inputs x (2x100) and class targets t (1x100).
 */
public class WizardsTest {

  @AfterClass
  public static void quiet() {
    Matlab.setScript(null);
  }


  /**
   * A call without arguments is answered with null before element 0 is read.
   */
  private static Object script(Matlab.Call call) {
    if (call.args.isEmpty()) return null;
    if ("getWorkspaceVariables".equals(call.args.get(0))) {
      // The four Vectors line up by position: names, two type strings and the sizes, so x is 2x100
      // and t is 1x100.
      return new Vector<Object>(Arrays.asList(
          new Vector<Object>(Arrays.asList("x", "t")),
          new Vector<Object>(Arrays.asList("NUMERIC", "NUMERIC POSITIVE NORMALIZED")),
          new Vector<Object>(Arrays.asList("NUMERIC", "NUMERIC POSITIVE NORMALIZED")),
          new Vector<Object>(Arrays.asList(new double[] {2, 100}, new double[] {1, 100}))));
    }
    if ("trainNetwork".equals(call.args.get(0))) {
      return new Vector<Object>(Arrays.asList(0.01, 0.02, 0.03, 0.9, 0.8, 0.7));
    }
    return null;
  }

  private nnWizard wizard;

  @Before
  public void engine() {
    start(WizardsTest::script);
  }

  @After
  public void close() {
    // Only a test that opened a wizard has one to close.
    if (wizard != null) edt(wizard::closeWizard);
  }

  private void next() {
    AbstractButton next = named(wizard, AbstractButton.class, "nextButton");
    // Next is disabled while a page's input is invalid, so the click waits for it.
    waitUntil(next::isEnabled);
    click(next);
  }

  private void waitForPage(String name) {
    // Any showing component with that name counts, so a page is identified by its panel name.
    waitUntil(() -> !all(java.awt.Component.class, c -> name.equals(c.getName()) && c.isShowing()).isEmpty());
  }

  private void stepThrough(nnWizard tool, String function, List<String> data, boolean divide) {
    open(tool);
    fromSelectData(function, data, divide);
  }

  private void open(nnWizard tool) {
    wizard = tool;
    edt(wizard::launch);
    waitUntil(wizard::isShowing);
    next();
    waitForPage("selectDataPanel");
  }

  private void fromSelectData(String function, List<String> data, boolean divide) {
    for (String name : data) {
      // x goes to the combo named inputs_choice and every other name to targets_choice; each combo
      // is used only once it holds more than one item.
      JComboBox choice = named(wizard, JComboBox.class, (name.equals("x") ? "inputs" : "targets") + "_choice");
      waitUntil(() -> choice.getItemCount() > 1);
      edt(() -> choice.setSelectedItem(name));
    }
    next();
    Matlab.Call cache = fevals(function, "cacheData").get(0);
    assertEquals(data, cache.args.get(1));
    // cacheData receives the chosen names as argument 1 and true as argument 2.
    assertEquals(true, cache.args.get(2));

    // Clustering has no divide page, so its test passes false.
    if (divide) {
      waitForPage("divideDataPanel");
      next();
    }

    waitForPage("networkSizePanel");
    JTextField neurons = named(wizard, JTextField.class, "neuronsField_pnl4");
    AbstractButton nextButton = named(wizard, AbstractButton.class, "nextButton");
    // A word, zero and an empty field must each leave Next disabled; settle lets the field's
    // change reach the button before it is read.
    for (String bad : new String[] {"abc", "0", ""}) {
      edt(() -> neurons.setText(bad));
      settle();
      assertFalse(bad + " is refused", edt(nextButton::isEnabled));
    }
    edt(() -> neurons.setText("12"));
    next();
    // The neuron count reaches createNetwork as the integer 12.
    assertEquals(12, fevals(function, "createNetwork").get(0).args.get(1));

    waitForPage("trainNetworkPanel");
    click(named(wizard, AbstractButton.class, "trainButton"));
    waitUntil(() -> !fevals(function, "trainNetwork").isEmpty());
    next();
    waitForPage("evaluateNetworkPanel");
    next();

    waitForPage("saveResultsPanel");
    assertFalse("an unlicensed engine gets no Simulink diagram", edt(() -> named(wizard, AbstractButton.class, "simulinkButton").isEnabled()));
    click(named(wizard, AbstractButton.class, "exportButton"));
    waitUntil(() -> !fevals(function, "exportToWorkspace").isEmpty());
    // After export, the cancel button reads Finish.
    assertTrue(edt(() -> named(wizard, AbstractButton.class, "cancelButton").getText()).equals("Finish"));
  }

  @Test
  public void fittingWizardSendsEachStepToTheEngine() {
    stepThrough(nnTools.getNFTool(), "nftool", Arrays.asList("x", "t"), true);
    assertEquals(Arrays.asList(15, 15), fevals("nftool", "trainNetwork").get(0).args.subList(1, 3));
  }

  @Test
  public void patternRecognitionWizardSendsEachStepToTheEngine() {
    stepThrough(nnTools.getNPRTool(), "nprtool", Arrays.asList("x", "t"), true);
  }

  @Test
  public void clusteringWizardSendsEachStepToTheEngine() {
    stepThrough(nnTools.getNCTool(), "nctool", Arrays.asList("x"), false);
  }

  /** With the example playing the engine, the inputs' "..." imports x and t from a MAT file, and the wizard runs to its end. */
  @Test
  public void fittingWizardReachesItsLastPageOnTheExampleEngine() throws Exception {
    File mat = File.createTempFile("fit", ".mat");
    mat.deleteOnExit();
    Matrix x = Mat5.newMatrix(1, 20), t = Mat5.newMatrix(1, 20);
    // x runs from 0 to 19 and t is 2x + 1, so x = 3 pairs with t = 7.
    for (int i = 0; i < 20; i++) { x.setDouble(i, i); t.setDouble(i, 2 * i + 1); }
    Mat5.writeToFile(Mat5.newMatFile().addArray("x", x).addArray("t", t), mat);
    start(examples.Nnet::engine);
    open(nnTools.getNFTool());
    // The engine waits in its file dialog, so the dialog is looked for without waiting on the engine.
    SwingUtilities.invokeLater(named(wizard, AbstractButton.class, "inputs_importButton")::doClick);
    List<JFileChooser> choosers = all(JFileChooser.class, c -> true);
    // Polls every 50 ms, up to 200 times (about ten seconds), for the file chooser to appear.
    for (int i = 0; i < 200 && choosers.isEmpty(); i++, choosers = all(JFileChooser.class, c -> true)) Thread.sleep(50);
    JFileChooser chooser = choosers.get(0);
    edt(() -> { chooser.setSelectedFile(mat); chooser.approveSelection(); });
    // With the data now taken from the file, the same steps as in stepThrough follow from the data
    // page.
    fromSelectData("nftool", Arrays.asList("x", "t"), true);
  }
}
