// Stand-in for the VRML browser's External Authoring Interface (EAI): the VRML97 viewer plug-in on
// the applet's page, which a browser plug-in supplies. A viewer is a renderer and is not rebuilt:
// nothing is drawn. The scene is kept as its root nodes, with the names (DEF) that the world loaded
// by loadURL gives its nodes; nodes are read from VRML text (see VrmlReader) of the node types that
// Node knows, and their fields are set and read, and tell their observers, through the EAI fields.
package vrml.external;

import java.applet.Applet;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import vrml.external.exception.InvalidNodeException;
import vrml.external.exception.InvalidVrmlException;

public class Browser {
    private static Browser pagePlugin;

    private final List<Node> rootNodes = new CopyOnWriteArrayList<Node>();
    private final Map<String, Node> names = new ConcurrentHashMap<String, Node>();
    private URL world;

    /** The viewer plug-in on the applet's page (one in this process). */
    public static synchronized Browser getBrowser(Applet applet) {
        if (pagePlugin == null)
            pagePlugin = new Browser();
        return pagePlugin;
    }

    public Node getNode(String name) throws InvalidNodeException {
        Node node = names.get(name);
        if (node == null)
            throw new InvalidNodeException(name);
        return node;
    }

    public Node[] createVrmlFromString(String vrml) throws InvalidVrmlException {
        try {
            return new VrmlReader(vrml).nodes().toArray(new Node[0]);
        } catch (NumberFormatException e) {
            throw new InvalidVrmlException(e.getMessage());
        }
    }

    /** Shows the world at the first URL (relative to the world shown before) in place of the scene. */
    public void loadURL(String[] url, String[] parameter) {
        VrmlReader reader;
        try {
            URL address = new URL(world, url[0]);
            try (InputStream in = address.openStream()) {
                reader = new VrmlReader(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            }
            List<Node> nodes = reader.nodes();
            world = address;
            rootNodes.clear();
            rootNodes.addAll(nodes);
            names.clear();
            names.putAll(reader.names);
        } catch (IOException | NumberFormatException e) {
            throw new InvalidVrmlException("Can't load " + url[0] + ": " + e);
        }
    }

    public void addNode(Node node) {
        if (!rootNodes.contains(node))
            rootNodes.add(node);
    }

    public void removeNode(Node node) {
        rootNodes.remove(node);
        names.values().remove(node);
    }
}
