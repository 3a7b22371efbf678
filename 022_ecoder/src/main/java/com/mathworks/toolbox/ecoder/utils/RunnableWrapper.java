package com.mathworks.toolbox.ecoder.utils;

import java.lang.reflect.Method;
import java.util.Hashtable;

/**
 * This class is used to wrap a invocation to an object as a runnable
 * (a thread that need to be started etc..). This is useful for
 * example to add an ActionListener to a button which has to invoke to a method
 * with some parameters.<br>
 * Typical usage:<br><br>
 * <ul>
 * <li>Create an object, the wrapper, and associate it to an existing object,
 * the client, and adds parameters that will be used when the method is invoked</li>
 * <li>The wrapper prepares the method based on the client and the parameters.</li>
 * <li>The wrapper's run() method invokes the associated method with the parameters. To
 * start the thread (execution) one can use invokeLater() or invokeAndWait() methods from
 * <i>javax.swing.SwingUtilities</i></li>
 * </ul>
 * Example:<br><br>
 * <ul><i>
 * MyObject aClient = new MyObject();<br>
 * Object[] params = new Object[]{new Integer(1), "hello"};<br><br>
 * // this will create the wrapper that will throw aClient::method(1, "hello") <br>
 * <b>RunnableWrapper</b> wrapper = new RunnableWrapper (aClient, "method", params);<br><br>
 * // To start the thread in 'synchrone' form <br>
 * SwingUtilities.invokeAndWait(wrapper);
 * </i>
 */
public class RunnableWrapper implements Runnable
{
    // the object
    private Object client;
    // The method that will be invoked
    private Method method;
    // the parameters used to invoke this method
    private Object[] args;
/*----------------------------------------------------------------------------*/
    /**
     * Created a new wrapper to act as a wrapper for the given client and the
     * given method. This method has to match explictly the client's class.
     * You can use this constructor if you already have a method reference.
     * @param client The client for this wrapper/runnable
     * @param method The method that will be invoked by this wrapper
     * @param args The arguments to be passed to the method when it is
     * invoked.
     */
    public RunnableWrapper (Object client, Method method, Object[] args)
    {
        this.client = client;
        this.method = method;
        this.args   = args;
    }
/*----------------------------------------------------------------------------*/
    /** Constructs and prepares the method to be used by this wrapper. It will use the
     * given methodName and will look for a method whose parameters match
     * the given arguments ('args' array).
     * @param client The client for this wrapper/runnable.
     * @param methodName The method that will be associated to this wrapper
     * @param args The different parameter that will be passed to the method
     * @exception NoSuchMethodException Thrown if this wrapper can't match the given method with
     * the given parameters.
     */
    public RunnableWrapper (Object client, String methodName, Object[] args) throws NoSuchMethodException
    {
        // The lookup runs first, so a failed match throws before a wrapper exists.
        method = findMethod(client, methodName, args);
        this.client = client;
        this.args = args;
    }
/*----------------------------------------------------------------------------*/
    /**
     * Creates a string representing this object
     * @return A String that represently this object
     */
    public String toString()
    {
        return "" + client.toString() + " : " + method.toString();
    }
/*----------------------------------------------------------------------------*/
    /**
     * This method will be called when this Runnable is started and will invoke the
     * client::method(args).
     */
    public void run()
    {
        try {
            // args is passed as given; null suits a method with no parameters.
            method.invoke(client, args);
        }
        catch (Exception e) {
            // Any Exception, including one thrown by the target method and wrapped in
            // InvocationTargetException, is printed and rethrown unchecked.
            System.err.println("Could not throw error > " + e);
            throw new RuntimeException(e);
        }
    }
/*----------------------------------------------------------------------------*/
    /**
     * Return a method instance for the given object that matches the given
     * function signature.
     * @param client The object where the method should be found
     * @param methodName The name of the method to look for
     * @param params The parameters of the method. Wrapper objects (Integer, Long,..)
     * are matched against the corresponding primitive parameter types. You should pass
     * null to couple methods declared without parameters/arguments.
     * @return A method instance which can be used with as 'client.method()'
     */
    static Method findMethod(Object client, String methodName, Object[] params) throws NoSuchMethodException
    {
        if (params == null)
        {
            // With null params, only a public method taking no arguments is found. getMethod
            // throws NoSuchMethodException itself when there is none.
            Method theMethod = client.getClass().getMethod(methodName, null);
            if (theMethod == null)
                throw new NoSuchMethodException(methodName);
            return theMethod;
        }
        else
        {
            // create the array of Class to match the given parameters
            Class[] classes = new Class[params.length];
            // The runtime classes of the arguments are matched, so every argument must be
            // non-null; a null element throws NullPointerException.
            for (int i = 0; i < params.length; i++)
                classes[i] = params[i].getClass();

            // Now find the right method and return it
            Method[] theMethods = client.getClass().getMethods();
            int index = findMethod(methodName, classes, theMethods);

            if (index >= 0)
                return theMethods[index];
            else
                throw new NoSuchMethodException(methodName);
        }
    }
/*----------------------------------------------------------------------------*/
    /**
     * Goes through a list of methods and returns the index of the one that has the given
     * function signature, or -1 if none matches.
     */
    private static int findMethod(String methodName, Class[] params, Method[] methods)
    {
        Class[] methodParams = null;
        int matchesIndex = -1;
        Class[] wrappers = params.clone();

        for (int i = 0; i < params.length; i++)
        {
            // Wrapper classes are replaced by their primitive in the caller's array itself. An
            // Integer argument then matches an int parameter first; the original classes are
            // tried when no method matches the primitives.
            Class primitiveClass = getPrimitiveClass(params[i]);

            if (primitiveClass != null)
                params[i] = primitiveClass;
        }

        for (int pass = 0; pass < 2 && methodParams == null; pass++)
        for (int i = 0; i < methods.length; i++)
            // for each method that has the same name
            if (methodName.equals(methods[i].getName()))
            {
                Class[] current = methods[i].getParameterTypes();
                // check if the signature matches
                if (doesMethodMatch(current, pass == 0 ? params : wrappers))
                {
                    // The first match wins, and the search stops here.
                    matchesIndex = i;
                    methodParams = current;
                    break;
                }
            }

        if (methodParams != null)
            return matchesIndex;
        else
            return -1;
    }
/*----------------------------------------------------------------------------*/
    /**
     * Return true if the parameters of a method (method_params) can be assigned
     * to the given method call (parameters)
     */
    static boolean doesMethodMatch(Class[] method_params, Class[] parameters)
    {
        // Both null counts as a match; a null element anywhere rejects the method.
        if (method_params == null && parameters == null)
            return true;
        else if (method_params == null || parameters == null)
            return false;
        else if (method_params.length != parameters.length)
            return false;
        else
            // check if each class is assignableFrom to each other
            for (int i = 0; i < method_params.length; i++)
                if (parameters[i] == null || method_params[i] == null)
                    return false;
                else if (!isAssignableFrom(method_params[i], parameters[i]))
                    return false;

        return true;
    }
/*----------------------------------------------------------------------------*/
    // Map for primitives indices
    private static Hashtable primitiveClasses = new Hashtable();
    private static Hashtable wrapper2PrimitiveMap = new Hashtable();

