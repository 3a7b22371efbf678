/*
 * Shows a single Swing frame for creating or editing a shortcut, with a label field, a
 * syntax-highlighted callback pane, an editable category combo box and an icon combo box with a
 * file browser. The static invoke methods first settle any editor already open through
 * checkForOpenDialog, then build the frame, whose constructor stores itself in the shared
 * sAddDialog. Save (the button, or Enter in the label, category or icon control) runs saveDialog.
 * saveDialog reads the fields of sAddDialog, closes it and passes the values to ShortcutUtils,
 * either as a new shortcut or as an edit of the entry identified by the original label and
 * category. Icons picked from files are kept in a static list so later editors offer them too.
 */
package com.mathworks.mde.shortcuts;

import com.mathworks.mde.cmdwin.Prompt;
import com.mathworks.mlservices.MLHelpServices;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJComboBox;
import com.mathworks.mwswing.MJFrame;
import com.mathworks.mwswing.MJMultilineLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJTextField;
import com.mathworks.widgets.SyntaxTextPane;
import com.mathworks.widgets.text.mcode.MKit;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.Enumeration;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.accessibility.Accessible;
import javax.accessibility.AccessibleContext;
import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.ListCellRenderer;
import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileFilter;

/**
 * One editor is meant to be open at a time; sAddDialog, sItems and sAdding are static and shared
 * by all instances, so each new editor overwrites what the previous one left there.
 */
public class ShortcutEditor extends MJFrame {

    private static final ResourceBundle sRes = ResourceBundle.getBundle("com.mathworks.mde.shortcuts.resources.RES_Shortcuts");
    private static final String sTitle = sRes.getString("fav.FavoritesGUI");
    private static final String sMLImagePath = "/com/mathworks/mwswing/resources/matlabicon16.gif";
    private static final String sSLImagePath = "/com/mathworks/mde/desk/resources/SimulinkIcon1Color16.gif";
    private static final String sHelpImagePath = "/com/mathworks/mde/desk/resources/help_shortcut.gif";
    private static final String sGeneralImagePath = "/com/mathworks/mde/desk/resources/shortcut.gif";
    private static final String sMatlabIconName = sRes.getString("icon.Matlab");
    private static final String sHelpIconName = sRes.getString("icon.Help");
    private static final String sGeneralIconName = sRes.getString("icon.General");
    private static final String sSimulinkIconName = sRes.getString("icon.Simulink");
    /**
     * Most recently built editor; saveDialog, closeWindow and checkForOpenDialog act on this frame
     * rather than on an instance passed to them.
     */
    private static ShortcutEditor sAddDialog = null;
    /**
     * Items for icons loaded from files by addIconInCombobox; every later editor appends them
     * after the four built-in icons.
     */
    private static Vector sItems = new Vector();
    /**
     * Set by each constructor; saveDialog uses it to choose between adding a new shortcut and
     * editing the one named by fOldLabel and fOldCategory.
     */
    private static boolean sAdding = false;

    private MJComboBox fIconBox;
    MJComboBox fCatBox;
    private MJTextField fLabelBox;
    private SyntaxTextPane fCallbackBox;

    /**
     * Label and category given when the dialog opened; on an edit they identify the shortcut to
     * replace, even if the user has changed both fields.
     */
    private String fOldLabel;
    private String fOldCategory;

    private MJButton fDotButton;

    /**
     * Resource paths in the same order as the its array in the constructor (general, MATLAB,
     * Simulink, help); index i of one pairs with index i of the other.
     */
    private String[] fIconLocs = { "/com/mathworks/mde/desk/resources/shortcut.gif",
                                   "/com/mathworks/mwswing/resources/matlabicon16.gif",
                                   "/com/mathworks/mde/desk/resources/SimulinkIcon1Color16.gif",
                                   "/com/mathworks/mde/desk/resources/help_shortcut.gif" };


    /**
     * Opens an empty editor in adding mode, with the default title and the category set to the
     * resource string for no category.
     */
    private ShortcutEditor() {
        this(null, null, null, null,
             sRes.getString("node.category.None"), true);
    }


