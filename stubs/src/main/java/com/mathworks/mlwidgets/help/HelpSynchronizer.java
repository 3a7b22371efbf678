// Stand-in for the maker's help widgets: keeps the help navigator in step with the help panel. Each new page
// is looked up in the contents (ContentsData); its listeners are told the contents item that shows it, or
// that the page has none; requests (select the first product, help opened, reset) are passed on too.
package com.mathworks.mlwidgets.help;

import com.mathworks.mlwidgets.html.PageChangedListener;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.tree.TreeNode;

public class HelpSynchronizer {
    private final List<HelpSyncListener> fListeners = new CopyOnWriteArrayList<HelpSyncListener>();
    private HelpPanelSyncEvent fLastPageEvent;
    private String fCurrentDemoId;

    public PageChangedListener getPageChangedListener() {
        return event -> {
            ContentsItem item = ContentsData.findItemForUrl(event.getFullUrl());
            fLastPageEvent = item != null
                ? new HelpPanelSyncEvent(HelpPanelSyncEvent.Kind.CONTENTS_ITEM, item, event.getTitle(), event.getFullUrl())
                : new HelpPanelSyncEvent(HelpPanelSyncEvent.Kind.OTHER_ITEM, null, event.getTitle(), event.getFullUrl());
            fire(fLastPageEvent);
        };
    }

    /** Adds the listener; with syncNow, it is told at once of the page shown, if any. */
    public void addHelpSyncListener(HelpSyncListener listener, boolean syncNow) {
        fListeners.add(listener);
        if (syncNow && fLastPageEvent != null) {
            listener.syncToHelpPanelSyncEvent(fLastPageEvent);
        }
    }

    public void removeHelpSyncListener(HelpSyncListener listener) {
        fListeners.remove(listener);
    }

    /** A node chosen in the contents tree: the page it shows is the page of that node; the listeners hear of it. */
    public void syncToTreeNode(TreeNode node) {
        HelpTreeItem item = HelpTreeUtils.getItemForTreeNode(node);
        if (item != null) {
            fLastPageEvent = new HelpPanelSyncEvent(HelpPanelSyncEvent.Kind.CONTENTS_ITEM, item, item.getLabel(), null);
            fire(fLastPageEvent);
        }
    }

    /** Tells the listeners again of the page shown. */
    public void syncTOC() {
        if (fLastPageEvent != null) {
            fire(fLastPageEvent);
        }
    }

    public void selectFirstProduct() {
        fire(new HelpPanelSyncEvent(HelpPanelSyncEvent.Kind.SELECT_FIRST_PRODUCT, null, null, null));
    }

    public void helpOpened(boolean selectFirstProduct) {
        fire(new HelpPanelSyncEvent(selectFirstProduct ? HelpPanelSyncEvent.Kind.HELP_OPENED_SELECT_FIRST_PRODUCT
            : HelpPanelSyncEvent.Kind.HELP_OPENED, null, null, null));
    }

    public void resetTOC() {
        fLastPageEvent = null;
        fire(new HelpPanelSyncEvent(HelpPanelSyncEvent.Kind.RESET_TOC, null, null, null));
    }

    public void setCurrentDemoId(String demoId) {
        fCurrentDemoId = demoId;
    }

    public String getCurrentDemoId() {
        return fCurrentDemoId;
    }

    /** The demo of that identifier is the one shown. */
    public void syncToDemo(String demoId) {
        setCurrentDemoId(demoId);
    }

    private void fire(HelpPanelSyncEvent event) {
        for (HelpSyncListener listener : fListeners) {
            listener.syncToHelpPanelSyncEvent(event);
        }
    }
}
