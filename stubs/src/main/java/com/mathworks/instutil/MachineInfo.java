// Stand-in for the installer utilities' native MachineInfo: reads the machine's identity (user,
// host, network addresses) through java.net instead of the native library, and keeps registry
// values in memory, since this machine has no registry.
package com.mathworks.instutil;

import com.mathworks.mlwebservices.MachineAttributeId;
import com.mathworks.mlwebservices.mwaws.MWAMachineAttribute;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MachineInfo {
    private final Map<String, String> fRegistry = new HashMap<String, String>();

    public MachineInfo(String nativeLibDir) throws JNIException {
    }

    /** The architecture folder name of this platform, e.g. "glnxa64". */
    public static String getArch() {
        String os = System.getProperty("os.name").toLowerCase();
        boolean is64 = System.getProperty("os.arch").contains("64");
        if (os.startsWith("windows")) {
            return is64 ? "win64" : "win32";
        } else if (os.startsWith("mac")) {
            return "maci64";
        }
        return is64 ? "glnxa64" : "glnx86";
    }

    public String getUName() {
        return System.getProperty("user.name");
    }

    public String getHostName() {
        try {
            return InetAddress.getLocalHost().getHostName();
        } catch (UnknownHostException e) {
            return "localhost";
        }
    }

    /** The hardware address of the first network interface that has one, as 12 hex digits. */
    public String getEthernetAddress() {
        List<String> macs = getMacAddresses();
        return macs.isEmpty() ? "" : macs.get(0);
    }

    public String getIpAddress() {
        for (NetworkInterface ni : getInterfaces()) {
            for (InetAddress address : Collections.list(ni.getInetAddresses())) {
                if (address instanceof Inet4Address && !address.isLoopbackAddress()) {
                    return address.getHostAddress();
                }
            }
        }
        return "";
    }

    /** The machine id shown to the user: the host ids the licence would be locked to. */
    public String getLockingString() {
        return String.join(" ", getMacAddresses());
    }

    /** One attribute per hardware address and one for the IP address; none if there is no network card. */
    public MWAMachineAttribute[] getMachineAttributes() {
        List<MWAMachineAttribute> attributes = new ArrayList<MWAMachineAttribute>();
        for (String mac : getMacAddresses()) {
            attributes.add(new MWAMachineAttribute(MachineAttributeId.MAC_ADDRESS.getValue(), mac));
        }
        String ip = getIpAddress();
        if (!attributes.isEmpty() && !ip.isEmpty()) {
            attributes.add(new MWAMachineAttribute(MachineAttributeId.IP_ADDRESS.getValue(), ip));
        }
        return attributes.toArray(new MWAMachineAttribute[0]);
    }

    public boolean isHighContrast() {
        return false;
    }

    public String getRegKeyValue(String root, String key, String name) {
        return fRegistry.get(root + '\\' + key + '\\' + name);
    }

    public void setRegKeyValue(String root, String key, String name, String value) {
        fRegistry.put(root + '\\' + key + '\\' + name, value);
    }

    public void createRegKey(String root, String key) {
    }

    public void deleteRegKey(String root, String key) {
        fRegistry.keySet().removeIf(k -> k.startsWith(root + '\\' + key + '\\'));
    }

    private static List<String> getMacAddresses() {
        List<String> macs = new ArrayList<String>();
        for (NetworkInterface ni : getInterfaces()) {
            try {
                byte[] mac = ni.getHardwareAddress();
                if (mac != null && mac.length == 6) {
                    StringBuilder sb = new StringBuilder();
                    for (byte b : mac) {
                        sb.append(String.format("%02x", b));
                    }
                    if (!"000000000000".equals(sb.toString())) {
                        macs.add(sb.toString());
                    }
                }
            } catch (SocketException e) {
                // an interface that cannot be read is skipped
            }
        }
        return macs;
    }

    private static List<NetworkInterface> getInterfaces() {
        try {
            return Collections.list(NetworkInterface.getNetworkInterfaces());
        } catch (SocketException e) {
            return Collections.emptyList();
        }
    }
}
