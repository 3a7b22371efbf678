package com.mathworks.mde.find;

import com.mathworks.filesystem_adapter.services.AddressBarService;
import com.mathworks.jmi.Matlab;
import com.mathworks.jmi.MatlabPath;
import com.mathworks.matlab.api.editor.Editor;
import com.mathworks.matlab.api.editor.EditorApplication;
import com.mathworks.matlab.api.editor.EditorApplicationListener;
import com.mathworks.matlab.environment.context.Util;
import com.mathworks.mlservices.MLEditorServices;
import com.mathworks.util.PlatformInfo;
import com.mathworks.util.StringUtils;
import com.mathworks.util.ThreadUtils;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.concurrent.ExecutorService;
import java.util.regex.Pattern;

import org.apache.commons.io.FilenameUtils;

/*
 * this object opens a new thread on which a Find operation is
 * initiated. As matches are found, information about them
 * is inserted into the main window's TableModel object.
 *
 */
public final class FindFilesController implements Runnable {

    // Messages pulled from the FindFiles resource bundle
    public static final ResourceBundle sRes = ResourceBundle.getBundle("com.mathworks.mde.find.resources.RES_FindFiles");

    // One instance of a Grep object is shared by of the FindFiles objects.
    // see doFind() to see how this works.
    private static Grep sGrep = null;

    // This variable is set to true when a find thread is in progress.
    // It is used to make sure that the user does not try to start up a new
    // find operation while one is already running.
    private static volatile boolean sThreadInProgress = false;

    // This variable is set to the filename of the currently focused MATLAB editor
    private static String sCurrentEditorFile;

    // When this variable is set to "true", it will halt whatever Find operation
    // is currently going on.
    private static volatile boolean sInterruptFind = false;

    // File types excluded from the current search.
    private static Collection<String> sCurrentExclusions;

    private static String sFileTypeSelectedItem;

    private static Matlab sMatlab = new Matlab();

    private static boolean sFileTypeIsEnabled;

    private static boolean sExcludeFileTypeIsEnabledAndSelected;

    /**
     * Static even though constructors assign it, so every controller reports to the view passed to
     * the most recent constructor.
     */
    private static FindFilesView findFiles;
    /**
     * Read on the calling thread in find() and handed to the new controller, so the worker does
     * not query MATLAB for it.
     */
    private static String currentMatlabDir;

    private String fileNameRequested;
    private String nameString;
    private String searchStr;
    private String searchIn;
    private Vector<Object> dirListSearched;
    private boolean findFileNameOnly; // Name only flag
    private String searchType;
    private boolean matchCase;
    private boolean includeSubfolders; // recursive search
    private int numHits;
    private boolean fileSizeChecked;
    private int maxFileSize;

    public FindFilesController(FindFilesView findFiles) {
        // Assigns the shared static view, which any running search also uses.
        this.findFiles = findFiles;
    }

    public FindFilesController(FindFilesView findFiles, String fileNameRequested, String nameString, String searchStr, String searchIn,
                               boolean findFileNameOnly, String searchType, boolean matchCase, boolean includeSubfolders,
                               boolean fileSizeChecked, int maxFileSize, String currentMatlabDir) {
        this.findFiles = findFiles;
        this.fileNameRequested = fileNameRequested;
        this.nameString = nameString;
        this.searchStr = searchStr;
        this.searchIn = searchIn;
        this.findFileNameOnly = findFileNameOnly;
        this.searchType = searchType;
        this.matchCase = matchCase;
        this.includeSubfolders = includeSubfolders;
        this.fileSizeChecked = fileSizeChecked;
        this.maxFileSize = maxFileSize;
        this.currentMatlabDir = currentMatlabDir;
    }

