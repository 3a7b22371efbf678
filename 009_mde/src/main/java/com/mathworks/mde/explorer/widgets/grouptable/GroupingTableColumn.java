package com.mathworks.mde.explorer.widgets.grouptable;

import com.mathworks.util.Converter;
import com.mathworks.util.Predicate;

import java.awt.Component;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.border.EmptyBorder;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;

/**
 * Encapsulates column information about {@link GroupingTable}
 */
public final class GroupingTableColumn<T> {

  private final String fName;
  private final String fKey;
  private final Class fType;
  private final Icon fHeaderIcon;

  private final Converter<T, ?> fConverter;
  private final GroupingTableEditor<T> fEditor;
  private final Comparator<T> fComparator;
  private final List<GroupingMode<T>> fGroupingModes;
  
  /**
   * Affordance maps are linked so that matches apply in registration order. Registering the same
   * predicate again replaces its value but keeps its original position.
   */
  private final Map<Predicate<T>, Icon> fIconAffordances;
  private final Map<Predicate<T>, Font> fFontAffordances;
  private final Map<Predicate<T>, String> fTextAffordances;

  /**
   * Most basic column, all you need is a key and a name.
   *
   * <p> Automatically assumes:
   *   <br> a String column
   *   <br> there are no editors
   *   <br> the toString value is the right ToString
   *   <br> You should set an affordance for the renderers.
   *
   * @param name the name of the column
   * @param key the key of the column
   */
  public GroupingTableColumn(String key, String name) {
    this(key, name, null);
  }

  /**
   * Basic String column, needs key, name, and toString, i.e. a converter
   * @param name the name of the column
   * @param key the key of the column
   * @param converter the converter to grab the string value to display in a table
   *
   * <p> Automatically assumes:
   *   <br> a String column
   *   <br> there are no editors
   *   <br> You should set an affordance for the renderers.
   */
  public GroupingTableColumn(String key, String name, Converter<T, ?> converter) {
    this(key, name, converter, (GroupingTableEditor<T>) null);
  }

  /**
   * Default GroupingTableColumn, need to identify an editor, as well as the name and key.
   * @param name the name of the column
   * @param key the key of the column
   * @param converter the converter to grab the actual value of column
   * @param editor the editor for the column values
   *
   * <p> Automatically assumes:
   *   <br> a String column
   *   <br> You should set an affordance for the renderers.
   */
  public GroupingTableColumn(String key, String name, Converter<T, ?> converter, GroupingTableEditor<T> editor) {
    this(key, name, String.class, null, converter, editor, null);
  }

  /**
   * Most customizable GroupingTableColumn, need to specify its type and an Icon for its header.
   *
   * @param key the key of the column
   * @param name name of the column
   * @param type type of the column
   * @param headerIcon icon for the column header renderer
   * @param converter the converter for the column values
   * @param editor editor for the column values
   * @param comparator comparator for comparing values in the column
   * @param modes grouping modes for this column
   */
  public GroupingTableColumn(String key,
                             String name,
                             Class type,
                             Icon headerIcon,
                             Converter<T, ?> converter,
                             GroupingTableEditor<T> editor,
                             Comparator<T> comparator,
                             GroupingMode<T> ... modes) {
    fKey = key;
    fName = name;
    fType = type;
    fHeaderIcon = headerIcon;
    // Copied out of the varargs array, so with no modes the list is empty, and later writes to the
    // caller's array do not reach it.
    fGroupingModes = new Vector<GroupingMode<T>>(Arrays.asList(modes));
    // The default converter shows item.toString(), so items must be non-null when no converter is
    // given.
    fConverter = (converter != null) ? converter : new Converter<T, String>() {
                                       public String convert(T item) {
                                         return item.toString();
                                       }
                                     };
    // The default comparator orders by the string form of getValue, ignoring case, so "apple"
    // sorts before "Banana". It goes through getValue, so a custom converter still decides the
    // order.
    fComparator = (comparator != null) ? comparator : new Comparator<T>() {
                                                        public int compare(T o1, T o2) {
                                                          return getValue(o1).toString().compareToIgnoreCase(getValue(o2).toString());
                                                        }
                                                      };
    fEditor = editor;
    fIconAffordances = new LinkedHashMap<Predicate<T>, Icon>();
    fTextAffordances = new LinkedHashMap<Predicate<T>, String>();
    fFontAffordances = new LinkedHashMap<Predicate<T>, Font>();
  }
  
