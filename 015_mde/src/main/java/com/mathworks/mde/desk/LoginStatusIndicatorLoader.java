/*
 * Sets up the login status indicator on the desktop toolstrip, but only when a toolstrip exists
 * and the session is not MATLAB Online. It reuses or creates the indicator singleton and registers
 * a one-shot MVM listener that marks the MVM as ready. A daemon thread then waits for the
 * connector before running the indicator's post-connector setup. The static indicator field is
 * shared with the MVM listener.
 */
package com.mathworks.mde.desk;

import com.mathworks.matlab.environment.context.Util;
import com.mathworks.matlabserver.connector.api.Connector;
import com.mathworks.mvm.MvmSession;
import com.mathworks.mvm.eventmgr.MvmListener;
import com.mathworks.mvm.eventmgr.prompt.IqmInputRequestEvent;
import com.mathworks.toolstrip.Toolstrip;
import com.mathworks.util.Log;

public class LoginStatusIndicatorLoader {
	private static LoginStatusIndicator fLoginStatusIndicator;	
	private static Toolstrip fToolstrip;

	public static void initLoginStatusIndicatorLoader() {
		fToolstrip = MLDesktop.getInstance().getMainFrame().getToolstrip();
        if (fToolstrip != null && !Util.isMATLABOnline()) {
            fLoginStatusIndicator = LoginStatusIndicator.getInstanceNoCreate();
            if (fLoginStatusIndicator == null) {
                fLoginStatusIndicator = LoginStatusIndicator.getInstance(fToolstrip);
            }
            
            initializeAndSetupMVM();
            
            runWhenConnectorIsReady(new Runnable(){
            	public void run() {
            		fLoginStatusIndicator.initialSetupAfterConnector();
            	}
            });

        }
	}
	
 	private static void initializeAndSetupMVM() {
		/** add a listener for mvm to set this boolean to true **/
        MvmListener mvmListener = new MvmListener<IqmInputRequestEvent>() {
            public void mvmChanged(IqmInputRequestEvent session) {
                if (fLoginStatusIndicator != null) {
                    fLoginStatusIndicator.setIsMVMInitialized(true);
                }
                // The listener removes itself after the first input-request event, so the MVM is
                // marked initialized only once.
                MvmSession.getEventMgr().removeMvmListener(this, IqmInputRequestEvent.class);

            }
        };
        MvmSession.getEventMgr().addMvmListener(mvmListener, IqmInputRequestEvent.class);
    }
 	
    private static void runWhenConnectorIsReady(final Runnable runnable) {
        Thread waitThread = new Thread(new Runnable() {
            public void run() {
                // Polls every 100 ms. An interrupt is logged and the loop keeps going, so the
                // runnable runs only once the connector reports it is running.
                while (!Connector.isRunning()) {
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        Log.logException(e);
                    }
                }
                // This runs on the waiting thread, not the Swing event thread.
                runnable.run();
            }
        });

        // As a daemon, the waiting thread does not keep the JVM alive if the connector never
        // starts.
        waitThread.setDaemon(true);
        waitThread.start();
    }
	private LoginStatusIndicatorLoader() {
		super();
	}

    public static String[] getClassNames() {
        return new String[]{"com.mathworks.mde.desk.LoginStatusIndicator"};
    }
}
