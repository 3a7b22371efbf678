package examples;

import com.mathworks.jmi.Matlab;
import com.mathworks.toolbox.mdldisc.MdlDisc;
import com.mathworks.toolbox.mdldisc.MdlDiscWindow;

import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Stream;

import javax.swing.SwingUtilities;

/**
 * What the engine's script does to open the model discretizer: it hands the block data of a model to
 * new MdlDiscWindow(new MdlDisc(data)) and shows the window. The model here is a small one described by hand:
 * a top level with a continuous subsystem holding a transfer function and an integrator. Every request to the
 * engine is printed; the example answers as the engine's scripts would for this model: slmdldisc discretizes the
 * blocks sent into the current model with the method and sample time given (each block keeps its name and source;
 * a sample time or offset that is not a number is an error, printed as the engine prints it, since the model has no
 * variable of that name), hilitediscblock gives the sample time and method of the block asked and the counts of
 * discretized blocks under it and in the model, sldiscutil restore_subsystem (Undo) makes the blocks sent continuous
 * again, getdiscdata (Refresh) gives the model's blocks as they are now (a discretized block, and a subsystem or the
 * model whose discretizable blocks are all discretized, has no continuous states left), and find_system finds the
 * open model. Discretizing into a configurable subsystem (library blocks) is not played here: that request is printed
 * and stays unanswered.
 */
public class Discretizer {
    /** The blocks discretized in the model: full name to method and sample time. */
    static final Map<String, Object[]> DISCRETIZED = new ConcurrentHashMap<String, Object[]>();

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

    /** The engine's scripts: each request is printed, and answered as they would for this model (or empty). */
    public static Object engine(Matlab.Call call) {
        System.out.println("engine: " + call);
        Object[] args = call.args.toArray();
        switch (call.command) {
            case "slmdldisc": return discretize((Object[]) args[2]);
            case "hilitediscblock": return status((String) args[0], (Integer[]) args[3]);
            case "find_system": return ((Object[]) args[3])[0];
            case "getdiscdata": return "plant".equals(args[0]) ? modelNow() : null;
            case "sldiscutil":
                if (args[0].equals("restore_subsystem")) {
                    Arrays.stream((Object[]) args[1]).forEach(block -> DISCRETIZED.remove(((Object[]) block)[1]));
                }
                return null;
            default: return null;
        }
    }

    /** The model as it is now: a row none of whose discretizable blocks is left continuous has no continuous states. */
    static Object[] modelNow() {
        Object[] rows = model();
        for (Object row : rows) {
            Object[] block = (Object[]) row;
            if (block[0].equals(1) && discretizable((String) block[3]).allMatch(b -> DISCRETIZED.containsKey(b[3]))) {
                block[0] = 0;
                block[1] = 0;
            }
        }
        return rows;
    }

    /** The discretizable blocks of the model at or under the block given. */
    static Stream<Object[]> discretizable(String block) {
        return Arrays.stream(model()).map(row -> (Object[]) row)
            .filter(row -> row[1].equals(1) && atOrUnder((String) row[3], block));
    }

    /** Whether the block of the full name is the block given or lies under it. */
    static boolean atOrUnder(String name, String block) {
        return name.equals(block) || name.startsWith(block + "/");
    }

    /** Each row: source, full name, sample time, offset, method, critical frequency, replace with, put into, ... */
    static Object discretize(Object[] rows) {
        Object[] sources = new Object[rows.length];
        Object[] names = new Object[rows.length];
        double[] sampleTimes = new double[rows.length];
        for (int i = 0; i < rows.length; i++) {
            Object[] row = (Object[]) rows[i];
            if (!"hardcode".equalsIgnoreCase((String) row[7])) {
                return null;
            }
            for (int k = 3; k >= 2; k--) {
                try {
                    sampleTimes[i] = Double.parseDouble((String) row[k]);
                } catch (NumberFormatException e) {
                    System.out.println("engine: error: Undefined function or variable '" + row[k] + "'.");
                    return new Object[] {"error"};
                }
            }
            sources[i] = row[0];
            names[i] = row[1];
        }
        for (int i = 0; i < rows.length; i++) {
            DISCRETIZED.put((String) names[i], new Object[] {((Object[]) rows[i])[4], sampleTimes[i]});
        }
        return new Object[] {sources, names, new Object[rows.length]};
    }

    /**
     * The highlight types applied, the block's sample time and method, the discretized blocks under it and in all. A
     * continuous block runs at 0; a subsystem or the model at the sample time that all its discretizable blocks run
     * at, else (continuous or mixed) at 0.
     */
    static Object status(String block, Integer[] colors) {
        Object[] own = block == null ? null : DISCRETIZED.get(block);
        long under = DISCRETIZED.keySet().stream().filter(b -> atOrUnder(b, block)).count();
        Object[] times = discretizable(block)
            .map(row -> DISCRETIZED.containsKey(row[3]) ? DISCRETIZED.get(row[3])[1] : 0.0).distinct().toArray();
        return new Object[] {colors == null ? new double[0] : Arrays.stream(colors).mapToDouble(c -> c).toArray(),
            new double[] {own != null ? (Double) own[1] : times.length == 1 ? (Double) times[0] : 0}, own == null ? "unknown" : own[0],
            new double[] {under}, new double[] {DISCRETIZED.size()}};
    }

    public static void main(String[] args) {
        Matlab.setScript(Discretizer::engine);
        SwingUtilities.invokeLater(() -> new MdlDiscWindow(new MdlDisc(model())).setVisible(true));
    }
}
