/*
 * Starts one server that sends an ad, a message, a pushed setting and stored data, and another on
 * Phone's port that only redirects to it. Then checks that the MIDlet shows and keeps all of
 * these, and that the setting forces registration at the next start.
 */
import static org.junit.Assert.*;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;
import javax.microedition.lcdui.ImageItem;

import org.junit.Test;

/** What the server says in its headers, through a redirect: an ad, a message, stored data and a setting. */
public class ServerHeadersTest extends Phone {
    @Test
    public void redirectAdMessageStoredDataAndAPushedSettingInForceAtTheNextStart() throws Exception {
        File ad = File.createTempFile("ads", ".png");
        ImageIO.write(new BufferedImage(60, 20, BufferedImage.TYPE_INT_RGB), "png", ad);
        int main = freePort();
        server(main, "--ad", ad.getPath(), "--setting", "MustRegister=True", "--message", "IWelcome to the polls",
            "--stored", "Token=abc123");
        // The first server is not the process Phone tracks, so only its shutdown hook ends it.
        server("--redirect", "http://localhost:" + main);
        startWithFileStore("Lang: en");

        answer("Welcome to the polls", "Ok");
        PollListForm list = screen(PollListForm.class);
        assertTrue(list.get(0) instanceof ImageItem);
        assertEquals(60, ((ImageItem) list.get(0)).getImage().getWidth());
        assertTrue(serverSaid("redirected to").contains("/api.ashx?op=get_polls"));
        assertTrue(serverSaid("message=").startsWith("get_polls"));

        press("Refresh");
        // On refresh the MIDlet sends the stored data back in its request headers.
        assertTrue(serverSaid("stored:").contains("stored:Token=abc123"));
        assertEquals("True", Settings.getString("MustRegister", null));
        press("Exit");
        answer("sure you want to exit", "Yes");
        exited();

        assertEquals("RegisterForm Register", nextStart("Lang: en"));
    }
}
