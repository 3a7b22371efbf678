package examples;

import com.mathworks.jmi.Matlab;
import com.mathworks.toolbox.eml.EMLEditorApi;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * What the engine does with the chart-block code editor: through EMLEditorApi.editorHandle() it opens a
 * machine (the model), sets it idle and debuggable, opens a block's document with its text, sets two
 * breakpoints, pauses the machine in the debugger with the arrow at line 5, and highlights an error on
 * line 7. Each request of the editor to the engine is printed (engine: ...); the example answers the
 * ones the engine answers back: saving, closing a document or the editor, the value of a symbol hovered while
 * the debugger is stopped (from the paused chart's data; a symbol with none gets no tip), and continuing (the
 * machine goes idle, and the document can be edited).
 */
public class Eml {
    static final int MACHINE = 1;
    static final int DOCUMENT = 11;
    static final String TEXT = String.join("\n",
        "function y = filter(u, k)",
        "% smooths the input",
        "persistent state",
        "if isempty(state), state = 0; end",
        "state = state + k * (u - state);",
        "y = state;",
        "z = undefinedThing + 1;",
        "");
    /** The paused chart's data at line 5: the block's input, its parameter and the persistent state. */
    static final Map<String, String> DATA = Map.of("u", "1", "k", "0.5", "state", "0.25");

    public static void main(String[] args) throws Exception {
        EMLEditorApi editor = (EMLEditorApi) EMLEditorApi.editorHandle();
        Matlab.setScript(call -> {
            System.out.println("engine: " + call);
            String command = call.args.size() > 2 ? String.valueOf(call.args.get(2)) : "";
            // the engine answers on its own thread, after the request
            new Thread(() -> {
                if (command.equals("close_ui")) {
                    editor.documentClose((Integer) call.args.get(3));
                } else if (command.equals("manage_emldesktop")) {
                    editor.editorTerminate();
                } else if (command.equals("query_symbol")) {
                    int doc = (Integer) call.args.get(3);
                    editor.documentDisplayTooltipSymbol(doc, tip(editor.documentGetText(doc), (Integer) call.args.get(4)));
                } else if (command.equals("save_model")) {
                    editor.machineSetDirty(MACHINE, false);
                } else if (command.equals("debugger_continue")) {
                    editor.machineSetUIState(MACHINE, "idle");
                    editor.documentDebuggerStopAt(DOCUMENT, 0);
                }
            }).start();
            return null;
        });
        editor.machineOpen(MACHINE, false);
        editor.machineSetUIState(MACHINE, "idle");
        editor.machineSetDebuggable(MACHINE, true);
        editor.documentOpen(MACHINE, MACHINE, DOCUMENT, true, false, "plant/Smoother/filter", "filter", TEXT,
            60, 60, 760, 520);
        editor.documentSetRunBreakpoints(DOCUMENT, new int[] {4, 5});
        editor.machineSetUIState(MACHINE, "debug_pause");
        editor.documentDebuggerStopAt(DOCUMENT, 5);
        int error = TEXT.indexOf("undefinedThing");
        editor.documentHighlightError(DOCUMENT, error, error + "undefinedThing".length());
    }

    /** The tip for the symbol at the position (from 1) in the text, "name = value"; null where it has no data. */
    static String tip(String text, int position) {
        Matcher symbol = Pattern.compile("\\w+").matcher(text);
        while (symbol.find()) {
            if (symbol.start() < position && position <= symbol.end() + 1) {
                String value = DATA.get(symbol.group());
                return value == null ? null : symbol.group() + " = " + value;
            }
        }
        return null;
    }
}
