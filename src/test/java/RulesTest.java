import static org.junit.Assert.*;

import java.io.StringReader;
import java.util.Calendar;
import java.util.Hashtable;
import java.util.Vector;

import org.junit.Test;

/** The rules the jobs rest on that need no phone: the XML reader, Util and the two sorts. */
public class RulesTest {
    static XmlElement parse(String xml) throws Exception {
        return new XmlTreeBuilder().parse(new StringReader(xml));
    }

    static XmlElement element(String... attributes) {
        Hashtable h = new Hashtable();
        for (int i = 0; i < attributes.length; i += 2) h.put(attributes[i], attributes[i + 1]);
        return new XmlElement(null, "e", h);
    }

    @Test
    public void xmlAttributesTagsAndTheEndOfTheRoot() throws Exception {
        XmlElement root = parse("<?xml version=\"1.0\"?>\n<Polls><Poll id=3 title=\"A b\" desc='c d'><Choice title=\"x\"/>"
            + "<choice title='y' count=2 /></Poll><br/></Polls><after/>");
        assertEquals("polls", root.getName());
        assertEquals(2, root.children.size());
        XmlElement poll = (XmlElement) root.children.elementAt(0);
        assertEquals("3", poll.getAttribute("id"));
        assertEquals("A b", poll.getAttribute("title"));
        assertEquals("c d", poll.getAttribute("desc"));
        assertEquals(2, poll.children.size());
        assertEquals("choice", ((XmlElement) poll.children.elementAt(0)).getName());
        assertEquals("2", ((XmlElement) poll.children.elementAt(1)).getAttribute("count"));
        assertNull(((XmlElement) root.children.elementAt(1)).children);
        assertEquals("a", parse("</x><a/>").getName());
    }

    @Test
    public void utilEncodesDecodesPadsAndFormats() {
        assertEquals("a%20b%d8%b9%2f1%0f", Util.urlEncode("a bع/1\u000f"));
        assertEquals("Aع", Util.decodeHex("00410639"));
        assertEquals("007", Util.padLeft("7", '0', 3));
        assertEquals("1234", Util.padLeft("1234", '0', 3));
        Calendar c = Calendar.getInstance();
        c.set(2026, Calendar.MARCH, 5, 7, 8, 9);
        c.set(Calendar.MILLISECOND, 45);
        assertEquals("20260305070809045", Util.formatTimestamp(c.getTime().getTime()));
    }

    @Test
    public void countriesSortByTheirNameInTheLanguage() {
        Settings.put("Lang", "en");
        Vector v = new Vector();
        String[] names = {"Oman", "Egypt", "Yemen", "Bahrain", "Qatar", "Iraq", "Chad"};
        for (String n : names) v.addElement(new LocalizedText(element("en", n, "ar", n)));
        LocalizedText.sort(v);
        String sorted = "";
        for (int i = 0; i < v.size(); i++) sorted += v.elementAt(i) + " ";
        assertEquals("Bahrain Chad Egypt Iraq Oman Qatar Yemen ", sorted);
        LocalizedText.sort(new Vector());
    }

    @Test
    public void choicesSortByCountDescendingKeepingTheOrderOfEqualCounts() {
        PollEntry[] e = new PollEntry[4];
        String[] counts = {"3", "5", "3", "9"};
        for (int i = 0; i < 4; i++) e[i] = new PollEntry(element("title", "t" + i, "count", counts[i]), i, i == 2);
        PollEntry.sortByCount(e);
        assertEquals("t3 9", e[0].getLabel());
        assertEquals("t1 5", e[1].getLabel());
        assertEquals("t2 4", e[2].getLabel());
        assertEquals("t0 3", e[3].getLabel());
        e = new PollEntry[3];
        for (int i = 0; i < 3; i++) e[i] = new PollEntry(element("title", "t" + i, "count", "1"), i, false);
        PollEntry.sortByCount(e);
        assertEquals(0, e[0].getId());
        assertEquals(1, e[1].getId());
        assertEquals(2, e[2].getId());
    }
}
