/*
 * Builds and drives the main frame of the model discretization tool: a selectable tree on the
 * left, a parameter form above a status panel on the right, plus a menu bar, tool bar and status
 * bar whose commands come from '|'-separated resource strings handed to ToolManager. Both
 * constructors route through initialize, which wires combo-box listeners that enable or disable
 * dependent controls, attaches a status listener to the tree and fills it from MdlDisc data when
 * present. getDiscControlParams converts the form into a DiscControlParams, and
 * setDiscControlParams maps one back onto the same controls. click and setTreeNodeAt queue work on
 * the Swing event thread and clear the static MdlDisc completed flag until that work has run.
 */
package com.mathworks.toolbox.mdldisc;

import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJComboBox;
import com.mathworks.mwswing.MJFrame;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJMenu;
import com.mathworks.mwswing.MJMenuBar;
import com.mathworks.mwswing.MJMenuItem;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJScrollPane;
import com.mathworks.mwswing.MJTextField;
import com.mathworks.mwswing.MJToolBar;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.SystemColor;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Enumeration;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.JSeparator;
import javax.swing.SwingUtilities;
import javax.swing.border.TitledBorder;

public class MdlDiscWindow extends MJFrame
{
    /**
     * Owning tool object; stays null when the no-argument constructor is used, and initialize then
     * skips populating the tree.
     */
    public MdlDisc fMdlDisc = null;
    LayoutManager fLayoutManager = null;
    /**
     * Builds the menu bar, tool bar, status bar and the named command buttons during initialize.
     */
    ToolManager tm = null;
    public DiscTree fDiscTree = null;
    public MJLabel nodeStatus;
    public MJMenuBar menuBar;
    public MJToolBar toolBar;
    public MJLabel statusBar;

    public MJLabel statusString1, statusString2, statusString3, statusString4;
    public MJLabel statusStringValue1, statusStringValue2;
    public MJLabel statusStringValue3, statusStringValue4;
    public MJLabel paramString1, paramString2, paramString3, paramString4;
    public MJLabel paramString5, paramString6, paramString7;
    public MJButton storeButton, discardButton, discretizeButton;
    public MJLabel paramStringValue1;
    public MJComboBox methodCmbx;
    public MJTextField stTxt, offsetTxt, cfTxt;
    public MJComboBox cfUnitCmbx;
    public MJComboBox replaceWithCmbx, replaceCmbx, destinationCmbx;
    public MJLabel paramString10;
    public MJComboBox blockChoiceCmbx;
    public MJButton delButton;
    public double[] sampleTime=null;

    public MdlDiscWindow(MdlDisc discObj)
    {
        fMdlDisc = discObj;
        // Publishes this window through the static MdlDisc field before initialize runs, so the
        // reference is already set while the components are being built.
        MdlDisc.sMdlDiscWindow = this;
        initialize();
    }

    public MdlDiscWindow()
    {
        fMdlDisc = null;
        initialize();
    }

    public static void main(String[] args)
    {
    }

    /**
     * Reserves a border of one thirty-sixth of the screen width on every side, then asks for half
     * the remaining width and 70 percent of the remaining height, all in integer arithmetic. For a
     * 1440 by 900 screen the border is 40, the usable area 1360 by 820, and the result 680 by 574.
     */
    public Dimension getPreferredSize()
    {
        Dimension dimension = Toolkit.getDefaultToolkit().getScreenSize();
        final int screenBorder = dimension.width / 36;
        dimension.setSize(dimension.width - 2 * screenBorder, dimension.height - 2 * screenBorder);

        return new Dimension(dimension.width * 50 / 100, dimension.height * 70 / 100);
    }

    /**
     * Returns the computed border point rather than the frame's current position; initialize
     * passes it to setLocation. A 1440-pixel-wide screen gives (40, 40).
     */
    public Point getLocation()
    {
        final int screenBorder = Toolkit.getDefaultToolkit().getScreenSize().width / 36;

        return new Point(screenBorder, screenBorder);
    }

    /**
     * Both indexes are positions in the bar and in the chosen menu; the result is cast to
     * MJMenuItem, so an entry of another class fails the cast.
     */
    public MJMenuItem getMenuItemAt(int indexOfMenu, int indexOfItem)
    {
        return(MJMenuItem) menuBar.getMenu(indexOfMenu).getItem(indexOfItem);
    }

