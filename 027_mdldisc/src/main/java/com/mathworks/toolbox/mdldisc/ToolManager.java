package com.mathworks.toolbox.mdldisc;

import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJMenu;
import com.mathworks.mwswing.MJMenuBar;
import com.mathworks.mwswing.MJMenuItem;
import com.mathworks.mwswing.MJToggleButton;
import com.mathworks.mwswing.MJToolBar;

import java.awt.Insets;

import javax.swing.AbstractButton;
import javax.swing.Icon;
import javax.swing.KeyStroke;
import javax.swing.border.SoftBevelBorder;

/**
 * A class to create a MJMenuBar, MJToolBar and status bar for a frame.
 */
public class ToolManager { 

    //buttons assigned by createToolBar()
    public MJButton openButton = null;
    /**
     * Each of these stays null unless its name appears in the tokens passed to createToolBar().
     */
    public MJButton upButton = null;
    public MJButton downButton = null;
    public MJButton discButton = null;
    public MJButton undoButton = null;
    public MJButton helpButton = null;

    /**
     * Constructor for this class.
     */
    public ToolManager() {
    }

    /**
     * Returns a menu bar with the menus specified.
     * @param tokens - the array of tokens of Menu names.
     * @return MJMenuBar - returns a menuBar created.
     */
    public MJMenuBar createMenuBar(String[] tokens) {
        //construct a MenuBar.
        MJMenuBar menuBar = new MJMenuBar();
        // Menus are added in token order. Each token is also the resource key of its item list,
        // with token+"Label" as its title.
        for (int i = 0; i < tokens.length; i++) {
            //add the menu to the MJMenuBar
            menuBar.add(createMenu(tokens[i]));
        }
        return menuBar;
    }

    /** 
     * Returns the MJMenu for the correspondent Menu Name specified.
     * @param menuName - the name of Menu
     * @return MJMenu
     */
    private MJMenu createMenu(String menuName) {
        //construct a Menu.
        MJMenu menu = new MJMenu(MdlDisc.getString(menuName + "Label"));
        menu.setName(menuName);
        // The item list is a "|"-separated resource string, and "-" becomes a separator. Example:
        // "A|-|B" gives A, a separator, then B.
        String[] subTokens = Util.tokenize(MdlDisc.getString(menuName), "|");
        for (int i = 0; i < subTokens.length; i++) {
            String menuItemName = subTokens[i];
            if (menuItemName.equals("-")) //add a separator to the Menu.
                menu.addSeparator();
            else {
                //add the menu item to the Menu.
                menu.add(createMenuItem(menuItemName));
            }
        }
        return menu;
    }

    /** 
     * Returns a MenuItem with the corresponding MenuItem Name specified.
     * If the action for the MenuItem is not already created, it is created.
     * @param menuItemName - the name of MenuItem
     * @return MJMenuItem
     */
    private MJMenuItem createMenuItem(String menuItemName) {
        MdlDisc.getString(menuItemName + "Type");
        //construct a menu item
        MJMenuItem menuItem = new MJMenuItem();
        //setting the actionCommand of the menu item
        menuItem.setActionCommand(menuItemName);
        //setting the menu item name
        menuItem.setName(menuItemName);
        //setting the property of the menu item
        setToolProperty(menuItem);
        //register the menu item in the CommandRegistry
        CommandRegistry.registerTool(menuItemName, menuItem);
        return menuItem;        
    }    

    /**
     * Returns a tool bar depending on the string array passed.
     * Assigns the correspondent buttons to the externally defined buttons.
     * @param tokens - the array of tokens of Tool names.
     * @return MJToolBar
     */
    public MJToolBar createToolBar(String[] tokens) {
        //construct a ToolBar.
        MJToolBar toolBar = new MJToolBar();
        //make the toolbar not float away from the window.
        toolBar.setFloatable(false);
        for (int i = 0; i < tokens.length; i++) {
            String toolName = tokens[i];
            if (toolName.equals("-")) //add a separator to the toolBar.
                toolBar.addSeparator();
            else {
                //add the toolButton to the toolBar.
                AbstractButton tmpButton = createToolButton(toolName);
                toolBar.add(tmpButton);
                // Names match case-insensitively. The tool with each of these names must be a
                // "PushButton" type, because a toggle button fails the cast to MJButton.
                if (toolName.equalsIgnoreCase("LoadModel"))
                    openButton = (MJButton) tmpButton;
                else if (toolName.equalsIgnoreCase("Previous"))
                    upButton = (MJButton) tmpButton;
                else if (toolName.equalsIgnoreCase("Next"))
                    downButton = (MJButton) tmpButton;
                else if (toolName.equalsIgnoreCase("DiscCurrent"))
                    discButton = (MJButton) tmpButton;
                else if (toolName.equalsIgnoreCase("UndoDisc"))
                    undoButton = (MJButton) tmpButton;
                else if (toolName.equalsIgnoreCase("Help"))
                    helpButton = (MJButton) tmpButton;
            }
        }
        return toolBar;
    }

