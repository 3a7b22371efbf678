// Stand-in for the maker's explorer tree library: what plugs into a tree (item effects, file detail providers,
// daemons, context-menu contributors, auto-expanders, mouse listeners of the items under a given item), with the extensions
// of plug-ins added as children. The tree asks all of them, its own and its children's, each time it uses them.
package com.mathworks.mlwidgets.explorertree;

import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ExplorerTreeExtensions {
    private final List<ExplorerTreeExtensions> fChildren = new CopyOnWriteArrayList<ExplorerTreeExtensions>();
    final List<ExplorerTreeItemEffect> fEffects = new CopyOnWriteArrayList<ExplorerTreeItemEffect>();
    final List<FileDetailProvider> fDetailProviders = new CopyOnWriteArrayList<FileDetailProvider>();
    final List<ExplorerTreeDaemon> fDaemons = new CopyOnWriteArrayList<ExplorerTreeDaemon>();
    final List<ContextMenuContributor> fContributors = new CopyOnWriteArrayList<ContextMenuContributor>();
    final List<DefaultItemAutoExpander> fAutoExpanders = new CopyOnWriteArrayList<DefaultItemAutoExpander>();
    /** Mouse listeners, each with the item whose descendants it hears: pairs (ancestor, listener). */
    final List<Object[]> fMouseListeners = new CopyOnWriteArrayList<Object[]>();

    /** Adds the extensions of a plug-in (once). */
    public void addChild(ExplorerTreeExtensions child) {
        if (!fChildren.contains(child)) {
            fChildren.add(child);
        }
    }

    public void addItemEffect(ExplorerTreeItemEffect effect) {
        fEffects.add(effect);
    }

    public void removeItemEffect(ExplorerTreeItemEffect effect) {
        fEffects.remove(effect);
    }

    public void addFileDetailProvider(FileDetailProvider provider) {
        fDetailProviders.add(provider);
    }

    public void removeFileDetailProvider(FileDetailProvider provider) {
        fDetailProviders.remove(provider);
    }

    public void addDaemon(ExplorerTreeDaemon daemon) {
        fDaemons.add(daemon);
    }

    public void removeDaemon(ExplorerTreeDaemon daemon) {
        fDaemons.remove(daemon);
    }

    public void addContextMenuContributor(ContextMenuContributor contributor) {
        fContributors.add(contributor);
    }

    public void addAutoExpander(DefaultItemAutoExpander expander) {
        fAutoExpanders.add(expander);
    }

    /**
     * The listener hears mouse events on the item and the items below it, also in the trees rebuilt later (an
     * item is matched by its place, see ExplorerTreeUtils.key). A listener of the same kind for the same place
     * replaces the one there.
     */
    public void addDescendantMouseListener(ExplorerTreeItem ancestor, MouseListener listener) {
        String key = ExplorerTreeUtils.key(ancestor);
        for (Object[] entry : fMouseListeners) {
            if (entry[0].equals(key) && entry[1].getClass() == listener.getClass()) {
                fMouseListeners.remove(entry);
            }
        }
        fMouseListeners.add(new Object[] {key, listener});
    }

    /** These extensions and all those added below them, this first. */
    List<ExplorerTreeExtensions> all() {
        List<ExplorerTreeExtensions> all = new ArrayList<ExplorerTreeExtensions>();
        all.add(this);
        for (ExplorerTreeExtensions child : fChildren) {
            all.addAll(child.all());
        }
        return all;
    }
}
