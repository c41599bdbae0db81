/**
 * Ends XmlParser.parse at end of input or when the root closes.
 */
public final class XmlParseException extends Exception {

    public XmlParseException() {
    }
}
