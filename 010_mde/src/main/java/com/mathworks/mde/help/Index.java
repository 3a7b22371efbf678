/*
 * Builds a help index panel with A–Z letter links and a search field above a tree table that shows
 * the index entries for one letter at a time. populate starts a SetupThread that creates the data,
 * the link panel and the table once, then loads 'a'. loadNewLetter stops and joins any worker that
 * is loading a different letter, then starts a PopulateThread that fills IndexData from the
 * installed product help info and expands the tree. While a load runs, fBusy is set and typed
 * searches or Enter presses are recorded as pending flags, which are replayed on the event thread
 * when the load clears the busy state. Clicks, Enter and keyboard navigation open the selected
 * entry's help page, and the mouse position picks among several targets.
 */
package com.mathworks.mde.help;

import com.mathworks.jmi.Matlab;
import com.mathworks.mlwidgets.help.HelpInfo;
import com.mathworks.mlwidgets.help.HelpInfoItem;
import com.mathworks.mlwidgets.util.productinfo.ProductInfoUtils;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJLinkButton;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJScrollPane;
import com.mathworks.mwswing.MJStartup;
import com.mathworks.mwswing.MJTextField;
import com.mathworks.mwswing.MJTree;
import com.mathworks.mwswing.MJTreeTable;
import com.mathworks.mwswing.TreeTableModel;
import com.mathworks.widgets.SyntaxTextLabel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;

import javax.swing.BorderFactory;
import javax.swing.JTree;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.border.EtchedBorder;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeWillExpandListener;
import javax.swing.plaf.basic.BasicTreeUI;
import javax.swing.plaf.metal.MetalTreeUI;
import javax.swing.text.Position;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.ExpandVetoException;
import javax.swing.tree.TreePath;

class Index extends MJPanel
{
	/**
	 * Cursor type used for the letter links when idle, and through fHoverCursor for tree rows that
	 * have a help target.
	 */
	public static final int DEFAULT_HOVER_CURSOR = Cursor.HAND_CURSOR;

    private IndexTable fTreeTable;
	private IndexData fIndexData;
    private IndexRenderer fNodeRenderer;
	private MJLinkButton[] fLinkButton;
	private MJPanel fLinkButtonPanel;
	private MJScrollPane fScrolledTree;
	/**
	 * Current worker. loadNewLetter replaces it only after the previous one is no longer alive.
	 */
	private PopulateThread fPopulateThread;
	private MJPanel fNorthPanel;
	private MJTextField fTextField;
	/**
	 * Letter the worker last started loading. Key releases compare the first typed character with
	 * it to choose between reloading and searching.
	 */
	private char fCurrentIndexLetter;
	/**
	 * Volatile because the worker thread writes it and the event-thread listeners read it.
	 */
	private volatile boolean fBusy = false;
	/**
	 * Set when the user types the loaded letter during a load. Only the runnable posted by
	 * setBusyState(false) consumes it.
	 */
	private boolean fPendingSearch = false;
	/**
	 * Set when Enter arrives during a load. It is consumed either after the load ends or by
	 * selectNextMatchMethod when that method selects a top-level match.
	 */
	private boolean fPendingEnterKey = false;
    private Cursor fHoverCursor = new Cursor(DEFAULT_HOVER_CURSOR);
    private Cursor fDefaultCursor = new Cursor(Cursor.DEFAULT_CURSOR);
	/**
	 * Keeps populate from starting a second SetupThread. clear resets it only when index data
	 * already exists.
	 */
	private boolean fPopulated = false;
	
	/**
	 * Standalone launcher. Startup is initialised only when no MATLAB session exists, before the
	 * panel is framed and populated.
	 */
	public static void main(String[] aArgs)
	{
        if (!Matlab.isMatlabAvailable())
        {
            ProductInfoUtils.setStandaloneMatlabRoot("S:/A/matlab");
            new MJStartup();
        }

        Index indexBrowser = new Index();
        HelpUtils.placeComponentInFrame(indexBrowser);
        indexBrowser.populate();
	}

    Index()
    {
        setLayout(new BorderLayout(3, 3));
        setName("Help Index");
    }

