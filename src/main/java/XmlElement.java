import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Node of the parsed tree. children stays null until the first child is added. text gathers every
 * text run between this element's tags.
 */
public final class XmlElement {

    public Vector children;
    private String name;
    private XmlElement parent;
    private Hashtable attributes;
    private StringBuffer text;

    public XmlElement(XmlElement parent, String name, Hashtable attributes) {
        this.name = name;
        this.attributes = attributes;
        this.parent = parent;

        // The constructor links the node into its parent's children, so creating a node is enough
        // to attach it.
        if (this.parent != null) {
            XmlElement mom = this.parent;
            XmlElement me = this;

            if (mom.children == null) {
                mom.children = new Vector();
            }

            mom.children.addElement(me);
        }
    }

    public final void appendText(String t) {
        if (text == null) {
            text = new StringBuffer();
        }
        text.append(t);
    }

    public final String getName() {
        return name;
    }

    public final XmlElement getParent() {
        return parent;
    }

    public final String toString() {
        XmlElement node = this;
        StringBuffer fragment;
        String name = node.name;
        fragment = new StringBuffer("<");
        fragment.append(name);

        if (node.attributes != null) {
            synchronized (node.attributes) {
                Enumeration keys = node.attributes.keys();

                while (keys.hasMoreElements()) {
                    String key = (String) keys.nextElement();
                    String value = (String) node.attributes.get(key);
                    fragment.append(' ');
                    fragment.append(key);
                    fragment.append("=\"");
                    fragment.append(value);
                    fragment.append('"');
                }

            }
        }

        // An element with no children and no text is written as <name/>; e.g. name "a" with
        // attribute id=1 gives <a id="1"/>.
        if (node.children == null || node.children.size() == 0) {
            if (node.text == null || node.text.length() == 0) {
                fragment.append("/>");
                return fragment.toString();
            }
        }

        fragment.append(">");

        if (node.text != null) {
            // All text is written before any child, so interleaved text and child elements lose
            // their relative order.
            fragment.append((Object) node.text);
        }

        if (node.children != null) {
            synchronized (node.children) {
                Enumeration e = node.children.elements();

                while (e.hasMoreElements()) {
                    Object child = e.nextElement();
                    fragment.append(child.toString());
                }

            }
        }

        fragment.append("</");
        fragment.append(name);
        fragment.append(">");
        return fragment.toString();
    }

    public final String getAttribute(String key) {
        return (attributes == null) ? null : (String) attributes.get(key);
    }
}
