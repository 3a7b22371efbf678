/*
 * Maps SelectableFeature rows onto a three-column Glazed Lists table: a checkbox, the product
 * name, and the return date redisplayed in the default locale's medium date style. Column titles
 * come from the resource bundle, except column 0, which has an empty header. Only the checkbox can
 * be edited, and edits are written back into the feature itself.
 */
package com.mathworks.mde.licensing.borrowing.view;

import ca.odell.glazedlists.gui.AdvancedTableFormat;
import ca.odell.glazedlists.gui.WritableTableFormat;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Comparator;
import java.util.Date;
import java.util.ResourceBundle;

public class ReturnTableFormat implements AdvancedTableFormat<SelectableFeature>, WritableTableFormat<SelectableFeature> {

    private ResourceBundle fResBundle;
    
    public ReturnTableFormat(final ResourceBundle resBundle){
        fResBundle = resBundle;
    }

    public int getColumnCount() {
        return 3;
    }

    public String getColumnName(int column) {
        switch (column) {
        case 0:
            return "";
        case 1:
            return fResBundle.getString("table.col.productname");
        case 2:
            return fResBundle.getString("table.col.returndate");
        }
        // Any column outside 0 to 2 fails here, so this switch must stay in step with
        // getColumnCount.
        throw new IllegalStateException();
    }

    
    public Object getColumnValue(SelectableFeature sf, int col) {
        switch (col) {
        case 0:
            return sf.getSelected();
        case 1:
            return sf.getProductName();
        case 2:
            return formatDateString(sf.getReturnDate());
        }
        throw new IllegalStateException();
    }

    private String formatDateString(String returnDate) {
        String retDate = "";
        // An empty date is returned unchanged without parsing.
        if(returnDate.equals("")) return returnDate;
        try {
            // The text must match day, abbreviated month name and four-digit year; on a
            // ParseException retDate stays empty, so the cell shows blank.
            DateFormat inputFormat = new SimpleDateFormat("dd-MMM-yyyy");
            //parse the input string
            Date date = inputFormat.parse(returnDate);
            DateFormat outputFormat = DateFormat.getDateInstance(DateFormat.MEDIUM);
            retDate = outputFormat.format(date);
        } catch (ParseException e) {
            //ok to ignore
        }
        return retDate;
    }

    
    public Class getColumnClass(int col) {
        switch (col) {
        case 0:
            return Boolean.class;
        default:
            return String.class;
        }
    }

    
    public Comparator getColumnComparator(int col) {
        return null;
    }

    
    public boolean isEditable(SelectableFeature sf, int col) {
        if (col == 0) {
            // The checkbox is editable only for features whose canReturn is true.
            return sf.canReturn();
        } else {
            return false;
        }
    }

    
    public SelectableFeature setColumnValue(SelectableFeature sf, Object value, int col) {
        switch (col) {
        case 0:
            // The cast relies on column 0 being declared Boolean in getColumnClass.
            Boolean b = (Boolean)value;
            sf.setSelected(b);
            return sf;
        default:
            // Columns that isEditable rejects fail here.
            throw new IllegalStateException("column " + col + " is not editable");
        }
    }

}
