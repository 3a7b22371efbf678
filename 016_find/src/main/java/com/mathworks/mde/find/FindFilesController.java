package com.mathworks.mde.find;

import com.mathworks.filesystem_adapter.services.PathPropertiesProvider;
import com.mathworks.fileutils.MatlabPath;
import com.mathworks.find_files_api.FileTypeSpecificOpenToLineActionProvider;
import com.mathworks.find_files_api.HighLightLine;
import com.mathworks.find_files_api.OpenActionProvider;
import com.mathworks.jmi.Matlab;
import com.mathworks.matlab.api.editor.Editor;
import com.mathworks.matlab.api.editor.EditorApplicationListener;
import com.mathworks.matlab.environment.context.Util;
import com.mathworks.mlservices.MLEditorServices;
import com.mathworks.util.Log;
import com.mathworks.util.PlatformInfo;
import com.mathworks.util.StringUtils;
import com.mathworks.util.ThreadUtils;
import com.mathworks.util.osgi.ClasspathOSGiManager;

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
import org.jetbrains.annotations.NotNull;

/**
 * The main Find Files program.
 */
public final class FindFilesController implements Runnable
{


    /**
     * The labels in this bundle double as option keys: run and doFind compare the view's
     * selections against them, so a selection must equal the bundle text exactly.
     */
    public static final ResourceBundle sRes = ResourceBundle
        .getBundle("com.mathworks.findfiles_legacy_resources.resources.RES_FindFiles");
    /**
     * Shared by every search and created on first use; each search recompiles it with its own
     * pattern, so only one search may use it at a time.
     */
    private static Grep sGrep = null;

    /**
     * Set by find before the worker is submitted and cleared when run ends or on an error abort;
     * while it is true, further find calls are ignored.
     */
    private static volatile boolean sThreadInProgress = false;
    private static String sCurrentEditorFile;
    /**
     * Polled between files and folders, so a stop takes effect at the next file or folder
     * boundary.
     */
    private static volatile boolean sInterruptFind = false;
    private static Collection<String> sCurrentExclusions;
    private static String sFileTypeSelectedItem;
    private static Matlab sMatlab = new Matlab();
    private static boolean sFileTypeIsEnabled;
    private static boolean sExcludeFileTypeIsEnabledAndSelected;

    /**
     * Static, so each constructor call replaces the view and folder seen by every instance.
     */
    private static FindFilesView findFiles;
    private static String currentMatlabDir;

    private String fileNameRequested;
    private String nameString;
    private String searchStr;
    private String searchIn;
    private Vector<Object> dirListSearched;
    private boolean findFileNameOnly;
    private String searchType;
    private boolean matchCase;
    private boolean includeSubfolders;
    private int numHits;
    private boolean fileSizeChecked;
    private int maxFileSize;

    /**
     * Only records the view; the search fields stay unset, so this instance must not be run.
     */
    public FindFilesController(final FindFilesView findFiles) {
        FindFilesController.findFiles = findFiles;
    }

    public FindFilesController(final FindFilesView findFiles,
                               final String fileNameRequested,
                               final String nameString,
                               final String searchStr,
                               final String searchIn,
                               final boolean findFileNameOnly,
                               final String searchType,
                               final boolean matchCase,
                               final boolean includeSubfolders,
                               final boolean fileSizeChecked,
                               final int maxFileSize,
                               final String currentMatlabDir) {
        FindFilesController.findFiles = findFiles;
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
        FindFilesController.currentMatlabDir = currentMatlabDir;
    }

