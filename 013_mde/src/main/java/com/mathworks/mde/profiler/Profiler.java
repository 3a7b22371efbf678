/*
 * Runs MATLAB's profiler from a desktop client made of an HTML report view, a browser toolbar, a
 * profiler toolbar (on/off button, run-code combo box, state icon, elapsed-seconds label) and a
 * status bar. One instance is kept in sProfiler, and the static entry points reach it, some
 * creating it on demand through getInstance. Button and combo actions are deferred to
 * ExecuteCodeThread, which evaluates profile commands through fMatlab and disables the on/off
 * button until ProfilerCompletionObserver enables it again. start and stop switch the button text,
 * action command, icon and timer, and move that work onto the event dispatch thread when called
 * from another thread.
 */
package com.mathworks.mde.profiler;

import com.mathworks.jmi.Matlab;
import com.mathworks.jmi.MatlabEvent;
import com.mathworks.jmi.MatlabListener;
import com.mathworks.mde.desk.MLDesktop;
import com.mathworks.mlservices.MLExecuteServices;
import com.mathworks.mlwidgets.html.HTMLBrowserToolbar;
import com.mathworks.mlwidgets.html.HTMLRenderer;
import com.mathworks.mlwidgets.html.HTMLUtils;
import com.mathworks.mlwidgets.html.PageChangedListener;
import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJComboBox;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJMenu;
import com.mathworks.mwswing.MJMenuBar;
import com.mathworks.mwswing.MJMenuItem;
import com.mathworks.mwswing.MJOptionPane;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJStartup;
import com.mathworks.mwswing.MJStatusBar;
import com.mathworks.mwswing.MJToolBar;
import com.mathworks.mwswing.desk.DTClientAdapter;
import com.mathworks.mwswing.desk.DTClientBase;
import com.mathworks.mwswing.desk.DTClientEvent;
import com.mathworks.mwswing.desk.DTClientProperty;
import com.mathworks.mwswing.desk.DTClientPropertyProvider;
import com.mathworks.mwswing.desk.DTLocation;
import com.mathworks.mwswing.desk.DTMenuMergeTag;
import com.mathworks.mwswing.desk.Desktop;
import com.mathworks.services.Prefs;
import com.mathworks.util.FileUtils;
import com.mathworks.util.Timer;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.text.MessageFormat;
import java.util.ResourceBundle;

import javax.accessibility.Accessible;
import javax.accessibility.AccessibleContext;
import javax.swing.DefaultComboBoxModel;
import javax.swing.ImageIcon;
import javax.swing.SwingUtilities;
import javax.swing.border.EtchedBorder;
import javax.swing.event.ListDataEvent;

public class Profiler extends DTClientBase
{
    private static final String RESDIR =
        "com.mathworks.mde.profiler.resources.";

    /**
     * All labels and messages come from this bundle; the "toolbar.on" and "toolbar.off" strings
     * also act as state, because the close handler compares the button text with "toolbar.off" to
     * tell whether profiling is on.
     */
    static final ResourceBundle sRes = java.util.ResourceBundle.getBundle(
        RESDIR + "RES_Profiler");

    /**
     * Localized report page under the MATLAB root, loaded by the constructor when showDefaultPage
     * is true and by invoke.
     */
    private static final String sDefaultPage =
        FileUtils.getLocalizedFilename(
            Matlab.matlabRoot() + "/toolbox/matlab/codetools/private/profiler.html"
        );

	/**
	 * Shared instance; the static start, stop and clear do nothing while it is null, while
	 * getInstance creates it on demand.
	 */
	static Profiler sProfiler = null;

	private MJLabel fTimerDisplay;
	private MJPanel fNorthPanel;
	private MJStatusBar fStatusBar;
	private CustomComboBox fRunCodeField;
	private HTMLBrowserToolbar fToolbar;
	private HTMLRenderer fHtmlPanel;
	private ProfilerTimer fProfilerTimer;

	private Matlab fMatlab = new Matlab();
	private MyActionListener fListener;

