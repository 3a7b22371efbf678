package com.mathworks.mde.functionbrowser;

import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.jidesoft.swing.Gripper;
import com.mathworks.mde.desk.MLDesktop;
import com.mathworks.mlservices.MLHelpServices;
import com.mathworks.mlservices.MatlabDesktopServices;
import com.mathworks.mlwidgets.actionbrowser.HelpPopupLauncher;
import com.mathworks.mlwidgets.actionbrowser.MACCornerGrip;
import com.mathworks.mlwidgets.actionbrowser.TearOffAble;
import com.mathworks.mlwidgets.actionbrowser.TransparentDialog;
import com.mathworks.mlwidgets.help.HelpPopup;
import com.mathworks.mlwidgets.help.HelpUtils;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJCornerGrip;
import com.mathworks.mwswing.MJDialog;
import com.mathworks.mwswing.MJDialogParent;
import com.mathworks.mwswing.MJFrame;
import com.mathworks.mwswing.MJGrip;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.mwswing.WindowUtils;
import com.mathworks.mwswing.desk.DTComponentMover;
import com.mathworks.mwswing.desk.DTTitleButton;
import com.mathworks.mwswing.desk.Desktop;
import com.mathworks.services.ColorPrefs;
import com.mathworks.services.FontListener;
import com.mathworks.services.FontPrefs;
import com.mathworks.services.PrefEvent;
import com.mathworks.services.PrefListener;
import com.mathworks.util.PlatformInfo;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowFocusListener;
import java.awt.event.WindowListener;
import java.net.URL;
import java.util.ArrayList;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.WindowConstants;
import javax.swing.text.JTextComponent;

public class FunctionBrowser extends MJDialog implements TearOffAble, HelpPopupLauncher
{

    private static FunctionBrowser sInstance = null;
    private static String sDocRoot = null;
    private static HelpUtils.LanguageLocale sLanguageLocale = null;
    private static FontListener sFontListener;
    private static ColorListener sColorListener;
    private static FunctionBrowserCloser sFunctionBrowserCloser = null;

    /** panel providing results UI and search ctrl */
    private FunctionBrowserPanel fPanel = null;

    /** default size of newly created main UI; will be adjusted on screen */
    private static Dimension DEFAULT_SIZE = new Dimension(351, 273);
    private MJPanel fGripperPanel;
    private Gripper fGripper;
    private MJGrip fFrameMover;
    private JTextComponent fHostTextComponent;
    private WindowFocusListener fTooltipListener;
    private WindowListener fAntiClosingWindowListener;
    private WindowListener fTitlebarWindowListener;
    private DTTitleButton fCloseButton;
    private MJPanel fTitlePanel;
    private ProductScopePanel fProductScopePanel;
    private TargetDialog fTargetDialog = null;
    /**
     * Not final because the static block below may replace it in high-contrast mode.
     */
    static Color DEFAULT_BACKGROUND_COLOR = new Color(240, 240, 240);
    private static int TITLEBAR_HEIGHT = 16;
    private static final int BORDER_WIDTH = 1;
    private static final String resStr =
            "com.mathworks.mde.functionbrowser.resources.RES_FunctionBrowser";
    /**
     * Resource keys are this prefix plus a name; for example, "TearOffTip" reads
     * "FunctionBrowser.TearOffTip".
     */
    private static final String key = "FunctionBrowser.";
    private static ResourceBundle resources = ResourceBundle.getBundle(resStr);

    static
    {
        // use a black background in high-contrast mode
        if (MJUtilities.isHighContrast())
        {
            DEFAULT_BACKGROUND_COLOR = Color.black;
        }
    }

    /**
     * Create a FunctionBrowser attached to a host text component.
     * @param initialSearch initial search text
     */
    private FunctionBrowser(final String initialSearch,
                            final JTextComponent fHostTextComponent)
    {
        // The host must sit in a Frame; a component inside a dialog makes this cast throw
        // ClassCastException.
        super((Frame) fHostTextComponent.getTopLevelAncestor());

        this.fHostTextComponent = fHostTextComponent;
        // create the Function Browser panel and then
        // make and return an instance of the main window 
        fPanel = new FunctionBrowserPanel(initialSearch);

        fProductScopePanel = new ProductScopePanel();

        init(fPanel, fProductScopePanel);
    }

    /**
     * Creates a non-floating version of the FunctionBrowser window.
     * <p/>
     *
     * @param defaultBrowserPanel the FunctionBrowserPanel to initialise from
     * @param fHostTextComponent the source of the keystroke to initiate the browser
     */
    public FunctionBrowser(FunctionBrowserPanel defaultBrowserPanel,
                           final JTextComponent fHostTextComponent)
    {
        super((Frame) fHostTextComponent.getTopLevelAncestor());

        this.fHostTextComponent = fHostTextComponent;
        fPanel = defaultBrowserPanel;

        fProductScopePanel = new ProductScopePanel();

        init(fPanel, fProductScopePanel);
    }

