// Stand-in for the HTML renderer's text node (the renderer's own classes are absent): the text,
// and the places where a line may break: after each space, and after each newline, where the line
// must break (kept negative).
package ice.pilots.html4;

public class DTextNode extends DNode {
    char[] text;
    int[] breakOffset;
    int numBreaks;

    DTextNode(DDocument doc, String data) {
        super(doc);
        text = data.toCharArray();
        breakOffset = new int[text.length];
        for (int i = 0; i < text.length; i++) {
            if (text[i] == ' ') {
                breakOffset[numBreaks++] = i + 1;
            } else if (text[i] == '\n') {
                breakOffset[numBreaks++] = -(i + 1);
            }
        }
    }

    boolean isEmpty() {
        return text.length == 0;
    }

    public int getLength() {
        return text.length;
    }

    public String getData() {
        return new String(text);
    }
}
