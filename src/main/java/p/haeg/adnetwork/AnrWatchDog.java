/*
 * Watches the main thread for stalls from a background thread. In each cycle where the counter is
 * zero, it posts tickRunnable to the main looper and then sleeps. The tick zeroes elapsedTime, so
 * if the main thread has not run it by the end of the sleep, an AnrReport goes to anrListener.
 * elapsedTime and anrReported are volatile because both threads write them, and install creates
 * and starts one shared instance.
 */
package p.haeg.adnetwork;

import android.os.Debug;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class AnrWatchDog extends Thread {

    public static AnrWatchDog instance;

    public interface InterruptListener {
        void onInterrupted(@NonNull InterruptedException exception);
    }

    /**
     * The default listener throws the report, which ends run and with it the watchdog thread.
     */
    public static final AnrListener rethrowHandler = report -> {
        throw report;
    };
    /**
     * Returning 0 means report at once; a positive value postpones the report and becomes the next
     * sleep length.
     */
    public static final ThresholdProvider defaultThreshold = elapsedTime -> 0L;
    public static final InterruptListener defaultInterruptListener = exception -> {
    };

    public AnrListener anrListener = rethrowHandler;
    public ThresholdProvider thresholdProvider = defaultThreshold;
    public InterruptListener interruptListener = defaultInterruptListener;
    public final Handler mainHandler;
    public String threadName = "AppHarbr_Thread";
    public boolean reportThreadState = false;
    public boolean allowDebugger = false;
    public volatile long elapsedTime = 0L;
    public volatile boolean anrReported = false;
    public final int timeoutMs;

    public final Runnable tickRunnable;

    public AnrWatchDog() {
        this(5_000);
    }

    public AnrWatchDog(int timeoutMs) {
        this.mainHandler = new Handler(Looper.getMainLooper());
        this.tickRunnable = this::resetState;
        this.timeoutMs = timeoutMs;
    }

    /**
     * Only the first call creates and starts the thread; later calls, even with another listener,
     * change nothing.
     */
    public static void install(AnrListener listener) {
        if (instance == null) {
            instance = new AnrWatchDog();
            instance.setAnrListener(listener);
            instance.start();
        }
    }

    private void resetState() {
        elapsedTime = 0L;
        anrReported = false;
    }

    @NonNull
    public AnrWatchDog setAnrListener(@Nullable AnrListener listener) {
        if (listener == null) {
            anrListener = rethrowHandler;
        } else {
            anrListener = listener;
        }
        return this;
    }

    @Override
    public void run() {
        setName("|ANR-WatchDog|");

        long interval = timeoutMs;
        while (!isInterrupted()) {
            // While the main thread stays blocked the counter keeps growing by the interval and no
            // second tick is posted; with 5000 ms, three missed cycles give elapsedTime 15000.
            boolean needPost = (elapsedTime == 0);
            elapsedTime += interval;
            if (needPost) {
                mainHandler.post(tickRunnable);
            }
            try {
                long delay = interval;
                Thread.sleep(delay);
            } catch (InterruptedException e) {
                interruptListener.onInterrupted(e);
                return;
            }

            // the main thread did not reset the counter in time
            if (elapsedTime != 0L && !anrReported) {
                // With a debugger attached, the stall is marked reported without notifying anyone,
                // so it is skipped until the main thread next resets the flags.
                if (!allowDebugger && (Debug.isDebuggerConnected() || Debug.waitingForDebugger())) {
                    anrReported = true;
                    continue;
                }
                long threshold = thresholdProvider.getThreshold(elapsedTime);
                if (threshold > 0) {
                    interval = threshold;
                    continue;
                }
                AnrReport report;
                if (threadName != null) {
                    report = AnrReport.create(elapsedTime, threadName, reportThreadState);
                } else {
                    report = AnrReport.create(elapsedTime);
                }
                // After reporting, anrReported blocks further reports for this stall until the
                // tick runs, and the interval returns to timeoutMs.
                anrListener.onAnr(report);
                interval = timeoutMs;
                anrReported = true;
            }
        }
    }

    public interface ThresholdProvider {
        long getThreshold(long elapsedTime);
    }

    public interface AnrListener {
        void onAnr(@NonNull AnrReport anr);
    }
}
