package com.mathworks.toolbox.eml;

import com.mathworks.jmi.CompletionObserver;
import com.mathworks.mlservices.MLExecuteServices;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJFrame;
import com.mathworks.mwswing.MJMenu;
import com.mathworks.mwswing.MJOptionPane;
import com.mathworks.mwswing.MJPopupMenu;
import com.mathworks.mwswing.MJRadioButtonMenuItem;
import com.mathworks.mwswing.dialog.MJGotoDialog;
import com.mathworks.mwswing.text.DocumentSearch;
import com.mathworks.mwswing.undo.UndoManagerListener;
import com.mathworks.services.binding.MatlabKeyBindings;
import com.mathworks.widgets.SyntaxTextPane;
import com.mathworks.widgets.SyntaxTextPaneUtilities;
import com.mathworks.widgets.find.FindClientInterface;
import com.mathworks.widgets.find.FindDialog;
import com.mathworks.widgets.find.FindEvent;
import com.mathworks.widgets.find.FindParentListener;
import com.mathworks.widgets.text.MWToolTipSupport;

import java.awt.Color;
import java.awt.Component;
import java.awt.Frame;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.IOException;
import java.io.StringReader;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JPopupMenu;
import javax.swing.JSeparator;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.EditorKit;

/**
 * <p>
 * <code>EMLEditorSyntaxPane</code>
 * <p>
 * Syntax text pane for an EML document, together with the actions
 * and the context menu it provides.
 * <p>
 */
class EMLEditorSyntaxPane extends SyntaxTextPane implements EMLStateListener
{
    private static FindAndReplace sActiveFindAndReplace = null;

    private MWToolTipSupport getTooltipSupport()
    {
        return SyntaxTextPaneUtilities.getToolTipSupport(this);
    }

    //
    // Note that we're overriding the setupDefaultKits function.
    //
    //================================================================
    // J a v a   P e c u l i a r i t y
    //----------------------------------------------------------------
    // Ya gotta love a SUPERCLASS that calls one of its own methods
    // in one of its constructors.  This won't work without the funny
    // dance below.
    //================================================================
    protected void setupDefaultKits() {
        // The content type string must match the one passed to setContentType in the constructor,
        // or the registered kit is never selected.
        registerEditorKit("text/m-MATLAB", new EMLDefaultMKit());
    }
    
    //================================================================
    // C O M P O N E N T   F E A T U R E S
    //================================================================

    /**
     *
     *  Scroll view ensures that a position is visible
     *
     */
    void setPositionVisible(int pos)
    {
        try {
            Rectangle visRect = modelToView(pos);
            if (visRect != null) {
                scrollRectToVisible(visRect);
            }
        } catch (BadLocationException ble) {
        }
    }

    boolean isInStateflow()
    {
        return fDocumentApi != null &&
            fDocumentApi.isInStateflow();
    }

    /**
     * getEditorKitForContentType(String)
     * <p>
     * This is the problem.  We can't register and install the 
     * kit here because the superclass's constructor is calling this
     * method.  The polymorphism ensures that the subclass 
     * member variable gets called, even though we may not be constructed.
     * So, we must check for the boolean flag.
     * </p>
     */
    public EditorKit getEditorKitForContentType(String type)
    {
        // This runs while the superclass constructor is still executing, before this class's field
        // initializers and constructor body have run, so fSuperInitialized still holds its default
        // false. A fresh kit is returned instead of asking the superclass's kit table, which is
        // not ready yet.
        if (!fSuperInitialized) {
            return new EMLDefaultMKit();
        }
        EditorKit kit = super.getEditorKitForContentType(type);
        
        return kit;
    }

    /**
     * cleanup()
     * <p>
     * Cleanup environment to prepare for destruction.
     * </p>
     */
    public void cleanup()
    {
        // The undo listener added in the constructor is removed first. Find cleanup follows, and
        // the superclass cleanup runs last.
        removeUndoManagerListener(fUpdateSfScriptAction);        
	    fFindAndReplace.cleanup();
	    super.cleanup();
    }

    public void activated()
    {
        fFindAndReplace.activated();
    }

    public void docked()
    {
        fFindAndReplace.docked();
    }

    public void undocked()
    {
        fFindAndReplace.undocked();
    }

    Frame getParentFrame()
    {
        return MJFrame.getFrame((Component)this);
    }

    void setEMLTooltip(String tip)
    {
        MWToolTipSupport pane = getTooltipSupport();

        if (pane != null) {
            pane.setToolTipText(tip);            
        }
    }

    boolean isDebugging()
    {
        return fDocumentApi.state().inDebugging();
    }


    void processTooltipAction()
    {
        // Symbol queries happen only while debugging, at the position of the last mouse event that
        // triggered the tooltip.
        if (fDocumentApi.state().inDebugging()) {
            MWToolTipSupport pane = getTooltipSupport();

            // Ask the ToolTipSupport what the latest MouseEvent was
            // that triggered the action that resulted in this
            // callback.

            if (pane != null) {
                MouseEvent event = pane.getLastMouseEvent();
                Point p = event.getPoint();
                try {
                    int pos = getPosFromPoint(p);
                    // The position is sent 1-based, so the character at document offset 0 is
                    // reported as 1.
                    EMLMan.query_symbol(fDocumentApi.id(), new Integer(pos + 1));
                } catch (BadLocationException e) {
                }
            }
        }
    }

