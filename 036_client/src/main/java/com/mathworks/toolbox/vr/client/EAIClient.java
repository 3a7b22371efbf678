package com.mathworks.toolbox.vr.client;

import java.lang.reflect.Method;
import java.util.Hashtable;

import vrml.external.Browser;
import vrml.external.Node;
import vrml.external.exception.InvalidEventInException;
import vrml.external.exception.InvalidEventOutException;
import vrml.external.exception.InvalidNodeException;
import vrml.external.field.EventIn;
import vrml.external.field.EventOut;
import vrml.external.field.EventOutObserver;

/**
 * Wrapper for the EAI interface client
 *
 * The point of this class is to encapsulate client access to the EAI interface 
 * to make client code less dependent on changes in the interface.
 * 
 */

class EAIClient implements EventOutObserver
{
    protected Browser browser;

    /**
     * Passed as the advise() context and cast back in callback(). toString() gives the
     * watchedEvents key, e.g. node "Car", field "position" gives "Car.position".
     */
    class NodeAndField
    {
        private String nodename;
        private String fieldname;

        public NodeAndField(String node_name, String field_name)
        {
            nodename = node_name;
            fieldname = field_name;
        }

        public String getNode()
        {
            return nodename;
        }

        public String getField()
        {
            return fieldname;
        }

        public String toString()
        {
            return nodename + "." + fieldname;
        }

    }

    
    /**
     * Consulted by getNode before the browser, keyed by node name.
     */
    protected Hashtable eaiNodeTable = new Hashtable();

    protected Hashtable watchedEvents = new Hashtable();


    public EAIClient(Browser b)
    {
        browser = b;
    }
    
    
    /* *********************************************************************
     * EAI interface with minor enhancements and workarounds
     * ******************************************************************** */

    /** Node(def_name) getter.
     * Looks in eaiNodeTable first, then asks the browser.
     * 
     * @param name  the node to get.
     */
    public Node getNode(String name) throws InvalidNodeException 
    {
        // A null from the browser becomes InvalidNodeException, so callers never receive null.
        Node n = (Node)eaiNodeTable.get(name);
        if (n == null)
            n = browser.getNode(name);
        if (n==null) 
            throw new InvalidNodeException();
        return n;
    }


    /** Node name getter.
     * Use node.getName() if implemented, else fall back to browser.getNodeName() 
     * 
     * @param n  the node to get the name of.
     */
    public String getNodeName(Node n)
    {
    	// Both routes use reflection so viewers lacking either method still work.
    	// NoSuchMethodException falls through to the next route; any other failure becomes an
    	// unchecked Error.
    	Method nmeth = null, bmeth = null;
        
        try {
            Object[] args = null;
            nmeth = (n.getClass()).getMethod("getName", null);
            return (String) nmeth.invoke(n, args);
        } catch (NoSuchMethodException e) {
            // continue
        } catch (Exception e) {
            throw new Error("Can't invoke node.getName(): " + e);
        } 

       	try {
            Class[] argcls = new Class[1];
            argcls[0] = n.getClass();
            bmeth = browser.getClass().getMethod("getNodeName", argcls);
           
            Object[] args = new Object[1];
            args[0] = n;
            
            return (String) bmeth.invoke(browser, args);
        } catch (NoSuchMethodException e) {
            throw new Error("VRML viewer does not support EAI naming methods");
        } catch (Exception e) {
            throw new Error("Can't invoke browser.getNodeName(): " + e);
        } 
   }

    
    // other getters.

    public EventIn getEventIn(String name, String eventname) 
      throws InvalidNodeException, InvalidEventInException
    {
        Node node = getNode(name);
        return node.getEventIn(eventname);
    }

