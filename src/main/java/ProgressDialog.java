import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Gauge;

/**
 * Shared progress popup. getInstance returns a fresh dialog while the shared one is showing, so
 * nested calls never reuse a visible dialog.
 */
public final class ProgressDialog extends PopupAlert implements CommandListener {

    private static ProgressDialog instance = new ProgressDialog();
    private boolean cancelled = false;

    private Runnable cancelAction;

    private ProgressDialog() {
        setType(AlertType.INFO);
        Command cmndCancel = new Command(AppContext.getString("Cancel"), Command.STOP, 1);
        addCommand(cmndCancel);
        setCommandListener(this);
    }

    public final void commandAction(Command c, Displayable d) {

        dismiss();
        // Cancelling does not interrupt the task; runWithProgress reads this flag only after the
        // task returns.
        cancelled = true;
        if (cancelAction != null) {
            cancelAction.run();
        }
    }

    /**
     * Display a progress dialog while running a task. Will automatically dispose
     * itself.
     *
     * @param task task to run
     * @param message message displayed for the task
     * @param cancelAction ignored; no cancel action is set
     * @return true unless the user cancelled the dialog
     */
    public final boolean runWithProgress(Runnable task, String message, Runnable cancelAction) {

        setString(AppContext.getString(message));
        try {
            setIndicator(new Gauge(null, false, Gauge.INDEFINITE,
                    Gauge.CONTINUOUS_RUNNING));
        } catch (IllegalArgumentException ex) {
            // Some devices (MicroEmulator among them) refuse any indicator; show the dialog without it.
        }
        this.cancelAction = null;
        // Reset on every run because the instance is shared.
        cancelled = false;
        show(false);
        try {
            task.run();

        } finally {
            this.dismiss();
        }
        return !cancelled;
    }

    public static ProgressDialog getInstance() {
        return instance.isShown()
                ? new ProgressDialog()
                : instance;
    }
}
