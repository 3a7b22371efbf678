/*
 * Runs the student activation wizard. It reads command-line options, sets up resources, the
 * logger, the service wrapper and the native helpers, and loads any saved ActivationInfo from
 * activation/activation.xml under the MATLAB root. Then, on the Swing event thread, it either
 * checks an existing activation or opens the first-time activation pages. Static fields hold state
 * that other classes read through the static accessors. Checks read the license expiry through
 * nativefcns and may contact the service in bindAndCheck. Each path ends in done() or by showing
 * wizard pages, after which run calls exit(0), which saves ActivationInfo and can start MATLAB.
 */
package com.mathworks.activation;

import com.mathworks.instutil.FilePermissionsUtil;
import com.mathworks.instutil.JNIException;
import com.mathworks.instutil.MachineInfo;
import com.mathworks.instutil.licensefiles.LicenseFileLocation;
import com.mathworks.instutil.licensefiles.LicenseLocationFactory;
import com.mathworks.instwiz.InstWizard;
import com.mathworks.instwiz.ProcessUtil;
import com.mathworks.instwiz.WIEditorPane;
import com.mathworks.instwiz.WILogger;
import com.mathworks.instwiz.WIOptionPane;
import com.mathworks.instwiz.WIOptionPaneUI;
import com.mathworks.instwiz.WIResourceBundle;
import com.mathworks.instwiz.WIUtilities;
import com.mathworks.mlwebservices.svact.ActivateResponse;
import com.mathworks.mlwebservices.svact.ListElement;
import com.mathworks.util.NativeJavaSwitch;
import com.mathworks.util.PlatformInfo;

import java.awt.Graphics;
import java.beans.XMLDecoder;
import java.beans.XMLEncoder;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.Date;
import java.util.logging.Level;

import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * Singleton wizard; almost all of its state is static, so other classes reach it through static
 * accessors instead of holding the instance.
 */
public final class StudentActivator extends InstWizard {
    /**
     * Starts as a fresh ActivationInfo in run and is replaced by the decoded object when
     * activation.xml yields a non-null one; serialize writes whatever object is here at exit.
     */
    private static ActivationInfo activationInfo;
    /**
     * Defaults to the working directory; -root replaces it, and run later appends a trailing
     * separator so code can concatenate names such as "activation" directly.
     */
    private static String matlabRoot = System.getProperty("user.dir");
    /**
     * Set in run when the stored info records a temporary or permanent license, or the license
     * reports perpetual days; it selects checkActivation over initialActivation.
     */
    private static boolean JUST_CHECK = false;
    private static final String VERSION = "1.0";
    private static boolean cancelEnabled = true;
    /**
     * Read only in exit, and only acted on when the exit code is 0.
     */
    private static boolean startMatlab = false;
    private static StudentActivationServiceWrapper svawsWrapper;
    /**
     * Sentinel values compared against the result of getDaysLeft; any other value is treated as a
     * count of days remaining.
     */
    static final int LICENSE_PERPETUAL = 3650000;
    static final int LICENSE_EXPIRED = -10;
    static final int LICENSE_NONE = -1;

    private static final String resourcePath = "com.mathworks.activation.resources.RES_Activator";

    //Flag that indicates whether Activation application started from MATLAB
    private static boolean fromMATLAB = false;

    /**
     * Set by the -noMatlab option and exposed only through getNoMatlabFlag.
     */
    private static boolean NOMATLABFLAG = false;

    /**
     * 1000 * 60 * 60 * 24 = 86,400,000 milliseconds; the product is computed in int, which it
     * fits, then widened to long.
     */
    static final long TWENTYFOURHR = 1000 * 60 * 60 * 24;

    // Set by the forcecheck arg
    private static boolean forcecheck = false;

    /**
     * Stays null if the native constructors in run throw JNIException; getHostId and
     * getMachineInfo depend on it.
     */
    private MachineInfo machineInfo;
    /**
     * Also null until run sets it up; exit uses a non-null value as the sign that setup finished
     * and saving is allowed.
     */
    private FilePermissionsUtil permissionsUtil;

