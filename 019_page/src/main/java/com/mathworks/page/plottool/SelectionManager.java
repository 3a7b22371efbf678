package com.mathworks.page.plottool;

import com.mathworks.ide.inspector.Inspector;
import com.mathworks.jmi.Matlab;
import com.mathworks.jmi.MatlabEvent;
import com.mathworks.jmi.MatlabListener;
import com.mathworks.jmi.bean.UDDListener;
import com.mathworks.jmi.bean.UDDObject;
import com.mathworks.mlwidgets.datatransfer.MLDataFlavor;
import com.mathworks.mlwidgets.datatransfer.SimpleVariableDefinition;
import com.mathworks.mlwidgets.graphics.PlotArgDescriptor;
import com.mathworks.mlwidgets.graphics.PlotCommandDescriptor;
import com.mathworks.mlwidgets.graphics.PlotMetadata;
import com.mathworks.mlwidgets.workspace.MatlabWorkspaceModel;
import com.mathworks.mlwidgets.workspace.WorkspaceFilter;

import java.awt.Component;
import java.awt.Point;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.util.Hashtable;
import java.util.Map;
import java.util.Vector;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * Manager of all selected objects on a Figure.  The most basic actions
 * are selecting and deselecting objects.  Any time an object is selected
 * or deselected an Inspector will be made visible if it isn't already.
 *
 * A SelectionManager object is created for each Figure.  It detects user
 * gestures within the figure and makes the corresponding functional calls to
 * cause the objects to be selected.  These include:
 *    - left mouse gestures (e.g. rubberbanding, ctrl-click, shift-click)
 *    - context menu events
 *    - Inspector tree selection events
 *
 * If an object is already selected, the Inspector will display the appropriate
 * properties for that object.  If multiple objects are selected, the
 * Inspector will display the set of common properties.
 */

public class SelectionManager
{
	// Set flag to true to output debug information to the console window.
	private boolean DEBUG_SELECTION_FLAG = false;

	private Object figure;
	private Object figureHandle;
	private Component fCanvas;
	private Object fPlotMgr;
	private Matlab matlab;
	/**
	 * Both arrays start empty rather than null, but destruction sets them to null, which is why
	 * doFireEvents checks for null.
	 */
	private Object[] selectedNonScribeObjs = new Object[0];
	private Object[] selectedScribeObjs = new Object[0];
	private Vector allSelectedObjs = new Vector();
	private boolean ignoreMatlabEvents = false;
	private Object lastObj;
    /**
     * Set only by UDDFigureBeingDestroyedListener.
     */
    private boolean deleted = false;
    private UDDListener fCloseListener;

	public SelectionManager(Object figure)
	{
		this.figure = figure;

		matlab = new Matlab();
		// Without MATLAB the initialization never runs, so figureHandle, fCanvas and fPlotMgr stay
		// null and no listeners or drop target are attached.
		if ( Matlab.isMatlabAvailable() )  // catch case where we're on Java MATLAB without MATLAB
			Matlab.whenMatlabReady( doInitialization );
	}


	private Runnable doInitialization = new Runnable() {
		public void run() {
			// Order matters: the figure handle seeds allSelectedObjs and registers the close
			// listener, and the canvas must be found before setupMatlabFigureDnD attaches a
			// DropTarget to it.
			findFigureHandle();											// may fire off selection
			findFigureCanvas();
			findPlotManager();
			addLsnrsToFigure();
			addTempLsnrsToAxes();
			setupMatlabFigureDnD();
		}
	};


	/**
	 * Retrieve all the currently selected objects
	 * (scribe objects, non-scribe objects, and the figure if nothing else).
	 * Returns a cloned copy of the vector so that objects cannot be nulled out.
	 */

	public Vector getSelectedObjects()
	{
		// The copy is shallow: the vector is new but its elements are shared.
		if ( deleted ) return new Vector();
		return (Vector) allSelectedObjs.clone();
	}


	public Object getFigure()
	{
		return figure;
	}

	public Object getFigureHandle()
	{
		return figureHandle;
	}