    /**
     * Empties the search text and the index data so that the next populate reloads. expandAllNodes
     * then redraws the tree, which is deferred to the event thread when needed.
     */
    void clear()
    {
        if (null != fTextField)
        {
            fTextField.setText("");
        }
        if (null != fIndexData)
        {
            fIndexData.clear();
            fPopulated = false;
        }
		expandAllNodes();
    }

    /**
     * Setup runs off the calling thread. The flag is set right after start, so calls made before
     * the thread finishes do not start another one.
     */
    void populate()
    {
		if (!fPopulated)
		{
			SetupThread t = new SetupThread(this);
			t.start();
			fPopulated = true;
		}
    }
	
	/**
	 * Components are built only while fIndexData is null. A populate call after clear therefore
	 * reuses them and only reloads letter 'a'.
	 */
	private static class SetupThread extends Thread
	{
		private final Index index;
				
		private SetupThread(Index index)
		{
			this.index = index;
		}
		
        public void run()
        {
            if (null == index.fIndexData)
            {
                index.fIndexData = new IndexData();

                if (null == index.fLinkButton)
                {
                    index.createLinkButtonPanel();
                }

                // The link panel must exist first, because AddToUIThread adds fNorthPanel, which
                // createLinkButtonPanel builds.
                index.createTreeTable();
            }
            index.loadNewLetter('a');
        }
    }

    private void createTreeTable()
    {
        // Runs on the setup thread. Adding the table to this panel is posted to the event thread
        // at the end.
        fTreeTable = new IndexTable(this, fIndexData.getTreeModel());

        fTreeTable.setName("Help Index Tree");

        fTreeTable.getAccessibleContext().setAccessibleName("Help Index");
        fTreeTable.getColumn(fTreeTable.getColumnName(0)).setPreferredWidth(200);
        fTreeTable.getTree().setShowsRootHandles(false);
        // The listener vetoes every collapse, so once the tree is expanded it stays expanded.
        fTreeTable.getTree().addTreeWillExpandListener(new IndexTreeWillExpandListener());
        fTreeTable.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_INTERVAL_SELECTION);
        fTreeTable.addMouseListener(new IndexMouseAdapter(this));
        fTreeTable.addMouseMotionListener(new IndexMouseMotionAdapter(this));

        fNodeRenderer = new IndexRenderer(this);
		fTreeTable.getTree().setCellRenderer(fNodeRenderer);
        // Row selection is disabled, and selection is driven through the tree instead, which
        // selectNextMatchMethod and the key handling rely on.
        fTreeTable.setRowSelectionAllowed(false); 
        fTreeTable.setCellViewerEnabled(false);

        fScrolledTree = new MJScrollPane(fTreeTable);

        // fTreeTable is assigned by now, so the overrides below forward these values to the table
        // as well.
        setFont(HelpNavigator.getNavigatorFont());
        setBackground(HelpNavigator.getBackgroundColor());
        setForeground(HelpNavigator.getTextColor());

