package com.mathworks.mlwebservices.dws.v2;

import com.mathworks.mlwebservices.Service;
import com.mathworks.mlwebservices.WSSwingWorker;
import com.mathworks.mlwebservices.dws.v2.gen.BitVer;
import com.mathworks.mlwebservices.dws.v2.gen.DownloadServiceServiceLocator;
import com.mathworks.mlwebservices.dws.v2.gen.DownloadServiceSoapBindingStub;
import com.mathworks.mlwebservices.dws.v2.gen.Software;
import com.mathworks.mlwebservices.dws.v2.gen.SoftwareProductInfoResponseContainer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Locale;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.apache.axis.EngineConfiguration;
import org.apache.axis.transport.http.HTTPConstants;

/**
 * 
 * This is the main class to connect to the Download Web Service.
 * 
 * This class allows binding to the service in any thread or on the EDT.
 *
 */
public final class DownloadWebServiceV2  implements Service
{
    /**
     * Milliseconds, 20000 by default. It bounds the constructor's wait and is read by each binding
     * thread when it sets the stub's call timeout.
     */
    private int TIME_OUT = 20 * 1000;

    private String ServiceNameForConnection = null; 
    private volatile boolean bindingFinished;
    /**
     * Null until binding stores a stub; disconnect() sets it back to null.
     */
    private volatile DownloadServiceSoapBindingStub serviceConnection = null; 



    public boolean isConnected()
    {
        return this.serviceConnection != null;
    }

    public boolean isFinished() 
    { 
        return this.bindingFinished; 
    }

    public String getServiceToUse()
    {
        return this.ServiceNameForConnection;
    }
    
    public int getBindTimeout()
    {
        return this.TIME_OUT;
    }

    /**
     * Not range-checked; the value goes unchanged to Stub.setTimeout when a binding thread runs.
     */
    public void setBindTimeout(final int milliseconds)
    {
        this.TIME_OUT = milliseconds;
    }

    /**
     * Not started here. When run, it binds to ServiceNameForConnection and stores its stub on this
     * instance unless it is cancelled.
     */
    public WSSwingWorker getBindingThread(final String serviceAddress)
    {
        return new BindingThread();
    }

    /**
     * Drops only the stub. bindingFinished and the resolved address are kept.
     */
    public void disconnect()
    {
        this.serviceConnection = null;
    }


    /**
     * creates and binds to the service thread.  this call will block
     * while binding to the service until it is done.
     * this is how you bind to the service while not on the EDT thread.
     * @param optionalWSDLAddress
     * @return DownloadWebServiceV2
     */
    public static DownloadWebServiceV2 bindToWebServiceNow(final String optionalWSDLAddress)
    {
        return new DownloadWebServiceV2(true, optionalWSDLAddress);
    }


    /**
     * creates and binds to the service thread.  this call will not block.  
     * It will return immediately and bind in the background.  It is up to
     * the client to call isFinished() to check when the binding has finished.
     * this is one way how you can bind to the service while on the EDT thread.
     * @param optionalWSDLAddress
     * @return DownloadWebServiceV2
     */
    public static DownloadWebServiceV2 bindToWebServiceInBackground(final String optionalWSDLAddress)
    {
        return new DownloadWebServiceV2(false, optionalWSDLAddress);
    }

    /**
     * 
     * Get the list of products that are new on our system within the given release.
     *
     * @return the products, or null if not connected or the call failed
     */
    public Collection<Software> getUpdatedSoftwareFromList(final BitVer[] versList,final String passcode)
    {
        Collection<Software> productsList = null;
        if (isConnected())
        {
            try
            {
                // The locale is sent as Locale.toString(), for example "en_US".
                final Software[] results = this.serviceConnection.getUpdatedSoftwareWithinRelease(versList, Locale.getDefault().toString(),passcode);

                // An empty array gives an empty list. A null array throws here and the method
                // returns null.
                final int len = results.length;
                productsList = new ArrayList<Software>(len);

                // Results are copied in the order the service returned them.
                for (int i = 0; i < len; i++)
                {
                    productsList.add(results[i]);
                }
            }
            catch (final Throwable e)
            {
                // return null in case of errors connecting to services
                productsList = null;
            }
        }

        // return value might be null, so client must check
        return productsList;
    }        


    /**
     * 
     * Get the list of software that are new on our system.
     *
     * @return the software, or null if not connected or the call failed
     */
    public Collection<Software> getLatestProductDataFromWeb(final String passcode)
    {
    	Collection<Software> productList = null;
        if (isConnected())
        {
            try
            {
                // Same locale rule and the same null and empty handling as
                // getUpdatedSoftwareFromList.
                final Software[] results = this.serviceConnection.getAllUpdatedSoftware(Locale.getDefault().toString(),passcode);

                final int len = results.length;
                productList = new ArrayList<Software>(len);

                for (int i = 0; i < len; i++)
                {
                	productList.add(results[i]);
                }
            }
            catch (final Throwable e)
            {
                // return null in case of errors connecting to services
            	productList = null;
            }

        }

        // return value might be null, so client must check
        return productList;
    }    
    
