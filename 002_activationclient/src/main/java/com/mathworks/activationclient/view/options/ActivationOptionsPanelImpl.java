/*
 * Builds the wizard step where the user picks between activating from an existing license file and
 * activating without one, and forwards every user action to the controller. The back, next and
 * help buttons each call the matching controller method, and the two radio buttons report only
 * their selection, through activatingFromLicenseFile. A license path can be typed or chosen with a
 * browse dialog, and every edit of the text field reaches setLicenseFile. The public setters let
 * the controller enable the next button and the license field.
 */
package com.mathworks.activationclient.view.options;

import com.mathworks.activationclient.view.AdapterDocumentListener;
import com.mathworks.activationclient.view.CommercialActivationPanel;
import com.mathworks.instwiz.InstWizard;
import com.mathworks.instwiz.TextComponentDropTarget;
import com.mathworks.instwiz.WIButton;
import com.mathworks.instwiz.WIButtonFactory;
import com.mathworks.instwiz.WIEditorPane;
import com.mathworks.instwiz.WILicenseFileChooser;
import com.mathworks.instwiz.WIPanel;
import com.mathworks.instwiz.WIResourceBundle;
import com.mathworks.instwiz.WISwingComponentFactory;
import com.mathworks.mwswing.FileExtensionFilter;
import com.mathworks.mwswing.MJFileChooserPerPlatform;
import com.mathworks.mwswing.MJMultilineRadioButton;
import com.mathworks.mwswing.MJRadioButton;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.util.PlatformInfo;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.File;

import javax.swing.AbstractAction;
import javax.swing.ButtonGroup;
import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