	/**
	 * The combo's action listener is attached only after the first key press in its editor;
	 * addCodeToCombobox reattaches it only when this flag is already true.
	 */
	private boolean fComboboxListenerAdded = false;

	private DefaultComboBoxModel fComboModel;
	private StopStartButton fStopStartIcon;
	private ProfilerCompletionObserver fProfilerObserver =
		new ProfilerCompletionObserver();

	//Since we use invokeLater when updating our timer, we have to keep a copy
	//of recent seconds.
	private UpdateTimeDisplay fUpdateTimeDisplayRunnable;

	//Used to determine if we are running user's code
	boolean fIsRunningCode = false;
	/**
	 * Its action command, "on" or "off", tells ExecuteCodeThread which way a click goes, and its
	 * text is read by the close handler.
	 */
	MJButton fProfileOnOffButton;


    public Profiler(boolean showDefaultPage)
	{
		// Assigned before anything else so that setCurrentLocation, called later in this
		// constructor, gets this object from getInstance(false) instead of building a second
		// Profiler.
		sProfiler = this;

        setName("Profiler");

        setLayout(new BorderLayout(0, 0));

        this.fHtmlPanel = new HTMLRenderer();
		fHtmlPanel.addMouseOverLinkListener(new MyMouseListener());
		fHtmlPanel.addPageChangedListener(new MyPageChangedListener());
        // The home link is a matlab: command that redisplays the profiler report.
        fHtmlPanel.setHomeUrl("matlab:profview(0)");

        fHtmlPanel.setBorder(new EtchedBorder());
        fHtmlPanel.setFont(Prefs.getFontPref("HelpHTML_Browser_ProportionalFont_R13"));

        add(this.fHtmlPanel, java.awt.BorderLayout.CENTER);


		this.fNorthPanel = new MJPanel(new BorderLayout());
		add(this.fNorthPanel, java.awt.BorderLayout.NORTH);


		fToolbar = new HTMLBrowserToolbar(this.fHtmlPanel,
											  true,
											  sRes.getString("toolbar.home"));
		this.fNorthPanel.add(fToolbar, java.awt.BorderLayout.NORTH);


		//Create status bar
		this.fStatusBar = new MJStatusBar();
        this.fStatusBar.setName("Profiler Status Bar");

		this.setStatusBar(this.fStatusBar);

		this.fListener = new MyActionListener();


		//Initialize profiler toolbar, and its widgets
		this.fProfileOnOffButton = new MJButton(sRes.getString("toolbar.on"));
		this.fProfileOnOffButton.setMargin(new Insets(1, 1, 1, 1));
		this.fProfileOnOffButton.setFocusTraversable(false);
		// Starts in the "on" state; startProfilerMethod switches it to "off" and
		// stopProfilerMethod switches it back.
		this.fProfileOnOffButton.setActionCommand("on");
		this.fProfileOnOffButton.addActionListener(this.fListener);
        this.fProfileOnOffButton.setName("Profiler On Off Button");

		Accessible onOffBut = this.fProfileOnOffButton;
		onOffBut.getAccessibleContext().setAccessibleName(sRes.getString("toolbar.on"));

		//Initialize timer display.
		this.fTimerDisplay = new MJLabel();
		// Shows zero seconds using the "toolbar.time_display" pattern before any timer exists.
		updateTimeDisplay(0);

		MJLabel runCodeLabel = new MJLabel(sRes.getString("toolbar.run_code"));

		this.fRunCodeField = new CustomComboBox(this);
		this.fRunCodeField.setEditable(true);

		// Until the user presses a key in the editor, the combo has no action listener, so Enter
		// or a selection does not reach fListener.
		this.fRunCodeField.getEditor().getEditorComponent().addKeyListener(
			new RunCodeKeyListener(this));

		// A separate model lets addCodeToCombobox reorder the run-code history directly.
		this.fComboModel = new DefaultComboBoxModel();

		this.fRunCodeField.setModel(this.fComboModel);
        this.fRunCodeField.setName("Profiler Run Code Combobox");

		Component editor = this.fRunCodeField.getEditor().getEditorComponent();

		// The label beside the combo is not tied to its editor, so the editor is given the same
		// text as its accessible name.
		if (editor instanceof Accessible)
		{
			AccessibleContext accessibleContext =
				((Accessible)editor).getAccessibleContext();

			if (accessibleContext != null)
			{
				accessibleContext.setAccessibleName(
					sRes.getString("toolbar.run_code"));
			}
		}

		fStopStartIcon= new StopStartButton(this);


		//Create toolbar to house the profiler widget.
		MJToolBar sb = new MJToolBar();
		sb.setFloatable(false);

		sb.addGap();
		sb.add(this.fProfileOnOffButton);
		sb.addGap(10);
		sb.add(runCodeLabel);
		sb.addGap();
		sb.add(this.fRunCodeField);
		sb.addGap();
		sb.add(this.fStopStartIcon);
		sb.add(this.fTimerDisplay);

		this.fNorthPanel.add(sb, BorderLayout.SOUTH);

		Desktop desk = MLDesktop.getInstance();

		// When the desktop has no main frame, the client opens as an external window at 10,10
		// sized 800 by 600.
		desk.addClient(this,
					   "Profiler",
					   true,
					   desk.hasMainFrame() ? null :
					   DTLocation.createExternal(10, 10, 800, 600),
					   true,
					   null);

        setMenuBar(createMenuBar());

		if (showDefaultPage)
		{
			setCurrentLocation(sDefaultPage);
		}

		// On close, when the desktop is not itself closing and profiling is on: running code
		// blocks the close; otherwise Yes turns profiling off and closes, No closes with profiling
		// still on, and Cancel or dismissal blocks the close.
		getParentDesktop().addClientListener(this, new DTClientAdapter()
			{
				public void clientClosing(DTClientEvent event)
				{
					if (MLDesktop.getInstance() != null &&
						!MLDesktop.getInstance().isAttemptingClose())
					{
						//If the profiler is turned on, ask the user whether
						//it should be turned off
						if (fProfileOnOffButton.getText().equals(sRes.getString("toolbar.off")))
						{
							//If we running code, we cannot stop the profiler
							if (fIsRunningCode)
							{
								MJOptionPane.showMessageDialog(sProfiler,
															   sRes.getString("message.cant_stop_profiler"),
															   sRes.getString("title"),
															   MJOptionPane.INFORMATION_MESSAGE);

								// Setting VETO_CLOSE on the client being closed is how the close
								// is refused.
								DTClientPropertyProvider provider =
									(DTClientPropertyProvider)event.getClient();


								//Prevent closing
								provider.putClientProperty(DTClientProperty.VETO_CLOSE,
														   Boolean.TRUE);
							}
							else
							{
								int val = MJOptionPane.showConfirmDialog(sProfiler, 
																		 sRes.getString("message.stop_profiler"),
																		 sRes.getString("title"),
																		 MJOptionPane.YES_NO_CANCEL_OPTION);

								if (val == MJOptionPane.YES_OPTION)
								{
									executeProfileOff();
								}

								//Cancelled or dismissed
								else if (val != MJOptionPane.NO_OPTION)
								{
									DTClientPropertyProvider provider =
										(DTClientPropertyProvider)event.getClient();

									//Prevent closing
									provider.putClientProperty(DTClientProperty.VETO_CLOSE,
															   Boolean.TRUE);
								}
							}
						}
					}
				}
			});
    }