    void symbolChecked(String filename)
    {
        if (filename != null) {
            fGotoDefinitionAction.setEnabled(true);

            String currentWord = getCurrentWord();

            // Words of up to 12 characters are shown whole. Longer ones are cut to 11 characters
            // plus "...", so "accumulatorValue" shows as "accumulator...".
            if (currentWord.length() <= 12) {
                fGotoDefinitionAction.setName(
                    EMLEditorApi.getResourceString("context.gotoDefinition")
                    + ": " + currentWord);
            } else {
                fGotoDefinitionAction.setName(
                    EMLEditorApi.getResourceString("context.gotoDefinition")
                    + ": " + currentWord.substring(0, 11) + "...");
            }
        }
    }


    void gotoFirstDefinition(String ignored)
    {
        if (ignored != null) {
            DocumentSearch search = new DocumentSearch();
            search.setDocument(getDocument());

            int startPos = getCaretPosition();

            try {
                // A negative result means no match. Otherwise the match is selected and scrolled
                // into view, and a null name does nothing.
                int curr = search.find(ignored, 0, startPos, true);

                if (curr >= 0) {
                    setCaretPosition(curr);
                    setPositionVisible(curr);
                    select(curr, curr + ignored.length());
                }
            } catch (BadLocationException e)
            {
            }
        }
    }


    void dataScopeChangeReply(String name, String scope)
    {
        fChangeScopeAction.updateInfo(name, scope);
    }

    int getLineCount()
    {
        // The line count is the number of child elements of the document's root element.
        return getDocument().getDefaultRootElement().
            getElementCount();
    }

    int getLineStartOffset(int line)
    {
        int offset = 0;
        try {
            // Returns 0 when the line does not exist.
            offset = getLineStart(line);
        } catch (BadLocationException e) {
        }
        return offset;
    }

    int getCurrentLine()
    {
        int line = 0;
        try {
            // Returns 0 when the caret position cannot be mapped to a line.
            line = getLineFromPos(getSelectionDot());
        } catch (BadLocationException e) {
        }

        return line;
    }

    int getCurrentColumn()
    {
        // Returns 0 when the caret position cannot be mapped.
        int col = 0;
        try {
            int pos = getSelectionDot();
            int line = getLineFromPos(pos);
            int offset = getLineStart(line);

            col = getTotalWidthInChars(offset, pos);
        } catch (BadLocationException e) {
        }

        return col;
    }

    String getShortName()
    {
        String ttl = fDocumentApi.getTitle();

        if (ttl == null) {
            ttl = EMLEditorApi.getResourceString("editor.title");
        }

        // Falls back to the resource title when the document has no title.
        return new String(ttl);
    }

    /**
     * myGetText()
     * <p>
     * Returns the whole document text, or null if it cannot be read.
     * This function is NOT synchronized.
     * </p>
     */
    String myGetText()
    {
        Document doc = getDocument();
        String s = null;

        try {
            // Returns null if the document cannot be read.
            s = doc.getText(0, doc.getLength());
        } catch (BadLocationException e) {
        }

        return s;
    }

    /**
     * myInsertString(String, int)
     * <p>
     * Inserts the string at the given offset through the editor kit.
     * </p>
     */
    void myInsertString(String s, int offset)
    {
        // Null or empty text is a no-op. Otherwise the text goes through the editor kit's read at
        // the offset, and any read or location failure only triggers error feedback.
        if ((s == null) || s.equals("")) {
            return;
        }

        Document doc = getDocument();

        StringReader reader = new StringReader(s);
        EditorKit ekit = getEditorKit();
        try {
            ekit.read(reader, doc, offset);
        } catch (IOException ioe) {
            UIManager.getLookAndFeel().
                provideErrorFeedback(this);
        } catch (BadLocationException ble) {
            UIManager.getLookAndFeel().
                provideErrorFeedback(this);
        }
    }

    /**
     * mySetText(String)
     * <p>
     * Replaces the whole document text within a single block edit.
     * </p>
     */
    void mySetText(String s)
    {
        try {
            Document doc = getDocument();

            // Removal and insertion share one block edit, and the finally clause always closes it.
            startBlockEdit();
            doc.remove(0, doc.getLength());

            myInsertString(s, 0);
        } catch (BadLocationException e) {
            UIManager.getLookAndFeel().
                provideErrorFeedback(this);
        } finally {
            endBlockEdit();
        }
    }

    /**
     * nonDirtySetText(String)
     * <p>
     * This is a version of 'setText' which does not make the buffer dirty.
     * </p>
     */
    void nonDirtySetText(String s)
    {
        // save update action
        UpdateSfScriptAction tmp = fUpdateSfScriptAction;

        // remove listener
        removeUndoManagerListener(tmp);

        // set text
        mySetText(s);

        // add listener
        addUndoManagerListener(tmp);

        // mark the document clean
        fDocumentApi.dirty(false);
        fDocumentApi.clean();
    }

    /**
     * setHighlightArea(int, int)
     * <p>
     * Highlight a particular region in this pane.  This is typically
     * a range corresponding to an indicated/breakpoint line.
     * </p>
     */
    public void setHighlightArea(int startpos, int endpos)
    {
        int maxpos = getDocument().getLength();

        // There are three forms. A valid range with endpos greater than startpos selects exactly
        // that range. An endpos of -1 treats startpos as an offset and selects its whole line. An
        // endpos of -2 treats startpos as a 0-based line number and stops one character before
        // getLineEnd. Any other input is ignored.
        if (startpos >= 0 && endpos >= 0 && endpos <= maxpos && endpos > startpos) {
            //
            // Highlight exactly the given range
            //
            setSelectionColor(Color.red);
            setCaretPosition(startpos);
            moveCaretPosition(endpos);
        } else if (endpos == -1 && startpos >= 0) {
            //
            // Highlight the whole line containing startpos
            //
            try {
                int lineno = getLineFromPos(startpos);
                int leftmargin = getLineStart(lineno);
                int rightmargin = getLineEnd(lineno);
                
                setSelectionColor(Color.red);
                setCaretPosition(leftmargin);
                moveCaretPosition(rightmargin);
            } catch (BadLocationException e) {
                // do nothing
            }
        } else if (endpos == -2 && startpos >= 0) {
            //
            // Highlight the whole line; startpos is the line number
            //
            try {
                int lineno = startpos;
                int leftmargin = getLineStart(lineno);
                int rightmargin = getLineEnd(lineno);
                
                setSelectionColor(Color.red);
                setCaretPosition(leftmargin);
                moveCaretPosition(rightmargin - 1);
            } catch (BadLocationException e) {
                // do nothing
            }
        }
    }


