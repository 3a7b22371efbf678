/*
 * Enumerates the sections a context menu is split into, each constant wrapping one
 * DynamicMenuSection, and maps a section back to its position in declaration order. ADD_TO_PATH
 * and REPORTS are built with MISC's section as their parent, so MISC must stay declared before
 * them. The lookup list used by indexOf is built lazily on the first call.
 */
package com.mathworks.mde.explorer.actions;

import com.mathworks.widgets.DynamicMenuSection;

import java.util.List;
import java.util.ResourceBundle;
import java.util.Vector;

/**
 * Defines the sections of the right click context menus
 */
public enum ContextMenuSections {

    OPEN(new DynamicMenuSection("open")),
    NEW_RENAME_DELETE(new DynamicMenuSection("new/rename/delete")),
    DIFF_SCM(new DynamicMenuSection("diff/scm")),
    DATA_TRANSFER(new DynamicMenuSection("data transfer")),
    MISC(new DynamicMenuSection("misc")),
    REFRESH(new DynamicMenuSection("refresh")),

    //Section for modifying the project from the current folder
    MANIPULATE_PROJECT_FROM_CWD(new DynamicMenuSection("manipulate project from CWD")),

    /**
     * The label comes from the resource bundle, and MISC.getSection() already returns a value here
     * because enum constants are initialized in declaration order.
     */
    ADD_TO_PATH(new DynamicMenuSection(ResourceBundle.getBundle("com.mathworks.mde.explorer.resources.RES_Explorer").getString("context.submenu.addtopath"),
                                   MISC.getSection(),
                                   true,
                                   true)),

    REPORTS(new DynamicMenuSection(ResourceBundle.getBundle("com.mathworks.mde.explorer.resources.RES_Explorer").getString("context.submenu.reports"),
                                   MISC.getSection(),
                                   true,
                                   true))
    ;

    private final DynamicMenuSection fSection;
    private static List<DynamicMenuSection> sSections;

    ContextMenuSections(DynamicMenuSection section) {
        fSection = section;
    }

    public DynamicMenuSection getSection() {
        return fSection;
    }

    /**
     * Returns the declaration index of the constant that owns the given section, for example 2 for
     * the section of DIFF_SCM, or -1 for a section held by no constant; it is synchronized so
     * concurrent first calls cannot build the list twice.
     */
    public static synchronized int indexOf(DynamicMenuSection section) {
        if (sSections == null) {
            sSections = new Vector<DynamicMenuSection>();
            for (ContextMenuSections s : ContextMenuSections.values()) {
                sSections.add(s.fSection);
            }
        }

        return sSections.indexOf(section);
    }

}
