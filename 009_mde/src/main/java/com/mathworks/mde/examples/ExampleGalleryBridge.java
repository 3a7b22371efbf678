/*
 * Opens the gallery, with or without a filter, by building a web app configuration and passing it
 * to one shared launch path. That path shows the local demos instead in three cases: the gallery
 * domain is offline, the online gallery preference is off, or the gallery's HTML viewer cannot be
 * created.
 */
package com.mathworks.mde.examples;

import com.mathworks.mlservices.MLExampleGallery;
import com.mathworks.mlservices.MLHelpServices;
import com.mathworks.mlwidgets.examples.ExampleGalleryWebappConfig;
import com.mathworks.mlwidgets.examples.ExamplePrefs;
import com.mathworks.mlwidgets.help.WebConnectivityStatus;
import com.mathworks.mlwidgets.html.HtmlComponentCreationException;

/**
 * Class that controls the launch of the Example Gallery window.
 *
 */
public class ExampleGalleryBridge implements MLExampleGallery {
    /**
     * Created eagerly when the class loads; the private constructor keeps this the only instance.
     */
    private static ExampleGalleryBridge sSingleton = new ExampleGalleryBridge();
    
    private ExampleGalleryBridge(){
    	
    }
    
    @Override
    public void openExampleGallery(){
    	final ExampleGalleryWebappConfig exampleGalleryWebappConfigObj = new ExampleGalleryWebappConfig();
		launchExampleGallery(exampleGalleryWebappConfigObj);
    }

    @Override
    public void openExampleGallery(final String filter){
    	final ExampleGalleryWebappConfig exampleGalleryWebappConfigObj = new ExampleGalleryWebappConfig(filter);
    	launchExampleGallery(exampleGalleryWebappConfigObj);
	}
    
    public static MLExampleGallery getInstance(){
    	return sSingleton;
    }
    
    private void launchExampleGallery(final ExampleGalleryWebappConfig exampleGalleryWebappConfigObj){
    	// Either condition alone is enough to fall back to the local demos, and the offline check
    	// comes first.
    	if(WebConnectivityStatus.isOffline(ExamplePrefs.getExampleGalleryDomain()) || !ExamplePrefs.showOnlineExampleGallery()){
            MLHelpServices.showDemos(); // show available local demos
        }
        else{
            try{ 
                ExampleGallery.getInstance().showViewer(exampleGalleryWebappConfigObj);
            }
            catch(HtmlComponentCreationException hexc){
                MLHelpServices.showDemos();
            }
        }
    }
}