    void updateSubstring(int minpos, int maxpos, String content)
    {
        Document doc = getDocument();

        try {
            // Remove and insert are grouped in one block edit, and the finally clause closes the
            // block even if the remove throws.
            startBlockEdit();

            // minpos and maxpos are 1-based and inclusive. For example, minpos 3 and maxpos 5
            // removes the three characters at offsets 2 to 4, then inserts content at offset 2.
            doc.remove(minpos - 1, maxpos - minpos + 1);
            myInsertString(content, minpos - 1);
        } catch (BadLocationException e) {
            UIManager.getLookAndFeel().
                provideErrorFeedback(this);
        } finally {
            endBlockEdit();
        }
    }

    //================================================================
    // M A N A G E R   I N T E R F A C E  F U N C T I O N S
    //================================================================

    public final JComponent getComponentsToDisplay()
    {
        return SyntaxTextPane.getDisplayComponent(this);
    }

    //================================================================
    // S T A T E   C H A N G E S
    //================================================================
    public void emlStateChanged(EMLStateEvent event)
    {
        EMLState state = event.state();

        //
        // Handling editable-lock issues
        //
        if (event.hasLockChanged() || event.hasUIStateChanged()) {
            if (state.isLocked()) {
                // LOCK this viewer
                setEditable(false);
            } else {
                // UNLOCK this viewer
                setEditable(true);

                // The caret is shown again only if the pane has focus when it becomes editable.
                if (hasFocus()) {
                    getCaret().setVisible(true);
                }
            }
        }

        //
        // Handle debug arrow placement
        //
        if (event.hasDebugArrowChanged()) {
            if (state.debugArrowLineNum() > 0) {
                // debugArrowLineNum is 1-based, and 0 or less means there is no arrow. Line 10
                // scrolls to the start of 0-based line 9.
                setPositionVisible(getLineStartOffset(state.debugArrowLineNum()-1));
            }
        }

        repaint();
    }

    //================================================================
    // A C T I O N   C L A S S E S
    //================================================================

    //
    // ContextMenuPopupListener class
    //
    class ContextMenuPopupListener implements PopupMenuListener
    {
        public void popupMenuCanceled(PopupMenuEvent e) {}
        public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {}

        public void popupMenuWillBecomeVisible(final PopupMenuEvent event)
        {
            // The RTW entries are hidden and disabled first, so nothing from an earlier popup
            // shows before the reply arrives.
            setRTWMenuVisible(false);
            getRTWHighlightCodeAction().setEnabled(false);

            // Ask for the RTW menu status; the reply updates the menu.
            EMLMan.get_rtw_menu_status(
                fDocumentApi.id(),
                new CompletionObserver() {
                    public void completed(int status, Object obj)
                    {
                        // Only a zero status carrying a two-element boolean array is used. Element
                        // 0 controls menu visibility and element 1 the highlight action. Any other
                        // reply leaves the entries hidden and disabled.
                        if (status != 0) {
                            return;
                        }

                        boolean[] data = (boolean[])obj;

                        if (data.length != 2) {
                            return;
                        }

                        // The reply may arrive off the Swing event thread, so the menu is updated
                        // on that thread.
                        SwingUtilities.
                            invokeLater(
                                new Runnable() {
                                    public void run()
                                    {
                                        setRTWMenuVisible(data[0]);
                                            
                                        // kludge to resize the context menu
                                        JPopupMenu popupMenu = (JPopupMenu)event.getSource();
                                        // The popup is already showing, so it is packed again to
                                        // fit the changed visibility of the RTW menu.
                                        popupMenu.pack();
                                        popupMenu.repaint();

                                        getRTWHighlightCodeAction().setEnabled(data[1]);
                                    }
                                });
                    }
                });
        }
    }

    private void setRTWMenuVisible(boolean enable)
    {
        fRTWMenu.setVisible(enable);
        fRTWMenuSeparator.setVisible(enable);
    }