    /*
     * This is the contructor of the ShortcutEditor class
     */
    private ShortcutEditor(String title,
                           String label, String callback,
                           String icon, String category,
                           boolean adding) {

        //
        // Initialization
        //

        fOldLabel = label;
        fOldCategory = category;
        sAdding = adding;

        setCloseOnEscapeEnabled(true);

        String[] its = { sGeneralIconName, sMatlabIconName,
                         sSimulinkIconName, sHelpIconName };

        Object[] objarr = new Object[its.length];

        // Index of the icon entry matching the icon argument, or -1 when none matches; for
        // example, icon equal to sSimulinkIconName gives 2. The loop over sItems below can move it
        // past the built-in entries.
        int count = -1;
        for (int i = 0; i < its.length; i++) {

            objarr[i] = new Item(new Object[] { its[i],
                               new ImageIcon(getClass().getResource(fIconLocs[i]))});

            if (its[i].equals(icon))
                count = i;
        }


        //
        // Create the Look & Feel related components
        //

        GridBagLayout g1 = new GridBagLayout();
        GridBagConstraints g2 = new GridBagConstraints();
        // The constructor registers itself here, so sAddDialog already refers to the new frame
        // before invoke assigns it.
        sAddDialog = this;
        if (title == null)
            sAddDialog.setTitle(sTitle);
        else
            sAddDialog.setTitle(title);
        sAddDialog.setName("ShortcutEditorDialog");
        sAddDialog.getAccessibleContext().setAccessibleName("Shortcut Dialog");
        sAddDialog.getContentPane().setLayout(g1);
        g2.anchor = GridBagConstraints.WEST;
        g2.insets = new Insets(3, 3, 3, 3);
        g2.weightx = 0.0;
        g2.weighty = 0.0;
        g2.gridwidth = 1;
        Font newFont = new Font("SansSerif", Font.PLAIN, 11);
        JLabel labelLabel = new JLabel(sRes.getString("gui.Label"));
        labelLabel.setOpaque(false);
        labelLabel.setFont(newFont);
        JLabel callbackLabel = new JLabel(sRes.getString("gui.Callback"));
        callbackLabel.setOpaque(false);
        callbackLabel.setFont(newFont);
        JLabel categoryLabel = new JLabel(sRes.getString("gui.Category"));
        categoryLabel.setOpaque(false);
        categoryLabel.setFont(newFont);
        JLabel iconLabel = new JLabel(sRes.getString("gui.Icon"));
        iconLabel.setOpaque(false);
        iconLabel.setFont(newFont);

        // Labels sit in column 0 at rows 0, 1, 3 and 4; row 2 stays empty because the callback
        // pane in column 1 spans rows 1 and 2.
        g2.gridx = 0;
        g2.gridy = 0;
        g1.setConstraints(labelLabel, g2);
        sAddDialog.getContentPane().add(labelLabel);
        g2.gridx = 0;
        g2.gridy = 1;
        g1.setConstraints(callbackLabel, g2);
        sAddDialog.getContentPane().add(callbackLabel);
        g2.gridx = 0;
        g2.gridy = 3;
        g2.gridwidth = 1;
        g1.setConstraints(categoryLabel, g2);
        sAddDialog.getContentPane().add(categoryLabel);
        g2.gridx = 0;
        g2.gridy = 4;
        g2.gridwidth = 1;
        g1.setConstraints(iconLabel, g2);
        sAddDialog.getContentPane().add(iconLabel);

        MJPanel helpfulpanel = new MJPanel(new BorderLayout());
        MJMultilineLabel helpfultext = new MJMultilineLabel(sRes.getString("gui.HelpfulText"), true);
        helpfultext.setName("HelpfulLabel");
        helpfulpanel.add(helpfultext, BorderLayout.CENTER);
        g2.gridx = 0;
        g2.gridy = 5;
        g2.gridwidth = 2;
        // The helpful text and the button row span both columns; the insets are widened for this
        // row only and restored right after it.
        g2.fill = GridBagConstraints.HORIZONTAL;
        g2.anchor = GridBagConstraints.CENTER;
        g2.insets = new Insets(3, 15, 3, 15);
        g1.setConstraints(helpfulpanel, g2);
        sAddDialog.getContentPane().add(helpfulpanel);
        g2.insets = new Insets(3, 3, 3, 3);

        // One AddAction instance backs the Save button and the Enter bindings of the label field
        // and the icon box, so every one of these paths ends in saveDialog.
        AddAction someAction = new AddAction(this);
        MJButton saveButton = new MJButton(someAction);
        saveButton.setName("saveButton");
        saveButton.getAccessibleContext().setAccessibleName(sRes.getString("acc.Save"));
        MJButton cancelButton = new MJButton(new CancelAction(this));
        cancelButton.setName("CancelButton");
        cancelButton.getAccessibleContext().setAccessibleName(sRes.getString("action.Cancel"));
        MJButton helpButton = new MJButton(new HelpAction(this));
        helpButton.setName("helpButton");
        helpButton.getAccessibleContext().setAccessibleName(sRes.getString("acc.Help"));
        helpButton.setToolTipText(null);
        saveButton.setSize(cancelButton.getWidth(), saveButton.getHeight());

        JPanel buttonPanel = new JPanel(new FlowLayout());
        buttonPanel.add(saveButton);
        buttonPanel.add(cancelButton);
        buttonPanel.add(helpButton);
        g2.gridx = 0;
        g2.gridy = 6;
        g2.gridwidth = 2;
        g2.anchor = GridBagConstraints.CENTER;
        g1.setConstraints(buttonPanel, g2);
        sAddDialog.getContentPane().add(buttonPanel);

        g2.anchor = GridBagConstraints.WEST;
        fLabelBox = new MJTextField();
        if (label != null)
            fLabelBox.setText(label);
        fLabelBox.setEditable(true);
        fLabelBox.setSize(200, 5);
        fLabelBox.setName("LabelTextField");
        fLabelBox.getAccessibleContext().setAccessibleName(sRes.getString("acc.Label"));
        // Binding Enter here makes it save the shortcut from the label field.
        fLabelBox.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0),
                                    "enter");
        fLabelBox.getActionMap().put("enter", someAction);
        fCallbackBox = new SyntaxTextPane();
        // register the MKit with the editor pane for the M content type
        fCallbackBox.registerEditorKit("text/m-MATLAB", new SyntaxKitClass());
        // Same type string as the registration above and as SyntaxKitClass.getContentType, so the
        // pane uses that kit.
        fCallbackBox.setContentType("text/m-MATLAB");
        fCallbackBox.setShowLineNumbers(false, false);
        fCallbackBox.setContextMenuEnabled( true, false );
        fCallbackBox.setMSyntaxHighlightingEnabled(true, false);
        fCallbackBox.setPreferredSize(new Dimension(100, 100));
        if (callback != null)
            fCallbackBox.setText(callback);
        fCallbackBox.setEditable(true);
        fCallbackBox.setName("CallbackTextField");
        fCallbackBox.getAccessibleContext().setAccessibleName(sRes.getString("acc.Callback"));
        
        String[] packCats = ShortcutUtils.getShortcutCategories();
        
        fCatBox = new MJComboBox(packCats);
        // diff stays true when the requested category is not among the stored ones; a new category
        // such as "Tools" is then appended so that it can be selected below.
        boolean diff = true;
        for (int i = 0; i < packCats.length; i++) {
            if (packCats[i].equals(category)) {
                diff = false;
                break;
            }
        }
        if (diff) {
            fCatBox.addItem(category);
        }
        // A null category falls back to the no-category resource string.
        if (category != null) {
            fCatBox.setSelectedItem(category);
        }
        else {
            fCatBox.setSelectedItem(sRes.getString("node.category.None"));
        }
        fCatBox.setEditable(true);
        fCatBox.setSize(200, 5);
        // The accessible name goes on the editor component, which is the part that takes focus
        // when the combo box is editable.
        Component comp = fCatBox.getEditor().getEditorComponent();
        if (comp instanceof Accessible) {
            AccessibleContext entryContext = ((Accessible) comp).getAccessibleContext();
            if (entryContext != null) {
                entryContext.setAccessibleName(sRes.getString("acc.Category"));
            }
        }
        fCatBox.setName("CategoryTextField");
        ((JTextField) fCatBox.getEditor().getEditorComponent()).addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent e) {
                if (e.getKeyCode() == KeyEvent.VK_ENTER) {
                    // Nothing occurs in the combobox. Hit should be the same as Save.
                    fCatBox.setSelectedItem(fCatBox.getEditor().getItem());
                    saveDialog();
                }
            }
        });
        ComboBoxRenderer renderer = new ComboBoxRenderer(this);

        // Starts with the four built-in items; custom icons from sItems are added after them.
        fIconBox = new MJComboBox(objarr);

        fIconBox.setName("IconTextField");
        fIconBox.getAccessibleContext().setAccessibleName(sRes.getString("acc.Icon"));
        fIconBox.setPreferredSize(fCatBox.getPreferredSize());
        //
        // Map the ENTER key to the action assigned to the Save button
        //
        fIconBox.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER,0), "enter");
        fIconBox.getActionMap().put("enter", someAction);

        // Appends icons loaded by earlier editors; a description equal to icon, which is a file
        // path for these, moves count to that entry's index.
        for (Enumeration e = sItems.elements(); e.hasMoreElements();) {
            Item item = (Item) e.nextElement();

            fIconBox.addItem(item);
            if (item.getDescription().equals(icon))
                count = fIconBox.getItemCount() - 1;
        }

        // An icon found in neither list is treated as a file path and loaded by addIconInCombobox,
        // which also selects it; a found icon is selected by its index.
        if (count == -1 && icon != null)
            addIconInCombobox(icon);
        else if (icon != null)
            fIconBox.setSelectedIndex(count);

        fIconBox.setRenderer(renderer);
        fIconBox.setSelectedItem(sGeneralIconName);
        fIconBox.setSize(200, 5);
        g2.gridwidth = 1;
        // The column 1 controls take the remaining width of their rows.
        g2.gridwidth = GridBagConstraints.RELATIVE;
        g2.fill = GridBagConstraints.HORIZONTAL;
        g2.weightx = 0.5;
        g2.gridx = 1;
        g2.gridy = 0;
        g1.setConstraints(fLabelBox, g2);
        sAddDialog.getContentPane().add(fLabelBox);
        g2.gridx = 1;
        g2.gridy = 1;


        // The callback pane spans rows 1 and 2 and, with weights of 2.0 against 0.5 for the other
        // fields, takes most of the extra space when the frame is resized.
        g2.gridheight = 2;
        
        //
        // makes text pane fill whole window
        //
        g2.fill = GridBagConstraints.BOTH;
        g2.weighty = 2.0;
        g2.weightx = 2.0;

        // The component laid out and added is the one returned by
        // SyntaxTextPane.getDisplayComponent, not the pane itself.
        g1.setConstraints(SyntaxTextPane.getDisplayComponent(fCallbackBox), g2);
        sAddDialog.getContentPane().add(SyntaxTextPane.getDisplayComponent(fCallbackBox));

        // Weights and fill are reset so the category and icon rows do not grow vertically.
        g2.gridx = 1;
        g2.gridy = 3;
        g2.gridheight = 1;
        g2.weightx = 0.5;
        g2.weighty = 0.0;
        g2.fill = GridBagConstraints.HORIZONTAL;
        g1.setConstraints(fCatBox, g2);
        sAddDialog.getContentPane().add(fCatBox);
        fDotButton = new MyDirBrowseButton(this, new DirBrowseAction(this));
        fDotButton.setName("...");
        fDotButton.getAccessibleContext().setAccessibleName(sRes.getString("BrowseforIcon"));

        MJPanel p1 = new MJPanel(new BorderLayout());
        // A 3-pixel empty left border separates the button from the icon box. The preferred size
        // layout sees comes from MyDirBrowseButton.getPreferredSize, not from the 25x25 value set
        // below.
        fDotButton.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(0, 3, 0, 0), fDotButton.getBorder()));
        fDotButton.setMargin(new Insets(2, 2, 2, 2));
        fDotButton.setPreferredSize(new Dimension(25, 25));
        fDotButton.setMinimumSize(new Dimension(25, 25));
        fDotButton.setMaximumSize(new Dimension(25, 25));
        fDotButton.setDefaultCapable(false);

        p1.add(fIconBox, BorderLayout.CENTER);
        p1.add(fDotButton, BorderLayout.EAST);
        g2.gridx = 1;
        g2.gridy = 4;
        g1.setConstraints(p1, g2);
        sAddDialog.getContentPane().add(p1);
        // Closing the frame with its window control also cleans up the callback pane.
        sAddDialog.addWindowListener(new WindowEventHandler(this));

        sAddDialog.setLocation(300, 300);
        sAddDialog.setSize(350, 270);
        sAddDialog.setVisible(true);
    }


    /**
     * Returns true only when an editor is visible and the user picks Cancel, telling the caller to
     * open nothing. Yes saves and closes the open editor; No or dismissing the prompt disposes it
     * without saving. Both of these return false, so a new editor replaces the old one.
     */
    private static boolean checkForOpenDialog() {
        if (sAddDialog != null && sAddDialog.isVisible()) {
            int i = JOptionPane.showConfirmDialog(sAddDialog, sRes.getString("alert.closeDialog"));
                if (i == JOptionPane.YES_OPTION) {
                    saveDialog();
                } else if (i == JOptionPane.CANCEL_OPTION) {
                return true;
            } else {
                sAddDialog.dispose();
            }
        }

        return false;
    }


    /**
     * Opens an empty editor directly.
     */
    public static void main(String[] s) {
        ShortcutEditor.invoke();
    }


    /**
     * Builds the editor on the calling thread, unlike the six-argument overload.
     */
    public static void invoke() {
        if (checkForOpenDialog())
            return;
        sAddDialog = new ShortcutEditor();
    }

    /**
     * Adds under the top-level node name from ShortcutUtils, with no preset icon.
     */
    public static void invoke(String label, String callback) {
        invoke(label, callback, null, ShortcutUtils.getTopLevelNodeName(), true);
    }

    public static void invoke(String label,
                              String callback,
                              String category) {
        invoke(label, callback, null, category, true);
    }

    public static void invoke(String title,
                              String label, String callback,
                              String icon, String category) {
        invoke(title, label, callback, icon, category, true);
    }


    /**
     * Uses the default title.
     */
    public static void invoke(String label, String callback,
                              String icon, String category,
                              boolean adding) {
        invoke(null, label, callback, icon, category, adding);
    }


    /**
     * On the event dispatch thread, the work moves to a new thread running OpenShortcutEditor,
     * which calls this method again. That second call repeats the open-dialog check and, now off
     * the dispatch thread, builds the frame. On any other thread the frame is built at once.
     */
    public static void invoke(String title,
                              String label, String callback,
                              String icon, String category,
                              boolean adding) {
        if (ShortcutEditor.checkForOpenDialog())
            return;
        if (SwingUtilities.isEventDispatchThread()) {
            Runnable r = new OpenShortcutEditor(title, label, callback,
                                                icon, category, adding);
            new Thread(r).start();
        } else {
            sAddDialog = new ShortcutEditor(title, label, callback,
                                            icon, category, adding);
        }
    }

    /**
     * Saves the shortcut from the dialog's fields, adding a new one or replacing the edited one.
     */
    static void saveDialog() {
        // All values are read before closeWindow, which cleans up the callback pane and disposes
        // the frame. The icon description is either a built-in icon name or a file path, and the
        // callback passes through Prompt.stripPrompts before it is stored.
        String label = sAddDialog.fLabelBox.getText();
        String image = ((Item) sAddDialog.fIconBox.getSelectedItem()).getDescription();
        String callback = Prompt.stripPrompts(sAddDialog.fCallbackBox.getText());
        String category = (String) sAddDialog.fCatBox.getSelectedItem();
        sAddDialog.closeWindow();
        // Adding goes through addShortcutToBottom; editing passes the label and category the
        // dialog opened with, so the existing entry can be found and replaced.
        if (sAdding) {
            ShortcutUtils.addShortcutToBottom(label, callback, image, category, "true");
        } else {
            ShortcutUtils.editShortcut(sAddDialog.fOldLabel, sAddDialog.fOldCategory, label, category, callback, image, "junk");
        }
    }

    /**
     * Carries the invoke arguments to the thread that invoke starts when it is called on the event
     * dispatch thread.
     */
    public static class OpenShortcutEditor implements Runnable {
        private String fCallback;
        private String fLabel;
        private String fIcon;
        private String fCat;
        private boolean fNew;
        private String fTitle;

        public OpenShortcutEditor(String title, String label, String cback, 
                                  String icon, String cat, boolean isNew) {
            fTitle = title;
            fCallback = cback;
            fLabel = label;
            fIcon = icon;
            fCat = cat;
            fNew = isNew;
        }

        public void run() {
            ShortcutEditor.invoke(fTitle, fLabel, fCallback, fIcon, fCat, fNew);
        }
    }


    /**
     * Selects the existing entry whose description equals ico; otherwise loads ico as an image
     * file, scales it to 16x16, adds and selects it, and records it in sItems for later editors.
     * For example, browsing the same file twice reselects the first entry instead of adding a
     * duplicate.
     */
    private void addIconInCombobox(String ico) {
        for (int i = 0; i < fIconBox.getItemCount(); i++) {
            Item it = (Item) fIconBox.getItemAt(i);
            if (it.getDescription().equals(ico)) {
                fIconBox.setSelectedIndex(i);
                return;
            }
        }

        // ImageIcon(String) reads from a file name, so ico is a filesystem path here, not a class
        // resource.
        Image im = new ImageIcon(ico).getImage().getScaledInstance(16, 16,
                        Image.SCALE_DEFAULT);

        Item it = new Item(new Object[] { ico, new ImageIcon(im) });
        fIconBox.addItem(it);
        fIconBox.setSelectedItem(it);
        sItems.addElement(it);
    }


    /**
     * Pairs an icon with the string saved as the shortcut's icon, either a built-in icon name or a
     * file path. The constructor expects element 0 to be that String and element 1 an ImageIcon;
     * any other types fail the casts.
     */
    class Item {
        private ImageIcon fImageIcon;
        private String fDesc;

        public Item(Object[] o) {
            fImageIcon = (ImageIcon) o[1];
            fDesc = (String) o[0];
        }

        public ImageIcon getIcon() {
            return fImageIcon;
        }

        public String getDescription() {
            return fDesc;
        }
    }


    /**
     * One label is reused for each cell, taking the selection colours for the selected row and the
     * list colours otherwise, then the item's text and icon. Every value rendered must be an Item.
     */
    static class ComboBoxRenderer extends JLabel
                                      implements ListCellRenderer {

        private final ShortcutEditor owner;

        public ComboBoxRenderer(ShortcutEditor owner) {
            this.owner = owner;
            setOpaque(true);
            setVerticalAlignment(CENTER);
        }


        public Component getListCellRendererComponent(JList list,
                                                      Object value,
                                                      int index,
                                                      boolean isSelected,
                                                      boolean cellHasFocus) {
            if (isSelected) {
                setBackground(list.getSelectionBackground());
                setForeground(list.getSelectionForeground());
            } else {
                setBackground(list.getBackground());
                setForeground(list.getForeground());
            }

            Item item = (Item) value;
            // With a null description, the text stays as it was set for the previously rendered
            // cell.
            if (item.getDescription() != null) {
                setText(item.getDescription());
            }
            setIcon(item.getIcon());

            return this;

        }
    }


    /**
     * Save action; it saves whatever editor sAddDialog refers to, not necessarily owner.
     */
    static class AddAction extends AbstractAction {

        private final ShortcutEditor owner;

        public AddAction(ShortcutEditor owner) {
            super(sRes.getString("button.Save"));
            this.owner = owner;
        }

        public void actionPerformed(ActionEvent e) {
            saveDialog();
        }

    }


    /**
     * Closes the editor without saving.
     */
    static class CancelAction extends AbstractAction {

        private final ShortcutEditor owner;

        public CancelAction(ShortcutEditor owner) {
            super(sRes.getString("action.Cancel"));
            this.owner = owner;
        }

        public void actionPerformed(ActionEvent e) {
            owner.closeWindow();
        }

    }
    
    /**
     * Opens the context-sensitive help topic for creating shortcuts, located through the map file
     * under the documentation root.
     */
    static class HelpAction extends MJAbstractAction {

        private final ShortcutEditor owner;

        public HelpAction(ShortcutEditor owner) {
            super(sRes.getString("button.Help"));
            this.owner = owner;
        }
        
        public void actionPerformed(ActionEvent e) {
            com.mathworks.mlservices.MLHelpServices.cshDisplayTopic(
                com.mathworks.mlservices.MLHelpServices.getDocRoot() +
                    "/techdoc/env_csh/env_csh.map", "shortcuts_creating");
        }
        
    }


    /**
     * The "..." action beside the icon box; the absolute path of an approved file becomes a new or
     * reselected icon entry.
     */
    static class DirBrowseAction extends MJAbstractAction {

        private final ShortcutEditor owner;

        public DirBrowseAction(ShortcutEditor owner) {
            super("...");
            this.owner = owner;      
            setTip(sRes.getString("BrowseforIcon"));
        }

        public void actionPerformed(ActionEvent e) {
            final JFileChooser fc = new JFileChooser();
            fc.setFileFilter(new MyFileFilter(owner));
            // Show it.
            int returnVal = fc.showOpenDialog(owner.fDotButton);
            if (returnVal == JFileChooser.APPROVE_OPTION) {
                owner.addIconInCombobox(
                    fc.getSelectedFile().getAbsolutePath());
            }
        }

    }
    
    
    /**
     * Shows directories so the user can navigate, and files whose names contain ".jpg" or ".gif"
     * anywhere. "logo.gif" and "a.gif.bak" pass, but "LOGO.GIF" and "icon.png" do not, because
     * indexOf is a case-sensitive substring search.
     */
    private static class MyFileFilter extends FileFilter {
        
        private final ShortcutEditor owner;

        private MyFileFilter(ShortcutEditor owner) {
            this.owner = owner;
        }
        
        public boolean accept(File f) {
            return (f.getName().indexOf(".jpg") != -1)
                || (f.getName().indexOf(".gif") != -1)
                || f.isDirectory();
        }

        public String getDescription(){
            return sRes.getString("FilterDescription");
        }
    }
    

    /**
     * Reports a preferred size as tall as the icon box and as wide as the string " ...  " in its
     * own font, overriding any preferred size set on it.
     */
    private static class MyDirBrowseButton extends MJButton {
        
        private final ShortcutEditor owner;

        public MyDirBrowseButton(ShortcutEditor owner, 
                                 Action someAction) {
            super(someAction);
            this.owner = owner;
        }
        
        public Dimension getPreferredSize(){
            Dimension size = getMinimumSize();
            size.height = owner.fIconBox.getPreferredSize().height;
            size.width = getFontMetrics(getFont()).stringWidth(" ...  ");
            return size;
        }

    }


    /**
     * Cleans up the callback pane before disposing; the frame disposed is sAddDialog, which is
     * normally this editor.
     */
    private void closeWindow() {
        fCallbackBox.cleanup();
        sAddDialog.dispose();
    }


    /**
     * Handles the frame's close request through closeWindow.
     */
    static class WindowEventHandler extends WindowAdapter {

        private final ShortcutEditor owner;

        WindowEventHandler(ShortcutEditor owner) {
            this.owner = owner;    
        }

        public void windowClosing(WindowEvent e) {
            owner.closeWindow();
        }

    }




    /* ---------------------------------------------------------------------------- */
    /*                           MKit class for SyntaxTextPane of ShortcutEditor      */
    /* ---------------------------------------------------------------------------- */
    /**
     * Class to add a sub-class of MKit (labelled SyntaxKitClass) to the SyntaxTextPane
     * of the shortcut editor(Identifies the content-type of SyntaxTextPane).
     *
     * @see       SyntaxTextPane
     * @see       MKit
     * @see       ShortcutEditor
     */
    public static class SyntaxKitClass extends MKit {
        /**
         * Method to return the content-type of the Editor Kit.
         * @return the content-type of this kit (e.g. "text/m-MATLAB")
         */
        public String getContentType() {
            // Must match the type used with registerEditorKit and setContentType in the
            // ShortcutEditor constructor.
            return "text/m-MATLAB";
        }
    } // END class SyntaxKitClass


}