    /*
     * The actual function which finds the file.
     */
    public void run() {
        // Turns the Look In choice into an array of folder or file paths, then searches it. Each
        // entry must be a String, since doFind casts it.
        Object[] directories;
        numHits = 0;

        // Figure out what is the directory/directories we're going to search.
        if (searchIn.equals(sRes.getString("filter.CurrentDirectory"))) {
            directories = new Object[1];
            directories[0] =  currentMatlabDir;
        } else if (searchIn.equals(sRes.getString("filter.EntireMATLABPath"))) {
            // Path entries are searched by their display value.
            final List<MatlabPath.PathEntry> pathEntries = MatlabPath.getPathEntries();
            final List<String> pathEntryList = new ArrayList<String>();
            for (final MatlabPath.PathEntry pathEntry : pathEntries) {
                pathEntryList.add(pathEntry.getDisplayValue());
            }
            directories = pathEntryList.toArray(new Object[pathEntryList.size()]);
        } else if (searchIn.equals(sRes.getString("filter.EditorAllOpenFiles"))) {
            // Open editors are searched by long name; any entry that is not a directory is grepped
            // as one file in doFind.
            final List<Editor> editors = MLEditorServices.getEditorApplication().getOpenEditors();
            final String[] openFileNames = new String[editors.size()];
            for (int i = 0; i < editors.size(); i++) {
                openFileNames[i] = editors.get(i).getLongName();
            }
            directories = openFileNames;
        } else if (searchIn.equals(sRes.getString("filter.EditorCurrentFile"))) {
            directories = new Object[1];
            // sCurrentEditorFile must be set here; find fills it from the active editor when it is
            // null.
            final File f = new File(sCurrentEditorFile);
            directories[0] = f.getParent();
            // getParent is null for a bare name such as "untitled.m", so the current folder is
            // searched instead.
            if (directories[0] == null) {
                assert Matlab.isMatlabAvailable() : "MATLAB should be available.";
                directories[0] = currentMatlabDir;
            }
        } else {
            // The typed location is added to the combo box before it is checked, so an invalid
            // entry is still remembered.
            findFiles.addToLookInComboBox(searchIn, false /* not cwd */);
            // Several folders may be given, separated by semicolons: "/a;/b" gives two entries. An
            // empty piece, as in "/a;;/b", is not absolute and aborts the search.
            final String[] pathEntries = searchIn.split(";");
            directories = new Object[pathEntries.length];
            for (int entryIndex = 0; entryIndex < pathEntries.length; entryIndex++) {
                final String pathEntry = pathEntries[entryIndex];
                directories[entryIndex] = pathEntry;
                final Path dirPath = Paths.get(pathEntry);
                final boolean dirExists = Files.isDirectory(dirPath);
                final boolean isAbsolutePath = dirPath.isAbsolute();
                final boolean isMATLABOnline = Util.isMATLABOnline();
                final boolean isAccessibleMATLABOnlinePath = PathPropertiesProvider.isAccessiblePath(dirPath);

                // One missing, relative or, in MATLAB Online, inaccessible entry aborts the whole
                // search before anything is read.
                if (!dirExists || !isAbsolutePath || ( isMATLABOnline && !isAccessibleMATLABOnlinePath)) {
                    String error =
                        MessageFormat.format(sRes.getString("error.DoesNotExist"), pathEntry);
                    abortFindDueToError(error);
                    return;
                }
            }
        }

        // An empty Look In list, such as a path with no entries, ends here with an error instead
        // of an empty result.
        if (directories.length == 0) {
            abortFindDueToError(sRes.getString("error.NothingToSearch"));
            return;
        }

        findFiles.beginFind();
        doFind(directories);

        findFiles.setMouseCursorToDefault();
        findFiles.replaceStopButtonWithFindButton();

        // doFind returns early on interrupt without setting a results label, so the cancel message
        // is set here.
        if (sInterruptFind) {
            findFiles.setSearchLabel(sRes.getString("msg.FindCancelledByUser"));
        }
        findFiles.finishFind();
        sThreadInProgress = false;
    }

