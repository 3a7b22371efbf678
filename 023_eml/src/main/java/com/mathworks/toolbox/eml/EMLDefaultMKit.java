package com.mathworks.toolbox.eml;

import com.mathworks.widgets.text.mcode.MEditorUI;
import com.mathworks.widgets.text.mcode.MKit;
import com.mathworks.widgets.text.mcode.MLintConfiguration;
import com.mathworks.widgets.text.mcode.MLintPrefsUtils;

import java.awt.event.ActionEvent;

import javax.swing.Action;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.text.JTextComponent;
import javax.swing.text.TextAction;

import org.netbeans.editor.EditorUI;

/**
 * MKit extension for EML specific MEditorUI and Actions
 */
public final class EMLDefaultMKit extends MKit {

    public String getContentType(){
        return "text/m-MATLAB";
    }

    /**
     * Create a <code>MEditorUI</code> as the ui component of this kit.
     */
    protected EditorUI createEditorUI() {
        // isFollowingMLintPreference always returns true, so every EML editor UI follows the
        // global MLint preferences.
        return new EmlEditorUI(isFollowingMLintPreference());
    }

    /**
     * Editor UI whose MLint configuration is rebuilt from the active global one whenever that
     * changes, with extra messages disabled for Stateflow panes.
     */
    private static class EmlEditorUI extends MEditorUI {

        private ChangeListener fMLintListener;

        EmlEditorUI(boolean followMLintPrefs) {
            super(followMLintPrefs);

            // Force EML messages on.
            setShowEmlMessages(true);
            // Kept in a field because cleanup() must pass this same instance to
            // removeConfigurationListener.
            fMLintListener = new ChangeListener() {
                public void stateChanged(ChangeEvent event) {
                    // Any change to the global configuration rebuilds this UI's configuration, so
                    // the Stateflow suppressions are applied again.
                    disableEmlStateflowMessages();
                }
            };
            MLintPrefsUtils.addConfigurationListener(fMLintListener);
        }

        @Override
        public void cleanup() {
            super.cleanup();
            MLintPrefsUtils.removeConfigurationListener(fMLintListener);
        }

        @Override
        protected void installUI(JTextComponent c) {
            super.installUI(c);
            // Runs after super.installUI so that getComponent() can be checked for a Stateflow
            // syntax pane.
            disableEmlStateflowMessages();
        }

        /**
         * Disable certain warnings when editing stateflow functions
         */
        private void disableEmlStateflowMessages() {
            // Without MLint installed, no configuration is set.
            if (isMLintInstalled()) {
                MLintConfiguration config = MLintPrefsUtils.getActiveConfiguration().copy();
                // The messages are disabled only for EMLEditorSyntaxPane components in Stateflow;
                // all other components get the active configuration unchanged.
                if ((getComponent() instanceof EMLEditorSyntaxPane) && ((EMLEditorSyntaxPane) getComponent()).isInStateflow()) {
                    config.disableMessage("COLND", true);
                    config.disableMessage("EMVDF", true);
                    config.disableMessage("NASGU", true);
                    config.disableMessage("EMCLX", true);
                    config.disableMessage("NODEF", true);
                }
                setMLintConfiguration(config);
            }
        }
    }

    protected boolean isFollowingMLintPreference() {
        return true;
    }

    protected Action[] createActions() {
        Action[] emlActions = new Action[] {
                new EmlBuildToolTipAction(),
        };
        // In augmentList the second list wins when names match, so this action replaces any
        // inherited action of the same name.
        return TextAction.augmentList(super.createActions(), emlActions);
    }

    /**
     * Build a tooltip for the target of the action event. While debugging, the
     * EML syntax pane handles the tooltip itself.
     */
    static class EmlBuildToolTipAction extends MBuildToolTipAction {
        /**
         * Handle the build tooltip event.
         * @param evt the action event describing the event.
         * @param target   the target of the action.
         */
        public void actionPerformed(ActionEvent evt, JTextComponent target) {
            // A debugging EML pane builds its own tooltip; every other target gets the inherited
            // behavior.
            if (target != null && (target instanceof EMLEditorSyntaxPane) && ((EMLEditorSyntaxPane)target).isDebugging()) {
                ((EMLEditorSyntaxPane)target).processTooltipAction();
            } else {
                super.actionPerformed(evt,target);
            }
        }
    }

}
