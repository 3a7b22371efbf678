/*
 * Holds the Find Files preferences in static fields. Each field is loaded from Prefs under a key
 * prefixed with FINDFILES when the class is first used, and every setter writes through so the
 * cached field and the stored value change together. Getters return the cached copy without going
 * back to Prefs; the Look In list is the exception and is read and written directly each time. The
 * class also builds the tab-separated list of file-type filters offered for a search and the
 * default list of extensions to exclude.
 */
package com.mathworks.mde.find;

import com.mathworks.mlwidgets.dialog.filters.MatlabProductFileExtensionFilter;
import com.mathworks.mwswing.FileExtensionFilterUtils;
import com.mathworks.services.Prefs;
import com.mathworks.services.mlapp.MlappFeatureUtils;
import com.mathworks.util.PlatformInfo;

import java.awt.Rectangle;
import java.util.ResourceBundle;

/**
 FindFilesPrefs defines and accesses Find Files preferences.
 **/
@SuppressWarnings("PMD.TooManyMethods")
public class FindFilesPrefs
{

    // Prefs Group Name
    public static final String FINDFILES = "FindFiles";
    // Prefs Names:
        private static final String EXFILTER_STATE = "ExclusionFilterState";
        private static final String EXCLUDED_EXT = "ExclusionFilter";
        private static final String EXCLUDED_EXT_SEL = "ExclusionFilterSelections";
        private static final String FILESIZE_STATE = "FileSizeFilterState";
        private static final String FILE_SIZE_MAX = "MaxFileSizeSearched";
        private static final String SEARCHTYPE = "SearchType";
        public static final String LOOKINS_2 = "LookinList2";
        private static final String SUBDIR_STATE = "IncludeSubdirs";
        private static final String MATCH_CASE_STATE = "MatchCaseState";
        private static final String SHOW_FULL_PATH_STATE = "ShowFullPathState";
        private static final String COLUMN_SIZES = "ColumnSizes";
        private static final String WINDOW_SIZE = "WindowSize";
        private static final String WINDOW_LOC = "WindowLocation";

    // Multiple text item preferences are delimited:
        public static final String PREF_STRING_DIVIDER = "\t";

    // Search types.
        private static final int CONTAINS_TEXT = 0;

    // Prefs values (initialized with defaults):
        private static Rectangle sWindowSize;
        /**
         * These initial values are overwritten in the static block below by the stored preference
         * or that block's own fallback, so the default that takes effect is the one passed to
         * Prefs there.
         */
        private static Rectangle sWindowLoc;
        private static boolean sExclusionState = true;
        private static String sExclusionFilter = "";
        private static String sExclusionSelections ="";
        private static boolean sFileSizeState = false;
        private static int sMaxFileSize = 500;
        private static int sSearchType = CONTAINS_TEXT;
        private static boolean sSearchSubdirs = false;
        private static boolean sMatchCase = false;
        private static boolean sShowFullPath = false;
        /**
         * Column widths are kept as semicolon-separated text, and getFirstColumnSize parses only
         * the part before the first ';'.
         */
        private static String sColumnSize = "-1; -1; -1";
    // Filters:
        static ResourceBundle sRes = ResourceBundle.getBundle("com.mathworks.findfiles_legacy_resources.resources.RES_FindFiles");
        /**
         * Extensions are separated by ';'. This list is the load-time fallback for both the
         * exclusion filter and its selections, and getDefaultFilterList may extend it on the Mac.
         */
        private static String sDefaultFilterList = ".exe;.dll;.mat;.so;.pdf;.pub;.p;.avi;.csf;.bi;.mex;.ppt;.sl;.dylib;.gif;.jpeg;.jpg;.zip;.jar;.tar;.gz";
        static int sMaxFileSizeDefault = 500;


    // Static initializer -----------------------------------------------