    /**
     * Holder idiom: the instance is built the first time getInstance touches LazyHolder, and JVM
     * class initialization builds it once.
     */
    private static class LazyHolder {
        static final StudentActivator instance = new StudentActivator();
    }
    public static synchronized StudentActivator getInstance() {
        return LazyHolder.instance;
    }

    /**
     * Private so getInstance is the only way to obtain the wizard; the resource base name is
     * handed to InstWizard.
     */
    private StudentActivator() {
        super(resourcePath);
    }

    /**
     * Steps run in a fixed order: resources and logger, options, native helpers, GUI, native
     * library load, saved state, then the check or activation flow, and finally exit(0).
     */
    void run(String[] args) {
        NativeJavaSwitch.setLoadingEnabled(false);

        //Resources
        WIResourceBundle resources = new WIResourceBundle(resourcePath, StudentActivator.this);
        resources.addResource(resourcePath + "_notranslation");
        setResources(resources);
        setUpIcon();
        setButtonFactory(new ActivatorButtonFactory(this));

        WILogger logger = new WILogger("com.mathworks.activation.StudentActivator", "TMW_svact.log");
        setLogger(logger);
        svawsWrapper = new StudentActivationServiceWrapper(this);
        activationInfo = new ActivationInfo(this);

        // get commandline args
        for (int i = 0; i < args.length; i++) {
            if (args[i] == null) {
                break;
            }
            else if (args[i].equalsIgnoreCase("-log")) {
                // A missing value raises ArrayIndexOutOfBoundsException; the error is shown and
                // exit(1) ends the run, and a non-zero code skips saving.
                try {
                    logger.setLogPath(args[++i]);
                } catch (ArrayIndexOutOfBoundsException aioobe) {
                    WIOptionPane.show(this,
                                      resources.getString("error.args.log"),
                                      resources.getString("error.args.title"),
                                      JOptionPane.ERROR_MESSAGE,
                                      -1);
                    exit(1);
                    return;
                }
            }
            else if (args[i].equalsIgnoreCase("-root")) {
                try {
                    String candidate = args[++i];
                    // The value is accepted only if it names an existing directory; for example
                    // "-root /opt/m" sets matlabRoot only when /opt/m is a directory.
                    if (new File(candidate).isDirectory()) {
                        matlabRoot = args[i];
                    }
                    else {
                        WIOptionPane.show(this,
                                          new MessageFormat(resources.getString("error.args.root1"))
                                              .format(new Object [] {candidate}),
                                          resources.getString("error.args.title"),
                                          JOptionPane.ERROR_MESSAGE,
                                          -1);
                        exit(1);
                        return;
                    }
                } catch (ArrayIndexOutOfBoundsException aioobe) {
                    WIOptionPane.show(this,
                                      resources.getString("error.args.root2"),
                                      resources.getString("error.args.title"),
                                      JOptionPane.ERROR_MESSAGE,
                                      -1);
                    exit(1);
                    return;
                }
            }
            else if (args[i].equalsIgnoreCase("-service")) {
                try {
                    StudentActivationServiceWrapper.setServiceLocation(args[++i]);
                } catch (ArrayIndexOutOfBoundsException aioobe) {
                    WIOptionPane.show(this,
                                      resources.getString("error.args.service"),
                                      resources.getString("error.args.title"),
                                      JOptionPane.ERROR_MESSAGE,
                                      -1);
                    exit(1);
                    return;
                }
            }
            else if (args[i].equalsIgnoreCase("-fromMatlab")) { //set the flag
                setFromMatlab(true);
            } else if (args[i].equalsIgnoreCase("forcecheck")) {
                setForceCheck(true);
            } else if (args[i].equalsIgnoreCase("-noMatlab")) {
                setNoMatlabFlag(true);
            } else if (args[i].equalsIgnoreCase("-version")) {
                WIOptionPane.show(this,
                                  new MessageFormat(resources.getString("version.message"))
                                      .format(new Object [] {VERSION}),
                                  resources.getString("version.title"),
                                  JOptionPane.PLAIN_MESSAGE,
                                  -1);
                exit(0);
                return;
            } else if (args[i].equalsIgnoreCase("-timeout")) {
                // Integer.parseInt is not guarded here, so a missing or non-numeric value throws
                // out of run instead of showing a dialog as -log, -root and -service do.
                StudentActivationServiceWrapper.setTimeout(Integer.parseInt(args[++i]));
            } else if (args[i].equalsIgnoreCase("-help") || args[i].equalsIgnoreCase("-h")) {
                WIOptionPane.show(this,
                                  resources.getString("help.text"),
                                  resources.getString("help.title"),
                                  JOptionPane.INFORMATION_MESSAGE,
                                  -1);
                exit(0);
                return;
            } else if ("-debug".equalsIgnoreCase(args[i])) {
                // This option and the proxy options below consume the next argument with no
                // handling for a missing value.
                getLogger().setLevel(args[++i]);
            } else if ("-proxyHost".equalsIgnoreCase(args[i])) {
                getTransportClientProperties().setProxyHost(args[++i]);
            } else if ("-proxyPort".equalsIgnoreCase(args[i])) {
                getTransportClientProperties().setProxyPort(args[++i]);
            } else if ("-proxyUser".equalsIgnoreCase(args[i])) {
                getTransportClientProperties().setProxyUser(args[++i]);
            } else if ("-proxyPassword".equalsIgnoreCase(args[i])) {
                getTransportClientProperties().setProxyPassword(args[++i]);
            }

            else { //invalid option: don't exit just notify the user
                // Unrecognized options only produce a dialog; parsing then continues with the next
                // argument.
                WIOptionPane.show(this,
                                  new MessageFormat(resources.getString("invalid.option"))
                                      .format(new Object [] {args[i]}),
                                  resources.getString("invalidopt.title"),
                                  JOptionPane.ERROR_MESSAGE,
                                  -1);
            }
        }

        //Set up native machine and permission helpers
        final String lastRunPath = matlabRoot + File.separator + "bin" + File.separator + MachineInfo.getArch();

        // lastRunPath is matlabRoot/bin/<arch>, built with an explicit separator because
        // matlabRoot has not been normalized yet.
        try {
            machineInfo = new MachineInfo(lastRunPath);
            permissionsUtil = new FilePermissionsUtil(lastRunPath);
        } catch (JNIException ex) {
            // On failure machineInfo and permissionsUtil keep whatever values they had; they are
            // null on a first run.
            exception(ex, true);
        }

        setupGUI();
        logger.start(resources.getString("log.start"));

        String logArgs = resources.getString("log.args");
        // Builds one log line from all arguments; the argument after -proxyPassword is masked, so
        // "-proxyPassword x" is logged as "-proxyPassword ****".
        for (int j = 0; j < args.length; j++) {
            String s = args[j];
            // keep the proxy password out of the log
            if (j > 0 && "-proxyPassword".equalsIgnoreCase(args[j - 1])) s = "****";
            logArgs = logArgs.concat(' ' + s);
        }
        logger.log(Level.FINE, logArgs);

        // From here on matlabRoot always ends with a separator, e.g. "/opt/m" becomes "/opt/m/".
        if (!matlabRoot.endsWith(File.separator)) matlabRoot += File.separator;

        try {
            // getDaysLeft calls nativefcns, so a load failure ends the run with exit(1) before any
            // check is made.
            nativefcns.load();
        } catch (Throwable ex) {
            exception(ex, false);
            exit(1);
            return;
        }
        // This variable is used in the finally block to close streams
        BufferedInputStream fileStream = null;
        //Deserialize local license information
        try {
            FileInputStream activationXMLFile =
                     new FileInputStream(matlabRoot + "activation" + File.separator + "activation.xml");
            fileStream = new BufferedInputStream(activationXMLFile);
            XMLDecoder decoder = new XMLDecoder(fileStream);
            // Any exception, including a missing file or an object of another type, is swallowed,
            // and the default ActivationInfo created earlier stays in use.
            ActivationInfo info = (ActivationInfo)decoder.readObject();
            if (info != null) {
                activationInfo = info;
            }
            decoder.close();
        } catch (Exception e) {
            //no file exists so do nothing
        } finally {
            if (fileStream != null) {
                try {
                    fileStream.close();
                } catch (IOException ignored) {}
            }
        }

        // Stored license flags decide first; getDaysLeft is consulted only when neither flag is
        // set.
        if (activationInfo.getTempLicense() || activationInfo.getPermanantLicense()) JUST_CHECK = true;
        if (!JUST_CHECK && getDaysLeft() == LICENSE_PERPETUAL) JUST_CHECK = true;

        addWindowListener(new ActivatorCancelAction(this));

        try {
            // the pages and messages are made on the event thread, as Swing needs
            SwingUtilities.invokeAndWait(new Runnable() {
                public void run() {
                    if (JUST_CHECK) checkActivation();
                    else initialActivation();
                }
            });
        } catch (Throwable x) {
            // On failure run returns without calling exit, so nothing is saved on this path.
            exception(x, false);
            return;
        }

        waitUntilDone();
        // Exit code 0 lets exit save activationInfo and start MATLAB when requested.
        exit(0);
    }

