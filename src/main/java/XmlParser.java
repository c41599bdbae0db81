/*
 * Splits the character stream into alternating text runs and tag contents, and reports the text,
 * start tags with their attribute tables, and end tags to an XmlTreeBuilder in document order.
 * Both ways parsing ends go through an XmlParseException that parse catches itself, so callers see
 * only IOException. The reader and root tracking live in fields that parse and readUntil share.
 * The class also hosts two static popups: an OK-only message and a Yes/No confirmation whose
 * answer is returned.
 */
import java.io.IOException;
import java.io.Reader;
import java.util.Hashtable;

import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;

/**
 * Minimal XML reader that feeds an XmlTreeBuilder. Tag names are lowercased and processing
 * instructions, comments and declarations are skipped. Parsing stops at end of input or when the first start tag's element is
 * closed.
 */
public class XmlParser {

    private XmlTreeBuilder handler;
    private Reader reader;
    /**
     * Name of the first start tag; it stays null until one is seen.
     */
    private String rootName = null;
    /**
     * How many elements named like the root are currently open.
     */
    private int rootDepth = 0;
    /**
     * True only with the handler constructor, which makes parse lowercase tag names.
     */
    private boolean lowerCase;

    public XmlParser() {
    }

    public static void showMessage(String msg, boolean withSound) {
        PopupAlert popup = new PopupAlert();
        popup.setString(msg);
        // The withSound flag only chooses between the ERROR and INFO alert types.
        popup.setType(withSound ? AlertType.ERROR : AlertType.INFO);
        popup.addCommand(new Command(AppContext.getString("Ok"), Command.OK, 1));
        popup.setCommandListener(new DismissListener(popup));
        
        popup.show(true);
    }

    public static boolean showConfirm(String msg) {
        // The listener writes the chosen answer into this buffer; the method returns true only if
        // it holds exactly "Yes" once show returns.
        final StringBuffer yesOnPopup = new StringBuffer();
        final PopupAlert popup = new PopupAlert();
        popup.setType(AlertType.CONFIRMATION);
        popup.setString(msg);
        Command yes = new Command(AppContext.getString("Yes"), Command.OK, 1);
        Command no = new Command(AppContext.getString("No"), Command.CANCEL, 2);
        popup.addCommand(yes);
        popup.addCommand(no);

        CommandListener ls = new ConfirmListener(yes, yesOnPopup, popup);
        popup.setCommandListener(ls);

        popup.show(true);
        return "Yes".equals(yesOnPopup.toString());
    }

    public XmlParser(XmlTreeBuilder handler) {
        this.handler = handler;
        lowerCase = true;
    }

    public int read() throws IOException {
        return reader.read();
    }

    /**
     * Collects characters up to but not including o. The terminator would only be kept if it were
     * neither '<' nor '>', and parse passes only those two. Hitting end of input on the very first
     * read throws, which is how parsing stops. Ending part way through returns the partial run, so
     * the next call throws. For input "ab<c>", readUntil('<') returns "ab".
     */
    private String readUntil(char o) throws XmlParseException, IOException {
        StringBuffer buf = new StringBuffer();
        int c = read();

        if (c == -1) {
            throw new XmlParseException();
        }

        while (c != -1 && c != o) {
            buf.append((char) c);
            c = read();
        }

        if (c != -1 && c != '<' && c != '>') {
            buf.append((char) c);
        }
        return buf.toString();
    }

    private static boolean isWhitespace(char c) {
        return c == ' ' || c == '\t' || c == '\r' || c == '\n';
    }

