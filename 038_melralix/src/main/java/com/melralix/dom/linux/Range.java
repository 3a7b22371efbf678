/*
 * Lets a stretch of a Linux Mozilla page be wrapped around an element, through the same command
 * queue that Element uses.
 */
package com.melralix.dom.linux;

import com.melralix.dom.IElement;
import com.melralix.dom.IRange;
import com.melralix.linux.ControlQueue;
import com.melralix.linux.GetDomDoc;
import com.melralix.linux.MozillaBrowserCanvas;

/** A stretch of a document, by its native pointer. */
public final class Range implements IRange {

    private int pointer;

    protected MozillaBrowserCanvas canvas;

    protected ControlQueue controls;

    public Range(int pointer, MozillaBrowserCanvas canvas, ControlQueue controls) {
        this.pointer = pointer;
        this.canvas = canvas;
        this.controls = controls;
    }

    /**
     * Sends op 200 with the target element's pointer; the element must be the Linux Element class,
     * or the cast fails. The result is read and dropped.
     */
    public void surroundContents(IElement element) {
        GetDomDoc cmd = new GetDomDoc(canvas, pointer, 200, ((Element) element).getPointer());
        controls.schedule(cmd);
        cmd.getResult();
    }
}
