/*
 * Builds the documentation-products preferences panel, with a product table in the center and a
 * bottom row holding a "show not installed" checkbox plus Select All and Clear All buttons.
 * Clicking the checkbox does not change the table itself; it reports the new state to the shared
 * DocCenterSettingChangedEventDispatcher, which calls back into the listener registered here, and
 * that listener sets the checkbox and rebuilds the table. A TableModelHandler attached to
 * whichever table is current keeps the two buttons enabled only while they would change something.
 * The dispatcher keeps this panel registered until removeListeners is called.
 */
package com.mathworks.mde.help;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.mathworks.help.helpui.DocLocation;
import com.mathworks.mlwidgets.help.DocCenterLocalizationPrefs;
import com.mathworks.mlwidgets.help.HelpPrefs;
import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJCheckBox;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.product.util.ProductIdentifier;
import com.mathworks.widgets.ComponentBuilder;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.SwingUtilities;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

/**
 * Preferences panel listing the documentation products, with controls to
 * select or clear all of them and to show products that are not installed.
 */
class DocCenterProductsPanel implements ComponentBuilder
{
    /**
     * A ProductsPanel, whose preferred size reads fProductTablePanel, fSelectPanel and
     * fNumTableRows.
     */
    private final ProductsPanel fPanel;
    private final MJPanel fSelectPanel;
    private final MJButton fSelectAllButton;
    private final MJButton fClearAllButton;
    private final MJCheckBox fShowUninstalledCheckBox;
    /**
     * This listener and fProductTablePanel are replaced together on every reload, and the listener
     * is moved from the old table to the new one.
     */
    private TableModelListener fTableModelListener;
    private ProductTablePanel fProductTablePanel;
    /**
     * Row count used only in the preferred-height estimate.
     */
    private int fNumTableRows;
    
    // This panel's DocCenterSettingListener
    private final DocCenterSettingListener fDocCenterSettingListener;
    
    DocCenterProductsPanel()
    {
        // Defaults to a height estimate of ten table rows.
        this(10);
    }

