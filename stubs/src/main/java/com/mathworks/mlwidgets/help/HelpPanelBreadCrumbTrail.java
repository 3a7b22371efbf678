// Stand-in for the maker's help widgets: the help panel's breadcrumb trail, shown in the help browser's tool
// bar: the labels of the contents tree's selected path ("Engine > Getting Started"), or the title of a
// page that is in no contents entry.
package com.mathworks.mlwidgets.help;

import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJToolBar;

import javax.swing.JToolBar;
import javax.swing.JTree;
import javax.swing.tree.TreePath;

public class HelpPanelBreadCrumbTrail implements HelpPanelAddressNavigation {
    private final MJToolBar fToolBar = new MJToolBar();
    private final MJLabel fTrail = new MJLabel();

    public HelpPanelBreadCrumbTrail(HelpPanel panel, JTree tree) {
        fToolBar.setFloatable(false);
        fTrail.setName("BreadCrumbTrail");
        fToolBar.add(fTrail);
        tree.addTreeSelectionListener(e -> {
            TreePath path = e.getNewLeadSelectionPath();
            if (path != null) {
                StringBuilder trail = new StringBuilder();
                for (Object node : path.getPath()) {
                    HelpTreeItem item = HelpTreeUtils.getItemForTreeNode((javax.swing.tree.TreeNode) node);
                    if (item != null && item != ContentsData.getRootNode()) {
                        trail.append(trail.length() == 0 ? "" : " > ").append(item.getLabel());
                    }
                }
                fTrail.setText(trail.toString());
            }
        });
    }

    @Override
    public JToolBar getToolBar() {
        return fToolBar;
    }

    @Override
    public void addUrlToAddressNavigation(String title, String url) {
        fTrail.setText(title);
        fTrail.setToolTipText(url);
    }
}
