/*
 * Runs a first session in Arabic on a file record store, then switches to English, which needs a
 * restart. It then starts again in a new JVM and expects the English poll list, with the first
 * session's logs uploaded.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.ChoiceGroup;

import org.junit.Test;

/** A first run in Arabic, a change to English later, and the next start on the same record store. */
public class RestartTest extends Phone {
    @Test
    public void arabicFirstRunThenEnglishIsSavedAndUsedAtTheNextStartWithTheFirstRunsLogs() throws Exception {
        server();
        String[] jad = {"LogMaxUploadSize: 5"};
        // Putting the file store in its own home lets the JVM that nextStart launches find the
        // same records.
        startWithFileStore(jad);
        LanguageScreen ls = screen(LanguageScreen.class);
        ChoiceGroup languages = LanguageScreen.getLanguageList(ls);
        check(languages, 1, true);
        PollListForm list = screen(PollListForm.class);
        assertEquals("الاستطلاعات", list.getTitle());

        press("اللغة");
        ls = screen(LanguageScreen.class);
        languages = LanguageScreen.getLanguageList(ls);
        assertTrue(languages.isSelected(1));
        check(languages, 1, false);
        Thread.sleep(500);
        // Unchecking the current language is undone.
        assertTrue("the current language stays checked", languages.isSelected(1));
        assertSame(ls, screen());

        check(languages, 0, true);
        answer("يجب إغلاق البرنامج", "لا");
        screen(LanguageScreen.class);
        Thread.sleep(500);
        assertFalse(languages.isSelected(0));
        // Declining the restart keeps Arabic saved.
        assertEquals("ar", Settings.getString("Lang", null));

        check(languages, 0, true);
        answer("يجب إغلاق البرنامج", "نعم");
        exited();
        assertFalse(serverSaid("get_polls").contains("logs="));

        assertEquals("PollListForm Polls", nextStart(jad));
        // The five entries gathered in the first session reach the server only at the next start.
        assertTrue(serverSaid("logs=").contains("logs=5"));
    }
}
