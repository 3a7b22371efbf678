// Stand-in for the maker's plug-in manager: the implementors of a plug-in interface, as the class path
// registers them (the files META-INF/services/<interface name>, read by java.util.ServiceLoader).
package com.mathworks.util.osgi;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.ServiceLoader;

public final class ClasspathOSGiManager {
    private static final ClasspathOSGiManager sInstance = new ClasspathOSGiManager();

    private ClasspathOSGiManager() {
    }

    public static ClasspathOSGiManager getInstance() {
        return sInstance;
    }

    public <T> Collection<T> getImplementors(Class<T> type) {
        List<T> result = new ArrayList<T>();
        for (T implementor : ServiceLoader.load(type, type.getClassLoader())) {
            result.add(implementor);
        }
        return result;
    }
}
