package com.mathworks.instwiz;

import com.mathworks.instutil.FontHandler;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FocusTraversalPolicy;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.awt.Paint;
import java.awt.event.ActionEvent;
import java.awt.geom.AffineTransform;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;

import javax.swing.AbstractAction;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.UIManager;

/**
 *  This class provides a common base for all the panels in the installer. It
 *  establishes some shared defaults and provides service methods. It also
 *  maintains the back tracking mechanism.
 */
public abstract class WIPanel extends JPanel
{
    //  A reference to the installer frame.
    private final InstWizard         app;
    //  This is the default button for a panel.
    private WIButton                 fDefault;
    //  The component that gets the focus by default.
    private Component                fFocus;
    //  The value on the title bar when this panel is visible.
    private String                   fTitle;
    //  Track what the image width is to prevent double checking it.
    private int                      imageWidth;
    //  The panel that was visible prior to this one.
    private WIPanel                  fPreviousPanel;
    //  The max button width in a row of buttons. Used for all buttons.
    private int                      maxButtonWidth;
    //  Should the main image be rendered in this panel?
    private boolean                  showImage;
    //  Shared by all panels.
    private static Image             mainImage;
    //  Shared by all panels.
    private static int               buttonHeight;
    //  Reference to the utility class that fixes fonts.
    private final FontHandler        fontHandler;
    //  A default boldFont.
    private final Font               boldFont;
    //  A default space value.
    private int                      space;
    //  A default text field insets value.
    private static Insets            textFieldInsets;

    //  Uses a BorderLayout.
    protected WIPanel(InstWizard wizard, String panelName)
    {
        this(wizard, panelName, new BorderLayout());
    }

    //  This constructor calls the constructor that accounts for the image.
    protected WIPanel(InstWizard wizard, String panelName, LayoutManager layoutManager)
    {
        this(wizard, panelName, layoutManager, true);
    }
    
    //  This constructor does all the work shared by all the constructors.
    protected WIPanel(InstWizard wizard, String panelName, LayoutManager layoutManager,
                      boolean showImage)
    {
        super(layoutManager);
        fontHandler = wizard.getFontConverter();
        boldFont = fontHandler.getFont().deriveFont(Font.BOLD);
        app = wizard;
        this.showImage = showImage;
        space = getSpace(wizard);
        // textFieldInsets is static, so every panel built overwrites the value that all panels
        // share.
        textFieldInsets = getTextFieldInsets(wizard);

        setName(panelName);
        // Each panel is its own focus cycle root, so Tab stays inside this panel's
        // WIFocusTraversalPolicy instead of reaching other cards.
        setFocusTraversalPolicy(new WIFocusTraversalPolicy());
        setFocusCycleRoot(true);
        // Not opaque, so the UI delegate does not fill the background; paintComponent paints it
        // instead.
        setOpaque(false);
    }

    //  Read the space value from the resources.
    public static int getSpace(InstWizard app_wizard)
    {
        // getString returns "" for a missing key, so a missing "space" makes parseInt throw
        // NumberFormatException.
        return Integer.parseInt(app_wizard.getResources().getString("space"));
    }

    //  Read the text field insets from the resources.
    public static Insets getTextFieldInsets(InstWizard app_wizard)
    {
        WIResourceBundle resources = app_wizard.getResources();
        int top = Integer.parseInt(resources.getString("top"));
        int left = Integer.parseInt(resources.getString("left"));
        int bottom = Integer.parseInt(resources.getString("bottom"));
        int right = Integer.parseInt(resources.getString("right"));
        Insets newInsets = new Insets(top, left, bottom, right);
        return newInsets;
    }

    //  Load the main image.
    private Image getMainImage()
    {
        // This loads the image again on every call and replaces the shared mainImage;
        // paintComponent calls it on every paint.
        mainImage = createImage(app.getResources().getString("image.main"));
        return mainImage;
    }

    //  This exists so it can be overridden by subclasses.
    protected int getMainImageWidth()
    {
        return getMainImage().getWidth(this);
    }