	/**
	 * Builds a File menu holding only the HTML panel's print action; the merge tags let the
	 * desktop combine these entries with its own File menu.
	 */
	private MJMenuBar createMenuBar()
	{
		MJMenuBar mb = new MJMenuBar();

		MJMenu fileMenu = new MJMenu();
		mb.add(fileMenu);
		DTMenuMergeTag.FILE.setTag(fileMenu);

		MJMenuItem mi = new MJMenuItem(fHtmlPanel.fPrintAction);
		DTMenuMergeTag.PRINT.setTag(mi);
		fileMenu.add(mi);

		return mb;
	}



	//When the user first types in the run code combo box,
	//add the action listener to the combo box.
	private static class RunCodeKeyListener extends KeyAdapter
	{
		private final Profiler profiler;

		private RunCodeKeyListener(Profiler iProfiler)
		{
			super();
			profiler = iProfiler;
		}

		/**
		 * Runs once: it attaches fListener, sets the flag, then removes itself from the editor,
		 * and the guard covers any event already in flight.
		 */
		public void keyPressed(KeyEvent evt)
		{
			if (profiler.fComboboxListenerAdded)
			{
				return;
			}

			profiler.fRunCodeField.addActionListener(profiler.fListener);
			profiler.fComboboxListenerAdded = true;

			profiler.fRunCodeField.getEditor().getEditorComponent().
				removeKeyListener(this);
		}
	}




