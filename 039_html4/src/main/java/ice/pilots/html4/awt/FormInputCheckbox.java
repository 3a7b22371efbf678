/*
 * Shows an HTML input element as an AWT checkbox among the document panel's children and keeps it
 * in step with the element's checked and disabled state. The document side attaches it to a layout
 * box through setBox and places or hides it through syncDom. Attribute changes arrive through
 * onElementAttrChange, and events reach the checkbox only when docView allows them.
 */
package ice.pilots.html4.awt;

import ice.pilots.html4.DAttr;
import ice.pilots.html4.DElement;
import ice.pilots.html4.DInputElement;
import ice.pilots.html4.ObjectBox;
import ice.pilots.html4.ObjectPainter;

import java.awt.AWTEvent;
import java.awt.Checkbox;
import java.awt.Color;
import java.awt.Container;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

class FormInputCheckbox 
	extends Checkbox
	implements ObjectPainter, Movable 
{

  private DocView docView;
  private DInputElement element;
  private ObjectBox box;
  /**
   * Optional box that is checked instead of unchecking this one; null when there is none.
   */
  private Checkbox none;

  FormInputCheckbox(DocView docView, DElement element, Checkbox none)
  {
    this.docView = docView;
    this.element = (DInputElement)element;
    this.none = none;
    // Initial state and enablement are taken from the element.
    setState(this.element.getChecked());
    checkAttributes();
    enableEvents(AWTEvent.FOCUS_EVENT_MASK
		 | AWTEvent.KEY_EVENT_MASK
		 | AWTEvent.MOUSE_EVENT_MASK);
  }

  public void setFont(Font font)
  {
    // font changes are ignored
  }

  private void checkAttributes()
  {
    setEnabled(!element.getDisabled());
  }

  public void onElementAttrChange(DElement element, DAttr attr)
  {
    // The checked state changes only when it differs from the element; enablement is refreshed on
    // every call.
    if (getState() != this.element.getChecked()) {

      if (!this.element.getChecked()
		&& none != null) {
        // unchecked: select the group's "none" box instead
        none.setState(true);
      } else {
        // sync the checkbox with the element
        setState(this.element.getChecked());
      }

    }

    checkAttributes();
  }

  protected void processMouseEvent(MouseEvent e)
  {
    e.consume();
    super.processMouseEvent(e);
  }

  protected void processKeyEvent(KeyEvent e)
  {
    e.consume();
    super.processKeyEvent(e);
  }


  /**
   * Removes the checkbox from the container that holds it; does nothing when there is no parent.
   */
  public void dispose()
  {
    Container parent = getParent();
    if (parent != null) {
      parent.remove(this);
    }
  }

  public void setBox(ObjectBox box)
  {
    this.box = box;
    docView.checkAwtTree(box, this);
  }

  public ObjectBox getBox()
  {
    return box;
  }

  public int getPrefWidth()
  {
    return getPreferredSize().width;
  }

  public int getPrefHeight()
  {
    return getPreferredSize().height;
  }

  public void setPainterSize(int width, int height) {
    setSize(width, height);
  }

  /**
   * With traversal keys disabled, Tab and the other traversal keys arrive as key events.
   */
  public boolean getFocusTraversalKeysEnabled() {
    return false;
  }

  public boolean isFocusable() {
    return true;
  }
  public boolean isFocusTraversable()
  {
    return false;
  }

  public void draw(Graphics g)
  {
    // a visible component paints itself; only its background is synced
    if (isVisible()) {
      Color bgColor = box.getBackgroundColor();
      if (bgColor != null) {
	setBackground(bgColor);
      }
    } else {
      // When hidden, the component is drawn as a light gray outline of its size.
      g.setColor(Color.lightGray);
      g.drawRect(0, 0, getSize().width - 1, getSize().height - 1);
    }
  }

  public void syncDom(int x, int y, boolean visible)
  {
    // Coordinates are panel pixels, already offset by the scroll position in
    // DocPanel.showChildren.
    setLocation(x, y);
    setVisible(visible);
  }

  protected void processEvent(AWTEvent evt)
  {
    // docView decides whether the checkbox handles each event at all.
    if (docView.onComponentEvent(this, evt)) {
      super.processEvent(evt);
    }
  }

}
