/*
 * Holds the state of one data field's variable selection: the variable name, a modified name that
 * picks one row or column of it, the chosen row or column, a size status code and the text field
 * showing the choice. DataSelector reads the status to decide whether to open the table, then
 * writes the row or column and the modified name.
 */
package com.mathworks.toolbox.stats;

import com.mathworks.mwswing.MJTextField;

public class ComboInfo
{
    private boolean isColSelected;
    private int column;
    private int row;
    private int vectorSize = -1;
    private double[] values;
    private String matlabVarName;
    private String modifiedName;
    private MJTextField textField; //the associated text field that holds
                                    //the name picked by the user

    private String fFieldName;


    // Variable size status codes
    public static final int VAR_SIZE_OK = 0;
    public static final int VAR_TOO_MANY_ELEMENTS = 1;

    // At least one dimension of variable is too large for array viewer.
    public static final int VAR_TOO_MANY_ROWS_OR_COLS = 2; 

    /**
     * Starts as VAR_SIZE_OK, so DataSelector opens the table unless a caller sets one of the two
     * too-large codes.
     */
    private int varSizeStatus = VAR_SIZE_OK;

    public ComboInfo(String fFieldName)
    {
            this.fFieldName = fFieldName;
    }

    
    public String getFieldName()
    {
            return fFieldName;
    }
    

    public void setVarSizeStatus(int code)
    {   varSizeStatus = code;  }

    public int getVarSizeStatus()
    {   return varSizeStatus;  }

    public void setTextField(MJTextField localTextField)
    { textField = localTextField;
    }

    public MJTextField getTextField()
    { return textField; }

    public void setVarName(String str)
    {   matlabVarName = str;  }

    public String getVarName()
    {   return matlabVarName;  }

    /**
     * Set by DataSelector to forms such as "x(:,3)" or "x(2,:)".
     */
    public void setModifiedName(String str)
    { modifiedName = str;  }

    public String getModifiedName()
    {   return modifiedName;  }

    /**
     * One-based, since DataSelector stores the table index plus one.
     */
    public void setColumn(int tempCol)
    {   column = tempCol;  }

    public int getColumn()
    {   return column;   }

    public void setRow(int index)
    {   row = index;  }

    public int getRow()
    {   return row;  }

    /**
     * DataSelector sets only the row or the column for each choice, so the other keeps whatever
     * value it had before.
     */
    public void setIsColumnSelected(boolean isSelected)
    {   isColSelected = isSelected; }

    public boolean isColumnSelected()
    {   return isColSelected;  }
}
