/*
 * Shows build output as HTML in a panel that docks into the desktop, with a one-line status label
 * below it. One shared instance is created lazily through getInstance. display replaces the
 * content, while append adds a paragraph to the HTML held in sDisplayString. After either call the
 * whole string is re-rendered and the view scrolls to the bottom on a later event-thread turn.
 * showWindow registers the panel as a desktop client under TITLE on first use. Client open and
 * close events switch the project manager's output-window menu on and off. main builds a test
 * frame with buttons that call display and append.
 */
package com.mathworks.toolbox.compiler;

import com.mathworks.mlservices.MatlabDesktopServices;
import com.mathworks.mlwidgets.html.HTMLRenderer;
import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJFrame;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJScrollPane;
import com.mathworks.mwswing.MJTextField;
import com.mathworks.mwswing.MJTextPane;
import com.mathworks.mwswing.desk.DTClientAdapter;
import com.mathworks.mwswing.desk.DTClientBase;
import com.mathworks.mwswing.desk.DTClientEvent;
import com.mathworks.mwswing.desk.DTLocation;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JFrame;
import javax.swing.JMenuBar;
import javax.swing.SwingUtilities;
import javax.swing.text.StyledDocument;

public class OutputWindow extends DTClientBase
{

	/**
	 * The shared instance: set by getInstance or by showWindow when it is null, and set back to
	 * null by closeWindow.
	 */
	private static OutputWindow	sInstance;
	private MJLabel				lblStatus	= new MJLabel("");
	private HTMLRenderer		fHTMLRenderer;

	/**
	 * Indexed by the mode argument, so OUT gives black text and ERR gives red; any other mode
	 * throws ArrayIndexOutOfBoundsException.
	 */
	private static final String[]	sOUT	= { "black", "red" };

	// This is the text that appears in the output display window
	private String					sDisplayString	= "";
	protected static final String	TITLE			= Utils.sRes.getString("OutputWindow.title");

	private MJTextPane				m_txtInfo;


	private MJScrollPane			m_scrlPane;
	private StyledDocument 			doc;
	private boolean					isStandalone = false;

	/**
	 * Mode values for display and append; each is an index into sOUT.
	 */
	protected static final int 		OUT=0;
	protected static final int 		ERR=1;


	/**
	 * Private, so instances come only from getInstance, including the static field out, which
	 * calls it when the class loads.
	 */
	private OutputWindow()
	{
		setLayout(new BorderLayout());
		setName("autopilot.dtclient.prj.output_window");
		fHTMLRenderer = new HTMLRenderer();
		fHTMLRenderer.setHtmlText("");
		add(fHTMLRenderer, BorderLayout.CENTER);
		setTitle(TITLE);
		add(lblStatus, BorderLayout.SOUTH);

		// If standalone, don't want to muck around with the MATLAB desktop
		if (!isStandalone)
		{
			setDontReopen(true);

			// Keeps the project manager's output-window menu in step with this client being opened
			// or closed on the desktop.
			MatlabDesktopServices.getDesktop().addClientListener(this, new DTClientAdapter() {

				@Override
				public void clientOpened(DTClientEvent ev) {
					ProjectMgr.getInstance().setOutputWindowMenu(true);
				}
				@Override
				public void clientClosed(DTClientEvent ev) {
					ProjectMgr.getInstance().setOutputWindowMenu(false);
				}
			});
		}
	}


	protected void setStatus(String str)
	{
		lblStatus.setText(str);
	}

	/**
	 * Builds a new window on the first call and again after closeWindow has cleared sInstance.
	 */
	protected static OutputWindow getInstance()
	{
		if (sInstance == null)
			sInstance = new OutputWindow();

		return sInstance;
	}

	/**
	 * Only adds synchronization on this window around the base implementation.
	 */
	@Override
	protected synchronized void setMenuBar(JMenuBar bar)
	{
		super.setMenuBar(bar);
	}


	/**
	 * Display the argument string as the displayed content of the window.
	 *
	 * @param mode OUT or ERR, selects the text color
	 * @param str the String to be displayed
	 */
	public void display(int mode, String str)
	{
		// The window is shown before any text is set, and earlier output is discarded:
		// display(ERR, "x") leaves sDisplayString as <font color=red>x</font>.
		showWindow();
	 	clear();
	 	// str is inserted unescaped, so any HTML markup in it is interpreted by the renderer.
	 	sDisplayString= "<font color="+sOUT[mode]+">"+str+"</font>";
	 	fHTMLRenderer.setHtmlText(sDisplayString);

	 	// Scrolling is queued to run after the current event, once the new HTML has been set on
	 	// the renderer.
	 	SwingUtilities.invokeLater(new Runnable()
		{
	 		public void run()
	 		{
				fHTMLRenderer.scrollToBottom();
	 		}
	 	});

	}

