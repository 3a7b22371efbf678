package com.mathworks.toolbox.mdldisc;

import com.mathworks.mwswing.MJLabel;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.SystemColor;
import java.awt.Toolkit;

import javax.swing.ImageIcon;
import javax.swing.JTree;
import javax.swing.tree.TreeCellRenderer;

//******************************************************************************
/**
 * <p/>
 * Type specific information about a block in the model tree view.
 */
//******************************************************************************
public class DiscTreeCellRenderer extends MJLabel
        implements TreeCellRenderer {

    private boolean hasFocus  = false;
    private boolean selected  = false;
    /**
     * The base icons are static and load once per class. Resource paths are resolved relative to
     * this class's package.
     */
    private static Class imageLoader =  DiscTreeCellRenderer.class;
    private static ImageIcon blkdg_1 = new ImageIcon(imageLoader.getResource( "resources/blockdiagram.gif"));
    private static ImageIcon blkdg_2 = new ImageIcon(imageLoader.getResource( "resources/blockdiagram1.gif"));
    private static ImageIcon subsys_1 = new ImageIcon(imageLoader.getResource( "resources/subsystem.gif"));
    private static ImageIcon subsys_2 = new ImageIcon(imageLoader.getResource( "resources/subsystem1.gif"));
    private static ImageIcon block_1 = new ImageIcon(imageLoader.getResource("resources/block.gif"));
    private static ImageIcon block_2 = new ImageIcon(imageLoader.getResource( "resources/block1.gif"));
    private ImageIcon presetImage = new ImageIcon(imageLoader.getResource( "resources/edit.gif"));
    private ImageIcon discretizedImage = new ImageIcon(imageLoader.getResource( "resources/z.gif"));

    /**
     * Sets the value of the current tree cell to value.
     * Implements the method defined in TreeCellRenderer.
     *
     * @param  tree
     *         The tree being rendered.
     *
     * @param  value
     *         Value to assign to the text of the renderer.
     *
     * @param  sel
     *         on true if the cell is selected.
     *
     * @param  expanded
     *         on true if the node is expanded.
     *
     * @param  leaf
     *         on true if the node is a leaf node.
     *
     * @param  row
     *         row of the node.
     *
     * @param  hasFocus
     *         on true if the node has focus.
     *
     * @return A Component
     */
    public Component getTreeCellRendererComponent
    (
            JTree tree,
            Object value,
            boolean sel,
            boolean expanded,
            boolean leaf,
            int row,
            boolean hasFocus) {
        this.hasFocus = hasFocus;
        this.selected = sel;
        // One label instance renders every row, so the font is reset to plain each time.
        setFont(new Font(getFont().getName(), Font.PLAIN, getFont().getSize()));

        // Covers the placeholder root, which is a plain node showing the title string.
        if (!(value instanceof DynamicDiscNode)) {
            setText(value.toString());
            setIcon(null);
            setForeground(Color.black);
            return this;
        }

        DynamicDiscNode node = ( DynamicDiscNode )value;
        setText(node.getName());
        setName(node.getName());

        ImageIcon img;
        // The "_1" icons are for nodes with continuous blocks and the "_2" icons for nodes
        // without.
        if (node.getType().equalsIgnoreCase("subsystem"))
          img = (node.hasContinuous())?subsys_1:subsys_2;
        else if (node.getType().equalsIgnoreCase("block_diagram"))
          img = (node.hasContinuous())?blkdg_1:blkdg_2;
        else
          img = (node.hasContinuous())?block_1:block_2;

        // The preset tag wins. A node that is both preset and discretized shows only the preset
        // tag.
        if(node.getDiscItem().isPreset)         // if the icon had preset values
        {
          //create a temp image for preset tag
          Image presetTag = MdlDisc.sMdlDiscWindow.createImage(img.getIconWidth(), img.getIconHeight());
          // Component.createImage returns null while the window is not displayable. In that case
          // the untagged icon is used.
          if (presetTag != null) {
            Graphics ig1 = presetTag.getGraphics();
            // Drawing over the tree background fills the icon's transparent pixels. The tag is
            // then placed at the top-right corner, for example at x = 8 for a 16-pixel icon and an
            // 8-pixel tag.
            ig1.drawImage(img.getImage(), 0, 0, tree.getBackground(), this);

            //draw the preset tag on the temp image
            ig1.drawImage (presetImage.getImage(),
                           img.getIconWidth() - presetImage.getIconWidth(), 0, this);
            ig1.dispose();

            ImageIcon temp = new ImageIcon(presetTag);
             //set the presetTag image as the icon for the current node
            setIcon(temp);
          } else {
            setIcon(img);
          }
        }
        else if(node.isDiscretized())
        {
          //create a temp image for discretized tag
          Image discretizedTag = MdlDisc.sMdlDiscWindow.createImage(img.getIconWidth(), img.getIconHeight());
          if (discretizedTag != null) {
            Graphics ig1 = discretizedTag.getGraphics();
            ig1.drawImage(img.getImage(), 0, 0, tree.getBackground(), this);

            //draw the discretized tag on the temp image
            ig1.drawImage (discretizedImage.getImage(),
                           img.getIconWidth() - discretizedImage.getIconWidth(), 0, this);
            ig1.dispose();

            ImageIcon temp = new ImageIcon(discretizedTag);
             //set the discretizedTag image as the icon for the current node
            setIcon(temp);
          } else {
            setIcon(img);
          }
        }
        else
        {
          //set the node specific icon
          setIcon(img);
        }

        // White is temporary. paint replaces it with the system highlight text color while
        // selected.
        if (sel)
            setForeground(Color.white);
        else                                    /* set text color */
          if (node.hasContinuous()) {
              setForeground(Color.black);       /* text to black */
          } else {
              setForeground(Color.lightGray);   /* text to gray */
          }

        return this;
    }

    /**
     * Paints the selection highlight behind the text when the cell is
     * selected, then calls super.paint() to do the normal rendering.
     *
     * @param  g
     *         The current graphics object
     */
    public void paint(Graphics g) {
        // Without an icon there is no offset to compute, so no highlight is drawn.
        if (null == getIcon()) {        // if no icon
            super.paint(g);
            return;
        }

        Color bColor = SystemColor.textHighlight;  // get selected color

        // The highlight starts just after the icon and its gap. For example, a 16-pixel icon with
        // a gap of 4 gives 19.
        int imageOffset = getIcon().getIconWidth()
                + Math.max(0, getIconTextGap() - 1);

        Toolkit tk = Toolkit.getDefaultToolkit();
        FontMetrics fm = tk.getFontMetrics(getFont());
        int text_h = fm.getHeight();
        // The rectangle is one text line high and placed by vertical alignment. The +1 offsets
        // leave room for the border.
        if (selected) {
            g.setColor(bColor);
            switch (getVerticalAlignment()) {
                case CENTER:
                    g.fillRect(imageOffset, (getHeight() / 2) - (text_h / 2) + 1,
                            getWidth(), text_h);
                    break;
                case TOP:
                    g.fillRect(imageOffset, 1,
                            getWidth(), text_h);
                    break;
                case BOTTOM:
                    g.fillRect(imageOffset,
                            (getHeight() - text_h) + 1, // for the border
                            getWidth(), text_h);
                    break;
            }

            // set text color
            setForeground(SystemColor.textHighlightText);
        }
        // Called after the fill so the text is drawn on top of the highlight.
        super.paint(g);
    }
}
