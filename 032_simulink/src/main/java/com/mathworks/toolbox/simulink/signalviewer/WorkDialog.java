/*
 * Builds the Signal Viewer dialog by hand with absolute pixel positions: a search field and filter
 * choice, a model tree, a signal list, a selected-signals list, four icon-labelled radio
 * checkboxes and a row of buttons. The three data components are chained as action listeners so
 * that events flow tree to signal list, signal list to selected-signals list, and back from the
 * selected list to the signal list. paint draws the four StaticIcon images and the bevelled
 * borders that frame the panels. addNotify shifts every child by the window insets exactly once.
 * The OK button, the Cancel button and closing the window all dispose both this dialog and its
 * parent frame.
 */
package com.mathworks.toolbox.simulink.signalviewer;

import com.mathworks.mwt.MWGroupbox;
import com.mathworks.util.ResLoader;

import java.awt.Button;
import java.awt.Checkbox;
import java.awt.CheckboxGroup;
import java.awt.Choice;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Label;
import java.awt.Point;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ResourceBundle;

/**
 * The main Signal Viewer Dialog
 *
 */
public class WorkDialog extends Dialog { 


	
	/**
	 * Every icon is drawn at this size. StaticIcon.paint prints a warning when its width, height
	 * or position is negative, so each icon must have its size and coordinates set before the
	 * first paint.
	 */
	private final int IconWidth=47;
	private final int IconHeight=37;
	
	private SVTree Tree;
	private SignalList List;
	private SignalList  SSList;
	private MWGroupbox TopBox;
	private MWGroupbox BottomBox;
	private ResLoader resources;

	/**
	 * Static, so it is fetched once when the class loads and shared by every dialog. It is handed
	 * to the tree and to both signal lists.
	 */
	private static Simulink The_Matlab = Simulink.getSimulinkInstance();

	/**
	 * This dialog owns each icon: it is the ImageObserver in drawImage and the component that is
	 * repainted when auto-repaint is on. Auto-repaint is never switched on here, so moving an icon
	 * does not repaint by itself.
	 */
	private StaticIcon CurrentIcon=new StaticIcon(this);
	private StaticIcon AboveIcon=new StaticIcon(this);
	private StaticIcon BelowIcon=new StaticIcon(this);
	private StaticIcon ListIcon=new StaticIcon(this);

	private static  ResourceBundle sRes = 
	 ResourceBundle.getBundle("com.mathworks.toolbox.simulink.signalviewer.resources.RES_SignalViewer");

	Frame ParentWindow;
	Label label7;
	Label label5;
	Label label2;
	Label label3;
	Choice FilterChoice;
	TextField SearchField;
	Button OKButton;
	Button CancelButton;
	Button HelpButton;
	Button RemoveButton;
	Button RemoveAllButton;
	Label FromLabel;
	Label label1;
	Checkbox CurrentButton;
	CheckboxGroup Group1;
	Checkbox BelowButton;
	Checkbox AboveButton;
	Checkbox ListButton;
	Label label4;
	Label label6;
	Label label8;

