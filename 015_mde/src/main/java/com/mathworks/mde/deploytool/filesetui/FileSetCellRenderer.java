/*
 * Renders file-set entries for both a tree and a table by routing both Swing renderer types into
 * one customize method through the ComponentWrapper interface. A file gets its reference-mode
 * label, an icon looked up even when the file is absent, and its absolute path as tooltip; an
 * entity instance gets its name and its definition's icon; an entity-controls value is drawn as
 * its own component. Selection colors depend on whether the editor group has focus, and painted
 * background and foreground colors are copied to plain Color objects first. The tree adapter
 * styles itself, while the table adapter sends selection and non-selection colors to the table
 * being painted.
 */
package com.mathworks.mde.deploytool.filesetui;

import com.mathworks.matlab.api.explorer.FileLocation;
import com.mathworks.mde.deploytool.model.EntityInstance;
import com.mathworks.mde.deploytool.model.FileReferenceMode;
import com.mathworks.mde.deploytool.model.FileSetInstance;
import com.mathworks.mlwidgets.explorer.model.ExplorerExtensionRegistry;
import com.mathworks.mlwidgets.explorer.model.realfs.RealFileSystem;
import com.mathworks.mlwidgets.explorer.util.ExplicitColorAndFontProvider;
import com.mathworks.mlwidgets.explorer.util.FileSystemUtils;
import com.mathworks.mwswing.ColorUtils;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.io.File;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreeCellRenderer;

class FileSetCellRenderer {
    private final FileSetInstance fSet;
    private final FileSetEditorGroup fGroup;
    /**
     * Component whose background, foreground and font the cells copy, and which supplies the
     * unfocused selection colors; it may be any JComponent.
     */
    private final JComponent fTree;
    private final TreeAdapter fTreeAdapter;
    private final TableAdapter fTableAdapter;

    FileSetCellRenderer(final FileSetEditorGroup group, final FileSetInstance set, final JComponent tree) {
        fSet = set;
        fGroup = group;
        fTree = tree;
        fTableAdapter = new TableAdapter();
        fTreeAdapter = new TreeAdapter();
    }

    TreeCellRenderer getTreeAdapter() { return fTreeAdapter; }
    TableCellRenderer getTableAdapter() { return fTableAdapter; }

    /**
     * Returns deflt for every value except entity controls. toCustomize is the same renderer seen
     * through ComponentWrapper, which lets both adapters share this logic. Values of any other
     * type only get colors and font applied.
     */
    private Component customize(final Object value, final boolean selected, final boolean focused,
                                final Component deflt, final ComponentWrapper toCustomize) {
        Component retval = deflt;

        if (value instanceof File) {
            final File source = (File) value;
            final FileReferenceMode mode = fSet.getReferenceMode(source);
            final String label = mode.getFileLabel(source);
            final String name = mode.getReferenceFileName(source);

            toCustomize.setText(label);
            
            File locationReference = source;
            // When the reference mode names a different file than the source, the icon is taken
            // from that file in the same folder. For example, a source dir/a.x whose mode names
            // a.y gets the icon for dir/a.y.
            if (!name.equals(source.getName())) {
                locationReference = new File(source.getParentFile(), name);
            }
           
            final Icon icon = FileSystemUtils.getIconEvenIfNonExistent(RealFileSystem.getInstance(),
                                                                       new FileLocation(locationReference),
                                                                       ExplorerExtensionRegistry.getInstance());
            toCustomize.setIcon(icon);
            toCustomize.setToolTipText(source.getAbsolutePath());
        } else if (value instanceof EntityInstance) {
            final EntityInstance inst = (EntityInstance) value;
            toCustomize.setText(inst.getName());
            toCustomize.setIcon(inst.getDefinition().getIcon());
        } else if (value instanceof EntityControls) {
            // Controls supply their own component, so the default renderer and all the color and
            // font handling below are bypassed.
            return ((EntityControls) value).getComponent();
        }
        
        if (selected) {
            // A tree always takes the focused colors first, while a table takes them only while
            // the group has focus. Without group focus, the unfocused colors below then overwrite
            // them in both cases.
            if (toCustomize instanceof TreeAdapter || fGroup.hasFocus()) {
                toCustomize.setBackgroundSelectionColor(ColorUtils.getSelectionBackgroundColor());
                toCustomize.setTextSelectionColor(ColorUtils.getSelectionForegroundColor());
            }
            if (!fGroup.hasFocus()) {
                toCustomize.setBackgroundSelectionColor(ColorUtils.getUnfocusedSelectionBackgroundColor(fTree));
                toCustomize.setTextSelectionColor(ColorUtils.getUnfocusedSelectionForegroundColor(fTree));
            }
            
            // Don't use the UIResource flavor of Color when setting our (live) colors.
            toCustomize.setBackground(createNonResourceColor(toCustomize.getBackgroundSelectionColor()));
            toCustomize.setForeground(createNonResourceColor(toCustomize.getTextSelectionColor()));
        } else {
            // Unselected cells mirror the component's own colors, stored both as the non-selection
            // colors and as the colors painted now.
            final Color back = createNonResourceColor(fTree.getBackground());
            final Color fore = createNonResourceColor(fTree.getForeground());
            
            toCustomize.setBackgroundNonSelectionColor(back);
            toCustomize.setTextNonSelectionColor(fore);
            toCustomize.setBackground(back);
            toCustomize.setForeground(fore);
        }
        
        // The font is set on each call because the one renderer component is reused for every
        // cell.
        toCustomize.setFont(fTree.getFont());
        return retval;
    }

