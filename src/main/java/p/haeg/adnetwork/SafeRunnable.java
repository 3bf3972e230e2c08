/*
 * Wraps a task so that exceptions and out-of-memory errors from it are reported through
 * ErrorReporter instead of propagating, except IllegalStateException, which is dropped silently.
 */
package p.haeg.adnetwork;

import androidx.annotation.NonNull;

public class SafeRunnable implements Runnable {

    public Runnable task;

    public SafeRunnable(@NonNull Runnable r) {
        this.task = r;
    }

    @Override
    public void run() {
        try {
            task.run();
        } catch (Exception | OutOfMemoryError e) {
            if (!(e instanceof IllegalStateException)) {
                ErrorReporter.report(e, "saved_exception", ErrorType.SDK_EXCEPTION, "exception", null);
            }
        } catch (Throwable ignored) {
            // any other throwable is swallowed without reporting
        } finally {
            // Because the task is nulled here, a wrapper runs its work at most once.
            task = null;
        }
    }

}
