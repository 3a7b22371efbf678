package com.mathworks.mde.explorer.widgets.doctable;

import com.mathworks.mde.explorer.model.Document;
import com.mathworks.mde.explorer.widgets.grouptable.Group;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.Line2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Comparator;
import java.util.Map;
import java.util.Set;

import javax.swing.Icon;
import javax.swing.ImageIcon;

/**
 * Collection of utility methods used solely by classes in this package.
 * 
 */
public final class DocumentTableUtils {

    private DocumentTableUtils() {}

    /**
     * Wraps a {@link Comparator} to always sort folders before all files.
     * 
     * @param argComparator Comparator used when both items are folders or both are files.
     * 
     * @return a Comparator that puts folders first.
     */
    static Comparator<Document> separateFoldersFromFiles(final Comparator<Document> argComparator) {
        // Folders always come before files. argComparator decides only when both items are the
        // same kind.
        return new Comparator<Document>() {
            public int compare(Document f1, Document f2) {
                if (f1.isDirectory() && !f2.isDirectory()) {
                    return -1;
                }
                if (!f1.isDirectory() && f2.isDirectory()) {
                    return 1;
                }
                return argComparator.compare(f1, f2);
            }
        };
    }

    /**
     * Wraps a {@link Comparator} to sort items alphabetically when the underlying comparison
     * returns no result (0).
     *
     * @param argComparator Comparator used for the primary comparison.
     * 
     * @return a Comparator that sorts files alphabetically by name when no other result is obtained.
     */
    static Comparator<Document> sortByNameTieBreaker(final Comparator<Document> argComparator) {
        return new Comparator<Document>() {
            public int compare(Document f1, Document f2) {
                // The name comparison ignores case, so names differing only in case still compare
                // as 0.
                int toReturn = argComparator.compare(f1, f2);
                if (toReturn == 0) {
                    toReturn = f1.getName().compareToIgnoreCase(f2.getName());
                }
                return toReturn;
            }
        };
    }

    /**
     * Creates the nested Group<Document>s for argFolder, all the way to the root, and returns the
     * Group<Document> for that path.
     * 
     * @param argPathToGroup Map of folder paths to their groups; new groups are added to it.
     * @param argAllFolders The names of all the possible folders that can appear. Needed
     *            to find where this argument fits into the hierarchy.
     * @param argFolder The folder path to create a group for.
     * @return The group for argFolder.
     */
    static Group<Document> addToFolderGroups(Map<String, Group<Document>> argPathToGroup, Set<String> argAllFolders, String argFolder) {
        // The map doubles as a cache: each folder gets exactly one group. Ancestors are built
        // before the child so the child can point at its parent.
        Group<Document> current = argPathToGroup.get(argFolder);
        if (current == null) {
            // Determine nearest root-ward path.
            String parentFolder = getNearestParentFolder(argAllFolders, argFolder);

            // Get the Group<Document> for that path.
            Group<Document> parentGroup = null;
            if (parentFolder != null) {
                // The recursion ends because each parent is a strictly shorter prefix of the path.
                parentGroup = addToFolderGroups(argPathToGroup, argAllFolders, parentFolder);
            }

            // Remove all the paths that come from this Group<Document>.
            String displayName = argFolder;
            if (parentGroup != null) {
                Group<Document> superParent = parentGroup;
                while (superParent != null) {
                    // Strips each ancestor's display name plus one separator from the front.
                    // Example with folders /a, /a/b, /a/b/c: "/a/b/c" first drops 1+1 chars for
                    // parent "b", giving "/b/c", then 2+1 chars for "/a", giving "c".
                    displayName = displayName.substring(superParent.getName().length() + 1);
                    superParent = superParent.getParentGroup();
                }
            }

            current = new Group<Document>(argFolder, displayName, parentGroup);
            argPathToGroup.put(argFolder, current);
        }
        return current;
    }

    /**
     * Returns the nearest "parent" path (i.e. a path that is closer to the root).
     * 
     * @param argAllFolders The names of all the possible folders that can appear. Needed to
     *            find where this argument fits into the hierarchy.
     * @param argPath A path for which we want to determine the correspondent "parent".
     * @return The nearest parent folder, or null if a parent is not present within the list.
     */
    static String getNearestParentFolder(Set<String> argAllFolders, String argPath) {
        String checking = argPath;

        // Truncate the end of checking until checking is a folder in
        // argAllFolders.
        int lastSep = checking.lastIndexOf(File.separator);

        while (lastSep >= 0) {
            // Cuts at each separator in turn. Example: "/a/b/c" checks "/a/b", then "/a", then "".
            // The longest prefix found in argAllFolders wins, even if intermediate folders are
            // absent from the set.
            checking = checking.substring(0, lastSep);
            if (argAllFolders.contains(checking)) {
                return checking;
            }
            lastSep = checking.lastIndexOf(File.separator);
        }

        return null;
    }

    /**
     * Draws and returns an icon to use for a generic document in the Current Folder table.
     *
     * @return An icon of a generic document.
     */
    static Icon getGrayDocumentIcon() {
        // Transparent 16x16 ARGB canvas. Only the outline is drawn, so the inside stays
        // see-through.
        BufferedImage image = new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB);
        Graphics2D gr = (Graphics2D) image.getGraphics();
        gr.setColor(new Color(100, 100, 102));
        GeneralPath shape = new GeneralPath();
        shape.append(new Line2D.Double(0, 0, 8, 0), false);
        shape.append(new Line2D.Double(8, 0, 11, 3), false);
        // connect=true joins a segment to the previous one. The folded-corner outline stays within
        // x 0–11 and y 0–14.
        shape.append(new Line2D.Double(8, 0, 8, 3), true);
        shape.append(new Line2D.Double(8, 3, 11, 3), true);
        shape.append(new Line2D.Double(11, 3, 11, 14), true);
        shape.append(new Line2D.Double(11, 14, 0, 14), true);
        shape.append(new Line2D.Double(0, 14, 0, 0), true);
        gr.draw(shape);
        return new ImageIcon(image);
    }
}
