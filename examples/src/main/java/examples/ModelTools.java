package examples;

import com.mathworks.jmi.Matlab;
import com.mathworks.toolbox.simulink.aboutdlg.AboutSimulinkDialog;
import com.mathworks.toolbox.simulink.buseditor.BusEditor;
import com.mathworks.toolbox.simulink.buseditor.BusElement;
import com.mathworks.toolbox.simulink.buseditor.BusObject;
import com.mathworks.toolbox.simulink.databrowser.DataBrowserLauncher;
import com.mathworks.toolbox.simulink.databrowser.util.MXArrayWrapper;
import com.mathworks.toolbox.simulink.debugger.SimDebugger;
import com.mathworks.toolbox.simulink.debugger.StackObject;
import com.mathworks.toolbox.simulink.finder.Finder;
import com.mathworks.toolbox.simulink.iomanager.IOManager;
import com.mathworks.toolbox.simulink.iomanager.IOObject;
import com.mathworks.toolbox.simulink.iomanager.IOType;
import com.mathworks.toolbox.simulink.lookuptable.LUT;
import com.mathworks.toolbox.simulink.lookuptable.LUTDefaultTableModel;
import com.mathworks.toolbox.simulink.maskeditor.MaskEditor;
import com.mathworks.toolbox.simulink.mdlrefsignallog.ModelReferenceSignalLog;
import com.mathworks.toolbox.simulink.progressbar.SLProgressBar;
import com.mathworks.toolbox.simulink.selectiondialog.BlockSelectionDialog;
import com.mathworks.toolbox.simulink.selectiondialog.SelectionDialog;
import com.mathworks.toolbox.simulink.selectiondialog.SignalSelectionDialog;
import com.mathworks.toolbox.simulink.sfunbuilder.SFunctionBuilder;
import com.mathworks.toolbox.simulink.signalselector.SignalSelector;
import com.mathworks.toolbox.simulink.signalviewer.SVLaunch;
import com.mathworks.toolbox.simulink.simcoverage.simCovDialog;

import java.awt.Frame;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentSkipListMap;
import java.util.function.Function;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;
import java.util.stream.IntStream;

import javax.swing.SwingUtilities;

/**
 * Opens a model tool the way the engine's scripts do; the argument picks the tool: buseditor, databrowser,
 * debugger, finder, iomanager, lut, maskeditor, mdlreflog, signalselector, blockselect, signalselect,
 * sfunbuilder, coverage, verify, signalviewer, progress or about. The engine is the stand-in, which records
 * each request and answers empty; this example prints every request, and answers those that fill a tool with
 * a model's data and those that a user's actions in the tool send, as the engine's scripts would, for a small
 * model "plant" and the base workspace.
 */
public class ModelTools {
    private static final Map<String, Function<Matlab.Call, Object>> ANSWERS =
            new ConcurrentHashMap<String, Function<Matlab.Call, Object>>();
    /** The blocks of the model "plant": type and path. */
    private static final String[][] BLOCKS = {{"SubSystem", "plant/Controller"}, {"Gain", "plant/Controller/K1"},
        {"Gain", "plant/Gain"}, {"Scope", "plant/Scope"}, {"SubSystem", "plant/Sensor"}, {"Sin", "plant/Sine Wave"}};
    /** The base workspace: each variable's class and value. */
    private static final Map<String, Object[]> WORKSPACE = new ConcurrentSkipListMap<String, Object[]>();

