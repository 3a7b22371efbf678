/*
 * Caches five file browser display and refresh flags in static fields, each read once from the
 * Prefs store when the class loads. Missing values default to true, except the comment block flag,
 * which defaults to false. Each setter updates the cached field and then writes through to the
 * store under the same key used for loading. The getters return only the cached fields, so a value
 * changed in the store by other code after loading is not seen here.
 */
package com.mathworks.mde.filebrowser;

import com.mathworks.services.Prefs;

public class CurrentDirectoryPrefs
{
    /**
     * Suffix joined with "FileBrowser" to form the auto-refresh key, both when loading it and in
     * setAutofresh, so the two keys always match.
     */
    private static String AUTO_REFRESH = "AutoRefresh";

    private static boolean sShowLastModified = Prefs.getBooleanPref("FileBrowserShowLastModifiedDates", true); //$NON-NLS-1$
    private static boolean sShowDescriptions = Prefs.getBooleanPref("FileBrowserShowDescriptions", true); //$NON-NLS-1$
    private static boolean sShowCommentBlock = Prefs.getBooleanPref("FileBrowserShowCommentBlock", false); //$NON-NLS-1$
    private static boolean sShowFileTypes    = Prefs.getBooleanPref("FileBrowserShowFileTypes", true); //$NON-NLS-1$
    private static boolean sAutofresh = Prefs.getBooleanPref( "FileBrowser" + AUTO_REFRESH, true ); //$NON-NLS-1$

    static void setShowFileTypes( boolean val )
    {
        sShowFileTypes = val;
        Prefs.setBooleanPref( "FileBrowserShowFileTypes", val ); //$NON-NLS-1$
    }

    static void setShowLastModified( boolean val )
    {
        sShowLastModified = val;
        Prefs.setBooleanPref("FileBrowserShowLastModifiedDates", val); //$NON-NLS-1$
    }


    static void setShowDescriptions( boolean val )
    {
        sShowDescriptions = val;
        Prefs.setBooleanPref("FileBrowserShowDescriptions", val); //$NON-NLS-1$
    }

    static void setShowCommentBlock( boolean val )
    {
        sShowCommentBlock = val;
        Prefs.setBooleanPref("FileBrowserShowCommentBlock", val); //$NON-NLS-1$
    }

    static boolean getShowFileTypes()
    {
        return sShowFileTypes;
    }


    static boolean getShowLastModified()
    {
        return sShowLastModified;
    }

    static boolean getShowDescriptions()
    {
        return sShowDescriptions;
    }

    static boolean getShowCommentBlock()
    {
        return sShowCommentBlock;
    }
    
    static boolean isAutoRefreshEnabled()
    {
        return sAutofresh;
    }
    
    /**
     * Write-through setter for the auto-refresh flag, the counterpart of isAutoRefreshEnabled.
     * CurrentDirectoryPrefsPanel.savePrefs calls it only when the checkbox differs from the cached
     * value.
     */
    static void setAutofresh( boolean autofresh )
    {
        sAutofresh = autofresh;
        Prefs.setBooleanPref( "FileBrowser" + AUTO_REFRESH, autofresh ); //$NON-NLS-1$
    }

}
