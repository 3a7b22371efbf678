/*
 * Keeps the Explorer's list of visited paths in step with two preferences: one holds the path
 * strings and one holds the list's size. The constructor builds the list from both preferences. It
 * then listens to each preference and to the context's navigation. Each accepted navigation adds
 * the context's current path and writes the whole list back to the element preference.
 */
package com.mathworks.mde.explorer.model;

import com.mathworks.mde.explorer.ExplorerPrefs;
import com.mathworks.util.MRUList;
import com.mathworks.util.Predicate;

import java.util.Comparator;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Keeps a most-recently-used list of the paths visited in a
 * {@link DocumentContext}, stored in and refreshed from the Explorer
 * preferences.
 * 
 * @see DocumentContext
 */
public final class DocumentHistory {

    private final ExplorerPrefs fElementPreference;
    private final ExplorerPrefs fSizePreference;
    private final DocumentContext fContext;
    /**
     * Replaced rather than edited whenever the preferences are reread, so getElements reflects the
     * latest rebuild.
     */
    private MRUList<String> fPaths;
    private Predicate<DocumentList> fFilter;

    public DocumentHistory(DocumentContext context, ExplorerPrefs elementPreference, ExplorerPrefs sizePreference) {

        fContext = context;
        fElementPreference = elementPreference;
        fSizePreference = sizePreference;

        refreshFromPreferences();

        fElementPreference.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent e) {
                // Rebuilds only when the stored list has been emptied while entries remain in
                // memory, for example after the history is cleared elsewhere. A write made by
                // addCurrentPath leaves the stored list non-empty, so it causes no rebuild.
                if ((fElementPreference.getStringList().length == 0) && (fPaths.size() != 0)) {
                    refreshFromPreferences();
                }
            }
        });

        fSizePreference.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent e) {
                refreshFromPreferences();
            }
        });

        fContext.addNavigationListener(new DocumentNavigationListener() {
            public void navigationChange(DocumentList oldList, DocumentList newList) {
                // A null filter accepts every location. The path added is the context's current
                // path string, not one derived from newList.
                if (fFilter == null || fFilter.accept(newList)) {
                    addCurrentPath();
                }
            }
        });
    }

    public void setFilter(Predicate<DocumentList> filter) {
        fFilter = filter;
    }

    private void refreshFromPreferences() {
        fPaths = new MRUList<String>(fSizePreference.getInt(), new Comparator<String>() {
            public int compare(String o1, String o2) {
                return o1.compareTo(o2);
            }
        }, fElementPreference.getStringList());
    }

    public String[] getElements() {
        return fPaths.toArray(new String[fPaths.size()]);
    }

    private void addCurrentPath() {
        fPaths.add(fContext.toPathString());
        fElementPreference.setStringList(fPaths.toArray(new String[fPaths.size()]));
    }
}