    public static void main(String[] args) throws Exception {
        Matlab.setScript(ModelTools::engine);
        String tool = args.length > 0 ? args[0] : "buseditor";
        switch (tool) {
            case "buseditor": busEditor(); break;
            case "databrowser": dataBrowser(); break;
            case "debugger": debugger(); break;
            case "finder": finder(); break;
            case "iomanager": ioManager(); break;
            case "lut": SwingUtilities.invokeLater(ModelTools::lut); break;
            case "maskeditor": SwingUtilities.invokeLater(ModelTools::maskEditor); break;
            case "mdlreflog": mdlRefLog(); break;
            case "signalselector": signalSelector(); break;
            case "blockselect": selection(new BlockSelectionDialog(), "GetBlockLayer"); break;
            case "signalselect": selection(new SignalSelectionDialog(), "GetSignalLayer"); break;
            case "sfunbuilder": SwingUtilities.invokeLater(ModelTools::sfunBuilder); break;
            case "coverage": SwingUtilities.invokeLater(ModelTools::coverage); break;
            case "verify": verify(); break;
            case "signalviewer": serveModels(); new SVLaunch(); break;
            case "progress": progress(); break;
            case "about": AboutSimulinkDialog.showTheDialog(); System.out.println(Matlab.calls()); break;
            default: System.err.println("unknown tool " + tool);
        }
    }

    /** The engine's scripts: each request is printed, and answered as served (or empty). */
    static Object engine(Matlab.Call call) {
        System.out.println("engine: " + call);
        Function<Matlab.Call, Object> answer =
                ANSWERS.get(call.command + (call.args.isEmpty() ? "" : " " + call.args.get(0)));
        if (answer == null) {
            answer = ANSWERS.get(call.command);
        }
        return answer == null ? null : answer.apply(call);
    }

    /**
     * From now on the engine answers each request to the function (whose first argument is the command, when
     * one is given) with the result, as its scripts would; other requests stay answered empty.
     */
    static void serve(String function, String command, Object result) {
        serve(function, command, call -> result);
    }

    /** As above, the answer worked out from the request. */
    static void serve(String function, String command, Function<Matlab.Call, Object> answer) {
        ANSWERS.put(function + (command == null ? "" : " " + command), answer);
    }

    /** Shows the window of a tool, as the engine does once the tool is made. */
    static void show(java.awt.Component tool) {
        SwingUtilities.invokeLater(() -> SwingUtilities.getWindowAncestor(tool).setVisible(true));
    }

