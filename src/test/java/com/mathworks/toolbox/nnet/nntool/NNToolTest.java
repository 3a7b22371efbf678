/*
 * Drives the Network/Data Manager and the windows it opens through Swing, and checks both what
 * they show and which nntool commands they send. Before each test, launch installs a reply
 * function that routes nntool calls to script, opens the manager and waits for it to show.
 * Afterwards, closeAll presses Close if the manager still shows and hides every window, so dialogs
 * left open do not carry into the next test. script writes its answers into the output Vectors
 * each call carries, which gives a workspace with x and net0, a file with y and one fitting
 * diagram. Tests build up state with newData, importAs and openNetwork, then compare the recorded
 * nntool calls with the expected arguments.
 */
package com.mathworks.toolbox.nnet.nntool;

import static com.mathworks.toolbox.nnet.NnetUi.*;
import static org.junit.Assert.*;

import com.mathworks.toolbox.nnet.utils.NNVectorListModel;
import com.mathworks.toolbox.nnet.v6.diagram.nnDiagrams;
import com.mathworks.toolbox.nnet.v6.diagram.nnNetwork;
import com.mathworks.toolbox.nnet.v6.modules.nnTransferFunction;

import java.awt.Window;
import java.io.File;
import java.util.Arrays;
import java.util.function.BooleanSupplier;
import java.util.List;
import java.util.Vector;

import javax.swing.JComboBox;
import javax.swing.AbstractButton;
import javax.swing.JList;
import javax.swing.JRadioButton;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import us.hebi.matlab.mat.format.Mat5;
import us.hebi.matlab.mat.types.MatFile;
import us.hebi.matlab.mat.types.Matrix;

import org.junit.After;
import org.junit.Before;
import org.junit.AfterClass;
import org.junit.Test;

/**
 * The Network/Data Manager and the windows it opens, with a test playing the engine's nntool
 * script: a workspace holding x and net0, a MAT file holding y, and a one-layer network.
 */
public class NNToolTest {

  @AfterClass
  public static void quiet() {
    // Clears the reply function once every test in the class has run, since launch installs one
    // before each test.
    com.mathworks.jmi.Matlab.setScript(null);
  }


  /**
   * Answers one nntool call in place: element 0 names the command, and the replies go into Vectors
   * at fixed positions that differ by command (index 1 for getwsvars, 2 for most, 3 for
   * getfilevartype and getweightvalue, 4 for the message of checkweightvalue). The return value is
   * always null, and a command not listed changes nothing. For example, getwsvartype with "net0"
   * at index 1 adds "NETWORK" to the Vector at index 2, and with "x" it adds "DATA".
   */
  @SuppressWarnings("unchecked")
  private static Object script(Vector a) {
    switch ((String) a.get(0)) {
      case "getwsvars": ((Vector) a.get(1)).addAll(Arrays.asList("x", "net0")); break;
      case "getwsvartype": ((Vector) a.get(2)).add(a.get(1).equals("net0") ? "NETWORK" : "DATA"); break;
      case "getfilevars": ((Vector) a.get(2)).add("y"); break;
      case "getfilevartype": ((Vector) a.get(3)).add("DATA"); break;
      case "getnetworkinfo": ((Vector) a.get(2)).addAll(Arrays.asList("true", "true", "false", "false", "true", "true")); break;
      case "getdiagram": ((Vector) a.get(2)).add(nnDiagrams.newFittingDiagram()); break;
      case "getinputranges": ((Vector) a.get(2)).add("[0 2]"); break;
      case "getdatarange": ((Vector) a.get(2)).add("[0 3]"); break;
      // Names and values go to separate Vectors at index 2 and index 3, so settrainparams later
      // receives only the value list ["100"].
      case "gettrainparams": ((Vector) a.get(2)).add("epochs"); ((Vector) a.get(3)).add("100"); break;
      case "getadaptparams": ((Vector) a.get(2)).add("passes"); ((Vector) a.get(3)).add("1"); break;
      case "getweightnames": ((Vector) a.get(2)).addAll(Arrays.asList("iw{1,1}", "b{1}")); break;
      case "getweightvalue": ((Vector) a.get(3)).add("[0.5]"); break;
      case "getdata": ((Vector) a.get(2)).add("[0 1 2]"); break;
      case "checkweightvalue":
        // Only a value that does not begin with "[" gets a message, so "0.7" is refused with
        // "Value must be a matrix." while "[0.7]" leaves the message Vector empty and is accepted.
        if (!((String) a.get(3)).startsWith("[")) ((Vector) a.get(4)).add("Value must be a matrix."); break;
      default:
    }
    return null;
  }

