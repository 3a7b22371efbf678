package com.mathworks.toolbox.matlab.guide.action;

import com.mathworks.common.icons.CommonIcon;
import com.mathworks.common.icons.DebuggingIcon;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.toolbox.matlab.guide.LayoutEditor;
import com.mathworks.toolbox.matlab.guide.ResourceManager;
import com.mathworks.toolbox.matlab.guide.icons.GuideIcon;
import com.mathworks.toolbox.matlab.guide.layouttool.LayoutToolInfo;
import com.mathworks.toolbox.matlab.guide.layouttool.LayoutToolRegistry;

import java.awt.Toolkit;
import java.awt.event.KeyEvent;
import java.util.HashMap;
import java.util.Map;

import javax.swing.Icon;
import javax.swing.KeyStroke;

/**
 * This class constructs all of the AbstractLayoutActions used for the LayoutEditor. The client uses the
 * LayoutActionManager to access the various menu items by calling getAction(command).
 * 
 */
public class LayoutActionManager {

    // The first ID # used for all registered tools.
    public static final int FIRST_REGISTERED_TOOL = 10000;

    // The editor these actions will perform commands on
    private LayoutEditor fEditor;

    // Maps from menu command code to actual Actions
    private Map<Integer,MJAbstractAction> fActionMap;

    /**
     * Constructs all the actions that will perform an action on the LayoutEditor.
     * 
     * @param editor
     *            The editor these actions will perform commands on.
     */
    public LayoutActionManager(LayoutEditor editor) {
        // The editor has to be set before any action is created, because every action keeps the
        // editor reference it is given at construction.
        fEditor = editor;
        // 60 is only a starting capacity. The enum defines 37 standard actions and the number of
        // registered tools is open, and the map grows as needed.
        fActionMap = new HashMap<Integer,MJAbstractAction>(60);
        // The standard actions use keys 0 to 36 and tools start at 10000, so the two calls never
        // overwrite each other's entries.
        createStandardActions();
        createRegisteredToolActions();
    }

    /**
     * Gets the associated action with the specified enum value. Returns null if the action type is not supported.
     * 
     * @param actionEnum
     *            The enum value that defines this action.
     * @return Returns the associated action with the specified enum value. Returns null if the action type is not
     *         supported
     */
    public MJAbstractAction getAction(LayoutActionEnum actionEnum) {
        // The lookup goes by ordinal, so it returns null for any constant that was never passed to
        // addAction. A null actionEnum throws.
        return fActionMap.get(actionEnum.ordinal());
    }

    /**
     * Gets the associated action with the specified command. Returns null if the action type is not supported.
     * 
     * @param actionID
     *            The ID of the action to retrieve.
     * @return Returns the associated action with the specified command. Returns null if the action type is not
     *         supported
     */
    public MJAbstractAction getAction(int actionID) {
        // IDs below 10000 are enum ordinals, and IDs from 10000 are registered tools in registry
        // order, so the third tool is 10002. OpenMRUAction IDs from 5000 are never stored here, so
        // they return null.
        return fActionMap.get(actionID);
    }

    /**
     * Get the reference to the current Layout Editor
     */
    public LayoutEditor getLayoutEditor() {
        return fEditor;
    }

    /**
     * Creates the standard GUIDE actions for the LayoutEditor. Creates a map used to map from command code to actual
     * AbstractLayoutAction.
     */
    private void createStandardActions() {
        // Create menu actions
        createFileActions();
        createEditActions();
        createViewActions();
        createLayoutActions();
        createToolsActions();
        createHelpActions();
        createOtherActions();
    }

    /**
     * Create and initialize all the File menu actions
     */
    private void createFileActions() {
        KeyStroke toFileKeyStroke;

        // Control key on Windows and Linux, Command Key on Mac OS X
        int menuShortcutKeyMask = Toolkit.getDefaultToolkit().getMenuShortcutKeyMask();

        // Each create method reads the shortcut mask again, but it is the same toolkit value every
        // time.
        toFileKeyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_N, menuShortcutKeyMask);
        this.addAction(LayoutActionEnum.NEW, ResourceManager.getString("menu.new"), toFileKeyStroke,
                CommonIcon.NEW.getIcon(), ResourceManager.getString("tip.new"));

        toFileKeyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_O, menuShortcutKeyMask);
        this.addAction(LayoutActionEnum.OPEN, ResourceManager.getString("menu.open"), toFileKeyStroke,
                CommonIcon.OPEN.getIcon(), ResourceManager.getString("tip.open"));

        toFileKeyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_W, menuShortcutKeyMask);
        this.addAction(LayoutActionEnum.CLOSE, ResourceManager.getString("menu.close"), toFileKeyStroke, null,
                ResourceManager.getString("tip.close"));

        toFileKeyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_S, menuShortcutKeyMask);
        this.addAction(LayoutActionEnum.SAVE, ResourceManager.getString("menu.save"), toFileKeyStroke,
                CommonIcon.SAVE.getIcon(), ResourceManager.getString("tip.save"));

        // SAVE_AS, GUI_EXPORT and PREFERENCES pass null for the keystroke and icon, so they get
        // neither an accelerator nor an icon.
        this.addAction(LayoutActionEnum.SAVE_AS, ResourceManager.getString("menu.save_as"), null, null, ResourceManager
                .getString("tip.save_as"));
        this.addAction(LayoutActionEnum.GUI_EXPORT, ResourceManager.getString("menu.export"), null, null,
                ResourceManager.getString("tip.export"));
        this.addAction(LayoutActionEnum.PREFERENCES, ResourceManager.getString("menu.prefs"), null, null, ResourceManager
                .getString("tip.prefs"));

        toFileKeyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_P, menuShortcutKeyMask);
        this.addAction(LayoutActionEnum.PRINT, ResourceManager.getString("menu.print"), toFileKeyStroke, CommonIcon.PRINT
                .getIcon(), ResourceManager.getString("tip.print"));
    }

    /**
     * Create and initialize all the Edit menu actions
     */
    private void createEditActions() {
        KeyStroke toFileKeyStroke;

        // Control key on Windows and Linux, Command Key on Mac OS X
        int menuShortcutKeyMask = Toolkit.getDefaultToolkit().getMenuShortcutKeyMask();

        toFileKeyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_Z, menuShortcutKeyMask);
        this.addAction(LayoutActionEnum.UNDO, ResourceManager.getString("menu.undo"), toFileKeyStroke, CommonIcon.UNDO
                .getIcon(), ResourceManager.getString("tip.undo"));

        toFileKeyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_Y, menuShortcutKeyMask);
        this.addAction(LayoutActionEnum.REDO, ResourceManager.getString("menu.redo"), toFileKeyStroke, CommonIcon.REDO
                .getIcon(), ResourceManager.getString("tip.redo"));

        toFileKeyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_X, menuShortcutKeyMask);
        this.addAction(LayoutActionEnum.CUT, ResourceManager.getString("menu.cut"), toFileKeyStroke, CommonIcon.CUT
                .getIcon(), ResourceManager.getString("tip.cut"));

        toFileKeyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_C, menuShortcutKeyMask);
        this.addAction(LayoutActionEnum.COPY, ResourceManager.getString("menu.copy"), toFileKeyStroke, CommonIcon.COPY
                .getIcon(), ResourceManager.getString("tip.copy"));

        toFileKeyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_V, menuShortcutKeyMask);
        this.addAction(LayoutActionEnum.PASTE, ResourceManager.getString("menu.paste"), toFileKeyStroke, CommonIcon.PASTE
                .getIcon(), ResourceManager.getString("tip.paste"));

        this.addAction(LayoutActionEnum.CLEAR, ResourceManager.getString("menu.clear"), null, null, ResourceManager
                .getString("tip.clear"));

        toFileKeyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_A, menuShortcutKeyMask);
        this.addAction(LayoutActionEnum.SELECT_ALL, ResourceManager.getString("menu.select_all"), toFileKeyStroke, null,
                ResourceManager.getString("tip.select_all"));

        toFileKeyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_D, menuShortcutKeyMask);
        this.addAction(LayoutActionEnum.DUPLICATE, ResourceManager.getString("menu.duplicate"), toFileKeyStroke, null,
                ResourceManager.getString("tip.duplicate"));
    }

    /**
     * Create and initialize all the View menu actions
     */
    private void createViewActions() {
        this.addAction(LayoutActionEnum.PROPERTY_INSPECTOR, ResourceManager.getString("menu.property_inspector"), null,
                GuideIcon.PROPERTY_INSPECTOR.getIcon(), ResourceManager.getString("tip.property_inspector"));
        this.addAction(LayoutActionEnum.OBJECT_BROWSER, ResourceManager.getString("menu.object_browser"), null,
                GuideIcon.OBJECT_BROWSER.getIcon(), ResourceManager.getString("tip.object_browser"));
        this.addAction(LayoutActionEnum.MFILE_EDITOR, ResourceManager.getString("menu.matlab_editor"), null,
                GuideIcon.MFILE_EDITOR.getIcon(), ResourceManager.getString("tip.matlab_editor"));
        this.addAction(LayoutActionEnum.SHOW_TOOLBAR, ResourceManager.getString("menu.show_toolbar"), null, null,
                ResourceManager.getString("tip.show_toolbar"));
        this.addAction(LayoutActionEnum.SHOW_STATUSBAR, ResourceManager.getString("menu.show_statusbar"), null, null,
                ResourceManager.getString("tip.show_statusbar"));
    }

    /**
     * Create and initialize all the Layout menu actions
     */
    private void createLayoutActions() {
        KeyStroke toFileKeyStroke;

        // Control key on Windows and Linux, Command Key on Mac OS X
        int menuShortcutKeyMask = Toolkit.getDefaultToolkit().getMenuShortcutKeyMask();

        this.addAction(LayoutActionEnum.SNAP_TO_GRID, ResourceManager.getString("menu.snap_to_grid"), null, null,
                ResourceManager.getString("tip.snap_to_grid"));
        toFileKeyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_F, menuShortcutKeyMask);
        this.addAction(LayoutActionEnum.MOVE_TO_FRONT, ResourceManager.getString("menu.bring_to_front"), toFileKeyStroke,
                null, ResourceManager.getString("tip.bring_to_front"));
        toFileKeyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_B, menuShortcutKeyMask);
        this.addAction(LayoutActionEnum.MOVE_TO_BACK, ResourceManager.getString("menu.send_to_back"), toFileKeyStroke,
                null, ResourceManager.getString("tip.send_to_back"));
        this.addAction(LayoutActionEnum.MOVE_FORWARD, ResourceManager.getString("menu.bring_forward"), null, null,
                ResourceManager.getString("tip.bring_forward"));
        this.addAction(LayoutActionEnum.MOVE_BACKWARD, ResourceManager.getString("menu.send_backward"), null, null,
                ResourceManager.getString("tip.send_backward"));
    }

    /**
     * Create and initialize all the Tools menu actions
     */
    private void createToolsActions() {
        KeyStroke toFileKeyStroke;

        // Control key on Windows and Linux, Command Key on Mac OS X
        int menuShortcutKeyMask = Toolkit.getDefaultToolkit().getMenuShortcutKeyMask();

        // With this mask the shortcuts used across the menus are N O W S P Z Y X C V A D F B T. A
        // new shortcut needs a different letter, or two actions share one keystroke.
        toFileKeyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_T, menuShortcutKeyMask);
        this.addAction(LayoutActionEnum.RUN, ResourceManager.getString("menu.run"), toFileKeyStroke, DebuggingIcon.PLAY
                .getIcon(), ResourceManager.getString("tip.run"));

        this.addAction(LayoutActionEnum.ALIGN_OBJECTS, ResourceManager.getString("menu.align_objects"), null,
                GuideIcon.ALIGN_OBJECTS.getIcon(), ResourceManager.getString("tip.align_objects"));
        this.addAction(LayoutActionEnum.GRID_RULERS, ResourceManager.getString("menu.grid_and_rulers"), null, null,
                ResourceManager.getString("tip.grid_and_rulers"));
        this.addAction(LayoutActionEnum.MENU_EDITOR, ResourceManager.getString("menu.menubar"), null, GuideIcon.MENU_EDITOR.getIcon(),
                ResourceManager.getString("tip.edit_menubar"));
        this.addAction(LayoutActionEnum.TAB_ORDER, ResourceManager.getString("menu.tabeditor"), null, GuideIcon.TAB_ORDER_EDITOR.getIcon(),
                ResourceManager.getString("tip.edit_tab_order"));
        this.addAction(LayoutActionEnum.APP_OPTIONS, ResourceManager.getString("menu.gui_options"), null, null,
                ResourceManager.getString("tip.gui_options"));
        this.addAction(LayoutActionEnum.EDIT_PROPERTIES, ResourceManager.getString("menu.edit_properties"), null, null,
                ResourceManager.getString("tip.edit_properties"));
    }

    /**
     * Create and initialize all the Help menu actions
     */
    private void createHelpActions() {
        this.addAction(LayoutActionEnum.HELP, ResourceManager.getString("menu.using_the_LE"), null, null,
                ResourceManager.getString("tip.using_the_LE"));
        this.addAction(LayoutActionEnum.HELP_GUIS, ResourceManager.getString("menu.creating_GUIs"), null, null,
                ResourceManager.getString("tip.creating_GUIs"));
    }

    /**
     * Create and initialize all the Other actions
     */
    private void createOtherActions() {
        this.addAction(LayoutActionEnum.CALLBACK_CMDS, ResourceManager.getString("menu.view_callbacks"), null, null,
                ResourceManager.getString("tip.view_callbacks"));
        // CONTENT_CHANGED takes its display text and tip from the constant name rather than a
        // resource string, so this text is not localized. The name contains no tab, so
        // filterString leaves it whole.
        this.addAction(LayoutActionEnum.CONTENT_CHANGED, LayoutActionEnum.CONTENT_CHANGED.name(), null, null,
                LayoutActionEnum.CONTENT_CHANGED.name());
    }

    /**
     * Helper method for adding a new action to the action map.
     * 
     * @param enum1
     *            The enum value that defines this action
     * @param displayText
     *            The text used to display the action's name
     * @param keyStroke
     *            The (optional) KeyStroke to use for accelerator key. Pass null if none.
     * @param icon
     *            The (optional) icon to use for the menu item. Pass null if none.
     * @param tip
     *            The tip to use for this item
     */
    private void addAction(LayoutActionEnum enum1, String displayText, KeyStroke keyStroke, Icon icon, String tip) {
        // LayoutAction cuts displayText at its first tab, so the action name can be shorter than
        // the resource string.
        LayoutAction action = new LayoutAction(fEditor, enum1, displayText);
        action.setAccelerator(keyStroke);
        action.setButtonOnlyIcon(icon);
        action.setTip(tip);

        // When this manager is built off the Event Dispatch Thread, setEnabled only takes effect
        // later. Until then the action keeps whatever enabled state it had.
        action.setEnabled(enum1.getDefaultEnabledState());

        if (action.getName() != null) {
            action.setComponentName(action.getName());
        }
        // Adding the same enum constant twice replaces the earlier action, because the key is the
        // ordinal.
        fActionMap.put(enum1.ordinal(), action);
    }

    /**
     * Creates AbstractLayout actions used for all registered tools. These tools are plug-ins that display text in the
     * Tools menu of the LayoutEditor. This method is called after the standard commands are created.
     */
    private void createRegisteredToolActions() {
        // Get all the registered tools and iterate over them
        LayoutToolInfo[] registeredTools = LayoutToolRegistry.getTools();

        // An empty registry adds no tool actions and leaves only the standard ones.
        for (int iTool = 0; iTool < registeredTools.length; iTool++) {
            // Set a new registered tool ID but make sure we match up with the array of registered tools
            int actionID = FIRST_REGISTERED_TOOL + iTool;

            // Put the action in the map and add '...' on the end of the name
            RegisteredToolAction action = new RegisteredToolAction(fEditor, actionID, registeredTools[iTool].getName()
                    + "...");
            // Tool actions get no accelerator, and setEnabled is never called here, unlike the
            // standard actions.
            action.setButtonOnlyIcon(registeredTools[iTool].getIcon());
            // The tip uses the bare tool name, without the "..." and without any tab trimming.
            action.setTip(registeredTools[iTool].getName());
            // Tool keys start at 10000, well above every enum ordinal, so no standard action is
            // replaced.
            fActionMap.put(actionID, action);
        }
    }

}
