/*
 * Queued synchronous event that reloads one EditorDocument from disk once IDEEditor dispatches it.
 */
package com.mathworks.mde.editor;

class ReloadDocumentEvent extends IDEEditor.SynchronousEvent
{
    private final EditorDocument document;

    ReloadDocumentEvent(EditorDocument document)
    {
        this.document = document;
    }

    public void dispatchAction()
    {
        document.doReload();
    }   
}
