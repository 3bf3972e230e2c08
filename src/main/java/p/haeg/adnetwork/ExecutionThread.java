package p.haeg.adnetwork;

/** The thread a task's result is handed to: the main thread or the TaskExecutor's background looper. */
public enum ExecutionThread {
    MAIN,
    BACKGROUND
}
