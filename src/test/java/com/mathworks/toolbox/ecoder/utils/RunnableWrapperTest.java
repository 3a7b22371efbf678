/*
 * Tests that RunnableWrapper, given a target object, a method name and an argument array, calls
 * that method when run. Client records what its methods received and whether they ran on the Swing
 * event thread. The wrappers are run either through SwingUtilities.invokeAndWait or by calling
 * run() directly. An exception thrown by the method is expected to reach the caller of
 * invokeAndWait as an InvocationTargetException, and arguments that match no method are expected
 * to fail when the wrapper is constructed.
 */
package com.mathworks.toolbox.ecoder.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.swing.SwingUtilities;

import org.junit.Test;

public class RunnableWrapperTest {

    /**
     * Target for the wrappers: show and mark write their arguments into received, and refuse
     * throws so the failure path can be tested.
     */
    public static class Client {
        public String received;
        public boolean onSwingThread;

        public void show(int count, String text) {
            received = count + " " + text;
            // Read inside the call, so it reports the thread on which the wrapper actually ran the
            // method.
            onSwingThread = SwingUtilities.isEventDispatchThread();
        }

        public void mark(boolean on, Object what) {
            received = on + " " + what;
        }

        public void refuse(String why) {
            throw new IllegalStateException(why);
        }
    }

    @Test
    public void runsNamedMethodWithItsArgumentsOnSwingThread() throws Exception {
        Client client = new Client();
        // The Integer argument matches the int parameter.
        SwingUtilities.invokeAndWait(new RunnableWrapper(client, "show", new Object[] { 3, "frames" }));
        assertEquals("3 frames", client.received);
        assertTrue(client.onSwingThread);
    }

    @Test
    public void booleanAndObjectParametersTakeWrapperArguments() throws Exception {
        Client client = new Client();
        // Here run() is called directly on the test thread, with no Swing hop; the boxed true and
        // 3 must still match the boolean and Object parameters.
        new RunnableWrapper(client, "mark", new Object[] { true, 3 }).run();
        assertEquals("true 3", client.received);
    }

    @Test(expected = java.lang.reflect.InvocationTargetException.class)
    public void failureOfTheMethodReachesTheCaller() throws Exception {
        SwingUtilities.invokeAndWait(new RunnableWrapper(new Client(), "refuse", new Object[] { "no frames" }));
    }

    @Test(expected = NoSuchMethodException.class)
    public void refusesArgumentsThatMatchNoMethod() throws Exception {
        // Only the constructor runs here, so the method lookup must fail at construction: a String
        // "3" matches no int parameter of show.
        new RunnableWrapper(new Client(), "show", new Object[] { "3", "frames" });
    }
}
