package im.getsocial.sdk.core.callback;

/**
 * Result of an operation that produces no value.
 */
public interface OperationVoidCallback {

    void onSuccess();

    void onFailure(Exception exception);
}
