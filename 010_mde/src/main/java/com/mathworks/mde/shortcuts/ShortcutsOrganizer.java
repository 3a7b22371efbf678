package com.mathworks.mde.shortcuts;

import com.mathworks.mlservices.MLHelpServices;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJFrame;
import com.mathworks.mwswing.MJPanel;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.util.ResourceBundle;

import javax.swing.ImageIcon;
import javax.swing.JOptionPane;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;

//
// ShortcutsOrganizer
// ------------------
//
// This frame allows the user to adjust the layout of the shortcut categories.
//

public class ShortcutsOrganizer extends MJFrame
{
    // Because only one ShortcutsOrganizer should be active at a given time, the
    // frame is treated like a singleton class: it is only created if sMe is null, and
    // otherwise it is simply shown again.
    //
    private static ShortcutsOrganizer sMe = null;

    /**
     * The bundle is loaded when the class is initialised. A missing key in any getString call
     * below throws MissingResourceException.
     */
    private static final ResourceBundle sRes = ResourceBundle.getBundle("com.mathworks.mde.shortcuts.resources.RES_Shortcuts");

    // Private fields for this frame.
    //
    private ShortcutTreePanel fTree;
    private MJButton fNewCatButton;
    private MJButton fMoveButton;
    private MJButton fEditButton;
    private MJButton fDeleteButton;
    private MJButton fMoveUpButton;
    private MJButton fMoveDownButton;

    //
    // invoke
    // ------
    //
    // This is the only public method for this class.  The parent frame argument is
    // not used.
    //
    public static void invoke(Frame parent)
    {
        // If there is already an existing ShortcutsOrganizer, just show it again.
        // Otherwise, create a new one.
        //
        if (sMe == null)
        {
            sMe = new ShortcutsOrganizer(parent);
        }
        else
        {
            // CloseAction disposes the frame but never clears sMe. A later invoke therefore shows
            // this same frame again, keeping its tree and button states, instead of building a new
            // one.
            sMe.setVisible(true);
        }
    }

