package com.mathworks.mlwidgets.graphics;

import com.mathworks.mlwidgets.workspace.WorkspaceFilter;

import java.util.Vector;

/**
 * PlotArgDescriptor
 */
public class PlotArgDescriptor{
    /**
     * RequiredType is an enum-like class used to declare whether
     * an argument is required.
     */                                                                    
    static public class RequiredType {
        /**
         * The private constructor means only the listed instances exist, so values can be compared
         * with ==.
         */
        private RequiredType() {}
        public static final RequiredType REQUIRED = new RequiredType();
        public static final RequiredType OPTIONAL = new RequiredType();
    }

    /**
     * DependentType is an enum-like class used to declare whether
     * an argument is a dependent,independent or presentation variable.
     */                                                                    
    static public class DependentType {
        private DependentType() {}
        public static final DependentType DEPENDENT = new DependentType();
        public static final DependentType INDEPENDENT = new DependentType();
        public static final DependentType PRESENTATION = new DependentType();
    }

    private String name;
    private String axis;
    private String label;
    private RequiredType required;
    private DependentType dependent;
    private int[] numDimensions;

    /**
     * Create a PlotArgDescriptor for a required dependent of given dimensions.
     */
    public PlotArgDescriptor(String name, int[] numDimensions){
        // Axis and label are left null.
        this(name, null, null, 
             RequiredType.REQUIRED, DependentType.DEPENDENT,
             numDimensions);
    }

    /**
     * Create a PlotArgDescriptor
     *@param name the name of the variable
     *@param axis the axis for which to use the variable
     *@param dependent whether variable is dependent, independent or a plotting option
     *@param numDimensions an array denoting the number of dimensions for the variable.
     */
    public PlotArgDescriptor(String name, String axis, String label,
                             RequiredType required, DependentType dependent,
                             int[] numDimensions){
        this.name = name;
        this.axis = axis;
        this.label = label;
        this.required = required;
        this.dependent = dependent;
        // The array is kept as passed, so later changes by the caller show through
        // getNumDimensions.
        this.numDimensions = numDimensions;
    }

    /**
     * Get the name of the variable
     * @return the name of the variable
     */
    public String getName(){
        return name;
    }

    /**
     * Get the axis used by the variable
     * @return the axis used by the variable
     */
    public String getAxis(){
        return axis;
    }
    
    /**
     * Get the label to display with the variable
     * @return the label to display with the variable
     */
    public String getLabel(){
        return label;
    }
    
    /**
     * Get the requiredness of the variable
     * @return the requiredness of the variable
     */
    public RequiredType getRequired(){
        return required;
    }

    /**
     * Get the dependent type of the variable
     * @return the dependent type of the variable
     */
    public DependentType getDependent(){
        return dependent;
    }

    /**
     * Specifies the anticipated number of dimensions of this variable.
     * @return an array containing the number of dimensions.
     */        
    public int[] getNumDimensions(){
        return numDimensions;
    }

    public String toString(){
        return name;
    }

    /**
     * Creates an array of PlotArgDescriptors from parallel arrays of variable info.
     *@param names the name of the variables
     *@param sizes the size of the variables
     *@param classes the data types of the variables
     *@return the resulting PlotArgDescriptors, or null if all variables are scalar
     */
    public static PlotArgDescriptor[] createFromVarInfo(String[] names,
                                                        String[] sizes,
                                                        String[] classes){
        // Stays true only while every non-char variable is a scalar.
        boolean independent = true;
        Vector variables = new Vector();
        // The loop runs over sizes, so names and classes must be at least as long.
        for(int i=0;i<sizes.length; i++){
            // Char variables are skipped and never affect the result.
            if("char".equals(classes[i])){
                continue;
            }
            int dimension = 0;
            if(WorkspaceFilter.getScalarFilter().accept(sizes[i])){
                dimension = 0;
            } else if(WorkspaceFilter.getRowFilter().accept(sizes[i]) ||
                      WorkspaceFilter.getColumnFilter().accept(sizes[i])){
                dimension = 1;
                independent = false;
            } else if(WorkspaceFilter.get2DFilter().accept(sizes[i])){
                dimension = 2;
                independent = false;
            } else{
                // This branch counts 'x' separators plus one, so "2x3x4" gives dimension 3.
                independent = false;
                dimension = 1;
                // count the 'x' separators in the size string
                byte[] sizeBytes = sizes[i].getBytes();
                for(int j=0; j<sizeBytes.length; j++){
                    if(sizeBytes[j] == 'x'){
                        dimension++;
                    }
                }
            }
            // Scalars are still included, with dimension 0, whenever some other variable is not
            // scalar.
            variables.add(new PlotArgDescriptor(names[i],
                                               new int[]{dimension}));
        }
        // Only scalar variables were found.
        if(independent){
            return null;
        }
        PlotArgDescriptor[] parameters =
            new PlotArgDescriptor[variables.size()];
        for(int i=0; i<variables.size(); i++){
            parameters[i] = (PlotArgDescriptor)variables.get(i);
        }
        return parameters;
    }
}
