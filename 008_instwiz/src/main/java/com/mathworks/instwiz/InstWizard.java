package com.mathworks.instwiz;

import com.mathworks.instutil.FontHandler;
import com.mathworks.instutil.MachineInfo;
import com.mathworks.instutil.WaitObject;
import com.mathworks.instutil.services.ServiceThread;
import com.mathworks.instutil.services.ServiceThreadView;
import com.mathworks.instwiz.services.ServiceDialog;
import com.mathworks.net.transport.MWTransportClientProperties;
import com.mathworks.net.transport.MWTransportClientPropertiesFactory;
import com.mathworks.util.PlatformInfo;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Toolkit;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.URL;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.PropertyResourceBundle;
import java.util.logging.Level;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.WindowConstants;
import javax.swing.plaf.FontUIResource;

/**
 * Base frame for any MATLAB installer.
 *
 */
@SuppressWarnings("serial")
public abstract class InstWizard extends JFrame implements ServiceThreadView
{
    /**
     * Resource bundle for all wizard strings and frame-size settings; built in the constructor and
     * replaceable through setResources.
     */
    private WIResourceBundle res;

    /** contains each of the card panels added to the wizard. */
    private final WICardPanel fCardPanel = new WICardPanel();

    /** logging object for the application. */
    private WILogger logger = new WILogger();

    /** flags */

    /** interactive or not. */
    private boolean interactive = true;

    /** started from command-line or not. */
    private boolean commandLine = false;

    /** verbose logging or not. */
    private boolean verbose = false;

    /** visibility of window */
    private boolean fVisibleFlag = true;

    /** timeout for 'wait' operations */
    private int timeOut = 1000;

    /** timeout for service call */
    private int fServiceTimeOut = 0;

    /** cancelled or not. */
    private boolean cancelled = false;
  
    /** did a fatal error occur or not */
    private boolean fatalError = false;

    /** wait object. */
    private final WaitObject waitObject = new WaitObject();

    /** font converter handler object */
    private FontHandler fontConverterHandler;

    /**
     * Built on first use by getButtonFactory when still null.
     */
    private WIButtonFactory buttonFactory;

    /** handler for uncaught exceptions */
    private WIExceptionHandler fExceptionHandler;
    
    /** Flag for whether or not to show the proxy panel (set from command line) */
    private boolean fProxyPanelOptOutFlag;

    /**
     * The same object as fontConverterHandler once setupGUI has run; null before that.
     */
    private FontHandler fontHandler;

    /**
     * A resource key, not the client text itself; getClientString looks it up.
     */
    private String fClientKey = "client.string";

    /**
     * The dialog from the latest serviceCallStarted; read and written only on the event dispatch
     * thread.
     */
    private ServiceDialog currentServiceDialog;
    
    /**
     * Transport properties for the "http" scheme, created with the frame and handed out by
     * getTransportClientProperties.
     */
    private MWTransportClientProperties tcp = MWTransportClientPropertiesFactory.create("http");

    /**
     * Constructor.
     */
    public InstWizard()
    {
        // null selects the bundle without a resource subdirectory.
        this(null);
    }


    /**
     * Constructor.
     *
     * @param resourceSubdir
     */
    public InstWizard(String resourceSubdir)
    {
        super();
        // Set default locale to ENGLISH except for Windows.
        if (!isWindows() ){
            // This changes the default for the whole JVM, and it happens before the resource
            // bundle is built, so the bundle is created under the new default.
            Locale.setDefault(Locale.ENGLISH);
        }
        if (resourceSubdir == null)
        {
            res = new WIResourceBundle(this);
        }
        else if (resourceSubdir != null)
        {
            res = new WIResourceBundle(resourceSubdir, this);
        }
        fExceptionHandler = new WIExceptionHandler(this);
        // Installs the handler for every thread in the JVM, not only this frame's, and replaces
        // any earlier default handler.
        Thread.setDefaultUncaughtExceptionHandler(fExceptionHandler);

        // Disable HTTP logging for commons.logging
        System.setProperty("org.apache.commons.logging.Log", "org.apache.commons.logging.impl.SimpleLog");
        // Under SimpleLog, the "error" level limits the httpclient package to errors only.
        System.setProperty("org.apache.commons.logging.simplelog.log.org.apache.commons.httpclient", "error");
        // Packing makes the frame displayable, so getInsets() in sizeAndPosition returns the real
        // decoration sizes instead of zero.
        pack();
        // The close button does nothing by itself; closing has to be driven by code such as
        // exit().
        setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
    }


