/*
 * Manages the single desktop that hosts the EML editor frame, its menu bar and its shared menu
 * actions. getInstance builds the desktop on first use, and each call to createMenuBar passes its
 * frame through emlInitFrameIfNew. That method moves the window listener to the frame and, while
 * the static resize flag is set, applies the bounds from EMLDocumentApi.layout(). The window
 * listener clears that flag on activation; on closing it sets the flag again and saves the window
 * bounds through EMLDocumentApi.setLayout. A close request goes to EMLMan.manage_emldesktop first,
 * and only after doClose sets fIsClosing does the deferred close reach the base class, followed by
 * cleanup.
 */
package com.mathworks.toolbox.eml;

import com.mathworks.mwswing.ChildAction;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.desk.DTClient;
import com.mathworks.mwswing.desk.DTDesktopMenu;
import com.mathworks.mwswing.desk.DTFrame;
import com.mathworks.mwswing.desk.DTGroup;
import com.mathworks.mwswing.desk.DTLocation;
import com.mathworks.mwswing.desk.DTMenu;
import com.mathworks.mwswing.desk.DTMenuBar;
import com.mathworks.mwswing.desk.DTMenuMergeTag;
import com.mathworks.mwswing.desk.Desktop;
import com.mathworks.services.binding.MatlabKeyBindings;

import java.awt.Image;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.JMenuItem;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

/**
 * EML frame manager and menu manager.
 * Principal uses are as follows:
 * 
 * getInstance() - returns the single instance of EMLDesktop
 * get<action>Action() - get actions used as menu items
 * emlInitFrameIfNew(f) - called on creation of each EML frame; applies
 *    the stored layout to the frame and tracks its window events.
 * cleanup() - clear instance variables, remove listeners, etc.
 */
class EMLDesktop extends Desktop {
    /**
     * Holds the one live desktop. doClose clears it, so the next getInstance call builds a fresh
     * desktop.
     */
    static EMLDesktop sInstance = null;

    // Whether the frame should take its bounds from the stored layout
    static boolean fNeedsToUpdateFrameSize = true;

    /**
     * The frame that currently carries fWindowListener. A different frame passed to
     * emlInitFrameIfNew replaces it.
     */
    private DTFrame fEMLFrame = null;

    /**
     * Created once per desktop. After cleanup sets it to null, emlInitFrameIfNew no longer
     * attaches a listener to new frames.
     */
    private LocalEMLDesktopWindowListener fWindowListener;

    /**
     * Holds only the most recently created menu bar, and this is the bar that cleanup disposes.
     */
    private EMLMenuBar fMenuBar = null;

    /**
     * Each of these actions is built lazily by its getter and then reused, so every menu bar
     * shares the same Action objects.
     */
    private Action fNewModelAction; // Action to create new model
    private Action fOpenAction; // Action to open a model
    private Action fQuitAction; // Action to exit MATLAB
    
    private Action fHelpEMLAction;
    private Action fHelpEMLEditorAction;
    private Action fHelpEMLLibraryReferenceAction;

    private static String getResourceString(String key) {
        return EMLEditorApi.getResourceString(key);
    }

    /**
     * Only getInstance calls this constructor, which keeps the desktop a singleton.
     */
    private EMLDesktop() {
        super(getResourceString("editor.title"),
                false);
        fWindowListener = new LocalEMLDesktopWindowListener();
    }

    /**
     * Returns the cached desktop, creating it when sInstance is null, either on first use or after
     * doClose.
     */
    static EMLDesktop getInstance() {
        if (sInstance == null) {
            sInstance = new EMLDesktop();
        }
        return sInstance;
    }

    // The EML desktop has no main frame.
    public boolean canHaveMainFrame() {
        return false;
    }

    /**
     * Set the desktop to a default configuration, containing
     * just the EML Editor window.
     */
    public void setDefaultDesktop() {
        EMLEditorApi.prln("EMLDesktop.setDefaultDesktop");
        // The client is looked up by its fully qualified class name; when no such client is
        // registered, the default layout leaves the desktop unchanged.
        DTClient client = findClientOfClass("com.mathworks.toolbox.eml.EMLEditorViewContainer");
        if (client != null) {
            setClientShowing(client, true, DTLocation.create("E"), false);
        }
    }

    /**
     * The flag is static, so it is shared by the whole class rather than held per desktop
     * instance.
     */
    static void updateFrameSize(boolean status) {
        fNeedsToUpdateFrameSize = status;
    }

    static boolean updateFrameSizeStatus() {
        return fNeedsToUpdateFrameSize;
    }

