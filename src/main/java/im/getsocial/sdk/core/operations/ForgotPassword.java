/*
 * Sends email as the only argument of users.password.reset; there is no onReply override, so the
 * reply is handled by OperationBase.
 */
package im.getsocial.sdk.core.operations;

import com.google.gson.JsonObject;

import im.getsocial.sdk.core.operation.OperationBase;

/**
 * Asks the backend to send a password reset to the user whose email identity is email.
 */
public class ForgotPassword extends OperationBase {

    public String email;

    @Override
    protected void run() {
        JsonObject arguments = new JsonObject();
        arguments.addProperty("email", email);
        callProcedure("users.password.reset", arguments);
    }
}
