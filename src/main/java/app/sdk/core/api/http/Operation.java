package app.sdk.core.api.http;

/**
 * Work that runs on a worker thread of OperationExecutor.
 */
public abstract class Operation {
    /**
     * Runs on whatever thread calls it.
     */
    public abstract void start();
}