    /**
     * Contacts the service and reports the email-proof status. Every branch either calls done() or
     * switches to the StartFromMatlabPanel page and shows the GUI, so the caller needs no further
     * step.
     */
    private void bindAndCheck(WIResourceBundle resources, String title) {
        //Bind to server
        if (svawsWrapper.bind()) {
            // Recording network access makes getFaqLocation return the online FAQ location instead
            // of the local file.
            StudentActivationServiceWrapper.setNetworkAccess(true);
            ActivateResponse response = svawsWrapper.getLicense();
            long now = (new Date()).getTime();
            Date nextDate = new Date(now + TWENTYFOURHR);
            // Once the service is bound, the next check is scheduled 24 hours ahead whatever the
            // response is; checkActivation compares against this date.
            activationInfo.setNextTimeChecked(nextDate);
            // The status is derived from the email address status even when the request failed,
            // because the failure branch also tests it.
            ActivationStatus status = ActivationStatus.getActivationStatus(response.getEmailAddressStatus());
            if (response.isSuccess()) {
                if (status.proofAuthenticated()) {
                    WIOptionPane.show(this,
                                      resources.getString("check.yes"),
                                      title,
                                      JOptionPane.INFORMATION_MESSAGE,
                                      -1);
                    done();
                } else if (status.proofPending()) {
                    WIOptionPane.show(this,
                                      new MessageFormat(resources.getString("check2.no")).format(new Object[] {getDaysExpiredMsg()}),
                                      title,
                                      JOptionPane.INFORMATION_MESSAGE,
                                      -1);
                    done();
                } else if (status.proofDenied()) {
                    WIOptionPane.show(this,
                                      resources.getString("check.webdenied"),
                                      title,
                                      JOptionPane.ERROR_MESSAGE,
                                      -1);
                    done();
                } else if (status.proofNotReceived() || status.proofCannotBeAuthenticated()) {
                    if (status.proofCannotBeAuthenticated()) {
                        showErrors(response.getErrors());
                    }
                    ((StartFromMatlabPanel)StartFromMatlabPanel.getInstance()).flipForwardTo(null);
                    showGUI();
                } else {
                    done();
                }
            } else { //unsuccessful service request
                // A failed request always shows the service errors; only the cannot-authenticate
                // status reopens the pages.
                showErrors(response.getErrors());
                if (status.proofCannotBeAuthenticated()) {
                    ((StartFromMatlabPanel)StartFromMatlabPanel.getInstance()).flipForwardTo(null);
                    showGUI();
                } else {
                    done();
                }
            }
        } else {
            // Binding failed, so the user is told and the run finishes without changing the next
            // check date.
            WIOptionPane.show(this,
                              resources.getString("matlab.failed"),
                              resources.getString("matlab.failed.title"),
                              JOptionPane.ERROR_MESSAGE,
                              -1);
            done();
        }
        return;
    }

