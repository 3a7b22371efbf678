/*
 * Adds this frame's own keyboard mnemonics on top of DTMnemonicsProvider: a hidden two-step
 * sequence of F followed by a File-menu letter that runs actions such as Open, Save or Print, plus
 * visible O and D mnemonics for the login buttons and the search field in the main frame. The
 * constructor fills fItemProxyMap with one ItemProxy per letter, each wrapping a desktop action or
 * a disabled placeholder registered with the frame's targeting manager. gatherMnemonics offers
 * letters for the current path depth, select acts on the chosen path or defers to the superclass,
 * and cancel ends the sequence. Pressing F shows a LegacyMessagePanel overlay, which hideMessage
 * later removes.
 */
package com.mathworks.mde.desk;

import com.mathworks.desktop.mnemonics.Mnemonic;
import com.mathworks.desktop.mnemonics.MnemonicPath;
import com.mathworks.desktop.mnemonics.MnemonicsManagers;
import com.mathworks.desktop.overlay.AnchorPosition;
import com.mathworks.desktop.overlay.Overlay;
import com.mathworks.desktop.overlay.OverlayConstraints;
import com.mathworks.desktop.overlay.OverlayManager;
import com.mathworks.desktop.overlay.OverlayManagers;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJTextArea;
import com.mathworks.toolstrip.components.TSUtil;
import com.mathworks.toolstrip.factory.ContextTargetingManager;
import com.mathworks.util.async.Status;
import com.mathworks.widgets.desk.DTFrame;
import com.mathworks.widgets.desk.DTMenuMergeTag;
import com.mathworks.widgets.desk.DTMnemonicsProvider;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JTextArea;
import javax.swing.KeyStroke;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class MLMnemonicsProvider extends DTMnemonicsProvider
{
    /**
     * Second-step letters after F, matched by index with ACTION_NAME, so both arrays must keep the
     * same length and order.
     */
    private static final String[] FILE_MNEMONIC_TEXT = { "O", "C", "S", "A", "I", "W", "F", "H", "G", "P", "T" };

    /**
     * Targeting-manager names for the placeholder proxies; a null entry marks a letter whose proxy
     * the constructor later replaces with a desktop action in the map.
     */
    private static final String[] ACTION_NAME = { null,
                                                  DTMenuMergeTag.CLOSE.toString(),
                                                  DTMenuMergeTag.SAVE.toString(),
                                                  DTMenuMergeTag.SAVE_AS.toString(),
                                                  null,
                                                  null,
                                                  null,
                                                  null,
                                                  DTMenuMergeTag.PAGE_SETUP.toString(),
                                                  DTMenuMergeTag.PRINT.toString(),
                                                  DTMenuMergeTag.PRINT_SELECTION.toString()
    };

    /**
     * Maps a second-step letter to the menu item whose action select runs; X is present only in
     * the main frame.
     */
    private Map<String, ItemProxy>  fItemProxyMap = new HashMap<String, ItemProxy>();
    /**
     * The message overlay currently shown after F, or null when none is shown.
     */
    private Overlay                 fMessageOverlay;
    private ContextTargetingManager fTargetingManager;

    MLMnemonicsProvider(DTFrame aFrame)
    {
        super(aFrame);

        // Registers a disabled placeholder for every letter first, so each letter has a map entry
        // even when no desktop action backs it.
        for (int i = 0; i < FILE_MNEMONIC_TEXT.length; i++) {
            ItemProxy item = new ItemProxy();
            aFrame.getTargetingManager().register(ACTION_NAME[i], item);
            fItemProxyMap.put(FILE_MNEMONIC_TEXT[i], item);
        }

        // These puts replace the placeholders for O, I, W, F and H with proxies around the
        // desktop's actions; only the Open proxy is registered under the OPEN tag.
        MLDesktop desktop = (MLDesktop)aFrame.getDesktop();
        ItemProxy item = new ItemProxy(desktop.getOpenAction());
        fTargetingManager = aFrame.getTargetingManager();
        fTargetingManager.register(DTMenuMergeTag.OPEN.toString(), item);
        fItemProxyMap.put("O", item);
        fItemProxyMap.put("I", new ItemProxy(desktop.getImportAction()));
        fItemProxyMap.put("W", new ItemProxy(desktop.getSaveWorkspaceAction()));
        fItemProxyMap.put("F", new ItemProxy(desktop.getPreferencesAction()));
        fItemProxyMap.put("H", new ItemProxy(desktop.getSetPathAction()));

        // Quit is reachable only from the main frame, matching the X mnemonic that gatherMnemonics
        // offers there.
        if (aFrame.isMainFrame()) {
            fItemProxyMap.put("X", new ItemProxy(desktop.getQuitAction()));
        }
    }

    /**
     * Unregisters the Open proxy that the constructor registered, looked up again through its O
     * entry in the map.
     */
    public void dispose()
    {
        fTargetingManager.unregister(DTMenuMergeTag.OPEN.toString(), fItemProxyMap.get("O"));
    }

    @Override
    protected void gatherMnemonics(
        @NotNull final MnemonicPath aPath,
        final List<Mnemonic> aMnemonics)
    {
        super.gatherMnemonics(aPath, aMnemonics);
        // The login and search mnemonics appear only at the top level of the main frame, which is
        // also what makes the cast to MLMainFrame below valid.
        if (aPath.isEmpty() && fFrame.isMainFrame()) {
            // Add mnemonics for the login buttons and the search field
            if (LoginStatusIndicator.getInstanceNoCreate() != null) {
                final JComponent loginButtonsPanel = LoginStatusIndicator.getInstanceNoCreate().getComponent();
                aMnemonics.add(new Mnemonic()
                {
                    @Override
                    @NotNull
                    public String getMnemonic()
                    {
                        return "O";
                    }

                    @Nullable
                    public Point getLocationOnComponent()
                    {
                        // Places the badge 12 pixels in from the left on the component's bottom
                        // edge; the height is read on each call, so it follows resizing.
                        return new Point(12, loginButtonsPanel.getHeight());
                    }

                    @Override
                    @NotNull
                    public JComponent getComponent()
                    {
                        return loginButtonsPanel;
                    }
                });
            }

            final JComponent searchField = ((MLMainFrame)fFrame).getSearchComponent();
            if (searchField != null) {
                aMnemonics.add(new Mnemonic()
                {
                    @Override
                    @NotNull
                    public String getMnemonic()
                    {
                        return "D";
                    }

                    @NotNull
                    public Point getLocationOnComponent()
                    {
                        return new Point(12, searchField.getHeight());
                    }

                    @Override
                    @NotNull
                    public JComponent getComponent()
                    {
                        return searchField;
                    }
                });
            }
        }

        // At the top level only F is added; after one step every File letter is offered, so F then
        // S, for example, reaches the Save entry in select.
        if (aPath.isEmpty()) {
            // Invisible File mnemonic
            aMnemonics.add(new InvisibleMnemonic("F"));

        } else if (aPath.getPath().size() == 1) {
            // Invisible mnemonics for the File menu items
            for (String mnemonicText : FILE_MNEMONIC_TEXT) {
                aMnemonics.add(new InvisibleMnemonic(mnemonicText));
            }

            if (fFrame.isMainFrame()) {
                // Invisible Exit mnemonic
                aMnemonics.add(new InvisibleMnemonic("X"));
            }
        }
    }

    /**
     * Handles a first step of O, D or F and any second step whose letter has an enabled action;
     * every other path goes to the superclass.
     */
    @Override
    @NotNull
    public Status<Component> select(@NotNull MnemonicPath aPath)
    {
        List<Mnemonic> path = aPath.getPath();
        if (path.size() == 1) {
            Mnemonic mnemonic = path.get(0);
            switch (mnemonic.getMnemonic().charAt(0)) {

                // At the first step O means the login panel, whose first child is cast to
                // AbstractButton and clicked only when it is shown and enabled; the Fail status is
                // returned whether or not the click happens.
                case 'O':
                    {
                        // Click the first login button if it can be used
                        Component[] comps = mnemonic.getComponent().getComponents();
                        Component comp = comps[0];
                        if (comp != null && comp.isVisible() && comp.isEnabled()) {
                            TSUtil.clickButton((AbstractButton)comp);
                        }

                        return new Status.Fail<Component>(mnemonic.getComponent());
                    }
                case 'D':
                    {
                        return new Status.Fail<Component>(mnemonic.getComponent());
                    }

                // Shows the legacy help message anchored at the root pane's top-left corner at its
                // preferred size, then moves focus into it; with no overlay manager nothing is
                // shown, but Success is still returned.
                case 'F':
                    {
                        OverlayManager manager = OverlayManagers.get(fFrame.getRootPane());
                        if (manager != null) {
                            JComponent panel = new LegacyMessagePanel();
                            Dimension size = panel.getPreferredSize();
                            fMessageOverlay = manager.addOverlay(
                                panel, new OverlayConstraints(fFrame.getRootPane(), AnchorPosition.NORTHWEST, 0, 0, size.width, size.height, 1000, Overlay.Mode.AUTO));
                            panel.requestFocusInWindow();
                        }
                        return new Status.Success<Component>(mnemonic.getComponent());
                    }
            }

        } else if (path.size() == 2) {
            // The second entry is the letter after F, such as S, which looks up the Save proxy.
            Mnemonic mnemonic = path.get(1);
            ItemProxy item = fItemProxyMap.get(mnemonic.getMnemonic());
            if (item != null) {
                Action action = item.getAction();
                // Disabled placeholders fail this test, so their letters fall through to
                // super.select.
                if (action != null && action.isEnabled()) {

                    TSUtil.toolstripActionProcessed(mnemonic.getComponent());

                    hideMessage();

                    // Launch Open/Save/Print etc. commands with the frame as the event source
                    action.actionPerformed(new ActionEvent(fFrame, ActionEvent.ACTION_FIRST, ""));
                    // The overlay is hidden before the action runs; the frame is passed as the
                    // event source.
                    return new Status.Fail<Component>(null);
                }
            }
        }

        // Also reached when the first letter is not O, D or F or the path is longer than two.
        return super.select(aPath);
    }

    /**
     * Removes any message overlay and clears the shared mnemonics manager before reporting
     * success.
     */
    public Status<Component> cancel(@NotNull MnemonicPath aPath)
    {
        hideMessage();
        MnemonicsManagers.get().clear();
        return new Status.Success<Component>();
    }

    /**
     * Can be called when nothing is shown; the field is reset even when no overlay manager is
     * found, so the next call does nothing.
     */
    private void hideMessage()
    {
        if (fMessageOverlay != null) {
            OverlayManager manager = OverlayManagers.get(fFrame.getRootPane());
            if (manager != null) {
                manager.removeOverlay(fMessageOverlay);
            }
            fMessageOverlay = null;
        }
    }

    /**
     * A mnemonic with no badge location, anchored to the frame's root pane, used for the F
     * sequence letters.
     */
    private class InvisibleMnemonic implements Mnemonic
    {
        private final String iMnemonicText;

        private InvisibleMnemonic(String aMnemonicText)
        {
            iMnemonicText = aMnemonicText;
        }

        @Override
        @NotNull
        public String getMnemonic()
        {
            return iMnemonicText;
        }

        @Nullable
        public Point getLocationOnComponent()
        {
            return null;
        }

        @Override
        @NotNull
        public JComponent getComponent()
        {
            return fFrame.getRootPane();
        }
    }

    /**
     * A JMenuItem used only as a holder for an Action that the targeting manager and select can
     * reach.
     */
    private class ItemProxy extends JMenuItem
    {
        /**
         * Wraps a do-nothing action and disables it, so select ignores this letter unless the
         * action is replaced or enabled elsewhere.
         */
        private ItemProxy()
        {
            this(new MJAbstractAction()
            {
                @Override
                public void actionPerformed(ActionEvent e) {}
            });

            getAction().setEnabled(false);
        }

        private ItemProxy(Action aAction)
        {
            setAction(aAction);
        }
    }


    /**
     * The bordered notice shown after F: a bold Alt+F: heading over a read-only text area holding
     * the localized legacy-mnemonics message.
     */
    private class LegacyMessagePanel extends MJPanel
    {
        private final JTextArea iMessageArea;

        private LegacyMessagePanel()
        {
            super(new BorderLayout());

            setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(Color.darkGray),
                                                         BorderFactory.createEmptyBorder(4, 6, 4, 6)));
            JLabel label = new MJLabel("Alt+F:");
            label.setFont(label.getFont().deriveFont(Font.BOLD));
            label.setOpaque(false);
            add(label, BorderLayout.NORTH);

            iMessageArea = new MJTextArea();
            iMessageArea.setText(MLDesktop.sMLRes.getString("message.LegacyMnemonics"));
            iMessageArea.setEditable(false);
            iMessageArea.setOpaque(false);

            // Maps the four arrow keys to noop in a child map whose parent is the text area's
            // original map, so those keys no longer reach the area's own caret bindings while all
            // other keys still do.
            InputMap map = new InputMap();
            map.put(KeyStroke.getKeyStroke(KeyEvent.VK_LEFT, 0), "noop");
            map.put(KeyStroke.getKeyStroke(KeyEvent.VK_RIGHT, 0), "noop");
            map.put(KeyStroke.getKeyStroke(KeyEvent.VK_UP, 0), "noop");
            map.put(KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, 0), "noop");
            map.setParent(iMessageArea.getInputMap(WHEN_FOCUSED));

            iMessageArea.setInputMap(WHEN_FOCUSED, map);

            add(iMessageArea, BorderLayout.CENTER);
        }

        @Override
        public boolean requestFocusInWindow()
        {
            // Sends focus to the text area so that its key bindings are the ones in effect.
            return iMessageArea.requestFocusInWindow();
        }

        /**
         * Paints a vertical gradient from RGB 240 at the top to 216 at the bottom across the whole
         * panel; the label and text area are non-opaque, so the gradient shows through them.
         */
        @Override
        public void paintComponent(Graphics aGraphics)
        {
            Graphics2D g2d = (Graphics2D)aGraphics;
            g2d.setPaint(new GradientPaint(0, 0, new Color(240, 240, 240), 0, getHeight(),
                                           new Color(216, 216, 216)));
            g2d.fillRect(0, 0, getWidth(), getHeight());
        }
    }
}
