package com.mathworks.toolbox.nnet.v6.gui.wizards;

import com.mathworks.mwswing.MJFrame;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.desk.DTWindowHandler;
import com.mathworks.toolbox.nnet.matlab.nnMFunction;
import com.mathworks.toolbox.nnet.v6.gui.layout.nnPanels;
import com.mathworks.toolbox.nnet.v6.gui.nnColors;
import com.mathworks.toolbox.nnet.v6.gui.nnFeedbackDialog;
import com.mathworks.toolbox.nnet.v6.gui.nnFonts;
import com.mathworks.toolbox.nnet.v6.gui.nnIcon;
import com.mathworks.toolbox.nnet.v6.gui.nnIcons;
import com.mathworks.toolbox.nnet.v6.gui.nnStyle;
import com.mathworks.toolbox.nnet.v6.gui.nnWindows;
import com.mathworks.toolbox.nnet.v6.gui.widgets.nnButton;
import com.mathworks.toolbox.nnet.v6.gui.widgets.nnStringLabel;
import com.mathworks.toolbox.nnet.v6.gui.widgets.nnWidgets;
import com.mathworks.toolbox.nnet.v6.variables.nnVariable;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Vector;

import javax.swing.SwingUtilities;

// The design for the wizard is that each page has a model, and to get past that page the
// user has to fill out the model with values and then push the next button. The model
// then passes on any changed information and creates the next page. The model for the next
// page is initialized with values from the previous page. The model for the wizard keeps
// track of page order and contains routines that do some setups that are the same regardless
// of any of the pages.

public class nnWizard extends MJFrame {
  // PUBLIC CONSTANTS /////////////////////////////////////////////////////////////////////////

  // Size Constants
  public static final Dimension WIZARD_PANEL_SIZE = nnPanels.charsToPixels(new Dimension(130,30));

  // Base spacing used in the window layout.
  private static final int LAYOUT_OFFSET = 10;



  // PRIVATE VARIABLES ////////////////////////////////////////////////////////////////////////

