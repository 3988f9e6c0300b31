/*
 * Requests /leaderboards with offset and count in the query, and succeeds once request returns.
 */
package im.getsocial.sdk.core.operations;

import im.getsocial.sdk.core.communication.Communication;
import im.getsocial.sdk.core.operation.OperationBase;

import java.io.IOException;

/**
 * Fetches a page of the app's leaderboards as the backend's JSON. It succeeds whenever an answer
 * came.
 */
public class RawGetLeaderboardsByLimit extends OperationBase {

    public int offset;
    public int count;

    @Override
    protected void run() throws IOException {
        // Unset fields send offset=0&count=0.
        request(Communication.Method.GET, "/leaderboards?offset=" + offset + "&count=" + count);
        succeed();
    }
}