	public WorkDialog(Frame parent, boolean modal) {
		super(parent, modal);
		this.ParentWindow = parent;

		resources = new ResLoader(this);

		// Each image comes from ResLoader and is passed in, so StaticIcon's load by file name is
		// not used. The icon coordinates are plain dialog pixels and are never offset by the
		// insets, unlike the child components.
		CurrentIcon.setImage(resources.loadImage("resources/current.gif"));
		CurrentIcon.setCoordinates(25,350);
		CurrentIcon.setIconWidth(IconWidth);
		CurrentIcon.setIconHeight(IconHeight);
	
		AboveIcon.setImage(resources.loadImage("resources/above.gif"));
		AboveIcon.setCoordinates(375,350);
		AboveIcon.setIconWidth(IconWidth);
		AboveIcon.setIconHeight(IconHeight);

		BelowIcon.setImage(resources.loadImage("resources/below.gif"));
		BelowIcon.setCoordinates(200,350);
		BelowIcon.setIconWidth(IconWidth);
		BelowIcon.setIconHeight(IconHeight);

		ListIcon.setImage(resources.loadImage("resources/list.gif"));
		ListIcon.setCoordinates(550,350);
		ListIcon.setIconWidth(IconWidth);
		ListIcon.setIconHeight(IconHeight);

    	resources.waitForPendingImages();
		// With a null layout, setBounds alone decides where each child sits. A child that gets no
		// bounds has zero size.
		setLayout(null);
		setVisible(false);
		// Before the peer exists, AWT reports zero insets, so this sets a 750 by 580 size.
		// addNotify later grows it by the real insets.
		setSize( getInsets().left + getInsets().right +750, getInsets().top + getInsets().bottom + 580 );

		// Initialize GUI elements
		label7 = new Label("Current system");
		// The insets added here are zero at construction time. The real offset comes from the
		// one-time translation in addNotify, so adding inset-based offsets here as well would move
		// children twice once they are non-zero.
		label7.setBounds( getInsets().left+446, getInsets().top+328, 96, 17);
		add(label7);
		label5 = new Label("Current system");
		label5.setBounds( getInsets().left+272, getInsets().top+328, 96,17 );
		add(label5);
		label2 = new Label("and above");
		label2.setBounds( getInsets().left+459, getInsets().top+344, 89, 16);
		add(label2);
		label3 = new Label("and below");
		label3.setBounds( getInsets().left+284, getInsets().top+344, 76, 16);
		add(label3);
		FilterChoice = new Choice();
	    FilterChoice.addItem("All signals");
	   	FilterChoice.addItem("Noninherited names only");
    	FilterChoice.addItem("Labeled signals only");
    	FilterChoice.addItem("Test points only");
		add(FilterChoice);
		FilterChoice.setBounds( getInsets().left+512, getInsets().top+25, 214, 20 );
		FilterChoice.setFont( new Font( "Dialog", Font.PLAIN, 12 ) );
		SearchField = new TextField();
		SearchField.setBounds(getInsets().left+20, getInsets().top+25, 460, 22);
		SearchField.setFont( new Font( "Dialog", Font.PLAIN, 12 ) );
		add( SearchField);
		OKButton = new Button();
		OKButton.setLabel("OK");
		OKButton.setBounds( getInsets().left+236, getInsets().top+541, 74, 22);
		OKButton.setFont( new Font( "Dialog", Font.PLAIN, 12 ) );
		add(OKButton);
		CancelButton = new Button();
		CancelButton.setLabel("Cancel");
		CancelButton.setBounds( getInsets().left+335, getInsets().top+541, 74, 22 );
		CancelButton.setFont( new  Font("Dialog", Font.PLAIN, 12 ));
		add( CancelButton);
		HelpButton = new Button();
		HelpButton.setLabel("Help");
		HelpButton.setBounds(getInsets().left+434, getInsets().top+541, 74, 22 );
		HelpButton.setFont( new  Font("Dialog", Font.PLAIN, 12 ));
		add( HelpButton);
		RemoveButton = new Button();
		RemoveButton.setLabel("Remove");
		RemoveButton.setBounds(getInsets().left+20, getInsets().top+495, 74, 22);
		RemoveButton.setFont( new  Font("Dialog", Font.PLAIN, 12 ));
		add( RemoveButton);
		RemoveAllButton = new Button();
		RemoveAllButton.setLabel("Remove All");
		RemoveAllButton.setBounds(getInsets().left+104, getInsets().top+495, 90, 22);
		RemoveAllButton.setFont( new  Font("Dialog", Font.PLAIN, 12 ));
		add(RemoveAllButton);
		FromLabel = new Label("from:", Label.CENTER);
		FromLabel.setBounds(getInsets().left+483, getInsets().top+24, 28, 23 );
		FromLabel.setFont( new Font( "Dialog", Font.PLAIN, 12 ) );
		add( FromLabel);
		label1 = new Label("Type the name of the signal you are looking for:");
		label1.setBounds(getInsets().left+20, getInsets().top+3, 260, 17);
		label1.setFont( new Font( "Dialog", Font.PLAIN, 12 ) );
		add(label1);
		Group1 = new CheckboxGroup();
		// All four checkboxes share Group1, so at most one is on at a time. The "Current system"
		// choice starts selected.
		CurrentButton = new Checkbox("", Group1, true);
		CurrentButton.setBounds( getInsets().left+77, getInsets().top+336, 20, 20 );
		add( CurrentButton);
		BelowButton = new Checkbox("", Group1, false);
		BelowButton.setBounds( getInsets().left+252, getInsets().top+336, 20, 20 );
		add( BelowButton);
		AboveButton = new Checkbox("", Group1, false);
		AboveButton.setBounds( getInsets().left+427, getInsets().top+336, 20, 20 );
		add( AboveButton);
		ListButton = new Checkbox("", Group1, false);
		ListButton.setBounds( getInsets().left+600, getInsets().top+336, 20, 20 );
		add( ListButton);
		label4 = new Label("Selected signals:");
		label4.setBounds(getInsets().left+20, getInsets().top+378, 100, 17);
		add(label4);
		label6 = new Label("Current system");
		label6.setBounds(getInsets().left+97, getInsets().top+336, 96, 17 );
		add(label6);
		label8 = new Label("List view");
		label8.setBounds(getInsets().left+620, getInsets().top+336, 63, 17);
		add(label8);
    
		setTitle("");

		// Model Tree Component creation
		Tree=new SVTree(true,"Model Structure",The_Matlab,SVTree.SHOW_SUBSYSTEMS | SVTree.SHOW_ALL_BLOCK_DIAGRAMS | SVTree.LOOK_UNDER_MASKS | SVTree.FOLLOW_LINKS); 
		// Setup Options for the SVTree component 	
		Tree.setBounds(insets().left+20,insets().top+57,195,265);
		// The tree is filled from The_Matlab before it is added to the dialog.
		Tree.populate();
		add(Tree);

		// List node component creation
		List=new SignalList(true,5,The_Matlab);
		// Setup Column headers
		String ColHeaders[]={"TP","\u2713","Signal Names","Block Names","Ports"};
		// There are five widths for the five headers, matching the column count of 5 passed to the
		// constructor. They total 503 pixels inside a list 509 pixels wide.
		int colwidth[]={23,22,271,155,32};
		List.setHeader(ColHeaders);
		List.setColumnWidths(colwidth);
		List.setWholeItemSelect(true);
		// Location of the bounderies of the SignalList component
		List.setBounds(getInsets().left+222,getInsets().top+57,509,265);
		add(List);

    // SS List component creation
		SSList=new SignalList(false,2,The_Matlab);
		// Location of the bounderies of the SS List component
		SSList.setBounds(getInsets().left+20,getInsets().top+400,711,82);
		// Setup column width and selection/multi-selection mode
		int colwidth2[]={25,670};
		// There are two widths for the two-column list created above. 25 + 670 = 695 fits inside
		// the 711-pixel bounds.
		SSList.setColumnWidths(colwidth2);
		SSList.setWholeItemSelect(true);
		SSList.setMultiSelection(true);

		// Setup Test point icons
		SSList.setTestPointIcon("resources/testpoint.gif");
		// The normal and highlighted test-point icons are given as resource paths for the
		// selected-signals list.
		SSList.setHilitedTestPointIcon("resources/htestpoint.gif");

    add(SSList);

    // Event actions creation/assigning
		addWindowListener(new SymWindow());
		// One listener serves all five buttons and picks the handler by comparing the event source
		// with each button field.
		SymAction lSymAction = new SymAction();
		OKButton.addActionListener(lSymAction);
		CancelButton.addActionListener(lSymAction);
		HelpButton.addActionListener(lSymAction);
		RemoveButton.addActionListener(lSymAction);
		RemoveAllButton.addActionListener(lSymAction);
    
		// Tree events reach List, List events reach SSList, and SSList events come back to List,
		// giving a two-way link between the two lists.
		Tree.addActionListener(List);
		List.addActionListener(SSList);
		SSList.addActionListener(List);
    
	}

