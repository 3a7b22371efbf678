/*
 * Supplies the four columns of the status table: product name, an in-use marker, borrow status and
 * return date. It reads column titles and the in-use text from the resource bundle. Every value is
 * a String, so sorting any column compares text.
 */
package com.mathworks.mde.licensing.borrowing.view;

import ca.odell.glazedlists.GlazedLists;
import ca.odell.glazedlists.gui.AdvancedTableFormat;

import com.mathworks.mde.licensing.borrowing.model.Feature;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Comparator;
import java.util.Date;
import java.util.ResourceBundle;

public class StatusTableFormat implements AdvancedTableFormat<Feature> {      
    private ResourceBundle fResBundle;
    
    public StatusTableFormat( ResourceBundle resBundle ) {
    	fResBundle = resBundle;
    }
    
    public int getColumnCount() {
        // product name, in use, borrow status, return date.
        return 4;
    }

    /**
     * Any column index outside 0 to 3 throws IllegalStateException, here and in getColumnValue.
     */
    public String getColumnName(int column) {
        switch (column) {
        case 0:
            return fResBundle.getString("table.col.productname");
        case 1:
            return fResBundle.getString("table.col.inuse");
        case 2:
            return fResBundle.getString("table.col.borrowstatus");
        case 3:
            return fResBundle.getString("table.col.returndate");
        default:
            throw new IllegalStateException();
        }
    }

    public Object getColumnValue(Feature baseObject, int column) {
        switch (column) {
        case 0:
            return baseObject.getProductName();
        case 1:
            // A feature in use shows the bundle's marker text; any other feature shows an empty
            // cell.
            if (baseObject.isLicenseInUse()) {
                return fResBundle.getString("table.col.inuse.value");
            } else {
                return "";
            }
        case 2:
            return baseObject.getCurrentFeatureStatus();
              
        case 3:
            return formatDateString(baseObject.getReturnDate());
        default:
            throw new IllegalStateException();
        }
    }
    
    /**
     * Parses the model's date with the pattern dd-MMM-yyyy and reformats it in the default
     * locale's medium date style. Empty input returns unchanged, and text that fails to parse
     * becomes an empty string.
     */
    private String formatDateString(String ugly) {        
        String pretty = "";
        
        if (ugly.equals("")) {
            return ugly;
        }
        
        // The formatter uses the default locale, so the month abbreviations must be in that locale
        // to parse.
        SimpleDateFormat formatter = new SimpleDateFormat("dd-MMM-yyyy");
        try {
            Date x = formatter.parse(ugly);
            pretty = DateFormat.getDateInstance(DateFormat.MEDIUM).format(x);
        } catch (ParseException e) {
            pretty = "";
        }
        return pretty;
    }

    public Class getColumnClass(int column) {
        return String.class;
    }

    /**
     * Uses natural ordering for every column. Because the values are formatted strings, the date
     * column sorts by its text, not by date order.
     */
    public Comparator getColumnComparator(int column) {
        return GlazedLists.comparableComparator();
    }

}