    public EventOut getEventOut(String name, String eventname) 
      throws InvalidNodeException, InvalidEventInException
    {
        Node node = getNode(name);
        return node.getEventOut(eventname);
    }

    
    /** Remove root node from scene. 
     *  
     * Uses Node.remove() if implemented, else falls back to
     * Browser.removeNode()
     * 
     * @param n  the node to remove.
     */
    public void removeRootNode(Node n) throws InvalidNodeException, IllegalArgumentException 
    {
    	// Same order as getNodeName: Node.remove() first, Browser.removeNode() only if the node
    	// lacks it, and an Error if neither exists.
    	Method nmeth = null, bmeth = null;
        
        try {
            Object[] args = null;
            nmeth = (n.getClass()).getMethod("remove", null);
            nmeth.invoke(n, args);
            return;
        } catch (NoSuchMethodException e) {
            // continue
        } catch (Exception e) {
            throw new Error("Can't invoke Node.remove(): " + e);
        } 

       	try {
            Class[] argcls = new Class[1];
            argcls[0] = n.getClass();
            bmeth = browser.getClass().getMethod("removeNode", argcls);
           
            Object[] args = new Object[1];
            args[0] = n;
            bmeth.invoke(browser, args);
        } catch (NoSuchMethodException e) {
            throw new Error("VRML viewer does not support root node removal");
        } catch (Exception e) {
            throw new Error("Can't invoke Browser.removeNode(): " + e);
        } 
    }

    
    /** Add root node to scene. 
     *  
     * Uses Browser.addNode() if the viewer implements it.
     * 
     * @param n  the node to add.
     */
    public void addRootNode(Node n) throws InvalidNodeException, IllegalArgumentException 
    {
   	    // There is no node-level route here, so a viewer without addNode raises an Error.
   	    Method meth = null;
       	try {
            Class[] argcls = new Class[1];
            argcls[0] = n.getClass(); 
            meth = browser.getClass().getMethod("addNode", argcls);
           
            Object[] args = new Object[1];
            args[0] = n;
            meth.invoke(browser, args);
        } catch (NoSuchMethodException e) {
            throw new Error("VRML viewer does not support root node adding");
        } catch (Exception e) {
            throw new Error("Can't invoke Browser.addNode(): " + e);
        } 
    }

    
    /** Mark beginning of scene update. */
    public void beginUpdate()
    {
        // Optional in the viewer: if absent, this does nothing; if present, any invocation failure
        // becomes an Error. Pair each call with endUpdate().
        Method meth = null;
        
       	try {
            meth = (browser.getClass()).getMethod("beginUpdate", null);
            meth.invoke(browser, null);
        } catch (NoSuchMethodException e) {
        	// the viewer may not have the method.
        	// in this case, do nothing.
        } catch (Exception e) {
            throw new Error("Can't invoke Browser.beginUpdate(): " + e);
        } 
    }
    

    /** Mark end of scene update. */
    public void endUpdate()
    {
        Method meth = null;
        
       	try {
            meth = (browser.getClass()).getMethod("endUpdate", null);
            meth.invoke(browser, null);
        } catch (NoSuchMethodException e) {
            // the viewer may not have the method.
            // in this case, do nothing.
       } catch (Exception e) {
            throw new Error("Can't invoke Browser.endUpdate(): " + e);
        } 
    }


    /** Advise an event.
     * 
     * @exception InvalidEventOutException if the field or node being advised can't be found
     */
    public void watchEvent(String nodename, String fieldname) 
        throws InvalidNodeException, InvalidEventOutException
    {
        NodeAndField nf = new NodeAndField(nodename, fieldname);
        // advise() runs only the first time a node.field key is stored, and the key is stored
        // only once its EventOut is found. Watching again after dismissEvent just sets the flag
        // back to true and relies on that first advise.
        if (!watchedEvents.containsKey(nf.toString())) 
        {
            EventOut eo = getEventOut(nodename, fieldname);
            watchedEvents.put(nf.toString(), new Boolean(true));
    	    eo.advise(this, nf);
    	}
        else
            watchedEvents.put(nf.toString(), new Boolean(true));
    }


    /** Dismiss an event.
     * 
     * @see #watchEvent
     */
    public void dismissEvent(String nodename, String fieldname)
    {
        // The observer stays advised; only the flag turns false, and callback() then drops the
        // events.
        NodeAndField nf = new NodeAndField(nodename, fieldname);
        watchedEvents.put(nf.toString(), new Boolean(false));
    }
    


    /** Callback called by EAI Browser when watched event comes in. 
     * Passes the event on to onEvent() only if it is still watched.
     */
    public void callback(EventOut value, double timestamp, Object context)
    {  
        NodeAndField nf = (NodeAndField)context;
        // A missing entry or a false flag means the event is ignored.
        Boolean watched = (Boolean)watchedEvents.get(nf.toString());
        if ((watched != null) && (watched.booleanValue()))
    	    onEvent(nf.getNode(), nf.getField(), timestamp, value);
    }
  

    /** Callback redefinable by the user.
     * This is where, in subclass, the user code should be put which processed 
     * the events caught with watchEvent(). 
     */ 
    public void onEvent(String nodename, String fieldname, double timestamp, EventOut value)
    { 
    }
  

}
