/*
 * Lets the editor with a given id request an image from Java. Once the connector is ready, a
 * subscriber on the editor's request channel reacts to any message by opening a file chooser on
 * the Swing thread. The chooser accepts only suffixes ImageIO can read. The chosen file is read,
 * shrunk if either side exceeds the maximum dimension, and base64-encoded into a data URI. That
 * URI is published with its width, height and file name on the editor's response channel. The
 * last-visited directory is static and shared by all instances.
 */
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

import sun.misc.BASE64Encoder;

/**
 * Service that displays a file dialog when image loading is necessary in the
 * Live Editor.
 */
public class ImageService {

    private final Component fParent;
    private final String fNamespace;
    private final String fEditorId;
    private Subscriber fImageRequestSubscriber;
    /**
     * Static, so every instance's next dialog opens where the last successful selection was made.
     * It stays null until the first selection, and while it is null the dialog starts in the
     * MATLAB current folder.
     */
    private static File sLastVisitedDirectory;

    private static final String IMAGE_REQUEST_CHANNEL_PREFIX = "/imageservice/request/";
    private static final String IMAGE_RESPONSE_CHANNEL_PREFIX = "/imageservice/response/";
    private static final String IMAGE_RESPONSE_ATTR_SRC = "imgSrc";
    private static final String IMAGE_RESPONSE_ATTR_WIDTH = "width";
    private static final String IMAGE_RESPONSE_ATTR_HEIGHT = "height";
    private static final String IMAGE_RESPONSE_ATTR_FILENAME = "fileName";
    /**
     * Longest side, in pixels, allowed for non-GIF images. Anything larger is scaled down with its
     * aspect ratio kept.
     */
    private static final int IMAGE_MAX_DIMENSION = 1200;
    private static final ResourceBundle BUNDLE = ResourceBundle.getBundle("com.mathworks.mde.liveeditor.widget.rtc.resources.RES_rtc");

    public ImageService(final String editorId,
            final Component parent) {
        this.fNamespace = IMAGE_REQUEST_CHANNEL_PREFIX + editorId;
        this.fEditorId = editorId;
        this.fParent = parent;
        this.installListeners();
    }

    /**
     * Unsubscribes only if the deferred subscription has already been made.
     */
    public void dispose() {
        if (fImageRequestSubscriber != null) {
            MessageServiceFactory.getMessageService().unsubscribe(fNamespace,
                    fImageRequestSubscriber);
        }
    }

    private void installListeners() {
        // Subscribing must wait until the connector is ready, so fImageRequestSubscriber stays
        // null until this runnable runs.
        ConnectorFactory.runWhenReady(new Runnable() {
            @Override
            public void run() {
                fImageRequestSubscriber = new Subscriber() {
                    @Override
                    public void handle(Message msg) {
                        // The message content is ignored. The dialog is shown later on the Swing
                        // event thread because message handlers are not guaranteed to run there.
                        SwingUtilities.invokeLater(new Runnable() {
                            public void run() {
                                doLoadImage();
                            }
                        });
                    }

                };
                MessageServiceFactory.getMessageService()
                        .subscribe(fNamespace, fImageRequestSubscriber);

            }
        });
    }

    private void doLoadImage() {
        final MJFileChooserPerPlatform fileChooser = createImageFileChooseDialog(sLastVisitedDirectory);

        fileChooser.showOpenDialog(fParent);

        if (fileChooser.getState() == 0) {
            final File imageFile = fileChooser.getSelectedFile();
            sLastVisitedDirectory = fileChooser.getCurrentDirectory();

            Map<String, Object> imageAttribues = loadImage(imageFile);

            MessageServiceFactory.getMessageService().publish(
                    IMAGE_RESPONSE_CHANNEL_PREFIX + fEditorId, imageAttribues);
        }
    }

