package com.mathworks.mde.deploytool.model;

import java.util.ArrayList;
import java.util.List;

import javax.swing.Icon;

/**
 * A kind of named file group that a target's file set holds, such as a class of a component, with
 * the kinds of group it may hold in turn and how many of them a project may have.
 */
public final class EntityDefinition {
    private final String fKey;
    private final String fName;
    private final String fNonLocalizedName;
    private final Icon fIcon;
    private final int fMinCount;
    private final int fMaxCount;
    private final List<EntityDefinition> fChildren;

    public EntityDefinition(String key, String name, String nonLocalizedName, Icon icon, int minCount, int maxCount,
                            List<EntityDefinition> children) {
        fKey = key;
        fName = name;
        fNonLocalizedName = nonLocalizedName;
        fIcon = icon;
        fMinCount = minCount;
        fMaxCount = maxCount;
        fChildren = new ArrayList<EntityDefinition>(children);
    }

    public String getKey() {
        return fKey;
    }

    public String getName() {
        return fName;
    }

    /**
     * The name in the plugin's root-locale resources, from which new groups get their names.
     */
    public String getNonLocalizedName() {
        return fNonLocalizedName;
    }

    public Icon getIcon() {
        return fIcon;
    }

    public int getMinCount() {
        return fMinCount;
    }

    public int getMaxCount() {
        return fMaxCount;
    }

    public List<EntityDefinition> getChildren() {
        return new ArrayList<EntityDefinition>(fChildren);
    }

    /**
     * Returns null when no child kind has the key.
     */
    public EntityDefinition getChild(String key) {
        return find(fChildren, key);
    }

    /**
     * Levels of groups from this kind down: 1 for a kind without child kinds.
     */
    int getHierarchyLevels() {
        int levels = 0;
        for (EntityDefinition child : fChildren) {
            levels = Math.max(levels, child.getHierarchyLevels());
        }
        return levels + 1;
    }

    static EntityDefinition find(List<EntityDefinition> definitions, String key) {
        for (EntityDefinition definition : definitions) {
            if (definition.getKey().equals(key)) {
                return definition;
            }
        }
        return null;
    }

    @Override
    public String toString() {
        return fName;
    }
}
