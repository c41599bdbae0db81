/*
 * Text box for up to 1000 characters of feedback. commandAction only queues a FeedbackCommandTask
 * on TaskThread, so handleCommand and the network work it starts run on the worker thread, not in
 * the UI callback.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;
import javax.microedition.lcdui.Ticker;

public final class FeedbackForm
    extends TextBox
    implements CommandListener {
  private Command sendCommand = new Command(AppContext.getString("Send"), Command.SCREEN, 1),
      backCommand = new Command(AppContext.getString("Back"), Command.BACK, 2);

  public FeedbackForm() {
    super(AppContext.getString("Feedback"), null, 1000, TextField.ANY);
    setTicker(new Ticker(AppContext.getString("FeedbackHint")));
    addCommand(sendCommand);
    addCommand(backCommand);
    setCommandListener(this);
    Logger.log("Open Feedback", "", Logger.LEVEL_INFO);

  }

  public final void handleCommand(Command c) {
    if (c.equals(sendCommand)) {
      String s = getString();

      // Empty text is refused with a message; otherwise FeedbackSendTask runs under the progress
      // dialog and handles success itself.
      if (s.length() > 0) {
      
        ProgressDialog.getInstance().runWithProgress(new FeedbackSendTask(this),
                                                     "Sending",
                                                     null);

      } else {
        XmlParser.showMessage(AppContext.getString("NothingWrote"), true);
        return;
      }

    } else if (c.equals(backCommand)) {
      PollListForm.create().refresh();
    }
  }

  public final void commandAction(Command c, Displayable d) {
    TaskThread.enqueue(new FeedbackCommandTask(this, c), false);
  }

}
