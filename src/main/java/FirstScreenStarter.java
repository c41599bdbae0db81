/**
 * Gets the first screen from the midlet, logs its class name, then calls its refresh.
 */
final class FirstScreenStarter implements Runnable {
  private final EPollsMidlet midlet;

  FirstScreenStarter(EPollsMidlet midlet) {
    this.midlet = midlet;
  }

  public final void run() {
    BaseForm screen = midlet.getFirstScreen();
    
    Logger.log("FirstScreen", screen.getClass().toString(),
        Logger.LEVEL_INFO);
    screen.refresh();
  }
}
