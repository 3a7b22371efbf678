/*
 * Adapts an EditorViewClient and a UiInfoProvider to the Editor interface. Most operations that
 * change text, caret, selection, position or open state wrap a call to the view client in a
 * Runnable passed to EditorUtils.invokeAndWait. Most queries read straight from the client's
 * editor view and its syntax text pane, and names come from the UiInfoProvider. The class also
 * keeps its own state: a key/value property map, an ordered list of editor-event listeners, and a
 * PropertyChangeSupport made on first use. After dispose the map is empty and getProperty throws
 * IllegalStateException.
 */
package com.mathworks.mde.editor;

import com.mathworks.jmi.AWTUtilities;
import com.mathworks.matlab.api.datamodel.StorageLocation;
import com.mathworks.matlab.api.dataview.UiInfoProvider;
import com.mathworks.matlab.api.editor.Editor;
import com.mathworks.matlab.api.editor.EditorEvent;
import com.mathworks.matlab.api.editor.EditorEventListener;
import com.mathworks.matlab.api.editor.EditorLanguage;
import com.mathworks.mde.editor.plugins.matlab.MEditorUtils;
import com.mathworks.mlservices.MLEditorServices;
import com.mathworks.util.Log;
import com.mathworks.widgets.SyntaxTextPaneUtilities;

import java.awt.Component;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.text.BadLocationException;
import javax.swing.text.Document;

import org.apache.commons.lang.Validate;

/**
 * An implementation of the text-based Editor API.
 */
class MatlabEditor implements Editor {

    private final EditorViewClient fEditorViewClient;
    private final UiInfoProvider fUiInfoProvider;
    /**
     * Filled by putProperty, read by getProperty and emptied by dispose.
     */
    private final Map<Object, Object> fPropertyMap = new HashMap<>();
    /**
     * Kept in registration order; addEventListener refuses duplicates, so each listener appears at
     * most once.
     */
    private final List<EditorEventListener> fEventListeners;
    /**
     * Stays null until getPropertyChangeSupport first needs it.
     */
    private PropertyChangeSupport fPropertyChangeSupport;
    /**
     * Set only by dispose and read only by checkEditorHasNotBeenDisposed, which getProperty calls.
     */
    private boolean fHasBeenDisposed = false;

    /** Create an instance of {@code MatlabEditor} given an EditorViewClient. */
    MatlabEditor(EditorViewClient editorViewClient, UiInfoProvider uiInfoProvider) {
        // Validate.notNull throws IllegalArgumentException with this message when the argument is
        // null.
        Validate.notNull(editorViewClient, "The given EditorViewClient cannot be null.");
        Validate.notNull(uiInfoProvider, "The given UiInfoProvider cannot be null.");
        fEditorViewClient = editorViewClient;
        fUiInfoProvider = uiInfoProvider;
        fEventListeners = new ArrayList<EditorEventListener>();
    }

    // Clears the stored properties and marks this Editor as disposed.
    public void dispose() {
        fPropertyMap.clear();
        // From here on getProperty throws IllegalStateException.
        fHasBeenDisposed = true;
    }

    /**
     * Creates the support lazily with this editor as event source; every property-change method
     * below goes through it, so listeners and firing share one instance.
     */
    private PropertyChangeSupport getPropertyChangeSupport() {
        if (fPropertyChangeSupport == null) {
            fPropertyChangeSupport = new PropertyChangeSupport(this);
        }
        return fPropertyChangeSupport;
    }

    public void appendText(final String text) {
        EditorUtils.invokeAndWait(new Runnable() {
            public void run() {
                fEditorViewClient.appendText(text);
            }
        });
    }

    public void bringToFront() {
        EditorUtils.invokeAndWait(new Runnable() {
            public void run() {
                // Selects this editor's client inside the parent desktop returned by
                // EditorStartup.
                EditorStartup.getParentDesktop().setClientSelected(fEditorViewClient, true);
            }
        });
    }

    public void close() {
        // When isOpen is false nothing is called, so closing an editor that is not open does
        // nothing.
        if (isOpen()) {
            EditorUtils.invokeAndWait(new Runnable() {
                public void run() {
                    fEditorViewClient.close();
                }
            });
        }
    }

