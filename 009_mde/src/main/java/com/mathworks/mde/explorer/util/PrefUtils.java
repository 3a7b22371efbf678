/*
 * Keeps a container's font, text color or background color in step with user preferences. Each
 * public method builds a per-component action and registers a preference listener that reapplies
 * the action across the whole tree on every change. It then calls manage, which applies the action
 * once right away. manage also tracks children added to or removed from each managed container,
 * applying the action to new subtrees and moving its container listener onto or off them. The
 * preference listeners hold the root only weakly and do nothing once it has been collected.
 */
package com.mathworks.mde.explorer.util;

import com.mathworks.common.icons.FileTypeIcon;
import com.mathworks.mde.explorer.widgets.grouptable.GroupingTable;
import com.mathworks.mwswing.TableUtils;
import com.mathworks.services.ColorPrefs;
import com.mathworks.services.FontListener;
import com.mathworks.services.FontPrefs;
import com.mathworks.services.PrefEvent;
import com.mathworks.services.PrefListener;
import com.mathworks.util.ParameterRunnable;
import com.mathworks.util.Predicate;
import com.mathworks.util.tree.ComponentTree;
import com.mathworks.util.tree.TreeUtils;
import com.mathworks.util.tree.VisitStrategy;

import java.awt.Component;
import java.awt.Container;
import java.awt.Font;
import java.awt.event.ContainerEvent;
import java.awt.event.ContainerListener;
import java.lang.ref.WeakReference;
import java.util.Collection;
import java.util.HashSet;
import java.util.ResourceBundle;

import javax.swing.JList;
import javax.swing.JTable;
import javax.swing.table.JTableHeader;

/**
 * This class defines static utility methods to assist with
 * Preferences and Preference changes. 
 */
public final class PrefUtils
{
    private PrefUtils() {}
    
    /**
     * Make a component and all of its subcomponents manage their font according to the
     * font prefs.
     * 
     * @param argComp The component to be managed.
     */
    public static void manageFonts(final Container argComp) {
        ParameterRunnable<Component> code = new ParameterRunnable<Component>() {
            public void run(Component c) {
                // The font comes from the prefs entry keyed by I18N_NAME. A GroupingTable's rows
                // are set to the file-type icon height plus one pixel.
                c.setFont(FontPrefs.getFontForComponent(I18N_NAME));
                if(c instanceof GroupingTable){
                    TableUtils.adjustRowHeight((GroupingTable)c, FileTypeIcon.M.getIcon().getIconHeight() + 1);
                }
            }
        };
        // The listener reapplies the font to the whole tree on each change. It is never removed
        // here, and it holds argComp only weakly.
        FontPrefs.addFontListener(PrefUtils.I18N_NAME, new ComponentListener(argComp, code));
        manage(argComp, code);
    }
    
    /**
     * Make a component and all of its subcomponents manage their text color according to the
     * color prefs.
     * 
     * @param argComp The component to be managed.
     */
    public static void manageTextColor(final Container argComp) {
        ParameterRunnable<Component> code = new ParameterRunnable<Component>() {
            public void run(Component c) {
                c.setForeground(ColorPrefs.getTextColor());
            }
        };
        // Registered under the ColorsText key. Like the font listener, it is never removed and
        // holds argComp only weakly.
        ColorPrefs.addColorListener("ColorsText", new ColorListener(argComp, code));
        manage(argComp, code);
    }
    
    /**
     * Make a component and all of its subcomponents manage their background color according to the
     * color prefs.
     * 
     * @param argComp The component to be managed.
     */
    public static void manageBackgroundColor(final Container argComp) {
        ParameterRunnable<Component> c = new ParameterRunnable<Component>(){
            public void run(Component comp) {
                comp.setBackground(ColorPrefs.getBackgroundColor());
            }
        };
        ColorPrefs.addColorListener("ColorsBackground", new ColorListener(argComp, c));
        manage(argComp, c);
    }
    
