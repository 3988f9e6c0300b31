/*
 * Fetches a user's internal record asynchronously, either from a provider id and provider user id
 * or directly from a guid. The provider variant first sends GetGuid and, on success, passes the
 * returned guid to the guid variant. The guid variant sends GetUser and hands its user to the
 * callback. A failure at either step reports a generic Exception to the callback.
 */
package im.getsocial.sdk.core.util;

import im.getsocial.sdk.core.callback.OperationCallback;
import im.getsocial.sdk.core.observers.OperationObserver;
import im.getsocial.sdk.core.operation.OperationBase;
import im.getsocial.sdk.core.operation.OperationHandler;
import im.getsocial.sdk.core.operations.GetGuid;
import im.getsocial.sdk.core.operations.GetUser;
import im.getsocial.sdk.core.resources.entities.InternalUser;

public abstract class UserHelper {

    public static void getInternalUser(final String providerId, final String providerUserId, final OperationCallback<InternalUser> callback) {
        final GetGuid getGuid = new GetGuid();
        getGuid.id = providerUserId;
        getGuid.provider = providerId;
        getGuid.setObserver(new OperationObserver(true) {
            @Override
            protected void onSuccess(OperationBase operation) {
                    // Runs only after GetGuid succeeded, so the guid is read from the completed
                    // operation.
                    getInternalUser(getGuid.guid, callback);
            }

            @Override
            protected void onFailure(OperationBase operation) {
                callback.onFailure(new Exception("Could not retrieve user"));
            }
        });
        OperationHandler.getInstance().sendOperation(getGuid);
    }

    public static void getInternalUser(final String guid, final OperationCallback<InternalUser> callback) {
        final GetUser getUser = new GetUser();
        getUser.guid = guid;
        getUser.setObserver(new OperationObserver(true) {
            @Override
            protected void onSuccess(OperationBase operation) {
                callback.onSuccess(getUser.user);
            }

            @Override
            protected void onFailure(OperationBase operation) {
                callback.onFailure(new Exception("Could not retrieve user"));
            }
        });
        OperationHandler.getInstance().sendOperation(getUser);
    }
}
