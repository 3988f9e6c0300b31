package im.getsocial.sdk.core.callback;

/**
 * Result of an operation that produces a value.
 */
public interface OperationCallback<T> {

    void onSuccess(T result);

    void onFailure(Exception exception);
}
