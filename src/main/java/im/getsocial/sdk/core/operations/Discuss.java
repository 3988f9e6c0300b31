/*
 * Sends comment, target and tags as the arguments of an activities.post call; a null field goes as
 * JSON null.
 */
package im.getsocial.sdk.core.operations;

import com.google.gson.JsonObject;

import im.getsocial.sdk.core.operation.OperationBase;

/**
 * Posts an activity to the feed of target. contentNotApproved tells a failure that moderation
 * refused (code 403).
 */
public class Discuss extends OperationBase {

    private static final int CONTENT_NOT_APPROVED = 403;

    public String comment;
    public String target;
    public String tags;

    public boolean contentNotApproved;

    @Override
    protected void run() {
        JsonObject arguments = new JsonObject();
        arguments.addProperty("comment", comment);
        arguments.addProperty("target", target);
        arguments.addProperty("tags", tags);
        callProcedure("activities.post", arguments);
    }

    @Override
    protected void onErrorReply(int code, String message) {
        // Set before the base handling runs, so anything that handling triggers already sees the
        // flag; any other code, such as 500, leaves it false.
        contentNotApproved = code == CONTENT_NOT_APPROVED;
        super.onErrorReply(code, message);
    }
}