    /**
     * Set the EML icon for EML frames
     */
    static void setEMLIconFrame(DTFrame frame) {
        if (frame != null) {
            // The relative resource path is appended directly to the MATLAB root, with no
            // separator inserted.
            String shareLocation = EMLMan.getMatlabRoot()
                    + "toolbox/shared/dastudio/resources/";
            Image mainIconImage = Toolkit.getDefaultToolkit().getImage(
                    shareLocation + "eml.png");
            // The small icon is cleared before the main icon is set, so the frame shows the EML
            // image.
            frame.setSmallIconImage(null);
            frame.setIconImage(mainIconImage);
        }
    }

    /**
     * Perform initialization chores when a new EML frame is created.
     */
    void emlInitFrameIfNew(DTFrame frame) {
        // Work is done only when a different frame arrives; passing the same frame again only
        // reapplies the bounds below.
        if (frame != fEMLFrame) {
            if (fWindowListener != null) {
                if (fEMLFrame != null) {
                    // Detaching the listener from the old frame keeps a single frame reporting
                    // activation and closing events.
                    fEMLFrame.removeWindowListener(fWindowListener);
                }
                frame.addWindowListener(fWindowListener);
            }
            fEMLFrame = frame;
        }
        // The stored bounds are applied only while the flag is set. Once windowActivated clears
        // it, later menu-bar builds leave the user's window where it is.
        if (fEMLFrame != null && updateFrameSizeStatus()) {
            // Elements 0 to 3 of the array are used as x, y, width and height. For example, {100,
            // 50, 800, 600} gives setBounds(100, 50, 800, 600).
            int[] layout = EMLDocumentApi.layout();
            fEMLFrame.setBounds(layout[0], layout[1], layout[2], layout[3]);
        }
    }

    /**
     * Clean up instance object before it goes away.
     */
    void cleanup() {
        // If a frame is defined and its WindowListener is not null,
        // remove the EMLDesktop WindowListener from the frame.
        // (Frame initialization is performed in emlInitFrameIfNew.)
        if (fEMLFrame != null && fWindowListener != null) {
            // The listener is removed and dropped only when a frame exists; without a frame,
            // fWindowListener is kept.
            fEMLFrame.removeWindowListener(fWindowListener);
            fWindowListener = null;
        }
        // Clean up the MenuBar
        if (fMenuBar != null) {
            // This disposes only the bar in fMenuBar, which is the last one createMenuBar built.
            fMenuBar.cleanup();
            fMenuBar = null;
        }
        // Clean up the frame
        fEMLFrame = null;
    }

    /**
     * Set only by doClose; it lets close() fall through to the base class instead of redirecting
     * again.
     */
    private boolean fIsClosing = false;

    /**
     * Redirect close() to EMLMan.manage_emldesktop() unless
     * the desktop is already closing.
     */
    public void close(boolean flag) {
        // The first close request is routed to EMLMan rather than closing the desktop directly.
        if (!fIsClosing) {
            // Redirect to EMLMan
            EMLMan.manage_emldesktop("close");
        } else {
            // This branch is reached only after doClose has set fIsClosing.
            super.close(flag);
        }
    }

    /**
     * Close the desktop for real.
     */
    void doClose() {
        // sInstance is cleared and fIsClosing set before the deferred runnable runs. As a result,
        // close(false) inside it reaches super.close, and any getInstance call from then on
        // returns a new desktop.
        sInstance = null; // forget about EMLDesktop
        fIsClosing = true;
        // close runs before cleanup, so the frame and listener fields are still set while the base
        // class closes.
        Runnable runnable = new Runnable() {
            public void run() {
                close(false);
                cleanup();
            }
        };
        // Defer the close to the event queue.
        SwingUtilities.invokeLater(runnable);
    }

    /**
     * The base class calls this for each frame that needs a menu bar, which is why frame setup and
     * the icon are handled here.
     */
    protected DTMenuBar createMenuBar(DTFrame frame, DTClient client,
            DTGroup group) {
        // Perform EML-specific initialization of each new frame.
        emlInitFrameIfNew(frame);
        
        setEMLIconFrame(frame);
        // Replaces any earlier bar held in fMenuBar without disposing it.
        fMenuBar = new EMLMenuBar(this, frame, client, group);
        return fMenuBar;
    }

    /*********
     * Access to actions managed/retained by EMLDesktop.
     *********/
    Action getNewModelAction() {
        if (fNewModelAction == null) {
            fNewModelAction = new NewModelAction();
        }
        return fNewModelAction;
    }

    Action getOpenAction() {
        if (fOpenAction == null) {
            fOpenAction = new OpenAction();
        }
        return fOpenAction;
    }

    Action getQuitAction() {
        if (fQuitAction == null) {
            fQuitAction = new QuitAction();
        }
        return fQuitAction;
    }

    Action getHelpEMLAction() {
        if (fHelpEMLAction == null) {
            fHelpEMLAction = new HelpEMLAction();
        }
        return fHelpEMLAction;
    }

