/*
 * Uses a scripted engine to check how the plot tools' selection manager keeps a figure's
 * selection. Selection changes reported by the engine reach listeners, and an empty selection
 * stands for the figure itself. A selection made in Java is sent with plottoolfunc setSelection.
 * Variables dropped on the axis canvas are plotted with a command that fits their size, after a
 * request to prepare the axes. answer is installed as the script once the figure peer exists,
 * because it hands back that peer's axis canvas.
 */
package com.mathworks.page.plottool;

import static com.mathworks.hg.util.HgTestSupport.drawnow;
import static com.mathworks.hg.util.HgTestSupport.settle;
import static org.junit.Assert.assertEquals;

import com.mathworks.hg.peer.FigurePeer;
import com.mathworks.jmi.Matlab;
import com.mathworks.jmi.bean.UDDObject;
import com.mathworks.mlwidgets.datatransfer.MLDataFlavor;
import com.mathworks.mlwidgets.datatransfer.SimpleVariableDefinition;
import com.mathworks.mlwidgets.workspace.MatlabWorkspaceModel;

import java.awt.Point;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDropEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Vector;

import org.junit.Test;

/** The plot tools' selection of a figure's objects, kept with the engine's, and variables dropped on the figure. */
public class SelectionManagerTest {
    /**
     * Handles the tests use as the figure and its single axes in the scripted answers.
     */
    private final UDDObject fFigure = new UDDObject();
    private final UDDObject fAxes = new UDDObject();

    /**
     * javaGetHandles and whos are answered by command. The whos rows describe a 20x20 double, a
     * 1x20 double and a 1x5 char. All other calls are answered by their first argument, with null
     * for any job not listed.
     */
    private Object answer(Matlab.Call call, FigurePeer figure) {
        String job = call.args.isEmpty() ? "" : String.valueOf(call.args.get(0));
        if (call.command.equals("javaGetHandles")) {
            return new Object[] {fFigure};
        }
        if (call.command.equals("whos")) {
            return new Object[][] {{"Z", "", "20x20", "3200", "double", "", ""}, {"v", "", "1x20", "160", "double", "", ""},
                {"s", "", "1x5", "10", "char", "", ""}};
        }
        switch (job) {
        case "getAxisCanvas": return figure.getAxisCanvas();
        case "getFigureChildrenList": return new Object[] {fAxes};
        case "prepareAxesForDnD": return new Object[] {fAxes, new boolean[] {true}};
        default: return null;
        }
    }

    /** A drop as the drag and drop system delivers it, of these variables or of plain text. */
    private static void drop(DropTarget target, Transferable data, DataFlavor flavor) {
        // The event reports only the given flavor as supported, accepts any drop without effect
        // and hands over the given data. The test then waits for the engine so the resulting calls
        // are recorded.
        target.drop(new DropTargetDropEvent(target.getDropTargetContext(), new Point(30, 40), DnDConstants.ACTION_COPY,
                DnDConstants.ACTION_COPY) {
            public boolean isDataFlavorSupported(DataFlavor f) {
                return f.equals(flavor);
            }

            public void acceptDrop(int action) {
            }

            public Transferable getTransferable() {
                return data;
            }
        });
        Matlab.waitForEngine();
    }

    private static Transferable variables(String... names) {
        return new Transferable() {
            // Offers the variable-list flavor and answers yes for any flavor asked about, so only
            // the drop event's own flavor check decides what is accepted.
            public DataFlavor[] getTransferDataFlavors() {
                return new DataFlavor[] {MLDataFlavor.simpleVariableListFlavor};
            }

            public boolean isDataFlavorSupported(DataFlavor flavor) {
                return true;
            }

            public Object getTransferData(DataFlavor flavor) {
                List<SimpleVariableDefinition> list = new ArrayList<SimpleVariableDefinition>();
                for (String name : names) {
                    list.add(new SimpleVariableDefinition(name));
                }
                return list;
            }
        };
    }