    //  Utility method for creating an image from a file.
    private Image createImage(final String imageName)
    {
        URL imageURL = WIPanel.class.getClassLoader().getResource(imageName);
        return (new ImageIcon(imageURL)).getImage();
    }

    //  Returns how much space we have to use for displaying content.
    public final int getDisplayableWidth()
    {
        //  Create the imageWidth if necessary.
        if(imageWidth == 0)
        {
            // Zero means not yet measured. If getWidth returns -1 because the width is not yet
            // known, that -1 is kept and not measured again.
            imageWidth = getMainImageWidth();
        }
        Insets appInsets = app.getInsets();
        // For example, frame width 800, image 200, insets 4 and 4, space 10 gives 800 - 200 - 8 -
        // 50 = 542.
        int displayableWidth = ((int)app.getSize().getWidth()) - imageWidth - appInsets.left - appInsets.right - (5 * space);
        return  displayableWidth;
    }

    //  Display this panel.
    public final void flipForwardTo(WIPanel previousPanel)
    {
        // Only forward moves record the previous panel; flipBackTo keeps it, so repeated back()
        // calls walk the chain of earlier panels.
        fPreviousPanel = previousPanel;
        display();
    }

    //  Display this panel.
    public final void flipBackTo()
    {
        display();
    }

    //  Do the real work of displaying this panel.
    private void display()
    {
        // preDisplay runs before the card is shown and postDisplay after it, so subclasses can
        // prepare content or act once it is visible.
        preDisplay();
        app.getCardPanel().selectPanel(this);
        postDisplay();
        if(fDefault != null)
        {
            app.getRootPane().setDefaultButton(fDefault);
        }
        if((fFocus != null) && fFocus.isEnabled())
        {
            fFocus.requestFocusInWindow();
        }
        else
        {
            // The initial focus is missing or disabled, so walk the policy until an enabled
            // component is found or the walk comes back to fFocus.
            FocusTraversalPolicy policy = this.getFocusTraversalPolicy();
            Component thisOne = policy.getComponentAfter(this, fFocus);
            while(!thisOne.isEnabled() && !thisOne.equals(fFocus))
            {
                thisOne = policy.getComponentAfter(this, thisOne);
            }
            thisOne.requestFocusInWindow();
        }
        // The title is set on every display; it stays null unless setDefaults was called.
        app.setTitle(fTitle);
    }

    //    Return to the previous panel.
    public void  back()
    {
        // Requires that this panel was reached through flipForwardTo, which is the only place
        // fPreviousPanel is set.
        fPreviousPanel.flipBackTo();
    }

    //  Set up the defaults for this panel.
    protected final void setDefaults(WIButton defaultButton, Component initialFocus, String title)
    {
        fDefault = defaultButton;
        fFocus = initialFocus;
        fTitle = title;
    }

