package com.mathworks.mde.explorer.widgets.grouptable;

import java.util.List;

/**
 * Provides logic to customise how your items relate to groups.
 */
public interface GroupingMode<T> {

    /**
     * @return a non-empty, unique key identifying this grouping mode.
     */
    public String getKey();

    /**
     * @return a non-empty name describing the contents of the top level groups.
     */
    public String getName();

    /**
     * Generate the top level groups which serves as the roots in the tree.
     * @param items a list of items you should use to determine which groups an item should appear in.
     * @return a list of top level groups.
     */
    List<Group<T>> getRootGroups(List<T> items);
}