    /**
     * Applies code to the current tree, then installs one shared ContainerListener on every
     * container found in it, so later additions are handled as well.
     */
    private static void manage(final Container argComp, final ParameterRunnable<Component> code) {
        runRecursively(argComp, code);
        
        final ContainerListener containerListener = new ContainerListener() {

            public void componentAdded(ContainerEvent e) {
                // A newly added subtree gets the action at once, and each container in it gets
                // this listener. Removing before adding keeps one registration per container even
                // if that subtree was seen before.
                runRecursively((Container) e.getChild(), code);

                for (Container containerToManage: findComponentsForFontManagement(e.getChild(), Container.class)) {
                    containerToManage.removeContainerListener(this);
                    containerToManage.addContainerListener(this);
                }
            }

            public void componentRemoved(ContainerEvent e) {
                // A removed subtree is no longer tracked, and later preference changes miss it
                // too, since they walk from the root.
                for (Container containerToManage: findComponentsForFontManagement(e.getChild(), Container.class)) {
                    containerToManage.removeContainerListener(this);
                }
            }
        };
        
        for (Container containerToManage: findComponentsForFontManagement(argComp, Container.class)) {
            containerToManage.addContainerListener(containerListener);
        }
    }
    
    /**
     * On a color pref change, reapplies the action to the root's tree. The weak reference lets the
     * root be collected while this listener stays registered.
     */
    private static class ColorListener implements PrefListener
    {
        private WeakReference<Container> fComp;
        private ParameterRunnable<Component> fCode;
        
        ColorListener(Container argComp, ParameterRunnable<Component> argCode) {
            fComp = new WeakReference<Container>(argComp);
            fCode = argCode;
        }
        
        public void prefChanged(PrefEvent argEvent) {
            Container comp = fComp.get();
            if (comp != null) {
                runRecursively(comp, fCode);
            }
        }
    }
    
    /**
     * The font passed to fontChanged is ignored; the action reads the current font from FontPrefs
     * itself.
     */
    private static class ComponentListener implements FontListener
    {
        private WeakReference<Container> fComp;
        private ParameterRunnable<Component> fCode;
        
        ComponentListener(Container argComp, ParameterRunnable<Component> argCode) {
            fComp = new WeakReference<Container>(argComp);
            fCode = argCode;
        }
        
        public void fontChanged(Font font) {
            Container comp = fComp.get();
            if (comp != null) {
                runRecursively(comp, fCode);
            }
        }
    }

    /**
     * Components inside a JTable or JList, and table headers, are skipped for the action. Every
     * GroupingTable found still gets its row height reset, so color updates reset it too.
     */
    private static void runRecursively(Container c, ParameterRunnable<Component> runner) {
        for (Component child: findComponentsForFontManagement(c, Component.class)) {
            if ( !(child instanceof JTableHeader) &&
                 !(child.getParent() instanceof JTable) && 
                 !(child.getParent() instanceof JList) ) {
                runner.run(child);
            }
            
            if (child instanceof GroupingTable){
                TableUtils.adjustRowHeight((GroupingTable)child, FileTypeIcon.M.getIcon().getIconHeight() + 1);
            }
        }
    }
    
    /**
     * Collects components of the given type in root's subtree into a HashSet, so callers get no
     * defined order and no duplicates.
     */
    private static <C extends Component> Collection<C> findComponentsForFontManagement(Component root, Class<C> type) {
        Predicate<Component> realForGod = new Predicate<Component>() {
            public boolean accept(Component c) {
                return !(c.getParent() instanceof JTable) && !(c.getParent() instanceof JList) && !(c instanceof JTableHeader);
            }
        };
        
        VisitStrategy strategy = new VisitStrategy(realForGod, TreeUtils.instanceOf(type));
        return TreeUtils.find(TreeUtils.subtree(ComponentTree.getInstance(root), root), strategy, new HashSet<C>());
    }

    /**
     * Read once at class load; a missing bundle or key makes class initialization fail.
     */
    public static final String I18N_NAME = ResourceBundle.
    getBundle("com.mathworks.mde.desk.resources.RES_Desktop"). //$NON-NLS-1$
    getString("title.CurrentDirectory"); //$NON-NLS-1$
}