    //================================================================
    // C O N T E X T   M E N U   S T U F F
    //================================================================
    private void setupContextMenu(EMLActionManager actions)
    {
        MJPopupMenu popup = getContextMenu();
        if (popup != null) {
            // The default entries are cleared and the menu is rebuilt in this order.
            popup.removeAll();
            
            // This relies on knowledge of SyntaxTextPane internals.
            popup.add(getCutAction());
            popup.add(getCopyAction());
            popup.add(getPasteAction());
            popup.addSeparator();
            popup.add(getCommentAction());
            popup.add(getUncommentAction());
            popup.add(getSmartIndentAction());
            popup.add(getUnindentAction());
            popup.add(getIndentAction());
            popup.addSeparator();
            popup.add(getFindAction());
            popup.addSeparator();
            popup.add(getEvalSelectionAction());
            popup.addSeparator();

            // GO TO CURRENT WORD
            popup.add(getGotoDefinitionAction());

            // CHANGE DATA SCOPE
            fChangeScope = new MJMenu(getChangeScopeAction());
            
            MJRadioButtonMenuItem button = null;
            
            // The new item is assigned to button inside the add call so its listener can be
            // attached next.
            fChangeScope.add(button = new MJRadioButtonMenuItem(EMLEditorApi.getResourceString("context.changeScope.input")));
            button.addActionListener(fChangeScopeAction);
            fChangeScopeToInputButton = button;
            
            fChangeScope.add(button = new MJRadioButtonMenuItem(EMLEditorApi.getResourceString("context.changeScope.parameter")));
            button.addActionListener(fChangeScopeAction);
            fChangeScopeToParameterButton = button;
            
            popup.addSeparator();
            popup.add(fChangeScope);

            // RTW THINGS GO HERE

            fRTWMenuSeparator = new JSeparator();
            popup.add(fRTWMenuSeparator);
            
            fRTWMenu = new MJMenu(getRTWMenuAction());
            fRTWMenu.add(getRTWHighlightCodeAction());

            popup.add(fRTWMenu);

            //
            // Add new ContextMenuPopupListener instance to the 
            // context menu so we can know when it becomes visible.
            //
            popup.addPopupMenuListener(new ContextMenuPopupListener());

            // Add mouse listener
            addMouseListener(fGotoDefinitionAction);
            addMouseListener(fChangeScopeAction);
        }
    }

    //================================================================
    // C O N S T R U C T O R
    //================================================================
    EMLEditorSyntaxPane(EMLDocumentApi document, EMLActionManager actions)
    {
        fDocumentApi = document;
        // This must be set before setContentType is called further down. Otherwise
        // getEditorKitForContentType keeps handing out throwaway kits instead of the one
        // registered in setupDefaultKits.
        fSuperInitialized = true;
        fFindAndReplace = new FindAndReplace();

        // Create our custom actions here and hold on to them.
        fGotoDefinitionAction = new GotoDefinitionAction();
        fChangeScopeAction = new ChangeScopeAction();
        fEvalSelectionAction = new EvalSelectionAction();
        fGoToAction = new GoToAction();
        fFindAction = new FindAction();
        fUpdateSfScriptAction = new UpdateSfScriptAction();
        fPrintAction = new PrintAction();
        fExitMatlabAction = new ExitMatlabAction();
        fRTWMenuAction = new RTWMenuAction();
        fRTWHighlightCodeAction = new RTWHighlightCodeAction();
        
        // Add ourself to the list of undo listeners
        addUndoManagerListener(fUpdateSfScriptAction);

        // Watch for state changes
        fDocumentApi.state().addListener(fUpdateSfScriptAction);
        fDocumentApi.state().addListener(fGoToAction);
        fDocumentApi.state().addListener(fFindAction);
        fDocumentApi.state().addListener(fPrintAction);
        fDocumentApi.state().addListener(fExitMatlabAction);

        setShowLineNumbers(true, true);
        // This call depends on fSuperInitialized already being true and on the kit registered
        // under the same content type in setupDefaultKits.
        setContentType("text/m-MATLAB");
        // The context menu adds the action objects, so they must all be created before this call.
        // If getContextMenu returns null, no menu items, RTW fields or mouse listeners are set up.
        setupContextMenu(actions);
        actions.createSyntaxPaneActions(this);

        // tooltip support.
        MWToolTipSupport toolTipSupport = getTooltipSupport();
        if (toolTipSupport != null) {
            // Tooltip delay in milliseconds.
            toolTipSupport.setInitialDelay(100); // we want quick response
        }

        // Add ourselves as a caret listener so we can turn off button if nothing selected
        addCaretListener(fEvalSelectionAction);
    }

    //================================================================
    // A C C E S S O R S
    //================================================================

    MJAbstractAction getUpdateSfScriptAction() { return fUpdateSfScriptAction; }
    MJAbstractAction getGotoDefinitionAction() { return fGotoDefinitionAction; }
    MJAbstractAction getChangeScopeAction() { return fChangeScopeAction; }
    MJAbstractAction getEvalSelectionAction() { return fEvalSelectionAction; }
    MJAbstractAction getGoToAction() { return fGoToAction; }
    MJAbstractAction getFindAction() { return fFindAction; }
    MJAbstractAction getPrintAction() { return fPrintAction; }
    MJAbstractAction getExitMatlabAction() { return fExitMatlabAction; }
    
    MJAbstractAction getRTWMenuAction() { return fRTWMenuAction; }
    MJAbstractAction getRTWHighlightCodeAction() { return fRTWHighlightCodeAction; }

    //================================================================
    // I N N E R   C L A S S E S
    //================================================================

    /**
     * class FindAndReplace
     * <p>
     * Find/replace client for this pane.
     * </p>
     */
    class FindAndReplace implements FindClientInterface
    {
        // Options settings Variable
        private int fFindOptions;

        // Listener that hosts the find dialog for this client
        private FindParentListener fFindParentListener = null;

        FindAndReplace()
        {
            addFindListener();
        }

        /**
         * isDialogOpen()
         * <p>
         * This function informs us whether there is a find/replace
         * dialog already open...
         * </p>
         */
        private boolean isDialogOpen()
        {
            // The field is static, so only one pane at a time owns the shared find dialog. Open
            // here means any pane owns it, not necessarily this one.
            return (sActiveFindAndReplace != null);
        }

	    void cleanup()
	    {
	        removeFindListener();
	        FindDialog.unregister(this);

            // The static owner is cleared so it does not keep referring to a pane that has been
            // cleaned up.
            if (sActiveFindAndReplace == this) {
                sActiveFindAndReplace = null;
            }
	    }
	
