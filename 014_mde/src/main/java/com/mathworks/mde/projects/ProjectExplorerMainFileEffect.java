/*
 * Highlights the current project's main file in the explorer tree. When an item's file equals the
 * main file, changeAppearance returns an appearance with a bold font and a new icon. The new icon
 * is an image with the original icon painted first and a play overlay painted on top at the same
 * origin. Items that are not file items, or any call made while there is no current project, keep
 * their appearance. paintLabelDecoration draws nothing.
 */
package com.mathworks.mde.projects;

import com.mathworks.common.icons.ProjectIcon;
import com.mathworks.mlwidgets.explorertree.ExplorerTreeItem;
import com.mathworks.mlwidgets.explorertree.ExplorerTreeItemAppearance;
import com.mathworks.mlwidgets.explorertree.ExplorerTreeItemEffect;
import com.mathworks.mlwidgets.explorertree.ExplorerTreeItemState;
import com.mathworks.mlwidgets.explorertree.FileTreeItem;
import com.mathworks.mlwidgets.projects.ProjectController;
import com.mathworks.mwswing.MJPanel;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.File;

import javax.swing.Icon;
import javax.swing.ImageIcon;

/**
 * File effect to change the appearance of the main file in the explorer.
 */
class ProjectExplorerMainFileEffect implements ExplorerTreeItemEffect {
    
    public void paintLabelDecoration(ExplorerTreeItem inItem, Graphics2D inG, Rectangle2D inBounds, ExplorerTreeItemState inState, ExplorerTreeItemAppearance inAppearance) {
    }
    
    public ExplorerTreeItemAppearance changeAppearance(ExplorerTreeItem inItem, ExplorerTreeItemState inState, ExplorerTreeItemAppearance inAppearance) {
        if (inItem instanceof FileTreeItem && ProjectController.getCurrentProject() != null) {
            File file = ((FileTreeItem)inItem).getFile();
            File mainFile = ProjectController.getCurrentProject().getMainFile();
            // mainFile is null when no main file is set. File.equals compares path names, so two
            // different spellings of the same file do not match.
            if (mainFile != null && mainFile.equals(file)) {
                Font oldFont = inAppearance.getFont();
                Font font = new Font(oldFont.getFamily(), Font.BOLD, oldFont.getSize());
                
                Icon icon = inAppearance.getIcon();
                
                // Uses integer division. For a 16x16 icon this gives x = 8, xOffset = 8, y = 8 and
                // yOffset = 4, so the dot point is (16, 8).
                double x = icon.getIconWidth()/2;
                double xOffset = icon.getIconWidth() - x;
                double y = icon.getIconHeight()/2;
                double yOffset = icon.getIconHeight()/2 - y/2.0;
                
                Point2D.Double dotPoint = new Point2D.Double(xOffset + x,yOffset + y/2.0);
                
                // The dot point's x is xOffset + x, which always equals the icon width, so the
                // image is one pixel wider than the icon. For 16x16 that makes it 17 by 16. Its
                // height matches the icon.
                BufferedImage backImage = new BufferedImage((int)(dotPoint.getX() + 1), icon.getIconHeight(),BufferedImage.TYPE_INT_ARGB);
                
                Graphics2D panelG = (Graphics2D)backImage.getGraphics();
                panelG.setRenderingHint(RenderingHints.KEY_ANTIALIASING,RenderingHints.VALUE_ANTIALIAS_ON);
                // The original icon goes down first, so the overlay painted next at the same
                // origin lands on top of it.
                icon.paintIcon(new MJPanel(),panelG,0,0);
                
                ProjectIcon overlay = ProjectIcon.PLAY_OVERLAY_11x11;
                
                overlay.getIcon().paintIcon(new MJPanel(),panelG,0,0);
                
                panelG.setColor(new Color(0,150,0));
                panelG.setColor(Color.BLACK);
                ImageIcon backIcon = new ImageIcon(backImage);
                
                // Carries over the label and tooltip; only the font and icon change.
                return new ExplorerTreeItemAppearance(inAppearance.getLabel(),inAppearance.getToolTip(),font,backIcon);
            }
        }
        return inAppearance;
    }
}