    /*
     * the run method is used to make certain sanity checks on the requested directories
     * and then to execute the Find
     */
    @Override
    public void run() {
        // Counts individual matches (or named files in name-only mode), not files; used in the
        // result label.
        numHits = 0;

        // start looking for matches
        Object[] dirList;
        if (searchIn.equals(sRes.getString("filter.CurrentDirectory"))) {
            dirList = new Object[1];
            dirList[0] = currentMatlabDir;
        } else if (searchIn.equals(sRes.getString("filter.EntireMATLABPath"))) {
            List<MatlabPath.PathEntry> entries = MatlabPath.getPathEntries();
            List<String> dirs = new ArrayList<String>();
            for (MatlabPath.PathEntry entry : entries) {
                dirs.add(entry.getDisplayValue());
            }
            dirList = dirs.toArray(new Object[dirs.size()]);
        } else if (searchIn.equals(sRes.getString("filter.EditorAllOpenFiles"))) {
            EditorApplication editorApp = MLEditorServices.getEditorApplication();
            List<Editor> editors = editorApp.getOpenEditors();
            String[] editorPaths = new String[editors.size()];
            for (int i=0; i<editors.size(); i++) {
                editorPaths[i] = editors.get(i).getLongName();
            }
            // These are file paths, not folders; doFind greps each one directly. With no editors
            // open the list is empty and the search aborts below.
            dirList = editorPaths;
        } else if (searchIn.equals(sRes.getString("filter.EditorCurrentFile"))) {
            // We could use the element from the look in combo box but this is not enough if
            // it comes from the editor as the checking needs to take into account the focus.
            dirList = new Object[1];
            // Set in find() before the thread starts. getParent() is null when the name has no
            // folder part, as for an untitled buffer.
            dirList[0] = new File(sCurrentEditorFile).getParent();
            if (dirList[0] == null) {
                // The file is untitled so default to the current MATLAB directory
                assert Matlab.isMatlabAvailable() : "MATLAB should be available.";
                dirList[0] = currentMatlabDir;
            }
        } else {
            // The typed text goes into the look-in history before it is validated, so invalid
            // paths are still added.
            findFiles.addToLookInComboBox(searchIn, false);
            // Several folders may be given, separated by ';'. Each must be an existing absolute
            // folder, and in MATLAB Online also accessible. The first failure aborts the whole
            // search before anything is searched.
            String [] paths = searchIn.split(";");
            dirList = new Object[paths.length];
            for (int i = 0; i < paths.length; i++) {
                String path = paths[i];
                dirList[i] = path;

                Path p = Paths.get(path);
                boolean isADirectory = Files.isDirectory(p);
                boolean isAbsolute = p.isAbsolute();

                boolean isMATLABOnline = Util.isMATLABOnline();
                boolean isAccessible = AddressBarService.isAccessiblePath(p);

                if (!isADirectory || !isAbsolute || (isMATLABOnline && !isAccessible)) {
                    // don't proceed, give a message to user
                    String message =
                            MessageFormat.format(sRes.getString("error.DoesNotExist"), path);
                    abortFindDueToError(message);
                    return;
                }
            }
        }

        // Catches scopes that produce nothing, such as an empty path list or no open editors.
        if (dirList.length == 0) {
            String message = sRes.getString("error.NothingToSearch");
            abortFindDueToError(message);
            return;
        }

        findFiles.beginFind();

        // kick off the actual search
        doFind(dirList);
        // Note that the above doFind also checks sInterruptFind
        // doFind may finish normally through, and in this case, we replace the
        // stop button with the find button.
        findFiles.setMouseCursorToDefault();
        findFiles.replaceStopButtonWithFindButton();
        if (sInterruptFind) {
            findFiles.setSearchLabel(sRes.getString("msg.FindCancelledByUser"));
        }

        findFiles.finishFind();
        // Cleared last so a new search cannot start while this one is still updating the view.
        sThreadInProgress = false;
    }

    /**
     * Must leave the view and the in-progress flag in the same state as a normal finish, or later
     * find() calls would be ignored.
     */
    private void abortFindDueToError(final String message) {
        findFiles.showError(message);
        findFiles.setMouseCursorToDefault();
        findFiles.replaceStopButtonWithFindButton();
        findFiles.finishFind();
        sThreadInProgress = false;
    }

