/*
 * Turns XmlParser events into an XmlElement tree, keeping the open element in current. parse
 * returns the first element started, or null if the input held none.
 */
import java.io.IOException;
import java.io.Reader;
import java.util.Hashtable;

public class XmlTreeBuilder {

    private XmlElement current = null;
    private XmlElement root;

    public void startElement(String name, Hashtable attributes) {
        XmlElement node = new XmlElement(current, name, attributes);
        // Only the first started node becomes root.
        if (current == null) {
            root = node;
        }
        current = node;

    }

    public void addText(String text) {
        // Text that comes before or outside every element is dropped.
        if (current != null) {
            current.appendText(text);
        }
    }

    public void endElement(String name) {
        // A mismatched end tag leaves the current element open; one outside any element is ignored.
        if (current != null && current.getName().equals(name)) {
            current = current.getParent();
        }
    }

    public XmlElement parse(Reader reader) throws IOException {
        new XmlParser(this).parse(reader);
        return root;
    }
}