    /**
     * Set up the icon
     */
    public void setUpIcon()
    {
            // A missing icon resource gives a null URL and leaves the default frame icon.
            URL logo = this.getClass().getClassLoader().getResource(res.getString("icon"));
            if (logo != null) {
                Image img = new ImageIcon(logo).getImage();
                this.setIconImage(img);
            }
    }

    /**
     * Creates the font handler used for converting fonts to the appropriate size.
     *
     * @return an instance of FontHandler which handles font conversion
     */
    private FontHandler initializeFontConverter()
    {
        fontConverterHandler = new FontHandler();
        return fontConverterHandler;
    }


    /**
     * sets the frame's visibility.
     */
    public void showGUI()
    {
        // The frame stays hidden in command-line mode or when the visibility flag is off; an
        // already visible frame is not brought to the front again.
        if (!isVisible() && !commandLine && fVisibleFlag)
        {
            setVisible(true);
            toFront();
        }
    }

    /**
     * do setup gui
     */
    protected void setupGUI()
    {
        // UIManager settings
        
        try {
            // On failure the error is logged and shown, the current look and feel stays, and the
            // font setup below still runs.
            UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
        } catch (Exception e) {
            exception(e, false);
        }

        // This must come before sizeAndPosition, which sizes the frame through fontHandler.
        fontHandler = initializeFontConverter();
        FontUIResource font = fontHandler.getFont();

        //if the high contrast display is enabled then set bold and skip the rest
        if(highContrast())
        {
            // High contrast uses a bold copy of the font and skips the light gray scrollbar and
            // grid colors.
            font = new FontUIResource(font.deriveFont(Font.BOLD));
        }
        else
        {
            if(!isMacintosh())
            {
                //set following for non-mac platforms
                UIManager.put("ScrollBar.track", Color.lightGray);
                UIManager.put("Table.gridColor", Color.lightGray);	
            }
        }

        //List of all keys to Swing components that are affected.
        List<String> keys = new ArrayList<String>();
        keys.add("OptionPane.font");
        keys.add("OptionPane.messageFont");
        keys.add("OptionPane.buttonFont");
        keys.add("Panel.font");
        keys.add("RadioButton.font");
        keys.add("CheckBox.font");
        keys.add("TextField.font");
        keys.add("TableHeader.font");
        keys.add("Table.font");
        keys.add("ScrollPane.font");
        keys.add("Label.font");
        keys.add("TextArea.font");
        keys.add("Button.font");
        keys.add("TitledBorder.font");
        keys.add("PasswordField.font");
        keys.add("ComboBox.font");
        keys.add("Menu.font");
        keys.add("ListBox.font");
        keys.add("MenuItem.font");

        // Now iterate thru the list and set the font for each of the components
        for (String key : keys)
        {
            // Every key gets the same FontUIResource; a key that no component reads has no effect.
            UIManager.getDefaults().put(key, font);
        }

        UIManager.put("TitledBorder.titleColor",Color.BLACK);
        UIManager.put("Table.focusCellHighlightBorder", UIManager.get("Table.selectionBackground") );

        // size and position the frame for the chosen font
        sizeAndPosition();
    }

