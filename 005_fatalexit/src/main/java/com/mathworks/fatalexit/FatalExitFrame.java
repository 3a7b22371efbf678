package com.mathworks.fatalexit;

import java.awt.AWTError;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.net.URL;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.text.MessageFormat;
import java.util.Locale;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.StringTokenizer;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTextArea;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.WindowConstants;
import javax.swing.border.Border;
import javax.swing.plaf.FontUIResource;

/**
 * Frame for showing detailed abnormal exit error message.
 *
 * An error condition which has caused MATLAB to shutdown abnormally.
 *
 * Class itself should not require any i18n - just resource bundle.
 */
public class FatalExitFrame extends JFrame {

    // Defines standard spacing for the dialog.
    private static final int SPACING_STANDARD = 10;
    // Defines the preferred width of the whole dialog.
    private static final int PREFERRED_WIDTH = 480;

    // Allows for platform dependent behaviour.
    private enum Platform {WINDOWS, UNIX, MACINTOSH};

    // Standard empty border for paneling all over the place.
    private static Border EMPTY_BORDER = BorderFactory.createEmptyBorder(SPACING_STANDARD,
            SPACING_STANDARD, SPACING_STANDARD, SPACING_STANDARD);


    // MEMBERS:
    // ===========================================================================================
    // Read only member variables (are static) used to describe the component.
    private static String ATTEMPT_TO_CONTINUE;
    private static String CLICK_CLOSE_TO_QUIT_MATLAB;
    private static String CLICK_DETAILS_FOR_ERROR_INFORMATION;
    private static String CLICK_ATTEMPT_TO_CONTINUE;
    private static String CLOSE;
    private static String COULD_NOT_FIND_DETAILS_FILE;
    private static String COULD_NOT_READ_DETAILS_FILE;
    private static String DETAILS_WHEN_CLOSED;
    private static String DETAILS_WHEN_OPEN;
    private static String ERROR_SETTING_SYSTEM_LOOK_AND_FEEL;
    private static String MATLAB_CRASH_FILE;
    private static String MATLAB_HAS_ENCOUNTERED_A_FATAL_ERROR;
    private static String WINDOW_TITLE;
    private static String YOUR_DATA_MAY_HAVE_BEEN_LOST;

    /**
     * Once i18nSetup has run, this is true only on Windows.
     */
    private static boolean IS_JAPANESE;
    private static Platform PLATFORM;

    // Exit code used when the user chooses to attempt to continue.
    private static int CONTINUE_EXIT_CODE = 199;

    // Allows for an external method to determine what exit code was used.
    public static final int LAST_EXIT_CODE_NOT_SET = -999;
    // Exit code used - while not an enum just has the exit codes we use.
    private static int LAST_EXIT_CODE = LAST_EXIT_CODE_NOT_SET;
    // JUnit support.
    private static FatalExitFrame LAST_FRAME;
    /**
     * When true, exit only records the code and disposes; the JVM keeps running.
     */
    private static boolean TESTING = false;

    // Constructor variables.
    private String fFileName;
    /**
     * Only read while the components are built, so it is fixed for the life of the frame.
     */
    private boolean fShowAttemptToContinueButton;
    // Components which need to be referenced.
    private JButton fCloseButton;
    private JButton fDetailsButton;
    private JButton fAttemptToContinueButton;
    // For controlling Details look.
    private JComponent fDetailsComponent;
    private JSeparator fSeparator;
    /**
     * True while the details pane is hidden.
     */
    private boolean fDetailsButtonClosed;


    // METHODS:
    // ===========================================================================================
    /**
     * Constructor.
     *
     * @param fileName Name of the file which contains details of the crash.
     * @param showAttemptToContinueButton Whether to show the Attempt to Continue button or not.
     */
    public FatalExitFrame(String fileName, boolean showAttemptToContinueButton) {
        // The static strings stay null until i18nSetup has run, so doMatlabLikeSetup must come
        // before construction, or the title and labels are null.
        super(WINDOW_TITLE);

        // Used for initialization of components.
        fFileName = fileName;
        // Assigned before initComponents, which reads both fields.
        fShowAttemptToContinueButton = showAttemptToContinueButton;
        // Icon shown in the title bar.
        final URL imageResource = FatalExitFrame.class.getResource(
                "/com/mathworks/fatalexit/resources/membrane_48.png");
        setIconImage(new ImageIcon(imageResource).getImage());
        // Desired behaviour for closing.
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        // If exit isn't by design, like the buttons, then programatic exit in windowClosed.
        addWindowListener(new WindowAdapter() {
            public void windowClosed(final WindowEvent e) {
                // Only design of this class is when on window closed, just exit(0).
                if (LAST_EXIT_CODE == LAST_EXIT_CODE_NOT_SET) {
                    exit(0);
                }
            }
        });
        // GUI details.
        initComponents();
        configureKeyStrokes();
        // fCloseButton only exists after initComponents, so this must follow it; Enter then
        // triggers Close.
        getRootPane().setDefaultButton(fCloseButton);
        pack();
        // Comes after pack so that centring uses the final size.
        setLocationRelativeTo(null);
    }

