package com.mathworks.mde.cmdwin;

import com.mathworks.mlservices.MLExecute;
import com.mathworks.mlservices.MLExecuteRegistrar;
import com.mathworks.mlservices.MLExecutionListener;

/**
 * The Command Window MLExecuteServices Provider.
 */
public class CmdWinExecuteServices 
    implements MLExecute, MLExecuteRegistrar
{
    /**
     * Assigned only by createServices(), which CmdWin's constructor calls. It stays null until
     * then.
     */
    private static CmdWinExecuteServices sServices;
    
    //--------------------------------------------------------------------------
    static void createServices()
    {
        sServices = new CmdWinExecuteServices();
    }

    //----------------------------------------------------------------------
    public MLExecute getMLExecute()
    {
        // Returns the shared instance, not necessarily this one.
        return sServices;
    }

    //--------------------------------------------------------------------------	
    /**
     * Executes a MATLAB command through the Command Window.
     * @param command String command line to process.
     */
    public void executeCommand(final String command)
    {
        CmdWinMLIF.doExecuteCommand(command);
    }
    
    //------------------------------------------------------------------
    /**
     * Execute a command directly, without going through the Command
     * Window.
     * @param cmd MATLAB command to process.
     */
    public void consoleEval(final String cmd)
    {
        CmdWinMLIF.doConsoleEval(cmd);
    }

    //----------------------------------------------------------------------
    public void notifyDesktopComplete()
    {
        CmdWinMLIF.notifyDesktopComplete();
    }

    // ------------------------------------------------------------------------
    /**
    *  Register an MLExecutionListener
    *  @param listen the MLExecutionListener.
    */
    public void addMLExecutionListener(MLExecutionListener listen)
    {
        // Listeners are held by CmdWinMLIF, so registration does not depend on which instance is
        // used.
        CmdWinMLIF.addMLExecutionListener(listen);
    }

    // ------------------------------------------------------------------------
    /**
    *  Unregister an MLExecutionListener
    *  @param listen the MLExecutionListener.
    */
    public void removeMLExecutionListener(MLExecutionListener listen)
    {
        CmdWinMLIF.removeMLExecutionListener(listen);
    }

}
