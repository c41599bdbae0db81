/*
 * Command listener that closes the given popup dialog whenever any of its commands is chosen,
 * ignoring which one.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

final class DismissListener implements CommandListener {
  private final PopupAlert dialog;

  DismissListener(PopupAlert dialog) {
    this.dialog = dialog;
  }

  public final void commandAction(Command c, Displayable source) {
    dialog.dismiss();
  }
}
