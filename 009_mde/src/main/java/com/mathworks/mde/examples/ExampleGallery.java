/*
 * Desktop client panel that hosts the gallery viewer as a lazily created singleton. Construction
 * builds the viewer, registers a preference listener on two example preferences and a desktop
 * client listener, then lays out the viewer and sets its icons. showViewer queues a task on the
 * Swing event thread that adds the panel to the desktop as an external client and asks the viewer
 * to load the configured URL. When the desktop reports the client closing, the viewer and the
 * panel are disposed, and the listeners and client are removed. The singleton is then cleared, so
 * the next getInstance builds a new panel.
 */
package com.mathworks.mde.examples;

import com.mathworks.mde.desk.MLDesktop;
import com.mathworks.mlservices.MLHelpServices;
import com.mathworks.mlwidgets.examples.ExampleGalleryConfig;
import com.mathworks.mlwidgets.examples.ExamplePrefs;
import com.mathworks.mlwidgets.html.HtmlComponentCreationException;
import com.mathworks.services.PrefEvent;
import com.mathworks.services.PrefListener;
import com.mathworks.util.PlatformInfo;
import com.mathworks.mwswing.desk.DTClientAdapter;
import com.mathworks.mwswing.desk.DTClientBase;
import com.mathworks.mwswing.desk.DTClientEvent;
import com.mathworks.mwswing.desk.DTLocation;

import java.awt.BorderLayout;
import java.util.ResourceBundle;

import javax.swing.ImageIcon;
import javax.swing.SwingUtilities;

/**
 * 
 * Example Gallery view. 
 * This class handles the logic to create view for the example gallery. 
 *
 */
public class ExampleGallery extends DTClientBase {
    private static final ResourceBundle BUNDLE = ResourceBundle.getBundle("com.mathworks.mde.examples.resources.RES_ExampleGallery");
    private static final String TITLE = BUNDLE.getString("ExampleGallery.Title");
    /**
     * Public name applied to the component through setName in the constructor.
     */
    public static final String galleryName = "Example Gallery";
    private static ExampleGallery sInstance;

    private final DTClientAdapter fExampleGalleryDTClientListener;
    private final ExampleGalleryViewer fExampleGalleryViewer;
    private final PrefListener fPrefenceListener;

    /**
     * Private so instances come only from getInstance; the viewer is built first, so if it throws
     * HtmlComponentCreationException no listener has been registered yet.
     */
    private ExampleGallery() throws HtmlComponentCreationException{
        fExampleGalleryViewer = new ExampleGalleryViewer();
        
        fPrefenceListener = new ExampleGalleryPrefListener();
        ExamplePrefs.addPrefsListeners(fPrefenceListener, new String[]{"ExamplesDomain", "ExamplesShowInstalled"});
        fExampleGalleryDTClientListener = new ExampleGalleryDTClientListener();
        addDesktopClientListeners();
        
        this.setLayout(new BorderLayout());
        this.add(fExampleGalleryViewer, BorderLayout.CENTER);
        setName(galleryName);
        // Windows gets the 32-pixel large icon and other platforms the 48-pixel one; the small
        // icon is 16 pixels everywhere.
        if(PlatformInfo.isWindows()){
        	setIcon(new ImageIcon(ExampleGalleryUtils.getImageURL("resources/icons/example_gallery_32.png")));    
        }
        else{
        	setIcon(new ImageIcon(ExampleGalleryUtils.getImageURL("resources/icons/example_gallery_48.png")));
        }
        setSmallIcon(new ImageIcon(ExampleGalleryUtils.getImageURL("resources/icons/example_gallery_16.png")));
    }
    
    /**
     * The interface to open/show the example gallery view.
     * @param exampleGalleryConfig
     */
    public void showViewer(ExampleGalleryConfig exampleGalleryConfig) {
		// Deferred to the event dispatch thread because adding a desktop client is Swing work;
		// this call returns before the gallery appears.
		SwingUtilities.invokeLater(new ExampleGalleryRunnable(this, exampleGalleryConfig));
    }
  	
    /**
     * This class opens example gallery. 
     */
	private static class ExampleGalleryRunnable implements Runnable {
		private final ExampleGallery fExampleGallery;
		private final ExampleGalleryConfig fIExampleGalleryConfig;
		
		ExampleGalleryRunnable(ExampleGallery exampleGallery, ExampleGalleryConfig configObj) {
			fExampleGallery = exampleGallery;
			fIExampleGalleryConfig = configObj;
		}

		public void run() {
			MLDesktop.getInstance().addClient(fExampleGallery, TITLE, true,
					DTLocation.createExternal(), true);
			// Runs after addClient in the same task, so the URL is requested only once the panel
			// has been added to the desktop.
			fExampleGallery.getExampleGalleryViewer().loadUrlWhenReady(fIExampleGalleryConfig.getUrl());
		}
	}
    
    /**
     * Synchronized lazy creation: the first call builds the instance, and later calls return it
     * until dispose resets it to null.
     */
    public static synchronized ExampleGallery getInstance() throws HtmlComponentCreationException{
        if(sInstance == null){
            sInstance = new ExampleGallery();
        }
        return sInstance;
    }
    
    private void addDesktopClientListeners() {
        MLDesktop.getInstance().addClientListener(this, fExampleGalleryDTClientListener);
    }

    /**
     * Uses the same two preference keys as the constructor, so the listener registered there is
     * the one removed here.
     */
    private void dispose(){
        MLDesktop.getInstance().removeClient(TITLE);
        ExamplePrefs.removePrefsListeners(fPrefenceListener, new String[]{"ExamplesDomain", "ExamplesShowInstalled"});
        MLDesktop.getInstance().removeClientListener(this, fExampleGalleryDTClientListener);   
        sInstance = null;
    }
    
    private ExampleGalleryViewer getExampleGalleryViewer(){
    	return fExampleGalleryViewer;
    }
    
    /**
     * Listener to detect/handle user preference changes in MATLAB  
     */
    private static class ExampleGalleryPrefListener implements PrefListener{
		/**
		 * Any change to either watched preference asks the help services to show the gallery
		 * again; the event's details are not read.
		 */
		public void prefChanged(PrefEvent pefEvent) {
			MLHelpServices.showExampleGallery();
		}
    }
    
    /**
     * Listener to detect/handle Example Gallery client activation and closing.
     */
    private class ExampleGalleryDTClientListener extends DTClientAdapter{
    	 
        public void clientActivated(DTClientEvent e){
            // Focus is requested in a later event-thread task, after handling of the activation
            // event has finished.
            SwingUtilities.invokeLater(new Runnable(){
                public void run(){
                    fExampleGalleryViewer.requestFocus();
                }
            });
        }
        
		/**
		 * Disposes the viewer before the panel; ExampleGallery.this.dispose then removes the
		 * client and listeners and clears the singleton.
		 */
		public void clientClosing(DTClientEvent e) {
			fExampleGalleryViewer.dispose();
			ExampleGallery.this.dispose();
		}
    }
}
