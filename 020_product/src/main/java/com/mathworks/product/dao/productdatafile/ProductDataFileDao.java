/*
 * Lists installed products by reading an InstalledList for the configured root rather than parsing
 * Contents.m text. getInstalledProducts passes the root and a handler to InstalledList.readIn and
 * wraps each MWProduct in an adapter, so callers get the same Product type as from ContentsmDao.
 */
package com.mathworks.product.dao.productdatafile;

import com.mathworks.installer.InstalledList;
import com.mathworks.installer.product.MWProduct;
import com.mathworks.product.AbstractProduct;
import com.mathworks.product.Product;
import com.mathworks.product.dao.ProductDao;
import com.mathworks.product.dao.config.DaoConfig;
import com.mathworks.product.dao.config.file.FileDaoConfig;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.logging.Logger;

final class ProductDataFileDao implements ProductDao {

    private static final Logger log = Logger.getLogger("com.mathworks.product.dao.contentsm.ProductDataFileDao");
    private String matlabRootPath = "";

    public ProductDataFileDao(final DaoConfig config) {
       // As in ContentsmDao, any config type other than FileDaoConfig fails here with a
       // ClassCastException.
       matlabRootPath = ((FileDaoConfig)config).getPath();
    }
    
    public Collection<Product> getInstalledProducts() {
        final InstalledList il = InstalledList.readIn(new ProductDataFileDaoHandler(log), matlabRootPath);
        final Collection<Product> products = new ArrayList<Product>();
        // The product list is cast without a check, so an element of another type would throw
        // ClassCastException in this loop.
        for (final MWProduct p : (List <MWProduct>)il.getProductList()) {
            products.add(new MWProductAdapter(p));
        }
        log.fine("ProductDataFileDao getInstalledProducts returning a collection of size: " + products.size());
        return products;
    }

    /**
     * Each getter forwards to the wrapped MWProduct at call time: the bit number comes from its
     * product number, the name from its legal name and the date from its install date.
     */
    private final class MWProductAdapter extends AbstractProduct {

        private final MWProduct mwproduct;

        public MWProductAdapter(final MWProduct mwproduct) {
            this.mwproduct = mwproduct;
        }

        public Integer getBitNumber() {
            return mwproduct.getProductNumber();
        }

        public String getName() {
            return mwproduct.getLegalName();
        }

        public String getVersion() {
            return mwproduct.getVersionNumber();
        }

        public String getRelease() {
            return mwproduct.getRelease();
        }

        public String getDate() {
            return mwproduct.getInstallDate();
        }

        public String toString() {

            return mwproduct.getLegalName();

        }

}
   
}
