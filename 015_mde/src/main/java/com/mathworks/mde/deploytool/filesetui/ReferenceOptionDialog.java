/*
 * Asks the user how a special file should be referenced when it is added to a file set, then
 * applies that mode in the editor's file set and adds and selects the file. The static show entry
 * point skips the dialog when exactly one mode is allowed, and otherwise keeps a single open
 * dialog in a static field. The dialog is an undecorated popup at the editor component's top-left
 * corner, with one radio button per mode, an optional preference link and an OK/Cancel/Help bar. A
 * configuration listener turns changes to the file's location key into delegate callbacks. These
 * callbacks rebuild the panel, refresh the link and enable OK only for portable modes. The chosen
 * mode is saved per file key.
 */
package com.mathworks.mde.deploytool.filesetui;

import com.jgoodies.forms.factories.ButtonBarFactory;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.mathworks.common.icons.DialogIcon;
import com.mathworks.mde.deploytool.BuiltInResources;
import com.mathworks.mde.deploytool.model.Configuration;
import com.mathworks.mde.deploytool.model.FileReferenceMode;
import com.mathworks.mde.deploytool.model.SpecialFile;
import com.mathworks.mde.deploytool.plugin.PluginManager;
import com.mathworks.mlservices.MLHelpServices;
import com.mathworks.mlservices.MLPrefsDialogServices;
import com.mathworks.mwswing.ColorUtils;
import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJDialog;
import com.mathworks.mwswing.MJHelpButton;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJPopupMenu;
import com.mathworks.mwswing.MJRadioButton;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.mwswing.WindowUtils;
import com.mathworks.services.Prefs;
import com.mathworks.util.MulticastChangeListener;
import com.mathworks.util.PlatformInfo;
import com.mathworks.widgets.HyperlinkTextLabel;

import java.awt.Color;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.ButtonGroup;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JToggleButton;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Instructs the user to select a {@link FileReferenceMode} when adding a {@link SpecialFile}.
 */
public final class ReferenceOptionDialog {
    /**
     * The dialog currently open; show disposes it before opening another.
     */
    private static ReferenceOptionDialog sInstance;
    private static final Color BACKGROUND_COLOR = ColorUtils.convertToCurrentColorScheme(
        new Color(242, 241, 246), UIManager.getColor("control"));

    private final SpecialFile fFile;
    private final Configuration fConfiguration;
    private final MJDialog fDialog;
    private final FileSetEditor fEditor;
    /**
     * Built from the special file's key, so each kind of file remembers its own default mode.
     */
    private final String fReferenceModePreferenceKey;
    /**
     * When null, modes that are not portable for the current location are filtered out and the
     * preference link row is omitted.
     */
    private final String fLocationPreferencePanelName;
    private final List<FileReferenceMode> fSupportedModes;
    private final PropertyChangeListener fConfigurationChangeListener;
    /**
     * Holds the callbacks registered through runOnLocationChange; fConfigurationChangeListener
     * triggers them when the file's location property changes.
     */
    private final MulticastChangeListener fConfigurationChangeDelegates;

    /**
     * Not final because a location change replaces the whole panel.
     */
    private DialogPanel fPanel;

    /**
     * Resolves the file's current location and the allowed modes before deciding whether a dialog
     * is needed at all.
     */
    public static void show(SpecialFile file, Configuration configuration,
                            FileSetEditor editor, String locationPreferencePanelName) {
        if (sInstance != null) {
            sInstance.dispose();
        }
        File location = configuration.getSpecialFileLocation(file);
        List<FileReferenceMode> supportedModes = getSupportedReferenceModes(file, location,
            locationPreferencePanelName);
        // With a single allowed mode, it is applied directly, no dialog is shown and no preference
        // is saved.
        if (supportedModes.size() == 1) {
            editor.getFileSet().setReferenceMode(location, supportedModes.get(0));
            editor.addAndSelect(new File[] { location }, true);
        } else {
            sInstance = new ReferenceOptionDialog(file, configuration, editor, locationPreferencePanelName);
            sInstance.show();
        }
    }