final class ActivationOptionsPanelImpl extends CommercialActivationPanel implements
    ActivationOptionsPanel {
    private final WIButton nextButton;
    private final JTextField fLicenseTextField;
    private final WIButton fBrowseButton;
    private WIButton backButton;
    private final JRadioButton haveFileRadioButton;
    private final MJRadioButton noFileRadioButton;

    ActivationOptionsPanelImpl(InstWizard wizard, final ActivationOptionsPanelController controller) {
        // The title comes from the wizard's resources because this panel's own getResources cannot
        // be called before the super constructor returns.
        super(wizard, wizard.getResources().getString("options.title"));

        final WIResourceBundle resources = getResources();

        fLicenseTextField = WISwingComponentFactory.createTextField();

        // The drop target covers the whole panel, not just the text field, and drops are handed to
        // a TextComponentDropTarget bound to that field; the DropTarget constructor attaches
        // itself to the panel, so no reference is kept.
        new DropTarget(this, DnDConstants.ACTION_COPY_OR_MOVE, new TextComponentDropTarget(wizard, fLicenseTextField));

        final WIButtonFactory wibf = wizard.getButtonFactory();
        backButton = wibf.createBackButton(new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent actionEvent) {
                controller.backButton();
            }
        });
        nextButton = wibf.createNextButton(new AbstractAction() {
            public void actionPerformed(ActionEvent actionEvent) {
                controller.nextButton();
            }
        });
        // Cancel gets no action here, unlike back, next and help, which each call one controller
        // method.
        WIButton cancelButton = wibf.createCancelButton();
        WIButton helpButton = wibf.createHelpButton(new AbstractAction() {
            public void actionPerformed(ActionEvent actionEvent) {
                controller.helpButton();
            }
        });

        String textMessages;
        textMessages = " " + resources.getString("options.text");
        WIEditorPane optionsEditorPane = new WIEditorPane(wizard, textMessages);
        String mimmf = resources.getString("options.rb1");
        // The wrapper is what goes into the layout, while its inner radio button is the one used
        // for the group, the listener and the focus order.
        MJMultilineRadioButton MJnoFileRadioButton = new MJMultilineRadioButton(mimmf);
        noFileRadioButton = MJnoFileRadioButton.getRadioButton();
        noFileRadioButton.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent itemEvent) {
                // Only SELECTED events are passed on: switching from the file option to the
                // no-file option fires DESELECTED on one button and SELECTED on the other, so the
                // controller gets exactly one call, here with false.
                if (itemEvent.getStateChange() == ItemEvent.SELECTED)
                    controller.activatingFromLicenseFile(false);
            }
        });
        String slfn = resources.getString("options.rb2");
        haveFileRadioButton = new JRadioButton(slfn);
        haveFileRadioButton.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent itemEvent) {
                if (itemEvent.getStateChange() == ItemEvent.SELECTED)
                    controller.activatingFromLicenseFile(true);
            }
        });
        fBrowseButton = wibf.createBrowseButton(new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent actionEvent) {
                // On the Mac a platform chooser reports its result through a callback; elsewhere a
                // modal WILicenseFileChooser returns it directly.
                if (PlatformInfo.isMacintosh()) {
                    final MJFileChooserPerPlatform fcpp = new MJFileChooserPerPlatform(
                        fLicenseTextField.getText());
                    // The chooser is given the current field text, shows only .lic and .dat files
                    // with no all-files option, and requires the chosen file to exist.
                    fcpp.addChoosableFileFilter(new FileExtensionFilter("license files",
                        new String[] { "lic", "dat" }, true));
                    fcpp.setAcceptAllFileFilterUsed(false);
                    fcpp.setFileMustExist(true);
                    fcpp.showOpenDialog(null, new ChangeListener() {
                        public void stateChanged(ChangeEvent changeEvent) {
                            MJFileChooserPerPlatform source = (MJFileChooserPerPlatform) changeEvent
                                .getSource();
                            if (source.getState() == JFileChooser.APPROVE_OPTION) {
                                if (source.getSelectedFile() != null) {
                                    // The field update is queued with invokeLater so it runs on
                                    // the event dispatch thread; a non-approve result or a null
                                    // selection leaves the field as it was.
                                    SwingUtilities.invokeLater(new Runnable() {
                                        public void run() {
                                            File selectedFile = fcpp.getSelectedFile();
                                            fLicenseTextField
                                                .setText(selectedFile.getAbsolutePath());
                                        }
                                    });
                                }
                            }
                        }
                    });
                } else {
                    JFileChooser fc = new WILicenseFileChooser(getApp(), fLicenseTextField
                        .getText());
                    // With a null approve text, JFileChooser.showDialog keeps the chooser's own
                    // approve text and dialog type; any result other than APPROVE_OPTION leaves
                    // the field unchanged.
                    int ret = fc.showDialog(getApp(), null);
                    if (ret == JFileChooser.APPROVE_OPTION) {
                        File selectedFile = fc.getSelectedFile();
                        fLicenseTextField.setText(selectedFile.getAbsolutePath());
                    }
                }
            }
        });
        // Grouping makes the two options mutually exclusive, so selecting one deselects the other
        // and fires the event pair handled above.
        ButtonGroup radioButtonGroup = new ButtonGroup();
        radioButtonGroup.add(noFileRadioButton);
        radioButtonGroup.add(haveFileRadioButton);

        // Back and next are passed as one group and cancel and help as another to layoutButtons,
        // whose result fills the bottom strip.
        add(layoutButtons(new WIButton[] { backButton, nextButton },
            new WIButton[] { cancelButton, helpButton }), BorderLayout.SOUTH);

        JPanel optionsPanel = new JPanel(new GridBagLayout());
        int space = getSpace();
        // Integer half of the base spacing, for example 11 gives 5, used between rows and between
        // the field and the browse button.
        int shalf = space / 2;
        GridBagConstraints constraints = new GridBagConstraints();
        add(optionsPanel, BorderLayout.CENTER);
        // Initialize constraints objects.
        constraints.anchor = GridBagConstraints.NORTHWEST;
        int mainImageWidth = getMainImageWidth();
        constraints.insets = new Insets(space, mainImageWidth, shalf, space);
        // One constraints object is reused for every cell, so each value stays in force until
        // changed. The grid becomes: the text pane across columns 1 and 2, the file radio button
        // across both, the license field in column 1 beside the browse button in column 2, then
        // the no-file option across both.
        constraints.gridx = 1;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        constraints.gridheight = 1;
        constraints.gridwidth = 2;
        constraints.weightx = 1;
        optionsPanel.add(optionsEditorPane, constraints);
        constraints.gridy = 1;
        constraints.insets = new Insets(shalf, mainImageWidth, 0, space);
        optionsPanel.add(haveFileRadioButton, constraints);
        constraints.gridy++;
        int cbi = MJUtilities.getCheckBoxIndent();
        // The extra getCheckBoxIndent() amount places the license field further right than the
        // file radio button above it.
        constraints.insets = new Insets(0, mainImageWidth + cbi, shalf, shalf);
        constraints.gridwidth = 1;
        optionsPanel.add(fLicenseTextField, constraints);
        constraints.gridx = 2;
        constraints.insets = new Insets(0, shalf, shalf, space);
        // Zero weight keeps the browse button at its width, so all extra horizontal space goes to
        // the license field, which still has weight 1.
        constraints.weightx = 0;
        optionsPanel.add(fBrowseButton, constraints);
        // gridx and gridwidth are reset because the reused constraints still hold the browse
        // button's column 2 and width 1.
        constraints.gridx = 1;
        constraints.gridy++;
        constraints.gridwidth = 2;
        constraints.insets = new Insets(shalf, mainImageWidth, space, space);
        // Only the last row has vertical weight, so it absorbs leftover height, and with the
        // NORTHWEST anchor the rows above stay packed at the top.
        constraints.weighty = 1;
        optionsPanel.add(MJnoFileRadioButton, constraints);

        // The order follows the rows top to bottom and then the button strip, naming the inner
        // no-file radio button rather than its wrapper.
        setFocusOrder(new Component[] { optionsEditorPane, haveFileRadioButton, fLicenseTextField,
            fBrowseButton, noFileRadioButton, backButton, nextButton, cancelButton, helpButton });

        String name = this.getName();
        setDefaults(nextButton, haveFileRadioButton, name);
        // Pass every change of the license text field on to the controller.
        fLicenseTextField.getDocument().addDocumentListener(new AdapterDocumentListener(fLicenseTextField) {
            protected void setAdapterField(String fileName) {
                controller.setLicenseFile(fileName);
            }
        });

        // Transparent so the panel background shows through.
        optionsPanel.setOpaque(false);
        haveFileRadioButton.setOpaque(false);
        MJnoFileRadioButton.setOpaque(false);
    }

    public WIButton getNextButton() {
        return nextButton;
    }

    /**
     * Only the next button changes; back, cancel and help keep their state.
     */
    public void setNextButtonEnabled(boolean enabled) {
        nextButton.setEnabled(enabled);
    }

    /**
     * The panel is itself the WIPanel the wizard shows, so it returns itself.
     */
    public WIPanel getPanel() {
        return this;
    }

    WIButton getBackButton() {
        return backButton;
    }

    /**
     * Field and browse button always switch together; the radio buttons stay enabled, so the user
     * can still change the option.
     */
    public void setLicenseSelectionEnabled(boolean enabled) {
        fLicenseTextField.setEnabled(enabled);
        fBrowseButton.setEnabled(enabled);
    }

    WIButton getFBrowseButton() {
        return fBrowseButton;
    }

    JTextField getFLicenseTextField() {
        return fLicenseTextField;
    }

    JRadioButton getHaveFileRadioButton() {
        return haveFileRadioButton;
    }

    MJRadioButton getNoFileRadioButton() {
        return noFileRadioButton;
    }
}
