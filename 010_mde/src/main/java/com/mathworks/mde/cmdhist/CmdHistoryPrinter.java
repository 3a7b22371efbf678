package com.mathworks.mde.cmdhist;

import com.mathworks.mlwidgets.util.MLJ2PrinterFactory;
import com.mathworks.widgets.text.print.PrintSettings;
import com.wildcrest.j2printerworks.J2ListPrinter;
import com.wildcrest.j2printerworks.J2Printer;
import com.wildcrest.j2printerworks.J2Printer14;
import com.wildcrest.j2printerworks.J2TreePrinter;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.KeyEventDispatcher;
import java.awt.KeyboardFocusManager;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JTree;
import javax.swing.SwingConstants;
import javax.swing.border.Border;

/**
 * Wraps one shared J2Printer so that margins and page setup chosen once carry over to later
 * prints. sPrinter and sThis are set together, on first initialization only.
 */
class CmdHistoryPrinter 
{
	/** single class wide instance of printer to allow sharing of configurations**/ 
	static J2Printer sPrinter;

	/**
	 * Null until initializePrinter has run once; every entry point calls it first.
	 */
	private static CmdHistoryPrinter sThis;
	
	private CmdHistoryPrinter()
	{
	}
	
	/**
	 * Get an instance encapsulated printer
	 * @return CmdHistoryPrinter
	 */
	/**
	 * Prints the commands, one a line, as the history shown in the component.
	 */
	static void printCommands(Component history, String[] commands)
	{
	    getInstance().print(new JList(commands));
	}

	static CmdHistoryPrinter getInstance()
	{
	    // Initialization must come before the return, or the first call would return null.
	    initializePrinter();
	    return sThis;
	}

	/**
	 * Builds and configures the shared printer lazily. Once sPrinter is set, later calls do
	 * nothing, so user changes made through page setup persist.
	 */
	private static void initializePrinter() 
	{
		if (sPrinter == null)
		{
			J2Printer lPrinter = (J2Printer) MLJ2PrinterFactory.getPrinter();

			//half-inch margins on every side
			lPrinter.setTopMargin(0.5);
			lPrinter.setBottomMargin(0.5);
			lPrinter.setLeftMargin(0.5);
			lPrinter.setRightMargin(0.5);
			
            // The job runs off the calling thread, so print() may return before printing ends. The
            // cursor and key dispatcher are restored by PrinterPCL, not after print().
            lPrinter.setSeparatePrintThread(true);
	
			lPrinter.setCenterHeader("");
		    lPrinter.clearFooters();
		   		   		    	    
		    lPrinter.setPrintJobName(CmdHistoryWindow.sRes.getString("printing.header.title"));
			// Assigned only after configuration, so the null check above never sees a
			// half-configured printer.
			sPrinter = lPrinter;
			sThis = new CmdHistoryPrinter();
		}
		
	}

	/**
	 * Rebuilt on every print so the time in the right header is the time of this print. The header
	 * font follows the printed component's font.
	 */
	private void setupHeader(Font font) 
	{
	    // Use labels to create the headers; wrapping the text in HTML lets it span
	    // several lines.
	    Border border = BorderFactory.createEmptyBorder(2, 2, 2, 2);
	    // Time format used by the right header:
	    SimpleDateFormat timeformat = new SimpleDateFormat("h:mm:ss a");
	    // Header on the left, job title on top followed by the date:
	    JLabel leftHeader = new JLabel("<html>" 
            + CmdHistoryWindow.sRes.getString("printing.header.title")
	    	+ "<br>|||MMM d, yyyy|||"
	    	+ "</html>");
	    leftHeader.setBorder(border);
	    // Header on the right, just time because the date is already on the left:
	    JLabel rightHeader = new JLabel("<html>" 
            + CmdHistoryWindow.sRes.getString("printing.header.page")
            + "<br>" 
	    	+ timeformat.format(new Date()) + "</html>", SwingConstants.RIGHT);
	    rightHeader.setBorder(border);

	    sPrinter.setLeftHeader(leftHeader);
	    sPrinter.setRightHeader(rightHeader);
	    sPrinter.setHeaderFont(font);
	}
	
	/**
	 * The wait cursor and, for J2Printer14, the key dispatcher stay in place until PrinterPCL
	 * receives the print dialog response.
	 */
	protected void print(JTree tree)
	{
        initializePrinter();
        setupHeader(tree.getFont());

        KeyEventDispatcher keyDispatcher =
            PrintSettings.getInstance().getKeyEventDispatcher();
        
        new J2TreePrinter(tree);
        
        J2TreePrinter tpp = new J2TreePrinter(tree);
        tpp.setHorizontalAlignment(-1);
        
        sPrinter.setPageable(tpp);

        Cursor currentCursor = tree.getCursor();
        tree.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        // Registered before print() so the dialog response cannot arrive before the listener
        // exists.
        sPrinter.addPropertyChangeListener(new PrinterPCL(keyDispatcher, tree, currentCursor));
        
        if (sPrinter instanceof J2Printer14){
    	    KeyboardFocusManager.getCurrentKeyboardFocusManager().addKeyEventDispatcher(keyDispatcher);
        }
        sPrinter.print();
		
	}
	
    /**
     * Same sequence as the tree overload, applied to a list.
     */
    protected void print(JList list)
    {
        initializePrinter();
        setupHeader(list.getFont());
        
        KeyEventDispatcher keyDispatcher =
            PrintSettings.getInstance().getKeyEventDispatcher();
        
        new J2ListPrinter(list);
        
        J2ListPrinter lpp = new J2ListPrinter(list);
        lpp.setHorizontalAlignment(-1);
        
        sPrinter.setPageable(lpp);

        Cursor currentCursor = list.getCursor();
        list.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        sPrinter.addPropertyChangeListener(new PrinterPCL(keyDispatcher, list, currentCursor));
        
        if (sPrinter instanceof J2Printer14){
    	    KeyboardFocusManager.getCurrentKeyboardFocusManager().addKeyEventDispatcher(keyDispatcher);
        }
        sPrinter.print();
    }
    
	void pageSetup()
    {
	    initializePrinter();
	    // Starting a new thread means the caller does not wait for the dialog to be closed.
	    Thread thread = new Thread()
	    {
	        public void run()
	        {
	    	    sPrinter.showPageSetupDialog();
	        }
	    };
		// The page setup dialog is shown from its own thread.
	    thread.start();
    }

	/** Once the print dialog has been answered, stops listening, restores the
     * component's cursor and, for J2Printer14 implementations, removes the
     * key event dispatcher added for printing. */
    static class PrinterPCL implements java.beans.PropertyChangeListener
    {
        KeyEventDispatcher fDispatcher;
        Component fComponent;
        Cursor fCursor;
        
        PrinterPCL(KeyEventDispatcher d, Component c, Cursor currentCursor)
        {
            fDispatcher = d;
            fComponent = c;
            fCursor = currentCursor;
        }
        
        public void propertyChange(PropertyChangeEvent event) {
            String propName = event.getPropertyName();

            // Other properties are ignored. The listener removes itself on the first response, so
            // each print call's listener acts once.
            if (propName.equals("printDialogResponse")) {
                sPrinter.removePropertyChangeListener(this);
                fComponent.setCursor(fCursor);
                // Matches the J2Printer14 check in print(), so only a dispatcher that was added is
                // removed.
                if (sPrinter instanceof J2Printer14){ 
                    KeyboardFocusManager.getCurrentKeyboardFocusManager().removeKeyEventDispatcher(fDispatcher);
                }
            }
        }
    }
    
}
