/*
 * A property value as its raw string plus a type code saying how to read it. The constants are the
 * type codes that the controls pass in; each has a distinct value from 0 to 10.
 */
package com.mathworks.toolbox.nnet.nntool.property;

public class NNValue {
    
    public static final int FUNCTION_NAME = 0;
    public static final int NATURAL_INTEGER = 1;
    public static final int INPUT = 2;
	public static final int TARGET = 3;
	public static final int PERCENTAGE_REAL = 4;
	public static final int POSITIVE_REAL = 5;
	public static final int POSITIVE_INTEGER_ROW = 6;
	public static final int REAL_MATRIX = 7;
	public static final int SIGNED_UNIT_MATRIX = 8;
	public static final int REAL = 9;
	public static final int PERCENTAGE_REAL_ROW = 10;
	
    /**
     * Holds one of the codes above. The controls only take it from their own getType, so no check
     * is made here.
     */
    public int type; 
    public String string;
		
	public NNValue(int type, String s) {
		this.type = type;
		this.string = s;
	}
	
	public int getType() { return type; }
    
	public String getString() { return string; }
}
