/*
 * Places one button in the command window's left margin, level with the line that holds the
 * prompt, and sizes the button and the margin from the view's row height. The constructor builds
 * the button and its icon through fitButtonIcon, then listens to document insertions and code font
 * changes so that the button is laid out again when the prompt moves or rows change height. The
 * overridden doLayout asks the view where the prompt text starts, hides the button if that fails,
 * and otherwise clamps it inside both the view and its viewport. The button stays disabled until
 * MATLAB first reports idle; if MATLAB is unavailable, it is never enabled here.
 */
package com.mathworks.mde.cmdwin;

import com.mathworks.common.icons.ApplicationIcon;
import com.mathworks.jmi.Matlab;
import com.mathworks.mde.functionbrowser.FunctionBrowser;
import com.mathworks.mlservices.MLExecutionEvent;
import com.mathworks.mlservices.MLExecutionListener;
import com.mathworks.mwswing.ColorUtils;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJPopupMenu;
import com.mathworks.mwswing.MJToolBar;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.services.FontListener;
import com.mathworks.services.FontPrefs;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.JViewport;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.ChangeEvent;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.BadLocationException;

/** 
 * Holds the FunctionBrowser button and manages its visibility.
 *
 */
class FunctionBrowserRowHeader extends MJPanel implements DocumentListener
{
  private MJButton fFunctionBrowserBtn; 
  private XCmdWndView fCmdWin;
  private static ResourceBundle resources = ResourceBundle.getBundle("com.mathworks.mde.cmdwin.resources.RES_CmdWin");
    
  private static int RIGHT_HORIZONTAL_BORDER = 0; 
  
  private int fIconSize;

  /** Creates a new instance of FunctionBrowserRowHeader */
  public FunctionBrowserRowHeader(XCmdWndView cmdWin)
  {
    // The button is positioned by hand in the overridden doLayout rather than by a layout manager.
    super(null);
        
    Color bg = UIManager.getColor("control");      
    // On a dark high-contrast theme the margin becomes black, with a one-pixel white line on its
    // right edge to separate it from the text.
    if ( MJUtilities.isHighContrast() && ColorUtils.isDark(bg) ) {
      bg = Color.black;
      setBorder(BorderFactory.createMatteBorder(0, 0, 0, 1, Color.white));
    }
        
    setBackground(bg);

    fCmdWin = cmdWin;
    // This must run before the next lines because its first call creates fFunctionBrowserBtn. It
    // also sets fIconSize for updatePreferredWidth, and it reads the background set just above to
    // choose the high-contrast icons.
    fitButtonIcon();
    fFunctionBrowserBtn.setOpaque(false);
    
    // The function button is initially disabled and enabled when
    // matlab becomes idle.
    fFunctionBrowserBtn.setEnabled(false);
        
    fFunctionBrowserBtn.setToolTipText(resources.getString("functionbrowser.browsetip"));
    fFunctionBrowserBtn.setMargin(new Insets(0,0,0,0));
    add(fFunctionBrowserBtn);

    fFunctionBrowserBtn.setName("FunctionBrowserRowHeader:fFunctionBrowserBtn");    

    CmdWinDocument cmd = CmdWinDocument.getInstance();
    // Each insertion can move the prompt down, so insertUpdate re-lays out the button to follow
    // it.
    cmd.addDocumentListener(this);
    
    // A new code font changes the row height, so the icon, the margin width and the button
    // position are all recomputed.
    FontPrefs.addCodeFontListener(new FontListener(){
      public void fontChanged(Font font) {
        fitButtonIcon();
        updatePreferredWidth();
        doLayout();
      }
    });

    // Both press and release are checked because platforms differ in which mouse event is the
    // popup trigger.
    fFunctionBrowserBtn.addMouseListener(new MouseAdapter() {
        public void mouseReleased(MouseEvent e) {
          maybeOpenPopup(e);
        }

        public void mousePressed(MouseEvent e) {
          maybeOpenPopup(e);
        }      
    });

    // Right-clicking the empty margin outside the button opens the same menu.
    addMouseListener(new MouseAdapter() {
        public void mouseReleased(MouseEvent e) {
          maybeOpenPopup(e);
        }
    });

    if(Matlab.isMatlabAvailable())
    {
      CmdWinMLIF.addMLExecutionListener(new MLExecutionListener()
      {
        public void stateChanged(ChangeEvent e)
        {
          MLExecutionEvent event = (MLExecutionEvent)e;
          // The listener removes itself on the first IDLE status, so the button is enabled only
          // once, and the enabling is handed to the event dispatch thread.
          if(event.getInterpretedStatus() == MLExecutionEvent.InterpretedStatus.IDLE)
          {
            CmdWinMLIF.removeMLExecutionListener(this);
            MJUtilities.runOnEventDispatchThread(new Runnable()
            {
              public void run()
              {
                fFunctionBrowserBtn.setEnabled(true);
              }
            });
          }
        }
      });
    }
    updatePreferredWidth();
  }
    