        SwingUtilities.invokeLater(new AddToUIThread());
    }

    public void setFont(Font aFont)
    {
      super.setFont(aFont);

      // Before the table exists, only the panel takes the font.
      if (null != fTreeTable)
      {
        fTreeTable.setFont(aFont);
      }
    }

    public void setBackground(Color aColor)
    {
        super.setBackground(aColor);

        if (null != fTreeTable)
        {
            // The viewport is coloured too, so the empty area below the last row matches the rows.
            fScrolledTree.getViewport().setBackground(aColor);
            fTreeTable.setBackground(aColor);
            fTreeTable.repaint();
        }
    }

    public void setForeground(Color aColor)
    {
        super.setForeground(aColor);

        if (null != fTreeTable)
        {
            fTreeTable.setForeground(aColor);
            fTreeTable.repaint();
        }
    }

	/**
	 * Metal tree UI installed on the tree each time expandAllNodesMethod runs. The expand and
	 * collapse icons are cleared after installation.
	 */
	private static class MyTreeUI extends MetalTreeUI
	{
		private final Index index;
		
		private MyTreeUI(Index index)
		{
			this.index = index;
		}

		protected void paintVerticalPartOfLeg(){}
		protected void paintHorizontalPartOfLeg(){}
	};

    private class AddToUIThread implements Runnable
    {
        public void run()
        {
            add(fScrolledTree, BorderLayout.CENTER);
            add(fNorthPanel, BorderLayout.NORTH);
            // Revalidate so that the layout accounts for both newly added children.
            validate();
        }
    };

	private void createLinkButtonPanel()
	{
		// Buttons A–M go in the top row and N–Z in the bottom row. Both rows share one listener.
		MJPanel topRow = new MJPanel(new FlowLayout(FlowLayout.CENTER, 0, 0));
		MJPanel bottomRow = new MJPanel(new FlowLayout(FlowLayout.CENTER, 0, 0));
		
		fLinkButton = new MJLinkButton[26];
	
		LinkButtonActionListener listener = new LinkButtonActionListener();
		
		for (int i = 0; i < 26; i++)
		{
			// 65 + i yields 'A' through 'Z' for i from 0 to 25.
			Character c = new Character((char) (65 + i));
			MJLinkButton linkButton = new MJLinkButton(c.toString(), false, "2", "SansSerif");
            linkButton.addActionListener(listener);
            linkButton.setName(c.toString() + " Link Button");
			linkButton.getAccessibleContext().setAccessibleName(c.toString());
			// A zero minimum size lets the flow rows shrink when the panel is narrow.
			linkButton.setMinimumSize(new Dimension(0, 0));

			if (i < 13)
			{
				topRow.add(linkButton);
			}
			else
			{
				bottomRow.add(linkButton);
			}

			fLinkButton[i] = linkButton;
		}

		fLinkButtonPanel = new MJPanel(new GridLayout(2, 1));
		fLinkButtonPanel.setBorder(new EtchedBorder());
		fLinkButtonPanel.add(topRow);
		fLinkButtonPanel.add(bottomRow);
		// fTextField exists only from here on, while setBusyState uses it without a null check.
		fTextField = new IndexTextField(this);
        fTextField.setName("IndextTextField");
		fTextField.getAccessibleContext().setAccessibleName(com.mathworks.mde.help.HelpUtils.sRes.getString("index.searchfor"));
		fNorthPanel = new MJPanel(new BorderLayout());
		fNorthPanel.add(fLinkButtonPanel, "Center");
		
		MJPanel findField = new MJPanel(new BorderLayout(2, 2));
		findField.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
		findField.add(new MJLabel(com.mathworks.mde.help.HelpUtils.sRes.getString("index.searchfor")), BorderLayout.WEST);
		findField.add(fTextField, BorderLayout.CENTER);
		fNorthPanel.add(findField, "South"); 
	}

	private static class IndexTextField extends MJTextField
	{
		private final Index index;
		
		public IndexTextField(Index index)
		{
			this.index = index;
			addKeyListener(new MyKeyListener(this));
			addActionListener(new MyActionListener());
		}

		static class MyKeyListener extends KeyAdapter
		{
			private final IndexTextField textField;
			
			MyKeyListener(IndexTextField textField)
			{
				this.textField = textField;
			}
			
			/**
			 * An empty field falls back to 'a'. For example, typing "pl" while 'p' is loaded
			 * searches for "pl", but typing "q" first loads 'q' and performs no search for that
			 * keystroke.
			 */
			public void keyReleased(KeyEvent aEvent)
			{
				char targetChar = 'a';
				
				if (textField.getText().length() > 0)
				{
					targetChar = textField.getText().toLowerCase().charAt(0);
				}
				
				if (targetChar != textField.index.fCurrentIndexLetter)
				{
					textField.index.loadNewLetter(targetChar);
				}
				else if (textField.index.fBusy)
				{
					textField.index.fPendingSearch = true;
				}
				else
				{
					textField.index.selectNextMatch();
				}
			}
		}
			
		class MyActionListener implements ActionListener
		{
			public void actionPerformed(ActionEvent aEvent)
			{
				// Enter during a load is remembered and handled once the load finishes.
				if (index.fBusy)
				{
					index.fPendingEnterKey = true;
				}
				else
				{
					index.showSelectedEntryInBrowser();
				}
			}
		}
	}
	
	private void selectNextMatch()
	{
		// Tree access must happen on the event dispatch thread, so calls from other threads are
		// posted there.
		if (SwingUtilities.isEventDispatchThread())
		{
			selectNextMatchMethod();
		}
		else
		{
			SwingUtilities.invokeLater(new SelectNextMatchMethodThread());
		}
	}

	private void selectNextMatchMethod()
	{
		// Repeats getNextMatch on the prefix and accepts only level-1 nodes, the top-level entries
		// under the hidden root. A deeper match moves searchStart past its row and retries. A
		// level of -1 ends the loop, and the starting value 2 only serves to enter it.
		int searchStart = 0;
		int rowCount = fTreeTable.getRowCount();

		if (rowCount > 0)
		{
			MJTree tree = fTreeTable.getTree();
			int selItemLevel = 2;

			while (selItemLevel > 1)
			{
				TreePath path = tree.getNextMatch(fTextField.getText().toLowerCase(), searchStart, Position.Bias.Forward);

				if (null != path)
				{
					DefaultMutableTreeNode node = (DefaultMutableTreeNode) path.getLastPathComponent();
					selItemLevel = node.getLevel();

					if (selItemLevel == 1)
					{
						int row = tree.getRowForPath(path);

						if (row != -1)
						{
							// The row rectangle is moved down by the visible height minus one row.
							// For example, with a view height of 300, a row height of 20 and a row
							// at y 400, the target ends at 700, so the view scrolls to 400 and the
							// match sits at the top.
							Rectangle rect = fTreeTable.getCellRect(row, 0, true);
							int height = new Double(fTreeTable.getVisibleRect().getHeight()).intValue();
							int rowHeight = fTreeTable.getRowHeight();
							Rectangle shiftedRect = new Rectangle(rect.x, rect.y + height - rowHeight, rect.width, rect.height);

							fTreeTable.scrollRectToVisible(shiftedRect);
							tree.setSelectionRow(row);
						}
						else
						{
							// A match with no visible row ends the search without selecting
							// anything.
							selItemLevel = -1;
						}

						// A pending Enter opens the entry that was just selected.
						if (fPendingEnterKey)
						{
							showSelectedEntryInBrowser();
							fPendingEnterKey = false;
						}
					}
					else
					{
						int row = tree.getRowForPath(path);

						// getNextMatch wraps around, so a row before searchStart means the search
						// looped. A match on the last row leaves nothing after it to search.
						if ((row >= searchStart) && (row != (fTreeTable.getRowCount() - 1)))
						{
							searchStart = row + 1;
						}
						else
						{
							selItemLevel = -1;
						}
					}
				}
				else
				{
					selItemLevel = -1;
				}
			}
		}
	}
	
	private class SelectNextMatchMethodThread implements Runnable
	{
		public void run()
		{
			selectNextMatchMethod();
		}
	}

	private class LinkButtonActionListener implements ActionListener
	{
		public void actionPerformed(ActionEvent aEvent)
		{
			// Button labels are uppercase letters, and lowercasing them matches the letters taken
			// from the text field.
			String command = aEvent.getActionCommand().toLowerCase();
			
            loadNewLetter(command.charAt(0));
        }
    }

	/**
	 * Called from the worker thread. Clearing the busy state posts one replay: a pending search
	 * takes precedence, and a still-pending Enter may then be handled inside
	 * selectNextMatchMethod.
	 */
	private void setBusyState(boolean state)
	{
		fBusy = state;

		if (fBusy)
		{
			setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			fTextField.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		}
		else
		{
			setCursor(Cursor.getDefaultCursor());
			fTextField.setCursor(Cursor.getDefaultCursor());
			
			SwingUtilities.invokeLater(new Runnable()
			{
				public void run()
				{
					if (fPendingSearch)
					{
						selectNextMatch();
						fPendingSearch = false;
					}
					else if (fPendingEnterKey)
					{
						showSelectedEntryInBrowser();
						fPendingEnterKey = false;
					}
				}
			});
		}
		
		if (null != fLinkButton)
		{
			for (int i=0; i<26; i++)
			{
				// While busy, the links lose their hover cursor and highlight blue. When idle,
				// they use the hand cursor and highlight red.
				if (fBusy)
				{
					fLinkButton[i].setHoverCursor(null);
					fLinkButton[i].setHoverLinkColor("blue");
				}
				else
				{
					fLinkButton[i].setHoverCursor(Cursor.getPredefinedCursor(DEFAULT_HOVER_CURSOR));
					fLinkButton[i].setHoverLinkColor("red");
				}
			}
		}
	}

    private static class PopulateThread extends Thread
    {
        private char	fLetter;
		private boolean fStopRequested;
        private final Index index;

		public PopulateThread(Index index, char index_letter)
        {
            this.index = index;

	    fStopRequested = false;
	    fLetter = index_letter;
        }

       public void run()
       {
	   // The current letter is published before loading, so keys typed during the load compare
	   // against the new letter.
	   fStopRequested = false;
	   index.fCurrentIndexLetter = fLetter;

        HelpInfoItem[] installed_items = HelpInfo.getInstalledProductHelpInfo();

        // With no installed help items, the busy state never changes and the tree is neither
        // filled nor expanded.
        if ((null != installed_items))
        {
          if (installed_items.length > 0)
		  {
			  index.setBusyState(true);
			  index.fIndexData.populate(installed_items, fLetter);

			  // A stopped load skips expansion but still clears the busy state, so the cursors and
			  // pending flags are reset.
			  if (!fStopRequested)
            	  index.expandAllNodes();

			  index.setBusyState(false);
		  }
        }
       }

	  /**
	   * Also asks IndexData to abandon its populate loop, so that join in loadNewLetter returns
	   * sooner.
	   */
	  public void requestStop()
	  {
		 fStopRequested = true;
		 index.fIndexData.requestStop();
	  }

	  public char getLetter()
      {
          return fLetter;
      }
	}

	private void loadNewLetter(char aLetter)
	{
		// Called from the setup thread and from event-thread listeners, and join blocks the caller
		// until the old worker exits. For example, if 'a' is loading and B is clicked, the 'a'
		// load is stopped and 'b' starts. Clicking A again while 'a' is loading starts nothing.
		if ((fPopulateThread != null) && fPopulateThread.isAlive() && (fPopulateThread.getLetter() != aLetter))
		{
			fPopulateThread.requestStop();

			try
			{
				fPopulateThread.join();
			}
			catch (InterruptedException e)
			{
				// Interruption is only printed. The isAlive check below still decides whether a
				// new worker starts.
				e.printStackTrace();
			}
		}
		
		if ((fPopulateThread == null) || !fPopulateThread.isAlive())
		{
			fPopulateThread = new PopulateThread(this, aLetter);
			fPopulateThread.start();
		}
	}

	private void expandAllNodes()
    {
        if (SwingUtilities.isEventDispatchThread())
        {
            expandAllNodesMethod();
        }
        else
        {
            SwingUtilities.invokeLater(new ExpandAllNodesThread());
        }
    }

    private void expandAllNodesMethod()
    {
    	if (null != fTreeTable)
    	{
        JTree tree = fTreeTable.getTree();

        // The root is shown temporarily so that row 0 can be scrolled to and everything beneath it
        // expanded, then it is hidden again.
        tree.setRootVisible(true);
        tree.scrollRowToVisible(0);
        fTreeTable.expandAllNodes();
        tree.setRootVisible(false);

        tree.putClientProperty("JTree.lineStyle", "None");
        // The new UI resets the tree's painting, so the expand and collapse icons are removed
        // afterwards.
        tree.setUI(new MyTreeUI(this));

        BasicTreeUI ui = (BasicTreeUI)tree.getUI();
        ui.setExpandedIcon(null);
        ui.setCollapsedIcon(null);

        // Row height comes from the renderer's label and is at least 1, because IndexTable ignores
        // heights below 1.
        fTreeTable.setRowHeight(Math.max(fNodeRenderer.getPreferredSize().height, 1));

        fTreeTable.showCell(0,0);
    }
    }
	
	private class ExpandAllNodesThread implements Runnable
	{
		public void run()
		{
			expandAllNodesMethod();
		}
	}

	static class IndexRenderer extends DefaultTreeCellRenderer
	{
		/**
		 * One label is reused to paint every row, so each call must set every attribute it relies
		 * on.
		 */
		private SyntaxTextLabel fLabel;
		/**
		 * Row of the entry last opened, which is drawn underlined. A value of -1 means none.
		 */
		private int fDisplayedRow;
		private final Index index;

		public IndexRenderer(Index index)
		{
			this.index = index;
			
            fDisplayedRow = -1;

            fLabel = new com.mathworks.widgets.SyntaxTextLabel(-1);
        }

        public void setDisplayedRow(int row)
        {
			fDisplayedRow = row;
            // Repaint so that the underline moves to the new row.
            index.fTreeTable.repaint();
        }

        public Dimension getPreferredSize()
        {
            return fLabel.getPreferredSize();
        }

        public Component getTreeCellRendererComponent(JTree tree, Object value, 
                                                      boolean sel,boolean expanded,boolean leaf, int row, boolean hasFocus)
        {
            IndexNode node = (IndexNode) value;

            // Nodes whose object is not an IndexItem, such as the root, get a fixed caption.
            if (!(node.getUserObject() instanceof IndexItem))
			{
				fLabel.setText("MathWorks Help");
			}
			else
			{
				IndexItem item = (IndexItem) node.getUserObject();
				String labelString = item.toString();

				fLabel.setOpaque(true);
				fLabel.setText(labelString);
				fLabel.setFont(tree.getFont());
				fLabel.setBackground(HelpNavigator.getBackgroundColor());

				// Entries without a filename are plain text. Entries with one look like links: red
				// when selected and blue otherwise.
				if (null == item.getFilename())
				{
					fLabel.setForeground(getTextNonSelectionColor());
					fLabel.setUnderlined(false);
				}
				else
				{
					if (sel)
					{
						fLabel.setForeground(Color.red);
					}
					else
					{
						fLabel.setForeground(Color.blue);
					}

					if (fDisplayedRow == row)
					{
						fLabel.setUnderlined(true);
					}
					else
					{
						fLabel.setUnderlined(false);
					}
				}
			}

            return fLabel;
        }

    }

    private void showSelectedEntryInBrowser()
    {
        // The keyboard path has no mouse position, so x 0 is passed.
        showSelectedEntryInBrowser(0);
    }

    private void showSelectedEntryInBrowser(int aXPos)
    {
	MJTree tree = fTreeTable.getTree();
	TreePath selection = tree.getSelectionPath();

        if (!tree.isSelectionEmpty())
        {
            // Assumes every selected node holds an IndexItem.
            DefaultMutableTreeNode selectedNode = (DefaultMutableTreeNode) selection.getLastPathComponent();
            IndexItem selectedItem = (IndexItem) selectedNode.getUserObject();

            fNodeRenderer.setDisplayedRow(tree.getRowForPath(selection));

            String filename;
            String label = selectedItem.getLabel();

            // A subentry's label is prefixed with its top-level entry, for example "plot" and
            // "line styles" become "plot::line styles".
            if (selectedNode.getLevel() > 1)
            {
                DefaultMutableTreeNode parentNode = (DefaultMutableTreeNode) selection.getPathComponent(1);
                IndexItem parentItem = (IndexItem) parentNode.getUserObject();
                label = parentItem.getLabel() + "::" + label;
            }

            // Posted to the event thread because this method can run while a key event is being
            // processed.
            SwingUtilities.invokeLater(new SetTextField(label));

            filename = getFilenameForLocation(selectedNode, selectedItem, tree.getRowForPath(selection), aXPos);

            if (null != filename)
            {
              HelpBrowser.showHelpPage(HelpInfo.getProductShortName(selectedItem.getProductName()), filename);
            }

	    }
    }

    private String getFilenameForLocation(DefaultMutableTreeNode aNode, IndexItem aItem, int aRow, int aXPos)
    {
        String filename = null;

        // For an item with several targets, the row is rendered as selected and the mouse x is
        // converted to an offset within the row. The character there picks a target by its 1-based
        // number, so a "2" under the pointer yields getFilename(1).
        if (aItem.getNumEntries() > 1)
        {
            MJTree tree = fTreeTable.getTree();
            SyntaxTextLabel renderer = (SyntaxTextLabel) fNodeRenderer.getTreeCellRendererComponent(tree, aNode, true, true, aNode.isLeaf(), aRow, false);
            int xpos = (aXPos - tree.getRowBounds(aRow).x);
            String number = renderer.getCharAtPosition(xpos, 0);
            try
            {
              filename = aItem.getFilename(new Integer(number).intValue() - 1);
            }
            catch (NumberFormatException e)
            {
              filename = aItem.getFilename();
            }
        }
        else
        {
          filename = aItem.getFilename();
        }
        return filename;
    }

    private class SetTextField implements Runnable
    {
        private String fText;

        public SetTextField(String text)
        {
            fText = text;
        }

        public void run()
        {
            fTextField.setText(fText);
        }
    }

    private static class IndexMouseAdapter extends MouseAdapter
    {
		private final Index index;
		
		private IndexMouseAdapter(Index index)
		{
			this.index = index;
		}
		
        public void mousePressed(MouseEvent aEvent)
        {
            // Popup-trigger presses are ignored. Other presses open the entry using the click's x
            // position to choose a target.
            if (!aEvent.isPopupTrigger())
            {
                index.showSelectedEntryInBrowser(aEvent.getX());
            }
        }
    }

    private static class IndexMouseMotionAdapter extends MouseMotionAdapter
	{
		private final Index index;
		
		private IndexMouseMotionAdapter(Index index)
		{
			this.index = index;
		}

        public void mouseMoved(MouseEvent aEvent)
		{
			Point point = aEvent.getPoint();
			// Hovering a row whose item has a target shows the hand cursor and puts that target in
			// the status bar. Any other position restores the default cursor and clears the status
			// bar.
			int row = index.fTreeTable.getTree().getRowForLocation(point.x, point.y);

			if (row >= 0)
			{
				Object obj = index.fTreeTable.getValueAt(row, 0);

				if (obj instanceof IndexNode)
				{
					IndexNode node = (IndexNode) obj;
					IndexItem item = (IndexItem) node.getUserObject();

					if (null != item.getFilename())
					{
						index.setCursor(index.fHoverCursor);
						String description = index.getFilenameForLocation(node, item, row, point.x);

						if (description != null)
						{
							HelpBrowser.getInstance().setStatusBar(description);
						}
						// Return early so the reset below does not undo the hover state.
						return;
					}
				}
			}

            index.setCursor(index.fDefaultCursor);
            HelpBrowser.getInstance().setStatusBar("");
       }
    }

	private class IndexTreeWillExpandListener implements TreeWillExpandListener
	{
		public void treeWillExpand(TreeExpansionEvent aEvent)
		{
		}

		public void treeWillCollapse(TreeExpansionEvent aEvent)
		throws ExpandVetoException
		{
            // Always veto, so the user cannot collapse the fully expanded index.
            throw new ExpandVetoException(aEvent);
        }
    };

	private static class IndexTable extends MJTreeTable
	{
		private final Index index;
		
		public IndexTable(Index index, TreeTableModel treeTableModel)
		{
			super(treeTableModel);
			this.index = index;
		}

		// This is needed to keep the table row the same size as the tree node
		public void setRowHeight(int rowHeight)
		{
			// Heights below 1 are ignored rather than passed on, and the tree is kept at the same
			// height.
			if (rowHeight >= 1)
			{
				super.setRowHeight(rowHeight);
				if (getTree() != null)
					getTree().setRowHeight(rowHeight);
			}
		}
		public void processKeyEvent(KeyEvent e)
		{
			int keyCode = e.getKeyCode();

			// Every Enter event is consumed so the table's own Enter handling never runs. The
			// entry opens only on the press.
			if (keyCode == KeyEvent.VK_ENTER)
			{
				if (e.getID() == KeyEvent.KEY_PRESSED)
					index.showSelectedEntryInBrowser();
				e.consume();
				return;
			}
			super.processKeyEvent(e);
			// If selection changed is because of keyboard events, we need to
			// invoke the method to select the correct node. This is needed because
			// we want the index to show the definition of the key event
			// selected if it is clicked
			if ( keyCode == KeyEvent.VK_UP || keyCode == KeyEvent.VK_DOWN ||
					keyCode == KeyEvent.VK_LEFT || keyCode == KeyEvent.VK_RIGHT ||
					keyCode == KeyEvent.VK_PAGE_DOWN || keyCode == KeyEvent.VK_PAGE_UP )
			{
				getTree().setSelectionRow(getSelectedRow());
			}
		}
	}
}
