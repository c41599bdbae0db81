/*
 * Runs a feedback form command through handleCommand and reports any Exception, tagged with the
 * form title and the command label.
 */
import javax.microedition.lcdui.Command;

final class FeedbackCommandTask implements Runnable {
  private final Command command;
  private final FeedbackForm form;

  FeedbackCommandTask(FeedbackForm form, Command command) {
    this.form = form;
    this.command = command;
  }

  public final void run() {
    try {
      form.handleCommand(this.command);

    }
    catch (Exception ex) {
      AppContext.reportError("HandleCommand:" + form.getTitle() +
          ":" + this.command.getLabel(), ex);
    } 
  }
}
