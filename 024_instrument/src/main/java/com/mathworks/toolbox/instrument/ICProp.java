package com.mathworks.toolbox.instrument;

/** One property of an instrument object: its type, allowed values, default and when it is read-only. */
public class ICProp implements Cloneable
{
    public String name;
    public String type;
    public String constraint;
    public Object constraintValue;
    public Object defaultValue;
    /** "never", "whileOpen" or "always". */
    public String readOnly;
    /** 1 for a property of this kind of object, 0 for one that all objects have. */
    public int interfaceSpecific;
    /** 1 for a property left out of the lists shown to the user. */
    public int hidden;

    public ICProp(String name, String type, String constraint, Object constraintValue,
                  Object defaultValue, String readOnly, int interfaceSpecific, int hidden)
    {
        this.name = name;
        this.type = type;
        this.constraint = constraint;
        this.constraintValue = constraintValue;
        this.defaultValue = defaultValue;
        this.readOnly = readOnly;
        this.interfaceSpecific = interfaceSpecific;
        this.hidden = hidden;
    }

    public void setDefaultValue(Object defaultValue)
    {
        this.defaultValue = defaultValue;
    }

    public ICProp copy()
    {
        try
        {
            return (ICProp) clone();
        }
        catch (CloneNotSupportedException e)
        {
            throw new IllegalStateException(e);
        }
    }
}