    //
    // Constructor
    // -----------
    //
    // Builds the frame: the tree in the center, the arrow buttons on the right and the
    // action buttons together with Close and Help on the left.
    //
    private ShortcutsOrganizer(Frame parent)
    {
        // Publish the instance before anything else is built. The static enableDisable methods
        // called further down reach the buttons only through sMe, so they would fail with a null
        // sMe during construction. invoke assigns the same value again afterwards.
        sMe = this;
        this.setName("ShortcutsOrganizer");
        this.getAccessibleContext().setAccessibleName("Shortcut Organizer");

        // Wrapper panel hosting the action buttons at the top and the Close and Help
        // buttons at the bottom.
        //
        this.getContentPane().setLayout(new BorderLayout());
        fTree = new ShortcutTreePanel();
        MJPanel wrapper = new MJPanel(new BorderLayout());

        // A GridBagLayout is used for the sub-panel containing the arrow buttons.
        //
        Insets zeroInsets = new Insets(0, 0, 0, 0);
        GridBagLayout gbl = new GridBagLayout();
        // These defaults are partly overridden before use. The arrow buttons get weighty 0.0 and
        // their own insets below.
        GridBagConstraints gbc = new GridBagConstraints(
            /* gridx */      GridBagConstraints.RELATIVE,
            /* gridy */      GridBagConstraints.RELATIVE,
            /* gridwidth */  1,
            /* gridheight */ 2,
            /* weightx */    0.0,
            /* weighty */    1.0,
            /* anchor */     GridBagConstraints.CENTER,
            /* fill */       GridBagConstraints.NONE,
            /* insets */     zeroInsets,
            /* ipadx */      0,
            /* ipady */      0);
        MJPanel arrowPanel = new MJPanel(gbl);
        EmptyBorder emptyBorder = new EmptyBorder(4,4,4,4);
        arrowPanel.setBorder(emptyBorder);
        // East holds the arrows, Center the tree (which takes the spare space), and West the
        // action, Close and Help buttons.
        getContentPane().add(arrowPanel, "East");
        getContentPane().add(fTree, "Center");
        getContentPane().add(wrapper,"West");

        // The ShortcutTreePanel hosts the tree itself.
        //
        fTree.setBorder(emptyBorder);
        fTree.setName("ShortcutTreePanel");

        // On the left side of the frame we have a panel containing the action
        // buttons.
        //
        GridLayout buttonPanelLayout = new GridLayout(5, 1);
        buttonPanelLayout.setVgap(4);

        MJPanel buttonPanel = new MJPanel(buttonPanelLayout);
        wrapper.add(buttonPanel, "North");

        fNewCatButton = new MJButton(new CreateFavoriteCatAction(this));
        fNewCatButton.setHorizontalAlignment(SwingConstants.LEFT);
        fNewCatButton.setName("NewCatButton");
        fNewCatButton.getAccessibleContext().setAccessibleName(sRes.getString("acc.NewCategory"));
        // Clear the button tooltip. The accessible name set above carries the description instead.
        fNewCatButton.setToolTipText(null);

        MJButton newShortcutButton = new MJButton(new CreateShortcutAction(this));
        newShortcutButton.setHorizontalAlignment(SwingConstants.LEFT);
        newShortcutButton.setName("NewShortcutButton");
        newShortcutButton.getAccessibleContext().setAccessibleName(sRes.getString("acc.NewShortcut"));
        newShortcutButton.setToolTipText(null);

        fEditButton = new MJButton(new EditFavoriteAction(this));
        fEditButton.setHorizontalAlignment(SwingConstants.LEFT);
        fEditButton.setName("EditButton");
        fEditButton.getAccessibleContext().setAccessibleName(sRes.getString("action.EditFavToolTip"));
        fEditButton.setToolTipText(null);

        fMoveButton = new MJButton(new MoveFavoriteAction(this));
        fMoveButton.setHorizontalAlignment(SwingConstants.LEFT);
        fMoveButton.setName("MoveButton");
        fMoveButton.getAccessibleContext().setAccessibleName(sRes.getString("acc.Move"));
        fMoveButton.setToolTipText(null);

        fDeleteButton = new MJButton(new RemoveFavoriteAction(this));
        fDeleteButton.setHorizontalAlignment(SwingConstants.LEFT);
        fDeleteButton.setName("DeleteButton");
        fDeleteButton.getAccessibleContext().setAccessibleName(sRes.getString("acc.Delete"));
        fDeleteButton.setToolTipText(null);

        buttonPanel.add(fNewCatButton);
        buttonPanel.add(newShortcutButton);
        buttonPanel.add(fEditButton);
        buttonPanel.add(fMoveButton);
        buttonPanel.add(fDeleteButton);

        MJPanel southPanel;
        Insets insets = new Insets(4, 4, 4, 4);
        buttonPanel.setBorder(new EmptyBorder(insets));

        // Up and down arrows.
        //
        fMoveUpButton = new MJButton(new MoveUpAx(this));
        fMoveUpButton.setName("MoveUpButton");
        // Icon-only buttons have no text, so the accessible name is their only spoken label.
        fMoveUpButton.getAccessibleContext().setAccessibleName(sRes.getString("action.MoveUp"));
        fMoveDownButton = new MJButton(new MoveDownAx(this));
        fMoveDownButton.setName("MoveDownButton");
        fMoveDownButton.getAccessibleContext().setAccessibleName(sRes.getString("action.MoveDown"));

        // These next few commands set up the arrow buttons on the right side of the frame.
        //
        gbc.gridx = 0;
        gbc.gridy = 0;
        // Zero vertical weight keeps both arrows at their natural height. Any extra height is then
        // distributed around them instead of stretching the cells.
        gbc.weighty = 0.0;
        gbc.anchor = GridBagConstraints.CENTER;
        gbc.insets = new Insets(4, 0, 2, 0);
        gbl.setConstraints(fMoveUpButton, gbc);
        // A small margin keeps the icon-only buttons compact.
        fMoveUpButton.setMargin(new Insets(2, 2, 2, 2));
        arrowPanel.add(fMoveUpButton);

        gbc.gridx = 0;
        // RELATIVE places the down button under the up button. The up button starts at row 0 and
        // spans two rows (gridheight 2), so the down button lands in row 2.
        gbc.gridy = GridBagConstraints.RELATIVE;
        gbc.insets = new Insets(2, 0, 4, 0);
        gbl.setConstraints(fMoveDownButton, gbc);
        arrowPanel.add(fMoveDownButton);
        fMoveDownButton.setMargin(new Insets(2, 2, 2, 2));
        // Neither arrow can become the root pane's default button, so Enter never moves a
        // shortcut.
        fMoveDownButton.setDefaultCapable(false);
        fMoveUpButton.setDefaultCapable(false);

        // Initially the Edit, Move, Delete and arrow buttons are disabled.
        //
        enableDisableEditButtons(false);
        // Start with the plain Delete text, since no category is selected yet.
        enableDisableDeleteButton(false,false);
        enableDisableMoveUpButton(false);
        enableDisableMoveDownButton(false);

        // The Close button and Help buttons, not part of either of the other sub-panels.
        //
        MJButton closeButton = new MJButton(new CloseAction(this));
        closeButton.setName("CloseButton");
        // The Close button shares its label key with CloseAction's text.
        closeButton.getAccessibleContext().setAccessibleName(sRes.getString("button.Close"));
        closeButton.setToolTipText(null);
        MJButton helpButton = new MJButton(new HelpAction(this));
        helpButton.setName("HelpButton");
        helpButton.getAccessibleContext().setAccessibleName(sRes.getString("acc.Help"));
        // Tab from Help returns to the tree, closing the focus cycle. The cycle runs from the tree
        // to the up arrow or New Category, and on through the panels.
        helpButton.setNextFocusableComponent(fTree.getTree());
        helpButton.setToolTipText(null);

        // Move up was disabled just above, so the tree's next focus goes to the New Category
        // button here.
        if (fMoveUpButton.isEnabled())
        {
            fTree.setNextFocusableComponent(fMoveUpButton);
        }
        else
        {
            fTree.setNextFocusableComponent(fNewCatButton);
        }

        southPanel = new MJPanel();
        southPanel.add(closeButton);
        southPanel.add(helpButton);
        // Close and Help sit at the bottom of the left side, in a separate panel from the action
        // buttons.
        wrapper.add(southPanel, "South");

        // Center the frame on the screen.
        //
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        // The centering uses the preferred size at this point. pack and setSize below do not move
        // the frame, so its top-left corner stays where it is set here.
        Dimension size = sMe.getPreferredSize();
        sMe.setLocation((screenSize.width - size.width) / 2, (screenSize.height - size.height) / 2);
        this.pack();

        this.setTitle(sRes.getString("organizer.Title"));
        // This fixed size replaces whatever size pack computed just above.
        this.setSize(new Dimension(413,285));

        this.setVisible(true);
    }

