/*
 * Builds a preferences section with a spinner for the maximum search history size and a button
 * that clears the search history, laid out in one titled form row. The button's initial enabled
 * state comes from whether the dispatcher reports an empty history. After that, a listener
 * registered with the dispatcher enables it on added events and disables it on cleared events.
 * Size-changed events reload the spinner from the stored preference. The listener is kept in a
 * static field, so removeListeners unregisters only the listener of the most recently constructed
 * panel.
 */
package com.mathworks.mde.help;

import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJSpinner;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.SpinnerNumberModel;

class SearchHistoryPrefsPanel
{
    private MJPanel fSearchHistoryPrefsPanel = new MJPanel();
    private MJSpinner fHistorySizeField;
    private MJButton fClearButton;
    /**
     * Static, so each construction replaces this reference and removeListeners acts only on the
     * listener created by the latest panel.
     */
    private static PrefsPanelSearchHistoryListener sPrefsPanelSearchHistoryListener;

    SearchHistoryPrefsPanel()
    {
        fSearchHistoryPrefsPanel.setLayout(new BorderLayout());
            

        MJLabel historySizeLabel = new MJLabel(HelpUtils.getLocalizedString("prefs.history.label"));
        historySizeLabel.setName("HistorySizeLabel");

        // Add spinner for history size
        fHistorySizeField = new MJSpinner(
                        new SpinnerNumberModel(
                                HelpBrowserPrefs.getSearchHistoryMaximumSize(), // initial
                                0,                              // min size
                                10000,                          // max size
                                1));            // increment amount

        // The spinner above accepts 0 to 10000 in steps of 1, starting at the stored maximum;
        // SpinnerNumberModel throws IllegalArgumentException if that stored value lies outside the
        // range.
        fHistorySizeField.setName("HistorySizeField");
        fHistorySizeField.setDefaultEditorAccessibleName(HelpUtils.getLocalizedString("prefs.history.label"));

        fClearButton = new MJButton(HelpUtils.getLocalizedString("prefs.history.clear"));
        fClearButton.setName("HistoryClearButton");
        fClearButton.getAccessibleContext().setAccessibleName(HelpUtils.getLocalizedString("prefs.history.clear"));
        fClearButton.addActionListener(new ActionListener()
            {    
                public void actionPerformed(ActionEvent e)
                {
                    // Only notifies the dispatcher; the button's own enabled state changes when
                    // the listener below receives a cleared event.
                    SearchHistoryEventDispatcher.getInstance().searchHistoryCleared();
                }
            });
	fClearButton.setEnabled(!SearchHistoryEventDispatcher.getInstance().isHistoryEmpty());

        // Columns 2, 4 and 6 hold the label, spinner and button, separated by 2dlu gaps; column 6
        // grows and right-aligns the button, and the single content row 2 has 2dlu padding above
        // and below.
        FormLayout historyDefaultsFormLayout = new FormLayout("2dlu, left:pref, 2dlu, pref, 2dlu, right:pref:grow, 2dlu", "2dlu, pref, 2dlu");
        PanelBuilder historyDefaultsPanel = new PanelBuilder(historyDefaultsFormLayout);
        CellConstraints cellConstraints = new CellConstraints();       
        historyDefaultsPanel.add(historySizeLabel, cellConstraints.xy(2, 2));
        historyDefaultsPanel.add(fHistorySizeField, cellConstraints.xy(4, 2));
        historyDefaultsPanel.add(fClearButton, cellConstraints.xy(6, 2, "r, b"));
        historyDefaultsPanel.getPanel().getAccessibleContext().setAccessibleName(HelpUtils.getLocalizedString("prefs.history.title"));
        historyDefaultsPanel.setBorder(BorderFactory.createTitledBorder(HelpUtils.getLocalizedString("prefs.history.title")));
        
        fSearchHistoryPrefsPanel.add(historyDefaultsPanel.getPanel());

	sPrefsPanelSearchHistoryListener = new PrefsPanelSearchHistoryListener();
	SearchHistoryEventDispatcher.getInstance().addSearchHistoryListener(sPrefsPanelSearchHistoryListener);
    }
    
    JComponent getComponent()
    {
        return fSearchHistoryPrefsPanel;
    }

    int getHistorySize()
    {
        return (fHistorySizeField != null)
               ? ((Integer)fHistorySizeField.getValue()).intValue()
               : 500;
    }

    static void removeListeners()
    {
        SearchHistoryEventDispatcher.getInstance().removeSearchHistoryListener(sPrefsPanelSearchHistoryListener);
    }

    private void setClearButtonEnablement(boolean enable)
    {
        // Calls setEnabled only when the state actually differs.
        if (fClearButton.isEnabled() != enable)
        {
            fClearButton.setEnabled(enable);
        }
    }

    private class PrefsPanelSearchHistoryListener implements SearchHistoryListener
    {
        public void searchHistoryChanged(SearchHistoryEventDispatcher.SearchHistoryEvent eventType)
	{
	    // Null events are ignored, because switching on a null enum throws NullPointerException.
	    if (eventType == null)
	    {
		return;
	    }

	    switch (eventType)
	    {
	    case SEARCH_HISTORY_ADDED:
		setClearButtonEnablement(true);
		break;
	    case SEARCH_HISTORY_CLEARED:
		setClearButtonEnablement(false);
		break;
	    case SEARCH_HISTORY_SIZE_CHANGED:
		// Keeps the spinner in step with a maximum size changed from elsewhere.
		fHistorySizeField.setValue(HelpBrowserPrefs.getSearchHistoryMaximumSize());
		break;
	    }
	}
    }
}