    // Currently responsible for setting the label to the error and doing
    // the same as level work done when we finish successfully.
    private void abortFindDueToError(final String error) {
        // Does the same cleanup as the end of run, without beginFind having been called. Clearing
        // sThreadInProgress lets the next find start.
        findFiles.showError(error);
        findFiles.setMouseCursorToDefault();
        findFiles.replaceStopButtonWithFindButton();
        findFiles.finishFind();
        sThreadInProgress = false;
    }

    // The actual action of doing the find. Construct strings showing how
    // many hits found, and then find within each of the directories
    // listed in the array passed in.
    void doFind(final Object[] selectedObjects) {
        // The list is reused between searches of the same instance and emptied first.
        if (dirListSearched == null) {
            dirListSearched = new Vector<Object>();
        } else {
            dirListSearched.removeAllElements();
        }

        // determine if we are looking for words instead of strings.
        final boolean wholeWord = searchType.equals(sRes.getString("searchType.MatchWholeWord"));

        // The search text is matched literally. Its regex characters are escaped before the
        // optional \b anchors are added, so the anchors stay active.
        String findString = fixFindString(searchStr);
        if (null == sGrep) {
            sGrep = new Grep();
        }
        if (wholeWord) {
            findString = "\\b" + findString + "\\b";
        }

        sGrep.compile(findString, !matchCase);

        final Set<File> touchedFolders = new HashSet<File>();
        int numFilesWithHits = 0;
        // One array is refilled for each top-level file-name hit and for the no-results row.
        final String[] matchingText = new String[4];

        // for all top level objects (directories or files)
        for (int i = 0; (i < selectedObjects.length) && !sInterruptFind; i++) {
            final String name = (String)selectedObjects[i];
            final File file = new File(name);

            // Folders are searched through findInFiles with a fresh count of 0, which is added to
            // the total; anything else is treated as one file.
            if (file.isDirectory()) {
                numFilesWithHits += findInFiles(touchedFolders, name, matchCase,
                                                includeSubfolders, 0, findFiles);
            } else {
                dirListSearched.addElement(selectedObjects[i]);
                int newHits = 0;
                if (findFileNameOnly) {
                    final String fileName = file.getName();
                    final String thePath = file.getAbsolutePath();
                    // In file-name-only mode a top-level file counts as a hit when its name
                    // matches the requested name, as for files found in folders.
                    if (shouldGrepFile(fileName, fileNamePattern(matchCase), allowStrippedNameMatch())) {
                        matchingText[0] = fileName;
                        matchingText[1] = thePath;
                        matchingText[2] = "";
                        matchingText[3] = "";
                        findFiles.addToResultsTable(matchingText);
                        numHits++;
                        newHits++;
                    }
                } else {
                    newHits = grepFile(name);
                }
                // Overwrites the caller's array entry with the short name; dirListSearched already
                // holds the full entry.
                selectedObjects[i] = file.getName();
                if (newHits > 0) {
                    numFilesWithHits++;
                }

                if (sInterruptFind) {
                    return;
                }
            }

            if (sInterruptFind) {
                return;
            }
        } // of for all top level objects (directories or files)

        // An interrupted search leaves the results label untouched.
        if (sInterruptFind) {
            return;
        }

        String matchCaseString = "";
        if (matchCase) {
            matchCaseString = " " + sRes.getString("option.Matchcase");
        }

        String wholeWordString = "";
        if (wholeWord) {
            wholeWordString = " " + sRes.getString("option.Wholeword");
        }

        String subDirectories = "";
        if (includeSubfolders) {
            subDirectories = " " + sRes.getString("label.IncludingSubdirectories");
        }

        // With no hits, a single placeholder row shows the no-results text in the first two
        // columns.
        if (numFilesWithHits == 0) {
            final String noResults = sRes.getString("msg.NoResults");
            matchingText[0] = noResults;
            matchingText[1] = noResults;
            matchingText[2] = "";
            matchingText[3] = "";
            findFiles.addToResultsTable(matchingText);
        }
        String labelText;
        if ((nameString != null) && !nameString.isEmpty()) {
            final Object[] args = {Integer.toString(numHits), searchStr, nameString,
                                      Integer.toString(numFilesWithHits)};
            final String msgString = sRes.getString("msg.XmatchesofYAndVinZfiles");
            labelText = MessageFormat.format(msgString, args) + subDirectories +
                matchCaseString + wholeWordString;
        } else {
            Object[] args = {Integer.toString(numHits), searchStr, Integer.toString(
                numFilesWithHits)};
            final String msgString = sRes.getString("msg.XmatchesofYinZfiles");
            labelText = MessageFormat.format(msgString, args) + subDirectories +
                matchCaseString + wholeWordString;
        }
        // In file-name-only mode this label replaces the one built above.
        if (findFileNameOnly) {
            String msgString = sRes.getString("msg.FoundXFilesNamed");
            Object[] args2 = {Integer.toString(numHits), nameString};
            labelText = MessageFormat.format(msgString, args2) + subDirectories +
                matchCaseString + wholeWordString;
        }
        if (dirListSearched != null) {
            findFiles.setResultsLabel(labelText, dirListSearched);
        }
    }