    /**
     * Internal wrapper for setting exit codes; when testing only the static value
     * is set and the JVM keeps running.
     *
     * @param code Integer specifying exit code.
     */
    private void exit(int code) {
        // Recorded before dispose, because disposing fires windowClosed, whose listener calls
        // exit(0) only while the code is still unset. This order keeps a Close, Escape or Continue
        // choice from being overwritten with 0.
        LAST_EXIT_CODE = code;
        dispose();
        if (!TESTING) {
            System.exit(code);
        }
    }

    /**
     * Method for accessing the last exit code.  This code can either be
     * the LAST_EXIT_CODE_NOT_SET code or one of the user defined codes.
     *  0 == exit from close button, escape key or closing the window.
     *  199 == exit from clicking continue button.
     *
     * @return Integer representing exit code.
     */
    public static int getLastExitCode() {
        return LAST_EXIT_CODE;
    }

    /**
     * Method for setting the last exit code - really only here for testing
     * purposes so that we reset after every test.
     *
     * @param code Integer defining exit code.
     */
    public static void setLastExitCode(final int code) {
        LAST_EXIT_CODE = code;
    }

    /**
     * Method for getting static, last frame.  Only valid when code is run with
     * JUnit so that clicking events can be run on this frame.
     *
     * @return Reference to the last static frame.
     */
    public static FatalExitFrame getLastFrame() {
        return LAST_FRAME;
    }
    /**
     * Method for setting static, last frame, to allow for JUnit tests.
     *
     * @param frame frame which is to be set as the last frame
     */
    public static void setLastFrame(final FatalExitFrame frame) {
        LAST_FRAME = frame;
    }