	/**
	 * Focus requests are forwarded to the HTML report view.
	 */
	public void requestFocus()
	{
		this.fHtmlPanel.requestFocus();
	}




	//Used button that change icons on/off according to when the profiler is running or not.
	private static class StopStartButton extends MJButton
	{
		ImageIcon fOnIcon;
		ImageIcon fOffIcon;

		private final Profiler profiler;

		public StopStartButton(Profiler iProfiler)
		{
			super();

			profiler = iProfiler;

			fOnIcon  = new ImageIcon(
				getClass().getResource("/com/mathworks/mde/profiler/resources/profiler_on.gif"));

			fOffIcon  = new ImageIcon(
				getClass().getResource("/com/mathworks/mde/profiler/resources/profiler_off.gif"));

			// Starts with the off icon, matching the button's initial "on" command.
			setIcon(fOffIcon);
			setFocusTraversable(false);

			setBorderPainted(false);

			setName("Profiler Start Stop Button");
			setMargin(new Insets(0, 0, 0, 0));
		}


		public void turnOn()
		{
			setIcon(fOnIcon);
		}

		public void turnOff()
		{
			setIcon(fOffIcon);
		}
	}



    /**
     * showDefaultPage only matters when this call creates the instance; later calls return the
     * existing one unchanged.
     */
    private static Profiler getInstance(boolean showDefaultPage)
	{
		if (sProfiler == null)
		{
			sProfiler = new Profiler(showDefaultPage);
		}

		return sProfiler;
	}


    public static Profiler getInstance()
	{
		return getInstance(true);
	}



	/**
	 * An empty string clears the status bar instead of setting empty text.
	 */
	private void setStatusText(String txt)
	{
		if (txt.equals(""))
		{
			fStatusBar.clearText();
		}
		else
		{
			fStatusBar.setText(txt);
		}
	}


	/**
	 * Calling getInstance() first guarantees sProfiler is set before the desktop is asked to show
	 * it.
	 */
	private void showProfiler()
	{
		getInstance();
		MLDesktop.getInstance().showClient(sProfiler, null, true);
	}


	//Start profiling data
	public static void start()
	{
		if (sProfiler != null)
		{
			sProfiler.startProfiler();
		}
	}



	//Stop profiling data
	public static void stop()
	{
		if (sProfiler != null)
		{
			sProfiler.stopProfiler();
		}
	}



	//Clears profiling data
	public static void clear()
	{
		// Stops first, then resets the timer so the display reads zero.
		if (sProfiler != null)
		{
			sProfiler.stopProfiler();
			sProfiler.clearProfiler();
		}
	}


	//Invoke profiler
	public static void invoke()
	{
		setCurrentLocation(sDefaultPage);
	}

	public static void setCommandText(String txt)
	{
		// Creates the instance if needed without loading the default page or showing it, and sets
		// only the editor text, not the history.
		getInstance(false).fRunCodeField.getEditor().setItem(txt);
	}

