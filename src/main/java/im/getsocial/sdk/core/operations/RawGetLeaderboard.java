/*
 * Requests GET /leaderboards/{id} with the id URL-encoded and succeeds once request returns; an
 * IOException skips succeed.
 */
package im.getsocial.sdk.core.operations;

import im.getsocial.sdk.core.communication.Communication;
import im.getsocial.sdk.core.operation.OperationBase;

import java.io.IOException;
import java.net.URLEncoder;

/**
 * Fetches one leaderboard as the backend's JSON. It succeeds whenever an answer came; the caller
 * reads the status code from communication.
 */
public class RawGetLeaderboard extends OperationBase {

    public String leaderboardId;

    @Override
    protected void run() throws IOException {
        // URLEncoder turns a space into + and a slash into %2F, so 'a b/c' becomes 'a+b%2Fc'; a
        // null id throws.
        request(Communication.Method.GET, "/leaderboards/" + URLEncoder.encode(leaderboardId, "UTF-8"));
        succeed();
    }
}
