/*
 * Builds the body of a function hint popup: a banner with the function name, a help link and a
 * drag gripper above a read-only, vertically scrolling HTML pane. The owning FunctionToolTip binds
 * itself through setToolTipManager, which lets the gripper drag its dialog. It then fills the
 * panel with setFunctionName, setHtmlText and scrollToTop and places the dialog with getDialogY.
 * On tear-off, makeFloating replaces the gripper with a title bar and close button inside the
 * enclosing TransparentDialog, adds a resize corner, and detaches and clears the manager.
 * floatingComplete then removes the gripper's mover listeners.
 */
package com.mathworks.mde.functionbrowser;

import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.mathworks.mwswing.MJCornerGrip;
import com.mathworks.mwswing.MJGrip;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJScrollBar;
import com.mathworks.mwswing.MJScrollPane;
import com.mathworks.mwswing.WindowUtils;
import com.mathworks.mwswing.desk.DTComponentMover;
import com.mathworks.mwswing.desk.DTTitleButton;
import com.mathworks.services.FontPrefs;
import com.mathworks.util.PlatformInfo;
import com.mathworks.widgets.HyperlinkLabel;
import com.mathworks.mlwidgets.actionbrowser.TearOffAble;
import com.mathworks.mlwidgets.actionbrowser.TransparentDialog;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GraphicsEnvironment;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.SystemColor;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.net.URL;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.JEditorPane;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

final class FunctionToolTipPanel extends MJPanel implements TearOffAble {

    // set the size for the toolTip
    static Dimension DEFAULT_SIZE = new Dimension(320, 270);

    // gap to add to the left or right of the tooltip when resizing
    private static int INSET_GAP = 10;

    // fFunctionToolTip banner color
    private static Color BANNER_COLOR = new Color(0xd9, 0xda, 0xbc);

    // scrollable panel where text goes
    private TextPanel fhtmlPane = null;
    /**
     * Banner label for the current function name, bold at 20 points; its text is set by
     * setFunctionName.
     */
    private MJLabel fFcnLabel;
    private String fFuncName;
    /**
     * Drag handle at the top of the banner; it carries the mover listeners while docked and is
     * hidden by makeFloating.
     */
    private DragableGripper fGripper;


    private static final String resStr = "com.mathworks.mde.functionbrowser.resources.RES_FunctionBrowser";    //NON-NLS
    /**
     * Prefix for every resource key read here; key+"HOSLink" gives "FunctionToolTip.HOSLink".
     */
    private static final String key = "FunctionToolTip.";

    private static ResourceBundle resources = ResourceBundle.getBundle(resStr);
    /**
     * Top strip of the banner: holds the gripper while docked, then the title bar and close
     * button, and once floating its color follows window activation.
     */
    private MJPanel fGripperPanel;
    /**
     * Null until setToolTipManager and again after makeFloating, so only a docked panel hides its
     * popup from the help link.
     */
    private FunctionToolTip fFunctionToolTip;
    private DTComponentMover fMover;
    private MJScrollPane fLightScrollPane;
    private static int TITLEBAR_HEIGHT = 16;
    private DTTitleButton fCloseButton;
    /**
     * Non-null once created, which makes addWindowListener return early and keeps a second
     * listener off the window.
     */
    private WindowListener fWindowListener;
    /**
     * Help topic for the current function; when non-null the help link opens it instead of looking
     * up fFuncName.
     */
    private URL fURL;