	/**
	 * Delegates all building to the two-argument constructor, then replaces the empty title it
	 * set.
	 */
	public WorkDialog(Frame parent, String title, boolean modal) {
		this(parent, modal);
		setTitle(title);
	}
	
  	/**
  	 * Drops the first 8 and last 2 characters. For a 12-character input the array holds 2 chars,
  	 * copied from indexes 8 and 9. An input of exactly 10 characters gives an empty string, and a
  	 * shorter one makes the array size negative, which throws NegativeArraySizeException.
  	 */
  	private String ExtractMString(String input)
  	{
    char[] Temp=new char[input.length()-10];
    input.getChars(8,input.length()-2,Temp,0);
    return new String(Temp);
  	}

  
	/**
	 * super.paint runs first so the icons and borders are drawn over the default background and
	 * are not painted over by it.
	 */
	public void paint(Graphics g){
		super.paint(g);

		// Draw icons
		CurrentIcon.paint(g);
		AboveIcon.paint(g);
		BelowIcon.paint(g);
		ListIcon.paint(g);

		// Draw list borders
		g.setColor( Color.white );
		// Highlight edges of the list frames, in fixed dialog coordinates that are not offset by
		// the insets. The panel lines below do use the insets and the current size, so they follow
		// the window when it is resized.
		g.drawLine(22,345,219,345);
		g.drawLine(219,345,219,78);
		g.drawLine(224,345,735,345);
		g.drawLine(735,345,735,78);
		g.drawLine(734, 79,734, 79);
		g.drawLine(22,505,735,505);
		g.drawLine(735,505,735,421);

		// Draw top panel
		g.drawLine(getInsets().left+10,395,getSize().width-getInsets().right-10,395);
		g.drawLine(getSize().width-getInsets().right-10,395,getSize().width-getInsets().right-10,getInsets().top+10);
		g.drawLine(getInsets().left+11,393,getInsets().left+11,getInsets().top+11);
		g.drawLine(getInsets().left+10,getInsets().top+11,getSize().width-getInsets().right-11,getInsets().top+11);

		// Draw bottom panel
		g.drawLine(getInsets().left+10,551,getSize().width-getInsets().right-10,551);
		g.drawLine(getSize().width-getInsets().right-10,551,getSize().width-getInsets().right-10,408);
		g.drawLine(getInsets().left+11,549,getInsets().left+11,409);
		g.drawLine(getInsets().left+10,409,getSize().width-getInsets().right-11,409);


		// The black and gray lines sit one pixel inside and outside the white ones. Together the
		// three colours give each list and panel a sunken, bevelled edge.
		g.setColor( Color.black );
		g.drawLine(22,78,218,78);
		g.drawLine(22,78,22,344);
		g.drawLine(224,78,734,78);
		g.drawLine(224,78,224,344);
		g.drawLine(22,421,734,421);
		g.drawLine(22,421,22, 504);

		g.setColor( Color.gray );
		g.drawLine(21,77,219,77);
		g.drawLine(21,77,21,345);
		g.drawLine(223,77,735,77);
		g.drawLine(223,77,223,345);
		g.drawLine(734, 98,734, 98);
		g.drawLine(21,420,735, 420);
		g.drawLine(21,421,21, 505);

		// Draw top panel
		g.drawLine(getInsets().left+10,394,getSize().width-getInsets().right-11,394);
		g.drawLine(getSize().width-getInsets().right-11,394,getSize().width-getInsets().right-11,getInsets().top+10);
		g.drawLine(getInsets().left+10,394,getInsets().left+10,getInsets().top+10);
		g.drawLine(getInsets().left+10,getInsets().top+10,getSize().width-getInsets().right-11,getInsets().top+10);

		// Draw bottom panel
		g.drawLine(getInsets().left+10,550,getSize().width-getInsets().right-11,550);
		g.drawLine(getSize().width-getInsets().right-11,550,getSize().width-getInsets().right-11,408);
		g.drawLine(getInsets().left+10,550,getInsets().left+10,408);
		g.drawLine(getInsets().left+10,408,getSize().width-getInsets().right-11,408);
	}