    /*
     * This method does the actual finding, looking through all the files in
     * dirName. It looks in subdirectories if there are any and
     * includeSubfolders is true.
     */
    public int findInFiles(final Set<File> touchedFolders, final String dirName,
                           final boolean matchCase, final boolean searchSubFolders,
                           int numFilesWithHits, final FindFilesView findFiles) {

        // Searches one folder and, when searchSubFolders is set, its subfolders depth-first.
        // numFilesWithHits is the running count; it is passed on and returned with this folder's
        // hits added. Returns the count passed in for a folder already visited, and 0 for one that
        // is not a directory.
        final File theDir = new File(dirName);

        // Don't continue if this directory has already been done.
        File canonical;
        try {
            // The canonical form makes one folder reached through different spellings or links
            // count once; if it cannot be resolved, the path as given is used.
            canonical = theDir.getCanonicalFile();
        } catch (final IOException iox) {
            canonical = theDir;
        }
        // touchedFolders spans all top-level entries of one search, so a folder is searched at
        // most once, even when listed twice or also reached as a subfolder.
        if (!(touchedFolders.add(canonical))) {
            return numFilesWithHits;
        }

        // Searching for directory '{0}'
        final Object[] msgArgs = {dirName};
        final String searchingMsg = MessageFormat.format(sRes.getString("msg.SearchingString"),msgArgs);
        findFiles.setSearchLabel(searchingMsg);

        // Added before the existence check, so the searched list also names folders that turned
        // out not to exist.
        dirListSearched.addElement(dirName);

        if (theDir.exists() && theDir.isDirectory()) {
            final String[] files = theDir.list();
            //
            // Build the regex pattern to check file names against.
            //
            final Pattern pattern = fileNamePattern(matchCase);
            final boolean allowStrippedNameMatch = allowStrippedNameMatch();

            // found list of files.
            if (files != null) {
                if (PlatformInfo.getPlatform() != 0) {
                    // Sort file names on non-Windows systems.
                    Arrays.sort(files);
                }
                // Checked for every entry, so a stop also ends a deep recursion at the next entry.
                for (int i = 0; (i < files.length) && !sInterruptFind; i++) {
                    final File listFile = new File(dirName, files[i]);
                    final String nameOfFile = files[i];
                    final String fullName = listFile.getAbsolutePath();

                    // look in all sub-directories if we have to.
                    if (searchSubFolders && listFile.isDirectory()) {
                        // Subfolders are recursed into first and never grepped themselves, since
                        // the check below excludes directories.
                        numFilesWithHits = findInFiles(touchedFolders, fullName,
                                                       matchCase, searchSubFolders,
                                                       numFilesWithHits, findFiles);
                    }
                    //
                    // Check that in listFile is not a folder and the that the
                    // name matches the regex when searching by filename.
                    //
                    if (!listFile.isDirectory() && (shouldGrepFile(nameOfFile, pattern, allowStrippedNameMatch))) {
                        // In file-name-only mode, a file over the size limit falls through to
                        // grepFile, which returns 0 for it, so it is neither listed nor counted.
                        if (findFileNameOnly && fileSizeOK(listFile)) {
                            final String[] matchingText = new String[4];
                            matchingText[0] = nameOfFile;
                            matchingText[1] = listFile.getPath();
                            // for hits with find by filename,
                            // column 2 and 3 are filled with "".
                            // In the renderer we see if these columns contain ""'s.
                            // This doesn't apply to a "no results" search.
                            matchingText[2] = "";
                            matchingText[3] = "";
                            findFiles.addToResultsTable(matchingText);
                            this.numHits++;
                            numFilesWithHits++;
                        } else {
                            // This local count shadows the field; grepFile has already added to
                            // the field.
                            final int numHits = grepFile(fullName);
                            if (numHits > 0) {
                                numFilesWithHits++;
                            }
                        }

                    } // done with individual file
                } // for all files in starting folder
            }
            return numFilesWithHits;
        }
        return 0;
    }