    /**
     * Builds the tooltip panel: a title banner with a help link and a scrollable HTML area.
     */
    public FunctionToolTipPanel() {

        super(new BorderLayout(0,0));

        setBorder(BorderFactory.createEmptyBorder(0,0,0,0));
        setBackground(BANNER_COLOR);
        // Preferred size is DEFAULT_SIZE plus INSET_GAP on each axis, 330 by 280; the block
        // increment below and getDialogY both read it.
        setPreferredSize(new java.awt.Dimension(DEFAULT_SIZE.width  + INSET_GAP,
                                                DEFAULT_SIZE.height + INSET_GAP));

        setOpaque(true);
        // This replaces BANNER_COLOR as the panel's own color, so only the banner sub-panels keep
        // the banner color.
        setBackground(UIManager.getColor("ToolTip.background"));

        fhtmlPane = new TextPanel();
        MJPanel titlePanel = new MJPanel(new BorderLayout(0,0));
        titlePanel.setBackground(BANNER_COLOR);
        titlePanel.setBorder(BorderFactory.createEmptyBorder(0,0,2,0));

        fFcnLabel = new MJLabel(fFuncName, SwingConstants.LEFT);
        fFcnLabel.setBorder(BorderFactory.createEmptyBorder(0,5,0,0));

        // Derived from the HTML pane's default font, before applyMatlabFonts changes that pane's
        // font.
        Font font = fhtmlPane.getFont().deriveFont(Font.BOLD, 20);
        fFcnLabel.setFont(font);

        HyperlinkLabel helpHyperlink = new HyperlinkLabel("{0}",                                                    //NON-NLS
            new HyperlinkLabel.HyperlinkItem[]{
            new HyperlinkLabel.HyperlinkItem(resources.getString(key+"HOSLink"), new ActionListener() {    //NON-NLS
                public void actionPerformed(ActionEvent e){
                    // Keeps the panel's size but swaps in its screen location, so help can be
                    // shown next to the popup on screen.
                    Rectangle rect = getBounds();
                    rect.x = getLocationOnScreen().x;
                    rect.y = getLocationOnScreen().y;

                    if (fURL!=null)
                        FunctionBrowser.getInstance().showHelpOnSelection(fURL, rect );
                    else
                        FunctionBrowser.getInstance().showHelpOnSelection(fFuncName, rect );

                    // Null once torn off, so a floating panel stays open after its help link is
                    // used.
                    if (fFunctionToolTip!=null)
                        fFunctionToolTip.hide();

                }
            }, "FunctionHints:HelpHyperlink", "")});

        helpHyperlink.setBackground(BANNER_COLOR);

        MJPanel linkPanel = new MJPanel(new GridLayout(1,1));
        linkPanel.setBackground(BANNER_COLOR);
        MJPanel rightPanel = new MJPanel();
        rightPanel.setBackground(BANNER_COLOR);
        rightPanel.add(helpHyperlink);
        linkPanel.add(rightPanel);

        titlePanel.add(fFcnLabel, BorderLayout.CENTER);
        titlePanel.add(linkPanel, BorderLayout.EAST);

        // The gripper panel takes the banner's north slot above the name and link; makeFloating
        // later builds the title bar into this same panel.
        fGripper = new DragableGripper(this, resources.getString(key+"TearOffTip"));
        fGripperPanel = new MJPanel(new BorderLayout());
        fGripperPanel.add(fGripper, BorderLayout.NORTH);
        fGripperPanel.setBorder(BorderFactory.createEmptyBorder(0,0,0,0));
        titlePanel.add(fGripperPanel, BorderLayout.NORTH);
        fGripperPanel.setBackground(titlePanel.getBackground());

        fLightScrollPane = new MJScrollPane(fhtmlPane, ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
        fLightScrollPane.setWheelScrollingEnabled(true);
        fLightScrollPane.setBorder(BorderFactory.createEmptyBorder(0,0,0,0));
        fLightScrollPane.setOpaque(true);

        // Its updateUI installs LightScrollBarUI; each arrow step scrolls 5 pixels.
        LightScrollBar lightScrollBar = new LightScrollBar();
        lightScrollBar.setUnitIncrement(5);

        // The block increment is the panel's preferred height minus the header height.
        Dimension scrollPaneDim = getPreferredSize();
        Dimension headerDim = titlePanel.getPreferredSize();
        // With the 280-pixel preferred height and, say, a 30-pixel banner, one page step scrolls
        // 250 pixels.
        if (scrollPaneDim != null && headerDim != null) {
            lightScrollBar.setBlockIncrement(scrollPaneDim.height - headerDim.height);
        }

        fLightScrollPane.setVerticalScrollBar(lightScrollBar);

        add(fLightScrollPane, BorderLayout.CENTER);
        add(titlePanel, BorderLayout.NORTH);
    }

    /**
     * Requires the panel to sit in a TransparentDialog, as its window ancestor is cast to that
     * type, and a prior setToolTipManager call, since the manager is detached below.
     */
    public void makeFloating() {
        final TransparentDialog tearOffWindow = (TransparentDialog) SwingUtilities.getWindowAncestor(this);

        int handlerHeight = fGripper.getHeight();
        Dimension panelSize = getSize();
        // The window grows by the title bar's excess over the gripper; e.g. a 6-pixel gripper
        // gives delta 10, so a 330 by 280 panel with a 16-pixel corner row becomes a 330 by 306
        // window.
        final int delta = TITLEBAR_HEIGHT - handlerHeight;
        panelSize.height += delta;

        // Add a window listener, to handle activation/deactivation.
        addWindowListener(tearOffWindow);

        MJGrip titleBar = new MJGrip();
        titleBar.setName("FunctionBrowser:fFrameMover");
        titleBar.setBorder(BorderFactory.createEmptyBorder(TITLEBAR_HEIGHT / 2, 2, TITLEBAR_HEIGHT / 2, 2));

        titleBar.setPreferredSize(new Dimension(8, TITLEBAR_HEIGHT));

        titleBar.setComponentToMove(tearOffWindow);
        // Hide the dots.
        titleBar.setShouldDrawGripper(false);
        titleBar.setShouldDrawGradient(true);
        if( PlatformInfo.isIntelMac() )
            titleBar.setShouldDrawGradient(true);

        Cursor moveCursor = new Cursor(Cursor.MOVE_CURSOR);
        titleBar.setCursor(moveCursor);
        fGripperPanel.add(titleBar, BorderLayout.CENTER);

        // Close button.
        fCloseButton = new DTTitleButton(5);

        FormLayout layout = new FormLayout("d:grow", "d");
        CellConstraints cc = new CellConstraints();
        PanelBuilder builder = new PanelBuilder(layout, fGripperPanel);

        // Close button goes left on Mac and right elsewhere; it shares the single growing cell
        // with the title bar, which fills that cell.
        String placement = PlatformInfo.isMacintosh() ? "left" : "right";
         builder.add(fCloseButton, cc.xy(1,1,placement+", center"));
         builder.add(titleBar, cc.xy(1,1,"fill, fill"));

        fGripper.setVisible(false);
        fGripperPanel.revalidate();
        fGripperPanel.setBackground(SystemColor.activeCaption);

        // Hook the close button to the window.
        parentPanelToContainer(tearOffWindow);


        // Detach from the tooltip manager; the panel now lives in its own window.
        fFunctionToolTip.detach();
        fFunctionToolTip = null;

        // Add a resizer corner.
        MJCornerGrip grip = MJCornerGrip.createAlwaysVisibleCornerGrip();
        grip.setBackground(UIManager.getColor("ToolTip.background")); //NON-NLS
        grip.setBorder(BorderFactory.createEmptyBorder(0,0,0,0));

        MJPanel bottomEast = new MJPanel(new BorderLayout());
        bottomEast.setBorder(BorderFactory.createEmptyBorder(0,0,0,0));
        bottomEast.add(grip, BorderLayout.EAST);
        bottomEast.setBackground(UIManager.getColor("ToolTip.background"));  //NON-NLS
        add(bottomEast, BorderLayout.SOUTH);


        // The window is made focusable so it can be activated, which fires the listener that
        // recolors the title strip and border.
        tearOffWindow.setFocusableWindowState(true);
        tearOffWindow.requestFocus();
        // The window is resized to the panel's size plus the taller title bar and the corner grip
        // row.
        tearOffWindow.setSize(panelSize.width, panelSize.height + bottomEast.getPreferredSize().height);
        this.revalidate();
        this.repaint();

    }


    /**
     * Ends dragging of the old popup dialog through the gripper once the tear-off has finished.
     */
    public void floatingComplete(){
        fGripper.removeMouseListener(fMover);
        fGripper.removeMouseMotionListener(fMover);
    }


    /**
     * Clears any listeners already on the close button, then adds one that disposes the given
     * window, so a click closes only that window.
     */
    private void parentPanelToContainer(final Window container) {
    
        for (ActionListener a : fCloseButton.getActionListeners()){
            fCloseButton.removeActionListener(a);
        }

        fCloseButton.addActionListener(new ActionListener(){
        
            public void actionPerformed(ActionEvent e) {
                container.dispose();
            }
        });
    }


    /**
     * Initialize the mover for the tooltip's dialog and bind it to the gripper.
     */
    void setToolTipManager( FunctionToolTip manager) {

        fFunctionToolTip = manager;
        fMover = new DTComponentMover(fFunctionToolTip.getDialog());

        fGripper.addMouseListener(fMover);
        fGripper.addMouseMotionListener(fMover);
    }

    /**
     * Name and topic are stored together; a null topic makes the help link fall back to the name.
     */
    void setFunctionName(final String funcName, final URL topic) {
        fFcnLabel.setText(funcName);
        fURL = topic;
        fFuncName = funcName;
    }

    /**
     * The font is reapplied from the current preferences each time new text is set.
     */
    void setHtmlText(final String s) {
        fhtmlPane.setText(s);
        applyMatlabFonts();
        // in case the size changed, revalidate and repaint
        fLightScrollPane.revalidate();
        fLightScrollPane.repaint();
    }

    /**
     * Scroll back to the top in preparation for another display.
     */
    void scrollToTop() {
        // Bringing the 1 by 1 rectangle at the origin into view scrolls the pane back to its
        // top-left corner.
        fhtmlPane.scrollRectToVisible(new Rectangle(0,0,1,1));
        this.revalidate();
        this.repaint();
    }

    /**
     * Computes the dialog's y position around the given point, kept within the screen bounds.
     */
    int getDialogY(final Point pt, final Insets ipd) {

        Rectangle bounds = null;
        // Two thirds of the panel's preferred height go above pt and one third below.
        double  anchorPoint = 2.0/3.0;        // a little higher than the center
        // Linux uses the maximum window bounds, which leave out desktop panels; other platforms
        // use WindowUtils' virtual screen bounds.
        if (PlatformInfo.isLinux()) {
            GraphicsEnvironment env = GraphicsEnvironment.getLocalGraphicsEnvironment();
            bounds = env.getMaximumWindowBounds();
        }
        else {
            bounds = WindowUtils.getVirtualScreenBounds();
        }

        // E.g. height 280, pt.y 500 and zero insets give a top of 500 - 186 = 314 and a bottom of
        // 500 + 93 = 593.
        int dialogY = pt.y - (int)(anchorPoint*getPreferredSize().height) - ipd.top;
        int bottomDialogY     = pt.y + (int)((1.0 - anchorPoint)*getPreferredSize().height) + ipd.bottom;

        // The top clamp takes precedence; only when the top fits is the bottom checked, and an
        // overflow moves the dialog up so it ends one pixel above the bounds, e.g. 768 - 280 - 1 =
        // 487 with zero insets on a screen starting at 0.
        if (dialogY < bounds.y) {
            dialogY = bounds.y;
        }
        else if (bottomDialogY > bounds.y + bounds.height) {
            dialogY = bounds.y + bounds.height - getPreferredSize().height - ipd.bottom - ipd.top -1;
        }

        return dialogY;
    }



    /**
     * Trap scroll wheel events from this panel, since they aren't
     * automatically intercepted.
     */
    void dispatchScrollEvent(AWTEvent e) {
        // Forwarding to the scroll pane makes the wheel scroll the HTML even when the event came
        // from elsewhere in the panel.
        fLightScrollPane.dispatchEvent(e);
    }

    private void addWindowListener(Dialog tearOffWindow) {
        if (fWindowListener != null) return;
        fWindowListener = new WindowAdapter() {
            public @Override void windowActivated(WindowEvent e) {
                setActive(true);
            }

            public @Override void windowDeactivated(WindowEvent e) {
                setActive(false);
            }
        };
        tearOffWindow.addWindowListener(fWindowListener);
    }

    /**
     * Active windows get the selection color on the title strip and border, inactive ones the
     * nonselection color; the border colors come from FunctionBrowser rather than the private
     * helpers below.
     */
    private void setActive(boolean b) {
        if (b) {
            fGripperPanel.setBackground(getPopupSelectionColor());
            fCloseButton.setActive(true);
            setBorder(BorderFactory.createLineBorder(FunctionBrowser.getPopupSelectionColor(), 1));
        } else {
            fGripperPanel.setBackground(getPopupNonselectionColor());
            fCloseButton.setActive(false);
            setBorder(BorderFactory.createLineBorder(FunctionBrowser.getPopupNonselectionColor(), 1));
        }
    }


    private static Color getPopupSelectionColor() {
        return PlatformInfo.isMacintosh() ?
                UIManager.getColor("TextField.selectionBackground")  : //NON-NLS
                UIManager.getColor("InternalFrame.activeTitleBackground"); //NON-NLS
    }

    private static Color getPopupNonselectionColor() {
        return UIManager.getColor("InternalFrame.inactiveTitleBackground"); //NON-NLS
    }


    /**
     * Intel Mac and Linux: size 9 becomes 10 and 14 stays 14. Other platforms: 10 becomes 11, 12
     * becomes 11 and 14 becomes 13.
     */
    private void applyMatlabFonts() {

        int cmdWinFontSize = FontPrefs.getTextFont().getSize();
        int adjust_size = cmdWinFontSize;

        // adjust down a point if 12 or above, and set the minimum
        // font size to 11
        //
        // Intel Mac and Linux use the same font size as the command window,
        // with a minimum of 10
        if( PlatformInfo.isIntelMac() ||
            PlatformInfo.isLinux()
          )  {
            adjust_size = (cmdWinFontSize < 10) ? 10: cmdWinFontSize;
        } else {
            adjust_size = (cmdWinFontSize < 12) ? 11: cmdWinFontSize-1;
        }

        Font mfont = FontPrefs.getTextFont().deriveFont(Font.PLAIN,adjust_size);
        fhtmlPane.setFont(mfont);
    }


    // By default JEditorPane does not have anti-aliasing set explicitly
    /**
     * JEditorPane for <emphasis>fhtmlPane</emphasis> that turns on
     * AA by default.
     */
    class TextPanel extends JEditorPane {


        public TextPanel() {
            super();

            setContentType("text/html");                    //NON-NLS
            setEditable(false);
            setFocusable(true);
            setBackground(UIManager.getColor("ToolTip.background"));  //NON-NLS
            setBorder(BorderFactory.createEmptyBorder(5,5,5,5));

            // Makes the HTML view use this component's font and foreground for unstyled text,
            // which is what lets applyMatlabFonts change the displayed size.
            putClientProperty(HONOR_DISPLAY_PROPERTIES, true);
        }

        /**
         * Paint with anti-aliasing turned on
         */
        public @Override void paint(Graphics g) {
            Graphics2D g2d = (Graphics2D)g;

            g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            g2d.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
            g2d.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BICUBIC);

            super.paint(g2d);
        }
    }


    /**
     * updateUI always installs LightScrollBarUI, so a look-and-feel change keeps the light style.
     */
    class LightScrollBar extends MJScrollBar {

        public @Override void updateUI() {
            setUI(LightScrollBarUI.createUI(this));
        }
    }
}