  public void changedUpdate(DocumentEvent e)
  {
  }
    
  // Something is added to the doc, we need to recompute the position
  public void insertUpdate(DocumentEvent e)
  {
    // revalidate leads to a new doLayout call, which queries the prompt position again.
    revalidate();
    repaint();
  }
    
  public void removeUpdate(DocumentEvent e)
  {
  }
    
  private Point getPromptPosition()
  {
    try {
      CmdWinDocument cmdDoc = CmdWinDocument.getInstance(); 
      // The prompt position is the view rectangle of the offset just after the prompt. A null
      // result or a bad offset yields null, and doLayout then hides the button.
      Rectangle bounds = fCmdWin.modelToView(cmdDoc.getAfterThePrompt());
      if (bounds == null)
        return null;
      
      return new Point(bounds.x, bounds.y);
    } catch (BadLocationException e) {
      return null;
    }
  }

  private MJPopupMenu fPopup;
  private void maybeOpenPopup(MouseEvent e)
  {
    // Any mouse event that is not a popup trigger, including the Macintosh variant, is ignored.
    if (!e.isPopupTrigger() && !MJUtilities.isMacintoshPopupTrigger(e)) return;

    if (fPopup == null){
      // Create the popup once
      fPopup = new MJPopupMenu();
      fPopup.add(new MJAbstractAction(resources.getString("functionbrowser.closemargin")) {
          public void actionPerformed(ActionEvent e){
            CmdWinPrefs.setShowFunctionBrowser(false);
          }
      });
    }

    // Call browser's close just in case it's open...
    FunctionBrowser.close();
    
    // The menu opens at the click point on whichever component got the event, which is the button
    // or the panel.
    fPopup.show((Component)e.getSource(), e.getX(), e.getY());
  }