	public static void setCurrentLocation(String inURL)
	{
		Profiler profiler = getInstance(false);

        // The location, a path or URL, is turned into a URL string before loading; the client is
        // then shown.
        profiler.fHtmlPanel.
			setCurrentLocation(HTMLUtils.getUrlStringFromLocation(inURL));

		sProfiler.showProfiler();
	}


	public static void setHtmlText(String inTxt)
	{
		Profiler profiler = getInstance(false);

		profiler.fHtmlPanel.setHtmlText(inTxt);

		sProfiler.showProfiler();
	}


	/**
	 * Uses getInstance(), so if no instance exists one is created with the default page.
	 */
	public static String getHtmlText()
	{
		Profiler profiler = getInstance();

		return profiler.fHtmlPanel.getHtmlText();
	}



	//Start profiling
	private void startProfilerMethod()
	{
		// Keeps the wait cursor only while user code is running; ExecuteCodeThread sets it before
		// the profile command runs, and this clears it otherwise.
		setWaitCursor(fIsRunningCode);

		if (this.fProfilerTimer == null)
		{
			this.fProfilerTimer = new ProfilerTimer();
		}

		// Reset shows 0 and primes the counter, so the first tick after start shows 1.
		this.fProfilerTimer.reset();
		this.fProfilerTimer.start();

		this.fProfileOnOffButton.setText(sRes.getString("toolbar.off"));
		this.fProfileOnOffButton.setActionCommand("off");

		Accessible onOffBut = this.fProfileOnOffButton;
		onOffBut.getAccessibleContext().setAccessibleName(sRes.getString("toolbar.off"));

		fStopStartIcon.turnOn();
	}


	/**
	 * Runs immediately on the event dispatch thread, otherwise posts the same work there;
	 * stopProfiler follows the same pattern.
	 */
	private void startProfiler()
	{
		if (SwingUtilities.isEventDispatchThread())
		{
			startProfilerMethod();
		}
		else
		{
			SwingUtilities.invokeLater(new Runnable()
				{
					public void run()
					{
						startProfilerMethod();
					}
				});
		}
	}


	//Stop profiling
	private void stopProfilerMethod()
	{
		setWaitCursor(false);

		if (this.fProfilerTimer != null)
		{
			this.fProfilerTimer.stop();
		}

		fStopStartIcon.turnOff();

		this.fProfileOnOffButton.setText(sRes.getString("toolbar.on"));
		this.fProfileOnOffButton.setActionCommand("on");

		Accessible onOffBut = this.fProfileOnOffButton;
		onOffBut.getAccessibleContext().setAccessibleName(sRes.getString("toolbar.on"));
	}


	private void stopProfiler()
	{
		if (SwingUtilities.isEventDispatchThread())
		{
			stopProfilerMethod();
		}
		else
		{
			SwingUtilities.invokeLater(new Runnable()
				{
					public void run()
					{
						stopProfilerMethod();
					}
				});
		}
	}


	//Clears the profiler's data
	private void clearProfiler()
	{
		// No timer exists before the first start, so there is nothing to reset.
		if (this.fProfilerTimer != null)
		{
			this.fProfilerTimer.reset();
		}
	}



	private class MyActionListener implements ActionListener
	{
		public void actionPerformed(ActionEvent event)
		{
			// Deferred so that, by the time it runs, the combo popup state reflects the finished
			// event.
			SwingUtilities.invokeLater(new ExecuteCodeThread(event));
		}
	}



	private class ExecuteCodeThread implements Runnable
	{
		private ActionEvent fEvent;

		private final int ON  = 1;
		private final int OFF = 2;

		public ExecuteCodeThread(ActionEvent evt)
		{
			super();

			this.fEvent = evt;
		}


