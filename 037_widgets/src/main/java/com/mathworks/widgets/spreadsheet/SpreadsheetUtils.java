package com.mathworks.widgets.spreadsheet;

import com.mathworks.util.PlatformInfo;

import java.awt.Color;
import java.awt.SystemColor;
import java.lang.reflect.Method;
import java.text.MessageFormat;
import java.util.ResourceBundle;
import java.util.Vector;

/**
 * <code>SpreadsheetUtils</code> is responsible for providing the spreadsheet with externally localized information, and those methods which perform general purpose or important actions. For example, pasting or converting tab-delimited values to and from proper arrays is the responsibility of utility methods in <code>SpreadsheetUtils</code>, as is retrieving the proper <i>selection</i> colors.
 *
 */
public class SpreadsheetUtils {

    private static final String RES =
	"com.mathworks.widgets.spreadsheet.resources.RES_Spreadsheet";

    private static final String RES_Desktop =
	"com.mathworks.mwswing.desk.resources.RES_Desktop";

    private static ResourceBundle sBundle = null;
    private static ResourceBundle sBundle_Desktop = null;
    private static MessageFormat sFormat = null;

    private static Color sSelectionBackground = null;
    private static Color sSelectionBorder = null;
    private static Color sMacSelection = null;
    
    private SpreadsheetUtils() {
        super();
    }

    /**
     * Gets a localized string from the spreadsheet resource bundle.
     * @param key resource key
     * @return String localized string.
     */
    protected static String getResource(String key) {
	String result = null;

	// The bundle is loaded lazily on first use and then kept. ResourceBundle.getString throws
	// MissingResourceException for an unknown key.
	if(sBundle == null) {
	    sBundle = ResourceBundle.getBundle(RES);
	}

	if( sBundle != null ) {
	    result = sBundle.getString(key);
	}
	
	return result;
    }

    /**
     * Gets a localized string from the desktop resource bundle.
     * @param key resource key
     * @return String localized string.
     */
    protected static String getDesktopResource(String key) {
	String result = null;

	if(sBundle_Desktop == null) {
	    sBundle_Desktop = ResourceBundle.getBundle(RES_Desktop);
	}

	if( sBundle_Desktop != null ) {
	    result = sBundle_Desktop.getString(key);
	}
	
	return result;
    }

    /**
     * Gets a localized string given a key and the string to be used in the actual formatting operation
     * @param key resource key
     * @param stringToInsert string to be used in the MessageFormat.
     * @return String localized string.
     */
    protected static String getResource(String key, String stringToInsert) {
	String resource = getResource(key);
	if (resource != null) {
	    if (sFormat == null) {
		sFormat = new MessageFormat("");
	    }
	    String[] array = new String[1];
	    array[0] = stringToInsert;
	    // The {0} placeholder in the resource receives stringToInsert, and single quotes in the
	    // resource act as MessageFormat quoting.
	    resource = sFormat.format(resource, array);
	}
	return resource;
    }
    
    /**
     * @return <code>true</code> if <code>tableValues</code> is a valid paste source.
     * To be valid, it must be a non-empty, rectangular 2D array.
     */
    public static boolean isValidPasteSource(Object[][] tableValues) {
	if (tableValues == null) {
	    return false;
	}
	int nrows = tableValues.length;
	if (nrows == 0) {
	    return false;
	}
	Object[] firstRow = tableValues[0];
	if (firstRow == null) {
	    return false;
	}
	int ncols = firstRow.length;
	if (ncols == 0) {
	    return false;
	}

	boolean isValid = true;
	for (int rr=1; rr<nrows; rr++) {

	    Object[] row = tableValues[rr];
	    // A null row anywhere makes the source invalid, even if every other row matches in length.
	    if (row == null) {
		return false;
	    }
	    isValid = isValid && (row.length == ncols);
	}
	return isValid;
    }
    
    private static final char TAB = '\t';
    private static final char LF = '\n';
    private static final char CR = '\r';
    
