/*
 * Shows the shortcuts of the default toolbar category as buttons on a fixed desktop toolbar and
 * rebuilds them whenever the shortcut collection changes. Clicking a button evaluates its stored
 * callback in MATLAB through a Matlab instance that exists only when MATLAB is available. A
 * right-click menu from contributeToMenu edits or deletes the clicked shortcut, toggles text
 * labels, creates shortcuts, opens the organizer and shows help; the label toggle is saved as a
 * preference and read back at construction. Text dragged onto the toolbar opens the shortcut
 * editor with the dropped string.
 */
package com.mathworks.mde.desk;

import com.mathworks.jmi.Matlab;
import com.mathworks.mde.shortcuts.Shortcut;
import com.mathworks.mde.shortcuts.ShortcutEditor;
import com.mathworks.mde.shortcuts.ShortcutUtils;
import com.mathworks.mde.shortcuts.ShortcutsOrganizer;
import com.mathworks.mlservices.MLHelpServices;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJCheckBoxMenuItem;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJMenuItem;
import com.mathworks.mwswing.MJToolBar;
import com.mathworks.mwswing.desk.DTMenuContributor;
import com.mathworks.services.Prefs;
import com.mathworks.util.PlatformInfo;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.Enumeration;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JSeparator;
import javax.swing.SwingUtilities;

/**
 * Class that manages the shortcuts toolbar.
 */
public class ShortcutsToolbar extends MJToolBar implements DTMenuContributor
{
    private static final ResourceBundle sRes =
        ResourceBundle.getBundle("com.mathworks.mde.desk.resources.RES_Desktop");
    /**
     * Joined with SHOW_LABELS to form the preference key ShortcutToolbarShowLabels for the label
     * toggle.
     */
    private static final String SHORTCUT_TOOLBAR = "ShortcutToolbar";
    private static final String SHOW_LABELS = "ShowLabels";

    /**
     * Always this toolbar; the inner classes use it for rebuilding, cursor changes and as the
     * parent of dialogs.
     */
    private MJToolBar fToolbar;
    
    /**
     * Null when MATLAB was not available at construction, in which case button clicks do nothing.
     */
    private Matlab fMatlab;
    /**
     * True shows icon and text on each button; false lets the toolbar build its own buttons from
     * the actions. Defaults to true when no preference is stored.
     */
    private boolean fShowFullLabel = true;
    private MJLabel fToolbarLabel;
    private DropTargetListener fDropTargetListener = null;
    /**
     * Builds the toolbar from the default toolbar shortcut category.
     */
    public ShortcutsToolbar()
    {
        super(sRes.getString("shortcut.WindowTitle"));
        fToolbar = this;

        if(Matlab.isMatlabAvailable())
            fMatlab = new Matlab();
        this.setFloatable(false);
        fShowFullLabel = Prefs.getBooleanPref(SHORTCUT_TOOLBAR+SHOW_LABELS,true); 
        createButtons();
        // Any change to the favorites triggers shortcutsChanged, which discards and rebuilds all
        // buttons.
        ShortcutUtils.addFavoritesListener(new ShortcutsListener());
        fDropTargetListener = new DragListener();
        // Registering the drop target on the toolbar routes drags over it to DragListener.
        new DropTarget(this, fDropTargetListener);
    }
    
    /**
     * Callback where shortcuts has changed. Update the toolbar.
     */
    private void shortcutsChanged() {
      // Everything, the title label included, is removed before createButtons adds it again, so no
      // button outlives a deleted shortcut; revalidate and repaint then lay out and redraw the new
      // children.
      fToolbar.removeAll();
      createButtons();
      fToolbar.revalidate();
      fToolbar.repaint();
    }
     
    private void savePrefs(boolean showLabels) {
       Prefs.setBooleanPref(SHORTCUT_TOOLBAR+SHOW_LABELS,showLabels);       
    }
   
