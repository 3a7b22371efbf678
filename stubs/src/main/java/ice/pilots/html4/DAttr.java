// Stand-in for the HTML renderer's DOM attribute (the renderer's own classes are absent): a name
// and its value, null once the attribute is removed.
package ice.pilots.html4;

public class DAttr {
    private final String name;
    private final String value;

    DAttr(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }
}
