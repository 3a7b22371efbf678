// Stand-in for the maker's help widgets: what the help navigator should do after a page change or a
// request: select a contents item, select nothing (a page of no contents item, with its title and
// address), select the first product, or clear its selection.
package com.mathworks.mlwidgets.help;

public class HelpPanelSyncEvent {
    enum Kind { CONTENTS_ITEM, OTHER_ITEM, HELP_OPENED, HELP_OPENED_SELECT_FIRST_PRODUCT, SELECT_FIRST_PRODUCT, RESET_TOC }

    private final Kind fKind;
    private final HelpTreeItem fItem;
    private final String fTitle;
    private final String fUrl;

    HelpPanelSyncEvent(Kind kind, HelpTreeItem item, String title, String url) {
        fKind = kind;
        fItem = item;
        fTitle = title;
        fUrl = url;
    }

    public HelpTreeItem getHelpTreeItem() {
        return fItem;
    }

    public String getTitle() {
        return fTitle;
    }

    /** The address of the page. */
    public String getUnigueIdentifier() {
        return fUrl;
    }

    /** Whether the page is shown by a click in the contents tree itself (the tree follows it as it is). */
    public boolean isSynchToTag() {
        return false;
    }

    public boolean isContentsItem() {
        return fKind == Kind.CONTENTS_ITEM;
    }

    public boolean isOtherItem() {
        return fKind == Kind.OTHER_ITEM;
    }

    public boolean isHelpOpened() {
        return fKind == Kind.HELP_OPENED;
    }

    public boolean isHelpOpenedSelectFirstProduct() {
        return fKind == Kind.HELP_OPENED_SELECT_FIRST_PRODUCT;
    }

    public boolean isSelectFirstProduct() {
        return fKind == Kind.SELECT_FIRST_PRODUCT;
    }

    public boolean isResetTOC() {
        return fKind == Kind.RESET_TOC;
    }
}
