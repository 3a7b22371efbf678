// Stand-in for the installer utilities' licence-file parser. A licence file holds SERVER, DAEMON,
// INCREMENT and FEATURE lines ('\' continues a line, '#' starts a comment); each INCREMENT or
// FEATURE line is one licence entry, whose licence number is its SN= value.
package com.mathworks.instutil.licensefiles;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LicenseFileParserImpl implements LicenseFileParser {
    private static final Pattern SERVER_LINE = Pattern.compile("(?im)^\\s*SERVER\\s+\\S+");
    private static final Pattern SERIAL = Pattern.compile("\\bSN=(\\S+)");

    public Collection<LicenseInfo> parseLicenseFile(Reader reader) {
        List<LicenseInfo> infos = new ArrayList<LicenseInfo>();
        try {
            BufferedReader in = new BufferedReader(reader);
            StringBuilder entry = new StringBuilder();
            String line;
            while ((line = in.readLine()) != null) {
                line = line.trim();
                if (line.startsWith("#")) {
                    continue;
                }
                boolean continued = line.endsWith("\\");
                entry.append(continued ? line.substring(0, line.length() - 1) : line).append(' ');
                if (!continued) {
                    addEntry(infos, entry.toString().trim());
                    entry.setLength(0);
                }
            }
            addEntry(infos, entry.toString().trim());
        } catch (IOException e) {
            // what was read so far is returned
        }
        return infos;
    }

    private static void addEntry(List<LicenseInfo> infos, String entry) {
        String upper = entry.toUpperCase();
        if (upper.startsWith("INCREMENT ") || upper.startsWith("FEATURE ")) {
            Matcher m = SERIAL.matcher(entry);
            infos.add(new LicenseInfo(m.find() ? m.group(1) : "0", entry));
        }
    }

    public static boolean containsServerLine(String licenseText) {
        return licenseText != null && SERVER_LINE.matcher(licenseText).find();
    }
}
