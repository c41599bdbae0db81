/**
 * Runs the screen's language list reconciliation, syncSelection, when dequeued.
 */
final class LanguageSelectionTask implements Runnable {
  private final LanguageScreen screen;

  LanguageSelectionTask(LanguageScreen screen) {
    this.screen = screen;
  }

  public final void run() {
    LanguageScreen.getLanguageList(screen).syncSelection();
  }
}
