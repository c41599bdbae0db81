/*
 * Runs one form command: logs before and after at debug level, calls the form's handler, and
 * reports any Exception tagged with the form title and command label.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Item;

final class CommandTask implements Runnable {

  private final BaseForm screen;
  private final Command command;
  private final Item item;

  CommandTask(BaseForm screen, Command command,Item item) {
    this.screen = screen;
    this.command = command;
    this.item=item;
  }

  public final void run() {
    try {
      Logger.log("Before Command:" + screen.getTitle(), command.getLabel(),
                 Logger.LEVEL_DEBUG);
      screen.onItemCommand(command,item);
     
      Logger.log("After Command:" + screen.getTitle(), command.getLabel(),
                 Logger.LEVEL_DEBUG);
    } catch (Exception ex) {
      // Errors are not Exceptions and pass through this catch.
      AppContext.reportError("HandleCommand:" + screen.getTitle() +
                             ":" + command.getLabel(), ex);

    }

  }
}
