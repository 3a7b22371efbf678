package com.mathworks.mde.help;

import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJComboBox;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJToolBar;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.accessibility.Accessible;
import javax.accessibility.AccessibleContext;
import javax.swing.DefaultComboBoxModel;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ListDataEvent;

/*
 The Search Input Panel Class contains a combo box and button.
 */

class SearchInputPanel extends MJPanel
{

	/**
	 * Shows the panel on its own in a frame, outside the help navigator.
	 */
	public static void main(String[] args)
	{
		HelpUtils.placeComponentInFrame(new SearchInputPanel());
    }

    SearchInputPanel()
	{
        setLayout(new BorderLayout(3, 3));

        setName("Help Search Input Panel");

		//Create search label
		MJLabel label = new MJLabel(
			HelpUtils.sRes.getString("search.search_for"));

		label.setBorder(new EmptyBorder(0, 3, 0, 3));



		//Create and configure combo box
		fComboModel = new DefaultComboBoxModel();
		// The combo box ignores model change events, so the history edits in addItem never make it
		// fire an action event or start a search.
		fCombo = new CustomComboBox(this);

		fCombo.setEditable(true);
        fCombo.setName("Search for ComboBox");

        Component editor = fCombo.getEditor().getEditorComponent();

		if (editor instanceof Accessible)
		{
			AccessibleContext accessibleContext =
				((Accessible)editor).getAccessibleContext();

			if (accessibleContext != null)
			{
				accessibleContext.setAccessibleName(
					HelpUtils.sRes.getString("search.search_for"));
			}
		}

		fCombo.setModel(fComboModel);



		//Create Go button and add it to panel
        MJButton button = new MJButton(HelpUtils.sRes.getString("search.go"));

        button.setMargin(new Insets(0, 0, 0, 0));
        button.setName("Search Go Button");

		//Add Listeners
		fActionListener = new SearchActionListener();
		fCombo.addActionListener(fActionListener);
		button.addActionListener(fActionListener);



		//Add toolbar
        MJToolBar sb = new MJToolBar(
			HelpUtils.sRes.getString("search.toolbar_name"));

        sb.setFloatable(false);

		sb.add(label);
		sb.add(fCombo);
		sb.add(button);



		//Initialize properties of this panel
		this.setFont(HelpNavigator.getNavigatorFont());
        setBackground(HelpNavigator.getBackgroundColor());
        setForeground(HelpNavigator.getTextColor());

		add(sb, BorderLayout.CENTER);
    }

	void addActionListener(ActionListener listener)
	{
		// Only one listener is kept; a second call replaces the first rather than adding to it.
		fListener = listener;
	}



	private class SearchActionListener implements ActionListener
	{
		public void actionPerformed(ActionEvent evt)
		{
			//Deferred so the popup state is checked after the event is handled
			SwingUtilities.invokeLater(new ComboboxActionPerformedThread());
		}
	}



	private class ComboboxActionPerformedThread implements Runnable
	{
		public void run()
		{
			// Enter while the popup is open only picks an item; the search runs only once the
			// popup has closed.
			if (!fCombo.isPopupVisible())
			{
				doSearch();
			}
		}
	};



	//Overidden for default changed arg
	private static class CustomComboBox extends MJComboBox
	{
		//Enforce parent relationship.
		private final SearchInputPanel searchPanel;

		private CustomComboBox(SearchInputPanel iSearchPanel)
		{
			super();

			searchPanel = iSearchPanel;
		}


		//Added to override default changed behavior
		public void contentsChanged(ListDataEvent event)
		{
		}
	}


	private CustomComboBox fCombo;
	private DefaultComboBoxModel fComboModel;
	private SearchActionListener fActionListener;
	private ActionListener fListener;




	/*
	Fill the content of the string into the combo box's text field
	if it were entered by the user.  Also add this combo item to the
	combo box.
	*/
    void addItem(String content)
	{
		// The listener is detached while the history and editor are updated, so setItem and
		// setSelectedItem cannot fire an action that would call doSearch, and so addItem, again.
		if (fActionListener != null)
		{
			fCombo.removeActionListener(fActionListener);
		}

		// Any equal entry is removed before inserting at the top, so the history has no duplicates
		// and the newest entry is first; adding "b" to [a, b] gives [b, a].
		fComboModel.removeElement(content);
		fComboModel.insertElementAt(content, 0);

		fCombo.getEditor().setItem(content);
		fCombo.setSelectedItem(content);

		if (fActionListener != null)
		{
			fCombo.addActionListener(fActionListener);
		}

    }



	//Add item to combo box, and then fire the event to the listener
	private void doSearch()
	{
		//Get the contents of the combo box.
		String searchStr = (String)fCombo.getEditor().getItem();

		// Empty text is never stored in the history, but the listener is still told about it.
		if (!searchStr.equals(""))
		{
			addItem(searchStr);
		}

		if (fListener != null)
		{
			// The search text travels as the action command, with id 0.
			ActionEvent evt = new ActionEvent(this, 0, searchStr);
			fListener.actionPerformed(evt);
		}
	}



	//Methods to provide external access to the combo box
	String getText()
	{
		return (String) fCombo.getEditor().getItem();
	}



	void setText(String str)
	{
		fCombo.getEditor().setItem(str);

		// Empty text only clears the editor; other text is also recorded in the history.
		if (!str.equals(""))
		{
			addItem(str);
		}
	}


}
