/*
 * Reports the outcome of a GSWAMPClient connect as this operation's outcome: success on onSuccess,
 * otherwise failure with code 0 and the error text.
 */
package im.getsocial.sdk.core.operations;

import im.getsocial.sdk.core.communication.wamp.GSWAMPClient;
import im.getsocial.sdk.core.communication.wamp.WAMPConnectionListener;
import im.getsocial.sdk.core.operation.OperationBase;

/**
 * Connects and authenticates; with no user in the Session (after a reset) the backend makes a new
 * anonymous user, which the auth reply puts in the Session.
 */
public class AuthenticateWAMP extends OperationBase {

    @Override
    protected void run() {
        // run returns once connect is called; the operation ends only when the listener is called.
        GSWAMPClient.getInstance().connect(new WAMPConnectionListener(false) {
            @Override
            public void onSuccess() {
                succeed();
            }

            @Override
            public void onFailure(String error) {
                fail(0, error);
            }
        });
    }
}
