/*
 * Abstract WAMP result callback: subclasses get a Gson JsonObject on success or an error string on
 * failure, and the constructor passes its flag to Listener.
 */
package im.getsocial.sdk.core.communication.wamp;

import com.google.gson.JsonObject;

import im.getsocial.sdk.core.listeners.Listener;

public abstract class WAMPResultListener extends Listener {

    public WAMPResultListener(boolean onMainThread) {
        super(onMainThread);
    }

    public abstract void onSuccess(JsonObject data);

    public abstract void onFailure(String error);

}