    /*
     * The doFind method is called to recurse through some
     * set of directories looking for matches to the given string.
     */

    void doFind(Object[] dirList) {
        int fileCount = 0;
        // Reused across runs of the same controller, so folders from a previous run are cleared.
        if (dirListSearched == null) {
            dirListSearched = new Vector<Object>();
        } else {
            // clean up dirList from an empty search directories from last time
            dirListSearched.removeAllElements();
        }
        boolean matchWholeWord = searchType.equals(sRes.getString("searchType.MatchWholeWord"));
        // Escapes regex metacharacters so the user's text is matched literally; whole-word
        // matching then wraps it in \b, e.g. "a.b" becomes "\ba\.b\b".
        String findStr = fixFindString(searchStr);
        if (sGrep == null) {
            sGrep = new Grep();
        }

        if (matchWholeWord) {
            findStr = "\\b" + findStr + "\\b";
        }
        sGrep.compile(findStr, !matchCase);
        Set<File> searched = new HashSet<File>();
        // Folders are walked by findInFiles; anything else, such as an open editor file, is
        // searched as a single file.
        for (int i = 0; (i < dirList.length) && !sInterruptFind; i++) {
            String nextToSearch = (String)dirList[i];
            File nextFile = new File(nextToSearch);
            if (nextFile.isDirectory()) {
                fileCount += findInFiles(searched, nextToSearch, matchCase, includeSubfolders,
                                         0, findFiles);
            } else {
                dirListSearched.addElement(dirList[i]);
                int nhits = 0;
                if (findFileNameOnly) {
                    String sname = nextFile.getName();
                    String sfulln = nextFile.getAbsolutePath();
                    // In name-only mode a plain file entry is reported when its name matches the
                    // requested name, as for files found in folders.
                    if (shouldGrepFile(sname, fileNamePattern(matchCase), doDoubleMatch())) {
                        String rows [] = new String[4];
                        rows[0] = sname;
                        rows[1] = sfulln;
                        rows[2] = "";
                        rows[3] = "";
                        findFiles.addToResultsTable(rows);
                        numHits++;
                        nhits++;
                    }
                } else {
                    nhits = grepFile(nextToSearch);
                }
                // Overwrites the caller's array entry with the bare file name once the file is
                // searched.
                dirList[i] = nextFile.getName();
                if (nhits > 0) {
                    fileCount++;
                }
            }

            // After a stop no result label is set; run() shows the cancelled message instead.
            if (sInterruptFind) {
                return;
            }
        }

        if (sInterruptFind) {
            return;
        }

        String matchCaseLabel = "";
        if (matchCase) {
            matchCaseLabel = " " + sRes.getString("option.Matchcase");
        }
        String wholeWordLabel = "";
        if (matchWholeWord) {
            wholeWordLabel = " " + sRes.getString("option.Wholeword");
        }
        String foldersLabel = "";
        if (includeSubfolders) {
            foldersLabel = " " + sRes.getString("label.IncludingSubdirectories");
        }

        String searchResultsLabel;
        String rows [] = new String[4];
        // With no matching files a single placeholder row carries the no-results message in both
        // name columns.
        if (fileCount == 0) {
            String msg = sRes.getString("msg.NoResults");
            rows[0] = msg;
            rows[1] = msg;
            rows[2] = "";
            rows[3] = "";
            findFiles.addToResultsTable(rows);
        }
        if ((nameString != null) && (!nameString.isEmpty())) {
            Object[] args = new Object[] {Integer.toString(numHits),
                    searchStr, nameString, Integer.toString(fileCount)};
            String key = sRes.getString("msg.XmatchesofYAndVinZfiles");
            searchResultsLabel = MessageFormat.format(key, args) + foldersLabel + matchCaseLabel + wholeWordLabel;
        } else {
            Object[] args = new Object[] {Integer.toString(numHits),
                    searchStr, Integer.toString(fileCount)};
            String key = sRes.getString("msg.XmatchesofYinZfiles");
            searchResultsLabel = MessageFormat.format(key, args) + foldersLabel + matchCaseLabel + wholeWordLabel;
        }

        // In name-only mode this label replaces the one built above.
        if (findFileNameOnly) {
            String key = sRes.getString("msg.FoundXFilesNamed");
            Object[] args = new Object[] {Integer.toString(numHits), nameString};
            searchResultsLabel = MessageFormat.format(key, args) + foldersLabel + matchCaseLabel + wholeWordLabel;
        }

        if (dirListSearched != null) {
            findFiles.setResultsLabel(searchResultsLabel, dirListSearched);
        }
    }

