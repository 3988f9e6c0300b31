/*
 * Success passes the body as a String; failure passes only a message.
 */
package im.getsocial.sdk.core.rawdata;

/**
 * Receives the backend's raw response body, or the error text.
 */
public interface OnRawDataListener {

    void onSuccess(String rawBody);

    void onFailure(String error);
}