    /**
     * Take out the tabs from a string and turn it into a 2D Object array
     * @param value - String (containing <TAB> chars)
     * @return Object[][]
     */
    public static Object[][] tabbedValuesToArray(String value){
	Vector lines = new Vector();	

	// A negative fromIndex is treated as 0 by String.indexOf, so these searches start at the
	// beginning. A null value throws NullPointerException.
	value = value.replace("\r\n", "\n").replace(CR, LF);
	if( (value.indexOf(LF, -1) != -1)||(value.indexOf(CR, -1) != -1) ){
            // these all lines are splited with "\n" or "\r" according to their origin
	    int indexOfNewline = -1;
	    int previousIndexOfNewline = -1;
	    int tmpLF = value.indexOf(LF, -1);
	    int tmpCR = value.indexOf(CR, -1);
	    // get the correct index
	    indexOfNewline = tmpLF>tmpCR ? tmpLF:tmpCR;
	    
	    lines.add(value.substring(0, indexOfNewline));

	    // get the correct index
	    indexOfNewline = tmpLF>tmpCR ? tmpLF:tmpCR;
	    
	    while(indexOfNewline != -1){
		previousIndexOfNewline = indexOfNewline;
		indexOfNewline
		    = value.indexOf(LF, previousIndexOfNewline + 1);       // "/n"

		if(indexOfNewline != -1){
		    lines.add(value.substring(previousIndexOfNewline + 1, indexOfNewline));
		}else{
		    tmpLF = value.indexOf(LF, previousIndexOfNewline + 1); // for "\n"
		    tmpCR = value.indexOf(CR, previousIndexOfNewline + 1); // for "\r"
		    indexOfNewline = tmpLF>tmpCR ? tmpLF:tmpCR; // get the correct index

		    if(indexOfNewline!=-1){
			lines.add(value.substring(previousIndexOfNewline + 1, indexOfNewline));
		    }                                                    
		}
	    }

	    // A trailing newline does not add an empty last row, so output of arrayToTabbedValues,
	    // whose rows all end in LF, parses back to the same row count.
	    if(previousIndexOfNewline != value.length()-1){ 
		lines.add(value.substring(previousIndexOfNewline + 1));  // maintain this line
	    }
	}else{
	    lines.add(value);
	}

	// create new array here
	// first elemnt is always there
	int lineCount = lines.size();
	Vector line = new Vector();
	// At least one line is always present here, so element 0 exists.
	String o = (String)lines.elementAt(0);
	int indexOfTab = o.indexOf(TAB, -1);

	if(indexOfTab != -1){  
	    line.add(o.substring(0,indexOfTab));
	    while( indexOfTab != -1){
		int previousTabIndex = indexOfTab;
		indexOfTab = o.indexOf(TAB, indexOfTab + 1);
		if(indexOfTab==-1){
		    line.add(o.substring(previousTabIndex +1));               
		}else{
		    line.add(o.substring(previousTabIndex +1, indexOfTab));   
		}
	    }
	}else{
	    line.add(o);
	}
		
	int lineSize = line.size();
	// The column count comes from the first line only. Fields beyond that count on later lines are
	// dropped.
	Object[][] backing = new Object[lineCount][lineSize];
        // fill the initial elements into backing
	for (int ii=0; ii<lineSize; ii++) {
	    backing[0][ii] = line.elementAt(ii);
	}
	for (int ii=1; ii<lineCount; ii++) {
	    line = new Vector();          
	    Object o1 = lines.elementAt(ii);

	    o = (String)o1;               
            indexOfTab = o.indexOf(TAB, -1); // get the index of first <tab>
	    if(indexOfTab != -1){
		line.add(o.substring(0,indexOfTab)); // get the head string
		while( indexOfTab != -1){
		    int previousTabIndex = indexOfTab;
		    indexOfTab = o.indexOf(TAB, indexOfTab + 1);
		    if(indexOfTab==-1){
			line.add(o.substring(previousTabIndex +1));               
		    }else{
			line.add(o.substring(previousTabIndex +1, indexOfTab));   
		    }
		}
	    }else{
		line.add(o);
	    }

	    for (int jj=0; jj<lineSize; jj++) {
		backing[ii][jj] = jj < line.size() ? line.elementAt(jj) : "";
	    }                        
	}
	return backing;
    }

