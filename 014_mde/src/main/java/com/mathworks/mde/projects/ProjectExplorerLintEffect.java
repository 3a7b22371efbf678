/*
 * Marks folder items and files ending in .m in the explorer tree with lint results, using the
 * summary cache passed to the constructor. paintLabelDecoration draws a zigzag under the label in
 * the color for the summary's severity. changeAppearance puts the summary text in the tooltip.
 * Both look up the cache for each item they handle, and on IOException they leave the item as it
 * was.
 */
package com.mathworks.mde.projects;

import com.mathworks.mlwidgets.explorertree.ExplorerTreeItem;
import com.mathworks.mlwidgets.explorertree.ExplorerTreeItemAppearance;
import com.mathworks.mlwidgets.explorertree.ExplorerTreeItemEffect;
import com.mathworks.mlwidgets.explorertree.ExplorerTreeItemState;
import com.mathworks.mlwidgets.explorertree.ExplorerTreeUtils;
import com.mathworks.mlwidgets.explorertree.FileTreeItem;
import com.mathworks.util.Cache;
import com.mathworks.widgets.text.mcode.MLintUtils;

import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;
import java.io.File;
import java.io.IOException;

/**
 * Item effect for the ProjectExplorer main panel which underlines
 * the label based on the severity of any MLint warnings for that file.
 */
class ProjectExplorerLintEffect implements ExplorerTreeItemEffect {
	private final Cache<File,MLintSummary> fSummaryCache;
	
	public ProjectExplorerLintEffect(final Cache<File,MLintSummary> inSummaryCache) {
		fSummaryCache = inSummaryCache;
	}
	
	public void paintLabelDecoration(final ExplorerTreeItem inItem,
									 final Graphics2D inG,
									 final Rectangle2D inBounds,
									 final ExplorerTreeItemState inState,
									 final ExplorerTreeItemAppearance inAppearance) {
		if (inItem instanceof FileTreeItem) {
			final FileTreeItem fileItem = (FileTreeItem)inItem;
			final File file = fileItem.getFile();
			final boolean dir = fileItem.isDirectory();
			// Upper-casing the path makes the test ignore case, so both x.m and x.M match. Folders
			// pass whatever their name.
			if (dir || file.toString().toUpperCase().endsWith(".M")) {
				try {
					MLintSummary summary = fSummaryCache.get(file);
					int severity = summary.getSeverity();
					// A severity of -1 or lower means no decoration is drawn.
					if (severity > -1) {
						ExplorerTreeUtils.drawZigZag(inG, inBounds, MLintUtils.getColorForSeverity(severity));
					}
				} catch (IOException e) {
					// Ignore read error
				}
			}
		}
	}
	
	public ExplorerTreeItemAppearance changeAppearance(final ExplorerTreeItem inItem,
													   final ExplorerTreeItemState inState,
													   final ExplorerTreeItemAppearance inAppearance) {
		if (inItem instanceof FileTreeItem) {
			final FileTreeItem fileItem = (FileTreeItem)inItem;
			final File file = fileItem.getFile();
			final boolean dir = fileItem.isDirectory();
			if (dir || file.toString().toUpperCase().endsWith(".M")) {
				try {
					MLintSummary summary = fSummaryCache.get(file);
					// Keeps the label, font and icon, and puts the summary text in the second
					// argument, the tooltip.
					return new ExplorerTreeItemAppearance(inAppearance.getLabel(), summary.getText(),
														  inAppearance.getFont(), inAppearance.getIcon());
				} catch (IOException e) {
					// Ignore read error
					return inAppearance;
				}
			}
		}
		return inAppearance;
	}
	
}
