package com.mathworks.mde.desk;

import com.mathworks.jmi.Matlab;
import com.mathworks.mlservices.MLExecuteServices;
import com.mathworks.mlservices.MLExecutionEvent;
import com.mathworks.mlservices.MLExecutionListener;
import com.mathworks.util.ArrayUtils;

import java.io.File;
import java.io.IOException;
import java.util.LinkedList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.event.ChangeEvent;

import org.apache.commons.io.FileUtils;

/**
 * Pre-load classes a little at a time on a separate thread while Matlab is idle. 
 *
 */
public class StartupClassLoader
{
    /**
     * Both flags are written on the MATLAB execution listener's thread and read on the loading
     * thread, so they are volatile.
     */
    private volatile boolean fMatlabBusy;   //  Matlab is busy
    private volatile boolean fInitialized;  //  Set once loading has been scheduled
    private final MLExecutionListener fListener;
    private Thread fLoadThread;

    /**
     * Each entry must name a class with a static, no-argument getClassNames() that returns
     * String[]. The groups load in this array's order.
     */
    private static final String[] sClassesToInvoke = new String[] {
        "com.mathworks.mde.editor.EditorStartup",
        "com.mathworks.hg.util.HGUtils",
        "com.mathworks.mlwidgets.html.HtmlComponentFactory",
        "com.mathworks.mlwidgets.util.productinfo.ProductInfoUtils",
        "com.mathworks.page.plottool.StartupClasses",
        "com.mathworks.mde.functionhints.FunctionHints",
        "com.mathworks.mlwidgets.help.InstalledProductUtils",
        "com.mathworks.mde.appdesigner.AppDesignerStartup",
        "com.mathworks.toolbox.difflink.server.AutoStart",
    };

    /**
     * Only loadAllClasses sets this. Test instances are never stored here.
     */
    private static StartupClassLoader sInstance = null;

    // Pause for idle 3 seconds before issuing next group of classes
    private static final int IDLE_DURATION = 3000;

    // Poll four times a second to check if Matlab is done
    private static final int POLL_INTERVAL = 250;

    // Number of poll checks needed to count as 'idle'
    private static final int IDLE_INTERVALS = IDLE_DURATION/POLL_INTERVAL;

    // Set when running for unit tests
    private final boolean fUnitTesting;

    private Exception fException;

    public static StartupClassLoader getInstance()
    {
        return sInstance;
    }

    /**
     * Stays null until the loading thread starts. Outside tests, that is one second after MATLAB
     * is first seen idle.
     */
    public static Thread getThread()
    {
        return sInstance == null ? null : sInstance.fLoadThread;
    }

    /**
     * One class group: the group class name, plus the classes it reports through getClassNames().
     */
    private class LoadInfo
    {
        private String[] fClassesToLoad;
        private String fDisplayName;

        LoadInfo(String displayName)
        {
            fDisplayName = displayName;
            try
            {
                // invoke(null) means getClassNames must be static. On any failure the group has no
                // classes, and the exception is kept for getError; a later failure replaces it.
                fClassesToLoad = (String[])Class.forName(displayName).getMethod("getClassNames").invoke(null);
            }
            catch (Exception e)
            {
                fClassesToLoad = ArrayUtils.EmptyObjects.STRING;
                fException = e;
            }
        }
    }

    /**
     * Only the first call creates the instance. Synchronized so two callers cannot each register a
     * listener.
     */
    public static synchronized void loadAllClasses()
    {
        if (sInstance == null)
        {
            sInstance = new StartupClassLoader(false);
        }
    }

    /**
     * Starts loading straight away, skips classloader.txt and loads every group. A new instance is
     * made on each call.
     */
    public static StartupClassLoader loadAllClassesForTest()
    {
        return new StartupClassLoader(true);
    }
    
    private StartupClassLoader(boolean forUnitTest)
    {
        fUnitTesting = forUnitTest;
        if (fUnitTesting)
        {
            fListener = null;

            // Just run with it for unit testing
            startLoadingThread();
        }
        else
        {
            // Look for Matlab to be busy or finished
            //
            fListener = new MLExecutionListener()
            {
                @Override
                public void stateChanged(ChangeEvent event)
                {
                    MLExecutionEvent execEvent = (MLExecutionEvent)event;

                    // Every execution event updates the busy flag, so the loading thread keeps
                    // pausing while commands run.
                    fMatlabBusy = execEvent.isCommandInProgress();
                    if (!fMatlabBusy && !fInitialized)
                    {
                        // Set before the timer is scheduled, so later idle events do not start a
                        // second loading thread. The timer thread is a daemon and does not keep
                        // the JVM running.
                        fInitialized = true;

                        // Start loading after a one second delay
                        //
                        new Timer("StartupClassLoader Timer", true).schedule(new TimerTask()
                        {
                            @Override
                            public void run()
                            {
                                startLoadingThread();
                            }
                        }, 1000);
                    }
                }
            };
            MLExecuteServices.addMLExecutionListener(fListener);
        }
    }

