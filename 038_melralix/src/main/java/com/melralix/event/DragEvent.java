package com.melralix.event;

import com.melralix.dom.IElement;

import java.awt.Component;
import java.util.EventObject;

/**
 * DnD and Drag events.
 *
 */
public class DragEvent extends EventObject
{
    
    IElement targetElement = null;
    String dropUrl = null;
    int type = 0;
    
    public DragEvent(Component cmp_sourceIn, int typeIn) {
        super(cmp_sourceIn);
        type = typeIn;
    }
    
    /*
     * @return IElement over which the drop occurred
     */
    public IElement getTargetElement () {
        return targetElement;
    }
    
    public void setTargetElement(IElement target)
    {
        this.targetElement = target;
    }
    
    /*
     * Can be null (or empty).  Depending on the type of object 
     * dropped, this is either the extracted url or a synthetic filesystem url
     */
    public String getDropUrl ()
    {
        return dropUrl;
    }
    
    public void setDropUrl(String urlIn)
    {
        dropUrl = urlIn;
    }
}
