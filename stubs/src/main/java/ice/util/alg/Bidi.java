// Stand-in for the HTML renderer's bidirectional-text helper (the renderer's own classes are
// absent): the characters of a range in the order they are shown, reordered by the JDK's
// java.text.Bidi (the document's character set does not change the reordering here).
package ice.util.alg;

public class Bidi {
    private final char[] chars;

    private Bidi(char[] chars) {
        this.chars = chars;
    }

    public static Bidi createBidi(int charsetId, char[] text, int start, int end) {
        java.text.Bidi bidi = new java.text.Bidi(text, start, null, 0, end - start,
                                                 java.text.Bidi.DIRECTION_DEFAULT_LEFT_TO_RIGHT);
        int runs = bidi.getRunCount();
        byte[] levels = new byte[runs];
        Object[] pieces = new Object[runs];
        for (int i = 0; i < runs; i++) {
            levels[i] = (byte) bidi.getRunLevel(i);
            StringBuilder piece = new StringBuilder().append(text, start + bidi.getRunStart(i),
                                                             bidi.getRunLimit(i) - bidi.getRunStart(i));
            // a right-to-left run is shown with its characters reversed
            pieces[i] = (levels[i] & 1) != 0 ? piece.reverse() : piece;
        }
        java.text.Bidi.reorderVisually(levels, 0, pieces, 0, runs);
        StringBuilder shown = new StringBuilder();
        for (Object piece : pieces) {
            shown.append(piece);
        }
        return new Bidi(shown.toString().toCharArray());
    }

    public char[] getChars() {
        return chars;
    }
}