    /**
     * Formats the expiry text from getDaysLeft: EXPIRED gives the expired text, NONE and PERPETUAL
     * both give the "expire in" text with "0", and 12 gives it with "12".
     */
    String getDaysExpiredMsg() {
        String msg;
        WIResourceBundle resources = getResources();
        int daysLeft = getDaysLeft();
        if (daysLeft == LICENSE_EXPIRED) {
            msg = resources.getString("expired.text");
        } else if (daysLeft == LICENSE_NONE || daysLeft == LICENSE_PERPETUAL ) {
            msg = new MessageFormat(resources.getString("expire.in"))
                .format(new Object [] {"0"});
        } else {
            msg = new MessageFormat(resources.getString("expire.in"))
                .format(new Object [] {Integer.toString(daysLeft)});
        }
        return msg;
    }

    /**
     * Decides whether a check is needed and how to ask. From MATLAB without forcecheck, a
     * perpetual license, or a non-expired one whose next check date is still ahead, ends quietly.
     * Otherwise a perpetual license only gets a confirmation, and any other state goes on to the
     * prompt or the service.
     */
    private void checkActivation() {
        int daysLeft = getDaysLeft();
        String msg;
        WIResourceBundle resources = getResources();
        String title = resources.getString("check.title");

        if (getFromMatlab()) {
            if (!getForceCheck()) {
                if (daysLeft == LICENSE_PERPETUAL) {
                    done();
                    return;
                }
                else if (daysLeft != LICENSE_EXPIRED) { //Expired definitely needs to be checked
                    Date nextDate = activationInfo.getNextTimeChecked();
                    // For example, if the last check set the next date 24 hours ahead and MATLAB
                    // starts the tool 3 hours later, the run ends with no dialog.
                    if ((new Date()).getTime() < nextDate.getTime()) {
                        done();
                        return;
                    }
                }
            } else {    // simple messagebox for permanently activated from MATLAB
                if (daysLeft == LICENSE_PERPETUAL) {
                    WIOptionPane.show(this,
                                      resources.getString("check.yes"),
                                      title,
                                      JOptionPane.INFORMATION_MESSAGE,
                                      -1);
                    done();
                    return;
                }
            }
        }
        else if (daysLeft == LICENSE_PERPETUAL) {
            // When run outside MATLAB a perpetual license always gets the confirmation dialog,
            // whatever the forcecheck setting.
            WIOptionPane.show(this,
                              resources.getString("check.yes"),
                              title,
                              JOptionPane.INFORMATION_MESSAGE,
                              -1);
            done();
            return;
        }

        //Compose message in local language
        if (daysLeft == LICENSE_NONE) {
            msg = resources.getString("check.none");
        } else if (daysLeft == LICENSE_EXPIRED) {
            msg = resources.getString("check.expired");
        } else {
            msg = new MessageFormat(resources.getString("check.text")).format(new Object [] {Integer.toString(daysLeft)});
        }
        // Add a checkbox to the dialog.
        if (!activationInfo.getAlwaysConnect() && !getForceCheck()) {
            JFrame f = new JFrame();
            // An off-screen frame of size 0 parents the dialog so the dialog carries the wizard
            // title and icon.
            f.setBounds(-1000, -1000, 0, 0);
            f.setTitle(title);
            f.setIconImage(getIconImage());
            // The background is painted through WIUtilities, taking high contrast into account,
            // before the default option pane painting.
            JOptionPane updateDlg = new JOptionPane() {
                protected void paintComponent(Graphics g) {
                    WIUtilities.paintComponent(g, this, highContrast());
                    super.paintComponent(g);
                }
            };
            // Checked by default; its final state is stored as alwaysConnect, so a later run with
            // it checked connects without asking.
            JCheckBox checkbox = new JCheckBox(resources.getString("connect.checkbox"), true);
            WIEditorPane wiep = new WIEditorPane(this, msg);
            Object[] array = {wiep, checkbox};
            updateDlg.setUI(new WIOptionPaneUI());
            updateDlg.setOpaque(false);
            updateDlg.setMessage(array);
            updateDlg.setMessageType(JOptionPane.QUESTION_MESSAGE);
            updateDlg.setOptionType(JOptionPane.YES_NO_OPTION);
            JDialog dialog = updateDlg.createDialog(f, title);
            dialog.setResizable(true);
            dialog.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
            dialog.pack();
            dialog.setLocationRelativeTo(null);
            f.setVisible(true);
            // Dialogs from JOptionPane.createDialog are modal, so this call returns only after the
            // user answers, and the frame can then be disposed.
            dialog.setVisible(true);
            f.dispose();

            if (checkbox.isSelected()) activationInfo.setAlwaysConnect(true);
            else activationInfo.setAlwaysConnect(false);
            // Yes contacts the service now with the same resources and title.
            if ((Integer)updateDlg.getValue() == JOptionPane.YES_OPTION) {
                bindAndCheck(resources, title);
            } else {
                // Declining postpones the next check by 24 hours; from MATLAB the ProofLaterPanel
                // page is shown instead of finishing.
                long now = (new Date()).getTime();
                Date nextDate = new Date(now + TWENTYFOURHR);
                activationInfo.setNextTimeChecked(nextDate);
                if (getFromMatlab()) {
                    ((ProofLaterPanel)ProofLaterPanel.getInstance()).flipForwardTo(null);
                    showGUI();
                } else {
                    done();
                }
            }
        } else { //connect automatically
            bindAndCheck(resources, title);
        }
    }

