// Stand-in for the maker's FOP wrapper of the figure printing: makes Apache FOP renderers of XSL-FO to PDF,
// with a configuration file (where there is one; else FOP's defaults), a base folder for relative paths and
// a base folder for fonts.
package com.mathworks.hg.print;

import java.io.File;
import java.io.OutputStream;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.apache.fop.apps.FOPException;
import org.apache.fop.apps.FOUserAgent;
import org.apache.fop.apps.Fop;
import org.apache.fop.apps.FopConfParser;
import org.apache.fop.apps.FopFactory;
import org.apache.fop.apps.FopFactoryBuilder;
import org.apache.fop.apps.MimeConstants;

public class MWFopFactory {
    private Path fBasePath = Paths.get(".").toAbsolutePath();
    private File fConfiguration;
    private Path fFontBasePath;
    private FopFactory fFactory;

    public MWFopFactory() throws Exception {
    }

    public void setBasePath(Path basePath) {
        fBasePath = basePath;
        fFactory = null;
    }

    public void applyConfigurationFile(File configuration) {
        fConfiguration = configuration;
        fFactory = null;
    }

    public void setFontBasePath(Path fontBasePath) {
        fFontBasePath = fontBasePath;
        fFactory = null;
    }

    private FopFactory factory() throws Exception {
        if (fFactory == null) {
            FopFactoryBuilder builder = fConfiguration != null && fConfiguration.isFile()
                    ? new FopConfParser(fConfiguration, fBasePath.toUri()).getFopFactoryBuilder()
                    : new FopFactoryBuilder(fBasePath.toUri());
            fFactory = builder.build();
        }
        return fFactory;
    }

    /** The font folder, where one is set (FOP's configuration names the fonts in it). */
    public Path getFontBasePath() {
        return fFontBasePath;
    }

    public FOUserAgent newFOUserAgent() throws Exception {
        return factory().newFOUserAgent();
    }

    public Fop newFop(FOUserAgent userAgent, OutputStream out) throws FOPException {
        return userAgent.newFop(MimeConstants.MIME_PDF, out);
    }
}
