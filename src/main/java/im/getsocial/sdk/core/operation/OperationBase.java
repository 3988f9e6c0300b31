/*
 * Subclasses implement run and end through succeed or fail, either directly or through the two
 * transports here. callProcedure sends a WAMP call whose reply is routed to onReply or
 * onErrorReply; request sends an HTTP call and stores the exchange. finish lets only the first end
 * through and then tells the observer. Both transports identify the caller by the Session user's
 * guid.
 */
package im.getsocial.sdk.core.operation;

import com.google.gson.JsonObject;

import im.getsocial.sdk.core.GetSocial;
import im.getsocial.sdk.core.Session;
import im.getsocial.sdk.core.communication.Communication;
import im.getsocial.sdk.core.communication.wamp.GSWAMPClient;
import im.getsocial.sdk.core.communication.wamp.WAMPResultListener;
import im.getsocial.sdk.core.observers.OperationObserver;
import im.getsocial.sdk.core.util.GsonHelper;

import java.io.IOException;

/**
 * One request to the backend, run by the OperationHandler. It ends exactly once, with succeed()
 * or fail(), and its observer is told with the operation, whose result fields are then set.
 */
public abstract class OperationBase {

    /**
     * The HTTP exchange of the operations that go over HTTP; null until an answer came.
     */
    public Communication communication;

    /**
     * Read when the operation ends; an observer set after that is never told.
     */
    private OperationObserver observer;
    private int errorCode;
    private String errorMessage;
    private boolean finished;

    public void setObserver(OperationObserver observer) {
        this.observer = observer;
    }

    /**
     * The backend's reason of a failure, or the transport's message.
     */
    public String getErrorMessage() {
        return errorMessage;
    }

    /**
     * The backend's error code of a failure; 0 when the failure came from the transport.
     */
    public int getErrorCode() {
        return errorCode;
    }

    /**
     * Does the work; ends, now or later, with succeed() or fail(). An exception fails it.
     */
    protected abstract void run() throws Exception;

    protected final void succeed() {
        finish(true);
    }

    protected final void fail(int code, String message) {
        // Written before finish so the observer can read them in onFailure.
        errorCode = code;
        errorMessage = message;
        finish(false);
    }

    private void finish(boolean success) {
        // Only the check-and-set is locked; the observer is called outside the lock.
        synchronized (this) {
            if (finished) {
                return;
            }
            finished = true;
        }
        if (observer != null) {
            observer.callOnResult(this, success);
        }
    }

    /**
     * Calls a backend procedure over WAMP. The Session user's guid is added as "_guid", because the
     * backend learns the caller from the arguments. A reply holding "error" goes to onErrorReply,
     * any other to onReply.
     */
    protected final void callProcedure(String procedure, JsonObject arguments) {
        // Changes the caller's JsonObject; with no session user, Gson stores a JSON null under
        // "_guid".
        arguments.addProperty("_guid", getSessionUserGuid());
        // false: the reply callbacks run on the thread that delivers them, not on the main thread.
        GSWAMPClient.getInstance().callRPC(procedure, arguments, new WAMPResultListener(false) {
            @Override
            public void onSuccess(JsonObject data) {
                // A null reply is treated as empty, so it reaches onReply and, by default,
                // succeeds.
                JsonObject reply = data == null ? new JsonObject() : data;
                JsonObject error = GsonHelper.asJsonObject(reply.get("error"), null);
                if (error != null) {
                    onErrorReply(GsonHelper.asInt(error.get("code"), 0), GsonHelper.asString(error.get("message"), ""));
                    return;
                }
                try {
                    onReply(reply);
                } catch (Exception e) {
                    // An exception in onReply fails the operation with code 0; if onReply had
                    // already succeeded, finish ignores this.
                    fail(0, "Unexpected reply: " + e);
                }
            }

            @Override
            public void onFailure(String error) {
                // Transport failures carry code 0, which tells them apart from backend errors.
                fail(0, error);
            }
        });
    }

    /**
     * The reply of callProcedure; by default the operation succeeds.
     */
    protected void onReply(JsonObject reply) throws Exception {
        succeed();
    }

    /**
     * An error that the backend answered; by default the operation fails with it.
     */
    protected void onErrorReply(int code, String message) {
        fail(code, message);
    }

    /**
     * Sends one request to the backend's HTTP API as the app and the Session user, and keeps the
     * answered exchange in communication.
     */
    protected final void request(Communication.Method method, String path) throws IOException {
        String base = GetSocial.API_BASE_URL;
        // One trailing slash is trimmed so that joining with a path that starts with "/" gives a
        // single slash, e.g. "base/" + "/users" gives "base/users".
        if (base.endsWith("/")) {
            base = base.substring(0, base.length() - 1);
        }
        Communication exchange = new Communication(method, base + path, null);
        exchange.setHeader("X-GetSocial-App", GetSocial.getInstance().getAppId());
        String guid = getSessionUserGuid();
        if (guid != null) {
            // No user header is sent when the Session has no user.
            exchange.setHeader("X-GetSocial-User", guid);
        }
        exchange.send();
        // Set only after send returns; if send throws, communication keeps its earlier value.
        communication = exchange;
    }

    protected static String getSessionUserGuid() {
        Session.Entity user = Session.getInstance().get(Session.Entity.Type.USER);
        return user == null ? null : user.getGuid();
    }
}