    /**
     * Replicate the 2d object array to rowNum * colNum. It calls {@link #isValidPasteSource} internally.
     * @param array
     * @param rowNum
     * @param colNum
     * @return Replicated object array. If the input parameters is invalid or {@link #isValidPasteSource} returns false, a null is returned.
     * If the size is not a multiple of the array's size, the array itself is returned.
     */
    public static Object[][] replicateArrayToSize(Object[][] array, int rowNum, int colNum) {
        if (!isValidPasteSource(array)) {
            return null;
        }
        if (rowNum == 0 || colNum == 0) {
            return null;
        }
        
        // A 1x1 target returns the source as is, whatever its own size.
        if (rowNum == 1 && colNum == 1) {
            return array;
        }

        int arrayRowNum = array.length;
        int arrayColNum = array[0].length;
        // Neither division can be by zero, because isValidPasteSource already required at least
        // one row and one column.
        int arrayRowNumRatio = rowNum / arrayRowNum;
        int arrayColNumRatio = colNum / arrayColNum;

        int rowNumRemainder = rowNum % arrayRowNum;
        int colNumRemainder = colNum % arrayColNum;
        // Replicates only when the target is an exact multiple of the source. A 2x3 source with a
        // 4x6 target is tiled 2 by 2; with a 5x6 target the source comes back unchanged.
        if (rowNumRemainder != 0 || colNumRemainder != 0) {
            return array;
        }
        
        Object[][] dst = new Object[rowNum][colNum];
        for (int i = 0; i < arrayRowNumRatio; i++) {
            for (int j = 0; j < arrayColNumRatio; j++) {
                for (int x = 0; x < arrayRowNum; x++) {
                    for (int y = 0; y < arrayColNum; y++) {
                        dst[i * arrayRowNum + x][j * arrayColNum + y] = array[x][y];
                    }
                }
            }
            
        }
        return dst;
    }

    /**
     * Convert a 2D array to String (a reverse function to {@link #tabbedValuesToArray}).
     * @param vals
     * @return String
     */
    public static String arrayToTabbedValues(Object[][] vals) {
	StringBuffer sb = new StringBuffer();
	for (int ii=0; ii<vals.length; ii++) {
	    Object[] row = vals[ii];
	    for (int jj=0; jj<row.length; jj++) {
		Object val = row[jj];
		// A null cell becomes an empty field, but its tab separator is still written, so column
		// positions are kept.
		if (val != null) {
		    sb.append(val);
		}
		if (jj< row.length-1) {
		    sb.append(TAB);
		}
	    }
	    sb.append(LF); 
	}
	return sb.toString(); 	
    }

    public static Color getSelectionBorder() {

	// Computed on the first call and cached. Later platform or look-and-feel changes are not
	// picked up.
	if( sSelectionBorder == null ) {
	    if( PlatformInfo.isMacintosh() ) {
		sSelectionBorder = getMacSelection();
	    } else {
		sSelectionBorder = Color.black;
	    }
	} 
	
	return sSelectionBorder;	
    }