    // This is the method that performs all find operations, and
    // it's also called recursively if the subfolders option is selected
    //
    public int findInFiles(final Set<File> searched,
                           final String nextFolder,
                           final boolean matchCase,
                           final boolean includeSubfolders,
                           int fileCount,
                           FindFilesView findFiles) {

        // Walks one folder and, when asked, its subfolders depth first. Returns fileCount plus the
        // number of files here with at least one hit.
        File toSearch = new File(nextFolder);

        // the set of canonical folders makes sure we do not infinite loop
        // in the case of a folder linking to itself.
        File canonicalToSearch;
        try {
            canonicalToSearch = toSearch.getCanonicalFile();
        } catch (IOException ex) {
            canonicalToSearch = toSearch;
        }

        // Canonical paths stop symlink cycles. If canonicalization fails the literal path is used,
        // so loops through differently spelled paths are then not detected.
        if (!searched.add(canonicalToSearch))
            return fileCount;

        // create a status message
        Object[] messageArguments = new Object[] { nextFolder };
        MessageFormat formatter = new MessageFormat("");
        formatter.applyPattern(sRes.getString("msg.SearchingString"));
        String output = formatter.format(messageArguments);
        findFiles.setSearchLabel(output);

        // The folder is recorded as searched even if the existence check below then skips it.
        dirListSearched.addElement(nextFolder);

        if ((! toSearch.exists()) || (! toSearch.isDirectory()))
            return 0;

        String fileNames[] = toSearch.list();
        int nhits = 0;

        Pattern fileNamePattern = fileNamePattern(matchCase);
        boolean doDoubleMatch = doDoubleMatch();

        if (null != fileNames) {
            // Sort alpha-numerically except on platform 0.
            if (PlatformInfo.getPlatform() != 0) {
                // Sorted so results come out in name order; on platform 0 the order from
                // File.list() is kept.
                Arrays.sort(fileNames);
            }
            // scan through the contents of this folder and perform find operation
            for (int i = 0; (i < fileNames.length) && ! sInterruptFind; i++) {

                // check if filename pattern requested
                File nextFile = new File(nextFolder, fileNames[i]);

                String sname = fileNames[i];
                String sfulln = nextFile.getAbsolutePath();

                // Subfolders are walked before the folder's own files are checked, and their count
                // is carried back through fileCount.
                if (includeSubfolders && nextFile.isDirectory()) {
                    fileCount = findInFiles(searched, sfulln, matchCase, includeSubfolders, fileCount, findFiles);
                }

                // Folders are never grepped. In name-only mode a file over the size limit falls to
                // grepFile, which returns 0 for it, so it is reported nowhere.
                if (!nextFile.isDirectory() && shouldGrepFile(fileNames[i], fileNamePattern, doDoubleMatch)) {
                    if (findFileNameOnly && fileSizeOK(nextFile)) {
                        String rows [] = new String[4];
                        rows[0] = fileNames[i];
                        rows[1] = nextFile.getPath();
                        rows[2] = "";
                        rows[3] = "";
                        findFiles.addToResultsTable(rows);
                        numHits++;
                        nhits++; //  at most 1 match per file is reported;
                    } else {
                        if (grepFile(sfulln) > 0 ) { // grepFile is a separate method, below
                            nhits++;
                        }
                    }
                }
            }
        }

        return nhits + fileCount;
    }