  /**
   * The manager opened by launch; closeAll and the tests read its lists and buttons.
   */
  private NNManager manager;

  @Before
  public void launch() {
    // nntoolArgs picks out the argument Vector of an nntool call; a call for which it returns null
    // is answered with null and never reaches script.
    start(call -> nntoolArgs(call) == null ? null : script(nntoolArgs(call)));
    edt(NNTool::launchInstance);
    // Fetched after launchInstance has run on the event thread, then waited on until it shows, so
    // every test starts with a visible manager.
    manager = NNTool.getInstance();
    waitUntil(manager::isShowing);
  }

  @After
  public void closeAll() {
    // The closing test has already pressed Close, so the button is pressed only while the manager
    // still shows.
    if (edt(manager::isShowing)) click(button(manager, "Close"));
    // Hiding every window also removes message boxes and child windows that a failed test left
    // open.
    edt(() -> { for (Window w : Window.getWindows()) w.setVisible(false); });
  }

  private Window newWindow() {
    click(button(manager, "New..."));
    return window("Create Network or Data");
  }

  /**
   * Fills the data tab (index 1) of the Create window and presses Create, leaving the resulting
   * message for the caller to dismiss. The name field is told apart from other fields by its
   * default text starting with "data", and kind is the text of the radio button to choose, such as
   * "Inputs" or "Targets".
   */
  private void newData(String name, String value, String kind) {
    Window create = newWindow();
    JTabbedPane tabs = find(JTabbedPane.class, t -> SwingUtilities.getWindowAncestor(t) == create);
    edt(() -> tabs.setSelectedIndex(1));
    JTextField nameField = find(JTextField.class, f -> SwingUtilities.getWindowAncestor(f) == create && f.getText().startsWith("data"));
    edt(() -> nameField.setText(name));
    edt(() -> find(JTextArea.class, f -> SwingUtilities.getWindowAncestor(f) == create).setText(value));
    click(find(JRadioButton.class, b -> kind.equals(b.getText()) && SwingUtilities.getWindowAncestor(b) == create));
    click(button(create, "Create"));
  }

  /**
   * Copies the model's entries into a new list on the event thread, so the test thread can check
   * them without reading the model while Swing changes it.
   */
  private List<String> listed(NNVectorListModel model) {
    return edt(() -> { List<String> l = new java.util.ArrayList<String>(); for (int i = 0; i < model.getSize(); i++) l.add((String) model.getElementAt(i)); return l; });
  }

