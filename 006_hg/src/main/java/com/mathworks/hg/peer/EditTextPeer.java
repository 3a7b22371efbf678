/*
 * Backs a text-edit uicontrol with a Swing text component that is either a single-line hgTextField
 * or a multiline hgTextEditMultiline inside a scroll pane, and swaps between the two when the
 * value setters signal a change of mode. The base class drives it through its doPre/do hooks:
 * strings are joined with newlines on the way in and split back into lines on the way out.
 * Document edits mark the peer dirty, and a focus loss or Enter turns that dirty state into one
 * UicontrolAction event via commitChange. Border and selection colours captured from the first
 * single-line field are held in statics and reused by later multiline editors.
 */
package com.mathworks.hg.peer;

import com.mathworks.hg.peer.event.UicontrolEvent;
import com.mathworks.hg.peer.event.UicontrolUserEvent;
import com.mathworks.hg.peer.utils.MJMultilineText;
import com.mathworks.hg.peer.utils.UIScrollPane;
import com.mathworks.mwswing.MJScrollPane;
import com.mathworks.mwswing.MJTextField;
import com.mathworks.util.PlatformInfo;

import java.awt.AWTEvent;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.border.Border;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.Document;
import javax.swing.text.JTextComponent;

public class EditTextPeer 
    extends AbstractUicontrolPeer 
    implements DocumentListener 
{

    /**
     * Current editor, either an hgTextField or an hgTextEditMultiline, reassigned by switchPeer.
     * It has no initializer, so the value createComponent stores during the base constructor is
     * not overwritten when this class's field initializers run afterwards.
     */
    JTextComponent fEditText;
    /**
     * Set by every document insert, remove or attribute change and by Enter; cleared on focus gain
     * and by commitChange, which fires an event only while it is true.
     */
    boolean fDirty;
    /**
     * fisMultiline picks the live component kind and guards every cast to hgTextEditMultiline;
     * fisMultilineLoc is set earlier, in doPreSetValue, and only affects toString.
     */
    boolean fisMultiline = false, fisMultilineLoc = false;
    EditTextUicontrolActionListener fListener = null;
    /**
     * Passed to each new multiline editor, which then gives its viewport an empty border.
     */
    private boolean fDisableAllBevels = false;


    /**
     * Look-and-feel defaults copied once from the first hgTextField; multiline editors apply them
     * only after sEditTextInitProps is true.
     */
    private static Border sEditTextBorder = null;
    private static Color sEditTextSelectionColor;
    private static Color sEditTextSelectedTextColor; 
    private static boolean sEditTextInitProps = false;


    public EditTextPeer() {
        this(false); // Default bevels enabled
    }

    public EditTextPeer(boolean disableAllBevels) {
        super();
        fDisableAllBevels = disableAllBevels;
        fType = 4;
    }

    protected boolean doIsObjectMethodCoalescable()
    {
        return false;
    } // doIsObjectMethodCoalescable
    protected boolean doPreSetString( final String[] sa )
    {
        super.doPreSetString( sa );
	return true;
    } // doPreSetString
    protected void doSetString( final String[] sa )
    {
        // Joins the lines with \n, e.g. {"ab","cd"} becomes "ab\ncd"; a null or empty array clears
        // the field, and a null first element counts as empty.
        String str = "";
        if ( null != sa && sa.length > 0 ) {
	    if( sa[0] != null ) str = sa[0];
	    for (int index = 1; index < sa.length; index++ ) {
                str += "\n" + sa[index];
	    } 
        }
	fEditText.setText( str );
    } // doSetString
    protected void createComponent() { // called from base class ctor
        fComponent = fEditText = new hgTextField(this);        
    } // createComponent 
    protected String[] doGetString()
    {
        // Splits the text back into lines at \r\n or \n; e.g. "ab\r\ncd" gives {"ab","cd"} and
        // "ab\n" gives {"ab"}. Empty text returns null rather than an empty array.
        String[] rval = null;
        String tmp = fEditText.getText();
        if( tmp != null ) {
            Vector accum = new Vector();
            int cnt = 0, end = -1;
            while(cnt < tmp.length()) {
                int rpos = tmp.indexOf('\r', cnt);
                // A line feed is searched for only when no \r remains anywhere after cnt.
                int cpos = rpos;
                if(rpos == -1)
		    cpos = tmp.indexOf('\n', cnt);
                // No separator ahead (-1), or one exactly at cnt: the rest of the text becomes the
                // final element and the loop ends.
                if(cpos <= cnt) {
		    accum.addElement(tmp.substring(cnt, tmp.length()));
		    cnt = tmp.length();
                }
                else {
		    end = cpos;
		    accum.addElement(tmp.substring(cnt, end));
		    // If Unix Line Feed, move ahead 1 position,
		    //  if Carriage Return, move ahead 2 positions.
		    if(rpos == -1) {
			cnt = end + 1;
		    }
		    else {
			cnt = end + 2;
		    }
                }
            }
            if(accum.size() > 0) {
		rval = new String[accum.size()];
		for(int index = 0; index < accum.size(); index++) {
		    rval[index] = (String) accum.elementAt(index);
		}
            }
	}
        return rval;
    } // doGetString
    protected boolean doPreSetTextAlign( final int nPreviousAlign )
    {
	addLogMessage( 9 ); 
	return true;
    } // doPreSetTextAlign
    protected void doSetTextAlign( final int nTextAlign )
    {
        // Multiline editors take the raw alignment code; the single-line field maps 0 to LEFT, 1
        // to CENTER and any other value to RIGHT.
        if ( fisMultiline ) {
            ((hgTextEditMultiline) (Object) fEditText).setHorizontalAlignment( nTextAlign );
        } else if ( 0 == nTextAlign ) {
            ((hgTextField) fEditText).setHorizontalAlignment( JTextField.LEFT );
        } else if ( 1 == nTextAlign ) {
            ((hgTextField) fEditText).setHorizontalAlignment( JTextField.CENTER );
        } else {
            ((hgTextField) fEditText).setHorizontalAlignment( JTextField.RIGHT );
        }
    } // doSetTextAlign
    protected void doSetPosition( double x, double y, double w, double h )
    {
        // The scroll-bar policy depends on size, so it is refreshed with the truncated width and
        // height before the base class applies the new bounds; e.g. w=29.9 becomes 29 and falls
        // below the 30-pixel threshold.
        if (fisMultiline) {
            ((hgTextEditMultiline) (Object) fEditText).updateScrollPolicy( (int)w, (int)h );
        }
        super.doSetPosition( x, y, w, h );
    } // doSetPosition

    protected boolean doPreSetValue( final double[] da, final double dDefaultValue,
				     final double dPreviousValue )
    {
	addLogMessage( 11 );

	// The mode comes from the difference of the last two arguments: e.g. 2 and 0 give 2 > 1,
	// multiline; 1 and 0 give exactly 1, single line.
	if( dDefaultValue - dPreviousValue > 1.0 ) {
	    // Multiline edit
	    fisMultilineLoc = true;
	} else {
	    // Single line edit
	    fisMultilineLoc = false;
	}

	return true;
    } // doPreSetValue
    protected void doSetValue( final double[] da, final double dDefaultValue,
			       final double dPreviousValue )
    {
	// Captured before fisMultiline changes: getComponentPeer casts fEditText according to the
	// flag, so reading it after switching to multiline would cast the still-current hgTextField
	// and throw a ClassCastException.
	JComponent lastComponent = getComponentPeer();
	if( dDefaultValue - dPreviousValue > 1.0 ) {
	    // Multiline edit
	    fisMultiline = true;
	} else {
	    // Single line edit
	    fisMultiline = false;
	}
	reconfigurePeer(lastComponent);	    
    }
    
    // Called from doSetValue method.
    private void reconfigurePeer(JComponent lastComponent) {
        JTextComponent textComp = null;
        Component component = null;
        JComponent fContainer = null;
        boolean switchPeer = false;
        JComponent previousComponent = lastComponent;

        // A new component is built only when the current one is of the wrong kind, so repeating
        // the same mode leaves the existing editor in place.
        if ( fisMultiline && 
             !((Object) fEditText instanceof hgTextEditMultiline) ) {
            switchPeer = true;
            component = new hgTextEditMultiline(this, fDisableAllBevels);
            // For multiline the scroll pane is what goes into the parent, while textComp is the
            // inner text area.
            fContainer = ((hgTextEditMultiline)component).getContainer();
            textComp = (JTextComponent) component;
        } else if( !fisMultiline && 
                   !(fEditText instanceof hgTextField ) ) {
            switchPeer = true;
            textComp =  new hgTextField(this);
            // A single-line field is its own container.
            fContainer = textComp;
        }
        if( switchPeer == true ) {
            switchPeer(lastComponent.getParent(), 
                       previousComponent, fContainer, textComp);
            // Listeners belong to the old component and its document, so they are attached again
            // to the new one; the same fListener instance is reused.
            addUicontrolActionListeners();
            addUicontrolButtondownListener();
        }
    }

    private void switchPeer(Container parent, JComponent previousComponent,
                            JComponent fContainer, JTextComponent textComp) {
        // The new container is added before the old one is removed; with no parent only the fields
        // are swapped.
        if(parent != null) {
            parent.add(fContainer);
            parent.remove(previousComponent);
        }
        fEditText = textComp;
        // fComponent is the inner text component in both modes; getComponentPeer is what returns
        // the scroll pane for multiline.
        fComponent = textComp;
        fComponent.requestFocus();
    }

    // method used to decide which type of scroolbar should be displayed.
    // May be overridden by subclasses if different behavior is desired.
    protected boolean isScrollbarVisible() {
        return true;
    }
    
    protected Insets getComponentInsets()
    {
        // Defaults to top -1, left 0, bottom -1, right 0 when no shared insets are set.
        Insets fInsets = new Insets( -1, 0, -1, 0 );
        if( null != sTextInsets ) {
            // sTextInsets is a Rectangle used as a carrier: x, y, width and height hold top, left,
            // bottom and right; e.g. (2,4,2,4) gives 2 at top and bottom and 4 at left and right.
            fInsets.top    = sTextInsets.x;
            fInsets.left   = sTextInsets.y;
            fInsets.bottom = sTextInsets.width;
            fInsets.right  = sTextInsets.height;
        }
        return fInsets;
    }
    
    protected void addUicontrolActionListeners()
    {
        // One listener is created lazily and reused across component swaps, so the remove calls
        // find the same object.
        if( fListener == null ) {
            fListener = new EditTextUicontrolActionListener();
	}
     	fEditText.addFocusListener(fListener);
	// Only the single-line field fires ActionEvents on Enter, so the cast is guarded by the mode.
	if( !fisMultiline ) {
            ((hgTextField) fEditText).addActionListener(fListener);
	}
        // Document changes on the current component's document call back into this peer and set
        // fDirty.
        fEditText.getDocument().addDocumentListener(this);
    } // addUicontrolActionListeners
    protected void removeUicontrolActionListeners()
    {
	// Mirrors addUicontrolActionListeners, using the same fisMultiline test to decide whether an
	// action listener was added.
	Document d = fEditText.getDocument();
	d.removeDocumentListener(this);
        if(fListener != null) {
            if( ! fisMultiline ) {
                ((hgTextField) fEditText).removeActionListener(fListener);
            }
            fEditText.removeFocusListener(fListener);
        }
    } // removeUicontrolActionListeners
    private boolean fResetSize = false;
    protected Dimension getComponentPreferredSize()
    {
	// While the flag is set, both editor classes shrink themselves to 0x0 inside getPreferredSize,
	// so the result does not depend on the current size; the flag is cleared straight after.
	fResetSize  = true;
	Dimension rval = fComponent.getPreferredSize();
	fResetSize = false;
	return rval;
    }

    public JComponent getComponentPeer()
    {
	if( fisMultiline ) {
            // In multiline mode the scroll pane, not the text area, is the component placed in the
            // figure.
            return ((hgTextEditMultiline) (Object) fEditText).getContainer();
        }
        return fEditText;
    } // getComponentPeer

    public String toString() {
	String ret = "";
	if( fisMultilineLoc ) {
	    ret = "Multi-";
	}
	return ret + super.toString();
    }

    /**
     * One instance serves as focus and action listener for whichever component is live.
     */
    private class EditTextUicontrolActionListener implements FocusListener, ActionListener {
        public void focusGained(FocusEvent fe) {
            if(null != fParentFigure) {
		// Focus entry registers this peer as the figure's current edit and discards earlier
		// dirtiness, so only edits made while focused are committed.
		fParentFigure.setCurrentEdit(EditTextPeer.this);
		fDirty = false;
            }
        }
        public void focusLost(FocusEvent fe) {
            if(null != fParentFigure) {
		// Focus loss unregisters the edit and commits, which fires only if the text changed since
		// focus was gained.
		fParentFigure.clearCurrentEdit(EditTextPeer.this);
		commitChange();
            }
        }
        public void actionPerformed(java.awt.event.ActionEvent ae) {
            // Enter counts as a change, so the UicontrolAction is sent below.
            fDirty = true;
            commitChange();
        }
    }

    void commitChange() {
        // Cleared before firing, so a re-entrant commitChange during the event finds it false and
        // does not fire again.
        if( fDirty ){
            fDirty = false;
            fireUicontrolAction(new UicontrolEvent(this, fEditText));
        }
    }

    // A press on a disabled multi-line edit: the engine hears it as a user action on the control.
    void process1stMouseButtonDown() {
        fireUicontrolUserAction(new UicontrolUserEvent(this, fEditText));
    }

    // Required methods for DocumentListener implementation
    public void changedUpdate(DocumentEvent de) {           
        fDirty = true;
    }
    public void insertUpdate(DocumentEvent de) {
        fDirty = true;
    }
    public void removeUpdate(DocumentEvent de) {
        fDirty = true;
    }

    //
    // Implement the hgTextEditMultiline class - used for 
    // the UICONTROL edit control.
    //
    private static class hgTextEditMultiline extends MJMultilineText {
    	/**
    	 * Back-reference used for the enable state, size, scroll-bar hook and refresh callbacks.
    	 */
    	final private EditTextPeer owner;
        public hgTextEditMultiline(EditTextPeer peer,
                boolean disableBorder) {
            super();
            owner = peer;
            fScrollPane = null;
            fScrollMouseListener = null;
	    this.removeContextMenu();
            this.setBackground(Color.lightGray);

            // The scroll pane wraps this text area and is what getContainer returns to the figure.
            fScrollPane = new UIScrollPane(this);
            // Borders and colours are copied only once a single-line field has captured them;
            // otherwise the defaults of MJMultilineText remain.
            if (sEditTextInitProps) {
                this.setSelectedTextColor(sEditTextSelectedTextColor);
                this.setSelectionColor(sEditTextSelectionColor);
                fScrollPane.setBorder(sEditTextBorder);
                if (disableBorder) {
                    fScrollPane.setViewportBorder(BorderFactory.createEmptyBorder());
                }
            }
            
            // Installed only while disabled (see setEnabled), so a press on the scroll pane is
            // reported to the owner as a user action.
            fScrollMouseListener = new MouseAdapter() {
                public void mousePressed ( MouseEvent e ) {                    
                    owner.process1stMouseButtonDown();
                }
            };

            // On an HP JVM the control is also refreshed once a scroll adjustment has finished,
            // not while it is still adjusting.
            if(PlatformInfo.isHpVM())
                ((UIScrollPane)fScrollPane).addAdjustmentListener( new AdjustmentListener() {
                        public void adjustmentValueChanged(AdjustmentEvent e) {
                            if ( ! e.getValueIsAdjusting() ) {
                                owner.refreshUicontrol();
                            }
                        }
                    } );

            // Uses the owner's current width and height so the initial scroll-bar policy matches
            // the existing size.
            updateScrollPolicy( (int)owner.fW, (int)owner.fH ); // initialize
            // Escape returns the focus to the axes canvas
            this.getInputMap( JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT ).put( sEscapeKey, "Exit Task" );
            this.getActionMap().put( "Exit Task", new EscapeAction( peer ) );            
        } // hgTextEditMultiline constructor

        MJScrollPane fScrollPane;
        MouseAdapter fScrollMouseListener;

       private void updateScrollPolicy( int w, int h ) {
            fScrollPane.setHorizontalScrollBarPolicy(
                        JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);

            // The vertical bar is shown only when the hook allows it and the control is at least
            // 30 wide and 20 high; e.g. 40x15 hides it because the height is under 20.
            if( owner.isScrollbarVisible() &&
                    w >= 30 &&
                    h >= 20 ) {
                fScrollPane.setVerticalScrollBarPolicy(
                            JScrollPane.VERTICAL_SCROLLBAR_ALWAYS );
            } else {
                fScrollPane.setVerticalScrollBarPolicy(
                            JScrollPane.VERTICAL_SCROLLBAR_NEVER );
            }
        }

        public JComponent getContainer() {
            return fScrollPane;
        }
        public Insets getInsets() {
            Insets fInsets = owner.getComponentInsets();
            if ( null == fInsets ) {
                fInsets = super.getInsets();
            }
            return fInsets;
        }

        public void setEnabled(boolean flag) {
            super.setEnabled(flag);
            if(flag == true) {
                // disable scrollpane mouse listener:
                fScrollPane.removeMouseListener(fScrollMouseListener);
                fScrollPane.setEnabled(true);
            }
            else {
                fScrollPane.setEnabled(false);
                // Use mouse listen hook on the scroll pane to catch
                // single click.
                fScrollPane.removeMouseListener(fScrollMouseListener);
                // Removing first keeps repeated disables from adding the listener twice.
                fScrollPane.addMouseListener(fScrollMouseListener);
            }
        }
        public boolean isFocusTraversable() {
            // Focus traversal follows the owner's enable state: only the value 1 accepts focus.
            if ( owner.fEnable == 1 ) {
                return true;
            }
            return false;
        }
        public void processEvent(AWTEvent awte) {
            if ( owner.fEnable == 1 ) {
                super.processEvent( awte );
            } else {
                // While not enabled, events bypass the text area's own handling and go to the
                // owner's doProcessEvent.
                owner.doProcessEvent( awte );
            }
        }

        public void processMouseEvent(MouseEvent m) {
            super.processMouseEvent(m);
	    switch( m.getID() ) {
	    case MouseEvent.MOUSE_CLICKED:
	    case MouseEvent.MOUSE_ENTERED:
	    case MouseEvent.MOUSE_EXITED:
            // After default handling, clicks, enters and exits notify the owner; other mouse
            // events are left alone here.
            owner.refreshUicontrol();
		break;
	    default: 
	    }
        }
          
        public void processMouseMotionEvent(MouseEvent m) {
            super.processMouseMotionEvent(m);
	    switch( m.getID() ) {
	    case MouseEvent.MOUSE_DRAGGED:
            owner.refreshUicontrol();
		break;
	    default: 
	    }
        }

        public void processKeyEvent(KeyEvent e) {                    
            // Typing dismisses any tooltip before the key is handled, then the owner is refreshed.
            if( getToolTipText() != null ) {
                owner.clearToolTip();
            }
            super.processKeyEvent(e);
            owner.refreshUicontrol();
        }

		public Dimension getPreferredSize() {
			Dimension rval = null;
			// When the owner asks for a size-independent measurement, the current size is saved,
			// the component is shrunk to 0x0, measured and then restored.
			if( owner.fResetSize ) {
				rval = getSize();
				setSize( 0, 0 );
			}
			Dimension ret = super.getPreferredSize();
			if( owner.fResetSize ) {
				setSize( rval );
			}
			return ret;
		}
    }; // hgTextEditMultiline

    //
    // Implement the hgTextField - used for the
    // UICONTROL single line edit control
    //
    private static class hgTextField extends MJTextField {
        final private EditTextPeer owner;

        public hgTextField(EditTextPeer peer) {
            super();
            owner = peer;
            this.removeContextMenu();
            this.setBackground(Color.lightGray);
            this.setHorizontalAlignment(JTextField.CENTER);
            // The first field created anywhere copies the look-and-feel border and selection
            // colours into the statics shared by all editors.
            if(!sEditTextInitProps) {
                sEditTextBorder = getBorder();
                sEditTextSelectedTextColor = getSelectedTextColor();
                sEditTextSelectionColor = getSelectionColor();
                sEditTextInitProps = true;
            }

            // Escape returns the focus to the axes canvas
            this.getInputMap( JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT ).put( sEscapeKey, "Exit Task" );
            this.getActionMap().put( "Exit Task", new EscapeAction( peer ) );
        } // ctor
        
        public boolean isFocusTraversable() {
            if ( owner.fEnable == 1 ) {
                return true;
            }
            return false;
        }
        public void processEvent(AWTEvent awte) {
            if ( owner.fEnable == 1 ) {
                super.processEvent( awte );
            } else {
                owner.doProcessEvent( awte );
            }
        }

        public void processMouseEvent(MouseEvent m) {
            super.processMouseEvent(m);
	    switch( m.getID() ) {
	    case MouseEvent.MOUSE_CLICKED:
	    case MouseEvent.MOUSE_ENTERED:
	    case MouseEvent.MOUSE_EXITED:
            owner.refreshUicontrol();
		break;
	    default: 
	    }
        }
          
        public void processMouseMotionEvent(MouseEvent m) {
            super.processMouseMotionEvent(m);
	    switch( m.getID() ) {
	    case MouseEvent.MOUSE_DRAGGED:
            owner.refreshUicontrol();
		break;
	    default: 
	    }
        }

        public void processKeyEvent(KeyEvent e) {
            if( getToolTipText() != null ) {
		owner.clearToolTip();
	    }
            super.processKeyEvent(e);
            owner.refreshUicontrol();	    
        }

		public Dimension getPreferredSize() {
			Dimension rval = null;
			if( owner.fResetSize ) {
				rval = getSize();
				setSize( 0, 0 );
			}
			Dimension ret = super.getPreferredSize();
			if( owner.fResetSize ) {
				setSize( rval );
			}
			return ret;
		}
    }; // hgTextField
    //
    // Escape key binding: create cancel action
    //
    static KeyStroke sEscapeKey = 
        KeyStroke.getKeyStroke( KeyEvent.VK_ESCAPE, 0 );
    
    /**
     * Bound to Escape with no modifiers while the editor or one of its children has focus; moves
     * focus to the parent figure's axis canvas and needs fParentFigure to be set.
     */
    private static class EscapeAction extends AbstractAction {
        final private EditTextPeer owner;
        private EscapeAction( EditTextPeer peer ) {
            owner = peer;
        }
        public void actionPerformed( final ActionEvent event ) {
            owner.fParentFigure.getAxisCanvas().requestFocus();
        }
    }
    
    /**
     * Shared by every edit peer and read by getComponentInsets, with its four fields carrying top,
     * left, bottom and right.
     */
    public static Rectangle sTextInsets = null;
} // EditTextPeer
