package com.mathworks.mde.explorer.widgets.grouptable;

import com.mathworks.mwswing.ColorUtils;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.util.Converter;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Rectangle;
import java.awt.geom.Point2D;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.Vector;

import javax.swing.Icon;
import javax.swing.UIManager;

/**
 * Utilities to be used with {@link GroupingTable}
 */
public final class GroupingTableUtils {

  private GroupingTableUtils() {
  }

  /**
   * Default is from white to a light gray, going top to bottom of the bounds.
   * In high contrast mode the control color is used throughout.
   * @param bounds area to be filled with the gradient
   * @return a gradient from white to light gray, from top to bottom
   */
  public static GradientPaint getGroupHeaderGradient(Rectangle bounds) {
    Color ctrlColor = UIManager.getColor("control");
    Color color = ctrlColor;
    Color endColor = ctrlColor;
    // High contrast uses the control color at both ends, which gives a flat fill.
    if (!MJUtilities.isHighContrast()){
      color = Color.WHITE;
      // The fixed light gray end color is mapped into the current color scheme relative to the
      // control color.
      endColor = ColorUtils.convertToCurrentColorScheme(new Color(242, 241, 246), ctrlColor);
    }
    
    // This is a vertical gradient: both points share the left x and run from the top edge to the
    // bottom edge.
    return new GradientPaint(new Point2D.Double(bounds.getX(), bounds.getY()),
                             color,
                             new Point2D.Double(bounds.getX(), bounds.getY() + bounds.getHeight()),
                             endColor);
  }

  /**
   * @param groups a list of top or leaf groups
   * @param <T> the type of data being grouped
   * @return a list of all non-empty groups shown.
   */
  public static <T> List<Group<T>> getNonEmptyGroups(List<Group<T>> groups) {
    List<Group<T>> partition = new Vector<Group<T>>();
    for (Group<T> group : groups) {
      // Groups with no items are dropped, and the rest keep their order.
      if (group.size() > 0) partition.add(group);
    }
    return partition;
  }

  /**
   * Returns the root groups, assuming that all groups are truly connected to the returned groups.
   * @param group1 nest groups
   * @param <T> the type of data being grouped
   * @return the root groups, i.e. the top level groups without parents
   */
  public static <T> List<Group<T>> getRootGroups(Collection<Group<T>> group1) {
    List<Group<T>> rootGroups = new Vector<Group<T>>();
    Group<T> currentParent = null;
    for(Group<T> group: group1){
      currentParent = group;
      // Only the direct parent is checked. Any group with a null parent is a root, returned in the
      // collection's iteration order.
      if(currentParent.getParentGroup() == null){
        rootGroups.add(group);
      }
    }
    return rootGroups;
  }

   /**
   * <p>
   * A default way to generate a flat list of {@link Group}.  Assumes no category headers;
   *   all items with the same key are put into the same group.
   * </p><p>
   * The returned {@link List} of groups will have unique keys.
   * </p>
   * @param items the flat list of objects to be grouped together
   * @param categorizer assign subgroup category to items
   * @param <T> the type of items to be grouped together
   * @return a flat list of {@link Group} with unique keys
   */
  public static <T> List<Group<T>> generateDirectGrouping(List<T> items,
                                                          Converter<T, String> categorizer) {
    return generateDirectGrouping(null, items, categorizer);
  }

  /**
   * <p>
   * A default way to generate a flat list of {@link Group}.  Assumes no category headers;
   *   all items with the same key are put into the same group.
   * </p><p>
   * The returned {@link List} of groups will have unique keys.
   * </p>
   * @param icon iconAffordance for each group
   * @param items the flat list of objects to be grouped together
   * @param categorizer assign subgroup category to items
   * @param <T> the type of items to be grouped together
   * @return a flat list of {@link Group} with unique keys
   */
  public static <T> List<Group<T>> generateDirectGrouping(Icon icon,
                                                          List<T> items,
                                                          Converter<T, String> categorizer) {
    // Use a tree map to sort the groups by key, ignoring case
    Map<String, Group<T>> subgroups = new TreeMap<String, Group<T>>(new Comparator<String>() {
                                                                      // Keys that differ only in case share one group, so
                                                                      // "Data" and "data" end up together, and groups come
                                                                      // out sorted without regard to case.
                                                                      public int compare(String o1, String o2) {
                                                                        return o1.compareToIgnoreCase(o2); // Always compare ignore case.
                                                                      }
                                                                    });
    // Add all of the items into the subgroups
    for (T item : items) {
      // The categorizer must return non-null keys, because the comparison cannot order null.
      String key = categorizer.convert(item);
      Group<T> subgroup = subgroups.get(key);
      if (subgroup == null) {
        // A new group uses the first spelling seen as both its key and its name. Every group
        // shares the same icon, which may be null.
        subgroup = new Group<T>(key, key, icon);
        subgroups.put(key, subgroup);
      }
      subgroup.addItem(item);
    }
    // Groups are returned in the map's sorted order.
    return new Vector<Group<T>>(subgroups.values());
  }
}
