/*
 * Checks that the body's background image is repeated into a tile of whole copies that covers the
 * pane. tileOf builds a pilot over a 10 by 5 pane, sets the body's background to the file,
 * reflows, and then grabs the layout's backgroundTile. The first test compares every tile pixel
 * with the source for an indexed GIF and an RGB PNG. The second shows that an unreadable file
 * gives a grab with ERROR set, and that a TileProducer given pixels before an error still delivers
 * the whole image.
 */
package ice.pilots.html4;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import ice.storm.DocPane;
import ice.storm.Storm;

import java.awt.Toolkit;
import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.awt.image.ImageObserver;
import java.awt.image.PixelGrabber;
import java.io.File;

import javax.imageio.ImageIO;

import org.junit.Test;

/** The body's background image repeated into a tile. */
public class TileProducerTest {

    private static PixelGrabber tileOf(File image) throws Exception {
        ThePilot pilot = new ThePilot(new Storm(), new DocPane(10, 5));
        pilot.getDocument().getBody().setAttribute("background", image.getPath());
        // The tile is grabbed only after the reflow has laid out the body with its background.
        pilot.getView().reqReflow();
        // Width and height of -1 grab the whole image, and true forces the default RGB model, so
        // getPixels gives an int[] even for the byte-pixel GIF tile.
        PixelGrabber grabber = new PixelGrabber(pilot.getLayout().backgroundTile, 0, 0, -1, -1, true);
        grabber.grabPixels();
        return grabber;
    }

    @Test
    public void backgroundImageIsRepeatedAcrossAndDown() throws Exception {
        // an indexed GIF gives the tile byte pixels, a PNG int pixels
        for (String format : new String[] {"gif", "png"}) {
            BufferedImage image = new BufferedImage(3, 2, format.equals("gif")
                                                    ? BufferedImage.TYPE_BYTE_INDEXED : BufferedImage.TYPE_INT_RGB);
            int[] colours = {0x000000, 0xffffff, 0xff0000, 0x00ff00, 0x0000ff, 0xffff00};
            for (int i = 0; i < 6; i++) {
                image.setRGB(i % 3, i / 3, colours[i]);
            }
            File file = File.createTempFile("tile", "." + format);
            file.deleteOnExit();
            ImageIO.write(image, format, file);

            PixelGrabber tile = tileOf(file);
            // a 10 x 5 pane takes the 3 x 2 image 4 times across and 3 times down
            assertEquals(12, tile.getWidth());
            assertEquals(6, tile.getHeight());
            int[] pixels = (int[]) tile.getPixels();
            for (int i = 0; i < pixels.length; i++) {
                // Pixel i sits at column i % 12 and row i / 12 of the tile, and % 3 and % 2 map
                // that back into the image: i = 17 is tile (5, 1), so image (2, 1), which is
                // 0xffff00.
                assertEquals(format + " pixel " + i, image.getRGB(i % 12 % 3, i / 12 % 2), pixels[i]);
            }
        }
    }

    @Test
    public void unreadableImageGivesATileInErrorAndTheFirstOutcomeWins() throws Exception {
        File text = File.createTempFile("tile", ".txt");
        text.deleteOnExit();
        PixelGrabber tile = tileOf(text);
        // The ERROR bit in the status shows that the failure reached the grab.
        assertTrue((tile.getStatus() & ImageObserver.ERROR) != 0);

        TileProducer producer = new TileProducer(2, 1);
        producer.makeTile(new int[] {1, 2}, ColorModel.getRGBdefault(), 2, 1);
        producer.setError(ImageObserver.ERROR);
        // With false the grab keeps the producer's own colour model, and a true result from
        // grabPixels means the image completed.
        PixelGrabber grabber = new PixelGrabber(Toolkit.getDefaultToolkit().createImage(producer), 0, 0, -1, -1, false);
        assertTrue(grabber.grabPixels());
        // setError came after makeTile, yet no ERROR bit appears, so the first outcome is the one
        // consumers see.
        assertFalse((grabber.getStatus() & ImageObserver.ERROR) != 0);
        assertEquals(4, grabber.getWidth());
    }
}
