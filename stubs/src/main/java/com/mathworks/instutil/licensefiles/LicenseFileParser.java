// Stand-in for the installer utilities' LicenseFileParser interface.
package com.mathworks.instutil.licensefiles;

import java.io.Reader;
import java.util.Collection;

public interface LicenseFileParser {
    Collection<LicenseInfo> parseLicenseFile(Reader reader);
}