    //
    // enableDisableEditButtons
    // ------------------------
    //
    // Mutator for the edit and move buttons.
    //
    static void enableDisableEditButtons(boolean trueOrFalse)
    {
        // All the static mutators go through sMe. They may only be called after a frame has been
        // created, or they throw a NullPointerException.
        sMe.fMoveButton.setEnabled(trueOrFalse);
        sMe.fEditButton.setEnabled(trueOrFalse);
    }

    //
    // enableDisableMoveUpButton
    // -------------------------
    //
    // Mutator for the "move up" button.  Focus traversal from the tree goes to the
    // "move up" button when it is enabled, otherwise to the New Category button.
    //
    static void enableDisableMoveUpButton(boolean trueOrFalse)
    {
        sMe.fMoveUpButton.setEnabled(trueOrFalse);
        if (trueOrFalse)
        {
            // An enabled up arrow is the next stop after the tree. A disabled one would drop out
            // of focus traversal, so focus skips to New Category.
            sMe.fTree.setNextFocusableComponent(sMe.fMoveUpButton);
        }
        else
        {
            sMe.fTree.setNextFocusableComponent(sMe.fNewCatButton);
        }
    }

    //
    // enableDisableMoveDownButton
    // ---------------------------
    //
    // Mutator for the "move down" button.
    //
    static void enableDisableMoveDownButton(boolean trueOrFalse)
    {
        sMe.fMoveDownButton.setEnabled(trueOrFalse);
    }