    /**
     * Creates a floating version of the FunctionBrowser window.
     * <p/>
     *
     * @param defaultBrowserPanel the FunctionBrowserPanel to initialise from
     */
    public FunctionBrowser(FunctionBrowserPanel defaultBrowserPanel)
    {
        super(getDefaultHostFrame());
        this.fHostTextComponent = null;
        fPanel = defaultBrowserPanel;

        fProductScopePanel = new ProductScopePanel();

        init(fPanel, fProductScopePanel);
        // Floating needs fGripper, which init() creates, so makeFloating() must follow init().
        makeFloating();
    }

    /**
     * Create a floating FunctionBrowser with a search UI.
     * @param initialSearch initial search text
     */
    private FunctionBrowser(final String initialSearch)
    {
        super(getDefaultHostFrame());

        fHostTextComponent = null;
        // create the Function Browser panel and then
        // make and return an instance of the main window
        fPanel = new FunctionBrowserPanel(initialSearch);

        fProductScopePanel = new ProductScopePanel();

        init(fPanel, fProductScopePanel);
        makeFloating();
    }

    /**
     * Opens the browser UI using the specified text as the search term.
     * @param initialSearch initial search text
     */
    public static void open(final JTextComponent textComponent,
                            final String initialSearch)
    {
        MJUtilities.runOnEventDispatchThread(new Runnable()
        {
            public void run()
            {
                utOpen(null, textComponent, initialSearch);
            }
        });
    }

    /** Closes the browser UI.   */
    public static void close()
    {
        MJUtilities.runOnEventDispatchThread(new Runnable()
        {
            public void run()
            {
                // Only a visible docked browser is hidden; a floating one stays open.
                if (sInstance != null && !sInstance.isFloating() && sInstance.isVisible())
                {
                    sInstance.setVisible(false);
                }
            }
        });
    }

    /** Opens the browser UI with the popup at the specified location.
     * If another text component has the focus and the browser is not currently
     * floating, then the insert button on the browser will commit a new
     *  string to that text location.
     * @param launchArea rectangle in screen coordinates containing the popup launch area
     * @param textComponent text field that is borrowing its keys to the browser.
     */
    public static void open(final Rectangle launchArea,
                            final JTextComponent textComponent)
    {
        // Off the EDT the open is queued, so the method returns before the window is shown.
        if (SwingUtilities.isEventDispatchThread())
        {
            utOpen(launchArea, textComponent, null);
        }
        else
        {
            // Launch or reuse window on EDT, copying home panel and making floating if necessary
            SwingUtilities.invokeLater(new Runnable()
            {
                public void run()
                {
                    utOpen(launchArea, textComponent, null);
                }
            });
        }
    }

    public static void open(final Rectangle launchArea,
                            final JTextComponent textComponent,
                            final String initialText)
    {
        if (SwingUtilities.isEventDispatchThread())
        {
            utOpen(launchArea, textComponent, initialText);
        }
        else
        {
            // Launch or reuse window on EDT, copying home panel and making floating if necessary
            SwingUtilities.invokeLater(new Runnable()
            {
                public void run()
                {
                    utOpen(launchArea, textComponent, initialText);
                }
            });
        }
    }

    /** Opens the browser UI at the preferred location.
     * If another text component has the focus and the browser is not currently
     * floating, then the insert button on the browser will commit a new
     *  string to that text location.
     * @param textComponent text field that is borrowing its keys to the browser.
     */
    public static void open(final JTextComponent textComponent)
    {
        if (SwingUtilities.isEventDispatchThread())
        {
            utOpen((Rectangle) null, textComponent, null);
        }
        else
        {
            // Launch or reuse window on EDT, copying home panel and making floating if necessary
            SwingUtilities.invokeLater(new Runnable()
            {
                public void run()
                {
                    utOpen((Rectangle) null, textComponent, null);
                }
            });
        }
    }

    /** Opens the browser UI with the popup at the specified location.
     * Use this method if there is no text component to return the results.
     * @param launchArea rectangle in screen coordinates containing the popup launch area
     */
    public static void open(final Rectangle launchArea)
    {
        if (SwingUtilities.isEventDispatchThread())
        {
            utOpen(launchArea, null, null);
        }
        else
        {
            // Launch or reuse window on EDT, copying home panel and making floating if necessary
            SwingUtilities.invokeLater(new Runnable()
            {
                public void run()
                {
                    utOpen(launchArea, null, null);
                }
            });
        }
    }


    /**
     * Null until the first open and again after the close button is used.
     */
    public static FunctionBrowser getInstance()
    {
        return sInstance;
    }

    /**
     * Returns <code>true</code> if the search is complete; otherwise
     * <code>false</code>.
     *
     * @return true if search is complete
     */
    public boolean isSearchComplete()
    {
        return (fPanel != null) && fPanel.isSearchComplete();
    }

    /**
     * Returns diagnostic information about what is visible about the search.
     *
     * @return the diagnostic message
     */
    public String getSearchDiagnostic()
    {
        if (fPanel != null)
        {
            return fPanel.getDiagnostic();
        }
        return "null panel";
    }