    /**
     * Copies only red, green and blue into a new Color, so alpha is dropped and the result is a
     * plain Color rather than a resource color; null stays null.
     */
    private static Color createNonResourceColor(final Color resource) {
        return (resource == null) ? null :
               new Color(resource.getRed(), resource.getGreen(), resource.getBlue());
    }

    /**
     * DefaultTreeCellRenderer already has every ComponentWrapper method, so this adapter lets the
     * superclass set its defaults and then hands the call to customize.
     */
    private class TreeAdapter extends DefaultTreeCellRenderer implements ComponentWrapper {
        public Component getTreeCellRendererComponent(final JTree tree, final Object value, final boolean selected,
                                                      final boolean expanded, final boolean leaf, final int row,
                                                      final boolean focused) {
            super.getTreeCellRendererComponent(tree, value, selected, expanded, leaf, row, focused);
            return customize(value, selected, focused, this, this);
        }
    }
    
    /**
     * DefaultTableCellRenderer has no selection or non-selection color properties, so these are
     * mapped onto the table itself. The table is stored on each render call because those setters
     * and getters need it and are called from customize during that call.
     */
    private class TableAdapter extends DefaultTableCellRenderer implements ComponentWrapper {
        private JTable iTable;
        
        public Component getTableCellRendererComponent(final JTable table, final Object value, final boolean selected,
                                                      final boolean focused, final int row, final int column) {
            iTable = table;
        	super.getTableCellRendererComponent(table, value, selected, focused, row, column);
            return customize(value, selected, focused, this, this);
        }
        
        public void setBackgroundSelectionColor(Color background) {
            iTable.setSelectionBackground(background);
        }
        
        public void setTextSelectionColor(Color foreground) {
            iTable.setSelectionForeground(foreground);
        }
        
        public void setBackgroundNonSelectionColor(Color background) {
            iTable.setBackground(background);
        }
        
        public void setTextNonSelectionColor(Color foreground) {
            iTable.setForeground(foreground);
        }

        public Color getBackgroundSelectionColor() {
            return iTable.getSelectionBackground();
        }

        public Color getTextSelectionColor() {
            return iTable.getSelectionForeground();
        }
    }
    
    /**
     * Common view of the two renderers that customize writes to. The tree renderer already has all
     * these methods, and TableAdapter adds the selection and non-selection color ones.
     */
    private interface ComponentWrapper extends ExplicitColorAndFontProvider {
        void setText(String text);
        void setToolTipText(String text);
        void setIcon(Icon icon);
        void setFont(Font font);
        void setForeground(Color foreground);
        void setBackground(Color background);
        void setBackgroundSelectionColor(Color background);
        void setTextSelectionColor(Color foreground);
        void setBackgroundNonSelectionColor(Color background);
        void setTextNonSelectionColor(Color foreground);
        Color getBackgroundSelectionColor();
        Color getTextSelectionColor();
    }
}
