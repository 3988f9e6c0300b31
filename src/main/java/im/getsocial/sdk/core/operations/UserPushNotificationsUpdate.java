/*
 * Sends the values from Localisation and Session to users.push; a token that is still null is sent
 * as JSON null.
 */
package im.getsocial.sdk.core.operations;

import com.google.gson.JsonObject;

import im.getsocial.sdk.core.Session;
import im.getsocial.sdk.core.operation.OperationBase;
import im.getsocial.sdk.core.strings.Localisation;

/**
 * Tells the backend the user's language and push notifications token, as they are when it runs.
 */
public class UserPushNotificationsUpdate extends OperationBase {

    @Override
    protected void run() {
        JsonObject arguments = new JsonObject();
        arguments.addProperty("language", Localisation.getUserLanguageCode());
        arguments.addProperty("token", Session.getInstance().getPushNotificationsToken());
        callProcedure("users.push", arguments);
    }
}
