package com.mathworks.product.dao.config.file;

import com.mathworks.product.dao.config.DaoConfig;

/**
 * A data access configuration that names the installation folder to read.
 */
public class FileDaoConfig implements DaoConfig {

    private final String path;

    public FileDaoConfig(final String path) {
        this.path = path;
    }

    public String getPath() {
        return this.path;
    }
}