    /**
     * Greps one file and adds one row per match. Returns the number of matches, which is also
     * added to the instance total; a file over the size limit returns 0 unread.
     */
    int grepFile(final String fullName) {
        final File theFile = new File(fullName);
        if (!fileSizeOK(theFile)) {
            return 0;
        }
        final String fileName = theFile.getName();
        final List<?> matches = sGrep.grepFile(theFile);
        int numHits = 0;
        final int len = matches.size();

        final String[] matchingText = new String[4];
        matchingText[0] = fileName;
        matchingText[1] = fullName;
        for (final Object match : matches) {
            // Each match is a String array whose first two elements fill the last two columns.
            final String[] result = (String[]) match;
            matchingText[2] = result[0];
            // Text is cut to 200 characters: a 350-character line shows its first 200.
            matchingText[3] = (result[1].length() > 200) ? result[1].substring(0, 200) : result[1];
            findFiles.addToResultsTable(matchingText);
        }
        this.numHits += len;
        numHits += len;
        return numHits;
    }

    /**
     * A name passes when it matches the pattern, or when allowed, matches with its extension
     * removed, and its extension passes the file-type filter. A null pattern sends every name to
     * the type check.
     */
    public boolean shouldGrepFile(final String filename, final Pattern pattern, final boolean allowStrippedNameMatch) {
        boolean shouldGrep = true;
        if (pattern != null) {
            shouldGrep = pattern.matcher(filename).matches();
            //
            // Check against stripped filename, ie remove extension and match
            // against that. The extension is everything from the last dot to
            // the end of the filename.
            //

            if (!shouldGrep && allowStrippedNameMatch) {
                final int index = filename.lastIndexOf('.');
                // index > 0 keeps a name whose only dot comes first, such as ".m", from being
                // stripped to an empty name.
                if (index > 0) {
                    final String filenameWithoutExt = filename.substring(0, index);
                    shouldGrep = pattern.matcher(filenameWithoutExt).matches();
                }
            }

        }
        // Check for disabled file types.
        if (shouldGrep) {
            // The extension keeps its dot: "a.tar.gz" gives ".gz", and a name without a dot gives
            // "".
            final int ind = filename.lastIndexOf('.');
            String ext = "";
            if (ind > -1) {
                ext = filename.substring(ind, filename.length());
            }
            shouldGrep = shouldGrepForFileType(ext);
        }

        return shouldGrep;
    }


