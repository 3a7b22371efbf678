/*
 * Shared static helpers for the web browser clients and their group: the group name,
 * platform-dependent icons, and a menu bar built from a renderer's action set. The menu bar tags
 * its File and Edit menus and several items with merge tags. View and Go menu titles come from a
 * resource bundle loaded when the class initializes.
 */
package com.mathworks.mde.webbrowser;

import com.mathworks.common.icons.CommonIcon;
import com.mathworks.mde.desk.MLMenuMergeTag;
import com.mathworks.mlwidgets.html.HTMLRendererActions;
import com.mathworks.mwswing.MJMenu;
import com.mathworks.mwswing.MJMenuBar;
import com.mathworks.mwswing.MJMenuItem;
import com.mathworks.mwswing.desk.DTMenuBoundary;
import com.mathworks.mwswing.desk.DTMenuMergeTag;
import com.mathworks.util.PlatformInfo;

import java.util.ResourceBundle;

import javax.swing.Icon;

public class WebBrowserUtils
{

    /**
     * Private and empty, so the class cannot be instantiated.
     */
    private WebBrowserUtils()
    {
    }

    static String getWebGroupName()
    {
        return sWebGroupName;
    }

    static Icon getIcon()
    {
        // Windows gets the 32x32 web icon; every other platform gets the 48x48 one.
        if (PlatformInfo.isWindows())
        {
            return CommonIcon.WEB_32x32.getIcon();
        }
        else
        {
            return CommonIcon.WEB_48x48.getIcon();
        }
    }

    static Icon getSmallIcon()
    {
        return CommonIcon.WEB.getIcon();
    }

    /**
     * Builds a new menu bar on every call. Each item wraps an action from the given set, so a
     * browser's menu drives that browser's own renderer. The File and Edit menus get no title text
     * here, unlike View and Go.
     */
    static MJMenuBar getMenuBar(HTMLRendererActions actions)
    {
        MJMenuBar mb = new MJMenuBar();

        MJMenu fileMenu = new MJMenu();
        mb.add(fileMenu);
        DTMenuMergeTag.FILE.setTag(fileMenu);
        fileMenu.add(new DTMenuBoundary(DTMenuMergeTag.LAST_CLOSE));
        fileMenu.addSeparator();
        fileMenu.add(new MJMenuItem(actions.fSaveAsAction));
        MJMenuItem pageSetupMenuItem = new MJMenuItem(actions.fPrintAction);
        DTMenuMergeTag.PRINT.setTag(pageSetupMenuItem);
        fileMenu.add(pageSetupMenuItem);

        MJMenu editMenu = new MJMenu();
        DTMenuMergeTag.EDIT.setTag(editMenu);
        mb.add(editMenu);

        MJMenuItem copyMenuItem = new MJMenuItem(actions.fCopyAction);
        DTMenuMergeTag.COPY.setTag(copyMenuItem);
        editMenu.add(copyMenuItem);

        // Find menu support
        MJMenuItem findMenuItem = new MJMenuItem(actions.fFindAction);
        MLMenuMergeTag.FIND.setTag(findMenuItem);
        editMenu.add(findMenuItem);

        // A missing "menu.view" or "menu.go" key makes getString throw MissingResourceException.
        MJMenu viewMenu = new MJMenu(sRes.getString("menu.view"));
        mb.add(viewMenu);
        viewMenu.add(new MJMenuItem(actions.fViewSourceAction));

        MJMenu goMenu = new MJMenu(sRes.getString("menu.go"));
        mb.add(goMenu);
        goMenu.add(new MJMenuItem(actions.fGoBackAction));
        goMenu.add(new MJMenuItem(actions.fGoForwardAction));
        goMenu.add(new MJMenuItem(actions.fReloadAction));
        goMenu.addSeparator();
        goMenu.add(new MJMenuItem(actions.fEvalSelectionAction));
        return mb;
    }

    /**
     * Joined with the bundle name below; if the bundle cannot be found, getBundle throws
     * MissingResourceException while the class initializes.
     */
    private final static String RESDIR =
        "com.mathworks.mde.webbrowser.resources.";
    // Static access to the resource bundle for the MDE
    private static ResourceBundle sRes =
        ResourceBundle.getBundle(RESDIR + "RES_WebBrowser");

    /**
     * A fixed, non-localized string used both as the client name and as the group name.
     */
    private static String sWebGroupName = "Web Browser";
}
