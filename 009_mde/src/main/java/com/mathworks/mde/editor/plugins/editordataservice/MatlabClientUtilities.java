/*
 * Finds the client type by reflection. It calls a static factory on a class loaded by name, then
 * getUserManager, getClientTypeProperties and get("TYPE"), and matches prefixes of the resulting
 * string. The private helpers wrap Class.forName and Method.invoke for static, no-argument and
 * one-argument calls.
 */
package com.mathworks.mde.editor.plugins.editordataservice;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class MatlabClientUtilities {

    public enum ClientType {
        MATLAB_ONLINE,
        MATLAB_ACADEMY,
        OTHER
    }

    public static ClientType getClientType() {
        try {
            final Object clientServiceRegistryFacade = callStaticMethod("com.mathworks.matlabserver.workercommon.client.ClientServiceRegistryFactory", "getClientServiceRegistryFacade");
            final Object userManager = callInstanceMethod(clientServiceRegistryFacade, "getUserManager");
            final Object clientTypeProperties = callInstanceMethod(userManager, "getClientTypeProperties");
            // The lookup needs a public get method taking Object, and the result must be a String,
            // or the cast throws and the client counts as OTHER.
            final Object clientTypeObj = callInstanceMethodWithParameter(clientTypeProperties, "get", "TYPE", Object.class);
            final String clientType = (String) clientTypeObj;

            // Online prefixes are tested before the academy prefix; a null value matches neither
            // and gives OTHER.
            if (isMatlabOnline(clientType)) {
                return ClientType.MATLAB_ONLINE;
            } else if (isMatlabAcademy(clientType)) {
                return ClientType.MATLAB_ACADEMY;
            } else {
                return ClientType.OTHER;
            }
        } catch (Exception e) {
            // Any failure along the chain, such as a missing class or method or an exception from
            // an invoked method, yields OTHER instead of propagating.
            return ClientType.OTHER;
        }
    }

    private static boolean isMatlabOnline(String clientType) {
        return clientType != null && (
                clientType.startsWith("motw")
                        || clientType.startsWith("jsd"));
    }

    private static boolean isMatlabAcademy(String clientType) {
        return clientType != null && clientType.startsWith("matlab-academy");
    }

    private static Object callInstanceMethod(Object instance, String methodName) throws InvocationTargetException, IllegalAccessException, NoSuchMethodException {
        final Method method = instance.getClass().getMethod(methodName);
        return method.invoke(instance);
    }

    private static Object callInstanceMethodWithParameter(Object instance, String methodName, Object parameter, Class parameterClass) throws InvocationTargetException, IllegalAccessException, NoSuchMethodException {
        final Method method = instance.getClass().getMethod(methodName, parameterClass);
        return method.invoke(instance, parameter);
    }

    private static Object callStaticMethod(String className, String methodName) throws InvocationTargetException, IllegalAccessException, NoSuchMethodException, ClassNotFoundException {
        // invoke with a null receiver works only for a static method.
        final Class aClass = Class.forName(className);
        final Method method = aClass.getMethod(methodName);
        return method.invoke(null);
    }

}
