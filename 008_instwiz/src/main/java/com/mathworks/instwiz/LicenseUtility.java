/*
 * Builds license text and writes license files for an installation. installLicense picks the path
 * by mode. On network installs, the server file gets DAEMON and SERVER lines added when they are
 * missing, and the client file is made from the server text's SERVER lines plus USE_SERVER. On
 * standalone installs, the parsed license's kind decides the file location. After a successful
 * write on a named-user network server, an mlm.opt options file is written into the server license
 * directory. File locations come from LicenseLocationFactory using the app's root directory.
 * Failures are reported through app.exception or app.sendMessage and make the methods return
 * false.
 */
package com.mathworks.instwiz;

import com.mathworks.instutil.MachineInfo;
import com.mathworks.instutil.licensefiles.LicenseFileLocation;
import com.mathworks.instutil.licensefiles.LicenseFileParser;
import com.mathworks.instutil.licensefiles.LicenseFileParserImpl;
import com.mathworks.instutil.licensefiles.LicenseInfo;
import com.mathworks.instutil.licensefiles.LicenseLocationFactory;
import com.mathworks.util.PlatformInfo;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.StringReader;
import java.nio.ByteBuffer;
import java.nio.channels.Channels;
import java.nio.channels.WritableByteChannel;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LicenseUtility {
    private LicenseFileWriter app;
    private String license;
    /**
     * Used only to pick the location of a TSUR standalone license. The two-argument constructor
     * sets it to "0".
     */
    private String entitlementID;

    public LicenseUtility(final LicenseFileWriter app, 
            final String license, final String entitlementID) {
        this.app = app;
        this.license = license;
        this.entitlementID = entitlementID;
    }

    public LicenseUtility(final LicenseFileWriter app, 
            final String license) {
        this.app = app;
        this.license = license;
        this.entitlementID = "0";
    }

    /**
     * @return the path
     */
    public String getFlexPath() {
        // Directory of the network server license, which also holds the daemon executable and
        // mlm.opt.
        final LicenseFileLocation loc = LicenseLocationFactory.getNetworkServerLicenseLocation(app.getRootDir());

        return loc.getLicenseLocation();
    }

    /**
     * Create the mlm.opt file.
     * 
     * @return true if created ok
     */
    private boolean createOptsFile() {
        boolean optfileokflag = true;
        // The options-file resource pattern is filled with {0} as the line separator and {1} as
        // this login name.
        final String uname = app.getMachineInfo().getUName();
        final String fileText = app.getResources().getString("optionsFile");

        final MessageFormat form = new MessageFormat(fileText);
        final String eol = System.getProperty("line.separator");
        // getBytes() uses the platform default charset.
        final ByteBuffer buf = ByteBuffer.wrap(form.format(new Object[] {eol, uname}).getBytes());

        final String licFilePath = getOptionsFilePath();
        FileOutputStream fos = null;
        try {
            // Creates or overwrites the file at the path given by getOptionsFilePath.
            fos = new FileOutputStream(licFilePath);
            final WritableByteChannel fc = Channels.newChannel(fos);

            fc.write(buf);
            fc.close();
        } catch (Throwable t) {
            // Any Throwable, including errors such as OutOfMemoryError, is reported as non-fatal
            // and makes the method return false.
            app.exception(t, false);
            optfileokflag = false;
        } finally {	
            // Closes the stream when an exception is thrown before the channel is closed.
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException ioex) {
                    app.exception(ioex, false);
                }
            }	
        }		
        return optfileokflag;		
    }

    /**
     * @return network server license
     */
    public String getServerLicense() {
        // The DAEMON line is prepended first and the SERVER line second, so the result reads
        // SERVER, then DAEMON, then the original text. For example, a license with neither line
        // becomes "SERVER host hostid 27000", a DAEMON MLM line with the daemon path, and then the
        // license.
        String retval = license;

        final String eol = System.getProperty("line.separator");

        String options = "";
        // The options attribute is added only for named-user network licenses, pointing the daemon
        // at the mlm.opt file that installLicense writes.
        if (isNetworkNamedUser()) {
            options = " options=\"" + getOptionsFilePath() + "\"";
        } 
        // A case-sensitive substring check, so any occurrence of "DAEMON MLM" in the text skips
        // adding the line.
        if (!license.contains("DAEMON MLM")) {
            //Add line for mlm daemon
            retval = "DAEMON MLM \"" + getDaemonPath() + "\"" + options +
                eol + retval; 
        }
        // The added SERVER line uses this machine's host name, the HostID chosen by
        // getHostidFromComment, and port 27000.
        if (!LicenseFileParserImpl.containsServerLine(license)) {
            final MachineInfo info = app.getMachineInfo();
            retval = "SERVER " + 
                info.getHostName() + " " +
                getHostidFromComment() +
                " 27000 " +
                eol +
                retval;
        }

        return retval;
    }

    /**
     * @param serverlicense
     * @return client license
     */
    public String getClientLicense(final String serverlicense) {
        // Returns "" if reading fails, because retval is set only inside the try block.
        String retval = "";
        final StringBuffer filtered = new StringBuffer("");
        BufferedReader bufferedRdr = null;
        String line;

        final String eol = System.getProperty("line.separator");
        try {
            bufferedRdr = new BufferedReader(new StringReader(serverlicense));
            while ((line =  bufferedRdr.readLine()) != null) {
                // Keeps only lines that the parser recognizes as SERVER lines, each followed by
                // the system line separator.
                if (LicenseFileParserImpl.containsServerLine(line)) {
                    filtered.append(line);
                    filtered.append(eol);
                }
            }
            // With no SERVER lines, the client file is built from the client_template resource
            // instead. The user is then told the full path of the client license file.
            if (filtered.length() == 0) {
                final WIResourceBundle res = app.getResources();
                //No SERVER lines: use the client template and warn the user
                retval = new MessageFormat(res.getString("client_template")).format(new Object[] {eol});

                final LicenseFileLocation loc = 
                    LicenseLocationFactory.getNetworkClientLicenseLocation(app.getRootDir());
                final String location = loc.getLicenseLocation();
                final String name = loc.getLicenseName();
                final String filename = new File(location, name).getAbsolutePath();

                String title = null;
                String message = null;

                title = res.getString("exception.serverline.title");
                message = new MessageFormat(res.getString("exception.serverline")).format(new Object[] {filename});
                app.sendMessage(title, message);

            } else {
                // With SERVER lines, the client license is those lines followed by USE_SERVER.
                retval = filtered.toString() + 
                    "USE_SERVER" + 
                    eol;
            }
        } catch (IOException ioex) {
            app.exception(ioex, false);
        } finally {
            if (bufferedRdr != null) {
                try {
                    bufferedRdr.close();
                } catch (IOException ioex) {
                    app.exception(ioex, false);
                }
            }
        }			
        return retval;
    }

    /**
     * @return full path to options file as a string
     */
    private String getOptionsFilePath() {
        // The path depends only on getFlexPath(), so createOptsFile and the options attribute in
        // getServerLicense refer to the same file.
        return getFlexPath() + File.separator + "mlm.opt";
    }

    /**
     * @return full path to daemon as a string
     */
    private String getDaemonPath() {
        // The daemon file name depends on the platform: mlm.exe on Windows, lm_matlab elsewhere.
        if (PlatformInfo.isWindows()) {
            return getFlexPath() + File.separator + "mlm.exe";
        } else {
            return getFlexPath() + File.separator + "lm_matlab";
        }
    }

    /**
     * @return true if license file installed OK
     */
    public boolean installLicense() {
        boolean okflag = false;
        final String rootDir = app.getRootDir();
        final String arch = MachineInfo.getArch();
        // Used only for licenses locked to the current user's login name.
        final String binDir = rootDir + File.separator + "bin" + File.separator + arch;

        final String uname = app.getMachineInfo().getUName();

        // Both flags start true, so a network role that is not selected counts as a success in the
        // final AND.
        if (app.isNetworkBased()) {
            boolean serveraddok = true;
            boolean clientaddok = true;
            LicenseFileLocation loc;
            String fileText = license;
            if (app.isNetworkServer()) {
                loc = LicenseLocationFactory.getNetworkServerLicenseLocation(rootDir);
                // When the install is also a server, the client license is derived from the
                // augmented server text. Otherwise it is derived from the raw license.
                fileText = getServerLicense();
                serveraddok = writeLicenseFile(loc, fileText);
            }
            if (app.isNetworkClient()) {
                loc = LicenseLocationFactory.getNetworkClientLicenseLocation(rootDir);
                clientaddok = writeLicenseFile(loc, getClientLicense(fileText));
            }
            okflag = clientaddok && serveraddok;
        } else {
            final WIResourceBundle res = app.getResources();
            final String releasenum = res.getString("releasenum.text");
            final StringReader strRdr = new StringReader(license);
            final LicenseFileParser lfp = new LicenseFileParserImpl();
            // Only the first parsed license entry decides the location. An empty result shows an
            // error message and leaves okflag false.
            final Collection<LicenseInfo> licenseInfos = lfp.parseLicenseFile(strRdr);
            LicenseFileLocation loc;
            if (!licenseInfos.isEmpty()) {
                final LicenseInfo licenseInfo = licenseInfos.iterator().next(); 
                final String licenseNumber = licenseInfo.getLicenseNumber();
                String fileText = license;
                // The order of the checks matters: TSUR comes first, then DC, then locked to this
                // login name, and anything else uses the other-user location.
                if (licenseInfo.isTSURLicense()) {
                    loc = LicenseLocationFactory.getStandaloneTSURLicenseLocation(rootDir, releasenum, entitlementID);
                } else if (licenseInfo.isDCLicense()) {
                    loc = LicenseLocationFactory.getMachineLicenseLocation(rootDir, releasenum, licenseNumber);
                } else if (licenseInfo.isLockedToUserLoginName(uname)) {
                    loc = LicenseLocationFactory.getUserLicenseLocation(binDir, releasenum, licenseNumber);
                } else {
                    loc = LicenseLocationFactory.getOtherUserLicenseLocation(rootDir, releasenum, licenseNumber);
                } 
                okflag = writeLicenseFile(loc, fileText);
            } else {
                final String title = res.getString("error.license.title");
                final String message = res.getString("error.license");
                app.sendMessage(title, message);
            }
        }
        // The options file is written only after the license file was written successfully. Its
        // result replaces okflag.
        if (okflag && app.isNetworkServer() && isNetworkNamedUser()) {
            okflag = createOptsFile();
        }

        return okflag;
    }

    /**
     * @param loc
     * @param fileText
     * @return true if license written ok
     */
    private boolean writeLicenseFile(final LicenseFileLocation loc, final String fileText) {
        boolean writeOKFlag = false;
        final String licenseFileName = loc.getLicenseLocation() + 
            File.separator + loc.getLicenseName();
        final ByteBuffer buf = ByteBuffer.wrap(fileText.getBytes());
        FileOutputStream fos = null;
        try {
            final File licenseFile = new File(licenseFileName);
            final File parentDir = licenseFile.getParentFile();
            // Creates the parent directory when it is missing. If the directory cannot be created,
            // the user is shown its path and the method returns false.
            if (parentDir.isDirectory() || parentDir.mkdirs()) {
                // The existing file is made writable before being truncated and overwritten
                // (append is false).
                app.getFilePermissionsUtility().setFileWriteable(licenseFile, true);
                fos = new FileOutputStream(licenseFile, false);
                final WritableByteChannel fc = Channels.newChannel(fos);
                fc.write(buf);
                fc.close();
                writeOKFlag = true;
            } else {
                final WIResourceBundle res = app.getResources();
                final String title = res.getString("error.license.title");
                final MessageFormat formatter = new MessageFormat(res.getString("error.license.dir"));
                final String message = formatter.format(new Object[] { parentDir.getAbsolutePath() });
                app.sendMessage(title, message);
             }
        } catch (Throwable t) {
            app.exception(t, false);
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException ioex) {
                    app.exception(ioex, false);
                }
            }
        }
        return writeOKFlag;
    }

    private boolean isNetworkNamedUser() {
        // A license is named-user only when the install is network-based and the text contains
        // "USER_BASED" (case-sensitive).
        return app.isNetworkBased() && license.contains("USER_BASED");	
    }

    /**
     * Return the HostID from the license file
     * 
     * @return the HostID comment entry matching this machine's ethernet or IP
     *         address, the only entry if there is just one, otherwise null
     */
    public String getHostidFromComment() {
        // Returns the first HostID comment whose value matches this machine's Ethernet or IP
        // address, ignoring case. Otherwise it returns the only entry when exactly one exists, and
        // null in any other case.
        String hostid = null;
        final List<String> hostids = new ArrayList<String>();
        String hostidValue;
        Matcher m;
        // Collects every whitespace-free token after "HostID: " anywhere in the license text.
        final Pattern p = Pattern.compile("HostID: ([^\\s]+)");
        m = p.matcher(license);
        while (m.find()) {
            hostids.add(m.group(1));
        }

        // We have a list of hostids, now find one that matches our ethernet or IP address
        String macaddress = "";
        String ipaddress = "";

        final MachineInfo info = app.getMachineInfo();
        // Without machine info, both addresses stay empty. The stripped value always has at least
        // one character, so nothing matches and only the single-entry fallback can apply.
        if (info != null) {
            macaddress = info.getEthernetAddress();
            ipaddress = info.getIpAddress();
        }
        for (Iterator<String> iter = hostids.iterator(); iter.hasNext();) {
            final String hostidEntry = iter.next();
            hostidValue = hostidEntry;
            // If the hostid begins with an alphabetic identifier followed by
            // an equal sign, strip it for the comparison.
            m = Pattern.compile("[^=]*=(.+)").matcher(hostidEntry);
            if (m.find()) {
                hostidValue = m.group(1);
            }
            if (hostidValue.equalsIgnoreCase(macaddress) ||
                    hostidValue.equalsIgnoreCase(ipaddress)) {
                // The full entry, including any prefix before '=', is returned rather than the
                // stripped value.
                hostid = hostidEntry;
                break;
            } 
        }
        if (hostid == null && hostids.size() == 1) {
            hostid = hostids.get(0);
        }
        return hostid;

    }	

}
