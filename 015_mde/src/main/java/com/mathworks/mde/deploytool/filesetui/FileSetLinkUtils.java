/*
 * Static helpers that build the bracketed, blue hyperlink labels used by file set editors, and the
 * dialogs those links open. Root-level add links either add a new entity for two-level sets or
 * open a file chooser. Entity-level add links open the chooser for one entity, and remove links
 * drop a single file. Chosen files go to the editor's addAndSelect, and a test hook can swap in a
 * simple chooser.
 */
package com.mathworks.mde.deploytool.filesetui;

import com.mathworks.jmi.MatlabPath;
import com.mathworks.mde.deploytool.BuiltInResources;
import com.mathworks.mde.deploytool.DeployTool;
import com.mathworks.mde.deploytool.DeployToolTestUtils;
import com.mathworks.mde.deploytool.model.Configuration;
import com.mathworks.mde.deploytool.model.EntityInstance;
import com.mathworks.mde.deploytool.model.FileSetDefinition;
import com.mathworks.mde.deploytool.model.FileSetInstance;
import com.mathworks.mde.deploytool.model.SpecialFile;
import com.mathworks.widgets.HyperlinkTextLabel;

import java.awt.Component;
import java.io.File;
import java.text.MessageFormat;
import java.util.Arrays;
import java.util.Locale;

import javax.swing.BorderFactory;

final class FileSetLinkUtils {
    private FileSetLinkUtils() { }

    /**
     * Picks the label with later rules overriding earlier ones. It starts from "add files" or "add
     * files or dirs" according to directory support. Two-level sets get an entity label, and sets
     * with a max count of 1 get a label naming the set. Returns null for two-level sets whose
     * editor does not support adding and removing entities, so callers must handle null.
     */
    static HyperlinkTextLabel createRootLevelAddLink(final FileSetEditor editor) {
        final FileSetInstance set = editor.getFileSet();
        String key = BuiltInResources.getString("link.addfiles"); //$NON-NLS-1$
        if (set.getDefinition().allowsDirectories()) {
            key = BuiltInResources.getString("link.addfiles.ordirs"); //$NON-NLS-1$
        }

        if (set.getDefinition().getHierarchyLevels() == 2) {
            if (!editor.supportsEntityAddAndRemove()) {
                return null;
            }
            // Names are lower-cased with the English locale so the result does not vary with the
            // default locale.
            key = MessageFormat.format(BuiltInResources.getString("link.add"), //$NON-NLS-1$
                    editor.getSecondLevelEntity().getName().toLowerCase(Locale.ENGLISH));
        }

        if (set.getDefinition().getMaxCount() == 1) {
            key = MessageFormat.format(BuiltInResources.getString("link.add"), //$NON-NLS-1$
                    set.getDefinition().getName().toLowerCase(Locale.ENGLISH));
        }

        // The component is named "link.add." followed by the definition key. The hierarchy level
        // is checked again when the link is clicked.
        return createLink(key, "link.add." + editor.getFileSet().getDefinition().getKey(), new Runnable() {
            public void run() {
                if (set.getDefinition().getHierarchyLevels() == 2) {
                    DeployTool.getInstance(false).addNewEntity();
                } else {
                    showRootLevelAddDialog(editor);
                }
            }
        });
    }

    static HyperlinkTextLabel createEntityLevelAddLink(final FileSetEditor editor, final EntityInstance entity) {
        FileSetInstance fileSet = editor.getFileSet();
        // Takes the entity's index among the first root's children, which is -1 when it is not a
        // child, giving the name "link.add.entity.-1".
        int entityIndex = fileSet.getChildren(fileSet.getRootEntities().iterator().next()).indexOf(entity);
        return createLink(BuiltInResources.getString("link.addfiles"), "link.add.entity." + entityIndex, new Runnable() {
            public void run() {
                showEntityLevelAddDialog(editor, entity);
            }
        });
    }

    static void showRootLevelAddDialog(FileSetEditor editor) {
        final FileSetInstance fileSet = editor.getFileSet();
        // A null result from either chooser means the dialog was canceled, and nothing is added.
        if (DeployToolTestUtils.isUsingSimpleFileDialogs()) {
            File[] filesToAdd = DeployToolTestUtils.showSimpleFileChooser();
            if (filesToAdd != null) {
                editor.addAndSelect(filesToAdd, true);
            }
        } else {
            // The chooser starts in the directory from MatlabPath.getCWD and uses the definition's
            // filters.
            File[] filesToAdd = createFileChooser(editor.getComponent(), fileSet.getDefinition()).showOpenDialog();
            if (filesToAdd != null) {
                editor.addAndSelect(filesToAdd, true);
            }
        }
    }