	public Object getPlotManager()
	{
		return fPlotMgr;
	}

	public Component getFigureCanvas()
	{
		return fCanvas;
	}


	/**
	 * Make the given object the only selected object.
	 * This is usually called by actions triggered by the user in
	 * the inspector tree.
	 * Set objs to null or an empty vector in order to deselect everything.
	 */

	public void selectObjs( Vector objs )
	{
        if ( deleted ) return;

		if ( DEBUG_SELECTION_FLAG )
			System.out.println( "S  SelectionManager.selectObjs: objs = " + objs );

		if ( objs != null && objs.size() > 0 )
		{
			Vector objsWeSelect = (Vector) objs.clone();
			// Stays true until MATLAB finishes setSelection and the callback below clears it,
			// whatever the call's status.
			ignoreMatlabEvents = true;
			matlab.feval(    "plottoolfunc",
							 new Object[] { "setSelection", figure, objsWeSelect.toArray() },
							 0,
							 new MatlabListener() {
								 public void matlabEvent( MatlabEvent ml_event ) {
									 ignoreMatlabEvents = false;
								 }
							 } );
		}
		else
		{
			// A null or empty vector selects the figure itself; MATLAB errors are reported through
			// selectLastObjLsnr.
			matlab.feval(    "plottoolfunc",
							 new Object[] { "setSelection", figure, figure },
							 0,
							 selectLastObjLsnr );
		}
	}


	/**
	 * Merely gathered fired events and re-fire them to all listeners
	 * that have been added to the SelectionManager.
	 */

	private Vector listeners = new Vector();

	public void addMatlabSelectionListener( MatlabSelectionListener listener )
	{
		if ( deleted ) return;
		listeners.add( listener );
		// A new listener receives the current selection at once instead of waiting for the next
		// change.
		listener.selectionChanged( new MatlabSelectionEvent( this, (Vector) allSelectedObjs.clone() ) );
	}

	public void removeMatlabSelectionListener( MatlabSelectionListener listener )
	{
		listeners.remove( listener );
	}


	/**
	 * Called by SelectionMgr when a non-scribe object is newly selected
	 * or deselected.  Reset the cached array of selected objects.
	 */

	public void onNonScribeSelectionChanged( Object [] objs )
	{
        if ( deleted ) return;

		if ( DEBUG_SELECTION_FLAG )
		{
			if ( objs != null && objs.length > 0 )
				System.out.println( "M  SelectionManager.onNonScribeSelectionChanged:  " + objs[0] + ", ignoreMatlabEvents = " + ignoreMatlabEvents );
			else
				System.out.println( "M  SelectionManager.onNonScribeSelectionChanged:  null" );
		}

		selectedNonScribeObjs = objs;
		// Firing is deferred to the Swing event thread; each run rebuilds from both cached arrays,
		// so it uses whichever arrays are current when it runs.
		SwingUtilities.invokeLater( doFireEvents );
	}


	/**
	 * Called by SelectionMgr when a scribe object is newly selected
	 * or deselected.  Reset the cached array of selected objects.
	 */

	public void onScribeSelectionChanged( Object [] objs )
	{
        if ( deleted ) return;

		selectedScribeObjs = objs;

		if ( DEBUG_SELECTION_FLAG )
		{
			if ( objs != null )
				System.out.println( "M  SelectionManager.onScribeSelectionChanged:  " + objs.length + " objects" );
			else
				System.out.println( "M  SelectionManager.onScribeSelectionChanged:  null" );
		}

		SwingUtilities.invokeLater( doFireEvents );
	}


	private MatlabListener selectLastObjLsnr = new MatlabListener() {
		public void matlabEvent( MatlabEvent ml_event ) {
			// A nonzero status means the MATLAB call failed.
			if ( ml_event.getStatus() != 0 )
				ErrorHandler.showMatlabError( "setSelection", ml_event, matlab );
		}
	};



	// ----------------------------------------------------------------------------
	// ----------------------------------------------------------------------------
	//    Post-Construction Initialization Methods
	// ----------------------------------------------------------------------------
	// ----------------------------------------------------------------------------

