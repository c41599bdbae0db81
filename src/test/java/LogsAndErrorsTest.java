/*
 * Checks that logs are uploaded and then cleared, the connection error and its retries, settings
 * persistence and the language group's selection rule. The tests run in name order on one session.
 */
import static org.junit.Assert.*;

import java.io.IOException;

import javax.microedition.lcdui.Choice;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Logs uploaded and cleared, the connection error, and the rules under them that need the phone. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class LogsAndErrorsTest extends Phone {
    @BeforeClass
    public static void startPhone() throws Exception {
        server();
        // The Lang line skips the language screen, and LogMaxUploadSize 4 sets how many entries
        // gather before a fetch carries them.
        start("Lang: en", "LogMaxUploadSize: 4");
    }

    /**
     * Returns the first server line printed after Refresh is pressed, which is the request of that
     * fetch; before must stay effectively final for the anonymous Check to read it.
     */
    static String refresh() throws Exception {
        int before = serverLines.size();
        press("Refresh");
        waitFor("a fetch", new Check() { public boolean ok() { return serverLines.size() > before; } });
        screen(PollListForm.class);
        return serverLines.get(before);
    }

    @Test
    public void a_logsAreUploadedInAPostOnceEnoughGatherThenCleared() throws Exception {
        assertFalse(serverSaid("get_polls").contains("logs="));
        press("Help");
        screen(HelpForm.class);
        press("Back");
        screen(PollListForm.class);
        press("About");
        answer("UserId:", "Ok");
        // Help, Back and About add entries. The next fetch posts four, and the one after posts
        // none because the uploaded entries were cleared.
        assertTrue(refresh().contains("logs=4"));
        assertFalse(refresh().contains("logs="));
    }

    @Test
    public void b_anUnreachableServerGivesTheConnectionErrorThenEveryEntryIsUploaded() throws Exception {
        stopServer();
        press("Refresh");
        answer("Error while  Connecting to the Internet", "Ok");
        screen(PollListForm.class);
        // A connection error is expected to raise the log level to debug, after which both
        // following fetches carry logs.
        assertEquals(Logger.LEVEL_DEBUG, Settings.getInt("LogLevel", 0));
        server();
        assertTrue(refresh().contains("logs="));
        assertTrue(refresh().contains("logs="));
    }

    @Test
    public void c_aNon200AnswerIsTriedTryTimesBeforeTheError() throws Exception {
        for (int tries = 2; tries <= 3; tries++) {
            Settings.putInt("TryTimes", tries);
            int before = serverLines.size();
            try {
                // The server answers an unknown op with 400, so each try fails, and the number of
                // new server lines equals TryTimes.
                HttpFetcher.openStream(EPollsMidlet.server + "/api.ashx?op=nosuch");
                fail();
            } catch (IOException expected) {
            }
            // Server lines arrive on Phone's reader thread, hence the pause.
            Thread.sleep(300);
            assertEquals(tries, serverLines.size() - before);
        }
    }

    @Test
    public void d_settingsKeepArraysInTheRecordStoreAndFallBackToAppProperties() throws Exception {
        Settings.putStrings("Test", new String[] {"a", "b", "c"});
        Settings.putStrings("Test", new String[] {"x", "y"});
        Settings.save();
        Settings.putStrings("Test", new String[] {"changed"});
        Settings.load();
        // The saved two-element array replaces the three-element one, and load drops the unsaved
        // change.
        assertArrayEquals(new String[] {"x", "y"}, Settings.getStrings("Test"));
        // A key absent from the store falls back to the JAD's app properties.
        assertEquals("Polls", Settings.getString("MIDlet-Name", null));
        assertEquals("none", Settings.getString("NoSuchKey", "none"));
    }

    @Test
    public void e_languageChoiceGroupKeepsOneAcceptedEntryChecked() throws Exception {
        // A one-element array lets the filter read a value that the test changes later.
        final boolean[] accept = {false};
        LanguageChoiceGroup group = new LanguageChoiceGroup(null, new IntFilter() {
            public boolean accept(int i) { return accept[0]; }
        });
        for (int i = 0; i < 3; i++) group.append("" + i, null);
        group.selectIndex(0, true);
        group.setSelectedIndex(0, false);
        group.setSelectedIndex(1, true);
        group.syncSelection();
        // While the filter accepts nothing, a new check is undone and the old entry stays checked.
        assertTrue(group.isSelected(0));
        assertFalse(group.isSelected(1));
        group.setSelectedIndex(2, true);
        group.selectIndex(2, true);
        assertFalse(group.isSelected(0));
        assertEquals(2, group.getPendingIndex());
        accept[0] = true;
        group.setSelectedIndex(0, true);
        // Once the filter accepts, syncing moves the check to entry 0 and the pending index with
        // it.
        group.syncSelection();
        assertFalse(group.isSelected(2));
        assertEquals(0, group.getPendingIndex());
    }
}
