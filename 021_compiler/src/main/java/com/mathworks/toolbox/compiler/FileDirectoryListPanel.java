package com.mathworks.toolbox.compiler;

import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJFileChooser;
import com.mathworks.mwswing.MJFrame;
import com.mathworks.mwswing.MJList;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJScrollPane;
import com.mathworks.mwswing.MJTextField;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.File;
import java.util.Arrays;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.DefaultListModel;
import javax.swing.JFileChooser;
import javax.swing.JList;
import javax.swing.ListCellRenderer;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

/**
 * The FileDirectoryListPanel is a list of files or directories with convenient
 * user interface.
 */
public class FileDirectoryListPanel extends MJPanel {

    /**
     * List of editable path rows, each with a "..." browse button. fileMode chooses what the file
     * chooser lets the user pick.
     */
    private MJList list;
    private DefaultListModel model;
    /**
     * Read each time getFile opens a chooser, so a change applies to the next dialog.
     */
    public int fileMode = JFileChooser.DIRECTORIES_ONLY;
    MJFileChooser fc;

   /**
    * Builds the list, its renderer and its mouse handling.
    */
    private void init(){
        this.setLayout(new BorderLayout());
        this.model = new DefaultListModel();

        list = new MJList( this.model );

        list.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        //set up a custom component for each row of the list.
        //each element of the list is a DirectoryEntry panel that is rendered as is

        list.setCellRenderer(new ListCellRenderer() {
                // Every model element is a DirectoryEntry panel, and the panel itself is returned
                // as the cell. The model must therefore hold only panels, which add(File) ensures.
                // Colours are reset on each paint because the same panel is used both selected and
                // unselected.
                public Component getListCellRendererComponent(JList args_list,
                        Object value, int index, boolean isSelected,
                        boolean cellHasFocus) {
            //Object doesnt have a set color method, but this can

            if (isSelected) {
                        ((MJPanel)value).setBackground(args_list.getSelectionBackground());
                        ((MJPanel)value).setForeground(args_list.getSelectionForeground());
                    } else {
                        ((MJPanel)value).setBackground(args_list.getBackground());
                        ((MJPanel)value).setForeground(args_list.getForeground());
                    }
                    return (Component) value;
                }
            }
        );

        //use a mouselistener to simulate pushing the button
        list.addMouseListener(new MouseListener() {

            /**
             * Returns the component actually under a mouse event.
             * @param e MouseEvent
             * @return Component
             */
            private Component forwardEventToComponent(MouseEvent e) {
                // Cells are painted copies, not live components, so the event has to be passed to
                // the row's button by hand. Only the selected row is searched.
                int x = e.getX();
                int y = e.getY();
                if (FileDirectoryListPanel.this.list.getSelectedIndex() < 0) {
                    return null;
                }
                //get the Components of the proper row
                Component [] tempComps = ((DirectoryEntry) FileDirectoryListPanel.this.model.
                    getElementAt(FileDirectoryListPanel.this.list.getSelectedIndex())).
                    getComponents();
                //look for Component that the event was inside of.
                Component foundComp = null;
                for (int i = 0; i < tempComps.length; i++) {
                    // Moves y into row coordinates by subtracting the component height times the
                    // row index. This assumes every row has that height. Example: height 20, row
                    // 3, y=70 gives 10.
                    if (tempComps[i].getBounds().contains(x,y-((tempComps[i].getHeight())*
                                                  FileDirectoryListPanel.this.list.
                                              getSelectedIndex()))) {
                        foundComp = tempComps[i];
                        break;
                    }
                }
                //if there is a button, push it
                if (foundComp instanceof MJButton) {
                    MJButton button = (MJButton) foundComp;
                    // Passes the press or release to the button so it shows pressed and released
                    // states. The list is repainted because it only paints a copy of the row.
                    button.dispatchEvent(SwingUtilities.
                                         convertMouseEvent(
                                             FileDirectoryListPanel.this.list,
                                             e, button));
                    FileDirectoryListPanel.this.list.revalidate();
                    FileDirectoryListPanel.this.list.repaint();
                }
                return foundComp;
            }

            public void mouseClicked(MouseEvent me) {
                Component foundComp = forwardEventToComponent(me);

                //if we did actually click a button, act appropriately
                if (foundComp instanceof MJButton) {
                    MJButton button = (MJButton) foundComp;
                    // Fires the row's browse action.
                    button.doClick();
                }
            }
            public void mousePressed(MouseEvent me) {
                forwardEventToComponent(me);
            }
            public void mouseReleased(MouseEvent me) {
                forwardEventToComponent(me);
            }
            public void mouseEntered(MouseEvent me) {}
            public void mouseExited(MouseEvent me) {}
        });

        this.add(new MJScrollPane(this.list),BorderLayout.CENTER);
    }

