/*
 * Writes small images with ImageIO into temporary files, loads them through ImageService.loadImage
 * and checks the returned map. imgSrc holds a data URI whose base64 part decodes to the image
 * bytes, and width holds the width as a string. A GIF must pass through byte for byte, while a
 * 2400-pixel-wide 16-bit PNG must come back 1200 wide.
 */
package com.mathworks.mde.liveeditor.widget.rtc;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.awt.Transparency;
import java.awt.color.ColorSpace;
import java.awt.image.BufferedImage;
import java.awt.image.ComponentColorModel;
import java.awt.image.DataBuffer;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Base64;
import java.util.Map;

import javax.imageio.ImageIO;

import org.junit.Test;

/** An image file put into a live script: read and sent to the page as a data URI with its size. */
public class ImageServiceTest {

    private static byte[] data(Map<String, Object> image) {
        String src = (String) image.get("imgSrc");
        // The base64 payload starts after the first comma of the data URI; the MIME decoder
        // tolerates line breaks in it.
        return Base64.getMimeDecoder().decode(src.substring(src.indexOf(',') + 1));
    }

    @Test
    public void aGifIsSentWithItsOwnBytes() throws Exception {
        File gif = File.createTempFile("dot", ".gif");
        ImageIO.write(new BufferedImage(4, 3, BufferedImage.TYPE_INT_RGB), "gif", gif);
        Map<String, Object> image = ImageService.loadImage(gif);
        assertArrayEquals(Files.readAllBytes(gif.toPath()), data(image));
        assertEquals("4", image.get("width"));
    }

    @Test
    public void aWideSixteenBitPngIsScaledDown() throws Exception {
        // Unsigned short samples give 16 bits per channel in opaque sRGB with no alpha.
        ComponentColorModel model = new ComponentColorModel(ColorSpace.getInstance(ColorSpace.CS_sRGB), false, false,
                Transparency.OPAQUE, DataBuffer.TYPE_USHORT);
        File png = File.createTempFile("wide", ".png");
        ImageIO.write(new BufferedImage(model, model.createCompatibleWritableRaster(2400, 10), false, null), "png", png);
        Map<String, Object> image = ImageService.loadImage(png);
        // A width of 2400 must come back halved to 1200, both in the width entry and in the
        // decoded image.
        assertEquals("1200", image.get("width"));
        assertEquals(1200, ImageIO.read(new ByteArrayInputStream(data(image))).getWidth());
    }
}