    /**
     * method to calculate and set frame size and position
     */
    private void sizeAndPosition()
    {
        // get size of screen
        Dimension dim = Toolkit.getDefaultToolkit().getScreenSize();
        int screenHeight = (int)dim.getHeight();
        int screenWidth = (int)dim.getWidth();

        int height, width;
        // set frame size based on platform and default size
        Insets windowInsets = getInsets();
        // Every size comes from resources: the platform value, or the default when the platform
        // value is -1, scaled by fontHandler.getSize and widened by the insets. Height also
        // subtracts the platform title bar value. Example: insets top 30, left 8, right 8, bottom
        // 8 with titlebar 30 give width = getSize(w) + 16 and height = getSize(h) + 8.
        try
        {
            int x1 = Integer.parseInt(res.getString("font.default.framewidth"));
            int y1 = Integer.parseInt(res.getString("font.default.frameheight"));
            if (isWindows())
            {
                int x2 = Integer.parseInt(res.getString("font.win.framewidth"));
                if (x2 != -1)
                {
                    width = fontHandler.getSize(x2) + windowInsets.left + windowInsets.right;
                }
                else
                {
                    width = fontHandler.getSize(x1) + windowInsets.left + windowInsets.right;
                }
                 int y2 = Integer.parseInt(res.getString("font.win.frameheight"));
                if (y2 != -1)
                {
                    height = fontHandler.getSize(y2) + windowInsets.top - Integer.parseInt(res.getString("font.win.frametitlebar")) + windowInsets.bottom;
                }
                else
                {
                    height = fontHandler.getSize(y1) + windowInsets.top - Integer.parseInt(res.getString("font.win.frametitlebar")) + windowInsets.bottom;
                }
            }
            else if (isLinux())
            {
                int x2 = Integer.parseInt(res.getString("font.linux.framewidth"));
                if (x2 != -1)
                {
                    width = fontHandler.getSize(x2) + windowInsets.left + windowInsets.right;
                }
                else
                {
                    width = fontHandler.getSize(x1) + windowInsets.left + windowInsets.right;
                }
                int y2 = Integer.parseInt(res.getString("font.linux.frameheight"));
                if (y2 != -1)
                {
                    height = fontHandler.getSize(y2) +   windowInsets.top - Integer.parseInt(res.getString("font.linux.frametitlebar")) + windowInsets.bottom;
                }
                else
                {
                    height = fontHandler.getSize(y1) +   windowInsets.top - Integer.parseInt(res.getString("font.linux.frametitlebar")) + windowInsets.bottom;
                }
            }
            else if (isMacintosh())
            {
                int x2 = Integer.parseInt(res.getString("font.mac.framewidth"));
                if (x2 != -1)
                {
                    width = fontHandler.getSize(x2) + windowInsets.left + windowInsets.right;
                }
                else
                {
                    width = fontHandler.getSize(x1) + windowInsets.left + windowInsets.right;
                }
                 int y2 = Integer.parseInt(res.getString("font.mac.frameheight"));
                if (y2 != -1)
                {
                    height = fontHandler.getSize(y2) +  windowInsets.top - Integer.parseInt(res.getString("font.mac.frametitlebar")) + windowInsets.bottom;
                }
                else
                {
                    height = fontHandler.getSize(y1) +  windowInsets.top - Integer.parseInt(res.getString("font.mac.frametitlebar")) + windowInsets.bottom;
                }
            }
            else
            {
                int x2 = Integer.parseInt(res.getString("font.unix.framewidth"));
                if (x2 != -1)
                {
                    width = fontHandler.getSize(x2) + windowInsets.left + windowInsets.right;
                }
                else
                {
                    width = fontHandler.getSize(x1) + windowInsets.left + windowInsets.right;
                }
                int y2 = Integer.parseInt(res.getString("font.unix.frameheight"));
                if (y2 != -1)
                {
                    height = fontHandler.getSize(y2) +   windowInsets.top - Integer.parseInt(res.getString("font.unix.frametitlebar")) + windowInsets.bottom;
                }
                else
                {
                    height = fontHandler.getSize(y1) +   windowInsets.top - Integer.parseInt(res.getString("font.unix.frametitlebar")) + windowInsets.bottom;
                }
            }
        }
        catch(Exception e)
        {
            exception(e, false);
            // A missing or non-numeric size key ends the method here, so the card panel is never
            // added to the frame and the frame keeps its earlier packed size.
            return;
        }

        //  Don't allow window to be bigger than screen
        if (screenHeight < height)
             height = screenHeight;

        if (screenWidth < width)
            width = screenWidth;

        // The card panel is added to the frame only here, wrapped in a scroll pane with no border.
        JScrollPane scroller = new JScrollPane(fCardPanel);
        scroller.setBorder(null);
        add(scroller);

        // Set card panel preferred size
        Dimension cardPanelDim = new Dimension(width - windowInsets.left - windowInsets.right,
            height - windowInsets.top - windowInsets.bottom);
        // The preferred size is the frame size minus the insets, so pack() brings the frame back
        // to the computed size; for example, 816 wide with 8 + 8 insets gives a panel 800 wide.
        fCardPanel.setPreferredSize(cardPanelDim);
        pack();
        // null centers the frame on the screen.
        setLocationRelativeTo(null);
    }

    /**
     * Is this installer mode interactive or manual.
     *
     * @return Whether the install is running in interactive mode (checks whether this installer instance is interactive).
     */
    public final boolean isInteractive()
    {
        return interactive;
    }