        private void disp(String x) {
	}

        private void setOptions(int x) {
		fFindOptions = x;
        }

        private void setOptions( FindEvent eve ) {
		fFindOptions = eve.getOptions();
        }
                    
        /**
         * 
         * scrollTextFromBehindFindDialog( int oldStart )
         * 
         * Scrolls text that would otherwise be hidden by the Find
         * dialog.
         * If you find an occurrence of what you're looking for BEHIND the 
         * dialog, then we better scroll over a bit.
         */

        private void scrollTextFromBehindFindDialog( final int oldStart )
        {
            // Scrolling happens only when the search or replace moved the selection start and a
            // dialog is hosting. The dialog window's bounds are used to move the selection out
            // from under it.
            if ( (EMLEditorSyntaxPane.this.getSelectionStart() != oldStart) &&
                 fFindParentListener!=null )
            {
                final Window w = SwingUtilities.windowForComponent((Component)fFindParentListener );
                if ( w!=null )
                {
                    // We don't want to do this until _AFTER_ Java has finished
                    //messing around in its DispatcherThread.
                    SwingUtilities.invokeLater( new Runnable() 
                    {
                         public void run()
                         {
                             SyntaxTextPaneUtilities.scrollSelToView( EMLEditorSyntaxPane.this, w.getBounds() );
                         }
                    });
                }
            }
        }

        /**
         * 
         * replaceAllRequested()
         * 
         * Replaces every occurrence of the find string.
         */
        private void replaceAllRequested(FindEvent eve)
        {
            String s = eve.getFindString();
            int opt = eve.getOptions();
            String r = eve.getReplaceString();

            // An empty or null find string does nothing.
            if ((s == null) || (s.length() == 0)) {
                return;
            }

            //
            //  Use the helper routine to make the change,
            //  passing the individual option bits.
            //
            SyntaxTextPaneUtilities.replaceAll(s, r,
                                    ( (opt & 4) != 0),
                                    ( (opt & 2) != 0), 
                                    ( (opt & 1) != 0) );
        }

        /**
         * 
         * doReplace()
         * 
         * This is 'normal' replaceText() as in 'replace'.
         * <p>
         */
        private void doReplace(FindEvent eve) {
            String s = eve.getFindString();
            int opt = eve.getOptions();
            String r = eve.getReplaceString();

            if ((s == null) || (s.length() == 0)) {
                return;
            }

            int oldStart = EMLEditorSyntaxPane.this.getSelectionMark(); // we want the mark since "replace" always happens forward from the caret position (DOT).

            //
            //  Use the helper routine to make the change,
            //  passing the individual option bits.
            //
            SyntaxTextPaneUtilities.replaceString( s, r,
                                     ( (opt & 8) != 0),
                                     ( (opt & 4) != 0),
                                     ( (opt & 2) != 0),
                                     ( (opt & 1) != 0));

            // oldStart is the mark taken before the replace, so scrolling happens only when the
            // replace moved the selection.
            scrollTextFromBehindFindDialog( oldStart );
        }

        /**
         * doFindAgain
         * <p>
         */
        private void doFindAgain(FindEvent eve, boolean backwards)
        {
            String s = eve.getFindString();
            int opt = eve.getOptions();

            if ((s == null) || (s.length() == 0)) {
                return;
            }

            int oldStart = EMLEditorSyntaxPane.this.getSelectionMark();

            //
            //  Use the helper routine to do the search,
            //  passing the individual option bits.
            //
            SyntaxTextPaneUtilities.findString(s, 
                                                backwards, 
                                                ( (opt & 4) != 0),
                                                ( (opt & 2) != 0),
                                                ( (opt & 1) != 0) );

            scrollTextFromBehindFindDialog( oldStart );
        }

        private void findDisp(String x) {
	}

        public void findForward(FindEvent eve)
        {
            findDisp("findForward");

            setOptions(eve);
            doFindAgain(eve, false); // forward.
        }

        public void findBack(FindEvent eve)
        {
            findDisp("findBack");

            setOptions(eve);
            doFindAgain(eve, true); // backward.
        }

        public void replace(FindEvent eve)
        {
            findDisp("replace");

            setOptions(eve);
            doReplace(eve);
        }

        public void replaceAll(FindEvent eve)
        {
            findDisp("replaceAll");

            setOptions(eve);
            replaceAllRequested(eve);
        }

        /**
         * Adds a listener that wants the FindDialog placed around it
         */
        public void addFindParentListener(FindParentListener fp)
        {
            disp("addFindParentListener");
            // When ownership moves, the previous owner drops its parent listener first, and that
            // clears its hold on the static field. This pane then claims it.
            if (sActiveFindAndReplace != this) {
                //
                // Clear the pointer to the parent listener for the former
                // active find dialog...
                //
                if (sActiveFindAndReplace != null) {
                    sActiveFindAndReplace.removeFindParentListener(
                        sActiveFindAndReplace.fFindParentListener);
                }
            }

            sActiveFindAndReplace = this;
            fFindParentListener = fp;

            bringForward();
        }

        public void removeFindParentListener(FindParentListener fp)
        {
            disp("removeFindParentListener");
            if (sActiveFindAndReplace == this) {
                sActiveFindAndReplace = null;
            }
            fFindParentListener = null;
        }

        void addFindListener()
        {
            FindDialog.registerComponent
                (this, new String[]{EMLEditorSyntaxPane.this.getShortName()}, 1);
        }
        private void removeFindListener()
        {
            // closing is sent only when a hosting listener is held, and the reference is dropped
            // afterwards.
            if(fFindParentListener != null) {
                fFindParentListener.closing(this);
                fFindParentListener = null;
            }
        }