    /**
     * Works like the root-level dialog, but the chosen files are added under the given entity.
     */
    static void showEntityLevelAddDialog(FileSetEditor editor, EntityInstance entity) {
        final FileSetInstance fileSet = editor.getFileSet();
        if (DeployToolTestUtils.isUsingSimpleFileDialogs()) {
            File[] filesToAdd = DeployToolTestUtils.showSimpleFileChooser();
            if (filesToAdd != null) {
                editor.addAndSelect(entity, filesToAdd, true);
            }
        } else {
            File[] filesToAdd = createFileChooser(editor.getComponent(), fileSet.getDefinition()).showOpenDialog();
            if (filesToAdd != null) {
                editor.addAndSelect(entity, filesToAdd, true);
            }
        }
    }

    static FileChooser createFileChooser(Component parent, FileSetDefinition fileSetDef) {
        // When the definition allows directories, FileChooser.create returns the Java chooser,
        // which selects files and directories; otherwise it returns the platform chooser.
        return FileChooser.create(parent, BuiltInResources.getString("dialog.title.addfiles"),
                                         new File(MatlabPath.getCWD()),
                                         fileSetDef.allowsDirectories(),
                                         fileSetDef.getFilters());
    }

    static HyperlinkTextLabel createRootLevelRemoveLink(final FileSetEditor editor) {
        final FileSetInstance set = editor.getFileSet();
        // The assertions here run only when assertions are enabled, and the link assumes a set
        // limited to one file.
        assert set.getDefinition().getMaxCount() == 1;
        return createLink(MessageFormat.format(BuiltInResources.getString("link.remove"), //$NON-NLS-1$
                set.getDefinition().getName().toLowerCase(Locale.ENGLISH)),
                "link.remove." + editor.getFileSet().getDefinition().getKey(), new Runnable() { //$NON-NLS-1$
                    public void run() {
                        assert set.getCurrentCount() == 1;
                        // Removes whichever file getFiles yields first, which is the set's only
                        // file when the count is 1.
                        set.remove(Arrays.asList(new File[] { set.getFiles().iterator().next() }));
                    }
                });
    }

    static HyperlinkTextLabel createSpecialFileAddLink(final FileSetEditor editor, final SpecialFile file, final Configuration configuration) {
        HyperlinkTextLabel link = createLink(
                MessageFormat.format(BuiltInResources.getString("link.add"), file.getName()), //$NON-NLS-1$
                "link.add." + file.getKey(), new Runnable() { //$NON-NLS-1$
                    public void run() {
                        // Opens the reference option dialog for this special file, passing the
                        // configuration, the editor and the file's location preference panel name.
                        ReferenceOptionDialog.show(file, configuration, editor, file.getLocationPreferencePanelName());
                    }
                });

        link.getComponent().setToolTipText(file.getDescription());

        return link;
    }

    static HyperlinkTextLabel createSpecialFileRemoveLink(final FileSetEditor editor, final SpecialFile file, final File location) {
        return createLink(MessageFormat.format(BuiltInResources.getString("link.remove"), file.getName()),
                          "link.remove." + file.getKey(), new Runnable() { //$NON-NLS-1$
                              public void run() {
                                  // Removes the location captured when the link was created, even
                                  // if the set has changed since.
                                  editor.getFileSet().remove(Arrays.asList(new File[] { location }));
                              }
                          });
    }

    /**
     * Wraps the label in brackets and an anchor with an empty href. Any hyperlink activation runs
     * pressed, and the href argument is ignored. The outer component takes the given name, the
     * inner one that name plus ".innerComponent", with 8 pixels of right padding.
     */
    private static HyperlinkTextLabel createLink(String label, String name, final Runnable pressed) {
        String html = "[<a href=\"\">" + label + "</a>]"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        HyperlinkTextLabel link = new HyperlinkTextLabel(html, new HyperlinkTextLabel.HyperlinkHandler() {
            public void processHyperlink(String arg0) {
                pressed.run();
            }
        }, false, name + ".innerComponent", label); //$NON-NLS-1$
        link.addRule("body", "color", "blue"); //$NON-NLS-1$  //$NON-NLS-2$  //$NON-NLS-3$
        link.getComponent().setBackground(FileSetEditor.BACKGROUND);
        link.getComponent().setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 8));
        link.getComponent().setName(name);
        return link;
    }
}