    /**
     * First-time path: starts the wizard at the InformationPanel page.
     */
    void initialActivation() {
        ((ActivatorPanel)InformationPanel.getInstance()).flipForwardTo(null);
        showGUI();
    }

    /**
     * Reads expiry days from license.dat in the student license location for this release. If that
     * result is not PERPETUAL, the demo.lic result replaces it, so a non-perpetual license.dat
     * value is never returned.
     */
    static int getDaysLeft() {
        StudentActivator sa = StudentActivator.getInstance();
        WIResourceBundle resources = sa.getResources();
        LicenseFileLocation licenseFile = LicenseLocationFactory.getMachineLicenseLocation(matlabRoot,
                resources.getString("releasenum.text"), "student");
        int daysLeft = nativefcns.GetExpireDays(licenseFile.getLicenseLocation() + File.separator + "license.dat");

        if (daysLeft != LICENSE_PERPETUAL) {
            daysLeft = nativefcns.GetExpireDays(licenseFile.getLicenseLocation() + File.separator + "demo.lic");
        }
        return daysLeft;
    }

    /**
     * Writes each line followed by the platform line separator, either appending to or replacing
     * subpath under the student license location. Failures are reported in a dialog rather than
     * thrown, so callers get no result.
     */
    void writeLicenseFile(String[] licenseinfo, String subpath, boolean append) {
        WIResourceBundle resources = getResources();
        String releaseNum = resources.getString("releasenum.text");
        LicenseFileLocation licenseFile = LicenseLocationFactory.getMachineLicenseLocation(matlabRoot, releaseNum, "student");
        String licensePath = licenseFile.getLicenseLocation(); //root
        File mlicfile = new File(licensePath, subpath);
        File parentdir = mlicfile.getParentFile();
        // Parent directories are created first so the writability check on parentdir applies to a
        // directory that exists.
        parentdir.mkdirs();

        // Writing is allowed when the file exists and is writable, or when it does not exist yet
        // and its directory is writable.
        boolean rightToWrite = (mlicfile.isFile() && mlicfile.canWrite()) || (!mlicfile.isFile() && parentdir.canWrite());
        if (rightToWrite) {
            FileWriter fw = null;
            try {
                String crlf = System.getProperty("line.separator");
                fw = new FileWriter(mlicfile, append);
                for (String line : licenseinfo) {
                    fw.write(line + crlf);
                }
                fw.close();
            } catch (IOException ioe) {
                WIOptionPane.show(this,
                                  new MessageFormat(resources.getString("error.save"))
                                      .format(new Object [] {licensePath}),
                                  resources.getString("error.title"),
                                  JOptionPane.ERROR_MESSAGE,
                                  -1);
            } finally {
                if (fw != null) {
                    try {
                        fw.close();
                    } catch (IOException ioe) {
                        exception(ioe, false);
                    }
                }
            }
        } else {
            WIOptionPane.show(this,
                              new MessageFormat(resources.getString("error.perm"))
                                  .format(new Object [] {licensePath}),
                              resources.getString("error.title"),
                              JOptionPane.ERROR_MESSAGE,
                              -1);
        }
    }