    static
    {
        // No fallback is passed here, and getWindowSize reports a zero-width value as null.
        sWindowSize = Prefs.getRectanglePref(FINDFILES + WINDOW_SIZE);

        // new Rectangle(300, 300) sets width and height to 300 at x = y = 0, and it is used only
        // when no location has been stored.
        sWindowLoc = Prefs.getRectanglePref(FINDFILES + WINDOW_LOC, new Rectangle(300, 300));

        sExclusionState = Prefs.getBooleanPref(FINDFILES + EXFILTER_STATE, true);

        // Both the filter and the selections fall back to the same list, read before
        // getDefaultFilterList has had any chance to add the Mac-only entry.
        sExclusionFilter = Prefs.getStringPref(FINDFILES + EXCLUDED_EXT, sDefaultFilterList);

        sExclusionSelections = Prefs.getStringPref(FINDFILES + EXCLUDED_EXT_SEL, sDefaultFilterList);

        sFileSizeState = Prefs.getBooleanPref(FINDFILES + FILESIZE_STATE, true);

        sMaxFileSize = Prefs.getIntegerPref(FINDFILES + FILE_SIZE_MAX, 500);

        sSearchType = Prefs.getIntegerPref(FINDFILES + SEARCHTYPE, CONTAINS_TEXT);

        sSearchSubdirs = Prefs.getBooleanPref(FINDFILES + SUBDIR_STATE, false);

        sMatchCase = Prefs.getBooleanPref(FINDFILES + MATCH_CASE_STATE, false);

        sShowFullPath = Prefs.getBooleanPref(FINDFILES + SHOW_FULL_PATH_STATE, false);

        sColumnSize = Prefs.getStringPref(FINDFILES + COLUMN_SIZES, "-1; -1; -1");
    }

    /**
     * Puts a space before the first pattern and ", " before each later one. For example, patterns
     * "*.m" and "*.mlx" give " *.m, *.mlx", and a filter with no patterns gives "".
     */
    private static String concatenateExtensions(com.mathworks.mwswing.FileExtensionFilter filter)
    {
        final StringBuilder buffer = new StringBuilder();
        for (final String pattern : filter.getPatterns()) {
            buffer.append(buffer.length() == 0 ? " " : ", ");
            buffer.append(pattern);
        }
        return buffer.toString();
    }

    // Window location/size -----------------------------------------------

    public static Rectangle getWindowSize() 
    {
        // A zero width yields null. Otherwise the cached Rectangle itself is returned, so a caller
        // that mutates it changes the cached value until the next set.
        return (sWindowSize.width == 0) ? null : sWindowSize;
    }

    /**
     * Like every setter here, this updates the cached field first and then stores the same value
     * in Prefs, so later getters see it without rereading.
     */
    static void setWindowSize(Rectangle winSize)
    {
        sWindowSize = winSize;
        Prefs.setRectanglePref(FINDFILES + WINDOW_SIZE, winSize);
    }

    public static Rectangle getWindowLoc() 
    {
        return sWindowLoc;
    }

    static void setWindowLoc(Rectangle winLoc)
    {
        sWindowLoc = winLoc;
        Prefs.setRectanglePref(FINDFILES + WINDOW_LOC, winLoc);
    }
    
    // Retrieve/Set Preferences -----------------------------------------------

    public static boolean isExclusionState()
    {
        return sExclusionState;
    }

    static void setExclusionState(boolean exclusionState)
    {
        sExclusionState = exclusionState;
        Prefs.setBooleanPref(FINDFILES + EXFILTER_STATE, exclusionState);
    }

    public static String getExclusionFilter()
    {
        return sExclusionFilter;
    }

    static void setExclusionFilter(String exclusionFilter)
    {
        sExclusionFilter = exclusionFilter;
        Prefs.setStringPref(FINDFILES + EXCLUDED_EXT, exclusionFilter);
    }

    public static String getExclusionSelections()
    {
        return sExclusionSelections;
    }

    static void setExclusionSelections(String exclusionSelections)
    {
        sExclusionSelections = exclusionSelections;
        Prefs.setStringPref(FINDFILES + EXCLUDED_EXT_SEL, exclusionSelections);
    }

    public static boolean isFileSizeState()
    {
        return sFileSizeState;
    }

    static void setFileSizeState(boolean fileSizeState)
    {
        sFileSizeState = fileSizeState;
        Prefs.setBooleanPref(FINDFILES + FILESIZE_STATE, fileSizeState);
    }

