/*
 * Wraps one registry location (a root, a key path and an optional value name) and reads, writes,
 * creates or deletes it through the wizard's MachineInfo. Each operation fetches MachineInfo again
 * and quietly does nothing when it is null. Failures are caught as Throwable. getValue, setValue
 * and create show a localized error dialog, while delete passes the throwable to the wizard's
 * exception handler instead. getValue never returns null, so valueEquals can compare without a
 * null check.
 */
package com.mathworks.instwiz;

import com.mathworks.instutil.MachineInfo;

import javax.swing.JOptionPane;

public class RegKey {
    private InstWizard app;
    private final WIResourceBundle res;
    private String myRoot = "";
    private String myKey = "";
    private String myName = "";

    /**
     * The resource bundle is taken from app here, so app must be non-null. The three-argument
     * constructor passes an empty value name.
     */
    public RegKey(final InstWizard app, final String root, final String keyname, final String valuename) {
        this.app = app;
        this.res = this.app.getResources();
        this.myRoot = root;
        this.myKey = keyname;
        this.myName = valuename;
    }

    public RegKey(final InstWizard app, final String root, final String keyname) {
        this(app, root, keyname, "");
    }

    /**
     * Returns an empty string, not null, when MachineInfo is absent, the read throws, or the
     * stored value is null. An unreadable value therefore looks the same as an empty one.
     */
    public String getValue() {
        String res = null;

        try {
            final MachineInfo machineInfo = this.app.getMachineInfo();
            if (machineInfo != null) {
                res = machineInfo.getRegKeyValue(this.myRoot, this.myKey, this.myName);
            }
        } catch (final Throwable exc) {
            final String title = this.res.getString("install.regerror.title");
            final String msgfmt = this.res.getString("install.regerror");
            WIOptionPane.show(this.app, msgfmt, title, JOptionPane.ERROR_MESSAGE, JOptionPane.DEFAULT_OPTION);
        }

        if (res == null) {
            res = "";
        }
        return res;
    }

    public void setValue(final String value) {

        try {
            final MachineInfo machineInfo = this.app.getMachineInfo();
            if (machineInfo != null) {
                machineInfo.setRegKeyValue(this.myRoot, this.myKey, this.myName, value);
            }
            // The log line is written even when MachineInfo is null and nothing was stored.
            this.app.logFiner(this.res.getString("install.reg.value") + this.myRoot + '\\' + this.myKey + '\\' + this.myName + ": " + value);
        } catch (final Throwable exc) {
            final String title = this.res.getString("install.regerror.title");
            final String msgfmt = this.res.getString("install.regerror");
            WIOptionPane.show(this.app, msgfmt, title, JOptionPane.ERROR_MESSAGE, JOptionPane.DEFAULT_OPTION);
        }
    }

    public void create() {

        try {
            final MachineInfo machineinfo = this.app.getMachineInfo();
            if (machineinfo != null) {
                machineinfo.createRegKey(this.myRoot, this.myKey);
            }
            this.app.logFiner(this.res.getString("install.reg.create") + this.myRoot + '\\' + this.myKey);
        } catch (final Throwable exc) {
            final String title = this.res.getString("install.regerror.title");
            final String msgfmt = this.res.getString("install.regerror");
            WIOptionPane.show(this.app, msgfmt, title, JOptionPane.ERROR_MESSAGE, JOptionPane.DEFAULT_OPTION);
        }
    }

    public void delete() {

        try {
            final MachineInfo machineinfo = this.app.getMachineInfo();
            if (machineinfo != null) {
                machineinfo.deleteRegKey(this.myRoot, this.myKey);
            }
            this.app.logFiner(this.res.getString("install.reg.delete") + this.myRoot + '\\' + this.myKey);
        } catch (final Throwable exc) {
            this.app.exception(exc, false);
        }
    }

    /**
     * The match ignores case and is made against getValue. A null argument gives false, and a
     * failed read compares as an empty string.
     */
    public boolean valueEquals(final String value) {
        final String regval = this.getValue();
        return regval.equalsIgnoreCase(value);
    }

    /**
     * Joins root and key with a backslash and leaves out the value name. For example, root "R" and
     * key "Soft\App" give "R\Soft\App".
     */
    public String getFullKeyName() {
        return this.myRoot + '\\' + this.myKey;
    }
}
