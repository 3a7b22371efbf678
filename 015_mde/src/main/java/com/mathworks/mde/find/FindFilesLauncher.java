/*
 * Opens the Find Files tool, choosing a JavaScript window or the Java view from a setting; both
 * public entry points end in the private launch, and any exception is logged instead of thrown.
 */
package com.mathworks.mde.find;

import com.mathworks.util.Log;

import org.jetbrains.annotations.Nullable;

public final class FindFilesLauncher {
    private FindFilesLauncher() {
    }

    public static void launch() {
        launch(null, null);
    }

    public static void launch(final String string) {
        // The caller's text goes in as findFileName, the second argument, while the first stays
        // null.
        launch(null, string);
    }

    private static void launch(@Nullable String string, @Nullable final String findFileName) {
        try {
            if (JsEnabledSetting.getJsEnabledSettingValue()) {
                // This branch uses neither argument, so a requested name is not passed on.
                FindFilesViewJavaScriptImpl.getInstance().launchFindFilesCef();
            } else {
                FindFilesViewJavaImpl.invoke(string, findFileName, null);
            }
        } catch (Exception e) {
            Log.logException(e);
        }
    }
}
