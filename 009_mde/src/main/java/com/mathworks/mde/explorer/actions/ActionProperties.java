/*
 * Stores one action's settings: three predicates for enablement, toolbar visibility and
 * context-menu visibility, plus its menu section, toolbar icon, key binding id and bind-to-all
 * flag. The constructor sets all three predicates to accept-everything. Each visibility setter
 * wraps its predicate, so toolbar visibility also needs an icon and context-menu visibility also
 * needs a section. The icon and section are read when the predicate is evaluated, so they may be
 * set before or after the predicate.
 */
package com.mathworks.mde.explorer.actions;

import com.mathworks.util.Predicate;

import javax.swing.Icon;

/**
 * The definition of an <tt>Action</tt>. Most are simple wrappers around standard
 * properties, but there are also predicates to determine enablement and visibility.
 * 
 */
final class ActionProperties
{
    private Predicate<ActionInput> fEnabled;
    private Predicate<ActionInput> fToolbarVisible;
    private Predicate<ActionInput> fContextMenuVisible;
    private ContextMenuSections fSection;
    private String fKeyBindingId;
    private boolean fBindToAllComponents;

    private Icon fIcon;

    /**
     * Enablement defaults to always true. Visibility stays false until an icon or section is set,
     * because the visibility setters add those requirements.
     */
    ActionProperties()
    {
        final Predicate<ActionInput> alwaysTrue = new Predicate<ActionInput>()
        {
            public boolean accept(ActionInput input) { return true; }
        };
        setEnabled(alwaysTrue);
        setToolbarVisible(alwaysTrue);
        setContextMenuVisible(alwaysTrue);
    }
    
    public void setEnabled(final Predicate<ActionInput> argPredicate)
    {
        fEnabled = argPredicate;
    }
    
    public boolean isEnabled(final ActionInput input)
    {
        return fEnabled.accept(input);
    }

    public void setToolbarVisible(final Predicate<ActionInput> argPredicate)
    {
        // Replaces any earlier toolbar predicate outright; calling this twice keeps only the
        // second predicate.
        fToolbarVisible = new Predicate<ActionInput>()
        {
            public boolean accept(ActionInput input)
            {
                // fIcon is read at evaluation time, so calling setToolbarIcon after this setter
                // still takes effect.
                return fIcon != null && argPredicate.accept(input);
            }
        };
    }

    public boolean isToolbarVisible(final ActionInput input)
    {
        return fToolbarVisible.accept(input);
    }

    public void setContextMenuVisible(final Predicate<ActionInput> argPredicate)
    {
        fContextMenuVisible = new Predicate<ActionInput>()
        {
            public boolean accept(ActionInput input)
            {
                // Without a section the action never appears in the context menu, whatever the
                // given predicate says.
                return fSection != null && argPredicate.accept(input);
            }
        };
    }

    public boolean isContextMenuVisible(final ActionInput input)
    {
        return fContextMenuVisible.accept(input);
    }

    public void setContextMenuSection(final ContextMenuSections section)
    {
        fSection = section;
    }

    public ContextMenuSections getContextMenuSection()
    {
        return fSection;
    }

    public void setToolbarIcon(final Icon icon)
    {
        fIcon = icon;
    }

    public Icon getToolbarIcon()
    {
        return fIcon;
    }

    public void setKeyBindingId(final String id)
    {
        fKeyBindingId = id;
    }

    public String getKeyBindingId()
    {
        return fKeyBindingId;
    }

    public void setBoundToAllComponents(boolean bindToAllComponents)
    {
        fBindToAllComponents = bindToAllComponents;
    }

    public boolean isBoundToAllComponents()
    {
        return fBindToAllComponents;
    }
}