    public void parse(Reader r) throws IOException {
        reader = r;
        try {
            while (true) {
                // Read the text before the next opening bracket
                String text = readUntil('<');
                // Text before the first tag reaches the handler too.
                handler.addText(text);
                // Read until the closing bracket
                String content = readUntil('>');
                // Skip processing instructions, comments and declarations
                if (!content.startsWith("?") && !content.startsWith("!")) {
                    int startIndex = 0;
                    int endIndex = content.length();
                    int type = 1;
                    boolean selfClosing = false;
                    // See if this is an end tag
                    if (content.startsWith("/")) {
                        type = 0;
                        startIndex = 1;
                    }
                    if (content.endsWith("/")) {
                        selfClosing = true;
                        endIndex--;
                    }
                    Hashtable attributes = null;
                    content = content.substring(startIndex, endIndex);
                    startIndex = 0;
                    endIndex = content.length();
                    int nameEnd = startIndex;
                    // The name runs to the first space, tab, CR or LF.
                    for (; nameEnd < endIndex && !isWhitespace(content.charAt(nameEnd)); nameEnd++);

                    String name = content.substring(startIndex, nameEnd);
                    if (lowerCase) {
                        name = name.toLowerCase();
                    }

                    // Attributes are parsed only when whitespace follows the name; otherwise the
                    // table stays null.
                    if (nameEnd != endIndex) {
                        // The character at nameEnd is that first whitespace, so parsing starts
                        // just after it.
                        String attribs = content.substring(nameEnd + 1);
                        Hashtable hashtable = new Hashtable();
                        int i = attribs.length();
                        int j = 0;
                        // Each pass skips whitespace, reads a key up to '=', skips whitespace,
                        // then reads a quoted or bare value. For ' a="1 2" b=3' this gives a → "1
                        // 2" and b → "3".
                        while (j < i) {
                            StringBuffer buf = new StringBuffer();
                            char c = attribs.charAt(j);
                            while (isWhitespace(c) && j < i) {
                                j++;
                                if (j == i) {
                                    break;
                                }
                                c = attribs.charAt(j);
                            }
                            if (c == '>') {
                                break;
                            }
                            if (j == i) {
                                break;
                            }
                            // The key is every character before '=', untrimmed, so "a = 1" stores
                            // the key "a ". If no '=' follows, the rest of the attributes is
                            // dropped.
                            while (c != '=') {
                                buf.append(c);
                                j++;
                                if (j == i) {
                                    break;
                                }
                                c = attribs.charAt(j);
                            }
                            if (j == i) {
                                break;
                            }
                            String key = buf.toString();
                            buf = new StringBuffer();
                            j++;
                            c = attribs.charAt(j);
                            while (isWhitespace(c) && j < i) {
                                j++;
                                if (j == i) {
                                    break;
                                }
                                c = attribs.charAt(j);
                            }
                            // 0 means a bare value ended by whitespace, 1 a double-quoted value
                            // and 2 a single-quoted one.
                            int stringType = 0;
                            if (c == '"') {
                                stringType = 1;
                            } else if (c == '\'') {
                                stringType = 2;
                            }
                            // For a bare value the first character belongs to the value; a quote
                            // character is not stored.
                            if (stringType == 0) {
                                buf.append(c);
                            }
                            j++;
                            while (j < i) {
                                c = attribs.charAt(j);
                                j++;
                                // The closing quote or whitespace is consumed but not stored, and
                                // no entity references are decoded.
                                if (stringType == 0 && isWhitespace(c) || stringType == 1 && c == '"' || stringType == 2 && c == '\'') {
                                    break;
                                }
                                buf.append(c);
                            }
                            // Hashtable.put keeps only the last value of a repeated key.
                            hashtable.put(key, buf.toString());
                        }
                        attributes = hashtable;
                    }
                    if (type == 1) {
                        // The first start tag becomes the root. Its end tag stops parsing, so
                        // anything after it is ignored; elements inside it with the same name are
                        // counted so that their end tags don't.
                        if (rootName == null) {
                            rootName = name;
                        }
                        // Nested elements with the root's name raise the depth, so their end tags
                        // don't stop parsing. For <a><a/></a> the depth goes 1, 2, 1, 0, and only
                        // the outer </a> ends it.
                        if (name.equals(rootName)) {
                            rootDepth++;
                        }
                        handler.startElement(name, attributes);
                    }
                    // A self-closing start tag is reported as a start followed by an end; a
                    // self-closing root such as <a/> ends parsing at once.
                    if (selfClosing || type == 0) {
                        handler.endElement(name);
                        if (rootName != null && name.equals(rootName) && --rootDepth <= 0) {
                            throw new XmlParseException();
                        }
                    }
                }
            }
        } catch (XmlParseException ex) {
            // end of input or root element closed
        }
    }
}