    /**
     * Set the interactive flag
     *
     * @param argIsInteractive
     */
    protected final void setInteractive(boolean argIsInteractive)
    {
        interactive = argIsInteractive;
    }

    /**
     * Gets the verbose flag.
     *
     * @return value of verbose flag.
     */
    public final boolean isVerbose()
    {
        return verbose;
    }

    /**
     * Sets the verbose flag.
     *
     * @param  verbose  new value of verbose flag.
     */
    public final void setVerbose(boolean verbose)
    {
        this.verbose = verbose;
    }

    /**
     * Gets the logger.
     *
     * @return logger.
     */
    public final WILogger getLogger()
    {
        return logger;
    }

    /**
     * Sets the logger
     *
     * @param logger    new logger.
     */
    protected final void setLogger(WILogger logger)
    {
        if (this.logger != null)
        {
            // The old logger is closed before it is replaced; passing the current instance closes
            // it and keeps it.
            this.logger.exit();
        }
        this.logger = logger;
    }

    /**
     * Exit method.
     */
    protected void exit()
    {
        disposeAndCloseLog(0);
    }

    /**
     * Logs the exit code, closes the log and disposes the frame.
     */
    protected final void disposeAndCloseLog(int exitCode)
    {
        String newLine = System.getProperty("line.separator");
        Object[] args = {Integer.toString(exitCode)};

        // log.end receives the exit code as its argument and is followed by a blank line.
        String msg = res.getString("log.end")+ newLine + newLine;
        
        logger.log(Level.INFO, msg, args);
        // The end message is written before the log is closed; only then is the frame hidden and
        // released.
        logger.exit();
        this.setVisible(false);
        this.dispose();
    }

    /**
     * Forwards all exceptions thrown and caught to the error log.
     */
    public final void exception(final Throwable e, final boolean justLog)
    {
        // All reporting runs on the event dispatch thread; calls from other threads are routed
        // there below.
        if (SwingUtilities.isEventDispatchThread())
        {
            String stackTrace       = "";
            StackTraceElement stackArray[] = e.getStackTrace();
            String newLine          = System.getProperty("line.separator");

            // Concatenate stack-trace into string.
            if (stackArray != null)
            {
                // Frames are joined with the platform line separator, one per line.
                for (StackTraceElement stackLine : stackArray)
                    stackTrace += stackLine.toString() + newLine;
            }

            // If exception didn't hold a message, see if one of its children exceptions does.
            String excMessage = e.getMessage();
            if (excMessage == null)
            {
                // This looks only one level deep. If the cause has no message either, excMessage
                // stays null and is written as "null".
                Throwable excCause = e.getCause();
                if (null != excCause)
                    excMessage = excCause.getMessage();
            }

            logger.log(Level.SEVERE, excMessage + newLine +stackTrace);
            // A dialog appears only in interactive GUI runs when justLog is false. Command-line
            // runs print to standard output instead, and non-interactive GUI runs only log.
            if (isInteractive() && !isCommandLine() && !justLog)
            {
                String msg = res.getString("exception.msg");
                MessageFormat format = new MessageFormat(msg);
                String logpath = logger.getLogPath();
                // exception.msg receives the message as {0} and the log file path as {1}.
                WIOptionPane.show(this, format.format(new Object[] {excMessage, logpath}), res.getString("exception.title"), JOptionPane.ERROR_MESSAGE, JOptionPane.DEFAULT_OPTION);
            }
            else if (isCommandLine())
            {
                System.out.println(excMessage + newLine + stackTrace);
            }
        }
        else
        {
            try
            {
                // The calling thread blocks until the report has run on the event dispatch thread;
                // an interrupt or a failure while reporting is dropped.
                SwingUtilities.invokeAndWait(
                    new Runnable()
                    {
                        public void run()
                        {
                            InstWizard.this.exception(e, justLog);
                        }
                    }
                );
            }
            catch (Exception e2) { }
        }
    }

    /**
     * Gets the flag to determine if the installer was started from command-line or the GUI.
     *
     * @return  value of command-line flag.
     */
    public final boolean isCommandLine()
    {
        return commandLine;
    }

    /**
     * Sets the commandLine flag.
     *
     * @param  argCommandLine    new value of command-line flag.
     */
    public final void setCommandLine(boolean argCommandLine)
    {
        commandLine = argCommandLine;
    }

