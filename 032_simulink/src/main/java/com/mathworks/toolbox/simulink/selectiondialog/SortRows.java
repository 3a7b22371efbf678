package com.mathworks.toolbox.simulink.selectiondialog;

import com.mathworks.toolbox.simulink.signalviewer.DDQSortAlgorithm;
import com.mathworks.util.VectorSort;

import java.util.Vector;

/**
 * Sorting reorders columns: each row holds one series of values, and a key row's values decide the
 * column order. Every row must be at least as long as row 0.
 */
public final class SortRows {
    
    /**
     * This class provides a collection of static sorting methods used by various
     * SelectionDialog classes.
     *
     * Each sortrows() or reversesortrows() variant returns an Object array with
     * two elements: a String[][] copy of the input data, re-arranged in sort
     * order, and an int[] describing the permutation used to do the sorting.
     */

    private static final DDQSortAlgorithm fDDQSorter = new DDQSortAlgorithm();

    // Private constructor to prevent instantiation of the class.
    // All methods are static.
    private SortRows() { }

    public static Object[] sortrows(String[][] entity_map_in, int[] index, boolean reverse){

	if (entity_map_in == null || index == null) return null;
	
	// columns is the number of entries in each row
	int columns = entity_map_in[0].length;
	// rows is the number of data entries
	int rows    = entity_map_in.length;
	// initialize columns-length permutation array as identity map, 0->0, 1->1,...
	int[] index_map = new int[columns];
	for(int i=0;i<columns;i++)
	    index_map[i] = i;
	
	// Keys are applied from last to first. Each pass is stable, so index[0] ends up primary and
	// later keys only break ties. For example, index {2,0} orders columns by row 2, then ties by
	// row 0.
	for(int map=index.length-1;map>=0;map--) {
            /*  Create a two-row array for the selected row of data: row 0 holds
		the data values in the current permutation order, row 1 holds
		their positions 0, 1, 2, ... as strings. */
	    String[][] indexedDataColumn = createEnumeratedDataSlice(entity_map_in,index_map,index[map]);
	    int[]    new_index_map = new int[columns];
	    
	    /* sort this array by row 0, which is just the values of data from
	       the selected row. */
	    fDDQSorter.sort(indexedDataColumn, 1, 0);
	    // This puts tied entries back in their pre-sort order within each run of equal keys. That
	    // keeps the pass stable, so the order set by earlier passes survives.
	    postprocessDuplicateKeys(indexedDataColumn);
	    
	    // Then look at row 1, which holds the original positions
	    for(int i=0;i<columns;i++) {
		try {
		    int index_value = Integer.valueOf(indexedDataColumn[1][i]).intValue();
		    // Positions in row 1 are relative to the current order, so they are mapped back
		    // through index_map to original column numbers.
		    new_index_map[i]  = index_map[index_value];
		}
		catch (NumberFormatException nfe) {
		    nfe.printStackTrace();
		}
	    }
	    
	    index_map = new_index_map;
	}	
	// Reverse flips the whole final permutation, so tied columns come out reversed too.
	return batchSwap(entity_map_in, index_map, reverse);
    }

    public static Object[] sortrows(String[][] entity_map_in, int[] index){
	if (entity_map_in != null && index != null)
	    return sortrows(entity_map_in, index, false);
	else
	    return null;
    }

    public static Object[] reversesortrows(String[][] entity_map_in, int[] index){
	if (entity_map_in != null && index != null)
	    return sortrows(entity_map_in, index, true);
	else
	    return null;
    }

    public static Object[] sortrows(String[][] entity_map_in, int index){
	if (entity_map_in == null) return null;
	
	// For example, with 4 rows and index 2 the keys are {2,0,1,3}.
	return sortrows(entity_map_in, constructColumnArray(entity_map_in, index));
    }

    public static Object[] reversesortrows(String[][] entity_map_in, int index){
	if (entity_map_in == null) return null;
	
	return reversesortrows(entity_map_in, constructColumnArray(entity_map_in, index));
    }

