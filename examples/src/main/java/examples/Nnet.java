package examples;

import com.mathworks.jmi.Matlab;
import com.mathworks.toolbox.nnet.matlab.nnTools;
import com.mathworks.toolbox.nnet.nftool.NFTool;
import com.mathworks.toolbox.nnet.nntool.NNTool;
import com.mathworks.toolbox.nnet.nntool.property.NNValue;
import com.mathworks.toolbox.nnet.v6.diagram.nnLayer;
import com.mathworks.toolbox.nnet.v6.diagram.nnLayerProperties;
import com.mathworks.toolbox.nnet.v6.diagram.nnNetwork;
import com.mathworks.toolbox.nnet.v6.modules.nnNetInputFunction;
import com.mathworks.toolbox.nnet.v6.modules.nnTransferFunction;
import com.mathworks.toolbox.nnet.v6.gui.tools.nntraintool.nnTrainTool;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.stream.Collectors;

import javax.swing.JFileChooser;
import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileNameExtensionFilter;

import us.hebi.matlab.mat.format.Mat5;
import us.hebi.matlab.mat.types.Array;
import us.hebi.matlab.mat.types.MatFile;
import us.hebi.matlab.mat.types.Matrix;

/**
 * Opens a neural-network tool the way the engine's scripts do, after initializing the toolbox as an
 * unlicensed engine (no Simulink licence). The argument picks the tool: nntool (default), nftool51,
 * nftool, nprtool, nctool, nntraintool or view. The engine's part is played here (engine): it prints
 * every request, keeps a workspace of numeric matrices, reads and writes them in MAT files, and draws each
 * network of the manager as its New request made it; it trains nothing, so the figures of a training are
 * fixed. The training window and the diagram viewer are fed a network of one hidden layer through the calls
 * that the engine's scripts make.
 */
public class Nnet {

    /** The engine's workspace: numeric matrices by name. */
    static final Map<String, double[][]> WORKSPACE = new LinkedHashMap<String, double[][]>();

    /** What the network/data manager holds in the engine: a matrix, or a network's creation values. */
    static final Map<Object, Object> MANAGER = new HashMap<Object, Object>();