    static {
        // For the primitive classes
        primitiveClasses.put(byte.class  , new Integer(0));
        primitiveClasses.put(short.class , new Integer(1));
        primitiveClasses.put(int.class   , new Integer(2));
        primitiveClasses.put(long.class  , new Integer(3));
        primitiveClasses.put(float.class , new Integer(4));
        primitiveClasses.put(double.class, new Integer(5));

        // For the wrappers classes
        wrapper2PrimitiveMap.put(Boolean.class, boolean.class);
        wrapper2PrimitiveMap.put(Byte.class, byte.class);
        wrapper2PrimitiveMap.put(Short.class, short.class);
        // Character maps to char, which has no rank in primitiveClasses.
        wrapper2PrimitiveMap.put(Character.class, char.class);
        wrapper2PrimitiveMap.put(Integer.class, int.class);
        wrapper2PrimitiveMap.put(Long.class, long.class);
        wrapper2PrimitiveMap.put(Float.class, float.class);
        wrapper2PrimitiveMap.put(Double.class, double.class);
    }
/*----------------------------------------------------------------------------*/
    private static int typeIndex (Class clazz)
    {
        // Only the six ranked primitives may be passed. For any other class, get returns null and
        // the unboxing throws NullPointerException.
        return ((Integer)primitiveClasses.get(clazz)).intValue ();
    }
/*----------------------------------------------------------------------------*/
    private static Class getPrimitiveClass (Class clazz)
    {
        return (Class)wrapper2PrimitiveMap.get(clazz);
    }

/*----------------------------------------------------------------------------*/
    /**
     * Return true if a value of class 'from' can be passed where 'to' is expected,
     * allowing widening between primitive types.
     */
    static boolean isAssignableFrom (Class to, Class from)
    {
        int charIndex = 0;

        if (to.isPrimitive() && from.isPrimitive())
        {
            if (to == from)
                return true;

            if (to == boolean.class || from == boolean.class || to == char.class)
                return false;
            if (from == char.class)
                charIndex = 1;
            // Widening needs a strictly higher rank: int (2) passes to long (3) or double (5), but
            // long to int is rejected.
            if (typeIndex(to) > (from == char.class ? charIndex : typeIndex(from)))
                return true;
            else
                return false;
        }
        else if (from.isPrimitive()) // don't allow primitives to objects
            return false;
        else if (to.isPrimitive() && getPrimitiveClass(from) != null) // unbox wrapper arguments
            return isAssignableFrom(to, getPrimitiveClass(from));
        else if (to.isAssignableFrom(from)) {
            return true;
        } else
            return false;
    }
/*----------------------------------------------------------------------------*/
    public static void main (String[] args) throws Exception
    {
        javax.swing.JFrame frame = new javax.swing.JFrame();
        frame.show();
        // The Integer 0 is turned into int, so this matches Container.add(Component, int), and the
        // button is added at index 0 on the Swing event thread.
        javax.swing.SwingUtilities.invokeLater
            (new RunnableWrapper(frame.getContentPane(), "add",
                new Object[]{new javax.swing.JButton("hello"), new Integer(0)}));
    }
/*----------------------------------------------------------------------------*/
}