    /** 
     * Returns a ToolButton with the corresponding ToolName specified.
     * If the action for the ToolButton is not already created, it is created.
     * @param toolBarName - the name of ToolButton
     * @return AbstractButton
     */
    public AbstractButton createToolButton(String toolBarName) {
        //Check for the ActionClass wiring for this command.
        String buttonType = MdlDisc.getString(toolBarName + "Type");
        // Any type value other than "PushButton" produces a toggle button.
        boolean isActionType = (buttonType.equals("PushButton"));
        AbstractButton tmpButton = null;
        if (isActionType) {
            //construct a pushButton
            tmpButton = new MJButton();
            ((MJButton) tmpButton).setFlyOverAppearance(true);
        } 
        else{
        	//toggle button
        	tmpButton = new MJToggleButton();
        }
        //setting the actionCommand of the tmpButton
        tmpButton.setActionCommand(toolBarName);
        //setting the tmpButton name
        tmpButton.setName(toolBarName);
        tmpButton.setMargin(new Insets(1, 1, 1, 1));
        //setting the property of the tmpButton
        setToolProperty(tmpButton);
        //register the tmpButton in the CommandRegistry
        CommandRegistry.registerTool(toolBarName, tmpButton);
        return tmpButton;
    }

    /**
     * Returns a MJLabel used as the status bar.
     * @return MJLabel
     */
    public MJLabel createStatusBar() {
        //construct a label simulating the status bar.
        MJLabel statusBar = new MJLabel();
        // The initial text comes from the "disc_default_message" resource.
        statusBar.setText(MdlDisc.getString("disc_default_message"));
        statusBar.setBorder(new SoftBevelBorder(SoftBevelBorder.LOWERED));
        return statusBar;
    }    
    
    /** 
     * Sets the property of the tool button specified.
     * @param oneButton - the button or menu item to configure
     */
    public static void setToolProperty(AbstractButton oneButton) {
        // The action is found by action command. A registered action is used first. Otherwise one
        // is built from the resource command+"Action" and registered, so later buttons with the
        // same command share it. With no action, the button keeps its defaults and gets no
        // listener.
        String commandName = oneButton.getActionCommand();
        DiscAction action = CommandRegistry.lookUp(commandName);
        if (action == null) {
            //CommandRegistry didnot locate a custom action defined for the command
            //Hence create one.
            action = CommandRegistry.getAction(MdlDisc.getString(commandName + "Action"));
            if (action == null)
                return;
            CommandRegistry.registerAction(commandName, action);
        }
        // Menu items always show the Name text. Buttons show it only when the action has no small
        // icon.
        Object tmpValue = action.getValue("Name");
        if (tmpValue != null) {
            if (oneButton instanceof MJMenuItem)
                oneButton.setText((String) tmpValue);
            else {
                Object icon = action.getValue("SmallIcon");
                if (icon == null)
                    oneButton.setText((String) tmpValue);
            }
        }
        tmpValue = action.getValue("mnemonic");
        if (tmpValue != null) {
            // The mnemonic must be stored as a Character. Any other type throws
            // ClassCastException.
            int mnemonicKey = ((Character) tmpValue).charValue();
            oneButton.setMnemonic(mnemonicKey);
        }
        tmpValue = action.getValue("shortcut");
        // Accelerators go to menu items only.
        if ((tmpValue != null) & (oneButton instanceof MJMenuItem)) {
            KeyStroke keyStroke = (KeyStroke) tmpValue;
            ((MJMenuItem) oneButton).setAccelerator(keyStroke);
        }
        tmpValue = action.getValue("SmallIcon");
        // Icons and tooltips go only to MJButton and MJToggleButton, never to menu items.
        if ((tmpValue != null) & ((oneButton instanceof MJButton) | (oneButton instanceof MJToggleButton))) {
            oneButton.setIcon((Icon) tmpValue);
        }
        tmpValue = action.getValue("ShortDescription");
        if ((tmpValue != null) & ((oneButton instanceof MJButton) | (oneButton instanceof MJToggleButton)))
            oneButton.setToolTipText((String) tmpValue);
            
        //get the state of the button
        tmpValue = action.getValue("state");
        // "state" must be a Boolean. It sets the initial pressed state.
        if (tmpValue != null){
        	Boolean state = (Boolean)tmpValue;
        	//select the button ie. make it press in
        	oneButton.setSelected(state.booleanValue());
        }
        // The enabled state is read from the action once, at setup.
        oneButton.setEnabled(action.isEnabled());
        
        String buttonType = MdlDisc.getString(commandName + "Type");
        boolean isActionType = (buttonType.equals("PushButton"));
        // Menu items use the same command+"Type" key. Non-"PushButton" types get the action as an
        // ItemListener, so a DiscAction must serve as both listener kinds.
        if (isActionType)
        	oneButton.addActionListener(action);
        else
        	oneButton.addItemListener(action);
    }
}