	private void findFigureHandle()
	{
		try
		{
			// mtFeval returns an array whose first element is the handle. On failure nothing below
			// runs, so there is no initial selection and no close listener.
			figureHandle = ((Object[]) Matlab.mtFeval( "javaGetHandles", new Object[] { figure }, 1 ))[0];
		}
		catch( Exception e )
		{
			ErrorHandler.showMatlabError( "findFigureHandle", matlab );
			return;
		}

		// Set up an "initial" selection.  This will cause the Inspector to come up
		// if it hasn't already.

		allSelectedObjs.add( figureHandle );

		// find out when objects are added to / removed from the figure handle

		new UDDFigureChildAddedListener( this, (UDDObject) figureHandle );
		new UDDFigureChildRemovedListener( this, (UDDObject) figureHandle );

        // find out when this figure has been closed

        fCloseListener = new UDDFigureBeingDestroyedListener( this, (UDDObject) figureHandle );
	}


	private void findFigureCanvas()
	{
		try
		{
			fCanvas = (Component) Matlab.mtFeval( "plottoolfunc", new Object[] { "getAxisCanvas", figure }, 1 );
		}
		catch( Exception e )
		{
			ErrorHandler.showMatlabError( "findFigureCanvas", matlab );
		}
	}


	/**
	 * Find the plot manager object that implements the
	 * InspectableObject interface; i.e. allows you to override the
	 * getProperties() method.
	 */

	private void findPlotManager()
	{
		try
		{
			fPlotMgr = Matlab.mtFeval( "plottoolfunc", new Object[] { "getPlotManager", figure }, 1 );
		}
		catch( Exception e )
		{
			ErrorHandler.showMatlabError( "findPlotManager", matlab );
		}
	}


	/**
	 * All the MATLAB handles for the figure as a Java reference.  Also
	 * find this figure's axes and attach listeners to it so that a
	 * Selection event gets fired always after one of
	 * the following events occur on the Figure:
     *
	 *	onFigureResize()
	 *	onRefresh()
     *
	 * All selection events originate from subclasses of SelectionMgr.
	 */

	private void addLsnrsToFigure()
	{
		try
		{
			Matlab.mtFeval( "javaAddLsnrsToFigure", new Object[] { figure, this }, 0 );
		}
		catch( Exception e )
		{
			ErrorHandler.showMatlabError( "addLsnrsToFigure", matlab );
		}
	}


	/**
	 * Function 'getFigureChildrenList' will put MATLAB into
	 * a state where it allows mouse callbacks within the
	 * figure to be properly executed.
	 */

	private void addTempLsnrsToAxes()
	{
		Object[] handles = null;

		try
		{
			handles = (Object[]) Matlab.mtFeval( "plottoolfunc", new Object[] { "getFigureChildrenList", figure }, 1 );
		}
		catch( Exception e )
		{
			ErrorHandler.showMatlabError( "addTempLsnrsToAxes", matlab );
			return;
		}

		for ( int i = 0; i < handles.length; i++ )
		{
			// in the future we could be adding listeners for objects
			// other than axes
			if ( handles[i].getClass().getName().startsWith( "axes" ) )
				new UDDAxesChildRemovedListener( this, (UDDObject) handles[i] );
		}
	}



	// ----------------------------------------------------------------------------
	// ----------------------------------------------------------------------------
	//         Selection Event Listeners
	// ----------------------------------------------------------------------------
	// ----------------------------------------------------------------------------


	/**
	 * Rebuild the vector of all selected objects from the cached arrays
	 * and fire a selection event to all listeners.
	 */

