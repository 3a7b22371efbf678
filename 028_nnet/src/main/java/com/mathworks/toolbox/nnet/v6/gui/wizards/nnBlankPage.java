/*
 * Wizard page showing two identical "Blank" titled panels side by side. It reports itself as the
 * last page and shows a warning status. It creates no next page, so forward navigation from it
 * ends here.
 */
package com.mathworks.toolbox.nnet.v6.gui.wizards;

import com.mathworks.toolbox.nnet.v6.gui.layout.nnPanels;
import com.mathworks.toolbox.nnet.v6.gui.nnIcon;
import com.mathworks.toolbox.nnet.v6.gui.nnIcons;
import com.mathworks.toolbox.nnet.v6.gui.widgets.nnWidgets;

import java.awt.Component;

// A placeholder wizard page that should never be reached.

public final class nnBlankPage extends nnWizardPage {

  // Views
  private final Component panel;

  //////////////
  // Creation //
  //////////////

  // Construction
  public nnBlankPage(final nnWizard wizard) {

    // "blankPanel" is the page name passed to nnWizardPage.
    super(wizard, "blankPanel");

    // Each text label receives the inherited halfWidth as rows and 300 as columns, following
    // newTextLabel's (text, rows, columns) order.
    panel = nnPanels.newGridRowPanel(
      nnPanels.newTitledBorderPanel("Blank", 
        nnPanels.newStretchyTopPanel(
          nnWidgets.newTextLabel("Blank", halfWidth, 300))),
      nnPanels.newTitledBorderPanel("Blank", 
        nnPanels.newStretchyTopPanel(
          nnWidgets.newTextLabel("Blank", halfWidth, 300))));

    // Called only after the panel field has been assigned.
    super.finishSetup();

  }

  ////////////////////////
  // nnWizardPage Stuff //
  ////////////////////////

  // Title, subtitle and icon
  
  public String title() { return "Blank"; }
  public String subtitle() { return "Blank"; }
  public nnIcon icon() { return nnIcons.BRAIN_48; }
  
  // View
  
  public Component panel() { return panel; }
  
  /////////////////
  // Page Status //
  /////////////////

  public boolean isLastPage() { return true; }
  public void updateStatus()
  {
    // Each status update re-applies the same warning icon and message.
    setStatus(nnIcons.WIZARD_STATUS_WARNING, "Blank wizard page - you should never get here!", false, true);
  }

  ///////////////////////////////
  // Connectivity To Next Page //
  ///////////////////////////////

  public nnWizardPage createNextPage() {
    // A null next page matches isLastPage returning true.
    return null;
  }
    
  /**
   * Nothing to invalidate, because createNextPage never builds a page.
   */
  public void invalidateNextPage(nnWizardPage nextPage) { }

}
