/*
 * Sends editor commands from Java to MATLAB through one shared Matlab connection that the static
 * block creates when the class is first used. Nearly every command goes through eml_man, which
 * turns a command name and its arguments into the call sf('Private','eml_man',cmd,args...) and
 * runs it with fevalConsoleOutput, with no observer. None of these calls hands a result back to
 * its caller. Only get_rtw_menu_status takes another route: it calls sfprivate and passes the
 * caller's CompletionObserver along.
 */
package com.mathworks.toolbox.eml;

import com.mathworks.jmi.CompletionObserver;
import com.mathworks.jmi.Matlab;

final class EMLMan {
    /**
     * The single Matlab instance shared by every call in this class; it is set once, in the static
     * block.
     */
    private final static Matlab sMatlab;
    private final static String sMatlabRoot;

    final static String getMatlabRoot() {
        return sMatlabRoot;
    }

    final static Matlab getMatlab() {
        return sMatlab;
    }

    /**
     * The null observer means no completion callback is registered, so the caller cannot learn
     * when or how the call finished.
     */
    static void feval(String f, Object[] args) {
        sMatlab.feval(f, args, (CompletionObserver)null);
    }

    static void fevalConsoleOutput(String f, Object[] args) {
        // Every eml_man command reaches MATLAB through this call, with the integer 0 and no
        // observer.
        sMatlab.fevalConsoleOutput(f, args, 0, (CompletionObserver)null);
    }

    static void evalConsoleOutput(String cmd) {
        sMatlab.evalConsoleOutput(cmd);
    }

    /**
     * Core of the class: the other command methods end up here, except get_rtw_menu_status.
     */
    private static void eml_man(String cmd, Object[] o) {
        // eml_man(cmd, args...)  --->   sf('Private', 'eml_man', cmd, args...)
        final Object[] sfo = new Object[] {
                "Private",
                "eml_man",
                cmd
            };
        // The array holds the three fixed entries followed by the caller's arguments; for
        // query_symbol this gives five elements: "Private", "eml_man", "query_symbol", id,
        // lineNum. A null o throws NullPointerException at o.length.
        Object[] all = new Object[sfo.length + o.length];
        for (int i = 0; i < sfo.length; i++) {
            all[i] = sfo[i];
        }
        for (int i = 0; i < o.length; i++) {
            all[sfo.length + i] = o[i];
        }
        fevalConsoleOutput("sf", all);
    }

    /**
     * Each fixed-arity overload wraps its arguments in a new array so callers never build one;
     * this form sends only the three fixed entries.
     */
    private static void eml_man(String cmd) {
        eml_man(cmd, new Object[] {});
    }

    private static void eml_man(String cmd, Object arg0) {
        eml_man(cmd, new Object[] { arg0 });
    }

    private static void eml_man(String cmd, Object arg0, Object arg1) {
        eml_man(cmd, new Object[] { arg0, arg1 });
    }

    private static void eml_man(String cmd, Object arg0, Object arg1, Object arg2) {
        eml_man(cmd, new Object[] { arg0, arg1, arg2 });
    }
    private static void eml_man(String cmd, Object arg0, Object arg1, Object arg2, Object arg3) {
        eml_man(cmd, new Object[] { arg0, arg1, arg2, arg3 });
    }

    static void notify_options(Integer id) {
        eml_man("notify_options", id);
    }

    static void query_symbol(Integer id, Integer lineNum) {
        eml_man("query_symbol", id, lineNum);
    }

    static void sim_command(Integer machineId, String cmd) {
        eml_man("sim_command", machineId, cmd);
    }

    static void close_ui(Integer machineId) {
        eml_man("close_ui", machineId);
    }

    static void update_data(Integer machineId, String param) {
        // The literal "script" is placed between the id and param, so MATLAB receives
        // ('update_data', machineId, 'script', param).
        eml_man("update_data", machineId, "script", param);
    }

    static void model_dirty(Integer machineId) {
        eml_man("model_dirty", machineId);
    }

    static void script_dirty(Integer machineId) {
        eml_man("script_dirty", machineId);
    }

    static void script_clean(Integer machineId) {
        eml_man("script_clean", machineId);
    }

    static void update_diagram(Integer machineId) {
        eml_man("update_diagram", machineId);
    }

    static void debugger_step(Integer machineId) {
        eml_man("debugger_step", machineId);
    }

    /**
     * Passes the count n as an extra argument; the one-argument form above sends no count.
     */
    static void debugger_step(Integer machineId, Integer n) {
        eml_man("debugger_step", machineId, n);
    }

    static void debugger_step_in(Integer machineId) {
        eml_man("debugger_step_in", machineId);
    }

    static void debugger_step_out(Integer machineId) {
        eml_man("debugger_step_out", machineId);
    }

    static void debugger_stop(Integer machineId) {
        eml_man("debugger_stop", machineId);
    }

    static void debugger_continue(Integer machineId) {
        eml_man("debugger_continue", machineId);
    }

