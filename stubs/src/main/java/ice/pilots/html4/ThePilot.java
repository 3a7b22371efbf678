// Stand-in for the HTML renderer's document pilot (the renderer's own classes are absent): it
// holds one document, its layout in a pane, and the view over both.
package ice.pilots.html4;

import ice.storm.DocPane;
import ice.storm.Storm;

public class ThePilot {
    private final Storm storm;
    private final DDocument document;
    private final CSSLayout layout;
    private final TheView view;
    ComponentFactory componentFactory;
    private boolean disposed;

    public ThePilot(Storm storm, DocPane docPane) {
        this.storm = storm;
        document = new DDocument(this);
        layout = new CSSLayout(this, docPane);
        view = new TheView(document, layout);
    }

    public Storm getStorm() {
        return storm;
    }

    public DDocument getDocument() {
        return document;
    }

    public CSSLayout getLayout() {
        return layout;
    }

    public TheView getView() {
        return view;
    }

    /** The viewer that makes the components of form elements. */
    public void setComponentFactory(ComponentFactory componentFactory) {
        this.componentFactory = componentFactory;
    }

    public void dispose() {
        disposed = true;
    }

    public boolean isDisposed() {
        return disposed;
    }
}