    /**
     * Builds the response map for one file: a data URI in "imgSrc", the final width and height as
     * strings, and the bare file name. It returns null after showing an error dialog when no
     * ImageIO reader recognises the file.
     */
    public static Map<String, Object> loadImage(File imageFile) {
        final ByteArrayOutputStream baos = new ByteArrayOutputStream();

        // The MIME type comes from the file name through the default type map, not from the image
        // bytes.
        final String mimeType = new MimetypesFileTypeMap()
                .getContentType(imageFile);
        String imgSrc = "data:" + mimeType + ";base64,";

        // Both sizes stay -1 if an IOException occurs before the reader reports them.
        int imageWidth = -1;
        int imageHeight = -1;

        try {

            ImageInputStream iis = ImageIO.createImageInputStream(imageFile);
            Iterator<ImageReader> iter = ImageIO.getImageReaders(iis);

            if (!iter.hasNext()) {
                MJOptionPane.showMessageDialog(
                        null,
                        BUNDLE.getString("LoadImageFile.Failed"),
                        BUNDLE.getString("LoadImageFile.DialogTitle"),
                        MJOptionPane.ERROR_MESSAGE);

                return null;
            }

            ImageReader iReader = iter.next();
            // Only the first image in the file is read, and its metadata is ignored.
            iReader.setInput(iis, false, true);
            BufferedImage image = iReader.read(0);

            imageWidth = iReader.getWidth(0);
            imageHeight = iReader.getHeight(0);

            BASE64Encoder encoder = new BASE64Encoder();

            // GIF files are never resized or re-encoded: their raw file bytes are read in
            // fixed-size chunks and appended to the data URI.
            if (iReader.getFormatName().equalsIgnoreCase("gif")) {
                ImageInputStream byteStream = ImageIO
                        .createImageInputStream(imageFile);

                byte[] imageBytes = new byte[300000];

                while ((byteStream.read(imageBytes)) >= 0) {
                    String base64EncodedString = encoder.encode(imageBytes);
                    imgSrc += base64EncodedString;
                }
            } else {

                // Resize the image only if it exceeds the MAX image size
                if (Math.max(imageWidth, imageHeight) > IMAGE_MAX_DIMENSION) {
                    // The two branches can chain. For 2400×1800, the height becomes 1200*1800/2400
                    // = 900 and the width becomes 1200. For 1500×3000, the first branch gives
                    // 1200×2400, and the second then gives a width of 1200*1200/2400 = 600 and a
                    // height of 1200. Integer division truncates.
                    if (imageWidth > IMAGE_MAX_DIMENSION) {
                        imageHeight = IMAGE_MAX_DIMENSION * imageHeight
                                / imageWidth;
                        imageWidth = IMAGE_MAX_DIMENSION;
                    }
                    if (imageHeight > IMAGE_MAX_DIMENSION) {
                        imageWidth = IMAGE_MAX_DIMENSION * imageWidth
                                / imageHeight;
                        imageHeight = IMAGE_MAX_DIMENSION;
                    }

                    BufferedImage resizedImage = new BufferedImage(imageWidth,
                            imageHeight, image.getType());
                    Graphics2D g = resizedImage.createGraphics();
                    g.drawImage(image, 0, 0, imageWidth, imageHeight, null);
                    g.dispose();

                    image = resizedImage;
                }

                // The possibly resized image is re-encoded in the format the reader detected, so
                // the data URI carries the same format name as the source.
                ImageIO.write(image, iReader.getFormatName(), baos);

                byte[] imageBytes = baos.toByteArray();

                String base64EncodedString = encoder.encode(imageBytes);
                imgSrc += base64EncodedString;
            }

        } catch (IOException e) {
            // The exception is logged but the map is still built. The caller then receives
            // whatever part of the data URI was produced.
            Log.logException(e);
        } finally {
            try {
                baos.close();
            } catch (IOException e) {
                Log.logException(e);
            }
        }

        final Map<String, Object> attributes = new HashMap<String, Object>();

        // Sizes are returned as strings, not ints
        attributes.put(IMAGE_RESPONSE_ATTR_SRC, imgSrc);
        attributes.put(IMAGE_RESPONSE_ATTR_WIDTH,
                Integer.toString(imageWidth));
        attributes.put(IMAGE_RESPONSE_ATTR_HEIGHT,
                Integer.toString(imageHeight));
        attributes.put(IMAGE_RESPONSE_ATTR_FILENAME, imageFile.getName());

        return attributes;
    }

    private static MJFileChooserPerPlatform createImageFileChooseDialog(
            final File dir) {
        final List<String> fileExtenstionList = Arrays.asList(ImageIO
                .getReaderFileSuffixes());
        final List<FileExtensionFilter> fileFilterList = Arrays
                .asList(new FileExtensionFilter[] { new FileExtensionFilter(
                        BUNDLE.getString("LoadImageFile.FileFilter"),
                        fileExtenstionList,
                        true) });
        // A null directory means no image has been chosen yet, so the dialog falls back to the
        // MATLAB current folder.
        final File startDirectory = dir == null? new File(MatlabPath.getCWD()):dir;
        final String dialogTitle = BUNDLE.getString("LoadImageFile.DialogTitle");
        
        final MJFileChooserPerPlatform fileChooser = new MJFileChooserPerPlatform(startDirectory);

        fileChooser.setMultiSelectionEnabled(false);
        fileChooser.setFileMustExist(true);
        fileChooser.setAllowMacBundles(false);
        fileChooser.setDialogTitle(dialogTitle);
        fileChooser.addChoosableFileFilters(fileFilterList);
        // Turning off the accept-all filter limits selection to the image suffixes ImageIO reports
        // it can read.
        fileChooser.setAcceptAllFileFilterUsed(false);

        return fileChooser;
    }
}