    /**
     * The signal and scope manager of the model, with the kinds of generators and viewers the engine offers. A
     * block added to the model gets a new handle and the first free name of its type; a rename gives back the
     * name the block has after it: the name typed, or its old name when the name typed is empty or taken; a
     * deleted block frees its name. A selected block's signals are those on its ports: the generator drives angle,
     * the scope shows speed on its first axis and angle on its second, a new block's port has none yet (no name,
     * no line); a changed number of ports keeps the signals of the ports that stay. The objects listed, as on each
     * activation of the window, are the blocks the model holds now.
     */
    static void ioManager() throws Exception {
        IOType sine = new IOType("Sine Wave", "A sine wave generator", true);
        IOType scope = new IOType("Scope", "A scope that plots its signals", false);
        Map<Double, String> names = new ConcurrentHashMap<Double, String>(Map.of(11.0, "Sine Wave1", 12.0, "Scope1"));
        Map<Double, IOType> types = new ConcurrentSkipListMap<Double, IOType>(Map.of(11.0, sine, 12.0, scope));
        Map<String, Double> lines = Map.of("speed", 21.0, "angle", 22.0);
        Map<Double, List<String[]>> ports = new ConcurrentHashMap<Double, List<String[]>>(Map.of(
                11.0, new ArrayList<String[]>(List.of(new String[][] {{"angle"}})),
                12.0, new ArrayList<String[]>(List.of(new String[][] {{"speed"}, {"angle"}}))));
        Function<Object, Object> selection = block -> {
            List<String[]> on = ports.get(block);
            Object[] signals = new Object[on.size()];
            Object[] handles = new Object[on.size()];
            for (int i = 0; i < signals.length; i++) {
                String[] port = on.get(i);
                signals[i] = port.length == 0 ? "" : port.length == 1 ? port[0] : port;
                handles[i] = port.length == 0 ? new double[] {-1} : Arrays.stream(port).mapToDouble(lines::get).toArray();
            }
            return new Object[] {new double[] {signals.length}, signals, handles};
        };
        Function<Double, IOObject> object = block -> {
            IOType type = types.get(block);
            return new IOObject(block, names.get(block), type, ports.get(block).size(), !type.isGenerator(),
                    type.isGenerator() ? "Signal" : "Axis", !type.isGenerator(), "signalselector");
        };
        double[] handle = {12};
        serve("sigandscopemgr", "AddObject", call -> {
            IOType type = (IOType) call.args.get(2);
            int n = 1;
            while (names.containsValue(type.getName() + n)) {
                n++;
            }
            names.put(++handle[0], type.getName() + n);
            ports.put(handle[0], new ArrayList<String[]>(List.of(new String[][] {{}})));
            types.put(handle[0], type);
            return object.apply(handle[0]);
        });
        serve("sigandscopemgr", "RenameObject", call -> {
            String name = (String) call.args.get(2);
            if (!name.isEmpty() && !names.containsValue(name)) {
                names.put((Double) call.args.get(1), name);
            }
            return names.get(call.args.get(1));
        });
        serve("sigandscopemgr", "DeleteObject", call -> {
            types.remove(call.args.get(1));
            names.remove(call.args.get(1));
            ports.remove(call.args.get(1));
            return null;
        });
        serve("sigandscopemgr", "ChangeNumPorts", call -> {
            List<String[]> on = ports.get(call.args.get(1));
            int count = Integer.parseInt((String) call.args.get(2));
            on.subList(Math.min(count, on.size()), on.size()).clear();
            while (on.size() < count) {
                on.add(new String[0]);
            }
            return selection.apply(call.args.get(1));
        });
        serve("sigandscopemgr", "PopulateObjects", call -> new Object[] {
            types.keySet().stream().filter(block -> types.get(block).isGenerator()).map(object).toArray(),
            types.keySet().stream().filter(block -> !types.get(block).isGenerator()).map(object).toArray(),
            new boolean[] {false}});
        serve("sigandscopemgr", "UpdateSimStatus", new Object[] {new boolean[] {false}});
        serve("sigandscopemgr", "GetSelectionData", call -> selection.apply(call.args.get(1)));
        IOManager manager = IOManager.CreateIOManager("plant", -1);
        SwingUtilities.invokeAndWait(() -> {
            manager.setModelHandle(1.0);
            int generators = manager.getTypeTree().addItem(-1, new Object[] {"Generators", null}, true);
            manager.getTypeTree().addItem(generators, new Object[] {"Sine Wave", sine}, false);
            int viewers = manager.getTypeTree().addItem(-1, new Object[] {"Viewers", null}, true);
            manager.getTypeTree().addItem(viewers, new Object[] {"Scope", scope}, false);
            manager.getTypeTree().getTreeData().expandItem(generators);
            manager.getTypeTree().getTreeData().expandItem(viewers);
        });
        show(manager);
    }

    /** The mask editor of a gain block, given the block's mask as the engine reads it from the model. */
    static void maskEditor() {
        MaskEditor editor = MaskEditor.CreateMaskEditor("plant/Gain");
        editor.setMaskDisplay("disp('K')");
        editor.setMaskType("Scaled gain");
        editor.setMaskDescription("Multiplies the input by K.");
        editor.setMaskHelp("K is the gain.");
        editor.setMaskInitialization("k2 = K^2;");
        String[] one = {""};
        editor.setMaskParameters(new String[] {"Gain K"}, new String[] {"K"}, new String[] {"edit"}, one,
                new String[] {"on"}, new String[] {"on"}, new String[] {"K"}, new String[] {"1"}, one,
                new String[] {"on"}, new String[] {"on"}, one, one, one, one, one, one, one);
        editor.setVisible(true);
    }