    /**
     * Adds the title label first, then one button per shortcut of the default toolbar category, in
     * the order returned.
     */
    private void createButtons() {
      MJButton button;
      fToolbarLabel = new MJLabel(sRes.getString("shortcut.ToolbarTitle"));
      fToolbarLabel.setBorder(BorderFactory.createEmptyBorder(0,6,0,0));
      fToolbar.add(fToolbarLabel);
      Enumeration e = ShortcutUtils.getShortcutsByCategory(ShortcutUtils.getDefaultToolbarCategoryName()).elements();
      while(e.hasMoreElements()) {
        Shortcut shortcut = (Shortcut)e.nextElement();
        // In label mode the button is built by hand with text and icon, no tooltip and a flat look
        // that depends on the platform.
        if(fShowFullLabel) {
          button = new MJButton(new ToolbarAction(shortcut.getLabel(), shortcut.getCallback(), 
                                shortcut.getIcon(), shortcut.getIconPath(), true));
          button.setText(shortcut.getLabel());
          button.setIcon(shortcut.getIcon());
          button.setBorderPainted(false);
          button.setMargin(new Insets(1,1,1,1));
          button.setToolTipText(null);
          button.setFocusTraversable(false);
          // Off Mac the button shows its border only on mouse-over, and Windows without the XP
          // look also gets the toolbar's fly-over border; on Mac a pressed-state icon is made from
          // the normal icon instead.
          if (!PlatformInfo.isMacintosh()) {
              button.setFlyOverAppearance(true);
              if(PlatformInfo.isWindows() && !PlatformInfo.useWindowsXPAppearance())
                  button.setBorder(MJToolBar.getFlyOverBorder());
          } else {
              button.setBorderPainted(false);
              button.setPressedIcon(MJToolBar.createMacPressedIcon(button.getIcon()));
          }
          button.setRolloverEnabled(true);
          fToolbar.add(button);
        } else {
          // Without labels the toolbar itself builds the button from the action, so the icon and
          // tip set in ToolbarAction decide its look.
          fToolbar.add(new ToolbarAction(shortcut.getLabel(), shortcut.getCallback(), 
                                shortcut.getIcon(), shortcut.getIconPath(), true)); 
        }
      }
    }
    
    /**
     * Inserts at indices counted up from 0, so these items keep this order ahead of entries
     * already in the popup. Edit and Delete appear only when the click was on a button, and every
     * button here carries a ToolbarAction; the title label is not a JButton and gets only the
     * general items.
     */
    public void contributeToMenu(JPopupMenu menu, MouseEvent event) {
        int menuIndex = 0;

        Component component = event.getComponent();
        if (component instanceof JButton) {
            ToolbarAction action = (ToolbarAction) ((JButton) component).getAction();
            menu.add (new MJMenuItem(new EditShortcutAction(action)),  menuIndex++);
            menu.add (new MJMenuItem(new DeleteShortcutAction(action)),  menuIndex++);
            menu.add (new JSeparator(), menuIndex++);
        }
        ShowLabelAction labelAction = new ShowLabelAction();
        MJCheckBoxMenuItem cmi = new MJCheckBoxMenuItem(labelAction);
        cmi.setSelected(fShowFullLabel);
        menu.add (cmi,  menuIndex++);
        CreateShortcutAction createAction = new CreateShortcutAction();
        menu.add (new MJMenuItem(createAction),  menuIndex++);
        OrganizeAction organizeAction = new OrganizeAction();
        menu.add (new MJMenuItem(organizeAction),  menuIndex++);
        HelpAction helpAction = new HelpAction();
        menu.add (new MJMenuItem(helpAction),  menuIndex++);
        menu.add (new JSeparator(), menuIndex++);
    }
    
    /**
     * Holds one shortcut's label, MATLAB callback and icon path and serves as its button's action;
     * the edit and delete items read these back from the clicked button.
     */
    public class ToolbarAction extends MJAbstractAction {

        private String fCallback;
        private String fName;
        private String fIcon;
        
        public ToolbarAction(String name, String callback, Icon icon, String iconPath, boolean justIcon) {
            fCallback = callback;
            fName = name;
            fIcon = iconPath;
            if(justIcon)
                setButtonOnlyIcon(icon);
            setTip(name);
            this.setName(name);
        }
        /**
         * Evaluates the callback text as a MATLAB command with output to the console; with no
         * Matlab instance the click is ignored.
         */
        public void actionPerformed(ActionEvent evt) {
            if (fMatlab != null) {
                fMatlab.evalConsoleOutput(fCallback);
            }
        }
        public String getCallback() {
            return(fCallback);
        }
        public String getLabel() {
            return (fName);
        }
        public String getIcon() {
            return (fIcon);
        }
    }

    public class ShortcutsListener implements ActionListener {
        public ShortcutsListener() {
        }
        public void actionPerformed(ActionEvent e) {
            shortcutsChanged();
        }
    }

    public class ShowLabelAction extends MJAbstractAction {
        public ShowLabelAction() {
            super(sRes.getString("shortcut.ToggleLabels"));
        }
        /**
         * Flips the mode, stores it so the next toolbar starts the same way, and rebuilds the
         * buttons in the new style.
         */
        public void actionPerformed(ActionEvent evt) {
          fShowFullLabel = !fShowFullLabel;
          savePrefs(fShowFullLabel);
          shortcutsChanged();
        }
    }
    class HelpAction extends MJAbstractAction {
        public HelpAction() {
            super(sRes.getString("shortcut.Help"));
        }

        public void actionPerformed(ActionEvent evt) {
            MLHelpServices.displayTopic(MLHelpServices.getMapfileName("matlab", "matlab_env"),
                                        "matlab_shortcuts");
        }
    }
    class EditShortcutAction extends MJAbstractAction {
        ToolbarAction fAction;

        public EditShortcutAction(ToolbarAction action) {
            super(sRes.getString("shortcut.EditShortcut"));
            fAction = action;
        }

