package com.mathworks.mde.liveeditor.widget.rtc;

import com.mathworks.jmi.MatlabPath;
import com.mathworks.messageservice.Message;
import com.mathworks.messageservice.MessageServiceFactory;
import com.mathworks.messageservice.Subscriber;
import com.mathworks.mwswing.FileExtensionFilter;
import com.mathworks.mwswing.MJFileChooserPerPlatform;
import com.mathworks.mwswing.MJOptionPane;
import com.mathworks.util.Log;

import java.awt.Component;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;

import javax.activation.MimetypesFileTypeMap;
import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;
import javax.swing.SwingUtilities;


/**
 * Service for fulfilling Live Editor image file requests.
 */
public class ImageService {

    private final Component fParent;
    private final String fNamespace;
    private final String fEditorId;
    private Subscriber fImageRequestSubscriber;
    private boolean fDisposed;
    /**
     * Static, so shared by every editor: the next dialog in any editor opens in the directory of
     * the last approved selection. It stays null until the first approval, and until then the
     * chooser falls back to the MATLAB current directory.
     */
    private static File sLastVisitedDirectory;

    // Channels for sending requests for an image and receiving image data
    private static final String IMAGE_REQUEST_CHANNEL_PREFIX = "/imageservice/request/";
    private static final String IMAGE_RESPONSE_CHANNEL_PREFIX = "/imageservice/response/";

    // Keys for values in the imageResponse map
    private static final String IMAGE_RESPONSE_ATTR_SRC = "imgSrc";
    private static final String IMAGE_RESPONSE_ATTR_WIDTH = "width";
    private static final String IMAGE_RESPONSE_ATTR_HEIGHT = "height";
    private static final String IMAGE_RESPONSE_ATTR_FILENAME = "fileName";

    // Images over this size are resized
    private static final int IMAGE_MAX_DIMENSION = 1200;

    private static final ResourceBundle BUNDLE = ResourceBundle.getBundle("com.mathworks.mde.liveeditor.widget.rtc.resources.RES_rtc");

    /**
     * Constructor
     * @param editorId unique ID of the editor associated with this service
     * @param parent root parent component of the editor
     */
    public ImageService(String editorId, Component parent) {
        // Requests arrive on the request prefix plus the editor id, and replies go to the response
        // prefix plus the same id, so each editor only receives its own images.
        fNamespace = IMAGE_REQUEST_CHANNEL_PREFIX + editorId;
        fEditorId = editorId;
        fParent = parent;
        installListeners();
    }

    /**
     * Clean up listeners
     */
    public synchronized void dispose() {
        // The subscriber is only assigned once the connector is ready, so a dispose before that
        // finds null and keeps the subscription from being made.
        fDisposed = true;
        if (fImageRequestSubscriber !=null) {
            MessageServiceFactory.getMessageService().unsubscribe(fNamespace, fImageRequestSubscriber);
        }
    }


    private void installListeners() {

        ConnectorFactory.runWhenReady(new Runnable() {
            @Override
            public void run() {

                // Respond to an image request from the Live Editor client, show the load image dialog
                // to the user, and publish the results back to the client.
                fImageRequestSubscriber = new Subscriber() {

                    @Override
                    public void handle(final Message message) {

                        // The message content is never read; any message on the channel opens the
                        // dialog. The dialog is a Swing component, so it is shown on the event
                        // dispatch thread rather than on the message service thread.
                        SwingUtilities.invokeLater( new Runnable() {
                            @Override
                            public void run() {

                                doLoadImage();
                            }
                        } );
                    }
                };

                synchronized (ImageService.this) {
                    if (!fDisposed) {
                        MessageServiceFactory.getMessageService().subscribe(fNamespace, fImageRequestSubscriber);
                    }
                }

            }
        });

    }

    /**
     * Show the "load image" dialog, load the image if one is chosen, and send the response to the
     * Live Editor client.
     */
    private void doLoadImage() {

        MJFileChooserPerPlatform chooser = createImageFileChooseDialog(sLastVisitedDirectory);
        chooser.showOpenDialog(fParent);

        // Anything other than an approved selection, such as cancel, publishes nothing, so the
        // client gets no reply for that request.
        int iResult = chooser.getState();
        if (iResult == MJFileChooserPerPlatform.APPROVE_OPTION) {
            File fileToLoad = chooser.getSelectedFile();
            sLastVisitedDirectory = chooser.getCurrentDirectory();

            Map<String, Object> imageResponse = loadImage(fileToLoad);

            MessageServiceFactory.getMessageService().publish(IMAGE_RESPONSE_CHANNEL_PREFIX + fEditorId, imageResponse);

        }
    }