    // grepFile is a separate method that searches the file of interest. Each match
    // found, with its line number and line text, is inserted into the results table.
    //
    int grepFile(String filename) {
        File fileToGrep = new File(filename);

        if (!fileSizeOK(fileToGrep)) {
            return 0;
        }
        String baseName = fileToGrep.getName();
        // Each result row holds the line number then the line text.
        List<String []> results = sGrep.grepFile(fileToGrep);
        int nhits = 0;
        int matchCnt = results.size();

        // One array is reused for every match, so the view must read its contents before
        // addToResultsTable returns.
        String rows [] = new String[4];
        rows[0] = baseName;
        rows[1] = filename;
        for(Object result : results) {
            String[] rawLine = (String[]) result;
            rows[2] = rawLine[0];
            // Long lines are cut to 200 characters for display; the match count is unaffected.
            rows[3] = rawLine[1].length() > 200 ? rawLine[1].substring(0, 200) : rawLine[1];

            findFiles.addToResultsTable(rows);
        }

        numHits += matchCnt;
        nhits += matchCnt;

        // Returns the number of matches, not 1 per file; callers only test whether it is above
        // zero.
        return nhits;
    }

    /**
     * Applies the name pattern first, then the file-type filters. A null pattern means any name
     * passes.
     */
    public boolean shouldGrepFile (String fileName, Pattern fileNamePattern, boolean doDoubleMatch) {
        boolean doGrep = true;

        if (fileNamePattern != null) {
            doGrep = fileNamePattern.matcher(fileName).matches();
            // Check for a special case, file.x when isdir = false needs to search  file.*
            // which will have an interior period.
            if (!doGrep && doDoubleMatch) {
                int dotIndex = fileName.lastIndexOf('.');
                // dotIndex > 0 keeps a name like ".m" from being reduced to an empty base name.
                if (dotIndex > 0) {
                    doGrep = fileNamePattern.matcher(fileName.substring(0, dotIndex)).matches();
                }
            }
        }

        if (doGrep) {
            // do the file type check
            int dotIndex = fileName.lastIndexOf('.');
            // The extension keeps its dot, e.g. "foo.m" gives ".m"; a name with no dot gives "".
            String extension = "";
            if (dotIndex > -1) {
                extension = fileName.substring(dotIndex, fileName.length());
            }
            doGrep = shouldGrepForFileType(extension);
        }
        return doGrep;
    }

    /** The regex of the requested file name, or null when no name is requested. */
    private Pattern fileNamePattern(boolean matchCase) {
        Pattern fileNamePattern = null;
        if ((fileNameRequested != null) && (! fileNameRequested.isEmpty())) {
            // Precompile the most likely pattern usage, 'ignore case'.
            if (! matchCase) {
                fileNamePattern =
                    Pattern.compile(StringUtils.fileNamePatternToRegex(fileNameRequested),
                                    Pattern.CASE_INSENSITIVE);
            } else {
                fileNamePattern =
                    Pattern.compile(StringUtils.fileNamePatternToRegex(fileNameRequested));
            }
        }
        return fileNamePattern;
    }

    private boolean doDoubleMatch() {
        boolean doDoubleMatch = false;
        if ((fileNameRequested != null) && (! fileNameRequested.isEmpty())) {
            // Check for a special case, *.x* when isdir = false needs to search file.x
            // which will have an interior period.
            int starIndex = fileNameRequested.indexOf('*');
            int dotIndex = fileNameRequested.indexOf('.');
            // True for patterns with no dot that are either bare names or start with '*', e.g.
            // "foo" or "*foo"; a file such as foo.m may then also match on its base name.
            doDoubleMatch = ((starIndex == 0) && (dotIndex < 0)) || ((starIndex < 0) && (dotIndex < 0));
        }
        return doDoubleMatch;
    }

