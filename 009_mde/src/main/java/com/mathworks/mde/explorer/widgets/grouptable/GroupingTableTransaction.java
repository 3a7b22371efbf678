package com.mathworks.mde.explorer.widgets.grouptable;

import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * A {@link GroupingTable} transaction consolidated multiple changes into a single UI notification.
 * An existing {@link GroupingTable} is required for instantiation.  After completing the set
 * of changes and merging with other transactions, use {@link #run()} to perform the changes.
 */
public final class GroupingTableTransaction<T> implements Runnable, Iterable<GroupingTableTransaction.Element<T>> {

  private final GroupingTable<T> fTable;
  private final List<Element<T>> fElements;
  
  /**
   * Defaults to a {@link java.util.Vector}() instance.
   *
   * @param groupingTable the table to notify when running the transaction with  {@link #run()}.
   */
  public GroupingTableTransaction(GroupingTable<T> groupingTable) {
    fTable = groupingTable;
    fElements = new Vector<Element<T>>();
  }

  /**
   * Combines all $transactions into a new composite one.
   *
   * <p>
   * The table of the last transaction in the list is the one this
   * transaction is attached to.
   *
   * @param transactions many smaller transactions
   */
  public GroupingTableTransaction(List<GroupingTableTransaction<T>> transactions) {
    // Elements are concatenated in list order. The table is taken from the last transaction, so an
    // empty list leaves it null and run() cannot be used.
    fElements = new Vector<Element<T>>();
    GroupingTable table = null;
    for (GroupingTableTransaction<T> transaction : transactions) {
      fElements.addAll(transaction.fElements);
      table = transaction.fTable;
    }
    fTable = table;
  }

  /**
   * @param type one of clear or remove all only
   */
  public void add(Type type) {
    // The element carries null data.
    fElements.add(new Element<T>(type, null));
  }

  /**
   * @param type add, remove, or change
   * @param data value to add, remove, or what to change
   */
  public void add(Type type, T data) {
    fElements.add(new Element<T>(type, data));
  }

  public Iterator<Element<T>> iterator() {
    // Iterates over a snapshot, so elements added during iteration are not seen and cause no
    // concurrent-modification failure.
    return new Vector<Element<T>>(fElements).iterator();
  }

  /**
   * Packages a single change to the grouping tables.
   */
  public static final class Element<T> {

    private final Type fType;
    private final T fData;

    Element(Type type, T data) {
      fType = type;
      fData = data;
    }

    public Type getType() {
      return fType;
    }

    public T getData() {
      return fData;
    }
  }

  public enum Type {

    ADD,
    REMOVE,
    CHANGE,
    CLEAR
  }

  /**
   * Runs all of the elements within the grouping table comprising this transaction.
   * This method also allows for reuse of transactions, in that you can run the same
   * transaction later with possibly new values.
   */
  public void run() {
    // All elements go to the model in one bulkChange call. The transaction itself is left
    // unchanged, so it can be run again.
    fTable.getGroupingModel().bulkChange(this);
  }
}