    //
    // enableDisableDeleteButton
    // -------------------------
    //
    // Mutator for the "delete" button.  If a category is selected, the button shows
    // the category-delete text instead of the plain delete text.
    //
    static void enableDisableDeleteButton(boolean trueOrFalse, boolean isCategory)
    {
        sMe.fDeleteButton.setEnabled(trueOrFalse);
        if (isCategory)
        {
            // Only the label changes here. The action and its removeFavorite call stay the same
            // for categories and shortcuts.
            sMe.fDeleteButton.setText(sRes.getString("button.DeleteCat"));
        }
        else
        {
            sMe.fDeleteButton.setText(sRes.getString("button.Delete"));
        }
    }

    //
    // restoreDefaults
    // ---------------
    //
    // After the user confirms, ShortcutUtils.restoreDefaults is called and the
    // ShortcutTreePanel referenced in this frame is refreshed.
    //
    static void restoreDefaults()
    {
        // Only OK restores the defaults. Cancel and closing the dialog (CLOSED_OPTION) leave
        // everything as it is.
        if (JOptionPane.showConfirmDialog(sMe,sRes.getString("alert.restoreDefault"),sRes.getString("alert.restoreDefaultTitle"),JOptionPane.OK_CANCEL_OPTION) == JOptionPane.OK_OPTION)
        {
            ShortcutUtils.restoreDefaults();
            // Rebuild the tree so it shows the restored shortcuts rather than the old ones.
            sMe.fTree.refreshTree();
        }
    }

    // -------------------------------------------------------------------
    // Inner classes for handling all of the actions on the frame's buttons.
    // -------------------------------------------------------------------

    //
    // RemoveFavoriteAction
    // --------------------
    //
    // Calls the ShortcutTreePanel's removeFavorite method.
    //
    static class RemoveFavoriteAction extends MJAbstractAction   {
        private final ShortcutsOrganizer owner;

        public RemoveFavoriteAction(ShortcutsOrganizer inBrowser)    {
            super(sRes.getString("button.Delete"));
            owner = inBrowser;
            setTip(sRes.getString("action.RemoveFavToolTip"));
        }

        public void actionPerformed(ActionEvent event)   {
            // fTree is set in the constructor before any button exists, so this check only guards
            // against a future reordering of construction.
            if (owner.fTree != null)  {
                owner.fTree.removeFavorite();
            }
        }
    }

    //
    // EditFavoriteAction
    // ------------------
    //
    // Edits the currently selected item.
    //
    static class EditFavoriteAction extends MJAbstractAction   {
        private final ShortcutsOrganizer owner;

        public EditFavoriteAction(ShortcutsOrganizer inBrowser)    {
            super(sRes.getString("button.Edit"));
            owner = inBrowser;
            setTip(sRes.getString("action.EditFavToolTip"));
        }

        public void actionPerformed(ActionEvent event)   {
            if (owner.fTree != null)  {
                owner.fTree.editSelectedFavorite();
            }
        }
    }

    //
    // MoveFavoriteAction
    // ------------------
    //
    // Displays the Move dialog which allows the user to select a new category for a
    // shortcut.  Once selected, the ShortcutTreePanel's moveSelectedFavorite method
    // is called.
    //
    static class MoveFavoriteAction extends MJAbstractAction   {
        private final ShortcutsOrganizer owner;

        public MoveFavoriteAction(ShortcutsOrganizer inBrowser)    {
            super(sRes.getString("button.Move"));
            owner = inBrowser;
        }

        public void actionPerformed(ActionEvent event)   {
            String[] cats = ShortcutUtils.getShortcutCategories();
            // The dialog is parented to sMe, the single live organizer. This is the same frame as
            // owner.
            String result = (String)JOptionPane.showInputDialog(sMe,
                                  sRes.getString("chooser.SelectCat"),
                                  sRes.getString("chooser.Title"),
                                  JOptionPane.QUESTION_MESSAGE,
                                  null,
                                  cats,
                                  cats[0]);
            // A null result means the dialog was cancelled or closed, so nothing is moved.
            if (result != null)  {
                owner.fTree.moveSelectedFavorite(result);
            }
        }

    }

    //
    // CreateFavoriteCatAction
    // -----------------------
    //
    // Displays a dialog which allows the user to name the new category, and then
    // calls the ShortcutUtils.addNewCategory method to add it.  A warning is shown
    // if the name is rejected.
    //
    static class CreateFavoriteCatAction extends MJAbstractAction   {
        private final ShortcutsOrganizer owner;

