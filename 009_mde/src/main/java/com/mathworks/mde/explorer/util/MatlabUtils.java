package com.mathworks.mde.explorer.util;

import com.mathworks.jmi.AWTUtilities;
import com.mathworks.jmi.Matlab;
import com.mathworks.util.Holder;
import com.mathworks.util.ReturnRunnable;
import com.mathworks.util.StringUtils;

import java.io.File;
import java.lang.reflect.InvocationTargetException;

public final class MatlabUtils {
    /**
     * One shared context, so the synchronous methods below take the queued route whenever it owns
     * the MATLAB thread.
     */
    private static MatlabThreadContext sThreadContext = new MatlabThreadContext();
    /**
     * A separate instance for asynchronous calls, whose calls bypass the shared context.
     */
    private static Matlab sMatlab = new Matlab();

    private MatlabUtils() {
    }

    static MatlabThreadContext getMatlabThreadContext() {
        return sThreadContext;
    }
    
    public static void invokeAndWait(final Runnable runnable) {
        try {
            // Any throwable, checked or not, is rethrown as IllegalStateException.
            AWTUtilities.invokeAndWait(runnable);
        } catch (InvocationTargetException e) {
            throw new IllegalStateException(e);            
        } catch (Throwable e) {
            throw new IllegalStateException(e);            
        }
    }
    
    public static <T> T invokeAndWait(final ReturnRunnable<T> argRunnable) {
        final Holder<T> holder = new Holder<T>();
        invokeAndWait(new Runnable() {
            public void run() {
                holder.set(argRunnable.run());
            }
        });
        return holder.get();
    }

    /**
     * Evals synchronously in the given location, then cds back to the previous location.
     */
    public static void evalAndWaitInLocation(File location, String command) {
        // The command becomes an argument to feval, where a trailing semicolon does not parse, so
        // "disp(1);" becomes "disp(1)". Only one semicolon is removed.
        if (command.endsWith(";")) { //$NON-NLS-1$
            command = command.substring(0, command.length() - 1);
        }

        try {
            // pwd is evaluated into the onCleanup argument c before the first cd, so it holds the
            // old directory; c is cleared when feval ends, even on error, which cds back.
            // Each step is wrapped in feval(@(v)true, …) to yield true, so && runs them in order.
            // builtin('cd', …) bypasses any user-defined cd.
            sThreadContext.evalAndWait(
                "feval(@(c, x) ( feval(@(v)true, builtin('cd', x)) && feval(@(v)true, " + command + ")) ," + //$NON-NLS-1$ //$NON-NLS-2$
                " onCleanup(feval(@(y) @() builtin('cd', y), pwd)), '" + StringUtils.quoteSingleQuotes(location.getAbsolutePath()) + "'); ", 0); //$NON-NLS-1$ //$NON-NLS-2$
        } catch (Exception nope) {
            throw new IllegalStateException(nope);
        }
    }

    /**
     * Evals synchronously.
     */
    public static void evalConsoleOutputAndWait(String command) {
        try {
            sThreadContext.evalConsoleOutputAndWait(command);
        } catch (Exception nope) {
            throw new IllegalStateException(nope);
        }
    }

    /**
     * Evals synchronously.
     */
    public static Object evalAndWait(String command, int returnCount) {
        try {
            return sThreadContext.evalAndWait(command, returnCount);
        } catch (Exception nope) {
            throw new IllegalStateException(nope);
        }
    }

    /**
     * Fevals synchronously.
     */
    public static Object fevalAndWait(String command, int returnCount, Object... args) {
        try {
            return sThreadContext.fevalAndWait(command, args, returnCount);
        } catch (Exception nope) {
            throw new IllegalStateException(nope);
        }
    }

    /**
     * Returns the Matlab instance that should be used by the Explorer.
     */
    public static Matlab getMatlab() {
        return sMatlab;
    }
}