    /**
     * 
     * Get the list of software that are new on our system.
     *
     * @return the software, or null if not connected or the call failed
     */
    public Collection<Software> getUpdatedSoftwareFromListandArch(final BitVer[] versList,final String passcode, final String arch)
    {
    	Collection<Software> productList = null;
        if (isConnected())
        {
            try
            {
                // In this call the passcode comes before the locale, unlike the other calls.
                final Software[] results = this.serviceConnection.getUpdatedSoftwareWithinPasscodeAndArch(versList,passcode, Locale.getDefault().toString(), arch);

                // A null array throws here, so the method returns null; an empty array gives an
                // empty list.
                final int len = results.length;
                productList = new ArrayList<Software>(len);

                for (int i = 0; i < len; i++)
                {
                	productList.add(results[i]);
                }
            }
            catch (final Throwable e)
            {
                // return null in case of errors connecting to services
            	productList = null;
            }

        }

        // return value might be null, so client must check
        return productList;
    }
    
    /**
     * Get the software product info for the given license and architectures.
     */
    public SoftwareProductInfoResponseContainer getSoftwareFromLicenseandArch(final String license, final String target, final String email, final String[] arch, final String password)
    {
    	SoftwareProductInfoResponseContainer results = null;

        if (isConnected())
        {
            // Locale read once per call, for example "en_US".
            final String lang = Locale.getDefault().toString();

            try
            {
                results = this.serviceConnection.getSoftwareProductInfoByLicenseAndArchitectures(license, target, email, arch, password, lang);
            }
            catch (final Throwable e)
            {
                // return null in case of errors connecting to services
            	results = null;
            }

        }

        // return value might be null, so client must check
        return results;
    }


    /**
     * The result and any error are discarded; the caller gets no signal either way.
     */
    public void ping()
    {
        if (isConnected())
        {
            try
            {
                this.serviceConnection.ping("");
            }
            catch (final Throwable e)
            {
                // ignore errors connecting to services
            }

        }
    }



    /**
     * create and bind to the service.  The binding always runs in a thread.
     * If blockUntilBound then this call waits until the binding finishes or times out,
     * otherwise it returns immediately and the caller can query the finished state.
     * 
     * @param blockUntilBound
     * @param optionalWSDLAddress
     */
    public DownloadWebServiceV2(final boolean blockUntilBound, final String optionalWSDLAddress)
    {
        // A null address means the locator's default, which the binding thread resolves.
        this.ServiceNameForConnection = optionalWSDLAddress;

        // bind to the service in the background
        final BindingThread thread = new BindingThread(); 
        final ExecutorService executor = Executors.newSingleThreadExecutor();
        // Each instance starts its own single-thread executor for the binding.
        final Future<?> htmlFuture = executor.submit(thread);
        executor.shutdown();

        // block until binding is finished
        if (blockUntilBound)
        {
            try
            {
                // setBindTimeout cannot run before the constructor returns, so this wait is always
                // the 20000 ms default.
                htmlFuture.get(this.TIME_OUT, TimeUnit.MILLISECONDS);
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
            final DownloadServiceServiceLocator loc = new DownloadServiceServiceLocator(engineConfiguration);
            DownloadServiceSoapBindingStub binding = null;

            try
            {

                // The resolved default is written back, so getServiceToUse() reports the address
                // actually used.
                if (DownloadWebServiceV2.this.ServiceNameForConnection == null)
                {
                    DownloadWebServiceV2.this.ServiceNameForConnection = loc.getDownloadServiceAddress();
                }

                //  load the default address and port information
                final java.net.URL endpoint = new java.net.URL(DownloadWebServiceV2.this.ServiceNameForConnection); 

                // The locator returns null on AxisFault. The next _setProperty then throws, and
                // the catch leaves binding null.
                binding =  (DownloadServiceSoapBindingStub) loc.getDownloadService(endpoint);


                // Maps the chunked header to false so that Axis does not send request bodies
                // chunked.
                final java.util.Map<String, Boolean> transferEncodingChunkedHeader = new java.util.Hashtable<String, Boolean>();
                transferEncodingChunkedHeader.put(HTTPConstants.HEADER_TRANSFER_ENCODING_CHUNKED, false);

                binding._setProperty("HTTP-Request-Headers", transferEncodingChunkedHeader);

                // enable automatic gzip decompression
                binding._setProperty("transport.http.acceptGzip", true);

                // Read when run() executes, so a setBindTimeout made before that takes effect.
                binding.setTimeout(DownloadWebServiceV2.this.TIME_OUT);



            }
            catch (final Throwable e)
            {
                // return null in case of errors connecting to services
                binding = null;
            }

            // if task was not cancelled, then set the outer class's variables
            // if cancelled, then the user might have switched from online to offline and we are trying to stop the connection
            synchronized (DownloadWebServiceV2.this)
            {
                if (isCancelled() == false)
                {
                    // Only an uncancelled task publishes its result; a cancelled one, also one
                    // whose blocking bind timed out, leaves serviceConnection as it was.
                    DownloadWebServiceV2.this.serviceConnection = binding;
                }
            }

            // Also set on failure and cancellation, so isFinished() being true does not imply
            // isConnected().
            DownloadWebServiceV2.this.bindingFinished = true;
        }

    }

}
