/*
 * Hosts the example gallery as a single desktop client holding an HTML viewer. getInstance builds
 * it lazily under the class lock. The constructor registers a listener for the two example
 * preference keys and a desktop client listener, then lays out the viewer and platform-specific
 * icons. showViewer posts work to the event thread that docks the client externally and loads the
 * config's URL. Closing the client disposes the viewer, then unregisters the client and both
 * listeners and clears the instance, so the next getInstance builds a fresh gallery.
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
import com.mathworks.widgets.desk.DTClientAdapter;
import com.mathworks.widgets.desk.DTClientBase;
import com.mathworks.widgets.desk.DTClientEvent;
import com.mathworks.widgets.desk.DTLocation;

import java.awt.BorderLayout;
import java.util.ResourceBundle;

import javax.swing.ImageIcon;
import javax.swing.SwingUtilities;

/**
 * Singleton class to display the E&M HTML page within the Desktop.
 */
public class ExampleGallery extends DTClientBase {
    private static final ResourceBundle BUNDLE = ResourceBundle.getBundle("com.mathworks.mde.examples.resources.RES_ExampleGallery");

    private static final String TITLE = BUNDLE.getString("ExampleGallery.Title");
    public static final String galleryName = "Example Gallery";

    private final PrefListener fPrefenceListener;

    private final DTClientAdapter fExampleGalleryDTClientListener;

    private final ExampleGalleryViewer fExampleGalleryViewer = new ExampleGalleryViewer();

    private static ExampleGallery sInstance;

    private ExampleGallery() throws HtmlComponentCreationException {
        fPrefenceListener = new ExampleGalleryPrefListener();
        // The same two preference keys are passed to removePrefsListeners in dispose, so the two
        // lists must stay in step.
        ExamplePrefs.addPrefsListeners(fPrefenceListener, new String[]{"ExamplesDomain", "ExamplesShowInstalled"});
        
        fExampleGalleryDTClientListener = new ExampleGalleryDTClientListener();
        addDesktopClientListeners();

        setLayout(new BorderLayout());
        add(fExampleGalleryViewer, BorderLayout.CENTER);
        setName(galleryName);
        
        // The large icon is the 32-pixel image on Windows and the 48-pixel image on every other
        // platform. The 16-pixel small icon is the same everywhere.
        if (PlatformInfo.isWindows()) {
            setIcon(new ImageIcon(ExampleGalleryUtils.getImageURL("resources/icons/example_gallery_32.png")));
        } else {
            setIcon(new ImageIcon(ExampleGalleryUtils.getImageURL("resources/icons/example_gallery_48.png")));
        }
        setSmallIcon(new ImageIcon(ExampleGalleryUtils.getImageURL("resources/icons/example_gallery_16.png")));
    }

    /**
     * Starts the viewer on the passed config object.
     */
    public void showViewer(final ExampleGalleryConfig galleryConfig) {
        // The desktop and viewer are touched only inside the runnable, which runs later on the
        // Swing event thread, so callers on any thread may use this method.
        SwingUtilities.invokeLater(new ExampleGalleryRunnable(this, galleryConfig));
    }

    /**
     * Static method to get the instance of this singleton object.
     */
    public static synchronized ExampleGallery getInstance()
        throws HtmlComponentCreationException {
        // Because the method is synchronized, two threads calling it at once cannot both build a
        // gallery. A failed construction leaves sInstance null, and a later call tries again.
        if (sInstance == null) {
            sInstance = new ExampleGallery();
        }
        return sInstance;
    }

    private void addDesktopClientListeners() {
        MLDesktop.getInstance().addClientListener(this, fExampleGalleryDTClientListener);
    }

    private void dispose() {
        MLDesktop.getInstance().removeClient(TITLE);

        ExamplePrefs.removePrefsListeners(fPrefenceListener, new String[]{"ExamplesDomain", "ExamplesShowInstalled"});

        MLDesktop.getInstance().removeClientListener(this, fExampleGalleryDTClientListener);
        
        // Clearing the singleton here is what allows a closed gallery to be recreated by
        // getInstance.
        sInstance = null;
    }

    private static class ExampleGalleryRunnable implements Runnable {
        private final ExampleGalleryConfig fIExampleGalleryConfig;
        private final ExampleGallery fExampleGallery;

        ExampleGalleryRunnable(final ExampleGallery exampleGallery, final ExampleGalleryConfig iExampleGalleryConfig) {
            fExampleGallery = exampleGallery;
            fIExampleGalleryConfig = iExampleGalleryConfig;
        }
        @Override
        public void run() {
            // Adds this component to the desktop under TITLE at an external location. TITLE is the
            // same key that dispose uses to remove it.
            MLDesktop.getInstance().addClient(fExampleGallery, TITLE, true,
                DTLocation.createExternal(), true);
            fExampleGallery.getExampleGalleryViewer().loadUrlWhenReady(
                fIExampleGalleryConfig.getUrl());
            
        }
    }

    private ExampleGalleryViewer getExampleGalleryViewer() {
        return fExampleGalleryViewer;
    }

    /**
     * Listener that refreshes the page when example gallery preferences have changed.
     */
    private static class ExampleGalleryPrefListener implements PrefListener {

        @Override
        public void prefChanged(final PrefEvent event) {
            // Any change to either watched preference reopens the gallery through the help
            // services, which reloads its page.
            MLHelpServices.showExampleGallery();
        }
    }

    private class ExampleGalleryDTClientListener extends DTClientAdapter {

        @Override
        public void clientActivated(final DTClientEvent event) {
            // Focus is requested on a later event-thread pass rather than during the activation
            // callback itself.
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    fExampleGalleryViewer.requestFocus();
                }
            });
            
        }
        
        @Override
        public void clientClosing(final DTClientEvent event) {
            // The viewer is disposed first. ExampleGallery.this.dispose then removes the desktop
            // client and listeners and clears the singleton.
            fExampleGalleryViewer.dispose();
            ExampleGallery.this.dispose();
        }

    }
}