  @Test
  public void managerCreatesImportsLoadsAndExports() throws Exception {
    // Import x from the workspace as target data.
    click(button(manager, "Import..."));
    Window importer = window("Import to Network/Data Manager");
    JList list = find(JList.class, l -> SwingUtilities.getWindowAncestor(l) == importer);
    // The list is filled after the window opens, so the test waits for its three entries before
    // selecting.
    waitUntil(() -> list.getModel().getSize() == 3);
    importAs(importer, list, "x", "Target Data", "Import");
    assertEquals("Variable 'x' has been imported as Target Data into the Network/Data Manager.", dismiss("Imported"));
    // The first three arguments of the first importtarget call: the command, then x twice.
    assertEquals(Arrays.asList("importtarget", "x", "x"), nntoolCalls("importtarget").get(0).subList(0, 3));
    assertTrue(listed(manager.targetListVector).contains("x"));
    // Export becomes usable once the manager holds any data.
    assertTrue(edt(() -> button(manager, "Export...").isEnabled()));

    newData("p", "[0 1 2]", "Inputs");
    assertEquals("New Inputs called 'p' added to Network/Data Manager.", dismiss("New Data Created"));
    assertEquals(Arrays.asList("newinput", "p", "[0 1 2]"), nntoolCalls("newinput").get(0).subList(0, 3));
    assertTrue(listed(manager.inputListVector).contains("p"));

    // A bad name is refused before the engine hears of it.
    newData("2p", "[1]", "Targets");
    assertEquals("Name must start with a letter.", dismiss("Warning"));
    assertTrue(nntoolCalls("newtarget").isEmpty());
    // The Create window stays open after the refusal, so it is hidden here before the importer is
    // used again.
    edt(() -> window("Create Network or Data").setVisible(false));

    // Load y from a MAT file as input data.
    File mat = File.createTempFile("nnet", ".mat");
    // The file is left empty: only its path is sent, and script answers getfilevars with y
    // whatever the file holds.
    mat.deleteOnExit();
    JTextField disk = all(JTextField.class, f -> SwingUtilities.getWindowAncestor(f) == importer).get(0);
    click(find(JRadioButton.class, b -> "Load from disk file".equals(b.getText()) && SwingUtilities.getWindowAncestor(b) == importer));
    // Posting the action event is what makes the importer read the file named in the field.
    edt(() -> { disk.setText(mat.getPath()); disk.postActionEvent(); });
    waitUntil(() -> list.getModel().getSize() == 2 && "y".equals(list.getModel().getElementAt(1)));
    importAs(importer, list, "y", "Input Data", "Load");
    dismiss("Imported");
    // loadinput carries the file path as its fourth argument, after the command and y twice.
    assertEquals(Arrays.asList("loadinput", "y", "y", mat.getPath()), nntoolCalls("loadinput").get(0).subList(0, 4));
    edt(() -> importer.setVisible(false));

    // Export everything to the workspace.
    click(button(manager, "Export..."));
    Window exporter = window("Export from Network/Data Manager");
    // Export stays disabled until something is selected, so Select All is pressed only while
    // Export is disabled. If a reload on activation clears the choice, clickWhenReady runs this
    // step again.
    clickWhenReady(exporter, "Export", () -> {
      if (!button(exporter, "Export").isEnabled()) button(exporter, "Select All").doClick();
      return true;
    });
    assertEquals("Variables have been exported to workspace.", dismiss("Saved"));
    // The export call's second argument is the list of every selected variable, here in the order
    // p, y, x.
    assertEquals(Arrays.asList("p", "y", "x"), nntoolCalls("export").get(0).get(1));

    // Active again, the window rebuilds its list and keeps the variables chosen, which Save sends.
    // Its listeners are told directly: the focus manager drops the event when the window is active
    // already, and an activation the display sends late rebuilds the list once more.
    activate(exporter);
    JList chosen = find(JList.class, l -> SwingUtilities.getWindowAncestor(l) == exporter);
    waitUntil(() -> Arrays.asList("p", "y", "x").equals(chosen.getSelectedValuesList()));
    assertTrue(edt(() -> button(exporter, "Save").isEnabled()));
  }

  /**
   * Clicks the window's button once it is enabled and the steps that prepare it report that all is
   * in place, in the same turn of the event thread that finds it so; until then the steps run again.
   * The import and export windows reload their lists whenever they are activated, which undoes a
   * selection made before the reload.
   */
  private static void clickWhenReady(Window window, String label, BooleanSupplier prepare) {
    // The predicate returns false to make waitUntil call it again, so prepare redoes any selection
    // a reload undid; the click happens only on the pass that finds everything ready.
    waitUntil(() -> {
      AbstractButton target = button(window, label);
      if (!prepare.getAsBoolean() || !target.isEnabled()) {
        return false;
      }
      target.doClick();
      return true;
    });
    // Lets the work the click started settle before the caller dismisses or checks what it opened.
    settle();
  }