    /**
     * A FileDirectoryListPanel displays a list of files and grants the user
     * the permission to add and remove files to the list with a dialog
     */
    public FileDirectoryListPanel(int fileMode){
        this.fileMode = fileMode;
        init();
    }

    /**
     * @param fileMode file mode that should be applied to this component
     * @param initialStrings   data to display
     */
    public FileDirectoryListPanel(int fileMode,Vector initialStrings){
        this( fileMode );
        // Elements that are neither File nor String are skipped by add(Object).
        for (int i = 0; i < initialStrings.size(); i++) {
            add( initialStrings.elementAt(i));
        }
    }

    /**
     * @param fileMode file mode that should be applied to this component
     * @param initialStrings   data to display
     */
    public FileDirectoryListPanel(int fileMode, Object [] initialStrings ) {
        this(fileMode);
        for (int i = 0; i < initialStrings.length; i++) {
            add(initialStrings[i]);
        }
    }

    /** make it select the element just stuffed in */
    public void add(File f){
        // Appends a row and selects it.
        model.add(model.getSize(), new DirectoryEntry(f));
        list.setSelectedIndex(model.getSize()-1);
    }

    public void add(Object o) {
        if (o instanceof File) {
            add((File) o);
        }
        else if (o instanceof String) {
            add(new File(o.toString()));
        }
    }

    public void add() {
        File f = getFile(null);
        if (f == null)  {
            return;
        }
        add(f);
    }

    public void remove(int entrynum){
        model.remove(entrynum);
        list.setSelectedIndex(model.getSize()-1);
    }

    public synchronized void moveElement(int a, int offset) {
        // A negative index, such as -1 when nothing is selected, is ignored. A move whose target
        // falls outside the list does nothing. Example: a=2 with offset -1 moves the row to 1.
        if(a < 0) {
            return;
        }
        int newind = a + offset;
        if(newind >= 0 && newind < model.getSize()) {
            Object myentry = model.getElementAt(a);
            model.removeElementAt(a);
            model.insertElementAt(myentry,newind);

            list.setSelectedIndex(newind);
        }
    }

    public void moveElement(int offset) {
        moveElement( list.getSelectedIndex(),offset );
    }
    public void moveElements(int offset) {
        // The indices are read once, before any row is moved. The row nearest the direction of
        // the move goes first, so a block of rows shifts together, and a row held at the edge
        // holds the rows behind it. Each move resets the selection to its own target.
        int[] selected = list.getSelectedIndices();
        int edge = (offset > 0) ? model.getSize() : -1;
        for (int i = 0; i < selected.length; i++) {
            int a = selected[(offset > 0) ? selected.length - 1 - i : i];
            if (a + offset == edge) edge = a; else moveElement( a,offset );
        }
    }
    public void remove () {
        int[] toRemove = list.getSelectedIndices();
        if (toRemove.length == 0) {
            return;
        }
        //sort so that removal in one pass works well
        Arrays.sort(toRemove);
        for (int i = 0; i < toRemove.length; i++) {
            // The indices are sorted in ascending order, so each earlier removal shifts later rows
            // up by one. Example: [1,3,4] removes index 1, then 2, then 2.
            model.remove(toRemove[i]-i);
       }
       //select the entry before the first removed one, or the first entry
        int select = (toRemove[0] == 0)?0:toRemove[0]-1;
        list.setSelectedIndex(select);
    }

    public String [] getData() {
        String result[] = new String [model.size()];
        for (int i = 0; i < model.size(); i++) {
            // Uses the current text of each row, including any edits made by the user.
            result[i] = model.getElementAt(i).toString();
        }
        return result;

    }

