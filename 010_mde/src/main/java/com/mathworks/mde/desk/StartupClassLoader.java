/*
 * Preloads classes in the background so their loading cost is paid while MATLAB is idle; a fixed
 * set of provider classes name the classes through a static getClassNames method. Outside unit
 * testing, the constructor registers an execution listener. The first time MATLAB reports no
 * command in progress, a one-shot timer waits one second, then createLoadInfos builds the queue of
 * groups and loadNextGroup starts the first. Each LoadThread loads its group and calls
 * loadNextGroup again, so groups run one after another until the queue is empty. All state is
 * static and shared between the listener, timer and load threads.
 */
package com.mathworks.mde.desk;

import com.mathworks.jmi.ClassLoaderManager;
import com.mathworks.jmi.Matlab;
import com.mathworks.mlservices.MLExecuteServices;
import com.mathworks.mlservices.MLExecutionEvent;
import com.mathworks.mlservices.MLExecutionListener;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.LinkedList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.event.ChangeEvent;

class StartupClassLoader {

    // Singleton
    private static StartupClassLoader sInstance; 

    /**
     * When true, classes are looked up through ClassLoaderManager, every provider is queued
     * regardless of classloader.txt, and stack traces and progress go to standard output.
     */
    private static boolean sUnitTesting = false;

    // Loading is completed when this variable is true
    private static boolean sCompleted = false;

    // Indicates whether an error occurred during loading
    private static boolean sErrorOccurred = false;

    // Indicates whether the loader has been initialized
    static volatile boolean sInitialized = false;

    // Indicates whether Matlab is busy as reported by Matlab
    static volatile boolean sMatlabBusy;

    // Listener that listens for Matlab to start processing commands
    private static MLExecutionListener sListener;

    // List of LoadInfos' that contain classes to load
    private static List sLoadInfos;

    // Classes that notify us about which classes to load
    private static String[] sClassesToInvoke =
        new String[] {
            "com.mathworks.mde.editor.EditorApplication",
            "com.mathworks.hg.util.HGUtils",
            "com.mathworks.mlwidgets.html.HTMLRenderer",
            "com.mathworks.mlwidgets.util.productinfo.ProductInfoUtils",
            "com.mathworks.page.plottool.StartupClasses",
        };

    /**
     * sCompleted becomes true only when loadNextGroup finds no groups left.
     */
    private static boolean isFinished() { return sCompleted; }
    /**
     * Set by a failed provider lookup, a failed class load, or createLoadInfos ending with an
     * empty queue; nothing resets it.
     */
    private static boolean hadError() { return sErrorOccurred; }

    // LoadInfo consists of the name of a class and an array of strings
    // listing the classes that need to be loaded/cached
    private static class LoadInfo {
        private String   fDisplayName;
        private String[] fClassesToLoad;
        /**
         * Gets the provider's list by reflectively invoking its public static no-argument
         * getClassNames; any failure leaves an empty array, which addLoadInfo then drops, and
         * flags the error.
         */
        LoadInfo(String theClassName) {
            try {
                fDisplayName = theClassName;
                Class aClazz = callClassForName(theClassName);
                // In unit testing a null lookup result is turned into ClassNotFoundException so it
                // is handled by the catch below.
                if (aClazz != null || !sUnitTesting) {
                    Method aMethod = aClazz.getMethod("getClassNames", null);
                    fClassesToLoad = (String[])aMethod.invoke(null, null);
                } else {
                    throw new ClassNotFoundException("Class '" + theClassName + "' returned null.");
                }
            } catch (Exception anException) {
                fClassesToLoad = new String[0];
                sErrorOccurred = true;
                if (sUnitTesting) {
                    anException.printStackTrace();
                }
            }
        }
    }


    static void loadAllClasses() {
        loadAllClasses(false);
    }

    /**
     * Synchronized so that concurrent first calls still create one instance and register one
     * listener; later calls do nothing.
     */
    private static synchronized void loadAllClasses(boolean theUnitTesting) {
        if (sInstance == null)
            sInstance = new StartupClassLoader(theUnitTesting);
    }

    // Constructor
    private StartupClassLoader(boolean theUnitTesting) {
        sUnitTesting = theUnitTesting;
        sLoadInfos = new LinkedList();
        if (sUnitTesting) {
            //
            // Run unit tests
            //
            ClassLoaderManager aManager = ClassLoaderManager.getClassLoaderManager();
            // Unit tests load from page.jar in a jar directory beside the working directory.
            aManager.setClassPath(new String[] {".." + File.separator + "jar" + File.separator + "page.jar"} );
            ClassLoaderManager.load();
            // With MATLAB marked idle, load threads never pause, and loading starts at once
            // instead of waiting for a listener event.
            sMatlabBusy = false;
            createLoadInfos();
            loadNextGroup();
        } else {
            //
            // Load all classes
            //
            sListener = new MLExecutionListener() {
                // Updates the busy flag on every event so LoadThread can pause; only the first
                // idle report starts loading.
                public void stateChanged(ChangeEvent theEvent) {
                    MLExecutionEvent aMlEvent = (MLExecutionEvent)theEvent;
                    sMatlabBusy = aMlEvent.isCommandInProgress();
                    if (!sMatlabBusy && !sInitialized) {
                        // Set before scheduling so later idle events cannot start a second loading
                        // run.
                        sInitialized = true;

                        final Timer aTimer = new Timer();
                        aTimer.schedule(new TimerTask() {
                            public void run() {
                                // Cancelling inside the task lets the timer's thread end after
                                // this single run.
                                aTimer.cancel();
                                createLoadInfos();
                                loadNextGroup();
                            }                
                        }, 1000);
                    }
                }                    
            };
            MLExecuteServices.addMLExecutionListener(sListener);
        }                
    }

