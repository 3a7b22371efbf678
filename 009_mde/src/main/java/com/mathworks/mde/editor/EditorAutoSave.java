/*
 * Runs periodic autosave for the editor. A static initializer builds the single instance, which
 * loads the status strings, creates one shared Swing timer and caches the autosave preferences in
 * static fields. The timer ticks every 30 seconds but only saves once the preferred interval in
 * minutes has passed since sLastTime. It then asks each open EditorViewContainer to autosave and
 * records the returned files for that container. firstDocumentOpened starts the timer,
 * documentClosed drops that container's files (deleting them if preferred) and stops the timer
 * when told all are closed, and a preference listener refreshes the cache and restarts timing.
 */
package com.mathworks.mde.editor;

import com.mathworks.services.PrefEvent;
import com.mathworks.services.PrefListener;
import com.mathworks.services.Prefs;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.Vector;

import javax.swing.Timer;

/** 
 * The EditorAutoSave class is in charge of turning on/off the Editor's
 * autosaving feature. Most of this is delegated to the View instances (but
 * data from preferences is cached here, and propagated to the Views). A single
 * shared timer runs while autosaving is on and documents are open.
 */

public class EditorAutoSave  {
    /**
     * The 30-second tick is only a polling period; the real save interval is sSaveInt minutes,
     * checked on each tick.
     */
    private static Timer sTimer;    
    private static boolean sSaveUntitled;
    private static boolean sReplaceExtension;
    private static String sExtension;
    private static boolean sSameDir;
    private static String sCustomDir;
    /**
     * Set by firstDocumentOpened and cleared when documentClosed reports all documents closed; the
     * preference listener uses it to decide whether to restart the timer.
     */
    private static boolean sDocsOpen = false;
    private static String sReady;
    private static String sSaving;
    /**
     * Milliseconds of the last save pass or timer restart; each tick measures elapsed time from
     * here.
     */
    private static long sLastTime;
    private static int sSaveInt;
    /**
     * Maps each EditorViewContainer to the HashSet of File objects its autosaves returned, so they
     * can be removed when that container closes.
     */
    private static Map sAutoSaveFiles;
    
    static {
        // Runs once at class load only for its side effects on the static fields and preference
        // registration; the instance is not stored, though the listener keeps it as its enclosing
        // object.
        new EditorAutoSave();
    }
    private EditorAutoSave() {
        sReady = ResourceBundle.getBundle("com.mathworks.mde.desk.resources.RES_Desktop").
                getString("status.Idle");
        
        sSaving = EditorApplication.intlString("editorAutoSave.Saving");
        sAutoSaveFiles = new HashMap();
        sTimer = new Timer(30000,
            new ActionListener() {
                public void actionPerformed(ActionEvent evt) {
                    // Check to see that the time has elapsed.
                    long curTime = System.currentTimeMillis();
                    long timeElapsed = curTime - sLastTime;
                    double minutes = (timeElapsed / 60000.0);
                    // Example: with sSaveInt 5, a tick 270000 ms after sLastTime gives 4.5 minutes
                    // and returns; the tick at 300000 ms gives 5.0, so sLastTime is reset and
                    // saving proceeds. Because ticks are 30 s apart, a save can come up to about
                    // 30 s after the interval.
                    if (minutes < sSaveInt) {
                        return;
                    } else {
                        sLastTime = curTime;
                    }

                    Vector docs = IDEEditor.getOpenDocuments();            
                    int max = docs.size();

                    if (max > 0) {
                        for (int i = 0; i < max; i++) {
                            // The finally block resets the status text to the idle string even
                            // when autoSave throws, but an exception still ends this tick's loop.
                            try {
                                EditorViewContainer ec = (EditorViewContainer)docs.elementAt(i);
                                ec.setStatusText(sSaving);
                                File file = ec.autoSave();
                                
                                // A null result records nothing; otherwise the file joins this
                                // container's set, which is created on first use and holds a
                                // repeated path only once.
                                if (file != null) {
                                    Set files = null;
                                    if (!sAutoSaveFiles.containsKey(ec)) {
                                        files = new HashSet();
                                        sAutoSaveFiles.put(ec, files);
                                    } else {
                                        files = (Set)sAutoSaveFiles.get(ec);
                                    }
                                    
                                    files.add(file);
                                }
                                
                            } finally {
                                ((EditorViewContainer)docs.elementAt(i)).setStatusText(sReady);
                            }
                        }
                    }
                }
            });
        
        //Pull information from preferences
        sSaveUntitled = EditorOptions.isAutoSaveUntitledOn();
        sReplaceExtension = EditorOptions.isAutoSaveExtensionReplaced();
        // Which extension is cached depends on the mode: the replace extension when replacing, the
        // append extension otherwise.
        if (sReplaceExtension) {
            sExtension = EditorOptions.getAutoSaveReplaceExt();
        } else {
            sExtension = EditorOptions.getAutoSaveAppendExt();            
        }
        sSameDir = EditorOptions.isAutoSaveSameDirectory();
        sCustomDir = EditorOptions.getAutoSaveDirectory();
        sSaveInt = EditorOptions.getAutoSaveInt();
        
        // Listen for changes to any of those preferences and propagate them
        AutoSavePrefListener teal = new AutoSavePrefListener();
        // One listener covers all eight keys, including the on/off switch, so a change to any of
        // them triggers the same full refresh.
        Prefs.addListener(teal, "EditorAutoSaveOn");
        Prefs.addListener(teal, "EditorAutoSaveInt");
        Prefs.addListener(teal, "EditorAutoSaveUntitled");
        Prefs.addListener(teal, "EditorAutoSaveSameDirectory");
        Prefs.addListener(teal, "EditorAutoSaveDirectory");
        Prefs.addListener(teal, "EditorAutoSaveReplaceExtension");
        Prefs.addListener(teal, "EditorAutoSaveReplaceExt");
        Prefs.addListener(teal, "EditorAutoSaveAppendExt");        
    }
    