    /**
     * Gets the res.
     *
     * @return  value of res.
     */
    public final WIResourceBundle getResources()
    {
        return res;
    }

    /**
     * Sets the resource bundle of the entire wizard.
     *
     * @param  res    new value of res.
     */
    public final void setResources(WIResourceBundle res)
    {
        this.res = res;
    }

    /**
     * Gets the timeout parameter for 'wait' operations.
     *
     * @return  timeout
     */
    public final int getTimeout()
    {
        return timeOut;
    }

    /**
     * Sets the timeout parameter for 'wait' operations.
     *
     * @param timeout
     */
    public final void setTimeout(int timeout)
    {
        timeOut = timeout;
    }

    /**
     * Sets the timeout parameter for 'wait' operations.
     *
     * @param timeout
     */
    public final void setTimeout(String timeout)
    {
        try
        {
            // Any text that parseInt rejects, null included, keeps the previous value and logs a
            // warning.
            this.setTimeout(Integer.parseInt(timeout));
        }
        // use default if there is a problem with what was specified
        catch (NumberFormatException ex)
        {
            String msg = res.getString("ini.timeout.invalid");
            MessageFormat format = new MessageFormat(msg);
            // Integer.toString keeps MessageFormat from grouping digits, so 1000 is written as
            // "1000", not "1,000".
            msg = format.format(new Object[] {timeout, Integer.toString(timeOut)});
            logger.warning(msg);
        }
    }

    /**
     * Sets the timeout parameter for service calls.
     *
     * @param timeout
     */
    public final void setServiceTimeout(String timeout)
    {
        try
        {
            // Same rule as setTimeout: bad or null text keeps the current value, which is 0 until
            // set.
            fServiceTimeOut = Integer.parseInt(timeout);
        }
        // use default if there is a problem with what was specified
        catch (NumberFormatException ex)
        {
            String msg = res.getString("ini.timeout.invalid");
            MessageFormat format = new MessageFormat(msg);
            msg = format.format(new Object[] {timeout, Integer.toString(fServiceTimeOut)});
            logger.warning(msg);
        }
    }

    /**
     * Gets the timeout parameter for service calls.
     *
     * @return the timeout for service calls
     */
    public final int getServiceTimeout()
    {
        return fServiceTimeOut;
    }


    /**
     * Gets the card panel.
     *
     * @return the WICardPanel.
     */
    public final WICardPanel getCardPanel()
    {
        return fCardPanel;
    }

    /**
     * Call this to tell the wait loop that it should cancel
     * the install process.  A true value will be returned by isCancelled() after
     * this call.
     */
    public final void cancel()
    {
        // The flag is set before the waiter is released, so a thread woken by stopwaiting already
        // sees isCancelled() return true.
        cancelled = true;
        waitObject.stopwaiting();
    }

    /**
     *  Stop waiting so the wizard can continue.
     */
    public final void done()
    {
        // Releases the waiter without setting the cancelled flag.
        waitObject.stopwaiting();
    }

    /**
     * Is the install cancelled.
     *
     * @return the status of the cancelled flag.
     */
    public final boolean isCancelled()
    {
        return cancelled;
    }

    /**
     * Return the current FontHandler object.
     *
     * @return an instance of FontHandler.
     */
    public final FontHandler getFontConverter()
    {
        return fontConverterHandler;
    }

    /**
     * Make the wizard wait until the gui has been dismissed by the user.
     */
    protected final void waitUntilDone()
    {
        // Returns after cancel() or done() releases the wait object; isCancelled() tells the two
        // apart.
        waitObject.waitUntilNotifiedofCompletion();
    }

    /**
     * Additional method for parsing the INI file.
     *
     * @param iniFile file
     */
    protected final Map<String, String> parseIniFile(File iniFile)
    {
        // Never returns null: after a failure the map holds whatever was read, which is nothing if
        // the bundle could not be built.
        Map<String, String> props = new HashMap<String, String>();
        FileInputStream inputStream = null;

        try
        {
            inputStream = new FileInputStream(iniFile);

            // Build a property resource bundle and extract values out using keys.
            PropertyResourceBundle bundle = new PropertyResourceBundle(inputStream);
            // Lines follow properties-file syntax; when a key repeats, the last value wins.
            for (Enumeration<?> e = bundle.getKeys(); (e.hasMoreElements());)
            {
                String curKey = (String) e.nextElement();
                props.put(curKey, bundle.getString(curKey));
            }
        }
        catch (Throwable e)
        {
            // Any Throwable, such as a missing file, is written to the log and, in interactive GUI
            // runs, shown in a dialog.
            exception(e, false);
        }
        finally
        {
            if (inputStream != null)
            {
                try
                {
                    inputStream.close();
                }
                // continue without further initialization of the property file
                catch (IOException e)
                {
                    // A failure while closing is ignored; the values already read are still
                    // returned.
                    inputStream = null;
                }
            }
        }
        return props;
    }