	private Runnable doFireEvents = new Runnable() {
		public void run() {
            if ( deleted ) return;

            // ----------------------------------------------------------
			// Ensure the vector of all selected objects really is a
            // combination of selected Scribe objects and selected
            // non-Scribe objects because each of these vectors may be null
            // and we must not fire off an event unless it contains valid values.
            // -----------------------------------------------------------

            allSelectedObjs.clear();

            if ( selectedNonScribeObjs != null )
            {
                for ( int i = 0; i < selectedNonScribeObjs.length; i++ )
                {
                    allSelectedObjs.add( selectedNonScribeObjs[i] );
                    if ( DEBUG_SELECTION_FLAG )
                        System.out.println( "S     adding " + selectedNonScribeObjs[i] + " to allSelectedObjs" );
                }
            }

            if ( selectedScribeObjs != null )
            {
                for ( int i = 0; i < selectedScribeObjs.length; i++ )
                {
                    allSelectedObjs.add( selectedScribeObjs[i] );
                    if ( DEBUG_SELECTION_FLAG )
                        System.out.println( "S     adding " + selectedScribeObjs[i] + " to allSelectedObjs" );
                }
            }

			// -----------------------------------------------------------
			// If the user clicks on a blank part of the figure, the single
			// selected object becomes the figure handle.
			// -----------------------------------------------------------

			if ( allSelectedObjs.size() == 0 )
				allSelectedObjs.add( figureHandle );

			if ( DEBUG_SELECTION_FLAG )
				System.out.println( "S  SelectionManager.doFireEvents:  " + allSelectedObjs );

			// Listeners get a copy, so they can keep it after the next run clears allSelectedObjs.
			fireSelectionChanged( (Vector) allSelectedObjs.clone() );

			// Select the newly selected objects in the Inspector tree, if the
            // Inspector is open.

			if ( Inspector.isInspectorOpen() )
			{
				Inspector.getInspector().getRegistry().setSelected(
                    allSelectedObjs.toArray(), true );
			}
		}
	};


	protected void fireSelectionChanged( Vector objs )
	{
		if ( deleted ) return;

		if ( DEBUG_SELECTION_FLAG )
			System.out.println( "S  SelectionManager.fireSelectionChanged to:  " + listeners );

		MatlabSelectionEvent event = new MatlabSelectionEvent( this, objs );
		synchronized ( listeners ) {
			if ( listeners == null )
				return;
			for ( int i = 0; i < listeners.size(); i++ )
			{
				MatlabSelectionListener listener = (MatlabSelectionListener) listeners.get( i );
				if ( listener != null )
					listener.selectionChanged( event );
			}
		}
	}


    /**
     * Listener that is called when the figure is being destroyed.  When this
     * happens we release the references held by this manager.
     */

    static class UDDFigureBeingDestroyedListener extends UDDListener {
        private final SelectionManager manager;
        UDDFigureBeingDestroyedListener( SelectionManager manager, UDDObject target )
        {
            super( target, target,
                    "ObjectBeingDestroyed",
                    false );
            this.manager = manager;
        }

        public synchronized void execute( UDDObject target, UDDObject data )
        {
            // Break the drop target from the AxisCanvas
            manager.fCanvas.setDropTarget( null );

            // Once set, deleted is never cleared. Every public entry point and doFireEvents then
            // return early, including runs already queued on the event thread.
            manager.deleted = true;
            manager.figure = null;
            manager.figureHandle = null;
            manager.matlab = null;
            manager.selectedNonScribeObjs = null;
            manager.selectedScribeObjs = null;
            manager.allSelectedObjs = null;
            manager.lastObj = null;
            manager.listeners.clear();
            manager.listeners = null;
        }
    }

    protected void finalize() throws Throwable
    {
        // The close listener is released only when this manager is garbage collected.
        if ( fCloseListener != null )
            fCloseListener.dispose();
    }


    // ------------------------------------------------------------------------------
    // ------------------------------------------------------------------------------
    //               Drag-and-Drop Methods
    // ------------------------------------------------------------------------------
    // ------------------------------------------------------------------------------

    private void setupMatlabFigureDnD()
    {
        new DropTarget( fCanvas, new DropListener() );
    }


	class DropListener implements DropTargetListener {

		public void dragEnter(DropTargetDragEvent e) {}
		public void dragExit(DropTargetEvent e) {}
		public void dragOver(DropTargetDragEvent e) {}
		public void dropActionChanged(DropTargetDragEvent e) {}

