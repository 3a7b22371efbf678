package com.mathworks.toolbox.nnet.v6.gui.wizards;

import com.mathworks.toolbox.nnet.v6.gui.nnIcon;
import com.mathworks.toolbox.nnet.v6.variables.nnDynamic;
import com.mathworks.toolbox.nnet.v6.variables.nnVariable;

import java.awt.Component;

//  Interface between wizard model and GUI page. The model serves as the common interface
//  to all pages, while the GUI page should compose a unique panel. The next panel is not
//  initialized until the wizard is on the panel.
//
//  The GUI should include statistics (button enabling, status, communication flags) that
//  are read by the model. One page model class is usually associated with one GUI page,
//  though this isn't necessary.
//
//  The model is responsible for knowing what is computable from a page. Each page can supply
//  it's own name. This allows the user to ask for anything, and so the model is expected to
//  follow back from that page to retrieve whatever is needed and provide for defaults if
//  necessary.

public abstract class nnWizardPage {
  // CONSTANTS ////////////////////////////////////////////////////////////////////////////////

  public static final String NEXT_TEXT = "To continue, click [Next].";



  // LAYOUT CONSTANTS /////////////////////////////////////////////////////////////////////////

  protected static final int width = nnWizard.WIZARD_PANEL_SIZE.width - 20;
  /**
   * Halves truncate. width and height are the panel size less 20 pixels, and a width of 781 gives
   * a halfWidth of 390.
   */
  protected static final int halfWidth = width / 2;
  protected static final int height = nnWizard.WIZARD_PANEL_SIZE.height - 20;
  protected static final int halfHeight = height / 2;



  // PRIVATE VARIABLES ////////////////////////////////////////////////////////////////////////

  // Names
  public final String name;

  // Related objects.
  public final nnWizard wizard;

  // Modification variables
  private final nnVariable<String> statusString = new nnVariable<>("");
  /**
   * Defaults to no icon, unlike the wizard's busy icon. It reaches the wizard only through
   * wizard.updateStatus.
   */
  private final nnVariable<nnIcon> statusIcon = new nnVariable<>(null);
  /**
   * Next stays disabled until the page reports through setStatus.
   */
  private final nnVariable<Boolean> nextEnable = new nnVariable<>(false);
  /**
   * When true, wizard.updateStatus disables the whole frame and every button.
   */
  private final nnVariable<Boolean> busy = new nnVariable<>(false);

  
  
  // CONSTRUCTORS /////////////////////////////////////////////////////////////////////////////

  public nnWizardPage(nnWizard wizard, String name) {
    // Save name
    this.name = name;

    // Save wizard
    this.wizard = wizard;
  }

  /**
   * Read on every switch to this page and by finishSetup, so it may be called many times.
   */
  public abstract Component panel();

  /**
   * The wizard appends two spaces to the title and subtitle when showing them.
   */
  public abstract String title();
  
  public abstract String subtitle();
  
  /**
   * Read on every switch to this page.
   */
  public abstract nnIcon icon();
  
  /**
   * When true, Cancel shows as Finish. Next still follows nextEnable, and Finish only hides the
   * window.
   */
  public boolean isLastPage() { return false; }
  
  /**
   * The wizard never calls this. Call it once panel() can return the page's component.
   */
  protected void finishSetup() {
    // Sets name of the panel for identification.
    panel().setName(name);
  }
  
  // This function is called when a page is first initialized in the wizard.
  public void initialize() {
  	// Do nothing unless overridden.
  }

  // This function is called when a page is activated in the wizard.
  public void activate() {
  	// Do nothing unless overridden.
  }

  // This function checks the current state of the GUI.
  public void updateStatus() {
  	// Do nothing unless overridden.
  }

  // Called when the next button is pushed.
  public void next() {
    // Go forward a page.
    goForwardPage();
  }

  // Instructs the implementing class to retire any worker threads operating on its behalf.
  // Typically this is over-ridden by extending classes to cleanly halt any second threads.
  public void retire() {
    // Do nothing unless overridden.
  }
  
  
  
  // ACCESSORS ////////////////////////////////////////////////////////////////////////////////
  
  public final nnWizard wizard() { return wizard; }
  /**
   * These two are handed out writable. Changes made through them show only at the next
   * wizard.updateStatus.
   */
  public final nnVariable<String> statusString() { return statusString; }
  public final nnVariable<nnIcon> statusIcon() { return statusIcon; }
  public final nnDynamic<Boolean> nextEnable() { return nextEnable; }
  public final nnDynamic<Boolean> busy() { return busy; }


  
  // STATE CONTROL ////////////////////////////////////////////////////////////////////////////

  // This function lets a page set up the main wizard state correctly.
  protected final void setStatus(nnIcon statusIcon, String statusString, boolean nextEnable, boolean busy) {
    // Set the public state variables.
    this.statusIcon.set(statusIcon);
    // All four values are set before wizard.updateStatus reads them. The wizard reads only the
    // current page, so a page not shown changes nothing visible.
    this.statusString.set(statusString);
    this.nextEnable.set(nextEnable);
    this.busy.set(busy);

    // Update, to take action on these new values
    wizard.updateStatus();

  }

  
  
  // NAVIGATION //////////////////////////////////////////////////////////////////
  
  // Goes to a different page contained by the wizard. Is used for returning to a
  // previous panel to change some selections.
  protected final void backToPage(nnWizardPage backPagePanel) {
    // The target must already be in the wizard's list. Pages after it are kept and reused by Next.
    // A request for the page already shown is ignored.
    wizard.setCurrentPage(backPagePanel);
  }
  
  // Goes forward to the next page, and performs all necessary updating of page
  // settings so it can do it's own initialization
  protected final void goForwardPage() { wizard.goForwardPage(); }
  
  // Goes from the end of the panel list and invalidates panels until this one.
  protected final void invalidateFollowingPanels() { wizard.invalidateFollowingPanels(); }
  
  // Returns an object from the app wizard that represents all communication of options
  // across the operation of the various screens.
  protected final Object getSetting(Object key1) { return wizard.getSetting(key1); }
  
  // Returns an object from the app wizard that represents all communication of options
  // across the operation of the various screens.
  protected final Object getSetting(Object key1, int key2) { return wizard.getSetting(key1,key2); }

  
  
  // FORWARD GO ABSTRACT //////////////////////////////////////////////////////////////////////

  // Returns the panel to be shown next.
  public abstract nnWizardPage createNextPage();

  // Tells a wizard page to destroy its history when it is about to be recreated. This is used
  // to remove unused panels so they don't react with changes to a newer panel.
  public abstract void invalidateNextPage(nnWizardPage invalidNextPage);

  
  
  // MISC /////////////////////////////////////////////////////////////////////////////////////

  // Retrieves a setting from the current panel window. This allows the panel to produce objects
  // that the user is allowed to control.
  public Object getPageSetting(Object key1) { return null; }
  
  // Retrieves a setting from the current panel window. This allows the panel to produce objects
  // that the user is allowed to control.
  public Object getPageSetting(Object key1, int key2) { return null; }

}
