// Stand-in for the HTML renderer's AWT viewer (the renderer's own classes are absent): the pane
// that shows a document in a DocPanel with two scroll bars, and makes the components of its form
// elements (a check box input gets a FormInputCheckbox; other inputs get none). It does what the
// panel asks: layout, painting, scrolling and selection. A click on a form component is passed to
// its element as the element's click, so the document follows the component.
package ice.pilots.html4.awt;

import ice.pilots.html4.ComponentFactory;
import ice.pilots.html4.DElement;
import ice.pilots.html4.DInputElement;
import ice.pilots.html4.ObjectBox;
import ice.pilots.html4.ObjectPainter;
import ice.pilots.html4.ThePilot;
import ice.storm.DocPane;
import ice.storm.Storm;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Panel;
import java.awt.Scrollbar;
import java.awt.event.MouseEvent;
import java.util.Hashtable;

public class DocView extends DocPane implements ComponentFactory {

    /** The pane's panel; validateTreeNesting counts the validations running in it. */
    class PanePanel extends Panel {
        PanePanel() {
            super(new BorderLayout());
        }

        public void validateTree() {
            validateTreeNesting++;
            try {
                super.validateTree();
            } finally {
                validateTreeNesting--;
            }
        }
    }

    private final ThePilot pilot;
    private final DocPanel docPanel;
    final Scrollbar vbar = new Scrollbar(Scrollbar.VERTICAL);
    final Scrollbar hbar = new Scrollbar(Scrollbar.HORIZONTAL);
    final PanePanel _panePanel = new PanePanel();
    /** How long, in ms, the form components stay hidden after a scroll. */
    int repaintTimeout = 100;
    int validateTreeNesting;
    private final Hashtable<Component, DElement> elements = new Hashtable<Component, DElement>();

    public DocView(Storm storm) {
        super(0, 0);
        pilot = new ThePilot(storm, this);
        pilot.setComponentFactory(this);
        docPanel = new DocPanel(this);
        _panePanel.add(docPanel, BorderLayout.CENTER);
        _panePanel.add(vbar, BorderLayout.EAST);
        _panePanel.add(hbar, BorderLayout.SOUTH);
        vbar.addAdjustmentListener(e -> docPanel.scroll(hbar.getValue(), vbar.getValue()));
        hbar.addAdjustmentListener(e -> docPanel.scroll(hbar.getValue(), vbar.getValue()));
    }

    /** The component that shows the document. */
    public Component getComponent() {
        return _panePanel;
    }

    public ThePilot getPilot() {
        return pilot;
    }

    public ObjectPainter createObjectPainter(DElement element) {
        if (element instanceof DInputElement && ((DInputElement) element).getType().equals("checkbox")) {
            FormInputCheckbox checkbox = new FormInputCheckbox(this, element, null);
            elements.put(checkbox, element);
            return checkbox;
        }
        return null;
    }

    public void layoutChanged() {
        docPanel.invalidate();
        _panePanel.validate();
        docPanel.repaint();
    }

    boolean isPilotDisposed() {
        return pilot.isDisposed();
    }

    boolean doesAutoRepaint() {
        return true;
    }

    void docLayout(int width, int height) {
        setPaneSize(width, height);
        pilot.getLayout().relayout();
    }

    void docPostLayout() {
        docPanel.repaint();
    }

    int getDocWidth() {
        return pilot.getView().getWidth();
    }

    int getDocHeight() {
        return pilot.getView().getHeight();
    }

    void docPaint(Graphics g) {
        pilot.getLayout().paint(g, docPanel);
    }

    /** The stand-in layout has no fixed boxes. */
    boolean docContainsFixedBoxes() {
        return false;
    }

    void docPaintFixed(Graphics g) {
    }

    boolean canScroll(int x, int y) {
        return x >= 0 && y >= 0 && (x != docPanel.nsx || y != docPanel.nsy);
    }

    void setScrollPosition(int x, int y) {
        x = Math.max(0, Math.min(x, hbar.getMaximum() - hbar.getVisibleAmount()));
        y = Math.max(0, Math.min(y, vbar.getMaximum() - vbar.getVisibleAmount()));
        hbar.setValue(x);
        vbar.setValue(y);
        docPanel.scroll(x, y);
    }

    void postShowChildren(DocPanel panel) {
        pilot.getStorm().runOnEventThreadLater(() -> panel.showChildren(), repaintTimeout);
    }

    void docSetSelection(int x1, int y1, int x2, int y2) {
        pilot.getLayout().setSelection(x1 + docPanel.sx, y1 + docPanel.sy, x2 + docPanel.sx, y2 + docPanel.sy);
        docPanel.repaint();
    }

    void docClearSelection() {
        pilot.getLayout().clearSelection();
        docPanel.repaint();
    }

    /** Lets every event through; a click on a form component clicks its element. */
    boolean onComponentEvent(Component component, AWTEvent evt) {
        if (evt.getID() == MouseEvent.MOUSE_CLICKED) {
            DElement element = elements.get(component);
            if (element != null) {
                element.click();
            }
        }
        return true;
    }

    /** Puts the component of a form element into the panel, if it is not there yet. */
    void checkAwtTree(ObjectBox box, Component component) {
        if (component.getParent() != docPanel) {
            docPanel.add(component);
        }
    }
}