        /**
         * Shows the wait cursor while the editor opens on this shortcut's name, callback and icon
         * path in the default toolbar category, then restores the default cursor.
         */
        public void actionPerformed(ActionEvent evt) {
            final String name = fAction.getLabel();
            final String icon = fAction.getIcon();
            final String callback = fAction.getCallback();
            fToolbar.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            ShortcutEditor.invoke(name, callback, icon, ShortcutUtils.getDefaultToolbarCategoryName(),
                                    false);
            fToolbar.setCursor(Cursor.getDefaultCursor());
        }
    }
    class DeleteShortcutAction extends MJAbstractAction {
        ToolbarAction fAction;

        public DeleteShortcutAction(ToolbarAction action) {
            super(sRes.getString("shortcut.DeleteShortcut"));
            fAction = action;
        }

        /**
         * Asks for confirmation with the label as argument 0 of the message pattern; only OK
         * removes the shortcut by label from the default toolbar category, while Cancel or closing
         * the dialog keeps it.
         */
        public void actionPerformed(ActionEvent evt) {
            String name = fAction.getLabel();
            Object[] args = {name};
            String message = MessageFormat.format(sRes.getString("shortcut.ConfirmDelete"), args);            
            int option = JOptionPane.showConfirmDialog(fToolbar,
                    message,  
                    sRes.getString("shortcut.ConfirmDeleteTitle"), 
                    JOptionPane.OK_CANCEL_OPTION);
            if(option == JOptionPane.OK_OPTION)
                ShortcutUtils.removeShortcut(ShortcutUtils.getDefaultToolbarCategoryName(), name);
        }
    }

    class CreateShortcutAction extends MJAbstractAction {
        public CreateShortcutAction() {
            super(sRes.getString("shortcut.NewShortcut"));
        }

        /**
         * Opens the editor with no name, an empty callback and no icon for a new shortcut in the
         * default toolbar category.
         */
        public void actionPerformed(ActionEvent evt) {
            ShortcutEditor.invoke(null, "", null, ShortcutUtils.getDefaultToolbarCategoryName(),
                            true);
        }
    }
    class OrganizeAction extends MJAbstractAction {
        public OrganizeAction() {
            super(sRes.getString("shortcut.OrganizeShortcuts"));
        }

        /**
         * The organizer is opened on a new thread, so this action returns at once; the toolbar's
         * enclosing window is passed to it.
         */
        public void actionPerformed(ActionEvent evt) {
          Runnable runner = new Runnable() {
               public void run() {
                  ShortcutsOrganizer.invoke((Frame)SwingUtilities.windowForComponent(fToolbar));
               }
          };
          new Thread(runner).start();
        }
    }
    
    class DragListener implements DropTargetListener {

        /**
         * Enter and over accept the same flavors, string or plain text, as a copy, so the drag
         * shows as allowed for both; anything else is refused.
         */
        public void dragEnter(DropTargetDragEvent dtde) {
            if (dtde.isDataFlavorSupported(DataFlavor.stringFlavor) ||
	        dtde.isDataFlavorSupported(DataFlavor.plainTextFlavor)) 
            {
                dtde.acceptDrag(DnDConstants.ACTION_COPY);
            } 
            else 
            {
                dtde.rejectDrag();
            }
        }

        public void dragExit(DropTargetEvent dte) {
        }

        public void dragOver(DropTargetDragEvent dtde) {
            if (dtde.isDataFlavorSupported(DataFlavor.stringFlavor) ||
	        dtde.isDataFlavorSupported(DataFlavor.plainTextFlavor)) 
            {
                dtde.acceptDrag(DnDConstants.ACTION_COPY);
            } 
            else 
            {
                dtde.rejectDrag();
            }
        }

        public void drop(DropTargetDropEvent dtde) {
            // Only the string flavor is handled here, so a drag offering plain text alone is
            // accepted while dragging but rejected on drop.
            if (dtde.isDataFlavorSupported(DataFlavor.stringFlavor)) {
                dtde.acceptDrop(DnDConstants.ACTION_COPY_OR_MOVE);
                dtde.getCurrentDataFlavors();
                Transferable tr = dtde.getTransferable();
                String dropString=null;
                try {
                    dropString = (String)tr.getTransferData(DataFlavor.stringFlavor);
                } catch (UnsupportedFlavorException ufe) {
                    ufe.printStackTrace();
                } catch (IOException ioe) {
                    ioe.printStackTrace();
                }
                // Reports success only when the string was read; either way the editor then opens
                // under a wait cursor with the dropped text, which is null if reading failed.
                dtde.dropComplete(dropString != null);
                fToolbar.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                ShortcutEditor.invoke(sRes.getString("shortcut.AddTitle"),
                                        null, dropString, null,
                                        ShortcutUtils.getDefaultToolbarCategoryName());
                fToolbar.setCursor(Cursor.getDefaultCursor());
            } 
            else 
            {
                dtde.rejectDrop();
            }
        }

        public void dropActionChanged(DropTargetDragEvent dtde) {
        }
    } //end class

} //end class ShortcutsToolbar
