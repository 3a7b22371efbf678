package com.mathworks.product.dao.productdatafile;

import com.mathworks.installer.InstallerHandler;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Passes the installer's reading problems on to the data access object's log.
 */
final class ProductDataFileDaoHandler implements InstallerHandler {

    private final Logger log;

    ProductDataFileDaoHandler(final Logger log) {
        this.log = log;
    }

    public void error(final String message, final Exception cause) {
        log.log(Level.FINE, message, cause);
    }
}