		public void drop( DropTargetDropEvent e )
		{
			// If we can't support it, then leave
			if ( !e.isDataFlavorSupported( MLDataFlavor.simpleVariableListFlavor ) )
				return;

			// Accept the drop
			e.acceptDrop( DnDConstants.ACTION_COPY );

			Transferable transferable = e.getTransferable();

			// decode the render item descriptions
			SimpleVariableDefinition[] ttv = null;
			try {
				ttv = MLDataFlavor.decodeSimpleVariableListFlavor(transferable);
			} catch (Exception ex) {
				ErrorHandler.showJavaException( "SelectionManager.DropListener.drop", ex );
				e.dropComplete( false );
				return;
			}

			if (ttv.length > 0) {
				Vector v = new Vector();

				for (int i = 0; i < ttv.length; i++) {
					String varName = ttv[i].getVariable();
					// A result of 0 (char variables or unrecognized sizes) excludes the variable;
					// variables missing from the workspace count as 1.
					int dims = getDimsForVar(varName);
					if (dims > 0) {
						v.add(new PlotArgDescriptor(varName, new int[] { dims }));
					}
				}

				if (v.size() == 0) {
					e.dropComplete( false );
					return;
				}

				PlotArgDescriptor[] descriptors = new PlotArgDescriptor[v.size()];
				v.copyInto(descriptors);
				final PlotCommandDescriptor[] cmds =
				PlotMetadata.possibleCommandsForData(descriptors);
				// With no command that fits the dropped data, nothing is plotted and MATLAB is not
				// called.
				if (cmds.length == 0) {
					e.dropComplete( false );
					return;
				}

				Point dropPoint = e.getLocation();
				// The drop location in canvas pixels is passed to MATLAB as doubles.
				double[] dropPos = new double[] { dropPoint.x, dropPoint.y };

				// Kick off the drop event from MATLAB
				matlab.feval("plottoolfunc",
					new Object[] { "prepareAxesForDnD",
						figure,
						dropPos
						},
						2,
						new MatlabListener() {
							public void matlabEvent(MatlabEvent ml_event) {
								if ( ml_event.getStatus() != 0 ) {
									ErrorHandler.showMatlabError( "prepareAxesForDnD", ml_event, matlab );
									return;
								}
								Object[] result = (Object[])ml_event.getResult();
								Object axes = result[0];
								boolean[] allSame = (boolean[])result[1];

								// Only the first element of allSame is read. When it is true, a
								// SURF command is preferred if one is offered; otherwise the first
								// candidate is used.
								boolean is2D = allSame[0];
								String matlabCmd = null;

									// check for three dimension and if so, pick surf
									if (is2D) {
										for (int i = 0; i < cmds.length; i++) {
											if (cmds[i].getType().equals(
													PlotCommandDescriptor.SURF)) {
												matlabCmd = cmds[i].getMatlabCmd();
												break;
											}
										}
									}

									// just pick first one
									if (matlabCmd == null)
										matlabCmd = cmds[0].getMatlabCmd();

									// Output from the plot command goes to plotCmdListener.
									matlab.eval(matlabCmd, plotCmdListener);
								}
							});

			}
			e.dropComplete( ttv.length > 0 );
		}
	}