    public void closeNoPrompt() {
        // Same guard as close, but calls the client's closeNoPrompt instead.
        if (isOpen()) {
            EditorUtils.invokeAndWait(new Runnable() {
                public void run() {
                    fEditorViewClient.closeNoPrompt();
                }
            });
        }
    }

    public String getShortName() {
        return fUiInfoProvider.getShortName();
    }

    public String getLongName() {
        return fUiInfoProvider.getLongName();
    }
    
    public StorageLocation getStorageLocation() {
        // Follows view, then backing store, then storage location; isOpen depends on this and only
        // calls it once the view is known to be non-null.
        return fEditorViewClient.getEditorView().getBackingStore().getStorageLocation();
    }

    public Component getComponent() {
        // The view client is itself the Swing component that is returned.
        return fEditorViewClient;
    }

    public void insertTextAtCaret(final String text) {
        EditorUtils.invokeAndWait(new Runnable() {
            public void run() {
                fEditorViewClient.insertTextAtCaret(text);
            }
        });
    }

    public void replaceText(final String newText, final int startingPosition, final int endingPosition) {
        EditorUtils.invokeAndWait(new Runnable() {
            public void run() {
                fEditorViewClient.replaceText(newText, startingPosition, endingPosition);
            }
        });
    }

    public int getCaretPosition() {
        return fEditorViewClient.getEditorView().getSyntaxTextPane().getCaretPosition();
    }

    public void setCaretPosition(final int position) {
        EditorUtils.invokeAndWait(new Runnable() {
            public void run() {
                // Clamps the position into 0..getLength(): with length 120, a request of -5 sets 0
                // and a request of 200 sets 120.
                fEditorViewClient.getEditorView().getSyntaxTextPane().setCaretPosition(Math.min(getLength(), Math.max(position, 0)));
            }
        });
    }

    public void setSelection(final int start, final int end) {
        EditorUtils.invokeAndWait(new Runnable() {
            public void run() {
                // Unlike setCaretPosition, start and end go to the text pane's select without
                // clamping.
                fEditorViewClient.getEditorView().getSyntaxTextPane().select(start, end);
            }
        });
    }

    public String getSelection() {
        String selectedText = fEditorViewClient.getEditorView().getSyntaxTextPane().getSelectedText();
        // The text pane gives null when nothing is selected; callers get an empty string instead.
        return selectedText == null ? "" : selectedText;
    }

    public int getLength() {
        return fEditorViewClient.getEditorView().getSyntaxTextPane().getLength();
    }

    public String getTextWithSystemLineEndings() {
        return fEditorViewClient.getEditorView().getSyntaxTextPane().getText();
    }

    public String getText() {
        String text = "";
        try {
            // Reads the whole Document from offset 0 to its length; if that throws
            // BadLocationException the error is logged and an empty string is returned.
            text = getDocument().getText(0, getDocument().getLength());
        } catch (BadLocationException e) {
            Log.logException(e);
        }
        return text;
    }

    public void goToLine(final int lineNumber, final boolean highlightLine) {
        EditorUtils.invokeAndWait(new Runnable() {
            public void run() {
                EditorViewUtils.goToLine(fEditorViewClient.getEditorView().getSyntaxTextPane(), lineNumber, highlightLine);
            }
        });
    }

    public void goToLine(final int lineNumber, final int columnNumber) {
        EditorUtils.invokeAndWait(new Runnable() {
            public void run() {
                EditorViewUtils.goToLine(fEditorViewClient.getEditorView().getSyntaxTextPane(), lineNumber, columnNumber);
            }
        });
    }

    public boolean isBuffer() {
        // A buffer here means a backing store with no persistence location set.
        return !fEditorViewClient.getEditorView().getBackingStore().isPersistenceLocationSet();
    }

    public boolean isDirty() {
        return fEditorViewClient.getEditorView().isDirty();
    }

    public boolean isMCode() {
        return SyntaxTextPaneUtilities.isMCode(fEditorViewClient.getEditorView().getSyntaxTextPane());
    }

    public boolean isOpen()
    {
        // The && short-circuits, so getStorageLocation, which dereferences the view, is reached
        // only when the view exists.
        return fEditorViewClient.getEditorView() != null &&
               MLEditorServices.getEditorApplication().isEditorOpen( getStorageLocation() );
    }

