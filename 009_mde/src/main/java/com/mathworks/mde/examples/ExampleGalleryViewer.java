package com.mathworks.mde.examples;

import com.mathworks.html.HtmlComponent;
import com.mathworks.html.HtmlDataListener;
import com.mathworks.html.PageChangedEvent;
import com.mathworks.html.PageChangedListener;
import com.mathworks.html.Url;
import com.mathworks.mde.examples.addons.AddonUtils;
import com.mathworks.mlwidgets.html.HTMLBrowserPanel;
import com.mathworks.mlwidgets.html.HtmlActionsToolBar;
import com.mathworks.mlwidgets.html.HtmlComponentCreationException;
import com.mathworks.mlwidgets.html.HtmlComponentFactory;
import com.mathworks.mwswing.MJUtilities;

import java.awt.BorderLayout;
import java.awt.GridBagLayout;
import java.util.concurrent.TimeUnit;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

//
// Defines the base panel used to display the example gallery in an MDI tab.
//
public class ExampleGalleryViewer extends JComponent {
    // Name used to identify the viewer.
    public static final String EXAMPLE_GALLERY_VIEWER_NAME = "Example Gallery Viewer";

    private final HtmlComponent fHtmlComponent;
    private final JLabel fLoadingLabel;
    private final HTMLBrowserPanel fBrowserPanel;
    private final HtmlActionsToolBar fToolbar;
    // unique id for the instance of the example gallery page
    // browsers need it to establish a connection based on the page instance
    private String fUniqueKey = String.valueOf(hashCode());
    /**
     * Field initializers run in order before the constructor body: the key first, then the page
     * that uses it, then the action manager that uses the page.
     */
    private ExampleGalleryPage fExampleGalleryPage = new ExampleGalleryPage(fUniqueKey);
    private final ActionManager fActionManager = new ActionManager(fExampleGalleryPage);

    /**
     * Constructs a new ExampleGalleryViewer.
     */
    public ExampleGalleryViewer() throws HtmlComponentCreationException {
        // Build HtmlComponent for browser panel.
        fHtmlComponent = buildHtmlComponent();

        fBrowserPanel = new HTMLBrowserPanel(fHtmlComponent, null);

        // Build toolbar after browser panel.
        fToolbar = new HtmlActionsToolBar(fBrowserPanel.getHtmlComponent().getActions());

        // Once a page is loaded, the pub/sub connection is established from the page
        fHtmlComponent.addPageChangedListener(new PageChangedListener() {
            @Override
            public void pageChanged(PageChangedEvent e) {
                // Each page load restarts the handshake from attempt 0 with a freshly built add-on
                // list.
                instantiateConnection(0, AddonUtils.getInstalledAddonsJsonArray());
            }
        });

        setName(EXAMPLE_GALLERY_VIEWER_NAME);
        setLayout(new GridBagLayout());

        // Display loading label while HtmlComponent and its dependencies are loaded.
        fLoadingLabel = new JLabel(ExampleGalleryUtils.getString("ExampleGallery.LoadingLabel"));
        fLoadingLabel.setIcon(new ImageIcon(ExampleGalleryUtils.getImageURL("resources/icons/loading.gif")));
        add(fLoadingLabel);
    }

    /**
     * Loads the provided Url after the connector is ready.
     */
    void loadUrlWhenReady(final Url url) {
        // Guarantees the fBrowserPanel will be set only when the connector is ready.
        ConnectorFactory.runWhenReady(new Runnable() {
            @Override
            public void run() {
                // Launches the loadUrl task in the Swing Thread.
                SwingUtilities.invokeLater(new Runnable(){
                    // Swing components are changed only on the event dispatch thread, so this work
                    // is posted there.
                    public void run() {
                        // Sets the viewer HTML page.
                        fBrowserPanel.setCurrentLocation(url);

                        // Removes the loading message and sets the viewer layout.
                        remove(fLoadingLabel);
                        // Swaps the centered GridBag layout used for the loading label for one
                        // with the toolbar on top and the browser filling the rest.
                        setLayout(new BorderLayout());
                        add(fToolbar, BorderLayout.NORTH);
                        add(fBrowserPanel, BorderLayout.CENTER);

                        // Children changed after display, so layout must be recomputed.
                        revalidate();
                        requestFocus();
                    }
                });
            }
        });
    }

    /**
     * Focus is placed in the viewer's HTMLBrowserPanel.
     */
    @Override
    public void requestFocus() {
        super.requestFocus();
        // Component focus alone does not reach the embedded browser, so focus is placed there too.
        fBrowserPanel.placeFocusInBrowser();
    }

    /**
     * Builds and returns an HtmlComponent.
     */
    private static HtmlComponent buildHtmlComponent() throws HtmlComponentCreationException {
        // Chromium only, with no fallback; a creation failure propagates out of the viewer
        // constructor.
        return HtmlComponentFactory.buildHtmlComponentWithoutFallback(new HtmlComponentFactory.HtmlComponentType[]{ HtmlComponentFactory.HtmlComponentType.CHROMIUM });
    }

    /**
     * Disposes the ExampleGalleryViewer.
     */
    public void dispose() {
        // Action manager first, then the page unsubscribes, then the browser panel is released.
        fActionManager.dispose();
        fExampleGalleryPage.dispose();
        fBrowserPanel.dispose();
    }

    // Asks the page to instantiate its connection. While the script returns no
    // result, another attempt is scheduled 500 ms later, up to 10 attempts in total.
    public void instantiateConnection(final int currentCounter, final String installedAddonsJsonArray) {
        // Attempts 0 to 9: at most 10 script calls and 9 waits of 500 ms, about 4.5 s of delay in
        // total.
        if (currentCounter < 10) {
            final int finalCurrentCounter = 1 + currentCounter;

            // The page URL carries the "id" parameter that selects this viewer's event channel.
            fBrowserPanel.executeScript(String.format("instantiateConnection('%s','%s');", fExampleGalleryPage.getLocalPageUrl(), installedAddonsJsonArray), new HtmlDataListener<String>() {
                public void dataRetrieved(final String html) {
                    // if we didn't get a response, try again later
                    if (html == null) {
                        MJUtilities.invokeLater(new Runnable() {
                            public void run() {
                                instantiateConnection(finalCurrentCounter, installedAddonsJsonArray);
                            }
                        }, 500, TimeUnit.MILLISECONDS);
                    }
                }
            });
        }
    }
    /**
     * Returns an instance of the ExampleGalleryPage encapsulating the actual page info.
     */
    public ExampleGalleryPage getExampleGalleryPage() {
        return fExampleGalleryPage;
    }
}