    static void initializeAutoSave(EditorViewContainer ec) {
        // Pushes the cached options into a container; any call here has already triggered the
        // static initializer, so the fields are loaded.
        ec.setAutoSaveOptions(sSaveUntitled, sReplaceExtension, sExtension, sSameDir, sCustomDir);
    }
    
    static void firstDocumentOpened() {
        // A document was opened - are we timing? Start if necessary.
        sDocsOpen = true;
        // If autosave is off, the timer stays stopped, but sDocsOpen is now true, so a later
        // preference change that turns autosave on restarts it.
        if (EditorOptions.isAutoSaveOn()) {
            sLastTime = System.currentTimeMillis();
            sTimer.start();
        }
    }
    
    static void documentClosed(EditorViewContainer ec, boolean allClosed) {
        // Remove auto saves for that document
        if (sAutoSaveFiles.containsKey(ec)) {
            Set autoSaves = (Set)sAutoSaveFiles.remove(ec);
            if (EditorOptions.isAutoSaveDeleteFilesOn() && !autoSaves.isEmpty()) {
                Iterator iter = autoSaves.iterator();
                while (iter.hasNext()) {
                    File file = (File)iter.next();
                    if (file.exists()) {
                        try {
                            file.delete();
                        } catch (Exception e) {
                            //ignore
                        }
                    }
                }
            }
        }
        
        // Stop the timer if all documents are closed
        if (allClosed) {
            sDocsOpen = false;
            sTimer.stop();
        }
    }
    
    /**
     * Compares fresh preference values with the cache and overwrites all five fields when any
     * differs. The custom directory counts only when not saving to the same directory, so a
     * directory change alone while sameDir is true returns false. sSaveInt is not part of this
     * check.
     */
    private boolean updateData() {
        // Update data from preferences - return true if something changed.
        boolean autoSaveUntitled = EditorOptions.isAutoSaveUntitledOn();
        boolean replaceExtension = EditorOptions.isAutoSaveExtensionReplaced();
        boolean sameDir = EditorOptions.isAutoSaveSameDirectory();

        String extension;
        if (replaceExtension) {
            extension = EditorOptions.getAutoSaveReplaceExt();
        } else {
            extension = EditorOptions.getAutoSaveAppendExt();            
        }
        
        String dir = EditorOptions.getAutoSaveDirectory();
           
        if (sSaveUntitled == autoSaveUntitled &&
            sReplaceExtension == replaceExtension &&
            extension.equals(sExtension) &&
            sSameDir == sameDir &&
            (sameDir || dir.equals(sCustomDir))) {
            return false; //no changes
        } else {
            sSaveUntitled = autoSaveUntitled;
            sReplaceExtension = replaceExtension;
            sExtension = extension;
            sSameDir = sameDir;
            sCustomDir = dir;
            return true;
        }
        
    }
    
    private class AutoSavePrefListener implements PrefListener {
        public void prefChanged(PrefEvent evt) {
            // Stopping first means that when autosave is turned off, the early return leaves the
            // timer stopped.
            sTimer.stop();
            boolean on = EditorOptions.isAutoSaveOn();
            if (!on) {
                return;
            }
            // The interval is refreshed apart from updateData because it is not one of the options
            // sent to views; the next tick uses it.
            sSaveInt = EditorOptions.getAutoSaveInt();
            if (updateData()) {
                Vector docs = IDEEditor.getOpenDocuments();            
                int max = docs.size();
                for (int i = 0; i < max; i++) {
                    ((EditorViewContainer)docs.elementAt(i)).
                            setAutoSaveOptions(sSaveUntitled, sReplaceExtension, sExtension, sSameDir, sCustomDir);
                }
            } 
            
            // Restart the timer if necessary and reset the time
            if (on && sDocsOpen) {
                // Resetting sLastTime makes the next save come a full interval after the
                // preference change, not counted from the previous save.
                sLastTime = System.currentTimeMillis();
                sTimer.start();
            }
        }
    }
}
