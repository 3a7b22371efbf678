// Stand-in for the browser host's document pane (the renderer's own classes are absent): the
// place a document is shown in, with its size. The AWT viewer (ice.pilots.html4.awt.DocView) is
// one; alone it is a pane of a given size that shows nothing.
package ice.storm;

import ice.pilots.html4.DNode;

public class DocPane {
    private int paneWidth;
    private int paneHeight;

    public DocPane(int paneWidth, int paneHeight) {
        setPaneSize(paneWidth, paneHeight);
    }

    public void setPaneSize(int paneWidth, int paneHeight) {
        this.paneWidth = paneWidth;
        this.paneHeight = paneHeight;
    }

    public int getPaneWidth() {
        return paneWidth;
    }

    public int getPaneHeight() {
        return paneHeight;
    }

    /** A script's select() on a node; the host has no text selection to move. */
    public void onNodeSelectCall(DNode node) {
    }

    /** The document was laid out anew; a pane that shows it repaints. */
    public void layoutChanged() {
    }
}
