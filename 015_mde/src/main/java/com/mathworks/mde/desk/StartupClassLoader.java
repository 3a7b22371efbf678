/*
 * Preloads groups of classes in the background so that their loading and static initialization
 * happen before first use. Each name in sClassesToInvoke is a group, used outside tests only if it
 * also appears as a line of toolbox/local/classloader.txt under Matlab.matlabRoot(); its static
 * getClassNames() supplies the classes to load. Groups run one at a time on a minimum-priority
 * LoadThread, and each thread starts the next through loadNextGroup until the list is empty; then
 * sCompleted is set and the execution listener is removed. Outside tests, loading begins one
 * second after the first execution event that reports no command in progress.
 */
package com.mathworks.mde.desk;

import com.mathworks.jmi.ClassLoaderManager;
import com.mathworks.jmi.Matlab;
import com.mathworks.mlservices.MLExecuteServices;
import com.mathworks.mlservices.MLExecutionEvent;
import com.mathworks.mlservices.MLExecutionListener;

import java.awt.EventQueue;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.LinkedList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.event.ChangeEvent;

public class StartupClassLoader {
    /**
     * Written from execution-listener callbacks and read by LoadThread, hence volatile.
     */
    private static volatile boolean sMatlabBusy;

    /**
     * Set on the first idle event, so the timer-driven start happens only once.
     */
    private static volatile boolean sInitialized = false;
    private static MLExecutionListener sListener;
    /**
     * Groups still waiting to load; loadNextGroup removes them from the front while it holds this
     * list's monitor.
     */
    private static List sLoadInfos;
    private static StartupClassLoader sInstance;

    /**
     * Candidate groups in load order. Outside tests a group is used only if its exact name is a
     * line of classloader.txt; in tests all of them are used.
     */
    private static String[] sClassesToInvoke = {
        "com.mathworks.mde.editor.EditorStartup",
        "com.mathworks.hg.util.HGUtils",
        "com.mathworks.mlwidgets.html.HTMLRenderer",
        "com.mathworks.mlwidgets.util.productinfo.ProductInfoUtils",
        "com.mathworks.page.plottool.StartupClasses",
        "com.mathworks.mde.functionhints.FunctionHints",
        "com.mathworks.mlwidgets.graphics.PlotPicker",

    };

    /**
     * Resolves the group class and calls its static getClassNames() by reflection. Any failure,
     * including a null class outside tests, which fails at getMethod, leaves an empty list and
     * sets sErrorOccurred.
     */
    private static class LoadInfo {
        private String fDisplayName;
        private String[] fClassesToLoad;
        LoadInfo(String displayName) {
            fDisplayName = displayName;
            Class methods;
            try {
                methods = callClassForName(displayName);
                if (methods == null && sUnitTesting)
                    throw new ClassNotFoundException("Class '" + displayName + "' returned null."); //NOI18N
                fClassesToLoad = (String[]) methods.getMethod("getClassNames", null).invoke(null, null); //NOI18N
            }
            catch (Exception e) {
                fClassesToLoad = new String[0];
                sErrorOccurred = true;
                if (sUnitTesting) e.printStackTrace();
            }
        }
    }

    /** public entry point for class loading
     */
    public static void loadAllClasses() {
        loadAllClasses(false);
    }

    /** Alternate entry point for class loading that sets us to be unit testing.
     */
    public static void loadAllClassesForTest() {
        loadAllClasses(true);
    }

    /**
     * Synchronized, so only the first call builds the instance; later calls, whether for tests or
     * not, do nothing.
     */
    private synchronized static void loadAllClasses(boolean unitTest) {
         if (sInstance == null) sInstance = new StartupClassLoader(unitTest);
    }

    private StartupClassLoader(boolean unitTest) {
        sUnitTesting = unitTest;
        sLoadInfos = new LinkedList();
        if (sUnitTesting) {
            // In tests, classes come from page.jar in a sibling jar directory through
            // ClassLoaderManager, and loading starts at once without waiting for an execution
            // event.
            ClassLoaderManager.getClassLoaderManager().setClassPath(new String[]{".."+File.separator+"jar"+File.separator+"page.jar"}); //NOI18N
            ClassLoaderManager.load();
            sMatlabBusy = false;
            createLoadInfos();
            loadNextGroup();
        }
        else {
            sListener = new MLExecutionListener() {
                public void stateChanged(ChangeEvent changeEvent) {
                    sMatlabBusy = ((MLExecutionEvent) changeEvent).isCommandInProgress();
                    if (!sMatlabBusy && !sInitialized) {
                        sInitialized = true;
                        EventQueue.invokeLater(new Runnable() {
                            public void run() {
                                // The Timer fires once after 1000 ms, cancels itself, then builds
                                // the groups and starts the first group on the timer thread rather
                                // than the event thread.
                                final Timer timer = new Timer();
                                timer.schedule(new TimerTask() {
                                    public void run() {
                                        timer.cancel();
                                        StartupClassLoader.createLoadInfos();
                                        StartupClassLoader.loadNextGroup();
                                    }
                                }, 1000);

                            }
                        });
                    }
                }
            };
            MLExecuteServices.addMLExecutionListener(sListener);
        }
    }