    /** The regex of the requested file name, or null when no name is requested. */
    private Pattern fileNamePattern(final boolean matchCase) {
        Pattern pattern = null;
        if ((fileNameRequested != null) && !fileNameRequested.isEmpty()) {
            if (!matchCase) {
                pattern =
                        Pattern.compile(StringUtils.fileNamePatternToRegex(fileNameRequested),Pattern.CASE_INSENSITIVE);
            } else {
                pattern =
                        Pattern.compile(StringUtils.fileNamePatternToRegex(fileNameRequested));
            }
        }
        return pattern;
    }

    private boolean allowStrippedNameMatch() {
        boolean allowStrippedNameMatch = false;
        if ((fileNameRequested != null) && !fileNameRequested.isEmpty()) {
            // Stripped-name matching is allowed only when the pattern has no dot and either no
            // star or a leading star. For "foo", the name "foo.m" is also tried as "foo";
            // "foo.m" and "fo*o" are matched only against full names.
            final int starIndex = fileNameRequested.indexOf('*');
            final int dotIndex = fileNameRequested.indexOf('.');
            allowStrippedNameMatch = ((starIndex == 0) && (dotIndex < 0)) ||
                                     ((starIndex < 0) && (dotIndex < 0));
        }
        return allowStrippedNameMatch;
    }

    /**
     * Static method to start the finding a file. It does this by spawning
     * another thread to handle it. It ensures that only one thread is running
     * at a time.
     */
    public static void find(final FindFilesView findFiles,
                            final String fileNameRequested,
                            final String nameString,
                            final String searchStr,
                            final String searchIn,
                            final boolean findFileNameOnly,
                            final String searchType,
                            final boolean matchCase,
                            final boolean includeSubfolders,
                            final boolean fileSizeChecked,
                            final int maxFileSize,
                            final boolean fileTypeIsEnabled,
                            final String fileTypeSelectedItem,
                            final boolean excludeFileTypeIsEnabledAndSelected,
                            final String currentExclusionsString) {
        // Calls made while a search runs are dropped, not queued.
        if (sThreadInProgress) {
            // just return, we are already busy
            return;
        } else {
            sThreadInProgress = true;
        }
        sInterruptFind = false; // forget previous interruption if any

        // The filter settings are static and read by the worker through shouldGrepForFileType, so
        // they must be set before it is submitted.
        sFileTypeSelectedItem = fileTypeSelectedItem;
        sCurrentExclusions = prefStringToArrayList(currentExclusionsString, ";");
        sFileTypeIsEnabled = fileTypeIsEnabled;
        sExcludeFileTypeIsEnabledAndSelected = excludeFileTypeIsEnabledAndSelected;

        // Read from the active editor only when no name was set through setEditorFilename; run
        // needs it for the current-file choice.
        if ((searchIn.equals(sRes.getString("filter.EditorCurrentFile"))) &&
            (sCurrentEditorFile == null)) {
            sCurrentEditorFile =
                    MLEditorServices.getEditorApplication().getActiveEditor().getLongName();
        }
        // Get the cwd of the main matlab thread, not the cwd of the Swing thread
        currentMatlabDir = MatlabPath.getCWD();
        if (!sInterruptFind) {
            // A new executor is made per search; only sThreadInProgress keeps searches to one at a
            // time.
            final ExecutorService executorService =
                ThreadUtils.newSingleDaemonThreadExecutor(
                    "Find Files Controller");
            executorService.submit(new FindFilesController(findFiles,
                fileNameRequested, nameString, searchStr, searchIn,
                findFileNameOnly, searchType, matchCase, includeSubfolders,
                fileSizeChecked, maxFileSize, currentMatlabDir));
        }
    }

    /**
     * Static method to stop any find in progress.
     */
    public static void stop() {
        // sThreadInProgress stays set until the worker ends, so a find made while the old worker
        // is still finishing its current file is ignored.
        if (sThreadInProgress) {
            sInterruptFind = true;
            if (sGrep != null) {
                Grep.setStop(true);
            }
        }
    }