    static void createLoadInfos() {
        //////// 
        // Read classes to be used for caching from classloader.txt
        //
        boolean isGoodFile  = true;
        List aClassesToLoad = new LinkedList();
        if (!sUnitTesting) {
            // The file holds one class name per line; if it is missing or reading fails, no groups
            // are queued.
            File aFile = new File(Matlab.matlabRoot() + File.separator + "toolbox" + File.separator + "local" + File.separator + "classloader.txt");
            if (aFile.exists()) {
                BufferedReader aReader = null;
                try {
                    aReader = new BufferedReader(new FileReader(aFile));
                    String aLine = aReader.readLine();
                    while (aLine != null) {
                        aClassesToLoad.add(aLine);
                        aLine = aReader.readLine();
                    }
                } catch (Exception anException) {
                    isGoodFile = false;
                } finally {
                    try {
                        if (aReader != null)
                            aReader.close();
                    }
                    catch (IOException anException) {}
                }
            } else {
                isGoodFile = false;
            }
        }
        // 
        // If the classloader.txt file is okay, cache only those classes listed in the file.
        // Note that all classes will be loaded for the unit tests.
        ////////        

        if (isGoodFile) {
            String[] aClassesToLoad2 = new String[] {};
            aClassesToLoad2 = (String[])aClassesToLoad.toArray(aClassesToLoad2);
            // Providers are queued in sClassesToInvoke order, and only those named on some line of
            // the file; a file listing only the HGUtils name queues just that one group.
            for (int i = 0; i != sClassesToInvoke.length; i++) {
                addLoadInfo(sClassesToInvoke[i], aClassesToLoad2);
            }            
        }

        // An empty queue, from a bad file, no listed providers or providers returning nothing, is
        // recorded as an error.
        if (sLoadInfos.size() == 0)
            sErrorOccurred = true;
    }

    /**
     * Matching uses exact equality on the whole line, so a line with extra spaces does not match.
     */
    private static void addLoadInfo(String theClassForName, String[] theClassNamesToLoad) {
        boolean doLoadIt = false;
        if (!sUnitTesting) {
            for (int i = 0; i != theClassNamesToLoad.length; i++) {
                if (theClassNamesToLoad[i].equals(theClassForName)) {
                    doLoadIt = true;
                    break;
                }
            }
        } else {
            doLoadIt = true;

        }
        if (doLoadIt) {
            LoadInfo aLoadInfo = new LoadInfo(theClassForName);
            // Groups with nothing to load are left out of the queue.
            if (aLoadInfo.fClassesToLoad.length > 0)
                sLoadInfos.add(aLoadInfo);
        }
    }

    static void loadNextGroup() {
        // Locks the queue because this runs on the timer thread first and then on each finishing
        // LoadThread.
        synchronized (sLoadInfos) {
            if (sLoadInfos.size() > 0) {
                LoadInfo aLoadInfo = (LoadInfo)sLoadInfos.remove(0);
                if (sUnitTesting)
                    System.out.println("Loading group " + aLoadInfo.fDisplayName);
                // Each group gets its own low-priority thread, whose run ends by calling back
                // here, which chains the groups one at a time.
                Thread aThread = new LoadThread(aLoadInfo.fClassesToLoad);
                aThread.start();
                aThread.setPriority(Thread.MIN_PRIORITY);
            } else {
                if (sUnitTesting)
                    System.out.println("Removing listener.");

                // Reached once the last group's thread calls back; the busy state no longer
                // matters, so the listener is removed.
                sCompleted = true;
                MLExecuteServices.removeMLExecutionListener(sListener);
            }
        }
    }

    // LoadThread
    private static class LoadThread extends Thread {

        private String[] fClasses;

        public LoadThread(String[] theClasses) {
            fClasses = theClasses;
        }
        
        public void run() {
            
            if (fClasses.length > 0) {
                for (int i = 0; i != fClasses.length; i++) {
                    // While MATLAB reports a command in progress, this index is spent on a
                    // three-second sleep and the loop moves on to the next class.
                    if (sMatlabBusy) {
                        try { Thread.sleep(3000); }
                        catch (InterruptedException anException) {}
                    } else {
                        loadClass(fClasses[i]);
                    }
                }
            }
            
            // Hands over to the next group whether or not any class in this one failed.
            loadNextGroup();
        }
    }
    
    /**
     * Loads the class and then each of its declared member classes; lookup and linkage failures
     * set sErrorOccurred instead of stopping the group.
     */
    private static void loadClass(String theClassName) {
        try {
            Class aClass = callClassForName(theClassName);
            if (aClass != null) {
                Class[] anInnerClasses = aClass.getDeclaredClasses();
                for (int i = 0; i != anInnerClasses.length; i++) {
                    callClassForName(anInnerClasses[i].getName());
                }
            } else if (sUnitTesting) {
                throw new ClassNotFoundException("Class '" + theClassName + "' returned null.");
            }
        } catch (ClassNotFoundException anException) {
            sErrorOccurred = true;
            if (sUnitTesting)
                anException.printStackTrace();
        } catch (LinkageError anError) {
            sErrorOccurred = true;
            if (sUnitTesting)
                anError.printStackTrace();
        }
    }

    /**
     * Normal runs use Class.forName with this class's loader; unit tests ask ClassLoaderManager,
     * and callers check its result for null.
     */
    private static Class callClassForName(String theClassName) throws ClassNotFoundException {
        Class aClass;
        if (!sUnitTesting)
            aClass = Class.forName(theClassName);
        else {
            aClass = ClassLoaderManager.findClass(theClassName);
        }
        return aClass;
    }
}
