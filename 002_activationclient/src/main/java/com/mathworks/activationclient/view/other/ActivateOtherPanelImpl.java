/*
 * Builds a wizard page where the user either activates for themself, with the myUnameField value,
 * or for another person, giving email, the fields labelled from label.first and label.last, and
 * otherUnameField. The page itself holds no activation logic: radio selections, button presses and
 * every edit of the five text fields are forwarded to ActivateOtherPanelController as they happen.
 * The controller can drive the page back through the public setters, which switch which group of
 * fields is enabled, set the next button's state and fill the user name. The constructor fixes all
 * layout, focus order and listeners once, so after it returns only enabled states, selection and
 * label texts change.
 */
package com.mathworks.activationclient.view.other;

import com.mathworks.activationclient.view.AdapterDocumentListener;
import com.mathworks.activationclient.view.CommercialActivationPanel;
import com.mathworks.instutil.MachineInfo;
import com.mathworks.instwiz.InstWizard;
import com.mathworks.instwiz.WIButton;
import com.mathworks.instwiz.WIButtonFactory;
import com.mathworks.instwiz.WIEditorPane;
import com.mathworks.instwiz.WILabel;
import com.mathworks.instwiz.WIPanel;
import com.mathworks.instwiz.WIResourceBundle;
import com.mathworks.instwiz.WISwingComponentFactory;
import com.mathworks.mwswing.MJUtilities;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.File;
import java.text.MessageFormat;

import javax.swing.AbstractAction;
import javax.swing.ButtonGroup;
import javax.swing.JEditorPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

/**
 * Acts only as the view for an ActivateOtherPanelController; every user action is handed to that
 * controller, and the controller is given no direct access to Swing events.
 */