    /** The buses of the model "plant": a sensor bus of two signals, and a control bus holding it. */
    static Object[] buses() {
        BusObject sensors = new BusObject("SensorBus", "Sensor readings", "sensors.h");
        sensors.addElement(new BusElement("speed", "1", "double", "-1", "real", "Fixed", "Sample based", false));
        sensors.addElement(new BusElement("angle", "[2 1]", "single", "0.01", "real", "Fixed", "Sample based", false));
        BusObject control = new BusObject("ControlBus", "", "");
        control.addElement(new BusElement("sensors", "1", "SensorBus", "-1", "real", "Fixed", "Sample based", false));
        return new Object[] {sensors, control};
    }

    static void busEditor() {
        serve("buseditor", "GetPopulationData", buses());
        BusEditor editor = BusEditor.CreateBusEditor("SensorBus", false);
        SwingUtilities.invokeLater(() -> editor.setVisible(true));
    }

    /**
     * The data browser on the base workspace, which holds a signal, a parameter and an array; new variables
     * (of a class the engine offers, under a free valid name) start empty, and renaming and clearing change
     * the workspace.
     */
    static void dataBrowser() {
        WORKSPACE.put("speed", new Object[] {"data.Signal", new double[] {0, 1.5, 3}});
        WORKSPACE.put("gain", new Object[] {"data.Parameter", new double[] {2}});
        WORKSPACE.put("table", new Object[] {"double", new double[] {1, 2, 3, 4}});
        serve("databrowser", "GetDataLayer", call -> {
            String[] names = WORKSPACE.keySet().toArray(new String[0]);
            String[] classes = new String[names.length];
            for (int i = 0; i < names.length; i++) {
                classes[i] = (String) WORKSPACE.get(names[i])[0];
            }
            return new Object[] {names, classes, classes.clone()};
        });
        serve("find_valid_user_classes", null, new String[] {"double", "data.Parameter", "data.Signal"});
        serve("databrowser", "ValidateNewNames", call -> Arrays.stream((String[]) call.args.get(1))
                .mapToDouble(name -> WORKSPACE.containsKey(name) ? -1 : name.matches("[A-Za-z]\\w*") ? 1 : 0)
                .toArray());
        serve("databrowser", "AddNewObjects", call -> {
            for (String name : (String[]) call.args.get(2)) {
                WORKSPACE.put(name, new Object[] {call.args.get(1), new double[0]});
            }
            return null;
        });
        serve("databrowser", "RenameObject", call -> {
            WORKSPACE.put((String) call.args.get(2), WORKSPACE.remove(call.args.get(1)));
            return null;
        });
        serve("databrowser", "ClearData", call -> {
            WORKSPACE.keySet().removeAll(Arrays.asList((String[]) call.args.get(1)));
            return null;
        });
        serve("databrowser", "ConvertVariablesToJavaBeans", call -> {
            String[] names = (String[]) call.args.get(2);
            Object[] beans = new Object[names.length];
            for (int i = 0; i < names.length; i++) {
                beans[i] = new MXArrayWrapper(WORKSPACE.get(names[i])[1]);
            }
            double[] selected = new double[names.length];
            Arrays.fill(selected, 1);
            return new Object[] {beans, selected};
        });
        new DataBrowserLauncher(1024, 768);
    }

