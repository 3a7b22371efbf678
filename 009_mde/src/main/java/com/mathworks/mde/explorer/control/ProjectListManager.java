package com.mathworks.mde.explorer.control;

import com.mathworks.services.Prefs;
import com.mathworks.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.List;
import java.util.Vector;

/**
 * <p>Manages the set of registered projects, kept as one project file
 * path per line in the project list file. Lines that are blank or
 * start with "#" are treated as comments.</p>
 *
 */
final class ProjectListManager {

    private ProjectListManager() { }

    /**
     * Returns the project files listed in the project list file that
     * still exist. If the list file does not exist, an empty list is
     * returned.
     *
     * @return The project files associated with currently registered
     * projects.
     */
    public static synchronized List<File> getProjectFiles() {
        // Lines are trimmed before every test. Entries whose file no longer exists are left out of
        // the result but stay in the list file.
        BufferedReader reader = null;
        List<File> fileIndirectionTable = new Vector<File>();
        try {
            reader = new BufferedReader(new FileReader(
                    getProjectListFile()));
            for (String nextFile = reader.readLine(); nextFile != null; nextFile = reader.readLine()) {
                if ((nextFile.trim().length() > 0) && (!nextFile.trim().startsWith("#")) && new File(nextFile.trim()).exists()) {
                    // We don't add "comment lines" to the file list
                    fileIndirectionTable.add(new File(nextFile.trim()));
                }
            }
        } catch (FileNotFoundException e) {
           // Just return the empty table now
        } catch (IOException e) {
            // A read failure is only logged. The entries collected before it are still returned.
            Log.logException(e);
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (Exception e) {
                    Log.logException(e);
                }
            }
        }
        return fileIndirectionTable;
    }

    /**
     * The static synchronized methods share the class lock, so reads and rewrites of the list file
     * within this JVM do not interleave.
     */
    public static synchronized void addProjectFile(File projectFile) throws IOException {
        // The test uses File.equals, which compares paths rather than resolved files. Because
        // entries are written as absolute paths, a relative argument may never match.
        if (!getProjectFiles().contains(projectFile)) {
            PrintWriter indirectionWriter = new PrintWriter(new FileWriter(getProjectListFile(), true /* append */));
            indirectionWriter.println(projectFile.getAbsolutePath());
            indirectionWriter.close();
        }
    }

    /**
     * Rewrites the whole list file. Blank and comment lines are kept verbatim, lines naming
     * projectFile are dropped, and all other lines are kept untrimmed, including ones whose file
     * is missing.
     */
    public static synchronized void removeProjectFile(File projectFile) throws IOException {
        BufferedReader reader = null;
        StringWriter allLines = new StringWriter();
        PrintWriter rewriter = new PrintWriter(allLines);
        try {
            reader = new BufferedReader(new FileReader(
                    getProjectListFile()));
            for (String nextFile = reader.readLine(); nextFile != null; nextFile = reader.readLine()) {
                if ((nextFile.trim().length() > 0) && (!nextFile.trim().startsWith("#"))) {
                    if (!new File(nextFile.trim()).equals(projectFile)) {
                        rewriter.println(nextFile);
                    }
                } else {
                    rewriter.println(nextFile); // Write out the comment lines
                }
            }
        } catch (FileNotFoundException e) {
           // No list file yet; there is nothing to keep.
        } catch (IOException e) {
            Log.logException(e);
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (Exception e) {
                    Log.logException(e);
                }
            }
        }
        rewriter.close();
        // When no list file existed, this writes an empty one.
        PrintWriter indirectionWriter = new PrintWriter(new FileWriter(getProjectListFile()));
        indirectionWriter.print(allLines.toString());
        indirectionWriter.close();
    }

    /**
     * A list file set through DocumentMode takes precedence. Otherwise projects.txt in the
     * preferences directory is used.
     */
    private static File getProjectListFile() {
        return DocumentMode.getProjectListFile() != null ? DocumentMode.getProjectListFile() :
            new File(new File(Prefs.getPropertyDirectory()), "projects.txt");
    }

}