    public void goToFunction(final String function, final String commentLine) {
        EditorUtils.invokeAndWait(new Runnable() {
            public void run() {
                // Passes this editor itself so MEditorUtils works through the Editor interface.
                MEditorUtils.goToFunction(MatlabEditor.this, function, commentLine);
            }
        });
    }

    public void refreshMenus() {
        // Called directly on the calling thread, without invokeAndWait, as is setStatusText below.
        fEditorViewClient.refreshMenuBar();
    }

    public void setStatusText(String statusText) {
        fEditorViewClient.setStatusText(statusText);
    }

    public void reload() {
        EditorUtils.invokeAndWait(new Runnable() {
            public void run() {
                fEditorViewClient.reload();
            }
        });
    }

    public boolean negotiateSave() {
        // invokeAndWait hands back the runnable's Object result, which is cast to Boolean and
        // unboxed; the view's negotiateSave supplies that value.
        return ((Boolean)EditorUtils.invokeAndWait(new AWTUtilities.InvocationRunnable() {
            public Object runWithOutput() {
                return fEditorViewClient.getEditorView().negotiateSave();
            }
        })).booleanValue();
    }
    
    public Document getDocument() {
        return fEditorViewClient.getEditorView().getSyntaxTextPane().getDocument();
    }

    public void smartIndentContents(){
        EditorUtils.invokeAndWait(new Runnable() {
            public void run() {
                // The view is checked inside the runnable, so when it is null the call does
                // nothing instead of throwing.
                if (fEditorViewClient.getEditorView() != null) {
                    EditorViewUtils.smartIndent(fEditorViewClient.getEditorView().getSyntaxTextPane());
                }
            }
        });
    }

    public void fireEditorEvent(EditorEvent editorEvent) {
        // Calls listeners in registration order on the caller's thread; a listener that adds or
        // removes listeners from eventOccurred would make the ArrayList iterator throw
        // ConcurrentModificationException.
        for (EditorEventListener e : fEventListeners) {
            e.eventOccurred(editorEvent);
        }
    }

    public void addEventListener(EditorEventListener editorEventListener) {
        // contains compares with equals, so an equal but distinct listener also counts as already
        // registered.
        if (fEventListeners.contains(editorEventListener)) {
            throw new IllegalArgumentException("Already registered listener " + editorEventListener);
        }
        fEventListeners.add(editorEventListener);
    }

    public void removeEventListener(EditorEventListener editorEventListener) {
        // Removes the first equal entry; a listener that was never added is ignored.
        fEventListeners.remove(editorEventListener);
    }

    public Object getProperty(Object key) {
        // Throws IllegalStateException once dispose has run.
        checkEditorHasNotBeenDisposed();
        return fPropertyMap.get(key);
    }

    public void putProperty(String key, Object value) {
        // Keys are Strings here although the map and getProperty accept any Object key.
        fPropertyMap.put(key, value);
    }
    
    public EditorLanguage getLanguage() {
        return fEditorViewClient.getEditorView().getLanguage();
    }

    public void firePropertyChange(String propertyName, Object oldValue, Object newValue) {
        // PropertyChangeSupport sends no event when old and new values are equal and non-null.
        getPropertyChangeSupport().firePropertyChange(propertyName, oldValue, newValue);
    }

    public void addPropertyChangeListener(PropertyChangeListener listener) {
        getPropertyChangeSupport().addPropertyChangeListener(listener);
    }

    public void addPropertyChangeListener(String propertyName, PropertyChangeListener listener) {
        getPropertyChangeSupport().addPropertyChangeListener(propertyName, listener);
    }

    public void removePropertyChangeListener(PropertyChangeListener listener) {
        getPropertyChangeSupport().removePropertyChangeListener(listener);
    }

    public void removePropertyChangeListener(String propertyName, PropertyChangeListener listener) {
        getPropertyChangeSupport().removePropertyChangeListener(propertyName, listener);
    }

    private void checkEditorHasNotBeenDisposed() {
        if (fHasBeenDisposed) {
            throw new IllegalStateException("This buffer is closed.");
        }
    }

}