    /** The engine's evaluations, and its requests to prepare the axes for a drop ("prepare"). */
    private static List<String> evals() {
        List<String> evals = new ArrayList<String>();
        for (Matlab.Call call : Matlab.calls()) {
            // Recorded eval calls contribute their command text, and prepareAxesForDnD requests
            // contribute "prepare", keeping both in call order.
            if (call.kind.equals("eval")) {
                evals.add(call.command);
            } else if (call.args.contains("prepareAxesForDnD")) {
                evals.add("prepare");
            }
        }
        return evals;
    }

    @Test
    public void selectionFollowsTheEngineAndIsSentToIt() throws Exception {
        FigurePeer figure = new FigurePeer("Plot", true);
        drawnow();
        Matlab.setScript(call -> answer(call, figure));
        SelectionManager manager = new SelectionManager(fFigure);
        Matlab.waitForEngine();
        List<Vector> heard = Collections.synchronizedList(new ArrayList<Vector>());
        manager.addMatlabSelectionListener(e -> heard.add(e.getSelectedObjects()));
        UDDObject line = new UDDObject();
        UDDObject legend = new UDDObject();

        // A non-scribe and a scribe selection are merged in that order into the manager's list.
        manager.onNonScribeSelectionChanged(new Object[] {line});
        manager.onScribeSelectionChanged(new Object[] {legend});
        settle();
        assertEquals(Arrays.asList(line, legend), manager.getSelectedObjects());
        manager.onNonScribeSelectionChanged(new Object[0]);
        manager.onScribeSelectionChanged(null);
        settle();
        // With nothing selected, listeners hear the figure as the selection, at the first event
        // and again after both selections were cleared.
        assertEquals(Collections.singletonList(fFigure), heard.get(0));
        assertEquals(Collections.singletonList(fFigure), heard.get(heard.size() - 1));

        // The selection is sent as the objects array after the setSelection job and the figure.
        manager.selectObjs(new Vector<Object>(Collections.singletonList(line)));
        Matlab.Call sent = Matlab.calls().get(Matlab.calls().size() - 1);
        assertEquals("plottoolfunc", sent.command);
        assertEquals(Arrays.asList("setSelection", fFigure), sent.args.subList(0, 2));
        assertEquals(Arrays.asList(line), Arrays.asList((Object[]) sent.args.get(2)));
        // A null selection is sent as the figure itself.
        manager.selectObjs(null);
        assertEquals(Arrays.asList("setSelection", fFigure, fFigure), Matlab.calls().get(Matlab.calls().size() - 1).args);
    }

    @Test
    public void droppedVariablesArePlottedWithTheCommandThatFitsThem() throws Exception {
        FigurePeer figure = new FigurePeer("Plot", true);
        drawnow();
        Matlab.setScript(call -> answer(call, figure));
        // The workspace model is refreshed so the dropped names can be matched to the sizes
        // answered by whos.
        new MatlabWorkspaceModel().refresh();
        new SelectionManager(fFigure);
        Matlab.waitForEngine();
        DropTarget target = figure.getAxisCanvas().getDropTarget();

        // Worked example: the 20x20 Z is plotted as surf(Z) and the 1x20 v as plot(v), each after
        // a prepare request.
        drop(target, variables("Z"), MLDataFlavor.simpleVariableListFlavor);
        assertEquals(Arrays.asList("prepare", "surf(Z)"), evals());
        drop(target, variables("v"), MLDataFlavor.simpleVariableListFlavor);
        assertEquals(Arrays.asList("prepare", "surf(Z)", "prepare", "plot(v)"), evals());

        // A char variable and a plain-text drop add nothing, so the list stays at the four entries
        // from before.
        drop(target, variables("s"), MLDataFlavor.simpleVariableListFlavor);
        drop(target, new StringSelection("Z"), DataFlavor.stringFlavor);
        assertEquals(4, evals().size());
    }
}