    /**
     * The finder on the model, with the kinds of objects to look for and the systems to start in. The engine
     * finds the blocks below the system whose name (or, in an advanced search, each property given) matches,
     * and sorts the results by the column clicked.
     */
    static void finder() {
        serve("findslobj", "Find", call -> {
            List<Object> a = call.args;
            List<String> found = new ArrayList<String>();
            for (String[] block : BLOCKS) {
                boolean match = block[1].startsWith(a.get(3) + "/") && "true".equals(((String[]) a.get(2))[2]);
                for (int i = 12; i + 1 < a.size(); i += 2) {
                    String property = a.get(i).toString().startsWith("Simple") ? "Name" : a.get(i).toString();
                    String value = property.equals("Name") ? block[1].substring(block[1].lastIndexOf('/') + 1)
                            : property.equals("BlockType") ? block[0] : "";
                    match &= matches(value, String.valueOf(a.get(i + 1)), "on".equals(a.get(9)),
                            "on".equals(a.get(11)));
                }
                if (match) {
                    String parent = block[1].substring(0, block[1].lastIndexOf('/'));
                    found.addAll(Arrays.asList(block[0], block[1], parent, "", ""));
                }
            }
            return found.toArray(new String[0]);
        });
        serve("findslobj", "Sort", call -> {
            String[][] rows = (String[][]) call.args.get(1);
            int column = (Integer) call.args.get(2) - 1;
            return IntStream.range(0, rows.length).boxed().sorted(Comparator.comparing(i -> rows[i][column]))
                    .mapToDouble(i -> i + 1).toArray();
        });
        Finder finder = Finder.CreateFindDlg("plant");
        finder.addObjectList(new String[] {"Model objects", "Annotations", "Blocks", "Signals"});
        finder.addObjectList(new String[] {"Chart objects", "Charts", "States", "Transitions"});
        finder.setSystems(new String[] {"plant", "plant/Controller"});
        finder.setProperties(new String[] {"BlockType", "Name", "Description"});
        SwingUtilities.invokeLater(() -> ((Frame) finder.getParent()).setVisible(true));
    }

    /** Whether the value matches what is looked for: as a regular expression or whole, in its case or in any. */
    static boolean matches(String value, String wanted, boolean regexp, boolean exactCase) {
        try {
            return regexp ? Pattern.compile(wanted, exactCase ? 0 : Pattern.CASE_INSENSITIVE).matcher(value).find()
                    : exactCase ? value.equals(wanted) : value.equalsIgnoreCase(wanted);
        } catch (PatternSyntaxException e) {
            return false;
        }
    }

