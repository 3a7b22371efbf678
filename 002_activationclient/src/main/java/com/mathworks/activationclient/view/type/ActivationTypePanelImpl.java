/*
 * Builds a wizard page offering two exclusive options, snu and dc, each as an image beside a
 * multi-line radio button. Radio selections are reported to the controller, and Next pushes the
 * selected option into the model before asking the controller to advance. Next starts disabled and
 * stays so until a caller uses setNextButtonEnabled. Back and Help only forward to the controller,
 * and content sits above the shared button row.
 */
package com.mathworks.activationclient.view.type;

import com.mathworks.activationclient.view.CommercialActivationPanel;
import com.mathworks.instwiz.InstWizard;
import com.mathworks.instwiz.WIButton;
import com.mathworks.instwiz.WIButtonFactory;
import com.mathworks.instwiz.WIEditorPane;
import com.mathworks.instwiz.WILabel;
import com.mathworks.instwiz.WIMultilineRadioButton;
import com.mathworks.instwiz.WIPanel;
import com.mathworks.instwiz.WIResourceBundle;
import com.mathworks.mwswing.MJMultilineRadioButton;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.net.URL;
import java.text.MessageFormat;

import javax.swing.AbstractAction;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

final class ActivationTypePanelImpl extends CommercialActivationPanel implements ActivationTypePanel {

    private final JRadioButton fDcRadiButton;
    private final JRadioButton fSnuRadioButton;
    private final WIButton fNextButton;
    private final WIButton backButton;