    //  Create the button panel
    protected JPanel layoutButtons(WIButton[] leftButtons)
    {
        // The buttons given here are passed as the right-hand group and get the right-group
        // insets.
        return layoutButtons(null, leftButtons);
    }
    //  Create the button panel.
    protected JPanel layoutButtons(WIButton[] leftButtons, WIButton[] rightButtons)
    {
        // This also sets maxButtonWidth, which is used below as the gap before the right-hand
        // group.
        int buttonWidth = getMaxButtonWidth();
        //  Create the panel.
        JPanel buttonPanel = new JPanel(new GridBagLayout());
        buttonPanel.setOpaque(false);
        JLabel headerPicture = new JLabel();

        // A footer image that fails to load is reported without stopping, and the empty label
        // still holds column 0.
        try {
        URL imageURL  = WIPanel.class.getClassLoader().getResource( app.getResources().getString( "image.footer" ) );
        ImageIcon headerImage;
        headerImage = new ImageIcon( imageURL );
        headerPicture = new JLabel(headerImage);

        }
        catch ( Throwable t ) {
            app.exception( t, false );
        }

        // Add the footer image and the buttons.
        GridBagConstraints constraints = new GridBagConstraints();
        constraints.gridx = 0;
        constraints.anchor = GridBagConstraints.WEST;
        constraints.insets = new Insets(0, space, 0, 0);
        // The footer column takes the extra width, which pushes the buttons to the east edge.
        constraints.weightx = 1;
        buttonPanel.add(headerPicture,constraints);
        constraints.gridx = 1;
        constraints.anchor = GridBagConstraints.EAST;

        int smallSpace = space / 2;
        constraints.insets = new Insets(space, smallSpace, space, smallSpace);
        constraints.weightx = 0;
        for(int i=0; (leftButtons != null) && (i<leftButtons.length); i++)
        {
            if(i==0)
            {
                constraints.weightx = 1;
            }
            else
            {
                constraints.weightx = 0;
            }
            buttonPanel.add(leftButtons[i], constraints);
            constraints.gridx++;
        }
        constraints.weightx = 0;
        for(int i=0; (rightButtons != null) && (i<rightButtons.length); i++)
        {
            if(i==0)
            {
                // The gap before the first right-hand button is one button width wide.
                constraints.insets = new Insets(space, maxButtonWidth, space, space);
            }
            else
            {
                constraints.insets = new Insets(space, 0, space, space);
            }
            buttonPanel.add(rightButtons[i], constraints);
            constraints.gridx++;
        }
        //  Set the bounds on the buttons.
        for(int i=0; (leftButtons != null) && (i<leftButtons.length); i++)
        {
            if(leftButtons[i] != null)
            {
                int localButtonHeight = leftButtons[i].getPreferredSize().height;
                if(localButtonHeight > buttonHeight)
                {
                    buttonHeight = localButtonHeight;
                }
                leftButtons[i].setPreferredSize(new Dimension(buttonWidth, localButtonHeight));
            }
        }
        for(int i=0; (rightButtons != null) && (i<rightButtons.length); i++)
        {
            if(rightButtons[i] != null)
            {
                int localButtonHeight = rightButtons[i].getPreferredSize().height;
                if(localButtonHeight > buttonHeight)
                {
                    buttonHeight = localButtonHeight;
                }
                rightButtons[i].setPreferredSize(new Dimension(buttonWidth, localButtonHeight));
            }
        }
        return buttonPanel;
    }

    //  Return a reference to the frame.
    final JFrame getFrame()
    {
        return app;
    }

    //  Get input from the command line.
    protected final String getInput()
    {
        // A single read of at most 256 bytes. Longer input stays in the stream, and bytes are
        // decoded with the default charset.
        byte[] bytes = new byte[256];
        int numBytes = 0;
        try
        {
            numBytes = System.in.read(bytes);
        }
        catch(Throwable t)
        {
            app.exception(t, false);
        }
        //  End of stream yields no input.
        if(numBytes < 0)
        {
            numBytes = 0;
        }
        String reply = new String(bytes, 0, numBytes).trim();
        return reply;
    }

    // This is where we go to generate the silent install file.
    protected final void doSilent()
    {
        // Runs only for non-interactive or command-line installs that were not cancelled.
        if((app.isInteractive() == false) || app.isCommandLine())
        {
            if(app.isCancelled() == false)
            {
                //  The work is in the WISilentTimer.
                new WISilentTimer(app);
            }
        }
    }

    /**
     * Set the focus traversal order to the order specified within
     * the Component array (in index order).
     * 
     * @param comps the desired order for the traversal
     */
    protected void setFocusOrder(Component comps[])
    {
        // Replaces the policy set in the constructor; traversal follows the array order.
        WIFocusTraversalPolicy policy = new WIFocusTraversalPolicy();
        for(Component comp : comps)
        {
            policy.addComponent(comp);
        }
        setFocusTraversalPolicy(policy);
    }

    //  Return a reference to the utility class that fixes fonts for us.
    public final FontHandler getFontConverter()
    {
        return fontHandler;
    }

