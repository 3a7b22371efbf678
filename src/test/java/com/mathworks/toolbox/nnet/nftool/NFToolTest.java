/*
 * Tests the NNStrings number formats and a wizard that must stay open while its panel refuses to
 * close. It then steps through the fitting tool with a script that answers only nftool_v51
 * requests, choosing the data, setting neurons, training and exporting. At each step the test
 * waits for the Next button, clicks it, and checks the request sent to the engine and the label
 * filled from the answer.
 */
package com.mathworks.toolbox.nnet.nftool;

import static com.mathworks.toolbox.nnet.NnetUi.*;
import static org.junit.Assert.*;

import com.mathworks.jmi.Matlab;
import com.mathworks.toolbox.nnet.gui.NNStrings;
import com.mathworks.toolbox.nnet.gui.NNWizard;
import com.mathworks.toolbox.nnet.gui.NNWizardPanel;

import java.awt.event.WindowEvent;
import java.util.Arrays;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JTextField;

import org.junit.AfterClass;
import org.junit.Test;

/**
 * Steps through the v5.1 fitting wizard with a test playing the engine's nftool_v51 script: a
 * workspace holding x and t (1x100 each), and the results of training and testing.
 */
public class NFToolTest {

  @AfterClass
  public static void quiet() {
    Matlab.setScript(null);
  }


  /**
   * Answers by the first argument. The data request returns the names x and t with their sizes as
   * 1-by-100 pairs, and any other request gets null.
   */
  private static Object script(Matlab.Call call) {
    if (!call.command.equals("nftool_v51")) return null;
    switch ((String) call.args.get(0)) {
      case "getWorkspaceDataVariables":
        return new Vector<Object>(Arrays.asList(new Vector<Object>(Arrays.asList("x", "t")),
            new Vector<Object>(Arrays.asList(new double[] {1, 100}, new double[] {1, 100}))));
      case "getWorkspaceVariables": return new Vector<Object>(Arrays.asList("x", "t"));
      // The fourth value, 0.99, is expected to show on the training page as "0.990000".
      case "trainNetwork": return new Vector<Object>(Arrays.asList(0.01, 0.02, 0.03, 0.99, 0.98, 0.97, "42", "trainlm"));
      default: return null;
    }
  }

  @Test
  public void errorsAndRegressionsShowTheirValues() {
    assertEquals("4.25000e1", NNStrings.doubleToEString(42.5));
    assertEquals("1.00000e-5", NNStrings.doubleToMString(0.00001));
  }

  @Test
  public void closingTheWindowKeepsItOpenWhileThePanelRefuses() {
    // An anonymous subclass sets up a single panel whose closePermitted always returns false.
    NNWizard wizard = edt(() -> new NNWizard("Wizard", null) {{
      setup(new NNWizardPanel[] {new NNWizardPanel("Busy", "Refuses to close") {
        protected boolean closePermitted() { return false; }
      }});
    }});
    edt(wizard::launch);
    // A window-closing event is dispatched directly, and the wizard must still be visible
    // afterwards.
    edt(() -> wizard.dispatchEvent(new WindowEvent(wizard, WindowEvent.WINDOW_CLOSING)));
    assertTrue(edt(wizard::isVisible));
    edt(wizard::dispose);
  }

  @Test
  public void fittingWizardV51SendsEachStepToTheEngine() {
    start(NFToolTest::script);
    NFTool tool = edt(NFTool::launchInstance);
    AbstractButton next = named(tool, AbstractButton.class, "nextButton");
    click(next);

    JComboBox input = named(tool, JComboBox.class, "inputChoice_pnl2");
    // The choice is ready only when it holds 3 items and Next is still attached to a parent.
    waitUntil(() -> input.getItemCount() == 3 && next.getParent() != null);
    edt(() -> input.setSelectedItem("x"));
    edt(() -> named(tool, JComboBox.class, "targetChoice_pnl2").setSelectedItem("t"));
    waitUntil(next::isEnabled);
    click(next);
    assertEquals(Arrays.asList("cacheData", "x", "t", false, false), fevals("nftool_v51", "cacheData").get(0).args);
    // The label reads "60 samples" after the test has chosen the 100 samples of x and t.
    assertEquals("60 samples", edt(() -> named(tool, JLabel.class, "trainExamplesLabel_pnl3").getText()));
    waitUntil(next::isEnabled);
    click(next);

    JTextField neurons = named(tool, JTextField.class, "neuronsField_pnl4");
    // Each value must leave Next disabled: one is not a number, one is zero, and one is empty.
    for (String bad : new String[] {"ten", "0", ""}) {
      edt(() -> neurons.setText(bad));
      settle();
      assertFalse(bad + " is refused", edt(next::isEnabled));
    }
    edt(() -> neurons.setText("12"));
    waitUntil(next::isEnabled);
    click(next);
    waitUntil(() -> !fevals("nftool_v51", "createNetwork").isEmpty());
    // The neuron count is sent as the Integer 12, not as text.
    assertEquals(12, fevals("nftool_v51", "createNetwork").get(0).args.get(1));

    AbstractButton train = named(tool, AbstractButton.class, "trainButton_pnl5");
    waitUntil(train::isEnabled);
    click(train);
    waitUntil(next::isEnabled);
    assertEquals(Arrays.asList("trainNetwork", 20, 20), fevals("nftool_v51", "trainNetwork").get(0).args);
    assertEquals("0.990000", edt(() -> named(tool, JLabel.class, "trainRegLabel_pnl5").getText()));
    click(next);
    waitUntil(next::isEnabled);
    click(next);

    AbstractButton save = named(tool, AbstractButton.class, "exportButton_pnl7");
    waitUntil(save::isEnabled);
    click(save);
    waitUntil(() -> !fevals("nftool_v51", "exportData").isEmpty());
    // Once export has run, the cancel button reads "Finish".
    assertEquals("Finish", edt(() -> named(tool, AbstractButton.class, "cancelButton").getText()));
    edt(tool::cancel);
  }
}
