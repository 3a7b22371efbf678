package com.mathworks.toolbox.compiler;

/**
 *  DeploymentProperty.java is an interface which is implemented by all the property dialogs 
 *  in the Deployment Tool.  These dialogs extend from MJPanel.
 */

public interface DeploymentProperty 
{
	/**
	 * Copies the panel's edits into the project data. C_CPP_Properties always returns true.
	 */
	public abstract boolean updateProperty();
    public abstract boolean getDirtyFlag();
    public abstract void setDirtyFlag(boolean flag);
	/**
	 * Reverse of updateProperty: fills the panel from the stored values.
	 */
	public abstract void setValuesFromPropertiesStructure() throws DeploymentProjectManagerException;
    public abstract String getHelpAnchorID();
    public abstract String getPropertyTitle();
}
