/*
 * Keeps one shared list of DocCenterSettingListener objects and turns each setting change into one
 * of four event constants. A location of WEB gives LOCATION_WEB, and any other location gives
 * LOCATION_INSTALLED. The show-uninstalled flag maps to its TRUE or FALSE constant.
 */
package com.mathworks.mde.help;

import com.mathworks.help.helpui.DocLocation;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Tells the doc center preference panels of each setting that one of them changes (the documentation's
 * location, and whether products that are not installed are shown), so they stay in step.
 */
final class DocCenterSettingChangedEventDispatcher {
    enum DocCenterSettingChangedEvent {
        LOCATION_WEB, LOCATION_INSTALLED, SHOW_UNINSTALLED_PRODUCTS_TRUE, SHOW_UNINSTALLED_PRODUCTS_FALSE
    }

    /**
     * There is a single instance, so the panels that register and the panels that fire meet on the
     * same list.
     */
    private static final DocCenterSettingChangedEventDispatcher sInstance = new DocCenterSettingChangedEventDispatcher();

    /**
     * A copy-on-write list lets a listener add or remove listeners while an event is being sent;
     * such a change takes effect from the next event.
     */
    private final List<DocCenterSettingListener> fListeners = new CopyOnWriteArrayList<DocCenterSettingListener>();

    static DocCenterSettingChangedEventDispatcher getInstance() {
        return sInstance;
    }

    void addDocCenterSettingListener(DocCenterSettingListener listener) {
        fListeners.add(listener);
    }

    void removeDocCenterSettingListener(DocCenterSettingListener listener) {
        fListeners.remove(listener);
    }

    void docCenterLocationChanged(DocLocation location) {
        fire(location == DocLocation.WEB ? DocCenterSettingChangedEvent.LOCATION_WEB : DocCenterSettingChangedEvent.LOCATION_INSTALLED);
    }

    void docCenterShowUninstalledProductsChanged(boolean show) {
        fire(show ? DocCenterSettingChangedEvent.SHOW_UNINSTALLED_PRODUCTS_TRUE : DocCenterSettingChangedEvent.SHOW_UNINSTALLED_PRODUCTS_FALSE);
    }

    private void fire(DocCenterSettingChangedEvent event) {
        for (DocCenterSettingListener listener : fListeners) {
            listener.docCenterSettingChanged(event);
        }
    }
}
