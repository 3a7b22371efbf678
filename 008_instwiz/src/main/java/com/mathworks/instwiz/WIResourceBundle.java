package com.mathworks.instwiz;

import java.util.ArrayList;
import java.util.ResourceBundle;

/**
 * Looks up strings across several resource bundles.
 * The search order is
 *        1: any bundles added through addResource, most recent first
 *        2: the bundles of the default search path, in order.
 */
public class WIResourceBundle
{

    // Step over the search path looking for a resource bundle from left to right.
    private final static String[] PROP_SEARCH_PATH =
    {
        "com.mathworks.instwiz.resources.RES_generated_props",
        "com.mathworks.instwiz.resources.RES_Wizard",
        "com.mathworks.instwiz.resources.RES_Wizard_notranslation"
    };

    // Store the property files found via the path above.
    private ArrayList<ResourceBundle> sResourceArray = new ArrayList<ResourceBundle>(6);
    /**
     * May be null; then missing keys are not reported and only "" is returned.
     */
    private InstWizard app;

    public  WIResourceBundle()
    {
        app = null;

        // Initialize the bundles with the default resources
        initLists();
    }

    public WIResourceBundle(InstWizard app)
    {
        this.app = app;

        // Initialize the bundles with the default resources
        initLists();
    }

    /**
     * Add the named resource to the front of the search list.
     *
     * @param aBundleName The name of the resource bundle to add.
     */
    public WIResourceBundle(String aBundleName, InstWizard app)
    {
        this.app = app;

        // Initialize the bundles with the default resources
        initLists();

        addResource(aBundleName);
    }

    /**
     * Add the named resource to the front of the search list.
     *
     * @param aBundleName The name of the resource bundle to add.
     */
    public void addResource(String aBundleName)
    {
        ResourceBundle bundle;

        try
        {
            bundle = ResourceBundle.getBundle(aBundleName);
        }
        catch (Throwable th)
        { // A missing bundle is simply skipped.
            bundle = null;
        }

        if (bundle != null)
        {
            // Inserted at index 0, so the most recently added bundle wins over earlier ones and
            // over the defaults.
            sResourceArray.add(0, bundle);
        }
    }

    /**
     * Initialize the list of search values.
     */
    private void initLists()
    {
        for (String bundleName : PROP_SEARCH_PATH)
        {
            ResourceBundle bundle;
            try
            {
                // Bundles that cannot be loaded are skipped, so the list may hold fewer than
                // three.
                bundle = ResourceBundle.getBundle(bundleName);
            }
            catch (Throwable th)
            { // A missing bundle is simply skipped.
                bundle = null;
            }

            if (bundle != null)
            {
                sResourceArray.add(bundle);
            }
        }
    }


    /**
     * Run a search down the list of resources and return the first found value.
     *
     * @param pName The name of the property string.
     * @return The found property string, otherwise an empty string (reported to the app if there is one).
     */
    public String getString(String pName)
    {
        String pStr = null;
        int listSize = sResourceArray.size();

        for (int i=0; pStr == null && i < listSize; i++)
        {
            try
            {
                // ResourceBundle.getString throws MissingResourceException for an absent key,
                // which moves the search to the next bundle.
                pStr = sResourceArray.get(i).getString(pName);
            }
            catch (Throwable th)
            { // In this loop, this will be triggered a lot. These should be ignored.
            }
        }

        if (pStr == null) // They all failed
        {
            if(app != null)
            {
                app.exception(new Exception("Resource not found"), true);
            }

            // Callers get "" rather than null; callers that parse numbers from it then throw
            // NumberFormatException.
            pStr = "";
        }

        return pStr;
    }
}
