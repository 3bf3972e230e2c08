/*
 * Runs Task objects on a thread pool, on a scheduled pool or on the main thread, and hands each
 * result to its ResultCallback on the main thread or on a background looper thread. The
 * constructor starts the looper thread, which sets backgroundHandler once its Looper is ready.
 * Until then, BACKGROUND results go to the main thread and an error is reported. The private run
 * helpers differ in which failures they log or report and in whether task.cleanup runs, and each
 * still dispatches a null result after a failure.
 */
package p.haeg.adnetwork;

import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appharbr.sdk.engine.AppHarbr;

import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class TaskExecutor {

    public final ThreadPoolExecutor executor;
    public final ScheduledExecutorService scheduler;
    /**
     * Null until the looper thread has prepared its Looper. It is volatile so that other threads
     * see the assignment.
     */
    public volatile LooperHandler backgroundHandler;
    public final LooperHandler mainHandler = new LooperHandler(Looper.getMainLooper());
    public final Thread looperThread;

    public TaskExecutor() {
        // Defaults to 10 core threads, 20 maximum threads, a 1-second keep-alive and 10 scheduler
        // threads.
        this(10, 20, true, 10);
    }

    public TaskExecutor(int corePoolSize, int maxPoolSize, boolean allowCoreThreadTimeOut, int schedulerCorePoolSize) {
        looperThread = new Thread(new SafeRunnable(() -> runLooperThread()));
        // The queue is unbounded, so ThreadPoolExecutor adds threads beyond corePoolSize only when
        // the queue refuses work, and this queue never does. Extra tasks wait in the queue. The
        // boolean only selects the keep-alive value: 1 second when true, 0 otherwise.
        executor = new ThreadPoolExecutor(
                corePoolSize,
                maxPoolSize,
                allowCoreThreadTimeOut ? 1L : 0L,
                TimeUnit.SECONDS,
                new LinkedBlockingQueue<>()
        );
        scheduler = Executors.newScheduledThreadPool(schedulerCorePoolSize);


        if (!looperThread.isAlive()) {
            looperThread.start();
        }
    }

    private void runLooperThread() {
        // Runs on looperThread. Looper.loop blocks for the life of the thread and processes
        // everything posted to backgroundHandler.
        Looper.prepare();
        if (Looper.myLooper() != null) {
            backgroundHandler = new LooperHandler(Looper.myLooper());
            Looper.loop();
        }
    }

    /**
     * Runs on the caller's thread. The callback is inside the try, so an Exception it throws is
     * logged and rethrown like a task failure. An OutOfMemoryError is logged and yields null.
     * cleanup runs in every case.
     */
    public static <R> R runTask(@NonNull Task<R> task, @Nullable ResultCallback<R> callback) throws Exception {
        try {
            R result = task.call();
            if (callback != null) {
                callback.onResult(result);
            }
            return result;
        } catch (Exception e) {
            Logger.logError(e);
            throw e;
        } catch (OutOfMemoryError e) {
            Logger.logError(e);
            return null;
        } finally {
            task.cleanup();
        }
    }

    private <R> void runScheduledTask(
            @NonNull Task<R> task,
            @Nullable ResultCallback<R> callback,
            ExecutionThread executionThread,
            boolean recurring,
            long delay,
            TimeUnit unit
    ) {
        R result = null;
        try {
            result = task.call();
        } catch (Exception | OutOfMemoryError e) {
            // The result stays null and is still dispatched. A recurring task is rescheduled even
            // after a failed run. cleanup is never called on this path.
            ErrorReporter.report(e, "saved_exception", ErrorType.SDK_EXCEPTION, "exception", null);
            Logger.logError(e);
        }
        dispatchResult(callback, result, executionThread);
        if (recurring) {
            // A recurring task reschedules itself with the same delay after each run, and each
            // run dispatches to the same executionThread.
            scheduleTask(task, callback, delay, unit, true, executionThread);
        }
    }

    private <R> void runWithFallback(@NonNull Task<R> task, @Nullable ResultCallback<R> callback, ExecutionThread executionThread) {
        R result = null;
        try {
            // runTask already logs and cleans up; here the failure is only reported. Passing a
            // null callback keeps runTask from calling the callback synchronously, so the callback
            // gets exactly one result, through dispatchResult.
            result = runTask(task, null);
        } catch (Exception | OutOfMemoryError e) {
            ErrorReporter.report(e, "saved_exception", ErrorType.SDK_EXCEPTION, "exception", null);
        }
        dispatchResult(callback, result, executionThread);
    }

    private <R> void runWithCleanup(@NonNull Task<R> task, @Nullable ResultCallback<R> callback, ExecutionThread executionThread) {
        R result = null;
        try {
            result = task.call();
        } catch (Exception | OutOfMemoryError e) {
            Logger.logError(e);
            ErrorReporter.report(e, "saved_exception", ErrorType.SDK_EXCEPTION, "exception", null);

        } finally {
            // cleanup runs before dispatch, so the callback is posted only after cleanup has
            // finished.
            task.cleanup();
        }
        dispatchResult(callback, result, executionThread);
    }

    private <R> void runSafely(@NonNull Task<R> task, @Nullable ResultCallback<R> callback, ExecutionThread executionThread) {
        R result = null;
        try {
            result = task.call();
        } catch (Exception e) {
            ErrorReporter.report(e, "saved_exception", ErrorType.SDK_EXCEPTION, "exception", null);
            Logger.logError(e);
        } catch (OutOfMemoryError e) {
            // An OutOfMemoryError is logged but not reported, unlike other exceptions.
            Logger.logError(e);
        }
        dispatchResult(callback, result, executionThread);
    }

    public <R> ScheduledFuture<?> schedule(
            @NonNull Task<R> task,
            @Nullable ResultCallback<R> callback,
            long delay,
            @NonNull TimeUnit unit,
            ExecutionThread executionThread
    ) {
        // One-shot run. The returned future can cancel the run before it starts.
        return scheduler.schedule(() -> runSafely(task, callback, executionThread), delay, unit);
    }

    public void postToMain(@NonNull Runnable runnable) {
        mainHandler.post(runnable);
    }

    public void postToMainDelayed(@NonNull Runnable runnable, long delayMillis) {
        mainHandler.postDelayed(runnable, delayMillis);
    }

    public <R> void scheduleTask(
            @NonNull Task<R> task,
            @Nullable ResultCallback<R> callback,
            long delay,
            @NonNull TimeUnit unit,
            boolean isRecurring,
            ExecutionThread executionThread
    ) {
        try {
            // The next run is scheduled only after the previous one has finished, so runs start
            // every delay plus run time; for example, a 5-second delay and a 2-second task start
            // about every 7 seconds. A failure to schedule is logged and reported, and no future
            // is returned, so nothing here can cancel the chain.
            scheduler.schedule(() -> runScheduledTask(task, callback, executionThread, isRecurring, delay, unit), delay, unit);
        } catch (Exception e) {
            Logger.logError(e);
            ErrorReporter.report(e, "saved_exception", ErrorType.SDK_EXCEPTION, "exception", null);
        }
    }

    public <R> void execute(@NonNull Task<R> task, @Nullable ResultCallback<R> callback, ExecutionThread executionThread) {
        executor.execute(() -> runWithFallback(task, callback, executionThread));
    }

    public final <R> void dispatchResult(
            @Nullable ResultCallback<R> callback,
            R result,
            ExecutionThread executionThread
    ) {
        // A null callback skips dispatch, so the result is dropped.
        if (callback == null) {
            return;
        }

        switch (executionThread) {
            case MAIN:
                // The callback is always posted, never run inline, even when the caller is already
                // on the main thread.
                mainHandler.post(() -> callback.onResult(result));
                break;
            case BACKGROUND:
                // The looper thread may not have set its handler yet. In that case the callback
                // runs on the main thread, and the fallback is reported with the init state and
                // session duration.
                if (backgroundHandler == null) {
                    mainHandler.post(() -> callback.onResult(result));
                    ErrorReporter.reportError(ErrorType.MAIN_THREAD, "Running on Main Thread. Is Init Done? " + AppHarbr.isInitialized() + " Session duration in seconds: " + AppSettings.INSTANCE.getSessionDurationSeconds());
                } else {
                    backgroundHandler.post(() -> callback.onResult(result));
                }
                break;
        }
    }

    public <R> void postToMainThread(@NonNull Task<R> task, @Nullable ResultCallback<R> callback, ExecutionThread executionThread) {
        // Both the task and its cleanup run on the main thread. With BACKGROUND, only the callback
        // moves to the looper thread.
        mainHandler.post(() -> runWithCleanup(task, callback, executionThread));
    }
}