    public MJMenu getMenuAt(int indexOfMenu)
    {
        return(MJMenu) menuBar.getMenu(indexOfMenu);
    }

    /**
     * Tool bar components that are not MJButton, such as separators, yield null instead of a
     * ClassCastException.
     */
    public MJButton getToolButtonAt(int index)
    {
        try {
          return(MJButton) toolBar.getComponentAtIndex(index);
        }catch(java.lang.ClassCastException e) {
          return null;
        }
    }

    /**
     * Writes a static MdlDisc flag, so the setting is shared by every window rather than kept per
     * instance.
     */
    public void setRunMatlabSync(boolean runMatlabSync)
    {
        MdlDisc.runMatlabSync = runMatlabSync;
    }

    /**
     * Clears the MdlDisc completed flag on the calling thread and sets it again only after doClick
     * has run on the event thread, so a caller can poll the flag to wait for the click. With a
     * null button the flag is cleared and no task is queued to set it.
     */
    public void click(final AbstractButton bt)
    {
        MdlDisc.setCompleted(false);
        if(bt != null) {
            SwingUtilities.invokeLater(new Runnable()
                                       {
                                           public void run()
                                           {
                                               bt.doClick();
                                               MdlDisc.setCompleted(true);
                                           }
                                       }
                                      );
        }
    }

    /**
     * Skips the work, leaving the completed flag untouched, when the requested row is already the
     * highest selected row; otherwise the selection change is queued on the event thread and the
     * flag marks when it has finished.
     */
    public void setTreeNodeAt(final int row)
    {
        if(fDiscTree.getMaxSelectionRow() == row)
            return;
        MdlDisc.setCompleted(false);
        SwingUtilities.invokeLater(new Runnable()
                                   {
                                       public void run()
                                       {
                                           fDiscTree.setSelectionRow(row);
                                           MdlDisc.setCompleted(true);
                                       }
                                   }
                                  );
    }