  /**
   * @return the key for this column.
   */
  public String getKey() {
    return fKey;
  }

  /**
   * @return the name for this column
   */
  public String getName() {
    return fName;
  }

  /**
   * Converts the item with this column's converter.
   * @param item T to get a value of
   * @return the converted value of the item for this column
   */
  public Object getValue(T item) {
    return fConverter.convert(item);
  }

  /**
   * @return the type for this column
   */
  public Class getType() {
    return fType;
  }

  /**
   * @return the editor for this column or null
   */
  public GroupingTableEditor<T> getEditor() {
    return fEditor;
  }

  /**
   * @return the comparator for this column
   */
  public Comparator<T> getComparator() {
    return fComparator;
  }

  /**
   * @return the legal grouping modes for this column
   */
  public List<GroupingMode<T>> getGroupingModes() {
    // Returns a copy, so changing the returned list does not change this column's modes.
    return new Vector<GroupingMode<T>>(fGroupingModes);
  }

  /**
   * @param modeKey the key into the grouping modes
   * @return the grouping mode for the key
   */
  public GroupingMode<T> getGroupingModeByKey(String modeKey) {
    // The first mode with an equal key wins. An unknown or null key gives null.
    for (GroupingMode<T> mode : fGroupingModes) {
      if (mode.getKey().equals(modeKey)) return mode;
    }
    return null;
  }
  
  /**
   * Identity is the key alone. Two columns with the same key but different names or converters are
   * equal and share one entry in hash-based maps, such as the layout's size map.
   */
  @Override
  public int hashCode() {
    return fKey.hashCode();
  }

  @Override
  public boolean equals(Object obj) {
    return (obj instanceof GroupingTableColumn && fKey.equals(((GroupingTableColumn)obj).getKey()));
  }
  
  /**
   * Registers an icon to be added to cells where <code>predicate</code> returns <code>true</code>.
   * 
   * @param icon icon to draw
   * @param predicate predicate to test
   */
  public void registerAffordance(Icon icon, Predicate<T> predicate) {
    fIconAffordances.put(predicate, icon);
  }

  /** 
   * Registers a font to be added to cells where <code>predicate</code> returns <code>true</code>.
   * Currently only applies the style of the specified font.
   * @param font font to draw
   * @param predicate predicate to test
   */  
  public void registerAffordance(Font font, Predicate<T> predicate) {
    fFontAffordances.put(predicate, font);
  }
  
  /**
   * Registers a decoration (following the cell text) to be added to cells 
   * where <code>predicate</code> returns <code>true</code>.
   * 
   * @param decoration text to draw after the main cell content
   * @param predicate predicate to test
   */
  public void registerAffordance(String decoration, Predicate<T> predicate) {
    fTextAffordances.put(predicate, decoration);
  }

  /**
   * Returns the Text with in conjunction with the specified decorations/affordances.
   * @param item T to apply affordances to
   * @param text text to apply affordances to
   * @return Text with in conjunction with the specified affordances or original text.
   */
  public String addAffordances(T item, String text) {
    // Every matching decoration is appended after a space, in registration order. With text "a.m"
    // and both "*" and "(modified)" matching, the result is "a.m * (modified)".
    for (Map.Entry<Predicate<T>, String> decoration : fTextAffordances.entrySet()) {
      if (decoration.getKey().accept(item)) {
        text += (" " + decoration.getValue());
      }
    }
    return text;
  }
  
  /**
   * Returns the Font with in conjunction with the specified decorations/affordances.
   * @param item T to apply affordances to
   * @param font font to apply affordances to
   * @return Font with in conjunction with the specified affordances or original font.
   */
  public Font addAffordances(T item, Font font) {
    for (Map.Entry<Predicate<T>, Font> affordance : fFontAffordances.entrySet()) {
      if (affordance.getKey().accept(item)) {
        // Only the style is taken; the family and size stay those of the given font. Each match
        // replaces the style rather than adding to it, so bold then italic ends up italic, not
        // bold italic.
        font = font.deriveFont(affordance.getValue().getStyle());
      }
    }
    return font;
  }

  
  