    // add a backslash before every character in the findString
    // of any character that's a special regular expression character
    // this way we can search for strings in a regular expression format
    private static String fixFindString(final String findString) {
        // Backslashes are escaped first; escaping them later would double the backslashes added
        // for the other characters. "a.b(1)" becomes "a\.b\(1\)".
        String newFindString = StringUtils.replaceAllStrings(findString, "\\",
                                                             "\\\\");
        newFindString = StringUtils.replaceAllStrings(newFindString, ".", "\\.");
        newFindString = StringUtils.replaceAllStrings(newFindString, "?", "\\?");
        newFindString = StringUtils.replaceAllStrings(newFindString, "^", "\\^");
        newFindString = StringUtils.replaceAllStrings(newFindString, "$", "\\$");
        newFindString = StringUtils.replaceAllStrings(newFindString, "+", "\\+");
        newFindString = StringUtils.replaceAllStrings(newFindString, "*", "\\*");
        newFindString = StringUtils.replaceAllStrings(newFindString, "(", "\\(");
        newFindString = StringUtils.replaceAllStrings(newFindString, ")", "\\)");
        newFindString = StringUtils.replaceAllStrings(newFindString, "|", "\\|");
        newFindString = StringUtils.replaceAllStrings(newFindString, "[", "\\[");
        newFindString = StringUtils.replaceAllStrings(newFindString, "]", "\\]");
        newFindString = StringUtils.replaceAllStrings(newFindString, "{", "\\{");
        newFindString = StringUtils.replaceAllStrings(newFindString, "}", "\\}");
        return newFindString;
    }

    public static void openToLine(final Path fileName, Integer lineNumber) {
        HighLightLine highlightLine;
        // Without a line number, the file opens at line 1 with no highlight.
        if (lineNumber == null) {
            lineNumber = 1;
            highlightLine = HighLightLine.DO_NOT_HIGHLIGHT_LINE_IN_EDITOR;
        } else {
            highlightLine = HighLightLine.HIGHLIGHT_LINE_IN_EDITOR;
        }

        try {
            OpenActionProvider openActionProvider =
                getFileTypeSpecificOpenToLineActionProvider(fileName);
            openActionProvider.openToLine(lineNumber, highlightLine, fileName);
        } catch (IllegalStateException e) {
            // An IllegalStateException, such as when more than one provider claims the file, is
            // logged and the file is not opened.
            Log.logException(e);
        }
    }

    @NotNull
    private static OpenActionProvider getFileTypeSpecificOpenToLineActionProvider(Path file) throws IllegalStateException {
        // At most one provider may apply to a file. None gives the default provider, and two or
        // more throw. Each applying provider must also implement OpenActionProvider for the cast
        // below.
        Collection<FileTypeSpecificOpenToLineActionProvider> openActionProviders = ClasspathOSGiManager.getInstance()
            .getImplementors(FileTypeSpecificOpenToLineActionProvider.class);
        OpenActionProvider o = null;
        for (FileTypeSpecificOpenToLineActionProvider p : openActionProviders) {
            if (p.appliesTo(file)) {
                if (o != null) {
                    throw new IllegalStateException("More than one concrete implementations are found");
                }
                o = (OpenActionProvider) p;
            }
        }

        if (o == null) {
            o = new DefaultOpenActionProvider();
        }

        return o;
    }

    // Searching for files larger than this is unproductive because it
    // may point to files that have no text in it like .spl, .mdl, .mat, etc.
    private boolean fileSizeOK(final File file) {
        // maxFileSize is in megabytes: 5 allows files under 5 * 1024 * 1024 = 5,242,880 bytes. The
        // product uses int arithmetic, so it holds only for values up to 2047.
        return// If you didn't want to check
            (!fileSizeChecked) ||
            // size of file is less than max.
            (file.length() < (this.maxFileSize * 1024 * 1024));
    }