    // this is the method called to start the process. It spawns a new thread
    // that runs the above method.
    //
    public static void find(FindFilesView findFilesView,
                            String fileNameRequested,
                            String nameString,
                            String searchStr,
                            String searchIn,
                            boolean findFileNameOnly,
                            String searchType,
                            boolean matchCase,
                            boolean includeSubfolders,
                            boolean fileSizeChecked,
                            int maxFileSize,
                            boolean fileTypeIsEnabled,
                            String fileTypeSelectedItem,
                            boolean excludeFileTypeIsEnabledAndSelected,
                            String excludeFileTypes) {
        // return if a thread is already running
        if (sThreadInProgress) {
            return;
        }

        // reset
        sInterruptFind = false;

        // otherwise set flag to indicate thread is running and then create it
        sThreadInProgress = true;

        sFileTypeSelectedItem = fileTypeSelectedItem;

        sCurrentExclusions = prefStringToArrayList(excludeFileTypes, ";");

        sFileTypeIsEnabled = fileTypeIsEnabled;

        sExcludeFileTypeIsEnabledAndSelected = excludeFileTypeIsEnabledAndSelected;

        // resolve the current editor file before the search thread starts
        // (this is for the search in current editor)
        if (searchIn.equals(sRes.getString("filter.EditorCurrentFile"))
            && sCurrentEditorFile == null) {
            sCurrentEditorFile = MLEditorServices.getEditorApplication().getActiveEditor().getLongName();
        }

        // Taken at launch, so a folder change during the search does not affect it.
        currentMatlabDir = MatlabPath.getCWD();
        // Do not execute if find has been stopped and find button is visible
        if (! sInterruptFind) {
            // A fresh daemon-thread executor per search, so a running search does not keep the JVM
            // alive.
            ExecutorService executor =
                ThreadUtils.newSingleDaemonThreadExecutor("Find Files Controller");
            executor.submit(new FindFilesController(findFilesView, fileNameRequested, nameString, searchStr, searchIn,
                                                    findFileNameOnly, searchType, matchCase, includeSubfolders,
                    fileSizeChecked, maxFileSize, currentMatlabDir));
        }
    }

    // this is the method called to stop the search process.
    //
    public static void stop() {

        // The in-progress flag is cleared by the search thread when it returns, so find() cannot
        // start a new search before then.
        if (sThreadInProgress) {
            sInterruptFind = true;

            // it the sGrep is defined, set it stop too
            // Check for null in case we just utilize the Java part of the dialog
            // and in this case we never initialize the Grep field.
            if (sGrep != null) {
                sGrep.setStop(true);
            }
        }
    }

    /**
     * Turns literal text into a regex that matches it exactly.
     */
    private static String fixFindString(String s) {
        // Backslashes must be doubled first; otherwise the backslashes added by later replacements
        // would be doubled too, e.g. "." would become "\\." instead of "\.".
        s = StringUtils.replaceAllStrings(s, "\\", "\\\\"); // This one should be first
        s = StringUtils.replaceAllStrings(s, ".", "\\.");
        s = StringUtils.replaceAllStrings(s, "?", "\\?");
        s = StringUtils.replaceAllStrings(s, "^", "\\^");
        s = StringUtils.replaceAllStrings(s, "$", "\\$");
        s = StringUtils.replaceAllStrings(s, "+", "\\+");
        s = StringUtils.replaceAllStrings(s, "*", "\\*");
        s = StringUtils.replaceAllStrings(s, "(", "\\(");
        s = StringUtils.replaceAllStrings(s, ")", "\\)");
        s = StringUtils.replaceAllStrings(s, "|", "\\|");
        s = StringUtils.replaceAllStrings(s, "[", "\\[");
        s = StringUtils.replaceAllStrings(s, "]", "\\]");
        s = StringUtils.replaceAllStrings(s, "{", "\\{");
        s = StringUtils.replaceAllStrings(s, "}", "\\}");
        return s;
    }

