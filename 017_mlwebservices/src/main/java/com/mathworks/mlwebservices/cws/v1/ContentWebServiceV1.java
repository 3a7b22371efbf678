package com.mathworks.mlwebservices.cws.v1;

import com.mathworks.mlwebservices.WSSwingWorker;
import com.mathworks.mlwebservices.cws.v1.gen.ContentServiceFacadeServiceLocator;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.apache.axis.EngineConfiguration;
import org.apache.axis.transport.http.HTTPConstants;

public final class ContentWebServiceV1
{
    /**
     * Milliseconds: 20 * 1000 = 20000, so 20 seconds. The same value bounds the constructor's wait
     * and each call made through the stub.
     */
    private static final int TIME_OUT = 20 * 1000;

    /**
     * Null until the caller supplies an address; the binding thread then replaces null with the
     * locator's default address.
     */
    private String ServiceNameForConnection = null; 
    /**
     * Set by the binding thread when it ends, whether binding succeeded, failed or was cancelled.
     */
    private volatile boolean bindingFinished;
    private volatile com.mathworks.mlwebservices.cws.v1.gen.ContentSoapServiceSoapBindingStub serviceConnection = null; 



    /**
     * True only once the binding thread has stored a non-null stub. False while binding runs,
     * after a failure, or after cancellation.
     */
    public boolean isConnected()
    {
        return serviceConnection != null;
    }

    public boolean isFinished() 
    { 
        return bindingFinished; 
    }

    /**
     * Null while binding has not yet resolved the default address.
     */
    public String getServiceToUse()
    {
        return ServiceNameForConnection;
    }

    /**
     * creates and binds to the service thread.  this call will block
     * while binding to the service until it is done.
     * this is how you bind to the service while not on the EDT thread.
     * @param optionalWSDLAddress
     * @return ContentWebServiceV1
     */
    public static ContentWebServiceV1 bindToWebServiceNow(final String optionalWSDLAddress)
    {
        return new ContentWebServiceV1(true, optionalWSDLAddress);
    }


    /**
     * creates and binds to the service thread.  this call will not block.  
     * It will return immediately and bind in the background.  It is up to
     * the client to call isFinished() to check when the binding has finished.
     * this is one way how you can bind to the service while on the EDT thread.
     * @param optionalWSDLAddress
     * @return ContentWebServiceV1
     */
    public static ContentWebServiceV1 bindToWebServiceInBackground(final String optionalWSDLAddress)
    {
        return new ContentWebServiceV1(false, optionalWSDLAddress);
    }

    /**
     * Retrieves the content stored under the given id.
     * 
     * @param uuid
     * @return the content, or null if not connected or the call failed
     */
    public String getContent(final String uuid)
    {
        // Not connected and a failed call both give null, so callers cannot tell the two apart.
        if (isConnected())
        {
            String result = null;
            // Any Throwable from the stub, including runtime errors, becomes a null result.
            try
            {
                result = this.serviceConnection.getContent(uuid);
            }
            catch (final Throwable e)
            {
                // return null in case of errors connecting to services
            }

            return result;
        }

        return null;
    }



    /**
     * create and bind to the service.  The binding always runs in a thread.
     * If blockUntilBound then this call waits until the binding finishes or times out,
     * otherwise it returns immediately and the caller can query the finished state.
     * 
     * @param blockUntilBound
     * @param optionalWSDLAddress
     */
    private ContentWebServiceV1(final boolean blockUntilBound, final String optionalWSDLAddress)
    {
        this.ServiceNameForConnection = optionalWSDLAddress;

        // bind to the service in the background
        final BindingThread thread = new BindingThread(); 
        final ExecutorService executor = Executors.newSingleThreadExecutor();
        // The future completes when run() returns; run() itself stores the connection on this
        // instance.
        final Future<?> htmlFuture = executor.submit(thread);
        executor.shutdown();

        // block until binding is finished
        if (blockUntilBound)
        {
            try
            {
                htmlFuture.get(TIME_OUT, TimeUnit.MILLISECONDS);
            }
            catch (final InterruptedException e)
            {
                // After an interrupt or a failure the instance is still returned; callers check
                // isConnected().
                e.printStackTrace();
                Thread.currentThread().interrupt();
            }
            catch (final ExecutionException e)
            {
                e.printStackTrace();
            }
            catch (final TimeoutException e)
            {
                // if it times out, assume we did not connect 
                synchronized (this)
                {
                    thread.cancel();
                    this.serviceConnection = null;
                }
            }
        }
    }


    /**
     * This runner is executed on a thread pool.  It will attempt binding to the web service.
     */
    private final class BindingThread extends WSSwingWorker
    {

        /**
         * Ends with bindingFinished true on every path, because every Throwable is caught before
         * it.
         */
        public void run()
        {
            final EngineConfiguration engineConfiguration = getEngineConfiguration();
            final ContentServiceFacadeServiceLocator loc = new ContentServiceFacadeServiceLocator(engineConfiguration);
            com.mathworks.mlwebservices.cws.v1.gen.ContentSoapServiceSoapBindingStub binding = null;
            try
            {

                // A null address means the locator's built-in default. It is written back, so
                // getServiceToUse() reports the address actually used.
                if (ContentWebServiceV1.this.ServiceNameForConnection == null)
                {
                    ContentWebServiceV1.this.ServiceNameForConnection = loc.getContentSoapServiceAddress();
                }

                //  load the default address and port information
                final java.net.URL endpoint = new java.net.URL(ContentWebServiceV1.this.ServiceNameForConnection); 

                // The locator returns null on AxisFault. The next _setProperty then throws, and
                // the catch leaves the instance unconnected.
                binding = (com.mathworks.mlwebservices.cws.v1.gen.ContentSoapServiceSoapBindingStub) loc.getContentSoapService(endpoint);

                // Maps the chunked header to false so that Axis does not send request bodies
                // chunked.
                final java.util.Map<String, Boolean> transferEncodingChunkedHeader = new java.util.Hashtable<String, Boolean>();
                transferEncodingChunkedHeader.put(HTTPConstants.HEADER_TRANSFER_ENCODING_CHUNKED, false);

                binding._setProperty("HTTP-Request-Headers", transferEncodingChunkedHeader);

                // enable automatic gzip decompression
                binding._setProperty("transport.http.acceptGzip", true);

                // Per-call timeout of 20000 ms for each request on this stub.
                binding.setTimeout(TIME_OUT);



            }
            catch (final Throwable e)
            {
                // return null in case of errors connecting to services
                binding = null;
            }

            // if task was not cancelled, then set the outer class's variables
            // if cancelled, then the user might have switched from online to offline and we are trying to stop the connection
            synchronized (ContentWebServiceV1.this)
            {
                if (isCancelled() == false)
                {
                    // Only an uncancelled task publishes its result; a cancelled one, also one
                    // whose blocking bind timed out, leaves serviceConnection as it was.
                    ContentWebServiceV1.this.serviceConnection = binding;
                }
            }

            // Also set on failure and cancellation, so isFinished() being true does not imply
            // isConnected().
            ContentWebServiceV1.this.bindingFinished = true;
        }

    }

}
