/*
 * One node of a parsed XML tree, holding its name, attribute table, accumulated text and child
 * nodes. The constructor appends the new node to its parent's children, so a tree is built just by
 * creating nodes in document order. toString writes the subtree back as markup. Attributes come
 * out in hashtable order, and all text comes before any children: for <a>x<b/>y</a> the output is
 * <a>xy<b/></a>.
 */
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public final class XmlElement {

    /**
     * Null until the first child is constructed with this node as parent.
     */
    public Vector children;
    private String name;
    private XmlElement parent;
    private Hashtable attributes;
    /**
     * Null until appendText is first called; every text run is appended here.
     */
    private StringBuffer text;

    public XmlElement(XmlElement parent, String name, Hashtable attributes) {
        this.name = name;
        this.attributes = attributes;
        this.parent = parent;

        // A node with no parent is a root and is linked nowhere.
        if (this.parent != null) {
            if (parent.children == null) {
                parent.children = new Vector();
            }

            parent.children.addElement(this);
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
        StringBuffer fragment = new StringBuffer("<");
        fragment.append(name);

        if (attributes != null) {
            synchronized (attributes) {
                Enumeration keys = attributes.keys();

                while (keys.hasMoreElements()) {
                    String key = (String) keys.nextElement();
                    String value = (String) attributes.get(key);
                    fragment.append(' ');
                    fragment.append(key);
                    fragment.append("=\"");
                    fragment.append(value);
                    fragment.append('"');
                }

            }
        }

        // The short form is used only when there are no children and no text.
        if (children == null || children.size() == 0) {
            if (text == null || text.length() == 0) {
                fragment.append("/>");
                return fragment.toString();
            }
        }

        fragment.append(">");

        if (text != null) {
            fragment.append((Object) text);
        }

        if (children != null) {
            synchronized (children) {
                Enumeration e = children.elements();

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
        // Null both when the element has no attributes and when the key is absent.
        return (attributes == null) ? null : (String) attributes.get(key);
    }
}
