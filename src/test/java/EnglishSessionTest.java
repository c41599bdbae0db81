/*
 * Drives one MIDlet session in English from the first run to exit, against the default poll server
 * started once for the class. The tests run in name order, so d_ runs before da_, and each one
 * starts on the screen the one before left. Server counts, stored settings and the record store
 * carry forward, so reordering the tests or running one alone breaks them. Phone's helpers wait
 * for screens and popups and read the request lines the server prints, which the assertions match
 * by substring.
 */
import static org.junit.Assert.*;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.nio.file.Files;

import javax.imageio.ImageIO;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.StringItem;
import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** A first run in English, one job after another in one MIDlet session. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class EnglishSessionTest extends Phone {
    @BeforeClass
    public static void startPhone() throws Exception {
        // No JAD lines are added, so no Lang is set and test a expects the language screen first.
        server();
        start();
    }

    @Test
    public void a_firstRunShowsTheLanguageScreenThenEnglishOpensThePollList() throws Exception {
        LanguageScreen ls = screen(LanguageScreen.class);
        ChoiceGroup languages = LanguageScreen.getLanguageList(ls);
        // check() also calls the screen's listener, which is what moves on; in MIDP a programmatic
        // setSelectedIndex alone does not notify the form.
        check(languages, 0, true);
        PollListForm list = screen(PollListForm.class);
        assertEquals("Polls", list.getTitle());
        // Waits for a get_polls line from the server, proving the list came from a fetch.
        serverSaid("get_polls");
    }

    /**
     * Finds a poll's item by the index the item carries, not by its position in the form, since
     * other items such as StringItems sit between the poll items; throws AssertionError when none
     * matches.
     */
    static ImageTextItem pollItem(PollListForm list, int poll) {
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i) instanceof ImageTextItem && ((ImageTextItem) list.get(i)).getIndex() == poll) return (ImageTextItem) list.get(i);
        }
        throw new AssertionError("no poll " + poll);
    }

    @Test
    public void b_pollListShowsEveryPollWithItsIconAndWrapsLongTitles() throws Exception {
        PollListForm list = screen(PollListForm.class);
        // The default polls file gives five form items, and get(2) is a StringItem, not a poll
        // item.
        assertEquals(5, list.size());
        assertEquals(3, pollItem(list, 3).getIndex());
        // A long title is expected to be wrapped and to end in two newlines.
        assertTrue(((StringItem) list.get(2)).getText().endsWith(" before you go to work?\n\n"));
        // Writes a 64x32 PNG into the root of the test classpath so that the resource path
        // /Wide.png resolves for loadIcon.
        File wide = new File(EnglishSessionTest.class.getResource("/").toURI().resolve("Wide.png"));
        ImageIO.write(new BufferedImage(64, 32, BufferedImage.TYPE_INT_RGB), "png", wide);
        Image icon = AppContext.loadIcon("/Wide.png");
        // The loaded icon is expected to keep the 2:1 ratio of the written image.
        assertEquals(2 * icon.getHeight(), icon.getWidth());
        String word = "Pneumonoultramicroscopicsilicovolcanoconiosis";
        String rest = new ImageTextItem(word, icon, 9).wrapLine();
        // A single word too long for the line must be broken inside the word: the rest is more
        // than two characters long and is a tail of the word.
        assertTrue(rest, rest.length() > 2 && word.endsWith(rest.trim()));
    }

    @Test
    public void c_openPollSortsChoicesByCount() throws Exception {
        PollListForm list = screen(PollListForm.class);
        // Calls the list's command handler directly with poll 0's item, as selecting that item
        // would.
        list.commandAction(PollListForm.voteCommand, pollItem(list, 0));
        screen(PollScreen.class);
        press("Vote");
        // Voting with nothing checked is refused with a popup.
        answer("Please select a choice first", "Ok");
        ChoiceGroup choices = PollScreen.getChoiceList(screen(PollScreen.class));
        String[] labels = new String[choices.size()];
        for (int i = 0; i < labels.length; i++) labels[i] = choices.getString(i);
        // Labels read "title count" and are sorted by count, highest first: 30, 18, 12, 7.
        assertArrayEquals(new String[] {"Summer 30", "Winter 18", "Spring 12", "Autumn 7"}, labels);
    }

    @Test
    public void d_voteIsConfirmedSentAndCounted() throws Exception {
        PollScreen ps = screen(PollScreen.class);
        ChoiceGroup choices = PollScreen.getChoiceList(ps);
        check(choices, 2, true);
        // Checking Spring asks for confirmation, and No must leave it unchecked; the sleep gives
        // the screen time to undo the check.
        answer("Spring", "No");
        screen(PollScreen.class);
        Thread.sleep(300);
        assertFalse(choices.isSelected(2));
        check(choices, 2, true);
        answer("Spring", "Yes");
        answer("vote was sent", "Ok");
        // Spring shows at position 2 after the sort but is sent as index 0 of poll 1, its place in
        // the server's data, and the server raises its count from 12 to 13.
        assertTrue(serverSaid("vote").contains("poll=1 index=0 count=13"));
        screen(PollScreen.class);
        Thread.sleep(500);
        // The label takes the new count, and the voted choice stays checked.
        assertEquals("Spring 13", choices.getString(2));
        assertTrue(choices.isSelected(2));
        check(choices, 0, true);
        // A second vote in the same poll is refused and the new check is undone.
        answer("already voted", "Ok");
        screen(PollScreen.class);
        Thread.sleep(300);
        assertFalse(choices.isSelected(0));
        press("Back");
        screen(PollListForm.class);
    }

    @Test
    public void da_refreshFetchesTheServersCounts() throws Exception {
        press("Refresh");
        // Matches only the last server line, so the get_polls line left over from test a does not
        // satisfy the wait.
        waitFor("a second fetch", new Check() { public boolean ok() { return serverLines.get(serverLines.size() - 1).startsWith("get_polls"); } });
        PollListForm list = screen(PollListForm.class);
        Thread.sleep(500);
        list.commandAction(PollListForm.voteCommand, pollItem(list, 0));
        ChoiceGroup choices = PollScreen.getChoiceList(screen(PollScreen.class));
        // After the fetch the count comes from the server, and the earlier vote is still shown as
        // checked.
        assertEquals("Spring 13", choices.getString(2));
        assertTrue(choices.isSelected(2));
        press("Back");
        list = screen(PollListForm.class);
        list.commandAction(PollListForm.voteCommand, pollItem(list, 3));
        screen(PollScreen.class);
        press("Back");
        File one = File.createTempFile("polls", ".xml");
        Files.write(one.toPath(), "<polls><poll id='1' title='Best season' desc='d'><choice title='Spring' count='1'/></poll></polls>".getBytes());
        // Restarts the server on the same port with a file holding one poll, so the next refresh
        // must replace the list.
        server("--polls", one.getPath());
        press("Refresh");
        waitFor("the fetch of one poll", new Check() { public boolean ok() { return screen() instanceof PollListForm && ((PollListForm) screen()).size() == 1; } });
        press("Language");
        screen(LanguageScreen.class);
        press("Back");
        // Going to the language screen and back keeps the one-poll list.
        assertEquals(1, screen(PollListForm.class).size());
        // Restores the default server for the later tests; its in-memory counts start again from
        // the file's values.
        server();
    }

    /**
     * Sets the text of the ProfileField with this name, and throws AssertionError when the form
     * has no such field.
     */
    static void type(BaseForm form, String field, String text) {
        for (int i = 0; i < form.size(); i++) {
            if (form.get(i) instanceof ProfileField && ProfileField.getName((ProfileField) form.get(i)).equals(field)) {
                ((ProfileField) form.get(i)).setString(text);
                return;
            }
        }
        throw new AssertionError("no field " + field);
    }

    @Test
    public void e_feedbackWithoutEmailOpensTheProfileForm() throws Exception {
        press("Feedback");
        // With no Email setting, feedback first sends the user to registration.
        answer("register with your email", "Ok");
        RegisterForm rf = screen(RegisterForm.class);
        assertEquals("Register", rf.getTitle());
    }

    @Test
    public void f_registrationChecksThenSendsAndSaves() throws Exception {
        RegisterForm rf = screen(RegisterForm.class);
        press("Register");
        // With the fields as first shown, the birthday check is expected to fail before any other
        // check.
        answer("change the birthday", "Ok");
        // Each bad field gets its own popup: a space in the first name, a '$' in the city, an
        // email without a dot after '@', and an email with a space.
        type(rf, "First_Name", "Ali Baba");
        press("Register");
        answer("First name should not include", "Ok");
        type(rf, "First_Name", "Ali");
        type(rf, "City", "Ca$ro");
        press("Register");
        answer("City should not include", "Ok");
        type(rf, "City", "Cairo");
        type(rf, "Email", "ali@mail");
        press("Register");
        answer("Invalid email", "Ok");
        type(rf, "Email", "ali @mail.com");
        press("Register");
        answer("Invalid email", "Ok");
        type(rf, "Email", "ali@mail.com");
        press("Register");
        answer("You are registered", "Ok");
        screen(PollListForm.class);
        String sent = serverSaid("register");
        // sex and country were never typed, so M and Algeria are the values the form starts with.
        assertTrue(sent, sent.contains("First_Name=Ali") && sent.contains("City=Cairo") && sent.contains("Email=ali@mail.com")
            && sent.contains("sex=M") && sent.contains("country=Algeria"));
        // Registration stores the email, and test j later finds it saved.
        assertEquals("ali@mail.com", Settings.getString("Email", null));
        press("Profile");
        rf = screen(RegisterForm.class);
        // Once registered, the same form opens titled Profile, with an Update command.
        assertEquals("Profile", rf.getTitle());
        press("Update");
        answer("profile was updated", "Ok");
        screen(PollListForm.class);
    }

    @Test
    public void g_feedbackRefusesEmptyTextAndSendsText() throws Exception {
        press("Feedback");
        FeedbackForm form = screen(FeedbackForm.class);
        press("Send");
        // Empty feedback is refused with a popup.
        answer("write something", "Ok");
        screen(FeedbackForm.class);
        form.setString("Nice polls");
        press("Send");
        answer("feedback was sent", "Ok");
        screen(PollListForm.class);
        // The server prints the decoded feedback parameter.
        assertTrue(serverSaid("feedback=").contains("feedback=Nice polls"));
    }

    @Test
    public void h_aboutShowsUserIdAndVersion() throws Exception {
        press("About");
        String text = popup();
        // The version comes from the MIDlet-Version line in the JAD that Phone writes.
        assertTrue(text, text.contains("UserId:" + HttpFetcher.getUserId()) && text.contains("Version:1.0.0"));
        press("Ok");
        screen(PollListForm.class);
    }

    @Test
    public void i_helpShowsTheHelpTextAndGoesBack() throws Exception {
        press("Help");
        HelpForm help = screen(HelpForm.class);
        // The first item of the help form is expected to hold the help text.
        assertTrue(((javax.microedition.lcdui.StringItem) help.get(0)).getText().startsWith("Choose a poll"));
        press("Back");
        screen(PollListForm.class);
    }

    @Test
    public void j_exitAsksThenSavesSettingsAndLogs() throws Exception {
        press("Exit");
        // Exit asks first; Yes ends the MIDlet, and exited() waits until the launcher takes its
        // place.
        answer("sure you want to exit", "Yes");
        exited();
        // The memory record store outlives the MIDlet in this JVM, so the saved settings can still
        // be read after exit.
        DataInputStream settings = record("Settings");
        String saved = "";
        // Settings are stored as a count followed by pairs of UTF strings, key then value.
        for (int n = settings.readInt(); n > 0; n--) saved += settings.readUTF() + "=" + settings.readUTF() + ";";
        // Polls_1=0 matches the vote sent in test d, poll 1 and index 0.
        assertTrue(saved, saved.contains("Lang=en;") && saved.contains("Email=ali@mail.com;") && saved.contains("Polls_1=0;"));
        DataInputStream logs = record("OfflineLogs");
        String entries = "";
        // The log store holds a count followed by one UTF string per entry.
        for (int n = logs.readInt(); n > 0; n--) entries += logs.readUTF() + "\n";
        assertTrue(entries, entries.contains("$$Exit Request$$") && entries.contains("$$Exit App$$false"));
    }

    /**
     * Opens an existing store without creating one, so a missing store throws. Exactly one record
     * is expected, and it is read as record 1, the first ID a MIDP store gives.
     */
    static DataInputStream record(String store) throws Exception {
        RecordStore rs = RecordStore.openRecordStore(store, false);
        assertEquals(1, rs.getNumRecords());
        return new DataInputStream(new ByteArrayInputStream(rs.getRecord(1)));
    }
}
