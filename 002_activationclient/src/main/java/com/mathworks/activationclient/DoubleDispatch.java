/*
 * Finds, by reflection, a method named "dispatch" on the target that takes exactly the argument's
 * runtime class, and invokes it. When no method matches, the handler gets a NoSuchMethodException
 * instead.
 */
package com.mathworks.activationclient;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Calls the target's method named "dispatch" whose parameter is exactly the argument's class,
 * declared in the target's class or a superclass, whatever its access.
 */
public final class DoubleDispatch {

    private static final String METHOD_NAME = "dispatch";

    private DoubleDispatch() {
    }

    public static void execute(Object target, Object argument, UnknownMethodHandler handler) {
        Method method = null;
        // The search starts at the target's runtime class and stops at the first match. Parameter
        // types must match exactly, so a String argument doesn't find dispatch(Object). A null
        // argument throws NullPointerException.
        for (Class<?> c = target.getClass(); c != null && method == null; c = c.getSuperclass()) {
            try {
                method = c.getDeclaredMethod(METHOD_NAME, argument.getClass());
            } catch (NoSuchMethodException e) {
                // look in the superclass
            }
        }
        if (method == null) {
            // The message names the method sought, such as "a.B.dispatch(java.lang.String)".
            handler.execute(target, new NoSuchMethodException(target.getClass().getName() + '.' + METHOD_NAME
                                                              + '(' + argument.getClass().getName() + ')'));
            return;
        }
        // Lets private or protected dispatch methods be called.
        method.setAccessible(true);
        try {
            method.invoke(target, argument);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        } catch (InvocationTargetException e) {
            // Unchecked exceptions and errors from the dispatch method are rethrown as they are;
            // checked ones are wrapped in IllegalStateException.
            Throwable cause = e.getCause();
            if (cause instanceof RuntimeException) {
                throw (RuntimeException) cause;
            }
            if (cause instanceof Error) {
                throw (Error) cause;
            }
            throw new IllegalStateException(cause);
        }
    }
}