    Action getHelpEMLEditorAction() {
        if (fHelpEMLEditorAction == null) {
            fHelpEMLEditorAction = new HelpEMLEditorAction();
        }
        return fHelpEMLEditorAction;
    }

    Action getHelpEMLLibraryReferenceAction() {
        if (fHelpEMLLibraryReferenceAction == null) {
            fHelpEMLLibraryReferenceAction = new HelpEMLLibraryReferenceAction();
        }
        return fHelpEMLLibraryReferenceAction;
    }

    /*********
     * Internal class definitions
     *********/
    static class EMLMenuMergeTag extends DTMenuMergeTag {
        /**
         * The private constructor means tags of this type are created only inside this class.
         */
        private EMLMenuMergeTag(String id) {
            super(id);
        }

        static final EMLMenuMergeTag NEW_MODEL = new EMLMenuMergeTag(
                "NewModel");
    }

    /**
     * Action to open a new model file
     */
    static class NewModelAction extends MJAbstractAction {
        NewModelAction() {
            // Registers this action under the "EMLEditor" key-binding context. Because the getter
            // caches the action, this runs once per desktop.
            MatlabKeyBindings.getManager().addKeyBindingAndActionInfo("EMLEditor",
                    "new-model", this);
            this.setName(getResourceString("Action.new-model.Label"));
            EMLMenuMergeTag.NEW.setTag(this);
        }
        public void actionPerformed(ActionEvent e) {
            // The action runs a MATLAB command through EMLMan instead of acting in Java.
            EMLMan.evalConsoleOutput("open_system(new_system)");
        }
    }

    static class OpenAction extends MJAbstractAction {
        OpenAction() {
            MatlabKeyBindings.getManager().addKeyBindingAndActionInfo("EMLEditor",
                    "open-new", this);
            EMLMenuMergeTag.OPEN.setTag(this);
            setTip(getResourceString("tooltips.open"));
        }

        public void actionPerformed(ActionEvent e) {
            EMLMan.evalConsoleOutput("sfopen");
        }
    }

    static class QuitAction extends MJAbstractAction {
        QuitAction() {
            MatlabKeyBindings.getManager().addKeyBindingAndActionInfo("EMLEditor",
                    "exit-matlab", this);
            EMLMenuMergeTag.EXIT.setTag(this);
        }
        public void actionPerformed(ActionEvent e) {
            EMLMan.evalConsoleOutput("exit");
        }
    }

    /**
     * Core HelpEMLAction:
     * If there is a selected view, perform its help action;
     * Otherwise, provide a default help action.
     */
    static class HelpEMLAction extends MJAbstractAction {
        HelpEMLAction() {
            setName(getResourceString("help.block"));
            setComponentName("Embedded MATLAB");
        }

        public void actionPerformed(ActionEvent e) {
            // The cast assumes the selected client is an EMLEditorViewContainer. A null selection
            // falls back to the general function help.
            EMLEditorViewContainer evc = (EMLEditorViewContainer) EMLDesktop
                    .getInstance().getSelected();
            if (evc != null) {
                evc.help();
            } else {
                EMLMan.eml_functions_help();
            }
        }
    }

    static class HelpEMLEditorAction extends MJAbstractAction {
        HelpEMLEditorAction() {
            setName(getResourceString("help.editor"));
            setComponentName("Embedded MATLAB Editor");
        }
        public void actionPerformed(ActionEvent e) {
            EMLMan.help_editor();
        }
    }

    static class HelpEMLLibraryReferenceAction extends MJAbstractAction {
        HelpEMLLibraryReferenceAction() {
            setName(getResourceString("help.libraryref"));
            setComponentName("Embedded MATLAB Library Reference");
        }

        public void actionPerformed(ActionEvent e) {
            EMLMan.help_library_ref();
        }
    }

    class EMLMenuBar extends DTMenuBar {
        EMLMenuBar(Desktop desktop, DTFrame frame, DTClient client,
                DTGroup group) {
            super(desktop, frame, client, group);
        }

        /**
         * Disposing the bar is the only cleanup it needs.
         */
        void cleanup() {
            dispose();
        }

        /**
         * Wraps an existing action and always reports itself as disabled.
         */
        class ConditionedAction extends AbstractAction {
            /**
             * The wrapped action is kept, so a direct call to actionPerformed still forwards to
             * it.
             */
            Action fAction;
            ConditionedAction(Action oldAction) {
                fAction = oldAction;
            }
            public void actionPerformed(ActionEvent e) {
                fAction.actionPerformed(e);
            }
            // Always reported as disabled
            public boolean isEnabled() {
                // Swing's key-binding dispatch skips actions that report themselves disabled, so a
                // key bound to this wrapper does nothing.
                return false;
            }
        }