    /**
     * Return machine-specific selection background color
     * @return Color
     */
    public static Color getSelectionBackground(){

	if( sSelectionBackground == null ){
	    
	    Color selectionColor = null;

	    if(PlatformInfo.isMacintosh()) {
		selectionColor = getMacSelection();
	    }else{
		selectionColor = SystemColor.textHighlight;
	    }

	    double luminance
		= selectionColor.getRed() * 0.299
		+ selectionColor.getGreen() * 0.587
		+ selectionColor.getBlue() * 0.114;

	    // The weights 0.299, 0.587 and 0.114 give the Rec. 601 luma on a 0–255 scale. Below 231.6
	    // each channel is squeezed into 165–255: black (0,0,0) becomes gray 165, and a full
	    // channel of 255 gives 0.3529 * 255 + 165 ≈ 255, so the float stays within 1.0.
	    if( luminance < 231.6f )
	    {
		//  selection background is dark, use lighter color

		selectionColor = new Color(     (float)((  0.3529 * selectionColor.getRed()   + 165.0 )/255.0),
						(float)(( 0.3529 * selectionColor.getGreen() + 165.0 )/255.0),
						(float)(( 0.3529 * selectionColor.getBlue()  + 165.0 )/255.0)
		    );

	    }else{
		// Already very light selection colors are all replaced by the same fixed mid gray.
		selectionColor = new Color( 165, 165, 165 );
	    }	    

	    sSelectionBackground = selectionColor;
	}

	return sSelectionBackground;

    }

    public static Color getSecondarySelectionBackground(){
	Color retColor = null;
	// Not cached: SystemColor is read on every call.
	if(!PlatformInfo.isMacintosh()) {
	    retColor = SystemColor.activeCaptionBorder;
	}else{
	    retColor = SystemColor.controlHighlight;
	}
	return retColor;

    }

    public static Color getSecondarySelectionBorder(){

	return getSecondarySelectionBackground().darker();

    }

    private static Color getMacSelection(){
        if( sMacSelection == null ){
            Color aDefaultColor = Color.red;
                    
            try {
                // Reflection lets this class load and run where the Cocoa Java bridge is absent.
                // Any failure leaves the red fallback.
                Class colorObj = Class.forName("com.apple.cocoa.application.NSColor");
        
                // get the Aqua object for selectedControlColor
                Method colorProperty = colorObj.getDeclaredMethod("selectedControlColor", new Class[]{ } );

                // selectedControlColor is static, so the receiver passed to invoke is ignored.
                Object nsColor = colorProperty.invoke(colorObj, new Object[]{});
    
                Method convert = colorObj.getDeclaredMethod("colorUsingColorSpaceName", new Class[]{String.class});

                Object nsConvertedColor = convert.invoke(nsColor, 
                                                         new Object[]{"NSCalibratedRGBColorSpace"});

                if(nsConvertedColor != null){
                    Method redProperty = colorObj.getDeclaredMethod("redComponent", new Class[]{ } );
                    Method greenProperty = colorObj.getDeclaredMethod("greenComponent", new Class[]{ } );
                    Method blueProperty = colorObj.getDeclaredMethod("blueComponent", new Class[]{ } );
                        
                    Float red = (Float) redProperty.invoke(nsConvertedColor,new Object[]{});
                    Float green = (Float) greenProperty.invoke(nsConvertedColor,new Object[]{});
                    Float blue = (Float) blueProperty.invoke(nsConvertedColor,new Object[]{});

                    aDefaultColor = new Color(red.floatValue(), green.floatValue(), blue.floatValue());
                }
            }catch(Exception e){
            }
            // The result, including the fallback, is cached, so the lookup is attempted at most
            // once.
            sMacSelection = aDefaultColor;
        }
        return sMacSelection;
    }

    /*
     * Get the label for the indexed column, Excel style:
     * A, B, C ... Z, AA, AB ...
     **/
    public static String getExcelSchemeHeaderLabel(int indx) {
	int jj = indx;
	String stringIndx = "";
	// Bijective base 26 with no zero digit, so each step subtracts one after dividing. 0 gives
	// "A", 25 gives "Z", 26 gives "AA", 27 gives "AB" and 701 gives "ZZ". A negative index gives
	// an empty string.
	while (jj >= 0) {
	    stringIndx = (char)((char)(jj%26) + 'A') + stringIndx;
	    jj = (jj/26) - 1;
	}
	return stringIndx;
    }
}
