/*
 * One background worker, started on the first enqueue, that runs queued tasks one at a time in
 * arrival order and polls every 100 ms when idle.
 */
import java.util.Vector;

public final class TaskThread extends Thread {

    private static TaskThread instance = null;
    private Vector tasks = new Vector();

    public final void run() {
        while (true) {

            if (tasks.size() > 0) {
                Runnable r = (Runnable) tasks.firstElement();
                try {
                    // Any Throwable, errors included, is reported, so one failing task never ends
                    // the loop.
                    r.run();
                } catch (Throwable t) {
                    AppContext.reportError("EDThread",t);
                } 
                // A task is removed only after it runs, so the running task stays at the head and
                // tasks queued meanwhile wait behind it.
                tasks.removeElement(r);
            } else {
                try {
                    sleep(100);
                } catch (InterruptedException ex) {
                    AppContext.reportError("Sleepig in EDThead", ex);
                }
            }

        }
    }

    // the second argument is ignored; tasks always run asynchronously
    public static void enqueue(Runnable task, boolean blocking) {

        if (instance == null) {
            instance = new TaskThread();
            instance.start();
        }
        instance.tasks.addElement(task);
    }

    public static boolean isWorkerThread() {
        return Thread.currentThread() == instance;
    }
}
