package javax.microedition.lcdui;

import java.util.Vector;

/** Reads what MicroEmulator keeps package-private: a screen's commands and its listener. */
public class Ui {
    public static Command find(Displayable d, String label) {
        Vector commands = d.getCommands();
        for (int i = 0; i < commands.size(); i++) {
            Command c = (Command) commands.elementAt(i);
            if (label.equals(c.getLabel())) return c;
        }
        return null;
    }

    /** Fires the command with this label as a user's key press does. */
    public static void press(Displayable d, String label) {
        Command c = find(d, label);
        if (c == null) throw new AssertionError("no command " + label + " on " + d);
        d.getCommandListener().commandAction(c, d);
    }
}