    /**
     * Set fatal error
     * @param flag
     */
    public void setFatalError(boolean flag)
    {
        this.fatalError = flag;
    }

    /**
     * Is fatal error
     * @return
     */
    public final boolean isFatalError()
    {
        return fatalError;
    }

    /**
     * Gets the button factory.
     * @return
     */
    public WIButtonFactory getButtonFactory()
    {
        // When none is set, a default factory is built here; setting null makes the next call
        // build a new one.
        if (buttonFactory == null)
        {
            buttonFactory = new WIButtonFactory(this);
        }
        return buttonFactory;
    }

    /**
     * Sets the button factory.
     * @param buttonFactory
     */
    public void setButtonFactory(WIButtonFactory buttonFactory)
    {
        this.buttonFactory = buttonFactory;
    }

    /**
     * Prevents this object from being serialized.
     */
    private void writeObject(ObjectOutputStream out) throws IOException
    {
        // JFrame is Serializable; these hooks make writing or reading an InstWizard always fail.
        throw new IOException("Object cannot be serialized");
    }

    /**
     * Prevents this object from being deserialized.
     */
    private void readObject(ObjectInputStream in) throws IOException
    {
        throw new IOException("Class cannot be deserialized");
    }

    /**
     * Return the install frame's visibility flag.
     *
     * @return the visibility flag
     */
    public boolean getVisibleFlag()
    {
        return fVisibleFlag ;
    }

    /**
     * Set the install frame's visibility flag.
     *
     * @param flag   true if the frame should be visible, false otherwise.
     */
    public void setVisibleFlag(boolean flag)
    {
        fVisibleFlag = flag ;
    }


    public WIExceptionHandler getExceptionHandler()
    {
        return fExceptionHandler;
    }


    /**
     * Getter for the proxy panel opt out flag.
     * @return true if the proxy panel is to be excluded from the wizard
     * flow; false otherwise.
     */
    public boolean getProxyPanelOptOutFlag()
    {
        return fProxyPanelOptOutFlag;
    }

    /**
     * Setter for the proxy panel opt out flag.
     * @param optOut - true if the proxy panel is to be excluded from the wizard flow; false otherwise.
     */
    public void setProxyPanelOptOutFlag(boolean optOut)
    {
        this.fProxyPanelOptOutFlag = optOut;
    }

    /**
     * These pass straight to the current logger, so a later setLogger redirects them too.
     */
    public void log(Level level, String msg) { logger.log(level, msg); }
    public void logSevere(String msg)  { logger.severe(msg); }
    public void logWarning(String msg) { logger.warning(msg);}
    public void logInfo(String msg)    { logger.info(msg); }
    public void logConfig(String msg)  { logger.config(msg); }
    public void logFine(String msg)    { logger.fine(msg); }
    public void logFiner(String msg)   { logger.finer(msg); }
    public void logFinest(String msg)  { logger.finest(msg); }

    /**
     * Check to see if high contrast is on.
     * @return
     */
    public boolean highContrast() {
        // Only Windows is checked; other platforms always report false.
        boolean isHC = false;
          if (isWindows()) {
              String displayScheme = getDisplayScheme();
              MachineInfo machineInfo = getMachineInfo();
              // Either source is enough: machine info when it is present, or a scheme name
              // containing "High Contrast".
              isHC = ((machineInfo != null && machineInfo.isHighContrast()) || displayScheme.contains("High Contrast")) ? true : false;
          }
          
        return isHC;
    }
    private String getDisplayScheme()
    {
        // Reads the Current value under the user's Control Panel\Appearance key, which holds the
        // scheme name.
        RegKey key = new RegKey(this, "HKEY_CURRENT_USER", "Control Panel\\Appearance", "Current");
        String currentScheme = key.getValue();
        return currentScheme;
    }