    /**
     * Update the contents of the browser.
     *
     */
    static void update()
    {
        // A no-op when no browser has been opened.
        if (sInstance == null)
        {
            return;
        }
        sInstance.fPanel.resetTableModel();
        sInstance.fPanel.update();
    }

    JTextComponent getHostTextComponent()
    {
        return fHostTextComponent;
    }

    public JComponent getParentComponent()
    {
        return fHostTextComponent;
    }

    /** Help on the name, in the help pop-up over the area (screen coordinates). */
    void showHelpOnSelection(String topic, Rectangle area)
    {
        HelpPopup.showHelp(this, null, area, topic);
    }

    /** The help page, in the help pop-up over the area (screen coordinates). */
    void showHelpOnSelection(URL topic, Rectangle area)
    {
        HelpPopup.showHelp(this, null, area, topic);
    }

    /**
     * Position this window on the screen.
     * On Intel Macs a floating window is kept from being placed above the
     * top of the screen.
     *
     */
    @Override
    public void setLocation(int x, int y)
    {
        // The y value is clamped to the top of the screen nearest (x,y). For example, with a
        // screen top of 22, y=10 becomes 22.
        if (PlatformInfo.isIntelMac() && isFloating() &&
                y < WindowUtils.getScreenBoundsWithOrNearestToPoint(new Point(x, y)).y)
        {
            y = WindowUtils.getScreenBoundsWithOrNearestToPoint(new Point(x, y)).y;
        }
        super.setLocation(x, y);
    }

    // does all processing on the EDT
    static void utOpen(Rectangle launchArea, JTextComponent fHostTextComponent, String initialText)
    {

        // Safe to call on every open: each listener is created and registered only while its field
        // is null.
        addDesktopListeners();

        // if start of search string is <2 chars, start a fresh search
        if (initialText != null && initialText.length() < 2)
        {
            initialText = null;
        }

        // if the selected text in the host component is >=2 chars, search on it
        if (fHostTextComponent != null)
        {
            String selectedText = fHostTextComponent.getSelectedText();
            if (selectedText != null && selectedText.length() >= 2)
            {
                initialText = selectedText;
            }
        }

        // if docroot or language locale has changed, throw the instance away and rebuild it
        if (HelpUtils.isDocInstalled() == true)
        {
            boolean docrootChanged = (sDocRoot == null || !sDocRoot.equals(MLHelpServices.getDocRoot()));
            // The locale is compared by identity, not equals(). The first call always counts as a
            // change because sLanguageLocale starts null.
            boolean languageLocaleIsChanged = (sLanguageLocale != null && sLanguageLocale == HelpUtils.getLanguageLocale()) ? false : true;

            // The old instance is disposed and cleaned up, and the branches below then
            // build a fresh one. This check runs only while doc is installed, so without doc
            // sDocRoot stays null and isDocAvailable() returns false.
            if (docrootChanged || languageLocaleIsChanged)
            {
                // rebuild the docroot and product lists, AND start over with a new instance
                sDocRoot = MLHelpServices.getDocRoot();
                sLanguageLocale = HelpUtils.getLanguageLocale();
                FunctionTableModel.resetCategories();
                if (sInstance != null)
                {
                    sInstance.dispose();
                    sInstance.cleanup();
                }
                sInstance = null;
            }
        }
        // set busy cursor while the browser is prepared
        Cursor origCursor = null;
        if (fHostTextComponent != null)
        {
            origCursor = fHostTextComponent.getCursor();
            // The wait cursor is put back only at the end of this method.
            fHostTextComponent.setCursor(new Cursor(java.awt.Cursor.WAIT_CURSOR));
        }
        if (sInstance == null && fHostTextComponent == null)
        {
            sInstance = new FunctionBrowser(initialText);
            sInstance.makeFloating();
        }
        else
        if (sInstance == null)
        {
            sInstance = new FunctionBrowser(initialText, fHostTextComponent);
        }
        else
        if (sInstance.isFloating() && sInstance.isVisible())
        {
            // the host component lives in a different window: rebuild the floating browser there
            if (fHostTextComponent != null
                    && (fHostTextComponent.getTopLevelAncestor() != sInstance.getOwner()))
            {
                Rectangle sInstantBounds = sInstance.getBounds();
                FunctionBrowserPanel fPanel = sInstance.fPanel;
                // With no text the old search is selected so that typing replaces it; otherwise
                // clear() restarts the search with the new text.
                if (initialText == null)
                {
                    fPanel.selectAllSearchText();
                }
                else
                {
                    fPanel.clear(initialText);
                }
                sInstance.dispose();
                sInstance.cleanup();
                sInstance = new FunctionBrowser(fPanel, fHostTextComponent);
                sInstance.makeFloating();
                sInstance.setBounds(sInstantBounds);
                sInstance.setVisible(true);
            }
            else
            {
                // if instance is active, just refresh the text entered on opening
                if (sInstance.fPanel != null)
                {
                    if (initialText == null)
                    {
                        sInstance.fPanel.selectAllSearchText();
                    } else
                    {
                        sInstance.fPanel.clear(initialText);
                    }
                }
            }
        }
        else
        // if there was a previous one created but is not yet visible
        {
            // this is the case where the 2nd window shows up in a non-floating
            // case but it not yet visible
            if (sInstance != null &&
                    fHostTextComponent != null &&
                    sInstance.fHostTextComponent != fHostTextComponent)
            {
                FunctionBrowserPanel fPanel = sInstance.fPanel;
                if (initialText == null)
                {
                    fPanel.selectAllSearchText();
                }
                else
                {
                    fPanel.clear(initialText);
                }
                sInstance.dispose();
                sInstance.cleanup();
                sInstance = new FunctionBrowser(fPanel, fHostTextComponent);
            }
            else
            // the case where the 2nd invocation targets to the same component
            // but this time it's invisible
            if (sInstance != null &&
                fHostTextComponent != null && sInstance.fHostTextComponent == fHostTextComponent)
            {
                if (initialText == null)
                {
                    sInstance.fPanel.selectAllSearchText();
                }
                else
                {
                    sInstance.fPanel.clear(initialText);
                }
            }
        }
        // Only a window that is not visible is repositioned; a visible one keeps where the user
        // put it.
        if (sInstance != null && !sInstance.isVisible())
        {
            Rectangle bounds;
            if (launchArea == null)
            {
                bounds = WindowUtils.computeTextPopupBounds
                        (sInstance.getSize(),
                                sInstance.getSize(),
                                fHostTextComponent,
                                WindowUtils.TextPopupLocation.BELOW_PREFERRED);
            }
            else
            {
                Rectangle screenBounds = WindowUtils.getScreenBoundsWithOrNearestToPoint(new Point(launchArea.x, launchArea.y));
                // The selection point lies one launch-area height above the area's top, and that
                // height is passed on as the line height. For example, area (100,500,20,16) gives
                // selection (100,484) with height 16.
                Point selection = new Point(launchArea.x, launchArea.y - launchArea.height);
                bounds = WindowUtils.computeTextPopupBounds
                        (screenBounds,
                                sInstance.getSize(),
                                sInstance.getSize(),
                                selection, launchArea.height,
                                WindowUtils.TextPopupLocation.BELOW_PREFERRED);
            }
            // keep the popup within the screen's vertical limits
            bounds = setBoundsInYlimits(bounds);
            sInstance.setBounds(bounds);

        }

        if (sInstance == null)
        {
            return;
        }

        // update the reference on the FB to the text component that launched it
        sInstance.fHostTextComponent = fHostTextComponent;

        sInstance.fPanel.setInitialFocus();

        sInstance.setVisible(true);

        // clean up the busy cursor
        if (fHostTextComponent != null)
        {
            fHostTextComponent.setCursor(origCursor);
        }
    }

