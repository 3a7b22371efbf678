package com.mathworks.mde.help;

import com.mathworks.mlservices.MLHelpServices;
import com.mathworks.mlwidgets.help.HelpPrefs;
import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJDialog;
import com.mathworks.mwswing.MJDialogParent;
import com.mathworks.mwswing.MJOptionPane;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.mwswing.window.MJFullWindowRegistry;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;

/**
 * The modal popup window of the Product Filter, where the user
 * selects the products to filter their searches and documentation.
 * Within this window is the ProductFilterPanel which houses the
 * layout of the products.
 * This class also houses the implementation of the ActionListener
 * for the buttons that reside below the panel. The static
 * method main allows this class to be invoked for testing.
 */
public class ProductFilterWindow extends MJDialog {
    private ProductFilterPanel fProductFilterPanel;

    static {
        MJUtilities.initJIDE();
    }

    /**
     * Test entry point. A new Frame has zero bounds, so the placement in init clamps the dialog to
     * the screen's top-left corner.
     */
    public static void main(final String[] args) { invoke( new Frame() ); }

    private ProductFilterWindow(final Frame theOwningFrame) {
        // Modal dialog with an empty title; init sets the localized title.
        super(theOwningFrame, "", true);
        // init reads the owner's bounds, so it runs only after the owner is passed to super.
        init(theOwningFrame);
    }

    private ProductFilterWindow(final Dialog theOwningFrame) {
        super(theOwningFrame, "", true);
        init(theOwningFrame);
    }

    public void addNotify() {
        super.addNotify();
        // Registration follows the native peer's lifetime. removeNotify unregisters before the
        // peer is released.
        MJFullWindowRegistry.register(this);
    }

    public void removeNotify() {
        MJFullWindowRegistry.unregister(this);
        super.removeNotify();
    }

    /**
     * Builds the dialog and locates it relative to the given theOwningFrame.
     * 
     * @param theOwningFrame
     *            Used to locate this dialog.
     */
    private void init(final Container theOwningFrame) {
        setName("Product Filter Dialog");
        setTitle(HelpUtils.getLocalizedString("search.menu.filter_by_product"));

        fProductFilterPanel = new ProductFilterPanel();

        MJPanel productFilter = new MJPanel(new BorderLayout());
        productFilter.add(fProductFilterPanel, BorderLayout.CENTER);

        final MJPanel buttonPanel = new MJPanel(new FlowLayout(FlowLayout.CENTER));
        ButtonActionListener listener = new ButtonActionListener();

        MJButton button = new MJButton(HelpUtils.getLocalizedString("filter.ok"));
        button.setName("OK");
        button.setActionCommand("OK");
        button.addActionListener(listener);
        buttonPanel.add(button);
        // Enter triggers OK.
        getRootPane().setDefaultButton(button);

        button = new MJButton(HelpUtils.getLocalizedString("filter.cancel"));
        button.setName("Cancel");
        button.setActionCommand("Cancel");
        button.addActionListener(listener);
        buttonPanel.add(button);

        button = new MJButton(HelpUtils.getLocalizedString("filter.help"));
        button.setName("Help");
        button.setActionCommand("Help");
        button.addActionListener(listener);
        buttonPanel.add(button);

        final MJPanel container = new MJPanel( new BorderLayout(5, 5) );
        container.add(productFilter, BorderLayout.CENTER);
        container.setBorder(BorderFactory.createEmptyBorder(5, 0, 5, 0));

        getContentPane().add(container, BorderLayout.CENTER);
        getContentPane().add(buttonPanel, BorderLayout.SOUTH);
        // pack sizes the dialog to its preferred size, which the placement below uses.
        pack();
        Rectangle bounds = theOwningFrame.getBounds();
        // The dialog is centered horizontally on the owner and clamped at 0. Example: owner x=100,
        // width=800 and dialog width=400 give 100 + 400 - 200 = 300.
        bounds.x = Math.max(0, bounds.x + ((bounds.width / 2) - (getPreferredSize().width / 2)));
        // The dialog's center sits one third down the owner rather than halfway. Example: owner
        // y=50, height=600 and dialog height=300 give 50 + 200 - 150 = 100.
        bounds.y = Math.max(0, bounds.y + ((bounds.height / 3) - (getPreferredSize().height / 2)));

        setBounds(bounds.x, bounds.y, getPreferredSize().width, getPreferredSize().height);

        addWindowListener(new WindowAdapter() {

            public void windowClosing(final WindowEvent e) {
                // Closing from the title bar counts as Cancel and discards the selection.
                closeWindow(false);
            }

        });
        setModal(true);
    }

    /**
     * Factory method.
     */
    public static ProductFilterWindow create() {
        return new ProductFilterWindow(new MJDialogParent());
    }
    
    public static ProductFilterWindow create(final Dialog owner) {
        return new ProductFilterWindow(owner);
    }
    
    public void setEnableNonRefPages(final boolean enableNonRef){
        fProductFilterPanel.setEnableNonRefPages(enableNonRef);
    }

    /**
     * Controls when the OK, CANCEL, and HELP Buttons
     * are clicked.
     */
    private class ButtonActionListener implements ActionListener {

        public void actionPerformed(final ActionEvent e) {
            // handle presses for OK, CANCEL, and HELP respectively
            if (e.getActionCommand().equals("OK")) {
                /**
                 * This if-statement here firstly saves the decision to use or disable the
                 * product filter and then checks if at least one product is chosen - is
                 * not of blank selections upon completion.
                 */
                final boolean isEnabled = fProductFilterPanel.isProductFilterEnabled();
                // The enabled flag is stored before the check below. It persists even when the
                // dialog stays open to show the selection error.
                HelpPrefs.setProductFilterEnabled(isEnabled);

                // An empty selection string means no product is chosen. With the filter on, the
                // dialog stays open.
                if (isEnabled && fProductFilterPanel.getSelectedProducts().equals("")) {
                    MJOptionPane.showMessageDialog(ProductFilterWindow.this,
                            HelpUtils.getLocalizedString("filter.selection_error"));

                } else {
                    closeWindow(true);
                }
            } else if (e.getActionCommand().equals("Cancel")) {

                // Nullifies all events entered and reverts to the last saved
                // list of products when re-opened.
                closeWindow(false);
            } else if (e.getActionCommand().equals("Help")) {

                /**
                 *  Loads the context sensitive help on the product filter.
                 */
                MLHelpServices.cshDisplayTopic(ProductFilterWindow.this, MLHelpServices.getMapfileName("matlab", "matlab_env"),
                        "matlab_env_product_filter");
            }
        }

    }

    /**
     * Saves all the product selected when saveEvents is true.
     * Otherwise nullifies all events entered since running the window.
     * 
     * @param saveEvents
     *            True saves all events.
     */
    private void closeWindow(final boolean saveEvents) {
        // The dialog is hidden before the selection is saved or reset. dispose always runs last.
        setVisible(false);

        if (saveEvents) {
            fProductFilterPanel.saveSelectedProducts();
        } else {
            fProductFilterPanel.resetSelectedProducts();
        }

        dispose();
    }

    /**
     * Creates a new ProductFilterWindow popup box and displays it
     * over the passed in frame.
     *
     * @param sibling
     *            A frame to display this dialog over.
     */
    static void invoke(final Frame sibling) {
        // For a modal dialog, setVisible(true) blocks until the dialog is closed.
        new ProductFilterWindow(sibling).setVisible(true);
    }
}
