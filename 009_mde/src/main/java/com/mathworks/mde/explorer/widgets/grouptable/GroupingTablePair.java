package com.mathworks.mde.explorer.widgets.grouptable;

/**
 * Pairing column logic for two {@link GroupingTableColumn}s
 */
public final class GroupingTablePair<T> {

  private final GroupingTableColumn<T> fFirstColumn;
  private final GroupingTableColumn<T> fSecondColumn;

  /**
   * @param firstColumn the name-like column in question
   * @param secondColumn the data column to pair with firstColumn
   */
  public GroupingTablePair(GroupingTableColumn<T> firstColumn, GroupingTableColumn<T> secondColumn) {
    fFirstColumn = firstColumn;
    fSecondColumn = secondColumn;
  }

  /**
   * @param first a grouping column to match first column
   * @param second a grouping column to match to second column
   * @return whether this pair matches the two columns
   */
  public boolean matches(GroupingTableColumn<T> first, GroupingTableColumn<T> second) {
    // Matches by column key and in order, so a pair of (a, b) does not match (b, a). A null first
    // or second column gives false.
    return fFirstColumn.equals(first) && fSecondColumn.equals(second);
  }

  /**
   * @return the first column of this pair.
   */
  public GroupingTableColumn<T> getFirstColumn() {
    return fFirstColumn;
  }

  /**
   * @return the second column of this pair.
   */
  public GroupingTableColumn<T> getSecondColumn() {
    return fSecondColumn;
  }
}
