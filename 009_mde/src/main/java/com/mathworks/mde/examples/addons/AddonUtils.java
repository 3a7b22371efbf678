package com.mathworks.mde.examples.addons;

import com.mathworks.helpsearch.json.JsonArray;
import com.mathworks.helpsearch.json.JsonObject;
import com.mathworks.mlwidgets.help.HelpPrefs;
import com.mathworks.product.util.ProductIdentifier;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

//
// Contains utility methods to facilitate dealing with addons.
//
public class AddonUtils {
    /**
     * Do not publicly instantiate this class.
     */
    private AddonUtils() {};

    // Structure for installed addons
    // addOnType:   PRODUCT (base products like MATLAB, Simulink, etc)
    //              TOOLBOX (toolboxes)
    // identifier:  Code for identifying the product/toolbox
    // version:     Version of the product/toolbox
    // installedDate:   Installation date of the product/toolbox
    private enum AddonType {TOOLBOX, PRODUCT};

    // Structure for saving information about installed products/toolboxes of a given matlab
    private static final class GalleryInstalledAddOnMetadata {
        /**
         * Holds the enum name, "PRODUCT" or "TOOLBOX".
         */
        private String addOnType;
        private String identifier;
        private String version;
        private String installedDate;

        public GalleryInstalledAddOnMetadata(AddonType type, String identifier, String version, String installedDate) {
            this.addOnType = type.toString();
            this.identifier = identifier;
            this.version = version;
            this.installedDate = installedDate;
        }

        public String getAddOnType() {
            return addOnType;
        }

        public String getIdentifier() {
            return identifier;
        }

        public String getVersion() {
            return version;
        }

        public String getInstalledDate() {
            return installedDate;
        }
    };

    /**
     * Retrieves a list of installed addons (currently, just products)
     * and their requested metadata.
     */
    public static List<GalleryInstalledAddOnMetadata> getInstalledAddons() {
        // Null when the product lookup fails, not an empty list.
        return getInstalledAddonsMock();
    }

    /**
     * Retrieves a list of installed addons (currently, just products)
     * and their requested metadata as a Json string
     */
    public static String getInstalledAddonsJsonArray() {
        // Each add-on becomes an object with addOnType, identifier, version and installedDate; a
        // null version is written as an empty string.
        JsonArray jsonArray = new JsonArray();
        for (GalleryInstalledAddOnMetadata installedAddon: AddonUtils.getInstalledAddons()) {
            JsonObject jsonObject = new JsonObject();
            jsonObject.addStringProperty("addOnType", installedAddon.getAddOnType());
            jsonObject.addStringProperty("identifier", installedAddon.getIdentifier());
            jsonObject.addStringProperty("version", (null != installedAddon.getVersion()) ? installedAddon.getVersion() :"");
            jsonObject.addStringProperty("installedDate", installedAddon.getInstalledDate());
            jsonArray.addEntity(jsonObject);
        }

        return jsonArray.getJsonString();
    }

    /**
     * Lists installed products as PRODUCT entries with empty version and date; any exception
     * during lookup yields null.
     */
    private static List<GalleryInstalledAddOnMetadata> getInstalledAddonsMock() {
        try {
            Collection<ProductIdentifier> installedProducts = HelpPrefs.getInstalledProducts();
            List<GalleryInstalledAddOnMetadata> productsCodes = new ArrayList<GalleryInstalledAddOnMetadata>();

            for (ProductIdentifier productId: installedProducts) {
                // Products with base code "ST" are left out of the list.
                if (!productId.getBaseCode().equals("ST")) {
                    GalleryInstalledAddOnMetadata productInfo = new GalleryInstalledAddOnMetadata(AddonType.PRODUCT, productId.getBaseCode(), "", "");
                    productsCodes.add(productInfo);
                }
            }

            return productsCodes;
        }
        catch (Exception iae) {
            // Could not retrieve the addons list
            return null;
        }
    }
}