    ActivationTypePanelImpl(final InstWizard aInstWizard, final ActivationTypePanelController aController) {
        super(aInstWizard, aInstWizard.getResources().getString("type.title"));
        final WIResourceBundle resources = getResources();
        final WIButtonFactory buttonFactory = aInstWizard.getButtonFactory();

        backButton = buttonFactory.createBackButton(new AbstractAction() {
            public void actionPerformed(ActionEvent aEvent) {
                aController.backButton();
            }
        });

        // Next first commits the choice, then advances. If neither radio is selected, the else
        // branch treats it as dc, so the disabled start state is what prevents advancing with no
        // choice.
        fNextButton = buttonFactory.createNextButton(new AbstractAction() {
            public void actionPerformed(ActionEvent aEvent) {
                if (fSnuRadioButton.isSelected()) {
                    aController.updateModelSnu();
                } else {
                    aController.updateModelDc();
                }
                aController.nextButton();
            }
        });
        fNextButton.setEnabled(false);

        final WIButton cancelButton = buttonFactory.createCancelButton();
        final WIButton helpButton = buttonFactory.createHelpButton(new AbstractAction() {
            public void actionPerformed(ActionEvent aEvent) {
                aController.helpButton();
            }
        });

        final String boldText = resources.getString("type.bold");
        final WILabel boldLabel = new WILabel(boldText);
        boldLabel.setFont(getBoldFont());

        final String topText = resources.getString("type.top");
        final WIEditorPane pane = new WIEditorPane(aInstWizard, topText);

        // Image paths come from resource keys and are looked up through the class loader of
        // WIPanel, so they resolve against that loader's classpath and not this class's.
        final ClassLoader cl = WIPanel.class.getClassLoader();
        URL url = cl.getResource(resources.getString("image.snu"));
        ImageIcon icon = new ImageIcon(url);
        final JLabel snuImageLabel = new JLabel(icon);

        final String snuText = resources.getString("type.snu");
        // MessageFormat fills {0} in the type.snu pattern with the snu resource string. For
        // example, a pattern "Use {0}" with snu "X" gives "Use X".
        final String snuLabelText = new MessageFormat(snuText).format(new Object[]{resources.getString("snu")});

        final MJMultilineRadioButton snuRadio = new WIMultilineRadioButton(aInstWizard, snuLabelText);

        url = cl.getResource(resources.getString("image.dc"));
        icon = new ImageIcon(url);
        final JLabel dcImageLabel = new JLabel(icon);

        final String dcText = resources.getString("type.dc");
        final String dcLabelText = new MessageFormat(dcText).format(new Object[]{resources.getString("dc")});
        final MJMultilineRadioButton dcRadio = new WIMultilineRadioButton(aInstWizard, dcLabelText);

        final ButtonGroup group = new ButtonGroup();

        fSnuRadioButton = snuRadio.getRadioButton();
        // Only SELECTED events reach the controller. The ButtonGroup also produces DESELECTED
        // events for the other button when the choice flips, and these are ignored.
        fSnuRadioButton.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent aEvent) {
                if (aEvent.getStateChange() == ItemEvent.SELECTED) {
                    aController.snuSelected();
                }
            }
        });
        // Adding both buttons to one ButtonGroup makes them mutually exclusive, so at most one of
        // snuSelected or dcSelected describes the current state.
        group.add(fSnuRadioButton);

        fDcRadiButton = dcRadio.getRadioButton();
        fDcRadiButton.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent aEvent) {
                if (aEvent.getStateChange() == ItemEvent.SELECTED) {
                    aController.dcSelected();
                }
            }
        });
        group.add(fDcRadiButton);

        add(layoutButtons(new WIButton[]{backButton, fNextButton},
                new WIButton[]{cancelButton, helpButton}), BorderLayout.SOUTH);

        final JPanel panel = new JPanel(new GridBagLayout());
        final int space = getSpace();
        // Integer division, so an odd spacing rounds down: a space of 9 gives a half of 4.
        final int half = space / 2;
        final int mainImageWidth = getMainImageWidth();

        add(panel, BorderLayout.NORTH);
        // GridBagLayout copies the constraints on each add, so g is reused row by row. Any field
        // not reset carries over to the next component, which is why weightx is set back to 0
        // before the dc image.
        final GridBagConstraints g = new GridBagConstraints();
        g.gridy = 0;
        g.anchor = GridBagConstraints.NORTHWEST;
        g.fill = GridBagConstraints.HORIZONTAL;

        // Column 0 is never used. Every component in column 1 gets a left inset of
        // getMainImageWidth(), which indents the content by that width. The heading and text span
        // columns 1 and 2.
        g.insets = new Insets(space, mainImageWidth, half, space);
        g.gridx = 1;
        g.gridheight = 1;
        g.gridwidth = 2;
        panel.add(boldLabel, g);

        g.gridy++;
        g.insets = new Insets(half, mainImageWidth, half, space);
        panel.add(pane, g);

        // snu image and radio button row
        g.gridy++;
        g.gridwidth = 1;
        g.insets = new Insets(half, mainImageWidth, half, half);
        panel.add(snuImageLabel, g);

        g.gridx = 2;
        // Only the radio column takes extra horizontal space, so the image column stays at its
        // natural width.
        g.weightx = 1.0;
        g.insets = new Insets(half, half, half, space);
        panel.add(snuRadio, g);

        // dc image and radio button row
        g.gridx = 1;
        g.gridy++;
        g.gridwidth = 1;
        g.insets = new Insets(half, mainImageWidth, half, half);
        g.weightx = 0;
        panel.add(dcImageLabel, g);

        g.gridx = 2;
        g.weightx = 1.0;
        // With weighty 1.0 on the last row only, any extra height goes below the dc option, and
        // the content stays pinned to the top.
        g.weighty = 1.0;
        g.insets = new Insets(half, half, space, space);
        panel.add(dcRadio, g);
        setFocusOrder(new Component[]{pane, snuRadio.getRadioButton(), dcRadio.getRadioButton(),
                backButton, fNextButton, cancelButton, helpButton});
        final String name = getName();
        // The snu radio button is passed in the default-focus position, and the same component
        // appears in the focus order above.
        setDefaults(fNextButton, snuRadio.getRadioButton(), name);
        panel.setOpaque(false);
        snuRadio.setOpaque(false);
        dcRadio.setOpaque(false);
    }

    public WIPanel getPanel() {
        return this;
    }

    public WIButton getNextButton() {
        return fNextButton;
    }

    public void setNextButtonEnabled(boolean aEnabled) {
        fNextButton.setEnabled(aEnabled);
    }

    WIButton getBackButton() {
        return backButton;
    }

    JRadioButton getDcRadiButton() {
        return fDcRadiButton;
    }

    JRadioButton getSnuRadioButton() {
        return fSnuRadioButton;
    }
}