    /**
     * The verification panel of a model, in a window of its own. The panel's class is not public: the engine
     * reaches it, and its methods, by reflection, as this does.
     */
    static void verify() {
        SwingUtilities.invokeLater(() -> {
            try {
                Class<?> type = Class.forName("com.mathworks.toolbox.simulink.slvnv.SlVerifyPanel");
                java.lang.reflect.Constructor<?> create = type.getDeclaredConstructor(double.class);
                create.setAccessible(true);
                Object panel = create.newInstance(1.0);
                java.lang.reflect.Method pane = type.getMethod("getPane");
                pane.setAccessible(true);
                javax.swing.JFrame frame = new javax.swing.JFrame("Verification");
                frame.getContentPane().add((java.awt.Component) pane.invoke(panel));
                frame.setSize(400, 400);
                frame.setVisible(true);
                java.lang.reflect.Method populate = type.getMethod("populate_tree", double[].class, int[].class,
                        int[].class, String[].class);
                populate.setAccessible(true);
                populate.invoke(panel, new double[] {0, 12, 13}, new int[] {1, 2, 2}, new int[] {0, 1, 1},
                        new String[] {"plant", "Assertion", "Check range"});
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        });
    }

    /**
     * The debugger of the model, whose top level is the model itself. The blocks with a break point are those
     * that a break request named and no later clear request did.
     */
    static void debugger() {
        serve("sldebugui", "GetTopLevelStackData", new Object[] {new StackObject("plant", 1, "active", 0, null)});
        serve("sldebugui", "GetBlockBreakPoints", call -> {
            Set<String> blocks = new LinkedHashSet<String>();
            for (Matlab.Call sent : Matlab.calls()) {
                if (sent.command.matches("(break|clear) '.*'")) {
                    String block = sent.command.substring(7, sent.command.length() - 1).replace("''", "'");
                    if (sent.command.startsWith("break")) {
                        blocks.add(block);
                    } else {
                        blocks.remove(block);
                    }
                }
            }
            return blocks.toArray(new String[0]);
        });
        serve("sldebugui", "GetModelState", "running");
        serve("sldebugui", "GetCurrentBlock", "plant/Gain");
        for (String command : new String[] {"sldebugui('Start')", "slist", "status", "step in", "step over", "step out",
            "step top", "step blockmth", "cont", "stop", "probe gcb"}) {
            serve(command, null, "%----- " + command + " done\n(sldebug @0): ");
        }
        show(SimDebugger.CreateSimulinkDebugger("plant"));
    }

    /** The lookup table editor with a two-dimensional table of the model, its breakpoints in row 0 and column 1. */
    static void lut() {
        LUT lut = new LUT();
        LUTDefaultTableModel model = new LUTDefaultTableModel(new Object[][] {
            {"", "--", "1", "2"}, {"1", "0.5", "10", "20"}, {"2", "0.7", "30", "40"}}, new Object[] {"", "", "1", "2"});
        model.setModelMode(LUTDefaultTableModel.TWO_DIMENSIONAL_MODEL_MODE);
        model.setBreakPointEditable(true, true);
        lut.getDataTable().setLUTTableModel(model);
        lut.updateToolbarStates(true);
        lut.addLUTListener(event -> System.out.println("editor event " + event.type));
    }

    /** The models the engine has open, for the model trees of the signal tools. */
    static void serveModels() {
        String[] off = {"off", "off"};
        serve("sviewer", "GetModel", new Object[] {new double[] {1, 2}, new String[] {"plant", "ctrl"}, off, off, null});
        serve("sviewer", "GetAllBlockDiagrams", new Object[] {new double[] {1, 2}, new String[] {"plant", "ctrl"}, off,
            off, null});
        serve("sviewer", "GetSignalLayer", new Object[] {new double[] {21, 22}, new String[] {"speed", ""},
            new String[] {"plant/Sensor", "plant/Gain"}, new String[] {"1", "1"}, new String[] {"on", "off"}});
        serve("sviewer", "GetSignalName", call -> ((Double) call.args.get(1)) == 21
                ? new Object[] {new String[] {"speed"}, new String[] {"on"}}
                : new Object[] {new String[] {"plant/Gain_Port1"}, new String[] {"off"}});
    }

    /** The signal selector of a scope, for the signals speed and angle of the model. */
    static void signalSelector() {
        serveModels();
        String[] two = {"", ""};
        serve("signalselector", "Populate", new Object[] {new double[] {21, 22}, new String[] {"speed", "angle"},
            new double[] {1, 0}, new String[2], new String[] {"plant/Sensor", "plant/Gain"}, new String[] {"off", "on"},
            new String[] {"double", "double"}, new double[] {1}, two, new double[] {0}, new double[] {0}});
        show(SignalSelector.CreateSignalSelector("plant/Scope", 1.0, 5.0, 1, 1, "Axis", 1, "plant", false, false, false));
    }

    /** The logging of the signals of a referenced model, as the engine reads them from its model block. */
    static void mdlRefLog() {
        serveModels();
        double[] two = {0, 0};
        serve("modelrefsiglog", "Populate", new Object[] {new String[] {"speed", "angle"}, new double[] {1, 0}, two,
            new String[] {"", ""}, two, new double[] {5000, 5000}, two, new double[] {2, 2}, two,
            new String[] {"ctrl/Gain", "ctrl/Sensor"}, new double[] {1, 1}, "", two, new String[] {"speed", "angle"}});
        show(ModelReferenceSignalLog.CreateModelReferenceSignal("plant", 1.0, 2.0, "plant", "on", false));
    }

    /**
     * A selection dialog on the model: its top layer (handle 1) holds the block Gain and the subsystem Sensor,
     * which holds In1 and Out1. The engine answers the layer whose handle is asked for (the first request, -1,
     * the top layer): its handle and name, then its blocks' handles, names, paths, ports, dimensions and types;
     * typed names get the handles of the blocks so named in the layer shown (-1 for none); the finalization call
     * hands the pick to the callback and closes the dialog.
     */
    static void selection(SelectionDialog dialog, String layer) {
        Map<Object, String> systems = Map.of(1.0, "plant", 12.0, "plant/Sensor");
        String[][] blocks = {{"11", "plant/Gain", "Gain"}, {"12", "plant/Sensor", "SubSystem"},
            {"13", "plant/Sensor/In1", "Inport"}, {"14", "plant/Sensor/Out1", "Outport"}};
        serve("selectiondialog", layer, call -> {
            double shown = systems.containsKey(call.args.get(1)) ? (Double) call.args.get(1) : 1;
            String system = systems.get(shown);
            String[][] rows = Arrays.stream(blocks)
                    .filter(block -> block[1].substring(0, block[1].lastIndexOf('/')).equals(system))
                    .toArray(String[][]::new);
            String[] one = new String[rows.length];
            Arrays.fill(one, "1");
            return new Object[] {new double[] {shown}, new String[] {system.replaceAll(".*/", "")},
                Arrays.stream(rows).mapToDouble(block -> Double.parseDouble(block[0])).toArray(),
                Arrays.stream(rows).map(block -> block[1].replaceAll(".*/", "")).toArray(String[]::new),
                Arrays.stream(rows).map(block -> block[1]).toArray(String[]::new), one, one.clone(),
                Arrays.stream(rows).map(block -> block[2]).toArray(String[]::new)};
        });
        serve("selectiondialog", "LookUpHandlesByNames", call -> Arrays.stream((String[]) call.args.get(3))
                .mapToDouble(name -> Arrays.stream(blocks).filter(block -> block[1].equals(systems.get(call.args.get(1))
                        + "/" + name)).mapToDouble(block -> Double.parseDouble(block[0])).findFirst().orElse(-1))
                .toArray());
        serve("selectiondialog", "Dispose", call -> {
            System.out.println(dialog.getFinalizationFcn() + " " + Arrays.toString(dialog.getSelectionData()));
            SwingUtilities.invokeLater(dialog::disposeSelectionDialog);
            return null;
        });
        dialog.setFinalizationCallback("disp", null);
        dialog.showDialog();
    }

    /** The builder of the block (handle 7) with the output code the engine reads from it. */
    static void sfunBuilder() {
        SFunctionBuilder builder = SFunctionBuilder.CreateSfunctionBuilder("plant/S-Function Builder", 7);
        builder.setBlockHandle(7);
        builder.setMethodsPanel("y0[0] = 2*u0[0];", "", "", false, true, false, false, false, false);
        builder.setDlgLoadStatus(false);
        builder.setVisible(true);
    }

    /** The coverage settings of the model, with the metrics and options the engine offers. */
    static void coverage() {
        simCovDialog dialog = simCovDialog.CreateCovDlg("plant", 1.0);
        dialog.new_metric_checkboxes(new String[] {"Decision", "Condition", "Lookup table"},
                new String[] {"d", "c", "t"}, new String[] {"d", "c", "t"});
        dialog.make_options_entries(new String[] {"Force block reduction off"}, new String[] {"forceBlockReduction"});
        dialog.setVisible(true);
    }

    /** The engine's long operation: the progress window, advanced by the engine as it works. */
    static void progress() throws InterruptedException {
        SLProgressBar bar = SLProgressBar.CreateProgressBar("Updating diagram");
        SwingUtilities.invokeLater(() -> bar.setVisible(true));
        for (int i = 0; i <= 10; i++) {
            bar.setValue(i / 10.0);
            bar.setProgressStatusLabel("Step " + i + " of 10");
            Thread.sleep(200);
        }
    }
}