  /** Selects the variable in the import window's list, chooses what it becomes, and imports or loads it. */
  private static void importAs(Window importer, JList list, String variable, String kind, String button) {
    // The variable is selected again only when it differs from the current selection. The radio
    // button is clicked only when it is enabled and not yet chosen; a disabled choice is left for
    // a later pass. Returning true requires both to hold, so the button is never clicked with the
    // wrong kind.
    clickWhenReady(importer, button, () -> {
      if (!variable.equals(list.getSelectedValue())) list.setSelectedValue(variable, false);
      JRadioButton choice = find(JRadioButton.class, b -> kind.equals(b.getText()) && SwingUtilities.getWindowAncestor(b) == importer);
      if (choice.isEnabled() && !choice.isSelected()) choice.doClick();
      return variable.equals(list.getSelectedValue()) && choice.isSelected();
    });
  }

  /**
   * Returns the first combo in the window whose model holds item at index 1 or later, so an item
   * that appears only as the first entry does not count. Returns null when there is none, which
   * openNetwork uses to wait until the target combo lists t. The model must be a
   * DefaultComboBoxModel, or the cast fails.
   */
  private static JComboBox choice(Window window, String item) {
    List<JComboBox> found = all(JComboBox.class, c -> SwingUtilities.getWindowAncestor(c) == window
        && ((javax.swing.DefaultComboBoxModel) c.getModel()).getIndexOf(item) > 0);
    return found.isEmpty() ? null : found.get(0);
  }

  /**
   * Creates inputs p and targets t, then tries to create a network twice from the network tab. The
   * first try, with only p chosen, must be refused with a warning and send no newnet; the second,
   * with t as well, adds network1 built by newff. It then hides the Create window, selects
   * network1 in the manager and returns the window that Open... shows for it.
   */
  private NNNetworkWindow openNetwork() {
    newData("p", "[0 1 2]", "Inputs");
    dismiss("New Data Created");
    newData("t", "[1 2 3]", "Targets");
    dismiss("New Data Created");
    Window create = window("Create Network or Data");
    JTabbedPane tabs = find(JTabbedPane.class, t -> SwingUtilities.getWindowAncestor(t) == create);
    edt(() -> tabs.setSelectedIndex(0));
    waitUntil(() -> choice(create, "t") != null);
    edt(() -> choice(create, "p").setSelectedItem("p"));
    click(button(create, "Create"));
    assertEquals("Please select target data before creating a network.", dismiss("Warning"));
    assertTrue(nntoolCalls("newnet").isEmpty());
    edt(() -> choice(create, "t").setSelectedItem("t"));
    click(button(create, "Create"));
    assertEquals("New network called 'network1' added to Network/Data Manager.", dismiss("New Network Created"));
    Vector newnet = nntoolCalls("newnet").get(0);
    assertEquals(Arrays.asList("newnet", "network1", "newff"), newnet.subList(0, 3));
    edt(() -> create.setVisible(false));

    edt(() -> manager.networkList.setSelectedValue("network1", false));
    click(button(manager, "Open..."));
    return (NNNetworkWindow) window("Network: network1");
  }