    static void debugger_sfun_enable(Integer machineId, boolean b) {
        // The boolean is boxed because the argument array holds only objects.
        eml_man("debugger_sfun_enable", machineId, new Boolean(b));
    }

    static void debugger_chart_enable(Integer machineId, boolean b) {
        eml_man("debugger_chart_enable", machineId, new Boolean(b));
    }

    static void debugger_chart_set_enabled(Integer chartId, boolean b) {
        eml_man("debugger_chart_set_enabled", chartId, new Boolean(b));
    }

    static void check_symbol(Integer machineId, String name) {
        eml_man("check_symbol", machineId, name);
    }

    static void browse_symbol(Integer machineId, String name) {
        eml_man("browse_symbol", machineId, name);
    }

    static void request_data_scope_change(Integer machineId, String input, String output, Integer line) {
        eml_man("request_data_scope_change", machineId, input, output, line);
    }

    static void set_data_scope(Integer machineId, String input, String output) {
        eml_man("set_data_scope", machineId, input, output);
    }

    static void goto_sf_explorer(Integer machineId) {
        eml_man("goto_sf_explorer", machineId);
    }

    static void edit_data_ports(Integer machineId) {
        eml_man("edit_data_ports", machineId);
    }

    static void goto_sf_editor(Integer machineId) {
        eml_man("goto_sf_editor", machineId);
    }

    static void new_model(Integer machineId) {
        eml_man("new_model", machineId);
    }

    static void open_model(String path) {
        eml_man("open_model", path);
    }

    static void open_mfile(String path) {
        eml_man("open_mfile", path);
    }

    static void save_model(Integer machineId) {
        eml_man("save_model", machineId);
    }

    static void refresh_editor(Integer machineId) {
        eml_man("refresh_editor", machineId);
    }

    static void save_model_as(Integer machineId) {
        eml_man("save_model_as", machineId);
    }

    static void save_mfile_as(Integer machineId, String path) {
        eml_man("save_mfile_as", machineId, path);
    }

    static void exit_matlab(Integer machineId) {
        eml_man("exit_matlab", machineId);
    }

    static void manage_emldesktop(String objW) {
       eml_man("manage_emldesktop", objW); 
    }

    static void infer_dbg(Integer machineId, Boolean b) {
       eml_man("infer_dbg", machineId, b); 
    }

    static void compile(Integer machineId) {
        eml_man("compile", machineId);
    }

    static void update_ui_state(Integer uiState) {
        // A null uiState throws NullPointerException here; zero and positive values are forwarded.
        if (uiState.intValue() < 0) {
            // negative values are not forwarded
            return;
        }
        eml_man("update_ui_state", uiState);
    }

    static void sync_prototype(Integer machineId) {
        eml_man("sync_prototype", machineId);
    }

    static void clear_all_infer_and_runtime_breakpoints(Integer machineId) {
        eml_man("clear_all_infer_and_runtime_breakpoints", machineId);
    }

    static void register_breakpoint(Integer machineId, Integer line, Integer clear, Integer runtime) {
        eml_man("register_breakpoint", machineId, line, clear, runtime);
    }

    static void eml_functions_help(Integer machineId) {
        eml_man("eml_functions_help", machineId);
    }

    /**
     * The no-argument form sends the command name alone, unlike the overload above that also sends
     * an id.
     */
    static void eml_functions_help() {
        eml_man("eml_functions_help");
    }
    
    static void help_editor() {
        eml_man("help_editor");
    }
    
    static void eml_simevents_help(Integer machineId) {
        eml_man("eml_simevents_help", machineId);
    }

    static void simulation_target(Integer machineId) {
        eml_man("simulation_target", machineId);
    }

    static void rtw_target(Integer machineId) {
        eml_man("rtw_target", machineId);
    }

    static void help_library_ref() {
        eml_man("help_library_ref");
    }
    
    static void rtw_highlight_code(Integer machineId, Integer select) {
        eml_man("rtw_highlight_code", machineId, select);
    }

    static void get_rtw_menu_status(Integer machineId, CompletionObserver arg) {
        // Builds sfprivate('traceabilityManager','getRTWMenuStatus',id) rather than an eml_man
        // command; a null machineId throws NullPointerException at intValue.
        final Object[] sfo = new Object[] {
               "traceabilityManager",
               "getRTWMenuStatus",
                new Integer(machineId.intValue())
            };
        // Unlike the other helpers, this passes the integer 1 and the caller's observer, so any
        // completion notice goes to arg instead of being dropped.
        sMatlab.feval("sfprivate", sfo, 1, arg);
    }

    static
    {
        // Runs on first use of the class, before any static method body, so both final fields are
        // set before feval or the getters can read them.
        sMatlab = new Matlab();
        // Backslashes become forward slashes and a trailing slash is added; for example,
        // C:\prog\ml becomes C:/prog/ml/.
        sMatlabRoot = Matlab.matlabRoot().replace('\\','/') + "/";
    }
}
