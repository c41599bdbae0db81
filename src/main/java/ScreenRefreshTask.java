/**
 * Flushes the given form's pending items when the task runs.
 */
final class ScreenRefreshTask implements Runnable {

  private final BaseForm screen;

  ScreenRefreshTask(BaseForm screen) {
    this.screen = screen;
  }

  public final void run() {
    screen.flushPending();
  }
}
