package com.mathworks.toolbox.compiler;

/**
 *  DeploymentProjectManagerException is the general exception that is thrown by the Deployment Tool GUI
 */

public class DeploymentProjectManagerException extends Exception {

    /**
     * Holds the same text passed to super; getMessage returns this field.
     */
    private String message = null;

    public String getMessage(){
        return message;
    }
    
    
    /** Creates a new instance of DeploymentProjectManagerException */
    public DeploymentProjectManagerException() {
        // Fallback text when no message is given.
        this("Unknown error occurred");
    }
    
    public DeploymentProjectManagerException(String errString){
        super(errString);
        message = errString;
    }
    
}
