package com.mathworks.mde.functionbrowser;

import com.mathworks.mlwidgets.help.HelpInfo;
import com.mathworks.mlwidgets.help.HelpInfoItem;
import com.mathworks.mlwidgets.help.HelpPrefs;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.services.PrefEvent;
import com.mathworks.services.PrefListener;

import java.awt.FlowLayout;
import java.util.ArrayList;
import java.util.List;

import javax.swing.SwingUtilities;

/**
 * The products that the function browser searches, at its bottom: those the help preferences'
 * product filter selects, or all the installed products while the filter is off. It follows the
 * preferences until it is cleaned up.
 */
class ProductScopePanel extends MJPanel
{
    private static final String[] FILTER_PREFS = {"HelpDocCenterFilterEnabled", "HelpInstalledProductFilter"};

    private final MJLabel fScopeLabel = new MJLabel();
    private final PrefListener fPrefListener = new PrefListener() {
        public void prefChanged(PrefEvent event)
        {
            SwingUtilities.invokeLater(ProductScopePanel.this::updateScope);
        }
    };

    ProductScopePanel()
    {
        super(new FlowLayout(FlowLayout.LEFT, 4, 0));
        setName("FunctionBrowser:ProductScopePanel");
        setOpaque(false);
        fScopeLabel.setName("FunctionBrowser:ProductScope");
        add(fScopeLabel);
        updateScope();
        HelpPrefs.addPrefsListeners(fPrefListener, FILTER_PREFS);
    }

    private void updateScope()
    {
        List<String> names = new ArrayList<String>();
        for (HelpInfoItem item : getInstalledProductHelpInfo(true))
        {
            names.add(item.getProductName());
        }
        fScopeLabel.setText(String.join(", ", names));
    }

    void cleanup()
    {
        HelpPrefs.removePrefsListeners(fPrefListener, FILTER_PREFS);
    }

    /**
     * The help of the installed products: all of them, or, with selectedOnly while the product
     * filter is on, those it selects.
     */
    static HelpInfoItem[] getInstalledProductHelpInfo(boolean selectedOnly)
    {
        List<HelpInfoItem> items = new ArrayList<HelpInfoItem>();
        for (HelpInfoItem item : HelpInfo.getInstalledProductHelpInfo())
        {
            if (!selectedOnly || !HelpPrefs.getProductFilterEnabled() || HelpPrefs.isInstalledProductSelected(item.getProductName()))
            {
                items.add(item);
            }
        }
        return items.toArray(new HelpInfoItem[0]);
    }
}