    private static void createLoadInfos() {
        List thisList = new LinkedList();

        boolean useList = true;
        if (!sUnitTesting) {
            File configFile = new File(Matlab.matlabRoot()+File.separator+
                                       "toolbox"+File.separator+ //NOI18N
                                       "local"+File.separator+ //NOI18N
                                       "classloader.txt"); //NOI18N
            // A missing file, or a read that throws partway, adds no groups at all; the size check
            // below then sets sErrorOccurred. For example, a file holding only
            // com.mathworks.hg.util.HGUtils yields just that one group.
            if (configFile.exists()) {
                BufferedReader reader = null;
                try {
                    reader = new BufferedReader(new FileReader(configFile));
                    String classToLoad = reader.readLine();
                    while (classToLoad != null) {
                        thisList.add(classToLoad);
                        classToLoad = reader.readLine();
                    }
                }
                catch (Exception ignored) {
                    useList = false;
                }
                finally {
                    try {
                        if (reader != null) reader.close();
                    } catch (IOException ignored) {}
                }
            }
            else {
                useList = false;
            }
        }
        if (useList) {
            String[] enabledClasses = (String[]) thisList.toArray(new String[0]);
            for (int i = 0; i != sClassesToInvoke.length; i++) {
                addLoadInfo(sClassesToInvoke[i], enabledClasses);
            }
        }
        if (sLoadInfos.size() == 0) sErrorOccurred = true;
    }

    private static void addLoadInfo(String className, String[] enabledClasses) {
        boolean enabled = false;
        if (!sUnitTesting) {
            for (int j = 0; j != enabledClasses.length; j++) {
                if (enabledClasses[j].equals(className)) {
                    enabled = true;
                    break;
                }
            }
        }
        else {
            enabled = true;
        }

        if (enabled) {
            LoadInfo info = new LoadInfo(className);
            // Groups whose getClassNames failed or returned nothing are dropped here.
            if (info.fClassesToLoad.length > 0) {
                sLoadInfos.add(info);
            }
        }
    }

    private static void loadNextGroup() {
        // The lock serializes removal between the thread that first starts loading and each
        // LoadThread that finishes.
        synchronized(sLoadInfos) {
            if (sLoadInfos.size() > 0) {
                LoadInfo nextGroup = (LoadInfo) sLoadInfos.remove(0);
                if (sUnitTesting) System.out.println("Loading group "+nextGroup.fDisplayName); //NOI18N
                Thread genericLoader = new LoadThread(nextGroup.fClassesToLoad);
                genericLoader.start();
                genericLoader.setPriority(Thread.MIN_PRIORITY);
            }
            else {
                if (sUnitTesting) System.out.println("Removing listener."); //NOI18N
                // sCompleted turns true here even when groups failed; hadError reports failures
                // separately.
                sCompleted = true;
                MLExecuteServices.removeMLExecutionListener(sListener);
            }            
        }
    }

    private static class LoadThread extends Thread {
        private String[] fClasses;
        public LoadThread(String[] classes) {
            fClasses = classes;
        }

        public void run() {
            if (fClasses.length > 0) {
                for (int i = 0; i != fClasses.length; i++)
                    if (sMatlabBusy) {
                        try {
                            Thread.sleep(3000);
                        } catch (InterruptedException ignored) {}
                    }
                    else {
                        loadClass(fClasses[i]);
                    }
            }
            // Runs even for an empty class list, so the chain always goes on to the next group.
            loadNextGroup();
        }
    }

    /** Loads the given class and its declared inner classes,
     * so that their static initializers are run.
     */
    private static void loadClass(String className) {
        try {
            Class methods = callClassForName(className);
            if (methods != null) {
                // One-argument Class.forName initializes the class, which runs its static
                // initializers; the declared member classes are loaded the same way, one level
                // deep.
                Class[] innerClasses = methods.getDeclaredClasses();
                for (int i = 0; i != innerClasses.length; i++)
                    callClassForName(innerClasses[i].getName());
            }
            else {
                if (sUnitTesting) throw new ClassNotFoundException("Class '" + className +
                                                                   "' returned null."); //NOI18N
            }
        }
        catch (ClassNotFoundException e) {
            sErrorOccurred = true;
            if (sUnitTesting) e.printStackTrace();
        }
        catch (LinkageError e) {
            // Catching LinkageError also covers NoClassDefFoundError and
            // ExceptionInInitializerError, so a class with a missing dependency or a failing
            // static initializer does not end the thread.
            sErrorOccurred = true;
            if (sUnitTesting) e.printStackTrace();
        }
    }

    private static Class callClassForName(String className) throws ClassNotFoundException {
        if (!sUnitTesting)
            return Class.forName(className);
        else {
            // In tests, classes are found through ClassLoaderManager using the class path set in
            // the constructor.
            return ClassLoaderManager.findClass(className);
        }
    }

    private static boolean sUnitTesting = false;
    private static volatile boolean sErrorOccurred = false;
    private static volatile boolean sCompleted = false;

    /**
     * @return true if all pending class loads are complete
     */
    public static boolean isFinished() {
        // Becomes true once loadNextGroup finds no groups left, whether or not errors occurred.
        return sCompleted;
    }

    /**
     * @return true if one of the class loads caused an error
     */
    public static boolean hadError() {
        return sErrorOccurred;
    }
}
