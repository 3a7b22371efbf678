package examples;

import com.mathworks.toolbox.optim.OptimGUI;

import java.util.Hashtable;
import javax.swing.SwingUtilities;

/**
 * Opens the optimization tool the way the engine's scripts do: with the list of installed solvers,
 * a problem (solver, objective, start point, bounds) and options, then makes the engine's
 * report-back calls of a run: running, two iterations, a line of results, stopped with the final
 * message. The first argument names the solver (default fmincon).
 */
public class Optim {
    static final String SOLVERS = "bintprog fgoalattain fminbnd fmincon fminimax fminsearch fminunc fseminf fsolve "
            + "fzero ga gamultiobj linprog lsqcurvefit lsqlin lsqnonlin lsqnonneg patternsearch quadprog "
            + "simulannealbnd threshacceptbnd";

    public static void main(String[] args) throws Exception {
        String solver = args.length > 0 ? args[0] : "fmincon";
        Hashtable<Object, String> problem = new Hashtable<Object, String>();
        problem.put("solver", solver);
        problem.put("objective", "@(x) (x(1)-1)^2 + (x(2)-2)^2");
        problem.put("x0", "[0 0]");
        problem.put("lb", "[-5 -5]");
        problem.put("ub", "[5 5]");
        Hashtable<String, String> options = new Hashtable<String, String>();
        options.put("Display", "iter");
        options.put("MaxIter", "200");

        OptimGUI[] tool = new OptimGUI[1];
        SwingUtilities.invokeAndWait(() -> tool[0] = new OptimGUI(problem, options, SOLVERS, false));
        Thread.sleep(1000);
        OptimGUI og = tool[0];
        og.setRunMode(OptimGUI.RUN_MODE_RUNNING);
        og.setIteration("1");
        og.setIteration("2");
        og.appendResults("Iteration 2: f(x) = 0.25\n");
        og.setRunMode(OptimGUI.RUN_MODE_STOPPED, "Optimization terminated.\n");
    }
}