        public CreateFavoriteCatAction(ShortcutsOrganizer inBrowser)    {
            super(sRes.getString("button.CreateCat"));
            owner = inBrowser;
        }

        public void actionPerformed(ActionEvent event)   {
            String result = JOptionPane.showInputDialog(
                                            sMe,
                                            sRes.getString("alert.NewCatMsg"),
                                            sRes.getString("alert.NewCatTitle"),
                                            JOptionPane.QUESTION_MESSAGE);
            boolean good = false;
            if (result != null)
            {
                good = ShortcutUtils.addNewCategory(result);
            }
            // A cancel gives a null result and shows no warning. Only a name that addNewCategory
            // rejects brings up the warning.
            if ((!good) && (result != null)) {
                JOptionPane.showMessageDialog(sMe,
                                  sRes.getString("alert.BadCategoryName"),
                                  sRes.getString("alert.BadCategoryNameTitle"),
                                  JOptionPane.WARNING_MESSAGE);
            }
        }
    }

    //
    // CreateShortcutAction
    // --------------------
    //
    // Brings up the ShortcutEditor dialog.
    //
    static class CreateShortcutAction extends MJAbstractAction   {
        private final ShortcutsOrganizer owner;

        public CreateShortcutAction(ShortcutsOrganizer inBrowser)    {
            super(sRes.getString("button.CreateShortcut"));
            owner = inBrowser;
        }

        public void actionPerformed(ActionEvent event)   {
            // Creating a shortcut is handed off to the editor dialog. This frame does not refresh
            // the tree itself here.
            ShortcutEditor.invoke();
        }
    }

    //
    // CloseAction
    // -----------
    //
    // Close the ShortcutsOrganizer frame.
    //
    static class CloseAction extends MJAbstractAction   {
        private final ShortcutsOrganizer owner;

        public CloseAction(ShortcutsOrganizer inBrowser)    {
            super(sRes.getString("button.Close"));
            owner = inBrowser;
        }

        public void actionPerformed(ActionEvent event)   {
            // The frame is disposed rather than hidden, but sMe stays set for the next invoke.
            sMe.dispose();
        }
    }

    //
    // HelpAction
    // ----------
    //
    // Displays the context-sensitive help topic for this frame.
    //
    static class HelpAction extends MJAbstractAction   {
        private final ShortcutsOrganizer owner;

        public HelpAction(ShortcutsOrganizer inBrowser)    {
            super(sRes.getString("button.Help"));
            owner = inBrowser;
        }

        public void actionPerformed(ActionEvent event)   {
            // The map file is looked up under the documentation root as docroot +
            // "/techdoc/env_csh/env_csh.map". The second argument is the topic key within that
            // map.
            MLHelpServices.cshDisplayTopic(new StringBuffer().append(MLHelpServices.getDocRoot()).
                    append("/techdoc/env_csh/env_csh.map").toString(),
                    "shortcuts_organize_edit");
        }
    }

    //
    // The next two classes (including icons) declare two actions designed to move the currently
    // selected shortcut up and down in the tree.
    //
    static class MoveUpAx extends MJAbstractAction
    {
        private final ShortcutsOrganizer owner;

        public MoveUpAx(ShortcutsOrganizer inBrowser)    {
            owner = inBrowser;
            // The icon must be on the classpath. A missing resource makes getResource return null,
            // and ImageIcon then throws, so the frame cannot be built.
            setButtonOnlyIcon(new ImageIcon(this.getClass().getResource("/com/mathworks/mwswing/resources/move_up.gif")));
        }

        public void actionPerformed(ActionEvent event)   {
            owner.fTree.moveUp();
        }
    }

    static class MoveDownAx extends MJAbstractAction
    {
        private final ShortcutsOrganizer owner;

        public MoveDownAx(ShortcutsOrganizer inBrowser)    {
            owner = inBrowser;
            setButtonOnlyIcon(new ImageIcon(this.getClass().getResource("/com/mathworks/mwswing/resources/move_down.gif")));
        }

        public void actionPerformed(ActionEvent event)   {
            owner.fTree.moveDown();
        }
    }

}