		public void run()
		{
			//Is the profiler is supposed to be on or off
			int OnOrOff = OFF;

			// A button with command "on" chooses ON and "off" chooses OFF; for the combo, Enter
			// with the popup open is ignored, since it only picks an entry, otherwise it chooses
			// ON.
			if (this.fEvent.getSource() instanceof MJButton)
			{
				MJButton but = (MJButton)this.fEvent.getSource();

				setWaitCursor(true);

				if (but.getActionCommand().equals("on"))
				{
					OnOrOff = ON;
				}
			}
			else
			{
				//do nothing if pop is up (User hit return)
				if (fRunCodeField.isPopupVisible())
				{
					return;
				}
				else
				{
					OnOrOff = ON;
				}
			}

			// Stays disabled until ProfilerCompletionObserver receives the evaluation result.
			fProfileOnOffButton.setEnabled(false);

			if (OnOrOff == ON)
			{
				String code = (String)fRunCodeField.getEditor().getItem();

				// With no code typed, only "profile on" is evaluated, and the observer enables the
				// button again.
				if (code.equals(""))
				{
					fMatlab.eval("profile on", fProfilerObserver);
				}
				else
				{
					//Run the user's code with profiling on, then open the viewer
					fIsRunningCode = true;
					fRunCodeField.setEnabled(false);

					// Profiling is switched on before the user's command runs; the later "profile
					// viewer" evaluation carries the observer, which clears fIsRunningCode and
					// enables the controls again.
					fMatlab.evalConsoleOutput("profile on");
					fProfileOnOffButton.setText(sRes.getString("toolbar.off"));

					Accessible onOffBut = fProfileOnOffButton;
					onOffBut.getAccessibleContext().setAccessibleName(sRes.getString("toolbar.off"));

					MLExecuteServices.executeCommand(code);

					fMatlab.eval("profile viewer", fProfilerObserver);

					// Adds the code that was just run to the top of the combo history.
					addCodeToCombobox(code);
				}
			}
			else
			{
				// Turning off here only opens the profile viewer.
				fMatlab.eval("profile viewer", fProfilerObserver);
			}
		}
	}



	//Used to add code listed in the "Run code" combo box;
	private void addCodeToCombobox(String code)
	{
		// The listener is detached while the model and selection change so that these changes do
		// not start a run. For example, history [a, b] with code b becomes [b, a], and b is shown
		// in the editor.
		if (fListener != null)
		{
			fRunCodeField.removeActionListener(fListener);
		}

		fComboModel.removeElement(code);
		fComboModel.insertElementAt(code, 0);

		fRunCodeField.getEditor().setItem(code);
		fRunCodeField.setSelectedItem(code);

		// Reattached only if the first key press had already attached it; otherwise
		// RunCodeKeyListener will do so later.
		if (fListener != null && fComboboxListenerAdded)
		{
			fRunCodeField.addActionListener(fListener);
		}
	}



	private class ProfilerCompletionObserver implements MatlabListener
	{
		/**
		 * A nonzero execution status means the evaluation failed, so profiling is turned off
		 * before the controls are enabled again.
		 */
		public void matlabEvent(final MatlabEvent event)
		{
			//The evaluation has finished; turn profiling off on failure
			//and re-enable the controls
			fIsRunningCode = false;

			if (Matlab.getExecutionStatus(event.getStatus()) != 0)
			{
				executeProfileOff();
			}

			fProfileOnOffButton.setEnabled(true);
			fRunCodeField.setEnabled(true);
		}
	}



	/**
	 * Formats the count into "toolbar.time_display", for example 5 fills {0} with "5". On the
	 * event dispatch thread the label is set directly; otherwise a runnable holding the formatted
	 * string is posted.
	 */
	private void updateTimeDisplay(int secondsArg)
	{
		Object[] args =
		{
			new Integer(secondsArg).toString()
		};


		String timerStr = MessageFormat.format(
			sRes.getString("toolbar.time_display"), args);

		if (SwingUtilities.isEventDispatchThread())
		{
			fTimerDisplay.setText(timerStr);
		}
		else
		{
			if (fUpdateTimeDisplayRunnable == null)
			{
				fUpdateTimeDisplayRunnable = new UpdateTimeDisplay(timerStr);
			}
			else
			{
				fUpdateTimeDisplayRunnable.setText(timerStr);
			}

			// Each posted runnable carries its own string, so a later tick cannot change the text
			// of an earlier update still waiting to run.
			SwingUtilities.invokeLater(new UpdateTimeDisplay(timerStr));
		}
	}