    private ReferenceOptionDialog(SpecialFile file, Configuration configuration, FileSetEditor editor,
                                  String locationPreferencePanelName) {
        fFile = file;
        fConfiguration = configuration;
        fEditor = editor;
        fReferenceModePreferenceKey = "DeployToolPrefsDefaultReferenceMode." + fFile.getKey();
        fLocationPreferencePanelName = locationPreferencePanelName;

        fConfigurationChangeDelegates = new MulticastChangeListener();
        fConfigurationChangeListener = new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent e) {
                // A change counts as a location change only when the property name equals the
                // special file's key.
                if (e.getPropertyName().equals(fFile.getKey())) {
                    fConfigurationChangeDelegates.stateChanged(new ChangeEvent(this));
                }
            }
        };

        fSupportedModes = getSupportedReferenceModes(file, configuration.getSpecialFileLocation(file),
            locationPreferencePanelName);

        Window owner = SwingUtilities.windowForComponent(fEditor.getComponent());
        // The owner window of the editor component is cast to Frame or Dialog to parent the popup.
        fDialog = owner instanceof Frame ? new MJDialog((Frame) owner) : new MJDialog((Dialog) owner);
        fDialog.setUndecorated(true);
        fDialog.setName("ReferenceOptionDialog");

        fPanel = new DialogPanel();
        fDialog.setContentPane(fPanel.getComponent());

        // Option texts embed the file location, so a location change rebuilds the panel, carries
        // the previous selection over, repacks, keeps the popup on screen and refocuses OK.
        runOnLocationChange(new Runnable() {
            public void run() {
                FileReferenceMode selectedMode = fPanel.getSelectedMode();
                fPanel = new DialogPanel();
                fPanel.setSelectedMode(selectedMode);
                fDialog.setContentPane(fPanel.getComponent());
                fDialog.pack();
                WindowUtils.ensureOnScreen(sInstance.fDialog);
                fDialog.getRootPane().getDefaultButton().requestFocus();
                fDialog.repaint();
            }
        });

        fDialog.pack();
        // Registered last, once the panel exists; dispose removes it.
        fConfiguration.addPropertyChangeListener(fConfigurationChangeListener);
    }

    /**
     * One rendering of the options; a location change replaces it with a new instance.
     */
    private class DialogPanel {
        private final MJPanel iPanel;
        private final Map<FileReferenceMode, MJRadioButton> iButtons;

        DialogPanel() {
            iPanel = new MJPanel();
            iPanel.setBackground(BACKGROUND_COLOR);
            iPanel.setBorder(new MJPopupMenu().getBorder());

            MJLabel prompt = new MJLabel(MessageFormat.format(
                BuiltInResources.getString("referencedialog.prompt"), fFile.getName()));

            iButtons = new LinkedHashMap<FileReferenceMode, MJRadioButton>();
            ButtonGroup buttonGroup = new ButtonGroup();
            // Preselects the mode saved in preferences, falling back as getDefaultLinkingMode
            // describes.
            FileReferenceMode defaultLinkingMode = getDefaultLinkingMode();
            File specialFilePath = fConfiguration.getSpecialFileLocation(fFile);
            for (FileReferenceMode supportedMode : fSupportedModes) {
                MJRadioButton button = new MJRadioButton(
                    supportedMode.getOptionText(fFile.getName(), specialFilePath));
                button.setName("option." + supportedMode.toString());
                button.setOpaque(false);
                if (supportedMode == defaultLinkingMode) {
                    button.setSelected(true);
                }
                iButtons.put(supportedMode, button);
                buttonGroup.add(button);
            }

            JPanel buttonPanel = createOkCancelButtons(iButtons, fConfiguration.getTarget().getHelpMapPath(), fFile.getHelpTopicKey());
            buttonPanel.setBackground(BACKGROUND_COLOR);

            JComponent preferenceLinkPanel = createPreferenceLinkPanel(iButtons);
            preferenceLinkPanel.setBackground(BACKGROUND_COLOR);

            // Row spec is a gap, the prompt and a gap, then a p row per button separated by 3dlu
            // with 8dlu after the last, an optional link row with 8dlu, the button bar and a final
            // gap. With two modes and a link this gives prompt row 2, buttons rows 4 and 6, link
            // row 8 and bar row 10.
            StringBuilder rows = new StringBuilder();
            rows.append("3dlu, p, 3dlu, ");
            for (int i = 0; i < iButtons.size(); i++) {
                if (i < iButtons.size() - 1) {
                    rows.append("p, 3dlu, ");
                } else {
                    rows.append("p, 8dlu, ");
                }
            }
            if (fLocationPreferencePanelName != null) {
                rows.append(" p, 8dlu, ");
            }
            rows.append(" p, 3dlu, ");

            iPanel.setLayout(new FormLayout("3dlu, p, 3dlu", rows.toString()));
            CellConstraints cc = new CellConstraints();
            iPanel.add(prompt, cc.xy(2, 2));
            // Content goes into every second row starting at 4, matching the p rows built above.
            int rowIndex = 4;
            for (MJRadioButton button : iButtons.values()) {
                iPanel.add(button, cc.xy(2, rowIndex));
                rowIndex += 2;
            }
            if (fLocationPreferencePanelName != null) {
                iPanel.add(preferenceLinkPanel, cc.xy(2, rowIndex));
                rowIndex += 2;
            }
            iPanel.add(buttonPanel, cc.xy(2, rowIndex));
        }

        JComponent getComponent() {
            return iPanel;
        }

        FileReferenceMode getSelectedMode() {
            return getSelectedKey(iButtons);
        }

        /**
         * A mode without a button, including null when nothing was selected, leaves the default
         * selection in place.
         */
        void setSelectedMode(FileReferenceMode mode) {
            MJRadioButton button = iButtons.get(mode);
            if (button != null) {
                button.setSelected(true);
            }
        }
    }

    /**
     * Anchors the popup at the editor component's top-left corner in screen coordinates, then
     * clamps it on screen and focuses the default OK button set by createOkCancelButtons.
     */
    private void show() {
        Point treePosition = new Point(0, 0);
        SwingUtilities.convertPointToScreen(treePosition, fEditor.getComponent());
        fDialog.setLocation(treePosition);
        fDialog.pack();
        fDialog.show();
        WindowUtils.ensureOnScreen(fDialog);
        fDialog.getRootPane().getDefaultButton().requestFocus();
    }

    /**
     * The configuration listener is removed first, so no rebuild runs against a disposed dialog.
     */
    private void dispose() {
        fConfiguration.removePropertyChangeListener(fConfigurationChangeListener);
        fDialog.setVisible(false);
        fDialog.dispose();
    }

    /**
     * Falls back to DIRECT when the saved name is not a valid constant, and to the first supported
     * mode when the preferred one is not supported; e.g. a saved DIRECT with only one other mode
     * allowed selects that other mode.
     */
    private FileReferenceMode getDefaultLinkingMode() {
        String savedModeName = Prefs.getStringPref(fReferenceModePreferenceKey,
            FileReferenceMode.DIRECT.toString());
        FileReferenceMode preferredMode = FileReferenceMode.DIRECT;
        try {
            preferredMode = FileReferenceMode.valueOf(savedModeName);
        } catch (Exception ignored) {
        }
        return fSupportedModes.contains(preferredMode) ? preferredMode : fSupportedModes.get(0);
    }

    /**
     * Stores the selected mode's name, so the next dialog for the same file key preselects it.
     */
    private void saveDefaultLinkingMode(Map<FileReferenceMode, ? extends JToggleButton> map) {
        Prefs.setStringPref(fReferenceModePreferenceKey, getSelectedKey(map).toString());
    }

    /**
     * Shows a plain link when the selected mode is portable for the current location, and
     * otherwise an error icon with a change-required link; both open the named preference panel.
     * It is laid out again on each selection or location change, and the dialog is repacked.
     */
    private JComponent createPreferenceLinkPanel(final Map<FileReferenceMode, ? extends JToggleButton> buttons) {
        HyperlinkTextLabel.HyperlinkHandler linkHandler = new HyperlinkTextLabel.HyperlinkHandler() {
            public void processHyperlink(String hyperlinkTag) {
                MLPrefsDialogServices.showPrefsDialog(fLocationPreferencePanelName);
            }
        };
        final HyperlinkTextLabel defaultLink = new HyperlinkTextLabel(MessageFormat.format(
            BuiltInResources.getString("referencedialog.preference.link"), fFile.getName()), linkHandler);
        final HyperlinkTextLabel changeRequiredLink = new HyperlinkTextLabel(MessageFormat.format(
            BuiltInResources.getString("referencedialog.preference.link.change.required"),
            fFile.getName()), linkHandler);
        final MJLabel changeRequiredIcon = new MJLabel(DialogIcon.ERROR_12x12.getIcon());
        final MJPanel panel = new MJPanel();
        final Runnable runnable = new Runnable() {
            public void run() {
                FileReferenceMode selectedMode = getSelectedKey(buttons);
                // Does nothing while no mode is selected, which leaves the previous content in
                // place.
                if (selectedMode != null) {
                    panel.removeAll();
                    panel.revalidate();
                    panel.repaint();

                    CellConstraints cc = new CellConstraints();
                    if (!selectedMode.isLocationPortable(fConfiguration.getSpecialFileLocation(fFile))) {
                        panel.setLayout(new FormLayout("fill:d, 3dlu, fill:d", "p"));
                        panel.add(changeRequiredIcon, cc.xy(1, 1));
                        panel.add(changeRequiredLink.getComponent(), cc.xy(3, 1));
                    } else {
                        panel.setLayout(new FormLayout("fill:d", "p"));
                        panel.add(defaultLink.getComponent(), cc.xy(1, 1));
                    }
                    panel.revalidate();
                    panel.repaint();
                    fDialog.pack();
                }
            }
        };
        // Run once up front, so the panel has content before the first pack.
        runnable.run();
        runOnChange(buttons.values(), runnable);
        runOnLocationChange(runnable);
        return panel;
    }

    /**
     * OK applies the selected mode, adds and selects the file, saves the default and closes;
     * Cancel only closes. A Help button is added only when both the help map path and the topic
     * are non-null.
     */
    private JPanel createOkCancelButtons(final Map<FileReferenceMode, ? extends JToggleButton> options,
                                         final String relativeHelpMapPath, final String helpTopic) {
        final MJButton okButton = new MJButton(BuiltInResources.getString("button.ok"));
        okButton.setName("button.ok");
        okButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                File location = fConfiguration.getSpecialFileLocation(fFile);
                FileReferenceMode selectedMode = getSelectedKey(options);

                fEditor.getFileSet().setReferenceMode(location, selectedMode);
                fEditor.addAndSelect(new File[]{location}, true);

                saveDefaultLinkingMode(options);
                dispose();
            }
        });
        MJButton cancelButton = new MJButton(BuiltInResources.getString("button.cancel"));
        cancelButton.setName("button.cancel");
        cancelButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                dispose();
            }
        });

        JPanel buttonBar;
        if (relativeHelpMapPath != null && helpTopic != null) {
            MJButton helpButton = new MJHelpButton();
            helpButton.setName("button.help");
            helpButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    String helpMapPath = PluginManager.resolveHelpMapPath(relativeHelpMapPath);
                    MLHelpServices.cshDisplayTopic(fDialog, helpMapPath, helpTopic);
                }
            });
            // On Mac the bar is ordered Help, Cancel, OK; elsewhere it is OK, Cancel, Help.
            buttonBar = PlatformInfo.isMacintosh() ?
                        ButtonBarFactory.buildHelpBar(helpButton, cancelButton, okButton) :
                        ButtonBarFactory.buildOKCancelHelpBar(okButton, cancelButton, helpButton);
        } else {
            buttonBar = ButtonBarFactory.buildOKCancelBar(okButton, cancelButton);
        }

        // OK is enabled only when the selected mode is portable for the current location, the same
        // test that shows the error icon. Non-portable modes are listed only when a preference
        // panel exists to change the location.
        Runnable updateButtonState = new Runnable() {
            public void run() {
                FileReferenceMode mode = getSelectedKey(options);
                if (mode != null) {
                    File location = fConfiguration.getSpecialFileLocation(fFile);
                    okButton.setEnabled(mode.isLocationPortable(location));
                }
            }
        };
        updateButtonState.run();
        runOnChange(options.values(), updateButtonState);
        runOnLocationChange(updateButtonState);

        // Making OK the default button lets Enter confirm the dialog, and show focuses it.
        fDialog.getRootPane().setDefaultButton(okButton);
        return buttonBar;
    }

    /**
     * Keeps the file's modes in their order; without a preference panel to change the location,
     * modes not portable for that location are dropped.
     */
    private static List<FileReferenceMode> getSupportedReferenceModes(SpecialFile file, File specialFileLocation,
                                                                      String locationPreferencePanelName) {
        List<FileReferenceMode> supportedModes = new ArrayList<FileReferenceMode>();
        for (FileReferenceMode mode : file.getSupportedReferenceModes()) {
            if (locationPreferencePanelName == null && !mode.isLocationPortable(specialFileLocation)) {
                continue;
            }
            supportedModes.add(mode);
        }
        return supportedModes;
    }


    /**
     * Each callback is deferred to the event dispatch thread, since every callback touches Swing
     * components.
     */
    private void runOnLocationChange(final Runnable code) {
        fConfigurationChangeDelegates.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent e) {
                MJUtilities.runOnEventDispatchThread(code);
            }
        });
    }

    /**
     * Item events fire on both deselection and selection, so a selection change can run the code
     * twice; the runnables passed here skip when no mode is selected.
     */
    private static void runOnChange(final Collection<? extends JToggleButton> buttons, final Runnable code) {
        for (JToggleButton button : buttons) {
            button.addItemListener(new ItemListener() {
                public void itemStateChanged(ItemEvent e) {
                    code.run();
                }
            });
        }
    }

    /**
     * Returns the first key whose button is selected, in map iteration order, or null when none is
     * selected.
     */
    private static <K, V extends JToggleButton> K getSelectedKey(Map<K, V> map) {
        for (Map.Entry<K, V> entry : map.entrySet()) {
            if (entry.getValue().isSelected()) {
                return entry.getKey();
            }
        }
        return null;
    }

}