	public void addNotify(){
		getSize();

		super.addNotify();

		// addNotify can run again if the peer is created again. The flag stops the size and the
		// child positions from being shifted by the insets a second time.
		if ( fComponentsAdjusted )
			return;

		// Adjust components according to the insets
		setSize( getInsets().left + getInsets().right + getSize().width, getInsets().top + getInsets().bottom + getSize().height );
		Component components[] = getComponents();
		for ( int i = 0; i < components.length; i++ )
		{
			Point p = components[i].getLocation();
			p.translate( getInsets().left, getInsets().top );
			components[i].setLocation( p );
		}
		// Used for addNotify check.
		fComponentsAdjusted = true;
	}

	/**
	 * Each time the dialog is shown it is placed at screen position 100,100, whatever its last
	 * location. Hiding it leaves the position alone.
	 */
	public synchronized void setVisible(boolean visible){
		if(visible){
			getBounds();
			// Set Dialog's position
			setLocation(100, 100);
		}
		super.setVisible(visible);
	}

	// Used for addNotify check.
	boolean fComponentsAdjusted = false;

	
	/**
	 * Responds only to a close request whose source is this dialog itself.
	 */
	class SymWindow extends WindowAdapter 	{
	public void windowClosing(WindowEvent event){
		Object object = event.getSource();
		if(object == WorkDialog.this){
			WorkDialog_WindowClosing(event);
		}
	    }
	}

	/**
	 * Closing the window disposes the dialog and its parent frame, as OK and Cancel do.
	 */
	void WorkDialog_WindowClosing(WindowEvent event){
		// The parent frame is disposed along with the dialog, so closing the dialog also closes
		// the window it was opened from.
		dispose();
		ParentWindow.dispose();
	}



	class SymAction implements ActionListener {
		public void actionPerformed(ActionEvent event) {
			Object object = event.getSource();
			if(object == OKButton)
				OKButton_Clicked(event);
			if(object == CancelButton)
				CancelButton_Clicked(event);
			if(object == HelpButton)
				HelpButton_Clicked(event);
			if(object == RemoveButton)
				RemoveButton_Clicked(event);
			if(object == RemoveAllButton)
				RemoveAllButton_Clicked(event);
		}
	}


	/**
	 * OK and Cancel behave the same way: both close the dialog and its parent.
	 */
	void OKButton_Clicked(ActionEvent event) {
		dispose();
		ParentWindow.dispose();
	}

	void CancelButton_Clicked(ActionEvent event) {
		dispose();
		ParentWindow.dispose();    
	}
    
	void HelpButton_Clicked(ActionEvent event) {
		// The help text is not shown in the dialog. A message from the resource bundle is printed
		// to standard output instead.
		System.out.println(sRes.getString("message.HelpNotAvailable"));
	} 

	void RemoveButton_Clicked(ActionEvent event) {
		repaint();
	}
    
	void RemoveAllButton_Clicked(ActionEvent event) {
		SSList.removeAll();
	}
    
}