        public void bringForward()
        {
            disp("bringForward");
            // The document is brought to front first, and the pane is activated only if it was not
            // the last active component.
            EMLEditorSyntaxPane.this.fDocumentApi.toFront(true);

            // if the window is not the window that was last activated
            // then set it to become the active window
            if(SyntaxTextPaneUtilities.getLastActiveComponent() != EMLEditorSyntaxPane.this) {
                SyntaxTextPaneUtilities.activate(EMLEditorSyntaxPane.this);
            }
        }

        public void activated()
        {
            disp("activated");

            // When this pane is activated while another pane owns the dialog, the dialog is
            // invoked for this pane with its own saved options.
            if( isDialogOpen() && fFindParentListener == null) {
                // A find/replace dialog is open for another client;
                // reopen it for this one.
                FindDialog.invoke(this, null, getOptions());
            }
        }

        public void docked() {
            if(fFindParentListener != null) {
                fFindParentListener.docked(this);
            }
        }

        public void undocked() {
            if(fFindParentListener != null) {
                fFindParentListener.undocked(this);
            }
        }

        public Component getInvoker() {
            return EMLEditorSyntaxPane.this;
        }

        public int getOptions() {
            return fFindOptions;
        }
    }
    
    /**
     * <p>
     * PrintAction
     * <p>
     * Print this editor.
     * <p>
     */
    class PrintAction extends MJAbstractAction implements EMLStateListener
    {
        PrintAction()
        {
            MatlabKeyBindings.getManager().
                addKeyBindingAndActionInfo("EMLEditor","print",this);        
        }

        public void actionPerformed(ActionEvent event) {
            // Prints the whole document under its title.
            printDocument(fDocumentApi.getTitle(),0,getLength());
        }

        public void emlStateChanged(EMLStateEvent event) {
            // Printing is allowed only while the state is idle.
            setEnabled(event.state().isIdle());
        }
    }

    /**
     * <p>
     * <code>ExitMatlabAction</code>
     * <p>
     * Exit MATLAB after the user confirms.
     * <p>
     */
    class ExitMatlabAction extends MJAbstractAction implements EMLStateListener
    {
        ExitMatlabAction()
        {
            MatlabKeyBindings.getManager().
                addKeyBindingAndActionInfo("EMLEditor","exit-matlab",this);        
        }

        public void actionPerformed(ActionEvent event)
	{
            int resp = MJOptionPane.showConfirmDialog(EMLEditorSyntaxPane.this,
                                EMLEditorApi.getResourceString("exit.question"),
                                EMLEditorApi.getResourceString("exit.title"),
                                MJOptionPane.YES_NO_OPTION);

            if (resp == MJOptionPane.YES_OPTION)
            {
                // The exit command is evaluated only after a YES answer.
                EMLMan.evalConsoleOutput("exit");
            }
        }

        public void emlStateChanged(EMLStateEvent event)
	{
            setEnabled(event.state().isIdle());
        }
    }

    private boolean isValidSymbol(String s)
    {
        boolean retval = false;
        if (s == null) {
            retval = false;
        } else if (!s.matches("[a-zA-Z]\\w*")) {
            retval = false;
        } else if (s.equals("function") || s.equals("if") ||
                   s.equals("for") || s.equals("end") ||
                   s.equals("if") || s.equals("case") ||
                   s.equals("else") || s.equals("elseif") ||
                   s.equals("otherwise") || s.equals("switch") ||
                   s.equals("global") || s.equals("persistent") ||
                   s.equals("try") || s.equals("catch")) {
            retval = false;
        } else {
            retval = true;
        }

        return retval;
    }

    private String getCurrentWord()
    {
        // The selection, or else the identifier at the caret.
        String word = null;

        // A non-empty selection takes precedence and is returned as is, without any identifier
        // check.
        if (getSelectedText() == null) {
            int windowRadius = 64;
        
            try {
                Document doc = getDocument();
                if (doc == null) {
                    return null;
                }

                int pos = getCaretPosition();
                int startpos = Math.max(pos - windowRadius, 0);
                // The search window spans 64 characters on each side of the caret, clamped to the
                // document. In an empty document endpos is -1, so null is returned.
                int endpos = Math.min(pos + windowRadius, doc.getLength() - 1);
                if (startpos > endpos) {
                    return null;
                }
    
                int delta = pos - startpos;
                String sample = doc.getText(startpos, endpos - startpos + 1);
    
                Pattern pattern = Pattern.compile("[a-zA-Z]\\w*");
                Matcher matcher = pattern.matcher(sample);

                for (;matcher.find();) {
                    // A match counts when the caret sits inside it, right after its last
                    // character, or one character before it. For a word at sample offsets 5 to 8
                    // (end exclusive), caret deltas 4 through 8 select it. The first such match
                    // wins.
                    if (matcher.start() <= delta + 1 && delta <= matcher.end()) {
                        return matcher.group();
                    }
                }
            } catch (BadLocationException f) {
            }
        } else {
            word = getSelectedText();
        }

        return word;
    }
        
    /**
     * <p>
     * GotoDefinitionAction class
     * <p>
     * Jump to the definition of the symbol under the caret.
     * </p> 
     */
    class GotoDefinitionAction extends MJAbstractAction implements EMLStateListener, MouseListener
    {
        GotoDefinitionAction()
        {
            setTip(EMLEditorApi.getResourceString("context.gotoDefinition"));
            setName(EMLEditorApi.getResourceString("context.gotoDefinition"));
            setEnabled(false);
        }

        public void mousePressed(MouseEvent event) {}
        public void mouseEntered(MouseEvent event) {}
        public void mouseExited(MouseEvent event) {}

