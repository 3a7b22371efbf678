/*
 * Named bus with an ordered, growable list of BusElement plus description and header strings.
 * Every add, insert and remove also sets or clears the element's back-reference. BusElement.getBus
 * therefore reflects membership only while the list is changed through these methods, not through
 * the Vector that getElements exposes.
 */
package com.mathworks.toolbox.simulink.buseditor;

import java.util.Vector;

import javax.swing.ImageIcon;

public class BusObject
{
    private String fName = null;
    private Vector fElements = null;
	private String fDescription = null;
	private String fHeader = null;
   
    private final ImageIcon fIcon = new ImageIcon(getClass().getResource("resources/bus_object.gif"));

    public BusObject(String name)
    {
        fName = name;
        // Starts with room for 5 elements and grows by 5 at a time.
        fElements = new Vector(5, 5);
    }

    public BusObject(String name, String description, String header)
    {
        fName = name;
        fElements = new Vector(5, 5);
		fDescription = description;
		fHeader = header;
    }

	public void setName(String name)
	{
		fName = name;
	}
	
    public String getName()
    {
        return fName;
    }

    public ImageIcon getIcon()
    {
        return fIcon;
    }

    public Vector getElements()
    {
        return fElements;
    }

    public void addElement(BusElement be)
    {
        fElements.add(be);
        be.setBus(this);
    }
	
    public void insertElementAt(BusElement e, int index)
    {
        fElements.insertElementAt(e, index);
        e.setBus(this);
    }
 
   public void insertAfter(BusElement e1, BusElement e2)
    {
		// If e2 is not in the list, indexOf gives -1 and e1 goes to the front.
		int index = fElements.indexOf(e2);
		fElements.insertElementAt(e1, index+1);
        e1.setBus(this);
    }

    public void removeElement(BusElement e)
    {
        // Removal compares with equals, which BusElement does not override, so this exact instance
        // is removed; the back-reference is cleared even if e was not in the list.
        fElements.remove(e);
        e.setBus(null); //signal to the removed object that it is not a part of a BusObjects anymore
    }

    public void removeElementAt(int index)
    {
        BusElement e = (BusElement) fElements.elementAt(index);
        fElements.removeElementAt(index);
        e.setBus(null);
    }


    public String getDescription()
    {   
        return fDescription;
    }

    public void setDescription(String name)
    {   
        fDescription = name;
    }


    public String getHeader()
    {   
        return fHeader;
    }

    public void setHeader(String name)
    {   
        fHeader= name;
    }
	
    public String toString()
    {
        return fName;
    }
}