	private MatlabWorkspaceModel fModel = new MatlabWorkspaceModel();
	/**
	 * Get dimensionality of a variable in workspace
	 */
	private int getDimsForVar(String var) {
		int rows = fModel.getRecordCount();
		int sizeField, kindField;
		// The match is case-insensitive. If no "Size" column exists, the loop leaves sizeField
		// equal to the field count.
		for (sizeField = 0; sizeField < fModel.getFieldCount(); sizeField++)
			if (fModel.getFieldName(sizeField).equalsIgnoreCase("Size"))
				break;

		for (kindField = 0; kindField < fModel.getFieldCount(); kindField++)
			if (fModel.getFieldName(kindField).equalsIgnoreCase("Class"))
				break;


		int i;
		// Variable names are read from column 0 and compared case-sensitively.
		for (i = 0; i < rows; i++)
			if (((String)fModel.getValueAt(i, 0)).equals(var))
				break;

		// Unknown variables are treated as one-dimensional, so they can still be offered for
		// plotting.
		if (i == rows)
			return 1;

		String sizeStr = (String)fModel.getValueAt(i, sizeField);
		String kindStr = (String)fModel.getValueAt(i, kindField);

		if ("char".equals(kindStr))
			return 0;

		// The 2-D test comes before the row and column tests, so a size accepted by both filters
		// counts as 2.
		WorkspaceFilter twoDFilter = WorkspaceFilter.get2DFilter();
		if ( twoDFilter.accept(sizeStr) )
			return 2;

		WorkspaceFilter vectorFilter = WorkspaceFilter.getRowFilter();
		if (vectorFilter.accept(sizeStr))
			return 1;

		vectorFilter = WorkspaceFilter.getColumnFilter();
		if (vectorFilter.accept(sizeStr))
			return 1;

		return 0;
	}

	private MatlabListener plotCmdListener = new MatlabListener() {
		public void matlabEvent(MatlabEvent ml_event) {
			Object warnings = ml_event.getResult();

			// A dialog appears only for a non-empty string result without "Warning"; null,
			// non-string and warning output are silently ignored.
			if ((warnings == null) || !(warnings instanceof String) ||
				((String)warnings).equals("") ||
					(((String)warnings).indexOf("Warning") != -1))
				return;

			JOptionPane.showMessageDialog(null, (String)warnings,
				"MATLAB Plot Error", JOptionPane.ERROR_MESSAGE);
		}
	};


	// --------------------------------------------------------------------------------------------
	// --------------------------------------------------------------------------------------------
	//   Initialize listeners for Removal of Figure Children
	// --------------------------------------------------------------------------------------------
	// --------------------------------------------------------------------------------------------

	/**
	 * keep this table so we know which listeners to dispose of when
	 * a uddObject dies.
	 */

	protected Map uddObjectAddedLsnrs = new Hashtable();
	protected Map uddObjectRemovedLsnrs = new Hashtable();

	static class UDDFigureChildAddedListener extends UDDListener {
		private final SelectionManager manager;

		UDDFigureChildAddedListener( SelectionManager manager, UDDObject target )
		{
			super( target, target,
				   "ObjectChildAdded",
				   false );
			this.manager = manager;
			// The table is keyed by target; registering a second listener for the same target
			// replaces the earlier entry without disposing it.
			manager.uddObjectAddedLsnrs.put( target, this );
		}

		public void execute( UDDObject moduleUDD, UDDObject castEvent )
		{
			UDDObject child = (UDDObject) castEvent.getPropertyValue( "Child" );

			// somehow this can be null - and rarely (but still not often enough to miss)
			// (can happen while the Inspector is being destroyed as a figure child is remove
			if ( child == null )
				return;

			if ( manager.isAxes( child ) )
			{
				if ( manager.DEBUG_SELECTION_FLAG )
					System.out.println( "New axes:  " + child.getClass().getName() );

				// Each new axes gets its own removal listener, so deleting objects inside it also
				// purges them from the selection.
				new UDDAxesChildRemovedListener( manager, child );
			}

		}
	}


	/**
	 * Allow the object that is deleted and can recreate itself (e.g. a subplot)
	 * to re-select itself.
	 */

	static class UDDFigureChildRemovedListener extends UDDListener {
		private final SelectionManager manager;

		UDDFigureChildRemovedListener( SelectionManager manager, UDDObject target )
		{
			super( target, target,
				   "ObjectChildRemoved",
				   false );
			this.manager = manager;
			manager.uddObjectRemovedLsnrs.put( target, this );
		}