    //	Return a reference to the InstWizard.
    public final InstWizard getApp()
    {
        return app;
    }

    //  Return a bold font.
    protected final Font getBoldFont()
    {
        return boldFont;
    }

    //  Return the textfield insets.
    public Insets getTextfieldinsets()
    {
        return textFieldInsets;
    }
    
    //***********************************************************************//
    //                                                                       //
    //                        Methods the subclasses MUST override           //
    //                                                                       //
    //***********************************************************************//

    public abstract WIButton getNextButton();
    
    //***********************************************************************//
    //                                                                       //
    //                        Methods the subclasses MAY override            //
    //                                                                       //
    //***********************************************************************//

    //  This is for subclasses to implement.
    public void preDisplay()
    {
    
    }

    //  This is for subclasses to implement.
    public void postDisplay()
    {
    
    }


    public int getSpace()
    {
        return space;
    }

    //  Return the bundle of resources.
    public WIResourceBundle getResources()
    {
        return app.getResources();
    }

    //  Determine if we are using the Japanese locale.
    protected final boolean isJapanese()
    {
        return WIUtilities.isJapanese();
    }

    //  Sets the image width used when computing the displayable width.
    public void setImageWidth(int width)
    {
        imageWidth = width;
    }

    private int getMaxButtonWidth()
    {
        //  Once computed, this is reused.
        if(maxButtonWidth == 0)
        {
            //  Measure a button for each bottom button label and keep the widest.
            WIResourceBundle resources = app.getResources();
            for( String name : getBottomButtonTextResourceKeys() )
            {
                String localname = resources.getString(name);
                WIButton button = new WIButton( app, localname, 0, "", new AbstractAction() {
                    public void actionPerformed( ActionEvent e ) { }
                });
                int thisWidth = button.getPreferredSize().width;
                if( thisWidth > maxButtonWidth )
                {
                    maxButtonWidth = thisWidth;
                }
            }
        }
        return maxButtonWidth;
    }

    /**
     * Subclasses can override this so that wider labels count toward the shared button width.
     */
    protected Collection<String> getBottomButtonTextResourceKeys()
    {
        Collection<String> resourceKeys = new ArrayList<String>();
        resourceKeys.add( "button.next" );
        resourceKeys.add( "button.back" );
        resourceKeys.add( "button.cancel" );
        resourceKeys.add( "button.finish" );

        return resourceKeys;
    }

    //	Handle the painting of this component.
    @Override
    protected void paintComponent(Graphics g)
    {
        Graphics2D g2d = (Graphics2D)g;
        Paint upperPaint, lowerPaint;
        // For example, buttonHeight 25 and space 10 give a 45-pixel lower band, leaving 455 above
        // it on a 500-pixel panel. Before any layoutButtons call, buttonHeight is 0.
        int lowerY = buttonHeight + (2 * space);
        int upperY = getHeight() - lowerY;
        //  If the UI is set to high-contrast use the panel background color,
        //  otherwise use a WIPaint.
        if(app.highContrast())
        {
            // High contrast uses one plain color for both bands, with no gradient.
            upperPaint = (Paint)UIManager.get("Panel.background");
            lowerPaint = upperPaint;
        }
        else
        {
            upperPaint = new WIPaint(upperY);
            lowerPaint = new Color(50, 70, 120);
        }
        Paint originalPaint = g2d.getPaint();
        g2d.setPaint(upperPaint);
        int width = getWidth();
        g2d.fillRect(0, 0, width, upperY);
        g2d.setPaint(lowerPaint);
        g2d.fillRect(0, upperY, width, lowerY);
        g2d.setPaint(originalPaint);
        if(showImage)
        {
            //  Render the image at 0, 0 so that it is inside the content
            //  area of the window.
            g2d.drawImage(getMainImage(), AffineTransform.getTranslateInstance(0, 0), this);
        }
        // Called after the custom fill; because the panel is not opaque, the delegate does not
        // paint over it.
        super.paintComponent(g2d);
    }
}
