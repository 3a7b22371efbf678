// Stand-in for the numeric engine's Java interface: ClassLoaderManager, the engine's class loader for
// classes on its dynamic Java path.
package com.mathworks.jmi;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;

public class ClassLoaderManager {
    private static final ClassLoaderManager sInstance = new ClassLoaderManager();
    private static URLClassLoader sLoader = new URLClassLoader(new URL[0], ClassLoaderManager.class.getClassLoader());

    public static ClassLoaderManager getClassLoaderManager() {
        return sInstance;
    }

    public void setClassPath(String[] path) {
        URL[] urls = new URL[path.length];
        try {
            for (int i = 0; i < path.length; i++) {
                urls[i] = new File(path[i]).toURI().toURL();
            }
        } catch (MalformedURLException e) {
            throw new IllegalArgumentException(e);
        }
        sLoader = new URLClassLoader(urls, ClassLoaderManager.class.getClassLoader());
    }

    public static Class<?> findClass(String name) throws ClassNotFoundException {
        return Class.forName(name, true, sLoader);
    }

    public static void load() {
    }
}
