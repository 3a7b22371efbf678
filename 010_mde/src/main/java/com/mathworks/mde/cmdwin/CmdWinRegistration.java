/*
 * Owns a single static message handler that links a command looper to an observer. Class
 * initialisation builds the one instance, whose constructor creates the looper, wraps it in a
 * MatlabMCR and adds itself as the looper's handler. getRegistrationMsg builds a message naming
 * that instance as handler and reply handler. messageReceived passes messages whose familyid is 5
 * to the observer, blocking until setObserver supplies one.
 */
package com.mathworks.mde.cmdwin;

import com.mathworks.jmi.CompletionObserver;
import com.mathworks.jmi.MatlabMCR;
import com.mathworks.services.message.MWHandler;
import com.mathworks.services.message.MWLooper;
import com.mathworks.services.message.MWMessage;

public class CmdWinRegistration extends MWHandler
{
    private CompletionObserver fObserver = null;
    private static MatlabMCR sMatlab=null;
    private static MWLooper sCmdLooper = null;
    /**
     * Must stay below sMatlab and sCmdLooper, because static initialisers run in text order and
     * their null assignments would otherwise overwrite what this constructor set.
     */
    private static CmdWinRegistration sCmdWinReg = new CmdWinRegistration();

    private CmdWinRegistration()
    {
        sCmdLooper = new MWLooper("MatlabCommandWidget");
        sMatlab = new MatlabMCR(sCmdLooper);
        sCmdLooper.addHandler(this);
    }
    
    public static CmdWinRegistration getInstance() 
    {
        return sCmdWinReg;
    } 
    
    static MatlabMCR getMatlabInstance()
    {
        return sMatlab;
    }
    
    static MWMessage getRegistrationMsg()
    {
        // Registration Message
        MWMessage msg = new MWMessage(-8);
        msg.addInteger("familyid", 5);
        msg.addInteger("eventid", 0);
        msg.addInteger("flags", 2);
        msg.setHandler(sCmdWinReg);
        msg.setReplyHandler(sCmdWinReg);
        return msg;
    }
    
    
    static Class integerClass;
    
    
    protected void messageReceived(MWMessage msg)
    {
        // The Integer class is looked up once and then cached in integerClass.
        Integer i = (Integer) msg.findData("familyid", 
                integerClass == null ? integerClass = classForName("java.lang.Integer") : integerClass);
    	if (i != null && i.intValue() == 5) {
            // Block until an observer has been set
            synchronized (this) {
                // Loops until an observer arrives; an interrupt is caught and the wait resumes.
                while(fObserver == null) {
            		try { wait(); } catch (InterruptedException e) {}               
                }
            }
            fObserver.completed(0, msg);
        }
        
    }
    
    synchronized void setObserver(CompletionObserver observer)
    {
        fObserver = observer;
        notifyAll();
    }

    static Class classForName(String className)
    {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

}
