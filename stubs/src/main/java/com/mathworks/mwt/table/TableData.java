// Stand-in for the maker's older toolkit table data: a grid of cell values of a width (columns) and a height
// (rows), counted from 0 and addressed (row, column). Its table is told of each change, unless changes are
// held back between suspend and resume.
package com.mathworks.mwt.table;

import java.util.ArrayList;
import java.util.List;

public class TableData {
    private final List<Object[]> fRows = new ArrayList<Object[]>();
    private int fWidth;
    private int fSuspended;
    private boolean fChangedWhileSuspended;
    private final List<Runnable> fListeners = new ArrayList<Runnable>();

    /** Told whenever the data or its size may have changed. */
    public void addChangeListener(Runnable listener) {
        fListeners.add(listener);
    }

    protected void changed() {
        if (fSuspended > 0) {
            fChangedWhileSuspended = true;
            return;
        }
        for (Runnable r : new ArrayList<Runnable>(fListeners)) {
            r.run();
        }
    }

    public void suspendDataChangedNotification() {
        fSuspended++;
    }

    public void resumeDataChangedNotification() {
        resumeDataChangedNotification(true);
    }

    /** Ends a hold; with notify, the table is told of the changes made while it held. */
    public void resumeDataChangedNotification(boolean notify) {
        if (fSuspended > 0 && --fSuspended == 0 && fChangedWhileSuspended) {
            fChangedWhileSuspended = false;
            if (notify) {
                changed();
            }
        }
    }

    public int getWidth() {
        return fWidth;
    }

    public void setWidth(int width) {
        fWidth = width;
        for (int i = 0; i < fRows.size(); i++) {
            fRows.set(i, java.util.Arrays.copyOf(fRows.get(i), width));
        }
        changed();
    }

    public int getHeight() {
        return fRows.size();
    }

    public void setHeight(int height) {
        while (fRows.size() > height) {
            fRows.remove(fRows.size() - 1);
        }
        while (fRows.size() < height) {
            fRows.add(new Object[fWidth]);
        }
        changed();
    }

    public Object getData(int row, int column) {
        return fRows.get(row)[column];
    }

    public void setData(int row, int column, Object value) {
        fRows.get(row)[column] = value;
        changed();
    }

    /** The value as text: a label's label, else its string; null for an empty cell. */
    public String getDataAsText(int row, int column) {
        Object value = getData(row, column);
        return value == null ? null : value.toString();
    }

    public void setDataAsText(int row, int column, String text) {
        setData(row, column, text);
    }

    public void addRows(int index, int count) {
        for (int i = 0; i < count; i++) {
            fRows.add(index, new Object[fWidth]);
        }
        changed();
    }

    public void removeRows(int index, int count) {
        for (int i = 0; i < count; i++) {
            fRows.remove(index);
        }
        changed();
    }
}