    /**
     * Returns the <code>TransparentDialog</code>s owned by the window
     * containing the given component.
     * <p/>
     * Returns <code>null</code> if there is no such window.
     *
     * @param comp a component or window
     * @return the owned transparent dialogs
     * @see Window#getOwnedWindows()
     */
    static Window[] getFloatingTooltips(Component comp)
    {
        Window wnd;
        // Returns null for a null component or one with no window ancestor; otherwise returns an
        // array that may be empty.
        if (comp != null && !(comp instanceof Window))
        {
            wnd = SwingUtilities.getWindowAncestor(comp);
        }
        else
        if (comp != null)
        {
            wnd = (Window) comp;
        }
        else
        {
            return null;
        }
        if (wnd == null)
        {
            return null;
        }
        Window[] curOwns = wnd.getOwnedWindows();
        ArrayList rtnList = new ArrayList();
        for (Window each : curOwns)
        {
            if (each instanceof TransparentDialog)
            {
                rtnList.add(each);
            }
        }
        Window[] rtnArray = new Window[rtnList.size()];
        for (int i = 0; i < rtnArray.length; i++)
        {
            rtnArray[i] = (Window)rtnList.get(i);
        }
        return rtnArray;
    }

    private static void addDesktopListeners()
    {
        if (sFontListener == null)
        {
            sFontListener = new FontPrefListener();
            FontPrefs.addFontListener(FunctionBrowserFontPrefs.getDisplayName(),
                    sFontListener);
        }
        if (sColorListener == null)
        {
            sColorListener = new ColorListener();
            ColorPrefs.addColorListener("ColorsText", sColorListener);
        }
        if (sFunctionBrowserCloser == null)
        {
            sFunctionBrowserCloser = new FunctionBrowserCloser();
            MLDesktop.getInstance().addClientListener(sFunctionBrowserCloser);
        }
    }

    private static void rmDesktopListeners()
    {
        FontPrefs.removeFontListener(FunctionBrowserFontPrefs.getDisplayName(),
                sFontListener);
        ColorPrefs.removeColorListener("ColorsText", sColorListener);
        MLDesktop.getInstance().removeClientListener(sFunctionBrowserCloser);
        sFontListener = null;
        sColorListener = null;
        sFunctionBrowserCloser = null;
    }