	private class UpdateTimeDisplay implements Runnable
	{
		String fStr;

		public UpdateTimeDisplay(String str)
		{
			super();

			fStr = str;
		}


		public void setText(String str)
		{
			fStr = str;
		}


		public void run()
		{
			fTimerDisplay.setText(fStr);
		}
	}




	private class MyMouseListener implements ActionListener
	{
		/**
		 * The action command of a mouse-over link event is shown in the status bar, and a page
		 * change clears it.
		 */
		public void actionPerformed(ActionEvent evt)
		{
			//set link status text
			Profiler.this.setStatusText(evt.getActionCommand());
		}
	}




	private class MyPageChangedListener implements PageChangedListener
	{
		public void pageChanged(String oldPage, String newPage)
		{
			//clear link status text
			Profiler.this.setStatusText("");
		}
	}


	//Counts elapsed seconds and updates the timer display once per second.
	private class ProfilerTimer
	{
		/**
		 * The next number to display; it is incremented each time it is shown.
		 */
		private int fTimeInSeconds = 1;
		private Timer fTimer;

		public ProfilerTimer()
		{
			super();

			fTimer = new Timer(1000,
							   new UpdateListener(),
							   1,
							   "Profiler timer");
		}


		public void start()
		{
			fTimer.start();
		}



		public void stop()
		{
			fTimer.stop();
		}



		/**
		 * Shows 0 and leaves the counter at 1, so ticks then display 1, 2, 3 and so on.
		 */
		public void reset()
		{
			fTimer.reset();
			fTimeInSeconds = 0;

			updateTimeDisplay(fTimeInSeconds++);
		}


		private class UpdateListener implements ActionListener
		{
			public UpdateListener()
			{

			}

			public void actionPerformed(ActionEvent evt)
			{
				updateTimeDisplay(fTimeInSeconds++);
			}
		}
	}



	//Overidden for default changed event
	private static class CustomComboBox extends MJComboBox
	{
		//Enforce parent relationship.
		private final Profiler profiler;

		/**
		 * The profiler reference is only stored; the empty contentsChanged override stops
		 * JComboBox's default handler from reacting to model changes, which keeps model updates
		 * from firing action events.
		 */
		private CustomComboBox(Profiler iProfiler)
		{
			super();

			profiler = iProfiler;
		}


		//Added to override default changed behavior
		public void contentsChanged(ListDataEvent event)
		{
		}
	}






	/**
	 * When MATLAB is not running, MJStartup is created first; the instance is then created with
	 * the default page.
	 */
	public static void main(String[] args)
	{
		if (!Matlab.isMatlabAvailable())
		{
			new MJStartup();
		}

		Profiler.getInstance();
	}


	/**
	 * Sets the cursor on both this client and the HTML panel; on is final so the posted runnable
	 * can use it when called off the event dispatch thread.
	 */
	private void setWaitCursor(final boolean on)
	{
		if (SwingUtilities.isEventDispatchThread())
		{
			if (on)
			{
				setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
				fHtmlPanel.setWaitCursor(true);
			}
			else
			{
				setCursor(Cursor.getDefaultCursor());
				fHtmlPanel.setWaitCursor(false);
			}
		}
		else
		{
			SwingUtilities.invokeLater(new Runnable()
				{
					public void run()
					{
						if (on)
						{
							setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
							fHtmlPanel.setWaitCursor(true);
						}
						else
						{
							setCursor(Cursor.getDefaultCursor());
							fHtmlPanel.setWaitCursor(false);
						}
					}
				});
		}
	}



	/**
	 * Only issues "profile off" to MATLAB; it is called after a Yes in the close dialog and when
	 * an evaluation fails.
	 */
	final void executeProfileOff()
	{
		//Turn profiling off in MATLAB
		fMatlab.evalConsoleOutput("profile off");
	}

}