        protected void populate() {
            add(new FileMenu());
            add(new EditMenu());
            DTDesktopMenu desktopMenu = fFrame.getDesktopMenu();
            // The desktop menu is added only when this frame is the main frame or the desktop has
            // one. The Window and Help menus are always added.
            if (fFrame.isMainFrame() || fDesktop.hasMainFrame()) {
                add(desktopMenu);
            }
            add(fFrame.getWindowMenu());
            add(new HelpMenu());

            // Override F10 character. See overrideF10KeyMap() for detail
            overrideF10KeyMap();
        }

        /**
         * Replace the action bound to the F10 key with a disabled wrapper
         * around it.
         */
        private void overrideF10KeyMap() {
            // Stage 1: get InputMap obj=inputmap.get(KeyStroke<F10>)
            int condition = WHEN_IN_FOCUSED_WINDOW;
            // The map for WHEN_IN_FOCUSED_WINDOW is read because that is where a menu bar's F10
            // binding lives, and it fires while any part of the window has focus.
            InputMap inputMap = getInputMap(condition);
            Object inputMapObject = inputMap.get(KeyStroke.getKeyStroke(
                    KeyEvent.VK_F10, 0));
            // With no F10 binding, there is nothing to override.
            if (inputMapObject == null) {
                return;
            }

            // Stage 2: Get old actionobj=actionmap.get(obj)
            ActionMap oldActionMap = getActionMap();
            // ActionMap.get also searches parent maps, so this finds the action even when it is
            // inherited.
            Action oldAction = oldActionMap.get(inputMapObject);

            // Stage 3: Create new actionobj, put(obj, newActionObj)
            if (oldAction != null) {
                Action newAction =new ConditionedAction(oldAction);
                // Putting the wrapper in this bar's own map shadows the original entry for the
                // same key, which leaves F10 inert on this bar.
                oldActionMap.put(inputMapObject,newAction);
            }
        }

        class FileMenu extends DTMenu {
            FileMenu() {
                super(getResourceString("menu.file"), true);
                populateIfNecessary();
                EMLMenuMergeTag.FILE.setTag(this);
            }

            protected void populate() {
                EMLDesktop emlDesktop = (EMLDesktop) fDesktop;
                add(emlDesktop.getNewModelAction());
                add(emlDesktop.getOpenAction());

                // A Close item is added only when the menu bar belongs to a client.
                if (fClient != null) {
                    ChildAction closeAction = new ChildAction(
                            fClient.getCloseAction());
                    // NULL_VALUE suppresses the icon that ChildAction would otherwise take from
                    // the client's close action.
                    closeAction.putValue(Action.SMALL_ICON, ChildAction.NULL_VALUE);
                    JMenuItem closeItem = add(closeAction);
                    EMLMenuMergeTag.CLOSE.setTag(closeItem);
                }

                addSeparator();
                add(emlDesktop.getQuitAction());
            }
        }

        class EditMenu extends DTMenu {
            EditMenu() {
                super(getResourceString("edit.edit"), true);
                populateIfNecessary();
                EMLMenuMergeTag.EDIT.setTag(this);
            }

            protected void populate() {
                // These are the shared DTMenuBar edit actions, not EML-specific ones.
                add(DTMenuBar.sUndoAction);
                add(DTMenuBar.sRedoAction);
                addSeparator();
                add(DTMenuBar.sCutAction);
                add(DTMenuBar.sCopyAction);
                add(DTMenuBar.sPasteAction);
            }
        }

        class HelpMenu extends DTMenu {
            HelpMenu() {
                super(getResourceString("help.help"), true);
                populateIfNecessary();
                EMLMenuMergeTag.HELP.setTag(this);
            }

            protected void populate() {
                EMLDesktop emlDesktop = (EMLDesktop) fDesktop;
                add(emlDesktop.getHelpEMLAction());
                addSeparator();
                add(emlDesktop.getHelpEMLEditorAction());
                add(emlDesktop.getHelpEMLLibraryReferenceAction());
            }
        }
    }

    /**
     * Shared by every frame that emlInitFrameIfNew attaches it to. It drives the static resize
     * flag and saves the layout.
     */
    static class LocalEMLDesktopWindowListener extends WindowAdapter {
        public void windowActivated(WindowEvent event) {
            // Once the window has been shown and activated, further menu-bar builds no longer
            // reset its bounds.
            updateFrameSize(false);
        }
        public void windowDeactivated(WindowEvent event) {
        }
        public void windowClosing(WindowEvent event) {
            // Setting the flag again lets the next frame take its bounds from the stored layout.
            updateFrameSize(true);
            Window w = event.getWindow();
            Rectangle bounds = w.getBounds();
            // Saves the closing window's bounds. For example, a window at x=100, y=50 with size
            // 800×600 is stored as setLayout(100, 50, 800, 600).
            EMLDocumentApi.setLayout(bounds.x, bounds.y, bounds.width,
                    bounds.height);
        }
        public void windowClosed(WindowEvent event) {
        }
    }
}