  // Components of the Wizard window.
  public final String name;
  public final String command;
  public final nnMFunction mfunction;
  /**
   * The page-switch runnables write the icon, title and subtitle. updateStatus writes the status
   * icon and string. The labels bound in setup pick up these values, so pages never touch those
   * labels.
   */
  private final nnVariable<nnIcon> iconVariable = new nnVariable<>(null);
  private final nnVariable<String> titleString = new nnVariable<>("");
  private final nnVariable<String> subtitleString = new nnVariable<>("");
  /**
   * Shows the busy icon until the first updateStatus copies the current page's icon.
   */
  private final nnVariable<nnIcon> statusIcon = new nnVariable<>(nnIcons.WIZARD_STATUS_BUSY);
  private final nnVariable<String> statusString = new nnVariable<>(null);
  /**
   * Holds only the current page's panel. Every switch calls removeAll before add.
   */
  private final Container pageHolder = nnPanels.newFixedSizePanel(WIZARD_PANEL_SIZE, new MJPanel());
	private final nnButton backButton = nnWidgets.newButton("backButton",
  	"Back", nnIcons.ARROW_LEFT_16.toImageIcon(), "Go back to the previous step.",
		new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Relies on updateStatus disabling Back on the root page. There, goBackPage would
				// call elementAt(-1), which throws.
				goBackPage();
			}
		});
	private final nnButton nextButton = nnWidgets.newButton("nextButton",
  	"Next", nnIcons.ARROW_RIGHT_16.toImageIcon(), "Go on to the next step",
		new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Next does not advance by itself. The current page's next() decides, and by
				// default it calls goForwardPage.
				attemptNext();
			}
		});
	private final nnButton cancelButton = nnWidgets.newButton("cancelButton",
  	"Cancel", nnIcons.CANCEL_16.toImageIcon(), "Close the Neural Network Fitting Tool.",
		new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Cancel and Finish both only hide the window. The pages in pageList stay alive.
				closeWizard();
			}
		});
  public final nnFeedbackDialog feedbackDialog = new nnFeedbackDialog(this);

  // Page information
  private nnWizardPage currentPage = null;
  /**
   * Stays -1 and currentPage stays null until the first switch runnable runs. Until then
   * getSetting returns null without asking any page.
   */
  private int currentPageIndex = -1;
  /**
   * The root is at index 0. Each later page came from createNextPage of the page before it.
   * Entries after currentPageIndex are reused by Next instead of being recreated.
   */
  private final Vector<nnWizardPage> pageList = new Vector<nnWizardPage>();

  // Status information
  public final nnVariable<Boolean> busyVariable = new nnVariable<>(false);



  // CONTRUCTOR ///////////////////////////////////////////////////////////////////////////////

  protected nnWizard(String name, String command, nnMFunction mfunction) {
    // Save Name
    this.name = name;
    this.command = command;
    this.mfunction = mfunction;
    // getName below is overridden to return name, not this value.
    setName(command + "Wizard");
  }



  // SETUP ////////////////////////////////////////////////////////////////////////////////////

  protected void setup(nnWizardPage rootPage) {  
    // Setup status line
    nnStringLabel statusStringLabel = nnWidgets.newStringLabel("hintLabel",statusString);
    statusStringLabel.setFont(nnFonts.BOLD_LABEL_FONT);
    statusStringLabel.setForeground(nnColors.TITLE_COLOR);

    // Setup root page
    pageList.add(rootPage);
    
		// Arrange Everything
		getContentPane().add(nnPanels.newEmptyBorderPanel(
      LAYOUT_OFFSET,nnPanels.newColumnPanel(new Component[] {
        // Icon & Staggged Title/Subtitle
        nnPanels.newLeftPanel(nnPanels.newRowPanel(new Component[] {
          nnPanels.newHSpace(LAYOUT_OFFSET / 2),
          nnPanels.newShrinkTopPanel(nnWidgets.newIconLabel("iconLabel",iconVariable)),
          nnPanels.newHSpace(LAYOUT_OFFSET + LAYOUT_OFFSET / 2),
          nnPanels.newShrinkTopPanel(nnPanels.newColumnPanel(new Component[] {
            nnPanels.newLeftPanel(nnWidgets.newStringLabel("titleLabel",titleString,nnStyle.WIZARD_TITLE_FONT)),
            nnPanels.newVSpace(LAYOUT_OFFSET / 2),
            nnPanels.newLeftPanel(nnWidgets.newStringLabel("subtitleLabel",subtitleString,nnStyle.WIZARD_SUBTITLE_FONT))
          }))
        })),
        nnPanels.newVSpace(LAYOUT_OFFSET + LAYOUT_OFFSET / 2),
        pageHolder,
        nnPanels.newVSpace(LAYOUT_OFFSET),
        nnPanels.newLeftPanel(nnPanels.newRowPanel(new Component[] {
          nnPanels.newHSpace(LAYOUT_OFFSET / 2),
          nnWidgets.newSpinningIconLabel("statusIconLabel",statusIcon,busyVariable), nnPanels.newHSpace(LAYOUT_OFFSET / 2),
          statusStringLabel
        })),
        nnPanels.newVSpace(LAYOUT_OFFSET / 2),
        nnPanels.newRightPanel(nnPanels.newRowPanel(new Component[] {
          backButton, nextButton, nnPanels.newHSpace(LAYOUT_OFFSET), cancelButton
        }))
      })
    ));

		// Activate the current page when the window gains focus.
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) { 
      }
			public void windowDeactivated(WindowEvent e) { 
      }
			public void windowClosed(WindowEvent e) { 
      }
			public void windowActivated(WindowEvent e) {
        // Runs on every window activation, not only on page switches, so activate may run many
        // times. setVisible(true) comes after currentPage is assigned, so the page is set once the
        // window shows.
        currentPage.activate();
			}
		});

		// Package GUI Window
    setTitle("Neural Network " + name + " Tool (" + command.toLowerCase() + ")");
    cancelButton.setToolTipText("Close the Neural Network " + name + " Tool.");
    // The page holder has a fixed size, so the frame takes its size from pack on each switch.
    setResizable(false);
		pack();

    // Enable closing
		new DTWindowHandler(this) {
			// Closing through the window handler only hides the window, like closeWizard. A later
			// launch restarts at the root page.
			@Override
      public void close() { setVisible(false); }
		};
  }


  // Shows the root page if not yet visible and brings the window to the front.
  public void launch() {
    // A hidden wizard restarts at the root page, and initialize drops every later page. A visible
    // one is only raised and keeps its current page.
    if (!isVisible()) initialize();
    toFront();
  }
  
  
  // Called when the first time the wizard becomes visible.
  public final void initialize() {
    // Show the root page.
    setCurrentPageAndInvalidate(pageList.elementAt(0));
  }
  
  // Respond to the current state of the wizard, so that button and status indicators are set
  // properly based on the state of the app:
  // Button enabling:
  //   Back:   If busy, is not enabled. It is otherwise enabled if there are pages before the
  //           current page.
  //   Next:   If busy, is not enabled. It is otherwise enabled depending on the current
  //           page's state.
  //   Cancel: When not busy, is always enabled and labeled cancel unless the last page has
  //           been reached, in which case is labeled Finish. When busy equals Cancel and is
  //           not enabled.
  // Status:   The settings for the status icon and string are taken from the state variables
  //           of the current page.
  // Busy:     The state variable for the whole app is set equal to the current page's state.
  public void updateStatus() {
    // Collect states
    final boolean appBusy = currentPage.busy().get();
    final boolean appReady = !appBusy;
    // Index 0 is the root page, so Back stays off there.
    final boolean previousPageExists = 0 < currentPageIndex;
    final boolean pageEndable = currentPage.nextEnable().get();

    // Button Enabling
    backButton.setEnabled(appReady & previousPageExists);
    nextButton.setEnabled(appReady & pageEndable);
    cancelButton.setEnabled(appReady);
    // The label and icon are the only difference. Pushing Finish still only calls closeWizard.
    cancelButton.setText(currentPage.isLastPage() ? "Finish" : "Cancel");
    cancelButton.setIcon((currentPage.isLastPage() ? nnIcons.FINISH_16 : nnIcons.CANCEL_16).toIcon());

    // Status
    statusIcon.set(currentPage.statusIcon().get());
    // A null status string from the page shows as the text "null".
    statusString.set(currentPage.statusString().get() + "  ");
    // While busy, the whole frame is disabled, not just the buttons.
    setEnabled(appReady);

    // Set application busy state
    busyVariable.set(appBusy);
  }
  
  // ACCESSORS ////////////////////////////////////////////////////////////////////////////////
  
  // Allows access of the private name variable.
  public final String getName() { 
    // Overrides Component.getName and returns the display name given to the constructor.
    return name;
  }
  
  
  
  // NAVIGATION ///////////////////////////////////////////////////////////////////////////////

  // Allows switching between already initialized pages.
  protected final void setCurrentPage(nnWizardPage wizardPage) {
    // The check uses currentPage at call time, but the switch runs later. Several queued switches
    // all run, and the last one wins.
    if (currentPage == wizardPage) return;
    
    // Invoke an event to switch between pages.
    SwingUtilities.invokeLater(new SetCurrentPageThread(wizardPage));
  }

  // This inner class is run on the event thread to toggle current page.
  private class SetCurrentPageThread implements Runnable {
    private nnWizardPage destinationPage;
    
    public SetCurrentPageThread(nnWizardPage destinationPage) {
      this.destinationPage = destinationPage;
    }

    /**
     * Runs on the event thread. The page's own updateStatus runs before pack, activate runs after
     * it, and the wizard's updateStatus runs last, so the buttons reflect the state after
     * activation. Later pages are kept for reuse.
     */
    public void run() {
      // Remove whatever is currently in window.
      pageHolder.removeAll();    

      // Pack the wizard page.
      currentPage = destinationPage;
      // Gives -1 if the page is not in pageList. Then Back is off, getSetting finds nothing, and
      // Next would reuse or recreate index 0. The destination must already be in the list.
      currentPageIndex = pageList.indexOf(currentPage);
      pageHolder.add(currentPage.panel());
      iconVariable.set(currentPage.icon());
      titleString.set(currentPage.title() + "  ");
      subtitleString.set(currentPage.subtitle() + "  ");

      // Update current page status.
      currentPage.updateStatus();

      // Show results.
      repaint();
      invalidate();
      pack();

      // Activates the selected page.
      currentPage.activate();

      //  Update status.
      updateStatus();
    }
  }
  
  // This version of current page is used during go forward wizard page operations, because
  // later pages need to be created and destroyed.
  protected final void setCurrentPageAndInvalidate(nnWizardPage wizardPage) {
    // There is no same-page check here, so re-showing the current page still discards all pages
    // after it.
    SwingUtilities.invokeLater(new SetCurrentPageAndInvalidateThread(wizardPage));
  }
  
  // Prevents the windows from being centered several times.
  private boolean hasCentered = false;

  // This inner class is run on the event thread to toggle current page and invalidate following.
  private class SetCurrentPageAndInvalidateThread implements Runnable {
    private nnWizardPage destinationPage;
    
    public SetCurrentPageAndInvalidateThread(nnWizardPage destinationPage) {
      this.destinationPage = destinationPage;
    }

    /**
     * Same steps as a plain switch. In addition, pages after the destination are invalidated
     * before the wizard status update, focus moves, and the window is shown.
     */
    public void run() {
      // Remove whatever is currently in window.
      pageHolder.removeAll();    

      // Pack the wizard page.
      currentPage = destinationPage;
      currentPageIndex = pageList.indexOf(currentPage);
      pageHolder.add(currentPage.panel());
      iconVariable.set(currentPage.icon());
      titleString.set(currentPage.title() + "  ");
      subtitleString.set(currentPage.subtitle() + "  ");

      // Update current page status.
      currentPage.updateStatus();

      // Show results.
      repaint();
      invalidate();
      pack();

      // Activates the selected page.
      currentPage.activate();

      // Invalidate following pages.
      invalidateFollowingPanels();

      // Update status.
      updateStatus();

 			// Set focus to next button or back button (last page can't be next).
			if (currentPage.nextEnable().get()) {
				// Focus goes to Next when it is enabled, otherwise to Back.
				nextButton.requestFocus();
			}
			else {
				backButton.requestFocus();
			}
      
      // Show the window.
      if (!hasCentered) {
        // Centers only on the first show. Later shows keep the position the user chose.
        nnWindows.centerInScreen(nnWizard.this);
        hasCentered = true;
      }
      setVisible(true);
    }
  }
  
  // Called when next button is pushed in a validated wizard state.
  private final void attemptNext() {
    nnWizardPage currentPage = this.currentPage;
    currentPage.next();
  }
  
  // Holds next page to be switched to by this page
  protected final void goForwardPage() {
    // Get next page.
    int nextPageIndex = currentPageIndex + 1;
    // Example: with pages [A,B,C] and current index 0, B is reused. At index 2, size-1 = 2 < 3, so
    // a new page D is created.
    nnWizardPage destinationPage = null;
    
    // If past last page, we need to create a new wizard page
    if (pageList.size() - 1 < nextPageIndex) {
      // Create the correct next page.
      destinationPage = currentPage.createNextPage();
      // Runs once per created page, before it joins the list or is shown. The root page added in
      // setup never passes through here.
      destinationPage.initialize();
      pageList.add(destinationPage);
    }
    else {
      // A reused page keeps whatever state it had when the user went back.
      destinationPage = pageList.elementAt(nextPageIndex);
    }
    
    // Go to the proper next page.
    setCurrentPage(destinationPage);
  }
  
  // Holds go back one panel operation
  public final void goBackPage() {
    // Go back one page in history.
    int targetPageNumber = currentPageIndex - 1;
    // Requires currentPageIndex ≥ 1, which the Back enabling guarantees.
    setCurrentPage(pageList.elementAt(targetPageNumber));
  }
  
  // DESTRUCTION ////////////////////////////////////////////////////////////////////////////

  // Goes from the end of the panel list and invalidates panels until this one
  protected final void invalidateFollowingPanels() {
    // From end of the list, until the current
    for (int presetPanelIndex = pageList.size() - 1; currentPageIndex < presetPanelIndex; presetPanelIndex--) {
      // Remove all the elements in between.
      nnWizardPage childPage = pageList.get(presetPanelIndex);
      // Pages are removed from the end, so each parent is still listed when told about its child.
      // Example: with size 4 and current index 1, index 3 goes (parent 2), then index 2 (parent
      // 1). With index -1 the loop would reach get(-1) and throw.
      nnWizardPage parentPage = pageList.get(presetPanelIndex - 1);
      pageList.removeElementAt(presetPanelIndex);
      parentPage.invalidateNextPage(childPage);
    }
  }



  // VARIABLE INFORMATION /////////////////////////////////////////////////////////////////////

  // Attempts to retrieve the object for the given key, beginning with the active window and
  // working back.
  protected final Object getSetting(Object key) {
    // Searches from the current page back to the root, and the first non-null wins, so later pages
    // override earlier ones. Cached pages after the current one are ignored, and a stored null
    // reads as absent.
    for (int pageIndex = currentPageIndex ; 0 <= pageIndex ; pageIndex--) {
      nnWizardPage page = pageList.get(pageIndex);
      Object value = page.getPageSetting(key);
      if (value != null) return value;
    }
    return null;
  }
  
  // Attempts to retrieve the object for the given keys, beginning with the active window and
  // working back.
  protected final Object getSetting(Object key1, int key2) {
    // Same search, with key1 and key2 passed unchanged to every page.
    for (int pageIndex = currentPageIndex ; 0 <= pageIndex ; pageIndex--) {
      nnWizardPage page = pageList.get(pageIndex);
      Object value = page.getPageSetting(key1,key2);
      if (value != null) return value;
    }
    return null;
  }



  // WINDOW CLOSE /////////////////////////////////////////////////////////////////////////////

	// Hides the wizard window.
  public final void closeWizard() {
    // Hide only. A later launch restarts at the root page.
    setVisible(false);
  }
  
}