	/**
	 * Append the argument string to the displayed content of the window.
	 *
	 * @param mode OUT or ERR, selects the text color
	 * @param str the String to be appended
	 */
	public void append(int mode, String str)
	{
		showWindow();

	 	// After display(OUT, "a"), append(ERR, "b") gives <font color=black>a</font>\n<p><font
	 	// color=red>b</font>; the whole string is re-rendered each time, so the work grows with
	 	// the total output.
	 	sDisplayString= sDisplayString+"\n<p><font color="+sOUT[mode]+">"+str+"</font>";
	 	fHTMLRenderer.setHtmlText(sDisplayString);

		SwingUtilities.invokeLater(new Runnable()
		{
	 		public void run()
	 		{
				fHTMLRenderer.scrollToBottom();
	 		}
	 	});

	}

	/**
	 * Hides the client only when it is registered and currently showing; otherwise nothing
	 * happens.
	 */
	public void hideWindow()
	{
		if (!isStandalone && MatlabDesktopServices.getDesktop().hasClient(TITLE) && MatlabDesktopServices.getDesktop().isClientShowing(TITLE))
		{
			MatlabDesktopServices.getDesktop().hideClient(TITLE);
		}
	}

	/**
	 * Removes the desktop client and drops the shared instance; if showWindow is later called on
	 * this same object, it becomes sInstance again.
	 */
	public synchronized void closeWindow()
	{
		if (!isStandalone && MatlabDesktopServices.getDesktop().hasClient(TITLE))
			MatlabDesktopServices.getDesktop().removeClient(TITLE);
		sInstance = null;
	}

	public void showWindow()
	{
		if (sInstance == null)
			sInstance = this;
		if (!isStandalone)
		{
			// The client is added only once under TITLE; later calls just bring it into view.
			if (!MatlabDesktopServices.getDesktop().hasClient(TITLE))
			{
				MatlabDesktopServices.getDesktop().addClient(sInstance, TITLE, true, DTLocation.create("SS"),true);
			}
			MatlabDesktopServices.getDesktop().showClient(TITLE);
		}
	}
	
	/**
	 * Empties the renderer only; sDisplayString keeps its text, so a later append without a
	 * display first brings the earlier output back.
	 */
	public void clear()
	{
		fHTMLRenderer.setHtmlText("");
	}

	/**
	 * Static initializers run in order when the class loads, so the shared window and this test
	 * text field exist before main runs.
	 */
	static OutputWindow out = OutputWindow.getInstance();
	static MJTextField textfield = new MJTextField ("Some random text");

	@SuppressWarnings("unused")
	public static void main(String[] args)
	{
        MJFrame frame = new MJFrame();
	  	MJPanel p = new MJPanel(new FlowLayout());

        MJButton error = new MJButton("Error...");
        MJButton last = new MJButton("Append...");
        MJButton append = new MJButton("Display...");
        // Button to action: Error... appends red text, Append... appends black text, and
        // Display... replaces the content with black text.
        error.addActionListener(new ActionListener()
        {
        	public void actionPerformed(ActionEvent e)
        	{
        		out.append(ERR, textfield.getText());
        	}
        });

        last.addActionListener(new ActionListener()
        {
        	public void actionPerformed(ActionEvent e)
        	{
        		out.append(OUT, textfield.getText());
        	}
        });

        append.addActionListener(new ActionListener()
        {
        	public void actionPerformed(ActionEvent e)
        	{
        		out.display(OUT, textfield.getText());
        	}
        });


        p.add(textfield);

        p.add(error);
        p.add(last);
        p.add(append);

        MJFrame f = new MJFrame();
        f.getContentPane().setLayout(new BorderLayout());
        f.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        f.setTitle("just a frame title");
        f.setIconImage(Toolkit.getDefaultToolkit().getImage(ProjectMgr.class.getResource("/com/mathworks/mwswing/resources/matlabicon.gif")));
        f.setName("main frame");
        f.setSize(800, 300);

        f.add(out, java.awt.BorderLayout.CENTER);
        f.add(p, java.awt.BorderLayout.SOUTH);

        f.setVisible(true);
        // This sequence leaves three paragraphs on screen: black, then red, then black.
        out.showWindow();
        out.display(OUT, "just output");
        out.append(ERR, "an error");
        out.append(OUT, "just another output");
	}

}