        public void mouseReleased(MouseEvent event)
        {
            String word = getCurrentWord();

            // Reset the action; it is re-enabled when the symbol check
            // comes back.
            setName(EMLEditorApi.getResourceString("context.gotoDefinition"));
            setEnabled(false);
	    
            // Try to validate characteristics:
            // alpha followed by alphanumeric, underbar
            if (word != null && isValidSymbol(word)) {
                EMLMan.check_symbol(fDocumentApi.id(), word);
            }
        }

        public void mouseClicked(MouseEvent event) {}
        
        public void actionPerformed(ActionEvent event)
        {
            String word = getCurrentWord();

            if (word != null) {
                EMLMan.browse_symbol(fDocumentApi.id(), word);
            }
        }

        public void emlStateChanged(EMLStateEvent event) {}
    }

    class ChangeScopeAction extends MJAbstractAction implements EMLStateListener, MouseListener
    {
        private String fName;
        private String fScope;

        ChangeScopeAction()
        {
            setTip(EMLEditorApi.getResourceString("context.changeScope"));
            setName(EMLEditorApi.getResourceString("context.changeScope"));
            setEnabled(false);
        }

        public void mousePressed(MouseEvent event) {}
        public void mouseEntered(MouseEvent event) {}
        public void mouseExited(MouseEvent event) {}

        public void mouseReleased(MouseEvent event)
        {
            // Scripts are never queried, and the action keeps its current name and enabled state.
            if (fDocumentApi.isScript())   // Don't even try to query a script
                return;

            setEnabled(false);
            setName(EMLEditorApi.getResourceString("context.changeScope"));

            // Try to validate characteristics:
            // alpha followed by alphanumeric, underbar
            String word = getCurrentWord();
	    
            if (word != null && isValidSymbol(word)) {
                EMLMan.
                    request_data_scope_change(
                        fDocumentApi.id(),
                        word,
                        fDocumentApi.getText(),
                        new Integer(getCaretPosition() + 1)
                    );
            }
        }

        public void updateInfo(String name, String scope)
        {
            // Translate external "scope" into something that's visible
            String translatedScope = null;

            if (scope != null) {
                if (scope.equalsIgnoreCase("Input")) {
                    translatedScope = EMLEditorApi.getResourceString("context.changeScope.input");
                } else if (scope.equalsIgnoreCase("Parameter")) {
                    translatedScope = EMLEditorApi.getResourceString("context.changeScope.parameter");
                }
            }

            // Scopes other than Input or Parameter, including null, are ignored. The previous
            // name, scope and label then stay unchanged.
            if (translatedScope == null) {
                return;
            }

            fName = name;
            fScope = scope;
            
            // Names are shortened with the same 12/11 rule as the go-to-definition label.
            if (name.length() <= 12) {
                setName(EMLEditorApi.getResourceString("context.changeScope")
                    + ": " + name);
            } else {
                setName(EMLEditorApi.getResourceString("context.changeScope")
                    + ": " + name.substring(0, 11) + "...");
            }

            // The radio item whose text matches the translated scope becomes selected, and every
            // other item is cleared.
            int size = fChangeScope.getItemCount();
            for (int i = 0; i < size; ++i) {
                AbstractButton b = fChangeScope.getItem(i);
                b.setSelected(b.getText().equalsIgnoreCase(translatedScope));
            }
            setEnabled(true);
        }

        public void mouseClicked(MouseEvent event) {}
        
        public void actionPerformed(ActionEvent event)
        {
            // Nothing can be changed until a scope reply has filled in fName and fScope through
            // updateInfo.
            if (fName == null || fScope == null) {
                return;
            }

            Integer id = fDocumentApi.id();
            
            // The two radio items are not grouped, so choosing one clears the other by hand.
            if (event.getSource() == fChangeScopeToInputButton) {
                EMLMan.set_data_scope(id, fName, "Input");
                fChangeScopeToParameterButton.setSelected(false);
            }
            if (event.getSource() == fChangeScopeToParameterButton) {
                EMLMan.set_data_scope(id, fName, "Parameter");
                fChangeScopeToInputButton.setSelected(false);
            }
        }

        public void emlStateChanged(EMLStateEvent event)
        {
            setEnabled(!event.state().isScript());
        }
    }

    /**
     * <p>
     * EvalSelectionAction class
     * <p>
     * Evaluate the selected text in MATLAB.
     * <p>
     */
    class EvalSelectionAction extends MJAbstractAction implements CaretListener
    {
        private boolean hadSelection = false;
        
        EvalSelectionAction()
        {
            MatlabKeyBindings.getManager().
                addKeyBindingAndActionInfo("EMLEditor","evaluate-selection",this);
            setEnabled(false);  // Start inactive -- only active when there is a selection
        }

        public void actionPerformed(ActionEvent event)
        {
            String command = getSelectedText();
            if (command != null) {
                // The selected text is executed as a command, and nothing happens with no
                // selection.
                MLExecuteServices.executeCommand(command);
            }
        }

        // Implement CaretListener
        public void caretUpdate(CaretEvent e)
        {
            //
            // Turn off & on according to whether there is a selection to execute
            //
            if (isSelectionEmpty() == hadSelection) {
                // The selection state changed since the last update
                hadSelection = !hadSelection;
                setEnabled(hadSelection);
            }
        }
    }
    
    class GoToAction extends MJAbstractAction implements EMLStateListener
    {
        GoToAction()
        {
            MatlabKeyBindings.getManager().
                addKeyBindingAndActionInfo("EMLEditor","goto-line",this);
        }