		public void execute( UDDObject moduleUDD, UDDObject castEvent )
		{
			UDDObject child = (UDDObject) castEvent.getPropertyValue( "Child" );

			if ( manager.DEBUG_SELECTION_FLAG )
				System.out.println( "M  SelectionManager.UDDFigureChildRemoved: child = " + child );

			// somehow this can be null - and rarely (but still not often enough to miss)
			// (can happen while the Inspector is being destroyed as a figure child is remove
			if ( child == null )
				return;

			// if context menu, leave well enough alone
			if ( manager.isContextMenu( child ) )
				return;

			// remove from list of selected objects - only one of these will be successful
			manager.selectedNonScribeObjs = manager.purgeObjectFromArray( child, manager.selectedNonScribeObjs );
			manager.selectedScribeObjs = manager.purgeObjectFromArray( child, manager.selectedScribeObjs );

			// Listeners are keyed by the object they watch, so only a removed axes has entries to
			// drop here.
			if ( manager.isAxes( child ) )
			{
				// remove from list of child added listeners - only one of these will be succesful
				UDDListener lsnr = (UDDListener) manager.uddObjectAddedLsnrs.remove( child );
				if ( lsnr != null )
					lsnr.dispose();

				// remove from list of child removed listeners - only one of these will be succesful
				lsnr = (UDDListener) manager.uddObjectRemovedLsnrs.remove( child );
				if ( lsnr != null )
					lsnr.dispose();
			}

		}
	}



	/**
	 * When an axes is deleted, unselect it everywhere.
	 * When legend is deleted, etc.  etc. etc.
	 */

	static class UDDAxesChildRemovedListener extends UDDListener {
		private final SelectionManager manager;

		UDDAxesChildRemovedListener( SelectionManager manager, UDDObject target )
		{
			super( target, target,
				   "ObjectChildRemoved",
				   false );
			this.manager = manager;
			manager.uddObjectRemovedLsnrs.put( target, this );
		}


		// there's an annoying uddaltdapter named axes - don't get fooled by this
		public void execute( UDDObject moduleUDD, UDDObject castEvent )
		{
			UDDObject child = (UDDObject) castEvent.getPropertyValue( "Child" );
			if ( manager.DEBUG_SELECTION_FLAG )
				System.out.println( "M  SelectionManager.UDDAxesChildRemoved: child = " + child );

			// somehow this can be null - and rarely (but still not often enough to miss)
			// (can happen while the Inspector is being destroyed as a figure child is remove
			if ( child == null )
				return;

			// remove from list of selected objects
			manager.selectedNonScribeObjs = manager.purgeObjectFromArray( child, manager.selectedNonScribeObjs );
			manager.selectedScribeObjs = manager.purgeObjectFromArray( child, manager.selectedScribeObjs );

			// remove from list of child added listeners
			UDDListener lsnr = (UDDListener) manager.uddObjectAddedLsnrs.remove( child );
			if ( lsnr != null )
				lsnr.dispose();

			// remove from list of child removed listeners
			lsnr = (UDDListener) manager.uddObjectRemovedLsnrs.remove( child );
			if ( lsnr != null )
				lsnr.dispose();
		}
	}


	private boolean isAxes( Object obj )
    {
        // Axes are recognized by the class-name prefix of their bean adapter.
        return obj.getClass().getName().startsWith( "axesBeanAdapter" );
    }

    private boolean isContextMenu( Object obj )
    {
        // Context menus are recognized by class-name prefix.
        return obj.getClass().getName().startsWith( "uicontextmenu" );
    }

    private Object[] purgeObjectFromArray( Object obj, Object[] array )
    {
		if ( array == null )
			return null;
		boolean found = false;
		for ( int i = 0; i < array.length; i++ )
		{
			if ( array[i].equals( obj ) )
			{
				found = true;
				break;
			}
		}

		// Absent objects return the same array instance, so callers can reassign the result
		// unconditionally.
		if ( !found )
			return array;

		// Exactly one slot shorter because obj was found; e.g. purging b from [a, b, c] gives [a,
		// c].
		Object[] copy = new Object[ array.length - 1 ];

		int copyi = 0;
		for ( int i = 0; i < array.length; i++ )
		{
			if ( !array[i].equals( obj ) )
            {
				copy[ copyi ] = array[ i ];
                copyi++;
            }
		}

		return copy;
    }

}
