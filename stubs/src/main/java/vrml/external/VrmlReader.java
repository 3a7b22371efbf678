// Part of the VRML browser stand-in (see Browser): reads VRML97 text, the nodes of a world or of
// createVrmlFromString, with their DEF and USE names and the values of their fields, of the node
// types that Node knows. '#' starts a comment; commas count as white space.
package vrml.external;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import vrml.external.exception.InvalidVrmlException;

/**
 * Splits the text into tokens once, then reads them by recursive descent from one shared cursor:
 * node() reads USE, DEF, the type and the braced fields, value() reads a field's value, and item()
 * reads one element. A DEF name is stored only once its node is complete, so USE finds only nodes
 * finished before it.
 */
class VrmlReader {
    private static final Pattern TOKEN = Pattern.compile("#[^\\n]*|\"((?:[^\"\\\\]|\\\\.)*)\"|[\\[\\]{}]|[^\\s,\\[\\]{}\"#]+");

    /** The nodes given a name (DEF) so far. */
    final Map<String, Node> names = new HashMap<String, Node>();
    /** The words, brackets and strings of the text; a string keeps its opening quote. */
    private final List<String> tokens = new ArrayList<String>();
    private int next;

    VrmlReader(String text) {
        Matcher m = TOKEN.matcher(text);
        while (m.find()) {
            if (m.group(1) != null)
                tokens.add("\"" + m.group(1).replaceAll("\\\\(.)", "$1"));
            else if (!m.group().startsWith("#"))
                tokens.add(m.group());
        }
    }

    List<Node> nodes() {
        List<Node> nodes = new ArrayList<Node>();
        while (next < tokens.size())
            nodes.add(node());
        return nodes;
    }

    private String take() {
        if (next == tokens.size())
            throw new InvalidVrmlException("The VRML text ends too early");
        return tokens.get(next++);
    }

    private boolean takeIf(String token) {
        boolean there = next < tokens.size() && tokens.get(next).equals(token);
        if (there)
            next++;
        return there;
    }

    private Node node() {
        String type = take();
        if (type.equals("USE")) {
            Node used = names.get(take());
            if (used == null)
                throw new InvalidVrmlException("USE of a name that no node has");
            return used;
        }
        String name = null;
        if (type.equals("DEF")) {
            name = take();
            type = take();
        }
        if (!takeIf("{"))
            throw new InvalidVrmlException("No { after " + type);
        Map<String, Object> values = new HashMap<String, Object>();
        while (!takeIf("}")) {
            String field = take();
            values.put(field, value(Node.fieldType(type, field)));
        }
        Node node = new Node(type, name, values);
        if (name != null)
            names.put(name, node);
        return node;
    }

    /** A value of the field type ("SFVec3f"), in the form that Node gives. */
    Object value(String fieldType) {
        String item = fieldType.substring(2);
        if (fieldType.startsWith("SF"))
            return item(item);
        List<Object> items = new ArrayList<Object>();
        if (takeIf("[")) {
            while (!takeIf("]"))
                items.add(item(item));
        } else {
            items.add(item(item));
        }
        if (item.equals("Node"))
            return items.toArray(new Node[0]);
        if (item.equals("String"))
            return items.toArray(new String[0]);
        if (item.equals("Float") || item.equals("Int32")) {
            float[] floats = new float[items.size()];
            int[] ints = new int[items.size()];
            for (int i = 0; i < floats.length; i++) {
                floats[i] = ((Number) items.get(i)).floatValue();
                ints[i] = ((Number) items.get(i)).intValue();
            }
            return item.equals("Float") ? floats : ints;
        }
        return items.toArray(new float[0][]);
    }

    private Object item(String item) {
        switch (item) {
            case "Bool":
                // Any word but TRUE reads as false here, whereas a VRML97 browser accepts only
                // TRUE or FALSE.
                return take().equals("TRUE");
            case "Int32":
                return Integer.decode(take());
            case "Float":
                return Float.valueOf(take());
            case "Time":
                return Double.valueOf(take());
            case "String":
                String string = take();
                if (!string.startsWith("\""))
                    throw new InvalidVrmlException("A string was expected, not " + string);
                return string.substring(1);
            case "Node":
                return takeIf("NULL") ? null : node();
            default:
                float[] vector = new float[item.equals("Rotation") ? 4 : item.equals("Vec2f") ? 2 : 3];
                for (int i = 0; i < vector.length; i++)
                    vector[i] = Float.parseFloat(take());
                return vector;
        }
    }
}
