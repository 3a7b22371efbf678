/*
 * Runs a step-by-step wizard in a frame, showing one panel at a time from an IWizardContents
 * script above a row of Back, Next, optional Finish, Cancel and optional Help buttons. Each
 * button's NavigationAction picks a frame method by comparing its current label with the localized
 * label constants. Those methods ask the script for the next or previous panel, swap it into the
 * center and then refresh which buttons are enabled. The script can also fire its
 * navigation-update event to trigger that refresh, and cancelling or a successful finish detaches
 * the frame from the script and disposes it.
 */
package com.mathworks.widgets.wizard;

import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJFrame;
import com.mathworks.mwswing.MJPanel;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ResourceBundle;

import javax.swing.Box;
import javax.swing.JPanel;

//---------------------------------------------------------------------------------

public class
WizardFrame
extends MJFrame
implements ActionListener  {

    private static final String RES="com.mathworks.widgets.wizard.resources.RES_Wizard";
    private static ResourceBundle sBundle = null;

    protected MJAbstractAction fCancelAction;
    protected MJAbstractAction fBackAction;
    protected MJAbstractAction fNextAction;
    protected MJAbstractAction fFinishAction;
    protected MJAbstractAction fHelpAction;

    /**
     * This supplies the panels and availability flags, receives cancel, finish and help, and is
     * cleared by goAway.
     */
    protected IWizardContents fContents;

    /**
     * These labels are resolved once at class load and also act as dispatch keys in
     * NavigationAction.actionPerformed.
     */
    private static String CANCEL = getResource("wf.cancel");
    private static String NEXT   = getResource("wf.next");
    private static String BACK   = getResource("wf.back");
    private static String FINISH = getResource("wf.finish");
    private static String HELP   = getResource("wf.help");

    private JPanel fCurrentPanel;
    private MJButton fNextButton;
    private MJButton fFinishButton;

    //---------------------------------------------------------------------------------

    public
    WizardFrame(
        IWizardContents contents )  {

        // The contents must be non-null here, since its name becomes the window title.
        super( contents.getName() );

        //
        // Remember the Wizard script...
        //

        fContents = contents;

        //
        // Create the content
        //

        Container top = getContentPane();
        top.setLayout( new BorderLayout() );

        //
        // Create all the actions
        //

        fCancelAction = new NavigationAction(this, CANCEL, "Cancel");
        fBackAction   = new NavigationAction(this, BACK, "Back");
        fNextAction   = new NavigationAction(this, NEXT, "Next");

        // Without a separate Finish action, Next takes the Finish role by being relabelled in
        // updateNavigationControls.
        if (fContents.needsBothNextAndFinish())
            fFinishAction = new NavigationAction(this, FINISH, "Finish");

        if (fContents.isHelpAvailable())
            fHelpAction   = new NavigationAction(this, HELP, "Help");

        // Cancel stays enabled throughout, and the other actions are set by the
        // updateNavigationControls call at the end.
        setActionEnabled(fCancelAction, true);

        //
        // Create all the navigation buttons
        //

        MJButton back   = new MJButton( fBackAction );
        MJButton next   = new MJButton( fNextAction );

        MJButton finish = null;
        if (fFinishAction != null)
            finish = new MJButton( fFinishAction );

        MJButton cancel = new MJButton( fCancelAction );

        MJButton help = null;
        if (fHelpAction != null)
            help   = new MJButton( fHelpAction );

        //
        // Now the Panels to stack them into...
        //
        MJPanel buttons = new MJPanel();
        MJPanel bottomPanel = new MJPanel();

        //
        // Layout the bottons
        //

        buttons.add( back );
        buttons.add( next );
        if (finish != null)
            buttons.add( finish );

        buttons.add(Box.createHorizontalStrut(12));
        buttons.add( cancel );

        //
        // Size the window...
        //

        bottomPanel.setLayout(new BorderLayout());

        //
        // Finally build the main bottom panel and add to the wizard frame...
        //

        if (help != null) {
            MJPanel helpPanel = new MJPanel();
            helpPanel.add( help );
            bottomPanel.add( helpPanel, BorderLayout.WEST);
        }

        bottomPanel.add( buttons, BorderLayout.EAST );

        Dimension bottomSize = bottomPanel.getPreferredSize();
        Dimension iwcSize    = fContents.getPreferredSize();

        // If the contents prefer 400x300 and the buttons 350x40, the width is max(400, 382) = 400
        // and the height 300 + 40 = 340.
        setSize(Math.max(iwcSize.width, bottomSize.width + 32), bottomSize.height + iwcSize.height);

        fNextButton = next;
        // With no Finish button, the Next button stands in for it, so the focus logic never sees
        // null.
        fFinishButton = (finish != null) ? finish : next;

        //
        // Record the first panel of the Wizard script...
        //

        setContentsTo( fContents.getStartupPanel() );

        top.add( bottomPanel, BorderLayout.SOUTH );

        //
        // Resource Initialized, now start to listen for events...
        //

        fContents.addActionListener(this);

        // The close box goes through cancel, so the script is told and the listener removed,
        // rather than the window only closing.
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                cancel();
            }
        });
        //
        // Finally show the startup conditions...
        //
        updateNavigationControls();
    }

    /**
     * Null actions are skipped because the Finish and Help actions may not exist.
     */
    private void
    setActionEnabled(
        MJAbstractAction action,
        boolean isEnabled )  {

        if (action != null)
            action.setEnabled(isEnabled);
    }

    protected void
    updateNavigationControls() {

        setActionEnabled(fNextAction, fContents.isNextAvailable());
        setActionEnabled(fBackAction, fContents.isBackAvailable());

        if (fContents.needsBothNextAndFinish()) {
            setActionEnabled(fNextAction, fContents.isNextAvailable());
            setActionEnabled(fFinishAction, fContents.isFinishAvailable());
        }
        else {
            // Relabelling also changes dispatch, since a click on a Next action named FINISH calls
            // finish().
            if (fContents.isFinishAvailable())
                fNextAction.setName(FINISH);
            else
                fNextAction.setName(NEXT);

            // In single-button mode, Next is enabled if either step is possible.
            setActionEnabled(fNextAction, fContents.isFinishAvailable() ||
                                          fContents.isNextAvailable());
        }

        // Focus goes to Next first, otherwise to Finish (which may be the same button).
        if (fNextButton.isEnabled())
            fNextButton.requestFocus();
        else if (fFinishButton.isEnabled())
            fFinishButton.requestFocus();

    }

    /**
     * Cancel notifies the script unconditionally, then closes.
     */
    final void cancel() {
        fContents.cancel();
        goAway();
    }

    /**
     * When the script returns false from finish, the wizard stays open on the current panel.
     */
    private void finish() {
        if (fContents.finish())
            goAway();
    }

    private void goAway() {
        // The frame stops listening before the reference is dropped, so the script no longer
        // updates a disposed frame.
        fContents.removeActionListener(this);
        fContents = null;
        setTitle("___gone___");
        dispose();
    }

    private void showNextPanel() {
        // The panel is swapped before the controls are refreshed, so availability reflects the new
        // step.
        setContentsTo(fContents.getNextPanel());
        updateNavigationControls();
    }

    private void
    showPreviousPanel() {
        setContentsTo(fContents.getPreviousPanel());
        updateNavigationControls();
    }

    private void showHelp() {
        fContents.showHelp();
    }

    private void
    setContentsTo(
        JPanel contentPanel) {

        Container top = getContentPane();
        contentPanel.setOpaque(true);

        // The old panel is removed explicitly, because adding to CENTER does not take the previous
        // child out of the container.
        if (fCurrentPanel != null)
            top.remove(fCurrentPanel);

        top.add( contentPanel, BorderLayout.CENTER );

        //
        // Swap the content pane out and back in to force a relayout
        //

        Container c = new JPanel();
        // A throwaway pane is set and then the real one restored, which makes the frame revalidate
        // the new center panel.
        setContentPane(c);
        setContentPane(top);

        fCurrentPanel = contentPanel;
    }

    //---------------------------------------------------------------------------------

    static class
    NavigationAction extends MJAbstractAction {

        /**
         * This is the frame whose navigation methods the action invokes.
         */
        final private WizardFrame wizard;

        public
        NavigationAction(
            WizardFrame wizard,
            String name,
            String componentName) {

            super(name);

            this.wizard = wizard;
            // The component name is a fixed English identifier, independent of the localized
            // label.
            setComponentName(componentName);
        }

        public void
        actionPerformed(
            ActionEvent e) {

            // The label read here can change at runtime, so one action may call showNextPanel or
            // finish depending on how it was last renamed.
            String name = getName();

            if ( name.equals(NEXT) )
                wizard.showNextPanel();
            else if ( name.equals(BACK) )
                wizard.showPreviousPanel();
            else if ( name.equals(FINISH) )
                wizard.finish();
            else if ( name.equals(CANCEL) )
                wizard.cancel();
            else if ( name.equals(HELP) )
                wizard.showHelp();
        }
    }

    //---------------------------------------------------------------------------------

    /*
     *
     *  ActionListener
     *
     */

    public void
    actionPerformed(
        final ActionEvent e) {

        // ActionEvent inherits identity equality, so this matches only when the script fires that
        // exact constant event object.
        if ( e.equals(IWizardContents.NAVIGATION_UPDATE_EVENT) ) {
            updateNavigationControls();
        }
    }

    //---------------------------------------------------------------------------------

    private static String
    getResource(String resName) {

        String bundleValue = null;

        // The bundle loads once and is reused, and getString throws MissingResourceException for
        // an absent key.
        if (sBundle == null)
            sBundle = ResourceBundle.getBundle(RES);

        if (sBundle != null) {
            bundleValue = sBundle.getString(resName);
        }
        return bundleValue;
    }
}