    private boolean fileSizeOK (File nextFile) {
        if (fileSizeChecked) {
            // maxFileSize is in megabytes, e.g. 5 gives 5 * 1024 * 1024 = 5242880 bytes; files of
            // that size or larger are skipped.
            if (nextFile.length() >= maxFileSize * 1024 * 1024) { // convert fileSizeTextField in megabytes to bytes
                return false;
            }
        }
        return true;
    }

    /**
     * With the file-type filter off every file passes and exclusions are ignored. Exclusions are
     * checked before the selected type list.
     */
    public boolean shouldGrepForFileType(String extension) {
        if (!sFileTypeIsEnabled) {
            return true;
        }

        if (sExcludeFileTypeIsEnabledAndSelected) {
            // Exact, case-sensitive match on the dotted extension, e.g. ".m" is excluded only by
            // the entry ".m".
            if (sCurrentExclusions != null && sCurrentExclusions.contains(extension)) {
                return false;
            }
        }

        return sFileTypeSelectedItem.equals(sRes.getString("filter.AllFiles")) ||
               checkFileTypeListFor(extension);
    }

    /**
     * The selected item is split on commas, semicolons and spaces, and tokens without a dot are
     * skipped. Comparison is on the text after the last dot, so "*.m" and ".m" both match the
     * extension ".m".
     */
    public boolean checkFileTypeListFor(String extension) {
        StringTokenizer tok = new StringTokenizer(sFileTypeSelectedItem, ",; ");
        boolean containsFileType = false;

        while (tok.hasMoreTokens()) {
            String currentToken = tok.nextToken().trim();
            if (!currentToken.contains(".")) {
                continue;
            }
            // trim the extension from the filename

            String fileNameExtension = FilenameUtils.getExtension(extension);

            // normalize the token
            currentToken = FilenameUtils.getExtension(currentToken);

            if (currentToken.equals(fileNameExtension)) {
                containsFileType = true;
                break;
            }
        }
        return containsFileType;
    }

    /**
     * StringTokenizer drops empty tokens, e.g. "a;;b" gives [a, b].
     */
    private static Collection<String> prefStringToArrayList(String fileTypesString, String delim) {
        StringTokenizer stk =
            new StringTokenizer(fileTypesString, delim);
        Collection<String> c = new ArrayList<String>();
        while (stk.hasMoreTokens()) {
            c.add(stk.nextToken());
        }
        return c;
    }

    static boolean isThreadInProgress() {
        return sThreadInProgress;
    }

    public static void setEditorFilename(String editorFile) {
        sCurrentEditorFile = editorFile;
    }

    static EditorApplicationListener createMLEditorApplicationListener(final FindFilesView findFilesView) {
        return new EditorApplicationListener() {
            @Override
            public void editorOpened(Editor editor) {
                findFilesView.adjustEditorLookIns(true);
            }

            @Override
            public void editorClosed(Editor editor) {
                // Checks the remaining editors rather than assuming none, since other editors may
                // still be open.
                boolean haveOpenEditors = !MLEditorServices.getEditorApplication().getOpenEditors().isEmpty();
                findFilesView.adjustEditorLookIns(haveOpenEditors);
            }
        };
    }

    static void addFindFilesEditorApplicationListener(EditorApplicationListener editorApplicationListener) {
        MLEditorServices.getEditorApplication().addEditorApplicationListener(editorApplicationListener);
    }

    static void removeFindFilesEditorApplicationListener(EditorApplicationListener editorApplicationListener) {
        MLEditorServices.getEditorApplication().removeEditorApplicationListener(editorApplicationListener);
    }

    // Sets up the fields needed for a simpler file name search:
    //    fileNameRequested
    //    nameString
    //    dirListSearched
    private void initializeForTestingFileNames(String fName) {
        fileNameRequested = fName;
        nameString = fileNameRequested;
        dirListSearched = new Vector<Object>();
        findFileNameOnly = true;
        numHits = 0;
    }

    public static String getCurrentEditorFile() {
        return sCurrentEditorFile;
    }
}