        public void actionPerformed(ActionEvent e)
        {
            int curLine = getCurrentLine();

            // The dialog shows and returns 1-based line numbers, and -1 means no line was chosen.
            final MJGotoDialog gotoDialog = new MJGotoDialog(getParentFrame(), curLine + 1);
            int newLine = gotoDialog.getLineNumber();

            if (newLine != -1) {
                // This converts back to a 0-based line. If the line does not exist,
                // getLineStartOffset yields 0. If setCaretPosition rejects the offset, the caret
                // goes to the end of the document instead.
                int offset = getLineStartOffset(newLine - 1);
                try {
                    setCaretPosition(offset);
                    requestFocus();
                } catch (IllegalArgumentException ee) {
                    setCaretPosition(getDocument().getLength());
                    requestFocus();                    
                }
            }
        }

        // Implement EMLStateListener
        public void emlStateChanged(EMLStateEvent event)
        {
            // Go to line is enabled on every state event.
            setEnabled(true);
        }
    }

    /**
     * <p>
     * FindAction class
     * <p>
     * open the Find dialog to find and replace a string in the text
     * <p>
     */
    class FindAction extends MJAbstractAction implements EMLStateListener
    {
        FindAction()
        {
            MatlabKeyBindings.getManager().
                addKeyBindingAndActionInfo("EMLEditor","find-and-replace",this);

            setName(EMLEditorApi.getResourceString("find.action.name"));
        }
    
        public void actionPerformed(ActionEvent e)
        {
            FindDialog.invoke(fFindAndReplace, getSelectedText(), fFindAndReplace.getOptions());
        }

        // Implement EMLStateListener
        public void emlStateChanged(EMLStateEvent event)
        {
    	    // disable command while locked
            if(event.state().isLocked()) {
                setEnabled(false);
            } else {
                setEnabled(true);
            }
        }
    }

    /**
     * <p>
     * UpdateSfScriptAction class
     * <p>
     * Force an update of the associated Stateflow model if the EMLEditor
     * is associated with Stateflow
     * <p>
     */
    class UpdateSfScriptAction extends MJAbstractAction implements UndoManagerListener, EMLStateListener
    {
        boolean fIsLive = false;

        UpdateSfScriptAction()
        {
            MatlabKeyBindings.getManager().
                addKeyBindingAndActionInfo("EMLEditor","update-ports",this);
            setEnabled(false);
        }

        public void actionPerformed(ActionEvent ignored)
        {
            // This command will update the datatypes of all data in the
            // Stateflow chart.
            EMLMan.
                update_data(
                     fDocumentApi.id(), fDocumentApi.getText());
        }

        // Implement UndoManagerListener
        public void dirtyStateChanged(boolean dirty)
        {
            // throw away events that come early
            if(!fIsLive) {
                return;
            }
            if (dirty) {
                fDocumentApi.dirty();
            } else {
                fDocumentApi.clean();
            }
        }

        public void undoabilityChanged(boolean ignored) { }
        public void redoabilityChanged(boolean ignored) { }

        // Implement EMLStateListener
        public void emlStateChanged(EMLStateEvent event)
        {
    	    // disable command for scripts, while busy or while locked
            EMLState state = event.state();
            
            if(event.isInitialized()) {
    	        fIsLive = true;
    	    }

            // The action is enabled only for a non-script document that is idle and unlocked.
            setEnabled(!state.isScript() &&
    	            state.isIdle() &&
                    !state.isLocked());
        }
    }

    /**
     * <p>
     * RTWMenuAction class
     * <p>
     * Display the RTW menu in the popup
     * <p>
     */
    class RTWMenuAction extends MJAbstractAction
    {
        RTWMenuAction()
        {
            setName(EMLEditorApi.getResourceString("context.rtwMenu"));
            setEnabled(true);
        }
    
        public void actionPerformed(ActionEvent o)
        {
        }
    }

    /**
     * <p>
     * RTWHighlightCodeAction class
     * <p>
     * Highlight the generated code for the current line
     * <p>
     */
    class RTWHighlightCodeAction extends MJAbstractAction
    {
        RTWHighlightCodeAction()
        {
            setName(EMLEditorApi.getResourceString("context.rtwMenu.highlightCode"));
            setEnabled(true);
        }
    
        public void actionPerformed(ActionEvent o)
        {
            EMLMan.rtw_highlight_code(
                fDocumentApi.id(),
                new Integer(getCurrentLine()));
        }
    }

    //================================================================
    // M E M B E R   V A R S
    //================================================================
    
    //
    // This is our data.
    //
    private EMLDocumentApi fDocumentApi;

    //
    // Activity management
    // 
    private UpdateSfScriptAction fUpdateSfScriptAction = null;

    private GotoDefinitionAction fGotoDefinitionAction = null;
    private ChangeScopeAction fChangeScopeAction = null;
    
    private AbstractButton fChangeScopeToInputButton = null;
    private AbstractButton fChangeScopeToParameterButton = null;

    private EvalSelectionAction fEvalSelectionAction = null;
    private GoToAction fGoToAction = null;
    private FindAction fFindAction = null;

    private RTWMenuAction fRTWMenuAction = null;
    private RTWHighlightCodeAction fRTWHighlightCodeAction = null;

    private FindAndReplace fFindAndReplace = null;
    
    private PrintAction fPrintAction = null;
    private ExitMatlabAction fExitMatlabAction = null;

    // set once the superclass constructor has finished
    private boolean fSuperInitialized = false;

    //
    // Context Menu Stuff
    //
    private MJMenu fChangeScope = null;
    private MJMenu fRTWMenu = null;
    private JSeparator fRTWMenuSeparator = null;
}