    public static int getMaxFileSize()
    {
        return sMaxFileSize;
    }

    static void setMaxFileSize(int maxFileSize)
    {
        sMaxFileSize = maxFileSize;
        Prefs.setIntegerPref(FINDFILES + FILE_SIZE_MAX, maxFileSize);
    }

    public static int getSearchType()
    {
        return sSearchType;
    }

    static void setSearchType(int searchType)
    {
        sSearchType = searchType;
        Prefs.setIntegerPref(FINDFILES + SEARCHTYPE, searchType);
    }

    /**
     * Returns tab-separated entries in a fixed order: the localized "all files" label, core
     * product extensions, code file extensions, the optional app extensions, MAT-file extensions,
     * and " *.txt". Each extension entry starts with a space, as produced by
     * concatenateExtensions.
     */
    public static String getFilters()
    {
        String mlappFilter = "";
        if (MlappFeatureUtils.isMlappEnabled()){
            // The app segment carries its own trailing divider, so when the feature is off no
            // empty entry appears between the code and MAT entries.
            mlappFilter =  concatenateExtensions(MatlabProductFileExtensionFilter.getMlappFileFilter()) + PREF_STRING_DIVIDER;
        }
        return sRes.getString("filter.AllFiles") + PREF_STRING_DIVIDER +
            concatenateExtensions(FileExtensionFilterUtils.getCoreMatlabProductFilter()) + PREF_STRING_DIVIDER +
            concatenateExtensions(MatlabProductFileExtensionFilter.getMatlabCodeFileFilter()) + PREF_STRING_DIVIDER +
            mlappFilter +
            concatenateExtensions(MatlabProductFileExtensionFilter.getMatFileFilter()) + PREF_STRING_DIVIDER +
           " *.txt";
    }

    public static boolean isSearchSubdirs()
    {
        return sSearchSubdirs;
    }

    static void setSearchSubdirs(boolean searchSubdirs)
    {
        sSearchSubdirs = searchSubdirs;
        Prefs.setBooleanPref(FINDFILES + SUBDIR_STATE, searchSubdirs);
    }

    public static boolean isMatchCase()
    {
        return sMatchCase;
    }

    static void setMatchCase(boolean matchCase)
    {
        sMatchCase = matchCase;
        Prefs.setBooleanPref(FINDFILES + MATCH_CASE_STATE, matchCase);
    }

    public static boolean isShowFullPath()
    {
        return sShowFullPath;
    }

    static void setShowFullPath(boolean showFullPath)
    {
        sShowFullPath = showFullPath;
        Prefs.setBooleanPref(FINDFILES + SHOW_FULL_PATH_STATE, showFullPath);
    }

    public static String getColumnSize()
    {
        return sColumnSize;
    }

    public static int getFirstColumnSize()
    {
        // The text before the first ';' must parse as an integer. The default "-1; -1; -1" gives
        // -1 and "120; 80; 200" gives 120.
        return Integer.parseInt(sColumnSize.substring(0, sColumnSize.indexOf(';')));
    }

    public static void setColumnSize(String columnSize)
    {
        sColumnSize = columnSize;
        Prefs.setStringPref(FINDFILES + COLUMN_SIZES, columnSize);
    }

    public static String getDefaultFilterList()
    {
        // The contains check keeps repeated calls from appending again, so the list ends in
        // ";.gz;.aps;" at most once. This changes the shared static list for later callers.
        if (PlatformInfo.isMacintosh() && !sDefaultFilterList.contains(".aps;"))
        {
            // Dynamically add the Mac-only extension
            sDefaultFilterList = sDefaultFilterList.concat(";.aps;");
        }

        return sDefaultFilterList;
    }

    // Last user 'Look In' location
    public static String getUserLookins()
    {
        // Not cached: each call reads Prefs, and an empty string is returned when nothing has been
        // stored.
        return Prefs.getStringPref(FINDFILES + LOOKINS_2, "");
    }

    static void setUserLookins(String userLookins)
    {
        Prefs.setStringPref(FINDFILES + LOOKINS_2, userLookins);
    }
}
