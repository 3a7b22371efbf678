/*
 * Builds a small document through the HTML renderer's node calls, shows it in an AWT frame and
 * prints what the view and layout report. All document work runs inside one invokeAndWait block on
 * the event thread, while main waits for it to finish. The view is reflowed after each content or
 * background change and before its sizes or pixels are read. The pixel helper paints the whole
 * layout into an off-screen image to sample one colour.
 */
package examples;

import ice.pilots.html4.DDocument;
import ice.pilots.html4.DElement;
import ice.pilots.html4.DInputElement;
import ice.pilots.html4.DTextNode;
import ice.pilots.html4.TheView;
import ice.pilots.html4.awt.DocView;
import ice.storm.Storm;

import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

/**
 * The HTML renderer's pieces on a small document in a window: a paragraph of text runs laid out in
 * the view (where a text starts, the box of a run, the document's height at zoom 100 and 150, and
 * after more text is added and the layout reflowed), a check box input clicked twice, and the
 * body's background image repeated from its tile. The background first names a file that is not
 * an image, which paints nothing; then a checked pattern made here.
 */
public class Html4 {
    public static void main(String[] args) throws Exception {
        // The .txt temp file stays empty, so the first background names a file that holds no
        // image.
        File notAnImage = File.createTempFile("background", ".txt");
        // deleteOnExit still runs when windowClosing calls System.exit.
        notAnImage.deleteOnExit();
        File pattern = File.createTempFile("background", ".gif");
        pattern.deleteOnExit();
        // On this indexed image, setRGB stores the nearest palette entry.
        BufferedImage tile = new BufferedImage(16, 16, BufferedImage.TYPE_BYTE_INDEXED);
        for (int y = 0; y < 16; y++) {
            for (int x = 0; x < 16; x++) {
                // Equal halves give one colour to the top-left and bottom-right 8x8 quadrants and
                // the other colour to the two remaining quadrants.
                tile.setRGB(x, y, (x < 8) == (y < 8) ? 0xFFFFFF : 0xDDEEFF);
            }
        }
        ImageIO.write(tile, "gif", pattern);

        Frame frame = new Frame("HTML renderer");
        DocView docView = new DocView(new Storm());
        DDocument doc = docView.getPilot().getDocument();
        TheView view = docView.getPilot().getView();
        // invokeAndWait blocks main until the lambda has run on the event thread.
        EventQueue.invokeAndWait(() -> {
            DElement body = doc.getBody();
            body.setAttribute("bgcolor", "#ffffff");
            body.setAttribute("background", notAnImage.getPath());
            DElement p = (DElement) body.appendChild(doc.createElement("p"));
            DTextNode text = (DTextNode) p.appendChild(doc.createTextNode(
                "The renderer lays out this paragraph of text runs, breaking its lines at the spaces"
                + " so that each line fits the width of the pane. "));
            DElement b = (DElement) p.appendChild(doc.createElement("b"));
            DTextNode bold = (DTextNode) b.appendChild(doc.createTextNode("An inline element follows."));
            DElement form = (DElement) body.appendChild(doc.createElement("p"));
            DInputElement box = (DInputElement) form.appendChild(doc.createElement("input"));
            box.setAttribute("type", "checkbox");
            form.appendChild(doc.createTextNode(" Show the grid"));

            frame.add(docView.getComponent());
            frame.setSize(420, 300);
            frame.addWindowListener(new WindowAdapter() {
                public void windowClosing(WindowEvent e) {
                    // Open AWT windows keep the JVM alive, so closing the frame has to exit the
                    // program.
                    System.exit(0);
                }
            });
            frame.setVisible(true);
            // Reflowing after the frame is shown makes the printed sizes reflect the new content.
            view.reqReflow();
            System.out.println("document: " + view.getWidth() + " x " + view.getHeight() + " at zoom " + view.getZoom());
            System.out.println("background that is not an image, pixels at 4,196 / 12,196: " + pixel(docView, 4, 196)
                               + " / " + pixel(docView, 12, 196));
            Point at = new Point();
            view.findPosition(bold, at);
            Rectangle run = new Rectangle();
            view.findBoundingBox(bold, run);
            System.out.println("inline text starts at " + at.x + "," + at.y + "; its box: " + run);
            view.setZoom(150);
            System.out.println("at zoom 150: " + view.getWidth() + " x " + view.getHeight());
            // Zoom goes back to 100 so the reflow below is measured at the same zoom as the first
            // print.
            view.setZoom(100);
            // text's parent is p, so the new sentence goes after the bold element.
            text.getParentNode().appendChild(doc.createTextNode(" A third sentence, added later, takes the layout to more lines."));
            view.reqReflow();
            System.out.println("reflowed with more text: " + view.getWidth() + " x " + view.getHeight());

            box.click();
            // Both the element's checked flag and the state of its AWT Checkbox are printed, so
            // any disagreement between them shows.
            System.out.println("check box clicked: checked " + box.getChecked() + ", shown checked "
                               + ((java.awt.Checkbox) TheView.getToolkitComponent(box)).getState());
            box.click();
            System.out.println("clicked again: checked " + box.getChecked() + ", shown checked "
                               + ((java.awt.Checkbox) TheView.getToolkitComponent(box)).getState());

            // Only the background attribute changes, so the reflow and pixels below reflect the
            // tile image alone.
            body.setAttribute("background", pattern.getPath());
            view.reqReflow();
            System.out.println("background pattern, pixels at 4,196 / 12,196 / 20,196 / 28,196: " + pixel(docView, 4, 196)
                               + " / " + pixel(docView, 12, 196) + " / " + pixel(docView, 20, 196) + " / " + pixel(docView, 28, 196));
        });
    }

    /** The colour that the layout paints at a point of the document. */
    private static String pixel(DocView docView, int x, int y) {
        // An image of x+1 by y+1 pixels is the smallest that contains (x, y).
        BufferedImage image = new BufferedImage(x + 1, y + 1, BufferedImage.TYPE_INT_RGB);
        docView.getPilot().getLayout().paint(image.getGraphics(), null);
        // The mask drops the alpha byte, and %06x pads the colour to six hex digits.
        return String.format("%06x", image.getRGB(x, y) & 0xFFFFFF);
    }
}
