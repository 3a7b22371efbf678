package com.mathworks.toolbox.nnet.v6.image;

import com.mathworks.toolbox.nnet.v6.variables.nnChangeWatcher;
import com.mathworks.toolbox.nnet.v6.variables.nnConstant;
import com.mathworks.toolbox.nnet.v6.variables.nnDynamic;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;

/**
 * nnImage for drawing a string with a font and color.
 * 
 */
public final class nnStringImage
    extends nnPrimitiveImage
{
    private final nnDynamic<String> stringDynamic;
    private final Font font;
    private final Color color;

    
    //////////////////////////////
    //!  CONSTRUCTOR           //
    ////////////////////////////
    
    /**
     * Create a string image. Changes in the string
     * made during rendering are automatically updated.
     * 
     * @param stringDynamic a nnDynamic string value, may be null;
     * @param font the font to draw with.
     * @param color the color to draw with.
     */
    public nnStringImage(nnDynamic<String> stringDynamic,
                         Font font,
                         Color color)
    {
        super();
        this.stringDynamic = stringDynamic;
        this.font = font;
        this.color = color;
        
        // Watch for changes to the string.
        stringDynamic.addWatcher(dependencyWatcher);
    }
    
    
    /**
     * Create a string image. Changes in the string
     * made after construction are NOT updated.
     * 
     * @param initialString the initial string, may be null.
     * @param font the font to draw with.
     * @param color the color to draw with.
     */
    public nnStringImage(String initialString,
                         Font font,
                         Color color)
    {
        // The string is fixed at construction, so this image shows that same text for its whole
        // life.
        this(new nnConstant(initialString), font, color);
    }
    
    
    // Watch out for changes!
    private final nnChangeWatcher dependencyWatcher = new nnChangeWatcher()
    {
        public void changed()
        {
            notifyWatchers();
        }
    };
    
    
    //////////////////////////////
    //!  RETIRE                //
    ////////////////////////////
    
    public void retire()
    {
        // Detaches from the string source attached in the constructor.
        stringDynamic.removeWatcher(dependencyWatcher);
        
        super.retire();
    }

    //////////////////////////////
    //!  nnIMAGE IMPLEMENTATION //
    ////////////////////////////
    
    public Rectangle2D getBounds()
    {
        String string = stringDynamic.get();
        // A null string is measured as empty, matching paint, so bounds and drawing agree.
        if (string == null)
            string = "";
        // The bounds are relative to a baseline at the origin, so their y is negative by the
        // ascent, matching the drawString at (0, 0) in paint.
        return font.getStringBounds(string, nnPainting.FONT_RENDER_CONTEXT);
    }


    public void paint(Graphics2D g2)
    {
        String string = stringDynamic.get();
        if (string == null)
            string = "";
        // The colour and font are left set on g2 afterwards, not restored.
        g2.setColor(color);
        g2.setFont(font);
        g2.drawString(string, 0, 0);
    }

}
