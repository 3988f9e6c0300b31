/*
 * Runs operations on a shared pool of daemon threads, either at once or after the WAMP client
 * reports a connection. execute hands GSWAMPClient a connect listener whose success path calls
 * sendOperation. sendOperation queues operation.run on the pool and turns any exception it throws
 * into operation.fail. The single OperationHandler is made on the first getInstance call.
 */
package im.getsocial.sdk.core.operation;

import im.getsocial.sdk.core.communication.wamp.GSWAMPClient;
import im.getsocial.sdk.core.communication.wamp.WAMPConnectionListener;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Runs operations off the caller's thread. execute waits for the WAMP connection and its auth, so
 * the Session holds the app and the user; sendOperation runs at once.
 */
public class OperationHandler {

    private static OperationHandler instance;

    /**
     * A cached pool reuses idle threads and starts a new one when all are busy, so operations do
     * not queue behind one another; daemon threads do not keep the process alive.
     */
    private final ExecutorService executor = Executors.newCachedThreadPool(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, "GetSocial-operation");
            thread.setDaemon(true);
            return thread;
        }
    });

    /**
     * synchronized so that two threads calling at once cannot each make an instance.
     */
    public static synchronized OperationHandler getInstance() {
        if (instance == null) {
            instance = new OperationHandler();
        }
        return instance;
    }

    /**
     * Connects and authenticates first when needed; a failed connection fails the operation.
     */
    public void execute(final OperationBase operation) {
        GSWAMPClient.getInstance().connect(new WAMPConnectionListener(false) {
            @Override
            public void onSuccess() {
                sendOperation(operation);
            }

            @Override
            public void onFailure(String error) {
                // On this path the operation never runs; code 0 carries the connection's error
                // text.
                operation.fail(0, error);
            }
        });
    }

    public void sendOperation(final OperationBase operation) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // Checked exceptions, such as an IOException from a request, also end here and
                    // become fail(0, e.toString()); an Error is not caught.
                    operation.run();
                } catch (Exception e) {
                    operation.fail(0, e.toString());
                }
            }
        });
    }
}