    DocCenterProductsPanel(int numTableRows)
    {
        fNumTableRows = numTableRows;
        
        fPanel = new ProductsPanel();
        
        // Stores this builder on the Swing component under that key, so code holding only the
        // component can reach it.
        fPanel.putClientProperty("mwjavaguitest.instance", this);
        fPanel.setName("DocCenterProductsPanel");
        fPanel.setLayout(new BorderLayout());
        fPanel.setBorder(BorderFactory.createTitledBorder(HelpUtils.getLocalizedString("prefs.doc_products.title")));
        fPanel.getAccessibleContext().setAccessibleName(HelpUtils.getLocalizedString("prefs.doc_products.title"));

        // Product table panel
        final boolean showUninstalledProducts = shouldShowUninstalledProducts();
        // The table is built before the checkbox and buttons because the buttons' initial enabled
        // state is read from it.
        fTableModelListener = createTableModelListener();
        fProductTablePanel = createProductTablePanel(showUninstalledProducts, fTableModelListener);
        fPanel.add(fProductTablePanel.getComponent(), BorderLayout.CENTER);

        // Checkbox
        final ActionListener listener = new CheckBoxActionListener();
        fShowUninstalledCheckBox = new MJCheckBox(HelpUtils.getLocalizedString("prefs.doc_products.select_not_installed"));
        fShowUninstalledCheckBox.setName("ShowUninstalled");
        fShowUninstalledCheckBox.setSelected(showUninstalledProducts);
        fShowUninstalledCheckBox.addActionListener(listener);
        // Uninstalled products only matter for web docs, so with installed docs the checkbox is
        // disabled and shouldShowUninstalledProducts returns false whatever the stored preference.
        fShowUninstalledCheckBox.setEnabled(DocCenterLocalizationPrefs.getDocCenterLocation() == DocLocation.WEB);

        // Buttons
        fSelectAllButton = new MJButton(HelpUtils.getLocalizedString("filter.select_all"));
        fSelectAllButton.setName("filter.select_all");
        // For example, with 3 of 5 products selected both buttons are enabled; with all 5 selected
        // only Clear All is.
        fSelectAllButton.setEnabled(!fProductTablePanel.isAllSelected());
        fSelectAllButton.addActionListener(new ActionListener()
                                           {
                                               public void actionPerformed(ActionEvent event)
                                               {
                                                   // Button states are refreshed afterwards by
                                                   // TableModelHandler when the table reports a change.
                                                   fProductTablePanel.selectAll();
                                               }
                                           });

        fClearAllButton = new MJButton(HelpUtils.getLocalizedString("filter.clear_all"));
        fClearAllButton.setName("filter.clear_all");
        fClearAllButton.setEnabled(!fProductTablePanel.isAllCleared());
        fClearAllButton.addActionListener(new ActionListener()
                                          {
                                              public void actionPerformed(ActionEvent event)
                                              {
                                                  fProductTablePanel.clearAll();
                                              }
                                          });

        MJPanel buttonPanel = new MJPanel();
        buttonPanel.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        buttonPanel.add(fSelectAllButton);
        buttonPanel.add(fClearAllButton);

        // Select/Unselect completely panel
        final FormLayout layout = new FormLayout("2dlu, left:pref, right:pref:grow", "pref");
        fSelectPanel = new MJPanel(layout);
        final CellConstraints cc = new CellConstraints();
        fSelectPanel.add(fShowUninstalledCheckBox, cc.xy(2, 1));
        // "r, b" pins the button panel to the right and bottom of its cell.
        fSelectPanel.add(buttonPanel, cc.xywh(3, 1, 1, 1, "r, b")); //$NON-NLS-1$

        fPanel.add(fSelectPanel, BorderLayout.SOUTH);

        // init DocCenterSettingListener
        fDocCenterSettingListener = new DocCenterSettingListener(){
            // Location events only switch whether the checkbox can be used, and they keep its
            // selected state so it applies again after a switch back to web. The table is rebuilt
            // only when the checkbox is selected, because otherwise it already lists installed
            // products under either location.
            public void docCenterSettingChanged(final DocCenterSettingChangedEventDispatcher.DocCenterSettingChangedEvent event) {
                switch(event) {
                    case LOCATION_WEB:
                        fShowUninstalledCheckBox.setEnabled(true);
                        if (fShowUninstalledCheckBox.isSelected()) {
                            reloadProductTable(true);
                        }
                        break;
                    case LOCATION_INSTALLED:
                        fShowUninstalledCheckBox.setEnabled(false);
                        if (fShowUninstalledCheckBox.isSelected()) {
                            reloadProductTable(false);
                        }
                        break;
                    // These events come through the dispatcher, including from this panel's own
                    // checkbox. Setting the checkbox here keeps every registered panel in step.
                    case SHOW_UNINSTALLED_PRODUCTS_TRUE:
                        fShowUninstalledCheckBox.setSelected(true);
                        reloadProductTable(true);
                        break;
                    case SHOW_UNINSTALLED_PRODUCTS_FALSE:
                        fShowUninstalledCheckBox.setSelected(false);
                        reloadProductTable(false);
                        break;
                }
            }
        };
        
        // Registered with the process-wide dispatcher; this panel keeps getting events until
        // removeListeners unregisters it.
        DocCenterSettingChangedEventDispatcher.getInstance().addDocCenterSettingListener(fDocCenterSettingListener);
    }
    
    /**
     * Determines whether products that are not installed should be shown initially.
     */
    private boolean shouldShowUninstalledProducts()
    {
        return (DocCenterLocalizationPrefs.getDocCenterLocation() == DocLocation.WEB)
            && HelpPrefs.isShowUninstalledProducts();
    }
    
    /**
     * Can return true while the checkbox is disabled under the installed location.
     */
    boolean getShowUninstalledProducts() {
        return fShowUninstalledCheckBox.isSelected();
    }
    
