/*
 * Sends provider and the optional referral data to referrals.create and keeps the reply's url
 * field, which is set before succeed.
 */
package im.getsocial.sdk.core.operations;

import com.google.gson.JsonObject;

import im.getsocial.sdk.core.operation.OperationBase;
import im.getsocial.sdk.core.util.GsonHelper;

import java.util.Map;

/**
 * Stores the referral data of an invite and gets the invite URL that leads to it.
 */
public class ReferralDataUrlCreate extends OperationBase {

    public Map<String, String> referralData;
    public String provider;

    public String url;

    @Override
    protected void run() {
        JsonObject arguments = new JsonObject();
        arguments.addProperty("provider", provider);
        // A null map leaves the data key out entirely instead of sending JSON null.
        if (referralData != null) {
            arguments.add("data", GsonHelper.createJsonObjectFromGenericMap(referralData));
        }
        callProcedure("referrals.create", arguments);
    }

    @Override
    protected void onReply(JsonObject reply) {
        url = GsonHelper.asString(reply.get("url"), null);
        succeed();
    }
}