    /**
     * Must run once per window; the combo listeners added here read fields that are assigned
     * further down, which works because none of those combos changes selection before the fields
     * are set.
     */
    public void initialize()
    {
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        setTitle(MdlDisc.getString("title"));
        setName(MdlDisc.getString("title"));

        setIconImage(Toolkit.getDefaultToolkit().getImage(getClass().getResource(MdlDisc.getString("imgicon"))));

        tm = new ToolManager();

        // Menu and tool bar contents are '|'-separated command names read from resources and
        // turned into components by ToolManager.
        String[] cmds = Util.tokenize(MdlDisc.getString("menuBar"), "|");
        menuBar = tm.createMenuBar(cmds);
        setJMenuBar(menuBar);

        cmds = Util.tokenize(MdlDisc.getString("toolBar"), "|");
        toolBar = tm.createToolBar(cmds);
        getContentPane().add(toolBar, BorderLayout.NORTH);
        statusBar = tm.createStatusBar();
        getContentPane().add(statusBar, BorderLayout.SOUTH);

        // Uses the screen-relative getLocation and getPreferredSize overrides above.
        setLocation(getLocation());
        setSize(getPreferredSize());

        // A space rather than empty text keeps the label one line tall before any status arrives.
        nodeStatus = new MJLabel(" ");
        nodeStatus.setName("Node Status");
        nodeStatus.setForeground(SystemColor.blue); 
        fDiscTree = new DiscTree();

        MJPanel treeWithNodeStatus = new MJPanel();
        treeWithNodeStatus.setLayout(new BorderLayout());
        treeWithNodeStatus.add(nodeStatus, BorderLayout.NORTH);
        treeWithNodeStatus.add(fDiscTree, BorderLayout.CENTER);

        // The node status label and the tree scroll together as one view.
        MJScrollPane treePanel = new MJScrollPane(treeWithNodeStatus);

        GridBagLayout generalGblayout = new GridBagLayout();
        GridBagLayout statusGblayout = new GridBagLayout();
        GridBagLayout paramGblayout = new GridBagLayout();

        Insets insets = new Insets(2,2,2,2);
        
        // The panel titled by UpPanelTitle holds the parameter form; the one titled by
        // DownPanelTitle holds the status read-outs.
        TitledBorder statusPainelBorder = new TitledBorder(BorderFactory.createLineBorder(SystemColor.controlText, 1), MdlDisc.getString("UpPanelTitle"));
        TitledBorder paramPainelBorder = new TitledBorder(BorderFactory.createLineBorder(SystemColor.controlText, 1), MdlDisc.getString("DownPanelTitle"));

        MJPanel upPanel = new MJPanel();
        MJPanel downPanel = new MJPanel();

        upPanel.setBorder(statusPainelBorder);
        downPanel.setBorder(paramPainelBorder);
        upPanel.setLayout(statusGblayout);
        downPanel.setLayout(paramGblayout);

        statusString1 = Util.createLabel(MdlDisc.getString("statusString1"));
        statusString2 = Util.createLabel(MdlDisc.getString("statusString2"));
        statusString3 = Util.createLabel(MdlDisc.getString("statusString3"));
        statusString4 = Util.createLabel(MdlDisc.getString("statusString4"));
        statusStringValue1 = Util.createLabel("0");
        statusStringValue2 = Util.createLabel("0");
        statusStringValue3 = Util.createLabel("0");
        statusStringValue4 = Util.createLabel("0");

        statusStringValue1.setName(MdlDisc.getString("statusString1"));
        statusStringValue2.setName(MdlDisc.getString("statusString2"));
        statusStringValue3.setName(MdlDisc.getString("statusString3"));
        statusStringValue4.setName(MdlDisc.getString("statusString4"));

        statusStringValue1.setForeground(SystemColor.textText); 
        statusStringValue2.setForeground(SystemColor.textText); 
        statusStringValue3.setForeground(SystemColor.textText); 
        statusStringValue4.setForeground(SystemColor.textText); 

        // Captions sit in the first column with no horizontal weight and their values in the
        // second with weight 1.0, so extra width goes to the values; the empty panel in row 5 with
        // both weights 1.0 absorbs the leftover height and keeps the four rows at the top.
        Util.addComponent(downPanel,statusString1, 1, 1, 0.0,0.0, 1,1, GridBagConstraints.NONE, insets, GridBagConstraints.WEST);
        Util.addComponent(downPanel,statusString2, 1, 2, 0.0,0.0, 1,1, GridBagConstraints.NONE, insets, GridBagConstraints.WEST);
        Util.addComponent(downPanel,statusString3, 1, 3, 0.0,0.0, 1,1, GridBagConstraints.NONE, insets, GridBagConstraints.WEST);
        Util.addComponent(downPanel,statusString4, 1, 4, 0.0,0.0, 1,1, GridBagConstraints.NONE, insets, GridBagConstraints.NORTH);
        Util.addComponent(downPanel,statusStringValue1, 2, 1, 1.0,0.0, 1,1, GridBagConstraints.NONE, insets, GridBagConstraints.WEST);
        Util.addComponent(downPanel,statusStringValue2, 2, 2, 1.0,0.0, 1,1, GridBagConstraints.NONE, insets, GridBagConstraints.WEST);
        Util.addComponent(downPanel,statusStringValue3, 2, 3, 1.0,0.0, 1,1, GridBagConstraints.NONE, insets, GridBagConstraints.WEST);
        Util.addComponent(downPanel,statusStringValue4, 2, 4, 1.0,0.0, 1,1, GridBagConstraints.NONE, insets, GridBagConstraints.WEST);
        Util.addComponent(downPanel,new MJPanel(), 1,5,1.0,1.0,2,GridBagConstraints.REMAINDER,GridBagConstraints.BOTH,insets,GridBagConstraints.WEST);

        paramString1 = Util.createLabel(MdlDisc.getString("paramString1"));
        paramString2 = Util.createLabel(MdlDisc.getString("paramString2"));
        paramString3 = Util.createLabel(MdlDisc.getString("paramString3"));
        paramString4 = Util.createLabel(MdlDisc.getString("paramString4"));
        paramString5 = Util.createLabel(MdlDisc.getString("paramString5"));
        paramString6 = Util.createLabel(MdlDisc.getString("paramString6"));
        paramString7= Util.createLabel(MdlDisc.getString("paramString7"));

        // The three action buttons are built by ToolManager from command names, as the tool bar
        // buttons are, cast to MJButton and drawn with a normal rather than fly-over look.
        storeButton= (MJButton)tm.createToolButton("Store");
        storeButton.setFlyOverAppearance(false);
        discardButton= (MJButton)tm.createToolButton("Discard");
        discardButton.setFlyOverAppearance(false);
        discretizeButton= (MJButton)tm.createToolButton("Discretize");
        discretizeButton.setFlyOverAppearance(false);
        discretizeButton.setMargin(new Insets(1,40,1,40));
        paramStringValue1= Util.createLabel("0");
        paramStringValue1.setName(MdlDisc.getString("paramString1"));

        paramStringValue1.setForeground(SystemColor.textText); 

        // Entries come from the methodString resource; the same positions index the methodOption
        // list in getDiscControlParams and setDiscControlParams, so the two lists must stay in the
        // same order.
        methodCmbx = new MJComboBox(Util.tokenize(MdlDisc.getString("methodString"), "|"));
        // the critical frequency fields are only used by the fourth method
        methodCmbx.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent event) {
                    // Index 3 enables the critical frequency field, its unit combo and its
                    // caption; on enable the field borrows the sample time field's background, on
                    // disable the caption's, so it looks greyed out.
                    if(methodCmbx.getSelectedIndex() == 3) {
                        cfTxt.setEnabled(true);
                        cfTxt.setBackground(stTxt.getBackground());
                        cfUnitCmbx.setEnabled(true);
                        paramString5.setEnabled(true);
                    } else {
                        cfTxt.setEnabled(false);
                        cfUnitCmbx.setEnabled(false);
                        cfTxt.setBackground(paramString5.getBackground());
                        paramString5.setEnabled(false);
                    }
                }
            });
  

        // The sample time field is a DiscTextField, while the offset and critical frequency fields
        // are plain text fields.
        stTxt = new DiscTextField(10);
        stTxt.setText(MdlDisc.getString("defaultSampleTime"));

        offsetTxt = new MJTextField(10);
        offsetTxt.setText(MdlDisc.getString("defaultOffset"));

        cfTxt = new MJTextField(7);
        cfTxt.setText(MdlDisc.getString("defaultCf"));

        cfUnitCmbx = new MJComboBox(Util.tokenize(MdlDisc.getString("cfUnitString"), "|"));
        replaceWithCmbx = new MJComboBox(Util.tokenize(MdlDisc.getString("replaceWithString"), "|"));
        replaceCmbx = new MJComboBox(Util.tokenize(MdlDisc.getString("replaceString"), "|"));
        destinationCmbx = new MJComboBox(Util.tokenize(MdlDisc.getString("destinationString"), "|"));

        // The method listener does not run for the initial selection, so the critical frequency
        // controls are disabled here by hand to match it.
        cfTxt.setEnabled(false);
        cfUnitCmbx.setEnabled(false);
        cfTxt.setBackground(paramString5.getBackground());
        paramString5.setEnabled(false);

        JSeparator jsep = new JSeparator();
        Util.addComponent(upPanel,paramString1, 1, 1, 0.0,1.0, 3,1, GridBagConstraints.BOTH, insets, GridBagConstraints.EAST); 
        Util.addComponent(upPanel,paramStringValue1, 4, 1, 1.0,1.0,4,1, GridBagConstraints.HORIZONTAL, insets, GridBagConstraints.WEST);


        // Row counter for the parameter form: row 1 holds paramString1 and each ++i opens the next
        // row, giving method on 3, sample time on 4, critical frequency on 5, the replace combo on
        // 8, the block panel on 9 and the button row on 11.
        int i = 1;
        Util.addComponent(upPanel,jsep, 1, ++i, 1.0,0.0, 7,1, GridBagConstraints.HORIZONTAL, insets, GridBagConstraints.CENTER);
        Util.addComponent(upPanel,paramString2, 1, ++i, 0.0,1.0, 3,1, GridBagConstraints.BOTH, insets, GridBagConstraints.EAST); 
        Util.addComponent(upPanel,methodCmbx, 4, i, 1.0,1.0, 4, 1, GridBagConstraints.HORIZONTAL, insets, GridBagConstraints.WEST);

        Util.addComponent(upPanel,paramString3, 1, ++i, 0.0,1.0, 3,1, GridBagConstraints.BOTH, insets, GridBagConstraints.EAST); 
        Util.addComponent(upPanel,stTxt, 4, i, 1.0,1.0, 4,1, GridBagConstraints.HORIZONTAL, insets, GridBagConstraints.WEST);

        Util.addComponent(upPanel,paramString5, 1, ++i, 0.0,1.0, 3,1, GridBagConstraints.BOTH, insets, GridBagConstraints.EAST); 
        Util.addComponent(upPanel,cfTxt, 4, i, 1.0,1.0, 3,1, GridBagConstraints.HORIZONTAL, insets, GridBagConstraints.WEST);
        Util.addComponent(upPanel,cfUnitCmbx, 7, i, 0.0,1.0, 1,1, GridBagConstraints.NONE, insets, GridBagConstraints.WEST);

        Util.addComponent(upPanel,new JSeparator(), 1, ++i, 1.0,0.0, 7,1, GridBagConstraints.HORIZONTAL, insets, GridBagConstraints.WEST);
        Util.addComponent(upPanel,paramString6, 1, ++i, 1.0,1.0, 7,1, GridBagConstraints.BOTH, insets, GridBagConstraints.EAST); 

        Util.addComponent(upPanel,replaceCmbx, 1, ++i, 1.0,1.0, 7,1, GridBagConstraints.HORIZONTAL, insets, GridBagConstraints.WEST);
        // block choice is only available for the options past the first two
        replaceCmbx.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent event) {
                    // Indexes 0 and 1 disable the block controls and Delete; higher indexes enable
                    // the block controls and enable Delete only under the same rule as the block
                    // combo's own listener.
                    if(replaceCmbx.getSelectedIndex() > 1) {
                        blockChoiceCmbx.setEnabled(true);
                        paramString10.setEnabled(true);
                        if(blockChoiceCmbx.getItemCount()> 2 && blockChoiceCmbx.getSelectedIndex() > 0)
                            delButton.setEnabled(true);
                    } else {
                        delButton.setEnabled(false);
                        blockChoiceCmbx.setEnabled(false);
                        paramString10.setEnabled(false);
                    }
                }
            });

        paramString10 = Util.createLabel(MdlDisc.getString( "paramString10"));
        // Starts with only the blank entry; getDiscControlParams reads a one-entry list as the New
        // destination.
        blockChoiceCmbx = new MJComboBox(new String[]{" "});
        delButton=(MJButton)tm.createToolButton("Delete");

        blockChoiceCmbx.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent event) {
                    // Delete needs a real block selected, past the blank entry at index 0, and at
                    // least three entries. With [blank, A] it stays disabled even when A is
                    // selected; with [blank, A, B] selecting A enables it.
                    if(blockChoiceCmbx.getSelectedIndex() > 0 && blockChoiceCmbx.getItemCount() > 2)
                        delButton.setEnabled(true);
                    else
                        delButton.setEnabled(false);
                }
            });

        MJPanel blockPanel = new MJPanel();
        blockPanel.setLayout(new GridBagLayout());

        Util.addComponent(blockPanel,paramString10, 1,1, 1.0,0.0, 5,1, GridBagConstraints.HORIZONTAL, insets, GridBagConstraints.CENTER);

        Util.addComponent(blockPanel,blockChoiceCmbx, 1,2, 1.0,0.0, 8,1, GridBagConstraints.HORIZONTAL, insets, GridBagConstraints.CENTER);
        Util.addComponent(blockPanel,delButton, 9,2, 0.0,0.0, 1,1, GridBagConstraints.NONE, insets, GridBagConstraints.WEST);
        Util.addComponent(upPanel,blockPanel, 1,++i, 1.0,0.0, 7,1, GridBagConstraints.HORIZONTAL, insets, GridBagConstraints.CENTER);

        // Initial state matches replace index 0, since the replace listener has not fired yet.
        delButton.setEnabled(false);
        blockChoiceCmbx.setEnabled(false);
        paramString10.setEnabled(false);
        Util.addComponent(upPanel,new JSeparator(), 1, ++i, 1.0,0.0, 7,1, GridBagConstraints.HORIZONTAL, insets, GridBagConstraints.WEST);
        MJPanel buttonPanel = new MJPanel();
        buttonPanel.setLayout(new GridBagLayout());
        Util.addComponent(buttonPanel,storeButton, 1, 1, 0.0,1.0, 2,1, GridBagConstraints.NONE, insets, GridBagConstraints.EAST);
        Util.addComponent(buttonPanel,discardButton, 3, 1, 0.0,1.0, 2,1, GridBagConstraints.NONE, insets, GridBagConstraints.WEST);
        Util.addComponent(buttonPanel,discretizeButton, 5, 1, 1.0,1.0, 1,1, GridBagConstraints.NONE, insets, GridBagConstraints.EAST);
        Util.addComponent(upPanel,buttonPanel, 1,++i, 1.0,1.0, 7,1, GridBagConstraints.HORIZONTAL, insets, GridBagConstraints.CENTER);
        // Discard starts disabled while Store and Discretize start enabled.
        discardButton.setEnabled(false);

        MJPanel mainPanel =  new MJPanel();
        mainPanel.setLayout(generalGblayout);

        Insets tmpinsets = new Insets(1,1,1,1);
        // The tree scroll pane spans three rows on the left and takes all horizontal weight; the
        // parameter panel spans two rows on the right and the status panel one row below it with
        // the vertical weight.
        Util.addComponent(mainPanel,treePanel,1,1,1.0,1.0,1,3,GridBagConstraints.BOTH,tmpinsets,GridBagConstraints.CENTER);

        Util.addComponent(mainPanel,upPanel,2,1,0.0,0.0,2,2,GridBagConstraints.BOTH,tmpinsets,GridBagConstraints.CENTER);
        Util.addComponent(mainPanel,downPanel,2,3,0.0,1.0,2,1,GridBagConstraints.BOTH,tmpinsets,GridBagConstraints.CENTER);
        getContentPane().add(mainPanel, BorderLayout.CENTER);

        // The status listener receives the four value labels and the node status label; it is
        // attached before row 0 is selected so that first selection reaches it.
        fDiscTree.addTreeSelectionListener(new DiscStatusTreeListener(new  MJLabel[] {	  statusStringValue1,
                                                                                          statusStringValue2, 
                                                                                          statusStringValue3,  
                                                                                          statusStringValue4, 
                                                                                          nodeStatus
                                                                      } ));

        fDiscTree.setSelectionRow(0);
        fDiscTree.setCellRenderer(new DiscTreeCellRenderer());
		  fDiscTree.setScrollsOnExpand(false);

        // Only a window built with an MdlDisc holding discData gets a filled tree.
        if(fMdlDisc != null && fMdlDisc.discData != null)
            fDiscTree.populate(fMdlDisc.discData);

        // LayoutManager receives this window and is registered for its window events.
        fLayoutManager = new LayoutManager(this);
        addWindowListener(fLayoutManager);
    }

    public void cleanUp()
    {
        // Delegates to the tree's own cleanUp.
        fDiscTree.cleanUp();
    }

    /**
     * Runs once the frame gets its native peer; each command key in CommandRegistry is looked up
     * and its init is handed this window, so every registered command is bound when the window
     * becomes displayable.
     */
    public void addNotify()
    {
        super.addNotify();
        Enumeration enumeration = CommandRegistry.getToolKeys();
        while (enumeration.hasMoreElements()) {
            String s = (String)enumeration.nextElement();
            CommandRegistry.lookUp(s).init(this);
        }

    }

    // 0: valid, 1: critical frequency is not a number, 2: sample time or offset missing
    private int isSampleTimeOffsetValidCombination(String stStr, String offsetStr, String cfStr)
    {
        // Only a missing sample time or offset yields 2; neither of those is parsed here, only the
        // critical frequency is, and a failed parse shows an error dialog before returning 1.
        if (stStr == null || offsetStr == null)
            return 2;
        try {
            Double.valueOf(cfStr).doubleValue();
        } catch (NumberFormatException e) {
            Util.showMsg(MdlDisc.getString("errwrongCriticalFreq"), MdlDisc.getString("error.Dialog.Title"));
            return 1;
        }
        return 0;
    }

    /**
     * Reads the form into a DiscControlParams, or returns null after an error dialog when the
     * sample time does not parse, when the critical frequency is not a number, or when a missing
     * value fails MdlDisc.checkEvaluated.
     */
    public DiscControlParams getDiscControlParams()
    {

        String cfUnitType = (String)cfUnitCmbx.getSelectedItem(); 
        String[] replaceOpt = Util.tokenize(MdlDisc.getString("replaceWithOption"), "|");
        String[] destinationOpt = Util.tokenize("Hardcode|New|Add|Replace", "|");
        String replaceWith = null;
        String putInto = null;

        int replaceindex = replaceCmbx.getSelectedIndex();
        int blockChoiceindex = blockChoiceCmbx.getSelectedIndex();

        // Replace indexes 0 and 2 map to the first replaceWithOption entry, 1 and 3 to the second.
        if(replaceindex ==0 || replaceindex == 2 )
            replaceWith = replaceOpt[0];
        else
            replaceWith = replaceOpt[1];

        // Indexes 0 and 1 always give Hardcode; for higher indexes a block list holding only the
        // blank entry gives New, the blank entry selected in a longer list gives Add, and a
        // selected block gives Replace. Example: index 3 with [blank, A, B] and B selected gives
        // the second replace option, Replace, and block index 1 after the decrement below.
        if(replaceindex <= 1)
            putInto = destinationOpt[0];
        else if ( blockChoiceCmbx.getItemCount()== 1)
            putInto = destinationOpt[1];
        else
        {
            if(blockChoiceindex == 0)
                putInto = destinationOpt[2];
            else
                putInto = destinationOpt[3];
        }

        // the first block choice entry is not a block
        if(blockChoiceindex > 0)
            blockChoiceindex --;

        String method = Util.tokenize(MdlDisc.getString("methodOption"),"|")[methodCmbx.getSelectedIndex()];
        // A null parse result means the sample time text is not understood; a one-element result
        // carries no offset, so the offset becomes 0, and a longer one uses its second element.
        // The offset field is overwritten either way and read back below.
        String[] stExpr = Util.parseSampleTimeExpr(stTxt.getText());
        if(stExpr == null)
        {
            Util.showMsg(MdlDisc.getString("errwrongsampletime"), MdlDisc.getString("error.Dialog.Title"));
            return null;
        }

        if(stExpr.length == 1)
            offsetTxt.setText("0");
        else
            offsetTxt.setText(stExpr[1]);

        // A result of 1 falls through to the final null, its dialog already shown.
        int validity = isSampleTimeOffsetValidCombination(stExpr[0], offsetTxt.getText(), cfTxt.getText());
        if(validity == 0)
            return new DiscControlParams(method,
                    stExpr[0], offsetTxt.getText(), cfTxt.getText(),
                    cfUnitType, replaceWith, putInto,blockChoiceindex);

        if(validity == 2)
        {
            // Missing values are accepted only if MdlDisc.checkEvaluated approves the three
            // strings.
            if(MdlDisc.checkEvaluated(new String[]{stExpr[0], offsetTxt.getText(), cfTxt.getText()}))
                return new DiscControlParams(method,
                        stExpr[0], offsetTxt.getText(), cfTxt.getText(),
                        cfUnitType, replaceWith, putInto,blockChoiceindex);
            Util.showMsg(MdlDisc.getString("errnoevalexpr"), MdlDisc.getString("error.Dialog.Title"));
        }
        return null;

    }

    /**
     * Inverse of getDiscControlParams: finds each stored option's position in the resource lists
     * and selects the matching combo entries and field texts.
     */
    public void setDiscControlParams(DiscControlParams ctrlParams)
    {
        String[] methodOpt = Util.tokenize(MdlDisc.getString("methodOption"), "|");
        String[] replaceOpt = Util.tokenize(MdlDisc.getString("replaceWithOption"), "|");
        String[] destinationOpt = Util.tokenize("Hardcode|New|Add|Replace", "|");
        String[] methodStr = Util.tokenize(MdlDisc.getString("methodString"), "|");
        int methodIndex = Util.getIndexInArray(ctrlParams.method,methodOpt );
        int replaceWithIndex = Util.getIndexInArray(ctrlParams.replaceWith, replaceOpt);
        int destinationIndex;
        // A delete destination is shown the same way as replace.
        if(ctrlParams.putInto.equalsIgnoreCase("delete"))
            destinationIndex = Util.getIndexInArray("replace",destinationOpt);
        else
            destinationIndex = Util.getIndexInArray(ctrlParams.putInto,destinationOpt );

        String ststr=null;
        String cfstr=null;
        String offsetstr=null;

        // Each string form is preferred; when it is absent, the numeric value is converted with
        // String.valueOf.
        if(ctrlParams.strSampleTime != null)
            ststr = ctrlParams.strSampleTime;
        else
            ststr = String.valueOf(ctrlParams.sampleTime); 

        if(ctrlParams.strCf != null)
            cfstr = ctrlParams.strCf;
        else
            cfstr = String.valueOf(ctrlParams.criticalFrequency);

        if(ctrlParams.strOffset != null)
            offsetstr = ctrlParams.strOffset;
        else
            offsetstr = String.valueOf(ctrlParams.offset);

        // Selects the display text at the stored method's position in methodOption, relying on
        // methodString having the same order.
        methodCmbx.setSelectedItem(methodStr[methodIndex]);

        // Reverses the replace mapping: a Hardcode destination, position 0, selects the
        // replace-with position itself and any other destination adds 2, so the second replace
        // option with destination Add selects index 3.
        if(destinationIndex == 0)
            replaceCmbx.setSelectedIndex(replaceWithIndex);
        else
            replaceCmbx.setSelectedIndex(replaceWithIndex+2);
        // The block selection is not restored; the blank entry is selected instead.
        blockChoiceCmbx.setSelectedIndex(0);

        // The critical frequency and its unit are restored only for the prewarp method; other
        // methods leave those fields as they were.
        if(ctrlParams.method.equalsIgnoreCase("prewarp"))
        {
            cfUnitCmbx.setSelectedItem(ctrlParams.cfUnit);
            cfTxt.setText(cfstr);
        }
        try {
            // The "0" test short-circuits before parsing. A zero offset shows the bare sample
            // time, while 0.1 with offset 0.05 shows "[0.1 0.05]". If the offset is not a plain
            // number, the parse throws and stTxt shows the bracketed form as well.
            if(offsetstr.equalsIgnoreCase("0") || Double.valueOf(offsetstr).doubleValue() == 0)
                stTxt.setText(ststr);
            else
                stTxt.setText("["+ststr+" "+offsetstr+"]");
        } catch (NumberFormatException e) {
            stTxt.setText("["+ststr+" "+offsetstr+"]");
        }


        // The offset field gets the same offset string that was merged into the sample time text
        // above.
        offsetTxt.setText(offsetstr);

    }

    /**
     * Puts every status value back to 0, clears the first parameter value to a space, and returns
     * the fields and combos to their resource defaults.
     */
    public void resetDisplay()
    {
        statusStringValue1.setText("0");
        statusStringValue2.setText("0");
        statusStringValue3.setText("0");
        statusStringValue4.setText("0");
        paramStringValue1.setText(" ");

        // Selecting index 0 lets the method listener disable the critical frequency controls
        // again.
        methodCmbx.setSelectedIndex(0);
        stTxt.setText(MdlDisc.getString("defaultSampleTime"));
        offsetTxt.setText(MdlDisc.getString("defaultOffset"));
        cfTxt.setText(MdlDisc.getString("defaultCf"));
        cfUnitCmbx.setSelectedIndex(0);
        replaceWithCmbx.setSelectedIndex(0);
        destinationCmbx.setSelectedIndex(0);

        // Selects the blank block entry before resetting the replace combo, which the replace
        // listener then uses to disable the block controls.
        blockChoiceCmbx.setSelectedIndex(0);
        replaceCmbx.setSelectedIndex(0);
    }

}
