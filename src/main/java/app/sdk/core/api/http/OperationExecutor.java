/*
 * One shared cached pool: idle threads are reused, new ones made when needed.
 */
package app.sdk.core.api.http;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class OperationExecutor {
    public static final ExecutorService executor = Executors.newCachedThreadPool();
}