final class ActivateOtherPanelImpl
extends CommercialActivationPanel
implements ActivateOtherPanel
{
    private final WIButton nextButton;
    /**
     * Created at field initialisation so that the constructor can read this field's preferred
     * height and insets when sizing both user name fields.
     */
    private final JTextField myUnameField = WISwingComponentFactory.createTextField();
    private final JTextField fNameField = WISwingComponentFactory.createTextField();
    private final JTextField lNameField = WISwingComponentFactory.createTextField();
    private final JTextField emailField = WISwingComponentFactory.createTextField();
    private final JTextField otherUnameField = WISwingComponentFactory.createTextField();
    private final JRadioButton meRadioButton;
    private final JRadioButton otherRadioButton;
    private final WIButton backButton;
    private final ActivateOtherPanelController controller;
    
    /**
     * These labels and panes are assigned only in the constructor; setUserNameRequired later
     * changes their text and visibility.
     */
    private WILabel noteLabel;
    private WILabel myUnameLabel;
    private WIEditorPane whyLink;
    private WILabel otherUnameLabel;
    private WIEditorPane topLabel;
    private WILabel boldLabel;
    /**
     * Two pairs of heading texts, built in the constructor; setUserNameRequired chooses which pair
     * goes into boldLabel and topLabel.
     */
    private String topTextUnameRequired;
    private String boldTextUnameRequired;
    private String topTextUnameNotRequired;
    private String boldTextUnameNotRequired;
    
    
    /**
     * Order matters here: the buttons must exist before layoutButtons and the focus order list use
     * them, and the document listeners are attached last, so text placed in a field before they
     * are attached is not forwarded to the controller.
     */
    ActivateOtherPanelImpl(final InstWizard wizard, final ActivateOtherPanelController controller) {
        super(wizard, wizard.getResources().getString("other.title")); //$NON-NLS-1$
        this.controller = controller;
        
        final WIResourceBundle resources = this.getResources();
        final WIButtonFactory buttonFactory = wizard.getButtonFactory();
        // Back, next and help each call the matching controller method; cancel is given no action
        // here, so its behaviour comes from the button factory.
        this.backButton = buttonFactory.createBackButton(new AbstractAction() {
            public void actionPerformed(final ActionEvent e) {
                controller.backButton();
            }
        });
        this.nextButton = buttonFactory.createNextButton(new AbstractAction() {
            public void actionPerformed(final ActionEvent e) {
                controller.nextButton();
            }
        });
        final WIButton cancelButton = buttonFactory.createCancelButton();
        final WIButton helpButton = buttonFactory.createHelpButton(new AbstractAction() {
            public void actionPerformed(final ActionEvent e) {
                controller.helpButton();
            }
        });

        // Obtain the basic user interface components
        this.boldTextUnameRequired = resources.getString("other.bold"); //$NON-NLS-1$
        this.boldTextUnameNotRequired = resources.getString("other.boldNotRequired"); //$NON-NLS-1$
        this.boldLabel = new WILabel(this.boldTextUnameRequired);
        final Font boldFont = this.getBoldFont();
        this.boldLabel.setFont(boldFont);
        final String userTopText = resources.getString("user.top"); //$NON-NLS-1$
        // user.top is a MessageFormat pattern whose {0} receives the lowercased user label, giving
        // the heading used when a user name is asked for.
        final MessageFormat topFormat = new MessageFormat(userTopText);
        final String arch = MachineInfo.getArch();
        // The resource key depends on MachineInfo.getArch(), so each architecture the installer
        // runs on needs its own label.user.<arch> entry.
        final String userLabel = resources.getString("label.user."+arch); //$NON-NLS-1$
        final String lowerUserLabel = userLabel.toLowerCase();
        this.topTextUnameRequired = topFormat.format(new Object[]{lowerUserLabel});
        this.topTextUnameNotRequired = resources.getString("user.topNotRequired"); //$NON-NLS-1$
        this.topLabel = new WIEditorPane(wizard,this.topTextUnameRequired);
        final String bottomText = resources.getString("user.bottom"); //$NON-NLS-1$
        this.noteLabel = new WILabel(bottomText, false);
        final String meText = resources.getString("other.me"); //$NON-NLS-1$
        this.meRadioButton = new JRadioButton(meText);
        // Only the SELECTED change is acted on; when the ButtonGroup moves the selection, the
        // button losing it sends DESELECTED, which is ignored, so each switch produces a single
        // controller call.
        this.meRadioButton.addItemListener(new ItemListener() {

            public void itemStateChanged(final ItemEvent e) {
                if(e.getStateChange() == ItemEvent.SELECTED) {
                    controller.activatingForSelf();
                }
            }
        });
        // The same text is reused for otherUnameLabel further down, so both user name fields carry
        // identical labels.
        final String myUnameLabelText = userLabel+resources.getString("colon"); //$NON-NLS-1$
        this.myUnameLabel = new WILabel(myUnameLabelText, false);
        final String whyText = resources.getString("other.why"); //$NON-NLS-1$
        final MessageFormat whyFormat = new MessageFormat(whyText);
        final String userHelpText = resources.getString("help.user"); //$NON-NLS-1$
        final MessageFormat userHelpFormat = new MessageFormat(userHelpText);
        // help.user is formatted with the platform separator as {0}, so a pattern with {0} at each
        // directory break yields a path with the right separators on any platform; it is then
        // appended to the controller's root directory.
        final String javascript = controller.getRootDir()+File.separator+userHelpFormat.format(new Object[]{File.separator});
        // other.why receives the help path as {0} and the lowercased user label as {1}.
        final String whyLinkText = whyFormat.format(new Object[]{javascript, userLabel.toLowerCase()});
        this.whyLink = new WIEditorPane(wizard, whyLinkText);
        
        // Set up the user name fields so that they can hold 20 characters.
        final Font font = this.getFont();
        final int style = font.getStyle();
        final int size = font.getSize();
        final Font monoFont = new Font("Monospaced", style, size); //$NON-NLS-1$
        // The height is taken from the field's current preferred size, so only the width is
        // changed by this sizing.
        final double height = this.myUnameField.getPreferredSize().getHeight();
        // Relies on the wizard handing out a Graphics2D at construction time; it is used only to
        // get monospaced font metrics.
        final Graphics2D graphics = (Graphics2D) wizard.getGraphics();
        graphics.setFont(monoFont);
        final FontMetrics fontMetrics = graphics.getFontMetrics();
        final Insets insets = this.myUnameField.getInsets();
        // Width fits twenty monospaced digits plus the field's left and right insets plus one
        // pixel; for example 7-pixel glyphs and 2-pixel insets give 140 + 2 + 2 + 1 = 145.
        final int width = fontMetrics.stringWidth("12345678901234567890") + insets.left + insets.right + 1; //$NON-NLS-1$
        // The Graphics was obtained only for measuring, so it is released at once.
        graphics.dispose();
        final Dimension dimension = new Dimension(width, (int) height);
        this.myUnameField.setPreferredSize(dimension);
        // Both user name fields share one size, so they line up in the layout.
        this.otherUnameField.setPreferredSize(dimension);

        // OTHER component
        final String otherText = resources.getString("other.other"); //$NON-NLS-1$
        this.otherRadioButton = new JRadioButton(otherText);
        this.otherRadioButton.addItemListener(new ItemListener() {

            public void itemStateChanged(final ItemEvent e) {
                if(e.getStateChange() == ItemEvent.SELECTED) {
                    controller.activatingForOther();
                }
            }
        });
        // The group keeps at most one of the two radio buttons selected.
        final ButtonGroup group = new ButtonGroup();
        group.add(this.meRadioButton);
        group.add(this.otherRadioButton);
        final String firstNameText = resources.getString("label.first"); //$NON-NLS-1$
        final WILabel fNameLabel = new WILabel(firstNameText, false);
        final String lastNameText = resources.getString("label.last"); //$NON-NLS-1$
        final WILabel lNameLabel = new WILabel(lastNameText, false);
        final String emailText = resources.getString("label.email"); //$NON-NLS-1$
        final WILabel emailLabel = new WILabel(emailText, false);
        this.otherUnameLabel = new WILabel(myUnameLabelText, false);
        
        // Back and next form one button group and cancel and help another, placed along the bottom
        // of the page.
        this.add(this.layoutButtons(new WIButton[]{backButton, nextButton}, new WIButton[]{cancelButton, helpButton}),
                          BorderLayout.SOUTH);
        final JEditorPane privacyPane = WISwingComponentFactory.createPrivacyPolicyLabel(wizard,true);

        final JPanel panel = new JPanel(new GridBagLayout());
        final int space = this.getSpace();
        final int half = space / 2;
        this.add(panel, BorderLayout.CENTER);
        final GridBagConstraints gbc = new GridBagConstraints();
        gbc.anchor = GridBagConstraints.NORTHWEST;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        final int mainImageWidth = this.getMainImageWidth();
        // The left inset of mainImageWidth keeps every row clear of the image area on the left of
        // the wizard page.
        gbc.insets = new Insets(space, mainImageWidth, 0, space);
        // Three columns make up the grid: label, field, and the why link; full-width rows span all
        // three.
        gbc.gridwidth = 3;
        panel.add(this.boldLabel, gbc);
        gbc.gridy = 1;
        gbc.insets = new Insets(half, mainImageWidth, 0, space);
        panel.add(this.topLabel, gbc);
        gbc.gridy++;
        gbc.insets = new Insets(half, mainImageWidth, 0, space);
        panel.add(this.meRadioButton, gbc);
        gbc.gridy++;
        gbc.anchor = GridBagConstraints.WEST;
        gbc.gridwidth = 1;
        final int checkBoxIndent = MJUtilities.getCheckBoxIndent();
        // Adding the check box indent lines these labels up with the text of the radio buttons
        // above them rather than with their circles.
        gbc.insets = new Insets(0, mainImageWidth+checkBoxIndent, 0, half);
        gbc.weightx = 0.0;
        panel.add(this.myUnameLabel, gbc);
        gbc.gridx = 1;
        gbc.insets = new Insets(0, half, 0, half);
        // weightx 1.0 makes the field column take any extra width, while the label column keeps
        // its natural size.
        gbc.weightx = 1.0;
        panel.add(this.myUnameField, gbc);
        gbc.gridx = 2;
        gbc.anchor = GridBagConstraints.EAST;
        gbc.insets = new Insets(0, half, 0, space);
        // The why link sits in the third column, to the right of myUnameField.
        panel.add(this.whyLink, gbc);
        gbc.gridx = 1;
        gbc.gridy++;
        gbc.anchor = GridBagConstraints.WEST;
        gbc.gridwidth = 2;
        gbc.insets = new Insets(0, half, 0, space);
        // The note sits under myUnameField, starting at column 1 and spanning columns 1 and 2.
        panel.add(this.noteLabel, gbc);
        gbc.gridx = 0;
        gbc.gridy++;
        gbc.gridwidth = 3;
        gbc.insets = new Insets(half, mainImageWidth, 0, space);
        // gridx goes back to 0 so the second radio button starts a new full-width row like the
        // first.
        panel.add(this.otherRadioButton, gbc);
        gbc.gridy++;
        gbc.gridwidth = 1;
        gbc.insets = new Insets(0, mainImageWidth+checkBoxIndent, half, half);
        gbc.weightx = 0.0;
        panel.add(emailLabel, gbc);
        gbc.gridx = 1;
        gbc.gridwidth = 2;
        gbc.insets = new Insets(half, half, half, space);
        gbc.weightx = 1.0;
        // The email field spans columns 1 and 2, since the other-person section has no link
        // column.
        panel.add(this.emailField, gbc);
        gbc.gridx = 0;
        gbc.gridy++;
        gbc.gridwidth = 1;
        gbc.insets = new Insets(half, mainImageWidth+checkBoxIndent, half, half);
        gbc.weightx = 0.0;
        panel.add(fNameLabel, gbc);
        gbc.gridx = 1;
        gbc.gridwidth = 2;
        gbc.insets = new Insets(half, half, half, space);
        gbc.weightx = 1.0;
        panel.add(this.fNameField, gbc);
        gbc.gridx = 0;
        gbc.gridy++;
        gbc.gridwidth = 1;
        gbc.insets = new Insets(half, mainImageWidth+checkBoxIndent, half, half);
        gbc.weightx = 0.0;
        panel.add(lNameLabel, gbc);
        gbc.gridx = 1;
        gbc.gridwidth = 2;
        gbc.insets = new Insets(half, half, half, space);
        gbc.weightx = 1.0;
        panel.add(this.lNameField, gbc);
        gbc.gridx = 0;
        gbc.gridy++;
        gbc.gridwidth = 1;
        gbc.insets = new Insets(half, mainImageWidth+checkBoxIndent, half, half);
        gbc.weightx = 0.0;
        // gridwidth is still 1 from the label, so otherUnameField fills only column 1 and matches
        // the width of myUnameField above.
        panel.add(this.otherUnameLabel, gbc);
        gbc.gridx = 1;
        gbc.insets = new Insets(half, half, half, space);
        gbc.weightx = 1.0;
        panel.add(this.otherUnameField, gbc);
        
        gbc.gridx = 0;
        gbc.gridy++;
        gbc.anchor = GridBagConstraints.SOUTHWEST;
        gbc.gridwidth = 1;
        gbc.insets = new Insets(0, space, space, space);
        // weighty 1.0 gives this last row all spare vertical space, and with the SOUTHWEST anchor
        // the privacy pane sits at the bottom left.
        gbc.weighty = 1.0;
        gbc.weightx = 0.0;
        panel.add(privacyPane, gbc);

        // Labels are left out of this list, so keyboard traversal moves only through the
        // interactive components and the two editor panes.
        final Component[] components = new Component[]{topLabel,
                                                       meRadioButton,
                                                       myUnameField,
                                                       whyLink,
                                                       otherRadioButton,
                                                       emailField,
                                                       fNameField,
                                                       lNameField,
                                                       otherUnameField,
                                                       privacyPane,
                                                       backButton,
                                                       nextButton,
                                                       cancelButton,
                                                       helpButton};
        this.setFocusOrder(components);

        final String name = this.getName();
        this.setDefaults(this.nextButton, this.meRadioButton, name);

        // Each listener hands the field's new text to the matching controller setter, so the
        // controller always holds the current content of all five fields.
        this.myUnameField.getDocument().addDocumentListener(new AdapterDocumentListener(this.myUnameField) {
            @Override
            protected void setAdapterField(final String value) {
                ActivateOtherPanelImpl.this.controller.setUserNameForSelf(value);
            }
        });
        
        this.fNameField.getDocument().addDocumentListener(new AdapterDocumentListener(this.fNameField) {
            @Override
            protected void setAdapterField(final String value) {
                ActivateOtherPanelImpl.this.controller.setFirstNameForOther(value);
            }
        });
        
        this.lNameField.getDocument().addDocumentListener(new AdapterDocumentListener(this.lNameField) {
            @Override
            protected void setAdapterField(final String value) {
                ActivateOtherPanelImpl.this.controller.setLastNameForOther(value);
            }
        });
        
        this.emailField.getDocument().addDocumentListener(new AdapterDocumentListener(this.emailField) {
            @Override
            protected void setAdapterField(final String value) {
                ActivateOtherPanelImpl.this.controller.setEmailForOther(value);
            }
        });
        
        this.otherUnameField.getDocument().addDocumentListener(new AdapterDocumentListener(this.otherUnameField) {
            @Override
            protected void setAdapterField(final String value) {
                ActivateOtherPanelImpl.this.controller.setUserNameForOther(value);
            }
        });
        
        // Making the panel and radio buttons non-opaque lets the wizard page background show
        // through.
        panel.setOpaque(false);
        this.meRadioButton.setOpaque(false);
        this.otherRadioButton.setOpaque(false);
    }

    /**
     * The panel is its own view, so it returns itself.
     */
    public WIPanel getPanel() {
        return this;
    }

    public void setUserNameFieldText(final String text) {
        this.myUnameField.setText(text);
    }
    
    /**
     * Exposed so the controller can reach the same button that setDefaults was given.
     */
    public WIButton getNextButton() {
        return this.nextButton;
    }

    public void setNextButtonEnabled(final boolean enabled) {
        this.nextButton.setEnabled(enabled);
    }

    /**
     * In a ButtonGroup, selecting otherRadioButton when it was not already selected fires its
     * listener, which calls controller.activatingForOther; calling this when it is already
     * selected fires nothing.
     */
    public void setActivatingOther() {
        this.meRadioButton.setSelected(false);
        this.myUnameField.setEnabled(false);
        this.otherRadioButton.setSelected(true);
        // Enabling the other-person fields and disabling myUnameField means only one group of
        // fields can be edited at any time.
        this.fNameField.setEnabled(true);
        this.lNameField.setEnabled(true);
        this.emailField.setEnabled(true);
        this.otherUnameField.setEnabled(true);
    }

    /**
     * Mirrors setActivatingOther: the self field is enabled, the four other-person fields are
     * disabled, and selecting meRadioButton fires controller.activatingForSelf if the selection
     * changes.
     */
    public void setActivatingSelf() {
        this.meRadioButton.setSelected(true);
        this.myUnameField.setEnabled(true);
        this.otherRadioButton.setSelected(false);
        this.fNameField.setEnabled(false);
        this.lNameField.setEnabled(false);
        this.emailField.setEnabled(false);
        this.otherUnameField.setEnabled(false);
    }

    
    /**
     * Package-level accessors to the components, reachable only from classes in this package.
     */
    WIButton getBackButton() {
        return this.backButton;
    }

    JTextField getEmailField() {
        return this.emailField;
    }

    JTextField getFNameField() {
        return this.fNameField;
    }

    JTextField getLNameField() {
        return this.lNameField;
    }

    JRadioButton getMeRadioButton() {
        return this.meRadioButton;
    }

    JTextField getMyUnameField() {
        return this.myUnameField;
    }

    JRadioButton getOtherRadioButton() {
        return this.otherRadioButton;
    }

    JTextField getOtherUnameField() {
        return this.otherUnameField;
    }
    
    /**
     * The required argument is not read; each call makes the user name fields, their labels, the
     * note and the why link visible, and restores the required heading texts.
     */
    public void setUserNameRequired(final boolean required) {
        // The user name fields are always shown, whatever is passed in.
        final boolean aFlag = true;
        this.myUnameField.setVisible(aFlag);
        this.myUnameLabel.setVisible(aFlag);
        this.otherUnameField.setVisible(aFlag);
        this.otherUnameLabel.setVisible(aFlag);
        this.noteLabel.setVisible(aFlag);
        this.whyLink.setVisible(aFlag);
        if(aFlag) {
            this.boldLabel.setText(this.boldTextUnameRequired);
            this.topLabel.setText(this.topTextUnameRequired);
        } else {
            this.boldLabel.setText(this.boldTextUnameNotRequired);
            this.topLabel.setText(this.topTextUnameNotRequired);
        }
    }
}
