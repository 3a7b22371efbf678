/*
 * Declares what a license-file writer needs from its host: the install root, resource strings,
 * error reporting, machine info and file-permission helpers with setters, network-role checks and
 * a way to show messages.
 */
package com.mathworks.instwiz;

import com.mathworks.instutil.FilePermissionsUtil;
import com.mathworks.instutil.MachineInfo;

public interface LicenseFileWriter
{
    public String getRootDir();

    public WIResourceBundle getResources();

    public void exception(Throwable e, boolean justLog);

    public MachineInfo getMachineInfo();

    public void setMachineInfo(MachineInfo machineInfo);

    public FilePermissionsUtil getFilePermissionsUtility();

    public void setFilePermissionsUtility(FilePermissionsUtil fpu);

    public boolean isNetworkBased();

    public boolean isNetworkClient();

    public boolean isNetworkServer();

    /**
     * The message text comes before the title, the reverse of the order InstWizard.error(title,
     * msg) uses.
     */
    public void sendMessage(String message, String title);
}