    /**
     * getMachineInfo Method.
     * @return MachineInfo.
     */
    public abstract MachineInfo getMachineInfo();

    /**
     * Get the client string.
     *
     * @return
     */
    public String getClientString()
    {
        StringBuilder cs = new StringBuilder();
        // Joins two resource values with a hyphen; for example, "abc" and "R1" give "abc-R1".
        cs.append(res.getString(fClientKey)).append('-').append(res.getString("releasenum.text"));
        return cs.toString();
    }

    /**
     * Set the client key.
     * This will get resource by key value.
     * @param clientKey
     */
    public void setClientKey(String clientKey)
    {
        // Takes a resource key, not the client text; getClientString looks the key up on every
        // call.
        fClientKey = clientKey;
    }

    protected boolean isWindows() {
        return PlatformInfo.isWindows();
    }

    protected boolean isMacintosh() {
        return PlatformInfo.isMacintosh();
    }

    protected boolean isLinux() {
        return PlatformInfo.isLinux();
    }

    /**
     * Looks up the internationalized string for a given key in the wizard's resource bundle.
     *
     * @param key
     *            to the string needed
     * @return the internationalized string.
     */
    public String intlString(String key)
    {
        return res.getString(key);
    }


    public void serviceCallStarted(final ServiceThread serviceThread, final String title, final String msg)
    {
        if (SwingUtilities.isEventDispatchThread())
        {
            // The dialog is built even when the frame is hidden, so serviceCallRunning and
            // serviceCallDone can still find it.
            currentServiceDialog = new ServiceDialog(this, serviceThread, title, msg);
            if (getVisibleFlag())
            {
                currentServiceDialog.setVisible(true);
            }
        }
        else
        {
            // Runs later on the event dispatch thread without blocking. Events posted from one
            // thread run in order, so this runs before a running or done call posted afterwards.
            SwingUtilities.invokeLater(new Runnable()
            {
                public void run()
                {
                    InstWizard.this.serviceCallStarted(serviceThread, title, msg);
                }
            });
        }
    }

    public void serviceCallRunning()
    {
        if (SwingUtilities.isEventDispatchThread())
        {
            // Shows the dialog from the latest serviceCallStarted, if there is one, and only while
            // the visibility flag is on.
            if (currentServiceDialog != null && getVisibleFlag())
            {
                currentServiceDialog.setVisible(true);
            }
        }
        else
        {
            SwingUtilities.invokeLater(new Runnable()
            {
                public void run()
                {
                    InstWizard.this.serviceCallRunning();
                }
            });
        }
    }

    public void serviceCallDone()
    {
        if (SwingUtilities.isEventDispatchThread())
        {
            if (currentServiceDialog != null)
            {
                currentServiceDialog.setVisible(false);
                // The field keeps the disposed dialog until the next serviceCallStarted.
                currentServiceDialog.dispose();
            }
        }
        else
        {
            SwingUtilities.invokeLater(new Runnable()
            {
                public void run()
                {
                   InstWizard.this.serviceCallDone();
                }
            });
        }
    }

    public void error(final String title, final String msg)
    {
        if (SwingUtilities.isEventDispatchThread())
        {
            WIOptionPane.show(this, msg, title, JOptionPane.ERROR_MESSAGE, JOptionPane.DEFAULT_OPTION);
        }
        else
        {
            try
            {
                // Waits until the error dialog call has returned on the event dispatch thread; an
                // interrupt or a failure is dropped.
                SwingUtilities.invokeAndWait(new Runnable()
                {
                    public void run()
                    {
                        InstWizard.this.error(title, msg);
                    }
                });
            }
            catch (Exception e) { }
        }
    }

    public void uncaughtException(final Thread t, final Throwable e)
    {
        if (SwingUtilities.isEventDispatchThread())
        {
            // Handled by the same WIExceptionHandler that the constructor installs as the JVM
            // default.
            fExceptionHandler.uncaughtException(t, e);
        }
        else
        {
            try
            {
                SwingUtilities.invokeAndWait(new Runnable()
                {
                    public void run()
                    {
                        InstWizard.this.uncaughtException(t, e);
                    }
                });
            }
            catch (Exception e1) { /* do nothing */ }
        }
   }
    public MWTransportClientProperties getTransportClientProperties()
    {
        return tcp;
    }
}
