/*
 * Keeps one shared licensing toolset for the whole process. getToolSet creates it on first use
 * under TOOL_SET_NAME, and populateToolSet fills it at most once. When license actions are
 * enabled, it adds a licensing drop-down before the terms_of_use tool in the home toolset's help
 * section, a separator after that drop-down, one item per license action with optional separators,
 * and a borrow item when borrowing is enabled. The populated flag is set even when the actions are
 * disabled, so no later call adds tools.
 */
package com.mathworks.mde.vrd;

import com.mathworks.mde.licensing.borrowing.BorrowUI;
import com.mathworks.mwswing.GlobalCursor;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.toolstrip.factory.TSToolSet;
import com.mathworks.toolstrip.factory.TSToolSetContents;
import com.mathworks.toolstrip.factory.TSToolSetContents.Dependency;
import com.mathworks.toolstrip.factory.TSToolSetContents.Position;
import com.mathworks.toolstrip.factory.TSToolSetContents.ToolParameters;
import com.mathworks.toolstrip.factory.TSToolSetContents.ToolType;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.util.ResourceBundle;

import javax.swing.Action;

/**
 * Creates and populates the toolset that holds the licensing tools.
 */
public class LicenseToolSetFactory {
    /**
     * Created by getToolSet on first use and shared by every caller afterwards.
     */
    private static TSToolSet sToolSet = null;
    /**
     * Set at the end of populateToolSet whatever the outcome, so population is attempted only
     * once.
     */
    private static boolean sIsPopulated = false;

    private LicenseToolSetFactory() {
    }

    public static TSToolSet getToolSet() {
        if (sToolSet == null) {
            sToolSet = new TSToolSet(new TSToolSetContents(TOOL_SET_NAME));
        }
        return sToolSet;
    }

    public static void populateToolSet(final ResourceBundle rb) {
        // Repeat calls return here, so only the resource bundle passed on the first call ever
        // supplies labels.
        if (sIsPopulated) {
            return;
        }

        // Makes sure the toolset exists before its contents are read below.
        if (sToolSet == null) {
            getToolSet();
        }

        LicenseActions licenseActions = LicenseActionsFactory.getLicenseActions();
        if (licenseActions.isEnabled()) {
            TSToolSetContents contents = sToolSet.getContents();

            contents.addTool(
                new ToolParameters("licensing").
                    setType(ToolType.DROP_DOWN).setLabel(rb.getString("Tool.licensing.Label")),
                new Dependency[]{new Dependency("help", "home_toolset").
                    setReferenceToolName("terms_of_use").
                    setReferenceToolSetName("home_toolset").
                    setReferencePosition(Position.BEFORE)});
            // The separator is placed relative to the licensing drop-down in this toolset, so it
            // follows that tool in the help section.
            contents.addTool(new ToolParameters().setType(ToolType.SEPARATOR),
                             new Dependency[]{new Dependency("help", "home_toolset").
                                 setReferenceToolName("licensing").
                                 setReferenceToolSetName(TOOL_SET_NAME)});

            for (Action action : licenseActions.getActions(rb)) {
                // The action's display name serves as both the tool name and its label, and it is
                // the key that binds the action in configureAndAdd.
                final String name = (String) action.getValue(Action.NAME);
                contents.addTool(new ToolParameters(name).setLabel(name),
                                 new Dependency[]{new Dependency("licensing")});
                sToolSet.configureAndAdd(name, action);

                // The actions object decides per action whether a separator comes next, letting it
                // group related items.
                if (licenseActions.doesSeparatorFollow(action)) {
                    contents.addSeparator(new Dependency[]{new Dependency("licensing")});
                }
            }

            if (BorrowUI.getInstance().isBorrowingEnabled()) {
                // The separator keeps the borrow item apart from the license action items above
                // it.
                contents.addSeparator(new Dependency[]{new Dependency("licensing")});
                contents.addTool(new ToolParameters("borrow").setLabel(rb.getString("menuitem.LicenseBorrow")),
                                 new Dependency[]{new Dependency("licensing")});
                sToolSet.configureAndAdd("borrow", new BorrowAction());
            }
        }

        sIsPopulated = true;
    }

    public static final String TOOL_SET_NAME = "license_toolset";

    private static class BorrowAction extends MJAbstractAction {
        @Override
        public void actionPerformed(final ActionEvent e) {
            // The frame comes from the event's source and may be null, in which case no wait
            // cursor is shown.
            final Frame frame = getFrame(e);
            if (frame != null) {
                GlobalCursor.setWait(frame);
            }
            // The finally block clears the wait cursor even when showing the borrow UI throws.
            try {
                BorrowUI.getInstance().showGUI();
            } finally {
                if (frame != null) {
                    GlobalCursor.clear(frame);
                }
            }
        }
    }
}