  @Test
  public void networkWindowTrainsSimulatesAdaptsReinitializesAndSetsWeights() {
    NNNetworkWindow network = openNetwork();
    // The network window's own tab pane has six tabs; the steps below select tabs 1 to 5 in turn.
    JTabbedPane tabs = find(JTabbedPane.class, t -> SwingUtilities.getWindowAncestor(t) == network && t.getTabCount() == 6);

    edt(() -> tabs.setSelectedIndex(1));
    waitUntil(() -> button(network, "Train Network").isEnabled());
    click(button(network, "Train Network"));
    waitUntil(() -> listed(manager.outputListVector).contains("network1_outputs")); // trained on a thread of its own
    // settrainparams receives the network name and the value list from gettrainparams, without the
    // parameter names.
    assertEquals(Arrays.asList("settrainparams", "network1", Arrays.asList("100")), nntoolCalls("settrainparams").get(0));
    assertEquals("network1", nntoolCalls("train").get(0).get(1));
    assertTrue(listed(manager.outputListVector).contains("network1_outputs"));

    edt(() -> tabs.setSelectedIndex(2));
    waitUntil(() -> button(network, "Simulate Network").isEnabled());
    click(button(network, "Simulate Network"));
    dismiss("Simulate");
    assertEquals("network1", nntoolCalls("simulate").get(0).get(1));

    edt(() -> tabs.setSelectedIndex(3));
    waitUntil(() -> button(network, "Adapt Network").isEnabled());
    click(button(network, "Adapt Network"));
    dismiss("Adapt");
    assertEquals("network1", nntoolCalls("adapt").get(0).get(1));

    edt(() -> tabs.setSelectedIndex(4));
    waitUntil(() -> button(network, "Initialize Weights").isEnabled());
    click(button(network, "Initialize Weights"));
    dismiss("Initialize");
    assertEquals(Arrays.asList("initialize", "network1"), nntoolCalls("initialize").get(0));
    // The range combo is the one whose first item is "Get from input:". Choosing p sends
    // setinputranges with "[0 3]", the reply script gives to getdatarange, not the [0 1 2] stored
    // for p.
    JComboBox ranges = find(JComboBox.class, c -> SwingUtilities.getWindowAncestor(c) == network && "Get from input:".equals(c.getItemAt(0)));
    edt(() -> ranges.setSelectedItem("p"));
    dismiss("Set Input Ranges");
    assertEquals(Arrays.asList("setinputranges", "network1", "[0 3]"), nntoolCalls("setinputranges").get(0));

    edt(() -> tabs.setSelectedIndex(5));
    // The weight area is found by the "[0.5]" that getweightvalue returned for the selected
    // weight.
    JTextArea weight = find(JTextArea.class, a -> SwingUtilities.getWindowAncestor(a) == network && "[0.5]".equals(a.getText()));
    edt(() -> weight.setText("0.7"));
    click(button(network, " Set Weight "));
    assertEquals("Value must be a matrix.", dismiss("Warning"));
    // The refused value never reaches setweightvalue.
    assertTrue(nntoolCalls("setweightvalue").isEmpty());
    edt(() -> weight.setText("[0.7]"));
    click(button(network, " Set Weight "));
    dismiss("Set Weights");
    // The weight sent is iw{1,1}, the first name getweightnames returned.
    assertEquals(Arrays.asList("setweightvalue", "network1", "iw{1,1}", "[0.7]"), nntoolCalls("setweightvalue").get(0));
  }

  @Test
  public void dataWindowShowsAndSetsData() {
    newData("p", "[0 1 2]", "Inputs");
    dismiss("New Data Created");
    edt(() -> manager.inputList.setSelectedValue("p", false));
    click(button(manager, "Open..."));
    Window data = window("Data: p");
    JTextArea value = find(JTextArea.class, a -> SwingUtilities.getWindowAncestor(a) == data);
    assertEquals("[0 1 2]", edt(() -> value.getText()));
    edt(() -> value.setText("[3 4]"));
    click(button(data, " OK "));
    // The second checkdata call is the one made by OK; its first two entries are the command and
    // the new text.
    assertEquals(Arrays.asList("checkdata", "[3 4]"), nntoolCalls("checkdata").get(1).subList(0, 2));
    assertEquals(Arrays.asList("setdata", "p", "[3 4]"), nntoolCalls("setdata").get(0));
    // A value that passes is set, and the data window closes.
    assertFalse(edt(data::isShowing));
  }

  @Test
  public void closingTheManagerClosesEveryNetworkWindow() {
    NNNetworkWindow first = openNetwork();
    edt(() -> manager.networkList.setSelectedValue("network1", false));
    // A second window for the same network is built directly rather than through Open..., to show
    // that Close on the manager hides it too.
    NNNetworkWindow second = edt(() -> new NNNetworkWindow(manager, "network1"));
    waitUntil(second::isShowing);
    click(button(manager, "Close"));
    assertFalse(edt(first::isShowing));
    assertFalse(edt(second::isShowing));
    assertFalse(edt(manager::isShowing));
  }