    public boolean shouldGrepForFileType(final String extension) {
        // With the file-type filter off, every extension passes and exclusions are ignored.
        if (!sFileTypeIsEnabled) {
            return true;
        }
        // Exclusions are checked first and override the selected types. They are compared as
        // written, dot included, such as ".mat".
        if (sExcludeFileTypeIsEnabledAndSelected && (sCurrentExclusions != null)) {
            if (sCurrentExclusions.contains(extension)) {
                return false;
            }
        }
        return sFileTypeSelectedItem.equals(sRes.getString("filter.AllFiles")) ||
            checkFileTypeListFor(extension);
    }

    public boolean checkFileTypeListFor(
                                        final String extensionForFileInFolder) {
        // We check for commas and semicolons if the user used either
        // one to separate the file types.
        // Use spaces, commas, or semicolons inbetween file extensions.
        final String fileTypeSeparators = ",; ";
        // Tokens are split on commas, semicolons and spaces: "*.m, *.txt" gives "*.m" and "*.txt".
        // Tokens without a dot are skipped.
        final StringTokenizer extensionList = new StringTokenizer(
            sFileTypeSelectedItem, fileTypeSeparators);
        boolean isExtensionInList = false;
        while (extensionList.hasMoreTokens()) {
            final String selectedExtension = extensionList.nextToken().trim();
            if (!selectedExtension.contains(".")) {
                // Need a period in order for the user to search for files.
                continue;
            }
            final String extensionForFileInFolderWithoutDot =
                FilenameUtils.getExtension(
                extensionForFileInFolder);
            final String selectedExtensionWithoutDot =
                FilenameUtils.getExtension(
                selectedExtension);
            // Only the part after the last dot is compared, case-sensitively, so "*.tar.gz"
            // matches any ".gz" file. A token ending in a dot, such as "*.", matches files with no
            // extension.
            if (selectedExtensionWithoutDot.equals(
                extensionForFileInFolderWithoutDot)) {
                isExtensionInList = true;
                break;
            }
        }
        return isExtensionInList;
    }

    // Utility method to get preferences string into collection
    private static Collection<String> prefStringToArrayList(
            final String pref, final String token) {
        // Empty pieces are dropped: ".mat;;.p;" gives ".mat" and ".p". pref must not be null.
        final StringTokenizer t = new StringTokenizer(pref, token);
        final ArrayList<String> res = new ArrayList<String>();
        while (t.hasMoreTokens()) {
            res.add(t.nextToken());
        }
        return res;
    }

    static boolean isThreadInProgress() {
        return sThreadInProgress;
    }

    public static void setEditorFilename(final String name) {
        sCurrentEditorFile = name;
    }

    static EditorApplicationListener createMLEditorApplicationListener(final FindFilesView findFilesView) {
        return new EditorApplicationListener() {
            public void editorOpened(final Editor editor) {
                findFilesView.adjustEditorLookIns(true);
            }

            // Passes whether any editor is still open after this one closed.
            public void editorClosed(final Editor editor) {
                boolean atLeastOneEditorIsOpen = !MLEditorServices.getEditorApplication().getOpenEditors().isEmpty();
                findFilesView.adjustEditorLookIns(atLeastOneEditorIsOpen);
            }
        };
    }

    static void addFindFilesEditorApplicationListener(final EditorApplicationListener editorApplicationListener) {
        MLEditorServices.getEditorApplication().addEditorApplicationListener(editorApplicationListener);
    }

    static void removeFindFilesEditorApplicationListener(final EditorApplicationListener editorApplicationListener) {
        MLEditorServices.getEditorApplication().removeEditorApplicationListener(editorApplicationListener);
    }

    private void initializeForTestingFileNames(final String fileNameToSearchFor) {
        fileNameRequested = fileNameToSearchFor;
        nameString = fileNameToSearchFor;
        dirListSearched = new Vector<Object>();
        findFileNameOnly = true;
        numHits = 0;
    }

    public static String getCurrentEditorFile() {
        return sCurrentEditorFile;
    }
}