    /**
     * Load image, resize if larger than 1200x1200
     * @param fileToLoad image file to load
     * @return map containing values for all properties of the image response
     */
    public static Map<String, Object> loadImage(File fileToLoad) {

        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();

        // Register the PNG and BMP MIME types so the content type is resolved for these files
        MimetypesFileTypeMap map = new MimetypesFileTypeMap();
        map.addMimeTypes("image/png png PNG");
        map.addMimeTypes("image/bmp bmp BMP");
        // The MIME type comes from the file name's extension, not from the file content. For
        // example, "photo.png" gives "image/png".
        String type = map.getContentType(fileToLoad);

        // For example, "data:image/png;base64," with the encoded bytes appended after the comma.
        String imgSrc = "data:" + type + ";base64,";
        // Both stay -1 if an IOException occurs before they are read. No map is then built, and
        // null is returned after an error dialog.
        int width = -1;
        int height = -1;
        ImageInputStream iis = null;
        ImageReader reader = null;
        try {
            iis = ImageIO.createImageInputStream(fileToLoad);

            Iterator<ImageReader> readers = ImageIO.getImageReaders(iis);
            // When no ImageIO reader accepts the file, an error dialog is shown and null is
            // returned instead of a response map.
            if (!readers.hasNext()) {
                MJOptionPane.showMessageDialog(null,
                        BUNDLE.getString("LoadImageFile.Failed"),
                        BUNDLE.getString("LoadImageFile.DialogTitle"), MJOptionPane.ERROR_MESSAGE);
                return null;
            }
            reader = readers.next();
            // Metadata is ignored, and only the first image (index 0) is decoded and measured.
            reader.setInput(iis, false, true);
            BufferedImage bufImg = reader.read(0);
            width = reader.getWidth(0);
            height = reader.getHeight(0);
            java.util.Base64.Encoder encoder = java.util.Base64.getMimeEncoder();
            // GIF bytes are copied from the file without decoding or resizing, so every animation
            // frame is kept. The reported width and height stay at the original size, even above
            // 1200.
            if (reader.getFormatName().equalsIgnoreCase("gif")) {
                byte[] b;
                // For gifs we load the whole iis buffer and reencode to maintain animation
                ImageInputStream headerIis = iis;
                iis = ImageIO.createImageInputStream(fileToLoad);
                headerIis.close();
                b = new byte[300000];
                int gifBytesRead = iis.read(b);
                while (gifBytesRead >= 0) {
                    byteArrayOutputStream.write(b, 0, gifBytesRead);
                    gifBytesRead = iis.read(b);
                }
                imgSrc += encoder.encodeToString(byteArrayOutputStream.toByteArray());
            } else {
                // If either dimension is more than max, resize the image
                if (Math.max(width, height) > IMAGE_MAX_DIMENSION) {
                    if (width > IMAGE_MAX_DIMENSION) {
                        height = height * IMAGE_MAX_DIMENSION / width;
                        width = IMAGE_MAX_DIMENSION;
                    }
                    if (height > IMAGE_MAX_DIMENSION) {
                        width = width * IMAGE_MAX_DIMENSION / height;
                        height = IMAGE_MAX_DIMENSION;
                    }

                    int newType = bufImg.getType() != BufferedImage.TYPE_CUSTOM ? bufImg.getType()
                            : (bufImg.getColorModel().hasAlpha() ? BufferedImage.TYPE_INT_ARGB : BufferedImage.TYPE_INT_RGB);
                    BufferedImage newBuffImg = new BufferedImage(width, height, newType);
                    Graphics2D graphics2D = newBuffImg.createGraphics();
                    graphics2D.drawImage(bufImg, 0, 0, width, height, null);
                    graphics2D.dispose();
                    bufImg = newBuffImg;
                }

                // The image is written back in the format the reader reported.
                ImageIO.write(bufImg, reader.getFormatName(), byteArrayOutputStream);

                byte[] b = byteArrayOutputStream.toByteArray();
                imgSrc += encoder.encodeToString(b);
            }
        } catch (IOException e) {
            // The error is logged, not rethrown, and an error dialog is shown before null is returned.
            Log.logException(e);
            MJOptionPane.showMessageDialog(null,
                    BUNDLE.getString("LoadImageFile.Failed"),
                    BUNDLE.getString("LoadImageFile.DialogTitle"), MJOptionPane.ERROR_MESSAGE);
            return null;
        } finally {
            if (reader != null) {
                reader.dispose();
            }
            try {
                if (iis != null) {
                    iis.close();
                }
                byteArrayOutputStream.close();
            } catch (IOException e) {
                Log.logException(e);
            }
        }

        Map<String, Object> imageResponse = new HashMap<String, Object>();
        imageResponse.put(IMAGE_RESPONSE_ATTR_SRC, imgSrc);
        imageResponse.put(IMAGE_RESPONSE_ATTR_WIDTH, Integer.toString(width));
        imageResponse.put(IMAGE_RESPONSE_ATTR_HEIGHT, Integer.toString(height));
        // Only the file's name is sent to the client, not its path.
        imageResponse.put(IMAGE_RESPONSE_ATTR_FILENAME, fileToLoad.getName());

        return imageResponse;
    }

    /**
     * Get an MJFileChooser configured for selecting images
     * @param lastVisitedDirectory last directory the user visited
     * @return configured MJFileChooserPerPlatform
     */
    protected static MJFileChooserPerPlatform createImageFileChooseDialog(File lastVisitedDirectory) {

        // Offers every suffix that an installed ImageIO reader accepts. With the accept-all filter
        // turned off, only these files are listed.
        List readerFileSuffixes = Arrays.asList(ImageIO.getReaderFileSuffixes());
        List<FileExtensionFilter> filters = Arrays.asList(new FileExtensionFilter(BUNDLE.getString("LoadImageFile.FileFilter"), readerFileSuffixes, true));

        if (lastVisitedDirectory == null) {
            lastVisitedDirectory = new File(MatlabPath.getCWD());
        }

        String dialogTitle = BUNDLE.getString("LoadImageFile.DialogTitle");

        MJFileChooserPerPlatform chooser = new MJFileChooserPerPlatform(lastVisitedDirectory);
        chooser.setMultiSelectionEnabled(false);
        chooser.setFileMustExist(true);
        chooser.setAllowMacBundles(false);
        chooser.setDialogTitle(dialogTitle);
        chooser.addChoosableFileFilters(filters);
        chooser.setAcceptAllFileFilterUsed(false);

        return chooser;
    }

}
