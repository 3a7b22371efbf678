package com.mathworks.mde.workspace;

import com.mathworks.services.Prefs;

public class WorkspacePrefs {

        /**
         * The same key is watched by WorkspaceBrowser and WorkspacePrefsPanel, so writes through
         * setDeleteConfirmationRequired reach both.
         */
        private static final String CLEAR_KEY = "WorkspaceBrowserClearConfirmation";
        
        private WorkspacePrefs() {}

        /**
         * Sets whether or not a confirmation dialog is required when 
         * the "Clear" action is performed on the Workspace Browser.
         * @param newState whether confirmation is required
         */
        static void setDeleteConfirmationRequired(boolean newState) {
            Prefs.setBooleanPref(CLEAR_KEY, newState);
        }
        
        /**
         * Gets whether or not a confirmation dialog is required when 
         * the "Clear" action is performed on the Workspace Browser.
         * @return whether confirmation is required
         */
        public static boolean getDeleteConfirmationRequired() {
            // Confirmation is required when the preference has never been set.
            return Prefs.getBooleanPref(CLEAR_KEY, true);
        }
        
        static String getDeleteConfirmationKey() { return CLEAR_KEY; }

}
