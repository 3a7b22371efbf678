package com.mathworks.mde.help;

/**
 * Told of each change of a doc center setting made in the preference panels.
 */
interface DocCenterSettingListener {
    void docCenterSettingChanged(DocCenterSettingChangedEventDispatcher.DocCenterSettingChangedEvent event);
}