    public static void main(String[] args) throws Exception {
        String tool = args.length > 0 ? args[0] : "nntool";
        Matlab.setScript(Nnet::engine);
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

    /** The network the engine describes to the viewer and the training window. */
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

    /** The engine's answer to one request of the tools: the nntool script fills the vectors it is handed. */
    @SuppressWarnings("unchecked")
    public static synchronized Object engine(Matlab.Call call) {
        System.out.println("engine: " + call.kind + ": " + call.command + " " + Arrays.deepToString(((List<?>) shown(call.args)).toArray()));
        List<Object> a = call.command.equals("nntool") ? (Vector<Object>) call.args.get(0) : call.args;
        String request = a.isEmpty() ? "" : String.valueOf(a.get(0));
        try {
            if (call.command.equals("nntool")) {
                nntool(request, a);
            } else if (call.command.matches("nnjava|nftool|nprtool|nctool")) {
                return wizard(request, a);
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return null;
    }

    /** A request's argument as printed: a property value by its text, a list item by item. */
    private static Object shown(Object arg) {
        if (arg instanceof List) return ((List<?>) arg).stream().map(Nnet::shown).collect(Collectors.toList());
        return arg instanceof NNValue ? ((NNValue) arg).getString() : arg;
    }

    @SuppressWarnings("unchecked")
    private static Vector<Object> out(List<Object> a, int index) {
        return (Vector<Object>) a.get(index);
    }

    private static void nntool(String request, List<Object> a) throws IOException {
        switch (request) {
            case "getwsvars": out(a, 1).addAll(WORKSPACE.keySet()); break;
            case "getwsvartype": out(a, 2).add("DATA"); break;
            case "getfilevars": out(a, 2).addAll(load((String) a.get(1)).keySet()); break;
            case "getfilevartype": out(a, 3).add(load((String) a.get(1)).containsKey(a.get(2)) ? "DATA" : ""); break;
            case "checkdata": if (parse((String) a.get(1)) == null) out(a, 2).add("The value is not a numeric matrix."); break;
            case "getdata": out(a, 2).add(text((double[][]) MANAGER.getOrDefault(a.get(1), new double[0][0]))); break;
            case "setdata": MANAGER.put(a.get(1), parse((String) a.get(2))); break;
            case "delete": MANAGER.remove(a.get(1)); break;
            case "export": for (Object name : (List<?>) a.get(1)) if (MANAGER.get(name) instanceof double[][]) WORKSPACE.put((String) name, (double[][]) MANAGER.get(name)); break;
            case "save": save((String) a.get(1), (List<?>) a.get(2)); break;
            case "newnet": MANAGER.put(a.get(1), new ArrayList<Object>(a.subList(2, 4))); break;
            case "getnetworkinfo": out(a, 2).addAll(Arrays.asList("true", "true", "false", "false", "true", "true")); break;
            case "getdiagram": out(a, 2).add(diagram((List<?>) MANAGER.get(a.get(1)))); break;
            case "getinputranges": out(a, 2).add(ranges(input((List<?>) ((List<?>) MANAGER.get(a.get(1))).get(1)))); break;
            case "getdatarange": out(a, 2).add(ranges((double[][]) MANAGER.getOrDefault(a.get(1), new double[0][0]))); break;
            case "newdiagram": SwingUtilities.invokeLater(() -> nnTools.newView(diagram(Arrays.asList(a.get(2), a.get(3))))); break;
            default:
                if (request.startsWith("new")) MANAGER.put(a.get(1), parse((String) a.get(2)));
                else if (request.startsWith("import")) MANAGER.put(a.get(1), WORKSPACE.get(a.get(2)));
                else if (request.startsWith("load")) MANAGER.put(a.get(1), load((String) a.get(3)).get(a.get(2)));
        }
    }

    /** The wizards' requests to their scripts and to nnjava. */
    private static Object wizard(String request, List<Object> a) throws IOException {
        switch (request) {
            case "getWorkspaceVariables": return workspaceVariables();
            case "importData": return importData();
            case "loadDataset":
                WORKSPACE.putAll(load(Matlab.matlabRoot() + "/toolbox/nnet/nndemos/nndatasets/" + a.get(1) + "_dataset.mat"));
                return null;
            case "trainNetwork": return new Vector<Object>(Arrays.asList(0.012, 0.015, 0.016, 0.97, 0.96, 0.95));
            case "testNetwork": return new Vector<Object>(Arrays.asList(0.016, 0.95));
            default: return null;
        }
    }

    /** Names, kinds (as the wizards' type tags) and sizes of the workspace's variables. */
    private static Vector<Object> workspaceVariables() {
        Vector<Object> names = new Vector<Object>(), types = new Vector<Object>(), sizes = new Vector<Object>();
        WORKSPACE.forEach((name, m) -> {
            boolean positive = true, logical = true, normalized = m.length > 0;
            for (double[] row : m) for (double v : row) {
                positive &= v >= 0;
                logical &= v == 0 || v == 1;
            }
            for (int j = 0; normalized && j < m[0].length; j++) {
                double sum = 0;
                for (double[] row : m) sum += row[j];
                normalized = Math.abs(sum - 1) < 1e-9;
            }
            names.add(name);
            types.add("NUMERIC" + (positive ? " POSITIVE" : "") + (logical ? " LOGICAL" : "") + (normalized ? " NORMALIZED" : ""));
            sizes.add(new double[] {m.length, m.length == 0 ? 0 : m[0].length});
        });
        return new Vector<Object>(Arrays.asList(names, types, new Vector<Object>(types), sizes));
    }

    /** The engine's import of a file: every matrix in the chosen MAT file goes to the workspace; the first
     *  one's name is the answer, or "" when no file is chosen. */
    private static String importData() throws IOException {
        File[] chosen = new File[1];
        try {
            SwingUtilities.invokeAndWait(() -> {
                JFileChooser chooser = new JFileChooser(System.getProperty("user.dir"));
                chooser.setDialogTitle("Import Data");
                chooser.setFileFilter(new FileNameExtensionFilter("MAT file", "mat"));
                if (chooser.showOpenDialog(null) == JFileChooser.APPROVE_OPTION) chosen[0] = chooser.getSelectedFile();
            });
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        Map<String, double[][]> loaded = chosen[0] == null ? new HashMap<String, double[][]>() : load(chosen[0].getPath());
        WORKSPACE.putAll(loaded);
        return loaded.isEmpty() ? "" : loaded.keySet().iterator().next();
    }

    /** The numeric matrices of a MAT file, by name; other variables are left out. */
    static Map<String, double[][]> load(String file) throws IOException {
        Map<String, double[][]> found = new LinkedHashMap<String, double[][]>();
        try (MatFile mat = Mat5.readFromFile(file)) {
            for (MatFile.Entry entry : mat.getEntries()) {
                Array value = entry.getValue();
                if (value instanceof Matrix && value.getNumDimensions() == 2) {
                    double[][] m = new double[value.getNumRows()][value.getNumCols()];
                    for (int r = 0; r < m.length; r++) for (int c = 0; c < m[r].length; c++) m[r][c] = ((Matrix) value).getDouble(r, c);
                    found.put(entry.getName(), m);
                }
            }
        }
        return found;
    }

    /** Writes the named matrices of the manager to a MAT file; networks are not written. */
    private static void save(String file, List<?> names) throws IOException {
        MatFile mat = Mat5.newMatFile();
        for (Object name : names) {
            if (MANAGER.get(name) instanceof double[][]) {
                double[][] m = (double[][]) MANAGER.get(name);
                Matrix matrix = Mat5.newMatrix(m.length, m.length == 0 ? 0 : m[0].length);
                for (int r = 0; r < m.length; r++) for (int c = 0; c < m[r].length; c++) matrix.setDouble(r, c, m[r][c]);
                mat.addArray((String) name, matrix);
            }
        }
        Mat5.writeToFile(mat, file);
    }

    /** A matrix written as the engine writes one, [1 2; 3 4]; null where the text is not one. */
    static double[][] parse(String text) {
        String body = text.trim().replaceAll("^\\[|\\]$", "").trim();
        if (body.isEmpty()) return new double[0][0];
        String[] rows = body.split("\\s*[;\\n]\\s*");
        double[][] m = new double[rows.length][];
        try {
            for (int r = 0; r < rows.length; r++) {
                m[r] = Arrays.stream(rows[r].split("[\\s,]+")).mapToDouble(Double::parseDouble).toArray();
                if (m[r].length != m[0].length) return null;
            }
        } catch (NumberFormatException e) {
            return null;
        }
        return m;
    }

    static String text(double[][] m) {
        List<String> rows = new ArrayList<String>();
        for (double[] row : m) {
            List<String> values = new ArrayList<String>();
            for (double v : row) values.add(v == Math.rint(v) && Math.abs(v) < 1e15 ? String.valueOf((long) v) : String.valueOf(v));
            rows.add(String.join(" ", values));
        }
        return "[" + String.join("; ", rows) + "]";
    }

    /** The input data a network was made with, from its creation values (INPUT:name). */
    private static double[][] input(List<?> creationValues) {
        double[][] data;
        for (Object value : creationValues) {
            if (value instanceof NNValue && ((NNValue) value).getType() == NNValue.INPUT && (data = data(value)) != null) return data;
        }
        return new double[0][0];
    }

    /** The matrix of the manager that a data value names (INPUT:p, TARGET:t), or the matrix that it writes
     *  ([1 1 1; -1 1 -1]', a trailing quote transposing it); null where it is neither. */
    private static double[][] data(Object value) {
        String text = ((NNValue) value).getString();
        Object named = MANAGER.get(text.replaceFirst("^(INPUT|TARGET):", ""));
        double[][] m = named instanceof double[][] ? (double[][]) named : parse(text.replaceFirst("'$", ""));
        if (m == null || !text.endsWith("'")) return m;
        double[][] t = new double[m.length == 0 ? 0 : m[0].length][m.length];
        for (int r = 0; r < m.length; r++) for (int c = 0; c < m[r].length; c++) t[c][r] = m[r][c];
        return t;
    }

    /** The layers' transfer functions of the network types whose New window asks for none. */
    private static final Map<String, String> LAYERS = Map.of("newc", "compet", "newhop", "satlins", "newlin", "purelin",
            "newlind", "purelin", "newsom", "compet", "newlvq", "compet purelin", "newgrnn", "radbas purelin",
            "newpnn", "radbas compet", "newrb", "radbas purelin", "newrbe", "radbas purelin");

    /**
     * The diagram of a network of the manager, [type, creation values], as the New request made it: an input for
     * each input data set, as wide as its rows; the layers with the sizes and transfer functions asked for, a
     * value for every layer (a list) or for the first (a single value), and the last one as wide as the targets
     * (or the class percentages); joined as the type joins them, each layer with delays where a delay vector
     * other than [0] or a layer's own output reaches it. A size that the values don't give is unknown (?).
     */
    static nnNetwork diagram(List<?> network) {
        String type = (String) network.get(0);
        Map<String, String> held = new HashMap<String, String>(); // "kind:layer" to the first such value of the layer
        List<double[][]> inputs = new ArrayList<double[][]>();
        double[][] target = null, data;
        for (Object value : (List<?>) network.get(1)) {
            List<?> perLayer = value instanceof List ? (List<?>) value : Collections.singletonList(value);
            for (int i = 0; i < perLayer.size(); i++) {
                NNValue v = (NNValue) perLayer.get(i);
                if (v.getType() != NNValue.FUNCTION_NAME || nnTransferFunction.get(v.getString().toLowerCase()) != null) held.putIfAbsent(v.getType() + ":" + i, v.getString());
            }
            int kind = value instanceof NNValue ? ((NNValue) value).getType() : -1;
            if (kind < 0 || (data = data(value)) == null) continue;
            if (kind == NNValue.INPUT || kind == NNValue.TARGET && type.equals("newnarxsp")) inputs.add(data);
            if (kind == NNValue.TARGET || kind == NNValue.SIGNED_UNIT_MATRIX) target = data;
        }
        String[] defaults = LAYERS.getOrDefault(type, "").split(" ");
        int layers = 0;
        while (held.containsKey(NNValue.FUNCTION_NAME + ":" + layers) || layers < defaults.length && !defaults[layers].isEmpty()) layers++;
        int last = layers - 1;
        nnNetwork n = nnTools.newDiagram();
        for (int k = 0; k < inputs.size(); k++) n.newInput().inputProperties.size.set(inputs.get(k).length);
        for (int i = 0; i < layers; i++) {
            nnLayerProperties p = n.newLayer().layerProperties();
            p.title.set("Layer " + (i + 1));
            p.transferFunction.set(nnTransferFunction.get(held.getOrDefault(NNValue.FUNCTION_NAME + ":" + i, defaults[Math.min(i, defaults.length - 1)]).toLowerCase()));
            if (p.transferFunction.get() == nnTransferFunction.RADBAS) p.netInputFunction.set(nnNetInputFunction.NETPROD);
            p.hasBias.set(!type.matches("newsom|newlvq") && !(i == 1 && type.matches("newgrnn|newpnn")));
            p.hasDelays.set(!held.getOrDefault(NNValue.POSITIVE_INTEGER_ROW + ":" + i, "[0]").matches("\\[\\s*0\\s*\\]"));
            double[][] size = held.containsKey(NNValue.NATURAL_INTEGER + ":" + i) ? parse(held.get(NNValue.NATURAL_INTEGER + ":" + i)) : null;
            if (size != null) p.size.set((int) Arrays.stream(size).flatMapToDouble(Arrays::stream).reduce(1, (x, y) -> x * y));
            else if (i == last && target != null) p.size.set(target.length);
            else if (i == last && held.containsKey(NNValue.PERCENTAGE_REAL_ROW + ":0")) p.size.set(parse(held.get(NNValue.PERCENTAGE_REAL_ROW + ":0"))[0].length);
            else if (i == 0 && type.matches("newgrnn|newpnn|newrbe") && !inputs.isEmpty()) p.size.set(inputs.get(0)[0].length);
            else p.size.set(null);
        }
        for (int i = 0; i < layers; i++) {
            nnLayer layer = n.getLayer(i);
            for (int k = 0; k < inputs.size() && (i == 0 || type.equals("newcf")); k++) {
                layer.newWeightGroup();
                n.newInputToLayerConnection(i, k, layer.weightGroups().size() - 1);
            }
            for (int j = 0; j < layers; j++) {
                boolean feedback = type.matches("newelm|newlrn") ? j == i && i < last : type.equals("newhop") ? j == i : type.equals("newnarx") && i == 0 && j == last;
                if (!feedback && !(type.equals("newcf") ? j < i : j == i - 1)) continue;
                layer.newWeightGroup();
                n.newLayerToLayerConnection(i, j, layer.weightGroups().size() - 1);
                if (feedback) layer.layerProperties().hasDelays.set(true);
            }
        }
        n.newOutput().outputProperties.size.set(n.getLayer(last).layerProperties().size.get());
        n.newLayerToOutputConnection(0, last);
        n.showInputSizes.set(true);
        n.showLayerSizes.set(true);
        n.layoutChildren();
        return n;
    }

    /** The least and greatest value of each row of a matrix, [min max] a row. */
    private static String ranges(double[][] m) {
        double[][] r = new double[m.length][];
        for (int i = 0; i < m.length; i++) r[i] = new double[] {Arrays.stream(m[i]).min().orElse(0), Arrays.stream(m[i]).max().orElse(0)};
        return text(r);
    }
}