    /**
     * Set the bounds such that they are fully in a current Y limit of the screen
     * This call ASSUMES we are within a screen X range, as FB is not very wide.
     * <p/>
     * If the bounds would run past the bottom of the screen, they are moved up
     * so that the bottom edge lies one pixel above the screen's bottom edge,
     * keeping the height.
     *
     * @param bounds
     * @return the proposed bounds rectangle, updated to be fully on the screen
     */
    private static Rectangle setBoundsInYlimits(Rectangle bounds)
    {
        assert bounds != null;
        Rectangle screenBounds = WindowUtils.getScreenBoundsWithOrNearestToPoint(new Point(bounds.x, bounds.y));
        // The move triggers when the bottom edge touches the screen's bottom edge or passes it.
        // For example, on a screen at y=0 with height 1080, bounds y=900 and height 273 end at
        // 1173, so y becomes 1080-273-1=806. Only the bottom is checked, so a window taller than
        // the screen ends above its top.
        if (bounds.y + bounds.height >= (screenBounds.y + screenBounds.height))
        {
            bounds.y = (screenBounds.y + screenBounds.height - bounds.height) - 1;
        }
        return bounds;
    }

    private void removeAllDependentWindowListeners()
    {
        // getOwner() must be non-null. Dependent marks are stripped from every window sharing this
        // owner, except this one.
        Window[] win_array = getOwner().getOwnedWindows();
        if (win_array == null)
        {
            return;
        }
        for (Window each : win_array)
        {
            if (each == this)
            {
                continue;
            }
            WindowListener[] wl_array = each.getWindowListeners();
            if (wl_array != null)
            {
                for (WindowListener adapter : wl_array)
                {
                    if (adapter instanceof DependentDialogWindowListener)
                    {
                        each.removeWindowListener(adapter);
                    }
                }
            }
        }
    }