    private List<LoadInfo> createLoadInfos()
    {
        List<LoadInfo> loadInfos = new LinkedList<LoadInfo>();
        
        // Look for a classloader.txt file in
        // matlabRoot/toolbox/local/classloader.txt
        // Only the known class groups listed in this file are loaded
        List<String> classList = new LinkedList<String>();
        // Outside tests, a group loads only if classloader.txt has a line exactly equal to its
        // class name. A missing or unreadable file loads nothing.
        if (!fUnitTesting)
        {
            final File classesFile = new File(Matlab.matlabRoot() + File.separator +
                                              "toolbox" + File.separator +
                                              "local" + File.separator +
                                              "classloader.txt");
            if (classesFile.exists())
            {
                try
                {
                    classList = FileUtils.readLines(classesFile);
                }
                catch (IOException e)
                {
                    // ignore
                }
            }
        }
        // The order comes from sClassesToInvoke, not from the file.
        for (String klassName : sClassesToInvoke)
        {
            if (fUnitTesting || classList.contains(klassName))
            {
                loadInfos.add(new LoadInfo(klassName));
            }
        }
        // Recorded so getError reports why no group was loaded.
        if (loadInfos.isEmpty())
        {
            fException = new Exception("Found nothing to load");
        }
        return loadInfos;
    }

    private void startLoadingThread()
    {
        fLoadThread = new Thread(new Runnable()
        {
            public void run()
            {
                for (LoadInfo loadInfo : createLoadInfos())
                {
                    if (fUnitTesting)
                    {
                        System.out.println("Loading group " + loadInfo.fDisplayName);
                    }

                    for (String className : loadInfo.fClassesToLoad)
                    {
                        // Check every quarter second to see if Matlab is busy
                        // We allow some time to pass if Matlab is busy to allow it plenty of breathing room
                        // If Matlab does freeze up, it will have to wait for us to load a class
                        //
                        int idleChecks = 0;
                        // If MATLAB was never busy, idleChecks is 0 and the class loads at once.
                        // After any busy poll, the counter resets to 12, so MATLAB must stay idle
                        // for 12 polls in a row.
                        while (fMatlabBusy || idleChecks > 0)
                        {
                            if (fMatlabBusy)
                            {
                                // Reset the idle tracker to its max
                                idleChecks = IDLE_INTERVALS;
                            }
                            else
                            {
                                --idleChecks;
                            }

                            try
                            {
                                Thread.sleep(POLL_INTERVAL);
                            }
                            catch (InterruptedException e)
                            {
                            }
                        }

                        // Classes load one at a time, so the idle check runs again before each
                        // class.
                        loadClass(className);
                    }
                }

                // Get us out of the list once we're done loading
                MLExecuteServices.removeMLExecutionListener(fListener);
            }
        }, "Startup Class Loader");

        // Take it easy so we don't interfere with the Matlab program
        fLoadThread.setPriority(Thread.MIN_PRIORITY);
        fLoadThread.start();
    }

    /**
     * Only ClassNotFoundException is recorded. Any other exception or error from loading or
     * initializing the class ends the loading thread.
     */
    private void loadClass(String className)
    {
        try
        {
            // Load this class and any nested classes it may have
            // Any class with a static initializer block is a candidate for this.
            // The great part about the static initializer block is that it will run
            // only once per JVM, the first time it is loaded either explicitly by us
            // or by the program reaching for it and loading it implicitly
            //
            Class<?> klass = Class.forName(className);
            // Class.forName with one argument initializes the class, so its static initializer
            // runs here.
            klass.getDeclaredClasses();
        }
        catch (ClassNotFoundException e)
        {
            fException = e;
        }
    }

    /**
     * Must not be called before the loading thread exists. Outside tests, that means after MATLAB
     * first goes idle and the one-second delay has passed.
     */
    public boolean isFinished()
    {
        assert fLoadThread != null :
            "isFinished() called before loadAllClasses() or loadAllClassesForTest()";

        return !fLoadThread.isAlive();
    }

    public Exception getError()
    {
        return fException;
    }
}