    public static Object[] sortrows(String[][] entity_map_in){
	return sortrows(entity_map_in, 0);
    }

    public static Object[] reversesortrows(String[][] entity_map_in){
	return reversesortrows(entity_map_in, 0);
    }

    private static String[][] createEnumeratedDataSlice(String[][] entity_map_in, int[] index_map, int select){
	if (entity_map_in == null || index_map == null) return null;
	//column length
	int cl = index_map.length;
        String[][] returnval = new String[2][];
	String[] data_column  = new String[cl];
	String[] index_column = new String[cl];
	returnval[0] = data_column;
	returnval[1] = index_column;
	
	for(int i=0;i<cl;i++) {
	    data_column[i]   = new String(entity_map_in[select][index_map[i]]);
	    index_column[i]  = new String(Integer.toString(i));
	}
	
	return returnval;
    }

    /**
     * returnindex is filled only while j is 0 and then reused for every later row.
     */
    private static Object[] batchSwap(String[][] entity_map_in, int[] index_map, boolean reverse){
	if (entity_map_in == null || index_map == null) return null;
	
	int columns = index_map.length;
	int rows    = entity_map_in.length;

	int[] returnindex = new int[columns];
	String[][] returnval = new String[rows][columns];
	
	Object[] returnArray = new Object[2];

	for(int j=0;j<rows;j++) {
	    for(int i=0;i<columns;i++) {	    
		if (j==0) {
		    if (reverse)
			returnindex[i] = index_map[columns-i-1];
		    else
			returnindex[i] = index_map[i];
		}
		returnval[j][i] = new String(entity_map_in[j][returnindex[i]]);
	    }
	}
	returnArray[0] = returnval;
	returnArray[1] = returnindex;
	return returnArray;
    }

    /**
     * The selected row comes first, then every other row in ascending order as tie-breakers.
     * select must be a valid row index. A one-row array yields just {select}.
     */
    private static int[] constructColumnArray(String[][] entity_map_in, int select) {

	if (entity_map_in == null) return null;
	
	int[] index = new int[entity_map_in.length];
	int cntr=0;
	index[0] = select;
	
	for(int i=1;i<entity_map_in.length;i++) {
	    if(cntr==select) ++cntr;
	    index[i] = cntr++;
	}
	return index;
    }

    private static void postprocessDuplicateKeys(String[][] indexedDataColumn) {
	int length = indexedDataColumn[0].length;
	int i;

	Vector indeces = new Vector();
	VectorSort vsort = new VectorSort() {
	    protected int compare(Object o1, Object o2) {
		Integer i1 = (Integer) o1;
		Integer i2 = (Integer) o2;
		return i1.intValue() - i2.intValue();
	    }
	};

	// The keys are already sorted, so equal keys are adjacent and each pass handles one run
	// starting at j. Arrays shorter than 2 are left unchanged.
	for(int j = 0; j < length-1; j=i) {
	    i = j+1;
	    // advance i past the run of keys equal to the one at j
	    while (indexedDataColumn[0][i].equals(indexedDataColumn[0][j]) && ++i < length) { }
	    // k is the run length: keys a,b,b,b,c with j=1 give i=4 and k=3.
	    int k = i - j;
	    
	    if (k > 1)
	    {
		// need to resort
		indeces.ensureCapacity(k);
		for (int h = j; h < i; h++) {
		    try {
			indeces.addElement(Integer.decode(indexedDataColumn[1][h]));
		    }
		    catch (NumberFormatException nfe) {
			nfe.printStackTrace();
		    }
		}
		vsort.sort(indeces);
		int q = 0;
		for (int h = j; h < i; h++)
		    indexedDataColumn[1][h] = Integer.toString(((Integer)indeces.elementAt(q++)).intValue());
		indeces.removeAllElements();
	    }
	}
    }
}
