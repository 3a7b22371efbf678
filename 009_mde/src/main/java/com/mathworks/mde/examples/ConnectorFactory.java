package com.mathworks.mde.examples;

import com.mathworks.jmi.MatlabWorker;
import com.mathworks.matlabserver.connector.api.Connector;
import com.mathworks.messageservice.MessageServiceFactory;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.util.Log;

import java.util.concurrent.TimeUnit;

/**
 *This class is responsible to launch matlab-connector.
 *
 */
final class ConnectorFactory {
	private static ConnectorState sConnectorState = ConnectorState.NOT_STARTED;
	private static final String START_CONNECTOR_CODE = "internal.examples.setup";
	
	public enum ConnectorState { FAILED, NOT_STARTED, STARTING, RUNNING }
	
	static {
		ConnectorFactory.start();
	}
    
	/**
	 * The method to launch matlab-connector if it is not running. 
	 */
	public static synchronized void start() {
		if(!sConnectorState.equals(ConnectorState.RUNNING) && !sConnectorState.equals(ConnectorState.STARTING)){
			sConnectorState = ConnectorState.STARTING;
			MatlabWorker<Object> matlabWorker = new MatlabWorker<Object>() {
               
				@Override
				public Object runOnMatlabThread() throws Exception {
					return feval(START_CONNECTOR_CODE, new Object[0], 1);
				}

				@Override
				public void runOnAWTEventDispatchThread(Object arg /*not used*/) {
					sConnectorState = ConnectorState.RUNNING;
				}

				@Override
				protected void handleException(Exception exception, boolean interrupted) {
					sConnectorState = ConnectorState.FAILED;
					super.handleException(exception, interrupted);
				} 
				
			};
			matlabWorker.start();   
		}
	}
    
	/**
	 * @return true if the matlab-connector is running otherwise false.
	 */
	public static boolean isRunning(){
		if(!sConnectorState.equals(ConnectorState.RUNNING)) return false;
		try{
			MessageServiceFactory.getMessageService();
		}
		catch(Exception exception){
			Log.logException(exception);
			return false;
		}
		return true;
	}
	
	/**
	 * @param uri
	 * @return the connector url to communicate with matlab-connector.  
	 */
	public static String getConnectorURL(String uri){
		assert isRunning() : "Connector url does not exist because the connector is not running.";
		return Connector.getUrl(uri);
	}
    
	/**
	 * run the runnable when the connector is ready, otherwise retry till the connector is ready. 
	 * @param runnable
	 */
	public static void runWhenReady(final Runnable runnable) {
	    if(isRunning()) {
	        runnable.run();
	    }
	    else{
	    	if(sConnectorState.equals(ConnectorState.FAILED)) start();
	    	MJUtilities.invokeLater(new Runnable() {
					@Override
					public void run() {
						runWhenReady(runnable);
					}
				}, 500, TimeUnit.MILLISECONDS);
	    }
	}
}