  private void fitButtonIcon()
  {
    // The icon is two pixels shorter than a row, but never below 16. For example, a row height of
    // 30 gives 28, and a row height of 14 gives 16.
    fIconSize = (fCmdWin.fRowHeight - 2) < 16 ? 16 : fCmdWin.fRowHeight - 2;
      
    ApplicationIcon appIcon = null;

    if ((MJUtilities.isHighContrast()) && (ColorUtils.isDark(this.getBackground()))) {
      // The thresholds pick the smallest icon variant at least as large as fIconSize, up to 64.
      // For example, 28 selects the 32 icon, 18 selects the 24 icon, and exactly 32 still selects
      // the 32 icon.
      if(fIconSize > 48)
        appIcon = ApplicationIcon.FUNCTION_BROWSER64_HC;
      else if(fIconSize > 32)
        appIcon = ApplicationIcon.FUNCTION_BROWSER48_HC;
      else if(fIconSize > 24)
        appIcon = ApplicationIcon.FUNCTION_BROWSER32_HC;
      else if(fIconSize > 16)
        appIcon = ApplicationIcon.FUNCTION_BROWSER24_HC;
      else
        appIcon = ApplicationIcon.FUNCTION_BROWSER16_HC;
    }
    else {
      if(fIconSize > 48)
        appIcon = ApplicationIcon.FUNCTION_BROWSER64;
      else if(fIconSize > 32)
        appIcon = ApplicationIcon.FUNCTION_BROWSER48;
      else if(fIconSize > 24)
        appIcon = ApplicationIcon.FUNCTION_BROWSER32;
      else if(fIconSize > 16)
        appIcon = ApplicationIcon.FUNCTION_BROWSER24;
      else
        appIcon = ApplicationIcon.FUNCTION_BROWSER16;
    }
    
    if(fFunctionBrowserBtn == null) {
      MJAbstractAction action = new MJAbstractAction() {
          public void actionPerformed(ActionEvent e) {
            // A wait cursor shows while the browser opens. The browser is given a screen rectangle
            // of the button's size that starts at the button's lower left corner.
            Cursor oldCursor = fFunctionBrowserBtn.getCursor();
            fFunctionBrowserBtn.setCursor(new Cursor(Cursor.WAIT_CURSOR));
            Point loc = new Point(0, fFunctionBrowserBtn.getBounds().height);
            SwingUtilities.convertPointToScreen(loc, fFunctionBrowserBtn);
            FunctionBrowser.open(
                                 new Rectangle(loc.x, loc.y, fFunctionBrowserBtn.getWidth(), fFunctionBrowserBtn.getHeight()),
                                 fCmdWin);
            fFunctionBrowserBtn.setCursor(oldCursor);
          }    
      };       
      
      // Register the action's key binding
      action.addActionInfo("", "function-browser-key", null, null, null);
      
      // The button is created only once; later calls only swap its icon and reconfigure it.
      fFunctionBrowserBtn = new MJButton(action);
    }
    
    fFunctionBrowserBtn.setIcon(appIcon.getIcon());
    MJToolBar.configureButton(fFunctionBrowserBtn);
  }

  private void updatePreferredWidth()
  {
    // The margin is one pixel wider than a row, unless the icon is larger. For example, a row
    // height of 14 with a 16 icon gives a width of 16. A height of -1 leaves only the width set.
    int w = fCmdWin.fRowHeight + 1;
    if(fCmdWin.fRowHeight < fIconSize)
      w = fIconSize;

    setPreferredSize(new Dimension(w + RIGHT_HORIZONTAL_BORDER, -1));
  }

  public void doLayout() {
    Point loc = getPromptPosition();
    if (loc == null) {
      fFunctionBrowserBtn.setVisible(false);
      return;
    } else {
      fFunctionBrowserBtn.setVisible(true);
    }

    Rectangle r = fCmdWin.getBounds();
    Rectangle visibleRect = null ;

    // find viewPort:
    JViewport aJV = (JViewport) SwingUtilities.getAncestorOfClass(JViewport.class, fCmdWin);
    if (aJV != null) {
      visibleRect = aJV.getBounds() ;
    }

    // The prompt y in view coordinates is shifted by the view's y within its parent, which places
    // the button on the prompt line as seen in the panel.
    int y = loc.y + r.y;
    int size = fCmdWin.fRowHeight + 1;
    if(fCmdWin.fRowHeight < fIconSize){
      size = fIconSize;
      // A taller icon is centred on the row by moving it up by half the difference. For example, a
      // row height of 14 and an icon size of 16 move it up by 1.
      y -= (-fCmdWin.fRowHeight + fIconSize) / 2;
    }
    

    // These checks keep the button's bottom inside the view and then inside the viewport; the top
    // edge is not clamped.
    if (y > (r.height - size) )
    // test to see if it would get clipped at the bottom of cmdWin
      y = r.height - size;

  // test to see if it would get clipped at the bottom of viewPort
    if (visibleRect != null) {
      if ( y > (visibleRect.height - size) )
        y = visibleRect.height - size; 
    }
    fFunctionBrowserBtn.setPreferredSize(new Dimension(size, size));
    fFunctionBrowserBtn.setBounds(new Rectangle(0 /*x*/, y, size, size));
  }
}