  /** Open... on a data set loaded from a MAT file and on a new network, whose diagram is the one asked for, with
   *  the example playing the engine. */
  @Test
  public void exampleEngineOpensADataSetLoadedFromAFileAndANetwork() throws Exception {
    // Replaces the reply function with the example's engine, so the contents of the file written
    // below are what the importer lists and the data window shows.
    com.mathworks.jmi.Matlab.setScript(examples.Nnet::engine);
    File mat = File.createTempFile("nnet", ".mat");
    mat.deleteOnExit();
    Matrix y = Mat5.newMatrix(2, 3);
    // The matrix is filled at row i % 2, column i / 2, with value row * 3 + column. For i = 3 that
    // is row 1, column 1, value 4, so the rows read 0 1 2 and 3 4 5, as the data window must show
    // below.
    for (int i = 0; i < 6; i++) y.setDouble(i % 2, i / 2, i % 2 * 3 + i / 2);
    // A string variable is stored beside the matrix.
    MatFile file = Mat5.newMatFile().addArray("y", y).addArray("note", Mat5.newString("not data"));
    Mat5.writeToFile(file, mat);

    click(button(manager, "Import..."));
    Window importer = window("Import to Network/Data Manager");
    JList list = find(JList.class, l -> SwingUtilities.getWindowAncestor(l) == importer);
    JTextField disk = all(JTextField.class, f -> SwingUtilities.getWindowAncestor(f) == importer).get(0);
    click(find(JRadioButton.class, b -> "Load from disk file".equals(b.getText()) && SwingUtilities.getWindowAncestor(b) == importer));
    // A path that does not exist makes the list show the single entry "(no such file)"; the real
    // path is entered afterwards.
    edt(() -> { disk.setText(mat.getPath() + ".gone"); disk.postActionEvent(); });
    waitUntil(() -> list.getModel().getSize() == 1 && "(no such file)".equals(list.getModel().getElementAt(0)));
    edt(() -> { disk.setText(mat.getPath()); disk.postActionEvent(); });
    waitUntil(() -> list.getModel().getSize() == 2 && "y".equals(list.getModel().getElementAt(1)));
    importAs(importer, list, "y", "Input Data", "Load");
    dismiss("Imported");
    click(find(JRadioButton.class, b -> "Import from MATLAB workspace".equals(b.getText()) && SwingUtilities.getWindowAncestor(b) == importer));
    edt(() -> importer.setVisible(false));

    edt(() -> manager.inputList.setSelectedValue("y", false));
    click(button(manager, "Open..."));
    Window data = window("Data: y");
    assertEquals("[0 1 2; 3 4 5]", edt(() -> find(JTextArea.class, a -> SwingUtilities.getWindowAncestor(a) == data).getText()));
    click(button(data, "Cancel"));

    // The engine's printed trace is captured while the network is created, and System.out is put
    // back in finally even if openNetwork fails.
    java.io.ByteArrayOutputStream printed = new java.io.ByteArrayOutputStream();
    java.io.PrintStream out = System.out;
    System.setOut(new java.io.PrintStream(printed, true));
    NNNetworkWindow network;
    try {
      network = openNetwork();
    } finally {
      System.setOut(out);
    }
    // The captured output is the failure message, so a mismatch shows what was printed.
    assertTrue(printed.toString(), printed.toString().contains("engine: mtFeval: nntool [[newnet, network1, newff, [INPUT:p, TARGET:t, "));
    // Waits until the network window has a text area showing "[0 2]" before the diagram is read
    // from slot 2 of the first getdiagram call.
    waitUntil(() -> !all(JTextArea.class, a -> SwingUtilities.getWindowAncestor(a) == network && "[0 2]".equals(a.getText())).isEmpty());
    // The diagram is the network asked for: 10 TANSIG neurons, then a TANSIG layer as wide as the targets.
    nnNetwork shown = (nnNetwork) ((Vector) nntoolCalls("getdiagram").get(0).get(2)).get(0);
    assertEquals(2, shown.layers.length().get().intValue());
    assertEquals(Integer.valueOf(10), shown.getLayer(0).layerProperties.size.get());
    assertEquals(nnTransferFunction.TANSIG, shown.getLayer(1).layerProperties.transferFunction.get());
    assertEquals(Integer.valueOf(1), shown.getLayer(1).layerProperties.size.get());
  }
}