    /**
     * Initializes the main UI from the specified panels.
     *
     * @param panel
     */
    void init(MJPanel panel, MJPanel sPanel)
    {
        setUndecorated(true);

        // On non-Mac platforms the corner grip enforces this 150x150 minimum while resizing.
        setMinimumSize(new Dimension(150, 150));

        setName("FunctionBrowser:FunctionBrowser");  //NON-NLS

        ((JPanel) getContentPane()).
                setBorder(BorderFactory.
                        createLineBorder(getPopupSelectionColor(), BORDER_WIDTH));

        // add the resize control
        Component cornerGrip;
        if (PlatformInfo.isMacintosh())
        {
            cornerGrip = MACCornerGrip.createAlwaysVisibleCornerGrip();
        }
        else
        {
            MJCornerGrip win_cGrip = MJCornerGrip.createAlwaysVisibleCornerGrip();
            win_cGrip.setEnforceMinimumSize(true);
            cornerGrip = win_cGrip;
        }
        MJPanel sgpanel = new MJPanel(new BorderLayout());
        sgpanel.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        sgpanel.add(cornerGrip, BorderLayout.EAST);
        sgpanel.setBackground(DEFAULT_BACKGROUND_COLOR);

        getContentPane().add(sgpanel, BorderLayout.SOUTH);
        getContentPane().setBackground(DEFAULT_BACKGROUND_COLOR);

        setSize(DEFAULT_SIZE);

        sgpanel.add(sPanel, BorderLayout.CENTER);

        fGripper =
                new DragableGripper(this,
                        resources.getString(key + "TearOffTip"));  //NON-NLS
        fGripper.setName("FunctionBrowser:fGripper");
        fGripperPanel = new MJPanel(new BorderLayout());
        fGripperPanel.add(fGripper, BorderLayout.NORTH);
        getContentPane().add(fGripperPanel, BorderLayout.NORTH);

        MJPanel containerPanel = new MJPanel(new BorderLayout(0, 0));
        containerPanel.setBackground(DEFAULT_BACKGROUND_COLOR);
        // A Swing component has only one parent, so this add moves fGripperPanel from the content
        // pane's NORTH into containerPanel, above the results panel.
        containerPanel.add(fGripperPanel, BorderLayout.NORTH);
        containerPanel.add(panel, BorderLayout.CENTER);

        getContentPane().add(containerPanel, BorderLayout.CENTER);

        // The mover attaches to fGripper, so this must run after fGripper is created.
        setComponentToMove();

        // ESC closes window
        setCloseOnEscapeEnabled(true);

        // Closing only hides the dialog, so the singleton can be shown again and the setVisible
        // override still runs.
        setDefaultCloseOperation(WindowConstants.HIDE_ON_CLOSE);

        // Mark dialogs of the same owner that take the focus as dependent dialogs
        fAntiClosingWindowListener = new WindowAdapter()
        {
            @Override
            public void windowDeactivated(WindowEvent we)
            {
                if (we.getOppositeWindow() == null ||
                        !(we.getOppositeWindow() instanceof MJDialog) || we.getOppositeWindow().isAlwaysOnTop())
                {
                    return;
                }

                MJDialog sWindow = (MJDialog) we.getOppositeWindow();
                // only dialogs sharing the Function Browser's owner are dependent
                if (getOwner() != sWindow.getOwner())
                {
                    return;
                }
                WindowListener[] sList = sWindow.getWindowListeners();
                if (sList != null)
                {
                    for (WindowListener each : sList)
                    {
                        if (each != null)
                        {
                            if (each instanceof DependentDialogWindowListener)
                            {
                                // don't add another listener
                                return;
                            }
                        }
                    }
                }
                sWindow.addWindowListener(new DependentDialogWindowListener());
            }

            @Override
            public void windowActivated(WindowEvent e)
            {
                // Any block set by a closed dependent dialog lasts only until the browser is
                // active again.
                sFunctionBrowserCloser.setBlockFunctionBrowserClose(false);
                // on Mac, bring the floating tooltips back to the front
                if (PlatformInfo.isMacOSLeopardOrLater())
                {
                    Window[] transAll = getFloatingTooltips(getOwner());
                    for (Window eachT : transAll)
                    {
                        if (eachT instanceof TransparentDialog)
                        {
                            eachT.toFront();
                        }
                    }
                }
            }
        };
        addWindowListener(fAntiClosingWindowListener);


        // Ctrl+F makes the FB floating
        getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).
                put(KeyStroke.getKeyStroke(KeyEvent.VK_F, InputEvent.CTRL_MASK), "doFloat");
        getRootPane().getActionMap().put("doFloat",
                new MJAbstractAction()
                {
                    public void actionPerformed(ActionEvent evt)
                    {
                        makeFloating();
                    }
                });
    }

    /**
     * Inserts the text into the host text component, the Command Window,
     * or a target chosen in the target dialog.
     **/
    void insertFunction(String insertText)
    {
        // && binds tighter than ||, so the test reads (docked with a host) || target not
        // ambiguous. A docked browser replaces the host's selection. Otherwise an unambiguous
        // target goes to the Command Window, and an ambiguous one opens the target dialog.
        if (fHostTextComponent != null && !isFloating() ||
                TargetDialog.isTargetAmbiguous() == false)
        {
            if (fHostTextComponent != null && !isFloating())
            {
                fHostTextComponent.replaceSelection(insertText);
            }
            else
            {
                TargetDialog.insertToCommandWindow(insertText);
            }
        }
        else
        {
            // The target dialog is created once and rebuilt with the new text on later inserts.
            if (fTargetDialog == null)
            {
                fTargetDialog = new TargetDialog(this, insertText);
            }
            else
            {
                fTargetDialog.build(insertText);
            }
            //pop up the window on the right side of the mouse, middle aligned.
            Point curpos = getMousePosition();
            if (curpos == null)
            {
                curpos = new Point(0, getHeight() / 2);
            }
            // The dialog is placed just right of the browser and vertically centered on the mouse,
            // or on the browser's middle when the mouse is outside it.
            // If it would cross the screen's right edge, it flips to the browser's left side. For
            // example, with a browser at x=1500, 351 wide, and a 200-wide dialog, loc.x=1851 flips
            // to 1851-200-351=1300, which is 1500-200.
            Point loc = new Point(getWidth(), curpos.y - fTargetDialog.getSize().height / 2);
            SwingUtilities.convertPointToScreen(loc, this);
            Rectangle screenBounds = WindowUtils.getScreenBoundsWithOrNearestToPoint(loc);
            if (loc.x + fTargetDialog.getSize().width >=
                    screenBounds.x + screenBounds.width)
            {
                loc.x = (loc.x - fTargetDialog.getSize().width - getWidth());
            }
            fTargetDialog.setLocation(loc);
            fTargetDialog.setVisible(true);
        }
        // A docked browser hides itself after each insert; a floating one stays open.
        if (!isFloating())
        {
            setVisible(false);
        }
    }

    //
    // help utility implementation
    //

    /**
     * Returns true iff a docroot has been recorded from an installed doc.
     *
     * @return boolean
     */
    static boolean isDocAvailable()
    {
        return (sDocRoot != null);
    }

    /**
     * @return the desktop frame for the currently selected dockable window.  If no frame
     *         is found, an MJDialogParent instance is created and returned (parented to nothing)
     */
    private static MJFrame getDefaultHostFrame()
    {
        Desktop desktop = MatlabDesktopServices.getDesktop();
        Frame frame = null;
        Component selComp = desktop.getSelected();
        if (selComp != null)
        {
            frame = desktop.getContainingFrame(selComp);
        }
        if (frame == null)
        {
            // couldn't find one.  Create an MJDialogParent
            frame = new MJDialogParent();
        }
        // The desktop's containing frame must be an MJFrame, or this cast throws.
        return (MJFrame) frame;
    }

    /**
     * After cleanup the instance is unusable: isFloating() returns false and the listener and
     * panel fields are null. Only a disposed instance should be cleaned up.
     */
    private void cleanup()
    {
        removeWindowListener(fTitlebarWindowListener);
        removeWindowFocusListener(fTooltipListener);
        removeWindowListener(fAntiClosingWindowListener);
        removeAllDependentWindowListeners();

        fProductScopePanel.cleanup();
        fPanel = null;
        fGripperPanel = null;
        fGripper = null;
        fFrameMover = null;
        fHostTextComponent = null;
        fTooltipListener = null;
        fTitlebarWindowListener = null;
        fAntiClosingWindowListener = null;
        fCloseButton = null;
        fTitlePanel = null;
        fProductScopePanel = null;
    }

    /**
     * Puts a WindowFocusListener on this window.  This listener detects loss
     * of focus and hides the tooltip window when this occurs, unless the focus
     * moved to the tooltip window itself.
     * <p/>
     * On Linux, a loss of focus to no window is ignored.
     */
    private void addTooltipDismissListener()
    {
        // Installed at most once per instance.
        if (fTooltipListener != null)
        {
            return;
        }

        fTooltipListener = new java.awt.event.WindowFocusListener()
        {

            public void windowGainedFocus(WindowEvent e)
            {
                // don't care now
            }

            public void windowLostFocus(WindowEvent e)
            {
                Window tooltip = fPanel.getFunctionTable().getToolTipWindow();
                // On Linux, losing focus to no window leaves the tooltip up.
                if (e.getOppositeWindow() == null && PlatformInfo.isLinux())
                {
                    return;
                }

                if ((tooltip != null) &&
                        (tooltip.isVisible()) &&
                        e.getOppositeWindow() != tooltip)
                {
                    fPanel.getFunctionTable().hideActionToolTip();
                }
            }

        };
        addWindowFocusListener(fTooltipListener);
    }

    /**
     * Returns <code>Color</code> to use for matlab look and feel popups.
     * This color should be used by all components that are placed on the popup
     * and also by the borders of the popup. On MAC use the selection highlight
     * color while on all other platforms the color use for MJInternalFrame
     *
     * @return selection color to use
     */
    static Color getPopupSelectionColor()
    {
        Color result;
        if (PlatformInfo.isMacintosh())
        {
            // on Mac we want the popup to appear like a TextField
            result = UIManager.getColor("TextField.selectionBackground");
        }
        else
        {
            // use the color used by MJInternalFrame
            result = UIManager.getColor("InternalFrame.activeTitleBackground");
        }
        return result;
    }

    /**
     * Returns <code>Color</code> to use for matlab look and feel popups.
     * This color should be used by all components that are placed on the popup
     * and also by the borders of the popup.
     *
     * @return non-selection color to use
     */
    static Color getPopupNonselectionColor()
    {
        return UIManager.getColor("InternalFrame.inactiveTitleBackground");
    }

    /**
     * fCloseButton exists only after makeFloating(), so this may be called only on a floating
     * browser, as both its callers are.
     */
    private void setActive(boolean active)
    {
        if (active)
        {
            ((JPanel) getContentPane()).
                    setBorder(BorderFactory.
                            createLineBorder(getPopupSelectionColor(),
                                    BORDER_WIDTH));
            fGripperPanel.setBackground(getPopupSelectionColor());
            fCloseButton.setActive(true);
        }
        else
        {
            ((JPanel) getContentPane()).
                    setBorder(BorderFactory.
                            createLineBorder(getPopupNonselectionColor(),
                                    BORDER_WIDTH));
            fGripperPanel.setBackground(getPopupNonselectionColor());
            fCloseButton.setActive(false);
        }
    }

    private void addTitlebarWindowListener()
    {
        if (fTitlebarWindowListener != null)
        {
            return;
        }

        fTitlebarWindowListener = new WindowAdapter()
        {
            @Override
            public void windowActivated(WindowEvent windowEvent)
            {
                setActive(true);
            }

            @Override
            public void windowDeactivated(WindowEvent windowEvent)
            {
                setActive(false);
            }
        };
        addWindowListener(fTitlebarWindowListener);
    }

    void setComponentToMove()
    {
        DTComponentMover dtcm = new DTComponentMover(this);
        fGripper.addMouseListener(dtcm);
        fGripper.addMouseMotionListener(dtcm);
    }

    public void makeFloating()
    {
        if (isFloating())
        {
            return;
        }

        // The 16-pixel title bar replaces the gripper, so the height grows by the difference. For
        // example, a 10-pixel gripper turns 273 into 279. If the gripper has not been laid out
        // yet, its height is 0 and the window grows by the full 16.
        int gripperHeight = fGripper.getHeight();

        Dimension curSize = getSize();
        int heightAdjust = TITLEBAR_HEIGHT - gripperHeight;

        curSize.height += heightAdjust;

        fFrameMover = new MJGrip(0);
        fFrameMover.setName("FunctionBrowser:fFrameMover");
        fFrameMover.setBorder(BorderFactory.createEmptyBorder(4, 2, 4, 2));
        fFrameMover.setPreferredSize(new Dimension(8, TITLEBAR_HEIGHT));
        fFrameMover.setComponentToMove(this);
        fFrameMover.setShouldDrawGripper(false);
        fFrameMover.setShouldDrawGradient(true);
        fFrameMover.setCursor(new Cursor(Cursor.MOVE_CURSOR));

        fTitlePanel = new MJPanel();

        FormLayout layout = new FormLayout("d:grow", //NON-NLS
                "d");   //NON-NLS
        CellConstraints cc = new CellConstraints();
        PanelBuilder builder = new PanelBuilder(layout, fTitlePanel);

        String side = PlatformInfo.isMacintosh() ? "left" : "right";    //NON-NLS

        fCloseButton = new DTTitleButton(5);
        // The close button and the frame mover share cell (1,1). Swing paints earlier-added
        // children on top, so the button stays clickable above the mover, which fills the whole
        // title bar.
        builder.add(fCloseButton, cc.xy(1, 1, side + ", center"));
        builder.add(fFrameMover, cc.xy(1, 1, "fill, fill"));

        fGripperPanel.add(fTitlePanel, BorderLayout.CENTER);

        fCloseButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent event)
            {
                // This is the only path that unregisters the desktop listeners and clears the
                // singleton; hiding keeps both. dispose() must run before cleanup() for the same
                // reason as in utOpen. The next open re-registers the listeners through
                // addDesktopListeners().
                FunctionBrowser.this.dispose();
                FunctionBrowser.this.cleanup();
                rmDesktopListeners();
                sInstance = null;
            }
        });

        addTitlebarWindowListener();

        // A floating browser takes no part in the dependent-dialog tracking, so the listener on
        // itself and the marks on its siblings are removed.
        removeWindowListener(fAntiClosingWindowListener);
        removeAllDependentWindowListeners();

        setActive(true);
        // isFloating() is derived from this: a hidden gripper means floating. Every later
        // isFloating() check depends on this line.
        fGripper.setVisible(false);

        fGripperPanel.revalidate();
        setSize(curSize);

        repaint();
    }

    boolean isFloating()
    {
        return fGripper != null && !fGripper.isVisible();
    }

    public void floatingComplete()
    {
        if (fFrameMover != null)
        {
            fFrameMover.setCursor(null);
        }

        // a floating browser is no longer bound to a host text component
        fHostTextComponent = null;
    }

    public void setVisible(boolean visible)
    {
        if (visible == false)
        {
            if (isVisible())
            {
                fPanel.getFunctionTable().hideActionToolTip();
            }
            // a hidden browser is no longer bound to a host text component
            fHostTextComponent = null;
        }
        else
        {
            // install the tooltip dismiss listener when the browser is shown
            if (!isVisible())
            {
                // The listener goes onto sInstance, not this, so a browser must already be the
                // current instance when it is first shown.
                sInstance.addTooltipDismissListener();
            }
        }

        super.setVisible(visible);
    }

    public void dispose()
    {
        // Guards against a browser whose panel was already cleared by cleanup().
        if (fPanel != null && fPanel.getFunctionTable() != null)
        {
            fPanel.getFunctionTable().hideActionToolTip();
        }
        super.dispose();
    }

    /**
     * If the FB instance is not created, or the internal panel is not initialized
     * yet, just return null, otherwise returns the instance's panel.
     *
     * @return the panel of the current instance, or null
     */
    private static FunctionBrowserPanel getFunctionPanel()
    {
        if (sInstance == null)
        {
            return null;
        }
        else if (sInstance.fPanel == null)
        {
            return null;
        }
        else
        {
            return sInstance.fPanel;
        }
    }

    //
    // Class extensions & interfaces
    //

    /**
     * When a FunctionBrowser's dependent dialog is closed, this WindowListener
     * will notify the FunctionBrowserCloser that in the near future, it should
     * NOT close the FunctionBrowser.  In this way, the focus has moved from the
     * dependent dialog back to the FunctionBrowser, but the FunctionBrowser will
     * not close.
     */
    private static class DependentDialogWindowListener extends WindowAdapter
    {

        public void windowClosed(WindowEvent windowEvent)
        {
            if (sFunctionBrowserCloser != null)
            {
                sFunctionBrowserCloser.setBlockFunctionBrowserClose(true);
            }
            // The listener removes itself, so each tag fires at most once; a later deactivation
            // can tag the dialog again.
            windowEvent.getWindow().removeWindowListener(this);
        }

    }

    static class FontPrefListener implements FontListener
    {

        public void fontChanged(Font newFont)
        {
            FunctionBrowserPanel fPanel = getFunctionPanel();

            // if FB not created, nothing to do
            if (fPanel == null)
            {
                return;
            }

            FunctionTable table = fPanel.getFunctionTable();

            if (table != null)
            {
                FunctionCellRenderer.setDefaultFont(newFont);
                table.repaint();
                table.calculateRowHeights();
                table.repaint();
            }
        }

    }

    static class ColorListener implements PrefListener
    {

        public void prefChanged(PrefEvent event)
        {
            FunctionBrowserPanel fPanel = getFunctionPanel();

            // if FB not created, nothing to do
            if (fPanel == null)
            {
                return;
            }

            // ok we have a valid FB panel
            if (event.getPrefKey().equals("ColorsText") ||
                event.getPrefKey().equals("ColorsUseSystem") )
            {
                fPanel.initColors();
            }
        }

    }
}
