/*
 * Opens the Find Files tool through one private launcher, which picks the JavaScript view or the
 * Java view from a setting; any exception is logged rather than passed to callers.
 */
package com.mathworks.mde.find;

import com.mathworks.util.Log;

import org.jetbrains.annotations.Nullable;

public final class FindFilesLauncher {

    private FindFilesLauncher() {}

    public static void launch() {
        launch(null, null);
    }

    public static void launch(final String containingText) {
        launch(null, containingText);

    }

    private static void launch(final @Nullable String fileNamed, final @Nullable String containingText) {
        try {
            if (JsEnabledSetting.getJsEnabledSettingValue()) {
                // The JavaScript view is opened without the file name or search text; only the
                // Java view receives them.
                FindFilesViewJavaScriptImpl.getInstance().launchFindFilesCef();
            } else {
                FindFilesViewJavaImpl.invoke(fileNamed, containingText, null);
            }
        } catch (final Exception e) {
            Log.logException(e);
        }
    }
}
