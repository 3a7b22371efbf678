package examples;

import com.mathworks.jmi.Matlab;
import com.mathworks.toolbox.optim.OptimGUI;

import java.util.Hashtable;
import javax.swing.SwingUtilities;

/**
 * Opens the optimization tool the way the engine's scripts do: with the list of installed solvers,
 * a problem (solver, objective, start point, bounds) and options. The first argument names the
 * solver (default fmincon). The engine's part is played here: it prints every request of the tool
 * (engine: ...) and answers those that wait for outputs. It holds the problem and options it opened the
 * tool with, with the changes that each request carries. A run's results are the engine's numeric work:
 * the run printed, with the user's problem and options, is the result, and the answer says that no
 * values came back; an import gets no variable chosen, code generation no message, a reset the defaults.
 */
public class Optim {
    static final String SOLVERS = "bintprog fgoalattain fminbnd fmincon fminimax fminsearch fminunc fseminf fsolve "
            + "fzero ga gamultiobj linprog lsqcurvefit lsqlin lsqnonlin lsqnonneg patternsearch quadprog "
            + "simulannealbnd threshacceptbnd";

    /** The problem and options that the engine holds for the tool. */
    static final Hashtable<Object, String> PROBLEM = new Hashtable<Object, String>();
    static final Hashtable<String, String> OPTIONS = new Hashtable<String, String>();

    /** The engine's answer to a request of the tool (optimguiswitchyard with the action first). */
    @SuppressWarnings("unchecked")
    public static synchronized Object engine(Matlab.Call call) {
        System.out.println("engine: " + call);
        if (call.args.size() == 3 && call.args.get(1) instanceof Hashtable) {
            PROBLEM.putAll((Hashtable<Object, String>) call.args.get(1));
            OPTIONS.putAll((Hashtable<String, String>) call.args.get(2));
        }
        switch (call.args.isEmpty() ? "" : String.valueOf(call.args.get(0))) {
            case "optimguirun": // no error, no values, no message; -1: that part of the result did not come back
                System.out.println("engine: runs " + PROBLEM + " with options " + OPTIONS);
                return new Object[] {"", null, null, "", new double[] {-1}, new double[] {-1}, new double[] {-1}};
            case "optimguiImportProblem": return new Object[] {"No problem was chosen.", null, null};
            case "resetOptions": // back to the solver's defaults
                OPTIONS.clear();
                return null;
            case "resetOptimtool":
                OPTIONS.clear();
                return new Object[] {"", new Hashtable<String, String>()};
            case "optimguiImportOptions": return new Object[] {"No options were chosen.", null};
            case "optimguiGeneratemfile": return "";
            default: return null;
        }
    }

    public static void main(String[] args) throws Exception {
        String solver = args.length > 0 ? args[0] : "fmincon";
        Hashtable<Object, String> problem = new Hashtable<Object, String>();
        problem.put("solver", solver);
        problem.put("objective", "@(x) (x(1)-1)^2 + (x(2)-2)^2");
        problem.put("x0", "[0 0]");
        // the genetic algorithm's problem names its objective and its number of variables
        problem.put("fitnessfcn", problem.get("objective"));
        problem.put("nvars", "2");
        problem.put("lb", "[-5 -5]");
        problem.put("ub", "[5 5]");
        Hashtable<String, String> options = new Hashtable<String, String>();
        options.put("Display", "iter");
        options.put("MaxIter", "200");

        PROBLEM.putAll(problem);
        OPTIONS.putAll(options);
        Matlab.setScript(Optim::engine);
        SwingUtilities.invokeAndWait(() -> new OptimGUI(problem, options, SOLVERS, false));
    }
}
