package com.mathworks.mde.licensing.borrowing.view;

import ca.odell.glazedlists.gui.AdvancedTableFormat;
import ca.odell.glazedlists.gui.WritableTableFormat;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Comparator;
import java.util.Date;
import java.util.ResourceBundle;

/**
 *  The table format for the borrowable features.
 */
public final class BorrowTableFormat implements AdvancedTableFormat<SelectableFeature>, WritableTableFormat<SelectableFeature> {
    private ResourceBundle fResBundle;

    public BorrowTableFormat(ResourceBundle resBundle) {
        fResBundle = resBundle;
    }

    /**
     * Columns are indexed 0 to 4. getColumnName and getColumnValue handle exactly these five and
     * throw for any other index.
     */
    public int getColumnCount() {
        // 0 based columns = select, product name, in use, status, and return date
        return 5;
    }

    public String getColumnName(int column) {
        switch (column) {
        // Column 0 holds the selection checkbox.
        case 0: return ""; //this column will not have a heading
        case 1: return fResBundle.getString("table.col.productname");
        case 2: return fResBundle.getString("table.col.inuse");
        case 3: return fResBundle.getString("table.col.borrowstatus");
        case 4: return fResBundle.getString("table.col.returndate");
        default:
            throw new IllegalStateException();
        }
    }

    @Override
    public Object getColumnValue(SelectableFeature baseObject, int column) {
        switch (column) {
        case 0: return baseObject.getSelected();
        case 1: return baseObject.getProductName(); 
        case 2: 
            boolean inUse = baseObject.isLicenseInUse();
            if (inUse){
                return fResBundle.getString("table.col.inuse.value");  
            } else {
                // An empty string rather than null when the license is not in use.
                return "";
            }
        case 3: return baseObject.getCurrentFeatureStatus();  
        case 4: return formatDateString(baseObject.getReturnDate());
        default:
            throw new IllegalStateException();
        }
    }
    
    /**
     *  Take the borrow date string and return it in a locale formatted date string.
     * 
     *  The input is expected in the form dd-MMM-yyyy.
     */
    private String formatDateString(String dateString) {
        String retDateString = "";
        
        // Empty input is returned unchanged. The input must not be null.
        if (dateString.equals("")) {
            return dateString;
        }
        
        Date date;
        // The month abbreviation is parsed in the default locale; any parse failure falls through
        // to the empty result.
        try {
            // First get a date object based on the provided string value
            date = new SimpleDateFormat("dd-MMM-yyyy").parse(dateString);
            
            // Get the user preferred locale date display string
            DateFormat df = DateFormat.getDateInstance(DateFormat.MEDIUM);
            
            // format the date based on users preferred locale
            retDateString = df.format(date);
        } catch (ParseException e) {
            // an unparseable date gives an empty string
        }

        return retDateString;
    }

    public Class getColumnClass(int column) {
        switch (column) {
        // Boolean makes a JTable render column 0 as a checkbox.
        case 0: return Boolean.class;
        default: return String.class;
        }
    }

    public Comparator getColumnComparator(int column) {
        // Null means the column has no comparator.
        return null;
    }
    
    @Override
    public boolean isEditable(SelectableFeature baseObject, int column) {
        // Only the checkbox column is editable, and only for features that can be borrowed.
        if (column == 0){
            return baseObject.canBorrow();
        }
        return false;
    }

    @Override
    public SelectableFeature setColumnValue(SelectableFeature baseObject, Object editedValue, int column) {
        switch (column) {
        case 0:
            // The cast holds because column 0 is declared Boolean. The feature is changed in place
            // and the same object is returned.
            baseObject.setSelected((Boolean)editedValue);
            return baseObject;
        default:
            throw new IllegalStateException("column " + column + " is not editable");     
        }
    }
}
