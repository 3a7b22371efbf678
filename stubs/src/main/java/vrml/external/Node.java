// Stand-in for the VRML browser's External Authoring Interface (EAI, see Browser): a node of the
// scene, of one of the VRML97 node types below, with its fields. The values are kept as: SFBool
// Boolean, SFInt32 Integer, SFFloat Float, SFTime Double, SFString String, SFColor, SFRotation,
// SFVec2f and SFVec3f float[], SFNode a Node or null, SFImage {width, height, components, pixels},
// MFFloat float[], MFInt32 int[], MFString String[], MFColor, MFRotation, MFVec2f and MFVec3f
// float[][], MFNode Node[].
package vrml.external;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import vrml.external.exception.InvalidEventInException;
import vrml.external.exception.InvalidEventOutException;
import vrml.external.exception.InvalidVrmlException;
import vrml.external.field.EventIn;
import vrml.external.field.EventOut;
import vrml.external.field.EventOutMFNode;
import vrml.external.field.EventInMFNode;

public class Node {
    /** The node types that the viewer knows: each field's type, name and VRML97 default value. */
    private static final Map<String, String[]> TYPES = new HashMap<String, String[]>();
    static {
        TYPES.put("Group", new String[] {"MFNode children []"});
        TYPES.put("Transform", new String[] {"MFNode children []", "SFVec3f center 0 0 0", "SFRotation rotation 0 0 1 0",
            "SFVec3f scale 1 1 1", "SFRotation scaleOrientation 0 0 1 0", "SFVec3f translation 0 0 0"});
        TYPES.put("Shape", new String[] {"SFNode appearance NULL", "SFNode geometry NULL"});
        TYPES.put("Appearance", new String[] {"SFNode material NULL", "SFNode texture NULL", "SFNode textureTransform NULL"});
        TYPES.put("Material", new String[] {"SFFloat ambientIntensity 0.2", "SFColor diffuseColor 0.8 0.8 0.8",
            "SFColor emissiveColor 0 0 0", "SFFloat shininess 0.2", "SFColor specularColor 0 0 0", "SFFloat transparency 0"});
        TYPES.put("Box", new String[] {"SFVec3f size 2 2 2"});
        TYPES.put("Sphere", new String[] {"SFFloat radius 1"});
        TYPES.put("Viewpoint", new String[] {"SFFloat fieldOfView 0.785398", "SFBool jump TRUE",
            "SFRotation orientation 0 0 1 0", "SFVec3f position 0 0 10", "SFString description \"\""});
    }

    private final String name;
    private final Map<String, EventOut> fields = new LinkedHashMap<String, EventOut>();
    private EventIn removeChildren;

    /** A node of the type with the values given (field name to value) and the defaults of the others. */
    Node(String type, String name, Map<String, Object> values) {
        if (!TYPES.containsKey(type))
            throw new InvalidVrmlException("Unknown node type " + type);
        this.name = name;
        for (String field : TYPES.get(type)) {
            String[] words = field.split(" ", 3);
            Object value = values.containsKey(words[1]) ? values.get(words[1]) : new VrmlReader(words[2]).value(words[0]);
            fields.put(words[1], EventOut.newField(words[0], value));
        }
        // the grouping nodes take children off through their removeChildren event
        final EventOutMFNode children = (EventOutMFNode) fields.get("children");
        if (children != null) {
            EventOut removed = EventOut.newField("MFNode", new Node[0]);
            removed.advise((value, time, data) -> {
                List<Node> kept = new ArrayList<Node>(Arrays.asList(children.getValue()));
                kept.removeAll(Arrays.asList(((EventOutMFNode) value).getValue()));
                ((EventInMFNode) children.eventIn()).setValue(kept.toArray(new Node[0]));
            }, null);
            removeChildren = removed.eventIn();
        }
    }

    /** The type of the named field of a node type, as VRML text is read. */
    static String fieldType(String type, String field) {
        for (String known : TYPES.getOrDefault(type, new String[0]))
            if (known.split(" ")[1].equals(field))
                return known.split(" ")[0];
        throw new InvalidVrmlException("No field " + field + " in a node of type " + type);
    }

    /** The name the node was given (DEF), or null. */
    public String getName() {
        return name;
    }

    public EventIn getEventIn(String name) throws InvalidEventInException {
        if (name.equals("removeChildren") && removeChildren != null)
            return removeChildren;
        EventOut field = fields.get(name.startsWith("set_") ? name.substring(4) : name);
        if (field == null)
            throw new InvalidEventInException(name);
        return field.eventIn();
    }

    public EventOut getEventOut(String name) throws InvalidEventOutException {
        EventOut field = fields.get(name.endsWith("_changed") ? name.substring(0, name.length() - 8) : name);
        if (field == null)
            throw new InvalidEventOutException(name);
        return field;
    }
}
