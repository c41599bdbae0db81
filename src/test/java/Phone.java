import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.ItemStateListener;
import javax.microedition.lcdui.Ui;

import org.microemu.app.Headless;

/** Runs the MIDlet in MicroEmulator's Headless launcher and the stubs/ server, and works the screens. */
public class Phone {
    public static final List<String> serverLines = new ArrayList<String>();
    static Process server;
    static int port;

    /** Starts (or restarts) the stand-in server on the same port with these options. */
    public static void server(String... options) throws Exception {
        stopServer();
        if (port == 0) port = freePort();
        server = server(port, options);
    }

    public static int freePort() throws IOException {
        ServerSocket s = new ServerSocket(0);
        int p = s.getLocalPort();
        s.close();
        return p;
    }

    /** Starts a stand-in server on this port; its output lines gather in serverLines. */
    public static Process server(int port, String... options) throws Exception {
        List<String> cmd = new ArrayList<String>();
        cmd.add(System.getProperty("java.home") + "/bin/java");
        cmd.add("stubs/PollServer.java");
        cmd.add("" + port);
        for (String o : options) cmd.add(o);
        final Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        Runtime.getRuntime().addShutdownHook(new Thread() { public void run() { p.destroy(); } });
        final BufferedReader r = new BufferedReader(new InputStreamReader(p.getInputStream(), "UTF-8"));
        String first = r.readLine();
        if (first == null || !first.startsWith("poll server")) throw new IOException("server: " + first);
        new Thread() {
            public void run() {
                try {
                    for (String line; (line = r.readLine()) != null; ) synchronized (serverLines) { serverLines.add(line); }
                } catch (IOException e) {
                }
            }
        }.start();
        return p;
    }

    public static void stopServer() throws Exception {
        if (server != null) {
            server.destroy();
            server.waitFor();
            server = null;
        }
    }

    /** Writes a JAD pointing Server at the stand-in, with extra "Key: value" lines. */
    public static String jad(String... extra) throws IOException {
        File f = File.createTempFile("polls", ".jad");
        FileWriter w = new FileWriter(f);
        w.write("MIDlet-Name: Polls\nMIDlet-Vendor: Polls\nMIDlet-Version: 1.0.0\n"
            + "MIDlet-1: Polls,/Poll.png,EPollsMidlet\nMicroEdition-Profile: MIDP-2.0\n"
            + "MicroEdition-Configuration: CLDC-1.1\nServer: http://localhost:" + port + "\n");
        for (String e : extra) w.write(e + "\n");
        w.close();
        return f.getPath();
    }

    /** Starts the MIDlet with a memory record store. */
    public static void start(String... jadLines) throws Exception {
        startWith("memory", jad(jadLines));
    }

    static void startWith(String rms, String jad) throws Exception {
        System.setProperty("java.awt.headless", "true");
        Headless.main(new String[] {"--rms", rms, "--appclassloader", "system", "EPollsMidlet", "--propertiesjad", jad});
    }

    /** A home of its own for the file record store, so that a later start in another JVM finds it. */
    static String home;

    public static void startWithFileStore(String... jadLines) throws Exception {
        home = java.nio.file.Files.createTempDirectory("phone").toString();
        System.setProperty("user.home", home);
        startWith("file", jad(jadLines));
    }

    /** Starts the MIDlet again in a new JVM on the same file record store; returns its first screen's class and title. */
    public static String nextStart(String... jadLines) throws Exception {
        Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp", System.getProperty("java.class.path"),
            "-Duser.home=" + home, "Phone", jad(jadLines)).redirectErrorStream(true).start();
        BufferedReader r = new BufferedReader(new InputStreamReader(p.getInputStream(), "UTF-8"));
        String screen = null;
        for (String line; (line = r.readLine()) != null; ) if (line.startsWith("SCREEN ")) screen = line.substring(7);
        p.waitFor();
        return screen;
    }

    /** The second start, in its own JVM: prints the first screen once it shows, then ends. */
    public static void main(String[] args) throws Exception {
        startWith("file", args[0]);
        BaseForm first = screen(BaseForm.class);
        System.out.println("SCREEN " + first.getClass().getName() + " " + first.getTitle());
        System.exit(0);
    }

    public interface Check {
        boolean ok() throws Exception;
    }

    public static void waitFor(String what, Check c) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!c.ok()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + what + "; screen " + screen());
            Thread.sleep(50);
        }
    }

    /** Waits until the MIDlet has ended and the emulator's launcher took its place. */
    public static void exited() throws Exception {
        waitFor("exit", new Check() { public boolean ok() { return org.microemu.MIDletBridge.getCurrentMIDlet() != AppContext.getMidlet(); } });
        Thread.sleep(500);
    }

    public static Displayable screen() {
        return AppContext.getCurrentScreen();
    }

    /** Waits until the current screen is of this class and shown, and returns it. */
    public static <T> T screen(final Class<T> type) throws Exception {
        waitFor(type.getName(), new Check() {
            public boolean ok() {
                Displayable d = screen();
                return type.isInstance(d) && d.isShown() && (!(d instanceof BaseForm) || ((BaseForm) d).size() > 0);
            }
        });
        Thread.sleep(200);
        return type.cast(screen());
    }

    /** Waits for a popup and returns its text. */
    public static String popup() throws Exception {
        waitFor("a popup", new Check() { public boolean ok() { return screen() instanceof PopupAlert && !(screen() instanceof ProgressDialog); } });
        return screen(PopupAlert.class).getString();
    }

    /** Waits for a popup, checks its text holds the given part and presses the command. */
    public static void answer(String part, String command) throws Exception {
        String text = popup();
        if (!text.contains(part)) throw new AssertionError("popup '" + text + "' lacks '" + part + "'");
        press(command);
    }

    /** Checks or unchecks an entry as a user does, which tells the form's listener. */
    public static void check(ChoiceGroup group, int index, boolean on) {
        group.setSelectedIndex(index, on);
        ((ItemStateListener) screen()).itemStateChanged(group);
    }

    /** Waits for a shown screen with this command and presses it. */
    public static void press(final String label) throws Exception {
        waitFor("command " + label, new Check() { public boolean ok() { return screen().isShown() && Ui.find(screen(), label) != null; } });
        Ui.press(screen(), label);
    }

    /** Waits for a server output line containing the part, and returns it. */
    public static String serverSaid(final String part) throws Exception {
        final String[] found = new String[1];
        waitFor("server line " + part, new Check() {
            public boolean ok() {
                synchronized (serverLines) {
                    for (String l : serverLines) if (l.contains(part)) found[0] = l;
                }
                return found[0] != null;
            }
        });
        return found[0];
    }
}
