/*
 * Abstract WAMP connection callback: subclasses handle success or a failure message, and the
 * constructor passes its flag to Listener.
 */
package im.getsocial.sdk.core.communication.wamp;

import im.getsocial.sdk.core.listeners.Listener;

public abstract class WAMPConnectionListener extends Listener {

    public WAMPConnectionListener(boolean onMainThread) {
        super(onMainThread);
    }

    public abstract void onSuccess();

    public abstract void onFailure(String error);

}
