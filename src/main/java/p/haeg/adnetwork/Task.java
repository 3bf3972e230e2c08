package p.haeg.adnetwork;

/** A piece of work for the TaskExecutor: it gives a result, and frees what it held once it has run. */
public interface Task<R> {
    R call() throws Exception;

    /** Runs after the task, whatever its outcome. */
    default void cleanup() {
    }
}