    /**
     * Same contents and order as getData.
     */
    public TextVector getTextVectorData() {
        TextVector v = new TextVector(model.size());
        for (int i = 0; i < model.size(); i++) {
            v.insertElementAt( model.getElementAt(i).toString(), i);
        }
        return v;
    }

    /**
     * Components needed for a row: a field holding the path and a button
     * for browsing.
     */
    private class DirectoryEntry extends MJPanel {
        MJTextField  dir;
        MJButton button;


        /**
         * Lays out the row and sets the text field to the path of the File
         * object, if there is one
         * @param f File
         */
        DirectoryEntry(File f) {
            dir = new MJTextField("");
            // The browse action holds this row's text field and writes the chosen path into it.
            button = new MJButton(new DirectoryBrowserAction(dir));
            this.setLayout(new GridBagLayout());
            this.add(dir, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0
                                      ,GridBagConstraints.WEST
                                      ,GridBagConstraints.HORIZONTAL
                                      , new Insets(0, 0, 0, 0)
                                      , 0, 0));
            this.add(button, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0
                                      ,GridBagConstraints.WEST
                                      ,GridBagConstraints.NONE
                                      , new Insets(0, 0, 0, 0)
                                      , 0, 0));
            //only change stuff if necessary.
            if (f != null) {
                dir.setText(f.getAbsolutePath());
            }
        }

        public String toString() {
            return this.dir.getText();
        }
    }

    /**
     * initSelected is the starting directory. On cancel, the File built from initSelected is
     * returned, and null only when initSelected was null.
     */
    private File getFile(String initSelected){
        File retFile = null;
        if (initSelected != null) retFile = new File(initSelected);
        fc = new MJFileChooser("Select");
        fc.setMultiSelectionEnabled(false);
        fc.setFileSelectionMode(fileMode);
        if(retFile != null) fc.setCurrentDirectory(retFile);
            // A new chooser is built each time and shown with no parent frame.
            int result = fc.showOpenDialog((MJFrame)null);
        if (result == JFileChooser.APPROVE_OPTION)
            retFile = fc.getSelectedFile();
        return retFile;
    }


    /**
     * The action for the directory panel--whenever the "..." button is set, we
     * automatically set the path in the panel to the proper selection
     */
    private class DirectoryBrowserAction
        extends AbstractAction {
        /** a reference to the textfield to update */
        JTextComponent textComponent;
        DirectoryBrowserAction(JTextComponent t) {
            super("...");
            textComponent = t;
        }

        /**
         * When the button is pushed, it pops up a JFileChooser with then sets the textfield of the text field
         * to reflect the selection (if a selection was, or was not made).
         * @param e ActionEvent
         */
        public void actionPerformed(ActionEvent e) {
            File toUse = getFile(textComponent.getText());
            // Because of getFile, cancelling still rewrites the field, as the absolute form of its
            // current text.
            if(toUse != null)textComponent.setText(toUse.getAbsolutePath());
        }
    }

    public static void main(String[] notused) {
       final FileDirectoryListPanel directorylist = new FileDirectoryListPanel(JFileChooser.DIRECTORIES_ONLY);
        MJFrame frame = new MJFrame();
        frame.getContentPane().add(directorylist,BorderLayout.CENTER);
        MJButton addbutton = new MJButton("add");
        addbutton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                directorylist.add();
            }
        });
        MJButton upbutton = new MJButton("Move up");
        upbutton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                directorylist.moveElements(-1);
            }
        });
        MJButton downbutton = new MJButton("Move down");
        downbutton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                directorylist.moveElements(1);
            }
        });
        MJButton removebutton = new MJButton("remove");
        removebutton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                directorylist.remove();
            }
        });
        MJPanel buttons = new MJPanel();
        buttons.add(addbutton);
        buttons.add(removebutton);
        buttons.add(upbutton);
        buttons.add(downbutton);
        frame.getContentPane().add(buttons,BorderLayout.SOUTH);
        frame.setDefaultCloseOperation(MJFrame.EXIT_ON_CLOSE);
        frame.setSize(400,400);
        frame.setVisible(true);
    }
}