    final void exit(int code) {
        // The service wrapper is shut down first, whatever the exit code.
        StudentActivationServiceWrapper.exit();
        // The activation information is saved only once the options are read and the helpers set up
        // (not after -help or -version, which would write an empty one).
        if (code == 0 && permissionsUtil != null) {
            serialize(); //serialize activation information
            // MATLAB is launched only after activationInfo has been saved.
            if (startMatlab) (new ProcessUtil()).startMatlab(matlabRoot, this);
        }
        disposeAndCloseLog(code);
        // System.exit is forced only on Macintosh; on other platforms the method returns after
        // disposeAndCloseLog.
        if (PlatformInfo.isMacintosh()) System.exit(code);
    }

    static void setStartMatlab(boolean b) {
        startMatlab = b;
    }

    /**
     * Wraps the native call so a JNIException becomes a reported error instead of propagating;
     * permissionsUtil must already be set.
     */
    void setFileWriteable(final File file, final boolean writeable) {
        try {
            permissionsUtil.setFileWriteable(file, writeable);
        } catch (JNIException e) {
            exception(e, false);
        }
    }

    /**
     * Saves activationInfo as XML and returns the written file, or null when permission is lacking
     * or encoding fails.
     */
    File serialize() {
        String fileName = new File(matlabRoot, "activation" + File.separator + "activation.xml").getPath();
        File activationFile = new File(fileName);
        File parentdir = activationFile.getParentFile();
        parentdir.mkdirs();

        //make sure an existing file can be rewritten
        if (activationFile.isFile()) setFileWriteable(activationFile, true);

        File savedFile = null;
        // Uses the same rule as writeLicenseFile: an existing writable file, or a new file in a
        // writable directory.
        boolean rightToWrite = (activationFile.isFile() && activationFile.canWrite()) || (!activationFile.isFile() && parentdir.canWrite());
        if (rightToWrite) {
            FileOutputStream fos = null;
            BufferedOutputStream out = null;
            try {
                fos = new FileOutputStream(activationFile);
                out = new BufferedOutputStream(fos);
                XMLEncoder encoder = new XMLEncoder(out);
                encoder.writeObject(activationInfo);
                encoder.close();
                savedFile = activationFile;
            } catch (Throwable x) {
                WIResourceBundle resources = getResources();
                WIOptionPane.show(this,
                                  new MessageFormat(resources.getString("error.save"))
                                      .format(new Object [] {fileName}),
                                  resources.getString("error.title"),
                                  JOptionPane.ERROR_MESSAGE,
                                  -1);
            } finally {
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (IOException e) {
                        exception(e, false);
                    }
                }
                if (out != null) {
                    try {
                        out.close();
                    } catch (IOException ioe) {
                        exception(ioe, false);
                    }
                }
            }
        } else {
            WIResourceBundle resources = getResources();
            WIOptionPane.show(this,
                              new MessageFormat(resources.getString("error.perm"))
                                  .format(new Object [] {fileName}),
                              resources.getString("error.title"),
                              JOptionPane.ERROR_MESSAGE,
                              -1);
        }
        return savedFile;
    }

    /**
     * Stored statically so any class can change the flag without holding the wizard.
     */
    static void setCancelEnabled(boolean b) {
        cancelEnabled = b;
    }

    static boolean isCancelEnabled() {
        return cancelEnabled;
    }

    /**
     * Returns null before run creates the ActivationInfo.
     */
    static ActivationInfo getActivationInfo() {
        return activationInfo;
    }

    /**
     * Meaningful only after run has evaluated the stored license state.
     */
    static boolean justCheckingActivation() {
        return JUST_CHECK;
    }

    static String getMatlabRoot() {
        return matlabRoot;
    }

    static String getVersion() {
        return VERSION;
    }

    /**
     * Returns the release text without a leading "R"; text that does not start with R is returned
     * unchanged.
     */
    static String getRelease() {
        WIResourceBundle resources = StudentActivator.getInstance().getResources();
        StringBuilder relNum = new StringBuilder(resources.getString("releasenum.text"));
        if (relNum.charAt(0) == 'R') relNum.deleteCharAt(0);
        return relNum.toString();
    }

    /**
     * Shows one dialog per service error with its code and description; a null or empty array
     * shows nothing.
     */
    void showErrors(ListElement [] errors) {
        WIResourceBundle resources = getResources();
        String title = resources.getString("error.service.title");
        if (errors != null && errors.length > 0) {
            for (ListElement error : errors) {
                String msg = error.getDescription();
                String code = error.getCode();
                WIOptionPane.show(this,
                                  new MessageFormat(resources.getString("error.service"))
                                      .format(new Object [] {code, msg}),
                                  title,
                                  JOptionPane.ERROR_MESSAGE,
                                  -1);
            }
        }
    }

    /**
     * Returns the first space-separated token of the locking string, so "A B" gives "A";
     * machineInfo must have been created in run.
     */
    String getHostId() {
        return machineInfo.getLockingString().split(" ")[0];
    }

    /**
     * With network access recorded by bindAndCheck this is the online FAQ location; otherwise it
     * is a path under matlabRoot.
     */
    static String getFaqLocation() {
        String str;
        WIResourceBundle resources = StudentActivator.getInstance().getResources();
        if (StudentActivationServiceWrapper.hasNetworkAccess()) {
            str = resources.getString("urlFAQ.location");
        } else {
            String localFAQ = resources.getString("localFAQ.location");
            str = StudentActivator.getMatlabRoot() + File.separator + localFAQ;
        }
        return str;
    }

    /**
     * Null until run creates the wrapper.
     */
    static StudentActivationServiceWrapper getServiceWrapper() {
        return svawsWrapper;
    }

    /**
     * Provides caller with indication of whether Activation was started from MATLAB
     */
    static boolean getFromMatlab() {
        return fromMATLAB;
    }

    /**
     * Sets Flag indicating if Activation has been started from MATLAB to the specified value
     */
    static void setFromMatlab(boolean value) {
        fromMATLAB = value;
    }

    static boolean getNoMatlabFlag() {
        return NOMATLABFLAG;
    }

    static void setNoMatlabFlag(boolean value) {
        NOMATLABFLAG = value;
    }


    /**
     * True only when the forcecheck argument was given; it makes checkActivation skip the quiet
     * exit and the prompt.
     */
    static boolean getForceCheck() { return forcecheck; }

    static void setForceCheck(boolean b) { forcecheck = b; }

    /**
     * Null when the native constructor failed or run has not reached setup.
     */
    public MachineInfo getMachineInfo() { return machineInfo; }
}
