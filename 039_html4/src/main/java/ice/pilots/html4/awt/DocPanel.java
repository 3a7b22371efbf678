/*
 * Renders an HTML document through its DocView into an AWT panel, painting into an offscreen image
 * and copying the clip area to the screen. Scrolling takes two steps: scroll and the layout code
 * set a requested offset (nsx, nsy), and paint commits it to the painted offset (sx, sy), reusing
 * screen pixels with copyArea when only one axis moved. Embedded components are hidden while
 * scrolling and repositioned by showChildren once the repaint timeout has passed since the last
 * scroll. doLayout fits the document to the panel and adjusts the scrollbars. Mouse drags pan with
 * one button, or extend the selection with another and auto-scroll on a timer past the top or
 * bottom edge.
 */
package ice.pilots.html4.awt;

import ice.debug.Debug;
import ice.pilots.html4.ComponentFactory;
import ice.pilots.html4.ObjectBox;
import ice.util.Defs;
import ice.util.JVMCapabilities;

import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Panel;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Scrollbar;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.lang.reflect.Method;

/**
 * A visual AWT component used to render an HTML4 document
 */
class DocPanel 
    extends Panel
{


  private DocView docView;

  /**
   * Offset of the document at the last paint, in document pixels; painting and child positions are
   * relative to it.
   */
  int sx = 0;
  int sy = 0;
  /**
   * Requested offset, set by scroll and doLayout and committed into sx and sy by paint or
   * doLayout.
   */
  int nsx = 0;
  int nsy = 0;


  /**
   * Kept at the panel size; doLayout drops it on resize and paint recreates it when needed.
   */
  private Image offscreenBuffer = null;

  boolean reflow_req = false;
  private boolean clear_req = false;

  DocPanel(DocView docView)
  {
    this.docView = docView;

    
    // Enabling these events routes them to processEvent without any registered listener.
    enableEvents(AWTEvent.FOCUS_EVENT_MASK
		 | AWTEvent.KEY_EVENT_MASK
		 | AWTEvent.MOUSE_EVENT_MASK
		 | AWTEvent.MOUSE_MOTION_EVENT_MASK);
    // No layout manager; Movable children are positioned by syncDom in showChildren.
    setLayout(null);

    // Defaults are 14 pixels per auto-scroll step and 100 ms between steps.
    scrollHeight = Defs.sysPropertyInt("ice.pilots.html4.scrollHeight",14);
    scrollTimeout = Defs.sysPropertyInt("ice.pilots.html4.scrollTimeout", 100);
    reclaimFocusOnScroll = Defs.sysPropertyBoolean("ice.pilots.html4.awt.reclaimFocus");
    // The defaults passed in are the field initialisers, 0 for select and 1 for scroll; they run
    // before this body even though they are declared further down.
    selectButton = ComponentFactory.parseButton(Defs.sysProperty("ice.pilots.html4.selectButton"),
                                       selectButton);
    scrollButton = ComponentFactory.parseButton(Defs.sysProperty("ice.pilots.html4.scrollButton"),
                                       scrollButton);
  }

  public boolean isFocusTraversable()
  {
    return true;
  }


  /**
   * Each child starts hidden and becomes visible only when showChildren syncs it with its box.
   */
  public Component add(Component component) 
  {
    component.setVisible(false);
    // On a 1.1 JVM the enableInputMethods call is not attempted.
    if (JVMCapabilities.getMajorVersion() == 1 && JVMCapabilities.getMinorVersion() == 1) {
      super.add(component);
      return component;

    } else if (component instanceof FormInputText
               || component instanceof FormTextArea) {
      try {
        // input methods are disabled while the component is added
        Method enableInputMethodsMethod =
          component.getClass().getMethod("enableInputMethods", boolean.class);
        Object args[] =
          { Boolean.TRUE
          };
        Object noargs[] =
          { Boolean.FALSE
          };

        // The method is found by reflection. On any exception the stack trace is printed and the
        // component is returned, whether or not it was added.
        enableInputMethodsMethod.invoke(component, noargs);
        super.add(component);
        enableInputMethodsMethod.invoke(component, args);
      } catch (Exception e) {
        e.printStackTrace();
      }

    } else {
      super.add(component);
    }
    return component;
  }


  public void removeNotify()
  {
    // Releases the offscreen image when the panel loses its peer; paint creates a new one if
    // needed.
    if (offscreenBuffer != null) {
      offscreenBuffer.flush();
      offscreenBuffer = null;
    }
    super.removeNotify();
  }

  private boolean childrenHidden = false;


  /**
   * Runs under the AWT tree lock. The flag makes repeated scrolls skip the loop until showChildren
   * clears it.
   */
  private void hideChildren()
  {
    synchronized (getTreeLock()) {
      if (childrenHidden)
 	return;
      childrenHidden = true;

      int n = getComponentCount();
      try {
	for (int i = 0; i < n; i++) {
	  Component component = getComponent(i);
	  if (component.isVisible()) {
	    component.setVisible(false);
	  }
	}
      } catch (java.lang.ArrayIndexOutOfBoundsException e) {
	// the component count may have changed meanwhile
      }
    }
  }

    private int scrollHeight;
    private int scrollTimeout;
    private int lastDraggedY;
    private int scrollMouseX = -1;
    private int scrollMouseY = -1;
    private int selectMouseX = -1;
    private int selectMouseY = -1;
    private int selectButton = 0;
    private int scrollButton = 1;
    private boolean reclaimFocusOnScroll = false;

  /**
   * Returns early until docView.repaintTimeout ms have passed since the last scroll. Each Movable
   * child moves to its box's absolute position minus the painted offset: a box at (300, 1200) with
   * sx=0 and sy=1000 lands at (300, 200).
   */
  void showChildren()
  {
    if (System.currentTimeMillis() - scrollTimestamp <  docView.repaintTimeout) {
      return;
    }
    synchronized (getTreeLock()) {
      if (!childrenHidden)
	  return;
      childrenHidden = false;

      // Reposition Movable objects (e.g. applets)

      int n = getComponentCount();
      try {
	for (int i = 0; i < n; i++) {
	  Component component = getComponent(i);
	  if (component instanceof Movable) {
	    Movable movable = (Movable) component;
	    ObjectBox box = movable.getBox();
	    // Children without a box stay where they are.
	    if (box == null) {

	    } else {
	      Point p = new Point(0, 0);
	      box.findAbsolutePosition(p);
	      movable.syncDom(p.x - sx,
			      p.y - sy,
			      box.checkIfVisible());
	    }
	  }
	}
      } catch (java.lang.ArrayIndexOutOfBoundsException e) {
	// the component count may have changed meanwhile
	return;
      }
    }
    // When the reclaimFocus property is set, focus returns after a scroll: to the document if the
    // focus manager accepts, otherwise to this panel.
    if (reclaimFocusOnScroll && !docView.getPilot().getView().getFocusManager().requestFocus()) {
      requestFocus();
    }

    // Marks the resync as done. paint checks this flag after drawing and forces a resync if it is
    // still false.
    childrenValidated = true;
  }

  /**
   * Lays out the document and updates the scrollbars.
   */
  public void doLayout() 
  {
    if (docView.isPilotDisposed()) return;

    Dimension size = getSize();
    int width = size.width;
    int height = size.height;

    // A buffer of the wrong size is dropped; paint creates one at the new size.
    if (offscreenBuffer != null 
	&& (offscreenBuffer.getWidth(null) != width 
	    || offscreenBuffer.getHeight(null) != height)) {
      offscreenBuffer.flush();
      offscreenBuffer = null;
    }

    try {
      // Layout failures are only logged, so the scrollbars are still updated from the current
      // document size.
      docView.docLayout(width, height);
    } catch (Exception e) {
      if (Debug.ex) Debug.ex(e);
      if (Debug.trace) Debug.trace("Layout exception: "+e);
    }

    Scrollbar vbar = docView.vbar;
    Scrollbar hbar = docView.hbar;

    // The visible amount is the smaller of the panel and document sizes, and the value is clamped
    // so the view never goes past the document end. Example: height 400, document 1000 and value
    // 800 give v=600, and both vertical offsets move to 600.
    if (vbar != null && isVisible()) {
      int v = vbar.getValue();
      int dh =  docView.getDocHeight();
      int dhh = height;
      if (dhh > dh) {
	dhh = dh;
      }
      if (v + dhh > dh) {
	v = dh - dhh;
	nsy = v;
	sy = v;
      }
      vbar.setValues(v, dhh, 0, dh);
      vbar.setBlockIncrement(dhh);
      vbar.setUnitIncrement(20);

      int h = hbar.getValue();
      int dw =  docView.getDocWidth();
      int dww = width;
      if (dww > dw) {
	dww = dw;
      }
      if (h + dww > dw) {
	h = dw - dww;
	nsx = h;
	sx = h;
      }
      hbar.setValues(h, dww, 0, dw);
      hbar.setBlockIncrement(dww);
      hbar.setUnitIncrement(20);

      boolean reLayout = false;

      // A bar is hidden only while validateTreeNesting is at most 1; showing a bar has no such
      // condition.
      if (dh <= dhh) {
	if (vbar.isVisible() 
            && docView.validateTreeNesting <= 1
 	    ) {
	  vbar.setVisible(false);
	  reLayout = true;
	}
      } else if (!vbar.isVisible()) {
	vbar.setVisible(true);
	reLayout = true;
      }

      if (dw <= dww) {
	if (hbar.isVisible()
            && docView.validateTreeNesting <= 1
	    ) {
	  hbar.setVisible(false);
	  reLayout = true;
	}
      } else if (!hbar.isVisible()) {
	hbar.setVisible(true);
	reLayout = true;
      }

      // When a bar was shown or hidden, the outer pane is validated again and this pass ends
      // without post-layout or child syncing.
      if (reLayout) {
	docView._panePanel.validateTree();
	return;
      }
    }

    docView.docPostLayout();

    sx = nsx;
    sy = nsy;

    // force showChildren to resync the children positions right away
    childrenHidden = true; 
    // Zeroing the timestamp gets past the repaint-timeout check in showChildren.
    scrollTimestamp = 0;
    showChildren();
  }

  /**
   * Only records the target. The visible move happens at the next paint, and the hidden children
   * come back with a later showChildren call.
   */
  void scroll(int px, int py)
  {
    if (docView.canScroll(px, py)) {
      nsx = px;
      nsy = py;
	    
      hideChildren();
      
      // The page is repainted first, the children are shown again later.
      repaint();

      // Starts the repaint-timeout wait in showChildren; scrollAndSelect uses the same timestamp
      // to throttle auto-scroll.
      scrollTimestamp = System.currentTimeMillis();
      docView.postShowChildren(this);

    }
  }

  public void setBounds(int x, int y, int width, int height)
  {
    // Negative sizes are traced and clamped to zero before they reach AWT.
    if (width < 0 || height < 0) {
      if (Debug.trace) {
	Debug.trace("Error: negative dimension: w="+width+" h="+height);
      }
      if (width < 0) width = 0;
      if (height < 0) height = 0;
    }
    super.setBounds(x,y,width,height);    
  } 

  private long scrollTimestamp;

  /**
   * Paints without clearing the background first.
   */
  public void update(Graphics g) {
        // Skips the background clear of the default update; paint covers the clip from the
        // offscreen image.
        paint(g);
  }


  private boolean childrenValidated;
  /**
   * When set, the next paint redraws fully instead of reusing screen pixels; paint resets it at
   * the end.
   */
  boolean preventOptimisedPaintOnce = false;
  /**
   * Implements Container interface
   */
  public void paint(Graphics graphics)
  {
    if (docView.isPilotDisposed()) {
      return ;
    }

	    
    if (!docView.doesAutoRepaint()) {
      return;
    }

    if (graphics == null) {
      return;
    }

    Rectangle clipBounds = graphics.getClipBounds();
    Dimension size = getSize();

    // A clip lying wholly outside the panel leaves nothing to draw.
    if (clipBounds != null) {
      if (clipBounds.x >= size.width) {
        return;
      }
      if (clipBounds.y >= size.height) {
        return;
      }
      if (clipBounds.x + clipBounds.width < 0) {
        return;
      }
      if (clipBounds.y + clipBounds.height < 0) {
        return;
      }
    }
	
 
    // If the image cannot be created, this paint is skipped.
    if (offscreenBuffer == null) {
      try {
	offscreenBuffer = createImage(size.width, size.height);
      } catch (Exception _e) {
	return;
      }
    }

    Graphics offG = offscreenBuffer.getGraphics();
    // A buffer without graphics is discarded, so the next paint tries to create it again.
    if (offG == null) {
      if (offscreenBuffer != null) {
	offscreenBuffer.flush();
      }
      offscreenBuffer = null;
      return;
    }


    /**
     Check if can use optimised paint;
     do not use optimtised paint if involves
     area that will not be cleaned properly
     */
    if (!preventOptimisedPaintOnce
        && !docView.docContainsFixedBoxes()
        && (nsx == sx || nsy == sy)) {
      // Pixel reuse needs a full-panel clip, and the branches below shift along one axis only.
      // Example: height 500, sy=100 and nsy=60 move rows 0 to 459 down by 40 and repaint only the
      // top 40 rows. A move of 500 or more skips the copy and repaints everything.
      if (clipBounds == null 
	  || (clipBounds.width == size.width
	      && clipBounds.height == size.height)) {
        if (nsy < sy) {
          if (sy - nsy < size.height) {
	    // copy down
	    graphics.copyArea(0, 0
			      , size.width, size.height - (sy - nsy), 
			      0, sy - nsy);
	    graphics.setClip(0, 0, size.width, sy - nsy);
          }
        } else if (nsy > sy) {
          if (nsy - sy < size.height) {
	    // copy up
	    graphics.copyArea(0, nsy - sy
			      , size.width, size.height - (nsy - sy), 
			      0, sy - nsy);
	    graphics.setClip(0, size.height - (nsy - sy), 
			     size.width, nsy - sy);
          }
        } else if (nsx < sx) {
          if (sx - nsx < size.width) {
	    // right
	    graphics.copyArea(0, 0
			      , size.width - (sx - nsx), size.height, 
			      sx - nsx, 0);
	    graphics.setClip(0, 0, sx - nsx, size.height);
          }
        } else if (nsx > sx && nsx - sx < size.width) {
	  // left
	  graphics.copyArea(nsx - sx, 0
			    , size.width - (nsx - sx), size.height, 
			    sx - nsx, 0);
	  graphics.setClip(size.width - (nsx - sx), 0, nsx - sx, size.height);
        }
        // The clip now covers only the exposed strip, which is all that gets painted and copied
        // from the buffer.
        clipBounds = graphics.getClipBounds();
        sy = nsy;
        sx = nsx;
      }
    } else {
      // Without pixel reuse the new offset takes effect at once and the whole clip is redrawn.
      sx = nsx;
      sy = nsy;
    }

    if (clipBounds == null) { 
      graphics.setClip(0, 0, size.width, size.height);
      clipBounds = graphics.getClipBounds();
    }

    offG.setClip(clipBounds);

    // Cleared so that a showChildren run during paintInto can be detected. If none completes, one
    // is forced, though it is still subject to the repaint timeout.
    childrenValidated = false;
    paintInto(offG, clipBounds);
    if (!childrenValidated) {
      // children were not resynced while painting, force it now
      childrenHidden = true; // not really, but fakes the trick
      showChildren();
    }
    offG.dispose();
    if (offscreenBuffer != null) {  
      // Only the clip rectangle is copied, at the same coordinates in the buffer and on the panel.
      graphics.drawImage(offscreenBuffer, clipBounds.x, clipBounds.y,
			 +clipBounds.x + clipBounds.width,
			 +clipBounds.y + clipBounds.height,
			 clipBounds.x, clipBounds.y,
			 clipBounds.x + clipBounds.width,
			 clipBounds.y + clipBounds.height, null);
    }
    preventOptimisedPaintOnce = false;
  }

  private void paintInto(Graphics offG, Rectangle clipBounds)
  {

    // The document paints in document coordinates; shifting the clip by the same offset keeps it
    // on the same panel pixels. The shift is undone before fixed boxes, which therefore paint in
    // panel coordinates.
    offG.translate(-sx, -sy);
    offG.setClip(clipBounds.x + sx, clipBounds.y + sy
		, clipBounds.width, clipBounds.height);

    docView.docPaint(offG);

    offG.translate(sx, sy);
    docView.docPaintFixed(offG);
  }


  /**
   * Maps a configured button to modifier masks: 0 is button 1 and also matches an event with no
   * modifiers, and 1 is button 3. Negative or any other values never match.
   */
  private boolean isButtonDown(int iface_button, InputEvent evt)
  {
    if (iface_button < 0) return false;
    int modifiers = evt.getModifiers();
    if (iface_button == 0) {
        if (modifiers == 0) {
            return true;
        }
        int b1m = InputEvent.BUTTON1_MASK;
        return (modifiers & b1m) != 0;
    } else if (iface_button == 1) {
        int b3m = InputEvent.BUTTON3_MASK;        
        return (modifiers & b3m) != 0;
    }
    return false;
  }

  private void mouseDragged(MouseEvent evt)
  {
    // Recorded first so pending ScrollTimers can tell that a newer drag happened.
    lastDraggedY = evt.getY();
    if (isButtonDown(scrollButton, evt)) {
      // Pans by the movement since the last drag, along its dominant axis only: a move from (100,
      // 200) to (90, 150) gives x=10 and y=50, so sy grows by 50 and sx is unchanged. The first
      // drag only records the start point.
      if (scrollMouseX >= 0) {
	int x = scrollMouseX - evt.getX();
	int y = scrollMouseY - evt.getY();
	if (Math.abs(x) > Math.abs(y)) {
	  y = 0;
	} else {
	  x = 0;
	}
	docView.setScrollPosition(sx + x,
			      sy + y);
      }
      scrollMouseX = evt.getX();
      scrollMouseY = evt.getY();

    } else if (isButtonDown(selectButton, evt)) {
      if (selectMouseX >= 0) {

        // continue selecting after mouse moves out of bounds
        int scrollOffset = 0;
        // Past the bottom edge the view steps down by scrollHeight and above the top it steps up;
        // inside the panel it does not scroll.
        if (evt.getY() > getSize().height) {
            scrollOffset = + scrollHeight;
        } else if (evt.getY() < 0) {
            scrollOffset = - scrollHeight;
        } 
        scrollAndSelect(scrollOffset, evt.getX(), evt.getY());

      } else {
	// The first select drag sets the anchor; selecting begins with the next drag.
	selectMouseX = evt.getX();
	selectMouseY = evt.getY();
      }
    }
  }

  /**
   * Carries the data of one auto-scroll step, so a delayed run can check whether it still applies.
   */
  private static class ScrollTimer implements Runnable {
    
    final DocPanel owner;
    final int dragY; // copy so can check if still latest drag
    final int selX;
    final int scrollDelta;

    ScrollTimer(DocPanel owner, int selX, int dragY, int scrollDelta) {
	this.owner = owner;
	this.dragY = dragY;
	this.scrollDelta = scrollDelta;
	this.selX = selX;
    }
    public void run() {
	owner.verifyScrollTime(this);
    }
  }
    
  /**
   * Scrolls at most once per scrollTimeout ms and shifts the anchor against the scroll so it stays
   * on the same document point. Any nonzero offset schedules a timer, and the selection end is
   * pushed past the edge by the offset.
   */
  private void scrollAndSelect(int scrollOffset, int dragX, int dragY) {

    if (scrollOffset != 0) {
      long now = System.currentTimeMillis();
      if (now - scrollTimestamp > scrollTimeout) {
        docView.setScrollPosition(sx, sy + scrollOffset);
        scrollTimestamp  = now;
        selectMouseY =  selectMouseY + -scrollOffset;
      }
      Runnable timer = new ScrollTimer(this, dragX, dragY, scrollOffset); 
      // Runs again just after the throttle window, so auto-scroll continues while the mouse is
      // held still outside the panel.
      docView.getPilot().getStorm().runOnEventThreadLater(timer, scrollTimeout + 10);
    }
    docView.docSetSelection(selectMouseX, selectMouseY, dragX, 
                            (dragY + scrollOffset));
  }

  void verifyScrollTime(ScrollTimer timer) {
      // Continues only while a selection drag is active and no newer drag has changed the Y
      // position; each continuation schedules another timer.
      if (selectMouseX != -1 && timer.dragY == lastDraggedY) {
          scrollAndSelect(timer.scrollDelta, timer.selX, timer.dragY);
      }
  }

  private void mousePressed(MouseEvent evt) 
  {
    requestFocus();

    if (isButtonDown(selectButton, evt)) {
      // A press with the select button clears the old selection before a new drag.
      docView.docClearSelection();
    }
  }

  private void mouseReleased(MouseEvent evt) 
  {
    // Hack! should determine this from
    // ControlPilotHandler
    scrollMouseX = -1;
    // Clearing both anchors ends panning and selection, and stops any ScrollTimer chain at its
    // next check.
    selectMouseX = -1;
  }

  private void mouseExited(MouseEvent evt) 
  {
    // Only the pan anchor is reset; a selection drag carries on so auto-scroll works outside the
    // panel.
    scrollMouseX = -1;
  }


  protected void processEvent(AWTEvent evt)
  {
    // When docView returns false the event is dropped, skipping both AWT dispatch and the handlers
    // below; otherwise AWT processes it first.
    if (docView.onComponentEvent(this, evt)) {
      super.processEvent(evt);
    } else {
      return;
    }

    switch (evt.getID()) {
      case MouseEvent.MOUSE_PRESSED:
	mousePressed((MouseEvent)evt);
	break;
      case MouseEvent.MOUSE_RELEASED:
	mouseReleased((MouseEvent)evt);
	break;
      case MouseEvent.MOUSE_DRAGGED:
	mouseDragged((MouseEvent)evt);
	break;
      case MouseEvent.MOUSE_EXITED:
	mouseExited((MouseEvent)evt);
	break;
    }
  }
}