    /**
     * And method for sending clicks to buttons within this dialog.
     *
     * @param button String to represent which button click needs to be sent to.
     * @throws Exception when button isn't 1 of 3 strings.
     */
    public static void clickButton(final String button) throws Exception {
        // LAST_FRAME is only set by setVisible when TESTING is true, and only once its queued task
        // has run on the event thread.
        if (LAST_FRAME == null) {
            throw new Exception("You must pass true for the third arg for TESTING.");
        }
        // Get the correct button for clicking.
        JButton fButton = null;
        // These names are fixed English words, independent of the localized button texts.
        if ("Close".equals(button)) {
            fButton = LAST_FRAME.fCloseButton;
        } else if ("Details".equals(button)) {
            fButton = LAST_FRAME.fDetailsButton;
        } else if ("Attempt".equals(button)) {
            // Null when the frame was built without Attempt to Continue, which then ends in the
            // exception below.
            fButton = LAST_FRAME.fAttemptToContinueButton;
        }
        // Make a fButton final so that it can be used in the invokeAndWait.
        final JButton finalButton = fButton;
        // Check that the fButton is valid.
        if (finalButton == null) {
            throw new Exception("Must send on of Close, Details or Attempt");
        }
        // Send the click on the event dispatch thread and wait for it to finish.
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                finalButton.doClick();
            }
        });
    }

    /**
     * Overrides setVisible to make the dialog appear in front of any other
     * windows that were shown first as part of the fatal errors.
     */
    public void setVisible(boolean param) {
        super.setVisible(param);
        // Deferred so that toFront runs after the window has been shown and after any events
        // already queued.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                toFront();
                // Iff TESTING then set last frame for JUnit.
                if (TESTING) {
                    LAST_FRAME = FatalExitFrame.this;
                }
            }
        });
    }

    /**
     * Method for adding all the components.
     */
    private void initComponents() {

        // Labels.
        final JLabel errorLabel = createErrorIconLabel();
        final Box labels = createLabelPanel();
        // Button bar.
        final Box buttons = createButtonBar();
        // Separator.
        fSeparator = createSeparator();
        // Details area.
        fDetailsComponent = createDetailsComponent();

        // Create the actual content panel for display.
        final JComponent content = createContentPanel(
                createIconsAndLabelComponent(errorLabel, labels), buttons);
        getContentPane().add(content);
    }


    /**
     * This creates a panel which holds all the content within the dialog.
     * The first item is a panel itself which contains both an icon area
     * and a label area.  In the explanation let's use icon to describe
     * everything to the left.
     *
     * The icons and label panel is set to occupy the far left with extra
     * space being in the label area.
     *
     * The separator will expand full width and could be invisible.
     *
     * The details component will expand to fill the rest of the dialog.
     *
     * @param iconsAndLabel The JComponent with all the info at the top of the dialog.
     * @param buttons The Box with all the buttons for the dialog.
     * @return Completed content panel with components placed based on above explanation.
     */
    private JComponent createContentPanel(final JComponent iconsAndLabel, final JComponent buttons) {
        // Stick everything on the raw panel.
        final JPanel panel = new JPanel(new GridBagLayout());
        panel.setBorder(EMPTY_BORDER);

        // Expand from top left.
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx        = 0;
        gridBagConstraints.gridy        = 0;
        gridBagConstraints.anchor       = GridBagConstraints.FIRST_LINE_START;
        gridBagConstraints.weighty      = 0.0;
        gridBagConstraints.weightx      = 0.0;
        panel.add(iconsAndLabel, gridBagConstraints);

        final JPanel spacerPanel = new JPanel();
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx        = 1;
        gridBagConstraints.gridy        = 0;
        gridBagConstraints.weighty      = 0.0;
        // Weight 1 here against 0 for the icons and labels cell, so widening the window grows this
        // empty spacer and keeps the labels at their preferred width in the top left.
        gridBagConstraints.weightx      = 1.0;
        gridBagConstraints.anchor       = GridBagConstraints.FIRST_LINE_START;
        panel.add(spacerPanel, gridBagConstraints);

        // Now the button bar
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx        = 0;
        gridBagConstraints.gridy        = 1;
        gridBagConstraints.gridwidth    = 2;
        gridBagConstraints.weighty      = 0;
        gridBagConstraints.weightx      = 1;
        gridBagConstraints.anchor       = GridBagConstraints.FIRST_LINE_END;
        panel.add(buttons, gridBagConstraints);
        // The separator's default visibility is visible - but if not set size == 0
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx        = 0;
        gridBagConstraints.gridy        = 2;
        gridBagConstraints.gridwidth    = 2;
        // When the details pane is shown, its weight of 1 against this 0.0001 gives it practically
        // all of the extra height.
        gridBagConstraints.weighty      = 0.0001;
        gridBagConstraints.weightx      = 1;
        gridBagConstraints.anchor       = GridBagConstraints.LINE_START;
        gridBagConstraints.fill         = GridBagConstraints.HORIZONTAL;
        panel.add(fSeparator, gridBagConstraints);
        // The details component will also be visible or not.
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx        = 0;
        gridBagConstraints.gridy        = 3;
        gridBagConstraints.gridwidth    = 2;
        gridBagConstraints.weighty      = 1;
        gridBagConstraints.weightx      = 1;
        gridBagConstraints.anchor       = GridBagConstraints.LINE_START;
        gridBagConstraints.fill         = GridBagConstraints.BOTH;
        panel.add(fDetailsComponent, gridBagConstraints);
        // Outside border.
        panel.setBorder(EMPTY_BORDER);
        return panel;
    }

    /**
     * Builds the preferred panel taking in the error icon and the label component.
     *
     * The label is set to be next to the icon.
     *
     * @param icon The JComponent used to show the error icon.
     * @param labels The Box which holds all the labels for the top of this dialog.
     * @return Appropriately built panel.
     */
    private JPanel createIconsAndLabelComponent(final JComponent icon, final Box labels) {
        final JPanel panel = new JPanel(new GridBagLayout());
        panel.setBorder(EMPTY_BORDER);
        // Icon in the first column.
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx        = 0;
        gridBagConstraints.gridy        = 0;
        gridBagConstraints.anchor       = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets       = new Insets(SPACING_STANDARD, SPACING_STANDARD, 0, 0);
        panel.add(icon, gridBagConstraints);

        // Labels
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx        = 1;
        gridBagConstraints.gridy        = 0;
        gridBagConstraints.anchor       = GridBagConstraints.WEST;
        gridBagConstraints.insets       = new Insets(SPACING_STANDARD, SPACING_STANDARD, 0, SPACING_STANDARD);
        panel.add(labels, gridBagConstraints);
        return panel;
    }

    /**
     * Builds a panel to it's preferred specifications.
     *
     * @return Appropriately built panel.
     */
    private Box createLabelPanel() {
        final JLabel fatalError = new JLabel(MATLAB_HAS_ENCOUNTERED_A_FATAL_ERROR + "  ");
        final JLabel dataLost = new JLabel(YOUR_DATA_MAY_HAVE_BEEN_LOST);
        final JLabel close = new JLabel(CLICK_CLOSE_TO_QUIT_MATLAB);
        final JLabel details = new JLabel(CLICK_DETAILS_FOR_ERROR_INFORMATION);
        final JLabel attemptToContinue = new JLabel(CLICK_ATTEMPT_TO_CONTINUE) {
            public Dimension getPreferredSize() {
                final Dimension original = super.getPreferredSize();
                // Width follows the data lost label; a short label gets four times its height.
                int width = (int)dataLost.getPreferredSize().getWidth();
                int height = (int)original.getHeight();
                // For example, a 16 pixel line height is returned as 64, while 27 or more is kept
                // as it is.
                if (original.getHeight() < 27) {
                    height = (int)(original.getHeight() * 4);
                }
                return new Dimension(width, height);
            }
        };

        // Make sure the labels are not displayed bold, but fatalError is.
        final Font defaultFont = UIManager.getFont("Label.font");
        final Font fatalFont, generalFont;
        // Exactly one of the two fonts is bold, whatever the look and feel's default is.
        if (defaultFont.isBold()) {
            // If the default for everything is to be bold, then retrieve all the other
            // fonts as normal.
            fatalFont = defaultFont;
            generalFont = defaultFont.deriveFont(Font.PLAIN);
        } else {
            // If the default isn't to be bold, then use bold for fatal error and normal
            // for everything else.
            fatalFont = defaultFont.deriveFont(Font.BOLD);
            generalFont = defaultFont;
        }
        
        fatalError.setFont(fatalFont);
        dataLost.setFont(generalFont);
        close.setFont(generalFont);
        details.setFont(generalFont);
        attemptToContinue.setFont(generalFont);
        // Now build it fully.
        // If the element isn't desired it isn't added.
        final Box panel = Box.createVerticalBox();
        panel.add(fatalError);
        panel.add(Box.createRigidArea(new Dimension(SPACING_STANDARD, SPACING_STANDARD)));
        panel.add(dataLost);
        panel.add(Box.createRigidArea(new Dimension(SPACING_STANDARD, SPACING_STANDARD)));
        panel.add(close);
        panel.add(Box.createRigidArea(new Dimension(SPACING_STANDARD, SPACING_STANDARD)));
        // This label and the Attempt to Continue button are always shown or left out together.
        if (fShowAttemptToContinueButton) {
            panel.add(attemptToContinue);
            panel.add(Box.createRigidArea(new Dimension(SPACING_STANDARD, SPACING_STANDARD)));
        }
        panel.add(details);
        panel.add(Box.createRigidArea(new Dimension(SPACING_STANDARD, SPACING_STANDARD)));

        panel.setBackground(Color.BLUE);

        return panel;
    }

    /**
     * Builds a panel to contain the buttons - Close, optionally Attempt To Continue,
     * and Details.
     *
     * All buttons are laid out in a row, with the Close button placed 10px from the
     * left edge of the panel.
     *
     * The buttons do the following:
     * Close - sets the return value to 0 and close, essentially this is a Quit MATLAB button.
     * Continue - sets the return value to 199 and also closes.
     * Details - alters it's own label and toggles showing of the details component panel.
     *
     * @return Appropriately built panel.
     */
    private Box createButtonBar() {
        final AbstractAction closeAction = new AbstractAction() {
            public void actionPerformed(final ActionEvent e) {
                exit(0);
            }
        };

        final AbstractAction attemptToContinueAction = new AbstractAction() {
            public void actionPerformed(final ActionEvent e) {
                exit(CONTINUE_EXIT_CODE);
            }
        };


        // Close button is to be a default button - same functionality as closing frame.
        fCloseButton = new JButton(closeAction);
        setTextAndMnemonic(CLOSE, fCloseButton);

        // Details button will show more information.
        fDetailsButton = new JButton();
        setTextAndMnemonic(DETAILS_WHEN_CLOSED, fDetailsButton);
        // Starts closed to match the details pane, which is created invisible, and the separator,
        // which starts visible.
        fDetailsButtonClosed = true;
        fDetailsButton.addActionListener(new ActionListener() {
            public void actionPerformed(final ActionEvent e) {
                // Toggle the details state and the button label with it.
                if (fDetailsButtonClosed) {
                    fDetailsButtonClosed = false;
                    setTextAndMnemonic(DETAILS_WHEN_OPEN, fDetailsButton);
                } else {
                    fDetailsButtonClosed = true;
                    setTextAndMnemonic(DETAILS_WHEN_CLOSED, fDetailsButton);
                }
                // Details are visible when open; the separator only when closed.
                fDetailsComponent.setVisible(!fDetailsButtonClosed);
                fSeparator.setVisible(fDetailsButtonClosed);
                // Always redo previously determined size.
                pack();
            }
        });

        // Button panel just such contain all the buttons
        final Box panel = Box.createHorizontalBox();
        panel.add(Box.createRigidArea(new Dimension(SPACING_STANDARD, 0)));
        panel.add(fCloseButton);
        panel.add(Box.createRigidArea(new Dimension(SPACING_STANDARD, 0)));
        // if the attempt to continue button is desired put it in the middle.
        if (fShowAttemptToContinueButton) {
            // The glue is added only when three buttons are shown, pushing Attempt to Continue and
            // Details to the right end. Otherwise Details sits one spacing to the right of Close.
            panel.add(Box.createHorizontalGlue());

            fAttemptToContinueButton = new JButton(attemptToContinueAction);
            setTextAndMnemonic(ATTEMPT_TO_CONTINUE, fAttemptToContinueButton);
            panel.add(fAttemptToContinueButton);
            panel.add(Box.createRigidArea(new Dimension(SPACING_STANDARD, 0)));
            panel.add(fDetailsButton);
        } else {
            panel.add(fDetailsButton);
        }
        return panel;
    }

    /**
     * Convienence method for a standard line separator with a preferred width
     * based on the default the content should take.
     *
     * The preferred height is set to zero to make sure that if the separator
     * is not 'visible' that it doesn't take up any real estate.
     *
     * @return Appropriatelly built separator.
     */
    private JSeparator createSeparator() {
        final JSeparator separator = new JSeparator();
        separator.setPreferredSize(new Dimension(PREFERRED_WIDTH, 0));
        return separator;
    }

    /**
     * Convienence method to only setup the escape key to be the same as closing the window.
     */
    private void configureKeyStrokes() {
        // Just setup escape to exit.
        final KeyStroke escape = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0);
        // Closing window is exit without error value.
        final AbstractAction closeActionGivenEscape = new AbstractAction() {
            public void actionPerformed(final ActionEvent e) {
                // Escape exits directly with 0, the same code as Close, without going through the
                // window closing path.
                exit(0);
            }
        };

        // Make Escape key callable.
        getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(escape, "ESCAPE");
        getRootPane().getActionMap().put("ESCAPE", closeActionGivenEscape);
    }

    /**
     * Method to build the details component - which holds the error crash log file contents.
     *
     * The text area is sized at 20 rows by 80 columns.
     *
     * @return Scroll pane holding the crash details text area.
     */
    private JComponent createDetailsComponent() {
        // Get hold of this first so that the the details text can be placed inside.
        final String crashTxt = readCrashFile(fFileName);
        
        // The 20 rows by 80 columns set the preferred height used below; the width is then
        // overridden with PREFERRED_WIDTH.
        final JTextArea text = new JTextArea(crashTxt, 20, 80);
        text.setEditable(false);
        final JScrollPane pane = new JScrollPane(text);
        // Default to invisible.
        pane.setVisible(false);
        // Preferred width to match the rest of the dialog.
        pane.setPreferredSize(new Dimension(PREFERRED_WIDTH, (int)pane.getPreferredSize().getHeight()));
        pane.setBorder(BorderFactory.createCompoundBorder(
                BorderFactory.createEmptyBorder(SPACING_STANDARD, 0, 0, 0),
                BorderFactory.createLoweredBevelBorder()));
        return pane;
    }

    /**
     * Convienence method for creating the error icon label.
     *
     * Uses the bundled error image, falling back to the look and feel's
     * error icon if that fails.
     *
     * @return Icons JLabel
     */
    private JLabel createErrorIconLabel() {
        Icon errorIcon = null;
        try {
            // A missing resource makes getResource return null and the ImageIcon constructor
            // throw, which lands in the fallback. If the fallback icon is also null, the label
            // shows nothing.
            errorIcon = new ImageIcon(FatalExitFrame.class.getResource("/com/mathworks/fatalexit/resources/dialog_error_48.png"));
        } catch (Throwable t) {
            errorIcon = UIManager.getIcon("error_icon");
        }
        return new JLabel(errorIcon);
    }


    /**
     * Convienence method to set a mnemonic (hotkey) on a button that can be
     * localized.
     *
     * The actual text on the button will vary language to language, but the
     * mnemonic can be determined automatically by using the convention that the
     * mnemonic letter is preceeded by an "&" character.
     *
     * The actual mnemonic is set to be the next character
     *
     * If the & character at the end of a string, or if it is followed by a
     * whitespace then the & character is treated as a normal character, not a
     * mnemonic designator.
     */
    private void setTextAndMnemonic(final String name, final JButton button) {
        // take out the &...
        button.setText(exciseMnemonic(name));
        // and now set the mnemonic from the original text.
        setMnemonicFromText(button, name);
    }

    /**
     * Convienence method to return the given String with the
     * 'mnemonic marker' (&) removed. If passed null will return null. On the
     * Mac the trailing "(M)" mnemonic text is removed as well.
     *
     * @return Modified String.
     */
    private String exciseMnemonic(String name) {
        // Null passes through unchanged, so a string that failed to load leaves the button text
        // null rather than throwing.
        if (name != null) {
            final char UNINITIALISED = '\0';
            char mnemonicMarked = UNINITIALISED;
            boolean removed = false;
            int location = name.indexOf('&');

            // Only the first '&' followed by a non-whitespace character is removed; a trailing '&'
            // or one followed by a space stays as text. For example, "A & B &Details" becomes "A &
            // B Details". indexOfMnemonic must skip exactly the same markers, or the underlined
            // index points at the wrong character.
            while (location >= 0 && location < name.length() - 1) {
                mnemonicMarked = name.charAt(location + 1);
                if (!Character.isWhitespace(mnemonicMarked)) {
                    name = name.substring(0, location) + name.substring(location + 1);
                    removed = true;
                    break;
                } else {
                    // The marker is followed by whitespace, so keep looking
                    // for one that is not.
                    location = name.indexOf('&', location + 1);
                }
            } // WHILE

            // On the Mac the mnemonic is carried as a trailing "(M)". For example, "Close(&C)"
            // becomes "Close(C)" here and then "Close". This is only done when a marker was
            // removed, and it checks for the character that marker named.
            if (removed && PLATFORM == Platform.MACINTOSH) {
                name = removeMnemonicText(name, mnemonicMarked);
            }
        }
        return name;
    }

    /**
     * Remove the mnemonic text from the name. On OSX the mnemonic is put
     * after the name in the form "name(M)". We must therefore strip the
     * "(M)" details or they will show in the name of the button/menuitem!
     * We check to ensure that the format of the trailing text is as we
     * expect before performing the strip.
     *
     * @param name name to check
     * @param mnemonic value expected as the mnemonic
     * @return the name minus the mnemonic details
     */
    private static String removeMnemonicText(String name, final char mnemonic) {

        if (name != null && name.length() >= 3 &&
                (name.endsWith(")") || name.endsWith(")..."))) {
            int closeParen = name.lastIndexOf(")");

            // The mnemonic char is always immediately in front of the
            // close paren, and the open paren precedes the mnemonic
            // char.
            if (name.lastIndexOf("(") == closeParen - 2 && name.charAt(closeParen - 1) == mnemonic) {
                name = name.substring(0, closeParen - 2) + name.substring(closeParen + 1);
            }
        }

        return name;
    }

    /**
     * Convenience method to set a mnemonic (hotkey) on a component that can be
     * localized.
     *
     * The mnemonic is determined by the convention that the mnemonic letter is
     * preceeded by an "&" character.  If there is none, the mnemonic is cleared.
     */
    private static void setMnemonicFromText(final AbstractButton component, final String name) {
        int mnemonicIndex = indexOfMnemonic(name);
        // Also reached for null text, as when a bundle key failed to load, so the button simply
        // gets no mnemonic.
        if (mnemonicIndex == -1) {
            component.setMnemonic('\0');
        } else {
            final char mnemonic = name.charAt(mnemonicIndex);
            component.setMnemonic(mnemonic);
            // Index in the text once the '&' has been removed.
            component.setDisplayedMnemonicIndex(mnemonicIndex - 1);
        }
    }

    /**
     * Convenience method:
     * - returns location of the mnemonic character (the one after a valid '&')
     * in text, or -1 if there is none
     * - uses the same logic as <code>exciseMnemonic</code> to ensure that
     * you get the correct location for a valid '&'.
     *
     * @param text String text of command, menu item, or tab.
     * @return int position of the mnemonic character in text. -1 if invalid,
     *         not present or on the Mac
     */
    private static int indexOfMnemonic(String text) {
        if (text != null) {
            // Returning -1 on the Mac clears the mnemonic, which matches exciseMnemonic removing
            // the "(M)" text there instead.
            if (PLATFORM == Platform.MACINTOSH) {
                // OSX doesn't use the mnemonics this way.
                return -1;
            }
            int position = text.indexOf('&');
            while (position >= 0 && position < text.length() - 1) {
                final char mnemonic = text.charAt(position + 1);
                if (!Character.isWhitespace(mnemonic)) {
                    return position + 1;
                } else {
                    // The marker is followed by whitespace, so keep looking
                    // for one that is not.
                    position = text.indexOf('&', position + 1);
                }
            }
        }
        return -1;
    }

    /**
     * Simple method that reads the path to a 'text file' but doesn't do much else.
     * All the error handling is within the file reading stages.
     *
     * @param fileName Location of file to be read.
     * @return String containing all lines contained in the file.
     */
    private static String readCrashFile(final String fileName) {
        // The header comes first, with the file name substituted. On any failure the whole text is
        // replaced by an error message without it. MessageFormat treats single quotes as quoting,
        // so apostrophes in these bundle strings must be doubled.
        final String finalMsg = MessageFormat.format(MATLAB_CRASH_FILE, fileName);

        BufferedReader input = null;
        String msg = "";
        try {
            final FileReader fileReader = new FileReader(fileName);
            input = new BufferedReader(fileReader);
            String line;
            while ((line = input.readLine()) != null) {
                // Every line, the last included, gets the platform line separator.
                msg += line + System.getProperty("line.separator");
            }
            // Returning here still runs the finally block, which closes the reader.
            return finalMsg + msg;
        } catch (FileNotFoundException fnfe) {
            // FileReader also throws this for a directory or a file that cannot be opened, so
            // those cases get the "could not find" message too.
            msg = MessageFormat.format(COULD_NOT_FIND_DETAILS_FILE, fileName);
        } catch (IOException e) {
            msg = MessageFormat.format(COULD_NOT_READ_DETAILS_FILE, fileName, e.toString());
        } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
        }
        
        return msg;
    }

    /**
     * Simple method for determining the platform to be abstracted for rest of
     * code.  Only handles Mac, Windows and *nix.
     */
    private static void determinePlatform() {
        final String os = System.getProperty("os.name");
        // Any other name, Linux included, counts as UNIX.
        if (os.startsWith("Mac OS")) {
            PLATFORM = Platform.MACINTOSH;
        } else if (os.startsWith("Windows")) {
            PLATFORM = Platform.WINDOWS;
        } else {
            PLATFORM = Platform.UNIX;
        }
    }

    /**
     * Method for determining if the system should run in Japanese or English,
     * and loading the internationalized strings.
     */
    private static void i18nSetup() {
        IS_JAPANESE = Locale.getDefault().getLanguage().equals(Locale.JAPANESE.getLanguage());
        // Just make sure to never run Japanese on a non-Windows platform.
        if (IS_JAPANESE && PLATFORM != Platform.WINDOWS) {
            Locale.setDefault(Locale.ENGLISH);
            IS_JAPANESE = false;
        }

        try {
            // Try to setup using the resource bundle.
            final String bundleName = "com.mathworks.fatalexit.resources.RES_FatalExitFrame";
            final ResourceBundle bundle = ResourceBundle.getBundle(bundleName);
            // Setup all the internationalized fields.
            ATTEMPT_TO_CONTINUE = bundle.getString("button.AttemptToContinue");
            DETAILS_WHEN_CLOSED = bundle.getString("button.DetailsWhenClosed");
            DETAILS_WHEN_OPEN = bundle.getString("button.DetailsWhenOpen");
            CLOSE = bundle.getString("button.Close");
            CLICK_ATTEMPT_TO_CONTINUE = bundle.getString("label.ClickAttemptToContinue");
            CLICK_CLOSE_TO_QUIT_MATLAB = bundle.getString("label.ClickCloseToQuitMATLAB");
            CLICK_DETAILS_FOR_ERROR_INFORMATION = bundle.getString("label.ClickDetailsForErrorInformation");
            MATLAB_CRASH_FILE = bundle.getString("label.MATLABCrashFile");
            MATLAB_HAS_ENCOUNTERED_A_FATAL_ERROR = bundle.getString("label.MATLABHasEncounteredAFatalError");
            WINDOW_TITLE = bundle.getString("window.title");
            COULD_NOT_FIND_DETAILS_FILE = bundle.getString("error.CouldNotFindDetailsFile");
            COULD_NOT_READ_DETAILS_FILE = bundle.getString("error.CouldNotReadDetailsFile");
            ERROR_SETTING_SYSTEM_LOOK_AND_FEEL = bundle.getString("error.SettingSystemLookAndFeel");
            YOUR_DATA_MAY_HAVE_BEEN_LOST = bundle.getString("label.YourDataMayHaveBeenLost");
        } catch (Throwable t) {
            System.err.println("Error getting internationalized resources:" + t);
        }
    }

    /**
     * Method for setting up the look and feel and the default fonts.
     * The system look and feel is used everywhere except on Unix.
     */
    private static void configureLookAndFeel() {
        try {
            // Unix keeps the default cross-platform look and feel. A failure only prints a message
            // built from a string that i18nSetup loaded.
            if (PLATFORM != Platform.UNIX) {
                UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
            }
        } catch (Throwable ex) {
            System.err.println(MessageFormat.format(ERROR_SETTING_SYSTEM_LOOK_AND_FEEL, ex.toString()));
        }


        final FontUIResource font;
        if (IS_JAPANESE) {
            // Base the Japanese font on the menu font.
            final FontUIResource oldFont = (FontUIResource) UIManager.get("Menu.font");
            // An 11 point menu font is raised to 12.
            final int size;
            // Only 11 is changed; for example, 9 stays 9 and 14 stays 14.
            if (oldFont.getSize() == 11) {
                size = 12;
            } else {
                size = oldFont.getSize();
            }
            font = new FontUIResource("MS UI Gothic", oldFont.getStyle(), size);
        } else {
            // This will always return an instance of FontUIResource
            font = (FontUIResource) UIManager.getFont("OptionPane.font");
        }
        // TextArea.font is not among these keys, so the details text area keeps the look and
        // feel's own font.
        UIManager.getDefaults().put("Button.font", font);
        UIManager.getDefaults().put("Label.font", font);
        UIManager.getDefaults().put("Panel.font", font);
        UIManager.getDefaults().put("TextPane.font", font);
    }

    /**
     * Loads assistive technologies, much like Java's Toolkit does.
     *
     * Only done on Windows.  An accessibility.properties file in the current
     * directory is read if present; any AT classes listed under
     * assistive_technologies are loaded and instantiated.
     *
     * If the system property javax.accessibility.screen_magnifier_present is
     * not set, it is taken from the screen_magnifier_present property in the
     * file.
     */
    private static void loadAssistiveTechnologies() {
        try {
            // Note this is a no-op on Mac and Unix.
            if (PLATFORM != Platform.WINDOWS) {
                return;
            }
            
            final Properties properties = new Properties();

            final PrivilegedAction<Object> runnable = new PrivilegedAction<Object>() {
                public Object run() {
                    // Read properties files, ignoring any failure to read them.
                    try {
                        // A relative path, so the file is looked up in the process's working
                        // directory.
                        File propsFile = new File("accessibility.properties");

                        FileInputStream in = new FileInputStream(propsFile);
                        properties.load(in);
                        in.close();
                    } catch (Exception e) {
                        // A missing or unreadable file is ignored.
                    }

                    // A system property that is already set takes precedence over the file's
                    // value.
                    if (System.getProperty("javax.accessibility.screen_magnifier_present") == null) {
                        String prop = properties.getProperty("screen_magnifier_present", null);
                        if (prop != null) {
                            System.setProperty("javax.accessibility.screen_magnifier_present", prop);
                        }
                    }
                    return null;
                }
            };

            final String ASSISTIVE_TECHNOLOGIES = "assistive_technologies";

            AccessController.doPrivileged(runnable);

            // Get the AT names as a String array.
            String atNames = properties.getProperty(ASSISTIVE_TECHNOLOGIES, null);

            ClassLoader classLoader = ClassLoader.getSystemClassLoader();

            if (atNames != null) {
                // Parse the names and attempt to load them.
                StringTokenizer parser = new StringTokenizer(atNames, " ,");
                // An AWTError thrown for one class is caught by the outer catch and only printed,
                // so classes listed after a failing one are never loaded.
                while (parser.hasMoreTokens()) {
                    String className = parser.nextToken();
                    try {
                        Class clazz;
                        // getSystemClassLoader can return null, in which case Class.forName is
                        // used instead.
                        if (classLoader != null) {
                            clazz = classLoader.loadClass(className);
                        } else {
                            clazz = Class.forName(className);
                        }
                        clazz.newInstance();
                    } catch (ClassNotFoundException e) {
                        throw new AWTError("Assistive Technology not found: " + className);
                    } catch (InstantiationException e) {
                        throw new AWTError("Could not instantiate Assistive Technology: " + className);
                    } catch (IllegalAccessException e) {
                        throw new AWTError("Could not access Assistive Technology: " + className);
                    } catch (Exception e) {
                        throw new AWTError("Error trying to install Assistive Technology: " + className + " " + e);
                    }
                }
            }
        } catch (Throwable e) {
            System.out.println("Exception loading assistive technologies:" + e);
        }
    }

    /**
     * Performs the setup needed before showing the frame: determines the platform,
     * loads the internationalized strings, configures look and feel, and loads
     * assistive technologies.
     */
    private static void doMatlabLikeSetup() {
        // The order matters. i18nSetup reads PLATFORM to decide on Japanese, and
        // configureLookAndFeel reads IS_JAPANESE and a loaded message. The constructor needs the
        // strings and fonts that all of these leave behind.
        determinePlatform();
        i18nSetup();
        configureLookAndFeel();
        loadAssistiveTechnologies();
    }

    /**
     * Main entry point.  Runs the dialog stand alone.
     *
     * @param args file path details
     */
    public static void main(String[] args) {
        // Everything, the setup included, runs on the event dispatch thread.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                boolean showAttemptToContinueButton = false;
                // The crash file is required; print usage otherwise.
                final String crashFile;
                if (args.length >= 1) {
                    crashFile = args[0];
                } else {
                    System.out.println("Usage: com.mathworks.fatalexit.FatalExitFrame crashFilePath <true|false> <true|false>");
                    System.out.println("The second argument adds/removes the Attempt to Continue button.  The third is whether the JVM exits when clicking Close or AttemptToContinue (for TESTING).");
                    return;
                }
                if (args.length >= 2) {
                    // Boolean.valueOf gives true only for "true" in any case; anything else, such
                    // as "yes", is false.
                    showAttemptToContinueButton = Boolean.valueOf(args[1]);
                }
                if (args.length >= 3) {
                    // Set before the frame is built and shown, so exit never calls System.exit and
                    // setVisible records LAST_FRAME.
                    TESTING = Boolean.valueOf(args[2]);
                }
                // Do the setup that MATLAB does.
                doMatlabLikeSetup();
                // Display frame.
                new FatalExitFrame(crashFile, showAttemptToContinueButton).setVisible(true);
            }
        });
    }
}
