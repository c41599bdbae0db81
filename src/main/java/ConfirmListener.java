/*
 * Answers a confirmation dialog: appends Yes to the shared buffer only for the OK command, then
 * dismisses the dialog on any command, so an untouched buffer means not confirmed.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

final class ConfirmListener implements CommandListener {
  private final Command okCommand;
  private final StringBuffer answer;
  private final PopupAlert dialog;

  ConfirmListener(Command okCommand, StringBuffer answer, PopupAlert dialog) {
    this.okCommand = okCommand;
    this.answer = answer;
    this.dialog = dialog;
  }

  public final void commandAction(Command c, Displayable source) {
    if (c.equals(okCommand)) {
      answer.append("Yes");
    }
    dialog.dismiss();
  }

}