    private void reloadProductTable(boolean showUninstalledProducts) {
        // This check runs only when assertions are enabled; Swing components must be changed on
        // the event dispatch thread.
        assert SwingUtilities.isEventDispatchThread() : "ProductTable must be loaded on the EDT.";
        // The old table is detached first so that it can no longer change the button states.
        fProductTablePanel.removeTableModelListener(fTableModelListener);
        fPanel.remove(fProductTablePanel.getComponent());
        fTableModelListener = null;
        fProductTablePanel = null;
        fTableModelListener = createTableModelListener();
        fProductTablePanel = createProductTablePanel(showUninstalledProducts, fTableModelListener);
        fPanel.add(fProductTablePanel.getComponent(), BorderLayout.CENTER);
        // Needed after swapping a child so the new table is laid out and shown.
        fPanel.validate(); // recalculate the layout of the panel
        // The data-changed event makes TableModelHandler refresh the buttons for the new table.
        fireTableDataChanged();
    }
    
    private void fireTableDataChanged() {
        fProductTablePanel.fireTableDataChanged();
    }
    
    private TableModelListener createTableModelListener() {
        return new TableModelHandler();
    }
    
    private ProductTablePanel createProductTablePanel(boolean showUninstalledProducts, TableModelListener tableModelListener) {
        // Builds a table with filtering turned on and selects every product when none is selected,
        // so a new table never starts with nothing selected.
        final ProductTablePanel panel = new ProductTablePanel(showUninstalledProducts);
        panel.enableProductTable(true);

        if (panel.isAllCleared()) {
            panel.selectAll();
        }
        
        // A listener that tracks the state of select all/de-select all
        // buttons.
        panel.addTableModelListener(tableModelListener);
        
        return panel;
    }

    public JComponent getComponent()
    {
        return fPanel;
    }
    
    private class ProductsPanel extends MJPanel {
        public Dimension getPreferredSize()
        {
            // The height is row height times the row count, plus the bottom row, plus 20; the
            // width is fixed at 250. For example, 16-pixel rows, 10 rows and a 25-pixel bottom row
            // give 250 by 205.
            final int tableGuess = fProductTablePanel.getTableRowHeight() * fNumTableRows;
            final int buttonGuess = (int)fSelectPanel.getPreferredSize().getHeight();
            final int fudge = 20;
            return new Dimension(250, tableGuess + buttonGuess + fudge);
        }
    }
    
    private class TableModelHandler implements TableModelListener
    {
        /**
         * Recomputes both buttons on any table event, whatever kind of change it reports.
         */
        public void tableChanged(final TableModelEvent event) {
            fSelectAllButton.setEnabled(!fProductTablePanel.isAllSelected());
            fClearAllButton.setEnabled(!fProductTablePanel.isAllCleared());
        }
    }

    /**
     * Acts on the current table, so after a reload it resets the new table.
     */
    void resetSelectedProducts(){
        fProductTablePanel.resetProducts();    
    }

    /**
     * Reads the table current at call time, so the result reflects any reload.
     */
    Set<ProductIdentifier> getSelectedProducts(){
        return fProductTablePanel.getSelectedProducts();
    }

    boolean isProductFilterEnabled() {
        return fProductTablePanel.isProductFilterEnabled();
    }

    private class CheckBoxActionListener implements ActionListener {
        public void actionPerformed(final ActionEvent e) {
            // Sends only the new checkbox state; the table is rebuilt when the dispatcher calls
            // the panel's setting listener.
            DocCenterSettingChangedEventDispatcher.getInstance().docCenterShowUninstalledProductsChanged(fShowUninstalledCheckBox.isSelected());
        }
    }

    /**
     * Removes this panel's listener from the dispatcher.
     */
    void removeListeners() {
        DocCenterSettingChangedEventDispatcher.getInstance().removeDocCenterSettingListener(fDocCenterSettingListener);
    }
}