  /**
   * Returns the Icon with in conjunction with the specified decorations/affordances.
   * 
   * @param item T to apply affordances to
   * @param icon icon to apply affordances to
   * @return Icon with in conjunction with the specified affordances or original icon.
   */
  public Icon addAffordances(T item, Icon icon) {
    // The result is always a new 16x16 image, even when nothing matches. The base icon is painted
    // first, then every matching overlay on top at the same origin, with later registrations over
    // earlier ones. Anything beyond 16x16 is cut off.
    BufferedImage iconImage = new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB);
    Graphics2D graphics = (Graphics2D) iconImage.getGraphics();
    icon.paintIcon(null, graphics, 0, 0);
    for (Map.Entry<Predicate<T>, Icon> decoration : fIconAffordances.entrySet()) {
      if (decoration.getKey().accept(item)) {
        decoration.getValue().paintIcon(null, graphics, 0, 0);
      }
    }
    graphics.dispose();
    return new ImageIcon(iconImage);
  }

  /**
   * Returns the first matching affordance icon, centered, in place of the given icon.
   * 
   * @param item T to apply affordances to
   * @param icon icon to apply affordances to
   * @return the first matching affordance icon or original icon.
   */
  public Icon overwriteAffordances(T item, Icon icon) {
    // Only the first matching overlay is used, and the given icon is dropped. The overlay is
    // centered in a 16x16 image, so a 10x10 icon is drawn at (3, 3). With no match the given icon
    // is returned as is.
    for (Map.Entry<Predicate<T>, Icon> decoration : fIconAffordances.entrySet()) {
      if (decoration.getKey().accept(item)) {
        BufferedImage iconImage = new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB);
        Graphics2D graphics = (Graphics2D) iconImage.getGraphics();
        decoration.getValue().paintIcon(null, graphics, 8 - decoration.getValue().getIconWidth() / 2, 
            8- decoration.getValue().getIconHeight() / 2);
        graphics.dispose();
        return new ImageIcon(iconImage); 
      }
    }
    return icon;
  }

  
  /**
   * @param pairing whether GroupingTable isPairing
   * @return the default cell renderer
   */
  public TableCellRenderer getCellRenderer(final boolean pairing) {
    // One renderer instance paints many cells, so every per-cell setting below is reset on each
    // call.
    return new DefaultTableCellRenderer() {
      private Group<T> fGroupToPaintHeader;

      @SuppressWarnings("unchecked")
      public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        // Cleared first so that a header set up for an earlier group row does not show up in an
        // item cell.
        fGroupToPaintHeader = null;
        Component rendererComponent = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
        GroupingTable<T> groupingTable = (GroupingTable<T>) table;
        // A null item marks a group header row.
        T item = groupingTable.get(row);
        // Removes any icon left over from the previous cell. Only icon columns set one again.
        setIcon(null);

        if (item != null) {
          // Icon columns show only the overlaid icon and no text of their own. Text appears only
          // when the cell spans into its paired column.
          if (Icon.class.isAssignableFrom(getType()) && value instanceof Icon) {
            setIcon(overwriteAffordances(item, (Icon) value));
            String text = null;
            
            GroupingTableColumn<T> pairedColumn = groupingTable.getGroupingModel().getPairedColumn(column);
            // A span of 2 means this cell also covers the paired column. That column's value, text
            // decorations and font affordances are used instead.
            if (pairing && groupingTable.getGroupingModel().getCellSpanAt(row, column).getColumnSpan() == 2) {
              Object pairedValue = groupingTable.getGroupingModel().getPairedValue(row, column);
              text = pairedColumn.addAffordances(item, pairedValue.toString());
            }
            if (text != null) {
              setText(text);
              setFont(pairedColumn.addAffordances(item, table.getFont()));
            } else {
              // Without a spanned pair the icon cell shows no text, but font affordances still
              // come from this column.
              setText("");
              setFont(GroupingTableColumn.this.addAffordances(item, table.getFont()));
            }
          } else {
            setText(GroupingTableColumn.this.addAffordances(item, getText()));
            setFont(GroupingTableColumn.this.addAffordances(item, table.getFont()));
          }
          // Adds 6 pixels of padding above and below, 3 on the left and 4 on the right, for item
          // rows only.
          setBorder(new EmptyBorder(6, 3, 6, 4));
        } else if (column == 0) {
          // Group header rows are painted as a header in paintComponent.
          setFont(getFont().deriveFont(Font.BOLD));
          // Only column 0 of a header row paints the group header. Other columns of that row fall
          // back to the default label painting.
          fGroupToPaintHeader = groupingTable.getGroupingModel().getGroupRows().get(row);
        }
        // Attach Model Information to Accessibility.
        String accessibleText = "";
        // The accessible name covers the whole model row, not just this cell. Every column except
        // null and icon values is added as ", name value", e.g. ", Name a.m, Size 2 KB".
        for (int i = 0; i < groupingTable.getGroupingModel().getColumnCount(); i++) {
          Object valueAt = groupingTable.getGroupingModel().getValueAt(row, i);
          String nameAt = groupingTable.getGroupingModel().getColumnName(i);
          if (valueAt != null && !(valueAt instanceof Icon)) {
            accessibleText += ", " + nameAt + " " + valueAt;
          }
        }
        rendererComponent.getAccessibleContext().setAccessibleName(accessibleText);
        return rendererComponent;
      }

      @Override
      public void paintComponent(Graphics graphics) {
        if (fGroupToPaintHeader == null) {
          super.paintComponent(graphics);
        } else {
          // Group headers replace the label painting entirely: a gradient background, the optional
          // group icon, then the bold group name.
          Rectangle area = new Rectangle(0, 0, getWidth(), getHeight());
          Graphics2D g2 = (Graphics2D) graphics;
          Font oldFont = g2.getFont();
          Paint oldPaint = g2.getPaint();
          g2.setPaint(GroupingTableUtils.getGroupHeaderGradient(area));
          g2.fill(area);
          // Paint is restored before the text, so the name is drawn in the graphics' prior color.
          // The font is restored once drawing is done.
          g2.setPaint(oldPaint);
          g2.setFont(oldFont.deriveFont(Font.BOLD));

          Icon icon = fGroupToPaintHeader.getIcon();
          if (icon != null) {
            icon.paintIcon(this, g2, 2, (getHeight() / 2) - (icon.getIconHeight() / 2));
            // The text area shifts right past the icon plus a 6-pixel gap. With a 16-pixel icon
            // the name starts at x = 16 + 6 + 1 = 23.
            area.setBounds((int) (area.getX() + icon.getIconWidth() + 6), (int) area.getY(),
                           (int) area.getWidth(), (int) area.getHeight());
          }
          // The baseline centers the text vertically: with height 24 and ascent 12, y = 12 + 6 - 1
          // = 17.
          g2.drawString(fGroupToPaintHeader.getName(),
                        (float) (area.getX() + 1),
                        (getHeight() / 2) + (g2.getFontMetrics().getAscent() / 2) - 1);
          g2.setFont(oldFont);
        }
      }
    };
  }

  /**
   * @param baseRenderer the base renderer to apply custom decorations
   * @return the default renderer for the header or null
   */
  public TableCellRenderer getSpecialHeaderRenderer(final TableCellRenderer baseRenderer) {

    // With no header icon this returns null, so the caller keeps its own header renderer.
    // Otherwise the base renderer's label shows only the icon, and a component that is not a
    // JLabel is returned unchanged.
    if (fHeaderIcon != null) {
      return new DefaultTableCellRenderer() {
        @Override
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
          Component rendererComponent = baseRenderer.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
          if (rendererComponent instanceof JLabel) {
            ((JLabel) rendererComponent).setIcon(fHeaderIcon);
            ((JLabel) rendererComponent).setText("");
          }
          return rendererComponent;
        }
      };
    }
    return null;
  }
}
