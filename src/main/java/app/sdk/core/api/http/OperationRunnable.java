/*
 * Adapts an Operation to Runnable so an executor can run its start method.
 */
package app.sdk.core.api.http;

public class OperationRunnable implements Runnable {
    private final Operation operation;

    public OperationRunnable(Operation operation) {
        this.operation = operation;
    }

    @Override
    public void run() {
        operation.start();
    }
}
